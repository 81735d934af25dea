/*
 * Sequence along the line where row and column move in opposite directions. Side A steps {row +1,
 * column -1} and side B the reverse. Sequence uses these offsets to place the edge cells past the
 * run's first and last cell, and SequenceAnalyzer walks the board with them.
 */
package games.infiniteTicTacToe.models.Engine;

import games.infiniteTicTacToe.models.BoardCell;
import games.infiniteTicTacToe.models.ITicTacToe;

import java.util.ArrayList;

public class DiagonalBottomSequence extends Sequence {
    public static int[] sideAMultiplier = new int[]{1,-1};
    public static int[] sideBMultiplier = new int[]{-1,1};

    public DiagonalBottomSequence(GameBoard gameBoard, ArrayList<BoardCell> cells, ITicTacToe.CellType cellsType, boolean isWithSpace) {
        super(gameBoard, cells, cellsType, isWithSpace);
    }

    @Override
    public SequenceDirection Direction() {
        return SequenceDirection.DiagonalBottom;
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
