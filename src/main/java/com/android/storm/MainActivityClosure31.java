/*
 * Dialog click handler: plays the button sound when autoSaveEnabled is set, then cancels the
 * dialog and tells the held MainActivity to save.
 */
package com.android.storm;

import android.content.DialogInterface;

import com.game.engine.audio.SoundEffect;
import com.game.core.sounds.SoundBank;

final class MainActivityClosure31 implements DialogInterface.OnClickListener {

	private MainActivity activity;
	
	MainActivityClosure31(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        	if (MainActivity.autoSaveEnabled) {
	        	SoundEffect sfxBackDefault = SoundBank.button
	                    .playAmbient();
	            
	            // The volume is set only when playAmbient returned a sound.
	            if (sfxBackDefault != null) {
	                sfxBackDefault.setVolume(0.7F);
	            }
	        }
        	
			dialog.cancel();
        	activity.saveGame();
	}
	
}
