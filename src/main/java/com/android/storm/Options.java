/*
 * Preference screen built from the options resource, plus a static helper that other activities
 * call in onResume to decide whether to play music.
 */
package com.android.storm;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.solrirel.R;

public class Options extends PreferenceActivity 
{
	public static boolean isSoundEnabled(Context ctx)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		// An unset "sound" key counts as enabled, so music plays on first run before this screen
		// is ever opened.
		boolean soundEnabled = preferences.getBoolean("sound", true);
		return soundEnabled;
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.options);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
}
