/*
 * Robolectric tests of ComputerEngine, each run at every TicTacToeComp level except the timing
 * test, which uses Master. position() writes X and O stones straight onto a 30-cell board and
 * hands the move to O. The tests check that the engine completes its own five, blocks an open
 * three at one of its ends, and plays only empty cells within 10 s per move over a self-played
 * game.
 */
package games.infiniteTicTacToe.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import games.infiniteTicTacToe.models.Engine.ComputerEngine;
import games.infiniteTicTacToe.models.ITicTacToe.CellType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComputerEngineTest {

    /** A game where the computer (O) is to move, with the given stones on the board. */
    private static TicTacToeComp position(TicTacToeComp.Level level, int[][] xStones, int[][] oStones) {
        TicTacToeComp game = new TicTacToeComp(30, true, level);
        // X and O stones are interleaved, X first, so the move history alternates while both lists
        // last.
        for (int i = 0; i < Math.max(xStones.length, oStones.length); i++) {
            if (i < xStones.length) {
                place(game, xStones[i], CellType.Player1);
            }
            if (i < oStones.length) {
                place(game, oStones[i], CellType.Player2);
            }
        }
        // Stones were set without PlayMove, so the turn switch and UpdateAvailableCells are done
        // here by hand.
        game.SwitchPlayer();
        game.UpdateAvailableCells();
        return game;
    }

    private static void place(TicTacToeComp game, int[] cell, CellType type) {
        game.gameBoard.SetMove(game.gameBoard.boardCells[cell[0]][cell[1]], type);
        game.GetMovesHistory().add(new BoardCell(cell[0], cell[1]));
    }

    @Test
    public void everyLevelCompletesItsOwnFive() {
        for (TicTacToeComp.Level level : TicTacToeComp.Level.values()) {
            // O holds (10,10) to (10,13) and X blocks (10,9), so (10,14) is O's only five. X's
            // stones are scattered and give X no threat.
            TicTacToeComp game = position(level, new int[][] { { 10, 9 }, { 14, 5 }, { 14, 6 }, { 20, 20 } },
                    new int[][] { { 10, 10 }, { 10, 11 }, { 10, 12 }, { 10, 13 } });
            assertEquals(level.name(), new BoardCell(10, 14), new ComputerEngine(level).CalcNextMove(game));
        }
    }

    @Test
    public void everyLevelBlocksAThreeBeforeItBecomesAnOpenFour() {
        // X's three at (10,10) to (10,12) is open at both ends, so either end is an acceptable
        // block.
        List<BoardCell> blocks = Arrays.asList(new BoardCell(10, 9), new BoardCell(10, 13));
        for (TicTacToeComp.Level level : TicTacToeComp.Level.values()) {
            TicTacToeComp game = position(level, new int[][] { { 10, 10 }, { 10, 11 }, { 10, 12 } },
                    new int[][] { { 15, 3 }, { 15, 20 } });
            BoardCell move = new ComputerEngine(level).CalcNextMove(game);
            assertTrue(level.name() + " played " + move, blocks.contains(move));
        }
    }

    @Test
    public void masterAnswersInTimeThroughAGame() {
        TicTacToeComp game = position(TicTacToeComp.Level.Master, new int[][] { { 15, 15 } }, new int[][] {});
        ComputerEngine engine = new ComputerEngine(TicTacToeComp.Level.Master);
        // The engine picks a move for whoever is to play, so Master plays both sides, up to 24
        // moves or until the game ends.
        for (int move = 0; move < 24 && !game.IsGameOver(); move++) {
            long start = System.currentTimeMillis();
            BoardCell cell = engine.CalcNextMove(game);
            assertTrue("took " + (System.currentTimeMillis() - start) + " ms", System.currentTimeMillis() - start < 10000);
            // Every chosen cell must still be empty before the stone is placed.
            assertEquals(CellType.Empty, game.gameBoard.matrix[cell.x][cell.y]);
            place(game, new int[] { cell.x, cell.y }, game.GetCurrentPlayer());
            game.SwitchPlayer();
            game.UpdateAvailableCells();
        }
    }
}
