// Stand-in for the multiplayer cloud's client library (a game's server, not rebuilt here): answers to room creation.
package com.shephertz.app42.gaming.multiplayer.client.listener;

import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;

public interface ZoneRequestListener {
    void onCreateRoomDone(RoomEvent event);
}
