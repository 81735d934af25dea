// Stand-in for the multiplayer cloud's client library (a game's server, not rebuilt here): a room's live state: the joined users in join order and its properties.
package com.shephertz.app42.gaming.multiplayer.client.events;

import java.util.HashMap;

public class LiveRoomInfoEvent {
    private final int result;
    private final RoomData data;
    private final String[] joinedUsers;
    private final HashMap<String, Object> properties;

    public LiveRoomInfoEvent(int result, RoomData data, String[] joinedUsers, HashMap<String, Object> properties) {
        this.result = result;
        this.data = data;
        this.joinedUsers = joinedUsers;
        this.properties = properties;
    }

    public int getResult() {
        return result;
    }

    public RoomData getData() {
        return data;
    }

    public String[] getJoinedUsers() {
        return joinedUsers;
    }

    public HashMap<String, Object> getProperties() {
        return properties;
    }
}
