package com.android.storm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	static MainActivity startGame(int difficulty) throws Exception
	{
		MainActivity.difficulty = difficulty;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		long end = System.currentTimeMillis() + 60000;
		while (!MainActivity.initialized && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(MainActivity.initialized);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	@Test
	public void newGameLoadsAndRuns() throws Exception
	{
		MainActivity game = startGame(1);
		for (int i = 0; i < 400; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		System.out.println("started=" + MainActivity.started + " time=" + Engine.time);
	}
}
