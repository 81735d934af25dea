/*
 * Sequence along one row: the row stays fixed while side A steps the column by -1 and side B by
 * +1. Sequence uses these offsets for the edge cells past each end, and SequenceAnalyzer walks the
 * board with them.
 */
package games.infiniteTicTacToe.models.Engine;

import games.infiniteTicTacToe.models.BoardCell;
import games.infiniteTicTacToe.models.ITicTacToe;

import java.util.ArrayList;

public class HorizontalSequence extends Sequence {

    public static int[] sideAMultiplier = new int[]{0,-1};
    public static int[] sideBMultiplier = new int[]{0,1};

    public HorizontalSequence(GameBoard gameBoard, ArrayList<BoardCell> cells, ITicTacToe.CellType cellsType, boolean isWithSpace) {
        super(gameBoard, cells, cellsType, isWithSpace);
    }

    @Override
    public SequenceDirection Direction() {
        return SequenceDirection.Horizontal;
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
