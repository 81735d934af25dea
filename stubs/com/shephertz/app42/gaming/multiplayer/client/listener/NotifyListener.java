// Stand-in for the multiplayer cloud's client library (a game's server, not rebuilt here): notices from the rooms a client subscribed to.
package com.shephertz.app42.gaming.multiplayer.client.listener;

import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LobbyData;
import com.shephertz.app42.gaming.multiplayer.client.events.MoveEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;

import java.util.HashMap;

/**
 * This in-memory server calls only five of these callbacks; chat, lobby, pause, resume, peer
 * update, game stopped and room created or destroyed notices never arrive.
 */
public interface NotifyListener {
    void onChatReceived(ChatEvent event);

    void onGameStarted(String sender, String roomId, String nextTurn);

    void onGameStopped(String sender, String roomId);

    void onMoveCompleted(MoveEvent event);

    void onPrivateChatReceived(String sender, String message);

    void onRoomCreated(RoomData data);

    void onRoomDestroyed(RoomData data);

    void onUpdatePeersReceived(UpdateEvent event);

    void onUserChangeRoomProperty(RoomData data, String userName, HashMap<String, Object> properties,
            HashMap<String, String> lockedProperties);

    void onUserJoinedLobby(LobbyData data, String userName);

    void onUserJoinedRoom(RoomData data, String userName);

    void onUserLeftLobby(LobbyData data, String userName);

    void onUserLeftRoom(RoomData data, String userName);

    void onUserPaused(String locId, boolean isLobby, String userName);

    void onUserResumed(String locId, boolean isLobby, String userName);
}
