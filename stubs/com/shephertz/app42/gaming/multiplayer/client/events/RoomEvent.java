// Stand-in for the multiplayer cloud's client library (a game's server, not rebuilt here): the answer to a room request; 0 is success.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class RoomEvent {
    private final int result;
    private final RoomData data;

    public RoomEvent(int result, RoomData data) {
        this.result = result;
        this.data = data;
    }

    public int getResult() {
        return result;
    }

    public RoomData getData() {
        return data;
    }
}
