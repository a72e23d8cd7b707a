package com.android.storm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest
{
	private static MotionEvent touch(int action)
	{
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 10f, 10f, 0);
	}

	@Test
	public void optionsShowTheSoundPreferenceThatTheGameReads()
	{
		Options options = Robolectric.buildActivity(Options.class).setup().get();
		assertTrue(Options.isSoundEnabled(options));
		CheckBoxPreference sound = (CheckBoxPreference)options.findPreference("sound");
		assertNotNull(sound);
		assertTrue(sound.isChecked());
		sound.setChecked(false);
		assertFalse(Options.isSoundEnabled(options));
	}

	@Test
	public void creditsCloseOnATouchDownOnly()
	{
		Credits credits = Robolectric.buildActivity(Credits.class).setup().get();
		credits.onTouchEvent(touch(MotionEvent.ACTION_MOVE));
		assertFalse(credits.isFinishing());
		credits.onTouchEvent(touch(MotionEvent.ACTION_DOWN));
		assertTrue(credits.isFinishing());
	}

	@Test
	public void tutorialClosesOnATouch()
	{
		Tutorial tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
		tutorial.onTouchEvent(touch(MotionEvent.ACTION_UP));
		assertTrue(tutorial.isFinishing());
	}
}
