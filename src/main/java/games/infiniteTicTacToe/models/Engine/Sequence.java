/*
 * Base for a run of same-type cells along one direction, possibly broken by one empty gap.
 * Construction sorts the given cells, finds the board cells just past each end through the
 * subclass's side offsets, and counts how many of those are Empty. ExcludeCell rebuilds the
 * sequence without one cell through SequenceFactory and recomputes whether a gap remains.
 */
package games.infiniteTicTacToe.models.Engine;

import games.infiniteTicTacToe.models.BoardCell;
import games.infiniteTicTacToe.models.ITicTacToe;

import java.util.ArrayList;
import java.util.Collections;

public abstract class Sequence {
    public ITicTacToe.CellType CellsType;
    public abstract SequenceDirection Direction();
    public boolean IsWithSpace;
    public ArrayList<BoardCell> Cells;
    /**
     * Set once from the cell count, so it counts occupied cells only; a gap does not add to it.
     */
    public int SequenceLength;
    public ArrayList<BoardCell> Edges;
    /**
     * Zero, one or two: the number of edge cells that lie on the board and are Empty.
     */
    protected int numOfFreeEdges;
    public int NumOfFreeEdges() {
        return this.numOfFreeEdges;
    }

    protected GameBoard gameBoard;

    public enum SequenceDirection{
        Horizontal,
        Vertical,
        DiagonalTop,
        DiagonalBottom
    }

    public Sequence(GameBoard gameBoard, ArrayList<BoardCell> cells, ITicTacToe.CellType cellsType, boolean isWithSpace) {
        this.gameBoard = gameBoard;
        this.CellsType = cellsType;
        this.IsWithSpace = isWithSpace;
        this.Cells = cells;
        this.SequenceLength = Cells.size();
        // Sorting must come first because GetEdges reads the first and last cells as the two ends.
        SortCells();
        this.Edges = GetEdges();
    }

    public Sequence ExcludeCell(BoardCell excludedCell) {
        boolean isNewSequenceWithSpace = false;
        // Removing an inner cell leaves a gap, so the result is marked with space; removing an end
        // cell keeps only a gap that lies between the cells left.
        if (!Cells.get(0).equals(excludedCell) && !Cells.get(SequenceLength -1).equals(excludedCell)) {
            isNewSequenceWithSpace = true;
        }
        ArrayList<BoardCell> newSequenceCells = new ArrayList<BoardCell>();
        for (BoardCell cell : Cells) {
            if (!cell.equals(excludedCell)) {
                newSequenceCells.add(cell);
            }
        }
        if (IsWithSpace) {
            BoardCell first = newSequenceCells.get(0);
            BoardCell last = newSequenceCells.get(newSequenceCells.size() - 1);
            // The remaining cells still contain a hole when their span is at least their count:
            // removing 3 from columns 2, 3, 5 leaves a span of 3 over two cells, so there is a
            // space; removing 5 leaves a span of 1, so there is none.
            isNewSequenceWithSpace = Math.max(Math.abs(last.x - first.x), Math.abs(last.y - first.y)) >= newSequenceCells.size();
        }
        Sequence newSequence = SequenceFactory.GetSequence(gameBoard, newSequenceCells, this.Direction(), this.CellsType, isNewSequenceWithSpace);
        return newSequence;
    }

    public ArrayList<BoardCell> GetEdges() {
        ArrayList<BoardCell> edges = new ArrayList<BoardCell>();

        // The side A offset applies to the first sorted cell and the side B offset to the last. An
        // end that falls off the board adds no edge, and only Empty edges count as free.
        int sideARow = Cells.get(0).x + SideAMultiplier()[0];
        int sideACol = Cells.get(0).y + SideAMultiplier()[1];
        if (gameBoard.IsValidIndex(sideARow, sideACol)) {
            edges.add(gameBoard.boardCells[sideARow][sideACol]);
            if (gameBoard.matrix[sideARow][sideACol] == ITicTacToe.CellType.Empty) {
                // Adds to the counter rather than resetting it, so the constructor's single call
                // is what sets it.
                this.numOfFreeEdges++;
            }
        }

        int sideBRow = Cells.get(SequenceLength - 1).x + SideBMultiplier()[0];
        int sideBCol = Cells.get(SequenceLength - 1).y + SideBMultiplier()[1];
        if (gameBoard.IsValidIndex(sideBRow, sideBCol)) {
            edges.add(gameBoard.boardCells[sideBRow][sideBCol]);
            if (gameBoard.matrix[sideBRow][sideBCol] == ITicTacToe.CellType.Empty) {
                this.numOfFreeEdges++;
            }
        }

        return edges;
    }


    public void SortCells() {
        // Sorts the list passed to the constructor in place, using BoardCell's own ordering.
        Collections.sort(Cells);
    }

    public abstract int[] SideAMultiplier();
    public abstract int[] SideBMultiplier();
}
