/*
 * Builds, places, restores, upgrades and fires up to four archer towers and up to four towers of a
 * second set, on a map of 800 by 480 cells with each tower centred in its cell. initialize creates
 * every tower, bar strip and level icon up front and keeps them hidden, so later code only moves
 * them and toggles their flags; after disposeTowers, initialize must run again before update.
 * isTapOnTower opens a build dialog whose Yes sets open, update then colours a preview over the
 * cell under the view centre, and handlePlacementTap commits a double tap. handleTouch stores the
 * chosen slot and price in selectedIndex and selectedCost for applyUpgrade, and loadTowers drives
 * applyUpgrade through that same selectedIndex.
 */
package com.selrarix.archer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.core.sound.SoundBank;
import com.game.core.bounds.ScreenBounds;
import com.a.a.ah.WaveManager;
import com.grid.model.Grid;
import com.grid.model.MapGenerator;
import com.game.core.behavior.UnitAi;
import com.lorririx.game.input.TouchInput;
import com.lorririx.game.army.ArmyManager;
import com.game.core.math.MathUtil;
import com.game.core.audio.SoundEffect;
import com.game.core.hud.HudLayout;
import com.game.core.hud.SpriteManager;
import com.android.storm.Engine;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;
import com.solrirel.R;
import com.bravotix.sprites.CellSprite;
import com.bravotix.sprites.Tile;
import com.stickycoding.rokon.ah;
import com.lorririx.pool.PathWalker;

import java.util.ArrayList;

/**
 * Most state is static and shared by every instance, but the shot timers, target buffers and
 * per-level stat tables are instance fields. update must therefore run on the same instance whose
 * initialize filled those tables.
 */
public final class ArcherTowers
{
	/**
	 * Static engine reference, set by the constructor and cleared by disposeTowers;
	 * handlePlacementTap accepts a null here and then skips its scroll check.
	 */
	private static Engine game = null;
	/**
	 * Sizes both tower arrays and both level arrays when the class loads. Raising it is not enough
	 * for more towers, because each slot has its own icon array and every icon block branches only
	 * on indices 0 to 3.
	 */
	private static int maxTowers = 4;
	/**
	 * Gold taken from playerGold when a tower is placed; isTapOnTower also checks it before it
	 * offers the Yes button.
	 */
	private static int buildCost = 50;
	/**
	 * Number of archer slots in use. Slots fill in order from 0, so update, loadTowers and
	 * handlePlacementTap treat 0 to towerCount-1 as placed and towerCount as the next free slot.
	 */
	public static int towerCount = 0;
	public static int secondTowerCount = 0;
	private static CellSprite placeMarker = null;
	private static CellSprite placeRange = null;
	public static Tile[] archerTowers = new Tile[maxTowers];
	public static Tile[] secondTowers = new Tile[maxTowers];
	/**
	 * Engine.time of the last volley for each slot, compared against reloadTimes for the slot's
	 * level; the second set keeps its own array.
	 */
	private long[] archerLastShot = new long[maxTowers];
	private long[] secondLastShot = new long[maxTowers];
	/**
	 * Scratch list of in-range targets, refilled for each tower on each frame and shared by both
	 * firing loops, with room for 64 entries.
	 */
	private PathWalker[] archerTargets = new PathWalker[64];
	private PathWalker[] spareTargets = new PathWalker[64];
	private static int towerWidth = 96;
	private static int towerHeight = 217;
	private static float lastTouchX = 0;
	private static float lastTouchY = 0;
	/**
	 * True while the placement preview is showing. The build dialog's Yes sets it, and a
	 * successful placement or cancelPlacement clears it; while it is set, isTapOnTower refuses new
	 * dialogs.
	 */
	public static boolean open = false;
	/**
	 * Recomputed on every update while open; handlePlacementTap counts taps only while it is true.
	 */
	private static boolean canPlace = false;
	/**
	 * Double-tap state: the count, time and position of the first tap. update clears the count
	 * 1000 time units after the first tap.
	 */
	private static int tapCount = 0;
	private static long tapTime = 0;
	private static float tapX = 0;
	private static float tapY = 0;
	/**
	 * Upgrade level of each archer slot, from 0 to maxLevel-1. It indexes reloadTimes, attackPower
	 * and attackSpeed, and it sets how many arrows a volley may fire and how many level icons are
	 * shown.
	 */
	public static int[] towerLevels = new int[maxTowers];
	public static int[] secondTowerLevels = new int[maxTowers];
	/**
	 * Four levels, 0 to 3; handleTouch stops offering upgrades once the next level would reach
	 * this value.
	 */
	private static int maxLevel = 4;
	/**
	 * Indexed by next level minus one. Its length comes from maxTowers, not maxLevel, and
	 * initialize fills only entries 0 to 2, the prices of levels 1 to 3.
	 */
	private static int[] upgradeCosts = new int[maxTowers];
	/**
	 * Slot that applyUpgrade works on. handleTouch sets it from a tap and loadTowers sets it while
	 * replaying a save; -1 means none.
	 */
	private static int selectedIndex = 0;
	/**
	 * Price of the pending upgrade, set by handleTouch and subtracted by applyUpgrade; -1 once an
	 * archer upgrade is applied.
	 */
	private static int selectedCost = 0;
	private static String upgradeMessage = new String("You upgraded an archer tower!");
	/**
	 * Three icons per archer slot, one for each upgrade done. Each slot has its own array, so
	 * every icon block has to branch on the slot index.
	 */
	private static CellSprite[] archerIcons0 = new CellSprite[3];
	private static CellSprite[] archerIcons1 = new CellSprite[3];
	private static CellSprite[] archerIcons2 = new CellSprite[3];
	private static CellSprite[] archerIcons3 = new CellSprite[3];
	private static CellSprite[] secondIcons0 = new CellSprite[3];
	private static CellSprite[] secondIcons1 = new CellSprite[3];
	private static CellSprite[] secondIcons2 = new CellSprite[3];
	private static CellSprite[] secondIcons3 = new CellSprite[3];
	private static CellSprite spareIcon = null;
	/**
	 * Per-level combat tables filled by initialize: reload time between volleys, damage and
	 * projectile speed passed to launch.
	 */
	private long[] reloadTimes = new long[maxLevel];
	private int[] attackPower = new int[maxLevel];
	private int[] attackSpeed = new int[maxLevel];
	
	public ArcherTowers(Engine game)
	{
		this.game = game;
	}
	
	/**
	 * Resets both counts and all levels, then for each of the four slots builds both towers with
	 * their bar strips and three icons each, all hidden, and finally builds the two placement
	 * overlays and the stat tables. The tower sprites go to layer 2, the icons to layer 6 and the
	 * overlays to layer 8.
	 */
	public final void initialize()
	{
		int index = 0;
		int iconIndex = 0;
		
		towerCount = 0;
		secondTowerCount = 0;
		
		for (index = 0; index < maxTowers; ++index)
		{
			towerLevels[index] = 0;
			secondTowerLevels[index] = 0;
			
			// Each tower is 96 by 217 and hidden until it is placed or loaded; placement only
			// changes its position and flags.
			archerTowers[index] = new Tile(0, 0, towerWidth, towerHeight);
			archerTowers[index].setColor(1, 1, 1, 1);
			archerTowers[index].a(GameTextures.archerTower1);
			game.addToLayer(2, archerTowers[index]);
			archerTowers[index].hide();
			// Every tower starts at 330 health; loadTowers overwrites this with the saved value.
			archerTowers[index].health = 33 * 10;
			// Two 110 by 5 strips: left is a green fill and right is a border-only outline.
			// Placement and loading put both at the same position, so they overlap.
			archerTowers[index].left = new Tile(0, 0, 110, 5);
			archerTowers[index].left.setColor(0, 0.7f, 0, 0.7f);
			archerTowers[index].left.show();
			archerTowers[index].right = new Tile(0, 0, 110, 5);
			archerTowers[index].right.setColor(1, 1, 1, 0);	
			archerTowers[index].right.setBorderColor(0, 0, 0, 0.6f);
			archerTowers[index].right.setLineWidth(2);
			archerTowers[index].right.hide();
			archerTowers[index].scaleX = 0;
			archerTowers[index].scaleY = 0;
			archerTowers[index].scaleZ = 1;			
			archerTowers[index].layer = 2;
			archerTowers[index].speed = 1;
			SpriteManager.addSprite(archerTowers[index], false, false, false);
		  
			// Icons for slot 0 go to archerIcons0, slot 1 to archerIcons1 and so on; only indices
			// 0 to 3 have an array.
			if (index == 0)
			{
				for (iconIndex = 0; iconIndex < 3; ++iconIndex)
				{
					archerIcons0[iconIndex] = new CellSprite(0, 0, 24, 24);
					archerIcons0[iconIndex].a(GameTextures.hudTower);
					archerIcons0[iconIndex].g(1);
					archerIcons0[iconIndex].h(1);
					archerIcons0[iconIndex].i(1);
					archerIcons0[iconIndex].alpha = 1;
					archerIcons0[iconIndex].visible = false;
					archerIcons0[iconIndex].bC = true;
					// Icons go through MainActivity.game, not the engine passed to the
					// constructor.
					MainActivity.game.addToLayer(6, archerIcons0[iconIndex]);
				}
			}
			else if (index == 1)
			{
				for (iconIndex = 0; iconIndex < 3; ++iconIndex)
				{
					archerIcons1[iconIndex] = new CellSprite(0, 0, 24, 24);
					archerIcons1[iconIndex].a(GameTextures.hudTower);
					archerIcons1[iconIndex].g(1);
					archerIcons1[iconIndex].h(1);
					archerIcons1[iconIndex].i(1);
					archerIcons1[iconIndex].alpha = 1;
					archerIcons1[iconIndex].visible = false;
					archerIcons1[iconIndex].bC = true;
					MainActivity.game.addToLayer(6, archerIcons1[iconIndex]);
				}				
			}
			else if (index == 2)
			{
				for (iconIndex = 0; iconIndex < 3; ++iconIndex)
				{
					archerIcons2[iconIndex] = new CellSprite(0, 0, 24, 24);
					archerIcons2[iconIndex].a(GameTextures.hudTower);
					archerIcons2[iconIndex].g(1);
					archerIcons2[iconIndex].h(1);
					archerIcons2[iconIndex].i(1);
					archerIcons2[iconIndex].alpha = 1;
					archerIcons2[iconIndex].visible = false;
					archerIcons2[iconIndex].bC = true;
					MainActivity.game.addToLayer(6, archerIcons2[iconIndex]);
				}					
			}
			else if (index == 3)
			{
				for (iconIndex = 0; iconIndex < 3; ++iconIndex)
				{
					archerIcons3[iconIndex] = new CellSprite(0, 0, 24, 24);
					archerIcons3[iconIndex].a(GameTextures.hudTower);
					archerIcons3[iconIndex].g(1);
					archerIcons3[iconIndex].h(1);
					archerIcons3[iconIndex].i(1);
					archerIcons3[iconIndex].alpha = 1;
					archerIcons3[iconIndex].visible = false;
					archerIcons3[iconIndex].bC = true;
					MainActivity.game.addToLayer(6, archerIcons3[iconIndex]);
				}					
			}
			
			// Second-set towers are built like archer towers but with a different texture and
			// different scale values.
			secondTowers[index] = new Tile(0, 0, towerWidth, towerHeight);
			secondTowers[index].setColor(1, 1, 1, 1);
			secondTowers[index].a(GameTextures.archerTower2);
			game.addToLayer(2, secondTowers[index]);
			secondTowers[index].hide();
			secondTowers[index].health = 33 * 10;
			secondTowers[index].left = new Tile(0, 0, 110, 5);
			secondTowers[index].left.setColor(0, 0.7f, 0, 0.7f);
			secondTowers[index].left.show();
			secondTowers[index].right = new Tile(0, 0, 110, 5);
			secondTowers[index].right.setColor(1, 1, 1, 0);	
			secondTowers[index].right.setBorderColor(0, 0, 0, 0.6f);
			secondTowers[index].right.setLineWidth(2);
			secondTowers[index].right.hide();
			secondTowers[index].scaleX = 1;
			secondTowers[index].scaleY = 0;
			secondTowers[index].scaleZ = 0;		
			secondTowers[index].layer = 2;
			secondTowers[index].speed = 1;
			SpriteManager.addSprite(secondTowers[index], false, false, false);
			
			if (index == 0)
			{
				for (iconIndex = 0; iconIndex < 3; ++iconIndex)
				{
					secondIcons0[iconIndex] = new CellSprite(0, 0, 24, 24);
					secondIcons0[iconIndex].a(GameTextures.hudTower);
					secondIcons0[iconIndex].g(1);
					secondIcons0[iconIndex].h(1);
					secondIcons0[iconIndex].i(1);
					secondIcons0[iconIndex].alpha = 1;
					secondIcons0[iconIndex].visible = false;
					secondIcons0[iconIndex].bC = true;
					MainActivity.game.addToLayer(6, secondIcons0[iconIndex]);
				}
			}
			else if (index == 1)
			{
				for (iconIndex = 0; iconIndex < 3; ++iconIndex)
				{
					secondIcons1[iconIndex] = new CellSprite(0, 0, 24, 24);
					secondIcons1[iconIndex].a(GameTextures.hudTower);
					secondIcons1[iconIndex].g(1);
					secondIcons1[iconIndex].h(1);
					secondIcons1[iconIndex].i(1);
					secondIcons1[iconIndex].alpha = 1;
					secondIcons1[iconIndex].visible = false;
					secondIcons1[iconIndex].bC = true;
					MainActivity.game.addToLayer(6, secondIcons1[iconIndex]);
				}					
			}
			else if (index == 2)
			{
				for (iconIndex = 0; iconIndex < 3; ++iconIndex)
				{
					secondIcons2[iconIndex] = new CellSprite(0, 0, 24, 24);
					secondIcons2[iconIndex].a(GameTextures.hudTower);
					secondIcons2[iconIndex].g(1);
					secondIcons2[iconIndex].h(1);
					secondIcons2[iconIndex].i(1);
					secondIcons2[iconIndex].alpha = 1;
					secondIcons2[iconIndex].visible = false;
					secondIcons2[iconIndex].bC = true;
					MainActivity.game.addToLayer(6, secondIcons2[iconIndex]);
				}	
			}
			else if (index == 3)
			{
				for (iconIndex = 0; iconIndex < 3; ++iconIndex)
				{
					secondIcons3[iconIndex] = new CellSprite(0, 0, 24, 24);
					secondIcons3[iconIndex].a(GameTextures.hudTower);
					secondIcons3[iconIndex].g(1);
					secondIcons3[iconIndex].h(1);
					secondIcons3[iconIndex].i(1);
					secondIcons3[iconIndex].alpha = 1;
					secondIcons3[iconIndex].visible = false;
					secondIcons3[iconIndex].bC = true;
					MainActivity.game.addToLayer(6, secondIcons3[iconIndex]);
				}					
			}
			
			// With a last-shot time of 0, a level 0 tower first fires once Engine.time passes
			// 5000.
			archerLastShot[index] = 0;
			secondLastShot[index] = 0;
		}		
		
		// The range overlay is 160 by 281, which leaves a 32-unit margin around the 96 by 217
		// marker when both are centred on the same point.
		placeRange = new Tile(0, 0, towerWidth + 64, towerHeight + 64);
		placeRange.setColor(1, 1, 1, 0.4f);
		game.addToLayer(8, placeRange);
		placeRange.setBorderColor(1, 1, 1, 1);
		placeRange.setLineWidth(3);
		placeRange.hide();
		
		// Preview of the tower drawn over the candidate cell; it always uses the archer texture.
		placeMarker = new Tile(0, 0, towerWidth, towerHeight);
		placeMarker.setColor(1, 1, 1, 1);
		placeMarker.a(GameTextures.archerTower1);
		game.addToLayer(8, placeMarker);
		placeMarker.hide();
		
		canPlace = false;
		open = false;
		tapCount = 0;
		
		// Prices to reach level 1, 2 and 3; handleTouch picks one from the next level.
		upgradeCosts[0] = 50;
		upgradeCosts[1] = 100;
		upgradeCosts[2] = 150;

		// Reload shrinks by 1000 per level, from 5000 at level 0 to 2000 at level 3.
		reloadTimes[0] = 5000;
		reloadTimes[1] = 4000;
		reloadTimes[2] = 3000;
		reloadTimes[3] = 2000;
		
		// Damage stays at 75 on every level. An upgrade only shortens the reload, speeds up the
		// projectile and, from level 1, adds arrows to each volley.
		attackPower[0] = 75;
		attackPower[1] = 75;
		attackPower[2] = 75;
		attackPower[3] = 75;
		
		// Projectile speed handed to launch, rising from 5 at level 0 to 8 at level 3.
		attackSpeed[0] = 5;
		attackSpeed[1] = 6;
		attackSpeed[2] = 7;
		attackSpeed[3] = 8;
	}
	
	/**
	 * Clears bC on the second-set tower at this slot and on its two strips, sets its listener
	 * visible and clears the listener's bC. It does the same for the icons at or below the slot's
	 * level. showAllTowers sets these same fields back the other way.
	 */
	public static void hideTower(int index)
	{
		int levelIndex = 0;
		
		secondTowers[index].bC = false;
		secondTowers[index].left.bC = false;
		secondTowers[index].right.bC = false;
		secondTowers[index].listener.visible = true;
		secondTowers[index].listener.bC = false;
		
		if (index == 0)
		{
			// Only the first secondTowerLevels[index] icons are touched, matching the icons
			// applyUpgrade has positioned for that slot.
			for (levelIndex = 0; levelIndex < secondTowerLevels[index]; ++levelIndex)
				secondIcons0[levelIndex].bC = false;			
		}
		else if (index == 1)
		{
			for (levelIndex = 0; levelIndex < secondTowerLevels[index]; ++levelIndex)
				secondIcons1[levelIndex].bC = false;	
		}
		else if (index == 2)
		{
			for (levelIndex = 0; levelIndex < secondTowerLevels[index]; ++levelIndex)
				secondIcons2[levelIndex].bC = false;	
		}
		else if (index == 3)
		{
			for (levelIndex = 0; levelIndex < secondTowerLevels[index]; ++levelIndex)
				secondIcons3[levelIndex].bC = false;	
		}				
	}
	
	/**
	 * Runs once per frame. It first refreshes the placement preview while open, then expires a
	 * stale first tap. Next, each placed archer tower handles nearby touches, collects targets and
	 * fires a volley when reloaded. Last, each placed second-set tower does the same against a
	 * different target list, without any touch handling.
	 */
	public final void update()
	{
		int row = 0;
		int column = 0;
		int sum = 0;
		int cellIndex = 0;
		float screenX = 0;
		float screenY = 0;
		float reach = 0;
		float left = 0;
		float top = 0;
		boolean blocked = false;
		int potentialTows = 0;
		int index = 0;
		float towerX = 0;
		float towerY = 0;
		PathWalker soldier = null;
		UnitAi soldierAi = null;
		Grid cell = null;
		boolean onTower = false;
		int firstIndex = 0;
		int secondIndex = 0;
		int thirdIndex = 0;
		float pointX = 0;
		float pointY = 0;
		TouchInput touchInput = MainActivity.touchInput;
		ArrayList touches = touchInput.touchables;
		boolean[] consumed = touchInput.consumed;
		float[] touchesX = touchInput.xs;
		float[] touchesY = touchInput.ys;
		float offsetX = Engine.viewX;
		float offsetY = Engine.viewY;
		float diffX = 0;
		float diffY = 0;
		float centerX = 0;
		float centerY = 0;
		float shotX = 0;
		int count = 0;
		
		if (open)
		{
			// The cast happens before the division, so this is integer division. It picks the cell
			// under the view centre, for example viewX 1250 gives (1250+400)/800 = 2.
			column = (int)(offsetX + 400.0f) / 800;
			row = (int)(offsetY + 240.0f) / 480;	
			// Cells are stored row-major, so the index is row times MapGenerator.columns plus
			// column.
			cellIndex = (row * MapGenerator.columns) + column;
			cell = (Grid)MapGenerator.tiles.get(cellIndex);
			
			screenX = (column * 800) + 400;
			screenY = (row * 480) + 240;
			
			// Centres both overlays on the cell centre. With column 2, screenX is 2000, the range
			// box starts at 2000-80 = 1920 and the marker at 2000-48 = 1952.
			placeRange.posX = (int)(screenX - ((towerWidth + 64) / 2));
			placeRange.posY = (int)(screenY - ((towerHeight + 64) / 2));
			
			placeMarker.posX = (int)(screenX - (towerWidth / 2));
			placeMarker.posY = (int)(screenY - (towerHeight / 2));
			
			blocked = false;
			
			// a tower may only be placed on a free won cell next to a living soldier
			if ((cell.won) && (!cell.dirty))
			{
				for (PathWalker walker : ArmyManager.soldiers)
				{
					if ((walker.visible) && (walker.cursor.state != 3))
					{
						// Distance is measured from the marker's top-left corner, not its centre,
						// and it is the sum of the x and y gaps rather than a straight-line
						// distance.
						left = walker.posX - placeMarker.posX;
						top = walker.posY - placeMarker.posY;
						
						if (left < 0)
							left = -left;
						
						if (top < 0)
							top = -top;
						
						// The limit 26*26 = 676 is compared against that summed distance. For
						// example, gaps of 300 and 350 give 650, which is within the limit.
						if (top + left < 26 * 26)
						{
							blocked = true;
						}
					}
				}
				
				// The preview turns white and canPlace becomes true only when at least one visible
				// soldier whose cursor state is not 3 was found near the marker.
				if (!blocked)
				{
					placeRange.setColor(1, 0, 0, 0.4f);
					placeRange.setBorderColor(1, 0, 0, 1);
					canPlace = false;
				}
				else
				{
					placeRange.setColor(1, 1, 1, 0.4f);
					placeRange.setBorderColor(1, 1, 1, 1);
					canPlace = true;
				}
			}
			else
			{
				placeRange.setColor(1, 0, 0, 0.4f);
				placeRange.setBorderColor(1, 0, 0, 1);
				canPlace = false;					
			}
		}
		
		// Without this expiry, a first tap would pair with any later tap, however long afterwards.
		if ((tapCount > 0) && ((Engine.time - tapTime) >= 1000))
		{
			tapCount = 0;
		}
		
		// Fixed tower sizes give integer halves of 48 and 108, so the centre is the top-left
		// corner plus (48, 108).
		for (index = 0; index < towerCount; ++index)
		{
			if (archerTowers[index] == null)
				continue;

			towerX = (float)archerTowers[index].posX;
			towerY = (float)archerTowers[index].posY;
			centerX = (float)towerX + (towerWidth / 2);
			centerY = (float)towerY + (towerHeight / 2);
			
			// touches right at a visible tower are consumed, those a little further away are dimmed
			if ((archerTowers[index].onScreen) && (touchInput.active))
			{
				// Each touch not yet consumed is moved into map coordinates by adding the view
				// offset, then measured against the tower centre by summed x and y distance.
				for (sum = 0; sum < touchInput.count; ++sum)
				{
					if (consumed[sum])
						continue;

					pointX = touchesX[sum] + offsetX;
					pointY = touchesY[sum] + offsetY;
					
					diffX = pointX - centerX;

					if (diffX < 0)
						diffX = -diffX;					

					diffY = pointY - centerY;

					if (diffY < 0)
						diffY = -diffY;
					
					// Large screens use wider bands, 1076 and 1301 instead of 400 and 625.
					if (ArmyManager.isLargeScreen)
					{
						reach = 1076;
						potentialTows = 1301;
					}
					else
					{
						reach = 400;
						potentialTows = 625;
					}

					// On a small screen, gaps of 150 and 200 (sum 350) consume the touch, while
					// gaps of 300 and 250 (sum 550) only set bz on that touch entry to 0.2f.
					if (diffX + diffY < reach)
					{
						consumed[sum] = true;
					}
					else if (diffX + diffY < potentialTows)
					{
						((ah)touches.get(sum)).bz = 0.2f;
					}
				}				
			}
			
			// The target buffer is refilled from index 0 for each tower, so entries from the
			// previous tower are overwritten rather than merged.
			count = 0;
			
			// Archer towers look at clerics first and consider WaveManager.units only when no
			// cleric is in range.
			for (PathWalker clericAi : ArmyManager.clerics)
			{
				soldier = clericAi;
				soldierAi = soldier.cursor;
				
				if ((soldier.visible) && (soldierAi.state != 3))
				{
					left = soldier.posX - centerX;
					
					if (left < 0)
						left = -left;
					
					top = soldier.posY - centerY;
					
					if (top < 0)
						top = -top;
					
					if ((left + top) < (26 * 26))
					{
						// Each cleric in range gets the same flag changes that placement applies
						// to a tower: bC cleared, listener made visible and listener bC cleared.
						soldier.bC = false;
						soldier.listener.visible = true;
						soldier.listener.bC = false;
						archerTargets[count] = soldier;
						++count;						
					}
				}
			}
			
			// Fallback list; entries that are null or have no cursor are skipped before their
			// state is read.
			if (count == 0)
			{
				for (PathWalker soldier1Ai : WaveManager.units)
				{
					if (soldier1Ai == null)
						continue;

					if (soldier1Ai.cursor == null)
						continue;

					soldier = soldier1Ai;
					soldierAi = soldier.cursor;

					if ((soldier.visible) && (soldierAi.state != 3))
					{
						left = soldier.posX - centerX;
						
						if (left < 0)
							left = -left;
						
						top = soldier.posY - centerY;
						
						if (top < 0)
							top = -top;
						
						if ((left + top) < (26 * 26))
						{
							soldier.bC = false;
							soldier.listener.visible = true;
							soldier.listener.bC = false;
							archerTargets[count] = soldier;
							++count;						
						}						
					}					
				}
			}

			// The volley fires only once the time since the last shot exceeds the reload for the
			// slot's level. For example, at level 0 with the last shot at 12000, it fires when
			// Engine.time passes 17000.
			if ((count > 0) && (((Engine.time - archerLastShot[index]) > reloadTimes[towerLevels[index]])))
			{
				firstIndex = Engine.random.nextInt(count);
				screenX = (float)archerTargets[firstIndex].posX;
				screenY = (float)archerTargets[firstIndex].posY;
				// The arrow aims at the target's centre, its position plus half its width and
				// height.
				screenX = (float)(screenX + ((float)archerTargets[firstIndex].getWidth() / 2));
				screenY = (float)(screenY + ((float)archerTargets[firstIndex].getHeight() / 2));
				
				// Arrows start 10 units below the tower centre. This changes centerY for the rest
				// of this tower's volley only, since centerY is recomputed for each tower.
				centerY = (float)(centerY + 10);
				
				// The arrow leaves from the tower's left side (centre -35) when the target lies to
				// the left, otherwise from the right side (centre +32).
				if (screenX < centerX)
				{
					shotX = (float)(centerX - 35);
				}
				else
				{
					shotX = (float)(centerX + 32);
				}
				
				// Only the first arrow can play the sound, and only when launch returns true, the
				// feature flag is on and the tower is on screen.
				if (MainActivity.projectileManager.launch(shotX, centerY, screenX, screenY, archerTargets[firstIndex], attackPower[towerLevels[index]], attackSpeed[towerLevels[index]], true))
				{
					if ((MainActivity.featureEnabled) && (archerTowers[index].onScreen))
					{
						SoundBank.arrowSound.play(2, 0.7f);
					}
				}			
				
				// From level 1 a second arrow fires, but only when there are at least two targets
				// to choose from.
				if ((towerLevels[index] > 0) && (count > 1))
				{
					secondIndex = Engine.random.nextInt(count);
					
					// A repeat of the first pick moves to the next index, wrapping to 0. For
					// example, with count 3 and both picks 2, the second becomes 0.
					if (secondIndex == firstIndex)
					{
						++secondIndex;
						
						if (secondIndex >= count)
							secondIndex = 0;
					}
					
					screenX = (float)archerTargets[secondIndex].posX;
					screenY = (float)archerTargets[secondIndex].posY;
					screenX = (float)(screenX + ((float)archerTargets[secondIndex].getWidth() / 2));
					screenY = (float)(screenY + ((float)archerTargets[secondIndex].getHeight() / 2));					
					
					if (screenX < centerX)
					{
						shotX = (float)(centerX - 35);
					}
					else
					{
						shotX = (float)(centerX + 32);
					}
					
					MainActivity.projectileManager.launch(shotX, centerY, screenX, screenY, archerTargets[secondIndex], attackPower[towerLevels[index]], attackSpeed[towerLevels[index]], true);
				}
				else
				{
					// Setting secondIndex to the first pick lets the third arrow's checks run the
					// same way whether or not a second arrow fired.
					secondIndex = firstIndex;
				}
				
				// From level 2 a third arrow fires when there are at least three targets. Its pick
				// is stepped past the first choice and then past the second, each step wrapping at
				// count.
				if ((towerLevels[index] >= 2) && (count > 2))
				{
					thirdIndex = Engine.random.nextInt(count);
					
					if (thirdIndex == firstIndex)
					{
						++thirdIndex;
						
						if (thirdIndex >= count)
							thirdIndex = 0;					
					}
					
					if (thirdIndex == secondIndex)
					{
						++thirdIndex;
						
						if (thirdIndex >= count)
							thirdIndex = 0;						
					}
					
					screenX = (float)archerTargets[thirdIndex].posX;
					screenY = (float)archerTargets[thirdIndex].posY;
					screenX = (float)(screenX + ((float)archerTargets[thirdIndex].getWidth() / 2));
					screenY = (float)(screenY + ((float)archerTargets[thirdIndex].getHeight() / 2));
					
					if (screenX < centerX)
					{
						shotX = (float)(centerX - 35);
					}
					else
					{
						shotX = (float)(centerX + 32);
					}
					
					MainActivity.projectileManager.launch(shotX, centerY, screenX, screenY, archerTargets[thirdIndex], attackPower[towerLevels[index]], attackSpeed[towerLevels[index]], true);					
				}
				
				// The timer restarts whenever a volley is attempted, whether or not launch
				// accepted the arrows.
				archerLastShot[index] = Engine.time;				
			}
		}
		
		// Second-set towers target ArmyManager.soldiers first and fall back to WaveManager.units.
		// They leave target flags untouched and do not handle touches.
		for (index = 0; index < secondTowerCount; ++index)
		{
			if (secondTowers[index] == null)
				continue;

			towerX = (float)secondTowers[index].posX;
			towerY = (float)secondTowers[index].posY;
			centerX = (float)towerX + (towerWidth / 2);
			centerY = (float)towerY + (towerHeight / 2);
			
			count = 0;
			
			for (PathWalker walker : ArmyManager.soldiers)
			{
				soldier = walker;
				soldierAi = soldier.cursor;
				
				if ((soldier.visible) && (soldierAi.state != 3))
				{
					left = soldier.posX - centerX;
					
					if (left < 0)
						left = -left;
					
					top = soldier.posY - centerY;
					
					if (top < 0)
						top = -top;
					
					if ((left + top) < (26 * 26))
					{
						archerTargets[count] = soldier;
						++count;						
					}
				}
			}
			
			if (count == 0)
			{
				for (PathWalker soldier1Ai : WaveManager.units)
				{
					if (soldier1Ai == null)
						continue;

					if (soldier1Ai.cursor == null)
						continue;

					soldier = soldier1Ai;
					soldierAi = soldier.cursor;

					if ((soldier.visible) && (soldierAi.state != 3))
					{
						left = soldier.posX - centerX;
						
						if (left < 0)
							left = -left;
						
						top = soldier.posY - centerY;
						
						if (top < 0)
							top = -top;
						
						if ((left + top) < (26 * 26))
						{
							archerTargets[count] = soldier;
							++count;						
						}						
					}					
				}
			}
		
			if ((count > 0) && (((Engine.time - secondLastShot[index]) > reloadTimes[secondTowerLevels[index]])))
			{
				firstIndex = Engine.random.nextInt(count);
				screenX = (float)archerTargets[firstIndex].posX;
				screenY = (float)archerTargets[firstIndex].posY;
				screenX = (float)(screenX + ((float)archerTargets[firstIndex].getWidth() / 2));
				screenY = (float)(screenY + ((float)archerTargets[firstIndex].getHeight() / 2));
				
				centerY = (float)(centerY + 10);
				
				if (screenX < centerX)
				{
					shotX = (float)(centerX - 35);
				}
				else
				{
					shotX = (float)(centerX + 32);
				}
				
				// For second-set towers, the last argument to launch is whether the target's
				// startX is 0; archer towers always pass true.
				onTower = (archerTargets[firstIndex].startX == 0) ? true : false;
				
				if (MainActivity.projectileManager.launch(shotX, centerY, screenX, screenY, archerTargets[firstIndex], attackPower[secondTowerLevels[index]], attackSpeed[secondTowerLevels[index]], onTower))
				{
					if ((MainActivity.featureEnabled) && (secondTowers[index].onScreen))
					{
						SoundBank.arrowSound.play(2, 0.7f);
					}
				}
				
				if ((secondTowerLevels[index] > 0) && (count > 1))
				{
					secondIndex = Engine.random.nextInt(count);
					
					if (secondIndex == firstIndex)
					{
						++secondIndex;
						
						if (secondIndex >= count)
							secondIndex = 0;
					}
					
					screenX = (float)archerTargets[secondIndex].posX;
					screenY = (float)archerTargets[secondIndex].posY;
					screenX = (float)(screenX + ((float)archerTargets[secondIndex].getWidth() / 2));
					screenY = (float)(screenY + ((float)archerTargets[secondIndex].getHeight() / 2));					
					
					if (screenX < centerX)
					{
						shotX = (float)(centerX - 35);
					}
					else
					{
						shotX = (float)(centerX + 32);
					}
					
					onTower = (archerTargets[secondIndex].startX == 0) ? true : false;
					
					MainActivity.projectileManager.launch(shotX, centerY, screenX, screenY, archerTargets[secondIndex], attackPower[secondTowerLevels[index]], attackSpeed[secondTowerLevels[index]], onTower);
				}
				else
				{
					secondIndex = firstIndex;
				}
				
				if ((secondTowerLevels[index] >= 2) && (count > 2))
				{
					thirdIndex = Engine.random.nextInt(count);
					
					if (thirdIndex == firstIndex)
					{
						++thirdIndex;
						
						if (thirdIndex >= count)
							thirdIndex = 0;					
					}
					
					if (thirdIndex == secondIndex)
					{
						++thirdIndex;
						
						if (thirdIndex >= count)
							thirdIndex = 0;						
					}
					
					screenX = (float)archerTargets[thirdIndex].posX;
					screenY = (float)archerTargets[thirdIndex].posY;
					screenX = (float)(screenX + ((float)archerTargets[thirdIndex].getWidth() / 2));
					screenY = (float)(screenY + ((float)archerTargets[thirdIndex].getHeight() / 2));
					
					if (screenX < centerX)
					{
						shotX = (float)(centerX - 35);
					}
					else
					{
						shotX = (float)(centerX + 32);
					}
					
					onTower = (archerTargets[thirdIndex].startX == 0) ? true : false;
					
					MainActivity.projectileManager.launch(shotX, centerY, screenX, screenY, archerTargets[thirdIndex], attackPower[secondTowerLevels[index]], attackSpeed[secondTowerLevels[index]], onTower);					
				}
				
				// The timer restarts even if launch rejected the arrow, as in the archer loop.
				secondLastShot[index] = Engine.time;				
			}
		}
	}
	
	/**
	 * Shows the level icon for the slot in selectedIndex and, for a live upgrade, charges the
	 * price and raises the level. Saved games pass the level to draw instead and skip all costs,
	 * so loadTowers can replay each level without spending gold. isArcher chooses between the
	 * archer arrays, which charge playerGold and show HUD feedback, and the second-set arrays,
	 * which charge enemyGold silently.
	 */
	public static void applyUpgrade(boolean isArcher, boolean isSavedGame, int savedLevel)
	{
		int towerLevel = 0;
		float xStart = 0;
		SoundEffect sound = null;
		
		if (isArcher)
		{
			// The level is read before it is raised, so going from level 0 to 1 shows icon 0. A
			// saved game passes each past level in turn.
			towerLevel = (isSavedGame) ? savedLevel : towerLevels[selectedIndex];
			
			// Icons sit 30 units apart at offsets 6, 36 and 66 from the tower's left edge. For a
			// tower at x 1152, the first icon lands at 1158.
			if (towerLevel == 0)
			{
				xStart = 6;
			}
			else if (towerLevel == 1)
			{
				xStart = 36;
			}
			else if (towerLevel == 2)
			{
				xStart = 66;
			}
			else
			{
				xStart = 0;
			}			
			
			if (selectedIndex == 0)
			{
				archerIcons0[towerLevel].posX = xStart + archerTowers[selectedIndex].posX;
				// Icons sit 65 units below the tower's top edge, so a tower at y 132 puts them at
				// 197.
				archerIcons0[towerLevel].posY = archerTowers[selectedIndex].posY + 65;
				archerIcons0[towerLevel].bC = false;
			}
			else if (selectedIndex == 1)
			{
				archerIcons1[towerLevel].posX = xStart + archerTowers[selectedIndex].posX;
				archerIcons1[towerLevel].posY = archerTowers[selectedIndex].posY + 65;
				archerIcons1[towerLevel].bC = false;				
			}
			else if (selectedIndex == 2)
			{
				archerIcons2[towerLevel].posX = xStart + archerTowers[selectedIndex].posX;
				archerIcons2[towerLevel].posY = archerTowers[selectedIndex].posY + 65;
				archerIcons2[towerLevel].bC = false;						
			}
			else if (selectedIndex == 3)
			{
				archerIcons3[towerLevel].posX = xStart + archerTowers[selectedIndex].posX;
				archerIcons3[towerLevel].posY = archerTowers[selectedIndex].posY + 65;
				archerIcons3[towerLevel].bC = false;						
			}									
			
			// Only a live upgrade changes gold and level; gold is clamped at 0 after the price is
			// subtracted.
			if (!isSavedGame)
			{
				ScreenBounds.playerGold -= selectedCost;
				
				if (ScreenBounds.playerGold < 0)
					ScreenBounds.playerGold = 0;
				
				// The level rises after the icon is placed, so the next upgrade uses the next icon
				// and the next price.
				++towerLevels[selectedIndex];
				
				HudLayout.refreshDisplays();
				Engine.showMessage(upgradeMessage);				

				if (MainActivity.musicEnabled)
				{
					sound = SoundBank.heroRecruitedSound.play();
				
					if (sound != null)
						sound.setVolume(0.4f);
				}
			}
		}
		else
		{
			towerLevel = (isSavedGame) ? savedLevel : secondTowerLevels[selectedIndex];
			
			if (towerLevel == 0)
			{
				xStart = 6;
			}
			else if (towerLevel == 1)
			{
				xStart = 36;
			}
			else if (towerLevel == 2)
			{
				xStart = 66;
			}
			else
			{
				xStart = 0;
			}			
			
			if (selectedIndex == 0)
			{
				secondIcons0[towerLevel].posX = xStart + secondTowers[selectedIndex].posX;
				secondIcons0[towerLevel].posY = secondTowers[selectedIndex].posY + 65;
				secondIcons0[towerLevel].bC = false;				
			}
			else if (selectedIndex == 1)
			{
				secondIcons1[towerLevel].posX = xStart + secondTowers[selectedIndex].posX;
				secondIcons1[towerLevel].posY = secondTowers[selectedIndex].posY + 65;
				secondIcons1[towerLevel].bC = false;					
			}
			else if (selectedIndex == 2)
			{
				secondIcons2[towerLevel].posX = xStart + secondTowers[selectedIndex].posX;
				secondIcons2[towerLevel].posY = secondTowers[selectedIndex].posY + 65;
				secondIcons2[towerLevel].bC = false;						
			}
			else if (selectedIndex == 3)
			{
				secondIcons3[towerLevel].posX = xStart + secondTowers[selectedIndex].posX;
				secondIcons3[towerLevel].posY = secondTowers[selectedIndex].posY + 65;
				secondIcons3[towerLevel].bC = false;						
			}								
			
			if (!isSavedGame)
			{
				// Second-set upgrades spend enemyGold and give no message, sound or HUD refresh.
				ScreenBounds.enemyGold -= selectedCost;
				
				if (ScreenBounds.enemyGold < 0)
					ScreenBounds.enemyGold = 0;
				
				++secondTowerLevels[selectedIndex];
			}
		}
		
		// Only a live archer upgrade clears the selection, which stops a repeated Yes from
		// charging twice against a stale slot; second-set upgrades leave both values set.
		if ((!isSavedGame) && (isArcher))
		{
			selectedCost = -1;
			selectedIndex = -1;
		}
	}
	
	/**
	 * Commits a tower when the same spot is tapped twice within the expiry window while the
	 * preview allows placement. It fills the next archer slot at the tapped cell, charges
	 * buildCost, marks the cell and closes the preview. The touch position is used directly as a
	 * map position, so callers must pass map coordinates.
	 */
	public static void handlePlacementTap(float touchX, float touchY)
	{
		float diffX = 0;
		float diffY = 0;
		float squared = 0;
		int cellX = 0;
		int cellY = 0;
		int cellIndex = 0;
		float centerX = 0;
		float centerY = 0;
		float xStart = 0;
		float yStart = 0;
		Grid cell = null;
		
		// Taps are ignored while the view is scrolling, so a drag cannot place a tower.
		if ((open) && ((game == null) || (!game.isScrolling())))
		{
			// a tower is placed by a double tap
			if ((open) && (canPlace))
			{
				tapCount += 1;
				
				// The first tap only records its position and time; placement happens on the
				// second.
				if (tapCount < 2)
				{
					tapX = touchX;
					tapY = touchY;
					tapTime = Engine.time;
					return;
				}
				else
				{
					diffX = tapX - touchX;
					diffY = tapY - touchY;
					squared = (diffX * diffX) + (diffY * diffY);
					
					// The two taps must be no more than 80 units apart. For example, offsets of 50
					// and 60 give 6100, whose square root is about 78, so the tap counts.
					if (MathUtil.sqrt((int)squared) > (8 * 10))
					{
						tapCount = 0;
						return;
					}
				}
				
				// A full set of slots returns here without resetting tapCount, so the update
				// expiry clears it later.
				if (towerCount >= maxTowers)
					return;
				
				// The cell comes from the tapped point, which can differ from the view-centre cell
				// whose state set canPlace, so the cell is checked again below.
				cellX = (int)touchX / 800;
				cellY = (int)touchY / 480;
				cellIndex = (cellY * MapGenerator.columns) + cellX;					
				cell = (Grid)MapGenerator.tiles.get(cellIndex);
				
				if ((cell.won) && (!cell.dirty))
				{
					archerTowers[towerCount].cellX = cellX;
					archerTowers[towerCount].cellY = cellY;
					// For cell (1, 0) the centre is (1200, 240) and the tower's top-left corner is
					// (1152, 132).
					centerX = (cellX * 800) + 400;
					centerY = (cellY * 480) + 240;
					xStart = centerX - (towerWidth / 2);
					yStart = centerY - (towerHeight / 2);
					archerTowers[towerCount].posX = (int)xStart;
					archerTowers[towerCount].posY = (int)yStart;
					// Both strips start 55 units left of and 55 units above the centre, at (1145,
					// 185) for the same cell.
					xStart = centerX - 60f;
					xStart += 5f;
					yStart = centerY - 55f;
					archerTowers[towerCount].left.posX = xStart;
					archerTowers[towerCount].left.posY = yStart;
					archerTowers[towerCount].right.posX = xStart;
					archerTowers[towerCount].right.posY = yStart;
					archerTowers[towerCount].left.show();
					archerTowers[towerCount].right.show();					
					// Marking the cell dirty makes both the preview test in update and the check
					// above refuse a second tower on it.
					cell.dirty = true;
					// The tower and its two strips are recorded in the cell's added list.
					cell.added.add(archerTowers[towerCount]);
					cell.added.add(archerTowers[towerCount].left);
					cell.added.add(archerTowers[towerCount].right);
					archerTowers[towerCount].bC = false;
					archerTowers[towerCount].listener.visible = true;
					archerTowers[towerCount].listener.bC = false;					
					// Advancing the count makes this slot part of the firing loop in update and
					// makes the next slot the target of the next placement.
					++towerCount;
					
					ScreenBounds.playerGold -= buildCost;
					
					if (ScreenBounds.playerGold < 0)
						ScreenBounds.playerGold = 0;
					
					HudLayout.refreshDisplays();
					
					if (MainActivity.featureEnabled)
					{
						SoundBank.towerPlacementSound.play(2, 1.0f);
					}
					
					placeRange.hide();						
					placeMarker.hide();
					HudLayout.exitButton.hide();							
					open = false;						
				}					
			}			
		}		
	}
	
	/**
	 * Closes the preview and plays the cancel sound only if the preview was open, so calling it
	 * twice is harmless.
	 */
	public static void cancelPlacement()
	{
		SoundEffect sound = null;
		
		if (open)
		{
			placeRange.hide();						
			placeMarker.hide();
			HudLayout.exitButton.hide();							
			open = false;					
			
			if (MainActivity.featureEnabled)
			{
				sound = SoundBank.cancelSound.play();
				
				if (sound != null)
					sound.setVolume(0.7f);
			}
		}
	}
	
	/**
	 * Restores both tower sets from the save stream after MapGenerator has read the map. For each
	 * set it reads a count, then four values per tower: cell x, cell y, health and level. It
	 * positions each tower exactly as handlePlacementTap does and replays one applyUpgrade per
	 * level to bring back the icons.
	 */
	public static void loadTowers()
	{
		int index = 0;
		int cellX = 0;
		int cellY = 0;
		int cellIndex = 0;
		int towerLevel = 0;
		float centerX = 0;
		float centerY = 0;
		Grid cell = null;
		float xStart = 0;
		float yStart = 0;
		
		// Nothing is read unless a saved game exists and MainActivity.state is above 7.
		if ((MainActivity.hasSavedGame) && (MainActivity.state > 7))
		{
			if (MapGenerator.saveReader != null)
			{
				try
				{
					// The read order must match the order the save was written in: archer count,
					// archer records, then the second-set count and records.
					towerCount = MapGenerator.saveReader.read();
					
					for (index = 0; index < towerCount; ++index)
					{
						archerTowers[index].cellX = MapGenerator.saveReader.read();
						archerTowers[index].cellY = MapGenerator.saveReader.read();
						archerTowers[index].health = MapGenerator.saveReader.read();
						towerLevels[index] = MapGenerator.saveReader.read();
						cellX = archerTowers[index].cellX;
						cellY = archerTowers[index].cellY;					
						cellIndex = (cellY * MapGenerator.columns) + cellX;					
						cell = (Grid)MapGenerator.tiles.get(cellIndex);
						centerX = (cellX * 800) + 400;
						centerY = (cellY * 480) + 240;
						xStart = centerX - (towerWidth / 2);
						yStart = centerY - (towerHeight / 2);
						archerTowers[index].posX = (int)xStart;
						archerTowers[index].posY = (int)yStart;
						xStart = centerX - 60f;
						xStart += 5f;
						yStart = centerY - 55f;
						archerTowers[index].left.posX = xStart;
						archerTowers[index].left.posY = yStart;
						archerTowers[index].right.posX = xStart;
						archerTowers[index].right.posY = yStart;
						archerTowers[index].left.show();
						archerTowers[index].right.show();					
						// Restored towers mark their cells dirty, so no new tower can be placed on
						// top of them.
						cell.dirty = true;
						cell.added.add(archerTowers[index]);
						cell.added.add(archerTowers[index].left);
						cell.added.add(archerTowers[index].right);
						archerTowers[index].bC = false;
						archerTowers[index].listener.visible = true;
						archerTowers[index].listener.bC = false;

						// selectedIndex points applyUpgrade at this slot; replaying levels 0 up to
						// the saved level minus 1 places that many icons without touching gold.
						selectedIndex = index;
						
						for (towerLevel = 0; towerLevel < towerLevels[index]; ++towerLevel)
							applyUpgrade(true, true, towerLevel);
					}

					secondTowerCount = MapGenerator.saveReader.read();					
					
					for (index = 0; index < secondTowerCount; ++index)
					{
						secondTowers[index].cellX = MapGenerator.saveReader.read();
						secondTowers[index].cellY = MapGenerator.saveReader.read();
						secondTowers[index].health = MapGenerator.saveReader.read();
						secondTowerLevels[index] = MapGenerator.saveReader.read();
						cellX = secondTowers[index].cellX;
						cellY = secondTowers[index].cellY;					
						cellIndex = (cellY * MapGenerator.columns) + cellX;					
						cell = (Grid)MapGenerator.tiles.get(cellIndex);
						centerX = (cellX * 800) + 400;
						centerY = (cellY * 480) + 240;
						xStart = centerX - (towerWidth / 2);
						yStart = centerY - (towerHeight / 2);
						secondTowers[index].posX = (int)xStart;
						secondTowers[index].posY = (int)yStart;
						xStart = centerX - 60f;
						xStart += 5f;
						yStart = centerY - 55f;
						secondTowers[index].left.posX = xStart;
						secondTowers[index].left.posY = yStart;
						secondTowers[index].right.posX = xStart;
						secondTowers[index].right.posY = yStart;
						secondTowers[index].left.show();
						secondTowers[index].right.show();					
						cell.dirty = true;
						cell.added.add(secondTowers[index]);
						cell.added.add(secondTowers[index].left);
						cell.added.add(secondTowers[index].right);
						secondTowers[index].bC = false;
						secondTowers[index].listener.visible = true;
						secondTowers[index].listener.bC = false;
						
						selectedIndex = index;
						
						for (towerLevel = 0; towerLevel < secondTowerLevels[index]; ++towerLevel)
							applyUpgrade(false, true, towerLevel);
					}											
				}
				catch (Exception e) {};				
			}
			else if (MapGenerator.saveStreamReader != null)
			{
				try
				{
					towerCount = MapGenerator.saveStreamReader.read();
					
					for (index = 0; index < towerCount; ++index)
					{
						archerTowers[index].cellX = MapGenerator.saveStreamReader.read();
						archerTowers[index].cellY = MapGenerator.saveStreamReader.read();
						archerTowers[index].health = MapGenerator.saveStreamReader.read();
						towerLevels[index] = MapGenerator.saveStreamReader.read();
						cellX = archerTowers[index].cellX;
						cellY = archerTowers[index].cellY;					
						cellIndex = (cellY * MapGenerator.columns) + cellX;					
						cell = (Grid)MapGenerator.tiles.get(cellIndex);
						centerX = (cellX * 800) + 400;
						centerY = (cellY * 480) + 240;
						xStart = centerX - (towerWidth / 2);
						yStart = centerY - (towerHeight / 2);
						archerTowers[index].posX = (int)xStart;
						archerTowers[index].posY = (int)yStart;
						xStart = centerX - 60f;
						xStart += 5f;
						yStart = centerY - 55f;
						archerTowers[index].left.posX = xStart;
						archerTowers[index].left.posY = yStart;
						archerTowers[index].right.posX = xStart;
						archerTowers[index].right.posY = yStart;
						archerTowers[index].left.show();
						archerTowers[index].right.show();					
						cell.dirty = true;
						cell.added.add(archerTowers[index]);
						cell.added.add(archerTowers[index].left);
						cell.added.add(archerTowers[index].right);
						archerTowers[index].bC = false;
						archerTowers[index].listener.visible = true;
						archerTowers[index].listener.bC = false;
						
						selectedIndex = index;
						
						for (towerLevel = 0; towerLevel < towerLevels[index]; ++towerLevel)
							applyUpgrade(true, true, towerLevel);
					}

					secondTowerCount = MapGenerator.saveStreamReader.read();					
					
					for (index = 0; index < secondTowerCount; ++index)
					{
						secondTowers[index].cellX = MapGenerator.saveStreamReader.read();
						secondTowers[index].cellY = MapGenerator.saveStreamReader.read();
						secondTowers[index].health = MapGenerator.saveStreamReader.read();
						secondTowerLevels[index] = MapGenerator.saveStreamReader.read();
						cellX = secondTowers[index].cellX;
						cellY = secondTowers[index].cellY;					
						cellIndex = (cellY * MapGenerator.columns) + cellX;					
						cell = (Grid)MapGenerator.tiles.get(cellIndex);
						centerX = (cellX * 800) + 400;
						centerY = (cellY * 480) + 240;
						xStart = centerX - (towerWidth / 2);
						yStart = centerY - (towerHeight / 2);
						secondTowers[index].posX = (int)xStart;
						secondTowers[index].posY = (int)yStart;
						xStart = centerX - 60f;
						xStart += 5f;
						yStart = centerY - 55f;
						secondTowers[index].left.posX = xStart;
						secondTowers[index].left.posY = yStart;
						secondTowers[index].right.posX = xStart;
						secondTowers[index].right.posY = yStart;
						secondTowers[index].left.show();
						secondTowers[index].right.show();					
						cell.dirty = true;
						cell.added.add(secondTowers[index]);
						cell.added.add(secondTowers[index].left);
						cell.added.add(secondTowers[index].right);
						secondTowers[index].bC = false;
						secondTowers[index].listener.visible = true;
						secondTowers[index].listener.bC = false;
						
						selectedIndex = index;
						
						for (towerLevel = 0; towerLevel < secondTowerLevels[index]; ++towerLevel)
							applyUpgrade(false, true, towerLevel);
					}							
				}
				catch (Exception e) {};					
			}
		}
	}

	/**
	 * Sets bC on every placed second-set tower and its strips, hides their listeners and sets bC
	 * on all three icons of each slot, whatever the slot's level, reversing the changes made by
	 * hideTower.
	 */
	public static void showAllTowers()
	{
		int towerIndex = 0;
		int iconIndex = 0;
		
		for (towerIndex = 0; towerIndex < secondTowerCount; ++towerIndex)
		{
			secondTowers[towerIndex].bC = true;
			secondTowers[towerIndex].left.bC = true;
			secondTowers[towerIndex].right.bC = true;
			secondTowers[towerIndex].listener.visible = false;
			secondTowers[towerIndex].listener.bC = true;
			
			if (towerIndex == 0)
			{
				for (iconIndex = 0; iconIndex < 3; ++iconIndex)
					secondIcons0[iconIndex].bC = true;			
			}
			else if (towerIndex == 1)
			{
				for (iconIndex = 0; iconIndex < 3; ++iconIndex)
					secondIcons1[iconIndex].bC = true;	
			}
			else if (towerIndex == 2)
			{
				for (iconIndex = 0; iconIndex < 3; ++iconIndex)
					secondIcons2[iconIndex].bC = true;	
			}
			else if (towerIndex == 3)
			{
				for (iconIndex = 0; iconIndex < 3; ++iconIndex)
					secondIcons3[iconIndex].bC = true;	
			}		
		}
	}
	
	/**
	 * Frees every tower, icon and overlay through o() and nulls each reference, so a second call
	 * skips them. After this, update and the dialogs would fail on the nulled arrays until
	 * initialize runs again.
	 */
	public static void disposeTowers()
	{
		for (int index = 0; index < maxTowers; ++index)
		{
			if (archerTowers[index] != null)
			{
				archerTowers[index].o();
				archerTowers[index] = null;
			}
			
			if (index == 0)
			{
				for (int iconIndex = 0; iconIndex < 3; ++iconIndex)
				{
					if (archerIcons0[iconIndex] != null)
					{
						archerIcons0[iconIndex].o();
						archerIcons0[iconIndex] = null;
					}
				}
			}
			else if (index == 1)
			{
				for (int iconIndex = 0; iconIndex < 3; ++iconIndex)
				{
					if (archerIcons1[iconIndex] != null)
					{
						archerIcons1[iconIndex].o();
						archerIcons1[iconIndex] = null;
					}
				}				
			}
			else if (index == 2)
			{
				for (int iconIndex = 0; iconIndex < 3; ++iconIndex)
				{
					if (archerIcons2[iconIndex] != null)
					{
						archerIcons2[iconIndex].o();
						archerIcons2[iconIndex] = null;
					}
				}					
			}
			else if (index == 3)
			{
				for (int iconIndex = 0; iconIndex < 3; ++iconIndex)
				{
					if (archerIcons3[iconIndex] != null)
					{
						archerIcons3[iconIndex].o();
						archerIcons3[iconIndex] = null;
					}
				}					
			}
			
			if (secondTowers[index] != null)
			{
				secondTowers[index].o();
				secondTowers[index] = null;
			}

			if (index == 0)
			{
				for (int iconIndex = 0; iconIndex < 3; ++iconIndex)
				{
					if (secondIcons0[iconIndex] != null)
					{
						secondIcons0[iconIndex].o();
						secondIcons0[iconIndex] = null;
					}
				}
			}
			else if (index == 1)
			{
				for (int iconIndex = 0; iconIndex < 3; ++iconIndex)
				{
					if (secondIcons1[iconIndex] != null)
					{
						secondIcons1[iconIndex].o();
						secondIcons1[iconIndex] = null;
					}
				}					
			}
			else if (index == 2)
			{
				for (int iconIndex = 0; iconIndex < 3; ++iconIndex)
				{
					if (secondIcons2[iconIndex] != null)
					{
						secondIcons2[iconIndex].o();
						secondIcons2[iconIndex] = null;
					}
				}	
			}
			else if (index == 3)
			{
				for (int iconIndex = 0; iconIndex < 3; ++iconIndex)
				{
					if (secondIcons3[iconIndex] != null)
					{
						secondIcons3[iconIndex].o();
						secondIcons3[iconIndex] = null;
					}
				}					
			}			
		}
		
		if (placeRange != null)
		{
			placeRange.o();
			placeRange = null;			
		}
		
		if (placeMarker != null)
		{
			placeMarker.o();
			placeMarker = null;			
		}
		
		// Clearing the engine makes handlePlacementTap skip its scroll check until a new instance
		// is constructed.
		game = null;
		System.gc();
	}
	
	/**
	 * Answers a tap on the build spot, the cell of the first entry in MapGenerator.sprites. With
	 * justCheck it only reports a hit; otherwise it pauses the engine and shows a build dialog
	 * whose Yes button opens the placement preview. It returns false when the game has ended,
	 * placement is already open, that sprite is off screen or the tap falls outside the hit box.
	 */
	public static boolean isTapOnTower(float touchX, float touchY, final MainActivity activity, final Engine game, boolean justCheck)
	{
		int changePosX = 0;
		int changePosY = 0;
		Tile tower = null;
		boolean max = false;
		SoundEffect sound = null;
		
		if ((Engine.gameEnded) || (open))
			return false;

		tower = (Tile)MapGenerator.sprites.get(0);
		
		if (!tower.onScreen)
			return false;
		
		// The tap is made relative to that cell's top-left corner, so the hit box below is in
		// cell-local units.
		changePosX = tower.cellX * 800;
		changePosY = tower.cellY * 480;
		touchX = (int)touchX - changePosX;
		touchY = (int)touchY - changePosY;
		
		// The hit box is x 300 to 500 and y 80 to 330 inside the cell, both ends excluded. For a
		// cell at (800, 0), a tap at (1200, 200) becomes (400, 200) and hits.
		if (!((touchX > 300) && (touchX < 500) && (touchY > 80) && (touchY < 330)))
			return false;
		
		if (justCheck)
			return true;
		
		if (MainActivity.featureEnabled)
		{
			sound = SoundBank.heroDialogSound.play();
		    
			if (sound != null)
				sound.setVolume(0.7f);			
		}		
		
		max = (towerCount >= maxTowers) ? true : false;
		// Building needs a free slot and at least buildCost gold. This is final so that the click
		// handler can read it.
		final boolean canBuild = (!max && (ScreenBounds.playerGold >= buildCost)) ? true : false;
		LayoutInflater inflater = (LayoutInflater)activity.getApplicationContext().getSystemService("layout_inflater");
		View layout = inflater.inflate(R.layout.herodialog, (ViewGroup)activity.findViewById(R.id.layout_root));
		TextView text = (TextView)layout.findViewById(R.id.text);
		
		if (max)
		{
			text.setText("Maximum number of archer towers reached.");
		}
		else if (!canBuild)
		{
			text.setText("Not enough gold to build an archer tower.");
		}
		else
		{
			text.setText("Build an archer tower for " + buildCost + " gold?");
		}
		
		// Yes shows the placement; every answer closes the dialog and resumes the game
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface d, int id)
			{
				SoundEffect effect = null;
				
				if (MainActivity.musicEnabled)
				{
					effect = SoundBank.buttonSound.play();
				    
					if (effect != null)
						effect.setVolume(0.7f);
				}
				
				// Only Yes on a buildable dialog opens the preview; OK and No just close it.
				if ((canBuild) && (id == DialogInterface.BUTTON_POSITIVE))
				{
					placeRange.show();
					placeMarker.show();
					HudLayout.exitButton.show();
					open = true;
				}
				
				// cancel() runs the OnCancelListener set below, which dismisses the dialog and
				// resumes the engine, so every button ends with the game running again.
				d.cancel();
				d.dismiss();
				System.gc();
			}
		};
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setView(layout);
	    builder.setIcon(R.drawable.tower);
	    builder.setOnCancelListener(
	    	    new DialogInterface.OnCancelListener()
	    	    {
	    	        public void onCancel(DialogInterface d)
	    	        {
	    	        	d.dismiss();
	    	        	Engine.resumeGame();
	    	        }	    	        
	    	    });	    
	    builder.setTitle("Build archer tower");
	    
	    if (canBuild)
	    {
		    builder.setPositiveButton("Yes", answer);
		    builder.setNegativeButton("No", answer);
	    }
	    else
	    {
		    builder.setPositiveButton("OK", answer);
	    }
	    
	    // The engine is paused before the dialog appears; only the cancel path resumes it.
	    Engine.pauseEngine();
	    builder.create().show();
	    System.gc();
	 	
		return true;
	}
	
	/**
	 * Finds the archer tower under a tap and, unless justCheck is set, pauses the engine and shows
	 * its upgrade dialog. The dialog can be a price offer, a lack-of-gold notice or a fully
	 * upgraded notice. selectedIndex and selectedCost are left set for the Yes handler, which
	 * applies the upgrade through applyUpgrade.
	 */
	public static boolean handleTouch(float touchX, float touchY, final MainActivity activity, final Engine game, boolean justCheck)
	{
		int screenX = 0;
		int screenY = 0;
		Tile tower = null;
		int towerIndex = 0;
		boolean max = false;
		boolean canUpgrade = false;
		int nextLevel = 0;
		SoundEffect sound = null;
		
		if (Engine.gameEnded)
			return false;
		
		// Cleared first so that a miss returns false and no earlier selection survives.
		selectedIndex = -1;
		
		// All four slots are scanned, placed or not, and each is skipped unless its tower is on
		// screen; the first hit wins.
		for (towerIndex = 0; towerIndex < maxTowers; ++towerIndex)
		{
			tower = archerTowers[towerIndex];

			if (!tower.onScreen)
				continue;
			
			screenX = tower.cellX * 800;
			screenY = tower.cellY * 480;
			screenX = (int)touchX - screenX;
			screenY = (int)touchY - screenY;
			
			// The hit box is x 280 to 510 and y 100 to 310 inside the tower's cell, a little wider
			// and shorter than the build spot's box.
			if ((screenX > 280) && (screenX < 510) && (screenY > 100) && (screenY < 310))
			{
				selectedIndex = towerIndex;
				break;
			}
		}

		if (selectedIndex == -1)
			return false;
		
		if (justCheck)
			return (selectedIndex != -1) ? true : false;
		
		if (MainActivity.featureEnabled)
		{
			sound = SoundBank.heroDialogSound.play();
		    
			if (sound != null)
				sound.setVolume(0.7f);			
		}		
		
		// A tower at level 3 gives nextLevel 4, which reaches maxLevel and counts as fully
		// upgraded.
		nextLevel = towerLevels[selectedIndex] + 1;
		max = (nextLevel < maxLevel) ? false : true;
		
		if (!max)
		{
			// The -1 is replaced for next levels 1 to 3, which are all the cases that reach here.
			selectedCost = -1;
			
			if (nextLevel == 1)
			{
				selectedCost = upgradeCosts[0];
			}
			else if (nextLevel == 2)
			{
				selectedCost = upgradeCosts[1];
			}
			else if (nextLevel == 3)
			{
				selectedCost = upgradeCosts[2];
			}
		}
		
		// When the tower is at maximum, canUpgrade comes out true, but the dialog still shows the
		// fully upgraded text and a lone OK, because both checks below test max first.
		canUpgrade = (!max && (ScreenBounds.playerGold < selectedCost)) ? false : true;
		LayoutInflater inflater = (LayoutInflater)activity.getApplicationContext().getSystemService("layout_inflater");
		View layout = inflater.inflate(R.layout.herodialog, (ViewGroup)activity.findViewById(R.id.layout_root));
		TextView text = (TextView)layout.findViewById(R.id.text);
		
		if (max)
		{
			text.setText("This archer tower is fully upgraded.");
		}
		else if (!canUpgrade)
		{
			text.setText("You need " + selectedCost + " gold to upgrade this archer tower.");
		}
		else
		{
			// Levels are shown counting from 1. A level 0 tower gives nextLevel 1 and the text
			// "level 2 for 50 gold".
			text.setText("Upgrade archer tower to level " + (nextLevel + 1) + " for " + selectedCost + " gold?");
		}
    	
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setView(layout);
	    builder.setIcon(R.drawable.tower);
	    builder.setOnCancelListener(
	    	    new DialogInterface.OnCancelListener()
	    	    {
	    	        public void onCancel(DialogInterface d)
	    	        {
	    	        	d.dismiss();
	    	        	Engine.resumeGame();
	    	        }	    	        
	    	    });	    
	    builder.setTitle("Archer tower");
	    
	    // Yes and No appear only when an upgrade is both possible and affordable; otherwise a
	    // single OK closes the dialog.
	    if ((!max) && (canUpgrade))
	    {
		    builder.setPositiveButton("Yes", 
		    		new DialogInterface.OnClickListener()
		    		{
		    			public void onClick(DialogInterface d, int id)
		    			{
		    				SoundEffect effect = null;
		    				
		    				if (MainActivity.musicEnabled)
		    				{
		    					effect = SoundBank.buttonSound.play();
		    				    
		    					if (effect != null)
		    						effect.setVolume(0.7f);
		    				}
		    				
		    				// The upgrade uses the selectedIndex and selectedCost this call
		    				// stored, so they must still hold those values when Yes is tapped.
		    				applyUpgrade(true, false, -1);
		    				// As in the build dialog, cancel() runs the OnCancelListener, which
		    				// resumes the engine paused below.
		    				d.cancel();
		    				d.dismiss();
		    				System.gc();
		    			}
		    		});
		    
		    builder.setNegativeButton("No",
		    		new DialogInterface.OnClickListener()
		    		{
		    			public void onClick(DialogInterface d, int id)
		    			{
		    				SoundEffect effect = null;
		    				
		    				if (MainActivity.musicEnabled)
		    				{
		    					effect = SoundBank.buttonSound.play();
		    				    
		    					if (effect != null)
		    						effect.setVolume(0.7f);
		    				}
		    				
			    			d.cancel();
			    			d.dismiss();
		    				System.gc();
		    			}
		    		});
	    }
	    else
	    {
		    builder.setPositiveButton("OK",
		    		new DialogInterface.OnClickListener()
		    		{
		    			public void onClick(DialogInterface d, int id)
		    			{
		    				SoundEffect effect = null;
		    				
		    				if (MainActivity.musicEnabled)
		    				{
		    					effect = SoundBank.buttonSound.play();
		    				    
		    					if (effect != null)
		    						effect.setVolume(0.7f);
		    				}
		    				
			    			d.cancel();
			    			d.dismiss();
		    				System.gc();		    				
		    			}
		    		});	    	
	    }
	    
	    // The engine is paused before the dialog appears and resumes when any button cancels it.
	    Engine.pauseEngine();
	    builder.create().show();
	    System.gc();
	 	
		return true;		
	}
}
