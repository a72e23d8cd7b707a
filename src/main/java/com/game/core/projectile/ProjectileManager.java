package com.game.core.projectile;

import com.android.storm.Engine;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;
import com.game.core.audio.SoundEffect;
import com.game.core.effects.SplatPool;
import com.game.core.math.MathUtil;
import com.game.core.sound.SoundBank;
import com.bravotix.sprites.CellSprite;
import com.lorririx.pool.PathWalker;
import com.game.upgrade.UpgradeManager;

/**
 * Fixed pool of 32 arrow projectiles kept in parallel arrays indexed by slot; a slot is in flight
 * only while active[slot] is true.
 */
public final class ProjectileManager {
	/**
	 * Static, so the latest constructed manager's engine is shared by every instance, and
	 * release() clears it for all of them.
	 */
	private static Engine game = null;
	// pool
	private int capacity = 32;
	// sprite size
	private int spriteWidth = 32;
	private int spriteHeight = 40;

	// pool data
	private CellSprite sprites[] = new CellSprite[capacity];
	/**
	 * All per-slot arrays are sized from capacity when the object is built, so changing capacity
	 * later does not resize them.
	 */
	private boolean active[] = new boolean[capacity];

	// member variables
	private float[] speeds = new float[capacity];
	private float[] targetX = new float[capacity];
	private float[] targetY = new float[capacity];
	private float[] directionX = new float[capacity];
	private float[] directionY = new float[capacity];
	private float[] posX = new float[capacity];
	private float[] posY = new float[capacity];
	private float[] startX = new float[capacity];
	private float[] startY = new float[capacity];
	private PathWalker[] owners = new PathWalker[capacity];
	private int[] hitChance = new int[capacity];
	private int[] damage = new int[capacity];

	public ProjectileManager(Engine gameActivity) {
		game = gameActivity;
	}

	/**
	 * Initializes graphic data structures.
	 */
	public final void initSprites() {
		// Must run before launch() or update(), which use sprites[slot] without a null check.
		for (int i = 0; i < capacity; i += 1) {
			sprites[i] = new CellSprite(0, 0, spriteWidth, spriteHeight);
			sprites[i].setColor(1.0f, 1.0f, 1.0f, 1.0f);
			sprites[i].a(GameTextures.arrow);
			game.addToLayer(6, sprites[i]);
			sprites[i].hide();

			active[i] = false;
		}
	}

	/**
	 * Activate sprite from pool.
	 */
	public final boolean launch(float fromX, float fromY, float toX, float toY, PathWalker muOwner, int hitRate, int damage, boolean launchAnimation) {
		// Returns false without side effects when all 32 slots are in flight.
		boolean launched = false;

		// check Arrow Pool
		for (int d = 0; d < capacity; d += 1) {
			// Takes the first free slot, so low indices are reused first.
			if (!active[d]) {
				// set hit rate and damage
				this.hitChance[d] = hitRate;
				this.damage[d] = damage;

				// Every projectile gets the same speed; update() multiplies it by
				// Engine.deltaTime.
				speeds[d] = 0.4f;

				// set target position
				targetX[d] = toX;
				targetY[d] = toY;

				// set start position
				posX[d] = fromX;
				posY[d] = fromY;
				startX[d] = fromX;
				startY[d] = fromY;

				// calculate direction vector
				float u = toX - fromX;
				float v = toY - fromY;
				// The squared length is cast to int before the root and then divides both
				// components, giving a unit direction vector.
				float vecLength = MathUtil.sqrt((int) (u * u + v * v));
				directionX[d] = u / vecLength;
				directionY[d] = v / vecLength;

				// re-position sprite
				sprites[d].posX = posX[d];
				sprites[d].posY = posY[d];
				sprites[d].bC = false;

				// set owner
				owners[d] = muOwner;

				// add true to the index data member
				active[d] = true;

				// Without a launch animation, bC ends up true right away, which is the same value
				// update() sets when the projectile lands.
				if (launchAnimation == false) {
					sprites[d].bC = true;
				}

				// rotate sprite
				u = fromX - fromX;
				// The reference vector points straight up (0, -300), so alfa is the angle between
				// "up" and the flight direction.
				v = fromY - 300 - fromY;
				vecLength = MathUtil.sqrt((int) (u * u + v * v));
				float alfa = (float) Math.acos((u / vecLength) * directionX[d] + (v / vecLength) * directionY[d]);
				// 57.29578 is 180/pi, converting radians to degrees.
				alfa = alfa * 57.29578f;
				// acos only returns 0 to 180 degrees, so the sign comes from whether the target
				// lies right of the start.
				if (toX > fromX)
					sprites[d].setRotation(alfa);
				else
					sprites[d].setRotation(-alfa);

				// all is good, the sprite is actived and the data were refreshed
				launched = true;
				// Only one slot is filled per call.
				break;
			}
		}

		return launched;
	}

	/**
	 * Moves the projectile sprites.
	 */
	public final void update() {
		// Each frame an active projectile advances deltaTime * 0.4 along its direction; a
		// deltaTime of 16 moves it 6.4 units.
		for (int d = 0; d < capacity; d += 1) {
			// check if projectile is active
			if (active[d]) {
				// move the posX and posY coordinates by a distance traveled in one frame
				posX[d] += directionX[d] * (Engine.deltaTime * speeds[d]);
				posY[d] += directionY[d] * (Engine.deltaTime * speeds[d]);

				// check for end position
				float differenceX = posX[d] - targetX[d];
				float differenceY = posY[d] - targetY[d];
				if (differenceX < 0) {
					differenceX = -differenceX;
				}
				if (differenceY < 0) {
					differenceY = -differenceY;
				}

				// Arrival uses Manhattan distance: off by 20 and 9 sums to 29, which counts as
				// arrived.
				if (differenceX + differenceY < 30) {
					// check for hit situation
					boolean shotMiss = false;
					// The hit roll is 0 to 99 against hitChance, so 100 always hits and 0 never
					// does; an owner whose cursor lost its target is never hit.
					if (owners[d].cursor.lostTarget == false && Engine.random.nextInt(100) < hitChance[d]) {
						// pass the launch position to the animator
						owners[d].cursor.goalX = startX[d];
						owners[d].cursor.goalY = startY[d];

						// reduce health bar
						owners[d].maxSpeed -= damage[d];
						// Health is kept in maxSpeed. At zero or below it is reset to 100 and the
						// cursor goes to state 3.
						if (owners[d].maxSpeed <= 0) {
							// After a kill maxSpeed is 100 again, so this flag is what keeps the
							// pain sound below from also playing.
							shotMiss = true;
							owners[d].maxSpeed = 100;
							owners[d].cursor.setState(3);

							// notify the upgrade manager of the kill
							if (owners[d].startX == 0) {
								// Kills are counted only for owners with startX == 0.
								if (owners[d].cleric)
									UpgradeManager.playerClericsKilled += 1;
								else
									UpgradeManager.playerSoldiersKilled += 1;
							}

							// dying sound
							if (MainActivity.featureEnabled == true && owners[d].onScreen && owners[d].startY != 1) {
								SoundEffect chosenSound;
								if (owners[d].startX != 3) {
									int soundIndex = Engine.random.nextInt(2);
									chosenSound = SoundBank.attackDyingSounds[soundIndex].play();
								} else if (owners[d].startY == 1)
									chosenSound = SoundBank.femaleDyingSound.play();
								else
									chosenSound = SoundBank.monsterDyingSound.play();
								if (chosenSound != null) {
									// nextFloat() + 0.1 lies in [0.1, 1.1), so any roll of 0.4 or
									// more gives exactly 0.5.
									float volumeLevel = Engine.random.nextFloat() + 0.1f;
									// cap sound at 50%
									if (volumeLevel > 0.5f)
										volumeLevel = 0.5f;
									chosenSound.setVolume(volumeLevel);
								}
							}
						} else {
							// hit animation only for these unit sizes
							if (owners[d].cursor.state == 2 || owners[d].cursor.state == 0) {
								// Only cursor states 0 and 2 react to a non-lethal hit.
								owners[d].cursor.lostTarget = true;
								owners[d].cursor.waitingForCooldown = false;
								owners[d].cursor.setSpriteState(true);

								// Health bands are 0 to 33, 34 to 66 and above 66.
								if (owners[d].leftIcon != null) {
									// change health bar - low
									if (owners[d].maxSpeed <= 33) {
										owners[d].leftIcon.g(1.0f);
										owners[d].leftIcon.h(0.0f);
										owners[d].leftIcon.i(0.0f);
									}// medium
									else if (owners[d].maxSpeed <= 66) {
										owners[d].leftIcon.g(1.0f);
										owners[d].leftIcon.h(1.0f);
										owners[d].leftIcon.i(0.0f);
									}
									// full
									else {
										owners[d].leftIcon.g(0.0f);
										owners[d].leftIcon.h(1.0f);
										owners[d].leftIcon.i(0.0f);
									}
								}
							}
						}

						// pain sound while the target survives
						if (MainActivity.featureEnabled == true && owners[d].onScreen && shotMiss == false && owners[d].maxSpeed > 0) {
							// Only surviving owners get a pain sound; startX 3 uses the monster
							// sound and startY 1 gets none.
							SoundEffect newSound = null;
							// hit sound
							if (owners[d].startX != 3 && owners[d].startY != 1) {
								int soundIndex = Engine.random.nextInt(6);
								newSound = SoundBank.attackPainSounds[soundIndex].play();
							} else if (owners[d].startY != 1)
								newSound = SoundBank.monsterPainSound.play();

							if (newSound != null) {
								float volumeLevel = Engine.random.nextFloat() + 0.1f;
								// cap sound at 50%
								if (volumeLevel > 0.5f)
									volumeLevel = 0.5f;
								newSound.setVolume(volumeLevel);
							}
						}

						if (owners[d].onScreen) {
							// The splat is centred on the owner's bounds.
							SplatPool.spawn(owners[d].posX + (owners[d].getWidth() / 2.0f),
									owners[d].posY + (owners[d].getHeight() / 2.0f));
						}
					}

					// disable projectile sprite
					sprites[d].bC = true;
					// remove from pool
					active[d] = false;

					// The loop ends after the first arrival, so slots after it neither move nor
					// resolve until the next frame.
					break;
				} else {
					// projectile traveling and not hitting something up in the air
					sprites[d].posX = posX[d] - (spriteWidth / 2);
					// The sprite is offset by half its size (16, 20) so posX/posY is its centre;
					// launch() places it uncentred.
					sprites[d].posY = posY[d] - (spriteHeight / 2);
				}
			}
		}
	}

	/**
	 * Release any prior hold on the memory.
	 */
	public final void release() {
		// Afterwards the sprites are null, so initSprites() must run again before launch() or
		// update().
		for (int doomed = 0; doomed < capacity; doomed += 1) {
			if (sprites[doomed] != null) {
				sprites[doomed].o();
				sprites[doomed] = null;
			}
		}
		game = null;
		System.gc();
	}
}
