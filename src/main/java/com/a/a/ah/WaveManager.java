package com.a.a.ah;

import com.grid.model.Grid;
import com.grid.model.MapGenerator;
import com.bravotix.sprites.PatchedSprite;
import com.bravotix.sprites.Tile;
import com.lorririx.pool.EntityPool;
import com.lorririx.pool.PathWalker;
import com.game.core.behavior.UnitAi;
import com.lorririx.game.army.ArmyManager;
import com.game.core.hud.Sprite;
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
    private static float[] savedY      = new float[visibleSlots];
    private static int[]   savedCol    = new int[visibleSlots];
    private static int[]   savedRow    = new int[visibleSlots];
    private static int[]   savedYawAngle  = new int[visibleSlots];
    private static boolean[] savedYaw = new boolean[visibleSlots];

    /** Temporary buffer for sorting targets by distance. */
    private static int[] sortedIndices;
    /** Distances of sorted targets. */
    private static float[] sortedDistances;

    // -------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------
    public WaveManager() {
        for (int initIdx = 0; initIdx < visibleSlots; initIdx++) {
            kinds[initIdx] = -1;
        }
        sortedIndices = new int[32];
        sortedDistances = new float[32];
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
        if (MainActivity.hasSavedGame) {
            if (MapGenerator.saveReader != null) {
                try {
                    primaryWorld = MapGenerator.saveReader.read();
                    secondaryWorld = MapGenerator.saveReader.read();
                    visibleSlots = MapGenerator.saveReader.read();

                    for (int currentSlot = 0; currentSlot < visibleSlots; currentSlot++) {
                        kinds[currentSlot] = MapGenerator.saveReader.read();
                        savedX[currentSlot] = MapGenerator.saveReader.read();
                        savedY[currentSlot] = MapGenerator.saveReader.read();
                        savedCol[currentSlot] = MapGenerator.saveReader.read();
                        savedRow[currentSlot] = MapGenerator.saveReader.read();
                        savedYawAngle[currentSlot] = MapGenerator.saveReader.read();
                        savedYaw[currentSlot] = MapGenerator.saveReader.read() != 0;
                    }
                    return;
                } catch (Exception ignored) {
                }
            } else if (MapGenerator.saveStreamReader != null) {
                try {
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
            secondaryWorld = Engine.random.nextInt(3);
            if (secondaryWorld == primaryWorld) {
                secondaryWorld++;
                if (secondaryWorld >= 3) {
                    secondaryWorld = 0;
                }
            }

            for (int currentSlot = 0; currentSlot < visibleSlots; currentSlot++) {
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
                GameTextures.primaryIdleSouth);

        unit.pursuitEntity = new UnitAi(unit);

        // Animation frame counts depend on the unit kind
        int idleFrames;
        int attackHitFrame;
        int attackFrames;
        int hurtFrames;
        int deathFrames;
        int runFrames;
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
            unit.idleFrames = idleFrames;
            unit.idleNorthWest = GameTextures.primaryIdleNorthWest;
            unit.idleSouthWest = GameTextures.primaryIdleSouthWest;
            unit.idleWest = GameTextures.primaryIdleWest;
            unit.idleSouth = GameTextures.primaryIdleSouth;
            unit.idleNorth = GameTextures.primaryIdleNorth;
            unit.idleNorthEast = GameTextures.primaryIdleNorthEast;
            unit.idleSouthEast = GameTextures.primaryIdleSouthEast;
            unit.idleEast = GameTextures.primaryIdleEast;

            unit.walkFrames = 8;
            unit.walkNorth = GameTextures.primaryWalkNorth;
            unit.walkNorthEast = GameTextures.primaryWalkNorthEast;
            unit.walkSouthEast = GameTextures.primaryWalkSouthEast;
            unit.walkEast = GameTextures.primaryWalkEast;
            unit.walkNorthWest = GameTextures.primaryWalkNorthWest;
            unit.walkSouthWest = GameTextures.primaryWalkSouthWest;
            unit.walkWest = GameTextures.primaryWalkWest;
            unit.walkSouth = GameTextures.primaryWalkSouth;

            unit.runFrames = runFrames;
            unit.runNorth = GameTextures.primaryRunNorth;
            unit.runNorthEast = GameTextures.primaryRunNorthEast;
            unit.runSouthEast = GameTextures.primaryRunSouthEast;
            unit.runEast = GameTextures.primaryRunEast;
            unit.runNorthWest = GameTextures.primaryRunNorthWest;
            unit.runSouthWest = GameTextures.primaryRunSouthWest;
            unit.runWest = GameTextures.primaryRunWest;
            unit.runSouth = GameTextures.primaryRunSouth;

            unit.attackFrames = attackFrames;
            unit.attackNorth = GameTextures.primaryAttackNorth;
            unit.attackNorthEast = GameTextures.primaryAttackNorthEast;
            unit.attackSouthEast = GameTextures.primaryAttackSouthEast;
            unit.attackEast = GameTextures.primaryAttackEast;
            unit.attackNorthWest = GameTextures.primaryAttackNorthWest;
            unit.attackSouthWest = GameTextures.primaryAttackSouthWest;
            unit.attackWest = GameTextures.primaryAttackWest;
            unit.attackSouth = GameTextures.primaryAttackSouth;
            unit.pursuitEntity.attackHitFrame = attackHitFrame;

            unit.hurtFrames = hurtFrames;
            unit.hurtNorth = GameTextures.primaryHurtNorth;
            unit.hurtNorthEast = GameTextures.primaryHurtNorthEast;
            unit.hurtSouthEast = GameTextures.primaryHurtSouthEast;
            unit.hurtEast = GameTextures.primaryHurtEast;
            unit.hurtNorthWest = GameTextures.primaryHurtNorthWest;
            unit.hurtSouthWest = GameTextures.primaryHurtSouthWest;
            unit.hurtWest = GameTextures.primaryHurtWest;
            unit.hurtSouth = GameTextures.primaryHurtSouth;

            unit.deathFrames = deathFrames;
            unit.deathNorth = GameTextures.primaryDeathNorth;
            unit.deathNorthEast = GameTextures.primaryDeathNorthEast;
            unit.deathSouthEast = GameTextures.primaryDeathSouthEast;
            unit.deathEast = GameTextures.primaryDeathEast;
            unit.deathNorthWest = GameTextures.primaryDeathNorthWest;
            unit.deathSouthWest = GameTextures.primaryDeathSouthWest;
            unit.deathWest = GameTextures.primaryDeathWest;
            unit.deathSouth = GameTextures.primaryDeathSouth;
        } else if (worldKind == secondaryWorld) {
            unit.idleFrames = idleFrames;
            unit.idleNorthWest = GameTextures.secondaryIdleNorthWest;
            unit.idleSouthWest = GameTextures.secondaryIdleSouthWest;
            unit.idleWest = GameTextures.secondaryIdleWest;
            unit.idleSouth = GameTextures.secondaryIdleSouth;
            unit.idleNorth = GameTextures.secondaryIdleNorth;
            unit.idleNorthEast = GameTextures.secondaryIdleNorthEast;
            unit.idleSouthEast = GameTextures.secondaryIdleSouthEast;
            unit.idleEast = GameTextures.secondaryIdleEast;

            unit.walkFrames = 8;
            unit.walkNorth = GameTextures.secondaryWalkNorth;
            unit.walkNorthEast = GameTextures.secondaryWalkNorthEast;
            unit.walkSouthEast = GameTextures.secondaryWalkSouthEast;
            unit.walkEast = GameTextures.secondaryWalkEast;
            unit.walkNorthWest = GameTextures.secondaryWalkNorthWest;
            unit.walkSouthWest = GameTextures.secondaryWalkSouthWest;
            unit.walkWest = GameTextures.secondaryWalkWest;
            unit.walkSouth = GameTextures.secondaryWalkSouth;

            unit.runFrames = runFrames;
            unit.runNorth = GameTextures.secondaryRunNorth;
            unit.runNorthEast = GameTextures.secondaryRunNorthEast;
            unit.runSouthEast = GameTextures.secondaryRunSouthEast;
            unit.runEast = GameTextures.secondaryRunEast;
            unit.runNorthWest = GameTextures.secondaryRunNorthWest;
            unit.runSouthWest = GameTextures.secondaryRunSouthWest;
            unit.runWest = GameTextures.secondaryRunWest;
            unit.runSouth = GameTextures.secondaryRunSouth;

            unit.attackFrames = attackFrames;
            unit.attackNorth = GameTextures.secondaryAttackNorth;
            unit.attackNorthEast = GameTextures.secondaryAttackNorthEast;
            unit.attackSouthEast = GameTextures.secondaryAttackSouthEast;
            unit.attackEast = GameTextures.secondaryAttackEast;
            unit.attackNorthWest = GameTextures.secondaryAttackNorthWest;
            unit.attackSouthWest = GameTextures.secondaryAttackSouthWest;
            unit.attackWest = GameTextures.secondaryAttackWest;
            unit.attackSouth = GameTextures.secondaryAttackSouth;
            unit.pursuitEntity.attackHitFrame = attackHitFrame;

            unit.hurtFrames = hurtFrames;
            unit.hurtNorth = GameTextures.secondaryHurtNorth;
            unit.hurtNorthEast = GameTextures.secondaryHurtNorthEast;
            unit.hurtSouthEast = GameTextures.secondaryHurtSouthEast;
            unit.hurtEast = GameTextures.secondaryHurtEast;
            unit.hurtNorthWest = GameTextures.secondaryHurtNorthWest;
            unit.hurtSouthWest = GameTextures.secondaryHurtSouthWest;
            unit.hurtWest = GameTextures.secondaryHurtWest;
            unit.hurtSouth = GameTextures.secondaryHurtSouth;

            unit.deathFrames = deathFrames;
            unit.deathNorth = GameTextures.secondaryDeathNorth;
            unit.deathNorthEast = GameTextures.secondaryDeathNorthEast;
            unit.deathSouthEast = GameTextures.secondaryDeathSouthEast;
            unit.deathEast = GameTextures.secondaryDeathEast;
            unit.deathNorthWest = GameTextures.secondaryDeathNorthWest;
            unit.deathSouthWest = GameTextures.secondaryDeathSouthWest;
            unit.deathWest = GameTextures.secondaryDeathWest;
            unit.deathSouth = GameTextures.secondaryDeathSouth;
        }

        unit.initialize();
        unit.setCell(cellColumn, cellRow);
        unit.speedFactor = 1.0f;
        unit.turnFactor = 0.5f;
        unit.driftFactor = 0.0f;
        unit.layer = 2;
        unit.sizeX = 0.8f;

        SpriteManager.addSprite(unit, true, true, false);

        unit.minSpeed = Engine.random.nextInt(11);

        if (unit.minSpeed < 20) {
            unit.minSpeed = 20;
        }

        unit.amplitudeY = 200;
        unit.strideX = 0.012f;
        unit.strideY = 180;
        unit.rangeX = 0.026f;
        unit.rangeY = 0.026f;
        unit.speedX = 120;
        unit.speedY = 120;
        unit.wobbleX = 300;

        if (MainActivity.difficulty == 0) {
            unit.wobbleX -= 100;
        } else if (MainActivity.difficulty == 2) {
            unit.wobbleX += 150;
        }

        unit.pursuitEntity.halfHeight = 10;
        unit.pursuitEntity.halfWidth = 14;

        unit.waveSize = 15;
        unit.followers = 15;
        unit.startIndex = 2;

        unit.antenna = new PatchedSprite(72, 72);
        unit.antenna.setTexture(GameTextures.antennaTexture);
        unit.antenna.setScaleX(0.5f);
        unit.antenna.setScaleY(0.0f);
        unit.antenna.setScaleZ(0.5f);
        unit.antenna.zigzagStep = 0.9f;
        unit.antenna.visible = false;
        unit.antenna.halted = true;

        MainActivity.scene.addToLayer(3, unit.antenna);
        unit.antenna.playAnimation(2, 200L, true);

        unit.pathX = 14.0f;
        unit.pathY = 36.0f;

        units[count] = unit;
    }

    /**
     * Shows units near soldiers and clerics and pairs them up as attack
     * targets, nearest first.
     */
    public static void assignTargets() {
        ArrayList fSprites = SpriteManager.sprites;
        PathWalker[] definitiveEntities = ArmyManager.soldiers;
        // Unit state is reset only while handling the first qualifying soldier
        boolean firstEvaluation = true;

        for (PathWalker hero : definitiveEntities) {
            int heroIdx = hero.wobbleY;
            UnitAi heroPursuit = hero.pursuitEntity;
            float heroX = hero.worldX;
            float heroY = hero.worldY;

            if (hero.visible && heroPursuit.moveState != 3) {
                for (int state = 0; state < count; state++) {
                    sortedDistances[state] = 4096.0f;
                }

                int validSightlines = 0;
                for (int idx = 0; idx < count; idx++) {
                    PathWalker unit = units[idx];
                    int wIdx = unit.wobbleY;
                    UnitAi uPursuit = unit.pursuitEntity;
                    Sprite fSprite = (Sprite) fSprites.get(unit.spriteIndex);

                    if (firstEvaluation) {
                        fSprite.visible = false;
                        fSprite.halted = true;
                        uPursuit.pauseTicks = 0;
                        uPursuit.focusUid = -1;
                        uPursuit.rearUid = -1;
                        uPursuit.targetDistance = 4096.0f;
                        unit.halted = true;
                    }

                    if (unit.visible && uPursuit.moveState != 3) {
                        float dx = heroX - unit.worldX;
                        float dy = heroY - unit.worldY;
                        if (dx < 0.0f) {
                            dx = -dx;
                        }
                        if (dy < 0.0f) {
                            dy = -dy;
                        }

                        float dist = dx + dy;
                        if (dist < 676.0f) {
                            fSprite.visible = true;
                            fSprite.halted = false;
                            unit.halted = false;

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
                        } else {
                            if (ArmyManager.isLargeScreen) {
                                if (dist < 1352.0f) {
                                    fSprite.visible = true;
                                    fSprite.halted = false;
                                    unit.halted = false;
                                }
                            } else if (lockedTargets) {
                                fSprite.visible = true;
                                fSprite.halted = false;
                                unit.halted = false;
                            }
                        }
                    } else if (unit.visible && uPursuit.moveState == 3) {
                        float dx = heroX - unit.worldX;
                        float dy = heroY - unit.worldY;
                        if (dx < 0.0f) {
                            dx = -dx;
                        }
                        if (dy < 0.0f) {
                            dy = -dy;
                        }

                        float dist = dx + dy;
                        if (dist < 676.0f) {
                            unit.halted = false;
                        }
                    }
                }

                if (!lockedTargets) {
                    for (int clashIdx = 0; clashIdx < validSightlines; clashIdx++) {
                        PathWalker clashUnit = (PathWalker) EntityPool.entities.get(sortedIndices[clashIdx]);

                        if (sortedDistances[clashIdx] < 338.0f
                                && sortedDistances[clashIdx] < clashUnit.pursuitEntity.targetDistance
                                && !clashUnit.disabled) {

                            clashUnit.pursuitEntity.focusUid = heroIdx;
                            clashUnit.pursuitEntity.rearUid = 0;
                            clashUnit.pursuitEntity.targetDistance = sortedDistances[clashIdx];

                            if (clashUnit.pursuitEntity.previousFocusUid != clashUnit.pursuitEntity.focusUid) {
                                clashUnit.pursuitEntity.aimSnapped = false;
                            }

                            hero.pursuitEntity.pauseTicks++;
                        }

                        if (heroPursuit.focusUid == -1 && !hero.disabled && !hero.busy
                                && sortedDistances[clashIdx] < 338.0f && clashUnit.pursuitEntity.pauseTicks < 4) {

                            heroPursuit.focusUid = sortedIndices[clashIdx];
                            heroPursuit.rearUid = 3;
                            heroPursuit.targetDistance = sortedDistances[clashIdx];

                            if (heroPursuit.previousFocusUid != heroPursuit.focusUid) {
                                heroPursuit.aimSnapped = false;
                            }

                            clashUnit.pursuitEntity.pauseTicks++;
                        }
                    }

                    firstEvaluation = false;
                }
            }
        }

        for (PathWalker cleric : ArmyManager.clerics) {
            int heroIdx = cleric.wobbleY;
            UnitAi healerPursuit = cleric.pursuitEntity;
            float heroX = cleric.worldX;
            float heroY = cleric.worldY;

            if (cleric.visible && healerPursuit.moveState != 3) {
                for (int state = 0; state < count; state++) {
                    sortedDistances[state] = 4096.0f;
                }

                int validSightlines = 0;
                for (int idx = 0; idx < count; idx++) {
                    PathWalker unit = units[idx];
                    int wIdx = unit.wobbleY;
                    UnitAi uPursuit = unit.pursuitEntity;

                    if (unit.visible && uPursuit.moveState != 3) {
                        float dx = heroX - unit.worldX;
                        float dy = heroY - unit.worldY;
                        if (dx < 0.0f) {
                            dx = -dx;
                        }
                        if (dy < 0.0f) {
                            dy = -dy;
                        }

                        float dist = dx + dy;
                        if (dist < 676.0f) {
                            if (lockedTargets) {
                                Sprite fSprite = (Sprite) fSprites.get(cleric.spriteIndex);
                                fSprite.visible = true;
                                fSprite.halted = false;
                                cleric.halted = false;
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
                    PathWalker clashUnit = (PathWalker) EntityPool.entities.get(sortedIndices[clashIdx]);

                    if (sortedDistances[clashIdx] < 338.0f
                            && sortedDistances[clashIdx] < clashUnit.pursuitEntity.targetDistance
                            && !clashUnit.disabled) {

                        clashUnit.pursuitEntity.focusUid = heroIdx;
                        clashUnit.pursuitEntity.rearUid = 0;
                        clashUnit.pursuitEntity.targetDistance = sortedDistances[clashIdx];

                        if (clashUnit.pursuitEntity.previousFocusUid != clashUnit.pursuitEntity.focusUid) {
                            clashUnit.pursuitEntity.aimSnapped = false;
                        }

                        cleric.pursuitEntity.pauseTicks++;
                    }

                    if (healerPursuit.focusUid == -1 && !cleric.disabled && !cleric.busy
                            && sortedDistances[clashIdx] < 338.0f && clashUnit.pursuitEntity.pauseTicks < 4) {

                        healerPursuit.focusUid = sortedIndices[clashIdx];
                        healerPursuit.rearUid = 3;
                        healerPursuit.targetDistance = sortedDistances[clashIdx];

                        if (healerPursuit.previousFocusUid != healerPursuit.focusUid) {
                            healerPursuit.aimSnapped = false;
                        }

                        clashUnit.pursuitEntity.pauseTicks++;
                    }
                }
            }
        }
    }

    /**
     * Hides the units that the restored save marks as gone, together with their sprites.
     */
    public static void releaseUnits() {
        if (MainActivity.hasSavedGame) {
            for (int unitIdx = 0; unitIdx < count; unitIdx++) {
                if (!savedYaw[unitIdx]) {
                    units[unitIdx].hide();
                    Sprite target = (Sprite) SpriteManager.sprites.get(units[unitIdx].spriteIndex);
                    if (target != null) {
                        target.visible = false;
                        target.halted = true;
                        target.clicked = false;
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
        int centerX, centerY;
        int groupSize;
        int gridX, gridY, baseX, baseY;
        int entityColor;
        if (MainActivity.hasSavedGame) {
            count = 0;
            for (int i = 0; i < visibleSlots; i++) {
                spawnUnit((int) savedX[i], (int) savedY[i], savedCol[i], savedRow[i], kinds[i]);
                units[count].wobbleX = savedYawAngle[i];
                count++;
                int targetIdx = savedCol[i] + savedRow[i] * MapGenerator.columns;
                ((Grid) MapGenerator.tiles.get(targetIdx)).selected = true;
            }
        } else {
            count = 0;
            int tileIdx = 6;
            for (int wave = 0; wave < MapGenerator.waveCount; wave++) {
                Tile t = (Tile) MapGenerator.sprites.get(tileIdx);

                if (Engine.random.nextInt(100) < 50) {
                    baseX = t.column * 800;
                    baseY = t.row * 480;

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
                    groupSize = Engine.random.nextInt(3) + 2;
                    gridX = t.column;
                    gridY = t.row;
                    entityColor = kinds[count];
                    int unitX = xPos;
                    int unitY = yPos;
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
                    ((Grid) MapGenerator.tiles.get(t.column + t.row * MapGenerator.columns)).selected = true;
                }
                tileIdx++;
            }

            boolean allSlotsUsed = false;
            for (int row = 0; row < MapGenerator.rows - 1 && !allSlotsUsed; row++) {
                for (int column = 0; column < MapGenerator.columns - 1; column++) {
                    int cellIndex = MapGenerator.columns * row + column;
                    Grid cell = (Grid) MapGenerator.tiles.get(cellIndex);

                    if (!cell.dirty && cell.won) {
                        // Skip cells within two cells of an occupied or already used cell
                        boolean canSpawn = true;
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
                            cell.selected = true;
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
