/*
 * Loads and plays the game's short sound effects and keeps a sound on/off setting persisted in
 * shared preferences. The players are static, so every instance plays the same ones; each
 * construction releases the players loaded before and creates new ones. Each play request passes
 * through one check of the enabled flag and the player's presence.
 */
package games.infiniteTicTacToe.UI;

import SymeTo.Games.MegaTicTacToeFree.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;

import games.infiniteTicTacToe.models.ITicTacToe;

public class SoundManager {
	
	/**
	 * The constructor casts this to Activity, so it must be an Activity.
	 */
	private Context m_context;
	private static MediaPlayer player1;
	private static MediaPlayer player2;
	private static MediaPlayer winningLine;
	private static MediaPlayer error;
	private static MediaPlayer click;
	private static MediaPlayer onlineStart;
	
	/**
	 * Static, so toggling it through one instance affects every instance.
	 */
	private static boolean isSoundEnabled = true;
	
	public SoundManager(Context context)
	{
		try
		{
			m_context = context;
			SharedPreferences settings = ((Activity) m_context).getSharedPreferences("Sound", Context.MODE_PRIVATE);
			// Defaults to enabled when the preference has never been saved.
			isSoundEnabled = settings.getBoolean("SoundEnabled", true);
			// Specify our activity should be able to control the volume of media streams (the type needed for this app)
			((Activity)m_context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			// Do the initializing logic for the mediaplayer, releasing the players loaded before
			for (MediaPlayer loaded : new MediaPlayer[] { player1, player2, winningLine, error, click, onlineStart })
				if (loaded != null)
					loaded.release();
			player1 = MediaPlayer.create(m_context, R.raw.x);
			player2 = MediaPlayer.create(context, R.raw.o);
			winningLine = MediaPlayer.create(context, R.raw.line);
			error = MediaPlayer.create(context, R.raw.error);
			click = MediaPlayer.create(context, R.raw.click);
			onlineStart = MediaPlayer.create(context, R.raw.online_start_game);
		}
		catch (Exception e)
		{
			// Any failure during setup is printed and swallowed, leaving some players possibly
			// unset.
			System.out.println(e.getStackTrace());
		}
	}
	
	public void SetSound(boolean isEnabled)
	{
		isSoundEnabled = isEnabled;
		
		SharedPreferences settings = m_context.getSharedPreferences("Sound", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = settings.edit();
		prefsEditor.putBoolean("SoundEnabled", isEnabled);
		// commit writes synchronously, so the setting is on disk before returning.
		prefsEditor.commit();
	}

	public boolean isSoundEnabled() 
	{
		return isSoundEnabled;
	}
	
	public void PlayPlayerSound(ITicTacToe.CellType player)
	{ 
		// Any cell type other than Player1 plays the second player's sound.
		if (player == ITicTacToe.CellType.Player1)
			PlaySound(player1);
		else 
			PlaySound(player2);
	}
	
	public void PlayErrorSound()
	{
		PlaySound(error);
	}
	
	public void PlayClickSound()
	{
		PlaySound(click);
	}
	
	public void PlayWinningSound()
	{
		PlaySound(winningLine);
	}
	
	public void PlayOnlineStartSound()
	{
		PlaySound(onlineStart);
	}
	
	private void PlaySound(MediaPlayer player)
	{
		// MediaPlayer.create returns null when it fails, so this check also covers sounds that did
		// not load.
		if (isSoundEnabled && player != null)
			player.start();
	}

}
