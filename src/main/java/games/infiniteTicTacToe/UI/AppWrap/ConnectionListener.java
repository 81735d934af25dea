/*
 * Routes the result of a connection request to whichever screen registered last: an online lobby
 * page or a game page. A successful connect only moves the lobby page on to the game screen, while
 * a failed one reports the result code to whichever page is set, so callers must register a page
 * before connecting.
 */
package games.infiniteTicTacToe.UI.AppWrap;

import com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;

import games.infiniteTicTacToe.UI.GameActivity;
import games.infiniteTicTacToe.UI.OnlinePageActivity;

public class ConnectionListener implements ConnectionRequestListener {
	
	private OnlinePageActivity m_onlinePage = null;
	private GameActivity m_gamePage = null;

	public ConnectionListener()
	{
	}
	
	/**
	 * The two setters are mutually exclusive, so at most one page receives connection callbacks at
	 * a time.
	 */
	public void setOnlinePageListener(OnlinePageActivity page)
	{
		m_onlinePage = page;
		m_gamePage = null;
	}
	
	public void setGamePageListener(GameActivity page)
	{
		m_onlinePage = null;
		m_gamePage = page;
	}

	@Override
	public void onConnectDone(ConnectEvent eventObj) {
		// A result of 0 is treated as success; with only the game page set, a success is ignored.
		if (eventObj.getResult() == 0)
		{
			if (m_onlinePage != null)
			{
				m_onlinePage.NavigateToGameScreen();
			}
		}
		else
		{
			if (m_onlinePage != null)
				m_onlinePage.showErrorResult(eventObj.getResult());
			else if (m_gamePage != null)
				m_gamePage.showErrorResult(eventObj.getResult());
		}
	}

	@Override
	public void onDisconnectDone(ConnectEvent arg0) {
		
	}

	@Override
	public void onInitUDPDone(byte arg0) {
			
	}



	
}
