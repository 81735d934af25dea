/*
 * Holds process-wide static state shared by the online listeners and screens: the client, its
 * listeners, the local and opponent names, the current room id, turn order and the latest room
 * properties. Player names are made unique by appending part of a stored GUID, and the reverse
 * step recovers the display name.
 */
package games.infiniteTicTacToe.UI.AppWrap;

import android.app.Activity;

import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.listener.ZoneRequestListener;

import games.infiniteTicTacToe.models.AppSettings;

import java.util.HashMap;

public class GlobalContext {
	
	public static String API_KEY = "YOUR_API_KEY";
	
	public static String SECRET_KEY = "YOUR_SECRET_KEY";
	
	public static NotificationListener notificationListenerObj;
	
	public static ZoneRequestListener zoneListener;
	                    
	public static ConnectionListener conListenObj;
	
	public static RoomReqListener roomReqListenerObj;
	
	public static WarpClient warpClient;
	
	public static String localUsername;
	
	public static String OpponentName;

	/**
	 * Stays empty until a join succeeds in RoomReqListener.
	 */
	public static String CurrentGameRoomId = "";
	
	/**
	 * Set by RoomReqListener when it compares the room owner with the local unique name.
	 */
	public static boolean PlayerIsFirst = false;
	
	/**
	 * Filled lazily by NotificationListener, which merges each property change into it.
	 */
	public static HashMap<String,Object> CurrentRoomProperties;
	
	/**
	 * For example, localUsername "Ann" with a GUID beginning "3f9a" gives "Ann_3f9a"; the GUID
	 * needs at least 4 characters or substring throws.
	 */
	public static String GetUniqueUsername(Activity context)
	{
		return String.format("%s_%s", localUsername , AppSettings.getUserGeneratedGuid(context).substring(0, 4));
	}
	
	/**
	 * Cuts at the last underscore, so "Ann_B_3f9a" gives "Ann_B"; a name without "_" makes
	 * lastIndexOf return -1 and substring throw.
	 */
	public static String ExtractUsernameFromUniqueName(String uniqueName)
	{
		return uniqueName.substring(0, uniqueName.lastIndexOf("_"));
	}

}
