/*
 * Sends one analytics event per user action. Each static method fetches the app's tracker from the
 * activity's application and sends an event with category "Events" and action "Click", differing
 * only in the label. Every method casts the application to MegaTicTacToeApp, so calling one from
 * an app whose application is another class throws ClassCastException.
 */
package games.infiniteTicTacToe.models;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class UsageLogger
{
	/**
	 * The tracker is fetched again on every call rather than cached, so the class holds no state
	 * between calls.
	 */
	public static void LogOnlineFindMatch(Activity context)
	{
		Tracker t = ((MegaTicTacToeApp) (context.getApplication())).getTracker(MegaTicTacToeApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Events").setAction("Click").setLabel("OnlineFindMatch").build());
	}
	
	public static void LogOnlineGameStarted(Activity context)
	{
		Tracker t = ((MegaTicTacToeApp) (context.getApplication())).getTracker(MegaTicTacToeApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Events").setAction("Click").setLabel("OnlineGameStarted").build());
	}
	
	public static void LogOnlineErrorOccurred(Activity context, String additionalInfo)
	{
		Tracker t = ((MegaTicTacToeApp) (context.getApplication())).getTracker(MegaTicTacToeApp.TrackerName.APP_TRACKER);
		// The label joins a fixed prefix and the caller's text with a hyphen, so "timeout" gives
		// "OnlineErrorOccurred-timeout". A null argument becomes the text "null" through
		// String.format.
		t.send(new HitBuilders.EventBuilder().setCategory("Events").setAction("Click").setLabel(String.format("%s-%s", "OnlineErrorOccurred", additionalInfo)).build());
	}
	
	public static void LogComputerGame(Activity context, TicTacToeComp.Level level)
	{
		Tracker t = ((MegaTicTacToeApp) (context.getApplication())).getTracker(MegaTicTacToeApp.TrackerName.APP_TRACKER);
		// The label is the level's toString, while LogComputerWin appends "Win" to the same text,
		// so a level whose text is X logs X when the game starts and XWin when the player wins.
		t.send(new HitBuilders.EventBuilder().setCategory("Events").setAction("Click").setLabel(level.toString()).build());
	}
	
	public static void LogComputerWin(Activity context, TicTacToeComp.Level level)
	{
		Tracker t = ((MegaTicTacToeApp) (context.getApplication())).getTracker(MegaTicTacToeApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Events").setAction("Click").setLabel(level.toString() + "Win").build());
	}
	
	
	/**
	 * Logged when the rating prompt is shown. The separate LogRateClick records the click itself
	 * under the label "Rate".
	 */
	public static void LogRateDialogDisplayed(Activity context)
	{
		Tracker t = ((MegaTicTacToeApp) (context.getApplication())).getTracker(MegaTicTacToeApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Events").setAction("Click").setLabel("RateDialogDisplayed").build());
	}
	
	public static void LogRateClick(Activity context)
	{
		Tracker t = ((MegaTicTacToeApp) (context.getApplication())).getTracker(MegaTicTacToeApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Events").setAction("Click").setLabel("Rate").build());
	}
	
	public static void LogFacebookClick(Activity context)
	{
		Tracker t = ((MegaTicTacToeApp) (context.getApplication())).getTracker(MegaTicTacToeApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Events").setAction("Click").setLabel("Facebook").build());
	}
	
	public static void LogWin8Click(Activity context)
	{
		Tracker t = ((MegaTicTacToeApp) (context.getApplication())).getTracker(MegaTicTacToeApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Events").setAction("Click").setLabel("Win8").build());
	}
	
	public static void LogMailClick(Activity context)
	{
		Tracker t = ((MegaTicTacToeApp) (context.getApplication())).getTracker(MegaTicTacToeApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Events").setAction("Click").setLabel("Mail").build());
	}
	
	public static void LogTwoPlayersGame(Activity context)
	{
		Tracker t = ((MegaTicTacToeApp) (context.getApplication())).getTracker(MegaTicTacToeApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Events").setAction("Click").setLabel("TwoPlayers").build());
	}
	
	public static void LogLeaderboardPage(Activity context)
	{
		Tracker t = ((MegaTicTacToeApp) (context.getApplication())).getTracker(MegaTicTacToeApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Events").setAction("Click").setLabel("Leaderboard").build());
	}
}
