/*
 * Handles the player's strike ability and the automatic strike waves. A double tap on a built
 * tile, once the cooldown has passed, shows a strike effect from a pool of 16 sprites. It also
 * damages cleric and spawned units within 250 units of the tap. update() fires wave strikes,
 * expires stale taps, sets the HUD icon's alpha and returns finished sprites to the pool. All
 * state is static, so the constructor must run before initSprites. Kill rewards raise
 * Difficulty.maxWidth, which update() compares with goalScore.
 */
package com.lorririx.game.effects;

import com.game.spawn.Spawner;
import com.game.core.army.ArmyManager;
import com.lorririx.game.util.MathUtil;
import com.game.core.sounds.SoundBank;
import com.lorririx.game.audio.SoundEffect;
import com.game.effect.Hud;
import com.solrirel.upgrade.UpgradeManager;
import com.android.storm.GameScene;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;
import com.android.storm.territory.TerritoryState;
import com.jaltevex.tower.ArcherTowerManager;
import com.game.grid.LevelBuilder;
import com.lorririx.game.grid.LevelTile;
import com.game.sprite.ControlSprite;
import com.lorririx.game.difficulty.Difficulty;

public final class Combat {
	
	/**
	 * This scene is set by the constructor and used by initSprites to add the pooled sprites.
	 */
	private static GameScene game = null;

	private static int poolSize = 16;
	private static ControlSprite[] sprites = new ControlSprite[poolSize];
	/**
	 * These flags run parallel to sprites; a true flag means that sprite is playing and not free.
	 */
	private static boolean[] active = new boolean[poolSize];
	
	/**
	 * In initSprites this becomes 1.5 times the strike texture's h() and i() values, and it is
	 * used as the strike sprite's size. For example, h()=100 gives 150.
	 */
	private static float centerX = 0.0f;
	private static float centerY = 0.0f;
	
	/**
	 * The cooldown is compared with differences of GameScene.previousTime, in the same units.
	 */
	private static long spawnCooldown = 10000;
	private static long lastSpawnTime = 0;
	/**
	 * This counts taps towards a double tap; update() resets it 600 units after the first tap.
	 */
	private static int tapCount = 0;
	private static long lastTapTime = 0;
	private static float lastTapX = 0.0f;
	private static float lastTapY = 0.0f;
	/**
	 * update() dims the HUD icon while Difficulty.maxWidth is below this value.
	 */
	public static int goalScore = 40;
	private static int damage = 5;
	
	public static boolean waveActive = false;
	public static float waveX = 0.0f;
	public static float waveY = 0.0f;
	public static int waveStep = 0;
	public static long lastWaveTime = 0;
	/**
	 * While waveActive is set, update() strikes around waveX/waveY every waveInterval and counts
	 * waveStep down to end the wave.
	 */
	public static int waveInterval = 0;
	
	public Combat(GameScene ws) {
		game = ws;
		
		tapCount = 0;
	}

	public static void initSprites()
	{
		for (int i = 0; i < poolSize; i++) 
		{
			sprites[i] = new ControlSprite(0.0f, 0.0f, 42, 42);
			sprites[i].setColor(1.0f,1.0f,1.0f,1.0f);
			sprites[i].setTexture(GameTextures.strikeEffect);
			game.add(6, sprites[i]);
			sprites[i].hide();
			active[i] = false;		
		}
		
		centerX = GameTextures.strikeEffect.h();
		centerY = GameTextures.strikeEffect.i();
		
		centerX += GameTextures.strikeEffect.h() / 2.0f;
		centerY += GameTextures.strikeEffect.i() / 2.0f;
	}

	/**
	 * Validates and performs a strike at xx/yy. With execute, it returns true once the player
	 * checks pass, without any effect. With spawnEnemy, it only shows the tower-destroyed
	 * animation and returns false. With spawnOnly, it skips the sprite and applies damage. It
	 * returns true when damage was applied or validated.
	 */
	public static boolean tryAttack(float xx, float yy, boolean spawnEnemy, int time, boolean spawnOnly, boolean execute)
	{
		
		// A player strike needs a double tap on a built tile once the cooldown has passed
		if(!spawnEnemy && !waveActive)
		{
			if(!TerritoryState.enabled)
			{
				return false;
			}
			
			if(ArcherTowerManager.selectionShown)
			{
				return false;
			}
		
			if(GameScene.previousTime - lastSpawnTime < spawnCooldown)
			{
				return false;
			}
			
			// The tile index uses 800x480 cells in row-major order. For example, xx=1700 and
			// yy=500 give tx=2 and ty=1, so the tile is 2 + gridColumns.
			int tx = (int)xx / 800;
			int ty = (int)yy / 480;
			int tile = tx + ty * LevelBuilder.gridColumns;
			
			if(!((LevelTile) LevelBuilder.tiles.get(tile)).built)
			{
				return false;
			}
			
			tapCount++;
			
			// The first tap only records its position and time, so the strike fires on the second
			// tap.
			if(tapCount < 2)
			{
				lastTapX = xx;
				lastTapY = yy;
				lastTapTime = GameScene.previousTime;
				return false;
			}
			else {
				
				// The distance is squared, truncated to int, then rooted. Taps 60 and 80 apart
				// give 10000 and then 100, which is over 80, so the tap count restarts.
				float v3x = lastTapX - xx;
				float v3y = lastTapY - yy;
				float distance = v3x * v3x + v3y * v3y;
				//Distance
				int dInt = (int) (distance);
				distance = MathUtil.sqrt(dInt);
				
				if(distance > 80)
				{
					tapCount = 0;
					return false;
				}
			}
		}
			
		if(execute)
		{
			return true;
		}
		else {
		
		
			float strikeCenterX = centerX;
			float strikeCenterY = centerY;
	
			
			// The enemy-spawn effect uses a fixed 192x256 size instead of the strike size.
			if(spawnEnemy)
			{
				strikeCenterX = 192;
				strikeCenterY = 256;
			}
			
			if(!spawnOnly)
			{
				// The first free sprite is used. If all 16 are busy, no effect is shown, but
				// damage still applies below.
				for (int i = 0; i < poolSize; i++) 
				{
					if (!active[i])
					{
						
		
						// The sprite is centred on the point by subtracting half its size.
						sprites[i].x = xx - strikeCenterX/2;
						sprites[i].y = yy - strikeCenterY/2;
						sprites[i].setWidth(strikeCenterX);
						sprites[i].setHeight(strikeCenterY);
						if(!spawnEnemy)
						{
							sprites[i].setTexture(GameTextures.strikeEffect);
							if(MainActivity.variantC == 0)
							{
								sprites[i].animate(5,time,false);
							}
							else if(MainActivity.variantC == 1)
							{
								sprites[i].animate(3,time,false);
							}
						}
						else {
							sprites[i].setTexture(GameTextures.towerDestroyed);
							sprites[i].animate(15,time,false);
						}
						sprites[i].hidden = false;
						active[i] = true;
						
						if(MainActivity.optionsLoaded && !spawnEnemy)
						{
							if(MainActivity.variantC == 0)
							{
								SoundBank.spellSound.playRepeat(2, 0.6f);
							}
							else if(MainActivity.variantC == 1)
							{
								SoundBank.spellSound.playRepeat(2, 0.5f);
							}
						}
						break;
					}
				}
			}
			
			// The spawnEnemy call is visual only.
			if(spawnEnemy)
			{
				return false;
			}
			
			// During a wave, the visual call returns here without damage. update() applies damage
			// through separate spawnOnly calls at chosen steps.
			if(waveActive && !spawnOnly)
			{
				return false;
			}
	
			Hud.rightIcon.alpha = 0.3f;
			
			// Setting this starts the cooldown that the player checks and update() read.
			lastSpawnTime = GameScene.previousTime;
			
			// These counters cap each strike at two death sounds and two pain sounds.
			int _sounds = 0;
			int _painSounds = 0;
			
	
			for(int i = 0; i < 32; i++)
			{
				if(ArmyManager.clericUnits[i].alive)
				{
					if(ArmyManager.clericUnits[i].visible)
					{
						// A kill sets state 3 below, so units already killed are skipped.
						if(ArmyManager.clericUnits[i].behavior.state != 3)
						{
							float v3x = xx - ArmyManager.clericUnits[i].x;
							float v3y = yy - ArmyManager.clericUnits[i].y;
							float distance = v3x * v3x + v3y * v3y;
							//Distance
							int dInt = (int) (distance);
							distance = MathUtil.sqrt(dInt);
							
							if(distance < 250)
							{	
								
								boolean dontDamage = false;
								
								// Sheltered units in state 4 take no damage.
								if(ArmyManager.clericUnits[i].sheltered && ArmyManager.clericUnits[i].behavior.state == 4)
								{
									dontDamage = true;
								}
								
								// Panicking units take no damage. With damage 5, a unit at health
								// 10 drops to 5, then 0, and only dies below zero on a third
								// unblocked hit.
								if(!ArmyManager.clericUnits[i].behavior.panicking && !dontDamage)
								{
								
									ArmyManager.clericUnits[i].health -= damage;
									
									MainActivity.requestAchievement(9);
								
									if(ArmyManager.clericUnits[i].health < 0)
									{
										if(MainActivity.optionsLoaded)
										{
											if(_sounds < 2)
											{
												int index = GameScene.random.nextInt(2);
												SoundEffect sndSound = SoundBank.deathSounds[index].play();
												if(sndSound != null)
												{
													// The volume is random, from 0.1 up to a cap of 0.5.
													float volume = GameScene.random.nextFloat();
													volume += 0.1f;
													if(volume > 0.5f)
													{
														volume = 0.5f;
													}
													sndSound.setVolume(volume);
													_sounds++;
												}
											}
										}
										
										MainActivity.requestAchievement(1);
										UpgradeManager.tierOneCount++;
										
										if(UpgradeManager.tierOneCount >= 30)
										{
											MainActivity.requestAchievement(12);
										}
										UpgradeManager.saveByte0++;
										if(UpgradeManager.saveByte0 >= 1000)
										{
											MainActivity.requestAchievement(24);
										}
										
										// The reward is doubled when crystalActive is set, added
										// to maxWidth and tier eleven, then zeroed so it counts
										// once. For example, reward 3 with the crystal gives +6.
										if(ArmyManager.clericUnits[i].reward > 0)
										{
											int health = ArmyManager.clericUnits[i].reward;
											
											if(TerritoryState.crystalActive)
											{
												health *= 2;
											}
											
											Difficulty.maxWidth += health;
											UpgradeManager.tierElevenCount += health;
											ArmyManager.clericUnits[i].reward = 0;
											if(MainActivity.optionsLoaded)
											{
												SoundEffect sndSound = SoundBank.rewardSound.playOnce();
												if(sndSound != null)
												{
													sndSound.setVolume(0.2f);
												}
											}
										}
										ArmyManager.clericUnits[i].behavior.setState(3);
									}
									else
									{	
									
										// Only units in state 0 or 2 start fleeing, away from the
										// strike point.
										if(ArmyManager.clericUnits[i].behavior.state == 2 || ArmyManager.clericUnits[i].behavior.state == 0)
										{
											ArmyManager.clericUnits[i].behavior.panicking = true;
											ArmyManager.clericUnits[i].behavior.wandering = false;
											ArmyManager.clericUnits[i].behavior.panicX = xx;
											ArmyManager.clericUnits[i].behavior.panicY = yy;
											ArmyManager.clericUnits[i].behavior.setRunning(true);
										}
										
										if(MainActivity.optionsLoaded)
										{
											if(_painSounds < 2)
											{
												int index = GameScene.random.nextInt(6);
												SoundEffect sndSound = SoundBank.painSounds[index].play();
												
												if(sndSound != null)
												{
													float volume = GameScene.random.nextFloat();
													volume += 0.1f;
													if(volume > 0.5f)
													{
														volume = 0.5f;
													}
													sndSound.setVolume(volume);
													_painSounds++;
												}
											}
										}
										// The hit flash is placed at the unit's centre.
										HitFlash.spawn(ArmyManager.clericUnits[i].x + ArmyManager.clericUnits[i].getWidth() / 2.0f, 
													   ArmyManager.clericUnits[i].y + ArmyManager.clericUnits[i].getHeight() / 2.0f);
									}
								}
							}
						}
					}
				}
			}
			
			int _sounds2 = 0;
			int _painSounds2 = 0;
	
			
			// Spawned units get the same treatment as clerics, without the shelter check or
			// reward.
			for(int i = 0; i < Spawner.spawnCount; i++)
			{
				if(Spawner.spawned[i].alive)
				{
					if(Spawner.spawned[i].visible)
					{
						if(Spawner.spawned[i].behavior.state != 3)
						{
							float v3x = xx - Spawner.spawned[i].x;
							float v3y = yy - Spawner.spawned[i].y;
							float distance = v3x * v3x + v3y * v3y;
							//Distance
							int dInt = (int) (distance);
							distance = MathUtil.sqrt(dInt);
							
							if(distance < 250)
							{	
								
								if(!Spawner.spawned[i].behavior.panicking)
								{
								
									Spawner.spawned[i].health -= damage;
								
									if(Spawner.spawned[i].health < 0)
									{
										if(MainActivity.optionsLoaded)
										{
											if(_sounds2 < 2)
											{
												SoundEffect sndSound = SoundBank.monsterDying.play();
												if(sndSound != null)
												{
													float volume = GameScene.random.nextFloat();
													volume += 0.1f;
													if(volume > 0.5f)
													{
														volume = 0.5f;
													}
													sndSound.setVolume(volume);
													_sounds2++;
												}
											}
										}
										
										UpgradeManager.tierTwoCount++;
										MainActivity.requestAchievement(3);
										
										UpgradeManager.saveByte1++;
										if(UpgradeManager.saveByte1 >= 400)
										{
											MainActivity.requestAchievement(23);
										}
										
										Spawner.spawned[i].behavior.setState(3);
									}
									else
									{	
									
										if(Spawner.spawned[i].behavior.state == 2 || Spawner.spawned[i].behavior.state == 0)
										{
											Spawner.spawned[i].behavior.panicking = true;
											Spawner.spawned[i].behavior.wandering = false;
											Spawner.spawned[i].behavior.panicX = xx;
											Spawner.spawned[i].behavior.panicY = yy;
											Spawner.spawned[i].behavior.setRunning(true);
										}
										
										if(MainActivity.optionsLoaded)
										{
											if(_painSounds2 < 2)
											{
												SoundEffect sndSound = SoundBank.monsterPain.play();
												
												if(sndSound != null)
												{
													float volume = GameScene.random.nextFloat();
													volume += 0.1f;
													if(volume > 0.5f)
													{
														volume = 0.5f;
													}
													sndSound.setVolume(volume);
													_painSounds2++;
												}
											}
										}
										HitFlash.spawn(Spawner.spawned[i].x + Spawner.spawned[i].getWidth() / 2.0f, 
													  Spawner.spawned[i].y + Spawner.spawned[i].getHeight() / 2.0f);
									}
								}
							}
						}
					}
				}
			}
			
			return true;
		}
	} 

	/**
	 * Called each frame to run waves, expire taps, update the HUD icon and recycle finished strike
	 * sprites.
	 */
	public static void update()
	{
		if(waveActive)
		{
			if(GameScene.previousTime - lastWaveTime > waveInterval)
			{
				float strikeX = waveX;
				float strikeY = waveY;
				
				// Each offset lies between -99 and 99 on its axis.
				int xOff = GameScene.random.nextInt(100);
				int yOff = GameScene.random.nextInt(100);
				
				if(GameScene.random.nextInt(100) < 50)
				{
					xOff = -xOff;
				}
				
				if(GameScene.random.nextInt(100) < 50)
				{
					yOff = -yOff;
				}
				
				strikeX += xOff;
				strikeY += yOff;
				
				int time = 140;
				
				if(MainActivity.variantC == 1)
				{
					time = 100;
				}
				
				tryAttack(strikeX, strikeY, false, time, false, false);
				
				// Damage comes only at steps 9, 5 and 1 for variant 0, or 19, 10 and 1 for variant
				// 1, so each wave deals three damaging hits. The wave ends once waveStep drops
				// below zero.
				waveStep--;
				
				if(waveStep < 0)
				{
					waveActive = false;
				}
				else
				{
					
					if(MainActivity.variantC == 0)
					{
						if(waveStep == 9)
						{
							tryAttack(strikeX, strikeY, false, 140, true, false);
						}
						else if(waveStep == 5)
						{
							tryAttack(strikeX, strikeY, false, 140, true, false);
						}
						else if(waveStep == 1)
						{
							tryAttack(strikeX, strikeY, false, 140, true, false);
						}
					}
					else if(MainActivity.variantC == 1)
					{
						if(waveStep == 19)
						{
							tryAttack(strikeX, strikeY, false, 140, true, false);
						}
						else if(waveStep == 10)
						{
							tryAttack(strikeX, strikeY, false, 140, true, false);
						}
						else if(waveStep == 1)
						{
							tryAttack(strikeX, strikeY, false, 140, true, false);
						}
					}
					
				}
				
				lastWaveTime = GameScene.previousTime;
				
				if(MainActivity.variantC == 0)
				{
					// The next interval is 200 to 799 for variant 0, or 50 to 299 for variant 1.
					waveInterval = GameScene.random.nextInt(600) + 200;
				}
				else if(MainActivity.variantC == 1)
				{
					waveInterval = GameScene.random.nextInt(250) + 50;
				}
			}
		}
		
		if(tapCount  > 0)
		{
			// An unfinished double tap expires 600 units after the first tap.
			if(GameScene.previousTime - lastTapTime >= 600)
			{
				tapCount = 0;
			}
		}
		
		// The icon is full only after the cooldown, and dimmed while maxWidth is below goalScore.
		if(GameScene.previousTime - lastSpawnTime >= spawnCooldown && TerritoryState.enabled)
		{
			Hud.rightIcon.alpha = 1.0f;
			
			if(Difficulty.maxWidth < goalScore)
			{
				Hud.rightIcon.alpha = 0.3f;
			}
		}
		
		for (int i = 0; i < poolSize; i++) 
		{
			if (active[i]) 
			{
				sprites[i].updateAnimation();
				// A sprite whose animation has finished is hidden and freed for reuse.
				if (!sprites[i].animating)
				{
					sprites[i].hidden = true;
					active[i] = false;
				}
			}
		}
	}
	
	/**
	 * Removes and releases the pooled sprites; initSprites must run again before any further
	 * strikes.
	 */
	public static void dispose() {
		
		for (int i = 0; i < poolSize; i++) {
			if(sprites[i] != null)
			{
				sprites[i].remove();
				sprites[i] = null;
			}
		}
		game = null;
		System.gc();
	}

}
