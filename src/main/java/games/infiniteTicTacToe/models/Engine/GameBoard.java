/*
 * Holds a square board of cell types that all start Empty, the ordered list of moves made, and one
 * shared BoardCell object per square. SetMove writes a type and appends to the history, while the
 * Clear methods reset a square to Empty and drop a history entry, so every move and its undo must
 * be paired. Checked accessors throw on coordinates outside 0..BoardSize-1; the WithoutValidation
 * ones leave bounds checking to the array.
 */
package games.infiniteTicTacToe.models.Engine;

import games.infiniteTicTacToe.models.BoardCell;
import games.infiniteTicTacToe.models.ITicTacToe;

import java.util.ArrayList;

public class GameBoard {
    /**
     * Indexed [x][y], with x taken as the row and y as the column throughout.
     */
    public ITicTacToe.CellType[][] matrix;
    public ArrayList<BoardCell> MovesHistory;
    public BoardCell[][] boardCells;
    /**
     * Null before any move is made; otherwise the most recently appended history entry.
     */
    public BoardCell LastMove() {
        return MovesHistory.size() == 0 ? null : MovesHistory.get(MovesHistory.size() - 1);
    }
    public int BoardSize;

    public GameBoard(int size) {
        BoardSize = size;
        matrix = new ITicTacToe.CellType[BoardSize][];
        for (int i = 0; i < BoardSize; i++) {
            matrix[i] = new ITicTacToe.CellType[BoardSize];
        }
        for (int i = 0; i < BoardSize; i++) {
            for (int j = 0; j < BoardSize; j++) {
                matrix[i][j] = ITicTacToe.CellType.Empty;
            }
        }
        MovesHistory = new ArrayList<BoardCell>();

        boardCells = new BoardCell[BoardSize][];
        for (int i = 0; i < BoardSize; i++) {
            boardCells[i] = new BoardCell[BoardSize];
        }
        // Creates one BoardCell per square; Sequence edges and analyzer runs are handed these same
        // objects by index.
        for (int i = 0; i < BoardSize; i++) {
            for (int j = 0; j < BoardSize; j++) {
                boardCells[i][j] = new BoardCell(i, j);
            }
        }
    }

    /**
     * Out-of-range cells are ignored without any error and are not added to the history.
     */
    public void SetMove(BoardCell cell, ITicTacToe.CellType cellType) {
        if (IsValidIndex(cell.x, cell.y)) {
            matrix[cell.x][cell.y] = cellType;
            MovesHistory.add(cell);
        }
    }

    public ITicTacToe.CellType GetCell(int row, int column) throws Exception {
        if (!IsValidIndex(row, column)) {
            throw new Exception("not a valid move");
        }
        return matrix[row][column];
    }

    public ITicTacToe.CellType GetCellWithoutValidation(int row, int column) {
        return matrix[row][column];
    }

    public void ClearCell(BoardCell cell) throws Exception {
        if (!IsValidIndex(cell.x, cell.y)) {
            throw new Exception();
        }
        matrix[cell.x][cell.y] = ITicTacToe.CellType.Empty;
        // Drops the first history entry equal to cell, which is not necessarily the last one.
        MovesHistory.remove(cell);
    }
    public void ClearCellWithoutValidation(BoardCell cell) {
        matrix[cell.x][cell.y] = ITicTacToe.CellType.Empty;
        MovesHistory.remove(cell);
    }

    /**
     * Drops the final history entry whatever cell is passed, so cell must be the last move; on an
     * empty history, remove(-1) throws.
     */
    public void ClearLastCellWithoutValidation(BoardCell cell) {
        matrix[cell.x][cell.y] = ITicTacToe.CellType.Empty;
        MovesHistory.remove(MovesHistory.size() - 1);
    }

    public boolean IsValidIndex(int row, int column) {
        return row >= 0 && column >= 0 && row < BoardSize && column < BoardSize;
    }
}
