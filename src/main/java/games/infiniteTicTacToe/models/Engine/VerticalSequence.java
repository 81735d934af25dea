/*
 * Vertical kind of Sequence: it supplies a fixed multiplier pair for each side, reports the
 * Vertical direction and leaves the rest to the base class.
 */
package games.infiniteTicTacToe.models.Engine;

import games.infiniteTicTacToe.models.BoardCell;
import games.infiniteTicTacToe.models.ITicTacToe;

import java.util.ArrayList;

public class VerticalSequence extends Sequence {
    /**
     * This is a shared static array returned by reference, so writing into it changes it for every
     * VerticalSequence.
     */
    public static int[] sideAMultiplier = new int[]{-1, 0};

    @Override
    public int[] SideAMultiplier() {
        return sideAMultiplier;
    }

    /**
     * This mirrors side A, since only the sign of the first component differs: {1, 0} against {-1,
     * 0}.
     */
    public static int[] sideBMultiplier = new int[]{1, 0};
    @Override
    public int[] SideBMultiplier() {
        return sideBMultiplier;
    }

    public VerticalSequence(GameBoard gameBoard, ArrayList<BoardCell> cells, ITicTacToe.CellType owner, boolean ifWithSpace) {
        super(gameBoard, cells, owner, ifWithSpace);
    }

    @Override
    public Sequence.SequenceDirection Direction() {
        return SequenceDirection.Vertical;
    }
}
