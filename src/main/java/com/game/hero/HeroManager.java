/*
 * Keeps a small fixed set of wandering heroes in static arrays indexed by slot, from choosing
 * their types and prices, through placing them on the map, to turning one into an army unit. The
 * constructor sets the hero count. setupHeroes then fills types and costs, either from a save
 * reader or at random, and spawnHeroes creates one pathing entity per slot on a qualifying tile.
 * revealNear and hideHeroes toggle the visibility of heroes that are still free and alive.
 * handleTouch opens a paused recruit dialog for the touched hero and stores its slot in
 * selectedHero. placeHero consumes that selection, moves the hero into a reserved soldier or
 * cleric unit, charges the price and clears the selection.
 */
package com.game.hero;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.storm.Engine;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;
import com.solrirel.R;
import com.lorririx.game.army.ArmyManager;
import com.game.core.sound.SoundBank;
import com.game.core.behavior.UnitAi;
import com.game.core.bounds.ScreenBounds;
import com.grid.model.Grid;
import com.grid.model.MapGenerator;
import com.game.core.math.MathUtil;
import com.lorririx.pool.EntityPool;
import com.lorririx.pool.PathWalker;
import com.game.core.audio.SoundEffect;
import com.game.core.hud.FollowerSprite;
import com.game.core.hud.HudLayout;
import com.game.core.hud.SpriteManager;
import com.game.upgrade.UpgradeManager;

import java.util.ArrayList;

public final class HeroManager {
	/**
	 * Length of every per-slot array below, so a heroCount above it would index past their ends.
	 */
	private static int slotCount;
	/**
	 * Number of slots in use. The constructor sets it to 2, a save may overwrite it, and
	 * spawnHeroes lowers it to the number of heroes actually placed.
	 */
	public static int heroCount;
	/**
	 * Number of distinct hero types, 0 to 3, each with its own stats, frame counts, title and
	 * description.
	 */
	private static int heroTypeCount;
	/**
	 * Hero type held by each slot, -1 while unassigned. The random path of setupHeroes gives each
	 * used slot a different type.
	 */
	public static int[] heroTypes;
	/**
	 * Wandering entity for each slot, written by spawnHero at index spawnedCount.
	 */
	public static final PathWalker[] heroes;
	/**
	 * Heroes created so far by the current spawnHeroes call; it also serves as the slot index for
	 * the next spawn.
	 */
	private static int spawnedCount;
	/**
	 * Recruit price indexed by hero type rather than by slot, 80 to 120 gold each.
	 */
	private static int[] recruitCosts;
	/**
	 * Set once the found message has gone through for a slot, so that message and its sound happen
	 * only once per hero.
	 */
	private static boolean[] discovered;
	// -1 while free, 0 when recruited as a soldier, 1 as a cleric
	public static int[] recruitedAs;
	/**
	 * Heroes flagged here are skipped by revealNear and hideHeroes; within this code only
	 * setupHeroes clears it.
	 */
	public static boolean[] killed;
	/**
	 * Slot picked by the last successful handleTouch, or -1. placeHero reads and resets it, so a
	 * recruit needs a selection first.
	 */
	public static int selectedHero;
	/**
	 * Count of placeHero calls that went through; -1 until the constructor sets it to 0.
	 */
	private static int recruitedTotal;
	/**
	 * Hero soldiers placed so far, used as the offset into the reserved soldier units.
	 */
	private static int soldierHeroCount;
	/**
	 * Hero clerics placed so far, used as the offset into the reserved cleric units.
	 */
	private static int clericHeroCount;
	/**
	 * Positions and cells read from a save; spawnHeroes uses them when a saved game exists.
	 */
	private static float[] savedX;
	private static float[] savedY;
	private static int[] savedCellX;
	private static int[] savedCellY;
	private static String heroFoundMessage;
	private static String heroRecruitedMessage;
	private static String banirTitle;
	private static String banirDescription;
	public static String banirKilledMessage;
	private static String duinaTitle;
	private static String duinaDescription;
	public static String duinaKilledMessage;
	private static String arorTitle;
	private static String arorDescription;
	private static String arorKilledMessage;
	private static String aleoTitle;
	private static String aleoDescription;
	private static String aleoKilledMessage;

	static {
		slotCount = 4;
		heroCount = 0;
		heroTypeCount = 4;
		heroTypes = new int[slotCount];
		heroes = new PathWalker[slotCount];
		spawnedCount = 0;
		recruitCosts = new int[slotCount];
		discovered = new boolean[slotCount];
		recruitedAs = new int[slotCount];
		killed = new boolean[slotCount];
		selectedHero = -1;
		recruitedTotal = -1;
		soldierHeroCount = 0;
		clericHeroCount = 0;
		savedX = new float[slotCount];
		savedY = new float[slotCount];
		savedCellX = new int[slotCount];
		savedCellY = new int[slotCount];
		heroFoundMessage = new String("You have found a hero!");
		heroRecruitedMessage = new String("You have recruited a hero!");
		banirTitle = new String("Hero - Banir");
		banirDescription = new String("Banir is unparalleled in strength.\n\n");
		banirKilledMessage = new String("Banir the hero has been killed!");
		duinaTitle = new String("Hero - Duina");
		duinaDescription = new String("Duina moves like the wind.\n\n");
		duinaKilledMessage = new String("Duina the hero has been killed!");
		arorTitle = new String("Hero - Aror");
		arorDescription = new String("Aror's blade skills are unmatched.\n\n");
		arorKilledMessage = new String("Aror the hero has been killed!");
		aleoTitle = new String("Hero - Aleo");
		aleoDescription = new String("Aleo has masterful defense.\n\n");
		aleoKilledMessage = new String("Aleo the hero has been killed!");
	}

	/**
	 * Resets the recruit counters and fixes the hero count at 2, which setupHeroes uses to bound
	 * its loops.
	 */
	public HeroManager() {
		heroCount = 2;
		recruitedTotal = 0;
		soldierHeroCount = 0;
		clericHeroCount = 0;
	}

	/**
	 * Prepares hero types and prices. It must run before spawnHeroes, which reads heroTypes, and
	 * before any dialog, which reads recruitCosts.
	 */
	public static void setupHeroes() {
		// Clear the used slots; the random assignment below tests for -1 to find free slots and
		// unused types.
		for(int slot = 0; slot < heroCount; ++slot) {
			heroTypes[slot] = -1;
			discovered[slot] = false;
			recruitedAs[slot] = -1;
			killed[slot] = false;
		}

		if(MainActivity.hasSavedGame) {
			// Restore the hero layout from the saved game; a broken save leaves what was read so far
			if(MapGenerator.saveReader != null) {
				try {
					// The save holds the count first, then five values per slot in a fixed order:
					// type, x, y, cell x and cell y.
					heroCount = MapGenerator.saveReader.read();
					for(int slot = 0; slot < heroCount; ++slot) {
						heroTypes[slot] = MapGenerator.saveReader.read();
						savedX[slot] = MapGenerator.saveReader.read();
						savedY[slot] = MapGenerator.saveReader.read();
						savedCellX[slot] = MapGenerator.saveReader.read();
						savedCellY[slot] = MapGenerator.saveReader.read();
					}
				} catch (Exception e) {
				}
			} else if(MapGenerator.saveStreamReader != null) {
				try {
					// Same layout, read from the other reader when the first one is absent.
					heroCount = MapGenerator.saveStreamReader.read();
					for(int slot = 0; slot < heroCount; ++slot) {
						heroTypes[slot] = MapGenerator.saveStreamReader.read();
						savedX[slot] = MapGenerator.saveStreamReader.read();
						savedY[slot] = MapGenerator.saveStreamReader.read();
						savedCellX[slot] = MapGenerator.saveStreamReader.read();
						savedCellY[slot] = MapGenerator.saveStreamReader.read();
					}
				} catch (Exception e) {
				}
			}
		} else {
			// Hand out distinct hero types to the slots at random
			int type = Engine.random.nextInt(heroTypeCount);
			// Walk the slots in order while a type index cycles, giving each unused type a coin
			// flip for the current slot.
			int slot = 0;
			while(slot < slotCount) {
				boolean taken = false;
				// A type counts as taken if any used slot already holds it.
				for(int other = 0; other < heroCount; ++other) {
					if(heroTypes[other] != -1 && heroTypes[other] == type) {
						taken = true;
						break;
					}
				}

				if(taken) {
					++type;
					if(type >= heroCount) {
						type = 0;
					}
				} else {
					// nextInt(100) > 49 is true for 50 of the 100 outcomes. With heroCount 2 and a
					// start type of 3: type 3 wins, so slot 0 = 3 and the type wraps to 0; type 0
					// loses the flip; type 1 wins, so slot 1 = 1, slot reaches 2 and the loop
					// ends.
					if(Engine.random.nextInt(100) > 49 && heroTypes[slot] == -1) {
						heroTypes[slot] = type;
						++slot;
						if(slot >= heroCount) {
							break;
						}
					}

					++type;
					if(type >= heroTypeCount) {
						type = 0;
					}
				}
			}
		}

		// All four entries get a price because the array is indexed by type; nextInt(41) + 80
		// gives 80 to 120 gold.
		for(int slot = 0; slot < slotCount; ++slot) {
			recruitCosts[slot] = Engine.random.nextInt(41) + 80;
		}
	}

	/**
	 * Shows free, living heroes near a point. It uses the Manhattan distance |dx| + |dy| rather
	 * than a true radius.
	 */
	public static void revealNear(float x, float y) {
		ArrayList sprites = SpriteManager.sprites;

		for(int slot = 0; slot < heroCount; ++slot) {
			if(recruitedAs[slot] == -1 && !killed[slot]) {
				float dx = x - heroes[slot].posX;
				float dy = y - heroes[slot].posY;
				if(dx < 0.0F) {
					dx = -dx;
				}

				if(dy < 0.0F) {
					dy = -dy;
				}

				// A hero 300 and 400 away gives 700: outside 676 but inside 1352, so it is shown
				// only on a large screen and without a message.
				float distance = dx + dy;
				if(distance < 676.0F) {
					heroes[slot].bC = false;
					// The hero's follower sprite sits in SpriteManager.sprites at the index stored
					// in the hero's state field.
					FollowerSprite follower = (FollowerSprite)sprites.get(heroes[slot].state);
					follower.visible = true;
					follower.bC = false;
					// If showMessage returns false, discovered stays false and the message and
					// sound are tried again on a later call.
					if(!discovered[slot] && Engine.showMessage(heroFoundMessage)) {
						if(MainActivity.featureEnabled) {
							SoundEffect sound = SoundBank.magicSound.play();
							if(sound != null) {
								sound.setVolume(0.4F);
							}
						}

						discovered[slot] = true;
					}
				} else if(ArmyManager.isLargeScreen && distance < 1352.0F) {
					heroes[slot].bC = false;
					FollowerSprite follower = (FollowerSprite)sprites.get(heroes[slot].state);
					follower.visible = true;
					follower.bC = false;
				}
			}
		}

	}

	/**
	 * Creates one wandering hero and stores it at heroes[spawnedCount]; the caller must advance
	 * spawnedCount after each call.
	 */
	private static void spawnHero(int x, int y, int cellX, int cellY, int type) {
		PathWalker hero = EntityPool.spawn(2, type, x, y, 80, 80, null);
		// The AI must be attached before applySprites and applyStats, because both write fields of
		// hero.cursor.
		hero.cursor = new UnitAi(hero);
		applySprites(hero, type);
		hero.halt();
		hero.setCell(cellX, cellY);
		hero.scaleX = 1.0F;
		hero.scaleY = 1.0F;
		hero.scaleZ = 0.2F;
		hero.layer = 3;
		hero.speed = 0.8F;
		SpriteManager.addSprite(hero, true, false, false);
		// applyStats picks its branch from startY, not from the type argument.
		applyStats(hero);
		hero.heroId = spawnedCount;
		heroes[spawnedCount] = hero;
		// New heroes start with bC set, the same state hideHeroes leaves them in, until revealNear
		// clears it.
		hero.bC = true;
	}

	/**
	 * Sets movement and combat tuning by the type in startY; any value outside 0 to 3 leaves the
	 * unit unchanged. Type 0 has damage 8 with range 12. Type 1 has scatterDelay 70 and stateIndex
	 * 20. Type 2 uses states 25 and 35. Type 3 uses prevState 4.
	 */
	private static void applyStats(PathWalker hero) {
		if(hero.startY == 0) {
			hero.turnLimit = 180;
			hero.turnChance = 0.018F;
			hero.chaseRange = 160;
			hero.scatterChance = 0.032F;
			hero.fleeChance = 0.025F;
			hero.scatterDelay = 120;
			hero.chaseDelay = 120;
			hero.stateIndex = 10;
			hero.nextState = 20;
			hero.prevState = 2;
			hero.maxSpeed = 400;
			hero.cursor.minDamage = 8;
			hero.cursor.damageRange = 12;
			// nextInt(21) gives 0 to 20 and the clamp lifts 0 to 9 up to 10, so minSpeed is 10 to
			// 20, with 10 drawn 11 times in 21.
			hero.minSpeed = Engine.random.nextInt(21);
			if(hero.minSpeed < 10) {
				hero.minSpeed = 10;
			}
		} else if(hero.startY == 1) {
			hero.turnLimit = 180;
			hero.turnChance = 0.018F;
			hero.chaseRange = 160;
			hero.scatterChance = 0.032F;
			hero.fleeChance = 0.025F;
			hero.scatterDelay = 70;
			hero.chaseDelay = 120;
			hero.stateIndex = 20;
			hero.nextState = 20;
			hero.prevState = 2;
			hero.maxSpeed = 400;
			hero.cursor.minDamage = 6;
			hero.cursor.damageRange = 10;
			hero.minSpeed = Engine.random.nextInt(21);
			if(hero.minSpeed < 10) {
				hero.minSpeed = 10;
			}
		} else if(hero.startY == 2) {
			hero.turnLimit = 180;
			hero.turnChance = 0.018F;
			hero.chaseRange = 160;
			hero.scatterChance = 0.032F;
			hero.fleeChance = 0.025F;
			hero.scatterDelay = 120;
			hero.chaseDelay = 120;
			hero.stateIndex = 25;
			hero.nextState = 35;
			hero.prevState = 2;
			hero.maxSpeed = 400;
			hero.cursor.minDamage = 6;
			hero.cursor.damageRange = 10;
			hero.minSpeed = Engine.random.nextInt(21);
			if(hero.minSpeed < 10) {
				hero.minSpeed = 10;
			}
		} else if(hero.startY == 3) {
			hero.turnLimit = 180;
			hero.turnChance = 0.018F;
			hero.chaseRange = 160;
			hero.scatterChance = 0.032F;
			hero.fleeChance = 0.025F;
			hero.scatterDelay = 120;
			hero.chaseDelay = 120;
			hero.stateIndex = 10;
			hero.nextState = 20;
			hero.prevState = 4;
			hero.maxSpeed = 400;
			hero.cursor.minDamage = 6;
			hero.cursor.damageRange = 10;
			hero.minSpeed = Engine.random.nextInt(21);
			if(hero.minSpeed < 10) {
				hero.minSpeed = 10;
			}
		}
	}

	/**
	 * Frame counts come from the type, but textures come from the slot that holds the type. A type
	 * equal to heroTypes[0] gets the hero1 set, one equal to heroTypes[1] gets the hero2 set, and
	 * any other type gets no textures at all.
	 */
	private static void applySprites(PathWalker hero, int type) {
		// Defaults for the counts that the branches below leave unset.
		int attackFrames = 13;
		int flinchFrames = 7;
		int deadFrames = 9;
		int idleFrames;
		int hitFrame;
		// For example, type 1 ends with attack 13, flinch 9, dead 11, idle 9 and hit frame 9.
		if(type == 0) {
			attackFrames = 11;
			idleFrames = 8;
			hitFrame = 7;
			flinchFrames = 9;
		} else if(type == 1) {
			flinchFrames = 9;
			idleFrames = 9;
			deadFrames = 11;
			hitFrame = 9;
		} else if(type == 2) {
			hitFrame = 10;
			flinchFrames = 9;
			idleFrames = 9;
		} else if(type == 3) {
			hitFrame = 9;
			idleFrames = 7;
		} else {
			// Types outside 0 to 3 get every count set to zero.
			hitFrame = 0;
			deadFrames = 0;
			flinchFrames = 0;
			attackFrames = 0;
			idleFrames = 0;
		}

		// heroTypes[0] is tested first. With heroTypes {2, 0}, a type 0 hero skips this branch and
		// gets hero2 textures with type 0's counts, idle 8 and attack 11.
		if(type == heroTypes[0]) {
			hero.walkFrames = idleFrames;
			hero.middleSprite = GameTextures.hero1IdleUpLeft;
			hero.middleRightSprite = GameTextures.hero1IdleDownLeft;
			hero.bottomLeftSprite = GameTextures.hero1IdleUpRight;
			hero.bottomCenterSprite = GameTextures.hero1IdleDownRight;
			hero.topLeftSprite = GameTextures.hero1IdleLeft;
			hero.topCenterSprite = GameTextures.hero1IdleRight;
			hero.walkTex6 = GameTextures.hero1IdleDown;
			hero.middleLeftSprite = GameTextures.hero1IdleUp;
			// frameCount and deathFrame are 8 in both texture sets, whatever the type.
			hero.frameCount = 8;
			hero.bottomRightSprite = GameTextures.hero1WalkLeft;
			hero.upArrowSprite = GameTextures.hero1WalkRight;
			hero.downArrowSprite = GameTextures.hero1WalkDown;
			hero.leftArrowSprite = GameTextures.hero1WalkUp;
			hero.rightArrowSprite = GameTextures.hero1WalkUpLeft;
			hero.pellet1Sprite = GameTextures.hero1WalkDownLeft;
			hero.pellet2Sprite = GameTextures.hero1WalkUpRight;
			hero.pellet3Sprite = GameTextures.hero1WalkDownRight;
			hero.deathFrame = 8;
			hero.ghostSprite1 = GameTextures.hero1MoveLeft;
			hero.ghostSprite2 = GameTextures.hero1MoveRight;
			hero.ghostSprite3 = GameTextures.hero1MoveDown;
			hero.ghostSprite4 = GameTextures.hero1MoveUp;
			hero.eyesSprite1 = GameTextures.hero1MoveUpLeft;
			hero.eyesSprite2 = GameTextures.hero1MoveDownLeft;
			hero.eyesSprite3 = GameTextures.hero1MoveUpRight;
			hero.eyesSprite4 = GameTextures.hero1MoveDownRight;
			hero.attackFrames = attackFrames;
			hero.scaredSprite1 = GameTextures.hero1AttackLeft;
			hero.scaredSprite2 = GameTextures.hero1AttackRight;
			hero.scaredSprite3 = GameTextures.hero1AttackDown;
			hero.scaredSprite4 = GameTextures.hero1AttackUp;
			hero.fruitSprite = GameTextures.hero1AttackUpLeft;
			hero.bonusSprite = GameTextures.hero1AttackDownLeft;
			hero.readySprite = GameTextures.hero1AttackUpRight;
			hero.gameOverSprite = GameTextures.hero1AttackDownRight;
			hero.hurtFrames = flinchFrames;
			hero.digit1Sprite = GameTextures.hero1FlinchLeft;
			hero.digit2Sprite = GameTextures.hero1FlinchRight;
			hero.digit3Sprite = GameTextures.hero1FlinchDown;
			hero.digit4Sprite = GameTextures.hero1FlinchUp;
			hero.digit5Sprite = GameTextures.hero1FlinchUpLeft;
			hero.digit6Sprite = GameTextures.hero1FlinchDownLeft;
			hero.digit7Sprite = GameTextures.hero1FlinchUpRight;
			hero.digit8Sprite = GameTextures.hero1FlinchDownRight;
			hero.deathFrames = deadFrames;
			hero.labelSprite1 = GameTextures.hero1DeadLeft;
			hero.labelSprite2 = GameTextures.hero1DeadRight;
			hero.labelSprite3 = GameTextures.hero1DeadDown;
			hero.labelSprite4 = GameTextures.hero1DeadUp;
			hero.labelSprite5 = GameTextures.hero1DeadUpLeft;
			hero.labelSprite6 = GameTextures.hero1DeadDownLeft;
			hero.labelSprite7 = GameTextures.hero1DeadUpRight;
			hero.labelSprite8 = GameTextures.hero1DeadDownRight;
			// The hit frame goes to the AI's stateThreshold, which is why cursor must already
			// exist when this runs.
			hero.cursor.stateThreshold = hitFrame;
		} else if(type == heroTypes[1]) {
			hero.walkFrames = idleFrames;
			hero.middleSprite = GameTextures.hero2IdleUpLeft;
			hero.middleRightSprite = GameTextures.hero2IdleDownLeft;
			hero.bottomLeftSprite = GameTextures.hero2IdleUpRight;
			hero.bottomCenterSprite = GameTextures.hero2IdleDownRight;
			hero.topLeftSprite = GameTextures.hero2IdleLeft;
			hero.topCenterSprite = GameTextures.hero2IdleRight;
			hero.walkTex6 = GameTextures.hero2IdleDown;
			hero.middleLeftSprite = GameTextures.hero2IdleUp;
			hero.frameCount = 8;
			hero.bottomRightSprite = GameTextures.hero2WalkLeft;
			hero.upArrowSprite = GameTextures.hero2WalkRight;
			hero.downArrowSprite = GameTextures.hero2WalkDown;
			hero.leftArrowSprite = GameTextures.hero2WalkUp;
			hero.rightArrowSprite = GameTextures.hero2WalkUpLeft;
			hero.pellet1Sprite = GameTextures.hero2WalkDownLeft;
			hero.pellet2Sprite = GameTextures.hero2WalkUpRight;
			hero.pellet3Sprite = GameTextures.hero2WalkDownRight;
			hero.deathFrame = 8;
			// This set fills the ghost and eyes fields with its walk textures, where the first set
			// uses its move textures.
			hero.ghostSprite1 = GameTextures.hero2WalkLeft;
			hero.ghostSprite2 = GameTextures.hero2WalkRight;
			hero.ghostSprite3 = GameTextures.hero2WalkDown;
			hero.ghostSprite4 = GameTextures.hero2WalkUp;
			hero.eyesSprite1 = GameTextures.hero2WalkUpLeft;
			hero.eyesSprite2 = GameTextures.hero2WalkDownLeft;
			hero.eyesSprite3 = GameTextures.hero2WalkUpRight;
			hero.eyesSprite4 = GameTextures.hero2WalkDownRight;
			hero.attackFrames = attackFrames;
			hero.scaredSprite1 = GameTextures.hero2AttackLeft;
			hero.scaredSprite2 = GameTextures.hero2AttackRight;
			hero.scaredSprite3 = GameTextures.hero2AttackDown;
			hero.scaredSprite4 = GameTextures.hero2AttackUp;
			hero.fruitSprite = GameTextures.hero2AttackUpLeft;
			hero.bonusSprite = GameTextures.hero2AttackDownLeft;
			hero.readySprite = GameTextures.hero2AttackUpRight;
			hero.gameOverSprite = GameTextures.hero2AttackDownRight;
			hero.hurtFrames = flinchFrames;
			hero.digit1Sprite = GameTextures.hero2FlinchLeft;
			hero.digit2Sprite = GameTextures.hero2FlinchRight;
			hero.digit3Sprite = GameTextures.hero2FlinchDown;
			hero.digit4Sprite = GameTextures.hero2FlinchUp;
			hero.digit5Sprite = GameTextures.hero2FlinchUpLeft;
			hero.digit6Sprite = GameTextures.hero2FlinchDownLeft;
			hero.digit7Sprite = GameTextures.hero2FlinchUpRight;
			hero.digit8Sprite = GameTextures.hero2FlinchDownRight;
			hero.deathFrames = deadFrames;
			hero.labelSprite1 = GameTextures.hero2DeadLeft;
			hero.labelSprite2 = GameTextures.hero2DeadRight;
			hero.labelSprite3 = GameTextures.hero2DeadDown;
			hero.labelSprite4 = GameTextures.hero2DeadUp;
			hero.labelSprite5 = GameTextures.hero2DeadUpLeft;
			hero.labelSprite6 = GameTextures.hero2DeadDownLeft;
			hero.labelSprite7 = GameTextures.hero2DeadUpRight;
			hero.labelSprite8 = GameTextures.hero2DeadDownRight;
			hero.cursor.stateThreshold = hitFrame;
		}
	}

	/**
	 * Turns the selected wandering hero into a reserved army unit, and does nothing when
	 * selectedHero is -1. The restoring flag skips the unit counters, messages, position copy, HUD
	 * refresh and sound.
	 */
	public static void placeHero(boolean asSoldier, boolean restoring) {
		if(selectedHero != -1) {
			int type = heroes[selectedHero].startY;
			// Hero units fill each unit array from maxUnits - 3 upward, one per hero recruited to
			// that side. With maxUnits 20, the first goes to index 17 and the second to 18.
			int firstHeroUnit = ArmyManager.maxUnits - 3;
			PathWalker unit;
			if(asSoldier) {
				// Soldiers pay from playerGold at the type-indexed price, the same one the dialog
				// showed.
				ScreenBounds.playerGold -= recruitCosts[heroTypes[selectedHero]];
				int unitIndex = firstHeroUnit + soldierHeroCount;
				unit = ArmyManager.soldiers[unitIndex];
				unit.heroId = selectedHero;
				++soldierHeroCount;
				if(!restoring) {
					++ArmyManager.soldierCount;
				}

				if(!restoring) {
					Engine.showMessage(heroRecruitedMessage);
					MainActivity.unlockAchievement(7);
					++UpgradeManager.heroesRecruited;
				}
			} else {
				// Clerics pay from enemyGold at the same type-indexed price.
				ScreenBounds.enemyGold -= recruitCosts[heroTypes[selectedHero]];
				int unitIndex = firstHeroUnit + clericHeroCount;
				unit = ArmyManager.clerics[unitIndex];
				unit.heroId = selectedHero;
				++clericHeroCount;
				if(!restoring) {
					++ArmyManager.clericCount;
				}
			}

			// startY must be set before applyStats below, since that method branches on it.
			unit.startY = type;
			if(unit.startY == 1) {
				unit.cursor.extraSoundAllowed = false;
			}

			// The wandering hero and its follower sprite are hidden so that the unit takes its
			// place on screen.
			heroes[selectedHero].hide();
			SpriteManager.hideSprite(heroes[selectedHero].state);
			unit.c(heroes[selectedHero].getWidth());
			unit.d(heroes[selectedHero].getHeight());
			// On restore the unit keeps the position and cell it already has instead of copying
			// the wandering hero's.
			if(!restoring) {
				unit.posX = heroes[selectedHero].posX;
				unit.posY = heroes[selectedHero].posY;
				unit.cellX = heroes[selectedHero].cellX;
				unit.cellY = heroes[selectedHero].cellY;
			}

			applySprites(unit, type);
			applyStats(unit);
			unit.show();
			unit.scaleX = 1.0F;
			unit.scaleY = 1.0F;
			unit.scaleZ = 0.2F;
			unit.listener.g(1.0F);
			unit.listener.h(1.0F);
			unit.listener.i(0.2F);
			unit.listener.show();
			unit.leftIconOffsetX = 28.0F;
			unit.leftIconOffsetY = 12.0F;
			unit.rightIconOffsetX = 9.0F;
			unit.rightIconOffsetY = 5.0F;
			unit.tailIconOffsetX = 6.0F;
			unit.tailIconOffsetY = 25.0F;
			unit.tailIcon.g(1.0F);
			unit.tailIcon.h(1.0F);
			unit.tailIcon.i(0.0F);
			// An idle unit restarts its idle animation from walkTex6, using the walkFrames value
			// that applySprites just set.
			if(unit.cursor.state == 0) {
				unit.cursor.lastActionTime = Engine.time;
				unit.a(unit.walkTex6);
				unit.animate(unit.walkFrames - 1, (long)unit.frameDelay, false);
			}

			// Any value other than -1 marks the slot as no longer free, which drops it from
			// revealNear, hideHeroes and handleTouch.
			if(asSoldier) {
				recruitedAs[selectedHero] = 0;
				if(!restoring) {
					HudLayout.refreshDisplays();
				}
			} else {
				recruitedAs[selectedHero] = 1;
			}

			// The sound needs music enabled, a startX of 0 and a live recruit; a restore takes the
			// other branch and marks the slot discovered.
			if(MainActivity.musicEnabled && unit.startX == 0 && !restoring) {
				SoundEffect sound = SoundBank.heroRecruitedSound.play();
				if(sound != null) {
					sound.setVolume(0.4F);
				}
			} else if(restoring) {
				discovered[selectedHero] = true;
			}

			// Clearing the selection makes a repeated call do nothing until the next successful
			// handleTouch.
			selectedHero = -1;
			++recruitedTotal;
		}

	}

	/**
	 * Finds the first free, revealed, on-screen hero within 50 of the touch, opens its recruit
	 * dialog and returns true; it returns false when no hero is hit. With checkOnly set it only
	 * reports the hit, though selectedHero is still reset to -1.
	 */
	public static boolean handleTouch(float x, float y, MainActivity activity, Engine engine, boolean checkOnly) {
		selectedHero = -1;

		for(int slot = 0; slot < heroCount; ++slot) {
			// Only heroes that are not recruited, have bC clear and are on screen can be picked.
			if(recruitedAs[slot] == -1 && !heroes[slot].bC && heroes[slot].onScreen) {
				float centerX = heroes[slot].posX + heroes[slot].getWidth() / 2.0F;
				float centerY = heroes[slot].posY + heroes[slot].getHeight() / 2.0F;
				float dx = x - centerX;
				if(dx < 0.0F) {
					dx = -dx;
				}

				float dy = y - centerY;
				if(dy < 0.0F) {
					dy = -dy;
				}

				// Distance is taken from the sprite's center, and the squared sum is truncated to
				// an int before MathUtil.sqrt; a touch 30 and 40 away gives 2500.
				if(MathUtil.sqrt((int)(dx * dx + dy * dy)) < 50.0F) {
					if(checkOnly) {
						return true;
					}

					if(heroes[slot].cursor.state == 0) {
						heroes[slot].cursor.lastActionTime = Engine.time;
						heroes[slot].a(heroes[slot].walkTex6);
						heroes[slot].animate(heroes[slot].walkFrames - 1, (long)heroes[slot].frameDelay, false);
					}

					if(MainActivity.featureEnabled) {
						SoundEffect sound = SoundBank.heroDialogSound.play();
						if(sound != null) {
							sound.setVolume(0.7F);
						}
					}

					// selectedHero stays set while the dialog is open, so the Yes button's
					// placeHero knows which hero to recruit.
					selectedHero = slot;
					boolean canAfford;
					// Affordability is always checked against playerGold, the same pot the Yes
					// button's soldier recruit pays from.
					if(ScreenBounds.playerGold >= recruitCosts[heroTypes[slot]]) {
						canAfford = true;
					} else {
						canAfford = false;
					}

					// The layout is inflated against the activity's root view group to reach its
					// text view.
					View view = ((LayoutInflater)activity.getApplicationContext().getSystemService("layout_inflater")).inflate(R.layout.herodialog, (ViewGroup)activity.findViewById(R.id.layout_root));
					TextView text = (TextView)view.findViewById(R.id.text);
					if(!canAfford) {
						text.setText("You need " + recruitCosts[heroTypes[slot]] + " gold to recruit this hero.");
					} else {
						// With a price of 95, the dialog shows the hero's description followed by
						// "Recruit this hero for 95 gold?".
						String prompt = "Recruit this hero for " + recruitCosts[heroTypes[slot]] + " gold?";
						// A type outside 0 to 3 leaves the text null.
						text.setText(heroTypes[slot] == 0 ? banirDescription + prompt
								: heroTypes[slot] == 1 ? duinaDescription + prompt
								: heroTypes[slot] == 2 ? arorDescription + prompt
								: heroTypes[slot] == 3 ? aleoDescription + prompt : null);
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setView(view);
					builder.setIcon(R.drawable.hero1);
					// Every button handler calls dialog.cancel(), which runs this listener, so the
					// game resumes on every way out of the dialog, not only on back.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							Engine.resumeGame();
						}
					});
					if(heroTypes[slot] == 0) {
						builder.setTitle(banirTitle);
					} else if(heroTypes[slot] == 1) {
						builder.setTitle(duinaTitle);
					} else if(heroTypes[slot] == 2) {
						builder.setTitle(arorTitle);
					} else if(heroTypes[slot] == 3) {
						builder.setTitle(aleoTitle);
					}

					// Without enough gold the dialog offers only OK; otherwise Yes recruits the
					// hero and No closes the dialog.
					if(!canAfford) {
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								if(MainActivity.musicEnabled) {
									SoundEffect sound = SoundBank.buttonSound.play();
									if(sound != null) {
										sound.setVolume(0.7F);
									}
								}

								dialog.cancel();
								dialog.dismiss();
								System.gc();
							}
						});
					} else {
						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								if(MainActivity.musicEnabled) {
									SoundEffect sound = SoundBank.buttonSound.play();
									if(sound != null) {
										sound.setVolume(0.7F);
									}
								}

								// Recruits as a soldier, not restoring, for the slot stored in
								// selectedHero.
								HeroManager.placeHero(true, false);
								dialog.cancel();
								dialog.dismiss();
								System.gc();
							}
						});
						builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								if(MainActivity.musicEnabled) {
									SoundEffect sound = SoundBank.buttonSound.play();
									if(sound != null) {
										sound.setVolume(0.7F);
									}
								}

								dialog.cancel();
								dialog.dismiss();
								System.gc();
							}
						});
					}

					// The game pauses before the dialog appears; the cancel listener above resumes
					// it.
					Engine.pauseEngine();
					builder.create().show();
					System.gc();
					// Only the first matching hero is handled per touch.
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Creates the wandering heroes, either from saved positions or by scanning the map, and marks
	 * each tile it uses finished; heroCount ends equal to the number placed.
	 */
	public static void spawnHeroes() {
		spawnedCount = 0;
		if(MainActivity.hasSavedGame) {
			for(int slot = 0; slot < heroCount; ++slot) {
				// spawnedCount advances in step with slot here, so heroTypes[spawnedCount] is the
				// slot's own type.
				spawnHero((int)savedX[slot], (int)savedY[slot], savedCellX[slot], savedCellY[slot], heroTypes[spawnedCount]);
				++spawnedCount;
				// Tiles are stored row by row, so cell (x, y) sits at x + y * columns.
				int tileIndex = savedCellX[slot] + savedCellY[slot] * MapGenerator.columns;
				((Grid)MapGenerator.tiles.get(tileIndex)).finished = true;
			}
		} else {
			// Place heroes on free tiles that are at least four cells away from occupied ones
			outer:
			for(int row = 0; row < MapGenerator.rows - 1; ++row) {
				// The scan stops one short of the last row and column, so tiles there never get a
				// hero; dirty, selected or unwon tiles are skipped as well.
				for(int column = 0; column < MapGenerator.columns - 1; ++column) {
					int tileIndex = MapGenerator.columns * row + column;
					Grid tile = (Grid)MapGenerator.tiles.get(tileIndex);
					if(tile.dirty || !tile.won || tile.selected) {
						continue;
					}

					boolean free = true;
					// Any tile marked ready or finished counts as occupied. That includes tiles
					// given to heroes earlier in this scan, so heroes also keep apart from one
					// another.
					for(int other = 0; other < MapGenerator.tiles.size(); ++other) {
						Grid otherTile = (Grid)MapGenerator.tiles.get(other);
						if(otherTile.ready || otherTile.finished) {
							// The width and height fields act as the tile's column and row here; a
							// Manhattan distance of 3 or less rejects the candidate.
							int dx = otherTile.width - tile.width;
							if(dx < 0) {
								dx = -dx;
							}

							int dy = otherTile.height - tile.height;
							if(dy < 0) {
								dy = -dy;
							}

							if(dy + dx <= 3) {
								free = false;
								break;
							}
						}
					}

					if(!free) {
						continue;
					}

					// Heroes stand at the middle of an 800 by 480 tile, so tile (2, 1) gives
					// (2000, 720).
					spawnHero(tile.width * 800 + 400, tile.height * 480 + 240, tile.width, tile.height, heroTypes[spawnedCount]);
					++spawnedCount;
					tile.finished = true;
					// Stop once every slot has a hero.
					if(spawnedCount >= heroCount) {
						break outer;
					}
				}
			}
		}

		// If fewer tiles qualified than there are slots, heroCount shrinks, say from 2 to 1, and
		// later loops skip the unplaced slot.
		heroCount = spawnedCount;
	}

	/**
	 * Reverses revealNear for every free, living hero: it hides the hero and its follower and sets
	 * bC, which handleTouch checks before accepting a touch.
	 */
	public static void hideHeroes() {
		ArrayList sprites = SpriteManager.sprites;

		for(int slot = 0; slot < heroCount; ++slot) {
			if(recruitedAs[slot] == -1 && !killed[slot]) {
				heroes[slot].bC = true;
				FollowerSprite follower = (FollowerSprite)sprites.get(heroes[slot].state);
				follower.visible = false;
				follower.bC = true;
			}
		}

	}

	/**
	 * Only requests a collection; the runtime may ignore the request.
	 */
	public static void collectGarbage() {
		System.gc();
	}
}
