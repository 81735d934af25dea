/*
 * Lets the game screen play, undo and watch a game through one set of calls, whatever kind of game
 * sits behind them.
 */
package games.infiniteTicTacToe.models;

import games.infiniteTicTacToe.events.IBoardChangeListener;
import games.infiniteTicTacToe.events.IGameOverListener;
import games.infiniteTicTacToe.events.IUndoableChangeListener;

import java.util.List;

/**
 * A tic tac toe game as the game screen drives it.
 */
public interface ITicTacToe {
	/**
	 * Empty marks a free cell; Player1 and Player2 mark stones.
	 */
	enum CellType {
		Empty,
		Player1,
		Player2
	}

	/**
	 * TicTacToeComp uses it to play the computer's opening move when the computer starts.
	 */
	void Init() throws Exception;

	void PlayMove(int row, int column) throws Exception;

	void Undo();

	BoardCell GetLastMove();

	CellType GetCurrentPlayer();

	boolean IsGameOver();

	boolean IsUndoable();

	List<BoardCell> GetMovesHistory();

	/**
	 * The screen registers these to follow board changes, the game's end and undo availability.
	 */
	void SetBoardChangeLinstener(IBoardChangeListener listener);

	void SetGameOverLinstener(IGameOverListener listener);

	void SetUndoableChangeListener(IUndoableChangeListener listener);

	/**
	 * True while the computer is working out its move, during which the screen ignores taps.
	 */
	boolean IsBoardLocked();
}
