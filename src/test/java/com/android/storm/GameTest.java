package com.android.storm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.game.core.bounds.ScreenBounds;
import com.game.core.hud.HudLayout;
import com.game.hero.HeroManager;
import com.game.upgrade.UpgradeManager;
import com.grid.model.MapGenerator;
import com.lorririx.game.army.ArmyManager;
import com.lorririx.pool.PathWalker;
import com.selrarix.archer.ArcherTowers;
import com.solrirel.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The game as MainActivity starts it: loading, the licence check, play, the end, the quit dialog and the save. */
@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	private ActivityController<MainActivity> controller;

	@Before
	public void soundOff()
	{
		// the sound preference is off in most tests, so that the quit dialog's "No" is checked without the sound block
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("sound", false).commit();
		MainActivity.hasSavedGame = false;
	}

	static void run(long ms)
	{
		for (long t = 0; t < ms; t += 50)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private MainActivity startGame(int difficulty) throws Exception
	{
		MainActivity.difficulty = difficulty;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		long end = System.currentTimeMillis() + 60000;
		while (!(MainActivity.initialized && ShadowDialog.getLatestDialog() instanceof AlertDialog) && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(MainActivity.initialized);
		return controller.get();
	}

	private static PathWalker firstSoldier()
	{
		for (PathWalker unit : ArmyManager.soldiers)
			if (unit != null && unit.visible && unit.cursor.state != 3)
				return unit;
		return null;
	}

	private static void centreOn(float x, float y)
	{
		Engine.viewX = x - 400;
		Engine.viewY = y - 240;
		Engine.window.a(Engine.viewX, Engine.viewY);
	}

	@Test
	public void newGameLoadsTheMapArmiesHeroesAndTowersThenStartsAfterThreeSeconds() throws Exception
	{
		startGame(2);
		assertEquals(2, MainActivity.difficulty);
		assertFalse(MapGenerator.tiles.isEmpty());
		assertEquals(32, ArmyManager.soldierCount);
		assertEquals(32, ArmyManager.clericCount);
		assertNotNull(firstSoldier());
		assertTrue(HeroManager.heroCount > 0);
		assertNotNull(ArcherTowers.archerTowers[0]);
		assertFalse(MainActivity.started);
		run(3500);
		assertTrue(MainActivity.started);
	}

	@Test
	public void theRefusedLicenceShowsTheNotLicensedDialog() throws Exception
	{
		MainActivity activity = startGame(1);
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Application Not Licensed", shadowOf(dialog).getTitle().toString());
		assertEquals("Buy App", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aDraggedBoxSelectsUnitsAndATapSendsThemThere() throws Exception
	{
		startGame(1);
		run(3500);
		PathWalker unit = firstSoldier();
		float x = unit.posX + 32, y = unit.posY + 32;
		centreOn(x, y);
		MainActivity.game.a(x - 40, y - 40);
		MainActivity.game.b(x + 40, y + 40);
		run(100);
		MainActivity.game.c(x + 40, y + 40);
		assertTrue(ArmyManager.hasActive);
		MainActivity.game.a(x + 200, y);
		MainActivity.game.c(x + 200, y);
		run(3000);
		assertEquals(1, unit.cursor.state);
		assertTrue(unit.posX > x - 32 + 50);
	}

	@Test
	public void theEndOfTheGameShowsTheBannerThenTheStats() throws Exception
	{
		MainActivity activity = startGame(0);
		run(3500);
		UpgradeManager.templeLevel = 7;
		Engine.setCombatMusic(true);
		run(1000);
		assertFalse(HudLayout.dialogBox.bC);
		assertTrue(HudLayout.dialogFrame.bC);
		run(6000);
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Stats.class.getName(), next.getComponent().getClassName());
		Stats stats = Robolectric.buildActivity(Stats.class, next).setup().get();
		assertEquals("Difficulty : easy", ((TextView)stats.findViewById(R.id.DifficultyLevel)).getText().toString());
		assertEquals("Enemy soldiers killed : 7", ((TextView)stats.findViewById(R.id.TotalAISoldiersKilled)).getText().toString());
	}

	@Test
	public void theBackKeyAsksAndNoResumesEvenWithSoundOff() throws Exception
	{
		MainActivity activity = startGame(1);
		run(3500);
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(MainActivity.paused);
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Return to main menu?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MainActivity.paused);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void yesSavesAndContinueRestoresTheGame() throws Exception
	{
		MainActivity activity = startGame(2);
		run(3500);
		int theme = MainActivity.randomA, skin = MainActivity.randomB, gold = ScreenBounds.maxX, enemyGold = ScreenBounds.maxY;
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		File external = new File(android.os.Environment.getExternalStorageDirectory(), "solrirel/solrirel.dat");
		assertTrue(external.exists() || new File(activity.getFilesDir(), "solrirel.dat").exists());

		ShadowDialog.reset();
		MainActivity.hasSavedGame = true;
		startGame(0);
		assertEquals(2, MainActivity.difficulty);
		assertEquals(theme, MainActivity.randomA);
		assertEquals(skin, MainActivity.randomB);
		assertEquals(gold, ScreenBounds.maxX);
		assertEquals(enemyGold, ScreenBounds.maxY);
	}

	@Test
	public void theArmySentAtTheEnemyFightsAndTheKillsAreCounted() throws Exception
	{
		// with sound on, so that the fight runs through the sound bank too
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("sound", true).commit();
		startGame(1);
		assertTrue(MainActivity.featureEnabled);
		run(3500);
		PathWalker unit = firstSoldier();
		centreOn(unit.posX + 32, unit.posY + 32);
		MainActivity.game.a(Engine.viewX + 110, Engine.viewY + 110);
		MainActivity.game.b(Engine.viewX + 680, Engine.viewY + 370);
		run(100);
		MainActivity.game.c(Engine.viewX + 680, Engine.viewY + 370);
		PathWalker enemy = ArmyManager.clerics[0];
		centreOn(enemy.posX + 32, enemy.posY + 32);
		MainActivity.game.a(enemy.posX + 32, enemy.posY + 32);
		MainActivity.game.c(enemy.posX + 32, enemy.posY + 32);
		for (int i = 0; i < 60 && UpgradeManager.templeLevel == 0; i++)
			run(10000);
		assertTrue(UpgradeManager.templeLevel > 0);
		assertEquals(32 - ArmyManager.soldierCount, UpgradeManager.blacksmithLevel + UpgradeManager.churchLevel);
		assertFalse(Engine.gameEnded);
	}

	@Test
	public void theEnginePausesAndResumesWithTheActivity() throws Exception
	{
		startGame(1);
		run(3500);
		controller.pause();
		assertTrue(MainActivity.paused);
		controller.resume();
		assertFalse(MainActivity.paused);
	}
}
