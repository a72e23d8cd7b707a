/*
 * JUnit tests under Robolectric that start a game through Play, set gold, unit positions and tile
 * flags directly on the game's static state, tap points on the map and check the dialog text and
 * the gold, army and upgrade counters that follow. tapAt centres the view, runs the game a little,
 * taps, and returns the newest dialog only if the tap opened one, so null means no dialog
 * appeared. press clicks a button and requires the game to be unpaused afterwards. Each test
 * starts its own game after the @Before method resets the sound and saved-game flags.
 */
package com.android.storm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.bravotix.sprites.Tile;
import com.game.core.bounds.ScreenBounds;
import com.game.hero.HeroManager;
import com.game.upgrade.UpgradeManager;
import com.grid.model.Grid;
import com.grid.model.MapGenerator;
import com.lorririx.game.army.ArmyManager;
import com.lorririx.game.control.ControlTracker;
import com.lorririx.pool.EntityPool;
import com.lorririx.pool.PathWalker;
import com.solrirel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Gold: the start, coins, recruiting at the castle, hero recruit and building upgrades with their not-enough-gold dialogs. */
@RunWith(RobolectricTestRunner.class)
public class EconomyTest
{
	@Before
	public void soundOff()
	{
		// These are static flags, so they are reset before every test whatever an earlier test
		// left in them.
		Play.sound(false);
		MainActivity.hasSavedGame = false;
	}

	private static AlertDialog tapAt(float x, float y)
	{
		Play.centreOn(x, y);
		Play.run(100);
		// If the tap opens nothing, getLatestDialog still returns the earlier dialog; comparing
		// before and after returns null instead of that stale one.
		Dialog before = ShadowDialog.getLatestDialog();
		Play.tap(x, y);
		Play.idle();
		Dialog after = ShadowDialog.getLatestDialog();
		return after == before ? null : (AlertDialog)after;
	}

	/** A random map may put a building next to the hero: its dialog may open, the hero's may not. */
	private static void assertNoHeroDialog(AlertDialog dialog)
	{
		assertTrue(dialog == null || !text(dialog).contains("hero"));
	}

	private static String text(AlertDialog dialog)
	{
		// The message is read from the view with id text inside the dialog's layout.
		return ((TextView)dialog.findViewById(R.id.text)).getText().toString();
	}

	private static void press(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		Play.idle();
		// Every answer must leave the game running; a dialog that keeps it paused fails here.
		assertFalse(MainActivity.paused);
	}

	private static PathWalker kill(int index)
	{
		// dies off screen, as in a battle away from the castle: the recruit reuses only bodies out of sight
		PathWalker unit = ArmyManager.soldiers[index];
		unit.posY += 1500;
		unit.cursor.setState(3);
		return unit;
	}

	@Test
	public void goldStartsByDifficultyAndEachCoinPaysOnce() throws Exception
	{
		// Difficulty 2: the player starts with 32*3+4 = 100 gold, and the enemy gets the same plus
		// 1600, plus 300 more when wave type 3 is 12.
		Play.startPlaying(2);
		assertEquals(32 * 3 + 4, ScreenBounds.playerGold);
		assertEquals(32 * 3 + 4 + 1600 + (MapGenerator.waveTypes[3] == 12 ? 300 : 0), ScreenBounds.enemyGold);
		Grid coin = null;
		// Keeps the last tile that still has a coin sprite and is not locked; locked marks a coin
		// already collected.
		for (Object tile : MapGenerator.tiles)
			if (((Grid)tile).cursor != null && !((Grid)tile).locked)
				coin = (Grid)tile;
		assertNotNull(coin);
		PathWalker unit = Play.firstSoldier();
		unit.posX = coin.cursor.posX;
		unit.posY = coin.cursor.posY;
		// For a Grid, width and height hold its cell column and row, which are copied into the
		// unit's cell.
		unit.cellX = coin.width;
		unit.cellY = coin.height;
		int gold = ScreenBounds.playerGold;
		Play.run(100);
		// The gain is halved when throneActive before the check, so the coin's own value must be
		// 10..30 either way; a gain of 40 with the throne counts as 20.
		int paid = (ScreenBounds.playerGold - gold) / (ControlTracker.throneActive ? 2 : 1);
		assertTrue("paid " + paid, paid >= 10 && paid <= 30);
		assertTrue(coin.locked);
		gold = ScreenBounds.playerGold;
		// Staying on the locked coin pays nothing more, so each coin pays once.
		Play.run(500);
		assertEquals(gold, ScreenBounds.playerGold);
	}

	@Test
	public void theCastleRecruitsSoldiersAndClericsForWhatTheGoldBuys() throws Exception
	{
		Play.startPlaying(1);
		Tile castle = MapGenerator.getSprite(0);
		// A cell spans 800 by 480 px; soldiers are recruited 240 px into the castle cell and
		// clerics 560 px in, both 200 px down.
		float soldiersX = castle.cellX * 800 + 240, clericsX = castle.cellX * 800 + 560, y = castle.cellY * 480 + 200;
		AlertDialog dialog = tapAt(soldiersX, y);
		assertEquals("You have a full army.", text(dialog));
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		// Three dead soldiers drop the army from 32 to 29.
		PathWalker[] dead = { kill(0), kill(1), kill(2) };
		Play.run(2000);
		assertEquals(29, ArmyManager.soldierCount);
		ScreenBounds.playerGold = 100;
		dialog = tapAt(soldiersX, y);
		// Soldiers cost 20 each: 3 for 60, leaving 100 - 60 = 40.
		assertEquals("Recruit 3 soldiers for 60 gold?", text(dialog));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(40, ScreenBounds.playerGold);
		assertEquals(32, ArmyManager.soldierCount);
		for (PathWalker unit : dead)
		{
			// Recruits reuse the dead bodies: each is back in state 0 and stands 250 px below the
			// castle's top.
			assertEquals(0, unit.cursor.state);
			assertEquals(castle.posY + 250, unit.posY, 0.5F);
		}

		kill(3);
		Play.run(2000);
		// A cleric also needs a dead soldier's slot, so one is killed first.
		int clerics = EntityPool.groupSize;
		dialog = tapAt(clericsX, y);
		assertEquals("Recruit clerics", shadowOf(dialog).getTitle().toString());
		assertEquals("Recruit a cleric for 40 gold?", text(dialog));
		// Cancel spends nothing; accepting spends the remaining 40, and the army stays at 32
		// because the cleric fills slot 3.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(40, ScreenBounds.playerGold);
		press(tapAt(clericsX, y), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, ScreenBounds.playerGold);
		assertEquals(32, ArmyManager.soldierCount);
		assertEquals(clerics + 1, EntityPool.groupSize);
		assertTrue(ArmyManager.soldiers[3].cleric);

		kill(4);
		dialog = tapAt(clericsX, y);
		// With 0 gold the cleric offer becomes a one-button notice.
		assertEquals("Not enough gold to recruit a cleric.", text(dialog));
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// 19 is one short of a soldier's 20, so nothing is recruited and the count stays at 31.
		ScreenBounds.playerGold = 19;
		dialog = tapAt(soldiersX, y);
		assertEquals("Not enough gold to recruit soldiers.", text(dialog));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(31, ArmyManager.soldierCount);
		assertEquals(19, ScreenBounds.playerGold);

		ScreenBounds.playerGold = 40;
		// A full cleric group gives its own notice even with 40 gold and a free slot.
		EntityPool.groupSize = EntityPool.slotLimit;
		assertEquals("You have a full group of clerics.", text(tapAt(clericsX, y)));
	}

	@Test
	public void aDiscoveredHeroJoinsForHisPriceAndNotForLess() throws Exception
	{
		Play.startPlaying(1);
		PathWalker hero = HeroManager.heroes[0];
		float x = hero.posX + hero.getWidth() / 2, y = hero.posY + hero.getHeight() / 2;
		// Before any soldier has come near the hero, tapping him opens no hero dialog.
		assertNoHeroDialog(tapAt(x, y));

		// a coin lying beside the hero would pay him the moment he joins
		((Grid)MapGenerator.tiles.get(hero.cellX + hero.cellY * MapGenerator.columns)).locked = true;
		PathWalker scout = Play.firstSoldier();
		// A soldier 150 px beside the hero discovers him during the run.
		scout.posX = hero.posX + 150;
		scout.posY = hero.posY;
		Play.run(100);
		ScreenBounds.playerGold = 0;
		AlertDialog dialog = tapAt(x, y);
		String need = text(dialog);
		assertTrue(need, need.matches("You need \\d+ gold to recruit this hero\\."));
		// The price is the only number in the message, so removing every non-digit leaves it.
		int cost = Integer.parseInt(need.replaceAll("\\D", ""));
		assertTrue(cost >= 80 && cost <= 120);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// recruitedAs stays -1 while the hero has not joined.
		assertEquals(-1, HeroManager.recruitedAs[0]);

		ScreenBounds.playerGold = cost;
		int soldiers = ArmyManager.soldierCount;
		dialog = tapAt(x, y);
		assertTrue(text(dialog).endsWith("Recruit this hero for " + cost + " gold?"));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, ScreenBounds.playerGold);
		assertEquals(0, HeroManager.recruitedAs[0]);
		assertEquals(soldiers + 1, ArmyManager.soldierCount);
		// The joined hero fills slot maxUnits - 3, carries heroId 0 and stays where he stood.
		PathWalker joined = ArmyManager.soldiers[ArmyManager.maxUnits - 3];
		assertEquals(0, joined.heroId);
		assertEquals(hero.posX, joined.posX, 0.5F);
		assertNoHeroDialog(tapAt(x, y));
	}

	@Test
	public void aBuildingUpgradesThreeTimesForRisingPricesThenIsFull() throws Exception
	{
		Play.startPlaying(1);
		Tile building = MapGenerator.getSprite(6);
		float x = building.cellX * 800 + 400, y = building.cellY * 480 + 200;
		int depth = building.depth, upgrades = UpgradeManager.upgradeCount;
		// 49 is one below the first price: the notice appears and no gold is taken.
		ScreenBounds.playerGold = 49;
		AlertDialog dialog = tapAt(x, y);
		assertTrue(text(dialog), text(dialog).startsWith("You need 50 gold to upgrade the "));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(49, ScreenBounds.playerGold);

		// 50 + 100 + 150 = 300 buys exactly the three upgrades, to levels 2, 3 and 4.
		ScreenBounds.playerGold = 50 + 100 + 150;
		int[] costs = { 50, 100, 150 };
		for (int level = 0; level < 3; level++)
		{
			dialog = tapAt(x, y);
			assertTrue(text(dialog), text(dialog).endsWith(" to level " + (level + 2) + " for " + costs[level] + " gold?"));
			press(dialog, DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals(0, ScreenBounds.playerGold);
		// Each upgrade adds one to the building's depth and to the global upgrade count.
		assertEquals(depth + 3, building.depth);
		assertEquals(upgrades + 3, UpgradeManager.upgradeCount);
		ScreenBounds.playerGold = 500;
		dialog = tapAt(x, y);
		// Once full, the building only shows a one-button notice and the 500 gold is untouched.
		assertTrue(text(dialog), text(dialog).endsWith(" is fully upgraded."));
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(500, ScreenBounds.playerGold);
	}
}
