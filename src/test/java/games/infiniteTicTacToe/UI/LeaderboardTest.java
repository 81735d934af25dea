/*
 * Tests the leaderboard screen and its client against a real local leaderboard server. Each test
 * gets a fresh server on a free port, passed to the app through the "leaderboard.url" system
 * property, and starts with the device id "device-a". Scores are seeded straight through
 * LeaderboardManager. The screen loads its table in an AsyncTask, so every check of the table
 * first drains the serial executor and the main looper. The encoded scores used throughout pack
 * moves and seconds into one int. For example, 1300100 shows as 13 moves and 10.0 s.
 */
package games.infiniteTicTacToe.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import SymeTo.Games.MegaTicTacToeFree.R;

import com.jalvenex.LeaderboardClient;
import com.jalvenex.Response;
import com.jalvenex.models.LeaderboardScores;
import com.jalvenex.models.Score;
import com.jalvenex.server.LeaderboardServer;

import games.infiniteTicTacToe.models.LeaderboardManager;
import games.infiniteTicTacToe.models.TicTacToeComp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
    private LeaderboardServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick any free port, and the URL built from getPort() follows it.
        server = LeaderboardServer.start(0);
        System.setProperty("leaderboard.url", "http://127.0.0.1:" + server.getPort());
        // The app reads the device id from ANDROID_ID, so each test starts as "device-a" unless it
        // changes it.
        setDeviceId("device-a");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void setDeviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private static Score score(String name, int points) {
        Score score = new Score();
        score.setUsername(name);
        score.setPoints(points);
        // An empty data string means the score carries no extra data, unlike the "x;1.5" form used
        // in the comparer test.
        score.setData("");
        score.setDated(new Date());
        return score;
    }

    private static LeaderboardActivity open(Intent intent) throws Exception {
        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class, intent).setup().get();
        waitForTable(board);
        return board;
    }

    /** Waits for the table's AsyncTask: a no-op queued behind it on the serial executor. */
    private static void waitForTable(LeaderboardActivity board) throws Exception {
        // The first idle lets the activity queue its task. The latch task runs only once every
        // earlier serial task has finished, and the last idle runs the onPostExecute callbacks
        // those tasks posted to the main looper.
        GameScreen.idle();
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        GameScreen.idle();
    }

    private static String status(LeaderboardActivity board) {
        return ((TextView) board.findViewById(R.id.leaderboardStatusMessage)).getText().toString();
    }

    /** The table's rows as text, columns joined by '|'. */
    private static List<String> rows(LeaderboardActivity board) {
        TableLayout table = board.findViewById(R.id.scoresTable);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            StringBuilder text = new StringBuilder();
            // The loop stops one short of the child count, so each row's last cell is left out of
            // the text.
            for (int j = 0; j < row.getChildCount() - 1; j++) {
                text.append(((TextView) row.getChildAt(j)).getText()).append('|');
            }
            rows.add(text.toString());
        }
        return rows;
    }

    private static int rowColor(LeaderboardActivity board, int row) {
        TableRow tableRow = (TableRow) ((TableLayout) board.findViewById(R.id.scoresTable)).getChildAt(row);
        // Reads the colour of the second cell, which holds the name, so a test can check that the
        // player's own row is highlighted.
        return ((TextView) tableRow.getChildAt(1)).getCurrentTextColor();
    }

    /**
     * The extras describe a finished Hard game of 14 moves in 83456 ms by the named player, which
     * is what the screen submits.
     */
    private static Intent submitted(String name) {
        return new Intent(RuntimeEnvironment.getApplication(), LeaderboardActivity.class).putExtra("Level", "Hard")
                .putExtra("NumberOfMoves", 14).putExtra("GameDuration", 83456L).putExtra("UserName", name)
                .putExtra("MovesTrace", "aap2ab");
    }

    @Test
    public void aSubmittedHighScoreShowsInItsLevelsTableInRed() throws Exception {
        // Zed's 1300100 sorts above Alice's 14 moves. That shows a lower encoded score ranks
        // first.
        new LeaderboardManager().saveScore(TicTacToeComp.Level.Hard, score("Zed", 1300100), "device-z");
        // The name in AppSettings matches the submitted name, which is how the new row is picked
        // out for red.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", 0).edit().putString("UserName", "Alice").commit();

        LeaderboardActivity board = open(submitted("Alice"));
        assertEquals("", status(board));
        assertEquals(R.drawable.leaderboard_difficulty_border,
                shadowOf(board.findViewById(R.id.LeaderboardHardTextView).getBackground()).getCreatedFromResId());
        // Alice's 83456 ms shows as 83.5 s, and the last cell of each row is left out by rows().
        assertEquals(List.of("1.|Zed|13|10.0|", "2.|Alice|14|83.5|"), rows(board));
        assertEquals(Color.BLACK, rowColor(board, 0));
        assertEquals(Color.RED, rowColor(board, 1));
        // The submitted result is also kept locally under the level name, with its time under the
        // level name plus "Time".
        assertEquals(14, board.getSharedPreferences("Highscores", 0).getInt("Hard", 0));
        assertEquals(83456L, board.getSharedPreferences("Highscores", 0).getLong("HardTime", 0));
    }

    @Test
    public void theScoreIsSentOnceAndTheServerIsNotCalledFromTheUiThread() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", 0).edit().putString("UserName", "Alice").commit();
        // This task blocks the serial executor, so the activity can queue its work during setup
        // while none of it runs on the UI thread.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        ActivityController<LeaderboardActivity> controller = Robolectric.buildActivity(LeaderboardActivity.class, submitted("Alice")).setup();
        LeaderboardActivity board = controller.get();
        hold.countDown();
        CountDownLatch sent = new CountDownLatch(1);
        // Once this runs, every task queued during setup is done, and the server is stopped before
        // their results reach the UI.
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        assertTrue(sent.await(20, TimeUnit.SECONDS));
        int port = server.getPort();
        server.stop(); // the table is drawn on the UI thread only now
        GameScreen.idle();
        assertEquals(List.of("1.|Alice|14|83.5|"), rows(board));
        assertEquals(Color.RED, rowColor(board, 0));

        // The same port is reused because the client's URL was fixed from the first server's port.
        server = LeaderboardServer.start(port);
        board.getSharedPreferences("Highscores", 0).edit().clear().commit();
        // Restarting the activity must not submit the score again. Because the local highscore was
        // cleared just before, a resend would write "Hard" back.
        controller.stop().restart();
        waitForTable(board);
        assertFalse(board.getSharedPreferences("Highscores", 0).contains("Hard"));
    }

    @Test
    public void fromTheMainMenuTheOnlineTableComesFirstThenEachLevel() throws Exception {
        LeaderboardManager manager = new LeaderboardManager();
        Context context = RuntimeEnvironment.getApplication();
        // The online wins score is saved with an activity as context, so this builds a main menu
        // to provide one.
        manager.saveOnlineWinsScore(Robolectric.buildActivity(MainMenuActicity.class).setup().get(), "Bob", 3);
        // Polls up to 100 times at 20 ms for Bob to show up on the online table before the screen
        // is opened.
        for (int i = 0; i < 100 && manager.GetOnlineLeaderboard(10).getData().getScores().isEmpty(); i++) {
            Thread.sleep(20);
        }
        manager.saveScore(TicTacToeComp.Level.Easy, score("Eve", 2000455), "device-e");

        // With no extras the screen shows the online wins table, which has only rank, name and
        // wins columns.
        LeaderboardActivity board = open(new Intent(context, LeaderboardActivity.class));
        assertEquals(View.VISIBLE, board.findViewById(R.id.onlineWinsHeaderTable).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.scoresHeaderTable).getVisibility());
        assertEquals("1.|Bob|3|", rows(board).get(0));

        board.findViewById(R.id.LeaderboardEasyTextView).performClick();
        waitForTable(board);
        assertEquals(View.VISIBLE, board.findViewById(R.id.scoresHeaderTable).getVisibility());
        assertEquals(List.of("1.|Eve|20|45.5|"), rows(board));

        // The level already shown is not loaded again.
        manager.saveScore(TicTacToeComp.Level.Easy, score("Fay", 1500000), "device-f");
        // Fay is now on the server, but clicking the level already shown keeps the single row. The
        // list refreshes only after switching to Medium and back.
        board.findViewById(R.id.LeaderboardEasyTextView).performClick();
        waitForTable(board);
        assertEquals(1, rows(board).size());
        board.findViewById(R.id.LeaderboardMediumTextView).performClick();
        waitForTable(board);
        assertEquals(0, rows(board).size());
        board.findViewById(R.id.LeaderboardEasyTextView).performClick();
        waitForTable(board);
        assertEquals(2, rows(board).size());
    }

    @Test
    public void aUserOutsideTheTopFiftyGetsHisOwnRowOnTop() throws Exception {
        LeaderboardManager manager = new LeaderboardManager();
        // 55 players fill Master with scores 1300000 to 1300540, all better than Alice's 4000000,
        // which puts her 56th.
        for (int i = 0; i < 55; i++) {
            manager.saveScore(TicTacToeComp.Level.Master, score("P" + i, 1300000 + i * 10), "device-p" + i);
        }
        manager.saveScore(TicTacToeComp.Level.Master, score("Alice", 4000000), "device-a");
        LeaderboardActivity board = open(new Intent(RuntimeEnvironment.getApplication(), LeaderboardActivity.class).putExtra("Level", "Master"));
        List<String> rows = rows(board);
        // 51 rows are the top fifty plus Alice's own row, shown first with her real rank.
        assertEquals(51, rows.size());
        assertEquals("56.|Alice|40|0.0|", rows.get(0));
        assertEquals("1.|P0|13|0.0|", rows.get(1));
    }

    @Test
    public void errorsShowAStatusAndNothingCrashes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network the screen shows a status and never reaches the server, which
        // the empty Hard table then confirms.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("No internet connection", status(open(submitted("Alice"))));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertTrue(new LeaderboardManager().GetLeaderboard(TicTacToeComp.Level.Hard, 10).getData().getScores().isEmpty());

        // With no device id the score cannot be tied to a device, so nothing may be stored.
        setDeviceId(null);
        org.robolectric.android.controller.ActivityController<LeaderboardActivity> controller =
                Robolectric.buildActivity(LeaderboardActivity.class, submitted("Alice")).create();
        LeaderboardActivity noId = controller.get();
        final List<String> shownStatuses = new ArrayList<String>();
        ((TextView) noId.findViewById(R.id.leaderboardStatusMessage)).addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
                shownStatuses.add(text.toString());
            }

            public void afterTextChanged(android.text.Editable text) {
            }
        });
        // The watcher is attached after create and before the remaining lifecycle steps, so
        // statuses set from start onward are caught.
        controller.start().resume().visible();
        waitForTable(noId);
        boolean shown = shownStatuses.contains("Could not identify this device");
        assertTrue(shown);
        assertTrue(new LeaderboardManager().GetLeaderboard(TicTacToeComp.Level.Hard, 10).getData().getScores().isEmpty());

        setDeviceId("device-a");
        server.stop();
        // With the server down, a failed request is reported as "No internet connection" too.
        assertEquals("No internet connection", status(open(submitted("Alice"))));
        // A fresh server is started so that stopServer in the teardown has one to stop.
        server = LeaderboardServer.start(0);
    }

    @Test
    public void scoresEncodeMovesAndTimeAndSortTiesByData() {
        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class).get();
        LeaderboardActivity.ScoreConverter converter = board.new ScoreConverter();
        // Moves are multiplied by 100000 and tenths of a second added: 12 * 100000 + 834 =
        // 1200834.
        int encoded = converter.EncodeScore(12, 83.4);
        assertEquals(1200834, encoded);
        Object[] decoded = converter.DecodeScore(encoded);
        assertEquals(12, decoded[0]);
        assertEquals(83.4, (Double) decoded[1], 1e-9);
        // Time is capped, so 12345.6 s comes back as 9999.9.
        assertEquals(9999.9, (Double) converter.DecodeScore(converter.EncodeScore(3, 12345.6))[1], 1e-9);

        LeaderboardActivity.ScoreComparer comparer = board.new ScoreComparer();
        Score older = score("A", 100);
        older.setDated(new Date(1000));
        Score newer = score("B", 100);
        newer.setDated(new Date(2000));
        // With equal points and no time in the data, the newer score sorts first.
        assertTrue(comparer.compare(newer, older) < 0);
        Score quick = score("C", 100);
        quick.setData("x;1.5");
        quick.setDated(new Date(1000));
        Score slow = score("D", 100);
        slow.setData("x;2.5");
        slow.setDated(new Date(2000));
        // With equal points, the smaller time after ';' sorts first, even though quick is the
        // older score.
        assertTrue(comparer.compare(quick, slow) < 0);
        // Lower points sort before anything with higher points.
        assertTrue(comparer.compare(score("E", 99), quick) < 0);
    }

    @Test
    public void theClientReportsEveryFailure() throws Exception {
        LeaderboardClient client = new LeaderboardClient("http://127.0.0.1:" + server.getPort());
        // An unknown user gives a failed response with the HTTP status 404.
        Response<Score> missing = client.getUserBest("Easy", true, "nobody");
        assertFalse(missing.wasSuccessful());
        assertEquals(404, missing.getError().getStatus());

        // The base URL carries a path and a trailing "?", so the request the client builds from it
        // fails and the response must carry an error.
        Response<LeaderboardScores> malformed = new LeaderboardClient("http://127.0.0.1:" + server.getPort() + "/leaderboards/Easy/users/x/rank?")
                .getScores("Easy", true, 5);
        assertFalse(malformed.wasSuccessful());
        assertNotNull(malformed.getError());

        server.stop();
        Response<Integer> down = client.getUserRank("Easy", true, "device-a");
        assertFalse(down.wasSuccessful());
        // With nothing listening, the failure is reported with status 0 instead of an HTTP code.
        assertEquals(0, down.getError().getStatus());
        server = LeaderboardServer.start(0);
    }
}
