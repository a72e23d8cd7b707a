/*
 * Runs the computer side's clerics as an army: a front group and a flank group each keep up to 32
 * PathWalker slots and are sent toward one of three target tiles (map sprites 6 to 8), while spare
 * clerics defend the base tile (sprite 3) or raid the tile at sprite 0. update is the single entry
 * point and is meant to be called repeatedly; each of its steps compares Engine.time with its own
 * stored timestamp, so the instance fields carry all state between calls. Recruiting goes through
 * requestSupply, and fillGroup both recruits and assigns clerics to a group. A cleric's lastX
 * records its assignment: -1 is taken as free by fillGroup and the raid step, 0 is front, 1 is
 * flank and 2 is raid.
 */
package com.game.core.behavior;

import com.android.storm.Engine;
import com.android.storm.MainActivity;
import com.lorririx.game.army.ArmyManager;
import com.lorririx.game.control.ControlTracker;
import com.grid.model.MapGenerator;
import com.lorririx.pool.PathWalker;
import com.bravotix.sprites.Tile;
import com.game.core.bounds.ScreenBounds;
import com.game.upgrade.UpgradeManager;

public final class WavePlanner {
	/**
	 * When false, update does nothing at all.
	 */
	private boolean enabled;
	private int threshold;
	/**
	 * update runs its group logic only while this is 0, and the constructor ends by setting it to
	 * 0.
	 */
	private int waveMode;
	/**
	 * Recruiting in fillGroup, the timed supply and the raid step only happen while
	 * ArmyManager.clericCount is at or below this cap of 24.
	 */
	private int supplyLimit;
	/**
	 * Minimum gap in milliseconds between timed supply calls; requestSupply stamps lastSupplyTime
	 * whenever it recruits, so recruiting for groups or defense also pushes the next timed call
	 * back.
	 */
	private long supplyInterval;
	private long lastSupplyTime;
	private long lastCheckTime;
	/**
	 * Interval in milliseconds between base-defense checks in update.
	 */
	private long checkInterval;
	/**
	 * Smallest shortfall of defenders that triggers recalls, used both for the first defense
	 * decision and for pulling units out of the groups.
	 */
	private int minDeficit;
	private long lastRaidTime;
	/**
	 * Milliseconds until the next raid; the constructor sets 180000 and each raid redraws it as 2
	 * to 4 minutes.
	 */
	private long raidInterval;
	/**
	 * Total number of clerics the raid step may send, compared against the static spawnedCount.
	 */
	private int raidLimit;
	/**
	 * Set once the two groups have gone out; until then the group branch of update only performs
	 * the initial dispatch.
	 */
	private boolean started;
	/**
	 * Timestamps for the three 30-second group steps in update: reinforcement, assault evaluation
	 * and rally.
	 */
	private long lastReinforceTime;
	private long lastAssaultTime;
	private long lastRallyTime;
	public int frontCount;
	/**
	 * Only indices below frontCount are read; a slot may hold null or a unit that has become
	 * invisible or reached cursor state 3, which the code treats as lost.
	 */
	public PathWalker[] frontUnits;
	/**
	 * Index 0 to 2 of the front target; the target tile is MapGenerator.sprites entry frontType +
	 * 6, and -1 means none chosen yet.
	 */
	public int frontType;
	/**
	 * Waves sent since the last target change; a regroup only rotates the target when this is
	 * above 0.
	 */
	public int frontSent;
	/**
	 * Set when the assault step pulls the whole front group back to the base tile; while set,
	 * reinforcement and assault skip this group and the rally step waits to send a new wave.
	 */
	public boolean frontUpgraded;
	/**
	 * Flank counterparts of the front fields, handled by the same code paths with side 1.
	 */
	public int flankCount;
	public PathWalker[] flankUnits;
	public int flankType;
	public int flankSent;
	public boolean flankUpgraded;
	/**
	 * Clerics sent on raids so far; static, so it is shared by all instances, and the constructor
	 * resets it to 0.
	 */
	static int spawnedCount;

	/**
	 * Starts every field at a default and then reassigns many of them; the later values are the
	 * ones that take effect.
	 */
	public WavePlanner() {
		this.enabled = true;
		this.threshold = 5;
		this.waveMode = -1;
		this.supplyLimit = 24;
		this.supplyInterval = 15000L;
		this.lastSupplyTime = 0L;
		this.lastCheckTime = 0L;
		this.checkInterval = 10000L;
		this.minDeficit = 6;
		this.lastRaidTime = 0L;
		this.raidInterval = 15000L;
		this.raidLimit = 0;
		this.started = false;
		this.lastReinforceTime = 0L;
		this.lastAssaultTime = 0L;
		this.lastRallyTime = 0L;
		this.frontCount = 0;
		this.frontUnits = new PathWalker[32];
		this.frontType = -1;
		this.frontSent = 0;
		this.frontUpgraded = false;
		this.flankCount = 0;
		this.flankUnits = new PathWalker[32];
		this.flankType = -1;
		this.flankSent = 0;
		this.flankUpgraded = false;
		this.started = false;
		this.lastReinforceTime = 0L;
		this.lastAssaultTime = 0L;
		this.lastRallyTime = 0L;
		this.frontCount = 0;
		this.frontType = -1;
		this.frontSent = 0;
		this.frontUpgraded = false;
		this.flankCount = 0;
		this.flankType = -1;
		this.flankSent = 0;
		this.flankUpgraded = false;
		// waveMode 0 enables the group logic, the raid clock starts now so the first raid comes at
		// least three minutes after construction, and 8 to 12 clerics may raid in total.
		this.waveMode = 0;
		this.lastRaidTime = Engine.time;
		this.raidInterval = 180000L;
		this.raidLimit = 8 + Engine.random.nextInt(5);
		spawnedCount = 0;
		// With a saved game the initial dispatch is skipped, and the three group timers start now
		// so their first run comes 30 seconds later.
		if (MainActivity.hasSavedGame) {
			this.started = true;
			this.lastReinforceTime = Engine.time;
			this.lastAssaultTime = Engine.time;
			this.lastRallyTime = Engine.time;
		}
	}

	// Recruits up to the requested number of clerics (-1 fills every free slot), limited by the
	// available amount at 20 per cleric. Returns how many were requested.
	private int requestSupply(final int requested) {
		int supplied = 0;
		// Each cleric costs 20 from ScreenBounds.enemyGold, so below 20 nothing is recruited and 0
		// is returned.
		if (ScreenBounds.enemyGold < 20) {
			return 0;
		}
		int amount;
		// -1 asks for every free slot of the 32-cleric roster.
		if ((amount = requested) == -1) {
			amount = 32 - ArmyManager.clericCount;
		}
		final int total = ArmyManager.clericCount + amount;
		// Trims the request so the roster never goes past 32: a request of 10 with 28 clerics
		// becomes 4.
		if (total > 32) {
			amount -= total - 32;
		}
		// A full roster or a zero or negative request ends here without touching the supply timer.
		if (amount <= 0) {
			return 0;
		}
		int affordable = amount;
		// Caps the count by gold: 6 clerics with 70 gold becomes 70 / 20 = 3.
		if (affordable * 20 > ScreenBounds.enemyGold) {
			affordable = ScreenBounds.enemyGold / 20;
		}
		// The timestamp set after recruiting makes the timed supply in update wait a full interval
		// after any recruit.
		ArmyManager.recruitingSoldiers = true;
		ArmyManager.recruit(false, affordable);
		this.lastSupplyTime = Engine.time;
		// The value returned is the affordable count handed to recruit, which the defense check
		// adds to its defender estimate.
		supplied = affordable;
		return supplied;
	}

	// Assigns idle clerics to the front (side 0) or flank (side 1) group and sends them to the target tile.
	// With refill set, only empty or lost slots of the existing group are filled.
	private void fillGroup(final int side, int type, final int count, final boolean refill, final int kept) {
		// Recruits up to count clerics first, but only while the roster is at or under
		// supplyLimit; the assignment loop below works with whatever clerics are present.
		if (ArmyManager.clericCount <= this.supplyLimit) {
			this.requestSupply(count);
		}
		if (side == 0) {
			// A missing target is drawn from 0 to 2; an index above 8 is replaced by a random one
			// from 6 to 8, so the tile always comes from sprites 6 to 8.
			if (type == -1) {
				type = Engine.random.nextInt(3);
			}
			int spriteIndex = type + 6;
			if (spriteIndex > 8) {
				spriteIndex = 6 + Engine.random.nextInt(3);
			}
			final Tile tile = (Tile) MapGenerator.sprites.get(spriteIndex);
			// In refill mode the group size becomes kept plus count, at most 32: kept 3 and count
			// 6 give frontCount 9, and null or lost slots below that index become fillable.
			if (refill) {
				this.frontCount = Math.min(kept + count, 32);
			}
			int assigned = 0;
			int refilled = 0;
			for (int i = 0; i < 32; ++i) {
				// A cleric qualifies when it is visible, not in state 3 or 2, not engaged, and
				// either free (lastX -1) or already on this side.
				if (ArmyManager.clerics[i].visible && ArmyManager.clerics[i].cursor.state != 3) {
					if (ArmyManager.clerics[i].cursor.engagedCount <= 0 && ArmyManager.clerics[i].cursor.state != 2) {
						if (ArmyManager.clerics[i].lastX == -1 || side == ArmyManager.clerics[i].lastX) {
							if (refill) {
								boolean done = false;
								// Puts the cleric into the first null or lost slot; if every slot
								// below frontCount is live, this cleric is skipped and the scan
								// moves on to the next one.
								for (int j = 0; j < this.frontCount; ++j) {
									if (this.frontUnits[j] == null || !this.frontUnits[j].visible || this.frontUnits[j].cursor.state == 3) {
										this.frontUnits[j] = ArmyManager.clerics[i];
										// lastX marks the side and lastY/lastIndex store the
										// target cell; the defense and raid steps test or
										// overwrite these fields.
										this.frontUnits[j].lastX = 0;
										this.frontUnits[j].lastY = tile.cellX;
										this.frontUnits[j].lastIndex = tile.cellY;
										// Units are sent to the tile position shifted 150 down in
										// y.
										final int x = (int)tile.posX;
										final int y = (int)(tile.posY + 150.0f);
										// When moveToTile returns false, the cursor's path and
										// route are cleared and centerCursor is called on the same
										// point instead, so the unit still gets a destination.
										if (!this.frontUnits[j].moveToTile(x, y, false)) {
											this.frontUnits[j].cursor.path = null;
											this.frontUnits[j].cursor.routeX = -1;
											this.frontUnits[j].cursor.routeY = -1;
											this.frontUnits[j].cursor.pathIndex = -1;
											this.frontUnits[j].centerCursor(x, y);
										}
										this.frontUnits[j].visible2 = true;
										// Ends the outer scan once count clerics have been placed.
										if (++refilled >= count) {
											done = true;
										}
										break;
									}
								}
								if (done) {
									break;
								}
							}
							else {
								// Fresh mode fills slots from 0 upward, overwriting whatever the
								// group held before.
								this.frontUnits[assigned] = ArmyManager.clerics[i];
								this.frontUnits[assigned].lastX = 0;
								this.frontUnits[assigned].lastY = tile.cellX;
								this.frontUnits[assigned].lastIndex = tile.cellY;
								final int x2 = (int)tile.posX;
								final int y2 = (int)(tile.posY + 150.0f);
								if (!this.frontUnits[assigned].moveToTile(x2, y2, false)) {
									this.frontUnits[assigned].cursor.path = null;
									this.frontUnits[assigned].cursor.routeX = -1;
									this.frontUnits[assigned].cursor.routeY = -1;
									this.frontUnits[assigned].cursor.pathIndex = -1;
									this.frontUnits[assigned].centerCursor(x2, y2);
								}
								this.frontUnits[assigned].visible2 = true;
								if (++assigned >= count) {
									break;
								}
							}
						}
					}
				}
			}
			// Fresh mode sets the size to the number actually assigned, which is below count when
			// too few clerics qualify; refill mode keeps the size set above.
			if (!refill) {
				this.frontCount = assigned;
			}
			// Stores the target, including one drawn at random above, so later steps aim at the
			// same tile.
			this.frontType = type;
			return;
		}
		// Mirror of the front branch for side 1, writing the flank fields and marking units with
		// lastX 1.
		if (side == 1) {
			if (type == -1) {
				type = Engine.random.nextInt(3);
			}
			int spriteIndex = type + 6;
			if (spriteIndex > 8) {
				spriteIndex = 6 + Engine.random.nextInt(3);
			}
			final Tile tile2 = (Tile) MapGenerator.sprites.get(spriteIndex);
			if (refill) {
				this.flankCount = Math.min(kept + count, 32);
			}
			int assigned = 0;
			int refilled = 0;
			for (int k = 0; k < 32; ++k) {
				if (ArmyManager.clerics[k].visible && ArmyManager.clerics[k].cursor.state != 3) {
					if (ArmyManager.clerics[k].cursor.engagedCount <= 0 && ArmyManager.clerics[k].cursor.state != 2) {
						if (ArmyManager.clerics[k].lastX == -1 || side == ArmyManager.clerics[k].lastX) {
							if (refill) {
								boolean done = false;
								for (int l = 0; l < this.flankCount; ++l) {
									if (this.flankUnits[l] == null || !this.flankUnits[l].visible || this.flankUnits[l].cursor.state == 3) {
										this.flankUnits[l] = ArmyManager.clerics[k];
										this.flankUnits[l].lastX = 1;
										this.flankUnits[l].lastY = tile2.cellX;
										this.flankUnits[l].lastIndex = tile2.cellY;
										final int x3 = (int)tile2.posX;
										final int y3 = (int)(tile2.posY + 150.0f);
										if (!this.flankUnits[l].moveToTile(x3, y3, false)) {
											this.flankUnits[l].cursor.path = null;
											this.flankUnits[l].cursor.routeX = -1;
											this.flankUnits[l].cursor.routeY = -1;
											this.flankUnits[l].cursor.pathIndex = -1;
											this.flankUnits[l].centerCursor(x3, y3);
										}
										this.flankUnits[l].visible2 = true;
										if (++refilled >= count) {
											done = true;
										}
										break;
									}
								}
								if (done) {
									break;
								}
							}
							else {
								this.flankUnits[assigned] = ArmyManager.clerics[k];
								this.flankUnits[assigned].lastX = 1;
								this.flankUnits[assigned].lastY = tile2.cellX;
								this.flankUnits[assigned].lastIndex = tile2.cellY;
								final int x4 = (int)tile2.posX;
								final int y4 = (int)(tile2.posY + 150.0f);
								if (!this.flankUnits[assigned].moveToTile(x4, y4, false)) {
									this.flankUnits[assigned].cursor.path = null;
									this.flankUnits[assigned].cursor.routeX = -1;
									this.flankUnits[assigned].cursor.routeY = -1;
									this.flankUnits[assigned].cursor.pathIndex = -1;
									this.flankUnits[assigned].centerCursor(x4, y4);
								}
								this.flankUnits[assigned].visible2 = true;
								if (++assigned >= count) {
									break;
								}
							}
						}
					}
				}
			}
			if (!refill) {
				this.flankCount = assigned;
			}
			this.flankType = type;
			return;
		}
	}

	/**
	 * Static wrapper around System.gc, which only requests a collection from the JVM.
	 */
	public static void collectGarbage() {
		System.gc();
	}

	/**
	 * Gold gate of 300 shared by the reinforcement, assault and raid steps; the rally step and the
	 * timed supply do not check it.
	 */
	private static boolean hasResources() {
		return ScreenBounds.enemyGold >= 300;
	}

	/**
	 * Each step below compares Engine.time with its own timestamp and stamps it after running, so
	 * the steps fire independently of each other.
	 */
	public final void update() {
		if (this.enabled) {
			if (this.waveMode == 0) {
				if (!this.started) {
					// On the first call two different targets are picked; if the flank draw equals
					// the front one it moves to the next index, wrapping past 2, so a pair of 2
					// and 2 becomes 2 and 0.
					final int frontPick = Engine.random.nextInt(3);
					int flankPick;
					if ((flankPick = Engine.random.nextInt(3)) == frontPick && ++flankPick >= 3) {
						flankPick = 0;
					}
					// Each group starts with 7 to 9 clerics, and frontSent/flankSent record that a
					// wave went out.
					this.fillGroup(0, frontPick, 7 + Engine.random.nextInt(3), false, -1);
					++this.frontSent;
					this.fillGroup(1, flankPick, 7 + Engine.random.nextInt(3), false, -1);
					++this.flankSent;
					this.started = true;
					// All three 30-second group timers start from this moment.
					final long now = Engine.time;
					this.lastReinforceTime = now;
					this.lastAssaultTime = now;
					this.lastRallyTime = now;
				}
				else {
					// Reinforcement step, every 30 seconds while gold is at least 300.
					if (hasResources() && Engine.time - this.lastReinforceTime >= 30000L) {
						if (!this.frontUpgraded) {
							// frontType can still be -1 after a saved game, in which case a target
							// of 0 or 1 is drawn.
							if (this.frontType == -1) {
								this.frontType = Engine.random.nextInt(2);
							}
							// The target tile's type is compared with each unit's cursor.owner to
							// count units holding the target.
							final int owner = ((Tile) MapGenerator.sprites.get(this.frontType + 6)).type;
							int idle = 0;
							int lost = 0;
							boolean busy = false;
							// A slot that is invisible or in state 3 counts as lost, an unengaged
							// unit with cursor.owner equal to the tile type and state 0 counts as
							// idle, and any engaged unit sets busy and stops this group's step.
							for (int i = 0; i < this.frontCount; ++i) {
								if (this.frontUnits[i] == null) {
									continue;
								}
								if (!this.frontUnits[i].visible || this.frontUnits[i].cursor.state == 3) {
									++lost;
									continue;
								}
								if (this.frontUnits[i].cursor.engagedCount <= 0) {
									if (this.frontUnits[i].cursor.owner == owner && this.frontUnits[i].cursor.state == 0) {
										++idle;
									}
									continue;
								}
								busy = true;
								break;
							}
							if (!busy) {
								boolean regroup = false;
								boolean refill = false;
								// Regroup needs lost to equal frontCount, meaning every slot below
								// frontCount held a lost unit; both following branches give the
								// same refill, so otherwise the choice depends only on whether at
								// most 5 units are idle.
								if (this.frontCount - lost == 0) {
									regroup = true;
								}
								else if (ControlTracker.owners[this.frontType] == 1 && idle <= 5) {
									refill = true;
								}
								else if (idle <= 5) {
									refill = true;
								}
								if (regroup) {
									// the whole group is gone: switch target and send a new wave
									if (this.frontSent > 0) {
										// Rotation example: frontType 2 with flankType 0 goes to
										// 3, wraps to 0, collides with the flank and becomes 1.
										if (++this.frontType >= 3) {
											this.frontType = 0;
										}
										if (this.frontType == this.flankType && ++this.frontType >= 3) {
											this.frontType = 0;
										}
										this.frontSent = 0;
									}
									// A regroup sends a fresh 7 to 9 clerics to the current
									// target, rotated or not.
									this.fillGroup(0, this.frontType, 7 + Engine.random.nextInt(3), false, -1);
									++this.frontSent;
								}
								else if (refill) {
									// The refill count is frontCount minus idle plus 0 to 3: with
									// frontCount 8 and idle 3 it asks for 5 to 8, and idle is
									// passed as kept, so the size becomes 8 to 11.
									this.fillGroup(0, this.frontType, this.frontCount - idle + Engine.random.nextInt(4), true, idle);
								}
							}
						}
						// Flank reinforcement follows the same rules, rotating away from frontType
						// on a regroup.
						if (!this.flankUpgraded) {
							if (this.flankType == -1) {
								this.flankType = Engine.random.nextInt(2);
							}
							final int owner2 = ((Tile) MapGenerator.sprites.get(this.flankType + 6)).type;
							int idle2 = 0;
							int lost2 = 0;
							boolean busy2 = false;
							for (int j = 0; j < this.flankCount; ++j) {
								if (this.flankUnits[j] == null) {
									continue;
								}
								if (!this.flankUnits[j].visible || this.flankUnits[j].cursor.state == 3) {
									++lost2;
									continue;
								}
								if (this.flankUnits[j].cursor.engagedCount <= 0) {
									if (this.flankUnits[j].cursor.owner == owner2 && this.flankUnits[j].cursor.state == 0) {
										++idle2;
									}
									continue;
								}
								busy2 = true;
								break;
							}
							if (!busy2) {
								boolean regroup2 = false;
								boolean refill2 = false;
								if (this.flankCount - lost2 == 0) {
									regroup2 = true;
								}
								else if (ControlTracker.owners[this.flankType] == 1 && idle2 <= 5) {
									refill2 = true;
								}
								else if (idle2 <= 5) {
									refill2 = true;
								}
								if (regroup2) {
									if (this.flankSent > 0) {
										if (++this.flankType >= 3) {
											this.flankType = 0;
										}
										if (this.flankType == this.frontType && ++this.flankType >= 3) {
											this.flankType = 0;
										}
										this.flankSent = 0;
									}
									this.fillGroup(1, this.flankType, 7 + Engine.random.nextInt(3), false, -1);
									++this.flankSent;
								}
								else if (refill2) {
									this.fillGroup(1, this.flankType, this.flankCount - idle2 + Engine.random.nextInt(4), true, idle2);
								}
							}
						}
						// Stamped even when a group was busy or had retreated, so the next check
						// waits another 30 seconds.
						this.lastReinforceTime = Engine.time;
					}
					// Assault step, every 30 seconds with at least 300 gold: weighs each group's
					// live units against the highest engagedCount among them.
					if (hasResources() && Engine.time - this.lastAssaultTime >= 30000L) {
						if (!this.frontUpgraded) {
							if (this.frontType == -1) {
								this.frontType = Engine.random.nextInt(2);
							}
							MapGenerator.sprites.get(this.frontType + 6);
							int alive = 0;
							int engaged = 0;
							int maxHealth = 0;
							// alive counts live units, engaged counts those in state 2 or holding
							// a targetIndex, and maxHealth keeps the largest positive
							// engagedCount.
							for (int n13 = 0; n13 < this.frontCount; ++n13) {
								if (this.frontUnits[n13] != null && this.frontUnits[n13].visible && this.frontUnits[n13].cursor.state != 3) {
									final int health = this.frontUnits[n13].cursor.engagedCount;
									if (health > 0 && health > maxHealth) {
										maxHealth = health;
									}
									if (this.frontUnits[n13].cursor.state == 2 || this.frontUnits[n13].cursor.targetIndex != -1) {
										++engaged;
									}
									++alive;
								}
							}
							// The step only acts when alive is at most maxHealth and below 18, so
							// a group in which no live unit is engaged never acts.
							boolean canAct = true;
							if (alive > maxHealth) {
								canAct = false;
							}
							else if (alive >= 18) {
								canAct = false;
							}
							if (engaged > 0 && canAct) {
								// gap is engaged minus maxHealth, made positive with behind set
								// when maxHealth is larger: alive 10, maxHealth 12 and engaged 3
								// give gap 9 and behind.
								int gap = engaged - maxHealth;
								boolean behind = false;
								if (gap < 0) {
									gap = -gap;
									behind = true;
								}
								if (behind && gap >= 8) {
									// too far behind: pull the whole group back to the base tile
									final Tile base = (Tile) MapGenerator.sprites.get(3);
									for (int n23 = 0; n23 < this.frontCount; ++n23) {
										if (this.frontUnits[n23] != null && this.frontUnits[n23].visible && this.frontUnits[n23].cursor.state != 3) {
											// Each live unit has its targeting fields reset and
											// finished set, then is routed to the base tile with
											// the same moveToTile fallback used elsewhere.
											this.frontUnits[n23].finished = true;
											this.frontUnits[n23].cursor.targetIndex = -1;
											this.frontUnits[n23].cursor.targetRole = -1;
											this.frontUnits[n23].cursor.targetDistance = 4096.0f;
											this.frontUnits[n23].cursor.offsetSet = false;
											this.frontUnits[n23].cursor.lastTarget = -1;
											this.frontUnits[n23].visible2 = true;
											this.frontUnits[n23].lastY = base.cellX;
											this.frontUnits[n23].lastIndex = base.cellY;
											final int n24 = (int)base.posX;
											final int n25 = (int)(base.posY + 150.0f);
											if (!this.frontUnits[n23].moveToTile(n24, n25, false)) {
												this.frontUnits[n23].cursor.path = null;
												this.frontUnits[n23].cursor.routeX = -1;
												this.frontUnits[n23].cursor.routeY = -1;
												this.frontUnits[n23].cursor.pathIndex = -1;
												this.frontUnits[n23].centerCursor(n24, n25);
											}
										}
									}
									// Marks the group as retreated, counts the retreat in
									// UpgradeManager and unlocks achievement 13; the rally step
									// later resends the group from the base.
									this.frontUpgraded = true;
									++UpgradeManager.enemyRetreats;
									MainActivity.unlockAchievement(13);
								}
								else if (behind || Engine.random.nextInt(100) < 50) {
									// A behind group, or half the time any other, gets 4 to 6 more
									// clerics with alive as kept: alive 10 and count 5 give a
									// group size of 15.
									this.fillGroup(0, this.frontType, 4 + Engine.random.nextInt(3), true, alive);
								}
							}
						}
						// Same assault evaluation for the flank group.
						if (!this.flankUpgraded) {
							if (this.flankType == -1) {
								this.flankType = Engine.random.nextInt(2);
							}
							MapGenerator.sprites.get(this.flankType + 6);
							int alive2 = 0;
							int engaged2 = 0;
							int maxHealth2 = 0;
							for (int n29 = 0; n29 < this.flankCount; ++n29) {
								if (this.flankUnits[n29] != null && this.flankUnits[n29].visible && this.flankUnits[n29].cursor.state != 3) {
									final int health2 = this.flankUnits[n29].cursor.engagedCount;
									if (health2 > 0 && health2 > maxHealth2) {
										maxHealth2 = health2;
									}
									if (this.flankUnits[n29].cursor.state == 2 || this.flankUnits[n29].cursor.targetIndex != -1) {
										++engaged2;
									}
									++alive2;
								}
							}
							boolean canAct2 = true;
							if (alive2 > maxHealth2) {
								canAct2 = false;
							}
							else if (alive2 >= 18) {
								canAct2 = false;
							}
							if (engaged2 > 0 && canAct2) {
								int gap2 = engaged2 - maxHealth2;
								boolean behind2 = false;
								if (gap2 < 0) {
									gap2 = -gap2;
									behind2 = true;
								}
								if (behind2 && gap2 >= 8) {
									final Tile base2 = (Tile) MapGenerator.sprites.get(3);
									for (int n39 = 0; n39 < this.flankCount; ++n39) {
										if (this.flankUnits[n39] != null && this.flankUnits[n39].visible && this.flankUnits[n39].cursor.state != 3) {
											this.flankUnits[n39].finished = true;
											this.flankUnits[n39].cursor.targetIndex = -1;
											this.flankUnits[n39].cursor.targetRole = -1;
											this.flankUnits[n39].cursor.targetDistance = 4096.0f;
											this.flankUnits[n39].cursor.offsetSet = false;
											this.flankUnits[n39].cursor.lastTarget = -1;
											this.flankUnits[n39].visible2 = true;
											this.flankUnits[n39].lastY = base2.cellX;
											this.flankUnits[n39].lastIndex = base2.cellY;
											final int n40 = (int)base2.posX;
											final int n41 = (int)(base2.posY + 150.0f);
											if (!this.flankUnits[n39].moveToTile(n40, n41, false)) {
												this.flankUnits[n39].cursor.path = null;
												this.flankUnits[n39].cursor.routeX = -1;
												this.flankUnits[n39].cursor.routeY = -1;
												this.flankUnits[n39].cursor.pathIndex = -1;
												this.flankUnits[n39].centerCursor(n40, n41);
											}
										}
									}
									this.flankUpgraded = true;
									++UpgradeManager.enemyRetreats;
									MainActivity.unlockAchievement(13);
								}
								else if (behind2 || Engine.random.nextInt(100) < 50) {
									this.fillGroup(1, this.flankType, 4 + Engine.random.nextInt(3), true, alive2);
								}
							}
						}
						// Stamped whether or not either group acted.
						this.lastAssaultTime = Engine.time;
					}
					// Rally step every 30 seconds, without a gold check.
					if (Engine.time - this.lastRallyTime >= 30000L) {
						if (!this.frontUpgraded) {
							if (this.frontType == -1) {
								this.frontType = Engine.random.nextInt(2);
							}
							final Tile tile2 = (Tile) MapGenerator.sprites.get(this.frontType + 6);
							final int index = tile2.type;
							for (int n42 = 0; n42 < this.frontCount; ++n42) {
								if (this.frontUnits[n42] != null && this.frontUnits[n42].visible && this.frontUnits[n42].cursor.state != 3) {
									int n43 = 0;
									if (this.frontUnits[n42].cursor.engagedCount > 0) {
										n43 = 1;
									}
									// A live, unengaged unit in state 0 whose cursor.owner is not
									// the target tile's type is sent back to the target tile; its
									// lastX, lastY and lastIndex stay as they were.
									if (this.frontUnits[n42].cursor.owner != index && n43 == 0 && this.frontUnits[n42].cursor.state == 0) {
										this.frontUnits[n42].visible2 = true;
										final int n44 = (int)tile2.posX;
										final int n45 = (int)(tile2.posY + 150.0f);
										if (!this.frontUnits[n42].moveToTile(n44, n45, false)) {
											this.frontUnits[n42].cursor.path = null;
											this.frontUnits[n42].cursor.routeX = -1;
											this.frontUnits[n42].cursor.routeY = -1;
											this.frontUnits[n42].cursor.pathIndex = -1;
											this.frontUnits[n42].centerCursor(n44, n45);
										}
									}
								}
							}
						}
						else {
							// retreated group: once everyone waits at the base, send a larger wave
							int n46 = 1;
							// n46 starts at 1 and is cleared by any live unit that is off the base
							// cell or not in state 0, so a group with no live units counts as
							// ready.
							final Tile tile3 = (Tile) MapGenerator.sprites.get(3);
							for (int n47 = 0; n47 < this.frontCount; ++n47) {
								if (this.frontUnits[n47] != null && this.frontUnits[n47].visible && this.frontUnits[n47].cursor.state != 3) {
									if (this.frontUnits[n47].cellX != tile3.cellX || this.frontUnits[n47].cellY != tile3.cellY) {
										n46 = 0;
										break;
									}
									if (this.frontUnits[n47].cursor.state != 0) {
										n46 = 0;
									}
								}
							}
							if (n46 != 0) {
								int frontCount;
								// The new wave size is the old frontCount plus 8 to 10, capped at
								// 18: frontCount 9 gives 17, 18 or 19, and 19 becomes 18.
								if ((frontCount = this.frontCount + 8 + Engine.random.nextInt(3)) > 18) {
									frontCount = 18;
								}
								// Half the time the target rotates, skipping the flank's target
								// exactly as in a regroup.
								if (Engine.random.nextInt(100) < 50) {
									if (++this.frontType >= 3) {
										this.frontType = 0;
									}
									if (this.frontType == this.flankType && ++this.frontType >= 3) {
										this.frontType = 0;
									}
								}
								// A fresh fill overwrites the slots, and clearing the flag hands
								// the group back to the reinforcement and assault steps.
								this.fillGroup(0, this.frontType, frontCount, false, -1);
								this.frontUpgraded = false;
							}
						}
						// The flank rally mirrors the front one, rotating away from frontType.
						if (!this.flankUpgraded) {
							if (this.flankType == -1) {
								this.flankType = Engine.random.nextInt(2);
							}
							final Tile tile4 = (Tile) MapGenerator.sprites.get(this.flankType + 6);
							final int index2 = tile4.type;
							for (int n48 = 0; n48 < this.flankCount; ++n48) {
								if (this.flankUnits[n48] != null && this.flankUnits[n48].visible && this.flankUnits[n48].cursor.state != 3) {
									int n49 = 0;
									if (this.flankUnits[n48].cursor.engagedCount > 0) {
										n49 = 1;
									}
									if (this.flankUnits[n48].cursor.owner != index2 && n49 == 0 && this.flankUnits[n48].cursor.state == 0) {
										this.flankUnits[n48].visible2 = true;
										final int n50 = (int)tile4.posX;
										final int n51 = (int)(tile4.posY + 150.0f);
										if (!this.flankUnits[n48].moveToTile(n50, n51, false)) {
											this.flankUnits[n48].cursor.path = null;
											this.flankUnits[n48].cursor.routeX = -1;
											this.flankUnits[n48].cursor.routeY = -1;
											this.flankUnits[n48].cursor.pathIndex = -1;
											this.flankUnits[n48].centerCursor(n50, n51);
										}
									}
								}
							}
						}
						else {
							int n52 = 1;
							final Tile tile5 = (Tile) MapGenerator.sprites.get(3);
							for (int n53 = 0; n53 < this.flankCount; ++n53) {
								if (this.flankUnits[n53] != null && this.flankUnits[n53].visible && this.flankUnits[n53].cursor.state != 3) {
									if (this.flankUnits[n53].cellX != tile5.cellX || this.flankUnits[n53].cellY != tile5.cellY) {
										n52 = 0;
										break;
									}
									if (this.flankUnits[n53].cursor.state != 0) {
										n52 = 0;
									}
								}
							}
							if (n52 != 0) {
								int flankCount;
								if ((flankCount = this.flankCount + 8 + Engine.random.nextInt(3)) > 18) {
									flankCount = 18;
								}
								if (Engine.random.nextInt(100) < 50) {
									if (++this.flankType >= 3) {
										this.flankType = 0;
									}
									if (this.flankType == this.frontType && ++this.flankType >= 3) {
										this.flankType = 0;
									}
								}
								this.fillGroup(1, this.flankType, flankCount, false, -1);
								this.flankUpgraded = false;
							}
						}
						this.lastRallyTime = Engine.time;
					}
				}
			}
			// Timed top-up of the roster toward 32, every supplyInterval while at or under
			// supplyLimit; this step and the ones after it run whatever waveMode is.
			if (Engine.time - this.lastSupplyTime >= this.supplyInterval && ArmyManager.clericCount <= this.supplyLimit) {
				this.requestSupply(-1);
			}
			if (Engine.time - this.lastCheckTime >= this.checkInterval) {
				// Defense check every 10 seconds, acting only when more player units are at the
				// enemy base than enemy units are at home.
				if (ControlTracker.playerUnitsAtEnemyBase > ControlTracker.enemyUnitsAtHome) {
					int deficit = ControlTracker.playerUnitsAtEnemyBase - ControlTracker.enemyUnitsAtHome;
					boolean defend;
					// Below a full roster it first recruits and counts the recruits as defenders:
					// player 12, home 3, 30 clerics and 100 gold recruit 2, expected 5, deficit 7,
					// which meets minDeficit 6.
					if (ArmyManager.clericCount < 32) {
						final int expected = this.requestSupply(-1) + ControlTracker.enemyUnitsAtHome;
						if (expected < ControlTracker.playerUnitsAtEnemyBase) {
							deficit = ControlTracker.playerUnitsAtEnemyBase - expected;
							defend = deficit >= this.minDeficit;
						}
						else {
							defend = false;
						}
					}
					else {
						// With a full roster nothing can be recruited, so any positive deficit
						// triggers the recall.
						defend = true;
					}
					if (defend) {
						// send unassigned clerics home to defend the base
						final Tile tile6 = (Tile) MapGenerator.sprites.get(3);
						int n58 = 0;
						for (int n59 = 0; n59 < 32; ++n59) {
							// Candidates are live clerics not on a raid whose cursor.owner is -1
							// or 0; the counter check after each move ends the scan once more than
							// deficit have been sent, so up to deficit + 1 go.
							if (ArmyManager.clerics[n59].visible && ArmyManager.clerics[n59].cursor.state != 3 && ArmyManager.clerics[n59].lastX != 2 && ArmyManager.clerics[n59].cursor.owner != 1 && (ArmyManager.clerics[n59].cursor.owner == -1 || ArmyManager.clerics[n59].cursor.owner == 0)) {
								ArmyManager.clerics[n59].finished = true;
								ArmyManager.clerics[n59].cursor.targetIndex = -1;
								ArmyManager.clerics[n59].cursor.targetRole = -1;
								ArmyManager.clerics[n59].cursor.targetDistance = 4096.0f;
								ArmyManager.clerics[n59].cursor.offsetSet = false;
								ArmyManager.clerics[n59].cursor.lastTarget = -1;
								ArmyManager.clerics[n59].cursor.attackOrdered = false;
								ArmyManager.clerics[n59].cursor.retreating = false;
								ArmyManager.clerics[n59].visible2 = true;
								ArmyManager.clerics[n59].lastY = tile6.cellX;
								ArmyManager.clerics[n59].lastIndex = tile6.cellY;
								final int n60 = (int)tile6.posX;
								final int n61 = (int)(tile6.posY + 150.0f);
								if (!ArmyManager.clerics[n59].moveToTile(n60, n61, false)) {
									ArmyManager.clerics[n59].cursor.path = null;
									ArmyManager.clerics[n59].cursor.routeX = -1;
									ArmyManager.clerics[n59].cursor.routeY = -1;
									ArmyManager.clerics[n59].cursor.pathIndex = -1;
									ArmyManager.clerics[n59].centerCursor(n60, n61);
								}
								if (++n58 > deficit) {
									break;
								}
							}
						}
						// Fewer defenders than the deficit leaves a shortfall n62; group units are
						// recalled only if it reaches minDeficit and both targets have been
						// chosen.
						if (n58 < deficit) {
							final int n62 = deficit - n58;
							if (n62 >= this.minDeficit && this.frontType != -1 && this.flankType != -1) {
								// still short: recall from the group whose target is closer to the base first
								int frontIndex;
								// Target sprite indices of the two groups, with fallbacks 0 and 2
								// for an index above 8.
								if ((frontIndex = this.frontType + 6) > 8) {
									frontIndex = 0;
								}
								int flankIndex;
								if ((flankIndex = this.flankType + 6) > 8) {
									flankIndex = 2;
								}
								final Tile tile7 = (Tile) MapGenerator.sprites.get(frontIndex);
								final Tile tile8 = (Tile) MapGenerator.sprites.get(flankIndex);
								// Manhattan distance from the base cell to each target cell
								// decides which group is recalled first; on a tie the flank goes
								// first.
								final int frontDx = tile7.cellX - tile6.cellX;
								final int frontDy = tile7.cellY - tile6.cellY;
								final int frontDistance = ((frontDy < 0) ? (-frontDy) : frontDy) + ((frontDx < 0) ? (-frontDx) : frontDx);
								final int flankDx = tile8.cellX - tile6.cellX;
								final int flankDy = tile8.cellY - tile6.cellY;
								final boolean frontCloser = frontDistance < ((flankDy < 0) ? (-flankDy) : flankDy) + ((flankDx < 0) ? (-flankDx) : flankDx);
								int n67 = 0;
								if (frontCloser) {
									for (int n68 = 0; n68 < this.frontCount; ++n68) {
										// Front units qualify when live, not raiding and with
										// cursor.owner neither -1 nor 1; they keep their lastX, so
										// they stay in the group slots.
										if (this.frontUnits[n68] != null && this.frontUnits[n68].visible && this.frontUnits[n68].cursor.state != 3 && this.frontUnits[n68].cursor.owner != -1 && this.frontUnits[n68].lastX != 2 && this.frontUnits[n68].cursor.owner != 1) {
											this.frontUnits[n68].finished = true;
											this.frontUnits[n68].cursor.targetIndex = -1;
											this.frontUnits[n68].cursor.targetRole = -1;
											this.frontUnits[n68].cursor.targetDistance = 4096.0f;
											this.frontUnits[n68].cursor.offsetSet = false;
											this.frontUnits[n68].cursor.lastTarget = -1;
											this.frontUnits[n68].visible2 = true;
											this.frontUnits[n68].lastY = tile6.cellX;
											this.frontUnits[n68].lastIndex = tile6.cellY;
											final int n69 = (int)tile6.posX;
											final int n70 = (int)(tile6.posY + 150.0f);
											if (!this.frontUnits[n68].moveToTile(n69, n70, false)) {
												this.frontUnits[n68].cursor.path = null;
												this.frontUnits[n68].cursor.routeX = -1;
												this.frontUnits[n68].cursor.routeY = -1;
												this.frontUnits[n68].cursor.pathIndex = -1;
												this.frontUnits[n68].centerCursor(n69, n70);
											}
											if (++n67 >= n62) {
												break;
											}
										}
									}
								}
								// The flank is searched when it is the closer group or when the
								// front group could not cover the shortfall; n62 >= minDeficit
								// already holds here.
								if (!frontCloser || (n67 < n62 && n62 >= this.minDeficit)) {
									for (int n72 = 0; n72 < this.flankCount; ++n72) {
										if (this.flankUnits[n72] != null && this.flankUnits[n72].visible && this.flankUnits[n72].cursor.state != 3 && this.flankUnits[n72].cursor.owner != -1 && this.flankUnits[n72].lastX != 2 && this.flankUnits[n72].cursor.owner != 1) {
											this.flankUnits[n72].finished = true;
											this.flankUnits[n72].cursor.targetIndex = -1;
											this.flankUnits[n72].cursor.targetRole = -1;
											this.flankUnits[n72].cursor.targetDistance = 4096.0f;
											this.flankUnits[n72].cursor.offsetSet = false;
											this.flankUnits[n72].cursor.lastTarget = -1;
											this.flankUnits[n72].visible2 = true;
											this.flankUnits[n72].lastY = tile6.cellX;
											this.flankUnits[n72].lastIndex = tile6.cellY;
											final int n73 = (int)tile6.posX;
											final int n74 = (int)(tile6.posY + 150.0f);
											if (!this.flankUnits[n72].moveToTile(n73, n74, false)) {
												this.flankUnits[n72].cursor.path = null;
												this.flankUnits[n72].cursor.routeX = -1;
												this.flankUnits[n72].cursor.routeY = -1;
												this.flankUnits[n72].cursor.pathIndex = -1;
												this.flankUnits[n72].centerCursor(n73, n74);
											}
											if (++n67 >= n62) {
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				// Stamped after every check, whether or not anyone was recalled.
				this.lastCheckTime = Engine.time;
			}
			// Raid step: with at least 300 gold and the raid interval elapsed, free clerics are
			// sent to the sprite 0 tile until raidLimit is reached.
			if (hasResources() && Engine.time - this.lastRaidTime >= this.raidInterval) {
				// With 14 or more player units at home the batch is a fixed 3, otherwise 5 to 8.
				final boolean b4 = ControlTracker.playerUnitsAtHome >= 14;
				if (ArmyManager.clericCount <= this.supplyLimit) {
					this.requestSupply(-1);
				}
				final Tile tile9 = (Tile) MapGenerator.sprites.get(0);
				if (spawnedCount < this.raidLimit) {
					int batch;
					if (!b4) {
						batch = 5 + Engine.random.nextInt(4);
					}
					else {
						batch = 3;
					}
					// The batch is cut to what raidLimit allows: limit 10, 6 already sent and a
					// batch of 7 give 4.
					if (spawnedCount + batch > this.raidLimit) {
						batch = this.raidLimit - spawnedCount;
					}
					int n77 = 0;
					for (int n78 = 0; n78 < 32; ++n78) {
						// Only free clerics (lastX -1) are taken; lastX 2 then keeps them out of
						// group filling and the defense recall.
						if (ArmyManager.clerics[n78].visible && ArmyManager.clerics[n78].cursor.state != 3 && ArmyManager.clerics[n78].lastX == -1) {
							ArmyManager.clerics[n78].lastX = 2;
							ArmyManager.clerics[n78].lastY = tile9.cellX;
							ArmyManager.clerics[n78].lastIndex = tile9.cellY;
							ArmyManager.clerics[n78].visible2 = true;
							ArmyManager.clerics[n78].finished = true;
							final int n79 = (int)tile9.posX;
							final int n80 = (int)(tile9.posY + 150.0f);
							if (!ArmyManager.clerics[n78].moveToTile(n79, n80, false)) {
								ArmyManager.clerics[n78].cursor.path = null;
								ArmyManager.clerics[n78].cursor.routeX = -1;
								ArmyManager.clerics[n78].cursor.routeY = -1;
								ArmyManager.clerics[n78].cursor.pathIndex = -1;
								ArmyManager.clerics[n78].centerCursor(n79, n80);
							}
							// spawnedCount grows per cleric sent, so once it reaches raidLimit
							// later raids send nobody while the timer keeps resetting.
							++spawnedCount;
							if (++n77 >= batch) {
								break;
							}
						}
					}
				}
				this.lastRaidTime = Engine.time;
				// Next raid after 2, 3 or 4 minutes, expressed in milliseconds.
				this.raidInterval = (2 + Engine.random.nextInt(3)) * 60 * 1000;
			}
		}
	}
}
