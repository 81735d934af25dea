/*
 * Drives games against the computer through the real level menu and game screen under Robolectric,
 * checking the computer's opening, its replies, undo, and the high-score popup. Tests read the
 * model through reflection and also lay stones on it directly, then make the moves that matter
 * through GameScreen clicks and taps. Because the computer thinks on its own thread, tests that
 * expect a reply wait in waitForComputer until the board unlocks.
 */
package games.infiniteTicTacToe.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import SymeTo.Games.MegaTicTacToeFree.R;

import games.infiniteTicTacToe.models.BoardCell;
import games.infiniteTicTacToe.models.ITicTacToe.CellType;
import games.infiniteTicTacToe.models.TicTacToeComp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ComputerGameTest {

    /** Picks a side and level on the level menu and starts the game. */
    private GameScreen start(int sideId, int levelId) throws Exception {
        LevelMenuActivity menu = Robolectric.buildActivity(LevelMenuActivity.class).setup().get();
        menu.findViewById(sideId).performClick();
        menu.findViewById(levelId).performClick();
        menu.findViewById(R.id.startTextView).performClick();
        // The intent the start button fired; GameScreen builds the game activity from it.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        GameScreen game = new GameScreen(intent);
        // Closes the quick intro the game screen shows first.
        game.click(R.id.closeQuickIntroButton);
        return game;
    }

    static TicTacToeComp model(GameScreen game) throws Exception {
        // Reads the private ticTacToeGame field of GameActivity; the cast holds only for games
        // against the computer.
        Field field = GameActivity.class.getDeclaredField("ticTacToeGame");
        field.setAccessible(true);
        return (TicTacToeComp) field.get(game.activity);
    }

    static void waitForComputer(GameScreen game) throws Exception {
        TicTacToeComp comp = model(game);
        // 600 rounds of 50 ms cap the wait at about 30 s. Between sleeps, GameScreen.idle gives
        // the move that TicTacToeComp posts to the main looper a chance to run.
        for (int i = 0; i < 600 && comp.IsBoardLocked(); i++) {
            Thread.sleep(50);
            GameScreen.idle();
        }
        assertFalse("the computer did not answer", comp.IsBoardLocked());
    }

    @Test
    public void computerOpensAtTheCentreAndAnswersEachMove() throws Exception {
        // Choosing O makes the computer X, so it moves first and places its stone at the centre,
        // 15,15.
        GameScreen game = start(R.id.oPlayer, R.id.masterTextView);
        assertEquals(TicTacToeComp.Level.Master, model(game).gameLevel);
        assertEquals(R.drawable.x_image, game.stone(15, 15));
        assertEquals("O's turn", game.text(R.id.player_turn_text));

        game.cell(15, 16).performClick();
        // The human's reply has started the computer's turn, so the board is locked.
        assertTrue(model(game).IsBoardLocked());
        // Back and taps are ignored while the computer thinks.
        game.activity.onBackPressed();
        assertFalse(game.activity.isFinishing());
        // This tap falls during the computer's turn; the later "Moves: 3" (opening, human move,
        // reply) shows it was ignored.
        game.cell(14, 14).performClick();
        waitForComputer(game);
        assertEquals("Moves: 3", game.text(R.id.moves_count_text));
        assertEquals("O's turn", game.text(R.id.player_turn_text));
        // The last move is the computer's, and its cell holds a Player1 stone.
        assertEquals(CellType.Player1, model(game).gameBoard.matrix[model(game).GetLastMove().x][model(game).GetLastMove().y]);
    }

    @Test
    public void undoTakesBackTheComputersReplyAndTheHumansMove() throws Exception {
        // With X and Easy the human starts, so the board is empty and there is no opening stone to
        // keep.
        GameScreen game = start(R.id.xPlayer, R.id.easyTextView);
        game.tap(10, 10);
        waitForComputer(game);
        BoardCell reply = model(game).GetLastMove();
        // One undo removes both the reply and 10,10, leaving 0 moves and X to play; the tap at
        // 20,20 then shows the board takes moves again.
        game.click(R.id.undoButton);
        assertFalse(game.hasStone(10, 10));
        assertFalse(game.hasStone(reply.x, reply.y));
        assertEquals("X's turn", game.text(R.id.player_turn_text));
        assertEquals("Moves: 0", game.text(R.id.moves_count_text));
        game.tap(20, 20);
        assertTrue(game.hasStone(20, 20));
    }

    /**
     * Gives the human (X) an open four on row 10 after twelve moves, with the computer's stones
     * far away, and lets the human finish it: the thirteenth move wins.
     */
    private GameScreen humanWins() throws Exception {
        return humanWins(6);
    }

    private GameScreen humanWins(int pairs) throws Exception {
        GameScreen game = start(R.id.xPlayer, R.id.easyTextView);
        TicTacToeComp comp = model(game);
        // The first four X cells sit on row 10, columns 10 to 13; the other two are far away. The
        // O cells lie on row 25, three columns apart, so O never forms a line.
        int[][] x = { { 10, 10 }, { 10, 11 }, { 10, 12 }, { 10, 13 }, { 2, 2 }, { 2, 20 } };
        int[][] o = { { 25, 2 }, { 25, 5 }, { 25, 8 }, { 25, 11 }, { 25, 14 }, { 25, 17 } };
        for (int i = 0; i < pairs; i++) {
            // Stones are placed on the board and in the history directly, without PlayMove, so the
            // computer never replies; each round adds two history entries.
            comp.gameBoard.SetMove(comp.gameBoard.boardCells[x[i][0]][x[i][1]], CellType.Player1);
            comp.GetMovesHistory().add(new BoardCell(x[i][0], x[i][1]));
            comp.gameBoard.SetMove(comp.gameBoard.boardCells[o[i][0]][o[i][1]], CellType.Player2);
            comp.GetMovesHistory().add(new BoardCell(o[i][0], o[i][1]));
        }
        // 10,14 makes five in a row on row 10, columns 10 to 14.
        game.tap(10, 14);
        assertEquals("X wins!", game.text(R.id.player_turn_text));
        return game;
    }

    @Test
    public void undoAfterAHumanWinTakesBackOnlyTheWinningMove() throws Exception {
        GameScreen game = humanWins();
        game.click(R.id.undoButton);
        assertFalse(game.hasStone(10, 14));
        assertEquals("X's turn", game.text(R.id.player_turn_text));
        // Six rounds give 12 moves, and only the winning thirteenth was removed.
        assertEquals(12, model(game).GetMovesHistory().size());
    }

    @Test
    public void aNewHighScoreAsksForANameAndSubmitsIt() throws Exception {
        GameScreen game = humanWins();
        assertTrue(game.visible(R.id.leaderboardPopup));
        // 13 moves: twelve placed directly plus the winning tap.
        assertTrue(game.text(R.id.newHighscoreTextView).startsWith("13 moves"));
        EditText name = game.activity.findViewById(R.id.userNameEditTextGamePage);
        assertEquals("Enter name", name.getText().toString());

        // The placeholder, an empty name, 2 letters and 11 letters are each refused with the same
        // alert and start no activity; reset clears the dialog so the next check sees a new one.
        for (String bad : new String[] { "Enter name", "", "Al", "Elevenchars" }) {
            name.setText(bad);
            game.click(R.id.submitHighscoreTextLabel);
            assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("The name must be 3 to 10 characters long.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            ShadowAlertDialog.reset();
            assertTrue(shadowOf(game.activity).getNextStartedActivity() == null);
        }

        name.setText("Alice");
        game.click(R.id.submitHighscoreTextLabel);
        Intent submitted = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(LeaderboardActivity.class.getName(), submitted.getComponent().getClassName());
        assertEquals("Easy", submitted.getStringExtra("Level"));
        assertEquals(13, submitted.getIntExtra("NumberOfMoves", 0));
        assertEquals("Alice", submitted.getStringExtra("UserName"));
        // Each move is two base-36 digits: 10,10 gives "aa", 25,2 gives "p2" and 10,11 gives "ab".
        assertEquals("aap2ab", submitted.getStringExtra("MovesTrace").substring(0, 6));
        assertTrue(submitted.hasExtra("GameDuration"));
    }

    @Test
    public void dontSubmitClosesThePopup() throws Exception {
        GameScreen game = humanWins();
        game.click(R.id.doNotSubmitHighscoreTextLabel);
        assertFalse(game.visible(R.id.leaderboardPopup));
    }

    @Test
    public void noPopupUnderThirteenMovesOrWithoutBeatingTheBest() throws Exception {
        // Four rounds and the winning tap make a 9-move win, which shows no popup.
        GameScreen quick = humanWins(4);
        assertEquals(9, model(quick).GetMovesHistory().size());
        assertFalse(quick.visible(R.id.leaderboardPopup));

        // A stored best of 12 for Easy means the 13-move win is not better, since fewer moves rank
        // higher.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Highscores", 0).edit().putInt("Easy", 12).commit();
        GameScreen slow = humanWins();
        assertFalse(slow.visible(R.id.leaderboardPopup));
    }
}
