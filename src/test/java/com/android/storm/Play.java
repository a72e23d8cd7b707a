package com.android.storm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorririx.game.army.ArmyManager;
import com.lorririx.pool.PathWalker;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: starts the game as FrontEnd does and plays it on Robolectric's main looper. */
final class Play
{
	/**
	 * Each startGame overwrites it, so it holds the last activity started.
	 */
	static ActivityController<MainActivity> controller;

	static void sound(boolean on)
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("sound", on).commit();
	}

	/** Starts MainActivity and waits for the loader thread and the licence answer that follows it. */
	static MainActivity startGame(int difficulty) throws Exception
	{
		MainActivity.difficulty = difficulty;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		long end = System.currentTimeMillis() + 60000;
		// ProgressDialog is an AlertDialog, so the loading dialog alone must not end the wait;
		// gives up after 60 s of real time.
		while (!(MainActivity.initialized && ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
			// Runs posted work, the licence answer among it.
			idle();
		}
		assertTrue(MainActivity.initialized);
		return controller.get();
	}

	/** Starts a game and plays past the 3 s start. */
	static MainActivity startPlaying(int difficulty) throws Exception
	{
		MainActivity activity = startGame(difficulty);
		run(3500);
		return activity;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Advances the game clock by ms, the engine loop running every frame. */
	static void run(long ms)
	{
		// 50 ms steps, rounding up: run(120) advances 150 ms.
		for (long t = 0; t < ms; t += 50)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static void centreOn(float x, float y)
	{
		// Puts (x, y) 400 and 240 px from the view's top-left corner.
		Engine.viewX = x - 400;
		Engine.viewY = y - 240;
		Engine.window.a(Engine.viewX, Engine.viewY);
	}

	/** A touch as the engine activity hands it on: down, then up, in world coordinates. */
	static void tap(float x, float y)
	{
		MainActivity.game.a(x, y);
		MainActivity.game.c(x, y);
	}

	static PathWalker firstSoldier()
	{
		for (PathWalker unit : ArmyManager.soldiers)
			if (unit != null && unit.visible && unit.cursor.state != 3)
				return unit;
		return null;
	}
}
