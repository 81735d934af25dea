/*
 * The application object, shared by all activities, which creates each analytics tracker once and
 * hands out that same tracker on later requests.
 */
package games.infiniteTicTacToe.models;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: holds one analytics tracker per TrackerName.
 */
public class MegaTicTacToeApp extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so two threads asking at once cannot create two trackers for the same name.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			// Passes the enum's name to newTracker; the tracker is created only on the first
			// request.
			Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(trackerId.name());
			mTrackers.put(trackerId, tracker);
		}
		return mTrackers.get(trackerId);
	}
}
