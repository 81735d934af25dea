// Stand-in for the multiplayer cloud's client library (a game's server, not rebuilt here). Every
// client in the process talks to one in-memory server (WarpServer). Each request is carried out on
// the server's own thread after the call has returned, and its answers and notices reach the
// listeners there.
package com.shephertz.app42.gaming.multiplayer.client;

import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.ZoneRequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the real client, which sends each request over the network to the cloud service, this
 * stub only queues it for the in-process server.
 */
public class WarpClient {
    private static WarpClient instance;

    final List<ConnectionRequestListener> connectionListeners = new CopyOnWriteArrayList<ConnectionRequestListener>();
    final List<RoomRequestListener> roomListeners = new CopyOnWriteArrayList<RoomRequestListener>();
    final List<ZoneRequestListener> zoneListeners = new CopyOnWriteArrayList<ZoneRequestListener>();
    final List<NotifyListener> notifyListeners = new CopyOnWriteArrayList<NotifyListener>();

    /** 0 connected, 1 connecting, 2 disconnected. */
    volatile int connectionState = 2;
    String userName;
    String roomId;

    /** The app's one client; initialize makes it once. */
    public static synchronized void initialize(String apiKey, String secretKey) {
        // The API and secret keys are ignored in this stub, whereas the real library sends them to
        // the cloud service to identify the app.
        if (instance == null) {
            instance = new WarpClient();
        }
    }

    public static synchronized WarpClient getInstance() throws Exception {
        if (instance == null) {
            throw new Exception("WarpClient.initialize was not called");
        }
        return instance;
    }

    /** A further client in the same process, such as a second player. */
    public WarpClient() {
    }

    public void addConnectionRequestListener(ConnectionRequestListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionRequestListener(ConnectionRequestListener listener) {
        connectionListeners.remove(listener);
    }

    public void addRoomRequestListener(RoomRequestListener listener) {
        roomListeners.add(listener);
    }

    public void removeRoomRequestListener(RoomRequestListener listener) {
        roomListeners.remove(listener);
    }

    public void addZoneRequestListener(ZoneRequestListener listener) {
        zoneListeners.add(listener);
    }

    public void removeZoneRequestListener(ZoneRequestListener listener) {
        zoneListeners.remove(listener);
    }

    public void addNotificationListener(NotifyListener listener) {
        notifyListeners.add(listener);
    }

    public void removeNotificationListener(NotifyListener listener) {
        notifyListeners.remove(listener);
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void connectWithUserName(final String name) {
        connectionState = 1;
        WarpServer.server.post(new Runnable() {
            public void run() {
                WarpServer.server.connect(WarpClient.this, name);
            }
        });
    }

    public void disconnect() {
        WarpServer.server.post(new Runnable() {
            public void run() {
                WarpServer.server.disconnect(WarpClient.this);
            }
        });
    }

    public void createTurnRoom(final String name, final String owner, final int maxUsers,
            final HashMap<String, Object> properties, final int turnTime) {
        WarpServer.server.post(new Runnable() {
            public void run() {
                WarpServer.server.createRoom(WarpClient.this, name, owner, maxUsers, properties, turnTime);
            }
        });
    }

    public void joinRoom(final String id) {
        WarpServer.server.post(new Runnable() {
            public void run() {
                WarpServer.server.join(WarpClient.this, WarpServer.server.rooms.get(id));
            }
        });
    }

    public void joinRoomInRange(final int minUsers, final int maxUsers, final boolean maxPreferred) {
        WarpServer.server.post(new Runnable() {
            public void run() {
                WarpServer.server.join(WarpClient.this, WarpServer.server.findRoom(minUsers, maxUsers, maxPreferred));
            }
        });
    }

    public void subscribeRoom(final String id) {
        WarpServer.server.post(new Runnable() {
            public void run() {
                WarpServer.server.subscribe(WarpClient.this, id, true);
            }
        });
    }

    public void unsubscribeRoom(final String id) {
        WarpServer.server.post(new Runnable() {
            public void run() {
                WarpServer.server.subscribe(WarpClient.this, id, false);
            }
        });
    }

    public void leaveRoom(final String id) {
        WarpServer.server.post(new Runnable() {
            public void run() {
                WarpServer.server.leave(WarpClient.this, id);
            }
        });
    }

    /**
     * No answer reaches any zone listener here, whereas the real library reports the outcome of a
     * delete through the zone listener's delete-room callback.
     */
    public void deleteRoom(final String id) {
        WarpServer.server.post(new Runnable() {
            public void run() {
                WarpServer.server.deleteRoom(id);
            }
        });
    }

    public void getLiveRoomInfo(final String id) {
        WarpServer.server.post(new Runnable() {
            public void run() {
                WarpServer.server.liveRoomInfo(WarpClient.this, id);
            }
        });
    }

    public void updateRoomProperties(final String id, final HashMap<String, Object> properties,
            final List<String> removeKeys) {
        WarpServer.server.post(new Runnable() {
            public void run() {
                WarpServer.server.updateProperties(WarpClient.this, id, properties, removeKeys);
            }
        });
    }

    /**
     * No result is reported for starting a game or, further down, for sending a move; the server
     * also drops an out-of-turn move silently. The real library answers both requests through a
     * turn-based room listener.
     */
    public void startGame() {
        WarpServer.server.post(new Runnable() {
            public void run() {
                WarpServer.server.startGame(WarpClient.this);
            }
        });
    }

    public void sendMove(final String moveData) {
        WarpServer.server.post(new Runnable() {
            public void run() {
                WarpServer.server.move(WarpClient.this, moveData);
            }
        });
    }
}
