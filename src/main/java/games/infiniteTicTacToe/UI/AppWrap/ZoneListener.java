/*
 * Handles the reply to a room-creation request on the Warp client: joins the new room, or reports
 * the failure code to the game page.
 */
package games.infiniteTicTacToe.UI.AppWrap;

import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.ZoneRequestListener;

import games.infiniteTicTacToe.UI.GameActivity;

/**
 * Joins the room that RoomReqListener asked to create; a failure goes to the game page.
 */
public class ZoneListener implements ZoneRequestListener {

	private GameActivity m_gamePage;

	public ZoneListener(GameActivity gamePage)
	{
		m_gamePage = gamePage;
	}

	@Override
	public void onCreateRoomDone(RoomEvent eventObj) {
		// A result of 0 means the room was created.
		if (eventObj.getResult() == 0)
		{
			try {
				// Joins by the new room's id; an exception here is only printed, and the page is
				// not told.
				WarpClient.getInstance().joinRoom(eventObj.getData().getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			// The nonzero result code goes to the page unchanged.
			m_gamePage.showErrorResult(eventObj.getResult());
		}
	}
}
