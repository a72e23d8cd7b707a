/*
 * Main menu activity that wires six buttons to one click handler, plays looping menu music while
 * resumed and sound is on, and enables Continue only when a save file is found. It passes choices
 * to other screens through static fields: the chosen difficulty and hasSavedGame go to
 * MainActivity, and gameStarted tells SplashScreen to jump back into a running game. The exit
 * button's handler sets up OpenFeintCore on its first press and afterwards opens either the
 * Dashboard or a login.
 */
package com.android.storm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.solrirel.R;
import com.game.engine.core.OpenFeintCore;
import com.jalnolix.events.ServiceBase;
import com.jalnolix.events.ServiceEvent;
import com.openfeint.api.ui.Dashboard;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class FrontEnd extends Activity implements View.OnClickListener 
{
    /**
     * Null whenever no music is playing; onResume creates a player only when this is null, so
     * stopMusic must reset it.
     */
    private MediaPlayer menuMusic;
    private View continueButton = null;
    /**
     * Set true once a difficulty is picked; onCreate, onResume and Stats reset it to false.
     */
    public static boolean gameStarted = false;
    /**
     * Static, so the OpenFeint setup done on the first exit-button press outlives this activity
     * instance; Stats also reads it before submitting scores.
     */
    public static boolean openFeintEnabled = false;
    private static ServiceEvent openFeintSettings = null;
    final FrontEnd frontEnd = this;

    /**
     * Looks first for name in the game folder on external storage, then in the app's private
     * files; openFileInput throws when the private file is absent, and that exception is swallowed
     * so the result is simply false.
     */
    private static boolean hasSaveFile(String name, Context ctx)
    {
        boolean exists = false;
        String externStr = Environment.getExternalStorageDirectory().getAbsolutePath();
        externStr = externStr + "/solrirel/" + name;
        File f = new File(externStr);
        if (f.exists())
        {
            exists = true;
        }
        else
        {
            FileInputStream fis = null;
            try
            {
                fis = ctx.openFileInput(name);
                if (fis != null) exists = true;
            }
            catch (Exception e) { }
        }

        return exists;
    }

    /**
     * Stops, releases and clears the player, so calling it twice or before music started does
     * nothing.
     */
    final void stopMusic()
    {
	    if (menuMusic != null)
	    {
		menuMusic.stop();
		menuMusic.release();
		menuMusic = null;
		System.gc();
	    }    	
    }
    
    @Override
    public void onClick(View eventSrc)
    {
	switch (eventSrc.getId())
	{
		case R.id.new_button:
		    CharSequence[] difficultyItems = {"Easy", "Normal", "Hard"};
		    // Preset to normal (1), which stays in effect if the dialog is dismissed without a
		    // choice.
		    MainActivity.difficulty = 1;
		    AlertDialog.Builder b = new AlertDialog.Builder(this);
		    b.setTitle("Select difficulty");
            final FrontEnd front = this;
		    b.setSingleChoiceItems(difficultyItems, -1, new DialogInterface.OnClickListener()
		    {
			    @Override
			    public final void onClick(DialogInterface dialog, int id)
			    {
			    	stopMusic();
			    	front.finish();
			    	// The list index is the difficulty: Easy 0, Normal 1, Hard 2, matching the
			    	// labels Stats shows.
			    	MainActivity.difficulty = id;
			    	Intent newGameIntent = new Intent(front.frontEnd, MainActivity.class);
			    	startActivity(newGameIntent);	    		
			    	gameStarted = true;
			    	dialog.cancel();
			    	dialog.dismiss();
			    }
		    });
		    final AlertDialog alert = b.create();
		    alert.show();
		    System.gc();
		    break;
		case R.id.continue_button:
			Intent contIntent = new Intent(this, MainActivity.class);
			// Continue passes hasSavedGame = true to MainActivity; onResume resets it to false
			// when the menu comes back.
			MainActivity.hasSavedGame = true;
			startActivity(contIntent);		
			break;
		case R.id.tutorial_button:
			Intent tuteIntent = new Intent(this, Tutorial.class);
			startActivity(tuteIntent);
			break;
		case R.id.options_button:
			Intent opIntent = new Intent(this, Options.class);
			startActivity(opIntent);
			break;
		case R.id.credits_button:
			Intent creditsIntent = new Intent(this, Credits.class);
			startActivity(creditsIntent);
			break;
		case R.id.exit_button:
			// The first press only builds the settings map (cloud storage strategy, landscape
			// orientation) and initializes OpenFeintCore with auto-login off; later presses open
			// the Dashboard if logged in, or start a login otherwise.
			if (openFeintEnabled == false) 
			{
				HashMap<String, Object> settings = new HashMap<String, Object>();
	            settings.put("SettingCloudStorageCompressionStrategy", "CloudStorageCompressionStrategyDefault");
	            // THIS SETS COME LANDSCAPE MODE
	            settings.put("RequestedOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            openFeintSettings = new ServiceEvent("Solrirel", "YOUR_PRODUCT_KEY", "YOUR_PRODUCT_SECRET", "YOUR_APP_ID", settings);

	            OpenFeintCore.initialize(this, openFeintSettings, new ServiceBase() { });
	            OpenFeintCore core = OpenFeintCore.getInstance();
	            if (core != null)
	            {
	            	core.setAutoLogin(false);
	            }
	            
	            openFeintEnabled = true;
		        Toast.makeText(this, "OpenFeint enabled", Toast.LENGTH_SHORT).show();
			} 
			else
			{
				if (OpenFeintCore.getInstance().isLoggedIn())
				{ 
					Dashboard.a();
				}
				else 
				{
					OpenFeintCore.getInstance().login();
				}
			}
			break;
	}
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        	setContentView(R.layout.main);
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	setVolumeControlStream(AudioManager.STREAM_MUSIC); 
	    View startButton = findViewById(R.id.new_button);
	    startButton.setOnClickListener(this);
	    continueButton = findViewById(R.id.continue_button);
	    continueButton.setOnClickListener(this);
	    View tutorialButton = findViewById(R.id.tutorial_button);
	    tutorialButton.setOnClickListener(this);
	    View optionsButton = findViewById(R.id.options_button);
	    optionsButton.setOnClickListener(this);
	    View creditsButton = findViewById(R.id.credits_button);
	    creditsButton.setOnClickListener(this);
	    View exitButton = findViewById(R.id.exit_button);
	    exitButton.setOnClickListener(this);        
	    	MainActivity.difficulty = 1;
	    	gameStarted = false;
    }
    
    @Override 
    public void onDestroy()
    {
	    stopMusic();
	    // Dashboard.c() runs only once the exit button has set OpenFeint up.
	    if (openFeintEnabled) Dashboard.c();
	    openFeintSettings = null;
	    super.onDestroy();
    }
    
    @Override
    public void onPause()
    {
    	// Music stops on pause and is recreated in onResume, so it never plays behind another
    	// screen.
    	stopMusic();
    	System.gc();
    	super.onPause();
    }

    @Override
    public void onResume()
    {
    	gameStarted = false;
        // A sound preference changed in Options takes effect here on return: the player starts if
        // it is missing, or stops otherwise.
        if (Options.isSoundEnabled(this.getBaseContext()) == true)
        {
        	if (menuMusic == null)
        	{
        		menuMusic = MediaPlayer.create(this, R.raw.frontend);
        		menuMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);
        		menuMusic.setLooping(true);
        		menuMusic.setVolume(1, 1);
        		menuMusic.start();
        	}
        }
        else
        {
        	stopMusic();
        }
        // Continue starts disabled and is enabled only when solrirel.dat exists in either place
        // hasSaveFile checks.
        continueButton.setEnabled(false);
        MainActivity.hasSavedGame = false;
        if (hasSaveFile("solrirel.dat", this.getBaseContext()) == true)
        {
	        	continueButton.setEnabled(true);
        }
    	super.onResume();
    }
}
