/*
 * Shows the help screen with a sound checkbox kept in step with SoundManager. The box is refreshed
 * in onStart, so it is correct each time the screen becomes visible.
 */
package games.infiniteTicTacToe.UI;

import SymeTo.Games.MegaTicTacToeFree.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public class HelpActivity extends Activity{
	private SoundManager soundManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		soundManager = new SoundManager(this);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
		CheckBox soundCheckBox = (CheckBox)findViewById(R.id.soundCheckbox);
		soundCheckBox.setChecked(soundManager.isSoundEnabled());
	}
	
	/**
	 * The view is cast to CheckBox, so only a CheckBox may call this.
	 */
	public void soundClicked(View v){
		CheckBox chkSound = (CheckBox)v;
		if (chkSound.isChecked()){
			soundManager.SetSound(true);
	    	// Plays only in this branch, so turning sound on is audible.
	    	soundManager.PlayClickSound();
		}
		else{
			soundManager.SetSound(false);
		}
	}
}
