/*
 * Shows the credits layout with the screen kept on and volume keys bound to the music stream, then
 * closes on the first finger-down touch.
 */
package com.android.storm;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.solrirel.R;

public class Credits extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		
	}

	@Override
	public boolean onTouchEvent (MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			finish();
		}
		// Returning true consumes every touch action, not only the one that finishes the screen.
		return true;
	}
}
