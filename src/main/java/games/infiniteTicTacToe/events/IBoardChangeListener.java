/*
 * Told of each cell change, and when the computer's turn starts and finishes.
 */
package games.infiniteTicTacToe.events;

import games.infiniteTicTacToe.models.ITicTacToe.CellType;

public interface IBoardChangeListener {
	void OnBoardChange(int row, int col, CellType cellType);

	void ComputerTurnStarted();

	void ComputerTurnFinished();
}
