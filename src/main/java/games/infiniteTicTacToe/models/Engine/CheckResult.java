/*
 * Wraps a list of board cells; the result is a success only when that list is non-empty, so the
 * no-argument constructor yields a failure.
 */
package games.infiniteTicTacToe.models.Engine;

import games.infiniteTicTacToe.models.BoardCell;

import java.util.ArrayList;

public class CheckResult {
    public ArrayList<BoardCell> Cells;
    public CheckResult() {
        Cells = new ArrayList<BoardCell>();
    }
    public CheckResult(ArrayList<BoardCell> resultCells) {
        this.Cells = resultCells;
    }
    public boolean IsSuccess() {
        return Cells.size() > 0;
    }
}
