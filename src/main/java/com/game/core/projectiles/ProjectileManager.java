/*
 * Keeps a fixed pool of 48 projectile sprites, with each shot's data held in parallel arrays
 * indexed by slot and alive marking which slots are in flight. init must run first to create the
 * sprites and add them to layer 6. launch then claims the lowest free slot and sets its unit
 * direction and rotation, and update moves every live slot by deltaTime. A slot ends when it
 * leaves the 0..5120 square or comes near its target; a hit rolls hitChance, subtracts damage from
 * the attacker's speedX, and updates UpgradeManager counters, gold totals, shooter points, sounds
 * and a HitFlash. release removes the sprites and clears the shared static world.
 */
package com.game.core.projectiles;

import com.game.core.audio.SoundEffect;
import com.game.core.board.BoardScreen;
import com.lorririx.game.difficulty.Difficulty;
import com.lorririx.game.effects.HitFlash;
import com.game.core.math.MathUtil;
import com.game.core.sounds.SoundBank;
import com.game.sprite.ControlSprite;
import com.android.storm.territory.TerritoryState;
import com.solrirel.upgrade.UpgradeManager;
import com.android.storm.GameScene;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;

public final class ProjectileManager {
	/** GameScene instance */
	private static GameScene world = null;
	
	/** Started */
	private boolean started = false;
	
	/** Pool size */
	private int capacity = 48;
	
	/** Base sprite width */
	private int spriteWidth = 32;
	
	/** Base sprite height */
	private int spriteHeight = 40;
	

	/** The sprite pool */
	private ControlSprite sprites[] = new ControlSprite[capacity];
	
	/** Alive state of a sprite */
	private boolean alive[] = new boolean[capacity];
	
	/** Speed of the bullet */
	private float speed[] = new float[capacity];

	/** Target coordinates */
	private float targetX[] = new float[capacity];
	
	/** Target coordinates */
	private float targetY[] = new float[capacity];
	
	/** Direction */
	private float dirX[] = new float[capacity];
	private float dirY[] = new float[capacity];
	
	/** Position */
	private float posX[] = new float[capacity];
	private float posY[] = new float[capacity];
	
	/** Start position */
	private float startX[] = new float[capacity];
	private float startY[] = new float[capacity];
	
	/** Attackers' board screen */
	private BoardScreen attackers[] = new BoardScreen[capacity];

	/** Hit chance */
	private int hitChance[] = new int[capacity];
	
	/** Damage */
	private int damage[] = new int[capacity];
	
	/** Ground target */
	private boolean groundTarget[] = new boolean[capacity];
	
	/** Shooter */
	private BoardScreen shooters[] = new BoardScreen[capacity];
	
	/**
	 * Stores the scene in a static field, so every instance shares whichever scene was passed
	 * last; init and release both use it.
	 */
	public ProjectileManager(GameScene world) {
		ProjectileManager.world = world;
	}
	
	/** Initialise batch creation */
	public final void init() {
		// Every slot starts disabled and not alive, so launch sees the whole pool as free.
		for (int i=0; i<capacity; i++) {
			// Create a control sprite
			sprites[i] = new ControlSprite(0, 0, spriteWidth, spriteHeight);
			sprites[i].setColor(1f, 1f, 1f, 1f);
			sprites[i].setTexture(GameTextures.arrow);
			
			// Disable it
			world.addToLayer(6, sprites[i]);
			sprites[i].disable();
			alive[i] = false;
		}
	}
	
	
	
	/** Launch a projectile at a given target */
	public final boolean launch(float startX, float startY, float targetX, float targetY, float speed, BoardScreen attacker, int hitChance, int damage, boolean sky, int spriteWidth, int spriteHeight, boolean groundTarget, BoardScreen shooter) {
		// Linear scan for the first free slot; when all 48 are in flight it returns false and
		// changes nothing.
		int slot = -1;
		for (int i=0; i<capacity; i++) {
			if (alive[i] == false) {
				// This slot will do
				slot = i;
				break;
			}
		}
		
		if (slot == -1) return false;	
		
		// Set up the slot
		{
			this.groundTarget[slot] = groundTarget;
			// The parameters shadow the fields, so ground shots take the pool's default 32 by 40
			// size and drop the shooter, which means they never award shooter points; other shots
			// take the caller's size and keep the shooter.
			if (this.groundTarget[slot]) {
				sprites[slot].setWidth(this.spriteWidth);
				sprites[slot].setHeight(this.spriteHeight);
				this.shooters[slot] = null;
			} else {
				sprites[slot].setWidth(spriteWidth);
				sprites[slot].setHeight(spriteHeight);
				this.shooters[slot] = shooter;
			}
			this.hitChance[slot] = hitChance;
			this.damage[slot] = damage;
			this.speed[slot] = speed;
			this.targetX[slot] = targetX;
			this.targetY[slot] = targetY;
			this.posX[slot] = startX;
			this.posY[slot] = startY;
			this.startX[slot] = startX;
			this.startY[slot] = startY;
			// Direction is the start-to-target difference divided by its length, taken from
			// MathUtil.sqrt of the squared distance truncated to int; a difference of (30, 40)
			// gives 2500, length 50 and direction (0.6, 0.8).
			float difX = targetX - startX;
			float difY = targetY - startY;
			float distance = difX*difX + difY*difY;
			float inverseDistance = MathUtil.sqrt((int)distance);
			this.dirX[slot] = difX/inverseDistance;
			this.dirY[slot] = difY/inverseDistance;
			sprites[slot].x = this.posX[slot];
			sprites[slot].y = this.posY[slot];
			sprites[slot].hidden = false;
			this.attackers[slot] = attacker;
			this.alive[slot] = true;
			// When sky is false the sprite is hidden but the slot stays alive, so the shot still
			// moves and can hit.
			if (sky == false) {
				sprites[slot].hidden = true;
			}
			// Rotate sprite - vector [0, -1]
			float difXr = startX - startX;
			float difYr = startY - 300 - startY;
			float distanceRot = difXr*difXr + difYr*difYr;
			float inverseDistanceRot = MathUtil.sqrt((int)distanceRot);
			float rotationCos  = ((difXr/inverseDistanceRot)*this.dirX[slot]+(difYr/inverseDistanceRot)*this.dirY[slot]);
			float rotationAngle = ((float)Math.acos(rotationCos))*57.29578f;
			if (targetX > startX) {
				sprites[slot].setRotation(rotationAngle);
			} else {
				sprites[slot].setRotation(-rotationAngle);
			}
			return true;
		}
		
		
		
		
	}
	
	/** Update */
	public final void update() {
		for (int i=0; i<capacity; i++) {
			if (alive[i]) {
				// Move the bullet
				this.posX[i] += this.dirX[i] * (GameScene.deltaTime * speed[i]);
				this.posY[i] += this.dirY[i] * (GameScene.deltaTime * speed[i]);
				
				// Attempt collision with left or top
				if (this.posX[i] <= 0 || this.posY[i] <= 0) {
					sprites[i].hidden = true;
					alive[i] = false;
					return;
				} else {	
					// Attempt bottom or right collision
					if (this.posX[i] >= (128 * 40) || this.posY[i] >= (128 * 40)) {
						sprites[i].hidden = true;
						alive[i] = false;
						return;
						
					} else {
						// Attempt hit on target
						float difX = this.posX[i] - this.targetX[i];
						float difY = this.posY[i] - this.targetY[i];
						if (difX < 0) difX = -difX;
						if (difY < 0) difY = -difY;				
						if (difX + difY < (groundTarget[i] ? 30 : 20)) {
							// Shielded attackers ignore the hit, as do attackers in debugMode
							// whose controller kind is 4; otherwise nextInt(100) below hitChance
							// hits, so hitChance 75 lands in 75 of 100 rolls.
							boolean invulnerable = false;
							if (attackers[i].debugMode) {
								if (attackers[i].controller.kind == 4) {
									invulnerable = true;
								}
							}
							if ((attackers[i].controller.shielded == false) && !invulnerable && (GameScene.random.nextInt(100) < hitChance[i])) {
								// Record where the shot came from
								attackers[i].controller.hitX = this.startX[i];
								attackers[i].controller.hitY = this.startY[i];
								// Controller kind 3 still loses speedX but is never killed here,
								// and gets no pain sound, flash or ground reaction.
								boolean onlyDisabling = false;
								if (attackers[i].controller.kind == 3) {
									onlyDisabling = true;
								}
								attackers[i].speedX -= damage[i];
								boolean killed = false;
								// Damage wears speedX down; at zero or below the attacker enters
								// state 3 and counters are bumped according to state2.
								if (attackers[i].speedX <= 0 && onlyDisabling == false) {
									// Kill the character
									attackers[i].controller.setState(3);
									if (attackers[i].state2 == 0) {
										if (attackers[i].debugMode) {
											UpgradeManager.tierTwoDiscount++;
										} else {
											UpgradeManager.tierOneDiscount++;
										}
									} else if (attackers[i].state2 == 1) {
										UpgradeManager.tierOneCount++;
										
										MainActivity.requestAchievement(1);
										
										
										if (UpgradeManager.tierOneCount >= 30) {
											MainActivity.requestAchievement(12);
										}
										UpgradeManager.saveByte0++;
										if (UpgradeManager.saveByte0 >= 1000) {
											MainActivity.requestAchievement(24);
										}
									}
									if (MainActivity.optionsLoaded) {
										if (attackers[i].voiceEnabled && (attackers[i].selectedIndex != 1)) {
											SoundEffect dying = null;
											if (attackers[i].state2 != 3) {
												int dyingSound = GameScene.random.nextInt(2);
												dying = SoundBank.attackDyings[dyingSound].play();
											} else {
												if (attackers[i].selectedIndex == 1) {
													dying = SoundBank.femaleDying.play();
												} else {
													dying = SoundBank.monsterDying.play();
												}
											}
											if (dying != null) {
												// The volume is nextFloat plus 0.1, in 0.1 to 1.1,
												// then capped at 0.5, so 60 percent of rolls play at
												// exactly 0.5.
												float volume = GameScene.random.nextFloat()+0.1f;
												dying.setVolume((volume) > 0.5f ? 0.5f : volume);
											}
										}
									}
									// Release the character's gold
									int gold = attackers[i].accelX;
									if (gold > 0) {
										if (attackers[i].state2 == 0 && TerritoryState.monsterActive) {
											gold *= 2;
										} else if (attackers[i].state2 == 1 && TerritoryState.crystalActive) {
											gold *= 2;
										}
										if (attackers[i].state2 == 1) {
											Difficulty.maxWidth += gold;
											UpgradeManager.tierElevenCount += gold;
										} else if (attackers[i].state2 == 0) {
											Difficulty.maxHeight += gold;
										}
										
										attackers[i].accelX = 0;
										if (MainActivity.optionsLoaded) {
											if (attackers[i].voiceEnabled && (attackers[i].state2 == 1)) {
												// Gold collected sound
												SoundEffect goldSound = SoundBank.coinsCollected.start();
												if (goldSound != null) {
													goldSound.setVolume(0.2f);
												}
											}
										}
									}
									// Reward the shooter for the kill
									if (shooters[i] != null) {
										// A kill gives the shooter 5 points in accelY, or 10 when
										// the target's state2 is 3; setDirty flags the shooter's
										// controller.
										int addPoints = 5;
										if (attackers[i].state2 == 3) {
											addPoints *= 2;
										}
										shooters[i].accelY += addPoints;
										
										shooters[i].controller.setDirty(true);
										if (shooters[i].state2 == 0) {
											UpgradeManager.tierTwelveCount += addPoints;
										}
									}
									attackers[i].controller.dying = true;
									attackers[i].controller.deathTime = GameScene.previousTime;
									killed = true;
								} else {
									// Check for shielding
									if (attackers[i].controller.kind == 2 || attackers[i].controller.kind == 0) {
										if (onlyDisabling == false) {
											attackers[i].controller.shielded = true;
											attackers[i].controller.dying = false;
											attackers[i].controller.setHighlighted(true);
											if (attackers[i].leftOverlay != null) {
												// The tint thresholds are thirds of speedY: with
												// speedY 90 the cuts are 30 and 60, so speedX 25
												// shows red, 45 yellow and 70 green.
												int damageQuarter = attackers[i].speedY/3;
												int damageDoubleQuarter = damageQuarter+damageQuarter;
												if (attackers[i].speedX <= damageQuarter) {
													attackers[i].leftOverlay.setRed(1);
													attackers[i].leftOverlay.setGreen(0);
													attackers[i].leftOverlay.setBlue(0);
												} else if (attackers[i].speedX <= damageDoubleQuarter) {
													attackers[i].leftOverlay.setRed(1);
													attackers[i].leftOverlay.setGreen(1);
													attackers[i].leftOverlay.setBlue(0);
												} else {
													attackers[i].leftOverlay.setRed(0);
													attackers[i].leftOverlay.setGreen(1);
													attackers[i].leftOverlay.setBlue(0);
												}
											}
										}
										
										// Reward the shooter for the hit
										if (shooters[i] != null) {
											// A hit that does not kill is worth 1 point, or 2 when
											// state2 is 3 or selectedIndex is not -1.
											int addPoints = 1;
											if (attackers[i].state2 == 3 || attackers[i].selectedIndex != -1) {
												addPoints = 2;
											}
											shooters[i].accelY += addPoints;
											
											shooters[i].controller.setDirty(true);
											if (shooters[i].state2 == 0) {
												UpgradeManager.tierTwelveCount += addPoints;
											}
										}
									}
								}
							
								if (MainActivity.optionsLoaded) {
									if (attackers[i].voiceEnabled && !killed && (attackers[i].speedX > 0) && (onlyDisabling == false)) {
										SoundEffect hit = null;
										if (attackers[i].state2 != 3 && (attackers[i].selectedIndex != 1)) {
											int hitSound = GameScene.random.nextInt(6);							
											hit = SoundBank.attackPains[hitSound].play();
										} else {
											if (attackers[i].selectedIndex != 1) {
												hit = SoundBank.monsterPain.play();
											}
										}
										if (hit != null) {
											// Random volume, capped at 0.5
											float volume = GameScene.random.nextFloat()+0.1f;
											hit.setVolume((volume) > 0.5f ? 0.5f : volume);
										}
									}
								}

								if (attackers[i].voiceEnabled && (onlyDisabling == false)) {
									HitFlash.spawn(attackers[i].spriteX + (attackers[i].getWidth()/2), attackers[i].spriteY+attackers[i].getHeight()/2);
								}
								
								// Ground shot clean-up
								if (killed == false && groundTarget[i] && (onlyDisabling == false)) {
									// On a ground hit that neither kills nor only disables, the
									// shot's start, truncated to int, is passed to handleTouch for
									// an idle kind 0 attacker; if that returns false, its target
									// fields are reset to null and -1 and it is centred on that
									// point.
									int tileX = (int)startX[i];
									int tileY = (int)startY[i];
									if (!attackers[i].finished && !attackers[i].debugMode) {
										if (attackers[i].controller.busy == false && attackers[i].controller.kind == 0) {
											if (attackers[i].handleTouch(tileX, tileY, false) == false) {
												attackers[i].controller.target = null;
												attackers[i].controller.targetRow = -1;
												attackers[i].controller.targetColumn = -1;
												attackers[i].controller.targetLayer = -1;
												attackers[i].centerOn(tileX, tileY);
											}
										}
									}
									
								}
							}
							// Whether or not the roll hit, reaching the target always ends the
							// slot.
							sprites[i].hidden = true;
							alive[i] = false;
							return;
							
						} else {					
							// Update sprite into a centred position
							int spriteWidth = this.spriteWidth; int spriteHeight = this.spriteHeight;
							if (groundTarget[i] == false) {
								spriteWidth = (int)sprites[i].getWidth();
								spriteHeight = (int)sprites[i].getHeight();
							}
							sprites[i].x = this.posX[i] - spriteWidth/2;
							sprites[i].y = this.posY[i] - spriteHeight/2;						
						}
					}
				}
			}
		}
		
	}
	
	/** Purge */
	public final void release() {
		// After this the pool holds no sprites and the shared scene reference is null.
		for (int i=0; i<capacity; i++) {
			if (sprites[i] != null) {
				sprites[i].remove();
				sprites[i] = null;
			}
		}
		world = null;
		System.gc();
	}
	
}
