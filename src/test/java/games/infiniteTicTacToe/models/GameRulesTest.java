/*
 * Plain JUnit tests of the TicTacToeGame rules and of SequenceAnalyzer, on a 15-cell board. play()
 * runs moves through PlayMove and records the line the game-over listener reports in winningLine.
 * placeThenPlay() writes four stones directly and plays only the last through PlayMove. The tests
 * cover move validity, wins in all four directions, a gapped row that does not win, the ends of a
 * sequence, and single-step undo.
 */
package games.infiniteTicTacToe.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import games.infiniteTicTacToe.events.IGameOverListener;
import games.infiniteTicTacToe.models.ITicTacToe.CellType;
import games.infiniteTicTacToe.models.Engine.GameBoard;
import games.infiniteTicTacToe.models.Engine.Sequence;
import games.infiniteTicTacToe.models.Engine.SequenceAnalyzer;

import org.junit.Test;

import java.util.ArrayList;

public class GameRulesTest {
    /**
     * Set only by the game-over listener, so null means no win was reported since the last reset.
     */
    private BoardCell[] winningLine;

    /** Plays the moves in turn, X first. */
    private TicTacToeGame play(int[][] moves) throws Exception {
        TicTacToeGame game = new TicTacToeGame(15);
        game.SetGameOverLinstener(new IGameOverListener() {
            @Override
            public void OnGameOverPair(BoardCell[] pairs, CellType cellType) {
                winningLine = pairs;
            }
        });
        for (int[] move : moves) {
            game.PlayMove(move[0], move[1]);
        }
        return game;
    }

    @Test
    public void firstStoneAnywhereLaterOnesMustTouch() throws Exception {
        TicTacToeGame game = new TicTacToeGame(15);
        // (-1,3) and (3,15) fall outside the 0 to 14 range, while the corner (0,14) is a valid
        // first stone.
        assertFalse(game.IsValidPlay(-1, 3));
        assertFalse(game.IsValidPlay(3, 15));
        assertTrue(game.IsValidPlay(0, 14));
        game.PlayMove(0, 14);
        assertFalse(game.IsValidPlay(0, 14));
        // (2,14) is two rows from the only stone, so it touches nothing; the diagonal neighbour
        // (1,13) does touch.
        assertFalse(game.IsValidPlay(2, 14));
        assertTrue(game.IsValidPlay(1, 13));
        try {
            game.PlayMove(5, 5);
            fail("a stone touching nothing was accepted");
        } catch (Exception expected) {
        }
        // The refused move leaves O, the player after X's first stone, still to play.
        assertEquals(CellType.Player2, game.GetCurrentPlayer());
    }

    /** Puts X stones straight on the board, then plays X's last stone by the rules. */
    private TicTacToeGame placeThenPlay(int[][] stones, int[] last) throws Exception {
        TicTacToeGame game = play(new int[][] {});
        for (int[] stone : stones) {
            game.gameBoard.SetMove(game.gameBoard.boardCells[stone[0]][stone[1]], CellType.Player1);
            game.GetMovesHistory().add(new BoardCell(stone[0], stone[1]));
        }
        // The field is reset for each line, so a value afterwards must come from this game's last
        // move.
        winningLine = null;
        game.PlayMove(last[0], last[1]);
        return game;
    }

    @Test
    public void fiveInARowWinsInEachDirection() throws Exception {
        // The rows are: a horizontal, a vertical, a falling diagonal and a rising diagonal. Each
        // lists four stones and then the middle cell, so the winning stone joins two pairs and the
        // check must look both ways.
        int[][][] lines = {
                { { 5, 2 }, { 5, 3 }, { 5, 5 }, { 5, 6 }, { 5, 4 } },
                { { 2, 5 }, { 3, 5 }, { 5, 5 }, { 6, 5 }, { 4, 5 } },
                { { 2, 2 }, { 3, 3 }, { 5, 5 }, { 6, 6 }, { 4, 4 } },
                { { 7, 3 }, { 6, 4 }, { 4, 6 }, { 3, 7 }, { 5, 5 } } };
        for (int[][] line : lines) {
            TicTacToeGame game = placeThenPlay(java.util.Arrays.copyOf(line, 4), line[4]);
            assertTrue(game.IsGameOver());
            // The turn stays with the winner once the game is over.
            assertEquals(CellType.Player1, game.GetCurrentPlayer());
            BoardCell[] expected = new BoardCell[5];
            for (int i = 0; i < 5; i++) {
                expected[i] = new BoardCell(line[i][0], line[i][1]);
            }
            // The reported line must come in the same order as a sorted array of BoardCell.
            java.util.Arrays.sort(expected);
            assertArrayEquals(expected, winningLine);
        }
        // The rising diagonal starts at its side-A end, the lowest row of its first column.
        assertEquals(new BoardCell(7, 3), winningLine[0]);
    }

    @Test
    public void aGappedFiveDoesNotWin() throws Exception {
        // (5,4) stays empty, so X's longest run is (5,5) to (5,7), and the listener never fires.
        TicTacToeGame game = placeThenPlay(new int[][] { { 5, 2 }, { 5, 3 }, { 5, 5 }, { 5, 6 } }, new int[] { 5, 7 });
        assertFalse(game.IsGameOver());
        assertNull(winningLine);
    }

    @Test
    public void aSequenceKnowsItsEdgesAndFreeEdges() {
        GameBoard board = new GameBoard(15);
        for (int col = 0; col < 3; col++) {
            board.SetMove(board.boardCells[4][col], CellType.Player1);
        }
        board.SetMove(board.boardCells[8][8], CellType.Player1);
        board.SetMove(board.boardCells[8][9], CellType.Player1);
        board.SetMove(board.boardCells[8][10], CellType.Player1);
        board.SetMove(board.boardCells[8][11], CellType.Player2);

        // Row 4 starts at column 0, so only the far end (4,3) is an edge, and it is free.
        ArrayList<Sequence> atBorder = new SequenceAnalyzer(board).GetSequencesOnCell(board.boardCells[4][1], CellType.Player1);
        assertEquals(1, atBorder.size());
        assertEquals(1, atBorder.get(0).Edges.size());
        assertEquals(new BoardCell(4, 3), atBorder.get(0).Edges.get(0));
        assertEquals(1, atBorder.get(0).NumOfFreeEdges());

        // The run starts at its low end (8,8). Its edges are (8,7), which is free, and (8,11),
        // which O holds.
        Sequence blocked = new SequenceAnalyzer(board).GetSequencesOnCell(board.boardCells[8][9], CellType.Player1).get(0);
        assertEquals(new BoardCell(8, 8), blocked.Cells.get(0));
        assertEquals(2, blocked.Edges.size());
        assertEquals(1, blocked.NumOfFreeEdges());

        // X at (12,3), (12,5), (12,6), (12,7): dropping an end keeps the gap only if it lay inside.
        for (int col : new int[] { 3, 5, 6, 7 }) {
            board.SetMove(board.boardCells[12][col], CellType.Player1);
        }
        // The test relies on the second sequence through (12,5) being the gapped one. Dropping
        // (12,7) leaves the gap at (12,4) between (12,3) and (12,5); dropping (12,3) leaves the
        // unbroken run (12,5) to (12,7).
        Sequence gapped = new SequenceAnalyzer(board).GetSequencesOnCell(board.boardCells[12][5], CellType.Player1).get(1);
        assertTrue(gapped.IsWithSpace);
        assertTrue(gapped.ExcludeCell(board.boardCells[12][7]).IsWithSpace);
        assertFalse(gapped.ExcludeCell(board.boardCells[12][3]).IsWithSpace);
    }

    @Test
    public void undoTakesBackOnlyTheLastMoveAndReopensAWonGame() throws Exception {
        TicTacToeGame game = play(new int[][] { { 5, 5 }, { 6, 5 } });
        // The second undo is ignored, so only O's move comes off and O plays again.
        game.Undo();
        game.Undo();
        assertEquals(1, game.GetMovesHistory().size());
        assertEquals(CellType.Player2, game.GetCurrentPlayer());

        // X fills row 5, columns 2 to 6, with O one row below; X's ninth stone, at (5,6), wins.
        TicTacToeGame won = play(new int[][] { { 5, 2 }, { 6, 2 }, { 5, 3 }, { 6, 3 }, { 5, 4 }, { 6, 4 },
                { 5, 5 }, { 6, 5 }, { 5, 6 } });
        assertTrue(won.IsGameOver());
        // Undoing the winning move reopens the game, with X to play and (5,6) free.
        won.Undo();
        assertFalse(won.IsGameOver());
        assertEquals(CellType.Player1, won.GetCurrentPlayer());
        assertTrue(won.IsValidPlay(5, 6));
    }
}
