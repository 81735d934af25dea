/*
 * Receives the winning cells and which player owns them when a game ends.
 */
package games.infiniteTicTacToe.events;

import games.infiniteTicTacToe.models.BoardCell;
import games.infiniteTicTacToe.models.ITicTacToe.CellType;

public interface IGameOverListener {
	void OnGameOverPair(BoardCell[] winningBoardPairs, CellType cellType);
}
