// Stand-in for the multiplayer cloud itself (a game's server, not rebuilt here): users, turn rooms
// and their notices, in memory, shared by every WarpClient in the process. Everything runs on its
// one thread, so requests are handled in the order they were made.
package com.shephertz.app42.gaming.multiplayer.client;

import com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveRoomInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.MoveEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.ZoneRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

class WarpServer {
    static final int SUCCESS = 0;
    static final int REFUSED = 1;
    static final int NOT_FOUND = 2;

    static final WarpServer server = new WarpServer();

    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread t = new Thread(runnable, "multiplayer-server");
            t.setDaemon(true);
            return t;
        }
    });

    final Map<String, WarpClient> users = new HashMap<String, WarpClient>();
    final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    private int nextRoomNumber = 1;

    static class Room {
        String id;
        String owner;
        int maxUsers;
        int turnTime;
        HashMap<String, Object> properties = new HashMap<String, Object>();
        List<String> joinedUsers = new ArrayList<String>();
        List<WarpClient> subscribers = new ArrayList<WarpClient>();
        boolean started;
        String userOnTurn;
        ScheduledFuture<?> turnTimer;

        RoomData data() {
            return new RoomData(id, owner);
        }
    }

    void post(final Runnable task) {
        thread.execute(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void connect(WarpClient client, String name) {
        WarpClient holder = users.get(name);
        int result;
        if (holder != null && holder != client) {
            client.connectionState = 2;
            result = REFUSED;
        } else {
            users.put(name, client);
            client.userName = name;
            client.connectionState = 0;
            result = SUCCESS;
        }
        for (ConnectionRequestListener listener : client.connectionListeners) {
            listener.onConnectDone(new ConnectEvent(result));
        }
    }

    void disconnect(WarpClient client) {
        if (client.userName != null && users.get(client.userName) == client) {
            users.remove(client.userName);
        }
        client.connectionState = 2;
        for (ConnectionRequestListener listener : client.connectionListeners) {
            listener.onDisconnectDone(new ConnectEvent(SUCCESS));
        }
    }

    void createRoom(WarpClient client, String name, String owner, int maxUsers, HashMap<String, Object> properties,
            int turnTime) {
        // The requested room name is dropped, and the id is a running count such as room1 and then
        // room2, whereas the real service keeps the name and returns it in the room data.
        Room room = new Room();
        room.id = "room" + (nextRoomNumber++);
        room.owner = owner;
        room.maxUsers = maxUsers;
        room.turnTime = turnTime;
        if (properties != null) {
            room.properties.putAll(properties);
        }
        rooms.put(room.id, room);
        for (ZoneRequestListener listener : client.zoneListeners) {
            listener.onCreateRoomDone(new RoomEvent(SUCCESS, room.data()));
        }
    }

    /** The open room with a user count in the range; with maxPreferred the fullest. */
    Room findRoom(int minUsers, int maxUsers, boolean maxPreferred) {
        Room found = null;
        for (Room room : rooms.values()) {
            int count = room.joinedUsers.size();
            if (count >= minUsers && count <= maxUsers && count < room.maxUsers && !room.started
                    && (found == null || (maxPreferred && count > found.joinedUsers.size()))) {
                found = room;
            }
        }
        return found;
    }

    void join(WarpClient client, Room room) {
        if (room == null || client.userName == null || room.joinedUsers.size() >= room.maxUsers
                || room.joinedUsers.contains(client.userName)) {
            for (RoomRequestListener listener : client.roomListeners) {
                listener.onJoinRoomDone(new RoomEvent(room == null ? NOT_FOUND : REFUSED, room == null ? null : room.data()));
            }
            return;
        }
        room.joinedUsers.add(client.userName);
        client.roomId = room.id;
        for (WarpClient subscriber : room.subscribers) {
            for (NotifyListener listener : subscriber.notifyListeners) {
                listener.onUserJoinedRoom(room.data(), client.userName);
            }
        }
        for (RoomRequestListener listener : client.roomListeners) {
            listener.onJoinRoomDone(new RoomEvent(SUCCESS, room.data()));
        }
    }

    void subscribe(WarpClient client, String id, boolean subscribe) {
        Room room = rooms.get(id);
        if (room != null) {
            room.subscribers.remove(client);
            if (subscribe) {
                room.subscribers.add(client);
            }
        }
        RoomEvent event = new RoomEvent(room == null ? NOT_FOUND : SUCCESS, room == null ? null : room.data());
        for (RoomRequestListener listener : client.roomListeners) {
            if (subscribe) {
                listener.onSubscribeRoomDone(event);
            } else {
                listener.onUnSubscribeRoomDone(event);
            }
        }
    }

    void leave(WarpClient client, String id) {
        Room room = rooms.get(id);
        boolean left = room != null && room.joinedUsers.remove(client.userName);
        if (left) {
            client.roomId = null;
            StopGame(room);
            for (WarpClient subscriber : room.subscribers) {
                if (subscriber != client) {
                    for (NotifyListener listener : subscriber.notifyListeners) {
                        listener.onUserLeftRoom(room.data(), client.userName);
                    }
                }
            }
        }
        for (RoomRequestListener listener : client.roomListeners) {
            listener.onLeaveRoomDone(new RoomEvent(left ? SUCCESS : NOT_FOUND, room == null ? null : room.data()));
        }
    }

    void deleteRoom(String id) {
        Room room = rooms.remove(id);
        if (room != null) {
            StopGame(room);
        }
    }

    void liveRoomInfo(WarpClient client, String id) {
        Room room = rooms.get(id);
        LiveRoomInfoEvent event = LiveInfo(room);
        for (RoomRequestListener listener : client.roomListeners) {
            listener.onGetLiveRoomInfoDone(event);
        }
    }

    private static LiveRoomInfoEvent LiveInfo(Room room) {
        return room == null ? new LiveRoomInfoEvent(NOT_FOUND, null, null, null)
                : new LiveRoomInfoEvent(SUCCESS, room.data(), room.joinedUsers.toArray(new String[0]),
                        new HashMap<String, Object>(room.properties));
    }

    void updateProperties(WarpClient client, String id, HashMap<String, Object> properties, List<String> removeKeys) {
        Room room = rooms.get(id);
        if (room != null) {
            if (properties != null) {
                room.properties.putAll(properties);
            }
            if (removeKeys != null) {
                for (String key : removeKeys) {
                    room.properties.remove(key);
                }
            }
            for (WarpClient subscriber : room.subscribers) {
                for (NotifyListener listener : subscriber.notifyListeners) {
                    // The locked-properties map always arrives empty because this stub has no
                    // property locks, which the real service supports.
                    listener.onUserChangeRoomProperty(room.data(), client.userName,
                            new HashMap<String, Object>(properties == null ? new HashMap<String, Object>() : properties),
                            new HashMap<String, String>());
                }
            }
        }
        LiveRoomInfoEvent event = LiveInfo(room);
        for (RoomRequestListener listener : client.roomListeners) {
            listener.onUpdatePropertyDone(event);
        }
    }

    void startGame(WarpClient client) {
        Room room = client.roomId == null ? null : rooms.get(client.roomId);
        if (room == null || room.started) {
            return;
        }
        room.started = true;
        room.userOnTurn = room.joinedUsers.contains(room.owner) ? room.owner : room.joinedUsers.get(0);
        for (WarpClient subscriber : room.subscribers) {
            for (NotifyListener listener : subscriber.notifyListeners) {
                listener.onGameStarted(client.userName, room.id, room.userOnTurn);
            }
        }
        StartTurnTimer(room);
    }

    void move(WarpClient client, String moveData) {
        Room room = client.roomId == null ? null : rooms.get(client.roomId);
        if (room != null && room.started && client.userName.equals(room.userOnTurn)) {
            MoveCompleted(room, moveData);
        }
    }

    /** Tells the subscribers of the move by the user on turn, then passes the turn. */
    private void MoveCompleted(Room room, String moveData) {
        String sender = room.userOnTurn;
        int index = room.joinedUsers.indexOf(sender);
        room.userOnTurn = room.joinedUsers.get((index + 1) % room.joinedUsers.size());
        for (WarpClient subscriber : room.subscribers) {
            for (NotifyListener listener : subscriber.notifyListeners) {
                listener.onMoveCompleted(new MoveEvent(sender, moveData));
            }
        }
        StartTurnTimer(room);
    }

    /** A turn that runs past the room's turn time ends with an empty move. */
    private void StartTurnTimer(final Room room) {
        if (room.turnTimer != null) {
            room.turnTimer.cancel(false);
        }
        room.turnTimer = thread.schedule(new Runnable() {
            public void run() {
                if (room.started) {
                    MoveCompleted(room, "");
                }
            }
        }, room.turnTime, TimeUnit.SECONDS);
    }

    private void StopGame(Room room) {
        room.started = false;
        if (room.turnTimer != null) {
            room.turnTimer.cancel(false);
        }
    }
}
