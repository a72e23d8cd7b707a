/*
 * Robolectric tests of the enemy side: the wave planner's front and flank groups, enemy recruiting
 * and raids on the castle, monster targeting, archer towers offered at the castle, their arrows
 * and upgrades, and a win that unlocks achievements. Enemy units live in ArmyManager.clerics and
 * monsters in WaveManager.units. Helpers find an idle enemy, the qualifying cell farthest from
 * every visible unit, and build tower 0 there directly; tests then move units by setting posX and
 * posY, run the game, and check targets, maxSpeed, gold and dialog text. Sound is on here, and the
 * saved-game and OpenFeint flags are cleared before each test.
 */
package com.android.storm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.a.a.ah.WaveManager;
import com.bravotix.sprites.Tile;
import com.game.core.behavior.WavePlanner;
import com.game.core.bounds.ScreenBounds;
import com.game.core.effects.SplatPool;
import com.grid.model.Grid;
import com.grid.model.MapGenerator;
import com.lorririx.game.army.ArmyManager;
import com.lorririx.pool.PathWalker;
import com.selrarix.archer.ArcherTowers;
import com.solrirel.R;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class EnemyTest
{
	@Before
	public void soundOn()
	{
		Play.sound(true);
		MainActivity.hasSavedGame = false;
		FrontEnd.openFeintEnabled = false;
	}

	private static PathWalker idleEnemy()
	{
		// Idle means not in state 3 and with no order yet (lastX still -1); null when none of the
		// 32 qualifies.
		for (int i = 0; i < 32; i++)
			if (ArmyManager.clerics[i].cursor.state != 3 && ArmyManager.clerics[i].lastX == -1)
				return ArmyManager.clerics[i];
		return null;
	}

	// the free cell farthest from every unit, with the view centred on it
	private static float[] clearCell()
	{
		float best = -1;
		float[] at = null;
		for (Object o : MapGenerator.tiles)
		{
			Grid cell = (Grid)o;
			// Cell centre; near is the smallest Manhattan distance from it to any visible unit in
			// the three arrays.
			float x = cell.width * 800 + 400, y = cell.height * 480 + 240, near = 1e9f;
			for (PathWalker[] army : new PathWalker[][] { ArmyManager.soldiers, ArmyManager.clerics, WaveManager.units })
				for (PathWalker unit : army)
					if (unit != null && unit.visible)
						near = Math.min(near, Math.abs(unit.posX - x) + Math.abs(unit.posY - y));
			// a cell wholly on the 5120 px map: the units placed around it stay on it
			if (cell.won && !cell.dirty && !cell.finished && near > best && x + 400 <= 5120 && y + 240 <= 5120)
			{
				best = near;
				at = new float[] { x, y };
			}
		}
		// If no cell qualifies, at stays null and this line throws.
		Play.centreOn(at[0], at[1]);
		return at;
	}

	// tower 0 is built there as placement would build it
	private static float[] buildTower()
	{
		float[] at = clearCell();
		Tile tower = ArcherTowers.archerTowers[0];
		// The cell comes from the pixel centre (x / 800, y / 480); the sprite sits 48 px left of
		// and 108 px above the centre, is shown by clearing bC, and towerCount 1 makes tower 0 the
		// only built tower.
		tower.setCell((int)at[0] / 800, (int)at[1] / 480);
		tower.posX = at[0] - 48;
		tower.posY = at[1] - 108;
		tower.bC = false;
		ArcherTowers.towerCount = 1;
		return at;
	}

	private static void place(PathWalker unit, float x, float y)
	{
		unit.posX = x;
		unit.posY = y;
	}

	// an enemy unit's order: its group (0 front, 1 flank, 2 raid) and the cell it is sent to
	private static String orders(PathWalker unit)
	{
		return unit.lastX + " " + unit.lastY + "," + unit.lastIndex;
	}

	private static String tapTower(float[] at)
	{
		// Taps 40 px above the point and returns the newest dialog's message, without checking
		// that the tap opened a new dialog.
		Play.tap(at[0], at[1] - 40);
		Play.idle();
		return ((TextView)ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString();
	}

	private static void answer(int button)
	{
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(button).performClick();
		Play.idle();
	}

	@Test
	public void theEnemySendsTwoGroupsAtBuildingsRecruitsWithItsGoldAndRaidsTheBase() throws Exception
	{
		Play.startPlaying(1);
		WavePlanner planner = MainActivity.wavePlanner;
		// Both groups hold 7..9 units and go for different building types.
		assertTrue(planner.frontCount >= 7 && planner.frontCount <= 9);
		assertTrue(planner.flankCount >= 7 && planner.flankCount <= 9);
		assertTrue(planner.frontType != planner.flankType);
		// Building sprites start at index 6, so front type t is sprite t + 6; every front unit has
		// group 0 and that building's cell.
		Tile building = MapGenerator.getSprite(planner.frontType + 6);
		for (int i = 0; i < planner.frontCount; i++)
			assertEquals("0 " + building.cellX + "," + building.cellY, orders(planner.frontUnits[i]));

		// With no gold, 10 dead enemies leave 22 and a long run recruits none.
		ScreenBounds.enemyGold = 0;
		for (int i = 0; i < 10; i++)
			idleEnemy().cursor.setState(3);
		assertEquals(22, ArmyManager.clericCount);
		Play.run(16000);
		assertEquals(22, ArmyManager.clericCount);
		// 110 gold recruits five at 20 each: 27 enemies, 10 gold left.
		ScreenBounds.enemyGold = 110;
		Play.run(100);
		assertEquals(27, ArmyManager.clericCount);
		assertEquals(10, ScreenBounds.enemyGold);

		ScreenBounds.enemyGold = 1000;
		Tile base = MapGenerator.getSprite(0);
		int raiders = 0;
		// Runs up to 200 steps until some enemy gets group 2 against the player's castle (sprite
		// 0); exactly three must appear in that step.
		for (int s = 0; s < 200 && raiders == 0; s++)
		{
			Play.run(1000);
			for (PathWalker unit : ArmyManager.clerics)
				if (orders(unit).equals("2 " + base.cellX + "," + base.cellY))
					raiders++;
		}
		assertEquals(3, raiders);
	}

	@Test
	public void monstersAndTheUnitsNearThemTargetEachOtherAndOnlySoldiersRevealThem() throws Exception
	{
		Play.startPlaying(1);
		float[] at = clearCell();
		PathWalker first = WaveManager.units[0], other = WaveManager.units[WaveManager.count - 1];
		PathWalker soldier = Play.firstSoldier(), enemy = idleEnemy();
		// A soldier and the first monster to the upper left, the last monster and an idle enemy to
		// the lower right, each pair 200 px apart.
		place(soldier, at[0] - 400, at[1] - 200);
		place(first, at[0] - 200, at[1] - 200);
		place(other, at[0] + 200, at[1] + 200);
		place(enemy, at[0] + 400, at[1] + 200);
		Play.run(50);
		// Each pair targets each other; the monster near the soldier is shown and the one near the
		// enemy stays hidden (bC), so only soldiers reveal monsters.
		assertFalse(first.bC);
		assertEquals(soldier.id, first.cursor.targetIndex);
		assertEquals(first.id, soldier.cursor.targetIndex);
		assertEquals(3, soldier.cursor.targetRole);
		assertTrue(other.bC);
		assertEquals(enemy.id, other.cursor.targetIndex);
		assertEquals(other.id, enemy.cursor.targetIndex);
	}

	@Test
	public void aTowerShootsAtEnemiesBeforeMonstersNeverAtSoldiersAndItsArrowsHitAndBleed() throws Exception
	{
		Play.startPlaying(1);
		float[] at = buildTower();
		PathWalker monster = WaveManager.units[0], enemy = idleEnemy(), soldier = Play.firstSoldier();
		place(monster, at[0] - 300, at[1]);
		place(soldier, at[0], at[1] + 200);
		place(enemy, at[0] + 400, at[1] + 300);
		// A drop of maxSpeed by 5 is read as an arrow hit; loops until the monster is hit, at most
		// 600 steps.
		for (int i = 0; i < 600 && monster.maxSpeed == 300; i++)
			Play.run(50);
		assertEquals(295, monster.maxSpeed);
		// SplatPool's private active array is read by reflection: any true entry means blood was
		// spawned.
		Field blood = SplatPool.class.getDeclaredField("active");
		blood.setAccessible(true);
		assertTrue(Arrays.toString((boolean[])blood.get(null)).contains("true"));
		// The enemy, further away, and the soldier, never a target, are unhurt so far.
		assertEquals(100, enemy.maxSpeed);
		assertEquals(100, soldier.maxSpeed);

		// Moved to 250 px away, the enemy is hit, while the monster stays at 295: enemies come
		// before monsters.
		place(enemy, at[0] + 250, at[1]);
		for (int i = 0; i < 120 && enemy.maxSpeed == 100; i++)
			Play.run(500);
		assertEquals(95, enemy.maxSpeed);
		assertEquals(295, monster.maxSpeed);
		assertEquals(100, soldier.maxSpeed);
	}

	private static String tapCastle()
	{
		Tile castle = MapGenerator.getSprite(0);
		// The tower offer is tapped at the middle of the castle cell, unlike the soldier and
		// cleric spots.
		float[] middle = { castle.cellX * 800 + 400, castle.cellY * 480 + 240 };
		Play.centreOn(middle[0], middle[1]);
		Play.run(100);
		return tapTower(middle);
	}

	@Test
	public void theCastlesMiddleOffersATowerThatADoubleTapPlacesBesideASoldier() throws Exception
	{
		Play.startPlaying(1);
		ScreenBounds.playerGold = 60;
		// 60 gold covers the 50-gold tower, and the open dialog pauses the game.
		assertEquals("Build an archer tower for 50 gold?", tapCastle());
		assertTrue(MainActivity.paused);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ArcherTowers.open);
		tapCastle();
		// Yes enters placement (ArcherTowers.open); a tap near the lower right of the view leaves
		// it, and the later towerCount of 1 shows nothing was built then.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ArcherTowers.open);
		Play.tap(Engine.viewX + 750, Engine.viewY + 430);
		assertFalse(ArcherTowers.open);

		tapCastle();
		answer(DialogInterface.BUTTON_POSITIVE);
		float[] at = clearCell();
		place(Play.firstSoldier(), at[0] - 100, at[1]);
		Play.run(100);
		// Two taps 10 px apart are a double tap: one tower in the tapped cell, shown, and 60 - 50
		// = 10 gold left.
		Play.tap(at[0], at[1]);
		Play.tap(at[0] + 10, at[1]);
		assertFalse(ArcherTowers.open);
		assertEquals(1, ArcherTowers.towerCount);
		assertEquals(10, ScreenBounds.playerGold);
		assertEquals((int)at[0] / 800, ArcherTowers.archerTowers[0].cellX);
		assertFalse(ArcherTowers.archerTowers[0].bC);
	}

	@Test
	public void withoutGoldOrRoomTheCastleOffersNoTower() throws Exception
	{
		Play.startPlaying(1);
		// One gold short gives a one-button notice that unpauses on OK and does not enter
		// placement.
		ScreenBounds.playerGold = 49;
		assertEquals("Not enough gold to build an archer tower.", tapCastle());
		assertEquals("OK", ((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(MainActivity.paused);
		assertFalse(ArcherTowers.open);
		ScreenBounds.playerGold = 500;
		// At four towers the castle refuses another even with 500 gold.
		ArcherTowers.towerCount = 4;
		assertEquals("Maximum number of archer towers reached.", tapCastle());
	}

	@Test
	public void tappingATowerOffersItsUpgradeForGold() throws Exception
	{
		Play.startPlaying(1);
		float[] at = buildTower();
		Play.run(100);
		ScreenBounds.playerGold = 40;
		// With 40 gold the upgrade notice appears and the level stays 0.
		assertEquals("You need 50 gold to upgrade this archer tower.", tapTower(at));
		assertEquals("Archer tower", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertTrue(MainActivity.paused);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(MainActivity.paused);
		assertEquals(0, ArcherTowers.towerLevels[0]);

		ScreenBounds.playerGold = 120;
		// Level 0 to 1 costs 50 and 1 to 2 costs 100, shown to the player as levels 2 and 3; 120 -
		// 50 = 70.
		assertEquals("Upgrade archer tower to level 2 for 50 gold?", tapTower(at));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, ArcherTowers.towerLevels[0]);
		assertEquals(70, ScreenBounds.playerGold);

		ScreenBounds.playerGold = 200;
		assertEquals("Upgrade archer tower to level 3 for 100 gold?", tapTower(at));
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, ArcherTowers.towerLevels[0]);
		assertEquals(200, ScreenBounds.playerGold);

		// At level 3 the tower only reports that it is fully upgraded.
		ArcherTowers.towerLevels[0] = 3;
		assertEquals("This archer tower is fully upgraded.", tapTower(at));
	}

	@Test
	public void anArrowKillingTheLastEnemyWinsAndTheAchievementsStayUnlockedInOpenFeint() throws Exception
	{
		// Every media source gets a 1000 ms duration so Robolectric's MediaPlayer can prepare the
		// music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<FrontEnd> menu = Robolectric.buildActivity(FrontEnd.class).setup();
		// Clicking exit_button in the menu sets openFeintEnabled.
		menu.get().findViewById(R.id.exit_button).performClick();
		assertTrue(FrontEnd.openFeintEnabled);
		// starting the game pauses the menu, whose looping music Robolectric would double each second
		menu.pause();
		Play.startPlaying(2);
		assertFalse(MainActivity.achievementUnlocked[14]);
		// No gold to recruit, every enemy but one dead, and the last slowed next to the tower;
		// runs until the game ends, at most 120 steps.
		ScreenBounds.enemyGold = 0;
		PathWalker last = idleEnemy();
		for (int i = 0; i < 32; i++)
			if (ArmyManager.clerics[i] != last)
				ArmyManager.clerics[i].cursor.setState(3);
		float[] at = buildTower();
		place(last, at[0] + 200, at[1]);
		last.maxSpeed = 5;
		for (int i = 0; i < 120 && !Engine.gameEnded; i++)
			Play.run(500);
		assertTrue(Engine.playerWon);
		assertTrue(MainActivity.achievementUnlocked[14]);
		assertTrue(MainActivity.achievementUnlocked[26]);

		// After destroying the activity and clearing flag 14, a new game sets it true again, so
		// the unlock is kept outside this array, while 13, never earned, stays false.
		Play.controller.pause().stop().destroy();
		MainActivity.achievementUnlocked[14] = false;
		Play.startGame(1);
		assertTrue(MainActivity.achievementUnlocked[14]);
		assertTrue(MainActivity.achievementUnlocked[26]);
		assertFalse(MainActivity.achievementUnlocked[13]);
	}
}
