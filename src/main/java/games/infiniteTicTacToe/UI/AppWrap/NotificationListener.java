/*
 * Receives room and game notifications for one game screen and forwards the relevant ones to it.
 * Game start and room property changes are posted to the UI thread, and property changes are first
 * merged into the shared room property map so the screen reads the combined state. Join and leave
 * events keep the opponent's display name current and report only the other player leaving.
 */
package games.infiniteTicTacToe.UI.AppWrap;

import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LobbyData;
import com.shephertz.app42.gaming.multiplayer.client.events.MoveEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;

import games.infiniteTicTacToe.UI.GameActivity;

import java.util.HashMap;

public class NotificationListener implements NotifyListener {
	
	private GameActivity m_gamePage;

	public NotificationListener (GameActivity gamePage)
	{
		m_gamePage = gamePage;
	}
	
	@Override
	public void onChatReceived(ChatEvent arg0) {}

	@Override
	public void onGameStarted(final String arg0, final String arg1, final String arg2) {
		
		// Library callbacks arrive off the UI thread, so the screen update is posted to it.
		m_gamePage.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
					m_gamePage.OnlineGameStarted();
			   }
			});
		
	}

	@Override
	public void onGameStopped(String arg0, String arg1) {}

	@Override
	public void onMoveCompleted(MoveEvent moveEvent) {
		// Unlike the start and property callbacks, the move is passed straight through on the
		// calling thread.
		m_gamePage.GotOnlineMove(moveEvent, moveEvent.getMoveData());
	}

	@Override
	public void onPrivateChatReceived(String arg0, String arg1) {}

	@Override
	public void onRoomCreated(RoomData arg0) {}

	@Override
	public void onRoomDestroyed(RoomData arg0) {}

	@Override
	public void onUpdatePeersReceived(UpdateEvent arg0) {
	}

	@Override
	public void onUserChangeRoomProperty(RoomData arg0, 
			String arg1, HashMap<String, Object> properties,
			HashMap<String, String> arg3) 
	{
		// Created on first use so later updates can merge into it.
		if (GlobalContext.CurrentRoomProperties == null)
			GlobalContext.CurrentRoomProperties = new HashMap<String, Object>();
		
		// Merges rather than replaces: keys seen before keep their values unless this update
		// overwrites them.
		for (String key : properties.keySet()) {
			GlobalContext.CurrentRoomProperties.put(key, properties.get(key));
		}
		
		m_gamePage.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
					m_gamePage.OnlinePropertiesChanged();
			   }
			});
		
	}

	@Override
	public void onUserJoinedLobby(LobbyData arg0, String arg1) {}

	@Override
	public void onUserJoinedRoom(RoomData arg0, String username) {
		// Strips the GUID suffix, so "Bob_7c21" is stored as "Bob".
		GlobalContext.OpponentName = GlobalContext.ExtractUsernameFromUniqueName(username);
	}

	@Override
	public void onUserLeftLobby(LobbyData arg0, String arg1) {}

	@Override
	public void onUserLeftRoom(RoomData arg0, String username) {
		// Compares against the local unique name so that the local player's own leave event does
		// not report the opponent as gone.
		if (!GlobalContext.GetUniqueUsername(m_gamePage).equals(username))
			m_gamePage.OpponentLeftRoom();
	}

	@Override
	public void onUserPaused(String arg0, boolean arg1, String arg2) {}

	@Override
	public void onUserResumed(String arg0, boolean arg1, String arg2) {}


}
