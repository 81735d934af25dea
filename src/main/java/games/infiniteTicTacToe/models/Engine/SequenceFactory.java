/*
 * Picks the Sequence subclass that matches the given direction and passes the board, cell list,
 * owner and space flag unchanged to its constructor. Each call builds a new object, and no state
 * is kept between calls.
 */
package games.infiniteTicTacToe.models.Engine;

import games.infiniteTicTacToe.models.BoardCell;
import games.infiniteTicTacToe.models.ITicTacToe;

import java.util.ArrayList;

public class SequenceFactory {
    public static Sequence GetSequence(GameBoard gameBoard, ArrayList<BoardCell> cell, Sequence.SequenceDirection sequenceDirection, ITicTacToe.CellType owner, boolean ifWithSpace) {
        Sequence sequence = null;
        switch (sequenceDirection) {
            case Horizontal:
                sequence = new HorizontalSequence(gameBoard, cell, owner, ifWithSpace);
                break;
            case Vertical:
                sequence = new VerticalSequence(gameBoard, cell, owner, ifWithSpace);
                break;
            case DiagonalTop:
                sequence = new DiagonalTopSequence(gameBoard, cell, owner, ifWithSpace);
                break;
            case DiagonalBottom:
                sequence = new DiagonalBottomSequence(gameBoard, cell, owner, ifWithSpace);
                break;
            // A direction not matched by the four cases leaves sequence null, so the caller gets
            // null. A null direction throws NullPointerException at the switch instead.
            default:
                break;
        }

        return sequence;
    }
}
