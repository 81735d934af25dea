// Stand-in for the multiplayer cloud's client library (a game's server, not rebuilt here): a move made in a turn room; an empty move ends a turn that ran out of time.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class MoveEvent {
    private final String sender;
    private final String moveData;

    public MoveEvent(String sender, String moveData) {
        this.sender = sender;
        this.moveData = moveData;
    }

    public String getSender() {
        return sender;
    }

    public String getMoveData() {
        return moveData;
    }
}
