/*
 * Drives one board unit through an integer state: -1 before its first setState, 0 idle, 1
 * travelling, 2 fighting, 3 fading once a hit has left its health at or below zero, 4 casting a
 * heal. update() dispatches on that state on each call, then sets the owner's overlay flags.
 * setState applies each transition's side effects, such as freeing Building slots, counting
 * attackers and stopping the run sound. moveTo and moveToNearestSlot store a normalised direction
 * and enter state 1, which steps bI/bJ and takes its next point from the arrangeFormation detour
 * queue or the Route. Melee hits resolve in state 2, archers shoot through updateEngagement, and
 * every controller shares the static activeAlerts count.
 */
package com.game.core.control;

import com.android.storm.Game;
import com.android.storm.MainActivity;
import com.game.core.board.BoardScreen;
import com.game.core.board.SpritePool;
import com.game.core.army.ArmyManager;
import com.game.core.sounds.SoundBank;
import com.game.core.bonus.Bonuses;
import com.game.core.buildings.Building;
import com.game.core.economy.Gold;
import com.lorririx.game.effects.HitFlash;
import com.lorririx.game.effects.Ripple;
import com.game.hero.HeroRecruit;
import com.game.effect.EffectManager;
import com.game.effect.Hud;
import com.game.effect.TrackingSprite;
import com.game.grid.GridState;
import com.game.grid.LevelBuilder;
import com.app.pathing.Route;
import com.game.core.rules.ObjectiveCheck;
import com.game.core.sound.SoundEffect;
import com.game.core.stats.Stats;
import com.game.core.towers.Towers;
import com.game.core.util.FastMath;
import com.stickycoding.rokon.n;

public final class UnitController {

    /**
     * Hint text handed to Game.tryShowMessage at the end of update() when a melee unit turns
     * veteran. archerHardenedMessage is the archer version. Each unit keeps retrying until
     * tryShowMessage accepts the text, and then alertSent stops further attempts.
     */
    private static String soldierHardenedMessage;
    private static String archerHardenedMessage;
    /**
     * Shown when a side-1 unit strikes the castle. castleAlertTime keeps repeats at least 30000 ms
     * apart, and the time is stamped only when tryShowMessage accepts the text, so a refused
     * message is tried again on the next hit.
     */
    private static String castleAttackedMessage;
    private static long castleAlertTime;
    /**
     * Upper bound for activeAlerts. State 1 starts another looping run sound only while fewer than
     * this many are held across all controllers, so at most two units are heard running at once.
     */
    private static int maxActiveAlerts;
    /**
     * Shown when a side-1 unit, or a side-3 unit with fromEnemyBase set, strikes a tower.
     * archerTowerAlertTime keeps repeats at least 45000 ms apart and is stamped only on a
     * successful show.
     */
    private static String archerTowerAttackedMessage;
    private static long archerTowerAlertTime;
    /**
     * Shared count of looping run sounds held by all controllers. It rises only when loop()
     * returns a sound and falls when one is stopped, clamped at 0. The constructor resets it to 0,
     * which affects every controller, not just the new one.
     */
    private static int activeAlerts;
    /**
     * Start of the current pause, read together with waitDelay. In state 3 the same field is
     * refreshed until the death animation ends, so the 60000 ms corpse wait counts from that
     * moment.
     */
    public long timerStart;
    /**
     * Approach offset from the target, chosen by chaseTarget and kept while hasOffset is true, so
     * repeated chases head for the same spot beside the target. Both axes are zeroed when state 1
     * finds the target within reach.
     */
    private int offsetX;
    private int offsetY;
    private long waitDelay;
    private BoardScreen owner;
    /**
     * Current state code, -1 until the first setState. Both the branch taken in update() and every
     * transition block in setState key off this value.
     */
    public int state;
    public long lastActionTime;
    private long idleDelay;
    /**
     * Index of the current target in SpritePool.sprites, or -1 for none. targetId, targetDistance,
     * hasOffset and lastTargetIndex are reset alongside it each time the target is dropped.
     */
    public int targetIndex;
    public int targetId;
    public float targetDistance;
    /**
     * Bounds for the random approach offset in chaseTarget. On each axis the offset lands between
     * minOffset and maxOffset - 1 with a random sign, unless the target is an archer.
     */
    private int minOffset;
    private int maxOffset;
    public boolean hasOffset;
    /**
     * Set to targetIndex when chaseTarget first picks an offset for that target. An archer with a
     * value other than -1 skips walking and goes straight to state 2.
     */
    public int lastTargetIndex;
    public int cooldown;
    /**
     * Number of controllers fighting this unit. Each attacker increments it on entering state 2
     * with a target. It decrements it, never below 0, when it drops the target or enters state 3.
     */
    private int attackerCount;
    /**
     * Read and written through owner.controller by chaseTarget, which allows at most one retarget
     * per 1000 ms.
     */
    private long lastRetargetTime;
    /**
     * Read only by the overlay checks at the end of update(). A nonzero value makes the health
     * bar's bE false and keeps the right overlay out of the branch that sets its bE true.
     */
    public int waitTicks;
    /**
     * Counter-hop in state 2. It is enabled when a fight starts against a target, and a hop is
     * allowed once counterDelay (3000 to 8000 ms) has passed since counterStartTime.
     */
    private boolean canCounterAttack;
    private long counterStartTime;
    private long counterDelay;
    /**
     * Route followed node by node in state 1. pathGoalX/pathGoalY is the grid cell at which the
     * route is dropped, and pathIndex is the current node. pathDirection 0 walks nodes upward and
     * any other value walks them downward. pathStartX/pathStartY is the point handed to centerOn
     * when the route ends.
     */
    public Route path;
    public int pathGoalX;
    public int pathGoalY;
    public int pathIndex;
    public int pathStartX;
    public int pathStartY;
    public int pathDirection;
    /**
     * Veteran flag set by applyVeteranBonus. An attacker with it adds veteranAccuracy and uses
     * veteranDamage in place of its side's damage. A defender with it subtracts veteranDefense
     * from the attacker's chance and adds veteranArmor.
     */
    public boolean upgraded;
    /**
     * Stops the veteran hint once it has been shown. applyVeteranBonus(false) sets it up front, so
     * a promotion that does not come from combat shows no hint.
     */
    private boolean alertSent;
    /**
     * Unit kind code. Any value other than -1 narrows the scatter and counter-hop ranges. Values
     * other than -1, 0 and 1 abandon a chase once the target is in another cell. The value 10
     * keeps the health bar's bE false until health is full.
     */
    public int towerType;
    /**
     * Gate for claimFreeSlot, which sends the unit to a free slot around the opposing castle.
     */
    public boolean canSpawnUnit;
    /**
     * Castle-slot phase flags. chasing is set while the unit walks to its claimed slot and turns
     * into retreating on arrival. retreating makes state 2 strike the castle instead of a unit.
     */
    public boolean chasing;
    public boolean retreating;
    /**
     * Castle slot claimed by claimFreeSlot. setState frees it when the unit leaves state 2 while
     * retreating.
     */
    public int slotIndex;
    /**
     * Gate for claimTowerSlot. It is cleared together with gathering, guarding and targetGroup
     * when the tower fight ends.
     */
    public boolean attackEnabled;
    /**
     * Tower-slot phase flags, mirroring chasing and retreating. gathering is set while the unit
     * walks to its slot and becomes guarding on arrival. guarding makes state 2 strike the tower.
     */
    public boolean gathering;
    public boolean guarding;
    /**
     * Index into Towers.playerTowers or Towers.enemyTowers of the tower this unit goes after, or
     * -1 for none.
     */
    public int targetGroup;
    public int spriteWidth;
    public int spriteHeight;
    public boolean hidden;
    /**
     * For side-3 units, selects Towers.enemyTowers when true and Towers.playerTowers when false,
     * in claiming, striking and releasing alike.
     */
    public boolean fromEnemyBase;
    /**
     * Tower slot claimed by claimTowerSlot. It is freed when the unit leaves state 2 while
     * guarding.
     */
    public int bitmapSlot;
    /**
     * Delay before the next idle gesture, 10000 to 19000 ms, measured from lastActionTime.
     */
    private long nextActionDelay;
    /**
     * Direction code stored with each animation choice: 0 left, 1 right, 2 up, 3 down, 4 up-left,
     * 5 down-left, 6 up-right, 7 down-right, matching the animation fields picked. -1 means none,
     * so the next pick always counts as a change and restarts its animation.
     */
    public int facing;
    /**
     * Unit direction computed by moveTo and moveToNearestSlot. Each tick, state 1 multiplies it by
     * speed and deltaTime and adds the result to bI/bJ.
     */
    private float dirX;
    private float dirY;
    /**
     * Current destination. State 1 measures the Manhattan distance from bI/bJ to it and treats
     * anything under 36 px as arrived.
     */
    private int targetX;
    private int targetY;
    /**
     * True once faceDirectionMoving has chosen a run animation. setState(1) clears it, so the
     * first run pick after a new move always starts its animation.
     */
    public boolean moving;
    /**
     * Scratch ring of 16 x,y pairs that arrangeFormation builds around the obstacle of the current
     * tile, indexed clockwise from the top-left corner.
     */
    private int[] waypoints;
    /**
     * Number of pairs queued in pathBuffer, consumed in order from waypointIndex. A value of 0
     * means no detour. setState zeroes it on entering states 0 and 2.
     */
    public int waypointCount;
    private int waypointIndex;
    /**
     * Detour queue filled by arrangeFormation and read by state 1. At most 9 of its 16 pair slots
     * are written: the copied stretch of the ring holds at most 7 points, plus the end point and
     * the destination.
     */
    private int[] pathBuffer;
    /**
     * Looping run sound owned while in state 1. It is counted in activeAlerts and stopped when the
     * state is left or the unit becomes inaudible or has bE set.
     */
    public SoundEffect voiceSound;
    /**
     * Values passed to voiceSound.setRate: volumeHigh when the unit starts moving and volumeLow
     * when it stops. soundPlaying records which of the two was set last, so each change is applied
     * only once.
     */
    private float volumeHigh;
    private float volumeLow;
    /**
     * Volume the run loop starts at: nextFloat() + 0.1, capped at 0.2. A draw of 0.05 gives 0.15,
     * and any draw from 0.1 up gives 0.2.
     */
    private float speechVolume;
    private boolean soundPlaying;
    /**
     * One-shot attempt to start the run loop. setState(1) schedules it for 0 to 1499 ms after
     * speakStart.
     */
    private boolean speakPending;
    private long speakStart;
    private long speakDelay;
    public int spawnCount;
    public int bonus;
    /**
     * Pause flag. In state 2 and in updateEngagement, it blocks further action until waitDelay ms
     * have passed since timerStart. In state 3 it holds the 60000 ms corpse wait.
     */
    public boolean waitingForClick;
    /**
     * Animation step on which a melee swing resolves. guardTimer is the matching step at which an
     * archer releases its shot.
     */
    public int minDelay;
    /**
     * Set when the current swing or shot has been resolved, so a step that lasts several ticks
     * acts only once. It is cleared when the animation finishes.
     */
    private boolean attackedThisTick;
    /**
     * Set on a unit that is struck while fighting. Until its hurt animation finishes, it neither
     * lands hits nor takes melee damage.
     */
    public boolean defending;
    /**
     * Set after the swing sound has played, so one attack animation is voiced only once.
     */
    private boolean voiced;
    /**
     * Damage roll used in melee and archery: nextInt(delayRange), raised to attackStance when
     * lower. delayRange must be positive before any hit is rolled, because Random.nextInt rejects
     * a bound of 0.
     */
    public int attackStance;
    public int delayRange;
    /**
     * Gates the impact sound when this unit strikes a castle or a tower.
     */
    public boolean voiceReady;
    private int guardTimer;
    /**
     * Time of the last fade step in state 3. Fade steps are at least 500 ms apart.
     */
    private long lastGoalTime;
    /**
     * Where the last hit on this unit came from: the attacker writes its own bI/bJ here.
     * setWalkAnimation faces that point for both the hurt and the death animation.
     */
    public float goalX;
    public float goalY;
    /**
     * Healer cooldown of (delayBase + nextInt(delayRange2)) seconds, which is 10 to 19 s by
     * default, measured from lastGoalTimeValue.
     */
    private int delayBase;
    private int delayRange2;
    /**
     * Health added to the patient by one heal.
     */
    private int counterDamage;
    private long nextGoalDelay;
    private long lastGoalTimeValue;
    /**
     * Snapshot of the heal in progress, taken by findWeakTarget: the patient, its bI/bJ, its
     * h()/i() sizes, and goalId for the lookup at the heal step.
     */
    private BoardScreen goalUnit;
    private float goalPosX;
    private float goalPosY;
    private float goalWidth;
    private float goalHeight;
    /**
     * Per-cast step flags. goalAborted is set once the sound step has run and goalDone once the
     * heal step has. findWeakTarget clears both before each cast.
     */
    private boolean goalDone;
    private boolean goalAborted;
    private int goalId;

    static {
        // Both alert stamps start at 0, so the first castle or tower warning may show as soon as
        // Game.currentTime exceeds 30000 or 45000 ms.
        UnitController.soldierHardenedMessage = new String("One of your soldiers is now battle hardened!");
        UnitController.archerHardenedMessage = new String("One of your achers is now battle hardened!");
        UnitController.castleAttackedMessage = new String("Your castle is under attack!");
        UnitController.castleAlertTime = 0L;
        UnitController.maxActiveAlerts = 2;
        UnitController.archerTowerAttackedMessage = new String("One of your archer towers is under attack!");
        UnitController.archerTowerAlertTime = 0L;
        UnitController.activeAlerts = 0;
    }

    /**
     * Every field receives its default first, and owner is assigned last. state starts at -1 so
     * that the first setState call takes the initial-setup branch. Resetting the static
     * activeAlerts here zeroes the shared sound count for every controller whenever any controller
     * is built.
     */
    public UnitController(final BoardScreen owner) {
        this.owner = null;
        this.state = -1;
        this.lastActionTime = 0L;
        this.idleDelay = 0L;
        this.targetIndex = -1;
        this.targetId = -1;
        this.targetDistance = 4096.0f;
        this.minOffset = 40;
        this.maxOffset = 70;
        this.hasOffset = false;
        this.lastTargetIndex = -1;
        this.cooldown = 0;
        this.attackerCount = 0;
        this.lastRetargetTime = 0L;
        this.waitTicks = 0;
        this.canCounterAttack = false;
        this.counterStartTime = 0L;
        this.counterDelay = 0L;
        this.path = null;
        this.pathGoalX = -1;
        this.pathGoalY = -1;
        this.pathIndex = -1;
        this.pathStartX = -1;
        this.pathStartY = -1;
        this.pathDirection = 0;
        this.upgraded = false;
        this.alertSent = false;
        this.towerType = -1;
        this.canSpawnUnit = false;
        this.chasing = false;
        this.retreating = false;
        this.slotIndex = -1;
        this.attackEnabled = false;
        this.gathering = false;
        this.guarding = false;
        this.targetGroup = -1;
        this.spriteWidth = 32;
        this.spriteHeight = 32;
        this.hidden = false;
        this.fromEnemyBase = false;
        this.bitmapSlot = -1;
        this.nextActionDelay = 0L;
        this.facing = -1;
        this.dirX = 0.0f;
        this.dirY = 0.0f;
        this.targetX = 0;
        this.targetY = 0;
        this.moving = false;
        this.waypoints = new int[32];
        this.waypointCount = 0;
        this.waypointIndex = 0;
        this.pathBuffer = new int[32];
        this.voiceSound = null;
        this.volumeHigh = 1.0f;
        this.volumeLow = 0.8f;
        this.speechVolume = 0.0f;
        this.soundPlaying = false;
        this.speakPending = false;
        this.speakStart = 0L;
        this.speakDelay = 0L;
        this.spawnCount = 0;
        this.bonus = 0;
        this.waitingForClick = false;
        this.minDelay = 10;
        this.attackedThisTick = false;
        this.defending = false;
        this.voiced = false;
        this.attackStance = 0;
        this.delayRange = 0;
        this.voiceReady = true;
        this.guardTimer = 8;
        this.lastGoalTime = 0L;
        this.goalX = 0.0f;
        this.goalY = 0.0f;
        this.delayBase = 10;
        this.delayRange2 = 10;
        this.counterDamage = 6;
        this.nextGoalDelay = 0L;
        this.lastGoalTimeValue = 0L;
        this.goalUnit = null;
        this.goalPosX = 0.0f;
        this.goalPosY = 0.0f;
        this.goalWidth = 0.0f;
        this.goalHeight = 0.0f;
        this.goalDone = false;
        this.goalAborted = false;
        this.goalId = -1;
        this.owner = owner;
        this.state = -1;
        UnitController.activeAlerts = 0;
    }

    private void faceDirectionIdle(final float dx, final float dy) {
        // Picks a walk animation only when the unit has no target, no cooldown, no route and is
        // not running; in every other case the run version is used. The inner reset of moving
        // mirrors the one in faceDirectionMoving.
        if (this.targetIndex == -1 && this.cooldown <= 0 && this.path == null && !this.moving) {
            if (this.moving) {
                this.facing = -1;
                this.moving = false;
            }
            // The horizontal half comes from the sign of dx and the vertical band from the stored
            // dirY, not from dy. A |dirY| below 0.33 gives a side view, below 0.66 a diagonal,
            // otherwise straight up or down. Example: a move of (-3, -4) gives dirY of about -0.8,
            // so -dirY is above 0.66 and walkUp with facing 2 is chosen.
            final boolean left = dx < 0.0f;
            final boolean up = dy < 0.0f;
            final int previousFacing = this.facing;
            n animation;
            if (left) {
                if (up) {
                    if (-this.dirY < 0.33f) {
                        animation = this.owner.walkLeft;
                        this.facing = 0;
                    } else if (-this.dirY < 0.66f) {
                        animation = this.owner.walkUpLeft;
                        this.facing = 4;
                    } else {
                        animation = this.owner.walkUp;
                        this.facing = 2;
                    }
                } else if (this.dirY < 0.33f) {
                    animation = this.owner.walkLeft;
                    this.facing = 0;
                } else if (this.dirY < 0.66f) {
                    animation = this.owner.walkDownLeft;
                    this.facing = 5;
                } else {
                    animation = this.owner.walkDown;
                    this.facing = 3;
                }
            } else if (up) {
                if (-this.dirY < 0.33f) {
                    animation = this.owner.walkRight;
                    this.facing = 1;
                } else if (-this.dirY < 0.66f) {
                    animation = this.owner.walkUpRight;
                    this.facing = 6;
                } else {
                    animation = this.owner.walkUp;
                    this.facing = 2;
                }
            } else if (this.dirY < 0.33f) {
                animation = this.owner.walkRight;
                this.facing = 1;
            } else if (this.dirY < 0.66f) {
                animation = this.owner.walkDownRight;
                this.facing = 7;
            } else {
                animation = this.owner.walkDown;
                this.facing = 3;
            }
            // Restarts the animation only when the direction code changed or the owner is not
            // busy. Repeated calls while walking the same way therefore leave the frame cycle
            // alone. scheduleAnimation receives the last frame index, walkFrames - 1, and
            // walkFrameTime.
            if (previousFacing != this.facing || !this.owner.busy) {
                if (animation != null) {
                    this.owner.playAnimation(animation);
                }
                this.owner.scheduleAnimation(this.owner.walkFrames - 1, (long) this.owner.walkFrameTime, true);
            }
        } else {
            this.faceDirectionMoving(dx, dy);
        }
    }

    private void faceDirectionMoving(final float dx, final float dy) {
        // Same eight-way choice as faceDirectionIdle, using the same dirY bands, but with the run
        // animations. It is called when the unit has a target, a cooldown or a route, or is
        // already running.
        final boolean left = dx < 0.0f;
        final boolean up = dy < 0.0f;
        // Setting facing to -1 on the first call after moving was false guarantees that
        // previousFacing differs from the new code, so the run animation always starts then.
        if (!this.moving) {
            this.facing = -1;
            this.moving = true;
        }
        final int previousFacing = this.facing;
        n animation;
        if (left) {
            if (up) {
                if (-this.dirY < 0.33f) {
                    animation = this.owner.runLeft;
                    this.facing = 0;
                } else if (-this.dirY < 0.66f) {
                    animation = this.owner.runUpLeft;
                    this.facing = 4;
                } else {
                    animation = this.owner.runUp;
                    this.facing = 2;
                }
            } else if (this.dirY < 0.33f) {
                animation = this.owner.runLeft;
                this.facing = 0;
            } else if (this.dirY < 0.66f) {
                animation = this.owner.runDownLeft;
                this.facing = 5;
            } else {
                animation = this.owner.runDown;
                this.facing = 3;
            }
        } else if (up) {
            if (-this.dirY < 0.33f) {
                animation = this.owner.runRight;
                this.facing = 1;
            } else if (-this.dirY < 0.66f) {
                animation = this.owner.runUpRight;
                this.facing = 6;
            } else {
                animation = this.owner.runUp;
                this.facing = 2;
            }
        } else if (this.dirY < 0.33f) {
            animation = this.owner.runRight;
            this.facing = 1;
        } else if (this.dirY < 0.66f) {
            animation = this.owner.runDownRight;
            this.facing = 7;
        } else {
            animation = this.owner.runDown;
            this.facing = 3;
        }
        // As with walking, an unchanged direction on a busy owner leaves the running animation
        // untouched. Otherwise it is replayed and scheduled with runFrames - 1 and runFrameTime.
        if (previousFacing != this.facing || !this.owner.busy) {
            if (animation != null) {
                this.owner.playAnimation(animation);
            }
            this.owner.scheduleAnimation(this.owner.runFrames - 1, (long) this.owner.runFrameTime, true);
        }
    }

    // Routes the unit around the obstacle in the middle of its current screen tile.
    private boolean arrangeFormation() {
        // Returns true whenever the owner's tile exists and is complete, even when the unit is
        // outside the inner box and nothing is queued. It returns false for chasing, retreating,
        // gathering or guarding units and for tile indices outside 0..76. Both callers in update()
        // ignore the result.
        boolean arranged;
        if (!this.chasing && !this.retreating) {
            if (!this.gathering && !this.guarding) {
                // Tiles are looked up row-major: gridX + gridY * LevelBuilder.gridColumns. If
                // gridColumns were 7, cell (2, 3) would be index 23.
                final int tileIndex = this.owner.gridX + this.owner.gridY * LevelBuilder.gridColumns;
                if (tileIndex >= 0 && tileIndex < 77) {
                    final GridState gridState = (GridState) LevelBuilder.tiles.get(tileIndex);
                    if (gridState.complete) {
                        // Destination cell, used at the end to decide whether the detour should
                        // continue on to targetX/targetY.
                        final int targetCellX = this.targetX / 800;
                        final int targetCellY = this.targetY / 480;
                        final int destinationX = this.targetX;
                        final int destinationY = this.targetY;
                        final float posX = this.owner.bI;
                        final float posY = this.owner.bJ;
                        final int cellLeft = this.owner.gridX * 800;
                        final int cellTop = this.owner.gridY * 480;
                        boolean insideX;
                        boolean insideY;
                        // The box inside which a unit counts as blocked depends on the tile's
                        // flags, tested in the order active, resized, dirty, then the default.
                        // Coordinates are taken relative to gridX * 800 and gridY * 480. Example:
                        // bI 1000 in gridX 1 gives relX 200, which is not above 200, so in an
                        // active tile the unit is outside the box.
                        if (gridState.active) {
                            final int relX = (int) posX - cellLeft;
                            insideX = relX > 200 && relX < 540;
                            final int relY = (int) posY - cellTop;
                            insideY = relY > 100 && relY < 310;
                        } else if (gridState.resized) {
                            final int relX = (int) posX - cellLeft;
                            insideX = relX > 250 && relX < 500;
                            final int relY = (int) posY - cellTop;
                            insideY = relY > 100 && relY < 310;
                        } else if (gridState.dirty) {
                            final int relX = (int) posX - cellLeft;
                            insideX = relX > 150 && relX < 600;
                            final int relY = (int) posY - cellTop;
                            insideY = relY > 80 && relY < 330;
                        } else {
                            final int relX = (int) posX - cellLeft;
                            insideX = relX > 170 && relX < 560;
                            final int relY = (int) posY - cellTop;
                            insideY = relY > 90 && relY < 310;
                        }
                        // Only a unit inside the box gets a detour. The ring points below are
                        // offsets from cellLeft + 400 and cellTop + 240, and their spread varies
                        // with the tile's flags.
                        if (insideX && insideY) {
                            final int centerX = cellLeft + 400;
                            final int centerY = cellTop + 240;
                            // Sixteen points around the obstacle, clockwise from its top left corner.
                            if (gridState.active) {
                                this.waypoints[0] = centerX - 200;
                                this.waypoints[1] = centerY - 150;
                                this.waypoints[2] = centerX - 30;
                                this.waypoints[3] = centerY - 150;
                                this.waypoints[4] = centerX;
                                this.waypoints[5] = centerY - 150;
                                this.waypoints[6] = centerX + 30;
                                this.waypoints[7] = centerY - 150;
                                this.waypoints[8] = centerX + 200;
                                this.waypoints[9] = centerY - 150;
                                this.waypoints[10] = centerX + 200;
                                this.waypoints[11] = centerY - 60;
                                this.waypoints[12] = centerX + 200;
                                this.waypoints[13] = centerY;
                                this.waypoints[14] = centerX + 200;
                                this.waypoints[15] = centerY + 60;
                                this.waypoints[16] = centerX + 200;
                                this.waypoints[17] = centerY + 150;
                                this.waypoints[18] = centerX + 30;
                                this.waypoints[19] = centerY + 150;
                                this.waypoints[20] = centerX;
                                this.waypoints[21] = centerY + 150;
                                this.waypoints[22] = centerX - 30;
                                this.waypoints[23] = centerY + 150;
                                this.waypoints[24] = centerX - 200;
                                this.waypoints[25] = centerY + 150;
                                this.waypoints[26] = centerX - 200;
                                this.waypoints[27] = centerY + 60;
                                this.waypoints[28] = centerX - 200;
                                this.waypoints[29] = centerY;
                                this.waypoints[30] = centerX - 200;
                                this.waypoints[31] = centerY - 60;
                            } else if (gridState.resized) {
                                this.waypoints[0] = centerX - 170;
                                this.waypoints[1] = centerY - 140;
                                this.waypoints[2] = centerX - 0;
                                this.waypoints[3] = centerY - 140;
                                this.waypoints[4] = centerX;
                                this.waypoints[5] = centerY - 140;
                                this.waypoints[6] = centerX + 0;
                                this.waypoints[7] = centerY - 140;
                                this.waypoints[8] = centerX + 170;
                                this.waypoints[9] = centerY - 140;
                                this.waypoints[10] = centerX + 170;
                                this.waypoints[11] = centerY - 50;
                                this.waypoints[12] = centerX + 190;
                                this.waypoints[13] = centerY;
                                this.waypoints[14] = centerX + 170;
                                this.waypoints[15] = centerY + 50;
                                this.waypoints[16] = centerX + 170;
                                this.waypoints[17] = centerY + 140;
                                this.waypoints[18] = centerX + 0;
                                this.waypoints[19] = centerY + 140;
                                this.waypoints[20] = centerX;
                                this.waypoints[21] = centerY + 140;
                                this.waypoints[22] = centerX - 0;
                                this.waypoints[23] = centerY + 140;
                                this.waypoints[24] = centerX - 170;
                                this.waypoints[25] = centerY + 140;
                                this.waypoints[26] = centerX - 170;
                                this.waypoints[27] = centerY + 50;
                                this.waypoints[28] = centerX - 170;
                                this.waypoints[29] = centerY;
                                this.waypoints[30] = centerX - 170;
                                this.waypoints[31] = centerY - 50;
                            } else if (gridState.dirty) {
                                this.waypoints[0] = centerX - 270;
                                this.waypoints[1] = centerY - 200;
                                this.waypoints[2] = centerX - 100;
                                this.waypoints[3] = centerY - 200;
                                this.waypoints[4] = centerX;
                                this.waypoints[5] = centerY - 200;
                                this.waypoints[6] = centerX + 100;
                                this.waypoints[7] = centerY - 200;
                                this.waypoints[8] = centerX + 270;
                                this.waypoints[9] = centerY - 200;
                                this.waypoints[10] = centerX + 270;
                                this.waypoints[11] = centerY - 70;
                                this.waypoints[12] = centerX + 270;
                                this.waypoints[13] = centerY;
                                this.waypoints[14] = centerX + 270;
                                this.waypoints[15] = centerY + 70;
                                this.waypoints[16] = centerX + 270;
                                this.waypoints[17] = centerY + 170;
                                this.waypoints[18] = centerX + 100;
                                this.waypoints[19] = centerY + 170;
                                this.waypoints[20] = centerX;
                                this.waypoints[21] = centerY + 170;
                                this.waypoints[22] = centerX - 100;
                                this.waypoints[23] = centerY + 170;
                                this.waypoints[24] = centerX - 270;
                                this.waypoints[25] = centerY + 200;
                                this.waypoints[26] = centerX - 270;
                                this.waypoints[27] = centerY + 70;
                                this.waypoints[28] = centerX - 270;
                                this.waypoints[29] = centerY;
                                this.waypoints[30] = centerX - 270;
                                this.waypoints[31] = centerY - 70;
                            } else {
                                this.waypoints[0] = centerX - 240;
                                this.waypoints[1] = centerY - 140;
                                this.waypoints[2] = centerX - 70;
                                this.waypoints[3] = centerY - 140;
                                this.waypoints[4] = centerX;
                                this.waypoints[5] = centerY - 140;
                                this.waypoints[6] = centerX + 70;
                                this.waypoints[7] = centerY - 140;
                                this.waypoints[8] = centerX + 240;
                                this.waypoints[9] = centerY - 140;
                                this.waypoints[10] = centerX + 240;
                                this.waypoints[11] = centerY - 50;
                                this.waypoints[12] = centerX + 240;
                                this.waypoints[13] = centerY;
                                this.waypoints[14] = centerX + 240;
                                this.waypoints[15] = centerY + 50;
                                this.waypoints[16] = centerX + 240;
                                this.waypoints[17] = centerY + 140;
                                this.waypoints[18] = centerX + 70;
                                this.waypoints[19] = centerY + 140;
                                this.waypoints[20] = centerX;
                                this.waypoints[21] = centerY + 140;
                                this.waypoints[22] = centerX - 70;
                                this.waypoints[23] = centerY + 140;
                                this.waypoints[24] = centerX - 240;
                                this.waypoints[25] = centerY + 140;
                                this.waypoints[26] = centerX - 240;
                                this.waypoints[27] = centerY + 50;
                                this.waypoints[28] = centerX - 240;
                                this.waypoints[29] = centerY;
                                this.waypoints[30] = centerX - 240;
                                this.waypoints[31] = centerY - 50;
                            }
                            // Start point: the ring point nearest the owner by Manhattan distance,
                            // keeping the first on ties. Any point 4096 or more away is never
                            // chosen, and if all are that far, startPoint stays -1 and nothing is
                            // queued.
                            int bestDistance = 4096;
                            int offset = 0;
                            int startPoint = -1;
                            for (int point = 0; point < 16; point++) {
                                int distX = (int) this.owner.bI - this.waypoints[offset];
                                int distY = (int) this.owner.bJ - this.waypoints[offset + 1];
                                if (distX < 0) {
                                    distX = -distX;
                                }
                                if (distY < 0) {
                                    distY = -distY;
                                }
                                final int distance = distX + distY;
                                if (distance < bestDistance) {
                                    bestDistance = distance;
                                    startPoint = point;
                                }
                                offset += 2;
                            }
                            // End point: the ring point nearest targetX/targetY, found the same
                            // way. When the destination lies past the obstacle, this is the side
                            // of the ring facing it.
                            int bestTargetDistance = 4096;
                            int targetOffset = 0;
                            int endPoint = -1;
                            for (int point = 0; point < 16; point++) {
                                int distX = this.targetX - this.waypoints[targetOffset];
                                int distY = this.targetY - this.waypoints[targetOffset + 1];
                                if (distX < 0) {
                                    distX = -distX;
                                }
                                if (distY < 0) {
                                    distY = -distY;
                                }
                                final int distance = distX + distY;
                                if (distance < bestTargetDistance) {
                                    bestTargetDistance = distance;
                                    endPoint = point;
                                }
                                targetOffset += 2;
                            }
                            // If either search found nothing, pathBuffer is left untouched and the
                            // method still returns true.
                            if (startPoint != -1 && endPoint != -1) {
                                // Plain index difference with no wrap. For gap 0 or 1 no point
                                // lies between start and end, so no direction is needed. Points 0
                                // and 15 are neighbours on the ring but give a gap of 15; the step
                                // count below handles them, choosing backwards with zero points in
                                // between.
                                int gap = startPoint - endPoint;
                                if (gap < 0) {
                                    gap = -gap;
                                }
                                boolean backwards = false;
                                if (gap > 1) {
                                    int backwardSteps = 0;
                                    int forwardPoint = startPoint + 1;
                                    if (forwardPoint > 15) {
                                        forwardPoint = 0;
                                    }
                                    int backwardPoint = startPoint - 1;
                                    if (backwardPoint < 0) {
                                        backwardPoint = 15;
                                    }
                                    int forwardSteps = 0;
                                    // Counts ring steps in each direction, starting one point
                                    // beyond the start, with 16 as the upper bound. Example: start
                                    // 2, end 13. Forward walks 3 to 13 in 10 steps; backward walks
                                    // 1, 0, 15, 14, 13 in 4 steps; so backwards is chosen.
                                    for (int step = 0; step < 16 && forwardPoint != endPoint; step++) {
                                        forwardSteps++;
                                        if (++forwardPoint > 15) {
                                            forwardPoint = 0;
                                        }
                                    }
                                    for (int step = 0; step < 16 && backwardPoint != endPoint; step++) {
                                        backwardSteps++;
                                        if (--backwardPoint < 0) {
                                            backwardPoint = 15;
                                        }
                                    }
                                    // On a tie the forward direction wins.
                                    if (backwardSteps < forwardSteps) {
                                        backwards = true;
                                    }
                                }
                                // The first leg goes to the start point, passed to owner.centerOn
                                // with a jitter on each axis. nextInt(35) is raised to 15 when
                                // lower, giving 15 to 34, and the sign is flipped half the time. A
                                // draw of 0 to 15 all become 15, so that value comes up most
                                // often.
                                final int startOffset = startPoint * 2;
                                final int startX = this.waypoints[startOffset];
                                final int startY = this.waypoints[startOffset + 1];
                                int jitterX = Game.random.nextInt(35);
                                if (jitterX < 15) {
                                    jitterX = 15;
                                }
                                if (Game.random.nextInt(100) < 50) {
                                    jitterX = -jitterX;
                                }
                                int jitterY = Game.random.nextInt(35);
                                if (jitterY < 15) {
                                    jitterY = 15;
                                }
                                jitterY = Game.random.nextInt(100) < 50 ? -jitterY : jitterY;
                                this.owner.centerOn(startX + jitterX, startY + jitterY);
                                // The queue is reset before filling, so a detour replaces whatever
                                // was still pending.
                                this.waypointCount = 0;
                                this.waypointIndex = 0;
                                if (gap > 1) {
                                    int point = startPoint + 1;
                                    if (point > 15) {
                                        point = 0;
                                    }
                                    if (backwards) {
                                        point = startPoint - 1;
                                        if (point < 0) {
                                            point = 15;
                                        }
                                    }
                                    // Copies the points strictly between start and end in the
                                    // chosen direction. The chosen direction is never the longer
                                    // one, so at most 7 points are copied. Example from above:
                                    // start 2, end 13 backwards copies 1, 0, 15 and 14.
                                    for (int step = 0; step < 16 && point != endPoint; step++) {
                                        final int pointOffset = point * 2;
                                        this.pathBuffer[this.waypointCount * 2] = this.waypoints[pointOffset];
                                        this.pathBuffer[this.waypointCount * 2 + 1] = this.waypoints[pointOffset + 1];
                                        this.waypointCount++;
                                        if (!backwards) {
                                            if (++point > 15) {
                                                point = 0;
                                            }
                                        } else if (--point < 0) {
                                            point = 15;
                                        }
                                    }
                                }
                                // The end point is appended with its own 15 to 34 px jitter,
                                // unless start and end are the same point.
                                if (startPoint != endPoint) {
                                    final int endOffset = endPoint * 2;
                                    final int endX = this.waypoints[endOffset];
                                    final int endY = this.waypoints[endOffset + 1];
                                    int endJitterX = Game.random.nextInt(35);
                                    if (endJitterX < 15) {
                                        endJitterX = 15;
                                    }
                                    if (Game.random.nextInt(100) < 50) {
                                        endJitterX = -endJitterX;
                                    }
                                    int endJitterY = Game.random.nextInt(35);
                                    if (endJitterY < 15) {
                                        endJitterY = 15;
                                    }
                                    endJitterY = Game.random.nextInt(100) < 50 ? -endJitterY : endJitterY;
                                    this.pathBuffer[this.waypointCount * 2] = endX + endJitterX;
                                    this.pathBuffer[this.waypointCount * 2 + 1] = endY + endJitterY;
                                    this.waypointCount++;
                                }
                                // When the destination lies in another cell, the destination plus
                                // jitter is queued last, so the unit resumes its trip after
                                // clearing the obstacle. Within the same cell, the detour ends at
                                // the ring point nearest the target.
                                if (targetCellX != this.owner.gridX || targetCellY != this.owner.gridY) {
                                    this.pathBuffer[this.waypointCount * 2] = destinationX;
                                    this.pathBuffer[this.waypointCount * 2 + 1] = destinationY;
                                    int finalJitterX = Game.random.nextInt(35);
                                    if (finalJitterX < 15) {
                                        finalJitterX = 15;
                                    }
                                    if (Game.random.nextInt(100) < 50) {
                                        finalJitterX = -finalJitterX;
                                    }
                                    int finalJitterY = Game.random.nextInt(35);
                                    if (finalJitterY < 15) {
                                        finalJitterY = 15;
                                    }
                                    finalJitterY = Game.random.nextInt(100) < 50 ? -finalJitterY : finalJitterY;
                                    this.pathBuffer[this.waypointCount * 2] += finalJitterX;
                                    this.pathBuffer[this.waypointCount * 2 + 1] += finalJitterY;
                                    this.waypointCount++;
                                }
                            }
                        }
                        arranged = true;
                    } else {
                        arranged = false;
                    }
                } else {
                    arranged = false;
                }
            } else {
                arranged = false;
            }
        } else {
            arranged = false;
        }
        return arranged;
    }

    // Ranged attack loop used by archers.
    private void updateEngagement() {
        // The target counts as lost when there is none, or when its sprite is not alive or its
        // controller is in state 3. The loss only takes effect once owner.busy is false, so a shot
        // already in its animation still completes.
        boolean lost = this.targetIndex == -1;
        BoardScreen boardScreen;
        if (!lost && this.targetIndex != -1) {
            boardScreen = (BoardScreen) SpritePool.sprites.get(this.targetIndex);
            if (!boardScreen.alive || boardScreen.controller.state == 3) {
                lost = true;
            }
        } else {
            boardScreen = null;
        }
        // Dropping the target removes this unit from the target's attackerCount and clears every
        // target field so that chaseTarget starts fresh. For side 0 it also unlocks the
        // TrackingSprite at effectIndex, then the unit returns to idle.
        if (lost && !this.owner.busy) {
            if (boardScreen != null && boardScreen.controller.attackerCount > 0) {
                boardScreen.controller.attackerCount--;
            }
            this.targetIndex = -1;
            this.targetId = -1;
            this.targetDistance = 4096.0f;
            this.hasOffset = false;
            this.lastTargetIndex = -1;
            if (this.owner.side == 0) {
                ((TrackingSprite) EffectManager.effects.get(this.owner.effectIndex)).locked = false;
            }
            this.setState(0);
        } else if (boardScreen != null) {
            // After the waitDelay pause, a target closer than 60 px makes the archer step away
            // with scatterNearby instead of drawing. Example: dx 30 and dy 40 give 50, which is
            // under 60. Otherwise moveToTarget starts the next draw.
            if (this.waitingForClick) {
                if (Game.currentTime - this.timerStart <= this.waitDelay) {
                    return;
                }
                final float dx = this.owner.bI - boardScreen.bI;
                final float dy = this.owner.bJ - boardScreen.bJ;
                if (FastMath.sqrt((int) (dx * dx + dy * dy)) < 60.0f) {
                    this.waitingForClick = false;
                    this.scatterNearby();
                    return;
                }
                this.moveToTarget();
                this.waitingForClick = false;
            }
            // The shot is released once per animation, on step guardTimer (8 by default). A
            // defending archer, one that has just been struck, does not shoot. The bow sound is
            // skipped once voiced is set.
            if (this.owner.busy && !this.defending && this.owner.stepIndex == this.guardTimer && !this.attackedThisTick) {
                this.attackedThisTick = true;
                if (!this.voiced && !lost && this.owner.audible && MainActivity.soundEnabled && !Game.paused) {
                    SoundBank.archer.playWithPriority(2, 0.2f);
                }
                // The hit chance starts at 50. It is lowered by Stats.playerDefense when the
                // target is on side 0, otherwise by Stats.enemyDefense when the shooter is on side
                // 1, and by veteranDefense against an upgraded target. The shooter's side accuracy
                // is then added. Example: side 1 against a side-0 target, playerDefense 5,
                // enemyAccuracy 10, gives 55.
                int hitChance = 50;
                if (boardScreen.side == 0) {
                    hitChance = 50 - Stats.playerDefense;
                } else if (this.owner.side == 1) {
                    hitChance = 50 - Stats.enemyDefense;
                }
                if (boardScreen.controller.upgraded) {
                    hitChance -= Stats.veteranDefense;
                }
                if (this.owner.side == 0) {
                    hitChance += Stats.playerAccuracy;
                } else if (this.owner.side == 1) {
                    hitChance += Stats.enemyAccuracy;
                }
                // An upgraded shooter adds veteranAccuracy and uses veteranDamage as the base. The
                // roll nextInt(delayRange), raised to attackStance, is added to that base. Any
                // total above 3 is capped at 3, or at 4 when owner.controller is upgraded.
                final int finalChance = this.upgraded ? hitChance + Stats.veteranAccuracy : hitChance;
                final int baseDamage = this.owner.side == 0 ? Stats.playerDamage : this.owner.side == 1 ? Stats.enemyDamage : 0;
                final int damageBase = this.upgraded ? Stats.veteranDamage : baseDamage;
                final int roll = Game.random.nextInt(this.delayRange);
                int damage = damageBase + (roll < this.attackStance ? this.attackStance : roll);
                if (damage > 3) {
                    if (this.owner.controller.upgraded) {
                        damage = 4;
                    } else {
                        damage = 3;
                    }
                }
                // An archer at or below a third of maxHealth loses one more damage point, floored
                // at 0. Example: damage 3, health 30 of 100 (a third is 33) gives 2. The decrement
                // only runs when the health test holds.
                final int woundedHealth = this.owner.maxHealth / 3;
                final int finalDamage = this.owner.health <= woundedHealth && --damage < 0 ? 0 : damage;
                // Aim runs from bI + h()/2, bJ + i()/2 of the shooter to the same point on the
                // target. finalChance and finalDamage are passed to launchProjectile, so no hit
                // roll is made in this method.
                final float fromX = this.owner.bI + this.owner.h() / 2.0f;
                final float fromY = this.owner.bJ + this.owner.i() / 2.0f;
                final float toX = boardScreen.bI + boardScreen.h() / 2.0f;
                final float toY = boardScreen.bJ + boardScreen.i() / 2.0f;
                MainActivity.projectiles.launchProjectile(fromX, fromY, toX, toY, 0.6f, boardScreen, finalChance, finalDamage, true, 24, 32, false, this.owner);
            } else if (!this.owner.busy) {
                this.waitingForClick = true;
                this.timerStart = Game.currentTime;
                this.waitDelay = Game.random.nextInt(4000);
                if (this.waitDelay < 2000L) {
                    this.waitDelay = 2000L;
                }
                final boolean wasDefending = this.defending;
                this.attackedThisTick = false;
                this.defending = false;
                this.voiced = false;
                if (wasDefending) {
                    this.scatterNearby();
                }
            }
        }
    }

    /**
     * Sidesteps 50 to 74 px on each axis, or 40 to 59 for units with a towerType. X is negated
     * half the time, and otherwise Y half the time, so the quadrants come out as: -x with +y 50%,
     * +x with -y 25%, +x with +y 25%, and never both negative.
     */
    private void scatterNearby() {
        int range = 75;
        int minimum;
        if (this.towerType != -1) {
            minimum = 40;
            range = 60;
        } else {
            minimum = 50;
        }
        int jumpX = Game.random.nextInt(range);
        int jumpY = Game.random.nextInt(range);
        if (jumpX < minimum) {
            jumpX = minimum;
        }
        if (jumpY < minimum) {
            jumpY = minimum;
        }
        if (Game.random.nextInt(100) < 50) {
            jumpX = -jumpX;
        } else if (Game.random.nextInt(100) < 50) {
            jumpY = -jumpY;
        }
        final int destinationX = (int) this.owner.bI + jumpX;
        final int destinationY = jumpY + (int) this.owner.bJ;
        // The spot is accepted only when strictly inside 0..5120 on both axes and on a built tile.
        // A rejected spot changes nothing, and the archer may try again on a later call.
        final boolean inBounds = destinationX < 5120 && destinationY < 5120 && destinationX > 0 && destinationY > 0;
        final int tileIndex = destinationX / 800 + destinationY / 480 * LevelBuilder.gridColumns;
        GridState tile;
        if (tileIndex >= 0 && tileIndex < 77) {
            tile = (GridState) LevelBuilder.tiles.get(tileIndex);
        } else {
            tile = null;
        }
        // On acceptance the target is dropped, along with this unit's share of attackerCount. The
        // owner's paused and dragging flags are set before the new point is handed to centerOn.
        if (inBounds && tile != null && tile.built) {
            BoardScreen target = null;
            if (this.targetIndex != -1) {
                target = (BoardScreen) SpritePool.sprites.get(this.targetIndex);
            }
            if (target != null && target.controller.attackerCount > 0) {
                target.controller.attackerCount--;
            }
            this.targetIndex = -1;
            this.targetId = -1;
            this.targetDistance = 4096.0f;
            this.hasOffset = false;
            this.lastTargetIndex = -1;
            this.owner.paused = true;
            this.owner.dragging = true;
            this.owner.centerOn(destinationX, destinationY);
        }
    }

    // Healing cast: plays the sound on frame 8 and applies the heal on frame 9.
    private void updateSpecialState() {
        // When the cast animation ends, the healer returns to state 0, and a retreating healer
        // also drops its castle-phase flags. The two step flags make each step's action run once,
        // even when a step lasts several ticks.
        if (!this.owner.busy) {
            if (this.retreating) {
                this.chasing = false;
                this.retreating = false;
            }
            this.setState(0);
        } else if (this.owner.stepIndex == 8 && !this.goalAborted) {
            if (MainActivity.soundEnabled && this.owner.audible) {
                SoundBank.castHeal.playWithPriority(2, 0.08f);
            }
            this.goalAborted = true;
        } else if (this.owner.stepIndex == 9 && !this.goalDone) {
            // A cast with goalId -1, or with a patient already in state 3, is marked done without
            // any heal.
            if (this.goalId == -1) {
                this.goalDone = true;
            } else {
                final BoardScreen patient = SpritePool.getSprite(this.goalId);
                if (patient.controller.state == 3) {
                    this.goalDone = true;
                } else {
                    // The Ripple is placed from the patient's current bI/bJ but with the sizes
                    // recorded when the cast began. The heal itself goes to goalUnit, the
                    // reference taken at that time.
                    this.goalPosX = patient.bI;
                    this.goalPosY = patient.bJ;
                    final float effectX = this.goalPosX + this.goalWidth / 2.0f;
                    final float effectY = this.goalPosY + this.goalHeight / 2.0f;
                    if (this.owner.side == 0) {
                        Ripple.spawn(effectX, effectY, true);
                    } else {
                        Ripple.spawn(effectX, effectY, false);
                    }
                    // For side 0 the health bar is tinted by thirds of maxHealth. Example:
                    // maxHealth 90 gives 30 and 60; health 55 after the heal falls in the middle
                    // band, which gets g(1), h(1), i(0).
                    this.goalUnit.health += this.counterDamage;
                    if (this.owner.side == 0) {
                        final int third = this.goalUnit.maxHealth / 3;
                        final int twoThirds = third + third;
                        if (this.goalUnit.health <= third) {
                            this.goalUnit.healthBar.g(1.0f);
                            this.goalUnit.healthBar.h(0.0f);
                            this.goalUnit.healthBar.i(0.0f);
                        } else if (this.goalUnit.health <= twoThirds) {
                            this.goalUnit.healthBar.g(1.0f);
                            this.goalUnit.healthBar.h(1.0f);
                            this.goalUnit.healthBar.i(0.0f);
                        } else {
                            this.goalUnit.healthBar.g(0.0f);
                            this.goalUnit.healthBar.h(1.0f);
                            this.goalUnit.healthBar.i(0.0f);
                        }
                    }
                    // Ordinary units are clamped to maxHealth and heroes to 400. The clamp runs
                    // after the bar tint, which by then is already in its top band.
                    if (this.goalUnit.heroType == -1) {
                        if (this.goalUnit.health > this.goalUnit.maxHealth) {
                            this.goalUnit.health = this.goalUnit.maxHealth;
                        }
                    } else if (this.goalUnit.health > 400) {
                        this.goalUnit.health = 400;
                    }
                    // Only side-0 heals count toward Stats.healsCast and request achievement 4.
                    if (this.owner.side == 0) {
                        MainActivity.requestAchievement(4);
                        Stats.healsCast++;
                    }
                    this.goalDone = true;
                }
            }
        }
    }

    // Healers pick the most wounded ally nearby.
    private boolean findWeakTarget() {
        // Runs only for a healer that is not busy and whose cooldown has passed. Side 0 searches
        // ArmyManager.soldierUnits and any other side searches clericUnits. It returns true when a
        // cast started in state 4; the state-2 caller uses that to cancel its pause between
        // swings.
        if (this.owner.healer && !this.owner.busy && Game.currentTime - this.lastGoalTimeValue > this.nextGoalDelay) {
            BoardScreen[] allies;
            if (this.owner.side == 0) {
                allies = ArmyManager.soldierUnits;
            } else {
                allies = ArmyManager.clericUnits;
            }
            final float posX = this.owner.bI;
            final float posY = this.owner.bJ;
            int largestWound = 0;
            final int length = allies.length;
            BoardScreen boardScreen = null;
            for (int index = 0; index < length; index++) {
                final BoardScreen candidate = allies[index];
                final UnitController controller = candidate.controller;
                // Only living allies not in state 3, not healers and below maxHealth qualify, so
                // the healer never picks itself.
                if (candidate.alive && controller.state != 3 && !candidate.healer && candidate.health < candidate.maxHealth) {
                    float dx = candidate.bI - posX;
                    float dy = candidate.bJ - posY;
                    if (dx < 0.0f) {
                        dx = -dx;
                    }
                    if (dy < 0.0f) {
                        dy = -dy;
                    }
                    // Manhattan distance must be under 676. The largest missing health wins, and
                    // on ties the earlier array entry stays. Example: one ally missing 20 at
                    // distance 300 and another missing 35 at 700; the second is out of range, so
                    // the first is healed.
                    if (dx + dy < 676.0f) {
                        final int wound = candidate.maxHealth - candidate.health;
                        if (wound > largestWound) {
                            largestWound = wound;
                            boardScreen = candidate;
                        }
                    }
                }
            }
            if (boardScreen != null) {
                this.goalDone = false;
                this.goalAborted = false;
                this.goalUnit = boardScreen;
                this.goalPosX = boardScreen.bI;
                this.goalPosY = boardScreen.bJ;
                this.goalWidth = boardScreen.h();
                this.goalHeight = boardScreen.i();
                this.goalId = boardScreen.id;
                final float patientX = this.goalPosX;
                final float patientY = this.goalPosY;
                final float patientWidth = this.goalWidth;
                final float patientHeight = this.goalHeight;
                // The facing vector runs from the healer's bI/bJ minus half its h()/i() to the
                // patient's bI/bJ minus half its own size. The 0.33 and 0.66 slope bands pick one
                // of eight heal animations, as in the walk and run choices.
                final float ownLeft = this.owner.bI - this.owner.h() / 2.0f;
                final float ownTop = this.owner.bJ - this.owner.i() / 2.0f;
                final float dx = patientX - patientWidth / 2.0f - ownLeft;
                final float dy = patientY - patientHeight / 2.0f - ownTop;
                final float slope = dy / FastMath.sqrt((int) (dx * dx + dy * dy));
                final boolean left = dx < 0.0f;
                final boolean up = dy < 0.0f;
                n animation;
                if (left) {
                    if (up) {
                        if (-slope < 0.33f) {
                            animation = this.owner.healLeft;
                            this.facing = 0;
                        } else if (-slope < 0.66f) {
                            animation = this.owner.healUpLeft;
                            this.facing = 4;
                        } else {
                            animation = this.owner.healUp;
                            this.facing = 2;
                        }
                    } else if (slope < 0.33f) {
                        animation = this.owner.healLeft;
                        this.facing = 0;
                    } else if (slope < 0.66f) {
                        animation = this.owner.healDownLeft;
                        this.facing = 5;
                    } else {
                        animation = this.owner.healDown;
                        this.facing = 3;
                    }
                } else if (up) {
                    if (-slope < 0.33f) {
                        animation = this.owner.healRight;
                        this.facing = 1;
                    } else if (-slope < 0.66f) {
                        animation = this.owner.healUpRight;
                        this.facing = 6;
                    } else {
                        animation = this.owner.healUp;
                        this.facing = 2;
                    }
                } else if (slope < 0.33f) {
                    animation = this.owner.healRight;
                    this.facing = 1;
                } else if (slope < 0.66f) {
                    animation = this.owner.healDownRight;
                    this.facing = 7;
                } else {
                    animation = this.owner.healDown;
                    this.facing = 3;
                }
                if (animation != null) {
                    this.owner.playAnimation(animation);
                }
                // The cast is scheduled with healFrames - 1 and healFrameTime. State 4 then runs
                // the sound on step 8 and the heal on step 9, and the next search waits 10 to 19 s
                // by default.
                final int frameTime = this.owner.healFrameTime;
                this.owner.scheduleAnimation(this.owner.healFrames - 1, (long) frameTime, false);
                this.setState(4);
                this.nextGoalDelay = (this.delayBase + Game.random.nextInt(this.delayRange2)) * 1000;
                this.lastGoalTimeValue = Game.currentTime;
                return true;
            }
        }
        return false;
    }

    /**
     * Steers toward the current target at most once per 1000 ms. It returns true when the unit
     * should fight now: an archer once an offset exists, or a melee unit sharing a row or column
     * of cells with the target. It returns false with no target, when throttled, or after issuing
     * a cross-cell move. chasing is cleared whenever a target exists.
     */
    private boolean chaseTarget() {
        boolean engaged;
        if (this.targetIndex == -1) {
            engaged = false;
        } else {
            this.chasing = false;
            if (Game.currentTime - this.owner.controller.lastRetargetTime < 1000L) {
                engaged = false;
            } else {
                this.owner.controller.lastRetargetTime = Game.currentTime;
                final BoardScreen boardScreen = (BoardScreen) SpritePool.sprites.get(this.targetIndex);
                final int targetPosX = (int) boardScreen.bI;
                final int targetPosY = (int) boardScreen.bJ;
                int approachX;
                int approachY;
                // New offset. On X, nextInt(range) is raised to minimum, giving minOffset to
                // maxOffset - 1 (40 to 69 by default). On Y, pickY is used when at least minimum,
                // else minimum. Against an archer target both are exactly 20, because nextInt(20)
                // is always below 20. Each sign is then random.
                if (!this.hasOffset) {
                    int range = this.maxOffset;
                    int minimum = this.minOffset;
                    if (boardScreen.archer) {
                        minimum = 20;
                        range = 20;
                    }
                    int pickX = Game.random.nextInt(range);
                    final int pickY = Game.random.nextInt(range);
                    if (pickX < minimum) {
                        pickX = minimum;
                    }
                    if (pickY >= minimum) {
                        minimum = pickY;
                    }
                    final int signedX = Game.random.nextInt(100) < 50 ? -pickX : pickX;
                    final int signedY = Game.random.nextInt(100) < 50 ? -minimum : minimum;
                    this.offsetX = signedX;
                    this.offsetY = signedY;
                    // If the target holds its own offset, an axis where both offsets are negative
                    // is flipped to positive.
                    if (boardScreen.controller.hasOffset) {
                        if (this.offsetX < 0 && boardScreen.controller.offsetX < 0) {
                            this.offsetX = -this.offsetX;
                        }
                        if (this.offsetY < 0 && boardScreen.controller.offsetY < 0) {
                            this.offsetY = -this.offsetY;
                        }
                    }
                    approachX = targetPosX + this.offsetX;
                    approachY = targetPosY + this.offsetY;
                    this.hasOffset = true;
                    this.lastTargetIndex = this.targetIndex;
                } else {
                    approachX = targetPosX + this.offsetX;
                    approachY = targetPosY + this.offsetY;
                }
                // Archers fight at range, so once an offset has been chosen they enter state 2
                // without walking.
                if (this.owner.archer && this.lastTargetIndex != -1) {
                    if (this.state != 2) {
                        this.setState(2);
                    }
                    engaged = true;
                } else if (this.owner.gridX != boardScreen.gridX && this.owner.gridY != boardScreen.gridY) {
                    this.owner.moveTo(approachX, approachY, true);
                    engaged = false;
                } else {
                    // Near the target, with no detour queued, this controller's moveTo enters
                    // state 1 toward the approach point. With a detour pending, the offset is
                    // discarded instead, so the next chase picks a fresh one.
                    if (this.waypointCount == 0) {
                        this.moveTo(approachX, approachY);
                    } else {
                        this.hasOffset = false;
                    }
                    engaged = true;
                }
            }
        }
        return engaged;
    }

    // Turns towards the target and starts the attack animation.
    private void moveToTarget() {
        // Does nothing unless there is a target, or the unit is retreating or guarding. With a
        // target, the vector runs from the owner's bI/bJ minus half its h()/i() to the target's.
        // Without one, it aims at gridX * 800 + 400, gridY * 480 + 240, or, when guarding, at the
        // tower's bI/bJ plus half of Towers.towerWidth/towerHeight.
        if (this.targetIndex != -1 || this.retreating || this.guarding) {
            float dx;
            float dy;
            if (this.targetIndex != -1) {
                final BoardScreen boardScreen = (BoardScreen) SpritePool.sprites.get(this.targetIndex);
                if (boardScreen.side != 3 && this.owner.side != 3) {
                    final float targetLeft = boardScreen.bI - boardScreen.h() / 2.0f;
                    final float targetTop = boardScreen.bJ - boardScreen.i() / 2.0f;
                    final float ownLeft = this.owner.bI - this.owner.h() / 2.0f;
                    final float ownTop = this.owner.bJ - this.owner.i() / 2.0f;
                    dx = targetLeft - ownLeft;
                    dy = targetTop - ownTop;
                } else {
                    float ownWidth = this.owner.h();
                    float ownHeight = this.owner.i();
                    float targetWidth = boardScreen.h();
                    float targetHeight = boardScreen.i();
                    // When either side is 3, that sprite's size is taken as 64 by 64. If the
                    // target is side 3, only its size is replaced; otherwise only the owner's is.
                    if (boardScreen.side == 3) {
                        targetWidth = 64.0f;
                        targetHeight = 64.0f;
                    } else {
                        ownHeight = 64.0f;
                        ownWidth = 64.0f;
                    }
                    final float targetLeft = boardScreen.bI - targetWidth / 2.0f;
                    final float targetTop = boardScreen.bJ - targetHeight / 2.0f;
                    final float ownLeft = this.owner.bI - ownWidth / 2.0f;
                    final float ownTop = this.owner.bJ - ownHeight / 2.0f;
                    dx = targetLeft - ownLeft;
                    dy = targetTop - ownTop;
                }
            } else {
                float aimX = this.owner.gridX * 800 + 400;
                float aimY = this.owner.gridY * 480 + 240;
                if (this.guarding && this.targetGroup != -1) {
                    if (this.owner.side == 0) {
                        final float towerX = Towers.playerTowers[this.targetGroup].bI;
                        final float towerY = Towers.playerTowers[this.targetGroup].bJ;
                        aimX = towerX + Towers.towerWidth / 2;
                        aimY = towerY + Towers.towerHeight / 2;
                    } else if (this.owner.side == 1) {
                        final float towerX = Towers.enemyTowers[this.targetGroup].bI;
                        final float towerY = Towers.enemyTowers[this.targetGroup].bJ;
                        aimX = towerX + Towers.towerWidth / 2;
                        aimY = towerY + Towers.towerHeight / 2;
                    }
                }
                dx = aimX - this.owner.bI;
                dy = aimY - this.owner.bJ;
            }
            // Same eight-way slope banding as the other animation pickers, here choosing an attack
            // animation and its facing code.
            final float slope = dy / FastMath.sqrt((int) (dx * dx + dy * dy));
            final boolean left = dx < 0.0f;
            final boolean up = dy < 0.0f;
            n animation;
            if (left) {
                if (up) {
                    if (-slope < 0.33f) {
                        animation = this.owner.attackLeft;
                        this.facing = 0;
                    } else if (-slope < 0.66f) {
                        animation = this.owner.attackUpLeft;
                        this.facing = 4;
                    } else {
                        animation = this.owner.attackUp;
                        this.facing = 2;
                    }
                } else if (slope < 0.33f) {
                    animation = this.owner.attackLeft;
                    this.facing = 0;
                } else if (slope < 0.66f) {
                    animation = this.owner.attackDownLeft;
                    this.facing = 5;
                } else {
                    animation = this.owner.attackDown;
                    this.facing = 3;
                }
            } else if (up) {
                if (-slope < 0.33f) {
                    animation = this.owner.attackRight;
                    this.facing = 1;
                } else if (-slope < 0.66f) {
                    animation = this.owner.attackUpRight;
                    this.facing = 6;
                } else {
                    animation = this.owner.attackUp;
                    this.facing = 2;
                }
            } else if (slope < 0.33f) {
                animation = this.owner.attackRight;
                this.facing = 1;
            } else if (slope < 0.66f) {
                animation = this.owner.attackDownRight;
                this.facing = 7;
            } else {
                animation = this.owner.attackDown;
                this.facing = 3;
            }
            if (animation != null) {
                this.owner.playAnimation(animation);
            }
            // Ordinary units (heroType -1) whose side has the attack-speed upgrade subtract
            // Stats.attackSpeedBonus from each frame time. Example: attackFrameTime 60 and a bonus
            // of 15 give 45.
            int frameTime = this.owner.attackFrameTime;
            if (this.owner.heroType == -1) {
                if (Stats.playerAttackSpeedUpgrade && this.owner.side == 0) {
                    frameTime -= Stats.attackSpeedBonus;
                } else if (Stats.enemyAttackSpeedUpgrade && this.owner.side == 1) {
                    frameTime -= Stats.attackSpeedBonus;
                }
            }
            this.owner.scheduleAnimation(this.owner.attackFrames - 1, (long) frameTime, false);
        }
    }

    // Reserves a free attack slot around the opposing castle.
    private boolean claimFreeSlot() {
        // Only a unit that is not paused, has no target, has canSpawnUnit set and is not on side 3
        // may claim, and only when it is not in any slot phase and has no detour queued. Side 0
        // uses LevelBuilder.units entry 3 and side 1 entry 0. A successful claim marks the slot
        // taken, records slotIndex, sets chasing and returns true.
        boolean claimed;
        if (!this.owner.paused && this.targetIndex == -1 && this.canSpawnUnit && this.owner.side != 3) {
            if (!this.chasing && !this.retreating) {
                if (this.waypointCount > 0) {
                    claimed = false;
                } else if (!this.gathering && !this.guarding) {
                    Building building = null;
                    if (this.owner.side == 0) {
                        building = (Building) LevelBuilder.units.get(3);
                    } else if (this.owner.side == 1) {
                        building = (Building) LevelBuilder.units.get(0);
                    }
                    if (building.health > 0) {
                        final float posX = this.owner.bI;
                        final float posY = this.owner.bJ;
                        float nearest = 4096.0f;
                        int index = -1;
                        // Scans all 128 slots for the nearest free one by Manhattan distance,
                        // keeping the first on ties. If none is free or nearer than 4096, index
                        // stays -1 and falls into the first band of 32.
                        for (int i = 0; i < 128; i++) {
                            if (!building.slotTaken[i]) {
                                float distX = posX - building.slotX[i];
                                if (distX < 0.0f) {
                                    distX = -distX;
                                }
                                float distY = posY - building.slotY[i];
                                if (distY < 0.0f) {
                                    distY = -distY;
                                }
                                final float distance = distX + distY;
                                if (distance < nearest) {
                                    nearest = distance;
                                    index = i;
                                }
                            }
                        }
                        // Pick a random free slot on the same side as the nearest one.
                        if (index < 32) {
                            // nextInt(31) picks 0 to 30 within the band. A taken pick steps
                            // forward, wrapping to the band start, for up to 32 steps. Example: 30
                            // taken, 31 taken, 0 free gives slot 0. If all 32 are taken, the loop
                            // ends on a taken slot, which is claimed anyway.
                            index = Game.random.nextInt(31);
                            if (building.slotTaken[index]) {
                                index++;
                                for (int step = 0; step < 32 && building.slotTaken[index]; step++) {
                                    if (++index >= 32) {
                                        index = 0;
                                    }
                                }
                            }
                        } else if (index < 64) {
                            index = Game.random.nextInt(31) + 32;
                            if (index < 32) {
                                index = 32;
                            }
                            if (building.slotTaken[index]) {
                                index++;
                                for (int step = 0; step < 32 && building.slotTaken[index]; step++) {
                                    if (++index >= 64) {
                                        index = 32;
                                    }
                                }
                            }
                        } else if (index < 96) {
                            index = Game.random.nextInt(31) + 64;
                            if (index < 64) {
                                index = 64;
                            }
                            if (building.slotTaken[index]) {
                                index++;
                                for (int step = 0; step < 32 && building.slotTaken[index]; step++) {
                                    if (++index >= 96) {
                                        index = 64;
                                    }
                                }
                            }
                        } else if (index < 128) {
                            index = Game.random.nextInt(31) + 96;
                            if (index < 96) {
                                index = 96;
                            }
                            if (building.slotTaken[index]) {
                                index++;
                                for (int step = 0; step < 32 && building.slotTaken[index]; step++) {
                                    if (++index >= 128) {
                                        index = 96;
                                    }
                                }
                            }
                        }
                        // The slot position goes to owner.centerOn, and chasing marks the walk. On
                        // arrival state 1 switches the unit to retreating and fights from there.
                        this.owner.centerOn(building.slotX[index], building.slotY[index]);
                        this.chasing = true;
                        building.slotTaken[index] = true;
                        this.slotIndex = index;
                        return true;
                    }
                    claimed = false;
                } else {
                    claimed = false;
                }
            } else {
                claimed = false;
            }
        } else {
            claimed = false;
        }
        return claimed;
    }

    // Reserves a free attack slot around the targeted tower.
    private boolean claimTowerSlot() {
        // Requires no target and attackEnabled. A paused owner only proceeds when it is side 1
        // with groupType 2. Healers, archers, units already in a tower or castle phase, units with
        // a detour queued or no targetGroup, and side 2 are refused.
        boolean claimed;
        if (this.targetIndex == -1 && this.attackEnabled) {
            if (this.owner.paused && !(this.owner.side == 1 && this.owner.groupType == 2)) {
                claimed = false;
            } else if (!this.owner.healer && !this.owner.archer) {
                if (!this.gathering && !this.guarding) {
                    if (this.waypointCount > 0) {
                        claimed = false;
                    } else if (this.targetGroup == -1) {
                        claimed = false;
                    } else if (!this.chasing && !this.retreating) {
                        if (this.owner.side == 2) {
                            claimed = false;
                        } else {
                            // Side 0 takes Towers.playerTowers, side 1 Towers.enemyTowers, and
                            // side 3 either array, as chosen by fromEnemyBase.
                            Building building = null;
                            if (this.owner.side != 3) {
                                if (this.owner.side != 0) {
                                    if (this.owner.side == 1) {
                                        building = Towers.enemyTowers[this.targetGroup];
                                    }
                                } else {
                                    building = Towers.playerTowers[this.targetGroup];
                                }
                            } else if (this.fromEnemyBase) {
                                building = Towers.enemyTowers[this.targetGroup];
                            } else {
                                building = Towers.playerTowers[this.targetGroup];
                            }
                            if (building.health > 0) {
                                final float posX = this.owner.bI;
                                final float posY = this.owner.bJ;
                                float nearest = 4096.0f;
                                int index = -1;
                                for (int i = 0; i < 128; i++) {
                                    if (!building.slotTaken[i]) {
                                        float distX = posX - building.slotX[i];
                                        if (distX < 0.0f) {
                                            distX = -distX;
                                        }
                                        float distY = posY - building.slotY[i];
                                        if (distY < 0.0f) {
                                            distY = -distY;
                                        }
                                        final float distance = distX + distY;
                                        // This search uses <=, unlike the castle search, so among
                                        // equally near free slots the last one scanned wins. That
                                        // only affects which band of 32 is then used.
                                        if (distance <= nearest) {
                                            nearest = distance;
                                            index = i;
                                        }
                                    }
                                }
                                // The band is picked the same way as in claimFreeSlot. In the last
                                // band the first increment already wraps 127 back to 96.
                                if (index < 32) {
                                    index = Game.random.nextInt(31);
                                    if (building.slotTaken[index]) {
                                        index++;
                                        for (int step = 0; step < 32 && building.slotTaken[index]; step++) {
                                            if (++index >= 32) {
                                                index = 0;
                                            }
                                        }
                                    }
                                } else if (index < 64) {
                                    index = Game.random.nextInt(31) + 32;
                                    if (index < 32) {
                                        index = 32;
                                    }
                                    if (building.slotTaken[index]) {
                                        index++;
                                        for (int step = 0; step < 32 && building.slotTaken[index]; step++) {
                                            if (++index >= 64) {
                                                index = 32;
                                            }
                                        }
                                    }
                                } else if (index < 96) {
                                    index = Game.random.nextInt(31) + 64;
                                    if (index < 64) {
                                        index = 64;
                                    }
                                    if (building.slotTaken[index]) {
                                        index++;
                                        for (int step = 0; step < 32 && building.slotTaken[index]; step++) {
                                            if (++index >= 96) {
                                                index = 64;
                                            }
                                        }
                                    }
                                } else if (index < 128) {
                                    index = Game.random.nextInt(31) + 96;
                                    if (index < 96) {
                                        index = 96;
                                    }
                                    if (building.slotTaken[index]) {
                                        if (++index >= 128) {
                                            index = 96;
                                        }
                                        for (int step = 0; step < 32 && building.slotTaken[index]; step++) {
                                            if (++index >= 128) {
                                                index = 96;
                                            }
                                        }
                                    }
                                }
                                // The slot position goes to owner.centerOn, gathering marks the
                                // walk, and bitmapSlot records the slot so it can be released when
                                // the fight ends.
                                this.owner.centerOn(building.slotX[index], building.slotY[index]);
                                this.gathering = true;
                                building.slotTaken[index] = true;
                                this.bitmapSlot = index;
                                return true;
                            }
                            claimed = false;
                        }
                    } else {
                        claimed = false;
                    }
                } else {
                    claimed = false;
                }
            } else {
                claimed = false;
            }
        } else {
            claimed = false;
        }
        return claimed;
    }

    /**
     * Per-tick driver. The labelled block dispatches on state, and each break inside it jumps to
     * the overlay code after the block. State 3 skips that overlay code, and state -1 or any
     * unknown value does nothing in the block.
     */
    public final void update() {
        body: {
            if (this.state == 0) {
                // An idle unit first tries a castle slot, then a tower slot; either success hands
                // it off. Otherwise, every 10 to 19 s and only when neither selected nor busy, it
                // plays one of eight random idle animations, then tries chasing, healing and a
                // formation detour, in that order.
                if (!this.claimFreeSlot() && !this.claimTowerSlot()) {
                    if (Game.currentTime - this.lastActionTime > this.nextActionDelay && !this.owner.selected && !this.owner.busy) {
                        this.idleDelay = Game.random.nextInt(10);
                        this.nextActionDelay = (10L + this.idleDelay) * 1000L;
                        this.lastActionTime = Game.currentTime;
                        final int pose = Game.random.nextInt(8);
                        final n animation = pose == 0 ? this.owner.idleUpLeft
                                : pose == 1 ? this.owner.idleDownLeft
                                : pose == 2 ? this.owner.idleUpRight
                                : pose == 3 ? this.owner.idleDownRight
                                : pose == 4 ? this.owner.idleLeft
                                : pose == 5 ? this.owner.idleRight : pose == 6 ? this.owner.idleUp : pose == 7 ? this.owner.idleDown : null;
                        this.owner.playAnimation(animation);
                        this.owner.scheduleAnimation(this.owner.idleFrames - 1, (long) this.owner.idleFrameTime, false);
                    } else if (!this.owner.busy) {
                        // An idle unit whose animation has finished is no longer defending.
                        this.defending = false;
                    }
                    this.chaseTarget();
                    this.findWeakTarget();
                    this.arrangeFormation();
                }
            } else if (this.state == 1) {
                // Once the 0 to 1499 ms delay set by setState(1) has passed, one attempt is made
                // to start the run loop, subject to the shared cap. speakPending is cleared
                // whether or not a sound started.
                if (this.speakPending && Game.currentTime - this.speakStart > this.speakDelay) {
                    if (MainActivity.soundEnabled && !Game.paused && UnitController.activeAlerts < UnitController.maxActiveAlerts && this.voiceSound == null && this.owner.audible && !this.owner.bE) {
                        final float volume = Game.random.nextFloat() + 0.1f;
                        this.speechVolume = volume > 0.2f ? 0.2f : volume;
                        this.voiceSound = SoundBank.soldierRunning.loop(this.speechVolume);
                        if (this.voiceSound != null) {
                            UnitController.activeAlerts++;
                        }
                    }
                    this.speakPending = false;
                }
                // While audible, with bE false and the game not paused, a missing loop is started
                // if the cap allows, and its rate follows moving. If any of those conditions
                // fails, the loop is stopped and the shared count decremented, clamped at 0.
                if (this.owner.audible && !this.owner.bE && !Game.paused) {
                    if (MainActivity.soundEnabled && UnitController.activeAlerts < UnitController.maxActiveAlerts && this.voiceSound == null) {
                        final float volume = Game.random.nextFloat() + 0.1f;
                        this.speechVolume = volume > 0.2f ? 0.2f : volume;
                        this.voiceSound = SoundBank.soldierRunning.loop(this.speechVolume);
                        if (this.voiceSound != null) {
                            UnitController.activeAlerts++;
                        }
                    }
                    if (this.voiceSound != null) {
                        if (this.moving && !this.soundPlaying) {
                            this.voiceSound.setRate(this.volumeHigh);
                            this.soundPlaying = true;
                        } else if (!this.moving && this.soundPlaying) {
                            this.voiceSound.setRate(this.volumeLow);
                            this.soundPlaying = false;
                        }
                    }
                } else if (this.voiceSound != null) {
                    this.voiceSound.stop();
                    this.voiceSound = null;
                    this.soundPlaying = false;
                    if (--UnitController.activeAlerts < 0) {
                        UnitController.activeAlerts = 0;
                    }
                }
                // Route branch: on each tick bI/bJ advance by dirX/dirY * deltaTime * speed. The
                // speed upgrade adds Stats.speedBonus for the matching side.
                if (this.path != null) {
                    if (!this.chasing && !this.gathering && this.targetIndex == -1 && this.cooldown == 0 && this.path == null) {
                        float speed = this.owner.walkSpeed;
                        if (Stats.playerSpeedUpgrade && this.owner.side == 0) {
                            speed += Stats.speedBonus;
                        } else if (Stats.enemySpeedUpgrade && this.owner.side == 1) {
                            speed += Stats.speedBonus;
                        }
                        this.owner.bI += this.dirX * (Game.deltaTime * speed);
                        this.owner.bJ = speed * Game.deltaTime * this.dirY + this.owner.bJ;
                        if (this.moving) {
                            this.faceDirectionIdle(this.dirX, this.dirY);
                        }
                    } else {
                        // Running speed is runSpeed, or woundedRunSpeed at or below a third of
                        // maxHealth. Example: runSpeed 0.1, deltaTime 16 and dirX 0.6 move bI by
                        // 0.96.
                        final int woundedHealth = this.owner.maxHealth / 3;
                        float speed = this.owner.runSpeed;
                        if (this.owner.health <= woundedHealth) {
                            speed = this.owner.woundedRunSpeed;
                        }
                        if (Stats.playerSpeedUpgrade && this.owner.side == 0) {
                            speed += Stats.speedBonus;
                        } else if (Stats.enemySpeedUpgrade && this.owner.side == 1) {
                            speed += Stats.speedBonus;
                        }
                        this.owner.bI += this.dirX * (Game.deltaTime * speed);
                        this.owner.bJ = speed * Game.deltaTime * this.dirY + this.owner.bJ;
                        if (!this.moving) {
                            this.faceDirectionMoving(this.dirX, this.dirY);
                        }
                    }
                    // Cells are recomputed from integer division. Example: bI 1750 gives gridX 2,
                    // and bJ 500 gives gridY 1.
                    this.owner.gridX = (int) this.owner.bI / 800;
                    this.owner.gridY = (int) this.owner.bJ / 480;
                    final float distX = this.owner.bI - this.targetX;
                    final float distY = this.owner.bJ - this.targetY;
                    final float distance = (distX < 0.0f ? -distX : distX) + (distY < 0.0f ? -distY : distY);
                    boolean advanced;
                    // Reaching the route's goal cell drops the route and hands
                    // pathStartX/pathStartY to centerOn. This check takes precedence over the 36
                    // px arrival test.
                    if (this.owner.gridX == this.pathGoalX && this.owner.gridY == this.pathGoalY) {
                        this.path = null;
                        this.pathGoalX = -1;
                        this.pathGoalY = -1;
                        this.pathIndex = -1;
                        this.owner.centerOn(this.pathStartX, this.pathStartY);
                        advanced = false;
                    } else if (distance < 36.0f) {
                        // Within 36 px of the current point, a queued detour point takes priority
                        // over the next route node. If moveToNearestSlot refuses the next index,
                        // the route is dropped exactly as at the goal cell.
                        final int previousIndex = this.pathIndex;
                        if (this.waypointCount > 0) {
                            final int bufferOffset = this.waypointIndex * 2;
                            this.owner.centerOn(this.pathBuffer[bufferOffset], this.pathBuffer[bufferOffset + 1]);
                            this.waypointIndex++;
                            if (this.waypointIndex >= this.waypointCount) {
                                this.waypointCount = 0;
                            }
                            advanced = true;
                        } else {
                            if (this.pathDirection == 0) {
                                this.pathIndex++;
                            } else {
                                this.pathIndex--;
                            }
                            if (!this.moveToNearestSlot(this.pathIndex, previousIndex)) {
                                this.path = null;
                                this.pathGoalX = -1;
                                this.pathGoalY = -1;
                                this.pathIndex = -1;
                                this.owner.centerOn(this.pathStartX, this.pathStartY);
                            }
                            advanced = false;
                        }
                    } else {
                        advanced = false;
                    }
                    // After the move, a target ready to be fought ends the route. A side-3 unit
                    // without a target, when monstersAllied is false, only tries a tower slot and
                    // otherwise goes idle; either way the tick ends here.
                    if (this.chaseTarget()) {
                        this.path = null;
                        this.pathGoalX = -1;
                        this.pathGoalY = -1;
                        this.pathIndex = -1;
                    } else if (this.owner.side == 3 && this.owner.controller.targetIndex == -1 && !ObjectiveCheck.monstersAllied) {
                        if (this.claimTowerSlot()) {
                            this.path = null;
                            this.pathGoalX = -1;
                            this.pathGoalY = -1;
                            this.pathIndex = -1;
                            break body;
                        }
                        this.setState(0);
                        break body;
                    }
                    // A successful castle or tower claim also ends the route. The unit then walks
                    // straight to its slot.
                    if (this.claimFreeSlot() || this.claimTowerSlot()) {
                        this.path = null;
                        this.pathGoalX = -1;
                        this.pathGoalY = -1;
                        this.pathIndex = -1;
                    }
                    // Re-checks for an obstacle only when no detour is pending and none was
                    // consumed this tick, so a running detour is not rebuilt.
                    if (this.waypointCount == 0 && !advanced) {
                        this.arrangeFormation();
                    }
                } else {
                    // No-route branch. It walks only for a unit with no attackEnabled, not chasing
                    // or gathering, with no target, no cooldown and not already running; every
                    // other case runs at runSpeed or woundedRunSpeed.
                    if (!this.attackEnabled && !this.chasing && !this.gathering && this.targetIndex == -1 && this.cooldown == 0 && !this.moving) {
                        float speed = this.owner.walkSpeed;
                        if (Stats.playerSpeedUpgrade && this.owner.side == 0) {
                            speed += Stats.speedBonus;
                        } else if (Stats.enemySpeedUpgrade && this.owner.side == 1) {
                            speed += Stats.speedBonus;
                        }
                        this.owner.bI += this.dirX * (Game.deltaTime * speed);
                        this.owner.bJ = speed * Game.deltaTime * this.dirY + this.owner.bJ;
                        if (this.moving) {
                            this.faceDirectionIdle(this.dirX, this.dirY);
                        }
                    } else {
                        final int woundedHealth = this.owner.maxHealth / 3;
                        float speed = this.owner.runSpeed;
                        if (this.owner.health <= woundedHealth) {
                            speed = this.owner.woundedRunSpeed;
                        }
                        if (Stats.playerSpeedUpgrade && this.owner.side == 0) {
                            speed += Stats.speedBonus;
                        } else if (Stats.enemySpeedUpgrade && this.owner.side == 1) {
                            speed += Stats.speedBonus;
                        }
                        this.owner.bI += this.dirX * (Game.deltaTime * speed);
                        this.owner.bJ = speed * Game.deltaTime * this.dirY + this.owner.bJ;
                        if (!this.moving) {
                            this.faceDirectionMoving(this.dirX, this.dirY);
                        }
                    }
                    this.owner.gridX = (int) this.owner.bI / 800;
                    this.owner.gridY = (int) this.owner.bJ / 480;
                    final float distX = this.owner.bI - this.targetX;
                    final float distY = this.owner.bJ - this.targetY;
                    float distance = (distY < 0.0f ? -distY : distY) + (distX < 0.0f ? -distX : distX);
                    boolean arrived;
                    // For a direct target, not a castle walk, the corner-to-corner Manhattan gap
                    // is measured, with side-3 sizes forced to 64 as in moveToTarget. Example:
                    // gaps of 20 and 10 sum to 30, which is within 36.
                    if (this.targetIndex != -1 && !this.chasing) {
                        final BoardScreen boardScreen = (BoardScreen) SpritePool.sprites.get(this.targetIndex);
                        float gapX;
                        float gapY;
                        if (boardScreen.side != 3 && this.owner.side != 3) {
                            final float targetLeft = boardScreen.bI - boardScreen.h() / 2.0f;
                            final float targetTop = boardScreen.bJ - boardScreen.i() / 2.0f;
                            final float ownLeft = this.owner.bI - this.owner.h() / 2.0f;
                            final float ownTop = this.owner.bJ - this.owner.i() / 2.0f;
                            gapX = ownLeft - targetLeft;
                            gapY = ownTop - targetTop;
                        } else {
                            float ownWidth = this.owner.h();
                            float ownHeight = this.owner.i();
                            float targetWidth = boardScreen.h();
                            float targetHeight = boardScreen.i();
                            if (boardScreen.side == 3) {
                                targetHeight = 64.0f;
                                targetWidth = 64.0f;
                            } else {
                                ownWidth = 64.0f;
                                ownHeight = 64.0f;
                            }
                            final float targetLeft = boardScreen.bI - targetWidth / 2.0f;
                            final float targetTop = boardScreen.bJ - targetHeight / 2.0f;
                            final float ownLeft = this.owner.bI - ownWidth / 2.0f;
                            final float ownTop = this.owner.bJ - ownHeight / 2.0f;
                            gapX = ownLeft - targetLeft;
                            gapY = ownTop - targetTop;
                        }
                        // On reaching the target, the offset is zeroed, owner.busy and stepIndex
                        // are reset, and distance is forced to 0 so that the arrival branch below
                        // runs.
                        if ((gapY < 0.0f ? -gapY : gapY) + (gapX < 0.0f ? -gapX : gapX) <= 36.0f) {
                            this.offsetX = 0;
                            this.offsetY = 0;
                            this.owner.busy = false;
                            this.owner.stepIndex = 0;
                            distance = 0.0f;
                            arrived = true;
                        } else {
                            arrived = false;
                        }
                        // A unit whose towerType is anything other than -1, 0 or 1 stops chasing
                        // and goes idle once the target is in a different cell.
                        if (this.towerType != -1 && this.towerType != 0 && this.towerType != 1 && (this.owner.gridX != boardScreen.gridX || this.owner.gridY != boardScreen.gridY)) {
                            this.setState(0);
                            break body;
                        }
                    } else {
                        arrived = false;
                    }
                    boolean advanced;
                    // Within 36 px: a plain walk with no target and no slot phase takes the next
                    // detour point or goes idle. Otherwise a pending detour point is taken, unless
                    // the target itself was reached.
                    if (distance < 36.0f) {
                        if (this.targetIndex == -1 && !this.chasing && !this.gathering) {
                            if (this.waypointCount > 0) {
                                final int bufferOffset = this.waypointIndex * 2;
                                this.owner.centerOn(this.pathBuffer[bufferOffset], this.pathBuffer[bufferOffset + 1]);
                                this.waypointIndex++;
                                if (this.waypointIndex >= this.waypointCount) {
                                    this.waypointCount = 0;
                                }
                                advanced = true;
                            } else {
                                this.setState(0);
                                advanced = false;
                            }
                        } else if (this.waypointCount > 0 && !arrived) {
                            final int bufferOffset = this.waypointIndex * 2;
                            this.owner.centerOn(this.pathBuffer[bufferOffset], this.pathBuffer[bufferOffset + 1]);
                            this.waypointIndex++;
                            if (this.waypointIndex >= this.waypointCount) {
                                this.waypointCount = 0;
                            }
                            advanced = true;
                        } else {
                            // Reaching a slot turns chasing into retreating (castle) and gathering
                            // into guarding (tower), and unpauses the owner, before state 2 begins
                            // the attack.
                            if (this.chasing) {
                                this.retreating = true;
                                this.chasing = false;
                            }
                            if (this.gathering) {
                                this.guarding = true;
                                this.gathering = false;
                                this.owner.paused = false;
                            }
                            this.setState(2);
                            advanced = false;
                        }
                    } else {
                        // Still far away, so the chase and slot claims are re-run each tick.
                        // chaseTarget may reset dirX/dirY through moveTo, and setState(1) inside
                        // it does nothing because the state is already 1.
                        this.chaseTarget();
                        if (this.owner.side == 3 && this.owner.controller.targetIndex == -1 && !ObjectiveCheck.monstersAllied) {
                            if (!this.claimTowerSlot()) {
                                this.setState(0);
                            }
                            break body;
                        }
                        if (this.claimFreeSlot() || this.claimTowerSlot()) {
                            break body;
                        }
                        advanced = false;
                    }
                    if (this.waypointCount == 0 && !advanced) {
                        this.arrangeFormation();
                    }
                }
            } else if (this.state == 2) {
                if (!this.owner.archer) {
                    // A unit with no target stays engaged while retreating or guarding. Otherwise
                    // it has lost its target when that target is dead, in state 3, more than 48 px
                    // away corner to corner, or, with monstersAllied, on side 0 against side 3 or
                    // the reverse. The last two cases also clear owner.busy so the loss applies at
                    // once.
                    boolean lost = this.targetIndex == -1 && !this.retreating && !this.guarding;
                    BoardScreen target;
                    if (!lost && this.targetIndex != -1) {
                        target = (BoardScreen) SpritePool.sprites.get(this.targetIndex);
                        if (!target.alive || target.controller.state == 3) {
                            lost = true;
                        }
                        float gapX;
                        float gapY;
                        if (target.side != 3 && this.owner.side != 3) {
                            final float targetLeft = target.bI - target.h() / 2.0f;
                            final float targetTop = target.bJ - target.i() / 2.0f;
                            final float ownLeft = this.owner.bI - this.owner.h() / 2.0f;
                            final float ownTop = this.owner.bJ - this.owner.i() / 2.0f;
                            gapX = targetLeft - ownLeft;
                            gapY = targetTop - ownTop;
                        } else {
                            float ownWidth = this.owner.h();
                            float ownHeight = this.owner.i();
                            float targetWidth = target.h();
                            float targetHeight = target.i();
                            if (target.side == 3) {
                                targetHeight = 64.0f;
                                targetWidth = 64.0f;
                            } else {
                                ownWidth = 64.0f;
                                ownHeight = 64.0f;
                            }
                            final float targetLeft = target.bI - targetWidth / 2.0f;
                            final float targetTop = target.bJ - targetHeight / 2.0f;
                            final float ownLeft = this.owner.bI - ownWidth / 2.0f;
                            final float ownTop = this.owner.bJ - ownHeight / 2.0f;
                            gapX = ownLeft - targetLeft;
                            gapY = ownTop - targetTop;
                        }
                        if ((gapY < 0.0f ? -gapY : gapY) + (gapX < 0.0f ? -gapX : gapX) > 48.0f) {
                            this.owner.busy = false;
                            lost = true;
                        }
                        if (ObjectiveCheck.monstersAllied) {
                            if (this.owner.side == 0 && target.side == 3) {
                                this.owner.busy = false;
                                lost = true;
                            } else if (this.owner.side == 3 && target.side == 0) {
                                this.owner.busy = false;
                                lost = true;
                            }
                        }
                    } else {
                        target = null;
                    }
                    // The same target cleanup as in updateEngagement, after which the unit returns
                    // to state 0.
                    if (lost && !this.owner.busy) {
                        if (target != null && target.controller.attackerCount > 0) {
                            target.controller.attackerCount--;
                        }
                        this.targetIndex = -1;
                        this.targetId = -1;
                        this.targetDistance = 4096.0f;
                        this.hasOffset = false;
                        this.lastTargetIndex = -1;
                        if (this.owner.side == 0) {
                            ((TrackingSprite) EffectManager.effects.get(this.owner.effectIndex)).locked = false;
                        }
                        this.setState(0);
                    } else if (this.findWeakTarget()) {
                        this.waitingForClick = false;
                    } else {
                        // During the pause after a swing nothing else happens. When it ends, the
                        // flag is cleared and the checks below run on the same tick.
                        if (this.waitingForClick) {
                            if (Game.currentTime - this.timerStart <= this.waitDelay) {
                                break body;
                            }
                            this.waitingForClick = false;
                        }
                        // Once per engagement, after counterDelay and while not busy, a unit
                        // fighting another unit hops to a point 40 to 64 px (30 to 49 with a
                        // towerType) from the target. It uses scatterNearby's sign rule and bound
                        // and tile checks. A rejected spot is retried on later ticks.
                        if (!this.retreating && !this.guarding && target != null && this.canCounterAttack && !this.owner.busy && Game.currentTime - this.counterStartTime > this.counterDelay) {
                            int minimum;
                            int range;
                            if (this.towerType != -1) {
                                minimum = 30;
                                range = 50;
                            } else {
                                minimum = 40;
                                range = 65;
                            }
                            int jumpX = Game.random.nextInt(range);
                            int jumpY = Game.random.nextInt(range);
                            if (jumpX < minimum) {
                                jumpX = minimum;
                            }
                            if (jumpY < minimum) {
                                jumpY = minimum;
                            }
                            if (Game.random.nextInt(100) < 50) {
                                jumpX = -jumpX;
                            } else if (Game.random.nextInt(100) < 50) {
                                jumpY = -jumpY;
                            }
                            final int destinationX = jumpX + (int) target.bI;
                            final int destinationY = (int) target.bJ + jumpY;
                            final boolean inBounds = destinationX < 5120 && destinationY < 5120 && destinationX > 0 && destinationY > 0;
                            final int tileIndex = destinationX / 800 + destinationY / 480 * LevelBuilder.gridColumns;
                            GridState tile;
                            if (tileIndex >= 0 && tileIndex < 77) {
                                tile = (GridState) LevelBuilder.tiles.get(tileIndex);
                            } else {
                                tile = null;
                            }
                            // An accepted hop drops the target, sets paused and dragging, and
                            // hands the spot to centerOn, ending this tick's fight.
                            if (inBounds && tile != null && tile.built) {
                                if (target != null && target.controller.attackerCount > 0) {
                                    target.controller.attackerCount--;
                                }
                                this.targetIndex = -1;
                                this.targetId = -1;
                                this.targetDistance = 4096.0f;
                                this.hasOffset = false;
                                this.lastTargetIndex = -1;
                                this.owner.paused = true;
                                this.owner.dragging = true;
                                this.owner.centerOn(destinationX, destinationY);
                                break body;
                            }
                        }
                        // Swing sound on step 9, once per swing: one of three clips at rate 0.5 to
                        // 2.0 and volume nextFloat() + 0.05 capped at 0.5.
                        if (!this.voiced && !lost && !this.defending && this.owner.stepIndex == 9 && this.owner.audible && MainActivity.soundEnabled && !Game.paused) {
                            final int clip = Game.random.nextInt(3);
                            final SoundEffect swing = SoundBank.attackSwords[clip].play();
                            if (swing != null) {
                                swing.setRate((float) (Math.random() * 1.5) + 0.5f);
                                final float volume = Game.random.nextFloat() + 0.05f;
                                swing.setVolume(volume > 0.5f ? 0.5f : volume);
                                this.voiced = true;
                            }
                        }
                        // The hit resolves on step minDelay. The chance starts at 50. For ordinary
                        // attackers the target side's defense is subtracted. Veteran targets
                        // subtract veteranDefense and hero targets the attacker's heroHitPenalty.
                        // Ordinary attackers add side accuracy, upgraded ones veteranAccuracy,
                        // heroes heroHitBonus. Example: 50 - 10 + 5 = 45.
                        if (!lost && !this.defending && this.owner.stepIndex == this.minDelay && !this.attackedThisTick) {
                            this.attackedThisTick = true;
                            int hitChance = 50;
                            if (this.targetIndex != -1) {
                                if (this.owner.heroType == -1) {
                                    if (target.side == 0) {
                                        hitChance = 50 - Stats.playerDefense;
                                    } else if (this.owner.side == 1) {
                                        hitChance = 50 - Stats.enemyDefense;
                                    }
                                }
                                if (target.controller.upgraded) {
                                    hitChance -= Stats.veteranDefense;
                                }
                                if (target.heroType != -1) {
                                    hitChance -= this.owner.heroHitPenalty;
                                }
                            }
                            if (this.owner.heroType == -1) {
                                if (this.owner.side == 0) {
                                    hitChance += Stats.playerAccuracy;
                                } else if (this.owner.side == 1) {
                                    hitChance += Stats.enemyAccuracy;
                                }
                            }
                            if (this.upgraded) {
                                hitChance += Stats.veteranAccuracy;
                            }
                            final int finalChance = this.owner.heroType != -1 ? hitChance + this.owner.heroHitBonus : hitChance;
                            // A side-3 unit striking a tower while guarding never misses.
                            final boolean monsterAtTower = this.guarding && this.owner.side == 3;
                            boolean wounded;
                            // Miss: a roll of nextInt(100) at or above the chance. Dodges by
                            // side-0 targets are counted, and attackers not on side 3 play a quiet
                            // impact sound at volume 0.03 to 0.07.
                            if (Game.random.nextInt(100) >= finalChance && !monsterAtTower) {
                                if (target != null && target.side == 0) {
                                    Stats.playerDodges++;
                                }
                                if (MainActivity.soundEnabled && !Game.paused && this.owner.audible && this.owner.side != 3) {
                                    final float volume = Game.random.nextFloat() + 0.03f;
                                    final float clipVolume = volume > 0.07f ? 0.07f : volume;
                                    final SoundEffect impact = SoundBank.swordImpacts[0].playWithPriority(1, clipVolume);
                                    if (impact != null) {
                                        impact.setRate((float) (Math.random() * 1.5) + 0.5f);
                                    }
                                }
                                wounded = false;
                            } else {
                                if (target != null && this.owner.side == 0) {
                                    Stats.playerHits++;
                                }
                                // Heroes start from 0 damage, ordinary units from their side's
                                // damage, upgraded units from veteranDamage; the
                                // attackStance-floored roll is added. Example: veteranDamage 4,
                                // roll 3, attackStance 2 gives 7; armour 3 leaves 4; a wounded
                                // attacker loses 2 more, giving 2.
                                int baseDamage;
                                if (this.owner.heroType == -1) {
                                    if (this.owner.side == 0) {
                                        baseDamage = Stats.playerDamage;
                                    } else if (this.owner.side == 1) {
                                        baseDamage = Stats.enemyDamage;
                                    } else {
                                        baseDamage = 0;
                                    }
                                } else {
                                    baseDamage = 0;
                                }
                                final int damageBase = this.upgraded ? Stats.veteranDamage : baseDamage;
                                final int roll = Game.random.nextInt(this.delayRange);
                                int damage = damageBase + (roll < this.attackStance ? this.attackStance : roll);
                                // Against a unit, armour is its side armour plus veteranArmor when
                                // upgraded, or the attacker's heroArmor when the target is a hero.
                                // The result is floored at 0.
                                if (this.targetIndex != -1) {
                                    int armor;
                                    if (target.side == 0) {
                                        armor = Stats.playerArmor;
                                    } else if (target.side == 1) {
                                        armor = Stats.enemyArmor;
                                    } else {
                                        armor = 0;
                                    }
                                    final int totalArmor = target.controller.upgraded ? armor + Stats.veteranArmor : armor;
                                    damage -= target.heroType != -1 ? this.owner.heroArmor : totalArmor;
                                    if (damage < 0) {
                                        damage = 0;
                                    }
                                }
                                // MainActivity.noDamage forces 0. Healers, and non-healers at or
                                // below a third of maxHealth, then lose 2 more, floored at 0.
                                if (MainActivity.noDamage) {
                                    damage = 0;
                                }
                                if (this.owner.healer) {
                                    damage -= 2;
                                    if (damage < 0) {
                                        damage = 0;
                                    }
                                }
                                final int woundedHealth = this.owner.maxHealth / 3;
                                if (this.owner.health <= woundedHealth && !this.owner.healer) {
                                    damage -= 2;
                                    if (damage < 0) {
                                        damage = 0;
                                    }
                                }
                                // Damage lands only on a target in state 1 or 2 that is not
                                // defending. A target in another state, or one already struck and
                                // playing its hurt animation, takes nothing from this swing.
                                if (this.targetIndex != -1) {
                                    if ((target.controller.state == 2 || target.controller.state == 1) && !target.controller.defending) {
                                        target.health -= damage;
                                        if (this.owner.side == 3 && target.side == 1 && ObjectiveCheck.monstersAllied) {
                                            MainActivity.requestAchievement(16);
                                        }
                                        if (MainActivity.soundEnabled && target.audible && target.health > 0) {
                                            SoundEffect pain = null;
                                            if (target.side != 3 && target.heroType != 1) {
                                                final int clip = Game.random.nextInt(6);
                                                pain = SoundBank.attackPains[clip].play();
                                            } else if (target.heroType != 1) {
                                                pain = SoundBank.monsterPain.play();
                                            }
                                            if (pain != null) {
                                                final float volume = Game.random.nextFloat() + 0.1f;
                                                pain.setVolume(volume > 0.5f ? 0.5f : volume);
                                            }
                                        }
                                        // Target health bar tint by thirds of maxHealth, as in the
                                        // heal step. It applies only when the target has a
                                        // healthBar.
                                        if (target.healthBar != null) {
                                            final int third = target.maxHealth / 3;
                                            final int twoThirds = third + third;
                                            if (target.health <= third) {
                                                target.healthBar.g(1.0f);
                                                target.healthBar.h(0.0f);
                                                target.healthBar.i(0.0f);
                                            } else if (target.health <= twoThirds) {
                                                target.healthBar.g(1.0f);
                                                target.healthBar.h(1.0f);
                                                target.healthBar.i(0.0f);
                                            } else {
                                                target.healthBar.g(0.0f);
                                                target.healthBar.h(1.0f);
                                                target.healthBar.i(0.0f);
                                            }
                                        }
                                        // The target remembers where this hit came from, so its
                                        // hurt or death animation faces the attacker.
                                        target.controller.goalX = this.owner.bI;
                                        target.controller.goalY = this.owner.bJ;
                                        // A landed hit earns experience for attackers not on side
                                        // 3: 2 against side-3 or hero targets, otherwise 1.
                                        // applyVeteranBonus then promotes at 60. A hit doing 0
                                        // damage still counts.
                                        if (this.owner.side != 3) {
                                            int gained;
                                            if (target.side == 3) {
                                                gained = 2;
                                            } else if (target.heroType != -1) {
                                                gained = 2;
                                            } else {
                                                gained = 1;
                                            }
                                            this.owner.experience += gained;
                                            this.applyVeteranBonus(true);
                                            if (this.owner.side == 0) {
                                                Stats.experienceGained = gained + Stats.experienceGained;
                                                wounded = true;
                                            } else {
                                                wounded = true;
                                            }
                                        } else {
                                            wounded = true;
                                        }
                                    } else {
                                        wounded = false;
                                    }
                                } else if (this.retreating) {
                                    Building castle = null;
                                    int armor;
                                    if (this.owner.side == 0) {
                                        castle = (Building) LevelBuilder.units.get(3);
                                        armor = Stats.enemyArmor;
                                    } else if (this.owner.side == 1) {
                                        castle = (Building) LevelBuilder.units.get(0);
                                        armor = Stats.playerArmor;
                                        // For side-1 attackers the castle warning is shown at most
                                        // every 30000 ms. When shown, Game.targetX/targetY move to
                                        // the castle's bI + h()/2, bJ + i()/2, and the hint icon's
                                        // bB is set to 1.0.
                                        if (Game.currentTime - UnitController.castleAlertTime > 30000L && Game.tryShowMessage(UnitController.castleAttackedMessage)) {
                                            final float focusX = castle.bI + castle.h() / 2.0f;
                                            final float focusY = castle.bJ + castle.i() / 2.0f;
                                            Game.targetX = (int) focusX;
                                            Game.targetY = (int) focusY;
                                            Hud.hintIcon.bB = 1.0f;
                                            UnitController.castleAlertTime = Game.currentTime;
                                        }
                                    } else {
                                        armor = 0;
                                    }
                                    // The armour used is the castle owner's: enemyArmor for a
                                    // side-0 attacker and playerArmor for side 1. Health drops by
                                    // a third of the remainder, truncated. Example: damage 8 and
                                    // armour 2 leave 6, so the castle loses 2; any remainder below
                                    // 3 costs nothing.
                                    final int loss = damage > armor ? damage - armor : 0;
                                    castle.health -= loss / 3;
                                    if (castle.health < 0) {
                                        castle.health = 0;
                                    }
                                    if (castle.health > 0) {
                                        // level is health / 3, passed to healthBar.c. The first
                                        // matching band reveals a damage sprite: index 3 up to 44,
                                        // 1 up to 88, 2 up to 132, 0 up to 176. Example: health
                                        // 300 gives level 100, revealing sprite 2.
                                        final int level = castle.health / 3;
                                        castle.healthBar.c(level);
                                        if (level < 74) {
                                            castle.healthBar.b(0.7f, 0.0f, 0.0f, 0.7f);
                                        } else if (level < 147) {
                                            castle.healthBar.b(0.7f, 0.7f, 0.0f, 0.7f);
                                        }
                                        if (level <= 44) {
                                            castle.damageSprites[3].bE = false;
                                            castle.damageShown[3] = true;
                                        } else if (level <= 88) {
                                            castle.damageSprites[1].bE = false;
                                            castle.damageShown[1] = true;
                                        } else if (level <= 132) {
                                            castle.damageSprites[2].bE = false;
                                            castle.damageShown[2] = true;
                                        } else if (level <= 176) {
                                            castle.damageSprites[0].bE = false;
                                            castle.damageShown[0] = true;
                                        }
                                    }
                                    if (MainActivity.soundEnabled && !Game.paused && this.owner.audible && this.voiceReady) {
                                        final float volume = Game.random.nextFloat() + 0.03f;
                                        final float clipVolume = volume > 0.07f ? 0.07f : volume;
                                        final SoundEffect impact = SoundBank.swordImpacts[0].playWithPriority(1, clipVolume);
                                        if (impact != null) {
                                            impact.setRate((float) (Math.random() * 1.5) + 0.5f);
                                        }
                                    }
                                    // A castle at 0 ends the game: a side-1 attacker calls
                                    // endGame(false), and any other attacker calls endGame(true)
                                    // and requests achievement 15.
                                    if (castle.health == 0) {
                                        if (this.owner.side == 1) {
                                            Game.endGame(false);
                                            wounded = false;
                                        } else {
                                            Game.endGame(true);
                                            MainActivity.requestAchievement(15);
                                            wounded = false;
                                        }
                                    } else {
                                        wounded = false;
                                    }
                                } else if (this.guarding && this.targetGroup != -1) {
                                    Building tower = null;
                                    int loss;
                                    if (this.owner.side != 3) {
                                        if (this.owner.side == 0) {
                                            tower = Towers.playerTowers[this.targetGroup];
                                        } else if (this.owner.side == 1) {
                                            tower = Towers.enemyTowers[this.targetGroup];
                                            if (Game.currentTime - UnitController.archerTowerAlertTime > 45000L && Game.tryShowMessage(UnitController.archerTowerAttackedMessage)) {
                                                final float focusX = tower.bI + tower.h() / 2.0f;
                                                final float focusY = tower.bJ + tower.i() / 2.0f;
                                                Game.targetX = (int) focusX;
                                                Game.targetY = (int) focusY;
                                                Hud.hintIcon.bB = 1.0f;
                                                UnitController.archerTowerAlertTime = Game.currentTime;
                                            }
                                        }
                                        // Sides 0 and 1 deal double damage to a tower and side 3
                                        // nine times as much. The tower then loses a third of
                                        // that, truncated. Example: side-3 damage 5 gives 45, so
                                        // the tower loses 15.
                                        loss = damage * 2;
                                    } else {
                                        if (this.fromEnemyBase) {
                                            tower = Towers.enemyTowers[this.targetGroup];
                                            if (Game.currentTime - UnitController.archerTowerAlertTime > 45000L && Game.tryShowMessage(UnitController.archerTowerAttackedMessage)) {
                                                UnitController.archerTowerAlertTime = Game.currentTime;
                                            }
                                        } else {
                                            tower = Towers.playerTowers[this.targetGroup];
                                        }
                                        loss = damage * 9;
                                    }
                                    final int effectiveLoss = loss - 0;
                                    tower.health -= effectiveLoss / 3;
                                    if (tower.health < 0) {
                                        tower.health = 0;
                                        tower.healthBar.bE = true;
                                    }
                                    // level is health / 3, passed to healthBar.c. Below 38 the bar
                                    // gets the first colour and sprite 1 is placed at +26, +50.
                                    // Below 74 it gets the second colour and sprite 0 at -20, +40.
                                    // Both sprites receive c(88) and d(96). Example: health 150
                                    // gives level 50.
                                    if (tower.health > 0) {
                                        final int level = tower.health / 3;
                                        tower.healthBar.c(level);
                                        if (level < 38) {
                                            tower.healthBar.b(0.7f, 0.0f, 0.0f, 0.7f);
                                        } else if (level < 74) {
                                            tower.healthBar.b(0.7f, 0.7f, 0.0f, 0.7f);
                                        }
                                        if (level < 38) {
                                            tower.damageSprites[1].bE = false;
                                            tower.damageShown[1] = true;
                                            tower.damageSprites[1].bI = tower.bI + 26.0f;
                                            tower.damageSprites[1].bJ = tower.bJ + 50.0f;
                                            tower.damageSprites[1].c(88.0f);
                                            tower.damageSprites[1].d(96.0f);
                                        } else if (level < 74) {
                                            tower.damageSprites[0].bE = false;
                                            tower.damageShown[0] = true;
                                            tower.damageSprites[0].bI = tower.bI - 20.0f;
                                            tower.damageSprites[0].bJ = tower.bJ + 40.0f;
                                            tower.damageSprites[0].c(88.0f);
                                            tower.damageSprites[0].d(96.0f);
                                        }
                                    }
                                    if (this.owner.side != 3 && MainActivity.soundEnabled && !Game.paused && this.owner.audible && this.voiceReady) {
                                        final float volume = Game.random.nextFloat() + 0.03f;
                                        final float clipVolume = volume > 0.07f ? 0.07f : volume;
                                        final SoundEffect impact = SoundBank.swordImpacts[0].playWithPriority(1, clipVolume);
                                        if (impact != null) {
                                            impact.setRate((float) (Math.random() * 1.5) + 0.5f);
                                        }
                                    }
                                    // A tower is removed only at exactly 0, which the clamp above
                                    // guarantees for any overshoot. The second removeTower
                                    // argument is true when the tower came from
                                    // Towers.enemyTowers.
                                    if (tower.health == 0) {
                                        if (this.owner.side == 3) {
                                            if (this.fromEnemyBase) {
                                                Towers.removeTower(this.targetGroup, true, false);
                                                wounded = false;
                                            } else {
                                                Towers.removeTower(this.targetGroup, false, false);
                                                wounded = false;
                                            }
                                        } else if (this.owner.side == 0) {
                                            Towers.removeTower(this.targetGroup, false, false);
                                            wounded = false;
                                        } else if (this.owner.side == 1) {
                                            Towers.removeTower(this.targetGroup, true, false);
                                            wounded = false;
                                        } else {
                                            wounded = false;
                                        }
                                    } else {
                                        wounded = false;
                                    }
                                } else {
                                    wounded = false;
                                }
                            }
                            // Runs whenever the target's health is at or below 0 after this swing,
                            // whether or not damage landed on it. The target enters state 3, which
                            // plays its death animation and frees its own slots and counts.
                            if (this.targetIndex != -1 && target.health <= 0) {
                                if (MainActivity.soundEnabled && target.audible && target.heroType != 1) {
                                    SoundEffect cry;
                                    if (target.side != 3) {
                                        final int clip = Game.random.nextInt(2);
                                        cry = SoundBank.attackDyings[clip].play();
                                    } else if (target.heroType == 1) {
                                        cry = SoundBank.femaleDying.play();
                                    } else {
                                        cry = SoundBank.monsterDying.play();
                                    }
                                    if (cry != null) {
                                        final float volume = Game.random.nextFloat() + 0.1f;
                                        cry.setVolume(volume > 0.5f ? 0.5f : volume);
                                    }
                                }
                                target.controller.setState(3);
                                // The reward is goldReward, plus 7 when side 0 kills a side-1
                                // unit, doubled by the side's double-gold bonus. Example: 10
                                // becomes 17, then 34. Setting goldReward to 0 means a second
                                // killing blow pays nothing.
                                if (target.goldReward > 0) {
                                    int reward = target.goldReward;
                                    if (this.owner.side == 0 && target.side == 1) {
                                        reward += 7;
                                    }
                                    if (this.owner.side == 0 && Bonuses.playerDoubleGold) {
                                        reward *= 2;
                                    } else if (this.owner.side == 1 && Bonuses.enemyDoubleGold) {
                                        reward *= 2;
                                    }
                                    if (this.owner.side == 0) {
                                        Gold.playerGold += reward;
                                        Stats.goldEarned += reward;
                                    } else if (this.owner.side == 1) {
                                        Gold.enemyGold += reward;
                                    }
                                    // When side-3 units are allied, their kills of side-1 units
                                    // are also credited to the player's gold.
                                    if (ObjectiveCheck.monstersAllied && this.owner.side == 3 && target.side == 1) {
                                        Gold.playerGold += reward;
                                        Stats.goldEarned = reward + Stats.goldEarned;
                                    }
                                    Hud.refreshDigits();
                                    target.goldReward = 0;
                                    if (MainActivity.soundEnabled && this.owner.audible && this.owner.side == 0) {
                                        final SoundEffect coins = SoundBank.coinsCollected.playUnique();
                                        if (coins != null) {
                                            coins.setVolume(0.2f);
                                        }
                                    }
                                }
                                // Side-0 losses, and separately lost side-0 healers, are counted
                                // for the statistics.
                                if (target.side == 0) {
                                    Stats.playerUnitsLost++;
                                    if (target.healer) {
                                        Stats.playerHealersLost++;
                                    }
                                }
                                // A kill gives 5 experience, or 10 for a side-3 target, to
                                // attackers not on side 3. Example: 57 plus 5 reaches 62 and
                                // triggers the promotion.
                                if (this.owner.side != 3) {
                                    int gained = 5;
                                    if (target.side == 3) {
                                        gained = 10;
                                    }
                                    this.owner.experience += gained;
                                    this.applyVeteranBonus(true);
                                    if (this.owner.side == 0) {
                                        Stats.experienceGained = gained + Stats.experienceGained;
                                    }
                                }
                                // When a side-0 hero of type 0 or 1 falls, the camera target moves
                                // to it and the matching fallen message is offered.
                                if (target.side == 0 && target.heroType != -1) {
                                    if (target.heroType == 0) {
                                        Game.targetX = (int) target.bI;
                                        Game.targetY = (int) target.bJ;
                                        Hud.hintIcon.bB = 1.0f;
                                        Game.tryShowMessage(HeroRecruit.firstHeroFallenMessage);
                                    } else if (target.heroType == 1) {
                                        Game.targetX = (int) target.bI;
                                        Game.targetY = (int) target.bJ;
                                        Hud.hintIcon.bB = 1.0f;
                                        Game.tryShowMessage(HeroRecruit.secondHeroFallenMessage);
                                    }
                                }
                                // Side-0 kills of side-1 units request achievement 1, then 12 once
                                // Stats.enemiesKilled reaches 30, and 24 once
                                // Stats.enemiesKilledTotal reaches 1000.
                                if (target.side == 1 && this.owner.side == 0) {
                                    MainActivity.requestAchievement(1);
                                    if (++Stats.enemiesKilled >= 30) {
                                        MainActivity.requestAchievement(12);
                                    }
                                    if (++Stats.enemiesKilledTotal >= 1000) {
                                        MainActivity.requestAchievement(24);
                                    }
                                }
                                if (target.side == 3 && this.owner.side == 0) {
                                    Stats.monstersKilled++;
                                    MainActivity.requestAchievement(3);
                                    if (++Stats.monstersKilledTotal >= 400) {
                                        MainActivity.requestAchievement(23);
                                    }
                                }
                            } else if (this.targetIndex != -1 && wounded) {
                                if (target.controller.state == 2) {
                                    target.controller.defending = true;
                                    target.controller.waitingForClick = false;
                                    target.controller.setWalkAnimation(true);
                                }
                                if (this.owner.audible) {
                                    final float splashX = target.bI + target.h() / 2.0f;
                                    HitFlash.spawn(splashX, target.i() / 2.0f + target.bJ);
                                }
                            }
                        } else if (!this.owner.busy) {
                            this.waitingForClick = true;
                            this.timerStart = Game.currentTime;
                            this.waitDelay = Game.random.nextInt(3000);
                            this.attackedThisTick = false;
                            this.defending = false;
                            this.voiced = false;
                            // Castle phase ends, back to idle, once the castle is destroyed or the
                            // unit has acquired a target.
                            if (this.retreating) {
                                Building castle = null;
                                if (this.owner.side == 0) {
                                    castle = (Building) LevelBuilder.units.get(3);
                                } else if (this.owner.side == 1) {
                                    castle = (Building) LevelBuilder.units.get(0);
                                }
                                if (castle.health <= 0 || this.targetIndex != -1) {
                                    this.chasing = false;
                                    this.retreating = false;
                                    this.setState(0);
                                    break body;
                                }
                            }
                            // Tower phase ends when there is no group, the tower is destroyed, the
                            // unit has a target, or it is an allied side-3 unit from the enemy
                            // base. The flags are cleared before going idle.
                            if (this.guarding) {
                                Building tower = null;
                                if (this.targetGroup != -1) {
                                    if (this.owner.side != 3) {
                                        if (this.owner.side != 0) {
                                            if (this.owner.side == 1) {
                                                tower = Towers.enemyTowers[this.targetGroup];
                                            }
                                        } else {
                                            tower = Towers.playerTowers[this.targetGroup];
                                        }
                                    } else if (this.fromEnemyBase) {
                                        tower = Towers.enemyTowers[this.targetGroup];
                                    } else {
                                        tower = Towers.playerTowers[this.targetGroup];
                                    }
                                }
                                if ((this.owner.side == 3 && ObjectiveCheck.monstersAllied && this.fromEnemyBase) || this.targetGroup == -1 || tower != null && tower.health <= 0
                                        || this.targetIndex != -1) {
                                    this.gathering = false;
                                    this.guarding = false;
                                    this.attackEnabled = false;
                                    this.targetGroup = -1;
                                    this.setState(0);
                                } else {
                                    this.moveToTarget();
                                }
                            } else {
                                this.moveToTarget();
                            }
                        }
                    }
                } else {
                    // Archers use the ranged loop instead of the melee code above.
                    this.updateEngagement();
                }
            } else if (this.state == 3) {
                // While the death animation runs, timerStart keeps being refreshed, so the 60000
                // ms wait counts from its end. When the wait ends, lastGoalTime is set so the
                // first fade step follows 500 ms later.
                if (!this.owner.busy) {
                    if (this.waitingForClick) {
                        if (Game.currentTime - this.timerStart < 60000L) {
                            break body;
                        }
                        this.lastGoalTime = Game.currentTime;
                        this.waitingForClick = false;
                    }
                    // Fade the corpse out, then shrink and hide it.
                    if (Game.currentTime - this.lastGoalTime > 500L) {
                        // bB drops by 0.025 per step. From 1.0 that takes about 40 steps, roughly
                        // 20 s, before the value would go negative. At that point the corpse takes
                        // ArmyManager's corpse size, alive is cleared and bE is set.
                        final float fade = this.owner.bB - 0.025f;
                        if (fade < 0.0f) {
                            this.owner.c(ArmyManager.corpseWidth);
                            this.owner.d(ArmyManager.corpseHeight);
                            this.owner.alive = false;
                            this.owner.bE = true;
                        } else {
                            this.lastGoalTime = Game.currentTime;
                            this.owner.bB = fade;
                        }
                    }
                } else {
                    this.timerStart = Game.currentTime;
                }
            } else if (this.state == 4) {
                this.updateSpecialState();
            }
        }
        // Overlay flags are updated on every tick outside state 3. The health bar's bE becomes
        // true only for a unit that is fully at rest: no target, cooldown, selection, waitTicks or
        // tower duty, and full health when towerType is 10.
        if (this.state != 3) {
            if (this.owner.healthBar != null) {
                if (this.targetIndex == -1 && this.cooldown == 0 && !this.owner.selected && (this.towerType != 10 || this.owner.health >= this.owner.maxHealth) && this.waitTicks == 0 && !this.attackEnabled && !this.guarding) {
                    this.owner.healthBar.bE = true;
                } else {
                    this.owner.healthBar.bE = false;
                }
            }
            // The right overlay's bE becomes true under a similar rest test. Otherwise it is set
            // false only for units with 60 or more experience, or heroes, that are not healers;
            // other units keep their current value.
            if (this.owner.rightOverlay != null) {
                if (this.targetIndex == -1 && this.cooldown == 0 && !this.owner.selected && this.waitTicks == 0) {
                    this.owner.rightOverlay.bE = true;
                } else if ((this.owner.experience >= 60 || this.owner.heroType != -1) && !this.owner.healer) {
                    this.owner.rightOverlay.bE = false;
                }
                // The veteran hint moves the camera target and lights the hint icon on each
                // attempt, until tryShowMessage accepts the soldier or archer text.
                if (this.upgraded && !this.alertSent) {
                    Game.targetX = (int) this.owner.bI;
                    Game.targetY = (int) this.owner.bJ;
                    Hud.hintIcon.bB = 1.0f;
                    if (!this.owner.archer) {
                        if (Game.tryShowMessage(UnitController.soldierHardenedMessage)) {
                            this.alertSent = true;
                        }
                    } else if (Game.tryShowMessage(UnitController.archerHardenedMessage)) {
                        this.alertSent = true;
                    }
                }
            }
        }
    }

    /**
     * A call with the current state does nothing. The transition blocks below are independent and
     * test the old state, so one change can run several of them. For example, 2 to 0 runs both the
     * idle-pose block and the state-2 cleanup.
     */
    public final void setState(final int newState) {
        if (newState != this.state) {
            // From -1, only initial setup runs: an idle pose and idle timer when the new state is
            // 0, and the heal cooldown timer in every case.
            if (this.state == -1) {
                if (newState == 0) {
                    this.owner.playAnimation(this.owner.idleDownRight);
                    this.owner.scheduleAnimation(0, (long) this.owner.idleFrameTime, false);
                    this.idleDelay = Game.random.nextInt(10);
                    this.nextActionDelay = (10L + this.idleDelay) * 1000L;
                    this.lastActionTime = Game.currentTime;
                }
                this.nextGoalDelay = (this.delayBase + Game.random.nextInt(this.delayRange2)) * 1000;
                this.lastGoalTimeValue = Game.currentTime;
                this.state = newState;
            } else {
                // Entering idle from 1 or 2 plays the idle animation matching the last facing
                // code. A facing of -1 plays none, and a selected unit gets idleDown first. The
                // owner is unpaused and not dragging, and any detour is discarded.
                if (newState == 0 && (this.state == 1 || this.state == 2)) {
                    this.lastActionTime = Game.currentTime;
                    n animation = null;
                    if (this.facing == 4) {
                        animation = this.owner.idleUpLeft;
                    } else if (this.facing == 5) {
                        animation = this.owner.idleDownLeft;
                    } else if (this.facing == 6) {
                        animation = this.owner.idleUpRight;
                    } else if (this.facing == 7) {
                        animation = this.owner.idleDownRight;
                    }
                    if (this.facing == 0) {
                        animation = this.owner.idleLeft;
                    } else if (this.facing == 1) {
                        animation = this.owner.idleRight;
                    } else if (this.facing == 2) {
                        animation = this.owner.idleUp;
                    } else if (this.facing == 3) {
                        animation = this.owner.idleDown;
                    }
                    if (this.owner.selected) {
                        this.owner.playAnimation(this.owner.idleDown);
                    }
                    if (animation != null) {
                        this.owner.playAnimation(animation);
                        this.owner.scheduleAnimation(this.owner.idleFrames - 1, (long) this.owner.idleFrameTime, false);
                    }
                    this.owner.paused = false;
                    this.waypointCount = 0;
                    this.owner.dragging = false;
                }
                // Entering the fight from 0 or 1 adds this unit to the target's attackerCount. For
                // side 0 it starts the effect blink and sets the overlay flags. Per-swing flags
                // are reset and the first swing starts. The counter-hop timer (3 to 8 s) is armed
                // only when there is a target.
                if (newState == 2 && (this.state == 0 || this.state == 1)) {
                    BoardScreen target = null;
                    if (this.targetIndex != -1) {
                        target = (BoardScreen) SpritePool.sprites.get(this.targetIndex);
                        target.controller.attackerCount++;
                        if (this.owner.side == 0) {
                            EffectManager.setBlinking(this.owner.effectIndex, true);
                            this.owner.healthBar.bE = false;
                            if (this.owner.experience >= 60 && !this.owner.healer) {
                                this.owner.rightOverlay.bE = false;
                            }
                        }
                    }
                    this.waitingForClick = false;
                    this.owner.stepIndex = 0;
                    this.attackedThisTick = false;
                    this.defending = false;
                    this.waypointCount = 0;
                    this.moveToTarget();
                    this.owner.dragging = false;
                    if (target != null) {
                        this.canCounterAttack = true;
                        this.counterStartTime = Game.currentTime;
                        this.counterDelay = (Game.random.nextInt(6) + 3) * 1000;
                    }
                }
                // Entering state 3 releases this unit's share of its target's attackerCount. It
                // then calls c and d with 82, 84 or 94, depending on side, level theme, archer or
                // healer, and hero type.
                if (newState == 3 && (this.state == 0 || this.state == 1 || this.state == 2)) {
                    if (this.targetIndex != -1) {
                        final BoardScreen target = (BoardScreen) SpritePool.sprites.get(this.targetIndex);
                        if (target.controller.attackerCount > 0) {
                            target.controller.attackerCount--;
                        }
                    }
                    // For side-1 ordinary units, level themes 0 and 3, and archers on any theme,
                    // get 82. Otherwise only healers are resized to 84.
                    if (this.owner.side == 1 && this.owner.heroType == -1) {
                        if (MainActivity.levelTheme != 0 && MainActivity.levelTheme != 3 && !this.owner.archer) {
                            if (this.owner.healer) {
                                this.owner.c(84.0f);
                                this.owner.d(84.0f);
                            }
                        } else {
                            this.owner.c(82.0f);
                            this.owner.d(82.0f);
                        }
                    } else if (this.owner.side == 0 && this.owner.heroType == -1) {
                        if (this.owner.archer) {
                            this.owner.c(82.0f);
                            this.owner.d(82.0f);
                        } else if (this.owner.healer) {
                            this.owner.c(84.0f);
                            this.owner.d(84.0f);
                        }
                    } else if (this.owner.heroType == 1) {
                        this.owner.c(94.0f);
                        this.owner.d(94.0f);
                    } else if (this.owner.heroType == 2) {
                        this.owner.c(94.0f);
                        this.owner.d(94.0f);
                    } else if (this.owner.heroType == 3) {
                        this.owner.c(94.0f);
                        this.owner.d(94.0f);
                    }
                    // The death animation faces goalX/goalY, and waitingForClick starts the
                    // state-3 corpse wait.
                    this.setWalkAnimation(false);
                    this.waitingForClick = true;
                    // Side counts drop, never below 0. The last side-0 unit falling calls
                    // endGame(false). The last side-1 unit calls endGame(true) and requests
                    // achievement 14.
                    if (this.owner.side == 0) {
                        if (--ArmyManager.soldierCount < 0) {
                            ArmyManager.soldierCount = 0;
                        }
                        Hud.refreshDigits();
                        this.owner.healthBar.bE = true;
                        this.owner.rightOverlay.bE = true;
                        if (ArmyManager.soldierCount == 0) {
                            Game.endGame(false);
                        }
                    } else if (this.owner.side == 1) {
                        if (--ArmyManager.clericCount < 0) {
                            ArmyManager.clericCount = 0;
                        }
                        if (ArmyManager.clericCount == 0) {
                            Game.endGame(true);
                            MainActivity.requestAchievement(14);
                        }
                    }
                    if (this.owner.topOverlay != null) {
                        this.owner.topOverlay.bE = true;
                    }
                    if (this.owner.heroType != -1) {
                        HeroRecruit.hidden[this.owner.heroIndex] = true;
                    }
                    // The unit's TrackingSprite is hidden and unlocked, any selection highlight is
                    // reset to 1.0 tints, and side-0 units leave the selection list.
                    final TrackingSprite trackingSprite = (TrackingSprite) EffectManager.effects.get(this.owner.effectIndex);
                    trackingSprite.visible = false;
                    trackingSprite.bE = true;
                    trackingSprite.locked = false;
                    if (this.owner.selected) {
                        this.owner.bB = 1.0f;
                        this.owner.g(1.0f);
                        this.owner.h(1.0f);
                        this.owner.i(1.0f);
                        this.owner.selectedBlink = false;
                        this.owner.selected = false;
                        this.owner.selectedGlow = false;
                    }
                    if (this.owner.side == 0) {
                        ArmyManager.removeFromSelection(this.owner);
                    }
                    this.owner.dragging = false;
                    // The group counter for groupType 2, 3 or 4 drops, never below 0. The group
                    // fields are then cleared, so a second call cannot count the same unit twice.
                    if (this.owner.groupType == 2) {
                        if (--GroupCounts.groupTwoCount < 0) {
                            GroupCounts.groupTwoCount = 0;
                        }
                    } else if (this.owner.groupType == 3) {
                        if (--GroupCounts.groupThreeCount < 0) {
                            GroupCounts.groupThreeCount = 0;
                        }
                    } else if (this.owner.groupType == 4 && --GroupCounts.groupFourCount < 0) {
                        GroupCounts.groupFourCount = 0;
                    }
                    this.owner.groupType = -1;
                    this.owner.groupColumn = -1;
                    this.owner.groupRow = -1;
                    if (this.owner.healer) {
                        if (this.owner.side == 0) {
                            SpritePool.playerHealerCount--;
                        } else {
                            SpritePool.enemyHealerCount--;
                        }
                    }
                }
                // Leaving the fight for 0 or 1 stops the side-0 blink and frees the claimed castle
                // or tower slot. It also clears the slot-phase flags, so the next claim starts
                // clean.
                if ((newState == 1 || newState == 0) && this.state == 2) {
                    if (this.owner.side == 0) {
                        EffectManager.setBlinking(this.owner.effectIndex, false);
                        this.owner.tintSprite.bE = false;
                    }
                    if (this.retreating) {
                        Building castle = null;
                        if (this.owner.side == 0) {
                            castle = (Building) LevelBuilder.units.get(3);
                        } else if (this.owner.side == 1) {
                            castle = (Building) LevelBuilder.units.get(0);
                        }
                        castle.slotTaken[this.slotIndex] = false;
                        this.chasing = false;
                        this.retreating = false;
                    }
                    if (this.guarding) {
                        Building tower = null;
                        if (this.targetGroup != -1 && this.owner.side != 3) {
                            if (this.owner.side != 0) {
                                if (this.owner.side == 1) {
                                    tower = Towers.enemyTowers[this.targetGroup];
                                }
                            } else {
                                tower = Towers.playerTowers[this.targetGroup];
                            }
                        } else if (this.targetGroup != -1) {
                            if (this.fromEnemyBase) {
                                tower = Towers.enemyTowers[this.targetGroup];
                            } else {
                                tower = Towers.playerTowers[this.targetGroup];
                            }
                        }
                        if (tower != null) {
                            tower.slotTaken[this.bitmapSlot] = false;
                        }
                        this.gathering = false;
                        this.guarding = false;
                        this.attackEnabled = false;
                        this.targetGroup = -1;
                    }
                }
                // Leaving state 1 stops the run loop and decrements the shared count, clamped at
                // 0.
                if (this.state == 1 && this.voiceSound != null) {
                    this.voiceSound.stop();
                    this.voiceSound = null;
                    if (--UnitController.activeAlerts < 0) {
                        UnitController.activeAlerts = 0;
                    }
                }
                // Entering state 1 schedules the run-loop attempt 0 to 1499 ms later. It resets
                // facing and moving so the next direction pick restarts its animation.
                if (newState == 1) {
                    this.speakPending = true;
                    this.speakStart = Game.currentTime;
                    this.speakDelay = Game.random.nextInt(1500);
                    this.facing = -1;
                    this.moving = false;
                    this.defending = false;
                }
                this.state = newState;
            }
        }
    }

    /**
     * Ignores negative coordinates. It stores the destination and normalises the offset by
     * FastMath.sqrt of the integer-truncated squared length, then enters state 1 and picks a walk
     * or run facing from the raw offset. Example: from (100, 100) to (130, 140) gives (30, 40),
     * length 50, direction (0.6, 0.8).
     */
    public final void moveTo(final int x, final int y) {
        if (x >= 0 && y >= 0) {
            this.dirX = x - this.owner.bI;
            this.dirY = y - this.owner.bJ;
            this.targetX = x;
            this.targetY = y;
            final float rawX = this.dirX;
            final float rawY = this.dirY;
            final float length = FastMath.sqrt((int) (this.dirX * this.dirX + this.dirY * this.dirY));
            this.dirX /= length;
            this.dirY /= length;
            this.setState(1);
            this.faceDirectionIdle(rawX, rawY);
        }
    }

    // true plays the hurt animation, false the death animation, facing the last attacker.
    public final void setWalkAnimation(final boolean hurt) {
        // goalX/goalY are written by the last attacker that landed a hit, so both animations face
        // it. A unit never struck still has 0, 0 there. The same 0.33 and 0.66 slope bands pick
        // one of eight hurt or die animations, and facing is left unchanged.
        final float dx = this.goalX - this.owner.bI;
        final float dy = this.goalY - this.owner.bJ;
        final float slope = dy / FastMath.sqrt((int) (dx * dx + dy * dy));
        final boolean left = dx < 0.0f;
        final boolean up = dy < 0.0f;
        n animation;
        int frames;
        int frameTime;
        if (hurt) {
            if (left) {
                if (up) {
                    if (-slope < 0.33f) {
                        animation = this.owner.hurtLeft;
                    } else if (-slope < 0.66f) {
                        animation = this.owner.hurtUpLeft;
                    } else {
                        animation = this.owner.hurtUp;
                    }
                } else if (slope < 0.33f) {
                    animation = this.owner.hurtLeft;
                } else if (slope < 0.66f) {
                    animation = this.owner.hurtDownLeft;
                } else {
                    animation = this.owner.hurtDown;
                }
            } else if (up) {
                if (-slope < 0.33f) {
                    animation = this.owner.hurtRight;
                } else if (-slope < 0.66f) {
                    animation = this.owner.hurtUpRight;
                } else {
                    animation = this.owner.hurtUp;
                }
            } else if (slope < 0.33f) {
                animation = this.owner.hurtRight;
            } else if (slope < 0.66f) {
                animation = this.owner.hurtDownRight;
            } else {
                animation = this.owner.hurtDown;
            }
            frames = this.owner.hurtFrames;
            frameTime = this.owner.hurtFrameTime;
        } else {
            if (left) {
                if (up) {
                    if (-slope < 0.33f) {
                        animation = this.owner.dieLeft;
                    } else if (-slope < 0.66f) {
                        animation = this.owner.dieUpLeft;
                    } else {
                        animation = this.owner.dieUp;
                    }
                } else if (slope < 0.33f) {
                    animation = this.owner.dieLeft;
                } else if (slope < 0.66f) {
                    animation = this.owner.dieDownLeft;
                } else {
                    animation = this.owner.dieDown;
                }
            } else if (up) {
                if (-slope < 0.33f) {
                    animation = this.owner.dieRight;
                } else if (-slope < 0.66f) {
                    animation = this.owner.dieUpRight;
                } else {
                    animation = this.owner.dieUp;
                }
            } else if (slope < 0.33f) {
                animation = this.owner.dieRight;
            } else if (slope < 0.66f) {
                animation = this.owner.dieDownRight;
            } else {
                animation = this.owner.dieDown;
            }
            frames = this.owner.dieFrames;
            frameTime = this.owner.dieFrameTime;
        }
        if (animation != null) {
            this.owner.playAnimation(animation);
        }
        this.owner.scheduleAnimation(frames - 1, (long) frameTime, false);
    }

    /**
     * Once owner is null, every method here that reads it throws NullPointerException, so this
     * must be the last call made on the controller.
     */
    public final void release() {
        this.owner = null;
    }

    public final void applyVeteranBonus(final boolean fromCombat) {
        // Promotes once, and only an ordinary, non-healer unit that has reached 60 experience. A
        // combat promotion resets health and maxHealth to 130 (100 for archers) and plays the
        // chant for side 0. Any other promotion only sets alertSent, so no hint follows. Example:
        // 58 plus 2 from a hero hit promotes.
        if (this.owner.heroType == -1 && !this.owner.healer && !this.upgraded && this.owner.experience >= 60) {
            if (fromCombat) {
                if (!this.owner.archer) {
                    this.owner.health = 130;
                    this.owner.maxHealth = 130;
                } else {
                    this.owner.health = 100;
                    this.owner.maxHealth = 100;
                }
            } else {
                this.alertSent = true;
            }
            this.upgraded = true;
            if (MainActivity.soundEnabled && fromCombat && this.owner.side == 0) {
                final SoundEffect chant = SoundBank.chant.playUnique();
                if (chant != null) {
                    chant.setVolume(0.4f);
                }
            }
            // Side-0 promotions set the glow values and the tint sprite to 1, 1, 0.2. A combat
            // promotion of a side-0 melee unit requests achievement 10, and achievement 17 once
            // Stats.veteransPromoted reaches 8.
            if (this.owner.side == 0) {
                this.owner.glowRed = 1.0f;
                this.owner.glowGreen = 1.0f;
                this.owner.glowBlue = 0.2f;
                this.owner.tintSprite.g(1.0f);
                this.owner.tintSprite.h(1.0f);
                this.owner.tintSprite.i(0.2f);
                if (fromCombat && !this.owner.archer) {
                    MainActivity.requestAchievement(10);
                    if (++Stats.veteransPromoted >= 8) {
                        MainActivity.requestAchievement(17);
                    }
                }
            }
            if (this.owner.healthBar != null) {
                this.owner.healthBar.g(0.0f);
                this.owner.healthBar.h(1.0f);
                this.owner.healthBar.i(0.0f);
            }
        }
    }

    // Walks to the edge of the next route node that faces the previous one.
    public final boolean moveToNearestSlot(final int index, final int previousIndex) {
        // Returns false for index -1 or any index at or past nodeCount, which makes state 1 drop
        // the route. previousIndex must be a valid node index. Otherwise the unit heads for a
        // jittered point of the node and enters state 1, like moveTo.
        boolean started;
        if (index >= this.path.nodeCount) {
            started = false;
        } else if (index == -1) {
            started = false;
        } else {
            int exitX = (int) this.path.nodes[index].centerX;
            int exitY = (int) this.path.nodes[index].centerY;
            // The default aim is the node's centerX/centerY. With the same column, a smaller row
            // than the previous node picks bottomX/bottomY and a larger one topX/topY. With the
            // same row, a smaller column picks rightX/rightY and a larger one leftX/leftY.
            // Example: moving from row 3 to row 2 aims at the bottom point.
            if (this.path.nodes[index].column == this.path.nodes[previousIndex].column) {
                if (this.path.nodes[index].row < this.path.nodes[previousIndex].row) {
                    exitX = (int) this.path.nodes[index].bottomX;
                    exitY = (int) this.path.nodes[index].bottomY;
                } else {
                    exitX = (int) this.path.nodes[index].topX;
                    exitY = (int) this.path.nodes[index].topY;
                }
            } else if (this.path.nodes[index].row == this.path.nodes[previousIndex].row) {
                if (this.path.nodes[index].column < this.path.nodes[previousIndex].column) {
                    exitX = (int) this.path.nodes[index].rightX;
                    exitY = (int) this.path.nodes[index].rightY;
                } else {
                    exitX = (int) this.path.nodes[index].leftX;
                    exitY = (int) this.path.nodes[index].leftY;
                }
            }
            // Jitter of 10 to 24 px per axis with random sign, since nextInt(25) is raised to 10
            // when lower. It keeps units on the same route from stacking.
            int jitterX = Game.random.nextInt(25);
            if (jitterX < 10) {
                jitterX = 10;
            }
            if (Game.random.nextInt(100) < 50) {
                jitterX = -jitterX;
            }
            int jitterY = Game.random.nextInt(25);
            if (jitterY < 10) {
                jitterY = 10;
            }
            jitterY = Game.random.nextInt(100) < 50 ? -jitterY : jitterY;
            final int destinationX = exitX + jitterX;
            final int destinationY = exitY + jitterY;
            this.dirX = destinationX - this.owner.bI;
            this.dirY = destinationY - this.owner.bJ;
            this.targetX = destinationX;
            this.targetY = destinationY;
            final float rawX = this.dirX;
            final float rawY = this.dirY;
            final float length = FastMath.sqrt((int) (this.dirX * this.dirX + this.dirY * this.dirY));
            this.dirX /= length;
            this.dirY /= length;
            this.setState(1);
            this.faceDirectionIdle(rawX, rawY);
            started = true;
        }
        return started;
    }
}
