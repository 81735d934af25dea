/*
 * Drives matchmaking from room request results. A failed join creates a new turn room named after
 * the local unique name; a successful join subscribes to the room and records its id. Once
 * subscribed, live room info is fetched: the owner becomes the first player and publishes
 * "Player1Rank". The joiner publishes "Player2Rank" and keeps re-fetching room info until
 * "Player1Rank" appears, then copies the properties, records the opponent and starts the game.
 */
package games.infiniteTicTacToe.UI.AppWrap;

import android.app.Activity;

import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveRoomInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;

import games.infiniteTicTacToe.models.AppSettings;
import games.infiniteTicTacToe.models.UsageLogger;

import java.util.HashMap;
import java.util.UUID;

public class RoomReqListener implements RoomRequestListener {

	private Activity m_context;
	
	public RoomReqListener(Activity activity)
	{
		m_context = activity;
	}
	
	@Override
	public void onSubscribeRoomDone(RoomEvent eventObj) {
		
		if (eventObj.getResult() == 0)
		{
			try {
				// Fetching live info after subscribing is what leads on to onGetLiveRoomInfoDone
				// and the rank exchange.
				WarpClient.getInstance().getLiveRoomInfo(eventObj.getData().getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onUnSubscribeRoomDone(RoomEvent eventObj) {}

	@Override
	public void onJoinRoomDone(RoomEvent eventObj) {
		
		if(eventObj.getResult() == 0)
		{
			String gameRoomId = eventObj.getData().getId();
			
			try {
				WarpClient.getInstance().subscribeRoom(gameRoomId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Recorded even if the subscribe call threw.
			GlobalContext.CurrentGameRoomId = eventObj.getData().getId();
		}
		else
		{
			// Any non-zero join result leads to creating a room with a random UUID as its first
			// argument and the local unique name as its second.
			String roomId = UUID.randomUUID().toString();
			String roomname = GlobalContext.GetUniqueUsername(m_context);
			
			try {
				WarpClient.getInstance().createTurnRoom(roomId,roomname, 2, null, 45);
				UsageLogger.LogOnlineFindMatch(m_context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	@Override
	public void onGetLiveRoomInfoDone (LiveRoomInfoEvent eventObj)
	{
		if (eventObj.getResult() == 0 && eventObj.getJoinedUsers() != null)
		{
			// The owner is identified by equality with the local unique name, so both sides must
			// build that name the same way.
			if (eventObj.getData().getRoomOwner().compareTo(GlobalContext.GetUniqueUsername(m_context)) == 0)
			{
				GlobalContext.PlayerIsFirst = true;
				
				HashMap<String, Object> props = new HashMap<String, Object>();
				// Rank is "games_wins"; for example 12 games and 5 wins gives "12_5".
				props.put("Player1Rank", String.format("%s_%s", AppSettings.getNumberOfNewOnlineGames(m_context), AppSettings.getNumberOfOnlineWins(m_context)));
				
				try {
					WarpClient.getInstance().updateRoomProperties(eventObj.getData().getId(), props, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				HashMap<String, Object> props = new HashMap<String, Object>();
				props.put("Player2Rank", String.format("%s_%s", AppSettings.getNumberOfNewOnlineGames(m_context), AppSettings.getNumberOfOnlineWins(m_context)));
				
				try {
					WarpClient.getInstance().updateRoomProperties(eventObj.getData().getId(), props, null);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				GlobalContext.PlayerIsFirst = false;
				
				// Each missing "Player1Rank" triggers another info request, which returns here, so
				// this repeats until the owner's property arrives.
				if (!eventObj.getProperties().containsKey("Player1Rank"))
				{
					
					try {
						WarpClient.getInstance().getLiveRoomInfo(eventObj.getData().getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				else
				{
					GlobalContext.CurrentRoomProperties = eventObj.getProperties();
					// Own rank is added locally, since the fetched properties may not yet include
					// this player's own update.
					GlobalContext.CurrentRoomProperties.put("Player2Rank", String.format("%s_%s", AppSettings.getNumberOfNewOnlineGames(m_context), AppSettings.getNumberOfOnlineWins(m_context)));
					// The first entry in the joined users list is taken as the opponent.
					GlobalContext.OpponentName = GlobalContext.ExtractUsernameFromUniqueName(eventObj.getJoinedUsers()[0]);
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// Waits one second on this callback thread before starting the game.
					GlobalContext.warpClient.startGame();
				}
			}
		}
		
	}

	@Override
	public void onLeaveRoomDone(RoomEvent arg0) {}

	@Override
	public void onLockPropertiesDone(byte arg0) {}
	
	@Override
	public void onUnlockPropertiesDone(byte arg0) {}

	@Override
	public void onSetCustomRoomDataDone(LiveRoomInfoEvent arg0) {}

	@Override
	public void onUpdatePropertyDone(LiveRoomInfoEvent arg0) {}


}
