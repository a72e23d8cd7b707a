/*
 * Creates enemy units on the level grid and pairs them with nearby soldier and cleric units for
 * targeting, keeping every unit in static arrays indexed by spawn slot. The constructor resets the
 * kinds and allocates the scratch buffers. load then picks the two unit kinds and the per-slot
 * data, either from a save reader or at random. spawnWave builds the sprites through spawnUnit,
 * which reads primaryKind and secondaryKind to choose textures. updateTargets compares each army
 * unit against each spawned unit to show trackers and assign targets both ways, and releaseIdle
 * disables restored units whose paused flag is clear.
 */
package com.game.spawn;

import com.android.storm.GameTextures;
import com.android.storm.GameScene;
import com.android.storm.MainActivity;
import com.game.core.control.UnitController;
import com.game.core.board.BoardScreen;
import com.game.core.board.SpritePool;
import com.game.core.army.ArmyManager;
import com.game.effect.TrackingSprite;
import com.game.effect.EffectManager;
import com.game.grid.GridState;
import com.game.grid.LevelBuilder;
import com.game.sprite.ControlSprite;
import com.game.sprite.LinkedSprite;

import java.util.ArrayList;

public final class Spawner
{
	/**
	 * Every array below takes its length from this value when the class initializes. load later
	 * reassigns it from save data, and both the loops in load and the saved-game branch of
	 * spawnWave run up to the new value.
	 */
	private static int capacity = 20;
	/**
	 * Holds one kind per slot: -1 after the constructor, otherwise 0 to 2 for a new game.
	 * spawnWave reads kinds[spawnCount] as a group's kind and writes it back into every member's
	 * slot.
	 */
	public static int[] kinds = new int[capacity];
	/**
	 * Counts the filled entries of spawned. spawnWave resets it to 0, and updateTargets and
	 * releaseIdle loop up to it.
	 */
	public static int spawnCount = 0;
	/**
	 * The kind equal to primaryKind gets the monster texture set in spawnUnit, and the kind equal
	 * to secondaryKind gets the alt set; for a new game load makes the two differ.
	 */
	public static int primaryKind = -1;
	public static int secondaryKind = -1;
	/**
	 * Scratch buffer for updateTargets holding the moveCount of nearby units sorted by ascending
	 * distance, parallel to nearestDist. The constructor allocates both with 32 entries, so a
	 * Spawner must be constructed before updateTargets runs.
	 */
	private static int[] nearest;
	private static float[] nearestDist;
	/**
	 * Stores sprites in creation order; in the saved-game path of spawnWave an entry's index
	 * matches its slot in kinds, posX, delays and paused.
	 */
	public static final BoardScreen[] spawned = new BoardScreen[capacity];
	/**
	 * When true, updateTargets shows every live spawned unit's tracker regardless of distance and
	 * skips soldier pairing, and it keeps every visible, live cleric in its pass.
	 */
	public static boolean aggressive = false;

	/**
	 * Per-slot save data filled by load and consumed only by the saved-game branch of spawnWave.
	 * There delays becomes speedX, and paused decides which slots releaseIdle disables.
	 */
	private static float[] posX = new float[capacity];
	private static float[] posY = new float[capacity];
	private static int[] columns = new int[capacity];
	private static int[] rows = new int[capacity];
	private static int[] delays = new int[capacity];
	private static boolean[] paused = new boolean[capacity];

	/**
	 * Resets shared static state rather than per-instance state: every kind slot becomes -1, both
	 * kinds are cleared, and the nearest buffers are reallocated.
	 */
	public Spawner()
	{
		for (int index = 0; index < capacity; index++)
		{
			kinds[index] = -1;
		}

		nearest = new int[32];
		nearestDist = new float[32];
		primaryKind = -1;
		secondaryKind = -1;
	}

	public static void load()
	{
		// A saved game reads values in a fixed order from whichever reader is set, trying the
		// buffered reader first. Each read() yields one character code, so each value lies in
		// 0..65535, or is -1 at the end of the stream. Any exception is swallowed, which leaves
		// the fields read so far in place.
		if (MainActivity.loadSavedGame)
		{
			if (LevelBuilder.saveBufferedReader != null)
			{
				try
				{
					// The record order is primary kind, secondary kind and slot count, then for
					// each slot its kind, x, y, column, row, delay and paused flag; the x and y
					// values widen from int to float.
					primaryKind = LevelBuilder.saveBufferedReader.read();
					secondaryKind = LevelBuilder.saveBufferedReader.read();

					capacity = LevelBuilder.saveBufferedReader.read();

					for (int index = 0; index < capacity; index++)
					{
						kinds[index] = LevelBuilder.saveBufferedReader.read();

						posX[index] = LevelBuilder.saveBufferedReader.read();
						posY[index] = LevelBuilder.saveBufferedReader.read();

						columns[index] = LevelBuilder.saveBufferedReader.read();
						rows[index] = LevelBuilder.saveBufferedReader.read();

						delays[index] = LevelBuilder.saveBufferedReader.read();

						// Only a stored 0 means not paused, so any other value, including -1 at
						// the end of the stream, sets the flag.
						if (LevelBuilder.saveBufferedReader.read() == 0)
						{
							paused[index] = false;
						}
						else
						{
							paused[index] = true;
						}
					}
				}
				catch (Exception e)
				{
				}
			}
			else if (LevelBuilder.saveStreamReader != null)
			{
				try
				{
					primaryKind = LevelBuilder.saveStreamReader.read();
					secondaryKind = LevelBuilder.saveStreamReader.read();

					capacity = LevelBuilder.saveStreamReader.read();

					for (int index = 0; index < capacity; index++)
					{
						kinds[index] = LevelBuilder.saveStreamReader.read();

						posX[index] = LevelBuilder.saveStreamReader.read();
						posY[index] = LevelBuilder.saveStreamReader.read();

						columns[index] = LevelBuilder.saveStreamReader.read();
						rows[index] = LevelBuilder.saveStreamReader.read();

						delays[index] = LevelBuilder.saveStreamReader.read();

						if (LevelBuilder.saveStreamReader.read() == 0)
						{
							paused[index] = false;
						}
						else
						{
							paused[index] = true;
						}
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			primaryKind = GameScene.random.nextInt(3);

			secondaryKind = GameScene.random.nextInt(3);

			// Resolves a clash by moving to the next kind with wraparound: if both draws give 2,
			// secondaryKind becomes 3 and then wraps to 0, so the two kinds always differ.
			if (secondaryKind == primaryKind)
			{
				secondaryKind++;

				if (secondaryKind >= 3) secondaryKind = 0;
			}

			// Each slot independently gets a 50% chance of either kind, because nextInt(100) < 50
			// holds for the values 0..49.
			for (int index = 0; index < capacity; index++)
			{
				if (GameScene.random.nextInt(100) < 50)
				{
					kinds[index] = primaryKind;
				}
				else
				{
					kinds[index] = secondaryKind;
				}
			}
		}
	}

	/**
	 * Takes a 96x96 sprite from pool group 3, attaches a new UnitController, applies per-kind
	 * timings and textures, then sets physics constants and a selection overlay. It stores the
	 * sprite at spawned[spawnCount] without advancing the count, so every caller increments
	 * spawnCount right after the call.
	 */
	private static void spawnUnit(int posX, int posY, int col, int row, int kind)
	{
		BoardScreen sprite = SpritePool.obtainSprite(3, -1, posX, posY, 96, 96, GameTextures.monsterIdleDownRight);
		sprite.controller = new UnitController(sprite);

		int touchY, stance, animTimer, pulseTimer, fadeTimer, frameCounter;

		// Kinds 0 and 1 differ only in fadeTimer (17 against 13), kind 2 has a shorter stance and
		// animTimer, and any other kind gets zeros for all six values.
		if (kind == 0)
		{
			touchY = 9;
			stance = 9;
			animTimer = 13;
			pulseTimer = 9;
			fadeTimer = 17;
			frameCounter = 8;
		}
		else if (kind == 1)
		{
			touchY = 9;
			stance = 9;
			animTimer = 13;
			pulseTimer = 9;
			fadeTimer = 13;
			frameCounter = 8;
		}
		else if (kind == 2)
		{
			touchY = 9;
			stance = 6;
			animTimer = 9;
			pulseTimer = 9;
			fadeTimer = 12;
			frameCounter = 8;
		}
		else
		{
			touchY = 0;
			stance = 0;
			animTimer = 0;
			pulseTimer = 0;
			fadeTimer = 0;
			frameCounter = 0;
		}

		// If kind matches neither primaryKind nor secondaryKind, for example -1, no texture slot
		// or timing is assigned and only the shared setup below applies.
		if (kind == primaryKind)
		{
			// The 48 slots form six groups of eight directions (idle, walk, move, attack, flinch,
			// dead). One of the six per-kind values is stored next to each group.
			sprite.touchY = touchY;
			sprite.spriteSlot05 = GameTextures.monsterIdleUpLeft;
			sprite.spriteSlot06 = GameTextures.monsterIdleDownLeft;
			sprite.spriteSlot07 = GameTextures.monsterIdleUpRight;
			sprite.spriteSlot08 = GameTextures.monsterIdleDownRight;
			sprite.spriteSlot01 = GameTextures.monsterIdleLeft;
			sprite.spriteSlot02 = GameTextures.monsterIdleRight;
			sprite.spriteSlot03 = GameTextures.monsterIdleDown;
			sprite.spriteSlot04 = GameTextures.monsterIdleUp;
			sprite.slotCount = 8;

			sprite.spriteSlot09 = GameTextures.monsterWalkLeft;
			sprite.spriteSlot10 = GameTextures.monsterWalkRight;
			sprite.spriteSlot11 = GameTextures.monsterWalkDown;
			sprite.spriteSlot12 = GameTextures.monsterWalkUp;
			sprite.spriteSlot13 = GameTextures.monsterWalkUpLeft;
			sprite.spriteSlot14 = GameTextures.monsterWalkDownLeft;
			sprite.spriteSlot15 = GameTextures.monsterWalkUpRight;
			sprite.spriteSlot16 = GameTextures.monsterWalkDownRight;
			sprite.frameCounter = frameCounter;

			sprite.spriteSlot17 = GameTextures.monsterMoveLeft;
			sprite.spriteSlot18 = GameTextures.monsterMoveRight;
			sprite.spriteSlot19 = GameTextures.monsterMoveDown;
			sprite.spriteSlot20 = GameTextures.monsterMoveUp;
			sprite.spriteSlot21 = GameTextures.monsterMoveUpLeft;
			sprite.spriteSlot22 = GameTextures.monsterMoveDownLeft;
			sprite.spriteSlot23 = GameTextures.monsterMoveUpRight;
			sprite.spriteSlot24 = GameTextures.monsterMoveDownRight;
			sprite.animTimer = animTimer;

			sprite.spriteSlot25 = GameTextures.monsterAttackLeft;
			sprite.spriteSlot26 = GameTextures.monsterAttackRight;
			sprite.spriteSlot27 = GameTextures.monsterAttackDown;
			sprite.spriteSlot28 = GameTextures.monsterAttackUp;
			sprite.spriteSlot29 = GameTextures.monsterAttackUpLeft;
			sprite.spriteSlot30 = GameTextures.monsterAttackDownLeft;
			sprite.spriteSlot31 = GameTextures.monsterAttackUpRight;
			sprite.spriteSlot32 = GameTextures.monsterAttackDownRight;
			sprite.controller.attackStance = stance;

			sprite.pulseTimer = pulseTimer;
			sprite.spriteSlot33 = GameTextures.monsterFlinchLeft;
			sprite.spriteSlot34 = GameTextures.monsterFlinchRight;
			sprite.spriteSlot35 = GameTextures.monsterFlinchDown;
			sprite.spriteSlot36 = GameTextures.monsterFlinchUp;
			sprite.spriteSlot37 = GameTextures.monsterFlinchUpLeft;
			sprite.spriteSlot38 = GameTextures.monsterFlinchDownLeft;
			sprite.spriteSlot39 = GameTextures.monsterFlinchUpRight;
			sprite.spriteSlot40 = GameTextures.monsterFlinchDownRight;

			sprite.fadeTimer = fadeTimer;
			sprite.spriteSlot41 = GameTextures.monsterDeadLeft;
			sprite.spriteSlot42 = GameTextures.monsterDeadRight;
			sprite.spriteSlot43 = GameTextures.monsterDeadDown;
			sprite.spriteSlot44 = GameTextures.monsterDeadUp;
			sprite.spriteSlot45 = GameTextures.monsterDeadUpLeft;
			sprite.spriteSlot46 = GameTextures.monsterDeadDownLeft;
			sprite.spriteSlot47 = GameTextures.monsterDeadUpRight;
			sprite.spriteSlot48 = GameTextures.monsterDeadDownRight;
		}
		else if (kind == secondaryKind)
		{
			sprite.touchY = touchY;
			sprite.spriteSlot05 = GameTextures.altMonsterIdleUpLeft;
			sprite.spriteSlot06 = GameTextures.altMonsterIdleDownLeft;
			sprite.spriteSlot07 = GameTextures.altMonsterIdleUpRight;
			sprite.spriteSlot08 = GameTextures.altMonsterIdleDownRight;
			sprite.spriteSlot01 = GameTextures.altMonsterIdleLeft;
			sprite.spriteSlot02 = GameTextures.altMonsterIdleRight;
			sprite.spriteSlot03 = GameTextures.altMonsterIdleDown;
			sprite.spriteSlot04 = GameTextures.altMonsterIdleUp;
			sprite.slotCount = 8;

			sprite.spriteSlot09 = GameTextures.altMonsterWalkLeft;
			sprite.spriteSlot10 = GameTextures.altMonsterWalkRight;
			sprite.spriteSlot11 = GameTextures.altMonsterWalkDown;
			sprite.spriteSlot12 = GameTextures.altMonsterWalkUp;
			sprite.spriteSlot13 = GameTextures.altMonsterWalkUpLeft;
			sprite.spriteSlot14 = GameTextures.altMonsterWalkDownLeft;
			sprite.spriteSlot15 = GameTextures.altMonsterWalkUpRight;
			sprite.spriteSlot16 = GameTextures.altMonsterWalkDownRight;
			sprite.frameCounter = frameCounter;

			sprite.spriteSlot17 = GameTextures.altMonsterMoveLeft;
			sprite.spriteSlot18 = GameTextures.altMonsterMoveRight;
			sprite.spriteSlot19 = GameTextures.altMonsterMoveDown;
			sprite.spriteSlot20 = GameTextures.altMonsterMoveUp;
			sprite.spriteSlot21 = GameTextures.altMonsterMoveUpLeft;
			sprite.spriteSlot22 = GameTextures.altMonsterMoveDownLeft;
			sprite.spriteSlot23 = GameTextures.altMonsterMoveUpRight;
			sprite.spriteSlot24 = GameTextures.altMonsterMoveDownRight;
			sprite.animTimer = animTimer;

			sprite.spriteSlot25 = GameTextures.altMonsterAttackLeft;
			sprite.spriteSlot26 = GameTextures.altMonsterAttackRight;
			sprite.spriteSlot27 = GameTextures.altMonsterAttackDown;
			sprite.spriteSlot28 = GameTextures.altMonsterAttackUp;
			sprite.spriteSlot29 = GameTextures.altMonsterAttackUpLeft;
			sprite.spriteSlot30 = GameTextures.altMonsterAttackDownLeft;
			sprite.spriteSlot31 = GameTextures.altMonsterAttackUpRight;
			sprite.spriteSlot32 = GameTextures.altMonsterAttackDownRight;
			sprite.controller.attackStance = stance;

			sprite.pulseTimer = pulseTimer;
			sprite.spriteSlot33 = GameTextures.altMonsterFlinchLeft;
			sprite.spriteSlot34 = GameTextures.altMonsterFlinchRight;
			sprite.spriteSlot35 = GameTextures.altMonsterFlinchDown;
			sprite.spriteSlot36 = GameTextures.altMonsterFlinchUp;
			sprite.spriteSlot37 = GameTextures.altMonsterFlinchUpLeft;
			sprite.spriteSlot38 = GameTextures.altMonsterFlinchDownLeft;
			sprite.spriteSlot39 = GameTextures.altMonsterFlinchUpRight;
			sprite.spriteSlot40 = GameTextures.altMonsterFlinchDownRight;

			sprite.fadeTimer = fadeTimer;
			sprite.spriteSlot41 = GameTextures.altMonsterDeadLeft;
			sprite.spriteSlot42 = GameTextures.altMonsterDeadRight;
			sprite.spriteSlot43 = GameTextures.altMonsterDeadDown;
			sprite.spriteSlot44 = GameTextures.altMonsterDeadUp;
			sprite.spriteSlot45 = GameTextures.altMonsterDeadUpLeft;
			sprite.spriteSlot46 = GameTextures.altMonsterDeadDownLeft;
			sprite.spriteSlot47 = GameTextures.altMonsterDeadUpRight;
			sprite.spriteSlot48 = GameTextures.altMonsterDeadDownRight;
		}

		sprite.reset();
		sprite.setGridPosition(col, row);
		sprite.scaleX = 1.0f;
		sprite.scaleY = 0.5f;
		sprite.angle = 0.0f;
		sprite.layer = 2;
		sprite.dimAlpha = 0.8f;

		// updateTargets and releaseIdle later read EffectManager.effects at this sprite's
		// trackIndex and cast the entry to TrackingSprite.
		EffectManager.addEffect(sprite, true, true, false);

		// nextInt(41) gives 0..40 and the clamp lifts 0..19 to 20, so accelX ends in 20..40, with
		// 20 taking 21 of the 41 outcomes.
		sprite.accelX = GameScene.random.nextInt(41);

		if (sprite.accelX < 20) sprite.accelX = 20;

		sprite.minAngle = 200;
		sprite.turnRate = 0.014f;
		sprite.maxSpeed = 180;
		sprite.friction = 0.028f;
		sprite.gravity = 0.028f;
		sprite.jumpHeight = 120;
		sprite.jumpDistance = 120;

		// Difficulty 0 gives a base of 200 and difficulty 2 gives 400; any other difficulty keeps
		// 300. The saved-game branch of spawnWave overwrites this value with the slot's delay.
		sprite.speedX = 300;

		if (MainActivity.difficulty == 0) sprite.speedX -= 100;
		else if (MainActivity.difficulty == 2) sprite.speedX += 100;

		sprite.controller.minDelay = 10;
		sprite.controller.delayRange = 14;

		sprite.logDivisor = 15;
		sprite.comboCount = 15;
		sprite.phaseCount = 2;

		// The selection overlay goes to game layer 3 but starts invisible and hidden, drawn offset
		// by 14 and 36 from the unit.
		sprite.topOverlay = new ControlSprite(72, 72);
		sprite.topOverlay.setFrame(GameTextures.selectionEffect);
		sprite.topOverlay.setScale(0.5f);
		sprite.topOverlay.setAngle(0.0f);
		sprite.topOverlay.setDimAlpha(0.5f);
		sprite.topOverlay.opacity = 0.9f;
		sprite.topOverlay.visible = false;
		sprite.topOverlay.hidden = true;
		MainActivity.game.addSprite(3, sprite.topOverlay);
		sprite.topOverlay.startAnimation(2, 200L, true);
		sprite.topOffsetX = 14.0f;
		sprite.topOffsetY = 36.0f;

		// Writing at spawnCount assumes the caller keeps spawnCount below the length of spawned.
		spawned[spawnCount] = sprite;
	}

	/**
	 * Runs a soldier pass and then a cleric pass over the spawned units. Each pass builds a
	 * distance-sorted list of live units within 676 (26*26) and pairs units both ways. A spawned
	 * unit targets an army unit with targetId 0, and an army unit targets a spawned unit with
	 * targetId 3. The controller cooldown counts how many partners have been matched to a unit.
	 */
	public static void updateTargets()
	{
		ArrayList effectList = EffectManager.effects;

		BoardScreen[] soldierGroup = ArmyManager.soldierUnits;
		// the first soldier that gets handled also resets the targeting state of every spawned unit
		boolean fullUpdate = true;

		for (BoardScreen soldier : soldierGroup)
		{
			int moveCount = soldier.moveCount;
			UnitController soldierCtrl = soldier.controller;
			float soldierX = soldier.screenX;
			float soldierY = soldier.screenY;

			if (soldier.visible == false || soldierCtrl.state == 3) continue;

			// Only the first spawnCount distances are reset to 4096 (64*64), the value that also
			// marks a spawned unit as untargeted.
			for (int index = 0; index < spawnCount; index++)
			{
				nearestDist[index] = 64.0f * 64.0f;
			}

			int nearestCount = 0;

			for (int index = 0; index < spawnCount; index++)
			{
				BoardScreen spawnedUnit = spawned[index];
				int unitMoveCount = spawnedUnit.moveCount;
				UnitController unitCtrl = spawnedUnit.controller;
				TrackingSprite track = (TrackingSprite) effectList.get(spawnedUnit.trackIndex);

				// This block runs before the visibility test below, so units that get skipped are
				// still hidden and untargeted. The show steps later unhide only units that are
				// near some soldier. Because fullUpdate is cleared only in the non-aggressive
				// branch, with aggressive set this reset repeats for every soldier.
				if (fullUpdate)
				{
					track.visible = false;
					track.hidden = true;

					unitCtrl.cooldown = 0;
					unitCtrl.targetIndex = -1;
					unitCtrl.targetId = -1;
					unitCtrl.targetDistance = 64.0f * 64.0f;

					spawnedUnit.hidden = true;
					unitCtrl.attackEnabled = false;
					unitCtrl.targetGroup = -1;
					unitCtrl.spriteWidth = 32;
					unitCtrl.spriteHeight = 32;
					unitCtrl.fromEnemyBase = false;
				}

				// Units that are visible but in state 3 are not ranked. One within 676 of this
				// soldier is unhidden while its tracker stays hidden.
				if (spawnedUnit.visible == false || unitCtrl.state == 3)
				{
					if (spawnedUnit.visible && unitCtrl.state == 3)
					{
						float diffX = soldierX - spawnedUnit.screenX;
						float diffY = soldierY - spawnedUnit.screenY;

						if (diffX < 0.0f) diffX = -diffX;
						if (diffY < 0.0f) diffY = -diffY;

						if ((diffX + diffY) < ((float)(26 * 26)))
						{
							spawnedUnit.hidden = false;
						}
					}

					continue;
				}

				// Manhattan distance between the soldier and the spawned unit
				float diffX = soldierX - spawnedUnit.screenX;
				float diffY = soldierY - spawnedUnit.screenY;

				if (diffX < 0.0f) diffX = -diffX;
				if (diffY < 0.0f) diffY = -diffY;

				float dist = diffX + diffY;

				// For example, with list distances [100, 300] and a new dist of 200, insertIdx is
				// 1 and the 300 entry shifts to index 2, giving [100, 200, 300]. Because the test
				// uses <=, a tie goes ahead of the equal entry.
				if (dist < ((float)(26 * 26)))
				{
					track.visible = true;
					track.hidden = false;
					spawnedUnit.hidden = false;

					// keep the nearest list sorted by ascending distance
					int insertIdx = -1;

					for (int j = 0; j < nearestCount; j++)
					{
						if (dist <= nearestDist[j])
						{
							insertIdx = j;
							break;
						}
					}

					if (insertIdx != -1)
					{
						int shift = nearestCount - insertIdx;
						int src = nearestCount - 1;

						while (shift > 0)
						{
							nearest[src + 1] = nearest[src];
							nearestDist[src + 1] = nearestDist[src];
							src--;
							shift--;
						}

						nearest[insertIdx] = unitMoveCount;
						nearestDist[insertIdx] = dist;
					}
					else
					{
						nearest[nearestCount] = unitMoveCount;
						nearestDist[nearestCount] = dist;
					}

					nearestCount++;
				}
				else
				{
					// Beyond 676, extendedRange shows units out to 1352 (52*26), and otherwise
					// aggressive shows them at any distance; with neither set they stay hidden.
					if (ArmyManager.extendedRange)
					{
						if (dist < ((float)(52 * 26)))
						{
							track.visible = true;
							track.hidden = false;
							spawnedUnit.hidden = false;
						}
					}
					else if (aggressive)
					{
						track.visible = true;
						track.hidden = false;
						spawnedUnit.hidden = false;
					}
				}
			}

			// Pairing happens only when aggressive is false, which is also the only place
			// fullUpdate turns false.
			if (aggressive == false)
			{
				for (int i = 0; i < nearestCount; i++)
				{
					// A sprite's moveCount serves as its index in SpritePool.sprites.
					BoardScreen spawnedUnit = (BoardScreen) SpritePool.sprites.get(nearest[i]);

					// A spawned unit switches to this soldier only if the soldier is within 338
					// (26*13) and closer than its current targetDistance. For example, a unit at
					// 150 from soldier A later finds soldier B at 120 and moves to B, so across
					// both passes it ends on its nearest partner.
					if (nearestDist[i] < ((float)(26 * 13)) && nearestDist[i] < spawnedUnit.controller.targetDistance && spawnedUnit.soundEnabled == false)
					{
						spawnedUnit.controller.targetIndex = moveCount;
						spawnedUnit.controller.targetId = 0;
						spawnedUnit.controller.targetDistance = nearestDist[i];

						if (spawnedUnit.controller.lastTargetIndex != spawnedUnit.controller.targetIndex)
						{
							spawnedUnit.controller.hasOffset = false;
						}

						soldier.controller.cooldown++;
					}

					// The list is ascending, and setting targetIndex ends the -1 test, so the
					// soldier takes the first qualifying unit. A hidden controller must also be
					// within 169 (13*13). With [120, 250] and the first unit's cooldown at 4, a
					// hidden soldier takes neither unit, because 250 is over 169.
					if (soldierCtrl.targetIndex == -1 && soldier.soundEnabled == false && soldier.musicEnabled == false)
					{
						boolean inRange = true;

						if (soldierCtrl.hidden && nearestDist[i] > ((float)(13 * 13)))
						{
							inRange = false;
						}

						if (inRange && nearestDist[i] < ((float)(26 * 13)) && spawnedUnit.controller.cooldown < 4)
						{
							soldierCtrl.targetIndex = nearest[i];
							soldierCtrl.targetId = 3;
							soldierCtrl.targetDistance = nearestDist[i];

							if (soldierCtrl.lastTargetIndex != soldierCtrl.targetIndex)
							{
								soldierCtrl.hasOffset = false;
							}

							spawnedUnit.controller.cooldown++;
						}
					}
				}

				fullUpdate = false;
			}
		}

		// Unlike the soldier pass, there is no reset block, trackers of spawned units are not
		// touched, and pairing runs even when aggressive. A cleric takes part only if it has
		// waitTicks or is attacking, gathering or guarding, unless aggressive is set.
		for (BoardScreen cleric : ArmyManager.clericUnits)
		{
			int moveCount = cleric.moveCount;
			UnitController clericCtrl = cleric.controller;
			float clericX = cleric.screenX;
			float clericY = cleric.screenY;

			if (cleric.visible == false) continue;
			if (clericCtrl.state == 3) continue;
			if (clericCtrl.waitTicks == 0 && clericCtrl.attackEnabled == false && clericCtrl.gathering == false && clericCtrl.guarding == false && aggressive == false) continue;

			for (int index = 0; index < spawnCount; index++)
			{
				nearestDist[index] = 64.0f * 64.0f;
			}

			int nearestCount = 0;

			for (int index = 0; index < spawnCount; index++)
			{
				BoardScreen spawnedUnit = spawned[index];
				UnitController unitCtrl = spawnedUnit.controller;

				if (spawnedUnit.visible == false || unitCtrl.state == 3) continue;

				float diffX = clericX - spawnedUnit.screenX;
				float diffY = clericY - spawnedUnit.screenY;

				if (diffX < 0.0f) diffX = -diffX;
				if (diffY < 0.0f) diffY = -diffY;

				float dist = diffX + diffY;

				if (dist < ((float)(26 * 26)))
				{
					// When aggressive, any unit within 676 shows the cleric's own tracker rather
					// than the spawned unit's tracker.
					if (aggressive)
					{
						TrackingSprite track = (TrackingSprite) effectList.get(cleric.trackIndex);
						track.visible = true;
						track.hidden = false;
						cleric.hidden = false;
					}

					int insertIdx = -1;

					for (int j = 0; j < nearestCount; j++)
					{
						if (dist <= nearestDist[j])
						{
							insertIdx = j;
							break;
						}
					}

					if (insertIdx != -1)
					{
						int shift = nearestCount - insertIdx;
						int src = nearestCount - 1;

						while (shift > 0)
						{
							nearest[src + 1] = nearest[src];
							nearestDist[src + 1] = nearestDist[src];
							src--;
							shift--;
						}

						nearest[insertIdx] = spawnedUnit.moveCount;
						nearestDist[insertIdx] = dist;
					}
					else
					{
						nearest[nearestCount] = spawnedUnit.moveCount;
						nearestDist[nearestCount] = dist;
					}

					nearestCount++;
				}
			}

			// Applies the same pairing rules and thresholds as the soldier loop, with the cleric
			// as the partner.
			for (int i = 0; i < nearestCount; i++)
			{
				BoardScreen spawnedUnit = (BoardScreen) SpritePool.sprites.get(nearest[i]);

				if (nearestDist[i] < ((float)(26 * 13)) && nearestDist[i] < spawnedUnit.controller.targetDistance && spawnedUnit.soundEnabled == false)
				{
					spawnedUnit.controller.targetIndex = moveCount;
					spawnedUnit.controller.targetId = 0;
					spawnedUnit.controller.targetDistance = nearestDist[i];

					if (spawnedUnit.controller.lastTargetIndex != spawnedUnit.controller.targetIndex)
					{
						spawnedUnit.controller.hasOffset = false;
					}

					cleric.controller.cooldown++;
				}

				if (clericCtrl.targetIndex == -1 && cleric.soundEnabled == false && cleric.musicEnabled == false)
				{
					boolean inRange = true;

					if (clericCtrl.hidden && nearestDist[i] > ((float)(13 * 13)))
					{
						inRange = false;
					}

					if (inRange && nearestDist[i] < ((float)(26 * 13)) && spawnedUnit.controller.cooldown < 4)
					{
						clericCtrl.targetIndex = nearest[i];
						clericCtrl.targetId = 3;
						clericCtrl.targetDistance = nearestDist[i];

						if (clericCtrl.lastTargetIndex != clericCtrl.targetIndex)
						{
							clericCtrl.hasOffset = false;
						}

						spawnedUnit.controller.cooldown++;
					}
				}
			}
		}
	}

	/**
	 * Acts only for a saved game and relies on spawned[index] matching save slot index, which
	 * holds after the saved-game branch of spawnWave. For every slot whose paused flag is clear,
	 * it disables the sprite and hides and unlocks its tracker.
	 */
	public static void releaseIdle()
	{
		if (MainActivity.loadSavedGame)
		{
			for (int index = 0; index < spawnCount; index++)
			{
				if (paused[index] == false)
				{
					spawned[index].disable();

					TrackingSprite track = (TrackingSprite) EffectManager.effects.get(spawned[index].trackIndex);

					if (track != null)
					{
						track.visible = false;
						track.hidden = true;
						track.locked = false;
					}
				}
			}
		}
	}

	public final void spawnWave()
	{
		int index;
		int level;

		// Restores one unit per saved slot in slot order. spawnCount advances together with index,
		// so entry i of spawned belongs to slot i.
		if (MainActivity.loadSavedGame)
		{
			spawnCount = 0;

			for (index = 0; index < capacity; index++)
			{
				spawnUnit((int) posX[index], (int) posY[index], columns[index], rows[index], kinds[index]);

				spawned[spawnCount].speedX = delays[index];

				spawnCount++;

				// Reuses level as a row-major tile index. For example, column 3 and row 2 with 11
				// grid columns give 3 + 22 = 25; indexes outside 0..76 lock no tile.
				level = columns[index] + rows[index] * LevelBuilder.gridColumns;

				GridState tile = null;

				if (level >= 0 && level < 77)
				{
					tile = (GridState) LevelBuilder.tiles.get(level);
				}

				if (tile != null)
				{
					tile.locked = true;
				}
			}

			return;
		}

		spawnCount = 0;
		int base = 6;

		for (level = 0; level < LevelBuilder.waveCount; level++)
		{
			// base starts at 6 and advances for every wave, whether or not it spawns, so wave n
			// always uses units entry 6 + n.
			LinkedSprite building = (LinkedSprite) LevelBuilder.units.get(base);

			if (GameScene.random.nextInt(100) < 50)
			{
				// The position starts at the cell centre, gridX*800+400 and gridY*480+240, then
				// shifts by 250 in x and 100 in y. For example, gridX 2 and gridY 1 give (2000,
				// 720), which may become (1750, 820).
				int cx = building.gridX * 800;
				int cy = building.gridY * 480;
				cx += 400;
				cy += 240;

				cx = cx + ((GameScene.random.nextInt(100) < 50) ? -250 : 250);
				cy = cy + ((GameScene.random.nextInt(100) < 50) ? -100 : 100);

				// Each group has 2 to 4 members. The first sits at the centre, and the next ones
				// at (-70,-70), (+70,+70) and (+70,-70) from it.
				int count = GameScene.random.nextInt(3) + 2;
				// The kind read at the first member's slot is copied into every member's slot, so
				// a whole group shares one kind.
				int kind = kinds[spawnCount];

				int ax = cx;
				int ay = cy;

				for (index = 0; index < count; index++)
				{
					spawnUnit(ax, ay, building.gridX, building.gridY, kind);
					kinds[spawnCount] = kind;
					spawnCount++;

					if (index == 0)
					{
						ax = cx - 70;
						ay = cy - 70;
					}
					else if (index == 1)
					{
						ax = cx + 70;
						ay = cy + 70;
					}
					else if (index == 2)
					{
						ax = cx + 70;
						ay = cy - 70;
					}
					else if (index == 3)
					{
						ax = cx - 70;
						ay = cy + 70;
					}
				}

				// Locking the building's tile makes the grid scan below avoid every cell within
				// two of it.
				int tileIndex = building.gridX + building.gridY * LevelBuilder.gridColumns;

				GridState tile = null;

				if (tileIndex >= 0 && tileIndex < 77)
				{
					tile = (GridState) LevelBuilder.tiles.get(tileIndex);
				}

				if (tile != null)
				{
					tile.locked = true;
				}
			}

			base++;
		}

		boolean stop = false;

		// The scan covers rows 0..gridRows-2 and columns 0..gridColumns-2, so it never visits the
		// last row or the last column.
		for (level = 0; level < LevelBuilder.gridRows - 1; level++)
		{
			for (index = 0; index < LevelBuilder.gridColumns - 1; index++)
			{
				int tileIndex = LevelBuilder.gridColumns * level + index;
				GridState tile = (GridState) LevelBuilder.tiles.get(tileIndex);

				// A tile qualifies only if it is built and not complete.
				boolean skip = tile.complete;
				skip = skip || (tile.built == false);

				if (skip) continue;

				skip = false;

				// skip tiles that lie within two cells of a dirty or already occupied tile
				for (int checkIndex = 0; checkIndex < LevelBuilder.tiles.size(); checkIndex++)
				{
					// tile.width and tile.height act as grid coordinates. Both differences below 3
					// means at most two cells apart on each axis: a locked tile at (4,5) blocks a
					// candidate at (6,3) but not one at (7,5).
					GridState checkTile = (GridState) LevelBuilder.tiles.get(checkIndex);

					if (checkTile.dirty || checkTile.locked)
					{
						int diffX = checkTile.width - tile.width;
						int diffY = checkTile.height - tile.height;

						if (diffX < 0) diffX = -diffX;
						if (diffY < 0) diffY = -diffY;

						if (diffX < 3 && diffY < 3)
						{
							skip = true;
							break;
						}
					}
				}

				if (skip) continue;

				// Unlike the building groups, only x gets a random ±250 offset here, and y stays
				// at the cell centre.
				int cx = tile.width * 800;
				int cy = tile.height * 480;
				cx += 400;
				cy += 240;

				cx = cx + ((GameScene.random.nextInt(100) < 50) ? -250 : 250);

				int count = GameScene.random.nextInt(3) + 2;
				int kind = kinds[spawnCount];

				int ax = cx;
				int ay = cy;

				for (int spawnIndex = 0; spawnIndex < count; spawnIndex++)
				{
					spawnUnit(ax, ay, tile.width, tile.height, kind);
					kinds[spawnCount] = kind;
					spawnCount++;

					// The capacity check runs after each member, so a group can stop part way. Its
					// tile is still locked, and stop then ends both loops.
					if (spawnCount >= capacity)
					{
						stop = true;
						break;
					}

					if (spawnIndex == 0)
					{
						ax = cx - 70;
						ay = cy - 70;
					}
					else if (spawnIndex == 1)
					{
						ax = cx + 70;
						ay = cy + 70;
					}
					else if (spawnIndex == 2)
					{
						ax = cx + 70;
						ay = cy - 70;
					}
					else if (spawnIndex == 3)
					{
						ax = cx - 70;
						ay = cy + 70;
					}
				}

				// Locking right away keeps any later candidate in the same scan from landing
				// within two cells of this group.
				tile.locked = true;

				if (stop) break;
			}

			if (stop) break;
		}
	}
}
