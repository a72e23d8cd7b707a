/*
 * Entry screen that goes straight back to MainActivity when FrontEnd.gameStarted is set. Otherwise
 * it shows the splash layout and, after five seconds, a background thread replaces it with the
 * FrontEnd menu. Menu, back and home keys are swallowed while it shows.
 */
package com.android.storm;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.solrirel.R;

public class SplashScreen extends Activity 
{
	 private Thread splashThread;
	 
	  @Override
	  public void onCreate(Bundle savedInstanceState) 
	  {
	    super.onCreate(savedInstanceState);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);	    
	    if (FrontEnd.gameStarted == true)
	    {
	    		Intent in = new Intent(this, MainActivity.class);
	    		// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task instead of
	    		// stacking a new one, and this screen then finishes.
	    		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		startActivity(in);
	    		finish();
	    }
	    else
	    {
		    setContentView(R.layout.splash);
			    final SplashScreen splash = this;
			    
				    splashThread = new Thread()
				    {
				      @Override
				      public void run() 
				      {
					Intent intent = null;
					try
					{
					  // Inside the anonymous Thread, this is the thread itself; wait needs its
					  // monitor held, and nothing here notifies it, so it waits the full 5000 ms
					  // unless interrupted, and an interrupt also falls through to the menu.
					  synchronized (this)
					  {
					    wait(5000);
					  }
					}
					catch (InterruptedException ex)
					{    	
					}
				
					splash.finish();
					intent = new Intent();
					intent.setClass(splash, com.android.storm.FrontEnd.class);
					splash.startActivity(intent);
				      }
				
				    };
				    splashThread.start();				    
	    	}
		}
	  
	  @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) 
	   {
	      // Returning true consumes these keys on both down and up, so they cannot close the
	      // splash early.
	      if (keyCode == KeyEvent.KEYCODE_MENU)
	      {
	         return true;
	      }
	      else if (keyCode == KeyEvent.KEYCODE_BACK)
	      {
	         return true;
	      }
	      else if (keyCode == KeyEvent.KEYCODE_HOME)
	      {
	         return true;
	      }
	      return super.onKeyDown(keyCode, event);
	   }
	   
	   @Override
	   public boolean onKeyUp(int keyCode, KeyEvent event) 
	   {
	      if (keyCode == KeyEvent.KEYCODE_MENU)
	      {
	         return true;
	      }
	      else if (keyCode == KeyEvent.KEYCODE_BACK)
	      {
	         return true;
	      }
	      else if (keyCode == KeyEvent.KEYCODE_HOME)
	      {
	         return true;
	      }
	      return super.onKeyUp(keyCode, event);
	   }
}
