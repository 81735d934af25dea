// Stand-in for the multiplayer cloud's client library (a game's server, not rebuilt here): what a room is told as: its id and owner.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class RoomData {
    private final String id;
    private final String roomOwner;

    public RoomData(String id, String roomOwner) {
        this.id = id;
        this.roomOwner = roomOwner;
    }

    public String getId() {
        return id;
    }

    public String getRoomOwner() {
        return roomOwner;
    }
}
