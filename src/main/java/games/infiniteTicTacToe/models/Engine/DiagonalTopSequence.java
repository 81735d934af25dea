/*
 * Sequence along the line where row and column move together. Side A steps {-1, -1} and side B
 * {+1, +1}. Sequence uses these offsets to place the edge cells past the run's first and last
 * cell, and SequenceAnalyzer walks the board with them.
 */
package games.infiniteTicTacToe.models.Engine;

import games.infiniteTicTacToe.models.BoardCell;
import games.infiniteTicTacToe.models.ITicTacToe;

import java.util.ArrayList;

public class DiagonalTopSequence extends Sequence {
    public static int[] sideAMultiplier = new int[]{-1,-1};
    public static int[] sideBMultiplier = new int[]{1,1};

    public DiagonalTopSequence(GameBoard gameBoard, ArrayList<BoardCell> cells, ITicTacToe.CellType cellsType, boolean isWithSpace) {
        super(gameBoard, cells, cellsType, isWithSpace);
    }

    @Override
    public SequenceDirection Direction() {
        return SequenceDirection.DiagonalTop;
    }

    @Override
    public int[] SideAMultiplier() {
        return sideAMultiplier;
    }

    @Override
    public int[] SideBMultiplier() {
        return sideBMultiplier;
    }
}
