/*
 * Holds the rules and state of a two-player five-in-a-row game on a square board. A GameBoard
 * stores the stones, and a neighbor table built once in the constructor lets IsValidPlay require
 * each later stone to touch an occupied cell. PlayMove validates the move, places the stone and
 * records it, then asks SequenceAnalyzer for an unbroken run of five through the new cell. It then
 * either ends the game or passes the turn. Undo reverses only the most recent move, and optional
 * listeners hear of board changes, game over and changes in undo availability.
 */
package games.infiniteTicTacToe.models;

import games.infiniteTicTacToe.events.IBoardChangeListener;
import games.infiniteTicTacToe.events.IGameOverListener;
import games.infiniteTicTacToe.events.IUndoableChangeListener;
import games.infiniteTicTacToe.models.Engine.DiagonalBottomSequence;
import games.infiniteTicTacToe.models.Engine.DiagonalTopSequence;
import games.infiniteTicTacToe.models.Engine.GameBoard;
import games.infiniteTicTacToe.models.Engine.HorizontalSequence;
import games.infiniteTicTacToe.models.Engine.NeighborCondition;
import games.infiniteTicTacToe.models.Engine.Sequence;
import games.infiniteTicTacToe.models.Engine.SequenceAnalyzer;
import games.infiniteTicTacToe.models.Engine.VerticalSequence;

import java.util.ArrayList;
import java.util.List;

public class TicTacToeGame implements ITicTacToe {
	/**
	 * Side length used by the protected no-argument constructor.
	 */
	protected static int DefaultBoardSize = 15;
	
	/**
	 * True only between a move and its undo. It starts false, so the constructor's
	 * SetUndoable(false) sends no notification.
	 */
	protected boolean IsUndoable = false;
	protected IBoardChangeListener boardChangeListener = null;
	protected IGameOverListener gameOverListener = null;
	protected IUndoableChangeListener undoableChangeListener = null;
	protected int BoardSize;
	protected int LineLength;
	public GameBoard gameBoard;

	/**
	 * Neighbor lists indexed by row * size + column. Each slot must already exist before
	 * InitNeighbors calls set on it.
	 */
	public ArrayList<ArrayList<BoardCell>> neighborsMapArrayHelper;
	
	
	/**
	 * Moves in play order. This is a separate list from gameBoard.MovesHistory, which IsValidPlay
	 * consults instead.
	 */
	protected List<BoardCell> MovesHistory;
	
	protected CellType CurrentPlayer;
	protected boolean IsGameOver;
	/**
	 * The five cells of the completed line, or null while no one has won.
	 */
	protected BoardCell WinningLine[];

	@Override
	public void Init() throws Exception
	{
		
	}
	
	/**
	 * Notifies the listener only when the flag actually changes, so repeated calls with the same
	 * value stay silent.
	 */
	protected void SetUndoable(boolean isUndoable)
	{
		if (this.IsUndoable != isUndoable)
		{
			this.IsUndoable = isUndoable;
			
			this.NotifyUndoableListener(this.IsUndoable);
		}
	}
	
	/**
	 * The neighbor lists are built before any move, so validity checks only read them. The line
	 * length is fixed at 5, and Player1 always moves first.
	 */
	public TicTacToeGame(int boardSize)
	{
		this.BoardSize = boardSize;
		this.LineLength = 5;
		this.gameBoard = new GameBoard(this.BoardSize);
		
		neighborsMapArrayHelper = new ArrayList<ArrayList<BoardCell>>();
		
		// Pre-fills one empty list per cell, for example 225 for size 15, because InitNeighbors
		// uses set, which throws on an index not yet present.
		for(int i=0; i< boardSize * boardSize;i++)
		{
			neighborsMapArrayHelper.add(i, new ArrayList<BoardCell>());
		}
		
		this.InitNeighbors();
		
		this.MovesHistory = new ArrayList<BoardCell>();
		this.CurrentPlayer = CellType.Player1;
		this.IsGameOver = false;
		this.WinningLine = null;
		this.SetUndoable(false);
	}
	
	protected TicTacToeGame()
	{
		this(TicTacToeGame.DefaultBoardSize);
	}
	
	/**
	 * A play is valid when it is in bounds and either the board has no moves yet, so the first
	 * stone may go anywhere, or the cell is empty and at least one neighbor is occupied.
	 */
	public boolean IsValidPlay(int row, int column)
	{
		boolean isValid = false;
		
		if (this.IsValidIndex(row, column))
		{
			if (this.gameBoard.MovesHistory.size() == 0)
			{
				isValid = true;
			}
			else
			{
				// If reading the cell fails, the error is only printed and the neighbor check
				// still decides the result.
				try {
					if (this.gameBoard.GetCell(row, column) != CellType.Empty)
					{
							return isValid;
					}
				} catch (Exception e) {
						e.printStackTrace();
				}
				
				if (this.GetNonEmptyNeighbors(row, column).size() != 0)
				{
					isValid = true;
				}
			}
		}
		
		return isValid;
	}
	
	@Override
	public void PlayMove(int row, int column) throws Exception
	{
		// Checked before anything changes, so a rejected move leaves all state untouched.
		if (this.IsGameOver || !this.IsValidPlay(row, column))
		{
			throw new Exception("Play is not valid");
		}
		
		CellType cell;
		
		if (this.CurrentPlayer == CellType.Player1)
		{
			cell = CellType.Player1;
		}
		else
		{
			cell = CellType.Player2;
		}
		
		this.gameBoard.SetMove(this.gameBoard.boardCells[row][column], cell);
		
		this.MovesHistory.add(new BoardCell(row, column));
		this.SetUndoable(true);
		// The win is checked for the mover before the turn switches.
		this.WinningLine = this.IsWin(row, column, this.CurrentPlayer);
		
		// On a win the turn is not switched, and the board listener hears of the final stone
		// before the game-over listener is called.
		if (WinningLine != null)
		{
			this.IsGameOver = true;
			this.NotifyBoardChangedListener(row, column, cell);
			this.NotifyGameOverLinstener(this.WinningLine, cell);
		}
		else
		{
			this.SwitchPlayer();
			this.NotifyBoardChangedListener(row, column, cell);
		}
	}
	
	@Override
	public void Undo()
	{
		// Only the latest move can be undone. Undo is disabled after one step and enabled again by
		// the next PlayMove.
		if (this.IsUndoable)
		{
			BoardCell lastMove = this.GetLastMove();
			
			try
			{
				this.gameBoard.ClearCell(lastMove);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
				
			// Hands the turn back to whoever made the undone move.
			this.SwitchPlayer();
			
			this.MovesHistory.remove(this.GetLastMove());
			
			this.NotifyBoardChangedListener(lastMove.x, lastMove.y, CellType.Empty);
			
			
			this.SetUndoable(false);
			
			// A winning move never switched the turn, so this cancels the earlier switch and
			// leaves the winner to move again.
			if (this.IsGameOver)
			{
				this.IsGameOver = false;
				this.WinningLine = null;
				this.SwitchPlayer();
			}
		}
	}
	
	public void SwitchPlayer()
	{
		this.CurrentPlayer = this.CurrentPlayer == CellType.Player1 ? CellType.Player2 : CellType.Player1;
	}
	
	/**
	 * Returns the first five cells, after SortCells, of the first gap-free run of at least five
	 * through the placed cell. A run of six yields only five of its cells, and null means no win.
	 */
	protected BoardCell[] IsWin(int row, int column, CellType player)
	{
		SequenceAnalyzer sequenceAnalyzer = new SequenceAnalyzer(this.gameBoard);
		ArrayList<Sequence> sequences = sequenceAnalyzer.GetSequencesOnCell(this.gameBoard.boardCells[row][column], player);
		
		BoardCell pairs[] = null;
		for(Sequence sequence : sequences)
		{
			if (sequence.SequenceLength >= 5 && !sequence.IsWithSpace)
			{
				sequence.SortCells();
				
				pairs = new BoardCell[]{sequence.Cells.get(0), sequence.Cells.get(1), sequence.Cells.get(2), sequence.Cells.get(3), sequence.Cells.get(4) };
				break;
			}
		}
		
		return pairs;
	}
	
	
	/**
	 * Uses the same bound for rows and columns because the board is square.
	 */
	protected boolean IsValidIndex(int row, int column)
	{
		return row >= 0 && column >= 0 && row < this.BoardSize && column < this.BoardSize;
	}
	
	@Override
	public BoardCell GetLastMove()
	{
		// Returns null when no move has been played.
		return this.MovesHistory.size() == 0 ? null : this.MovesHistory.get(this.MovesHistory.size() - 1);
	}

	@Override
	public CellType GetCurrentPlayer()
	{
		return this.CurrentPlayer;
	}

	@Override
	public boolean IsGameOver()
	{
		return this.IsGameOver;
	}

	@Override
	public boolean IsUndoable()
	{
		return this.IsUndoable;
	}

	@Override
	public List<BoardCell> GetMovesHistory()
	{
		// Returns the internal list itself, so any change a caller makes to it alters what Undo
		// and GetLastMove see.
		return this.MovesHistory;
	}

	@Override
	public void SetBoardChangeLinstener(IBoardChangeListener listener)
	{
		this.boardChangeListener = listener;
	}

	protected void NotifyBoardChangedListener(int row, int col, CellType cellType)
	{
		if (this.boardChangeListener != null)
		{
			this.boardChangeListener.OnBoardChange(row, col, cellType);
		}
	}
	
	@Override
	public void SetGameOverLinstener(IGameOverListener listener)
	{
		this.gameOverListener = listener;
	}

	protected void NotifyGameOverLinstener(BoardCell winningLine[], CellType player)
	{
		if (this.gameOverListener != null)
		{
			this.gameOverListener.OnGameOverPair(winningLine, player);
		}
	}

	@Override
	public void SetUndoableChangeListener(IUndoableChangeListener listener)
	{
		this.undoableChangeListener = listener;
	}

	protected void NotifyUndoableListener(boolean isUndoable)
	{
		if (this.undoableChangeListener != null)
		{
			this.undoableChangeListener.OnUndoableChange(isUndoable);
		}
	}

	@Override
	public boolean IsBoardLocked()
	{
		// Always false, so this game never blocks input through this check.
		return false;
	}
	
	/**
	 * For each cell, collects up to eight adjacent cells by adding both side offsets of the four
	 * sequence directions, skipping any offset that falls outside the board. For example, on a 15
	 * board, cell (2,3) is stored at index 2*15+3 = 33.
	 */
	protected void InitNeighbors()
	{
		for(int i=0; i < this.gameBoard.BoardSize; i++)
		{
			for(int j=0; j < this.gameBoard.BoardSize; j++)
			{
				BoardCell cell = this.gameBoard.boardCells[i][j];
				
				ArrayList<BoardCell> neighbors = new ArrayList<BoardCell>();
				int currentRow = 0;
				int currentCol = 0;
				
				currentRow = cell.x + DiagonalTopSequence.sideAMultiplier[0];
				currentCol = cell.y + DiagonalTopSequence.sideAMultiplier[1];
				if (this.IsValidIndex(currentRow, currentCol))
				{
					neighbors.add(this.gameBoard.boardCells[currentRow][currentCol]);
				}
				
				currentRow = cell.x + HorizontalSequence.sideAMultiplier[0];
				currentCol = cell.y + HorizontalSequence.sideAMultiplier[1];
				if (this.IsValidIndex(currentRow, currentCol))
				{
					neighbors.add(this.gameBoard.boardCells[currentRow][currentCol]);
				}
				
				currentRow = cell.x + DiagonalBottomSequence.sideAMultiplier[0];
				currentCol = cell.y + DiagonalBottomSequence.sideAMultiplier[1];
				if (this.IsValidIndex(currentRow, currentCol))
				{
					neighbors.add(this.gameBoard.boardCells[currentRow][currentCol]);
				}
				
				currentRow = cell.x + VerticalSequence.sideAMultiplier[0];
				currentCol = cell.y + VerticalSequence.sideAMultiplier[1];
				if (this.IsValidIndex(currentRow, currentCol))
				{
					neighbors.add(this.gameBoard.boardCells[currentRow][currentCol]);
				}
				
				
				currentRow = cell.x + VerticalSequence.sideBMultiplier[0];
				currentCol = cell.y + VerticalSequence.sideBMultiplier[1];
				if (this.IsValidIndex(currentRow, currentCol))
				{
					neighbors.add(this.gameBoard.boardCells[currentRow][currentCol]);
				}
				
				currentRow = cell.x + DiagonalBottomSequence.sideBMultiplier[0];
				currentCol = cell.y + DiagonalBottomSequence.sideBMultiplier[1];
				if (this.IsValidIndex(currentRow, currentCol))
				{
					neighbors.add(this.gameBoard.boardCells[currentRow][currentCol]);
				}
				
				currentRow = cell.x + HorizontalSequence.sideBMultiplier[0];
				currentCol = cell.y + HorizontalSequence.sideBMultiplier[1];
				if (this.IsValidIndex(currentRow, currentCol))
				{
					neighbors.add(this.gameBoard.boardCells[currentRow][currentCol]);
				}
				
				currentRow = cell.x + DiagonalTopSequence.sideBMultiplier[0];
				currentCol = cell.y + DiagonalTopSequence.sideBMultiplier[1];
				if (this.IsValidIndex(currentRow, currentCol))
				{
					neighbors.add(this.gameBoard.boardCells[currentRow][currentCol]);
				}
				
				
				neighborsMapArrayHelper.set(cell.x * this.gameBoard.BoardSize + cell.y, neighbors);
			}
		}
	}
	
	
	
	public List<BoardCell> GetNonEmptyNeighbors(int row, int column)
	{
		return this.GetFilteredNeighbors(row, column, new NeighborCondition() {
			
			@Override
			public boolean CheckCondition(CellType neighborCellType) {
				return neighborCellType != CellType.Empty;
			}
		});
	}
	
	/**
	 * Looks up the precomputed neighbors and keeps those whose current contents in
	 * gameBoard.matrix satisfy the condition, so the result reflects the board at call time.
	 */
	protected List<BoardCell> GetFilteredNeighbors(int row, int column, NeighborCondition condition)
	{
		ArrayList<BoardCell> list = new ArrayList<BoardCell>();
		
		BoardCell cell = this.gameBoard.boardCells[row][column];
		ArrayList<BoardCell> neighbors = neighborsMapArrayHelper.get(cell.x * this.gameBoard.BoardSize + cell.y);
		
		for(BoardCell neighbor : neighbors)
		{
			CellType cellType = this.gameBoard.matrix[neighbor.x][neighbor.y];
			if (condition.CheckCondition(cellType))
			{
				list.add(neighbor);
			}
		}
		
		
		return list;
	}
}
