/*
 * Plays online matches end to end against a second, scripted client that stands in for the
 * opponent. A local leaderboard server runs as well, so results can be checked there. Before each
 * test the main menu records 5 games and 2 wins, and then the online page is opened from the
 * intent the menu's online button started. Most waits go through waitFor, which polls while idling
 * the main looper, because network events arrive on other threads. GameScreen then drives the
 * board, and the Opponent's await returns the arguments of the listener callback it names.
 */
package games.infiniteTicTacToe.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import SymeTo.Games.MegaTicTacToeFree.R;

import com.jalvenex.server.LeaderboardServer;
import com.shephertz.app42.gaming.multiplayer.client.events.MoveEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;

import games.infiniteTicTacToe.UI.AppWrap.GlobalContext;
import games.infiniteTicTacToe.models.AppSettings;
import games.infiniteTicTacToe.models.LeaderboardManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest {
    private LeaderboardServer leaderboard;
    private OnlinePageActivity page;
    private String guidPrefix;

    @Before
    public void openTheOnlinePage() throws Exception {
        leaderboard = LeaderboardServer.start(0);
        System.setProperty("leaderboard.url", "http://127.0.0.1:" + leaderboard.getPort());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        MainMenuActicity menu = Robolectric.buildActivity(MainMenuActicity.class).setup().get();
        // Only the guid's first four characters are kept, for the refused-connection test.
        guidPrefix = AppSettings.getUserGeneratedGuid(menu).substring(0, 4);
        AppSettings.setNumberOfNewOnlineGames(menu, 5);
        AppSettings.setNumberOfOnlineWins(menu, 2);
        menu.findViewById(R.id.onlineTextView).performClick();
        page = Robolectric.buildActivity(OnlinePageActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    @After
    public void stopServers() throws Exception {
        leaderboard.stop();
        GameScreen.idle();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 1000 times at 20 ms, about 20 s, idling the main looper each time so posted
        // callbacks can change the condition.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            GameScreen.idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Joins with the name and waits for the game screen; the app then waits in its own room. */
    private GameScreen join(String name) throws Exception {
        typeName(name);
        page.findViewById(R.id.joinGameTextView).performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("OnlineMode", false));
        GameScreen game = new GameScreen(intent);
        // The game is ready once the waiting dialog shows and the room carries the Player1Rank
        // property.
        waitFor(() -> game.visible(R.id.onlineGameWaitingOpponentDialog)
                && GlobalContext.CurrentRoomProperties.containsKey("Player1Rank"));
        return game;
    }

    /** Types a name as a user does: focusing the field drops any earlier connection. */
    private void typeName(String name) throws Exception {
        EditText field = page.findViewById(R.id.userNameEditTextOnlinePage);
        // Clearing focus before asking for it makes sure a focus change really happens.
        field.clearFocus();
        field.requestFocus();
        // The field is filled only after the client reports connection state 2.
        waitFor(() -> GlobalContext.warpClient.getConnectionState() == 2);
        field.setText(name);
    }

    private static String moveData(Object[] args) {
        return ((MoveEvent) args[0]).getMoveData();
    }

    @Test
    public void aWholeMatchEndsInAWin() throws Exception {
        // 5 games and 2 wins give 3 losses, shown as 40% in the match dialog.
        assertEquals("Games: 5", ((TextView) page.findViewById(R.id.gamesCountTextView)).getText().toString());
        assertEquals("Wins: 2", ((TextView) page.findViewById(R.id.winsCountTextView)).getText().toString());
        assertEquals("Losses: 3", ((TextView) page.findViewById(R.id.losesCountTextView)).getText().toString());

        typeName("Al");
        page.findViewById(R.id.joinGameTextView).performClick();
        // "Al" is under three characters, so an alert is shown and no game starts.
        assertEquals("The name must be 3 to 10 characters long.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(page).getNextStartedActivity());

        GameScreen game = join("Alice");
        assertEquals("Alice", AppSettings.getUserName(page));
        Opponent bob = new Opponent("Bob_beef");
        bob.joinAndStart();

        waitFor(() -> game.visible(R.id.OnlineStartMatchDialog) && game.text(R.id.player_turn_text).equals("Your turn"));
        assertEquals("Alice", game.text(R.id.OnlineOwnerNameLabel));
        assertEquals("Games:5, Wins:2 (40%)", game.text(R.id.OnlineOwnerInfoLabel));
        assertEquals("Bob", game.text(R.id.OnlineGuestNameLabel));
        // The guest label shows the opponent's name before the underscore, with 3 of 4 wins giving
        // 75%.
        assertEquals("Games:4, Wins:3 (75%)", game.text(R.id.OnlineGuestInfoLabel));
        assertTrue(game.text(R.id.onlineMatchStartedDialogOkTextView).startsWith("OK ("));
        // Starting the match raises the games count from 5 to 6.
        assertEquals(6, AppSettings.getNumberOfNewOnlineGames(page));
        game.click(R.id.onlineMatchStartedDialogOkTextView);
        assertTrue(game.text(R.id.online_time_text).startsWith("Time left:"));

        // Alice fills row 15 from column 15 to 18 while the opponent answers on row 14. Each reply
        // must show up as a stone before her turn returns.
        for (int col = 15; col < 19; col++) {
            game.tap(15, col);
            assertEquals("15 " + col, moveData(bob.await("onMoveCompleted")));
            assertEquals("Opponent's turn", game.text(R.id.player_turn_text));
            bob.client.sendMove("14 " + col);
            bob.await("onMoveCompleted");
            final int played = col;
            waitFor(() -> game.hasStone(14, played));
            assertEquals("Your turn", game.text(R.id.player_turn_text));
        }
        // The fifth stone on row 15 ends the game in Alice's favour.
        game.tap(15, 19);
        assertEquals("15 19", moveData(bob.await("onMoveCompleted")));
        waitFor(() -> game.visible(R.id.onlineGameEndedPopup));
        assertEquals("You win!", game.text(R.id.onlineWinnerTitleTextView));
        assertEquals(3, AppSettings.getNumberOfOnlineWins(page));
        // Waits until the server has stored the online score, then checks it holds the new win
        // count of 3.
        waitFor(() -> new LeaderboardManager().GetUserOnlineHighscore("Alice", "device-a").wasSuccessful());
        assertEquals(3, new LeaderboardManager().GetUserOnlineHighscore("Alice", "device-a").getData().getPoints());

        game.click(R.id.onlineGameEndedBackTextView);
        assertTrue(game.activity.isFinishing());
        bob.client.joinRoomInRange(0, 1, true);
        // After the match, joining a room gets result code 2.
        assertEquals(2, ((RoomEvent) bob.await("onJoinRoomDone")[0]).getResult());
    }

    @Test
    public void theOpponentLeavingMidGameIsAWin() throws Exception {
        GameScreen game = join("Ann");
        Opponent bob = new Opponent("Ben_beef");
        String roomId = bob.joinAndStart();
        waitFor(() -> game.visible(R.id.OnlineStartMatchDialog));

        game.activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to quit this game?", shadowOf(ask).getMessage());
        // The negative button keeps the game running.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(game.activity.isFinishing());

        // The opponent leaves the room while the game is still going, and that counts as a win.
        bob.client.leaveRoom(roomId);
        waitFor(() -> game.visible(R.id.onlineGameEndedPopup));
        assertEquals("Opponent left. You win!", game.text(R.id.onlineWinnerTitleTextView));
        assertEquals(3, AppSettings.getNumberOfOnlineWins(page));
        game.click(R.id.onlineGameEndedBackTextView);
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void aMoveAfterTheCountdownRanOutIsPlayed() throws Exception {
        GameScreen game = join("Eve");
        // A zero timeout makes the countdown end at once, before Eve's first move.
        ReflectionHelpers.setField(game.activity, "OnlineTimeoutSeconds", 0);
        new Opponent("Eli_beef").joinAndStart();
        waitFor(() -> game.visible(R.id.OnlineStartMatchDialog) && game.text(R.id.online_time_text).equals("Time left:0")
                && ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(game.activity, "onlineTimeWorker")).getStatus() == AsyncTask.Status.FINISHED);
        game.click(R.id.onlineMatchStartedDialogOkTextView);
        // Were the tap to wait forever, taking the timer away after 10 s makes it throw instead.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(10000);
                ReflectionHelpers.setField(game.activity, "onlineTimeWorker", null);
            } catch (InterruptedException done) {
            }
        });
        watchdog.start();
        game.tap(15, 15);
        watchdog.interrupt();
        assertEquals("Opponent's turn", game.text(R.id.player_turn_text));
    }

    @Test
    public void backWhileWaitingLeavesAtOnce() throws Exception {
        GameScreen game = join("Dan");
        // While still waiting for an opponent, back finishes the activity with no confirmation
        // dialog.
        game.activity.onBackPressed();
        assertTrue(game.activity.isFinishing());
        Opponent bob = new Opponent("Bea_beef");
        bob.client.joinRoomInRange(1, 1, true);
        // The opponent then gets result code 2, the same code seen after a finished match.
        assertEquals(2, ((RoomEvent) bob.await("onJoinRoomDone")[0]).getResult());
    }

    @Test
    public void aRefusedConnectionShowsCommunicationLost() throws Exception {
        // An opponent is connected first under "Cat_" plus this install's guid prefix, so the
        // app's own connection as "Cat" is refused.
        new Opponent("Cat_" + guidPrefix);
        typeName("Cat");
        page.findViewById(R.id.joinGameTextView).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Communication lost", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The refusal is counted as one online error, and no game screen is started.
        assertEquals(1, AppSettings.getNumberOfOnlineErrorsOccurred(page));
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
