/*
 * Starts the app under Robolectric and prints every visible text on its first screen, so the app
 * can be seen running without a device. main runs the single test through JUnitCore; the test
 * starts a local leaderboard server, points the app at it, and gives the device an id before the
 * first activity is built.
 */
package games.infiniteTicTacToe;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvenex.server.LeaderboardServer;

import games.infiniteTicTacToe.UI.MainMenuActicity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here: the leaderboard stand-in first, then the
 * launcher activity, and prints what the first screen shows. Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // Runs this class as a JUnit test, so the Robolectric runner sets up the Android
        // environment.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exits 0 only when the test passed, so a script can check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Port 0 is passed in; the port actually used is read back from the server.
        LeaderboardServer server = LeaderboardServer.start(0);
        // Must be set before the activity is built, because each LeaderboardManager reads this
        // property when it is constructed.
        System.setProperty("leaderboard.url", "http://127.0.0.1:" + server.getPort());
        // A device id is stored because saveOnlineWinsScore sends nothing when the id is null.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");

        Activity activity = Robolectric.buildActivity(MainMenuActicity.class).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    /**
     * Walks the view tree depth first and prints each non-empty text; an invisible view hides its
     * whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
