// Stand-in for the multiplayer cloud's client library (a game's server, not rebuilt here): the result of a connect or disconnect; 0 is success.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class ConnectEvent {
    private final int result;

    public ConnectEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
