package games.infiniteTicTacToe.UI;

import static org.junit.Assert.fail;

import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;

import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: a second multiplayer client in the same process, playing the other side. Every
 * answer and notice it gets is queued by listener method name.
 */
class Opponent {
    final WarpClient client = new WarpClient();
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

    Opponent(String uniqueName) throws Exception {
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ConnectionRequestListener.class, RoomRequestListener.class, NotifyListener.class },
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                    }
                    events.add(new Object[] { method.getName(), args });
                    return null;
                });
        client.addConnectionRequestListener((ConnectionRequestListener) listener);
        client.addRoomRequestListener((RoomRequestListener) listener);
        client.addNotificationListener((NotifyListener) listener);
        client.connectWithUserName(uniqueName);
        await("onConnectDone");
    }

    /** Waits for the named event, keeping the app's main looper running meanwhile. */
    Object[] await(String name) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            GameScreen.idle();
            Object[] event = events.poll(20, TimeUnit.MILLISECONDS);
            if (event != null && event[0].equals(name)) {
                return (Object[]) event[1];
            }
        }
        fail("no " + name);
        return null;
    }

    /** Joins the app's waiting room, sends its rank and starts the game, as the app's guest does. */
    String joinAndStart() throws Exception {
        client.joinRoomInRange(1, 1, true);
        String roomId = ((com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent) await("onJoinRoomDone")[0]).getData().getId();
        client.subscribeRoom(roomId);
        await("onSubscribeRoomDone");
        java.util.HashMap<String, Object> rank = new java.util.HashMap<String, Object>();
        rank.put("Player2Rank", "4_3");
        client.updateRoomProperties(roomId, rank, null);
        await("onUpdatePropertyDone");
        client.startGame();
        await("onGameStarted");
        return roomId;
    }
}
