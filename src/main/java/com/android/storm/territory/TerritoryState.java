/*
 * Keeps the per-territory control state for the battle board and refreshes it once per update
 * through the static updateTerritories method. The constructor must run first, because it
 * allocates the count arrays and fills the message tables that the update reads. Each update runs
 * in a fixed order. It plays building and artifact sounds from the previous update's counts, then
 * clears the counts. Next it drives the home and forward tower animations and their looping fire
 * sounds, and recounts soldiers and clerics on and around each territory cell. Finally it applies
 * the artifact effects, the HUD icons, the control, loss and enemy messages, and the achievements.
 * releaseResources frees the looping sounds and drops the arrays, so the constructor has to run
 * again before the next update.
 */
package com.android.storm.territory;

import com.game.core.sounds.SoundBank;
import com.game.core.board.BoardScreen;
import com.game.spawn.Spawner;
import com.lorririx.game.effects.Ripple;
import com.game.core.army.ArmyManager;
import com.game.audio.SoundEffect;
import com.solrirel.upgrade.UpgradeManager;
import com.game.effect.EffectManager;
import com.game.effect.Hud;
import com.game.effect.TrackingSprite;
import com.game.grid.LevelBuilder;
import com.game.sprite.LinkedSprite;
import com.game.sprite.StaticSprite;
import com.android.storm.GameScene;
import com.android.storm.MainActivity;

import java.util.ArrayList;

/**
 * All state is static, so constructing an instance resets it for the whole game, and any holder of
 * the class reads the same arrays.
 */
public final class TerritoryState
{

	/** Alert states for each territory */
	public static int[] alertState;
	/**
	 * Number of active soldiers standing exactly on each territory's cell; it is rebuilt from zero
	 * on every update.
	 */
	private static int[] friendlyCount;
	/**
	 * Number of active clerics standing exactly on each territory's cell; it is rebuilt together
	 * with friendlyCount.
	 */
	public static int[] enemyCount;
	private static boolean[] captured;
	
	/** Whether control and enemy presence have been announced for each territory */
	public static boolean[] controlAnnounced = new boolean[4];
	public static boolean[] enemyAnnounced = new boolean[4];
	
	/**
	 * The three message tables are indexed by LevelBuilder.waveTypes[i] - 2 rather than by
	 * territory slot, so wave types 2 to 8 map to entries 0 to 6.
	 */
	private static String[] gainMessages = new String[7];
	private static String[] loseMessages = new String[7];
	private static String[] enemyMessages = new String[7];
	
	public static boolean artifactFound = false;

	/**
	 * These texts are shown once, through GameScene.tryShowMessage, when a soldier first stands on
	 * the matching artifact unit (indexes 10 to 14).
	 */
	private static String fountainMessage = new String("You have discovered the Fountain Of Youth!");
	private static String crystalMessage = new String("You have discovered the Crystal Of Vision!");
	private static String monsterMessage = new String("You have discovered the Monster Stone!");
	private static String throneMessage = new String("You have discovered the Golden Throne!");
	private static String handMessage = new String("You have discovered the Hand Of God!");
	
	/** Whether the fountain sound has been played for the current animation cycle */
	private static boolean alarmActive = false;
	
	/** Last sound effect time */
	private static long lastSoundTime = 0;
	
	/** Fire sound */
	public static boolean soundPlaying = false;
	/**
	 * The loop is started lazily by playLooping on first need, then only paused and resumed until
	 * releaseResources releases it.
	 */
	public static SoundEffect ambientSound = null;

	/** Secondary fire sound */
	public static boolean secondSoundPlaying = false;
	public static SoundEffect secondAmbientSound = null;
	
	/** Artifact effect flags */
	public static boolean crystalActive = false;
	public static boolean monsterActive = false;
	
	public static boolean enabled = true;
	
	/**
	 * Time of the last building sound for territories 0, 1 and 2; each one throttles its sound to
	 * once per 15 seconds of GameScene.previousTime.
	 */
	private static long lastTempleTime = 0;
	private static long lastBarracksTime = 0;
	private static long lastBlacksmithTime = 0;

	/** Allied units */
	public static int homeUnitHits = 0;
	
	/** Opponent units */
	public static int forwardEnemyHits = 0;
	/**
	 * Counts clerics on the home unit's cell; it is rebuilt on each update together with the other
	 * three hit counters.
	 */
	private static int homeEnemyHits = 0;
	
	/** Allied units */
	public static int forwardUnitHits = 0;
	
	
	/**
	 * Initialise the per-territory state
	 */
	public TerritoryState()
	{
		// The arrays are sized by LevelBuilder.waveCount, so the level must be built before this
		// constructor runs.
		alertState = new int[LevelBuilder.waveCount];
		friendlyCount = new int[LevelBuilder.waveCount];
		enemyCount = new int[LevelBuilder.waveCount];
		captured = new boolean[LevelBuilder.waveCount];
		
		for (int i=0; i<LevelBuilder.waveCount; i++)
		{
			alertState[i] = -1;
			friendlyCount[i] = 0;
			enemyCount[i] = 0;
			captured[i] = false;
			
			// When a saved game is loaded, the announcement flags keep their current values, so
			// messages that were already shown are not repeated.
			if (MainActivity.loadSavedGame == false)
			{
				controlAnnounced[i] = false;
				enemyAnnounced[i] = false;
			}
		}
		
		// The message tables are filled here and not in their initialisers, so a fresh instance is
		// needed before any message lookup.
		gainMessages[0] = "You have control of the temple!";
		gainMessages[1] = "You have control of the barracks!";
		gainMessages[2] = "You have control of the blacksmith!";
		gainMessages[3] = "You have control of the church!";
		gainMessages[4] = "You have control of the mine!";
		gainMessages[5] = "You have control of the tavern!";
		gainMessages[6] = "You have control of the sawmill!";
		
		loseMessages[0] = "You have lost control of the temple!";
		loseMessages[1] = "You have lost control of the barracks!";
		loseMessages[2] = "You have lost control of the blacksmith!";
		loseMessages[3] = "You have lost control of the church!";
		loseMessages[4] = "You have lost control of the mine!";
		loseMessages[5] = "You have lost control of the tavern!";
		loseMessages[6] = "You have lost control of the sawmill!";
		
		enemyMessages[0] = "Enemies are near the temple!";
		enemyMessages[1] = "Enemies are near the barracks!";
		enemyMessages[2] = "Enemies are near the blacksmith!";
		enemyMessages[3] = "Enemies are near the church!";
		enemyMessages[4] = "Enemies are near the mine!";
		enemyMessages[5] = "Enemies are near the tavern!";
		enemyMessages[6] = "Enemies are near the sawmill!";

		// The artifact discovery flag survives a saved-game load, so a loaded game does not
		// announce the artifact again.
		if (MainActivity.loadSavedGame == false)
			artifactFound = false;
		
		lastTempleTime = 0;
		lastBarracksTime = 0;
		lastBlacksmithTime = 0;
		
		homeUnitHits = 0;
		forwardEnemyHits = 0;
		homeEnemyHits = 0;
		forwardUnitHits = 0;
	}
	
	
	/**
	 * Update territory control status
	 */
	public static void updateTerritories()
	{
		LinkedSprite waveUnit;
		StaticSprite waveChild1;
		StaticSprite waveChild2;
		TrackingSprite waveEffect;
		// Territory units start at index 6 of LevelBuilder.units. The code uses units 0 and 3 as
		// the home and forward units.
		int index = 6;
		int enemyListIndex = 0;
		int messageCount = 0;
		int messageOffsetX = 10;
		
		// effects holds two child sprites per territory, at 2*i and 2*i+1. EffectManager.effects
		// is indexed by each territory unit's state field.
		ArrayList<LinkedSprite> units = LevelBuilder.units;
		ArrayList<StaticSprite> effects = LevelBuilder.effects;
		ArrayList<TrackingSprite> sprites = EffectManager.effects;
		
		// Reset the territory alert icons and update the sprite visibility
		for (int i=0; i<LevelBuilder.waveCount; i++)
		{
			// The first pass still sees the counts left by the previous update, which drive the
			// sounds below; the counts are cleared only at the end of this pass.
			waveUnit = units.get(index);
			waveEffect = sprites.get(waveUnit.state);

			// A locked effect keeps its visibility here, so a contested territory's effect is not
			// hidden during the reset.
			if (waveEffect.locked == false)
			{
				waveEffect.visible = false;
				waveEffect.hidden = true;
			}
			
			waveUnit.update();
			
			// Play building sound if under control
			if (MainActivity.optionsLoaded && waveUnit.onScreen && (friendlyCount[i] > 0))
			{
				// Building sounds exist only for territories 0 to 2, and only while that building
				// had soldiers on it and is on screen.
				SoundEffect effect;
				
				if ((i == 0) && (SoundBank.buildingSound1 != null))
				{
					// Example: if the last play was at 20000 and previousTime is now 35001, the
					// gap is 15001, which is more than 15000, so the sound plays.
					if (GameScene.previousTime - lastTempleTime > 15000)
					{
						effect = SoundBank.buildingSound1.play();
						if (effect != null)
						{
							effect.setVolume(0.3f);
							// The time is stamped only when play returned an effect, so a failed
							// play is tried again on the next update.
							lastTempleTime = GameScene.previousTime;
						}
					}
				} else if ((i == 1) && (SoundBank.buildingSound2 != null))
				{
					if (GameScene.previousTime - lastBarracksTime > 15000)
					{
						effect = SoundBank.buildingSound2.play();
						if (effect != null)
						{
							effect.setVolume(0.3f);
							lastBarracksTime = GameScene.previousTime;
						}
					}
				} else if ((i == 2) && (SoundBank.buildingSound3 != null))
				{
					if (GameScene.previousTime - lastBlacksmithTime > 15000)
					{
						effect = SoundBank.buildingSound3.play();
						if (effect != null)
						{
							effect.setVolume(0.3f);
							lastBlacksmithTime = GameScene.previousTime;
						}
					}
				}
			}
			
			// In slot 3, the unit index chooses which artifact is present; 10 is the fountain,
			// which is the only artifact that is animated and timed by frame.
			if ((i == 3) && (waveUnit.index == 10))
			{
				// Fountain of youth
				waveUnit.animate();
				
				// Play the water sound once per animation cycle
				if (MainActivity.optionsLoaded && (friendlyCount[i] > 0) && waveUnit.onScreen && (waveUnit.frame == 2) && (alarmActive == false))
				{
					// The sound plays at frame 2 and alarmActive blocks repeats until frame 8
					// clears it, which gives at most one play per animation cycle.
					SoundBank.water.playRepeated(2, 0.1f);
					alarmActive = true;
				}
				else if (alarmActive && (waveUnit.frame == 8))
				{
					alarmActive = false;
				}
			}
			else if ((i == 3) && (waveUnit.index == 11))
			{
				// Play crystal sound while the artifact is held
				long interval = GameScene.previousTime - lastSoundTime;

				// The crystal, stone, throne and pray sounds share lastSoundTime, so each plays at
				// most once every 10 seconds.
				if ((friendlyCount[i] > 0) && waveUnit.onScreen)
				{
					if (MainActivity.optionsLoaded && waveUnit.onScreen && (interval > 10000))
					{
						SoundEffect effect = SoundBank.crystal.play();
						if (effect != null)
						{
							effect.setVolume(0.4f);
							lastSoundTime = GameScene.previousTime;
						}
					}
				}
			}
			else if ((i == 3) && (waveUnit.index == 12))
			{
				// Play stone sound while the artifact is held
				waveUnit.animate();
				long interval = GameScene.previousTime - lastSoundTime;

				if (MainActivity.optionsLoaded && (friendlyCount[i] > 0) && waveUnit.onScreen)
				{
					if (interval > 10000)
					{
						SoundEffect effect = SoundBank.stone.play();
						if (effect != null)
						{
							effect.setVolume(0.4f);
							lastSoundTime = GameScene.previousTime;
						}
					}
				}
			}
			else if ((i == 3) && (waveUnit.index == 13))
			{
				// Play throne sound while the artifact is held
				long interval = GameScene.previousTime - lastSoundTime;

				if (MainActivity.optionsLoaded && (friendlyCount[i] > 0) && waveUnit.onScreen)
				{
					if (interval > 10000)
					{
						SoundEffect effect = SoundBank.throne.play();
						if (effect != null)
						{
							effect.setVolume(0.1f);
							lastSoundTime = GameScene.previousTime;
						}
					}
				}
			}
			else if ((i == 3) && (waveUnit.index == 14))
			{
				// Play pray sound while the artifact is held
				long interval = GameScene.previousTime - lastSoundTime;

				if (MainActivity.optionsLoaded && (friendlyCount[i] > 0) && waveUnit.onScreen)
				{
					if (interval > 10000)
					{
						SoundEffect effect = SoundBank.pray.play();
						if (effect != null)
						{
							effect.setVolume(0.4f);
							lastSoundTime = GameScene.previousTime;
						}
					}
				}
			}
			
			// Clearing the counts after the sounds and before the unit loops is what makes the
			// sounds use the previous update's counts.
			alertState[i] = -1;
			friendlyCount[i] = 0;
			enemyCount[i] = 0;
			waveUnit.hidden = true;
			
			// Artifact units (indexes 10 to 14) have no child effects to hide, but enemyListIndex
			// still advances by 2 for them.
			if ((waveUnit.index != 10) && (waveUnit.index != 11) && (waveUnit.index != 12) && (waveUnit.index != 13) && (waveUnit.index != 14))
			{
				waveChild1 = effects.get(enemyListIndex);
				waveChild1.hidden = true;
			
				waveChild2 = effects.get(enemyListIndex + 1);
				waveChild2.hidden = true;
			}
			
			enemyListIndex += 2;
			index++;
		}
		
		// Reset hit counters
		homeUnitHits = 0;
		// The four hit counters start again from zero here and are rebuilt only by the soldier and
		// cleric loops below.
		forwardEnemyHits = 0;
		homeEnemyHits = 0;
		forwardUnitHits = 0;
		
		// Update home towers
		waveUnit = units.get(0);
		
		// The home unit must have at least four children, or this loop throws.
		for (int i=0; i<4; i++)
			waveUnit.children[i].animate();

		// Integer division: a duration of 398 gives 132 and passes, while 399 gives 133 and fails.
		// If the unit stays on screen but fails this test, neither branch runs and the sound keeps
		// its current state.
		if (MainActivity.optionsLoaded && waveUnit.onScreen && (waveUnit.duration / 3 <= 132))
		{
			if (soundPlaying == false)
			{
				if (ambientSound == null)
				{
					// The loop is created only once. Later starts resume it and set the volume
					// back to 0.1 after the pause set it to 0.
					ambientSound = SoundBank.fireBurning.playLooping();
					if (ambientSound != null)
					{
						ambientSound.setVolume(0.1f);
						soundPlaying = true;
					}
				}
				else
				{
					ambientSound.setVolume(0.1f);
					ambientSound.resume();
					soundPlaying = true;
				}
			}
		}
		else if ((waveUnit.onScreen == false) && soundPlaying)
		{
			// The volume is set to 0 before pausing, and soundPlaying is cleared even when no
			// sound exists, so the next on-screen update will start or resume it.
			if (ambientSound != null)
			{
				ambientSound.setVolume(0.0f);
				ambientSound.pause();
			}
			soundPlaying = false;
		}
		
		// Update forward towers
		waveUnit = units.get(3);
		
		// The forward unit uses the same fire-sound logic as the home unit, with its own sound
		// object and flag.
		for (int i=0; i<4; i++)
			waveUnit.children[i].animate();

		if (MainActivity.optionsLoaded && waveUnit.onScreen && (waveUnit.duration / 3 <= 132))
		{
			if (secondSoundPlaying == false)
			{
				if (secondAmbientSound == null)
				{
					secondAmbientSound = SoundBank.fireBurning.playLooping();
					if (secondAmbientSound != null)
					{
						secondAmbientSound.setVolume(0.1f);
						secondSoundPlaying = true;
					}
				}
				else
				{
					secondAmbientSound.setVolume(0.1f);
					secondAmbientSound.resume();
					secondSoundPlaying = true;
				}
			}
		}
		else if ((waveUnit.onScreen == false) && secondSoundPlaying)
		{
			if (secondAmbientSound != null)
			{
				secondAmbientSound.setVolume(0.0f);
				secondAmbientSound.pause();
			}
			secondSoundPlaying = false;
		}

		// Keep references to special units
		LinkedSprite homeUnit = units.get(0);
		// These references stay fixed through both loops, while waveUnit is reused for each
		// territory.
		LinkedSprite forwardUnit = units.get(3);

		// Update enemy and friendly infantry counts
		ArrayList<BoardScreen> infantryList = ArmyManager.soldierUnits;
		
		BoardScreen dynamicSprite;
		int x;
		int y;
		
		// Soldiers feed friendlyCount, the home and forward hit counters, and the territory
		// visibility.
		for (int i=0; i<infantryList.size(); i++)
		{
			dynamicSprite = infantryList.get(i);
			x = dynamicSprite.gridX;
			y = dynamicSprite.gridY;
			
			// Units whose controller state is 3 are skipped entirely, so they keep their previous
			// delay and pressed values.
			if (dynamicSprite.active && (dynamicSprite.controller.state != 3))
			{
				// delay ends up holding the index of the last unit this soldier matched: first the
				// home or forward unit, then overridden by any territory on the same cell, or -1
				// if none.
				dynamicSprite.controller.delay = -1;
				dynamicSprite.controller.pressed = false;
				
				// The else means a soldier on a cell shared by home and forward counts only as a
				// home hit.
				if ((x == homeUnit.gridX) && (y == homeUnit.gridY))
				{
					dynamicSprite.controller.delay = homeUnit.index;
					homeUnitHits++;
				}
				else if ((x == forwardUnit.gridX) && (y == forwardUnit.gridY))
				{
					dynamicSprite.controller.delay = forwardUnit.index;
					forwardUnitHits++;
				}
				
				// Both cursors restart for each soldier, because the territory pass above left
				// them past the end.
				enemyListIndex = 0;
				index = 6;
				
				// Check each territory
				for (int j=0; j<LevelBuilder.waveCount; j++)
				{
					waveUnit = units.get(index);

					// Distance between the unit and the territory
					int diffX = x - waveUnit.gridX;
					// Absolute differences feed both the exact-cell test and the adjacency test
					// below.
					if (diffX < 0)
						diffX = -diffX;
					int diffY = y - waveUnit.gridY;
					if (diffY < 0)
						diffY = -diffY;
					
					// If unit located on the territory's cell
					if ((diffX == 0) && (diffY == 0))
					{
						waveEffect = sprites.get(waveUnit.state);

						// Standing on the cell shows the territory effect unless a cleric has
						// locked it.
						if (waveEffect.locked == false)
						{
							waveEffect.visible = true;
							waveEffect.hidden = false;
						}
						
						waveUnit.hidden = false;
						
						if ((waveUnit.index != 10) && (waveUnit.index != 11) && (waveUnit.index != 12) && (waveUnit.index != 13) && (waveUnit.index != 14))
						{
							waveChild1 = effects.get(enemyListIndex);
							waveChild1.hidden = false;
						
							waveChild2 = effects.get(enemyListIndex + 1);
							waveChild2.hidden = false;
						}
						
						// Only an exact cell match counts as presence; adjacency only reveals the
						// territory.
						friendlyCount[j]++;
						dynamicSprite.controller.delay = waveUnit.index;
						
						// Heal units standing at the fountain
						if ((waveUnit.index == 10) && (dynamicSprite.speedX < dynamicSprite.speedY))
						{
							// Heal at most once every 20 seconds
							if (GameScene.previousTime - dynamicSprite.startTime > 20000)
							{
								// Healing is 3 points capped at speedY. Example: speedX 29 and
								// speedY 30 give 32, which is capped to 30.
								dynamicSprite.speedX += 3;
								
								if (dynamicSprite.speedX > dynamicSprite.speedY)
									dynamicSprite.speedX = dynamicSprite.speedY;
								
								// Update the health bar colour
								int step = dynamicSprite.speedY / 3;
								int stage = step + step;

								if (dynamicSprite.speedX <= step)
								{
									dynamicSprite.leftOverlay.setRed(1.0f);
									dynamicSprite.leftOverlay.setGreen(0.0f);
									dynamicSprite.leftOverlay.setBlue(0.0f);
								}
								else if (dynamicSprite.speedX <= stage)
								{
									dynamicSprite.leftOverlay.setRed(1.0f);
									dynamicSprite.leftOverlay.setGreen(1.0f);
									dynamicSprite.leftOverlay.setBlue(0.0f);
								}
								else
								{
									dynamicSprite.leftOverlay.setRed(0.0f);
									dynamicSprite.leftOverlay.setGreen(1.0f);
									dynamicSprite.leftOverlay.setBlue(0.0f);
								}
	
								// Stamping startTime starts the next 20-second wait for this unit.
								dynamicSprite.startTime = GameScene.previousTime;
								
								Ripple.spawn(dynamicSprite.posX + (dynamicSprite.getWidth() / 2.0f), dynamicSprite.posY + (dynamicSprite.getHeight() / 2.0f), true);
							}
						}
					}
					else
					{
						// Check adjacent tiles
						int tileRange = 1;
						
						// extendedRange was set at the end of the previous update by a held
						// index-11 artifact, so the wider range takes effect one update after
						// capture.
						if (ArmyManager.extendedRange)
							tileRange = 2;

						// The test is a square around the cell: with range 1, a unit at offsets
						// (1, 1) reveals the territory, but one at (2, 0) does not.
						if ((diffX <= tileRange) && (diffY <= tileRange))
						{
							waveUnit.hidden = false;
							
							if ((waveUnit.index != 10) && (waveUnit.index != 11) && (waveUnit.index != 12) && (waveUnit.index != 13) && (waveUnit.index != 14))
							{
								waveChild1 = effects.get(enemyListIndex);
								waveChild1.hidden = false;
							
								waveChild2 = effects.get(enemyListIndex + 1);
								waveChild2.hidden = false;
							}
						}
					}
					
					enemyListIndex += 2;
					index++;
				}
				
				// Check if unit located on same cell as the forward unit
				waveUnit = units.get(3);
				// A soldier idling on the forward unit's cell, neither moving nor attacking, gets
				// pressed set for its controller.
				int diffX = x - waveUnit.gridX;
				if (diffX < 0)
					diffX = -diffX;
				int diffY = y - waveUnit.gridY;
				if (diffY < 0)
					diffY = -diffY;
				
				if ((diffX == 0) && (diffY == 0))
				{
					if ((dynamicSprite.moving == false) && (dynamicSprite.attacking == false))
						dynamicSprite.controller.pressed = true;
				}
			}
		}

		// Update enemy and friendly cleric counts
		infantryList = ArmyManager.clericUnits;
		
		// Clerics run after soldiers, so friendlyCount for this update is already complete when
		// the locks below are decided.
		for (int i=0; i<infantryList.size(); i++)
		{
			dynamicSprite = infantryList.get(i);
			x = dynamicSprite.gridX;
			y = dynamicSprite.gridY;
			
			if (dynamicSprite.active && (dynamicSprite.controller.state != 3))
			{
				dynamicSprite.controller.delay = -1;
				dynamicSprite.controller.pressed = false;
				
				if ((x == forwardUnit.gridX) && (y == forwardUnit.gridY))
				{
					dynamicSprite.controller.delay = forwardUnit.index;
					forwardEnemyHits++;
				}
				else if ((x == homeUnit.gridX) && (y == homeUnit.gridY))
				{
					dynamicSprite.controller.delay = homeUnit.index;
					homeEnemyHits++;
				}
				
				index = 6;
				
				// Check territories
				for (int j=0; j<LevelBuilder.waveCount; j++)
				{
					waveUnit = units.get(index);
					
					// Clerics count only on the exact cell and never reveal adjacent territories.
					if ((x == waveUnit.gridX) && (y == waveUnit.gridY))
					{
						waveEffect = sprites.get(waveUnit.state);
						
						// A cleric sharing the cell with soldiers locks the effect and stamps the
						// lock time only once; without soldiers it unlocks the effect.
						if (friendlyCount[j] > 0)
						{
							if (waveEffect.locked == false)
							{
								waveEffect.locked = true;
								waveEffect.delay = GameScene.previousTime;
							}
						}
						else
						{
							waveEffect.locked = false;
						}
						
						// enemyCount counts clerics only, so the control test below compares
						// soldiers with clerics on the same cell.
						enemyCount[j]++;
						dynamicSprite.controller.delay = waveUnit.index;
						
						// Heal units standing at the fountain
						if ((waveUnit.index == 10) && (dynamicSprite.speedX < dynamicSprite.speedY))
						{
							// Heal at most once every 20 seconds
							if (GameScene.previousTime - dynamicSprite.startTime > 20000)
							{
								// Clerics heal like soldiers but do not update a health bar
								// colour.
								dynamicSprite.speedX += 3;
								
								if (dynamicSprite.speedX > dynamicSprite.speedY)
									dynamicSprite.speedX = dynamicSprite.speedY;
								
								dynamicSprite.startTime = GameScene.previousTime;
							
								Ripple.spawn(dynamicSprite.posX + (dynamicSprite.getWidth() / 2.0f), dynamicSprite.posY + (dynamicSprite.getHeight() / 2.0f), true);
							}
						}
					}
					
					index++;
				}
				
				// Check if unit located on same cell as the home unit
				waveUnit = units.get(0);
				// A cleric idling on the home unit's cell gets pressed set, which mirrors the
				// soldier rule for the forward cell.
				int diffX = x - waveUnit.gridX;
				if (diffX < 0)
					diffX = -diffX;
				int diffY = y - waveUnit.gridY;
				if (diffY < 0)
					diffY = -diffY;
				
				if ((diffX == 0) && (diffY == 0))
				{
					if ((dynamicSprite.moving == false) && (dynamicSprite.attacking == false))
						dynamicSprite.controller.pressed = true;
				}
			}
		}
		
		// Remember whether the monster stone was active before this update
		boolean isAggressive = Spawner.aggressive;
		
		// Both flags are cleared and then set again only by a held artifact in the pass below, so
		// they last exactly as long as the holding continues.
		ArmyManager.extendedRange = false;
		Spawner.aggressive = false;
		
		// Reset artifact flags
		crystalActive = false;
		monsterActive = false;

		// Reset icon visibility
		Hud.coinIcon.hide();
		Hud.gemIcon.hide();
		Hud.keyIcon.hide();
		Hud.bonusIcon.hide();
		
		// This pass moves index forward only for territories other than 3; at i == 3 it still
		// equals 6 + 3.
		index = 6;
		
		// Process each territory
		for (int i=0; i<LevelBuilder.waveCount; i++)
		{
			// Update artifacts
			if (i == 3)
			{
				waveUnit = units.get(index);

				if (waveUnit.index == 10)
				{
					if ((artifactFound == false) && (friendlyCount[i] > 0))
					{
						// If tryShowMessage declines, artifactFound stays false and the discovery
						// is attempted again on the next update.
						if (GameScene.tryShowMessage(fountainMessage))
						{
							float x_temp = waveUnit.posX + (waveUnit.getWidth() / 2.0f);
							float y_temp = waveUnit.posY + (waveUnit.getHeight() / 2.0f);
							
							GameScene.targetX = (int)x_temp;
							GameScene.targetY = (int)y_temp;
							Hud.hintIcon.alpha = 1.0f;
							artifactFound = true;

							// Play victory tune
							if (MainActivity.optionsLoaded)
							{
								SoundEffect effect = SoundBank.magic.play();
								if (effect != null)
									effect.setVolume(0.4f);
							}
						}
						
						// Unlock the artifact achievement
						MainActivity.requestAchievement(2);
						
						// Unlock upgrades
						UpgradeManager.bonusFlag0 = 1;
						// The achievement request and bonus flag run on every update while a
						// soldier holds the artifact and the discovery message has not yet been
						// accepted.
						UpgradeManager.checkBonusFlags();
					}
					
					if ((friendlyCount[i] > 0))
						Hud.bonusIcon.show();
				}
				else if (waveUnit.index == 11)
				{
					if ((artifactFound == false) && (friendlyCount[i] > 0))
					{
						if (GameScene.tryShowMessage(crystalMessage))
						{
							float x_temp = waveUnit.posX + (waveUnit.getWidth() / 2.0f);
							float y_temp = waveUnit.posY + (waveUnit.getHeight() / 2.0f);
							
							GameScene.targetX = (int)x_temp;
							GameScene.targetY = (int)y_temp;
							Hud.hintIcon.alpha = 1.0f;
							artifactFound = true;

							// Play victory tune
							if (MainActivity.optionsLoaded)
							{
								SoundEffect effect = SoundBank.magic.play();
								if (effect != null)
									effect.setVolume(0.4f);
							}
							
							// Stamping lastSoundTime here delays this artifact's own sound by 10
							// seconds after the discovery tune.
							lastSoundTime = GameScene.previousTime;
						}
						
						// Unlock the artifact achievement
						MainActivity.requestAchievement(2);

						// Unlock upgrades
						UpgradeManager.bonusFlag1 = 1;
						UpgradeManager.checkBonusFlags();
					}
					
					if ((friendlyCount[i] > 0))
					{
						// Holding unit index 11 widens the soldier reveal range to 2 from the next
						// update.
						ArmyManager.extendedRange = true;
						Hud.bonusIcon.show();
					}
				}
				else if (waveUnit.index == 12)
				{
					if ((artifactFound == false) && (friendlyCount[i] > 0))
					{
						if (GameScene.tryShowMessage(monsterMessage))
						{
							float x_temp = waveUnit.posX + (waveUnit.getWidth() / 2.0f);
							float y_temp = waveUnit.posY + (waveUnit.getHeight() / 2.0f);
							
							GameScene.targetX = (int)x_temp;
							GameScene.targetY = (int)y_temp;
							Hud.hintIcon.alpha = 1.0f;
							artifactFound = true;

							// Play victory tune
							if (MainActivity.optionsLoaded)
							{
								SoundEffect effect = SoundBank.magic.play();
								if (effect != null)
									effect.setVolume(0.4f);
							}
							
							lastSoundTime = GameScene.previousTime;
						}
						
						// Unlock the artifact achievement
						MainActivity.requestAchievement(2);

						// Unlock upgrades
						UpgradeManager.bonusFlag2 = 1;
						UpgradeManager.checkBonusFlags();
					}
					
					if ((friendlyCount[i] > 0))
					{
						// Holding unit index 12 keeps Spawner.aggressive on; losing it triggers
						// the pruning at the end of the update.
						Spawner.aggressive = true;
						Hud.bonusIcon.show();
					}
				}
				else if (waveUnit.index == 13)
				{
					if ((artifactFound == false) && (friendlyCount[i] > 0))
					{
						if (GameScene.tryShowMessage(throneMessage))
						{
							float x_temp = waveUnit.posX + (waveUnit.getWidth() / 2.0f);
							float y_temp = waveUnit.posY + (waveUnit.getHeight() / 2.0f);
							
							GameScene.targetX = (int)x_temp;
							GameScene.targetY = (int)y_temp;
							Hud.hintIcon.alpha = 1.0f;
							artifactFound = true;

							// Play victory tune
							if (MainActivity.optionsLoaded)
							{
								SoundEffect effect = SoundBank.magic.play();
								if (effect != null)
									effect.setVolume(0.4f);
							}
							
							lastSoundTime = GameScene.previousTime;
						}
						
						// Unlock the artifact achievement
						MainActivity.requestAchievement(2);

						// Unlock upgrades
						UpgradeManager.bonusFlag3 = 1;
						UpgradeManager.checkBonusFlags();
					}
					
					if ((friendlyCount[i] > 0))
					{
						// crystalActive is set by unit index 13 here, while index 11 sets
						// extendedRange.
						crystalActive = true;
						Hud.bonusIcon.show();
					}
				}
				else if (waveUnit.index == 14)
				{
					if ((artifactFound == false) && (friendlyCount[i] > 0))
					{
						if (GameScene.tryShowMessage(handMessage))
						{
							float x_temp = waveUnit.posX + (waveUnit.getWidth() / 2.0f);
							float y_temp = waveUnit.posY + (waveUnit.getHeight() / 2.0f);
							
							GameScene.targetX = (int)x_temp;
							GameScene.targetY = (int)y_temp;
							Hud.hintIcon.alpha = 1.0f;
							artifactFound = true;

							// Play victory tune
							if (MainActivity.optionsLoaded)
							{
								SoundEffect effect = SoundBank.magic.play();
								if (effect != null)
									effect.setVolume(0.4f);
							}
							
							lastSoundTime = GameScene.previousTime;
						}
						
						// Unlock the artifact achievement
						MainActivity.requestAchievement(2);

						// Unlock upgrades
						UpgradeManager.bonusFlag4 = 1;
						UpgradeManager.checkBonusFlags();
					}
					
					if ((friendlyCount[i] > 0))
						Hud.bonusIcon.show();
				}
			}
			
			// Unlock the territory effect when no enemies remain on it
			if ((friendlyCount[i] > 0) && (enemyCount[i] == 0))
			{
				// The territory effect unlocks once soldiers hold the cell with no cleric present.
				waveUnit = units.get(index);
				waveEffect = sprites.get(waveUnit.state);
				waveEffect.locked = false;
			}
			
			// Skip church in captured buildings
			if (i != 3)
			{
				// Control needs more soldiers than clerics. A tie with clerics present falls to
				// alert state 1, and an empty cell keeps -1.
				if (friendlyCount[i] > enemyCount[i])
				{
					// Icons are placed left to right in the order of controlled buildings.
					// Example: if only territories 0 and 2 are held, the coin is at x 10 and the
					// key is at x 60.
					if (i == 0)
					{
						Hud.coinIcon.setPosition(messageOffsetX, 65);
						Hud.coinIcon.show();
					}
					else if (i == 1)
					{
						Hud.gemIcon.setPosition(messageOffsetX, 65);
						Hud.gemIcon.show();
					}
					else if (i == 2)
					{
						Hud.keyIcon.setPosition(messageOffsetX, 65);
						Hud.keyIcon.show();
					}
				
					// messageCount counts controlled buildings other than the church and feeds the
					// achievement check after the loop.
					alertState[i] = 0;
					messageCount++;
					messageOffsetX += 50;
		
					// Play message to inform player of control of the structure
					if (controlAnnounced[i] == false)
					{
						// Example: a wave type of 3 selects entry 1 of the message tables.
						int waveIndex = LevelBuilder.waveTypes[i] - 2;
						
						if (GameScene.tryShowMessage(gainMessages[waveIndex]))
						{
							waveUnit = units.get(index);
							
							float x_temp = waveUnit.posX + (waveUnit.getWidth() / 2.0f);
							float y_temp = waveUnit.posY + (waveUnit.getHeight() / 2.0f);
							
							GameScene.targetX = (int)x_temp;
							GameScene.targetY = (int)y_temp;
							Hud.hintIcon.alpha = 1.0f;
			
							// Marking enemies as announced when control is gained among them stops
							// the enemy message from following right after the gain message.
							controlAnnounced[i] = true;
			
							// Mark as appropriate
							if (enemyCount[i] > 0)
								enemyAnnounced[i] = true;
			
							// Play a message sound
							if (MainActivity.optionsLoaded)
							{
								SoundEffect effect = SoundBank.buildingControlled.play();
								if (effect != null)
									effect.setVolume(0.4f);
							}
						}
					}
					
					// Prepare to notify of enemy presence when they reappear
					if (enemyCount[i] == 0)
					{
						// Clearing the flag once the cell is free of clerics lets the enemy
						// warning fire again when they come back.
						enemyAnnounced[i] = false;
					}
					
					// Unlock the territory achievement
					MainActivity.requestAchievement(0);
				}
				// Play message to inform player of loss of control of the structure
				else if (enemyCount[i] > 0)
				{
					// Clerics are present and soldiers are not more numerous, so the building is
					// contested or lost.
					alertState[i] = 1;
					
		            // The loss is announced only if control had been announced; if the message is
		            // declined, the flag stays set and it is retried next update.
		            if (controlAnnounced[i])
		            {
		            	int waveIndex = LevelBuilder.waveTypes[i] - 2;
		            	
		            	if (GameScene.tryShowMessage(loseMessages[waveIndex]))
		            	{
			            	waveUnit = units.get(index);
			            	
							float x_temp = waveUnit.posX + (waveUnit.getWidth() / 2.0f);
							float y_temp = waveUnit.posY + (waveUnit.getHeight() / 2.0f);
							
							GameScene.targetX = (int)x_temp;
							GameScene.targetY = (int)y_temp;
							Hud.hintIcon.alpha = 1.0f;
		            		
							controlAnnounced[i] = false;
			            	
							// Play a message sound
			            	if (MainActivity.optionsLoaded)
			            	{
			            		SoundEffect effect = SoundBank.buildingLost.play();
			            		if (effect != null)
			            			effect.setVolume(0.4f);
			            	}
		            	}
		            }
		            
		            // This is cleared on every contested update, so the warning can fire again
		            // after control returns.
		            enemyAnnounced[i] = false;
				}
				else
				{
					// Play message to inform player of loss of control of the structure
		            if (controlAnnounced[i])
		            {
		            	// The loss message is also shown when all units leave a building that was
		            	// announced as controlled.
		            	int waveIndex = LevelBuilder.waveTypes[i] - 2;
		            	
		            	if (GameScene.tryShowMessage(loseMessages[waveIndex]))
		            	{
			            	waveUnit = units.get(index);
			            	
							float x_temp = waveUnit.posX + (waveUnit.getWidth() / 2.0f);
							float y_temp = waveUnit.posY + (waveUnit.getHeight() / 2.0f);
							
							GameScene.targetX = (int)x_temp;
							GameScene.targetY = (int)y_temp;
							Hud.hintIcon.alpha = 1.0f;
		            		
							controlAnnounced[i] = false;
			            	
			            	// Play a message sound
			            	if (MainActivity.optionsLoaded)
			            	{
			            		SoundEffect effect = SoundBank.buildingLost.play();
			            		if (effect != null)
			            			effect.setVolume(0.4f);
			            	}
		            	}
					}
				}
				
				// Play message to inform player of enemy presence
				if ((friendlyCount[i] > 0) && (enemyCount[i] > 0) && (alertState[i] == 0) && (friendlyCount[i] > enemyCount[i]))
				{
					// Only reachable while the building is held against fewer clerics; the flag
					// limits the warning to once per arrival of enemies.
					if (enemyAnnounced[i] == false)
					{
						int waveIndex = LevelBuilder.waveTypes[i] - 2;
						
						if (GameScene.tryShowMessage(enemyMessages[waveIndex]))
						{
							waveUnit = units.get(index);
							
							float x_temp = waveUnit.posX + (waveUnit.getWidth() / 2.0f);
							float y_temp = waveUnit.posY + (waveUnit.getHeight() / 2.0f);
							
							GameScene.targetX = (int)x_temp;
							GameScene.targetY = (int)y_temp;
							Hud.hintIcon.alpha = 1.0f;
			
							enemyAnnounced[i] = true;
						}
					}
				}
				
				// Only territories other than 3 advance index here.
				index++;
			}
		}
		
		// Unlock the triple achievement
		if (messageCount >= 3)
			MainActivity.requestAchievement(18);

		// The monster stone was lost during this update
		if (isAggressive && (Spawner.aggressive == false))
		{
			// This runs only when the aggressive flag was on before this update and no held
			// artifact turned it back on.
			if (MainActivity.resourceManager != null)
			{
				ArmyManager.pruneDeadUnits();
			}
		}
	}

	/**
	 * Release all resources associated with the controller
	 */
	public static void releaseResources()
	{
		// Both looping sounds are released and set to null, so the next fire-sound start creates
		// new loops through playLooping.
		if (ambientSound != null)
		{
			ambientSound.release();
			ambientSound = null;
		}
		
		if (secondAmbientSound != null)
		{
			secondAmbientSound.release();
			secondAmbientSound = null;
		}
		
		// After this, updateTerritories would fail on the null arrays until a new TerritoryState
		// is constructed.
		captured = null;
		friendlyCount = null;
		enemyCount = null;
		alertState = null;
		
		// System.gc is only a request to the runtime to collect garbage; it does not wait for the
		// released objects to be freed.
		System.gc();
	}
	
}
