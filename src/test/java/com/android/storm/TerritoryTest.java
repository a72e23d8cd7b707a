/*
 * Plays short scenes in a running game by moving units straight onto buildings and relics. It then
 * advances the looper until the game logs an expected message under the Rokon tag or sets an
 * expected static. Helpers find buildings by sprite index, place units at a cell centre plus an
 * offset, and pick free soldiers and enemies. They also clear nearby monsters by setting their
 * cursor state to 3, so only the placed units meet. Timers and message state are static, so the
 * @Before hook resets them by reflection along with the sound preference and the saved-game flag.
 */
package com.android.storm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a.a.ah.WaveManager;
import com.a.a.swarm.Swarm;
import com.bravotix.sprites.CellSprite;
import com.bravotix.sprites.Tile;
import com.game.core.effects.SwipeController;
import com.game.upgrade.UpgradeManager;
import com.grid.model.MapGenerator;
import com.lorririx.game.army.ArmyManager;
import com.lorririx.game.control.ControlTracker;
import com.lorririx.pool.PathWalker;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Buildings captured and lost, relics, healing, the double-tap shockwave, the burning base and the crows. */
@RunWith(RobolectricTestRunner.class)
public class TerritoryTest
{
	/**
	 * Indexed by building type minus 2: type 2 gives "temple" and type 8 gives "sawmill".
	 */
	private static final String[] BUILDINGS = { "temple", "barracks", "blacksmith", "church", "mine", "tavern", "sawmill" };

	@Before
	public void newGame() throws Exception
	{
		Play.sound(false);
		MainActivity.hasSavedGame = false;
		// the clock starts again with each test: a message left showing or a shockwave struck by an earlier test would hold the next ones back
		Field showing = Engine.class.getDeclaredField("messageShowing");
		showing.setAccessible(true);
		showing.setBoolean(null, false);
		Field struck = SwipeController.class.getDeclaredField("lastSwipeTime");
		struck.setAccessible(true);
		struck.setLong(null, 0);
	}

	private static Tile building(int slot)
	{
		// Map sprites from index 6 onward are taken as buildings, so slot 0 is sprite 6. The cast
		// fails if that sprite is not a Tile.
		return (Tile)MapGenerator.sprites.get(6 + slot);
	}

	/** The building neither enemy group is sent to, cleared of the monsters that guard it and its neighbours. */
	private static int quietBuilding()
	{
		// Holds only when frontType and flankType are two different values among 0, 1 and 2. For
		// example, front 0 and flank 2 leave slot 1.
		int slot = 3 - MainActivity.wavePlanner.frontType - MainActivity.wavePlanner.flankType;
		clearMonsters(building(slot));
		return slot;
	}

	private static void clearMonsters(Tile tile)
	{
		// A monster is cleared when its Manhattan distance from the cell centre is under 1500. For
		// example, 900 across plus 500 down totals 1400 and is cleared, which reaches beyond the
		// 800 by 480 cell.
		for (int i = 0; i < WaveManager.count; i++)
			if (Math.abs(WaveManager.units[i].posX - tile.cellX * 800 - 400) + Math.abs(WaveManager.units[i].posY - tile.cellY * 480 - 240) < 1500)
				WaveManager.units[i].cursor.setState(3);
	}

	private static void place(PathWalker unit, Tile tile, float dx, float dy)
	{
		// dx and dy are offsets from the cell centre. setCell is given the same cell so that
		// position and cell agree.
		unit.posX = tile.cellX * 800 + 400 + dx;
		unit.posY = tile.cellY * 480 + 240 + dy;
		unit.setCell(tile.cellX, tile.cellY);
	}

	private static PathWalker soldier(int n)
	{
		// n counts down only over matching units. So soldier(1) is the second visible, state-0,
		// non-cleric soldier with startY -1, or null if there are not that many.
		for (PathWalker unit : ArmyManager.soldiers)
			if (unit.visible && unit.cursor.state == 0 && !unit.cleric && unit.startY == -1 && n-- == 0)
				return unit;
		return null;
	}

	private static PathWalker enemy(int n)
	{
		// Enemies come from ArmyManager.clerics, counted the same way but without the cleric and
		// startY checks.
		for (PathWalker unit : ArmyManager.clerics)
			if (unit.visible && unit.cursor.state == 0 && n-- == 0)
				return unit;
		return null;
	}

	private static boolean shown(String message)
	{
		// A message counts as shown once it is in the log, even if it was logged earlier in the
		// same test.
		return ShadowLog.getLogsForTag("Rokon").stream().anyMatch(item -> item.msg.equals(message));
	}

	/** Plays until the message has been shown (a message already showing holds it back up to 4 s). */
	private static void expect(String message)
	{
		// Allows 200 rounds of 50 ms, which is 10 s of game time, before failing with the message
		// as the assertion text.
		for (int i = 0; i < 200 && !shown(message); i++)
			Play.run(50);
		assertTrue(message, shown(message));
	}

	@Test
	public void aBuildingIsHeldByOutnumberingTheEnemyWithItsMessages() throws Exception
	{
		// Two soldiers take a quiet building, so the owner is 0. One enemy arriving only brings a
		// warning, and the owner stays 0. With three enemies against two soldiers the building is
		// lost, and the owner becomes 1. Each 4.5 s run outlasts the 4 s that a message already
		// showing can hold back the next.
		Play.startPlaying(0);
		int slot = quietBuilding();
		Tile tile = building(slot);
		String name = BUILDINGS[MapGenerator.waveTypes[slot] - 2];
		PathWalker[] enemies = { enemy(0), enemy(1), enemy(2) };
		place(soldier(0), tile, -60, 100);
		place(soldier(1), tile, -20, 100);
		expect("You have control of the " + name + "!");
		assertEquals(0, ControlTracker.owners[slot]);
		Play.run(4500);
		place(enemies[0], tile, 20, 100);
		expect("Enemies are near the " + name + "!");
		assertEquals(0, ControlTracker.owners[slot]);
		Play.run(4500);
		place(enemies[1], tile, 60, 100);
		place(enemies[2], tile, 100, 100);
		expect("You have lost control of the " + name + "!");
		assertEquals(1, ControlTracker.owners[slot]);
	}

	@Test
	public void aHeldTempleGivesItsBonusEachFrameAndAnUpgradeShowsItsLevel() throws Exception
	{
		Play.startPlaying(0);
		int slot = quietBuilding();
		// a temple, as a new map would place it
		MapGenerator.waveTypes[slot] = 2;
		place(soldier(0), building(slot), -60, 100);
		place(soldier(1), building(slot), -20, 100);
		expect("You have control of the temple!");
		Play.run(50);
		assertEquals(3, UpgradeManager.goldBonus);
		// the first building's first upgrade, its level icon shown while a soldier is in sight of it
		place(soldier(2), building(0), 100, 100);
		// With a soldier beside building 0 and its depth set to 1, one frame must leave the
		// private templeIcon1's bC false.
		building(0).depth = 1;
		Play.run(50);
		Field icon = UpgradeManager.class.getDeclaredField("templeIcon1");
		icon.setAccessible(true);
		assertFalse(((CellSprite)icon.get(null)).bC);
	}

	private static boolean power(int relic)
	{
		// Types 11 to 13 each map to a static flag. Any other type, 14 in these tests, reads
		// handOfGodActive. Type 10 is checked through maxSpeed instead.
		switch (relic)
		{
			case 11: return ArmyManager.isLargeScreen;
			case 12: return WaveManager.lockedTargets;
			case 13: return ControlTracker.throneActive;
			default: return ControlTracker.handOfGodActive;
		}
	}

	@Test
	public void eachRelicIsDiscoveredOnceAndGivesItsPowerWhileHeld() throws Exception
	{
		Play.startPlaying(0);
		// One soldier visits building 3 with the building set to each relic type in turn, with
		// relicDiscovered cleared first each time. Each visit must raise the matching achievement
		// field from 0 to 1 and turn the power on. Moving the soldier to sprite 0 must turn the
		// power off. maxSpeed is reset to 50 each time, so type 10 shows up as a rise to 53.
		Tile relic = building(3), home = (Tile)MapGenerator.sprites.get(0);
		clearMonsters(relic);
		String[] names = { "Fountain Of Youth", "Crystal Of Vision", "Monster Stone", "Golden Throne", "Hand Of God" };
		PathWalker unit = soldier(0);
		for (int type : new int[] { 11, 12, 13, 14, 10 })
		{
			// each relic as a new map would place it
			relic.type = type;
			ControlTracker.relicDiscovered = false;
			// Type 10 reads achievementA and type 14 reads achievementE.
			Field flag = UpgradeManager.class.getField("achievement" + "ABCDE".charAt(type - 10));
			assertEquals(0, flag.getInt(null));
			unit.maxSpeed = 50;
			place(unit, relic, -100, 100);
			expect("You have discovered the " + names[type - 10] + "!");
			assertEquals(1, flag.getInt(null));
			if (type == 10)
				assertEquals(53, unit.maxSpeed);
			else
				assertTrue(power(type));
			place(unit, home, 0, 100);
			Play.run(100);
			assertFalse(power(type));
			Play.run(4500);
		}
		// Building 3 is still type 10 after the loop, so this visit must not log the Fountain Of
		// Youth discovery a second time.
		place(unit, relic, -100, 100);
		Play.run(4500);
		assertEquals(1, ShadowLog.getLogsForTag("Rokon").stream().filter(item -> item.msg.equals("You have discovered the Fountain Of Youth!")).count());
	}

	@Test
	public void anIdleClericHealsTheMostWoundedSoldierInCombat() throws Exception
	{
		// After 17 s of play, four soldiers stand 100 left of the tile centre, 60 apart down posY.
		// The enemy stands among them, and the cleric stands 250 left. The test waits up to 20 s
		// for the cleric to reach state 4.
		Play.startPlaying(0);
		Play.run(17000);
		Tile tile = building(quietBuilding());
		PathWalker cleric = null, enemy = enemy(0);
		// The loop keeps the last matching cleric, not the first.
		for (PathWalker unit : ArmyManager.soldiers)
			if (unit.cleric && unit.visible && unit.cursor.state == 0)
				cleric = unit;
		// an enemy takes at most four attackers: four soldiers ahead of the cleric keep it free
		PathWalker[] fighters = { soldier(0), soldier(1), soldier(2), soldier(3) };
		for (int i = 0; i < 4; i++)
			place(fighters[i], tile, -100, 60 * i);
		fighters[2].maxSpeed = 40;
		place(cleric, tile, -250, 60);
		place(enemy, tile, -60, 60);
		for (int i = 0; i < 400 && cleric.cursor.state != 4; i++)
			Play.run(50);
		assertEquals(4, cleric.cursor.state);
		int heals = UpgradeManager.mineLevel;
		enemy.maxSpeed = 100;
		// All four fighters are then reset to 50. fighters[2] had been set to 40 before the cleric
		// reached state 4. Its 56 can come only from the heal, while fighters[0] stays at 50 and
		// mineLevel rises by one.
		enemy.cursor.setState(3);
		for (PathWalker fighter : fighters)
			fighter.maxSpeed = 50;
		for (int i = 0; i < 100 && cleric.cursor.state == 4; i++)
			Play.run(50);
		assertEquals(56, fighters[2].maxSpeed);
		assertEquals(50, fighters[0].maxSpeed);
		assertEquals(heals + 1, UpgradeManager.mineLevel);
	}

	private static void doubleTap(float x1, float y1, float x2, float y2)
	{
		// Two taps in a row through Play.tap, the second at the other point.
		Play.tap(x1, y1);
		Play.tap(x2, y2);
	}

	private static void untilInMelee(PathWalker enemy)
	{
		// Waits up to 10 s for the enemy to reach cursor state 2. It then centres the view 100
		// below the enemy, the same offset the taps use.
		for (int i = 0; i < 200 && enemy.cursor.state != 2; i++)
			Play.run(50);
		assertEquals(2, enemy.cursor.state);
		Play.centreOn(enemy.posX, enemy.posY + 100);
	}

	@Test
	public void theHandOfGodDoubleTapStrikesEnemiesInMeleeAfterItsCooldown() throws Exception
	{
		Play.startPlaying(0);
		// the 10 s cooldown counts from the clock's start
		Play.run(7000);
		Tile relic = building(3);
		clearMonsters(relic);
		// With the relic as type 13, a double tap changes nothing. After switching to type 14,
		// taps 100 apart do nothing. Taps 10 apart on each axis take 3 and set the enemy's goal to
		// the second tap. Repeating that double tap at once takes nothing more.
		relic.type = 13;
		PathWalker unit = soldier(0), enemy = enemy(0);
		place(unit, relic, -100, 100);
		place(enemy, relic, -60, 100);
		untilInMelee(enemy);
		int health = enemy.maxSpeed;
		doubleTap(enemy.posX, enemy.posY + 100, enemy.posX + 10, enemy.posY + 100);
		assertEquals(health, enemy.maxSpeed);
		relic.type = 14;
		Play.run(50);
		untilInMelee(enemy);
		assertTrue(ControlTracker.handOfGodActive);
		float x = enemy.posX, y = enemy.posY + 100;
		health = enemy.maxSpeed;
		doubleTap(x, y, x + 100, y);
		assertEquals(health, enemy.maxSpeed);
		doubleTap(x, y, x + 10, y + 10);
		assertEquals(health - 3, enemy.maxSpeed);
		assertEquals(x + 10, enemy.cursor.goalX, 0);
		assertEquals(y + 10, enemy.cursor.goalY, 0);
		doubleTap(x, y, x + 10, y + 10);
		assertEquals(health - 3, enemy.maxSpeed);
	}

	@Test
	public void theBurningBaseCracklesWhileItIsOnScreen() throws Exception
	{
		Play.sound(true);
		Play.startPlaying(0);
		Tile base = (Tile)MapGenerator.sprites.get(0);
		// With sound on and the base centred, the flag stays off until base.health is set to 132 *
		// 3. Moving the view 1440 down, three 480-high screens, must turn the flag off again.
		Play.centreOn(base.cellX * 800 + 400, base.cellY * 480 + 240);
		Play.run(100);
		assertFalse(ControlTracker.playerFireSoundOn);
		base.health = 132 * 3;
		Play.run(100);
		assertTrue(ControlTracker.playerFireSoundOn);
		Play.centreOn(base.cellX * 800 + 400, base.cellY * 480 + 240 + 1440);
		Play.run(100);
		assertFalse(ControlTracker.playerFireSoundOn);
	}

	@Test
	public void theCrowsFlyFromPointToPointOverTheMap() throws Exception
	{
		Play.startPlaying(0);
		// Swarm's private sprites array is read through reflection.
		Field field = Swarm.class.getDeclaredField("sprites");
		field.setAccessible(true);
		CellSprite[] crows = (CellSprite[])field.get(null);
		float[] xs = new float[crows.length], ys = new float[crows.length];
		for (int i = 0; i < crows.length; i++)
		{
			xs[i] = crows[i].posX;
			ys[i] = crows[i].posY;
		}
		Play.run(1000);
		double moved = 0;
		for (int i = 0; i < crows.length; i++)
			moved += Math.hypot(crows[i].posX - xs[i], crows[i].posY - ys[i]) / crows.length;
		assertTrue(moved > 35 && moved < 61);
		// After 600 s of frames, every crow must still lie between -100 and 5120 on both axes.
		Play.run(600000);
		for (CellSprite crow : crows)
			assertTrue(crow.posX > -100 && crow.posY > -100 && crow.posX < 5120 && crow.posY < 5120);
	}
}
