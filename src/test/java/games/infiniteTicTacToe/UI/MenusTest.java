/*
 * Checks the main menu, help and level menu screens as a user meets them. Launch counting and the
 * kept guid are covered, and so is the rate dialog with the rule that decides when it appears.
 * Each menu button must start its screen, link or mail chooser, and the usage events must reach
 * the log. Settings are stored in the "AppSettings" shared preferences, which some tests preload
 * to simulate earlier launches or online results. Started activities are read from Robolectric's
 * record of intents, and no real screen is opened.
 */
package games.infiniteTicTacToe.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;

import SymeTo.Games.MegaTicTacToeFree.R;

import games.infiniteTicTacToe.models.AppSettings;
import games.infiniteTicTacToe.models.TicTacToeComp;
import games.infiniteTicTacToe.models.UsageLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    private static MainMenuActicity launch() {
        return Robolectric.buildActivity(MainMenuActicity.class).setup().get();
    }

    private static boolean rateDialogShown(Activity menu) {
        return menu.findViewById(R.id.rateDialogLayout).getVisibility() == View.VISIBLE;
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives the started component's short class name, or null when nothing was started.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void launchesAreCountedAndTheGuidIsKept() {
        MainMenuActicity first = launch();
        String guid = AppSettings.getUserGeneratedGuid(first);
        // The guid is 32 lowercase hex characters, and the second launch must read the same value
        // while the launch count reaches 2.
        assertTrue(guid.matches("[0-9a-f]{32}"));
        assertFalse(rateDialogShown(first));
        MainMenuActicity second = launch();
        assertEquals(guid, AppSettings.getUserGeneratedGuid(second));
        assertEquals(2, AppSettings.getNumberOfAppLanuches(second));
    }

    @Test
    public void theRateDialogShowsOnTheThirdLaunchAndBlocksTheMenu() {
        // A stored count of 2 makes this the third launch.
        settings().edit().putInt("NumberOfAppLanuches", 2).commit();
        MainMenuActicity menu = launch();
        assertTrue(rateDialogShown(menu));
        menu.findViewById(R.id.onePlayerTextView).performClick();
        menu.findViewById(R.id.leaderboardTextView).performClick();
        // While the dialog is shown, menu clicks start nothing.
        assertNull(started(menu));

        menu.findViewById(R.id.rateNoThanksButton).performClick();
        assertFalse(rateDialogShown(menu));
        menu.findViewById(R.id.onePlayerTextView).performClick();
        // The regex strips the package up to "UI", leaving ".LevelMenuActivity".
        assertEquals(".LevelMenuActivity", started(menu).replaceAll(".*UI", ""));
    }

    @Test
    public void rateOkOpensTheStoreOnlyWithANetworkAndThenNeverAsksAgain() {
        // A stored count of 5 makes this the sixth launch, where the dialog is shown.
        settings().edit().putInt("NumberOfAppLanuches", 5).commit();
        MainMenuActicity menu = launch();
        ConnectivityManager connectivity = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu.findViewById(R.id.rateOkButton).performClick();
        // Without a network, OK leaves the dialog up and opens nothing.
        assertTrue(rateDialogShown(menu));
        assertNull(shadowOf(menu).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        menu.findViewById(R.id.rateOkButton).performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals("market://details?id=SymeTo.Games.MegaTicTacToeFree", store.getDataString());
        assertFalse(rateDialogShown(menu));
        // After OK with a network, the next launch does not ask again.
        assertFalse(rateDialogShown(launch()));
    }

    /** Whether the sixth launch asks, given the online games, wins and errors. */
    private static boolean asks(int games, int wins, int errors) {
        // Clearing first resets any "never ask" flag left by a previous call, so each case starts
        // fresh.
        settings().edit().clear().putInt("NumberOfAppLanuches", 5).putInt("NumberOfNewOnlineGames", games)
                .putInt("NumberOfOnlineWins", wins).putInt("NumberOfOnlineErrorsOccurred", errors).commit();
        return rateDialogShown(launch());
    }

    @Test
    public void theRatingRuleWeighsOnlineGames() {
        // The checks pin the rule down by cases. No online games asks. 1 of 1 and 2 of 2 wins do
        // not ask. 5 games asks only with 2 or more wins. 10 games with 5 wins asks with 1 error
        // but not with 2.
        assertTrue(asks(0, 0, 0));
        assertFalse(asks(1, 1, 0));
        assertFalse(asks(2, 2, 0));
        assertFalse(asks(5, 1, 0)); // 20% wins is not enough
        assertTrue(asks(5, 2, 0));
        assertTrue(asks(10, 5, 1)); // 10% errors still asks
        assertFalse(asks(10, 5, 2));
    }

    @Test
    public void menuButtonsOpenTheirScreensAndLinks() {
        MainMenuActicity menu = launch();
        int[] buttons = { R.id.onePlayerTextView, R.id.twoPlayerTextView, R.id.onlineTextView, R.id.helpTextView,
                R.id.leaderboardTextView };
        String[] screens = { "LevelMenuActivity", "GameActivity", "OnlinePageActivity", "HelpActivity", "LeaderboardActivity" };
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertTrue(intent.getComponent().getClassName().endsWith("." + screens[i]));
            // Index 1 is the two-player button, whose intent also carries the player count as a
            // string.
            if (i == 1) {
                assertEquals("2", intent.getStringExtra("NumberOfPlayers"));
            }
        }

        menu.findViewById(R.id.facebookButton).performClick();
        assertEquals("http://social.example/pages/game-page", shadowOf(menu).getNextStartedActivity().getDataString());
        menu.findViewById(R.id.win8Button).performClick();
        assertEquals("http://apps.example/windows/app/game-app", shadowOf(menu).getNextStartedActivity().getDataString());
        menu.findViewById(R.id.mailButton).performClick();
        // Mail opens a chooser whose wrapped intent is a send action.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void helpKeepsTheSoundChoice() {
        ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class).setup();
        CheckBox sound = help.get().findViewById(R.id.soundCheckbox);
        // Sound starts enabled, so the single click turns it off.
        assertTrue(sound.isChecked());
        sound.performClick();
        // The activity is destroyed, so the next one must read the choice back from storage, as
        // SoundManager does too.
        help.pause().stop().destroy();

        HelpActivity again = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.soundCheckbox)).isChecked());
        assertFalse(new SoundManager(again).isSoundEnabled());
    }

    private static int background(Activity activity, int id) {
        Drawable drawable = activity.findViewById(id).getBackground();
        // An absent background counts as 0, meaning not highlighted.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void theLevelMenuHighlightsOneSideAndOneLevelAndStartsTheGame() {
        LevelMenuActivity menu = Robolectric.buildActivity(LevelMenuActivity.class).setup().get();
        menu.findViewById(R.id.oPlayer).performClick();
        menu.findViewById(R.id.hardTextView).performClick();
        assertEquals(0, background(menu, R.id.xPlayer));
        assertEquals(R.drawable.o_player_border, background(menu, R.id.oPlayer));
        int[] levels = { R.id.easyTextView, R.id.mediumTextView, R.id.hardTextView, R.id.expertTextView, R.id.masterTextView };
        for (int level : levels) {
            // Only the chosen level has the difficulty border, and every other level has none.
            assertEquals(level == R.id.hardTextView ? R.drawable.difficulty_border : 0, background(menu, level));
        }

        menu.findViewById(R.id.startTextView).performClick();
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals("1", game.getStringExtra("NumberOfPlayers"));
        // Choosing the O side makes the computer start. Choosing X later gives "Human".
        assertEquals("Computer", game.getStringExtra("StartPlayer"));
        // The chosen level is kept in the static LevelMenuActivity.level, not in the intent.
        assertEquals(TicTacToeComp.Level.Hard, LevelMenuActivity.level);

        menu.findViewById(R.id.xPlayer).performClick();
        assertEquals(R.drawable.x_player_border, background(menu, R.id.xPlayer));
        assertEquals(0, background(menu, R.id.oPlayer));
        menu.findViewById(R.id.startTextView).performClick();
        assertEquals("Human", shadowOf(menu).getNextStartedActivity().getStringExtra("StartPlayer"));
    }

    @Test
    public void everyUsageEventReachesTheTracker() {
        Activity activity = launch();
        // Earlier log lines from the launch are cleared, so only the events below are counted.
        ShadowLog.clear();
        UsageLogger.LogOnlineFindMatch(activity);
        UsageLogger.LogOnlineGameStarted(activity);
        UsageLogger.LogOnlineErrorOccurred(activity, "5");
        UsageLogger.LogComputerGame(activity, TicTacToeComp.Level.Expert);
        UsageLogger.LogComputerWin(activity, TicTacToeComp.Level.Expert);
        UsageLogger.LogRateDialogDisplayed(activity);
        UsageLogger.LogRateClick(activity);
        UsageLogger.LogFacebookClick(activity);
        UsageLogger.LogWin8Click(activity);
        UsageLogger.LogMailClick(activity);
        UsageLogger.LogTwoPlayersGame(activity);
        UsageLogger.LogLeaderboardPage(activity);
        List<String> labels = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            // The regex keeps what follows "label=" up to the next comma or closing brace.
            labels.add(item.msg.replaceAll(".*label=([^,}]*).*", "$1"));
        }
        assertEquals(java.util.Arrays.asList("OnlineFindMatch", "OnlineGameStarted", "OnlineErrorOccurred-5", "Expert",
                "ExpertWin", "RateDialogDisplayed", "Rate", "Facebook", "Win8", "Mail", "TwoPlayers", "Leaderboard"), labels);
    }
}
