package games.infiniteTicTacToe.models;

import android.os.Handler;
import android.os.Looper;

import games.infiniteTicTacToe.models.Engine.ComputerEngine;
import games.infiniteTicTacToe.models.Engine.NeighborCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * A game against the computer. The computer plays Player2 when the human starts, else Player1 and
 * opens at the centre of the board. Its moves are worked out by ComputerEngine off the UI thread
 * while the board is locked, then played on the UI thread.
 */
public class TicTacToeComp extends TicTacToeGame {

	public enum Level {
		Easy,
		Medium,
		Hard,
		Expert,
		Master
	}

	public Level gameLevel;

	/**
	 * The cells a move may go to: empty and touching a stone. Rebuilt by UpdateAvailableCells.
	 */
	public ArrayList<BoardCell> availableCells;

	protected boolean humanStart;
	protected CellType computerPlayer;
	protected boolean isBoardLocked = false;
	private ComputerEngine computerEngine;
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	public TicTacToeComp(int boardSize, boolean humanStart, Level level) {
		super(boardSize);
		this.humanStart = humanStart;
		this.gameLevel = level;
		this.computerPlayer = humanStart ? CellType.Player2 : CellType.Player1;
		this.computerEngine = new ComputerEngine(level);
		this.availableCells = new ArrayList<BoardCell>();
	}

	@Override
	public void Init() throws Exception {
		if (this.CurrentPlayer == this.computerPlayer) {
			this.PlayMove(this.BoardSize / 2, this.BoardSize / 2);
			// The opening stone is not the human's to take back.
			this.SetUndoable(false);
		}
	}

	@Override
	public void PlayMove(int row, int column) throws Exception {
		super.PlayMove(row, column);
		this.UpdateAvailableCells();

		if (!this.IsGameOver && this.CurrentPlayer == this.computerPlayer) {
			this.StartComputerTurn();
		}
	}

	/**
	 * Takes back the computer's reply and the human's move before it. After a human win only the
	 * winning move goes.
	 */
	@Override
	public void Undo() {
		if (!this.IsUndoable) {
			return;
		}

		boolean humanWon = this.IsGameOver && this.CurrentPlayer != this.computerPlayer;
		super.Undo();
		if (!humanWon && this.MovesHistory.size() > 0) {
			this.IsUndoable = true;
			super.Undo();
		}
		this.UpdateAvailableCells();
	}

	@Override
	public boolean IsBoardLocked() {
		return this.isBoardLocked;
	}

	public void UpdateAvailableCells() {
		ArrayList<BoardCell> cells = new ArrayList<BoardCell>();
		for (int i = 0; i < this.BoardSize; i++) {
			for (int j = 0; j < this.BoardSize; j++) {
				if (this.gameBoard.matrix[i][j] == CellType.Empty && this.GetNonEmptyNeighbors(i, j).size() != 0) {
					cells.add(this.gameBoard.boardCells[i][j]);
				}
			}
		}
		this.availableCells = cells;
	}

	public List<BoardCell> GetNeighborsOfType(int row, int col, final CellType cellType) {
		return this.GetFilteredNeighbors(row, col, new NeighborCondition() {
			@Override
			public boolean CheckCondition(CellType neighborCellType) {
				return neighborCellType == cellType;
			}
		});
	}

	protected void StartComputerTurn() {
		this.isBoardLocked = true;
		if (this.boardChangeListener != null) {
			this.boardChangeListener.ComputerTurnStarted();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				final BoardCell move = computerEngine.CalcNextMove(TicTacToeComp.this);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						isBoardLocked = false;
						if (boardChangeListener != null) {
							boardChangeListener.ComputerTurnFinished();
						}
						try {
							PlayMove(move.x, move.y);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}
}
