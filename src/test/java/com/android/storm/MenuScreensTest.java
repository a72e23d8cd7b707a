/*
 * Tests the menu-side activities one at a time with Robolectric. It covers the splash's timed
 * hand-off to FrontEnd and FrontEnd's music, Continue, New and online-service buttons. It also
 * covers the sound option in Options and how Credits and Tutorial close on a touch. The @Before
 * hook lets any music source play, and touch() builds the events that the last two tests send.
 */
package com.android.storm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;

import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.View;

import com.game.engine.core.OpenFeintCore;
import com.solrirel.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest
{
	@Before
	public void playableMusic()
	{
		// Robolectric's MediaPlayer plays only data sources it has been told about
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static MotionEvent touch(int action)
	{
		// Both the down time and the event time are now. Each event sits at (10, 10) with no meta
		// state, so only the action differs.
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 10f, 10f, 0);
	}

	@Test
	public void theSplashOpensTheMenuAfterFiveSeconds() throws Exception
	{
		// The splash hands off on wall-clock time, so the test sleeps instead of advancing the
		// looper. Nothing has started at 4 s, and then it polls every 50 ms for up to 5 s more.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Thread.sleep(4000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++)
		{
			Thread.sleep(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(FrontEnd.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void theMenuPlaysMusicAndEnablesContinueOnlyWithASave() throws Exception
	{
		ActivityController<FrontEnd> controller = Robolectric.buildActivity(FrontEnd.class).setup();
		FrontEnd menu = controller.get();
		// menuMusic is private, so it is read through reflection.
		Field music = FrontEnd.class.getDeclaredField("menuMusic");
		music.setAccessible(true);
		assertTrue(((MediaPlayer)music.get(menu)).isPlaying());
		assertFalse(menu.findViewById(R.id.continue_button).isEnabled());
		// Mode 0 is Context.MODE_PRIVATE. The file is empty, so only its presence in the private
		// files matters.
		menu.openFileOutput("solrirel.dat", 0).close();
		// Continue must turn on after a pause and resume, with no rebuild of the activity.
		controller.pause().resume();
		assertTrue(menu.findViewById(R.id.continue_button).isEnabled());
		menu.findViewById(R.id.continue_button).performClick();
		assertTrue(MainActivity.hasSavedGame);
		assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newGameAsksForTheDifficultyAndStartsTheGame()
	{
		FrontEnd menu = Robolectric.buildActivity(FrontEnd.class).setup().get();
		menu.findViewById(R.id.new_button).performClick();
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		// Item 2 of the difficulty list must set difficulty 2, mark gameStarted and start
		// MainActivity.
		shadowOf(dialog).clickOnItem(2);
		assertEquals(2, MainActivity.difficulty);
		assertTrue(FrontEnd.gameStarted);
		assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOpenFeintButtonEnablesThenSignsInThenOpensTheDashboard()
	{
		// The flag is static, so it is cleared before building the menu.
		FrontEnd.openFeintEnabled = false;
		FrontEnd menu = Robolectric.buildActivity(FrontEnd.class).setup().get();
		// Three clicks on exit_button must, in turn, enable the service, sign the player in, and
		// then log a line starting with "dashboard:".
		View button = menu.findViewById(R.id.exit_button);
		button.performClick();
		assertTrue(FrontEnd.openFeintEnabled);
		assertFalse(OpenFeintCore.getInstance().isLoggedIn());
		button.performClick();
		assertTrue(OpenFeintCore.getInstance().isLoggedIn());
		button.performClick();
		assertTrue(ShadowLog.getLogsForTag("OpenFeint").stream().anyMatch(l -> l.msg.startsWith("dashboard:")));
	}

	@Test
	public void optionsShowTheSoundPreferenceThatTheGameReads()
	{
		Options options = Robolectric.buildActivity(Options.class).setup().get();
		// isSoundEnabled must follow the checkbox: it is true by default and false straight after
		// setChecked(false).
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
		// ACTION_MOVE leaves Credits open, and only ACTION_DOWN finishes it. Tutorial, below,
		// finishes on ACTION_UP.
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
