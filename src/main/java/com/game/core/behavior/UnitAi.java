/*
 * Runs one unit's per-frame behaviour as a state machine. The states are -1 before the first
 * setState, 0 standing, 1 moving, 2 swinging at a target or castle, 3 dead and fading, and 4
 * casting a heal. update() acts on the current state each tick, and setState applies the side
 * effects of entering and leaving states. moveTo and moveToNeighbour turn a destination into a
 * unit direction and enter state 1; update then steps the position and moves on to ring waypoints,
 * route vertices or the target. Each swing resolves once per attack animation: a hit roll, damage
 * reduced by upgrades, a loss of the target's maxSpeed, and a bounty on a kill. The statics are
 * shared by every instance: a cap on running-sound loops and the alert timer.
 */
package com.game.core.behavior;

import com.android.storm.Engine;
import com.android.storm.MainActivity;
import com.lorririx.game.army.ArmyManager;
import com.game.core.audio.SoundEffect;
import com.game.core.bounds.ScreenBounds;
import com.bravotix.sprites.Tile;
import com.lorririx.game.control.ControlTracker;
import com.game.core.effects.FlashPool;
import com.game.core.effects.SplatPool;
import com.game.hero.HeroManager;
import com.game.core.hud.FollowerSprite;
import com.game.core.hud.HudLayout;
import com.game.core.hud.SpriteManager;
import com.grid.model.Grid;
import com.grid.model.MapGenerator;
import com.game.core.math.MathUtil;
import com.a.a.pathing.PathFinder.Route;
import com.game.core.sound.SoundBank;
import com.lorririx.pool.EntityPool;
import com.lorririx.pool.PathWalker;
import com.game.upgrade.UpgradeManager;
import com.a.a.ah.WaveManager;
import com.stickycoding.rokon.n;

/**
 * Instance fields belong to the single PathWalker passed to the constructor; the static fields are
 * shared by every unit.
 */
public final class UnitAi {

    /**
     * The walker this code moves and animates; it is set by the constructor and cleared by
     * release, after which any method that reads it throws NullPointerException.
     */
    private PathWalker unit = null;
    /**
     * -1 until the first setState; update handles 0 to 4 and does nothing for any other value.
     */
    public int state = -1;
    /**
     * Time of the last idle pose change in state 0; setState also resets it on any return to state
     * 0 from moving or fighting.
     */
    public long lastActionTime = 0L;
    /**
     * Seconds drawn from nextInt(10) and added to the base 10 s to make idleDuration.
     */
    private long idleSeconds = 0L;
    /**
     * Index into EntityPool.entities, or -1 for no target; update, approachTarget, faceTarget and
     * setState all fetch the target from the pool by this index.
     */
    public int targetIndex = -1;
    public int targetRole = -1;
    /**
     * Reset to 4096 whenever the target is dropped; this code never reads it.
     */
    public float targetDistance = 4096F;
    /**
     * approachTarget draws each axis offset with nextInt(maxOffset) and raises it to at least
     * minOffset, so the magnitude is never below 40.
     */
    private int minOffset = 40;
    private int maxOffset = 70;
    /**
     * True once an offset around the current target has been rolled; the same offset is reused on
     * each approach until the target is dropped or a ring detour clears it.
     */
    public boolean offsetSet = false;
    public int lastTarget = -1;
    /**
     * Any nonzero value keeps the unit on run speed and animation, and keeps its icons from being
     * cleared as idle.
     */
    public int pauseTicks = 0;
    /**
     * Counts the attackers that entered state 2 against this unit; setState adds one, and
     * disengaging or dying removes one, never going below zero.
     */
    public int engagedCount = 0;
    /**
     * approachTarget reads and writes this through unit.cursor, so re-approaching is throttled to
     * once per second.
     */
    private long lastApproachTime = 0L;
    /**
     * Written elsewhere; a nonzero value makes a soldier eligible for healing and keeps its icons
     * from being cleared.
     */
    public int nearbyEnemies = 0;
    /**
     * Armed on entering state 2 with a target; once retargetDelay ms have passed since
     * retargetTime, state 2 may move the unit to a fresh spot around the target.
     */
    private boolean retargetPending = false;
    private long retargetTime = 0L;
    private long retargetDelay = 0L;
    /**
     * Route being followed cell by cell; routeX and routeY are its goal cell, pathIndex is the
     * current vertex, and fallbackX/fallbackY is where the unit heads when the route ends or
     * fails.
     */
    public Route path = null;
    public int routeX = -1;
    public int routeY = -1;
    public int pathIndex = -1;
    public int fallbackX = -1;
    public int fallbackY = -1;
    /**
     * 0 makes the route advance pathIndex upward; any other value walks it downward.
     */
    public int pathDirection = 0;
    /**
     * Set once by setActive when experience reaches 55, and never cleared here; it raises hit
     * chance and damage and lowers the damage this unit takes.
     */
    public boolean battleHardened = false;
    /**
     * Marks that the promotion message needs no further showing: set once the message is shown, or
     * by setActive(false).
     */
    public boolean fleeing = false;
    /**
     * -1 means none; any other value narrows the retarget ring and leashes the unit to its
     * target's screen cell.
     */
    public int owner = -1;
    /**
     * Must be true for claimFreeSlot to pick a castle slot.
     */
    public boolean nearEnemyBase = false;
    /**
     * attackOrdered is true while walking to a claimed castle slot; on arrival it turns into
     * retreating, which makes state 2 hit the castle tile instead of a unit.
     */
    public boolean attackOrdered = false;
    public boolean retreating = false;
    /**
     * Castle slot index 0 to 127 in the tile's filled array; it is released when the unit leaves
     * state 2 while retreating.
     */
    public int soldierSlot = -1;
    private long idleDuration = 0L;
    /**
     * 0 to 7 names the eight facing bands chosen from the sign and size of the y component; -1
     * forces the next sprite choice to be applied.
     */
    public int facingIndex = -1;
    /**
     * Unit-length direction set by moveTo or moveToNeighbour; dirY also picks the facing band in
     * both animation selectors.
     */
    private float dirX = 0F;
    private float dirY = 0F;
    /**
     * Current move destination in world pixels; arrival means a Manhattan distance under 36 from
     * it.
     */
    private int targetX = 0;
    private int targetY = 0;
    /**
     * Sixteen x,y pairs around the current screen's centre, laid out clockwise; they are rebuilt
     * on each detour.
     */
    private int[] ringPoints = new int[32];
    /**
     * True while the run animation set is active; selectMoveAnimation sets it and entering state 1
     * clears it.
     */
    public boolean directionLocked = false;
    /**
     * Queue of up to 16 x,y points in pathPoints; state 1 consumes one per arrival, and a count of
     * 0 means the queue is empty.
     */
    public int waypointCount = 0;
    private int waypointIndex = 0;
    private int[] pathPoints = new int[32];
    /**
     * Looping running sound owned by this unit while in state 1; each start increments the shared
     * activeSoundCount and each stop decrements it.
     */
    public SoundEffect loopSound = null;
    /**
     * Rates applied to the loop: loopVolume while running, quietVolume while walking.
     */
    private float loopVolume = 1.0F;
    private float quietVolume = 0.8F;
    private float soundVolume = 0.0F;
    private boolean loudApplied = false;
    /**
     * Set on entering state 1 so that the loop may start after a random delay of up to soundDelay
     * ms.
     */
    private boolean soundPending = false;
    private long soundStartTime = 0L;
    private long soundDelay = 0L;
    public int destX = 0;
    public int destY = 0;
    /**
     * In state 2 it marks the random pause between swings; in state 3 it starts the 60 s wait
     * before fading.
     */
    public boolean waitingForCooldown = false;
    /**
     * Animation phase at which a swing's hit roll happens.
     */
    public int stateThreshold = 10;
    /**
     * Ensures only one hit roll per swing; it is cleared when the swing animation ends.
     */
    private boolean bonusRolled = false;
    /**
     * Set on a unit that was struck while fighting; until its swing resets it, that unit neither
     * deals damage nor plays its swing sound.
     */
    public boolean lostTarget = false;
    private boolean specialSoundPlayed = false;
    /**
     * Damage roll: nextInt(damageRange), raised to at least minDamage.
     */
    public int minDamage = 0;
    public int damageRange = 0;
    /**
     * Gates the impact sound played when a castle tile is hit.
     */
    public boolean extraSoundAllowed = true;
    /**
     * Time of the last fade step in state 3; steps happen at most every 500 ms.
     */
    private long lastCheckTime = 0L;
    /**
     * Position of the last attacker that hit this unit; setSpriteState aims from the unit toward
     * it.
     */
    public float goalX = 0F;
    public float goalY = 0F;
    /**
     * Heal cooldown in seconds: base plus nextInt(random), converted to ms for nextActionDelay.
     */
    private int baseRetargetSeconds = 10;
    private int randomRetargetSeconds = 10;
    /**
     * Amount added to the healed unit's maxSpeed.
     */
    private int attackStep = 6;
    private long nextActionDelay = 0L;
    private long lastActionTimeMs = 0L;
    /**
     * Unit chosen by findNearbyTarget to receive the heal in state 4.
     */
    private PathWalker retreatTarget = null;
    /**
     * Position and size of the heal target, taken when it was chosen; the heal flash is centred
     * from these and not from where the target is now.
     */
    private float savedX = 0F;
    private float savedY = 0F;
    private float savedWidth = 0F;
    private float savedHeight = 0F;
    /**
     * Make the heal sound and the heal effect each fire only once per cast.
     */
    private boolean hitApplied = false;
    private boolean soundApplied = false;

    /**
     * Shared timer limiting the castle-under-attack message to once per 30 s across all units.
     */
    private static long lastAttackAlertTime = 0L;
    /**
     * At most two running-sound loops play at once across all units.
     */
    private static int maxActiveSounds = 2;
    private static int activeSoundCount = 0;
    private static String battleHardenedMessage = new String("One of your soldiers is now battle hardened!");
    private static String castleUnderAttackMessage = new String("Your castle is under attack!");

    /**
     * Starts at -1 so the first setState takes the initial branch. Each new instance also resets
     * the shared running-sound count.
     */
    public UnitAi(PathWalker unit) {
        this.unit = unit;
        this.state = -1;
        activeSoundCount = 0;
    }

    /**
     * Picks a walk-set sprite for the current direction, unless the unit is targeting, paused, on
     * a route or already in run mode; in those cases it hands the work to selectMoveAnimation.
     */
    private void selectWalkAnimation(float dx, float dy) {
        if ((targetIndex != -1) || (pauseTicks > 0) || (path != null) || (directionLocked)) {
            selectMoveAnimation(dx, dy);
            return;
        }
        if (directionLocked) {
            facingIndex = -1;
            directionLocked = false;
        }
        // The signs come from the raw deltas, but the band thresholds use the normalized dirY
        // field, so callers must set dirX and dirY first.
        int xNeg = dx < 0F ? 1 : 0;
        int yNeg = dy < 0F ? 1 : 0;
        int previousFacing = facingIndex;
        n sprite = null;
        if (xNeg != 0) {
            if (yNeg != 0) {
                // Example: after moveTo toward (-30, -40), dirY is -0.8 if MathUtil.sqrt(2500)
                // gives 50; -dirY is at least 0.66, so the facing is 2 with leftArrowSprite.
                if (-dirY < 0.33F) {
                    sprite = unit.bottomRightSprite;
                    facingIndex = 0;
                } else if (-dirY < 0.66F) {
                    sprite = unit.rightArrowSprite;
                    facingIndex = 4;
                } else {
                    sprite = unit.leftArrowSprite;
                    facingIndex = 2;
                }
            } else if (dirY < 0.33F) {
                sprite = unit.bottomRightSprite;
                facingIndex = 0;
            } else if (dirY < 0.66F) {
                sprite = unit.pellet1Sprite;
                facingIndex = 5;
            } else {
                sprite = unit.downArrowSprite;
                facingIndex = 3;
            }
        } else {
            if (yNeg != 0) {
                if (-dirY < 0.33F) {
                    sprite = unit.upArrowSprite;
                    facingIndex = 1;
                } else if (-dirY < 0.66F) {
                    sprite = unit.pellet2Sprite;
                    facingIndex = 6;
                } else {
                    sprite = unit.leftArrowSprite;
                    facingIndex = 2;
                }
            } else if (dirY < 0.33F) {
                sprite = unit.upArrowSprite;
                facingIndex = 1;
            } else if (dirY < 0.66F) {
                sprite = unit.pellet3Sprite;
                facingIndex = 7;
            } else {
                sprite = unit.downArrowSprite;
                facingIndex = 3;
            }
        }

        // When the facing is unchanged and unit.dirty is set, the running animation is kept
        // instead of being restarted every frame.
        if ((previousFacing == facingIndex) && (unit.dirty)) {
            return;
        }

        if (sprite != null) {
            unit.a(sprite);
        }
        // Walk animations loop (true), running frameCount frames at turnLimit.
        unit.animate(unit.frameCount - 1, unit.turnLimit, true);
    }

    /**
     * Run-set counterpart of selectWalkAnimation, with the same eight facing bands but ghost and
     * eyes sprites and a looping deathFrame/chaseRange animation.
     */
    private void selectMoveAnimation(float dx, float dy) {
        int xNeg = dx < 0F ? 1 : 0;
        int yNeg = dy < 0F ? 1 : 0;
        // On the first switch into run mode the facing is reset to -1, so the run sprite is always
        // applied even if the band matches the last walk facing.
        if (!directionLocked) {
            facingIndex = -1;
            directionLocked = true;
        }

        int previousFacing = facingIndex;
        n sprite = null;
        if (xNeg != 0) {
            if (yNeg != 0) {
                if (-dirY < 0.33F) {
                    sprite = unit.ghostSprite1;
                    facingIndex = 0;
                } else if (-dirY < 0.66F) {
                    sprite = unit.eyesSprite1;
                    facingIndex = 4;
                } else {
                    sprite = unit.ghostSprite4;
                    facingIndex = 2;
                }
            } else if (dirY < 0.33F) {
                sprite = unit.ghostSprite1;
                facingIndex = 0;
            } else if (dirY < 0.66F) {
                sprite = unit.eyesSprite2;
                facingIndex = 5;
            } else {
                sprite = unit.ghostSprite3;
                facingIndex = 3;
            }
        } else {
            if (yNeg != 0) {
                if (-dirY < 0.33F) {
                    sprite = unit.ghostSprite2;
                    facingIndex = 1;
                } else if (-dirY < 0.66F) {
                    sprite = unit.eyesSprite3;
                    facingIndex = 6;
                } else {
                    sprite = unit.ghostSprite4;
                    facingIndex = 2;
                }
            } else if (dirY < 0.33F) {
                sprite = unit.ghostSprite2;
                facingIndex = 1;
            } else if (dirY < 0.66F) {
                sprite = unit.eyesSprite4;
                facingIndex = 7;
            } else {
                sprite = unit.ghostSprite3;
                facingIndex = 3;
            }
        }

        if ((previousFacing == facingIndex) && (unit.dirty)) {
            return;
        }

        if (sprite != null) {
            unit.a(sprite);
        }
        unit.animate(unit.deathFrame - 1, unit.chaseRange, true);
    }

    // Routes the unit around the castle of the current screen instead of straight through it.
    private boolean assignRingPositions() {
        // Returns false without routing while heading to or sieging a castle slot. A true result
        // only means the current cell passed the checks; a ring is queued only when the unit is
        // inside the castle box.
        if (attackOrdered || retreating) {
            return false;
        }

        // Screen cells are 800 by 480 pixels; indices outside 0 to 76 are rejected before
        // MapGenerator.tiles is read.
        int cellIndex = unit.cellX + unit.cellY * MapGenerator.columns;
        if (cellIndex < 0 || cellIndex >= 77) {
            return false;
        }

        Grid cell = (Grid) MapGenerator.tiles.get(cellIndex);
        // Only cells whose Grid is dirty get a detour; in any other cell the unit walks straight.
        if (!cell.dirty) {
            return false;
        }

        // Screen cell of the move target, used later to decide whether the final goal lies beyond
        // this screen.
        int goalColumn = targetX / 800;
        int goalRow = targetY / 480;
        int goalPointX = targetX;
        int goalPointY = targetY;
        float ux = unit.posX;
        float uy = unit.posY;
        int screenLeft = unit.cellX * 800;
        int screenTop = unit.cellY * 480;
        boolean insideX;
        boolean insideY;
        // A ready cell uses a larger box (150 to 650 by 80 to 330 local pixels) than other cells
        // (180 to 620 by 100 to 310).
        if (cell.ready) {
            int localX = (int) ux - screenLeft;
            insideX = localX > 150 && localX < 650;
            int localY = (int) uy - screenTop;
            insideY = localY > 80 && localY < 330;
        } else {
            int localX = (int) ux - screenLeft;
            insideX = localX > 180 && localX < 620;
            int localY = (int) uy - screenTop;
            insideY = localY > 100 && localY < 310;
        }

        if (insideX && insideY) {
            int centerX = screenLeft + 400;
            int centerY = screenTop + 240;
            // 16 points clockwise around the castle, starting at the top left corner
            int halfHeight = cell.ready ? 200 : 180;
            int quarterHeight = cell.ready ? 100 : 90;
            ringPoints[0] = centerX - 340;
            ringPoints[1] = centerY - halfHeight;
            ringPoints[2] = centerX - 170;
            ringPoints[3] = centerY - halfHeight;
            ringPoints[4] = centerX;
            ringPoints[5] = centerY - halfHeight;
            ringPoints[6] = centerX + 170;
            ringPoints[7] = centerY - halfHeight;
            ringPoints[8] = centerX + 340;
            ringPoints[9] = centerY - halfHeight;
            ringPoints[10] = centerX + 340;
            ringPoints[11] = centerY - quarterHeight;
            ringPoints[12] = centerX + 340;
            ringPoints[13] = centerY;
            ringPoints[14] = centerX + 340;
            ringPoints[15] = centerY + quarterHeight;
            ringPoints[16] = centerX + 340;
            ringPoints[17] = centerY + halfHeight;
            ringPoints[18] = centerX + 170;
            ringPoints[19] = centerY + halfHeight;
            ringPoints[20] = centerX;
            ringPoints[21] = centerY + halfHeight;
            ringPoints[22] = centerX - 170;
            ringPoints[23] = centerY + halfHeight;
            ringPoints[24] = centerX - 340;
            ringPoints[25] = centerY + halfHeight;
            ringPoints[26] = centerX - 340;
            ringPoints[27] = centerY + quarterHeight;
            ringPoints[28] = centerX - 340;
            ringPoints[29] = centerY;
            ringPoints[30] = centerX - 340;
            ringPoints[31] = centerY - quarterHeight;

            // The nearest ring point to the unit, by Manhattan distance, becomes the entry point;
            // starting at 4096 leaves it -1 if every point is farther than that.
            int bestStartDist = 4096;
            int startPoint = -1;
            for (int point = 0; point < 16; point++) {
                int ddx = (int) unit.posX - ringPoints[point * 2];
                int ddy = (int) unit.posY - ringPoints[point * 2 + 1];
                if (ddx < 0) {
                    ddx = -ddx;
                }
                if (ddy < 0) {
                    ddy = -ddy;
                }
                int dist = ddx + ddy;
                if (dist < bestStartDist) {
                    bestStartDist = dist;
                    startPoint = point;
                }
            }

            // The nearest ring point to the move target becomes the exit point.
            int bestEndDist = 4096;
            int endPoint = -1;
            for (int point = 0; point < 16; point++) {
                int ddx = targetX - ringPoints[point * 2];
                int ddy = targetY - ringPoints[point * 2 + 1];
                if (ddx < 0) {
                    ddx = -ddx;
                }
                if (ddy < 0) {
                    ddy = -ddy;
                }
                int dist = ddx + ddy;
                if (dist < bestEndDist) {
                    bestEndDist = dist;
                    endPoint = point;
                }
            }

            if (startPoint != -1 && endPoint != -1) {
                // gap is the plain index difference, not the distance around the ring; a gap of 0
                // or 1 means no intermediate points.
                int gap = startPoint - endPoint;
                if (gap < 0) {
                    gap = -gap;
                }
                boolean backwards = false;
                // Counts the steps each way round. Example: start 14, end 2 gives 3 forward steps
                // (15, 0, 1) against 11 backward, so the walk goes forward.
                if (gap > 1) {
                    int backwardSteps = 0;
                    int forward = startPoint + 1;
                    if (forward > 15) {
                        forward = 0;
                    }
                    int backward = startPoint - 1;
                    if (backward < 0) {
                        backward = 15;
                    }
                    int forwardSteps = 0;
                    for (int k = 0; k < 16 && forward != endPoint; k++) {
                        forwardSteps++;
                        if (++forward > 15) {
                            forward = 0;
                        }
                    }
                    for (int k = 0; k < 16 && backward != endPoint; k++) {
                        backwardSteps++;
                        if (--backward < 0) {
                            backward = 15;
                        }
                    }
                    // On equal counts the forward direction is kept.
                    if (backwardSteps < forwardSteps) {
                        backwards = true;
                    }
                }

                int startX = ringPoints[startPoint * 2];
                int startY = ringPoints[startPoint * 2 + 1];
                // Each axis gets an offset of at least 15 pixels with a random sign, so units do
                // not stack on the exact ring point.
                int jitterX = Engine.random.nextInt(35);
                if (jitterX < 15) {
                    jitterX = 15;
                }
                if (Engine.random.nextInt(100) < 50) {
                    jitterX = -jitterX;
                }
                int jitterY = Engine.random.nextInt(35);
                if (jitterY < 15) {
                    jitterY = 15;
                }
                if (Engine.random.nextInt(100) < 50) {
                    jitterY = -jitterY;
                }
                // Heads for the entry point first; the waypoint queue is rebuilt from scratch
                // afterwards.
                unit.centerCursor(startX + jitterX, startY + jitterY);
                waypointCount = 0;
                waypointIndex = 0;

                // Queues the ring points strictly between entry and exit. Example: start 0, end 15
                // gives gap 15, but backward takes 0 steps, so nothing is queued and the unit goes
                // straight to 15. The shorter side has at most 7 points, so the queue holds at
                // most 9 waypoints within the 16 that fit.
                if (gap > 1) {
                    int next = startPoint + 1;
                    if (next > 15) {
                        next = 0;
                    }
                    if (backwards) {
                        next = startPoint - 1;
                        if (next < 0) {
                            next = 15;
                        }
                    }
                    for (int k = 0; k < 16 && next != endPoint; k++) {
                        pathPoints[waypointCount * 2] = ringPoints[next * 2];
                        pathPoints[waypointCount * 2 + 1] = ringPoints[next * 2 + 1];
                        waypointCount++;
                        if (!backwards) {
                            if (++next > 15) {
                                next = 0;
                            }
                        } else if (--next < 0) {
                            next = 15;
                        }
                    }
                }

                // The exit point, jittered, is queued only when it differs from the entry point.
                if (startPoint != endPoint) {
                    int endX = ringPoints[endPoint * 2];
                    int endY = ringPoints[endPoint * 2 + 1];
                    int endJitterX = Engine.random.nextInt(35);
                    if (endJitterX < 15) {
                        endJitterX = 15;
                    }
                    if (Engine.random.nextInt(100) < 50) {
                        endJitterX = -endJitterX;
                    }
                    int endJitterY = Engine.random.nextInt(35);
                    if (endJitterY < 15) {
                        endJitterY = 15;
                    }
                    if (Engine.random.nextInt(100) < 50) {
                        endJitterY = -endJitterY;
                    }
                    pathPoints[waypointCount * 2] = endX + endJitterX;
                    pathPoints[waypointCount * 2 + 1] = endY + endJitterY;
                    waypointCount++;
                }

                // When the target lies in another screen cell, the jittered target itself is
                // queued last; otherwise the ring ends at the exit point and state 1 heads back
                // toward the target once the queue empties.
                if (goalColumn != unit.cellX || goalRow != unit.cellY) {
                    pathPoints[waypointCount * 2] = goalPointX;
                    pathPoints[waypointCount * 2 + 1] = goalPointY;
                    int goalJitterX = Engine.random.nextInt(35);
                    if (goalJitterX < 15) {
                        goalJitterX = 15;
                    }
                    if (Engine.random.nextInt(100) < 50) {
                        goalJitterX = -goalJitterX;
                    }
                    int goalJitterY = Engine.random.nextInt(35);
                    if (goalJitterY < 15) {
                        goalJitterY = 15;
                    }
                    if (Engine.random.nextInt(100) < 50) {
                        goalJitterY = -goalJitterY;
                    }
                    pathPoints[waypointCount * 2] += goalJitterX;
                    pathPoints[waypointCount * 2 + 1] += goalJitterY;
                    waypointCount++;
                }
            }
        }
        return true;
    }

    /**
     * Lets a cleric that is not mid-animation pick one wounded soldier to heal once its cooldown
     * has run out; on success it starts the heal animation and enters state 4.
     */
    private boolean findNearbyTarget() {
        if (!unit.cleric) {
            return false;
        }

        if (unit.dirty) {
            return false;
        }

        // Cooldown: nextActionDelay ms since lastActionTimeMs, both refreshed here and in the
        // initial setState.
        if (Engine.time - lastActionTimeMs <= nextActionDelay) {
            return false;
        }

        PathWalker[] soldiers = ArmyManager.soldiers;
        float ux = unit.posX;
        float uy = unit.posY;
        PathWalker bestTarget = null;
        int bestScore = 0;

        // Candidates are visible, alive, non-cleric soldiers that either have nearby enemies or
        // are fighting.
        for (PathWalker candidate : soldiers) {
            UnitAi candidateAi = candidate.cursor;
            if (!candidate.visible) {
                continue;
            }
            if (candidateAi.state == 3) {
                continue;
            }
            if (candidate.cleric) {
                continue;
            }
            if ((candidateAi.nearbyEnemies != 0) || (candidateAi.state == 2)) {
                if (candidate.maxSpeed < 100) {
                    float ddx = candidate.posX - ux;
                    float ddy = candidate.posY - uy;
                    if (ddx < 0F) {
                        ddx = -ddx;
                    }
                    if (ddy < 0F) {
                        ddy = -ddy;
                    }
                    // Only soldiers within 676 pixels Manhattan distance and below 100 maxSpeed
                    // qualify.
                    if (ddx + ddy < 676F) {
                        // Lower maxSpeed scores higher. Example: soldiers at 40 and 25 score 60
                        // and 75, so the one at 25 is healed.
                        int score = 100 - candidate.maxSpeed;
                        if (score > bestScore) {
                            bestScore = score;
                            bestTarget = candidate;
                        }
                    }
                }
            }
        }

        if (bestTarget == null) {
            return false;
        }

        // Arms the once-per-cast sound and effect for state 4.
        hitApplied = false;
        soundApplied = false;

        // The target is snapshotted here; state 4 later uses these values for the flash position.
        retreatTarget = bestTarget;
        savedX = bestTarget.posX;
        savedY = bestTarget.posY;
        savedWidth = bestTarget.getWidth();
        savedHeight = bestTarget.getHeight();
        float tX = savedX;
        float tY = savedY;
        float tW = savedWidth;
        float tH = savedHeight;
        // Direction from the cleric's top-left corner to the target's, as position minus half of
        // size.
        float originX = unit.posX - unit.getWidth() / 2F;
        float originY = unit.posY - unit.getHeight() / 2F;
        float relX = tX - tW / 2F - originX;
        float relY = tY - tH / 2F - originY;
        // The y share of the distance; as in the walk selector, 0.33 and 0.66 split each
        // half-plane into three bands.
        float dirNorm = relY / MathUtil.sqrt((int) (relX * relX + relY * relY));
        int xNeg = relX < 0F ? 1 : 0;
        int yNeg = relY < 0F ? 1 : 0;
        n aimSprite = null;
        if (xNeg != 0) {
            if (yNeg != 0) {
                if (-dirNorm < 0.33F) {
                    aimSprite = unit.healTex0;
                    facingIndex = 0;
                } else if (-dirNorm < 0.66F) {
                    aimSprite = unit.healTex4;
                    facingIndex = 4;
                } else {
                    aimSprite = unit.healTex3;
                    facingIndex = 2;
                }
            } else if (dirNorm < 0.33F) {
                aimSprite = unit.healTex0;
                facingIndex = 0;
            } else if (dirNorm < 0.66F) {
                aimSprite = unit.healTex5;
                facingIndex = 5;
            } else {
                aimSprite = unit.healTex2;
                facingIndex = 3;
            }
        } else {
            if (yNeg != 0) {
                if (-dirNorm < 0.33F) {
                    aimSprite = unit.healTex1;
                    facingIndex = 1;
                } else if (-dirNorm < 0.66F) {
                    aimSprite = unit.healTex6;
                    facingIndex = 6;
                } else {
                    aimSprite = unit.healTex3;
                    facingIndex = 2;
                }
            } else if (dirNorm < 0.33F) {
                aimSprite = unit.healTex1;
                facingIndex = 1;
            } else if (dirNorm < 0.66F) {
                aimSprite = unit.healTex7;
                facingIndex = 7;
            } else {
                aimSprite = unit.healTex2;
                facingIndex = 3;
            }
        }
        if (aimSprite != null) {
            unit.a(aimSprite);
        }
        // The heal animation does not loop; state 4 waits for unit.dirty to clear before returning
        // to 0.
        int stateRange = unit.stateRange;
        unit.animate(unit.healFrames - 1, stateRange, false);
        setState(4);
        // Example: a draw of 3 from nextInt(10) gives (10 + 3) * 1000 = 13000 ms before the next
        // heal.
        nextActionDelay = ((baseRetargetSeconds + Engine.random.nextInt(randomRetargetSeconds)) * 1000);
        lastActionTimeMs = Engine.time;
        return true;
    }

    /**
     * Refuses when a retarget move is pending, a target is held, the unit is not near the enemy
     * base, or it is on side 3.
     */
    private boolean claimFreeSlot() {
        if (unit.retargetDelayFlag || targetIndex != -1 || !nearEnemyBase || unit.startX == 3) {
            return false;
        }

        if (attackOrdered || retreating) {
            return false;
        }

        // A queued ring detour takes priority over claiming a slot.
        if (waypointCount > 0) {
            return false;
        }

        // Side 0 attacks the tile at MapGenerator.sprites index 3 and side 1 the tile at index 0;
        // a castle at zero health offers no slots.
        Tile tile = null;
        if (unit.startX == 0) {
            tile = (Tile) MapGenerator.sprites.get(3);
        } else if (unit.startX == 1) {
            tile = (Tile) MapGenerator.sprites.get(0);
        }

        if (tile.health <= 0) {
            return false;
        }

        float ux = unit.posX;
        float uy = unit.posY;
        int bestSlot = -1;
        float bestDist = 4096F;

        // Finds the nearest unfilled of the tile's 128 slot positions by Manhattan distance; the
        // result is used only to choose a band of 32.
        for (int i = 0; i < 128; i++) {
            if (tile.filled[i]) {
                continue;
            }
            float dx = ux - tile.xs[i];
            if (dx < 0F) {
                dx = -dx;
            }
            float dy = uy - tile.ys[i];
            if (dy < 0F) {
                dy = -dy;
            }
            float manhattan = dx + dy;
            if (manhattan < bestDist) {
                bestDist = manhattan;
                bestSlot = i;
            }
        }

        // A random slot inside the nearest one's band of 32 replaces it; draws below the band
        // start are raised to the band start.
        if (bestSlot < 32) {
            bestSlot = Engine.random.nextInt(32);
            if (tile.filled[bestSlot]) {
                // A filled draw moves forward and wraps within the band. Example: 30 and 31 filled
                // and 0 free in band 0: 31 is checked, then 0 is taken.
                int next = bestSlot + 1;
                for (int k = 0; k < 32 && tile.filled[next]; k++) {
                    next++;
                    if (next >= 32) {
                        next = 0;
                    }
                }
                bestSlot = next;
            }
        } else if (bestSlot < 64) {
            bestSlot = Engine.random.nextInt(64);
            if (bestSlot < 32) {
                bestSlot = 32;
            }
            if (tile.filled[bestSlot]) {
                int next = bestSlot + 1;
                for (int k = 0; k < 32 && tile.filled[next]; k++) {
                    next++;
                    if (next >= 64) {
                        next = 32;
                    }
                }
                bestSlot = next;
            }
        } else if (bestSlot < 96) {
            bestSlot = Engine.random.nextInt(96);
            if (bestSlot < 64) {
                bestSlot = 64;
            }
            if (tile.filled[bestSlot]) {
                int next = bestSlot + 1;
                for (int k = 0; k < 32 && tile.filled[next]; k++) {
                    next++;
                    if (next >= 96) {
                        next = 64;
                    }
                }
                bestSlot = next;
            }
        } else if (bestSlot < 128) {
            bestSlot = Engine.random.nextInt(128);
            if (bestSlot < 96) {
                bestSlot = 96;
            }
            if (tile.filled[bestSlot]) {
                int next = bestSlot == 127 ? 96 : bestSlot + 1;
                for (int k = 0; k < 32 && tile.filled[next]; k++) {
                    next++;
                    if (next >= 128) {
                        next = 96;
                    }
                }
                bestSlot = next;
            }
        }

        // Commits the claim: the unit heads for the slot, the slot is marked filled and its index
        // is kept for release in setState.
        unit.centerCursor(tile.xs[bestSlot], tile.ys[bestSlot]);
        attackOrdered = true;
        tile.filled[bestSlot] = true;
        soldierSlot = bestSlot;
        return true;
    }

    /**
     * Re-aims the unit at a point offset from its target. It returns true only when a direct move
     * was started or deferred in the same row or column; otherwise it delegates to moveToTile and
     * returns false.
     */
    private boolean approachTarget() {
        if (targetIndex == -1) {
            return false;
        }

        // Chasing a unit cancels any walk toward a castle slot.
        attackOrdered = false;
        // Throttled to one re-aim per second; while throttled it returns false.
        if (Engine.time - unit.cursor.lastApproachTime < 1000L) {
            return false;
        }

        unit.cursor.lastApproachTime = Engine.time;

        PathWalker target = (PathWalker) EntityPool.entities.get(targetIndex);
        int tx = (int) target.posX;
        int ty = (int) target.posY;
        int destX;
        int destY;

        // Each axis offset is nextInt(70) raised to at least 40, with a random sign. Example: a
        // draw of 22 becomes 40, and 55 stays 55.
        if (!offsetSet) {
            int rx = Engine.random.nextInt(maxOffset);
            int ry = Engine.random.nextInt(maxOffset);
            if (rx < minOffset) {
                rx = minOffset;
            }
            if (ry < minOffset) {
                ry = minOffset;
            }
            int sx = Engine.random.nextInt(100) < 50 ? -rx : rx;
            int sy = Engine.random.nextInt(100) < 50 ? -ry : ry;
            targetOffsetX = sx;
            targetOffsetY = sy;
            // When the target is also offset toward this unit and both offsets are negative on an
            // axis, this side flips positive so the two do not meet at the same corner.
            if (target.cursor.offsetSet) {
                if (targetOffsetX < 0 && target.cursor.targetOffsetX < 0) {
                    targetOffsetX = -targetOffsetX;
                }
                if (targetOffsetY < 0 && target.cursor.targetOffsetY < 0) {
                    targetOffsetY = -targetOffsetY;
                }
            }
            destX = tx + targetOffsetX;
            destY = ty + targetOffsetY;
            offsetSet = true;
            lastTarget = targetIndex;
        } else {
            destX = tx + targetOffsetX;
            destY = ty + targetOffsetY;
        }

        // Sharing a screen row or column counts as reachable directly. Pending ring waypoints
        // clear offsetSet instead, so the next approach rolls a new offset.
        if (unit.cellX == target.cellX || unit.cellY == target.cellY) {
            if (waypointCount == 0) {
                moveTo(destX, destY);
            } else {
                offsetSet = false;
            }
            return true;
        }

        // Otherwise the move goes through moveToTile; returning false lets state 1 keep any route.
        unit.moveToTile(destX, destY, true);
        return false;
    }

    /**
     * Faces the target, or the screen centre when sieging without a target, and starts one
     * non-looping attack animation. Each call is one swing.
     */
    private void faceTarget() {
        if (targetIndex == -1 && !retreating) {
            return;
        }
        float tdx = 0F;
        float tdy = 0F;
        if (targetIndex != -1) {
            PathWalker target = (PathWalker) EntityPool.entities.get(targetIndex);
            // When either side is a monster (startX 3), that side's size is taken as 64 by 64
            // instead of its reported size.
            if (target.startX == 3 || unit.startX == 3) {
                float uh = unit.getWidth();
                float uv = unit.getHeight();
                float th = target.getWidth();
                float tv = target.getHeight();
                if (target.startX == 3) {
                    th = 64F;
                    tv = 64F;
                } else {
                    uv = 64F;
                    uh = 64F;
                }
                float tl = target.posX - th / 2F;
                float tt = target.posY - tv / 2F;
                float ul = unit.posX - uh / 2F;
                float ut = unit.posY - uv / 2F;
                tdx = tl - ul;
                tdy = tt - ut;
            } else {
                float tl = target.posX - target.getWidth() / 2F;
                float tt = target.posY - target.getHeight() / 2F;
                float ul = unit.posX - unit.getWidth() / 2F;
                float ut = unit.posY - unit.getHeight() / 2F;
                tdx = tl - ul;
                tdy = tt - ut;
            }
        } else {
            // While sieging, the swing aims at the centre of the unit's current screen cell.
            float cx = unit.cellX * 800 + 400;
            float cy = unit.cellY * 480 + 240;
            tdx = cx - unit.posX;
            tdy = cy - unit.posY;
        }
        // Same three-band split of each half-plane as the movement selectors, using the scared,
        // fruit, bonus, ready and gameOver sprites.
        float dirNorm = tdy / MathUtil.sqrt((int) (tdx * tdx + tdy * tdy));
        int xNeg = tdx < 0F ? 1 : 0;
        int yNeg = tdy < 0F ? 1 : 0;
        n faceSprite = null;
        if (xNeg != 0) {
            if (yNeg != 0) {
                if (-dirNorm < 0.33F) {
                    faceSprite = unit.scaredSprite1;
                    facingIndex = 0;
                } else if (-dirNorm < 0.66F) {
                    faceSprite = unit.fruitSprite;
                    facingIndex = 4;
                } else {
                    faceSprite = unit.scaredSprite4;
                    facingIndex = 2;
                }
            } else if (dirNorm < 0.33F) {
                faceSprite = unit.scaredSprite1;
                facingIndex = 0;
            } else if (dirNorm < 0.66F) {
                faceSprite = unit.bonusSprite;
                facingIndex = 5;
            } else {
                faceSprite = unit.scaredSprite3;
                facingIndex = 3;
            }
        } else {
            if (yNeg != 0) {
                if (-dirNorm < 0.33F) {
                    faceSprite = unit.scaredSprite2;
                    facingIndex = 1;
                } else if (-dirNorm < 0.66F) {
                    faceSprite = unit.readySprite;
                    facingIndex = 6;
                } else {
                    faceSprite = unit.scaredSprite4;
                    facingIndex = 2;
                }
            } else if (dirNorm < 0.33F) {
                faceSprite = unit.scaredSprite2;
                facingIndex = 1;
            } else if (dirNorm < 0.66F) {
                faceSprite = unit.gameOverSprite;
                facingIndex = 7;
            } else {
                faceSprite = unit.scaredSprite3;
                facingIndex = 3;
            }
        }

        if (faceSprite != null) {
            unit.a(faceSprite);
        }
        // Non-hero units (startY -1) get their swing delay shortened by tavernAttackSpeed: side 0
        // once barracks are unlocked, side 1 once the tavern is.
        int cooldown = unit.scatterDelay;
        if (unit.startY == -1) {
            if (UpgradeManager.barracksUnlocked && unit.startX == 0) {
                cooldown -= UpgradeManager.tavernAttackSpeed;
            } else if (UpgradeManager.tavernUnlocked && unit.startX == 1) {
                cooldown -= UpgradeManager.tavernAttackSpeed;
            }
        }
        unit.animate(unit.attackFrames - 1, cooldown, false);
    }

    /**
     * Called once per frame. The labelled block lets any state leave early with break; the icon
     * updates after the block then run for every state except 3.
     */
    public final void update() {
        stateMachine:
        {
            // State 0: claiming a castle slot takes priority over everything else for this tick.
            if (state == 0) {
                if (!claimFreeSlot()) {
                    if (Engine.time - lastActionTime > idleDuration && !unit.moving && !unit.dirty) {
                        // Every 10 to 19 seconds, while neither moving nor animating, one of eight
                        // idle poses is picked at random.
                        idleSeconds = Engine.random.nextInt(10);
                        idleDuration = (10L + idleSeconds) * 1000L;
                        lastActionTime = Engine.time;
                        int choice = Engine.random.nextInt(8);
                        n chosen = null;
                        if (choice == 0) {
                            chosen = unit.middleSprite;
                        } else if (choice == 1) {
                            chosen = unit.middleRightSprite;
                        } else if (choice == 2) {
                            chosen = unit.bottomLeftSprite;
                        } else if (choice == 3) {
                            chosen = unit.bottomCenterSprite;
                        } else if (choice == 4) {
                            chosen = unit.topLeftSprite;
                        } else if (choice == 5) {
                            chosen = unit.topCenterSprite;
                        } else if (choice == 6) {
                            chosen = unit.middleLeftSprite;
                        } else if (choice == 7) {
                            chosen = unit.walkTex6;
                        }
                        unit.a(chosen);
                        unit.animate(unit.walkFrames - 1, unit.frameDelay, false);
                    } else if (!unit.dirty) {
                        lostTarget = false;
                    }
                    // Every idle tick tries, in order, to re-approach a held target, to start a
                    // heal, and to route round a castle.
                    approachTarget();
                    findNearbyTarget();
                    assignRingPositions();
                }
            } else if (state == 1) {
                // The delayed loop start set up by setState(1) fires once; it still respects the
                // global cap and plays only on screen.
                if (soundPending && Engine.time - soundStartTime > soundDelay) {
                    if (MainActivity.featureEnabled && !Engine.gameEnded && activeSoundCount < maxActiveSounds && loopSound == null && unit.onScreen && !unit.bC) {
                        // nextFloat() + 0.1 is capped at 0.2, so the volume is 0.2 unless the draw
                        // is below 0.1.
                        float volume = Engine.random.nextFloat() + 0.1F;
                        if (volume > 0.2F) {
                            volume = 0.2F;
                        }
                        soundVolume = volume;
                        loopSound = SoundBank.soldierRunningSound.play(soundVolume);
                        if (loopSound != null) {
                            activeSoundCount++;
                        }
                    }
                    soundPending = false;
                }
                // Leaving the screen, unit.bC being set, or the game ending stops the loop and
                // frees its place in the shared count.
                if (!unit.onScreen || unit.bC || Engine.gameEnded) {
                    if (loopSound != null) {
                        loopSound.stop();
                        loopSound = null;
                        loudApplied = false;
                        activeSoundCount--;
                        if (activeSoundCount < 0) {
                            activeSoundCount = 0;
                        }
                    }
                } else {
                    // While on screen, a free place under the cap starts a loop straight away,
                    // without waiting for the delayed start.
                    if (MainActivity.featureEnabled && activeSoundCount < maxActiveSounds && loopSound == null) {
                        float volume = Engine.random.nextFloat() + 0.1F;
                        if (volume > 0.2F) {
                            volume = 0.2F;
                        }
                        soundVolume = volume;
                        loopSound = SoundBank.soldierRunningSound.play(soundVolume);
                        if (loopSound != null) {
                            activeSoundCount++;
                        }
                    }
                    // The rate follows directionLocked: loopVolume on entering run mode,
                    // quietVolume on returning to walk mode; loudApplied stops it being set every
                    // frame.
                    if (loopSound != null) {
                        if (directionLocked && !loudApplied) {
                            loopSound.setRate(loopVolume);
                            loudApplied = true;
                        } else if (!directionLocked && loudApplied) {
                            loopSound.setRate(quietVolume);
                            loudApplied = false;
                        }
                    }
                }
                // Route-following branch: the step, the cell update and the arrival checks all
                // happen before any re-aim.
                if (path != null) {
                    if (!(attackOrdered) && targetIndex == -1 && pauseTicks == 0 && path == null) {
                        float speed = unit.turnChance;
                        if (UpgradeManager.templeUnlocked && unit.startX == 0) {
                            speed += UpgradeManager.churchSpeedBonus;
                        } else if (UpgradeManager.blacksmithUnlocked && unit.startX == 1) {
                            speed += UpgradeManager.churchSpeedBonus;
                        }
                        unit.posX += dirX * (Engine.deltaTime * speed);
                        unit.posY += dirY * (Engine.deltaTime * speed);
                        if (directionLocked) {
                            selectWalkAnimation(dirX, dirY);
                        }
                    } else {
                        // Run speed is scatterChance, or fleeChance once maxSpeed is 33 or less,
                        // plus churchSpeedBonus for side 0 with the temple or side 1 with the
                        // blacksmith.
                        float speedValue = unit.scatterChance;
                        if (unit.maxSpeed <= 33) {
                            speedValue = unit.fleeChance;
                        }
                        if (UpgradeManager.templeUnlocked && unit.startX == 0) {
                            speedValue += UpgradeManager.churchSpeedBonus;
                        } else if (UpgradeManager.blacksmithUnlocked && unit.startX == 1) {
                            speedValue += UpgradeManager.churchSpeedBonus;
                        }
                        unit.posX += dirX * (Engine.deltaTime * speedValue);
                        unit.posY += dirY * (Engine.deltaTime * speedValue);
                        if (!directionLocked) {
                            selectMoveAnimation(dirX, dirY);
                        }
                    }
                    // The cell is recomputed from the new position each step; the route and ring
                    // logic compare against it.
                    unit.cellX = (int) unit.posX / 800;
                    unit.cellY = (int) unit.posY / 480;
                    float dx = unit.posX - (float) targetX;
                    float dy = unit.posY - (float) targetY;
                    float manhattan = (dx < 0F ? -dx : dx) + (dy < 0F ? -dy : dy);
                    int moved = 0;
                    // Reaching the route's goal cell ends the route and sends the unit to the
                    // fallback point.
                    if (unit.cellX == routeX && unit.cellY == routeY) {
                        path = null;
                        routeX = -1;
                        routeY = -1;
                        pathIndex = -1;
                        int goalX2 = fallbackX;
                        int goalY2 = fallbackY;
                        unit.centerCursor(goalX2, goalY2);
                        moved = 0;
                    } else if (manhattan < 36F) {
                        int prevIndex = pathIndex;
                        if (waypointCount > 0) {
                            int wpIdx = waypointIndex * 2;
                            unit.centerCursor(pathPoints[wpIdx], pathPoints[wpIdx + 1]);
                            waypointIndex++;
                            if (waypointIndex >= waypointCount) {
                                waypointCount = 0;
                            }
                            moved = 1;
                        } else {
                            // The previous index is kept so that moveToNeighbour can choose which
                            // side of the next vertex to enter from.
                            if (pathDirection == 0) {
                                pathIndex++;
                            } else {
                                pathIndex--;
                            }
                            // Running off either end of the route ends it and sends the unit to
                            // the fallback point.
                            if (!moveToNeighbour(pathIndex, prevIndex)) {
                                path = null;
                                routeX = -1;
                                routeY = -1;
                                pathIndex = -1;
                                int goalX2 = fallbackX;
                                int goalY2 = fallbackY;
                                unit.centerCursor(goalX2, goalY2);
                            }
                            moved = 0;
                        }
                    }

                    // A direct approach to a target in the same row or column replaces the route.
                    if (approachTarget()) {
                        path = null;
                        routeX = -1;
                        routeY = -1;
                        pathIndex = -1;
                    } else if (unit.startX == 3 && unit.cursor.targetIndex == -1) {
                        if (!WaveManager.lockedTargets) {
                            setState(0);
                            break stateMachine;
                        }
                    }

                    // Claiming a castle slot also replaces the route.
                    if (claimFreeSlot()) {
                        path = null;
                        routeX = -1;
                        routeY = -1;
                        pathIndex = -1;
                    }
                    // A detour is considered only when no waypoint is queued and none was just
                    // taken.
                    if (waypointCount == 0 && moved == 0) {
                        assignRingPositions();
                    }
                } else {
                    // Direct-move branch: walk speed is turnChance plus the same upgrade bonus,
                    // used only when not engaged, not paused and not in run mode.
                    if (!(attackOrdered) && targetIndex == -1 && pauseTicks == 0 && !directionLocked) {
                        float speed = unit.turnChance;
                        if (UpgradeManager.templeUnlocked && unit.startX == 0) {
                            speed += UpgradeManager.churchSpeedBonus;
                        } else if (UpgradeManager.blacksmithUnlocked && unit.startX == 1) {
                            speed += UpgradeManager.churchSpeedBonus;
                        }
                        unit.posX += dirX * (Engine.deltaTime * speed);
                        unit.posY += dirY * (Engine.deltaTime * speed);
                        if (directionLocked) {
                            selectWalkAnimation(dirX, dirY);
                        }
                    } else {
                        float speedValue = unit.scatterChance;
                        if (unit.maxSpeed <= 33) {
                            speedValue = unit.fleeChance;
                        }
                        if (UpgradeManager.templeUnlocked && unit.startX == 0) {
                            speedValue += UpgradeManager.churchSpeedBonus;
                        } else if (UpgradeManager.blacksmithUnlocked && unit.startX == 1) {
                            speedValue += UpgradeManager.churchSpeedBonus;
                        }
                        unit.posX += dirX * (Engine.deltaTime * speedValue);
                        unit.posY += dirY * (Engine.deltaTime * speedValue);
                        if (!directionLocked) {
                            selectMoveAnimation(dirX, dirY);
                        }
                    }
                    unit.cellX = (int) unit.posX / 800;
                    unit.cellY = (int) unit.posY / 480;
                    float dx = unit.posX - (float) targetX;
                    float dy = unit.posY - (float) targetY;
                    float manhattan = (dy < 0F ? -dy : dy) + (dx < 0F ? -dx : dx);
                    int reachedTarget = 0;
                    // Contact is measured between top-left corners, with the same 64-pixel
                    // substitute for monsters that faceTarget uses.
                    if (targetIndex != -1 && !attackOrdered) {
                        PathWalker target = (PathWalker) EntityPool.entities.get(targetIndex);
                        float tdx = 0F;
                        float tdy = 0F;
                        if (target.startX == 3 || unit.startX == 3) {
                            float uh = unit.getWidth();
                            float uv = unit.getHeight();
                            float th = target.getWidth();
                            float tv = target.getHeight();
                            if (target.startX == 3) {
                                tv = 64F;
                                th = 64F;
                            } else {
                                uh = 64F;
                                uv = 64F;
                            }
                            float tl = target.posX - th / 2F;
                            float tt = target.posY - tv / 2F;
                            float ul = unit.posX - uh / 2F;
                            float ut = unit.posY - uv / 2F;
                            tdx = ul - tl;
                            tdy = ut - tt;
                        } else {
                            float tl = target.posX - target.getWidth() / 2F;
                            float tt = target.posY - target.getHeight() / 2F;
                            float ul = unit.posX - unit.getWidth() / 2F;
                            float ut = unit.posY - unit.getHeight() / 2F;
                            tdx = ul - tl;
                            tdy = ut - tt;
                        }
                        float ndx = tdx < 0F ? -tdx : tdx;
                        float ndy = tdy < 0F ? -tdy : tdy;
                        // Within 36 pixels the offset is cleared and the phase reset, and
                        // manhattan is forced to 0 so the arrival branch below always runs.
                        if (ndy + ndx <= 36F) {
                            targetOffsetX = 0;
                            targetOffsetY = 0;
                            unit.dirty = false;
                            unit.phase = 0;
                            reachedTarget = 1;
                            manhattan = 0F;
                        }
                        // A unit with an owner gives up and returns to state 0 once its target is
                        // in a different screen cell.
                        if (owner != -1 && (unit.cellX != target.cellX || unit.cellY != target.cellY)) {
                            setState(0);
                            break stateMachine;
                        }
                    }
                    int moved = 0;
                    if (manhattan < 36F) {
                        // A free walk arriving at a point takes the next queued waypoint, or
                        // returns to state 0 when the queue is empty.
                        if (targetIndex == -1 && !attackOrdered) {
                            if (waypointCount > 0) {
                                int wpIdx = waypointIndex * 2;
                                unit.centerCursor(pathPoints[wpIdx], pathPoints[wpIdx + 1]);
                                waypointIndex++;
                                if (waypointIndex >= waypointCount) {
                                    waypointCount = 0;
                                }
                                moved = 1;
                            } else {
                                setState(0);
                                moved = 0;
                            }
                        } else if (waypointCount > 0 && reachedTarget == 0) {
                            int wpIdx = waypointIndex * 2;
                            unit.centerCursor(pathPoints[wpIdx], pathPoints[wpIdx + 1]);
                            waypointIndex++;
                            if (waypointIndex >= waypointCount) {
                                waypointCount = 0;
                            }
                            moved = 1;
                        } else {
                            // Arriving at a claimed castle slot turns attackOrdered into
                            // retreating, so the fight state hits the castle tile.
                            if (attackOrdered) {
                                retreating = true;
                                attackOrdered = false;
                            }
                            setState(2);
                            moved = 0;
                        }
                    } else {
                        // Not there yet: re-aim at the target, let monsters without targets stand
                        // down, and claim a castle slot if one is offered.
                        approachTarget();
                        if (unit.startX == 3 && unit.cursor.targetIndex == -1) {
                            if (!WaveManager.lockedTargets) {
                                setState(0);
                                break stateMachine;
                            }
                        }
                        if (claimFreeSlot()) {
                            break stateMachine;
                        }
                        moved = 0;
                    }
                    if (waypointCount == 0 && moved == 0) {
                        assignRingPositions();
                    }
                }
            } else if (state == 2) {
                // State 2. stay starts true when there is neither a target nor a siege; any reason
                // below to disengage also sets it.
                boolean stay = (targetIndex == -1 && !retreating);
                PathWalker target = null;
                if (!stay && targetIndex != -1) {
                    target = (PathWalker) EntityPool.entities.get(targetIndex);
                    // A target that is invisible or already in state 3 is given up.
                    if (!target.visible || target.cursor.state == 3) {
                        stay = true;
                    }
                    float tdx = 0F;
                    float tdy = 0F;
                    if (target.startX == 3 || unit.startX == 3) {
                        float uh = unit.getWidth();
                        float uv = unit.getHeight();
                        float th = target.getWidth();
                        float tv = target.getHeight();
                        if (target.startX == 3) {
                            tv = 64F;
                            th = 64F;
                        } else {
                            uh = 64F;
                            uv = 64F;
                        }
                        float tl = target.posX - th / 2F;
                        float tt = target.posY - tv / 2F;
                        float ul = unit.posX - uh / 2F;
                        float ut = unit.posY - uv / 2F;
                        tdx = ul - tl;
                        tdy = ut - tt;
                    } else {
                        float tl = target.posX - target.getWidth() / 2F;
                        float tt = target.posY - target.getHeight() / 2F;
                        float ul = unit.posX - unit.getWidth() / 2F;
                        float ut = unit.posY - unit.getHeight() / 2F;
                        tdx = tl - ul;
                        tdy = tt - ut;
                    }
                    float ndx = tdx < 0F ? -tdx : tdx;
                    float ndy = tdy < 0F ? -tdy : tdy;
                    float manhattan = ndy + ndx;
                    // Moving more than 48 pixels apart ends the fight and clears unit.dirty, so
                    // the disengage below runs on this tick.
                    if (manhattan > 48F) {
                        unit.dirty = false;
                        stay = true;
                    }
                    // While WaveManager.lockedTargets is set, side 0 and monsters do not fight
                    // each other.
                    if (WaveManager.lockedTargets) {
                        if (unit.startX == 0 && target.startX == 3) {
                            unit.dirty = false;
                            stay = true;
                        } else if (unit.startX == 3 && target.startX == 0) {
                            unit.dirty = false;
                            stay = true;
                        }
                    }
                }

                // Disengages only between animations: the target's attacker count drops, the
                // target fields are cleared, side 0's follower sprite is unlocked, and the unit
                // returns to state 0.
                if (stay && !(unit.dirty)) {
                    if (target != null && target.cursor.engagedCount > 0) {
                        target.cursor.engagedCount = target.cursor.engagedCount - 1;
                    }
                    targetIndex = -1;
                    targetRole = -1;
                    targetDistance = 4096F;
                    offsetSet = false;
                    lastTarget = -1;
                    if (unit.startX == 0) {
                        ((FollowerSprite) SpriteManager.sprites.get(unit.state)).locked = false;
                    }
                    setState(0);
                    break stateMachine;
                }

                // Clerics may leave the fight to heal; when they do, any swing pause is dropped.
                if (findNearbyTarget()) {
                    waitingForCooldown = false;
                    break stateMachine;
                }

                // Between swings, the unit waits pauseDuration ms (0 to 3000) from pauseStartTime
                // before doing anything else.
                if (waitingForCooldown) {
                    if (Engine.time - pauseStartTime <= pauseDuration) {
                        break stateMachine;
                    }
                    waitingForCooldown = false;
                }

                // Once the retarget delay (3 to 8 s) has passed, the unit may step to a new point
                // around a live target.
                if (!retreating && target != null && retargetPending && !unit.dirty && Engine.time - retargetTime > retargetDelay) {
                    // Owned units use offsets of 30 to 50 pixels, others 40 to 65, with draws
                    // raised to the minimum.
                    int minRange = owner != -1 ? 30 : 40;
                    int maxRange = owner != -1 ? 50 : 65;
                    int rx = Engine.random.nextInt(maxRange);
                    int ry = Engine.random.nextInt(maxRange);
                    if (rx < minRange) {
                        rx = minRange;
                    }
                    if (ry < minRange) {
                        ry = minRange;
                    }
                    // At most one axis is negated: x with chance one half, otherwise y with chance
                    // one half, so the point is never diagonal up-left of the target.
                    if (Engine.random.nextInt(100) < 50) {
                        rx = -rx;
                    } else if (Engine.random.nextInt(100) < 50) {
                        ry = -ry;
                    }
                    int candX = rx + (int) target.posX;
                    int candY = (int) target.posY + ry;
                    // The candidate must lie inside the 5120-pixel world and in a cell whose Grid
                    // is marked won; otherwise the unit keeps fighting.
                    boolean inBounds = candX < 5120 && candY < 5120 && candX > 0 && candY > 0;
                    int cellIndex = candX / 800 + candY / 480 * MapGenerator.columns;
                    Grid cell = (Grid) MapGenerator.tiles.get(cellIndex);
                    if (inBounds && cell.won) {
                        if (target != null && target.cursor.engagedCount > 0) {
                            target.cursor.engagedCount = target.cursor.engagedCount - 1;
                        }
                        targetIndex = -1;
                        targetRole = -1;
                        targetDistance = 4096F;
                        offsetSet = false;
                        lastTarget = -1;
                        unit.retargetDelayFlag = true;
                        unit.repositioned = true;
                        unit.centerCursor(candX, candY);
                        break stateMachine;
                    }
                }

                // One random swing sound per swing, at phase 9, at a rate of 0.5 to 2.0 and a
                // volume of at most 0.5.
                if (!specialSoundPlayed && !stay && !lostTarget && unit.phase == 9 && unit.onScreen && MainActivity.featureEnabled && !Engine.gameEnded) {
                    int pick = Engine.random.nextInt(3);
                    SoundEffect effect = SoundBank.attackSwordSounds[pick].play();
                    if (effect != null) {
                        effect.setRate((float) (Math.random() * 1.5) + 0.5F);
                        float volume = Engine.random.nextFloat() + 0.05F;
                        if (volume > 0.5F) {
                            volume = 0.5F;
                        }
                        effect.setVolume(volume);
                        specialSoundPlayed = true;
                    }
                }

                // The hit roll happens once per swing, when the phase reaches stateThreshold, and
                // only if this unit was not struck during the swing.
                if (!stay && !lostTarget && unit.phase == stateThreshold && !bonusRolled) {
                    bonusRolled = true;
                    int baseChance = 50;
                    // Target defence lowers the hit chance: upgrades for non-hero attackers,
                    // maxGold if the target is battle hardened, and a hero target's stateIndex.
                    if (targetIndex != -1) {
                        if (unit.startY == -1) {
                            if (target.startX == 0) {
                                baseChance = 50 - UpgradeManager.goldBonus;
                            } else if (unit.startX == 1) {
                                baseChance = 50 - UpgradeManager.goldIncome;
                            }
                        }
                        if (target.cursor.battleHardened) {
                            baseChance -= UpgradeManager.maxGold;
                        }
                        if (target.startY != -1) {
                            baseChance -= target.stateIndex;
                        }
                    }
                    // Attacker bonuses raise the hit chance. Example: base 50, woodBonus 5 and a
                    // hardened target with maxGold 10 give 45, so a hit needs nextInt(100) < 45.
                    if (unit.startY == -1) {
                        if (unit.startX == 0) {
                            baseChance += UpgradeManager.woodBonus;
                        } else if (unit.startX == 1) {
                            baseChance += UpgradeManager.woodIncome;
                        }
                    }
                    if (battleHardened) {
                        baseChance += UpgradeManager.maxWood;
                    }
                    if (unit.startY != -1) {
                        baseChance += unit.nextState;
                    }
                    boolean struck = false;
                    if (Engine.random.nextInt(100) < baseChance) {
                        if (target != null && unit.startX == 0) {
                            // For side 0 the hit counter is UpgradeManager.totalPurchases,
                            // whatever its name.
                            UpgradeManager.totalPurchases++;
                        }
                        int armourBonus = 0;
                        if (unit.startY == -1) {
                            if (unit.startX == 0) {
                                armourBonus = UpgradeManager.armourLevel;
                            } else if (unit.startX == 1) {
                                armourBonus = UpgradeManager.stoneIncome;
                            }
                        }
                        // Damage is the armour bonus (unitLimit when battle hardened) plus
                        // max(roll, minDamage). Example: minDamage 8, roll 5 and bonus 2 give 10.
                        int armourTotal = battleHardened ? UpgradeManager.unitLimit : armourBonus;
                        int roll = Engine.random.nextInt(damageRange);
                        int dmg = armourTotal + (roll < minDamage ? minDamage : roll);
                        if (targetIndex != -1) {
                            int bonus = 0;
                            if (target.startX == 0) {
                                bonus = UpgradeManager.attackBonus;
                            } else if (target.startX == 1) {
                                bonus = UpgradeManager.damageBonus;
                            }
                            if (target.cursor.battleHardened) {
                                bonus += UpgradeManager.heroLimit;
                            }
                            // A hero target subtracts its prevState; any other target subtracts
                            // its side's bonus plus heroLimit if hardened. The result is floored
                            // at 0, so 10 - 3 = 7.
                            dmg -= target.startY != -1 ? target.prevState : bonus;
                            if (dmg < 0) {
                                dmg = 0;
                            }
                        }
                        // Damage is zeroed while paused, and clerics deal 2 less, floored at 0.
                        if (MainActivity.paused) {
                            dmg = 0;
                        }
                        if (unit.cleric) {
                            dmg -= 2;
                            if (dmg < 0) {
                                dmg = 0;
                            }
                        }
                        // Damage lands only on a target that is moving or fighting and not already
                        // struck this swing; maxSpeed serves as its hit points.
                        if (targetIndex != -1) {
                            if ((target.cursor.state == 2 || target.cursor.state == 1) && !target.cursor.lostTarget) {
                                target.maxSpeed -= dmg;
                                if (unit.startX == 3 && target.startX == 1) {
                                    if (WaveManager.lockedTargets) {
                                        MainActivity.unlockAchievement(16);
                                    }
                                }
                                if (MainActivity.featureEnabled && target.onScreen && target.maxSpeed > 0) {
                                    SoundEffect effect = null;
                                    if (target.startX != 3 && target.startY != 1) {
                                        int pick = Engine.random.nextInt(6);
                                        effect = SoundBank.attackPainSounds[pick].play();
                                    } else if (target.startY != 1) {
                                        effect = SoundBank.monsterPainSound.play();
                                    }
                                    if (effect != null) {
                                        float vol = Engine.random.nextFloat() + 0.1F;
                                        if (vol > 0.5F) {
                                            vol = 0.5F;
                                        }
                                        effect.setVolume(vol);
                                    }
                                }
                                // Three value triples passed to g, h and i mark the target's
                                // remaining maxSpeed: 33 or less, 66 or less, and above.
                                if (target.leftIcon != null) {
                                    if (target.maxSpeed <= 33) {
                                        target.leftIcon.g(1.0F);
                                        target.leftIcon.h(0.0F);
                                        target.leftIcon.i(0.0F);
                                    } else if (target.maxSpeed <= 66) {
                                        target.leftIcon.g(1.0F);
                                        target.leftIcon.h(1.0F);
                                        target.leftIcon.i(0.0F);
                                    } else {
                                        target.leftIcon.g(0.0F);
                                        target.leftIcon.h(1.0F);
                                        target.leftIcon.i(0.0F);
                                    }
                                }
                                // Tells the target where the hit came from, for setSpriteState.
                                target.cursor.goalX = unit.posX;
                                target.cursor.goalY = unit.posY;
                                // Non-monster attackers gain 2 experience for hitting a monster or
                                // a hero, otherwise 1; setActive(true) may then promote them.
                                if (unit.startX != 3) {
                                    int scoreGain = 0;
                                    if (target.startX == 3) {
                                        scoreGain = 2;
                                    } else if (target.startY != -1) {
                                        scoreGain = 2;
                                    } else {
                                        scoreGain = 1;
                                    }
                                    unit.experience += scoreGain;
                                    setActive(true);
                                    if (unit.startX == 0) {
                                        UpgradeManager.experienceGained = scoreGain + UpgradeManager.experienceGained;
                                    }
                                }
                                struck = true;
                            }
                        } else if (retreating) {
                            // Siege hit against the enemy castle tile; side 1 also raises the
                            // castle alert at most once every 30 s.
                            Tile tile = null;
                            int baseDmg = 0;
                            if (unit.startX == 0) {
                                tile = (Tile) MapGenerator.sprites.get(3);
                                MapGenerator.sprites.get(4);
                                MapGenerator.sprites.get(5);
                                baseDmg = UpgradeManager.damageBonus;
                            } else if (unit.startX == 1) {
                                tile = (Tile) MapGenerator.sprites.get(0);
                                MapGenerator.sprites.get(1);
                                MapGenerator.sprites.get(2);
                                baseDmg = UpgradeManager.attackBonus;
                                if (Engine.time - lastAttackAlertTime > 30000L) {
                                    if (Engine.showMessage(castleUnderAttackMessage)) {
                                        lastAttackAlertTime = Engine.time;
                                    }
                                }
                            }
                            // The castle's base bonus is subtracted and then a third is taken.
                            // Example: dmg 14 and baseDmg 2 give 12 / 3 = 4 health lost.
                            int hitDmg = dmg > baseDmg ? dmg - baseDmg : 0;
                            tile.health -= hitDmg / 3;
                            if (tile.health < 0) {
                                tile.health = 0;
                            }
                            if (tile.health > 0) {
                                // percent is health divided by 3, passed to c; below 74 and below
                                // 147 choose the two colour settings of tile.left.
                                int percent = tile.health / 3;
                                tile.left.c(percent);
                                if (percent < 74) {
                                    tile.left.setColor(0.7F, 0.0F, 0.0F, 0.7F);
                                } else if (percent < 147) {
                                    tile.left.setColor(0.7F, 0.7F, 0.0F, 0.7F);
                                }
                                // Health thresholds of 44, 88, 132 and 176 each clear bC on one
                                // child and set the matching walls flag; only the first matching
                                // band is applied per hit.
                                if (percent <= 44) {
                                    tile.children[3].bC = false;
                                    tile.walls[3] = true;
                                } else if (percent <= 88) {
                                    tile.children[1].bC = false;
                                    tile.walls[1] = true;
                                } else if (percent <= 132) {
                                    tile.children[2].bC = false;
                                    tile.walls[2] = true;
                                } else if (percent <= 176) {
                                    tile.children[0].bC = false;
                                    tile.walls[0] = true;
                                }
                            }
                            if (MainActivity.featureEnabled && !Engine.gameEnded && unit.onScreen && extraSoundAllowed) {
                                float volume = Engine.random.nextFloat() + 0.03F;
                                if (volume > 0.07F) {
                                    volume = 0.07F;
                                }
                                SoundEffect effect = SoundBank.swordImpactSounds[0].play(1, volume);
                                if (effect != null) {
                                    effect.setRate((float) (Math.random() * 1.5) + 0.5F);
                                }
                            }
                            // At zero health, side 1 calls setCombatMusic(false) and side 0 calls
                            // setCombatMusic(true) and unlocks achievement 15.
                            if (tile.health == 0) {
                                if (unit.startX == 1) {
                                    Engine.setCombatMusic(false);
                                } else {
                                    Engine.setCombatMusic(true);
                                    MainActivity.unlockAchievement(15);
                                }
                            }
                        }
                    } else {
                        // On a miss, side 0 targets raise UpgradeManager.tavernLevel and a quiet
                        // impact sound plays.
                        if (target != null && target.startX == 0) {
                            UpgradeManager.tavernLevel++;
                        }
                        if (MainActivity.featureEnabled && !Engine.gameEnded && unit.onScreen && unit.startX != 3) {
                            float volume = Engine.random.nextFloat() + 0.03F;
                            if (volume > 0.07F) {
                                volume = 0.07F;
                            }
                            SoundEffect effect = SoundBank.swordImpactSounds[0].play(1, volume);
                            if (effect != null) {
                                effect.setRate((float) (Math.random() * 1.5) + 0.5F);
                            }
                        }
                    }

                    // A target at 0 or less maxSpeed dies here: dying sound, maxSpeed reset to
                    // 100, and its own setState(3).
                    if (targetIndex != -1 && target.maxSpeed <= 0) {
                        if (MainActivity.featureEnabled && target.onScreen && target.startY != 1) {
                            SoundEffect effect = null;
                            if (target.startX != 3) {
                                int pick = Engine.random.nextInt(2);
                                effect = SoundBank.attackDyingSounds[pick].play();
                            } else if (target.startY == 1) {
                                effect = SoundBank.femaleDyingSound.play();
                            } else {
                                effect = SoundBank.monsterDyingSound.play();
                            }
                            if (effect != null) {
                                float vol = Engine.random.nextFloat() + 0.1F;
                                if (vol > 0.5F) {
                                    vol = 0.5F;
                                }
                                effect.setVolume(vol);
                            }
                        }
                        target.maxSpeed = 100;
                        target.cursor.setState(3);
                        // minSpeed is the bounty. It is doubled for side 0 with throneActive or
                        // side 1 with bonusActive, and doubled again for monsters while locked.
                        // Example: 5 becomes 10.
                        if (target.minSpeed > 0) {
                            int bounty = target.minSpeed;
                            if (unit.startX == 0 && ControlTracker.throneActive) {
                                bounty *= 2;
                            } else if (unit.startX == 1 && ControlTracker.bonusActive) {
                                bounty *= 2;
                            }
                            if (WaveManager.lockedTargets && unit.startX == 3) {
                                bounty *= 2;
                            }
                            // Side 0 is paid into playerGold and side 1 into enemyGold; when a
                            // non-monster dies, the other side's gold is raised to 0 if it is
                            // negative.
                            if (unit.startX == 0) {
                                ScreenBounds.playerGold += bounty;
                                if (target.startX != 3 && ScreenBounds.enemyGold < 0) {
                                    ScreenBounds.enemyGold = 0;
                                }
                                UpgradeManager.bountyGold += bounty;
                            } else if (unit.startX == 1) {
                                ScreenBounds.enemyGold += bounty;
                                if (target.startX != 3 && ScreenBounds.playerGold < 0) {
                                    ScreenBounds.playerGold = 0;
                                }
                            }
                            // A monster killing a side 1 unit while locked also pays the player
                            // and takes 3 from enemyGold, floored at 0.
                            if (WaveManager.lockedTargets && unit.startX == 3 && target.startX == 1) {
                                ScreenBounds.playerGold += bounty;
                                ScreenBounds.enemyGold -= 3;
                                if (ScreenBounds.enemyGold < 0) {
                                    ScreenBounds.enemyGold = 0;
                                }
                                UpgradeManager.bountyGold = bounty + UpgradeManager.bountyGold;
                            }
                            HudLayout.refreshDisplays();
                            // Zeroing minSpeed makes sure the bounty is paid only once.
                            target.minSpeed = 0;
                            if (MainActivity.featureEnabled && unit.onScreen && unit.startX == 0) {
                                SoundEffect effect = SoundBank.coinsCollectedSound.playUnique();
                                if (effect != null) {
                                    effect.setVolume(0.2F);
                                }
                            }
                            if (target.startX == 0) {
                                if (target.cleric) {
                                    UpgradeManager.playerClericsKilled++;
                                } else {
                                    UpgradeManager.playerSoldiersKilled++;
                                }
                            }
                        }
                        // Non-monster killers gain 5 experience, or 10 for killing a monster.
                        if (unit.startX != 3) {
                            int scoreStep = 5;
                            if (target.startX == 3) {
                                scoreStep = 10;
                            }
                            unit.experience += scoreStep;
                            setActive(true);
                            if (unit.startX == 0) {
                                UpgradeManager.experienceGained = scoreStep + UpgradeManager.experienceGained;
                            }
                        }
                        if (target.startX == 0) {
                            if (target.startY != -1) {
                                if (target.startY == 0) {
                                    Engine.showMessage(HeroManager.banirKilledMessage);
                                } else if (target.startY == 1) {
                                    Engine.showMessage(HeroManager.duinaKilledMessage);
                                }
                            }
                        }
                        // Kill counters and achievements for side 0: every 30 and every 1000 kills
                        // of side 1, and every 400 kills of monsters.
                        if (target.startX == 1 && unit.startX == 0) {
                            MainActivity.unlockAchievement(1);
                            UpgradeManager.enemiesKilled++;
                            if (UpgradeManager.enemiesKilled >= 30) {
                                MainActivity.unlockAchievement(12);
                            }
                            UpgradeManager.saveSlot0++;
                            if (UpgradeManager.saveSlot0 >= 1000) {
                                MainActivity.unlockAchievement(24);
                            }
                        }
                        if (target.startX == 3 && unit.startX == 0) {
                            UpgradeManager.monstersKilled++;
                            MainActivity.unlockAchievement(3);
                            UpgradeManager.saveSlot1++;
                            if (UpgradeManager.saveSlot1 >= 400) {
                                MainActivity.unlockAchievement(23);
                            }
                        }
                    } else if (targetIndex != -1 && struck) {
                        // A fighting target that was hit but not killed is marked as struck, its
                        // pause ends, and it plays the hit animation facing goalX and goalY.
                        if (target.cursor.state == 2) {
                            target.cursor.lostTarget = true;
                            target.cursor.waitingForCooldown = false;
                            target.cursor.setSpriteState(true);
                        }
                        // The splat is drawn at the target position plus half its size.
                        if (unit.onScreen) {
                            float effectX = target.posX + target.getWidth() / 2F;
                            float effectY = target.posY + target.getHeight() / 2F;
                            SplatPool.spawn(effectX, effectY);
                        }
                    }
                } else if (!unit.dirty) {
                    // Animation finished: a random pause of up to 3000 ms is set and the per-swing
                    // flags are cleared before the next swing.
                    waitingForCooldown = true;
                    pauseStartTime = Engine.time;
                    pauseDuration = Engine.random.nextInt(3000);
                    bonusRolled = false;
                    lostTarget = false;
                    specialSoundPlayed = false;
                    // A siege stops when the castle is destroyed or a target appears; otherwise
                    // the next swing starts at once, and the pause set above does not apply to it.
                    if (retreating) {
                        Tile tile = null;
                        if (unit.startX == 0) {
                            tile = (Tile) MapGenerator.sprites.get(3);
                        } else if (unit.startX == 1) {
                            tile = (Tile) MapGenerator.sprites.get(0);
                        }
                        if (tile.health <= 0 || targetIndex != -1) {
                            attackOrdered = false;
                            retreating = false;
                            setState(0);
                        } else {
                            faceTarget();
                        }
                    } else {
                        faceTarget();
                    }
                }
            } else if (state == 3) {
                // State 3 waits until the death animation ends, then 60 s more, then steps every
                // 500 ms.
                if (!unit.dirty) {
                    if (waitingForCooldown) {
                        if (Engine.time - pauseStartTime < 60000L) {
                            break stateMachine;
                        }
                        lastCheckTime = Engine.time;
                        waitingForCooldown = false;
                    }
                    if (Engine.time - lastCheckTime > 500L) {
                        // Each step lowers bz by 0.025. Starting from 1.0 it takes about 40 steps,
                        // roughly 20 s, before the value goes below 0 and the unit is made
                        // invisible.
                        float fade = unit.bz - 0.025F;
                        if (fade < 0F) {
                            unit.c(ArmyManager.unitWidth);
                            unit.d(ArmyManager.unitHeight);
                            unit.visible = false;
                            unit.bC = true;
                        } else {
                            lastCheckTime = Engine.time;
                            unit.bz = fade;
                        }
                    }
                } else {
                    // While the death animation runs the timer keeps restarting, so the 60 s count
                    // starts when it ends.
                    pauseStartTime = Engine.time;
                }
            } else if (state == 4) {
                // State 4 returns to 0 as soon as the heal animation has finished.
                if (!unit.dirty) {
                    setState(0);
                } else {
                    if (unit.phase == 8 && !soundApplied) {
                        if (MainActivity.featureEnabled && unit.onScreen) {
                            SoundBank.castHealSound.play(2, 0.08F);
                        }
                        soundApplied = true;
                    } else if (unit.phase == 9 && !hitApplied) {
                        // At phase 9 the heal lands once: a flash at the snapshot centre,
                        // attackStep added, a new marker triple, and a cap of 100 for non-heroes
                        // or 400 for heroes.
                        FlashPool.handleChange(savedX + savedWidth / 2F, savedY + savedHeight / 2F);
                        retreatTarget.maxSpeed += attackStep;
                        if (retreatTarget.maxSpeed <= 33) {
                            retreatTarget.leftIcon.g(1.0F);
                            retreatTarget.leftIcon.h(0.0F);
                            retreatTarget.leftIcon.i(0.0F);
                        } else if (retreatTarget.maxSpeed <= 66) {
                            retreatTarget.leftIcon.g(1.0F);
                            retreatTarget.leftIcon.h(1.0F);
                            retreatTarget.leftIcon.i(0.0F);
                        } else {
                            retreatTarget.leftIcon.g(0.0F);
                            retreatTarget.leftIcon.h(1.0F);
                            retreatTarget.leftIcon.i(0.0F);
                        }
                        if (retreatTarget.startY == -1) {
                            if (retreatTarget.maxSpeed > 100) {
                                retreatTarget.maxSpeed = 100;
                            }
                        } else if (retreatTarget.maxSpeed > 400) {
                            retreatTarget.maxSpeed = 400;
                        }
                        MainActivity.unlockAchievement(4);
                        hitApplied = true;
                        UpgradeManager.mineLevel++;
                    }
                }
            }
        }

        // Icon flags are refreshed every tick for living units; leftIcon also stays set when owner
        // is 10 and maxSpeed is under 100.
        if (state != 3) {
            if (unit.leftIcon != null) {
                if (targetIndex == -1 && pauseTicks == 0 && !unit.moving && (owner != 10 || unit.maxSpeed >= 100) && nearbyEnemies == 0) {
                    unit.leftIcon.bC = true;
                } else {
                    unit.leftIcon.bC = false;
                }
            }
            if (unit.rightIcon != null) {
                if (targetIndex == -1 && pauseTicks == 0 && !unit.moving && nearbyEnemies == 0) {
                    unit.rightIcon.bC = true;
                } else if ((unit.experience >= 55 || unit.startY != -1) && !unit.cleric) {
                    unit.rightIcon.bC = false;
                }
                // The promotion message is retried each tick until showMessage accepts it.
                if (battleHardened && !fleeing) {
                    if (Engine.showMessage(battleHardenedMessage)) {
                        fleeing = true;
                    }
                }
            }
        }
    }

    /**
     * Start and length in ms of the pause between swings; pauseStartTime is also the reference for
     * the 60 s wait in state 3.
     */
    private long pauseStartTime;
    private long pauseDuration;
    /**
     * Offset from the target's position chosen by approachTarget; zeroed on contact.
     */
    private int targetOffsetX;
    private int targetOffsetY;

    /**
     * Applies transition side effects in a fixed order and then stores the new state; a call with
     * the current state does nothing, so moveTo while moving keeps the sound scheduling.
     */
    public final void setState(int newState) {
        if (newState == state) {
            return;
        }

        // The first transition only sets up the idle pose and timer (when going to 0) and the heal
        // cooldown, then returns, skipping every other transition block.
        if (state == -1) {
            if (newState == 0) {
                unit.a(unit.bottomCenterSprite);
                unit.animate(0, unit.frameDelay, false);
                idleSeconds = Engine.random.nextInt(10);
                idleDuration = (10L + idleSeconds) * 1000L;
                lastActionTime = Engine.time;
            }
            nextActionDelay = ((baseRetargetSeconds + Engine.random.nextInt(randomRetargetSeconds)) * 1000);
            lastActionTimeMs = Engine.time;
            state = newState;
            return;
        }

        // On stopping, the standing pose matches the last facing; the two chains cover 4 to 7 and
        // 0 to 3, and -1 keeps the current sprite.
        if (newState == 0 && (state == 1 || state == 2)) {
            lastActionTime = Engine.time;
            n sprite = null;
            if (facingIndex == 4) {
                sprite = unit.middleSprite;
            } else if (facingIndex == 5) {
                sprite = unit.middleRightSprite;
            } else if (facingIndex == 6) {
                sprite = unit.bottomLeftSprite;
            } else if (facingIndex == 7) {
                sprite = unit.bottomCenterSprite;
            }
            if (facingIndex == 0) {
                sprite = unit.topLeftSprite;
            } else if (facingIndex == 1) {
                sprite = unit.topCenterSprite;
            } else if (facingIndex == 2) {
                sprite = unit.middleLeftSprite;
            } else if (facingIndex == 3) {
                sprite = unit.walkTex6;
            }
            // walkTex6 is applied first when the unit.moving flag is set, and is then overridden
            // if a facing sprite was found.
            if (unit.moving) {
                unit.a(unit.walkTex6);
            }
            if (sprite != null) {
                unit.a(sprite);
                unit.animate(unit.walkFrames - 1, unit.frameDelay, false);
            }
            // Stopping also drops queued waypoints and the retarget flags.
            unit.retargetDelayFlag = false;
            waypointCount = 0;
            unit.repositioned = false;
        }

        // Entering a fight with a target counts this unit as one of the target's attackers and,
        // for side 0, sets the follower flashing.
        if (newState == 2 && (state == 0 || state == 1)) {
            PathWalker target = null;
            if (targetIndex != -1) {
                target = (PathWalker) EntityPool.entities.get(targetIndex);
                target.cursor.engagedCount = target.cursor.engagedCount + 1;
                if (unit.startX == 0) {
                    SpriteManager.setFlashing(unit.state, true);
                    unit.leftIcon.bC = false;
                    if (unit.experience >= 55 && !unit.cleric) {
                        unit.rightIcon.bC = false;
                    }
                }
            }
            // Resets the swing state and calls faceTarget, which starts the first swing
            // immediately.
            waitingForCooldown = false;
            unit.phase = 0;
            bonusRolled = false;
            lostTarget = false;
            waypointCount = 0;
            faceTarget();
            unit.repositioned = false;
            // Retarget repositioning becomes possible after 3 to 8 s.
            if (target != null) {
                retargetPending = true;
                retargetTime = Engine.time;
                retargetDelay = (Engine.random.nextInt(6) + 3) * 1000;
            }
        }

        // Death releases this unit's claim on its target, changes its size through c and d, and
        // plays its death animation.
        if (newState == 3 && (state == 0 || state == 1 || state == 2)) {
            if (targetIndex != -1) {
                PathWalker target = (PathWalker) EntityPool.entities.get(targetIndex);
                if (target.cursor.engagedCount > 0) {
                    target.cursor.engagedCount = target.cursor.engagedCount - 1;
                }
            }
            if (unit.startX == 1 && unit.startY == -1) {
                if (MainActivity.randomB == 0 || MainActivity.randomB == 3) {
                    unit.c(82F);
                    unit.d(82F);
                }
            } else if (unit.startX == 0 && unit.startY == -1) {
                if (!unit.cleric) {
                    unit.c(82F);
                    unit.d(82F);
                } else {
                    unit.c(84F);
                    unit.d(84F);
                }
            } else if (unit.startY == 1) {
                unit.c(94F);
                unit.d(94F);
            } else if (unit.startY == 2) {
                unit.c(94F);
                unit.d(94F);
            } else if (unit.startY == 3) {
                unit.c(94F);
                unit.d(94F);
            }
            setSpriteState(false);
            // Sets the flag that state 3 uses as the start of its 60 s wait.
            waitingForCooldown = true;
            // Side 0 deaths lower soldierCount, and at 0 call setCombatMusic(false); side 1 deaths
            // lower clericCount and, at 0, call setCombatMusic(true) and unlock achievement 14.
            if (unit.startX == 0) {
                ArmyManager.soldierCount = ArmyManager.soldierCount - 1;
                if (ArmyManager.soldierCount < 0) {
                    ArmyManager.soldierCount = 0;
                }
                HudLayout.refreshDisplays();
                unit.leftIcon.bC = true;
                unit.rightIcon.bC = true;
                if (ArmyManager.soldierCount == 0) {
                    Engine.setCombatMusic(false);
                }
            } else if (unit.startX == 1) {
                ArmyManager.clericCount = ArmyManager.clericCount - 1;
                if (ArmyManager.clericCount < 0) {
                    ArmyManager.clericCount = 0;
                }
                if (ArmyManager.clericCount == 0) {
                    Engine.setCombatMusic(true);
                    MainActivity.unlockAchievement(14);
                }
            }
            if (unit.tailIcon != null) {
                unit.tailIcon.bC = true;
            }
            if (unit.startY != -1) {
                HeroManager.killed[unit.heroId] = true;
            }
            // The follower sprite indexed by unit.state is hidden and unlocked.
            FollowerSprite follower = (FollowerSprite) SpriteManager.sprites.get(unit.state);
            follower.visible = false;
            follower.bC = true;
            follower.locked = false;
            if (unit.moving) {
                unit.bz = 1.0F;
                unit.g(1.0F);
                unit.h(1.0F);
                unit.i(1.0F);
                unit.haloStarted = false;
                unit.moving = false;
            }
            // The unit leaves the active list; units whose lastX is 2 also lower
            // WavePlanner.spawnedCount, floored at 0.
            ArmyManager.removeActive(unit);
            unit.repositioned = false;
            if (unit.lastX == 2) {
                WavePlanner.spawnedCount -= 1;
                if (WavePlanner.spawnedCount < 0) {
                    WavePlanner.spawnedCount = 0;
                }
            }
            unit.lastX = -1;
            unit.lastY = -1;
            unit.lastIndex = -1;
            if (unit.cleric) {
                EntityPool.groupSize--;
            }
        }

        // Leaving a fight stops side 0's flashing; a siege frees its castle slot so that other
        // units can claim it.
        if ((newState == 1 || newState == 0) && state == 2) {
            if (unit.startX == 0) {
                SpriteManager.setFlashing(unit.state, false);
                unit.listener.bC = false;
            }
            if (retreating) {
                Tile tile = null;
                if (unit.startX == 0) {
                    tile = (Tile) MapGenerator.sprites.get(3);
                } else if (unit.startX == 1) {
                    tile = (Tile) MapGenerator.sprites.get(0);
                }
                tile.filled[soldierSlot] = false;
                attackOrdered = false;
                retreating = false;
            }
        }

        // Leaving state 1 stops the running loop and returns its place under the shared cap.
        if (state == 1 && loopSound != null) {
            loopSound.stop();
            loopSound = null;
            activeSoundCount--;
            if (activeSoundCount < 0) {
                activeSoundCount = 0;
            }
        }

        // Entering state 1 schedules the delayed loop start within 0 to 1500 ms, and clears the
        // facing and run mode so the first sprite choice always applies.
        if (newState == 1) {
            soundPending = true;
            soundStartTime = Engine.time;
            soundDelay = Engine.random.nextInt(1500);
            facingIndex = -1;
            directionLocked = false;
            lostTarget = false;
        }

        state = newState;
    }

    /**
     * Aims the unit at (x, y) in a straight line and enters state 1; update then moves it each
     * frame by dirX/dirY times deltaTime times speed.
     */
    public final void moveTo(int x, int y) {
        dirX = x - unit.posX;
        dirY = y - unit.posY;
        targetX = x;
        targetY = y;
        float oldDirX = dirX;
        float oldDirY = dirY;
        // Dividing by the length gives a unit direction, so speed alone sets pixels per time unit;
        // the raw deltas are kept for the sprite choice.
        float length = MathUtil.sqrt((int) (dirX * dirX + dirY * dirY));
        dirX /= length;
        dirY /= length;
        // Entering state 1 first clears the facing, so the walk sprite chosen next is always
        // applied.
        setState(1);
        selectWalkAnimation(oldDirX, oldDirY);
    }

    /**
     * Plays the struck animation (true) or the death animation (false), facing from the unit
     * toward goalX and goalY, which were set by the last attacker.
     */
    public final void setSpriteState(boolean attacking) {
        float dirNorm = goalY - unit.posY;
        float relX = goalX - unit.posX;
        float norm = dirNorm / MathUtil.sqrt((int) (relX * relX + dirNorm * dirNorm));
        int xNeg = relX < 0F ? 1 : 0;
        int yNeg = dirNorm < 0F ? 1 : 0;
        n pick = null;
        int anim = 0;
        int animSpeed = 0;
        // The struck set uses the digit sprites with hurtFrames and chaseDelay; the death set uses
        // the label sprites with deathFrames and stateLimit; neither loops.
        if (attacking) {
            if (xNeg != 0) {
                if (yNeg != 0) {
                    if (-norm < 0.33F) {
                        pick = unit.digit1Sprite;
                    } else if (-norm < 0.66F) {
                        pick = unit.digit5Sprite;
                    } else {
                        pick = unit.digit4Sprite;
                    }
                } else if (norm < 0.33F) {
                    pick = unit.digit1Sprite;
                } else if (norm < 0.66F) {
                    pick = unit.digit6Sprite;
                } else {
                    pick = unit.digit3Sprite;
                }
            } else {
                if (yNeg != 0) {
                    if (-norm < 0.33F) {
                        pick = unit.digit2Sprite;
                    } else if (-norm < 0.66F) {
                        pick = unit.digit7Sprite;
                    } else {
                        pick = unit.digit4Sprite;
                    }
                } else if (norm < 0.33F) {
                    pick = unit.digit2Sprite;
                } else if (norm < 0.66F) {
                    pick = unit.digit8Sprite;
                } else {
                    pick = unit.digit3Sprite;
                }
            }
            anim = unit.hurtFrames;
            animSpeed = unit.chaseDelay;
        } else {
            if (xNeg != 0) {
                if (yNeg != 0) {
                    if (-norm < 0.33F) {
                        pick = unit.labelSprite1;
                    } else if (-norm < 0.66F) {
                        pick = unit.labelSprite5;
                    } else {
                        pick = unit.labelSprite4;
                    }
                } else if (norm < 0.33F) {
                    pick = unit.labelSprite1;
                } else if (norm < 0.66F) {
                    pick = unit.labelSprite6;
                } else {
                    pick = unit.labelSprite3;
                }
            } else {
                if (yNeg != 0) {
                    if (-norm < 0.33F) {
                        pick = unit.labelSprite2;
                    } else if (-norm < 0.66F) {
                        pick = unit.labelSprite7;
                    } else {
                        pick = unit.labelSprite4;
                    }
                } else if (norm < 0.33F) {
                    pick = unit.labelSprite2;
                } else if (norm < 0.66F) {
                    pick = unit.labelSprite8;
                } else {
                    pick = unit.labelSprite3;
                }
            }
            anim = unit.deathFrames;
            animSpeed = unit.stateLimit;
        }

        if (pick != null) {
            unit.a(pick);
        }
        unit.animate(anim - 1, animSpeed, false);
    }

    /**
     * Must be the last call on this instance; every other method reads unit.
     */
    public final void release() {
        unit = null;
    }

    /**
     * Promotes a non-hero, non-cleric unit once its experience reaches 55, and only once. With
     * showAlert true maxSpeed is set to 130 and the chant plays; with false only fleeing is set,
     * so the message in update is not shown.
     */
    public final void setActive(boolean showAlert) {
        if (unit.startY != -1) {
            return;
        }
        if (unit.cleric) {
            return;
        }
        if (battleHardened) {
            return;
        }
        if (unit.experience < 55) {
            return;
        }
        if (showAlert) {
            unit.maxSpeed = 130;
        } else {
            fleeing = true;
        }
        battleHardened = true;
        if (MainActivity.featureEnabled && showAlert && unit.startX == 0) {
            SoundEffect effect = SoundBank.chantSound.playUnique();
            if (effect != null) {
                effect.setVolume(0.4F);
            }
        }
        // Side 0 promotions set the scale fields and listener values, and count toward achievement
        // 17 at 8 promotions.
        if (unit.startX == 0) {
            unit.scaleX = 1.0F;
            unit.scaleY = 1.0F;
            unit.scaleZ = 0.2F;
            unit.listener.g(1.0F);
            unit.listener.h(1.0F);
            unit.listener.i(0.2F);
            if (showAlert) {
                MainActivity.unlockAchievement(10);
                UpgradeManager.veteransPromoted++;
                if (UpgradeManager.veteransPromoted >= 8) {
                    MainActivity.unlockAchievement(17);
                }
            }
        }
        if (unit.leftIcon != null) {
            unit.leftIcon.g(0.0F);
            unit.leftIcon.h(1.0F);
            unit.leftIcon.i(0.0F);
        }
    }

    /**
     * Aims the unit at route vertex index, choosing the vertex side that faces vertex otherIndex.
     * It returns false only when index is -1 or beyond vertexCount, so the caller can fall back.
     */
    public final boolean moveToNeighbour(int index, int otherIndex) {
        if (index >= path.vertexCount) {
            return false;
        }
        if (index == -1) {
            return false;
        }
        // The vertex centre is used when the two vertices share neither a column nor a row.
        int baseX = (int) path.vertices[index].centerX;
        int baseY = (int) path.vertices[index].centerY;
        // enter the next cell through the edge that faces the previous one
        if (path.vertices[index].column == path.vertices[otherIndex].column) {
            if (path.vertices[index].row < path.vertices[otherIndex].row) {
                baseX = (int) path.vertices[index].southX;
                baseY = (int) path.vertices[index].southY;
            } else {
                baseX = (int) path.vertices[index].northX;
                baseY = (int) path.vertices[index].northY;
            }
        } else if (path.vertices[index].row == path.vertices[otherIndex].row) {
            if (path.vertices[index].column < path.vertices[otherIndex].column) {
                baseX = (int) path.vertices[index].eastX;
                baseY = (int) path.vertices[index].eastY;
            } else {
                baseX = (int) path.vertices[index].westX;
                baseY = (int) path.vertices[index].westY;
            }
        }
        // Jitter of 10 to 24 pixels per axis with a random sign, smaller than the ring jitter.
        int jitterX = Engine.random.nextInt(25);
        if (jitterX < 10) {
            jitterX = 10;
        }
        if (Engine.random.nextInt(100) < 50) {
            jitterX = -jitterX;
        }
        int jitterY = Engine.random.nextInt(25);
        if (jitterY < 10) {
            jitterY = 10;
        }
        if (Engine.random.nextInt(100) < 50) {
            jitterY = -jitterY;
        }
        int destX = baseX + jitterX;
        int destY = baseY + jitterY;

        dirX = destX - unit.posX;
        dirY = destY - unit.posY;
        targetX = destX;
        targetY = destY;

        float oldDirX = dirX;
        float oldDirY = dirY;
        float length = MathUtil.sqrt((int) (dirX * dirX + dirY * dirY));
        dirX /= length;
        dirY /= length;

        // From here on it works the same as moveTo: enter state 1, then choose the walk sprite
        // from the raw deltas.
        setState(1);
        selectWalkAnimation(oldDirX, oldDirY);
        return true;
    }
}
