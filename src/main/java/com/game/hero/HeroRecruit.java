/*
 * Manages a small fixed set of recruitable heroes on the game board. For each slot it picks or
 * restores a hero type and places the hero sprites on suitable grid tiles. It reacts when a touch
 * point comes near an unrecruited hero, and it opens a dialog that turns the hero into an army
 * unit for gold. All state is static and indexed by slot: arrays are sized by heroIndex (4), and
 * heroCount bounds the slots in use. Call order matters: the constructor sets heroCount,
 * initHeroSlots fills heroTypes and saved positions, spawnHeroes fills heroSprites, and only then
 * may findHeroAt, showRecruitDialog, resolveSelection or enableHeroSprites dereference those
 * sprites.
 */
package com.game.hero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.core.sounds.SoundBank;
import com.game.core.board.BoardScreen;
import com.game.core.board.SpritePool;
import com.game.core.control.UnitController;
import com.lorririx.game.difficulty.Difficulty;
import com.game.core.army.ArmyManager;
import com.game.math.MathUtil;
import com.game.audio.SoundEffect;
import com.game.stats.Statistics;
import com.game.effect.EffectManager;
import com.game.effect.Hud;
import com.game.effect.TrackingSprite;
import com.game.grid.GridState;
import com.game.grid.LevelBuilder;
import com.android.storm.GameScene;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;
import com.solrirel.R;

import java.util.ArrayList;

public final class HeroRecruit {

	/**
	 * Capacity of every per-slot array. initHeroSlots declares a local with the same name, so code
	 * there refers to this field as HeroRecruit.heroIndex.
	 */
	private static int		heroIndex			= 4;
	/**
	 * Slots in use. The constructor sets it to 2, loading a save overwrites it with the stored
	 * count, and spawnHeroes lowers it to the number of heroes actually placed.
	 */
	public static int		heroCount			= 0;
	/**
	 * Number of distinct hero types a new game draws from, giving type values 0 to 3.
	 */
	private static int		randomHero			= 4;
	/**
	 * Hero type per slot, or -1 while unassigned. The type picks the dialog title and description
	 * and is compared against slots 0 and 1 to choose a texture set.
	 */
	public static int[]		heroTypes			= new int[heroIndex];
	/**
	 * Board sprite per slot, written by spawnHero at spawnIndex.
	 */
	public static final BoardScreen[]	heroSprites			= new BoardScreen[heroIndex];
	/**
	 * Next slot spawnHero writes to. spawnHeroes resets it to 0 and advances it after each
	 * placement.
	 */
	private static int		spawnIndex			= 0;
	/**
	 * Gold price per slot, from 80 to 120 inclusive, rolled again on every initHeroSlots call.
	 */
	private static int[]	recruitCosts		= new int[heroIndex];
	/**
	 * Whether the "found" message has already been shown for a slot, so findHeroAt shows it at
	 * most once.
	 */
	private static boolean[]	recruited			= new boolean[heroIndex];
	/**
	 * -1 while the hero still stands on the board, 0 once recruited, and 1 after the non-recruit
	 * branch of resolveSelection. Only -1 slots respond to touches.
	 */
	public static int[]		heroState			= new int[heroIndex];
	/**
	 * Slots flagged here are skipped by the proximity checks in findHeroAt and enableHeroSprites.
	 */
	public static boolean[]	hidden				= new boolean[heroIndex];
	/**
	 * Slot whose dialog is open, or -1. resolveSelection acts on it and then clears it.
	 */
	public static int		selectedIndex		= -1;
	/**
	 * Count of resolved selections. It stays -1 until the constructor runs.
	 */
	private static int		totalActions		= -1;
	/**
	 * Offset of the next reserved soldier unit used by a recruit; dismissIndex does the same for
	 * cleric units.
	 */
	private static int		recruitIndex		= 0;
	private static int		dismissIndex		= 0;
	/**
	 * Positions read from a save, used by spawnHeroes only when loading.
	 */
	private static float[]	saveHeroX			= new float[heroIndex];
	private static float[]	saveHeroY			= new float[heroIndex];
	private static int[]	saveHeroGridX		= new int[heroIndex];
	private static int[]	saveHeroGridY		= new int[heroIndex];
	/**
	 * heroFoundText is shown by findHeroAt and heroHelpText by resolveSelection on a fresh
	 * recruit.
	 */
	private static String	heroFoundText		= new String("You have found a hero!");
	private static String	heroHelpText		= new String("You have recruited a hero!");
	/**
	 * Titles and descriptions are picked in showRecruitDialog by heroTypes value 0 to 3. Each
	 * description ends in two newlines so the cost line follows a blank line.
	 */
	private static String	banirTitle			= new String("Hero - Banir");
	private static String	banirDescription	= new String("Banir is unparalleled in strength.\n\n");
	public static String	banirDeathText		= new String("Banir the hero has been killed!");
	private static String	duinaTitle			= new String("Hero - Duina");
	private static String	duinaDescription	= new String("Duina moves like the wind.\n\n");
	public static String	duinaDeathText		= new String("Duina the hero has been killed!");
	private static String	arorTitle			= new String("Hero - Aror");
	private static String	arorDescription		= new String("Aror's blade skills are unmatched.\n\n");
	private static String	arorDeathText		= new String("Aror the hero has been killed!");
	private static String	aleoTitle			= new String("Hero - Aleo");
	private static String	aleoDescription		= new String("Aleo has masterful defense.\n\n");
	private static String	aleoDeathText		= new String("Aleo the hero has been killed!");

	/**
	 * Must run before initHeroSlots, because heroCount = 2 bounds both its reset loop and the
	 * random type assignment.
	 */
	public HeroRecruit()
	{
		heroCount = 2;
		totalActions = 0;
		recruitIndex = 0;
		dismissIndex = 0;
	}

	/**
	 * Resets the used slots, then either reads types and positions from the open save reader or
	 * draws distinct random types. In both cases it rerolls every slot's price.
	 */
	public static void initHeroSlots()
	{
		// Only the first heroCount slots are reset; any later slots keep earlier values.
		for (int a = 0; a < heroCount; a++)
		{
			heroTypes[a] = -1;
			recruited[a] = false;
			heroState[a] = -1;
			hidden[a] = false;
		}

		// The save layout is a count, then five values per slot in this order: type, x, y, gridX,
		// gridY. Reader.read returns one character (0 to 65535), or -1 at end of stream. Any
		// exception ends reading, so slots already read keep their values and the rest keep -1.
		if (MainActivity.loadSavedGame)
		{
			if (LevelBuilder.saveBufferedReader != null)
			{
				try
				{
					heroCount = LevelBuilder.saveBufferedReader.read();

					for (int a = 0; a < heroCount; a++)
					{
						heroTypes[a] = LevelBuilder.saveBufferedReader.read();
						saveHeroX[a] = LevelBuilder.saveBufferedReader.read();
						saveHeroY[a] = LevelBuilder.saveBufferedReader.read();
						saveHeroGridX[a] = LevelBuilder.saveBufferedReader.read();
						saveHeroGridY[a] = LevelBuilder.saveBufferedReader.read();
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
					heroCount = LevelBuilder.saveStreamReader.read();

					for (int a = 0; a < heroCount; a++)
					{
						heroTypes[a] = LevelBuilder.saveStreamReader.read();
						saveHeroX[a] = LevelBuilder.saveStreamReader.read();
						saveHeroY[a] = LevelBuilder.saveStreamReader.read();
						saveHeroGridX[a] = LevelBuilder.saveStreamReader.read();
						saveHeroGridY[a] = LevelBuilder.saveStreamReader.read();
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			// Assign distinct random hero types to the hero slots
			int candidate = GameScene.random.nextInt(randomHero);
			// Counts the filled slots. This local hides the capacity field.
			int heroIndex = 0;

			// Bounded by capacity 4 but left through the break once heroCount slots are filled.
			while (heroIndex < HeroRecruit.heroIndex)
			{
				boolean foundDuplicate = false;

				// Checks the candidate against every type already assigned to a used slot.
				for (int a = 0; a < heroCount; a++)
				{
					if (heroTypes[a] != -1)
					{
						if (heroTypes[a] == candidate)
						{
							foundDuplicate = true;
							break;
						}
					}
				}

				// On a duplicate the candidate advances, wrapping to 0 once it reaches heroCount.
				if (foundDuplicate)
				{
					candidate++;

					if (candidate >= heroCount)
					{
						candidate = 0;
					}
				}
				else
				{
					// nextInt(100) > 49 accepts about half the time (values 50 to 99). A rejected
					// candidate is skipped and tried again after wrapping. Example with heroCount
					// 2: candidate 2 is accepted into slot 0; candidate 3 is rejected; the
					// candidate wraps to 0, which is accepted into slot 1, and the loop breaks.
					if (GameScene.random.nextInt(100) > 49)
					{
						if (heroTypes[heroIndex] == -1)
						{
							heroTypes[heroIndex] = candidate;
							heroIndex++;

							if (heroIndex >= heroCount)
							{
								break;
							}
						}
					}

					candidate++;

					// Wraps across the full range of types.
					if (candidate >= randomHero)
					{
						candidate = 0;
					}
				}
			}
		}

		// 80 + nextInt(41) yields 80 to 120. All four slots are priced, including unused ones, and
		// prices are not read from the save.
		for (int a = 0; a < HeroRecruit.heroIndex; a++)
		{
			recruitCosts[a] = 80 + GameScene.random.nextInt(41);
		}
	}

	/**
	 * For each on-board, unhidden hero near the touch point, clears the sprite's interactive flag
	 * and highlights its effect. showRecruitDialog later requires that cleared flag before opening
	 * a dialog.
	 */
	public static void findHeroAt(float touchPoint2X, float touchPoint2Y)
	{
		ArrayList<TrackingSprite> effectList = EffectManager.effects;

		for (int a = 0; a < heroCount; a++)
		{
			if (heroState[a] == -1)
			{
				if (!hidden[a])
				{
					// Measured from the sprite's posX/posY corner, whereas showRecruitDialog
					// measures from the centre.
					float deltaX = touchPoint2X - HeroRecruit.heroSprites[a].posX;
					float deltaY = touchPoint2Y - HeroRecruit.heroSprites[a].posY;

					if (deltaX < 0.0f)
					{
						deltaX = -deltaX;
					}

					if (deltaY < 0.0f)
					{
						deltaY = -deltaY;
					}

					// Manhattan distance, or taxicab geometry
					float rMin = deltaX + deltaY;

					// The taxicab sum is compared with 26 * 26 = 676 directly, not as a squared
					// value. For example, dx 300 and dy 300 sum to 600 and count as inside.
					if (rMin < 26.0f * 26.0f)
					{
						HeroRecruit.heroSprites[a].interactive = false;
						TrackingSprite effect = effectList.get(HeroRecruit.heroSprites[a].effectIndex);
						effect.highlighted = true;
						effect.interactive = false;

						// recruited flips only when tryShowMessage returns true, so a message that
						// cannot be shown is tried again on a later call.
						if (!recruited[a])
						{
							if (GameScene.tryShowMessage(HeroRecruit.heroFoundText))
							{
								// Points the scene target at the hero's position and shows the
								// hint icon.
								GameScene.targetX = (int) HeroRecruit.heroSprites[a].posX;
								GameScene.targetY = (int) HeroRecruit.heroSprites[a].posY;

								Hud.hintIcon.alpha = 1.0f;

								// The sound plays only when options are loaded, and it is skipped
								// if the pool returns no effect.
								if (MainActivity.optionsLoaded)
								{
									SoundEffect sndEffect = SoundBank.magic.obtain();

									if (sndEffect != null)
									{
										sndEffect.play(0.4f);
									}
								}

								recruited[a] = true;
							}
						}
					}
					else if (ArmyManager.extendedRange)
					{
						if (rMin < 26.0f * 26.0f * 2.0f)
						{
							HeroRecruit.heroSprites[a].interactive = false;
							TrackingSprite effect = effectList.get(HeroRecruit.heroSprites[a].effectIndex);
							effect.highlighted = true;
							effect.interactive = false;
						}
					}
				}
			}
		}
	}

	/**
	 * Creates an 80×80 sprite for the slot at spawnIndex; the caller advances spawnIndex.
	 */
	private static void spawnHero(int spawnX, int spawnY, int gridX, int gridY, int type)
	{
		BoardScreen heroSprite = SpritePool.obtainSprite(2, type, spawnX, spawnY, 80, 80, null);
		// The controller must exist before applyHeroAppearance and applyHeroStats, which write
		// controller fields.
		heroSprite.controller = new UnitController(heroSprite);
		applyHeroAppearance(heroSprite, type);

		heroSprite.reset();
		heroSprite.setGridPosition(gridX, gridY);
		heroSprite.scaleX = 1.0f;
		heroSprite.scaleY = 1.0f;
		heroSprite.angle = 0.2f;
		heroSprite.layer = 3;
		heroSprite.dimAlpha = 0.8f;

		// Registers the tracking effect whose effectIndex findHeroAt and enableHeroSprites later
		// look up.
		EffectManager.addEffect(heroSprite, true, false, false);
		// Stats follow the sprite's own selectedIndex, not the type argument.
		applyHeroStats(heroSprite);

		// Records the slot number on the sprite.
		heroSprite.hoverIndex = spawnIndex;

		HeroRecruit.heroSprites[spawnIndex] = heroSprite;
		heroSprite.interactive = true;
	}

	/**
	 * Applies one of four presets chosen by hero.selectedIndex 0 to 3; any other value leaves the
	 * fields unchanged. The presets share their movement values and differ in jump height, combo
	 * values, retries and controller delay.
	 */
	private static void applyHeroStats(BoardScreen hero)
	{
		if (hero.selectedIndex == 0)
		{
			hero.minAngle = 180;
			hero.turnRate = 0.032f;
			hero.maxSpeed = 160;
			hero.friction = 0.045f;
			hero.gravity = 0.034f;

			hero.jumpHeight = 120;
			hero.jumpDistance = 120;
			hero.comboCount = 10;
			hero.bestCombo = 20;
			hero.retries = 2;

			hero.speedX = 400;
			hero.speedY = 400;

			hero.controller.minDelay = 8;
			hero.controller.delayRange = 12;

			// nextInt(21) gives 0 to 20, and the clamp below raises it to at least 10. Any roll
			// from 0 to 10 becomes 10, so 10 comes up with probability 11/21 and 11 to 20 each
			// with 1/21.
			hero.accelX = GameScene.random.nextInt(21);

			if (hero.accelX < 10)
			{
				hero.accelX = 10;
			}
		}
		else if (hero.selectedIndex == 1)
		{
			hero.minAngle = 180;
			hero.turnRate = 0.032f;
			hero.maxSpeed = 160;
			hero.friction = 0.045f;
			hero.gravity = 0.034f;

			hero.jumpHeight = 70;
			hero.jumpDistance = 120;
			hero.comboCount = 20;
			hero.bestCombo = 20;
			hero.retries = 2;

			hero.speedX = 400;
			hero.speedY = 400;

			hero.controller.minDelay = 6;
			hero.controller.delayRange = 10;

			hero.accelX = GameScene.random.nextInt(21);

			if (hero.accelX < 10)
			{
				hero.accelX = 10;
			}
		}
		else if (hero.selectedIndex == 2)
		{
			hero.minAngle = 180;
			hero.turnRate = 0.032f;
			hero.maxSpeed = 160;
			hero.friction = 0.045f;
			hero.gravity = 0.034f;

			hero.jumpHeight = 120;
			hero.jumpDistance = 120;
			hero.comboCount = 25;
			hero.bestCombo = 35;
			hero.retries = 2;

			hero.speedX = 400;
			hero.speedY = 400;

			hero.controller.minDelay = 6;
			hero.controller.delayRange = 10;

			hero.accelX = GameScene.random.nextInt(21);

			if (hero.accelX < 10)
			{
				hero.accelX = 10;
			}
		}
		else if (hero.selectedIndex == 3)
		{
			hero.minAngle = 180;
			hero.turnRate = 0.032f;
			hero.maxSpeed = 160;
			hero.friction = 0.045f;
			hero.gravity = 0.034f;

			hero.jumpHeight = 120;
			hero.jumpDistance = 120;
			hero.comboCount = 10;
			hero.bestCombo = 20;
			hero.retries = 4;

			hero.speedX = 400;
			hero.speedY = 400;

			hero.controller.minDelay = 6;
			hero.controller.delayRange = 10;

			hero.accelX = GameScene.random.nextInt(21);

			if (hero.accelX < 10)
			{
				hero.accelX = 10;
			}
		}
	}

	/**
	 * Picks timing values by type, then assigns a texture set according to whether the type
	 * matches slot 0's or slot 1's type.
	 */
	private static void applyHeroAppearance(BoardScreen hero, int type)
	{
		// A type outside 0 to 3 leaves all these at 0.
		int verticalOffset = 0;
		int idleSpeed = 0;
		int walkSpeed = 0;
		int attackSpeed = 0;
		int deathSpeed = 0;

		if (type == 0)
		{
			idleSpeed = 11;
			walkSpeed = 9;
			attackSpeed = 9;
			deathSpeed = 7;
			verticalOffset = 8;
		}
		else if (type == 1)
		{
			idleSpeed = 13;
			walkSpeed = 9;
			attackSpeed = 11;
			deathSpeed = 9;
			verticalOffset = 9;
		}
		else if (type == 2)
		{
			idleSpeed = 13;
			walkSpeed = 9;
			attackSpeed = 9;
			deathSpeed = 10;
			verticalOffset = 9;
		}
		else if (type == 3)
		{
			idleSpeed = 13;
			walkSpeed = 7;
			attackSpeed = 9;
			deathSpeed = 9;
			verticalOffset = 7;
		}

		// Texture sets are keyed by slot position, not by type value. A type found in neither slot
		// 0 nor slot 1 gets no textures or timings.
		if (type == heroTypes[0])
		{
			// touchY feeds playAnimation(touchY - 1, ...) when the idle animation starts. The
			// timing values go to animTimer, pulseTimer, fadeTimer and controller.attackStance.
			hero.touchY = verticalOffset;

			hero.spriteSlot05 = GameTextures.heroIdleUpLeft;
			hero.spriteSlot06 = GameTextures.heroIdleDownLeft;
			hero.spriteSlot07 = GameTextures.heroIdleUpRight;
			hero.spriteSlot08 = GameTextures.heroIdleDownRight;
			hero.spriteSlot01 = GameTextures.heroIdleLeft;
			hero.spriteSlot02 = GameTextures.heroIdleRight;
			hero.spriteSlot03 = GameTextures.heroIdleDown;
			hero.spriteSlot04 = GameTextures.heroIdleUp;

			hero.slotCount = 8;
			hero.spriteSlot09 = GameTextures.heroWalkLeft;
			hero.spriteSlot10 = GameTextures.heroWalkRight;
			hero.spriteSlot11 = GameTextures.heroWalkDown;
			hero.spriteSlot12 = GameTextures.heroWalkUp;
			hero.spriteSlot13 = GameTextures.heroWalkUpLeft;
			hero.spriteSlot14 = GameTextures.heroWalkDownLeft;
			hero.spriteSlot15 = GameTextures.heroWalkUpRight;
			hero.spriteSlot16 = GameTextures.heroWalkDownRight;

			hero.frameCounter = 8;
			hero.spriteSlot17 = GameTextures.heroRunLeft;
			hero.spriteSlot18 = GameTextures.heroRunRight;
			hero.spriteSlot19 = GameTextures.heroRunDown;
			hero.spriteSlot20 = GameTextures.heroRunUp;
			hero.spriteSlot21 = GameTextures.heroRunUpLeft;
			hero.spriteSlot22 = GameTextures.heroRunDownLeft;
			hero.spriteSlot23 = GameTextures.heroRunUpRight;
			hero.spriteSlot24 = GameTextures.heroRunDownRight;

			hero.animTimer = idleSpeed;
			hero.spriteSlot25 = GameTextures.heroAttackLeft;
			hero.spriteSlot26 = GameTextures.heroAttackRight;
			hero.spriteSlot27 = GameTextures.heroAttackDown;
			hero.spriteSlot28 = GameTextures.heroAttackUp;
			hero.spriteSlot29 = GameTextures.heroAttackUpLeft;
			hero.spriteSlot30 = GameTextures.heroAttackDownLeft;
			hero.spriteSlot31 = GameTextures.heroAttackUpRight;
			hero.spriteSlot32 = GameTextures.heroAttackDownRight;

			hero.pulseTimer = walkSpeed;
			hero.spriteSlot33 = GameTextures.heroFlinchLeft;
			hero.spriteSlot34 = GameTextures.heroFlinchRight;
			hero.spriteSlot35 = GameTextures.heroFlinchDown;
			hero.spriteSlot36 = GameTextures.heroFlinchUp;
			hero.spriteSlot37 = GameTextures.heroFlinchUpLeft;
			hero.spriteSlot38 = GameTextures.heroFlinchDownLeft;
			hero.spriteSlot39 = GameTextures.heroFlinchUpRight;
			hero.spriteSlot40 = GameTextures.heroFlinchDownRight;

			hero.fadeTimer = attackSpeed;
			hero.spriteSlot41 = GameTextures.heroDeadLeft;
			hero.spriteSlot42 = GameTextures.heroDeadRight;
			hero.spriteSlot43 = GameTextures.heroDeadDown;
			hero.spriteSlot44 = GameTextures.heroDeadUp;
			hero.spriteSlot45 = GameTextures.heroDeadUpLeft;
			hero.spriteSlot46 = GameTextures.heroDeadDownLeft;
			hero.spriteSlot47 = GameTextures.heroDeadUpRight;
			hero.spriteSlot48 = GameTextures.heroDeadDownRight;

			hero.controller.attackStance = deathSpeed;
		}
		else if (type == heroTypes[1])
		{
			hero.touchY = verticalOffset;

			hero.spriteSlot05 = GameTextures.secondHeroIdleUpLeft;
			hero.spriteSlot06 = GameTextures.secondHeroIdleDownLeft;
			hero.spriteSlot07 = GameTextures.secondHeroIdleUpRight;
			hero.spriteSlot08 = GameTextures.secondHeroIdleDownRight;
			hero.spriteSlot01 = GameTextures.secondHeroIdleLeft;
			hero.spriteSlot02 = GameTextures.secondHeroIdleRight;
			hero.spriteSlot03 = GameTextures.secondHeroIdleDown;
			hero.spriteSlot04 = GameTextures.secondHeroIdleUp;

			hero.slotCount = 8;
			hero.spriteSlot09 = GameTextures.secondHeroWalkLeft;
			hero.spriteSlot10 = GameTextures.secondHeroWalkRight;
			hero.spriteSlot11 = GameTextures.secondHeroWalkDown;
			hero.spriteSlot12 = GameTextures.secondHeroWalkUp;
			hero.spriteSlot13 = GameTextures.secondHeroWalkUpLeft;
			hero.spriteSlot14 = GameTextures.secondHeroWalkDownLeft;
			hero.spriteSlot15 = GameTextures.secondHeroWalkUpRight;
			hero.spriteSlot16 = GameTextures.secondHeroWalkDownRight;

			hero.frameCounter = 8;
			// The run slots of this set reuse the walk textures.
			hero.spriteSlot17 = GameTextures.secondHeroWalkLeft;
			hero.spriteSlot18 = GameTextures.secondHeroWalkRight;
			hero.spriteSlot19 = GameTextures.secondHeroWalkDown;
			hero.spriteSlot20 = GameTextures.secondHeroWalkUp;
			hero.spriteSlot21 = GameTextures.secondHeroWalkUpLeft;
			hero.spriteSlot22 = GameTextures.secondHeroWalkDownLeft;
			hero.spriteSlot23 = GameTextures.secondHeroWalkUpRight;
			hero.spriteSlot24 = GameTextures.secondHeroWalkDownRight;

			hero.animTimer = idleSpeed;
			hero.spriteSlot25 = GameTextures.secondHeroAttackLeft;
			hero.spriteSlot26 = GameTextures.secondHeroAttackRight;
			hero.spriteSlot27 = GameTextures.secondHeroAttackDown;
			hero.spriteSlot28 = GameTextures.secondHeroAttackUp;
			hero.spriteSlot29 = GameTextures.secondHeroAttackUpLeft;
			hero.spriteSlot30 = GameTextures.secondHeroAttackDownLeft;
			hero.spriteSlot31 = GameTextures.secondHeroAttackUpRight;
			hero.spriteSlot32 = GameTextures.secondHeroAttackDownRight;

			hero.pulseTimer = walkSpeed;
			hero.spriteSlot33 = GameTextures.secondHeroFlinchLeft;
			hero.spriteSlot34 = GameTextures.secondHeroFlinchRight;
			hero.spriteSlot35 = GameTextures.secondHeroFlinchDown;
			hero.spriteSlot36 = GameTextures.secondHeroFlinchUp;
			hero.spriteSlot37 = GameTextures.secondHeroFlinchUpLeft;
			hero.spriteSlot38 = GameTextures.secondHeroFlinchDownLeft;
			hero.spriteSlot39 = GameTextures.secondHeroFlinchUpRight;
			hero.spriteSlot40 = GameTextures.secondHeroFlinchDownRight;

			hero.fadeTimer = attackSpeed;
			hero.spriteSlot41 = GameTextures.secondHeroDeadLeft;
			hero.spriteSlot42 = GameTextures.secondHeroDeadRight;
			hero.spriteSlot43 = GameTextures.secondHeroDeadDown;
			hero.spriteSlot44 = GameTextures.secondHeroDeadUp;
			hero.spriteSlot45 = GameTextures.secondHeroDeadUpLeft;
			hero.spriteSlot46 = GameTextures.secondHeroDeadDownLeft;
			hero.spriteSlot47 = GameTextures.secondHeroDeadUpRight;
			hero.spriteSlot48 = GameTextures.secondHeroDeadDownRight;

			hero.controller.attackStance = deathSpeed;
		}
	}

	/**
	 * Turns the selected board hero into a reserved army unit. A recruit uses soldierUnits and
	 * charges Difficulty.maxWidth, the gold value showRecruitDialog checks; the other branch uses
	 * clericUnits and charges maxHeight. With restoring true, counters, messages, the achievement,
	 * statistics, the position copy and the sound are all skipped. If nothing is selected the call
	 * does nothing.
	 */
	public static void resolveSelection(boolean recruit, boolean restoring)
	{
		if (selectedIndex != -1)
		{
			int heroType = heroSprites[selectedIndex].selectedIndex;
			// Reserved units start three entries before unitCount. Example: with unitCount 20, the
			// first recruit takes soldierUnits[17] and the second takes soldierUnits[18].
			int track = ArmyManager.unitCount - 3;

			BoardScreen existing;

			if (recruit)
			{
				Difficulty.maxWidth -= recruitCosts[selectedIndex];
				existing = ArmyManager.soldierUnits[track + recruitIndex];
				existing.hoverIndex = selectedIndex;
				recruitIndex++;

				if (!restoring)
				{
					ArmyManager.soldierCount++;
					GameScene.tryShowMessage(HeroRecruit.heroHelpText);
					MainActivity.unlockAchievement(7);
					Statistics.heroesRecruited++;
				}
			}
			else
			{
				Difficulty.maxHeight -= recruitCosts[selectedIndex];
				existing = ArmyManager.clericUnits[track + dismissIndex];
				existing.hoverIndex = selectedIndex;
				dismissIndex++;

				if (!restoring)
				{
					ArmyManager.clericCount++;
				}
			}

			// Copied before applyHeroAppearance and applyHeroStats, because the stats preset reads
			// this field.
			existing.selectedIndex = heroType;

			if (existing.selectedIndex == 1)
			{
				existing.controller.guardMode = false;
			}

			// The board hero is released and its effect hidden; the unit then takes over its size.
			heroSprites[selectedIndex].release();
			EffectManager.hideEffect(heroSprites[selectedIndex].effectIndex);

			existing.setWidth(heroSprites[selectedIndex].getWidth());
			existing.setHeight(heroSprites[selectedIndex].getHeight());

			// When restoring, the unit keeps the position it already has.
			if (!restoring)
			{
				existing.posX = heroSprites[selectedIndex].posX;
				existing.posY = heroSprites[selectedIndex].posY;
				existing.gridX = heroSprites[selectedIndex].gridX;
				existing.gridY = heroSprites[selectedIndex].gridY;
			}

			applyHeroAppearance(existing, heroType);
			applyHeroStats(existing);

			existing.refresh();

			existing.scaleX = 1.0f;
			existing.scaleY = 1.0f;
			existing.angle = 0.2f;
			existing.tint.setRed(1.0f);
			existing.tint.setGreen(1.0f);
			existing.tint.setBlue(0.2f);
			existing.tint.apply();
			existing.leftOffsetX = 28.0f;
			existing.leftOffsetY = 12.0f;
			existing.rightOffsetX = 9.0f;
			existing.rightOffsetY = 5.0f;
			existing.topOffsetX = 6.0f;
			existing.topOffsetY = 25.0f;
			existing.topOverlay.setRed(1.0f);
			existing.topOverlay.setGreen(1.0f);
			existing.topOverlay.setBlue(0.0f);

			existing.debugMode = false;
			existing.state1 = false;

			// Starts the idle-down animation only while the controller is in state 0.
			if (existing.controller.state == 0)
			{
				existing.controller.lastActionTime = GameScene.previousTime;
				existing.setAnimation(existing.spriteSlot03);
				existing.playAnimation(existing.touchY - 1, (long) existing.maxAngle, false);
			}

			if (recruit)
			{
				// Marking the slot non -1 removes it from all later proximity and dialog checks.
				heroState[selectedIndex] = 0;

				if (!restoring)
				{
					Hud.refreshDigits();
				}
			}
			else
			{
				heroState[selectedIndex] = 1;
			}

			if (MainActivity.autoSaveEnabled && existing.state2 == 0 && !restoring)
			{
				SoundEffect sndEffect = SoundBank.heroRecruited.obtain();

				if (sndEffect != null)
				{
					sndEffect.play(0.4f);
				}
			}
			else if (restoring)
			{
				// A restored hero is marked as found so its message never appears.
				recruited[selectedIndex] = true;
			}

			// Clearing the selection makes a repeated call do nothing.
			selectedIndex = -1;

			totalActions++;
		}
	}

	/**
	 * Looks for the first on-board hero that findHeroAt has flagged, that is selectable, and whose
	 * centre lies within 50 units of the touch point. With foundHero true it only reports the
	 * match. Otherwise it selects the slot, pauses the game and shows the recruit dialog. It
	 * returns false when no slot matches.
	 */
	public static boolean showRecruitDialog(float touchX, float touchY, MainActivity context, GameScene scene, boolean foundHero)
	{
		selectedIndex = -1;

		for (int a = 0; a < heroCount; a++)
		{
			if (heroState[a] == -1)
			{
				if (!heroSprites[a].interactive)
				{
					if (heroSprites[a].selectable)
					{
						float centerX = heroSprites[a].posX + heroSprites[a].getWidth() / 2.0f;
						float centerY = heroSprites[a].posY + heroSprites[a].getHeight() / 2.0f;
						float deltaX = touchX - centerX;

						if (deltaX < 0.0f)
						{
							deltaX = -deltaX;
						}

						float deltaY = touchY - centerY;

						if (deltaY < 0.0f)
						{
							deltaY = -deltaY;
						}

						float distance = deltaX * deltaX + deltaY * deltaY;
						// The squared distance is truncated to int before the root. Example: dx 30
						// and dy 40 give 2500, whose root is 50, which is not below 50, so that
						// touch misses.
						float rMin = MathUtil.sqrt((int) distance);

						if (rMin < 50.0f)
						{
							if (foundHero)
							{
								return true;
							}

							if (heroSprites[a].controller.state == 0)
							{
								heroSprites[a].controller.lastActionTime = GameScene.previousTime;
								heroSprites[a].setAnimation(heroSprites[a].spriteSlot03);
								heroSprites[a].playAnimation(heroSprites[a].touchY - 1, (long) heroSprites[a].maxAngle, false);
							}

							if (MainActivity.optionsLoaded)
							{
								SoundEffect sndEffect = SoundBank.heroDialog.obtain();

								if (sndEffect != null)
								{
									sndEffect.play(0.7f);
								}
							}

							selectedIndex = a;
							// A recruit is affordable when gold (maxWidth) is at least the slot's
							// price.
							boolean canAfford = Difficulty.maxWidth >= HeroRecruit.recruitCosts[a] ? true : false;
							LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(
									Activity.LAYOUT_INFLATER_SERVICE);
							View layout = inflater.inflate(R.layout.herodialog, (ViewGroup) context.findViewById(R.id.layout_root));

							TextView textView = (TextView) layout.findViewById(R.id.text);

							if (canAfford)
							{
								String costLine = "Recruit this hero for " + HeroRecruit.recruitCosts[a] + " gold?";

								if (HeroRecruit.heroTypes[a] == 0)
								{
									textView.setText(HeroRecruit.banirDescription + costLine);
								}
								else if (HeroRecruit.heroTypes[a] == 1)
								{
									textView.setText(HeroRecruit.duinaDescription + costLine);
								}
								else if (HeroRecruit.heroTypes[a] == 2)
								{
									textView.setText(HeroRecruit.arorDescription + costLine);
								}
								else if (HeroRecruit.heroTypes[a] == 3)
								{
									textView.setText(HeroRecruit.aleoDescription + costLine);
								}
								else
								{
									// A type outside 0 to 3 leaves the dialog text empty and the
									// title unset.
									textView.setText(null);
								}
							}
							else
							{
								textView.setText("You need " + HeroRecruit.recruitCosts[a] + " gold to recruit this hero.");
							}

							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setView(layout);
							builder.setIcon(R.drawable.hero1);
							// Every button below calls dialog.cancel(), which fires this listener,
							// so each way of closing the dialog resumes the game.
							builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public final void onCancel(DialogInterface dialog)
								{
									dialog.dismiss();
									GameScene.resumeGame();
								}
							});

							if (HeroRecruit.heroTypes[a] == 0)
							{
								builder.setTitle(HeroRecruit.banirTitle);
							}
							else if (HeroRecruit.heroTypes[a] == 1)
							{
								builder.setTitle(HeroRecruit.duinaTitle);
							}
							else if (HeroRecruit.heroTypes[a] == 2)
							{
								builder.setTitle(HeroRecruit.arorTitle);
							}
							else if (HeroRecruit.heroTypes[a] == 3)
							{
								builder.setTitle(HeroRecruit.aleoTitle);
							}

							if (!canAfford)
							{

								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int arg)
									{
										if (MainActivity.autoSaveEnabled)
										{
											SoundEffect sndEffect = SoundBank.button.obtain();

											if (sndEffect != null)
											{
												sndEffect.play(0.7f);
											}
										}

										dialog.cancel();
										dialog.dismiss();
										System.gc();
									}
								});
							}
							else
							{
								builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int arg)
									{
										if (MainActivity.autoSaveEnabled)
										{
											SoundEffect sndEffect = SoundBank.button.obtain();

											if (sndEffect != null)
											{
												sndEffect.play(0.7f);
											}
										}

										// The recruit is applied before the dialog closes. "No"
										// and "OK" leave selectedIndex set until the next call
										// clears it.
										resolveSelection(true, false);
										dialog.cancel();
										dialog.dismiss();
										System.gc();
									}
								});

								builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int arg)
									{
										if (MainActivity.autoSaveEnabled)
										{
											SoundEffect sndEffect = SoundBank.button.obtain();

											if (sndEffect != null)
											{
												sndEffect.play(0.7f);
											}
										}

										dialog.cancel();
										dialog.dismiss();
										System.gc();
									}
								});
							}

							// Pauses before showing the dialog; the cancel listener resumes it.
							GameScene.pauseGame();
							builder.create().show();
							System.gc();
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Places one hero per used slot, then shrinks heroCount to the number actually placed.
	 */
	public static void spawnHeroes()
	{
		boolean complete = false;
		spawnIndex = 0;

		if (MainActivity.loadSavedGame)
		{
			for (int a = 0; a < heroCount; a++)
			{
				spawnHero((int) saveHeroX[a], (int) saveHeroY[a], saveHeroGridX[a], saveHeroGridY[a],
						HeroRecruit.heroTypes[spawnIndex]);

				spawnIndex++;
				// Tiles are stored row-major: index = gridX + gridY × gridColumns. Marking a tile
				// animating keeps later placements away from it.
				int index = saveHeroGridX[a] + saveHeroGridY[a] * LevelBuilder.gridColumns;
				GridState tile = (GridState) LevelBuilder.tiles.get(index);
				tile.animating = true;
			}
		}
		else
		{
			// The last row and column are never scanned.
			for (int a = 0; a < LevelBuilder.gridRows - 1; a++)
			{
				for (int gridX = 0; gridX < LevelBuilder.gridColumns - 1; gridX++)
				{
					int index = a * LevelBuilder.gridColumns + gridX;
					GridState tile = (GridState) LevelBuilder.tiles.get(index);

					if (tile.complete || !tile.built || tile.locked)
					{
						continue;
					}

					boolean nearby = true;

					for (int b = 0; b < LevelBuilder.tiles.size(); b++)
					{
						GridState gridState = (GridState) LevelBuilder.tiles.get(b);

						// A candidate tile is rejected if any dirty or animating tile lies within
						// a taxicab distance of 3. This check reads width and height as grid
						// coordinates.
						if (gridState.dirty || gridState.animating)
						{
							int distanceX = gridState.width - tile.width;

							if (distanceX < 0)
							{
								distanceX = -distanceX;
							}

							int distanceY = gridState.height - tile.height;

							if (distanceY < 0)
							{
								distanceY = -distanceY;
							}

							// Manhattan distance, or taxicab geometry
							if (distanceY + distanceX <= 3)
							{
								nearby = false;
								break;
							}
						}
					}

					if (!nearby)
					{
						continue;
					}

					// The pixel position is tile centre ± 200 on x. Example: tile (2, 1) gives x =
					// 2000 ± 200 and y = 720.
					spawnHero(tile.width * 800 + 400 + (GameScene.random.nextInt(100) < 50 ? 200 : -200),
							tile.height * 480 + 240, tile.width, tile.height, HeroRecruit.heroTypes[spawnIndex]);
					spawnIndex++;
					tile.animating = true;

					if (spawnIndex >= HeroRecruit.heroCount)
					{
						complete = true;
						break;
					}
				}

				if (complete)
				{
					break;
				}
			}
		}

		// When fewer tiles qualify than slots exist, the unfilled slots drop out of every loop
		// bounded by heroCount.
		HeroRecruit.heroCount = spawnIndex;
	}

	/**
	 * Reverses findHeroAt for every on-board, unhidden hero: the sprite becomes interactive again
	 * and its effect loses the highlight.
	 */
	public static void enableHeroSprites()
	{
		ArrayList<TrackingSprite> effectList = EffectManager.effects;

		for (int a = 0; a < heroCount; a++)
		{
			if (heroState[a] == -1)
			{
				if (!hidden[a])
				{
					HeroRecruit.heroSprites[a].interactive = true;

					TrackingSprite effect = effectList.get(HeroRecruit.heroSprites[a].effectIndex);
					effect.highlighted = false;
					effect.interactive = true;
				}
			}
		}
	}

	/**
	 * Only asks the JVM to collect garbage; the runtime may ignore the request.
	 */
	public static void collectGarbage()
	{
		System.gc();
	}
}
