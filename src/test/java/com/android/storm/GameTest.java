/*
 * Drives MainActivity through whole games with Robolectric, using the Play helper. Each test
 * starts a game at a chosen difficulty and waits for loading and the licence dialog. It then
 * advances the main looper in 50 ms frames and checks static game state, dialogs and started
 * activities. Game state lives in static fields of MainActivity, Engine and the managers, so those
 * fields carry over between tests. The quit helper answers the two back-key dialogs in order.
 * saveQuitAndContinue saves a game, starts a new one from the save and compares the restored
 * statics with values read before quitting.
 */
package com.android.storm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.a.a.ah.WaveManager;
import com.game.core.bounds.ScreenBounds;
import com.game.core.hud.HudLayout;
import com.game.hero.HeroManager;
import com.game.upgrade.UpgradeManager;
import com.grid.model.MapGenerator;
import com.lorririx.game.army.ArmyManager;
import com.lorririx.game.control.ControlTracker;
import com.lorririx.pool.PathWalker;
import com.selrarix.archer.ArcherTowers;
import com.solrirel.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The game as MainActivity starts it: loading, the licence check, play, the end, the quit dialog and the save. */
@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	/**
	 * Runs before each test. hasSavedGame is static, and the save tests set it to true, so it is
	 * cleared here; otherwise the next startGame could load the save instead of a new map.
	 */
	@Before
	public void soundOff()
	{
		// the sound preference is off in most tests, so that the quit dialog's "No" is checked without the sound block
		Play.sound(false);
		MainActivity.hasSavedGame = false;
	}

	/**
	 * Right after startGame, the map, both 32-unit armies, the heroes and the first archer tower
	 * exist, but started is still false. After 3500 ms of frames, which is past the three-second
	 * start, started must be true.
	 */
	@Test
	public void newGameLoadsTheMapArmiesHeroesAndTowersThenStartsAfterThreeSeconds() throws Exception
	{
		Play.startGame(2);
		assertEquals(2, MainActivity.difficulty);
		assertFalse(MapGenerator.tiles.isEmpty());
		assertEquals(32, ArmyManager.soldierCount);
		assertEquals(32, ArmyManager.clericCount);
		assertNotNull(Play.firstSoldier());
		assertTrue(HeroManager.heroCount > 0);
		assertNotNull(ArcherTowers.archerTowers[0]);
		assertFalse(MainActivity.started);
		Play.run(3500);
		assertTrue(MainActivity.started);
	}

	/**
	 * The licence check answers with a refusal. The negative button of the dialog it opens must
	 * finish the activity.
	 */
	@Test
	public void theRefusedLicenceShowsTheNotLicensedDialog() throws Exception
	{
		MainActivity activity = Play.startGame(1);
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Application Not Licensed", shadowOf(dialog).getTitle().toString());
		assertEquals("Buy App", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the main looper's pending tasks, so any work posted by the click has run before
		// isFinishing is read.
		Play.idle();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Centres the view on a soldier and makes the first and last calls that Play.tap makes, at
	 * opposite corners 40 units either side of the soldier. A middle call and 100 ms of frames sit
	 * between them. The army must then have an active selection, and a tap 200 units to the right
	 * must move the soldier.
	 */
	@Test
	public void aDraggedBoxSelectsUnitsAndATapSendsThemThere() throws Exception
	{
		Play.startPlaying(1);
		PathWalker unit = Play.firstSoldier();
		// Adding 32 to posX and posY gives the point the test aims at on the soldier, so x - 32 is
		// the soldier's starting posX.
		float x = unit.posX + 32, y = unit.posY + 32;
		Play.centreOn(x, y);
		MainActivity.game.a(x - 40, y - 40);
		MainActivity.game.b(x + 40, y + 40);
		Play.run(100);
		MainActivity.game.c(x + 40, y + 40);
		assertTrue(ArmyManager.hasActive);
		Play.tap(x + 200, y);
		Play.run(3000);
		assertEquals(1, unit.cursor.state);
		// After 3 s the soldier must be in cursor state 1 and more than 50 units right of where it
		// started, with the target 200 units away.
		assertTrue(unit.posX > x - 32 + 50);
	}

	/**
	 * With enemiesKilled set to 7, Engine.setCombatMusic(true) and 1 s of frames must leave
	 * dialogBox.bC false and dialogFrame.bC true. Six seconds later the activity finishes and
	 * starts Stats, which shows difficulty 0 as "easy" and the 7 kills.
	 */
	@Test
	public void theEndOfTheGameShowsTheBannerThenTheStats() throws Exception
	{
		MainActivity activity = Play.startPlaying(0);
		UpgradeManager.enemiesKilled = 7;
		Engine.setCombatMusic(true);
		Play.run(1000);
		assertFalse(HudLayout.dialogBox.bC);
		assertTrue(HudLayout.dialogFrame.bC);
		Play.run(6000);
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Stats.class.getName(), next.getComponent().getClassName());
		// Builds Stats from the exact intent MainActivity started, so the screen shows what the
		// game sent it.
		Stats stats = Robolectric.buildActivity(Stats.class, next).setup().get();
		assertEquals("Difficulty : easy", ((TextView)stats.findViewById(R.id.DifficultyLevel)).getText().toString());
		assertEquals("Enemy soldiers killed : 7", ((TextView)stats.findViewById(R.id.TotalAISoldiersKilled)).getText().toString());
		// the frames that run while the activity finishes start no second Stats screen
		Play.run(1000);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// the score grows with the damage done to the enemy's castle
		int score = UpgradeManager.computeScore();
		// The score read just before is the baseline, so the exact 5000 gain must come from this
		// one health change alone.
		MapGenerator.getSprite(3).health = 330;
		assertEquals(score + 5000, UpgradeManager.computeScore());
	}

	@Test
	public void theBackKeyAsksAndNoResumesEvenWithSoundOff() throws Exception
	{
		// Back must set paused and ask "Return to main menu?". The negative button must unpause
		// the game and leave the activity running.
		MainActivity activity = Play.startPlaying(1);
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(MainActivity.paused);
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Return to main menu?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Play.idle();
		assertFalse(MainActivity.paused);
		assertFalse(activity.isFinishing());
	}

	/** Back, "Return to main menu?" Yes, then the answer to "Save current game?": the menu opens and the game ends. */
	private static void quit(MainActivity activity, int answer)
	{
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Play.idle();
		// The save question replaces the first dialog as the latest one, so getLatestDialog now
		// returns it.
		AlertDialog save = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Save current game?", shadowOf(save).getMessage().toString());
		// answer is BUTTON_POSITIVE to save or BUTTON_NEGATIVE not to. Either way the activity
		// must finish and start FrontEnd.
		save.getButton(answer).performClick();
		Play.idle();
		assertTrue(activity.isFinishing());
		assertEquals(FrontEnd.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noToTheSaveQuestionOpensTheMenuWithoutSaving() throws Exception
	{
		quit(Play.startPlaying(1), DialogInterface.BUTTON_NEGATIVE);
		// Both save locations are checked, the folder on external storage and the app's private
		// files, so a No that wrote to either one fails.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "solrirel/solrirel.dat").exists());
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "solrirel.dat").exists());
	}

	private static void saveQuitAndContinue(File saveFile) throws Exception
	{
		// Plays a difficulty-2 game for 20 s and records its state, then saves through quit. It
		// then starts a difficulty-0 game with hasSavedGame set, and every recorded value,
		// difficulty 2 included, must come back from saveFile.
		MainActivity activity = Play.startPlaying(2);
		Play.run(20000);
		PathWalker unit = Play.firstSoldier();
		int theme = MainActivity.randomA, skin = MainActivity.randomB, gold = ScreenBounds.playerGold, enemyGold = ScreenBounds.enemyGold;
		int soldiers = ArmyManager.soldierCount, enemies = ArmyManager.clericCount, unitX = (int)unit.posX, unitY = (int)unit.posY;
		// Cloned so the snapshot cannot change along with the live array.
		int[] owners = ControlTracker.owners.clone();
		quit(activity, DialogInterface.BUTTON_POSITIVE);
		// startGame will overwrite Play.controller, so the old activity is taken through pause,
		// stop and destroy first.
		Play.controller.pause().stop().destroy();
		assertTrue(saveFile.exists());

		// Without this, startGame's wait loop would find the save question, an AlertDialog, still
		// the latest and stop waiting too early.
		ShadowDialog.reset();
		MainActivity.hasSavedGame = true;
		// Because 0 is passed here, the check for difficulty 2 below can pass only if difficulty
		// was read from the save.
		Play.startGame(0);
		assertEquals(2, MainActivity.difficulty);
		assertEquals(theme, MainActivity.randomA);
		assertEquals(skin, MainActivity.randomB);
		assertEquals(gold, ScreenBounds.playerGold);
		assertEquals(enemyGold, ScreenBounds.enemyGold);
		assertEquals(soldiers, ArmyManager.soldierCount);
		assertEquals(enemies, ArmyManager.clericCount);
		assertArrayEquals(owners, ControlTracker.owners);
		assertEquals(unitX, (int)Play.firstSoldier().posX);
		assertEquals(unitY, (int)Play.firstSoldier().posY);
	}

	@Test
	public void yesSavesAndContinueRestoresTheGame() throws Exception
	{
		saveQuitAndContinue(new File(Environment.getExternalStorageDirectory(), "solrirel/solrirel.dat"));
	}

	@Test
	public void withoutAWritableCardTheSaveGoesToThePrivateFile() throws Exception
	{
		// A plain file takes the save folder's name on external storage, so the folder cannot be
		// created there and the save must go to the private files directory.
		File card = new File(Environment.getExternalStorageDirectory(), "solrirel");
		card.getParentFile().mkdirs();
		assertTrue(card.createNewFile());
		saveQuitAndContinue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "solrirel.dat"));
	}

	@Test
	public void theArmySentAtTheEnemyFightsAndTheKillsAreCounted() throws Exception
	{
		// with sound on, so that the fight runs through the sound bank too
		Play.sound(true);
		Play.startGame(1);
		assertTrue(MainActivity.featureEnabled);
		Play.run(3500);
		// monsters on the way would hold the army up for minutes: it meets only the enemy
		for (int i = 0; i < WaveManager.count; i++)
			WaveManager.units[i].cursor.setState(3);
		PathWalker unit = Play.firstSoldier();
		Play.centreOn(unit.posX + 32, unit.posY + 32);
		// Box-selects from offsets (110, 110) to (680, 370) inside the 800 by 480 view that
		// centreOn sets up.
		MainActivity.game.a(Engine.viewX + 110, Engine.viewY + 110);
		MainActivity.game.b(Engine.viewX + 680, Engine.viewY + 370);
		Play.run(100);
		MainActivity.game.c(Engine.viewX + 680, Engine.viewY + 370);
		PathWalker enemy = ArmyManager.clerics[0];
		Play.centreOn(enemy.posX + 32, enemy.posY + 32);
		Play.tap(enemy.posX + 32, enemy.posY + 32);
		// Runs up to 60 blocks of 10 s and stops at the first counted kill.
		for (int i = 0; i < 60 && UpgradeManager.enemiesKilled == 0; i++)
			Play.run(10000);
		assertTrue(UpgradeManager.enemiesKilled > 0);
		// The army starts at 32, so 29 soldiers left means 3 losses, which must equal the player's
		// soldier deaths plus cleric deaths.
		assertEquals(32 - ArmyManager.soldierCount, UpgradeManager.playerSoldiersKilled + UpgradeManager.playerClericsKilled);
		assertFalse(Engine.gameEnded);
	}

	@Test
	public void theEnginePausesAndResumesWithTheActivity() throws Exception
	{
		// Pausing the controller must set MainActivity.paused, and resuming it must clear the
		// flag.
		Play.startPlaying(1);
		Play.controller.pause();
		assertTrue(MainActivity.paused);
		Play.controller.resume();
		assertFalse(MainActivity.paused);
	}
}
