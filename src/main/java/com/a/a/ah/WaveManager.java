/*
 * Builds and tracks a wave of enemy PathWalker units: chooses two world kinds and a kind per slot,
 * spawns units with matching textures and tuning, hides units a save marks as gone, and pairs
 * units with nearby soldiers and clerics as mutual attack targets. All state is static and shared:
 * kinds, count and units describe the live wave, the saved arrays hold one restored record per
 * slot, and two scratch buffers rank targets by distance. restoreState must run before spawnWave,
 * because spawnWave reads kinds and the saved records. releaseUnits only makes sense after
 * spawnWave has filled units. Constructing the class allocates the scratch buffers that
 * assignTargets needs.
 */
package com.a.a.ah;

import com.grid.model.Grid;
import com.grid.model.MapGenerator;
import com.bravotix.sprites.CellSprite;
import com.bravotix.sprites.Tile;
import com.lorririx.pool.EntityPool;
import com.lorririx.pool.PathWalker;
import com.game.core.behavior.UnitAi;
import com.lorririx.game.army.ArmyManager;
import com.game.core.hud.FollowerSprite;
import com.game.core.hud.SpriteManager;
import com.android.storm.Engine;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;

import java.util.ArrayList;

/**
 * Manages spawning and lifecycle of PathWalker waves, including group sizing,
 * state restoration from saved streams, and target assignment between units.
 */
public final class WaveManager {

    // -------------------------------------------------------------
    // Configuration & State Arrays
    // -------------------------------------------------------------
    private static int visibleSlots = 20;

    /** Types or themes of the current unit wave per slot. */
    public static int[] kinds = new int[visibleSlots];

    /** Number of units spawned in this wave. */
    public static int count = 0;

    /** The primary theme/world used for generation. */
    public static int primaryWorld = -1;

    /** The secondary theme/world used for generation. */
    public static int secondaryWorld = -1;

    /** Array holding all spawned PathWalker entities. */
    public static final PathWalker[] units = new PathWalker[visibleSlots];

    /** When set, nearby unit sprites stay shown and soldiers skip target assignment. */
    public static boolean lockedTargets = false;

    // -------------------------------------------------------------
    // Restoration Arrays (populated from save state)
    // -------------------------------------------------------------
    private static float[] savedX      = new float[visibleSlots];
    /**
     * Slot i of these arrays holds one unit's stored record. restoreState fills them in save
     * order, and spawnWave reads them back by the same index i, so units[i] comes from slot i.
     */
    private static float[] savedY      = new float[visibleSlots];
    private static int[]   savedCol    = new int[visibleSlots];
    private static int[]   savedRow    = new int[visibleSlots];
    /**
     * This value is copied into the respawned unit's maxSpeed by spawnWave. It replaces the
     * difficulty-adjusted speed that spawnUnit sets.
     */
    private static int[]   savedYawAngle  = new int[visibleSlots];
    /**
     * Read from the save as a nonzero test. A false entry makes releaseUnits hide that unit and
     * its follower sprite.
     */
    private static boolean[] savedYaw = new boolean[visibleSlots];

    /** Temporary buffer for sorting targets by distance. */
    private static int[] sortedIndices;
    /** Distances of sorted targets. */
    private static float[] sortedDistances;

    // -------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------
    public WaveManager() {
        // Marks every slot as having no kind yet. restoreState or spawnWave overwrite these
        // entries before any unit is spawned from them.
        for (int initIdx = 0; initIdx < visibleSlots; initIdx++) {
            kinds[initIdx] = -1;
        }
        // These are scratch buffers for the distance ranking in assignTargets. It writes indexes 0
        // to count - 1 only, so count must stay at or below 32. The fields are static, so
        // constructing the class again replaces the buffers other code is already using.
        sortedIndices = new int[32];
        sortedDistances = new float[32];
        // Until restoreState runs, both world picks are -1.
        primaryWorld = -1;
        secondaryWorld = -1;
    }

    // -------------------------------------------------------------
    // Main Methods
    // -------------------------------------------------------------

    /**
     * Extracts theme and previous unit positions if resuming a saved game,
     * otherwise randomly selects them for a fresh match.
     */
    public static void restoreState() {
        // The saved layout is read in a fixed order: primary world, secondary world, slot count,
        // then seven values per slot. saveReader takes precedence, and saveStreamReader is used
        // only when saveReader is null.
        if (MainActivity.hasSavedGame) {
            if (MapGenerator.saveReader != null) {
                try {
                    // If any read throws, the catch swallows the exception and the method ends.
                    // Fields read before the failure keep their new values, and the
                    // fresh-generation branch does not run.
                    primaryWorld = MapGenerator.saveReader.read();
                    secondaryWorld = MapGenerator.saveReader.read();
                    // The slot count comes from the save and replaces the default. The loop below
                    // and spawnWave's saved-game loop both iterate over it.
                    visibleSlots = MapGenerator.saveReader.read();

                    for (int currentSlot = 0; currentSlot < visibleSlots; currentSlot++) {
                        kinds[currentSlot] = MapGenerator.saveReader.read();
                        savedX[currentSlot] = MapGenerator.saveReader.read();
                        savedY[currentSlot] = MapGenerator.saveReader.read();
                        savedCol[currentSlot] = MapGenerator.saveReader.read();
                        savedRow[currentSlot] = MapGenerator.saveReader.read();
                        savedYawAngle[currentSlot] = MapGenerator.saveReader.read();
                        // The liveness flag is stored as a number; any nonzero value means the
                        // unit is kept when releaseUnits runs.
                        savedYaw[currentSlot] = MapGenerator.saveReader.read() != 0;
                    }
                    // Returns once every slot has been read, so no further reads are made.
                    return;
                } catch (Exception ignored) {
                }
            } else if (MapGenerator.saveStreamReader != null) {
                try {
                    // Same field order as the saveReader branch above, so either reader restores
                    // identical state from the same layout.
                    primaryWorld = MapGenerator.saveStreamReader.read();
                    secondaryWorld = MapGenerator.saveStreamReader.read();
                    visibleSlots = MapGenerator.saveStreamReader.read();

                    for (int currentSlot = 0; currentSlot < visibleSlots; currentSlot++) {
                        kinds[currentSlot] = MapGenerator.saveStreamReader.read();
                        savedX[currentSlot] = MapGenerator.saveStreamReader.read();
                        savedY[currentSlot] = MapGenerator.saveStreamReader.read();
                        savedCol[currentSlot] = MapGenerator.saveStreamReader.read();
                        savedRow[currentSlot] = MapGenerator.saveStreamReader.read();
                        savedYawAngle[currentSlot] = MapGenerator.saveStreamReader.read();
                        savedYaw[currentSlot] = MapGenerator.saveStreamReader.read() != 0;
                    }
                    return;
                } catch (Exception ignored) {
                }
            }
        } else {
            // Fresh generation
            primaryWorld = Engine.random.nextInt(3);
            // Each world is drawn from 0 to 2. On a clash the secondary is bumped by one and wraps
            // past 2 to 0, so the two picks always differ. For example, primary 2 and secondary 2
            // gives a secondary of 3, which wraps to 0.
            secondaryWorld = Engine.random.nextInt(3);
            if (secondaryWorld == primaryWorld) {
                secondaryWorld++;
                if (secondaryWorld >= 3) {
                    secondaryWorld = 0;
                }
            }

            for (int currentSlot = 0; currentSlot < visibleSlots; currentSlot++) {
                // Each slot gets the primary or the secondary kind with an even chance, since
                // nextInt(100) < 50 holds for 50 of the 100 outcomes.
                if (Engine.random.nextInt(100) < 50) {
                    kinds[currentSlot] = primaryWorld;
                } else {
                    kinds[currentSlot] = secondaryWorld;
                }
            }
        }
    }

    /**
     * Constructs a single unit at the specified screen position and map coordinates.
     */
    private static void spawnUnit(int screenX, int screenY, int cellColumn, int cellRow, int worldKind) {
        // Create sprite entity
        PathWalker unit = EntityPool.spawn(3, -1, screenX, screenY, 96, 96,
                GameTextures.monsterIdleDown);

        // The AI object must be attached before the texture branches below, because they write
        // cursor.minDamage.
        unit.cursor = new UnitAi(unit);

        // Animation frame counts depend on the unit kind
        int idleFrames;
        int attackHitFrame;
        int attackFrames;
        int hurtFrames;
        int deathFrames;
        int runFrames;
        // Frame counts are chosen by the numeric kind, from 0 to 2. Kinds 0 and 1 differ only in
        // death frames (17 against 13). Kind 2 hits on frame 6 of a 9-frame attack. Any other kind
        // gets zeros throughout.
        if (worldKind == 0) {
            idleFrames = 9;
            attackHitFrame = 9;
            attackFrames = 13;
            hurtFrames = 9;
            deathFrames = 17;
            runFrames = 8;
        } else if (worldKind == 1) {
            idleFrames = 9;
            attackHitFrame = 9;
            attackFrames = 13;
            hurtFrames = 9;
            deathFrames = 13;
            runFrames = 8;
        } else if (worldKind == 2) {
            idleFrames = 9;
            attackHitFrame = 6;
            attackFrames = 9;
            hurtFrames = 9;
            deathFrames = 12;
            runFrames = 8;
        } else {
            idleFrames = 0;
            attackHitFrame = 0;
            attackFrames = 0;
            hurtFrames = 0;
            deathFrames = 0;
            runFrames = 0;
        }

        // Directional textures come from the primary or the secondary texture set
        if (worldKind == primaryWorld) {
            unit.walkFrames = idleFrames;
            unit.middleSprite = GameTextures.monsterIdleUpLeft;
            unit.middleRightSprite = GameTextures.monsterIdleDownLeft;
            unit.topLeftSprite = GameTextures.monsterIdleLeft;
            unit.walkTex6 = GameTextures.monsterIdleDown;
            unit.middleLeftSprite = GameTextures.monsterIdleUp;
            unit.bottomLeftSprite = GameTextures.monsterIdleUpRight;
            unit.bottomCenterSprite = GameTextures.monsterIdleDownRight;
            unit.topCenterSprite = GameTextures.monsterIdleRight;

            // Walking always uses 8 frames, whatever the kind table says.
            unit.frameCount = 8;
            unit.leftArrowSprite = GameTextures.monsterWalkUp;
            unit.pellet2Sprite = GameTextures.monsterWalkUpRight;
            unit.pellet3Sprite = GameTextures.monsterWalkDownRight;
            unit.upArrowSprite = GameTextures.monsterWalkRight;
            unit.rightArrowSprite = GameTextures.monsterWalkUpLeft;
            unit.pellet1Sprite = GameTextures.monsterWalkDownLeft;
            unit.bottomRightSprite = GameTextures.monsterWalkLeft;
            unit.downArrowSprite = GameTextures.monsterWalkDown;

            // deathFrame receives the run-frame count and goes with the Move texture set. The
            // death animation's own count goes to deathFrames further down.
            unit.deathFrame = runFrames;
            unit.ghostSprite4 = GameTextures.monsterMoveUp;
            unit.eyesSprite3 = GameTextures.monsterMoveUpRight;
            unit.eyesSprite4 = GameTextures.monsterMoveDownRight;
            unit.ghostSprite2 = GameTextures.monsterMoveRight;
            unit.eyesSprite1 = GameTextures.monsterMoveUpLeft;
            unit.eyesSprite2 = GameTextures.monsterMoveDownLeft;
            unit.ghostSprite1 = GameTextures.monsterMoveLeft;
            unit.ghostSprite3 = GameTextures.monsterMoveDown;

            unit.attackFrames = attackFrames;
            unit.scaredSprite4 = GameTextures.monsterAttackUp;
            unit.readySprite = GameTextures.monsterAttackUpRight;
            unit.gameOverSprite = GameTextures.monsterAttackDownRight;
            unit.scaredSprite2 = GameTextures.monsterAttackRight;
            unit.fruitSprite = GameTextures.monsterAttackUpLeft;
            unit.bonusSprite = GameTextures.monsterAttackDownLeft;
            unit.scaredSprite1 = GameTextures.monsterAttackLeft;
            unit.scaredSprite3 = GameTextures.monsterAttackDown;
            // The frame on which an attack lands is stored on the AI as minDamage.
            unit.cursor.minDamage = attackHitFrame;

            unit.hurtFrames = hurtFrames;
            unit.digit4Sprite = GameTextures.monsterFlinchUp;
            unit.digit7Sprite = GameTextures.monsterFlinchUpRight;
            unit.digit8Sprite = GameTextures.monsterFlinchDownRight;
            unit.digit2Sprite = GameTextures.monsterFlinchRight;
            unit.digit5Sprite = GameTextures.monsterFlinchUpLeft;
            unit.digit6Sprite = GameTextures.monsterFlinchDownLeft;
            unit.digit1Sprite = GameTextures.monsterFlinchLeft;
            unit.digit3Sprite = GameTextures.monsterFlinchDown;

            unit.deathFrames = deathFrames;
            unit.labelSprite4 = GameTextures.monsterDeadUp;
            unit.labelSprite7 = GameTextures.monsterDeadUpRight;
            unit.labelSprite8 = GameTextures.monsterDeadDownRight;
            unit.labelSprite2 = GameTextures.monsterDeadRight;
            unit.labelSprite5 = GameTextures.monsterDeadUpLeft;
            unit.labelSprite6 = GameTextures.monsterDeadDownLeft;
            unit.labelSprite1 = GameTextures.monsterDeadLeft;
            unit.labelSprite3 = GameTextures.monsterDeadDown;
        } else if (worldKind == secondaryWorld) {
            // Mirrors the primary branch field for field, using the second texture set.
            unit.walkFrames = idleFrames;
            unit.middleSprite = GameTextures.monster2IdleUpLeft;
            unit.middleRightSprite = GameTextures.monster2IdleDownLeft;
            unit.topLeftSprite = GameTextures.monster2IdleLeft;
            unit.walkTex6 = GameTextures.monster2IdleDown;
            unit.middleLeftSprite = GameTextures.monster2IdleUp;
            unit.bottomLeftSprite = GameTextures.monster2IdleUpRight;
            unit.bottomCenterSprite = GameTextures.monster2IdleDownRight;
            unit.topCenterSprite = GameTextures.monster2IdleRight;

            unit.frameCount = 8;
            unit.leftArrowSprite = GameTextures.monster2WalkUp;
            unit.pellet2Sprite = GameTextures.monster2WalkUpRight;
            unit.pellet3Sprite = GameTextures.monster2WalkDownRight;
            unit.upArrowSprite = GameTextures.monster2WalkRight;
            unit.rightArrowSprite = GameTextures.monster2WalkUpLeft;
            unit.pellet1Sprite = GameTextures.monster2WalkDownLeft;
            unit.bottomRightSprite = GameTextures.monster2WalkLeft;
            unit.downArrowSprite = GameTextures.monster2WalkDown;

            unit.deathFrame = runFrames;
            unit.ghostSprite4 = GameTextures.monster2MoveUp;
            unit.eyesSprite3 = GameTextures.monster2MoveUpRight;
            unit.eyesSprite4 = GameTextures.monster2MoveDownRight;
            unit.ghostSprite2 = GameTextures.monster2MoveRight;
            unit.eyesSprite1 = GameTextures.monster2MoveUpLeft;
            unit.eyesSprite2 = GameTextures.monster2MoveDownLeft;
            unit.ghostSprite1 = GameTextures.monster2MoveLeft;
            unit.ghostSprite3 = GameTextures.monster2MoveDown;

            unit.attackFrames = attackFrames;
            unit.scaredSprite4 = GameTextures.monster2AttackUp;
            unit.readySprite = GameTextures.monster2AttackUpRight;
            unit.gameOverSprite = GameTextures.monster2AttackDownRight;
            unit.scaredSprite2 = GameTextures.monster2AttackRight;
            unit.fruitSprite = GameTextures.monster2AttackUpLeft;
            unit.bonusSprite = GameTextures.monster2AttackDownLeft;
            unit.scaredSprite1 = GameTextures.monster2AttackLeft;
            unit.scaredSprite3 = GameTextures.monster2AttackDown;
            unit.cursor.minDamage = attackHitFrame;

            unit.hurtFrames = hurtFrames;
            unit.digit4Sprite = GameTextures.monster2FlinchUp;
            unit.digit7Sprite = GameTextures.monster2FlinchUpRight;
            unit.digit8Sprite = GameTextures.monster2FlinchDownRight;
            unit.digit2Sprite = GameTextures.monster2FlinchRight;
            unit.digit5Sprite = GameTextures.monster2FlinchUpLeft;
            unit.digit6Sprite = GameTextures.monster2FlinchDownLeft;
            unit.digit1Sprite = GameTextures.monster2FlinchLeft;
            unit.digit3Sprite = GameTextures.monster2FlinchDown;

            unit.deathFrames = deathFrames;
            unit.labelSprite4 = GameTextures.monster2DeadUp;
            unit.labelSprite7 = GameTextures.monster2DeadUpRight;
            unit.labelSprite8 = GameTextures.monster2DeadDownRight;
            unit.labelSprite2 = GameTextures.monster2DeadRight;
            unit.labelSprite5 = GameTextures.monster2DeadUpLeft;
            unit.labelSprite6 = GameTextures.monster2DeadDownLeft;
            unit.labelSprite1 = GameTextures.monster2DeadLeft;
            unit.labelSprite3 = GameTextures.monster2DeadDown;
        }

        // Stops any movement first, then places the unit on its map cell. This cell is separate
        // from the screen position passed to EntityPool.spawn.
        unit.halt();
        unit.setCell(cellColumn, cellRow);
        unit.scaleX = 1.0f;
        unit.scaleY = 0.5f;
        unit.scaleZ = 0.0f;
        unit.layer = 2;
        unit.speed = 0.8f;

        // After registration, assignTargets and releaseUnits look up this unit's FollowerSprite in
        // SpriteManager.sprites at index unit.state.
        SpriteManager.addSprite(unit, true, true, false);

        unit.minSpeed = Engine.random.nextInt(11);

        if (unit.minSpeed < 20) {
            unit.minSpeed = 20;
        }

        // These are fixed AI tuning values shared by every unit, whatever its kind.
        unit.turnLimit = 200;
        unit.turnChance = 0.012f;
        unit.chaseRange = 180;
        unit.scatterChance = 0.026f;
        unit.fleeChance = 0.026f;
        unit.scatterDelay = 120;
        unit.chaseDelay = 120;
        unit.maxSpeed = 300;

        // Difficulty 0 gives a maxSpeed of 200, difficulty 2 gives 450, and any other value keeps
        // 300. In a resumed game spawnWave overwrites this with the saved value.
        if (MainActivity.difficulty == 0) {
            unit.maxSpeed -= 100;
        } else if (MainActivity.difficulty == 2) {
            unit.maxSpeed += 150;
        }

        unit.cursor.stateThreshold = 10;
        unit.cursor.damageRange = 14;

        unit.stateIndex = 15;
        unit.nextState = 15;
        unit.prevState = 2;

        // The selection marker starts hidden and is added to layer 3, separate from the unit's own
        // layer 2. It follows the unit at the offsets set below.
        unit.tailIcon = new CellSprite(72, 72);
        unit.tailIcon.a(GameTextures.selectionEffect);
        unit.tailIcon.g(0.5f);
        unit.tailIcon.h(0.0f);
        unit.tailIcon.i(0.5f);
        unit.tailIcon.bz = 0.9f;
        unit.tailIcon.visible = false;
        unit.tailIcon.bC = true;

        MainActivity.game.addToLayer(3, unit.tailIcon);
        unit.tailIcon.animate(2, 200L, true);

        unit.tailIconOffsetX = 14.0f;
        unit.tailIconOffsetY = 36.0f;

        // Stores the unit at the current count but does not increment count. Every caller must
        // increment count after each call, or the next spawn overwrites this slot.
        units[count] = unit;
    }

    /**
     * Shows units near soldiers and clerics and pairs them up as attack
     * targets, nearest first.
     */
    public static void assignTargets() {
        // Each follower sprite in this list is found by a unit's state field, not by its id.
        ArrayList fSprites = SpriteManager.sprites;
        PathWalker[] definitiveEntities = ArmyManager.soldiers;
        // Unit state is reset only while handling the first qualifying soldier
        boolean firstEvaluation = true;

        for (PathWalker hero : definitiveEntities) {
            int heroIdx = hero.id;
            UnitAi heroPursuit = hero.cursor;
            float heroX = hero.posX;
            float heroY = hero.posY;

            // Soldiers that are hidden or in AI state 3 neither rank units nor take targets.
            if (hero.visible && heroPursuit.state != 3) {
                // Each distance slot is reset to 4096. That sentinel is larger than any accepted
                // distance, which is always below 676.
                for (int state = 0; state < count; state++) {
                    sortedDistances[state] = 4096.0f;
                }

                // Counts the units within range of this soldier. The first validSightlines entries
                // of the two buffers stay sorted by ascending distance.
                int validSightlines = 0;
                for (int idx = 0; idx < count; idx++) {
                    PathWalker unit = units[idx];
                    int wIdx = unit.id;
                    UnitAi uPursuit = unit.cursor;
                    FollowerSprite fSprite = (FollowerSprite) fSprites.get(unit.state);

                    // Runs only while handling the first qualifying soldier. It hides each unit's
                    // follower sprite and clears the unit's target, so the target choices made for
                    // later soldiers and clerics accumulate instead of being erased.
                    if (firstEvaluation) {
                        fSprite.visible = false;
                        fSprite.bC = true;
                        uPursuit.pauseTicks = 0;
                        uPursuit.targetIndex = -1;
                        uPursuit.targetRole = -1;
                        uPursuit.targetDistance = 4096.0f;
                        unit.bC = true;
                    }

                    // Distance is Manhattan (|dx| + |dy|), so for example an offset of (300, 200)
                    // gives 500.
                    if (unit.visible && uPursuit.state != 3) {
                        float dx = heroX - unit.posX;
                        float dy = heroY - unit.posY;
                        if (dx < 0.0f) {
                            dx = -dx;
                        }
                        if (dy < 0.0f) {
                            dy = -dy;
                        }

                        float dist = dx + dy;
                        // Units closer than 676 are shown and inserted into the ranking. The scan
                        // finds the first stored entry at or beyond the new distance, so a tie
                        // places the newcomer ahead of an equal entry.
                        if (dist < 676.0f) {
                            fSprite.visible = true;
                            fSprite.bC = false;
                            unit.bC = false;

                            int rank = -1;
                            for (int nearest = 0; nearest < validSightlines; nearest++) {
                                if (dist <= sortedDistances[nearest]) {
                                    rank = nearest;
                                    break;
                                }
                            }

                            // Entries from rank onward shift one place right, starting at the end.
                            // For example, with [100, 300] and a new distance of 200, rank is 1.
                            // Entry 1 moves to index 2, and 200 goes in at index 1, giving [100,
                            // 200, 300]. A new distance of 400 finds no rank and is appended at
                            // index 2.
                            if (rank != -1) {
                                int shiftStart = validSightlines - 1;
                                int shiftRange = validSightlines - rank;
                                while (shiftRange > 0) {
                                    sortedIndices[shiftStart + 1] = sortedIndices[shiftStart];
                                    sortedDistances[shiftStart + 1] = sortedDistances[shiftStart];
                                    shiftRange--;
                                    shiftStart--;
                                }
                                sortedIndices[rank] = wIdx;
                                sortedDistances[rank] = dist;
                            } else {
                                sortedIndices[validSightlines] = wIdx;
                                sortedDistances[validSightlines] = dist;
                            }
                            validSightlines++;
                        } else {
                            // Beyond 676, large screens still show units up to 1352, twice the
                            // range. On other screens a far unit is shown only while lockedTargets
                            // is set. In both cases the unit stays out of the ranking.
                            if (ArmyManager.isLargeScreen) {
                                if (dist < 1352.0f) {
                                    fSprite.visible = true;
                                    fSprite.bC = false;
                                    unit.bC = false;
                                }
                            } else if (lockedTargets) {
                                fSprite.visible = true;
                                fSprite.bC = false;
                                unit.bC = false;
                            }
                        }
                    } else if (unit.visible && uPursuit.state == 3) {
                        float dx = heroX - unit.posX;
                        float dy = heroY - unit.posY;
                        if (dx < 0.0f) {
                            dx = -dx;
                        }
                        if (dy < 0.0f) {
                            dy = -dy;
                        }

                        float dist = dx + dy;
                        if (dist < 676.0f) {
                            unit.bC = false;
                        }
                    }
                }

                // While lockedTargets is set, soldiers skip pairing entirely. Clerics below pair
                // regardless of it.
                if (!lockedTargets) {
                    for (int clashIdx = 0; clashIdx < validSightlines; clashIdx++) {
                        // The ranking stores unit ids, and EntityPool.entities is indexed by them.
                        PathWalker clashUnit = (PathWalker) EntityPool.entities.get(sortedIndices[clashIdx]);

                        // A unit switches to this soldier only within 338, half the display range,
                        // and only if the soldier is closer than its current target. The first
                        // pass reset every targetDistance to 4096, so each unit ends with its
                        // nearest qualifying hero, and an earlier hero keeps a tie.
                        if (sortedDistances[clashIdx] < 338.0f
                                && sortedDistances[clashIdx] < clashUnit.cursor.targetDistance
                                && !clashUnit.visible2) {

                            clashUnit.cursor.targetIndex = heroIdx;
                            clashUnit.cursor.targetRole = 0;
                            clashUnit.cursor.targetDistance = sortedDistances[clashIdx];

                            // A change of target clears offsetSet, so the approach offset is
                            // worked out again for the new target.
                            if (clashUnit.cursor.lastTarget != clashUnit.cursor.targetIndex) {
                                clashUnit.cursor.offsetSet = false;
                            }

                            // The soldier's pauseTicks counts the units that took it as their
                            // target during this call.
                            hero.cursor.pauseTicks++;
                        }

                        // The soldier keeps any target it already has. Otherwise, walking the
                        // ranking nearest first, it takes the first unit within 338 that fewer
                        // than four heroes have already picked.
                        if (heroPursuit.targetIndex == -1 && !hero.visible2 && !hero.busy
                                && sortedDistances[clashIdx] < 338.0f && clashUnit.cursor.pauseTicks < 4) {

                            heroPursuit.targetIndex = sortedIndices[clashIdx];
                            heroPursuit.targetRole = 3;
                            heroPursuit.targetDistance = sortedDistances[clashIdx];

                            if (heroPursuit.lastTarget != heroPursuit.targetIndex) {
                                heroPursuit.offsetSet = false;
                            }

                            // A unit's pauseTicks was reset to 0 in the first pass and counts the
                            // heroes that picked it. The < 4 test caps this at four per unit.
                            clashUnit.cursor.pauseTicks++;
                        }
                    }
                }

                // From here on, later soldiers reuse the reset state rather than clearing it
                // again.
                firstEvaluation = false;
            }
        }

        // Clerics follow the soldier procedure. They never reset or reveal unit sprites, and they
        // pair with units even when lockedTargets is set.
        for (PathWalker cleric : ArmyManager.clerics) {
            int heroIdx = cleric.id;
            UnitAi healerPursuit = cleric.cursor;
            float heroX = cleric.posX;
            float heroY = cleric.posY;

            if (cleric.visible && healerPursuit.state != 3) {
                // The scratch buffers are shared with the soldier pass, so they are reset again
                // for each cleric.
                for (int state = 0; state < count; state++) {
                    sortedDistances[state] = 4096.0f;
                }

                int validSightlines = 0;
                for (int idx = 0; idx < count; idx++) {
                    PathWalker unit = units[idx];
                    int wIdx = unit.id;
                    UnitAi uPursuit = unit.cursor;

                    if (unit.visible && uPursuit.state != 3) {
                        float dx = heroX - unit.posX;
                        float dy = heroY - unit.posY;
                        if (dx < 0.0f) {
                            dx = -dx;
                        }
                        if (dy < 0.0f) {
                            dy = -dy;
                        }

                        float dist = dx + dy;
                        if (dist < 676.0f) {
                            // With lockedTargets set, each unit in range reveals the cleric's own
                            // follower sprite, found by the cleric's state field, rather than the
                            // unit's sprite.
                            if (lockedTargets) {
                                FollowerSprite fSprite = (FollowerSprite) fSprites.get(cleric.state);
                                fSprite.visible = true;
                                fSprite.bC = false;
                                cleric.bC = false;
                            }

                            int rank = -1;
                            for (int nearest = 0; nearest < validSightlines; nearest++) {
                                if (dist <= sortedDistances[nearest]) {
                                    rank = nearest;
                                    break;
                                }
                            }

                            if (rank != -1) {
                                int shiftStart = validSightlines - 1;
                                int shiftRange = validSightlines - rank;
                                while (shiftRange > 0) {
                                    sortedIndices[shiftStart + 1] = sortedIndices[shiftStart];
                                    sortedDistances[shiftStart + 1] = sortedDistances[shiftStart];
                                    shiftRange--;
                                    shiftStart--;
                                }
                                sortedIndices[rank] = wIdx;
                                sortedDistances[rank] = dist;
                            } else {
                                sortedIndices[validSightlines] = wIdx;
                                sortedDistances[validSightlines] = dist;
                            }
                            validSightlines++;
                        }
                    }
                }

                for (int clashIdx = 0; clashIdx < validSightlines; clashIdx++) {
                    // From here the pairing rules match the soldier pass: units take the cleric at
                    // role 0, and the cleric takes a unit at role 3.
                    PathWalker clashUnit = (PathWalker) EntityPool.entities.get(sortedIndices[clashIdx]);

                    if (sortedDistances[clashIdx] < 338.0f
                            && sortedDistances[clashIdx] < clashUnit.cursor.targetDistance
                            && !clashUnit.visible2) {

                        clashUnit.cursor.targetIndex = heroIdx;
                        clashUnit.cursor.targetRole = 0;
                        clashUnit.cursor.targetDistance = sortedDistances[clashIdx];

                        if (clashUnit.cursor.lastTarget != clashUnit.cursor.targetIndex) {
                            clashUnit.cursor.offsetSet = false;
                        }

                        cleric.cursor.pauseTicks++;
                    }

                    // A cleric that already holds a target, or is busy or flagged visible2, takes
                    // no unit here.
                    if (healerPursuit.targetIndex == -1 && !cleric.visible2 && !cleric.busy
                            && sortedDistances[clashIdx] < 338.0f && clashUnit.cursor.pauseTicks < 4) {

                        healerPursuit.targetIndex = sortedIndices[clashIdx];
                        healerPursuit.targetRole = 3;
                        healerPursuit.targetDistance = sortedDistances[clashIdx];

                        if (healerPursuit.lastTarget != healerPursuit.targetIndex) {
                            healerPursuit.offsetSet = false;
                        }

                        clashUnit.cursor.pauseTicks++;
                    }
                }
            }
        }
    }

    /**
     * Hides the units that the restored save marks as gone, together with their sprites.
     */
    public static void releaseUnits() {
        // Only a resumed game has liveness flags. units[i] was spawned from save slot i, so the
        // two share an index.
        if (MainActivity.hasSavedGame) {
            for (int unitIdx = 0; unitIdx < count; unitIdx++) {
                if (!savedYaw[unitIdx]) {
                    units[unitIdx].hide();
                    // The follower sprite is hidden and unlocked along with the unit, so no marker
                    // is left behind for a unit that is gone.
                    FollowerSprite target = (FollowerSprite) SpriteManager.sprites.get(units[unitIdx].state);
                    if (target != null) {
                        target.visible = false;
                        target.bC = true;
                        target.locked = false;
                    }
                }
            }
        }
    }

    /**
     * Spawns the wave from the restored save data, or else in random groups
     * on map tiles and on free cells away from occupied ones.
     */
    public final void spawnWave() {
        // These working variables are shared by the tile-group pass and the free-cell pass below.
        int centerX, centerY;
        int groupSize;
        int gridX, gridY, baseX, baseY;
        int entityColor;
        // A resumed game rebuilds the wave one unit per saved slot and skips all random placement.
        if (MainActivity.hasSavedGame) {
            count = 0;
            for (int i = 0; i < visibleSlots; i++) {
                spawnUnit((int) savedX[i], (int) savedY[i], savedCol[i], savedRow[i], kinds[i]);
                // count still indexes the unit just spawned, because it is incremented only on the
                // next line.
                units[count].maxSpeed = savedYawAngle[i];
                count++;
                // Cells are stored row-major. For example, with 10 columns, column 3 and row 2
                // give index 23. Marking that cell selected records it as occupied.
                int targetIdx = savedCol[i] + savedRow[i] * MapGenerator.columns;
                ((Grid) MapGenerator.tiles.get(targetIdx)).selected = true;
            }
        } else {
            count = 0;
            // MapGenerator.sprites is read from index 6 onward, one entry per wave.
            int tileIdx = 6;
            for (int wave = 0; wave < MapGenerator.waveCount; wave++) {
                Tile t = (Tile) MapGenerator.sprites.get(tileIdx);

                // Each wave tile gets a group on a coin flip, so some tiles stay empty.
                if (Engine.random.nextInt(100) < 50) {
                    // A cell covers 800 by 480 pixels. For example, cell (2, 1) has its center at
                    // (2000, 720). Random offsets of ±250 and ±100 then move it, for example, to
                    // (2250, 620).
                    baseX = t.cellX * 800;
                    baseY = t.cellY * 480;

                    centerX = baseX + 400;
                    centerY = baseY + 240;

                    int offsetX = 250;
                    if (Engine.random.nextInt(100) < 50) {
                        offsetX = -offsetX;
                    }
                    int xPos = centerX + offsetX;
                    int offsetY = 100;
                    if (Engine.random.nextInt(100) < 50) {
                        offsetY = -offsetY;
                    }
                    int yPos = centerY + offsetY;
                    // Groups have 2 to 4 members.
                    groupSize = Engine.random.nextInt(3) + 2;
                    gridX = t.cellX;
                    gridY = t.cellY;
                    // The whole group takes the kind already stored in its first slot. Each
                    // member's slot is overwritten with that kind, replacing the kinds that
                    // restoreState rolled for those slots.
                    entityColor = kinds[count];
                    int unitX = xPos;
                    int unitY = yPos;
                    // The first member stands on the chosen point. Each later member is set
                    // diagonally 70 pixels away, first up-left, then down-right, then up-right.
                    for (int memberIdx = 0; memberIdx < groupSize; memberIdx++) {
                        spawnUnit(unitX, unitY, gridX, gridY, entityColor);
                        kinds[count] = entityColor;
                        count++;
                        if (memberIdx == 0) {
                            unitX = xPos - 70;
                            unitY = yPos - 70;
                        } else if (memberIdx == 1) {
                            unitX = xPos + 70;
                            unitY = yPos + 70;
                        } else if (memberIdx == 2) {
                            unitX = xPos + 70;
                            unitY = yPos - 70;
                        } else if (memberIdx == 3) {
                            unitX = xPos - 70;
                            unitY = yPos + 70;
                        }
                    }
                    ((Grid) MapGenerator.tiles.get(t.cellX + t.cellY * MapGenerator.columns)).selected = true;
                }
                tileIdx++;
            }

            boolean allSlotsUsed = false;
            // The scan covers every row and column except the last of each. Once allSlotsUsed is
            // set, the outer loop ends.
            for (int row = 0; row < MapGenerator.rows - 1 && !allSlotsUsed; row++) {
                for (int column = 0; column < MapGenerator.columns - 1; column++) {
                    int cellIndex = MapGenerator.columns * row + column;
                    Grid cell = (Grid) MapGenerator.tiles.get(cellIndex);

                    // Only cells that are not dirty and are flagged won can take a group.
                    if (!cell.dirty && cell.won) {
                        // Skip cells within two cells of an occupied or already used cell
                        boolean canSpawn = true;
                        // A candidate is rejected if any ready or selected cell lies within two
                        // cells on both axes. Here the width and height fields act as cell
                        // coordinates. For example, a selected cell at (5, 5) blocks every
                        // candidate from (3, 3) to (7, 7). A candidate that is itself ready or
                        // selected matches itself at distance 0 and is skipped.
                        for (int p = 0; p < MapGenerator.tiles.size(); p++) {
                            Grid pathCell = (Grid) MapGenerator.tiles.get(p);
                            if (!pathCell.ready && !pathCell.selected) {
                                continue;
                            }
                            int diffX = pathCell.width - cell.width;
                            if (diffX < 0) {
                                diffX = -diffX;
                            }
                            int diffY = pathCell.height - cell.height;
                            if (diffY < 0) {
                                diffY = -diffY;
                            }
                            if (diffX < 3 && diffY < 3) {
                                canSpawn = false;
                                break;
                            }
                        }
                        if (canSpawn) {
                            // Same 800 by 480 cell-to-pixel mapping as above. Here the group is
                            // centered on the cell with no random offset.
                            baseX = cell.width * 800;
                            baseY = cell.height * 480;
                            centerX = baseX + 400;
                            centerY = baseY + 240;
                            groupSize = Engine.random.nextInt(3) + 2;
                            gridX = cell.width;
                            gridY = cell.height;
                            entityColor = kinds[count];
                            int unitX = centerX;
                            int unitY = centerY;
                            for (int memberIdx = 0; memberIdx < groupSize; memberIdx++) {
                                spawnUnit(unitX, unitY, gridX, gridY, entityColor);
                                kinds[count] = entityColor;
                                count++;
                                // Stops in mid-group once every slot is filled, so the last group
                                // can have fewer members than groupSize.
                                if (count >= visibleSlots) {
                                    break;
                                }
                                if (memberIdx == 0) {
                                    unitX = centerX - 70;
                                    unitY = centerY - 70;
                                } else if (memberIdx == 1) {
                                    unitX = centerX + 70;
                                    unitY = centerY + 70;
                                } else if (memberIdx == 2) {
                                    unitX = centerX + 70;
                                    unitY = centerY - 70;
                                } else if (memberIdx == 3) {
                                    unitX = centerX - 70;
                                    unitY = centerY + 70;
                                }
                            }
                            // Marking the cell selected makes later candidates near it fail the
                            // spacing check above.
                            cell.selected = true;
                            // Ends the inner loop here. The flag then stops the outer row loop
                            // through its condition.
                            if (count >= visibleSlots) {
                                allSlotsUsed = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
