/*
 * Holds the store package name and a check for a live network connection.
 */
package games.infiniteTicTacToe.models;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils {
	/**
	 * The id the store knows the game by.
	 */
	public static String gamePackageName = "SymeTo.Games.MegaTicTacToeFree";

	/**
	 * Needs the network-state permission to query the connectivity service.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// False when no network is active, as in airplane mode, or when one exists but is not yet
		// connected.
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
