/*
 * Reads and writes the app's settings in one private SharedPreferences file. Every getter returns
 * a fixed default until its key is first written, and every setter writes straight away with
 * commit. Counters are stored as plain ints, so a caller increments one by reading it, adding, and
 * setting it back.
 */
package games.infiniteTicTacToe.models;

import SymeTo.Games.MegaTicTacToeFree.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, one get/set pair each, kept in SharedPreferences.
 */
public class AppSettings {
	/**
	 * The file name shared by every key below; renaming it would make all stored values look
	 * unset.
	 */
	private static final String PreferencesName = "AppSettings";

	/**
	 * MODE_PRIVATE keeps the file readable only by this app.
	 */
	private static SharedPreferences getPreferences(Activity context) {
		return context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
	}

	/**
	 * commit writes to disk before returning, so a value read back right after is the new one.
	 */
	private static void putString(Activity context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	private static void putInt(Activity context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * An empty string means no id has been stored yet.
	 */
	public static String getUserGeneratedGuid(Activity context) {
		return getPreferences(context).getString("UserGeneratedGuid", "");
	}

	public static void setUserGeneratedGuid(Activity context, String guid) {
		putString(context, "UserGeneratedGuid", guid);
	}

	/**
	 * Until a name is saved this is the "enter name" placeholder, which the name checks refuse.
	 */
	public static String getUserName(Activity context) {
		// The default comes from the app's resources, so it follows the device language.
		return getPreferences(context).getString("UserName", context.getResources().getString(R.string.EnterName));
	}

	public static void setUserName(Activity context, String userName) {
		putString(context, "UserName", userName);
	}

	public static int getNumberOfAppLanuches(Activity context) {
		// Starts at 0 on a fresh install.
		return getPreferences(context).getInt("NumberOfAppLanuches", 0);
	}

	public static void setNumberOfAppLanuches(Activity context, int numberOfLaunches) {
		putInt(context, "NumberOfAppLanuches", numberOfLaunches);
	}

	public static boolean getDidUserRate(Activity context) {
		// False until setDidUserRate stores true.
		return getPreferences(context).getBoolean("DidUserRate", false);
	}

	public static void setDidUserRate(Activity context, boolean didRate) {
		getPreferences(context).edit().putBoolean("DidUserRate", didRate).commit();
	}

	public static int getNumberOfNewOnlineGames(Activity context) {
		// Starts at 0; setNumberOfNewOnlineGames overwrites the stored count rather than adding to
		// it.
		return getPreferences(context).getInt("NumberOfNewOnlineGames", 0);
	}

	public static void setNumberOfNewOnlineGames(Activity context, int numberOfGames) {
		putInt(context, "NumberOfNewOnlineGames", numberOfGames);
	}

	public static int getNumberOfOnlineWins(Activity context) {
		// Starts at 0; the stored value is the running total of online wins.
		return getPreferences(context).getInt("NumberOfOnlineWins", 0);
	}

	public static void setNumberOfOnlineWins(Activity context, int numberOfWins) {
		putInt(context, "NumberOfOnlineWins", numberOfWins);
	}

	public static int getNumberOfOnlineErrorsOccurred(Activity context) {
		// Starts at 0 until an error count is written.
		return getPreferences(context).getInt("NumberOfOnlineErrorsOccurred", 0);
	}

	public static void setNumberOfOnlineErrorsOccurred(Activity context, int numberOfErrors) {
		putInt(context, "NumberOfOnlineErrorsOccurred", numberOfErrors);
	}
}
