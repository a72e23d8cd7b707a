/*
 * Runs the player's army and the opposing army, both built from pooled PathWalker units.
 * buildArmies spawns both sides once. update runs every frame: it rebuilds a drag selection, fades
 * the two effect sprites, collects coins, updates flag and tower visibility near soldiers, and
 * pairs soldiers with their nearest enemies. deployGroup orders or clears the selected group, and
 * recruit reactivates dead or idle slots for gold, usually after handleTouch's dialog. The
 * selection (activeIds, activeCount, hasActive), the unit counts and the scratch arrays are static
 * and shared, so the constructor and buildArmies must run before the other methods, and dispose
 * ends that use.
 */
package com.lorririx.game.army;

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
import com.stickycoding.rokon.ah;
import com.stickycoding.rokon.ai;
import com.stickycoding.rokon.n;
import com.game.core.sound.SoundBank;
import com.game.core.behavior.UnitAi;
import com.a.a.ah.WaveManager;
import com.lorririx.game.control.ControlTracker;
import com.game.core.hud.FollowerSprite;
import com.game.core.hud.HudLayout;
import com.game.core.hud.SpriteManager;
import com.game.core.bounds.ScreenBounds;
import com.game.hero.HeroManager;
import com.lorririx.game.input.TouchInput;
import com.grid.model.Grid;
import com.grid.model.MapGenerator;
import com.game.core.audio.SoundEffect;
import com.bravotix.sprites.CellSprite;
import com.bravotix.sprites.Tile;
import com.game.upgrade.UpgradeManager;
import com.selrarix.archer.ArcherTowers;
import com.lorririx.pool.EntityPool;
import com.lorririx.pool.PathWalker;

import java.util.ArrayList;

/**
 * Almost all state is static, so only the engine reference belongs to an instance. Creating a new
 * ArmyManager reallocates the shared id and scratch arrays, which also drops any selection held
 * before.
 */
public final class ArmyManager {
    /**
     * Scratch list for update. For the soldier being scanned it holds the ids and Manhattan
     * distances of enemies closer than 676, kept in ascending distance order. Both arrays are
     * reused for every soldier and sized maxUnits, which equals the number of opposing units that
     * can be inserted.
     */
    private static int[] sortedIds;
    private static float[] sortedDists;
    /**
     * Entity ids of the player's units in buildArmies order, so soldierIds[i] and soldiers[i] name
     * the same unit. update resolves them through EntityPool.getEntity when it tests the drag
     * rectangle, so buildArmies must fill them before the first drag.
     */
    private static int[] soldierIds;
    /**
     * Entity ids of the opposing units in clerics order. update reads them only when selectEnemies
     * is set and buildArmies reads them to register sprites.
     */
    private static int[] enemyIds;
    /**
     * Ids of the selected units. Only entries below activeCount are read, by deployGroup,
     * removeActive and clearActiveGroup; entries at or above it are stale.
     */
    private static int[] activeIds;
    /**
     * Both flags start false. update adds opposing units to a drag selection only when
     * selectEnemies is set. deployGroup teleports units to the exact target instead of routing
     * them when instantPlace is set.
     */
    private static boolean selectEnemies = false;
    private static boolean instantPlace = false;
    /**
     * Size of each army. The static soldiers and clerics arrays below take their length from this
     * value when the class initializes, so a later change alters the loops that use maxUnits but
     * not those two array lengths.
     */
    public static int maxUnits = 35;
    /**
     * Units counted against the cap of 32 that recruit and handleTouch check. A player cleric
     * recruit also increases soldierCount. clericCount is the opposing side's counter. buildArmies
     * leaves both at maxUnits - 3.
     */
    public static int soldierCount = 0;
    public static int clericCount = 0;
    /**
     * hasActive and activeCount describe the current selection. update, deployGroup and
     * removeActive always change them together.
     */
    public static boolean hasActive = false;
    private static int activeCount = 0;
    private static float cursorX = -1.0F;
    private static float cursorY = -1.0F;
    /**
     * Base size passed to c and d for spawned and recruited units. Clerics, and opposing units
     * when randomB is 1, 2 or 3, add 4 to each.
     */
    public static int unitWidth = 64;
    public static int unitHeight = 64;
    private static float cachedMinX = -1.0F;
    private static float cachedMinY = -1.0F;
    private static float cachedMaxX = -1.0F;
    private static float cachedMaxY = -1.0F;
    private static int lastRecruitIndex = -1;
    private static int lastSlotIndex = -1;
    private static int[] slotX = null;
    private static int[] slotY = null;
    private static int[] pathX = new int[55];
    private static int[] pathY = new int[55];
    private static int[] slotFlags = new int[32];
    /**
     * Fade bookkeeping for the two effect sprites. While a fading flag is set, update lowers that
     * sprite's bz each time more than 50 of Engine.time has passed since the stored timestamp.
     */
    private static float lastPulseTime = 0.0F;
    private static boolean pulseFading = false;
    private static CellSprite selectionPulse = null;
    private static float lastMarkerTime = 0.0F;
    private static boolean markerFading = false;
    /**
     * Created by buildArmies and moved to each move target by deployGroup. deployGroup
     * dereferences it without a check, so buildArmies must run before the first order.
     */
    private static CellSprite destinationMarker = null;
    /**
     * Player units indexed 0 to maxUnits - 1. buildArmies fills every slot, and recruit reuses
     * slots 0 to 31 instead of creating units.
     */
    public static final PathWalker[] soldiers = new PathWalker[ArmyManager.maxUnits];
    /**
     * Opposing units. buildArmies fills this array with type 1 spawns that use red soldier
     * textures. update scans it for targets, and recruit's opposing-side branch reuses its slots 0
     * to 31.
     */
    public static final PathWalker[] clerics = new PathWalker[ArmyManager.maxUnits];
    private static int soldierCost = 5060;
    private static int clericCost = 5060;
    private static int defaultRow = 10;
    /**
     * Manhattan distance, in map units, within which a living soldier collects the coin on its own
     * tile during update.
     */
    private static float pickupRange = 72.25F;
    /**
     * Engine.time of the last engage warning. update repeats the warning only after more than
     * 45000 has passed.
     */
    private static long lastWarningTime = 0L;
    private static String engageMessage = new String("Your men are engaging the enemy!");
    private static boolean alertShown = false;
    private static boolean battleEngaged = false;
    private static long lastSelectionTime = 0L;
    private static long previousTime = 0L;
    private static float timerAccum = 0.0F;
    private static long soundEverPlayed = 0L;
    /**
     * When set, update widens the touch-marker range, the flag and tower cell range, and the
     * distance at which enemies are revealed without being targeted.
     */
    public static boolean isLargeScreen = false;
    /**
     * Recomputed every update. It is set by a living non-cleric soldier in state 2 that is not
     * retreating, or when any soldier takes an enemy as its target.
     */
    private static boolean enemySighted = false;
    /**
     * handleTouch sets this from the side of the barracks that was tapped, and recruit reads it
     * later when the dialog's Yes button runs. true recruits a batch of soldiers, false a single
     * cleric.
     */
    public static boolean recruitingSoldiers = false;
    /**
     * Per-frame copies of the four tower cells, plus whether each tower was already hidden this
     * frame, so the soldier loop calls hideTower at most once per tower per update.
     */
    private static boolean[] towerHidden = new boolean[4];
    private static int[] towerX = new int[4];
    private static int[] towerY = new int[4];
    private Engine game = null;

    /**
     * Allocates the shared id and scratch arrays at the current maxUnits and sets every id slot to
     * -1 with an empty selection. buildArmies later overwrites soldierIds and enemyIds with real
     * ids.
     */
    public ArmyManager(Engine game) {
        this.game = game;
        soldierIds = new int[maxUnits];
        enemyIds = new int[maxUnits];
        for (int i = 0; i < maxUnits; i++) {
            soldierIds[i] = -1;
            enemyIds[i] = -1;
        }
        hasActive = false;
        activeCount = 0;
        activeIds = new int[55];
        for (int i = 0; i < 55; i++) {
            activeIds[i] = -1;
        }
        slotX = new int[maxUnits];
        slotY = new int[maxUnits];
        sortedIds = new int[maxUnits];
        sortedDists = new float[maxUnits];
    }

    /**
     * Runs once per frame, and the order of steps matters. First a drag rebuilds the selection and
     * the effect sprites fade. Then the flag group and towers are reset to bC true and shown
     * before the per-soldier proximity tests change them again. Enemy AI fields are reset during
     * the first living soldier's pass, before any targeting writes to them.
     */
    public static void update() {
        // During a drag the previous selection is cleared silently, with no cancel sound, on every
        // frame. The selection is then rebuilt from scratch from units whose centre lies inside
        // the Engine selection rectangle. deployGroup ignores the zero target when clearSelection
        // is true.
        if (Engine.dragging) {
            deployGroup(0.0F, 0.0F, true, true);
            for (int i = 0; i < ArmyManager.maxUnits; i++) {
                int unitId = soldierIds[i];
                PathWalker unit = EntityPool.getEntity(unitId);
                // The test uses the unit's centre, and the negated comparisons include units
                // exactly on an edge. Example: posX 100 and width 64 give centreX 132, so a
                // rectangle with left edge 130 selects the unit.
                float centerX = unit.posX + unit.getWidth() / 2.0F;
                float centerY = unit.posY + unit.getHeight() / 2.0F;
                // Units that are invisible or in state 3 are not selected.
                if (!(centerX < Engine.selectionLeft) && !(centerY < Engine.selectionTop) && !(centerX > Engine.selectionRight)
                        && !(centerY > Engine.selectionBottom) && unit.visible && unit.cursor.state != 3) {
                    // Only units in state 0 restart the walkTex6 animation. Units already moving
                    // or fighting keep their current animation.
                    if (unit.cursor.state == 0) {
                        unit.cursor.lastActionTime = Engine.time;
                        unit.a(unit.walkTex6);
                        unit.animate(unit.walkFrames - 1, (long) unit.frameDelay, false);
                    }
                    if (unit.leftIcon != null) {
                        unit.leftIcon.bC = false;
                    }
                    // rightIcon.bC is cleared only for units with experience of at least 55 or a
                    // startY other than -1, and not for clerics.
                    if (unit.rightIcon != null && (unit.experience >= 55 || unit.startY != -1) && !unit.cleric) {
                        unit.rightIcon.bC = false;
                    }
                    unit.moving = true;
                    if (unit.tailIcon != null) {
                        unit.tailIcon.bC = false;
                        // haloStarted limits the tailIcon bE assignment to once per selection.
                        // clearActiveGroup clears the flag so the next selection repeats it.
                        if (!unit.haloStarted) {
                            unit.tailIcon.bE = ai.a;
                            unit.haloStarted = true;
                        }
                    }
                    // Appends to the selection. deployGroup has just set activeCount to 0, so the
                    // list holds only units inside the current rectangle.
                    activeIds[ArmyManager.activeCount] = unitId;
                    ArmyManager.activeCount++;
                }
            }
            // Wave companions join the selection only while WaveManager.lockedTargets is set, and
            // their left and right icons are left as they are.
            if (WaveManager.lockedTargets) {
                for (int i = 0; i < WaveManager.count; i++) {
                    int companionId = WaveManager.units[i].id;
                    PathWalker unit = EntityPool.getEntity(companionId);
                    float centerX = unit.posX + unit.getWidth() / 2.0F;
                    float centerY = unit.posY + unit.getHeight() / 2.0F;
                    if (!(centerX < Engine.selectionLeft) && !(centerY < Engine.selectionTop) && !(centerX > Engine.selectionRight)
                            && !(centerY > Engine.selectionBottom) && unit.visible && unit.cursor.state != 3) {
                        if (unit.cursor.state == 0) {
                            unit.cursor.lastActionTime = Engine.time;
                            unit.a(unit.walkTex6);
                            unit.animate(unit.walkFrames - 1, (long) unit.frameDelay, false);
                        }
                        unit.moving = true;
                        if (unit.tailIcon != null) {
                            unit.tailIcon.bC = false;
                            if (!unit.haloStarted) {
                                unit.tailIcon.bE = ai.a;
                                unit.haloStarted = true;
                            }
                        }
                        activeIds[ArmyManager.activeCount] = companionId;
                        ArmyManager.activeCount++;
                    }
                }
            }
            // Opposing units are selectable only when selectEnemies is set. Unlike own units,
            // their rightIcon is cleared without a cleric check, and their tailIcon is not
            // touched.
            if (selectEnemies) {
                for (int i = 0; i < ArmyManager.maxUnits; i++) {
                    int unitId = ArmyManager.enemyIds[i];
                    PathWalker unit = EntityPool.getEntity(unitId);
                    float centerX = unit.posX + unit.getWidth() / 2.0F;
                    float centerY = unit.posY + unit.getHeight() / 2.0F;
                    if (!(centerX < Engine.selectionLeft) && !(centerY < Engine.selectionTop) && !(centerX > Engine.selectionRight)
                            && !(centerY > Engine.selectionBottom) && unit.visible && unit.cursor.state != 3) {
                        if (unit.cursor.state == 0) {
                            unit.cursor.lastActionTime = Engine.time;
                            unit.a(unit.walkTex6);
                            unit.animate(unit.walkFrames - 1, (long) unit.frameDelay, false);
                        }
                        if (unit.leftIcon != null) {
                            unit.leftIcon.bC = false;
                        }
                        if (unit.rightIcon != null && (unit.experience >= 55 || unit.startY != -1)) {
                            unit.rightIcon.bC = false;
                        }
                        unit.moving = true;
                        activeIds[ArmyManager.activeCount] = unitId;
                        ArmyManager.activeCount++;
                    }
                }
            }
            // refreshSlots redraws the selected count. If the rectangle is empty, the HUD panels
            // stay as deployGroup left them.
            if (ArmyManager.activeCount > 0) {
                hasActive = true;
                refreshSlots(true);
            }
        }
        // Fades in steps. On each tick more than 50 after the last one, bz drops by 0.04, so from
        // the 0.4 set in buildArmies it takes about ten steps to reach zero. At that point l() is
        // called and fading stops.
        if (pulseFading && Engine.time - lastPulseTime > 50.0F) {
            lastPulseTime = Engine.time;
            float alpha = selectionPulse.bz - 0.04F;
            if (alpha <= 0.0F) {
                selectionPulse.l();
                pulseFading = false;
            } else {
                selectionPulse.bz = alpha;
            }
        }
        // The marker fades at 0.02 per step. From the 0.5 that deployGroup sets, that is about 25
        // steps, so more than 1250 of Engine.time before l() is called.
        if (markerFading && Engine.time - lastMarkerTime > 50.0F) {
            lastMarkerTime = Engine.time;
            float alpha = destinationMarker.bz - 0.02F;
            if (alpha <= 0.0F) {
                destinationMarker.l();
                markerFading = false;
            } else {
                destinationMarker.bz = alpha;
            }
        }
        // Sprites 3, 4 and 5 of MapGenerator are handled as one flag group. Every frame their bC
        // and their side and child sprites are set true here, and the soldier loop sets them false
        // again only for soldiers near the flag cell. The result therefore reflects this frame's
        // positions only.
        Tile flag = (Tile) MapGenerator.sprites.get(3);
        Tile flagBase = (Tile) MapGenerator.sprites.get(4);
        Tile flagBanner = (Tile) MapGenerator.sprites.get(5);
        int flagX = flag.cellX;
        int flagY = flag.cellY;
        SpriteManager.setScaleFactor(flag.state);
        flag.bC = true;
        flagBase.bC = true;
        flagBanner.bC = true;
        flag.left.bC = true;
        flag.right.bC = true;
        // All four children are reset here. The exact-cell case below clears bC only on children
        // whose walls entry is true.
        for (int i = 0; i < 4; i++) {
            flag.children[i].bC = true;
        }
        // Towers are shown again every frame and hidden again below as needed. Clearing
        // towerHidden lets the soldier loop process each tower afresh.
        ArcherTowers.showAllTowers();
        towerHidden[0] = false;
        towerHidden[1] = false;
        towerHidden[2] = false;
        towerHidden[3] = false;
        // Copies the four tower cells into local arrays. This needs secondTowers to hold at least
        // four entries, while the loop below visits only the first secondTowerCount of them.
        towerX[0] = ArcherTowers.secondTowers[0].cellX;
        towerY[0] = ArcherTowers.secondTowers[0].cellY;
        towerX[1] = ArcherTowers.secondTowers[1].cellX;
        towerY[1] = ArcherTowers.secondTowers[1].cellY;
        towerX[2] = ArcherTowers.secondTowers[2].cellX;
        towerY[2] = ArcherTowers.secondTowers[2].cellY;
        towerX[3] = ArcherTowers.secondTowers[3].cellX;
        towerY[3] = ArcherTowers.secondTowers[3].cellY;
        // Caches static fields that the nested loops read for every soldier.
        ArrayList followers = SpriteManager.sprites;
        TouchInput touch = MainActivity.touchInput;
        ArrayList markers = touch.touchables;
        boolean[] consumed = touch.consumed;
        float[] touchXs = touch.xs;
        float[] touchYs = touch.ys;
        // The camera offset turns a touch's screen coordinates into map coordinates for the
        // distance test below.
        float cameraX = Engine.viewX;
        float cameraY = Engine.viewY;
        // enemySighted drives the engage warning after the loop, and anyRetreating decides whether
        // sprite 0's flashing is switched off.
        enemySighted = false;
        boolean anyRetreating = false;
        // hideHeroes is called once before the loop, ahead of the revealNear call made for each
        // living soldier's position.
        HeroManager.hideHeroes();
        ArrayList entities = EntityPool.entities;
        PathWalker[] soldierArray = ArmyManager.soldiers;
        int soldierTotal = soldierArray.length;
        // After one soldier stands on the flag's exact cell, flagReached skips the flag test for
        // the remaining soldiers.
        boolean flagReached = false;
        // enemy state is reset only while scanning for the first living soldier
        boolean firstScan = true;
        for (int soldierIndex = 0; soldierIndex < soldierTotal; soldierIndex++) {
            PathWalker soldier = soldierArray[soldierIndex];
            int soldierId = soldier.id;
            UnitAi soldierAi = soldier.cursor;
            // Every slot's AI targeting fields are cleared, living or not, so pairing starts fresh
            // each frame. From here on, pauseTicks counts enemies assigned to this soldier.
            soldierAi.pauseTicks = 0;
            soldierAi.targetIndex = -1;
            soldierAi.targetRole = -1;
            soldierAi.nearbyEnemies = 0;
            int soldierTileX = soldier.cellX;
            int soldierTileY = soldier.cellY;
            float soldierX = soldier.posX;
            float soldierY = soldier.posY;
            // Everything below runs only for soldiers that are visible and not in state 3.
            if (soldier.visible && soldierAi.state != 3) {
                // Clerics, and soldiers retreating in state 2, do not raise the engage warning
                // here.
                if (soldierAi.state == 2 && !soldierAi.retreating && !soldier.cleric) {
                    enemySighted = true;
                }
                // Each unconsumed touch point is compared to this soldier by Manhattan distance.
                // Under 400 (1076 on large screens) the touch is consumed, and under 625 (1301)
                // only its marker's bz is set to 0.2. Example: a touch 250 right of and 100 below
                // a soldier gives 350, so it is consumed.
                if (touch.active) {
                    for (int t = 0; t < touch.count; t++) {
                        if (!consumed[t]) {
                            float touchMapX = touchXs[t] + cameraX;
                            float touchMapY = touchYs[t] + cameraY;
                            float dx = touchMapX - soldier.posX;
                            if (dx < 0.0F) {
                                dx = -dx;
                            }
                            float dy = touchMapY - soldier.posY;
                            if (dy < 0.0F) {
                                dy = -dy;
                            }
                            float nearRange;
                            float farRange;
                            // The large-screen ranges are the small ones plus 676 each, so the
                            // band between consume and dim stays 225 wide in both cases.
                            if (ArmyManager.isLargeScreen) {
                                nearRange = 1076.0F;
                                farRange = 1301.0F;
                            } else {
                                nearRange = 400.0F;
                                farRange = 625.0F;
                            }
                            if (dx + dy < nearRange) {
                                consumed[t] = true;
                            } else if (dx + dy < farRange) {
                                ((ah) markers.get(t)).bz = 0.2F;
                            }
                        }
                    }
                }
                // Row-major tile index. With 11 columns, cell (3, 2) gives 3 + 2 * 11 = 25. Only
                // indices 0 to 76 are looked up, so a soldier outside that range collects nothing.
                int tileIndex = soldier.cellX + soldier.cellY * MapGenerator.columns;
                if (tileIndex >= 0 && tileIndex < 77) {
                    Grid cell = (Grid) MapGenerator.tiles.get(tileIndex);
                    // A coin exists while its tile is unlocked and has a cursor sprite. Locking
                    // the tile after a pickup means each coin pays out once.
                    if (!cell.locked && cell.cursor != null) {
                        float dx = cell.cursor.posX - soldier.posX;
                        if (dx < 0.0F) {
                            dx = -dx;
                        }
                        float dy = cell.cursor.posY - soldier.posY;
                        if (dy < 0.0F) {
                            dy = -dy;
                        }
                        // Manhattan distance between the soldier and the coin. Example: dx 40 and
                        // dy 30 give 70, which is under 72.25, so the coin is collected.
                        if (dx + dy < pickupRange) {
                            if (MainActivity.featureEnabled) {
                                SoundEffect effect = SoundBank.coinsCollectedSound.obtain();
                                if (effect != null) {
                                    effect.play(0.2F);
                                }
                            }
                            // nextInt(31) gives 0 to 30, raised to at least 10, so a pickup pays
                            // 10 to 30 gold. 10 is the most likely result at 11 of 31 draws. When
                            // throneActive is set the amount doubles to 20 to 60.
                            int gold = Engine.random.nextInt(31);
                            if (gold < 10) {
                                gold = 10;
                            }
                            if (ControlTracker.throneActive) {
                                gold *= 2;
                            }
                            ScreenBounds.playerGold += gold;
                            // The tile is locked and the coin's cursor bC set true before the HUD
                            // refresh, so the next frame does not pay again.
                            cell.locked = true;
                            cell.cursor.bC = true;
                            HudLayout.refreshDisplays();
                            // coinGold accumulates across pickups. Once the total reaches 200,
                            // achievement 11 is requested again on every further pickup.
                            if ((UpgradeManager.coinGold += gold) >= 200) {
                                MainActivity.unlockAchievement(11);
                            }
                        }
                    }
                }
                // Cell distance is checked per axis. Within 1 cell on both axes (2 on large
                // screens), the flag group gets bC false and its follower becomes visible.
                // Standing on the exact cell also clears walled children and sets flagReached.
                // Example: a soldier at cell (5, 3) and the flag at (6, 4) gives dx 1 and dy 1,
                // which counts as near.
                if (!flagReached) {
                    int dx = soldierTileX - flagX;
                    if (dx < 0) {
                        dx = -dx;
                    }
                    int dy = soldierTileY - flagY;
                    if (dy < 0) {
                        dy = -dy;
                    }
                    if (dx == 0 && dy == 0) {
                        // followers is indexed by a sprite's state field to find that sprite's
                        // FollowerSprite.
                        FollowerSprite flagFollower = (FollowerSprite) followers.get(flag.state);
                        flagFollower.visible = true;
                        flagFollower.bC = false;
                        flag.bC = false;
                        flagBase.bC = false;
                        flagBanner.bC = false;
                        flag.left.bC = false;
                        flag.right.bC = false;
                        for (int c = 0; c < 4; c++) {
                            if (flag.walls[c]) {
                                flag.children[c].bC = false;
                            }
                        }
                        flagReached = true;
                    } else {
                        int rangeX;
                        int rangeY;
                        if (ArmyManager.isLargeScreen) {
                            rangeX = 2;
                            rangeY = 2;
                        } else {
                            rangeX = 1;
                            rangeY = 1;
                        }
                        // Being near the flag does not set flagReached, so later soldiers are
                        // still tested and one on the exact cell can still clear the walled
                        // children.
                        if (dx <= rangeX && dy <= rangeY) {
                            FollowerSprite flagFollower = (FollowerSprite) followers.get(flag.state);
                            flagFollower.visible = true;
                            flagFollower.bC = false;
                            flag.bC = false;
                            flagBase.bC = false;
                            flagBanner.bC = false;
                            flag.left.bC = false;
                            flag.right.bC = false;
                        }
                    }
                }
                // Towers follow the same cell rule as the flag. A tower on the soldier's cell or
                // within range is passed to hideTower and marked, so later soldiers skip it this
                // frame.
                for (int t = 0; t < ArcherTowers.secondTowerCount; t++) {
                    if (!towerHidden[t]) {
                        int dx = soldierTileX - towerX[t];
                        if (dx < 0) {
                            dx = -dx;
                        }
                        int dy = soldierTileY - towerY[t];
                        if (dy < 0) {
                            dy = -dy;
                        }
                        if (dx == 0 && dy == 0) {
                            ArcherTowers.hideTower(t);
                            towerHidden[t] = true;
                        } else {
                            int rangeX;
                            int rangeY;
                            if (ArmyManager.isLargeScreen) {
                                rangeX = 2;
                                rangeY = 2;
                            } else {
                                rangeX = 1;
                                rangeY = 1;
                            }
                            if (dx <= rangeX && dy <= rangeY) {
                                ArcherTowers.hideTower(t);
                                towerHidden[t] = true;
                            }
                        }
                    }
                }
                HeroManager.revealNear(soldierX, soldierY);
                // Every distance slot starts at 4096 before the enemy scan for this soldier.
                for (int k = 0; k < ArmyManager.maxUnits; k++) {
                    sortedDists[k] = 4096.0F;
                }
                PathWalker[] enemyArray = ArmyManager.clerics;
                int enemyTotal = enemyArray.length;
                int found = 0;
                // Visits every opposing slot, including dead and invisible ones, because the
                // first-pass reset has to reach all of them.
                for (int enemyIndex = 0; enemyIndex < enemyTotal; enemyIndex++) {
                    PathWalker enemy = enemyArray[enemyIndex];
                    int enemyId = enemy.id;
                    UnitAi enemyAi = enemy.cursor;
                    FollowerSprite follower = (FollowerSprite) followers.get(enemy.state);
                    // During the first living soldier's pass, each enemy's follower, bC and AI
                    // targeting fields are reset before that enemy's distance test below, so this
                    // soldier's writes survive. Enemies that have attackOrdered set or are
                    // retreating get bC false straight away instead of waiting for a nearby
                    // soldier.
                    if (firstScan) {
                        follower.visible = false;
                        follower.bC = true;
                        enemyAi.pauseTicks = 0;
                        enemyAi.targetIndex = -1;
                        enemyAi.targetRole = -1;
                        // A targetDistance of 4096 lets the first soldier within range win the
                        // comparison in the pairing loop.
                        enemyAi.targetDistance = 4096.0F;
                        enemy.bC = true;
                        enemyAi.nearbyEnemies = 0;
                        if (enemyAi.attackOrdered || enemyAi.retreating) {
                            enemy.bC = false;
                        }
                    }
                    // Only living, visible enemies count toward anyRetreating and can be paired.
                    if (enemy.visible && enemyAi.state != 3) {
                        if (enemyAi.retreating) {
                            anyRetreating = true;
                        }
                        float dx = soldierX - enemy.posX;
                        float dy = soldierY - enemy.posY;
                        if (dx < 0.0F) {
                            dx = -dx;
                        }
                        if (dy < 0.0F) {
                            dy = -dy;
                        }
                        // Manhattan distance in map units. Under 676 the enemy is counted,
                        // revealed and listed for pairing. On large screens, 676 to 1352 only
                        // reveals it.
                        float distance = dx + dy;
                        if (distance < 676.0F) {
                            soldierAi.nearbyEnemies++;
                            enemyAi.nearbyEnemies++;
                            follower.visible = true;
                            follower.bC = false;
                            enemy.bC = false;
                            // insert into the list of nearby enemies sorted by distance
                            int insertAt = -1;
                            for (int k = 0; k < found; k++) {
                                if (distance <= sortedDists[k]) {
                                    insertAt = k;
                                    break;
                                }
                            }
                            if (insertAt != -1) {
                                int from = found - 1;
                                // Moves found - insertAt entries one place to the right, starting
                                // at the tail so no entry is overwritten before it is copied.
                                for (int shift = found - insertAt; shift > 0; shift--) {
                                    sortedIds[from + 1] = sortedIds[from];
                                    sortedDists[from + 1] = sortedDists[from];
                                    from--;
                                }
                                sortedIds[insertAt] = enemyId;
                                sortedDists[insertAt] = distance;
                            } else {
                                sortedIds[found] = enemyId;
                                sortedDists[found] = distance;
                            }
                            found++;
                            // Skips the large-screen reveal, which applies only beyond 676.
                            continue;
                        }
                        if (ArmyManager.isLargeScreen && distance < 1352.0F) {
                            follower.visible = true;
                            follower.bC = false;
                            enemy.bC = false;
                        }
                    } else if (enemy.visible && enemyAi.state == 3) {
                        float dx = soldierX - enemy.posX;
                        float dy = soldierY - enemy.posY;
                        if (dx < 0.0F) {
                            dx = -dx;
                        }
                        if (dy < 0.0F) {
                            dy = -dy;
                        }
                        if (dx + dy < 676.0F) {
                            enemy.bC = false;
                        }
                    }
                }
                // Walks the nearby enemies from nearest to farthest. pauseTicks caps both sides at
                // 4: a soldier accepts at most four enemy assignments, and an enemy at most four
                // soldier assignments, per frame.
                for (int k = 0; k < found; k++) {
                    PathWalker enemy = (PathWalker) entities.get(sortedIds[k]);
                    // An enemy with visible2 set is not reassigned. An enemy with an owner may
                    // target this soldier only when both share a cell.
                    if (soldierAi.pauseTicks < 4 && !enemy.visible2) {
                        boolean allowed = true;
                        if (enemy.cursor.owner != -1
                                && (soldier.cellX != enemy.cellX || soldier.cellY != enemy.cellY)) {
                            allowed = false;
                        }
                        // An enemy switches to this soldier only if it is strictly closer than the
                        // enemy's current target. Scanning soldiers one after another therefore
                        // leaves each enemy on the nearest eligible soldier. Role 0 marks the
                        // enemy as targeting a soldier.
                        if (allowed && sortedDists[k] < enemy.cursor.targetDistance) {
                            enemy.cursor.targetIndex = soldierId;
                            enemy.cursor.targetRole = 0;
                            enemy.cursor.targetDistance = sortedDists[k];
                            // offsetSet is cleared only when the new target differs from
                            // lastTarget.
                            if (enemy.cursor.lastTarget != enemy.cursor.targetIndex) {
                                enemy.cursor.offsetSet = false;
                            }
                            UnitAi attacked = soldier.cursor;
                            attacked.pauseTicks = attacked.pauseTicks + 1;
                        }
                    }
                    // The soldier takes the nearest eligible enemy, once, because after the first
                    // assignment targetIndex is no longer -1. A soldier with visible2 set, as
                    // deployGroup sets on move orders, takes no target.
                    if (soldierAi.targetIndex == -1 && !soldier.visible2) {
                        boolean allowed = true;
                        if (soldierAi.owner != -1
                                && (soldier.cellX != enemy.cellX || soldier.cellY != enemy.cellY)) {
                            allowed = false;
                        }
                        // An enemy already chosen by four soldiers this frame is passed over for
                        // the next one in distance order.
                        if (allowed && enemy.cursor.pauseTicks < 4) {
                            soldierAi.targetIndex = sortedIds[k];
                            soldierAi.targetRole = 1;
                            soldierAi.targetDistance = sortedDists[k];
                            if (soldierAi.lastTarget != soldierAi.targetIndex) {
                                soldierAi.offsetSet = false;
                            }
                            UnitAi attacked = enemy.cursor;
                            attacked.pauseTicks = attacked.pauseTicks + 1;
                            enemySighted = true;
                        }
                    }
                }
                // firstScan is cleared here, after the pass, so the reset above runs during
                // exactly one soldier's pass.
                firstScan = false;
            }
        }
        // If showMessage returns false, lastWarningTime is unchanged and the warning is tried
        // again on the next frame.
        if (enemySighted && Engine.time - lastWarningTime > 45000L && Engine.showMessage(engageMessage)) {
            lastWarningTime = Engine.time;
        }
        // When no visible living opposing unit is retreating, setFlashing is called with false for
        // sprite 0's state.
        if (!anyRetreating) {
            SpriteManager.setFlashing(((Tile) MapGenerator.sprites.get(0)).state, false);
        }
    }

    /**
     * Orders the selected units toward (targetX, targetY), or with clearSelection ends the
     * selection and ignores the target. silent only suppresses the cancel sound. Nothing happens
     * while no unit is selected.
     */
    public static void deployGroup(float targetX, float targetY, boolean clearSelection, boolean silent) {
        if (activeCount != 0) {
            if (!clearSelection) {
                // Maps the target to its cell using 800 by 480 cells. Example: (1700, 500) with 4
                // columns gives 2 + 1 * 4 = 6. An order into a cell whose won flag is unset is
                // dropped with no marker and no sound.
                int cellIndex = (int) targetX / 800 + (int) targetY / 480 * MapGenerator.columns;
                if (!((Grid) MapGenerator.tiles.get(cellIndex)).won) {
                    return;
                }
                // The marker goes at the raw target, not at any unit's randomized destination, and
                // its fade starts from 0.5.
                markerFading = true;
                destinationMarker.b(targetX, targetY);
                destinationMarker.bz = 0.5F;
                destinationMarker.k();
                lastMarkerTime = Engine.time;
            }
            for (int i = 0; i < activeCount; i++) {
                PathWalker unit = EntityPool.getEntity(activeIds[i]);
                // Clearing resets bz and the g, h and i values to 1 and clears moving for every
                // selected unit, whatever its state.
                if (clearSelection) {
                    unit.bz = 1.0F;
                    unit.g(1.0F);
                    unit.h(1.0F);
                    unit.i(1.0F);
                    unit.moving = false;
                    unit.cursor.lastActionTime = Engine.time;
                    if (unit.tailIcon != null) {
                        unit.tailIcon.bC = true;
                    }
                } else {
                    unit.cursor.lastActionTime = Engine.time;
                    // Selected units that are invisible or in state 3 stay in the selection but
                    // get no order.
                    if (unit.visible && unit.cursor.state != 3) {
                        // A unit in combat, or holding a target, drops it and gets visible2 set.
                        // update checks visible2, so the unit is not given a new target.
                        if (unit.cursor.state == 2 || unit.cursor.targetIndex != -1) {
                            unit.visible2 = true;
                            unit.cursor.targetIndex = -1;
                            unit.cursor.targetRole = -1;
                            unit.cursor.targetDistance = 4096.0F;
                            unit.cursor.offsetSet = false;
                            unit.cursor.lastTarget = -1;
                        }
                        // A pending attack order or retreat is cancelled in favour of the move.
                        if (unit.cursor.attackOrdered) {
                            unit.visible2 = true;
                            unit.cursor.attackOrdered = false;
                            unit.cursor.retreating = false;
                        }
                        if (unit.leftIcon != null) {
                            unit.leftIcon.bC = true;
                        }
                        if (unit.rightIcon != null && (unit.experience >= 55 || unit.startY != -1)) {
                            unit.rightIcon.bC = true;
                        }
                        int baseX = (int) targetX;
                        int baseY = (int) targetY;
                        // spread the group randomly around the target point
                        int offsetX = Engine.random.nextInt(35);
                        if (offsetX < 15) {
                            offsetX = 15;
                        }
                        if (Engine.random.nextInt(100) < 50) {
                            offsetX = -offsetX;
                        }
                        int offsetY = Engine.random.nextInt(35);
                        if (offsetY < 15) {
                            offsetY = 15;
                        }
                        if (Engine.random.nextInt(100) < 50) {
                            offsetY = -offsetY;
                        }
                        int destX = baseX + offsetX;
                        int destY = baseY + offsetY;
                        if (!instantPlace) {
                            unit.cursor.waypointCount = 0;
                            // If moveToTile returns false, the unit's path and route fields are
                            // cleared and centerCursor is called with the same destination.
                            if (!unit.moveToTile(destX, destY, false)) {
                                unit.cursor.path = null;
                                unit.cursor.routeX = -1;
                                unit.cursor.routeY = -1;
                                unit.cursor.pathIndex = -1;
                                unit.centerCursor(destX, destY);
                            }
                        } else {
                            unit.posX = targetX;
                            unit.posY = targetY;
                            unit.cellX = (int) unit.posX / 800;
                            unit.cellY = (int) unit.posY / 480;
                            unit.cursor.attackOrdered = false;
                            unit.cursor.retreating = false;
                            unit.cursor.setState(0);
                        }
                    }
                }
            }
            // Sounds play only when featureEnabled is set: the movement sound for orders, and the
            // cancel sound for a clearing call unless silent.
            if (MainActivity.featureEnabled) {
                if (!clearSelection) {
                    SoundEffect effect = SoundBank.movementSound.obtain();
                    if (effect != null) {
                        effect.play(0.7F);
                    }
                } else if (!silent) {
                    SoundEffect effect = SoundBank.cancelSound.obtain();
                    if (effect != null) {
                        effect.play(0.7F);
                    }
                }
            }
            // Only clearing empties the selection, so after an order the same units stay selected
            // for the next one.
            if (clearSelection) {
                activeCount = 0;
                hasActive = false;
                HudLayout.rightPanel.l();
                HudLayout.centerPanel.l();
                HudLayout.bottomPanel.l();
            }
        }
    }

    /**
     * Removes every occurrence of walker's id from the selection and keeps the order, then redraws
     * the count. If nothing remains the selection is emptied. Example: [4, 9, 12] minus 9 leaves
     * [4, 12] with a count of 2. If the id is absent, the list is rewritten unchanged and the
     * count is redrawn.
     */
    public static void removeActive(PathWalker walker) {
        if (activeCount > 0) {
            int targetId = walker.id;
            // Temporary copy of 48 slots. The kept ids are copied back over the start of
            // activeIds.
            int[] kept = new int[48];
            int stored = 0;
            for (int i = 0; i < activeCount; i++) {
                if (activeIds[i] != targetId) {
                    kept[stored] = activeIds[i];
                    stored++;
                }
            }
            if (stored > 0) {
                activeCount = stored;
                for (int i = 0; i < activeCount; i++) {
                    activeIds[i] = kept[i];
                }
                refreshSlots(true);
                return;
            }
            activeCount = 0;
            hasActive = false;
            refreshSlots(false);
        }
    }

    /**
     * With show false, calls l() on the three HUD panels. With show true, calls k() on them and
     * draws activeCount as two digit textures: tens on centerPanel and ones on bottomPanel.
     */
    private static void refreshSlots(boolean show) {
        if (show) {
            HudLayout.rightPanel.k();
            HudLayout.centerPanel.k();
            HudLayout.bottomPanel.k();
            int count = ArmyManager.activeCount;
            // Splits the count into digits, so 23 gives 2 and 3, and 10 gives 1 and 0.
            int tens = count / 10;
            int ones = count % 10;
            n digitTexture = null;
            n onesTexture = null;
            n tensTexture = null;
            int pass = 0;
            // Pass 0 looks up the tens texture and pass 1 the ones texture. When ones is 0, the
            // loop stops after pass 0 with the zero texture for ones. On every exit digitTexture
            // holds the tens texture: for 23 it is two, then three, then set back to two.
            while (true) {
                if (pass >= 2) {
                    digitTexture = tensTexture;
                    break;
                }
                int digit;
                if (pass == 0) {
                    digit = tens;
                } else if (pass == 1) {
                    digit = ones;
                } else {
                    digit = 0;
                }
                if (digit == 0) {
                    digitTexture = GameTextures.digitZero;
                } else if (digit == 1) {
                    digitTexture = GameTextures.digitOne;
                } else if (digit == 2) {
                    digitTexture = GameTextures.digitTwo;
                } else if (digit == 3) {
                    digitTexture = GameTextures.digitThree;
                } else if (digit == 4) {
                    digitTexture = GameTextures.digitFour;
                } else if (digit == 5) {
                    digitTexture = GameTextures.digitFive;
                } else if (digit == 6) {
                    digitTexture = GameTextures.digitSix;
                } else if (digit == 7) {
                    digitTexture = GameTextures.digitSeven;
                } else if (digit == 8) {
                    digitTexture = GameTextures.digitEight;
                } else if (digit == 9) {
                    digitTexture = GameTextures.digitNine;
                }
                // For 10 the first pass sets digitTexture to one and onesTexture to zero before
                // breaking, so the result matches the two-pass case.
                if (pass == 0) {
                    if (ones == 0) {
                        onesTexture = GameTextures.digitZero;
                        break;
                    }
                    tensTexture = digitTexture;
                } else if (pass == 1) {
                    onesTexture = digitTexture;
                }
                pass++;
            }
            // A single-digit count leaves the tens panel out and moves the ones digit to x 60. For
            // example, 7 is drawn alone at 60, while 23 draws 2 at 60 and 3 at 85. hideOnes is
            // true only for a count of 0.
            boolean hideTens = tens == 0;
            boolean hideOnes = ones == 0 && count < 9;
            // Both the position call and the x and y fields are set, so each panel's position is
            // stored in both places.
            HudLayout.centerPanel.a(60.0F, 438.0F);
            HudLayout.centerPanel.x = 60;
            HudLayout.centerPanel.y = 438;
            HudLayout.centerPanel.a(digitTexture);
            if (hideTens) {
                HudLayout.centerPanel.l();
            }
            int onesX;
            if (hideTens) {
                onesX = 60;
            } else {
                onesX = 85;
            }
            // The ones digit sits 25 to the right of the tens digit when there are two digits.
            HudLayout.bottomPanel.a(onesX, 438.0F);
            HudLayout.bottomPanel.x = onesX;
            HudLayout.bottomPanel.y = 438;
            HudLayout.bottomPanel.a(onesTexture);
            if (hideOnes) {
                HudLayout.bottomPanel.l();
            }
            return;
        }
        HudLayout.rightPanel.l();
        HudLayout.centerPanel.l();
        HudLayout.bottomPanel.l();
    }

    /**
     * Spends gold and reactivates pooled units at a base. For the player, recruitingSoldiers
     * selects a batch of soldiers at 20 each or a single cleric at 40. For the opposing side,
     * count units are placed at 20 each. Gold and counters change before placement, whether or not
     * a free slot is found.
     */
    public static void recruit(boolean forPlayer, int count) {
        if (forPlayer) {
            if (recruitingSoldiers) {
                // The count argument is replaced by a value computed from gold. Example: 250 gold
                // and 25 soldiers give 250 / 20 = 12, the total of 37 exceeds 32 by 5, so 7 are
                // recruited for 140 gold. handleTouch's dialog uses the same formula, so the two
                // must change together.
                count = ScreenBounds.playerGold / 20;
                int total = soldierCount + count;
                if (total > 32) {
                    count -= total - 32;
                }
                int price = count * 20;
                ScreenBounds.playerGold -= price;
                soldierCount += count;
                UpgradeManager.soldiersRecruited += count;
            } else {
                // A cleric costs 40 and counts toward soldierCount, the same cap that soldiers
                // use.
                count = 1;
                ScreenBounds.playerGold -= 40;
                soldierCount++;
                UpgradeManager.clericsRecruited++;
            }
            Tile base;
            // Inside this branch forPlayer is true, so the base is sprite 0.
            if (forPlayer) {
                base = MapGenerator.getSprite(0);
            } else {
                base = MapGenerator.getSprite(3);
            }
            // Units line up 250 below the base, starting 200 to its left. A cleric is offset a
            // further 10 on both axes.
            float baseX = base.posX;
            float rowY = base.posY + 250.0F;
            float rowStartX = baseX - 200.0F;
            if (!recruitingSoldiers) {
                rowStartX += 10.0F;
                rowY += 10.0F;
            }
            float spawnX = rowStartX;
            // Places one unit per iteration at spawnX, 40 apart. After index 8 it starts a second
            // row 60 lower, back at the row start. Example: 12 recruits with base x 1000 put nine
            // at 800 to 1120 and three at 800, 840 and 880 one row down. Later units stay on that
            // second row.
            for (int index = 0; index < count; index++) {
                boolean placed = false;
                int slot = 0;
                // The first pass takes the lowest of slots 0 to 31 whose unit is invisible, or
                // visible but off screen, in state 3 and not dirty.
                while (slot < 32) {
                    PathWalker unit = soldiers[slot];
                    if (unit.visible && (unit.onScreen || unit.cursor.state != 3 || unit.dirty)) {
                        slot++;
                        continue;
                    }
                    // Resets position, cell, speed, experience, AI flags and targets so nothing
                    // carries over from the slot's previous life.
                    unit.posX = spawnX;
                    unit.posY = rowY;
                    unit.cellX = base.cellX;
                    unit.cellY = base.cellY;
                    unit.maxSpeed = 100;
                    unit.experience = 0;
                    unit.cursor.battleHardened = false;
                    unit.minSpeed = 0;
                    if (unit.leftIcon != null) {
                        unit.leftIcon.g(0.0F);
                        unit.leftIcon.h(1.0F);
                        unit.leftIcon.i(0.0F);
                    }
                    unit.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    unit.visible2 = false;
                    unit.cursor.fleeing = false;
                    unit.cursor.attackOrdered = false;
                    unit.cursor.retreating = false;
                    unit.cursor.soldierSlot = -1;
                    unit.cursor.facingIndex = -1;
                    unit.cursor.directionLocked = false;
                    unit.c(ArmyManager.unitWidth);
                    unit.d(ArmyManager.unitHeight);
                    unit.cursor.targetIndex = -1;
                    unit.cursor.targetRole = -1;
                    unit.cursor.offsetSet = false;
                    unit.cursor.lastTarget = -1;
                    unit.cursor.nearbyEnemies = 0;
                    // leftIcon and rightIcon are dereferenced here without the null check used
                    // just above, so each slot's unit needs both icons, as buildArmies creates
                    // them.
                    unit.leftIcon.bC = true;
                    unit.rightIcon.bC = true;
                    unit.listener.visible = true;
                    unit.listener.bC = false;
                    unit.listener.locked = false;
                    // The unit's kind follows the recruit, not the slot. A former cleric reused
                    // for soldiers gets blue soldier textures and the base size. A former soldier
                    // reused for a cleric gets cleric textures, size plus 4, maxSpeed 120, and
                    // raises EntityPool.groupSize. A slot already of the right kind keeps its
                    // textures.
                    if (recruitingSoldiers) {
                        if (unit.cleric) {
                            unit.walkFrames = 9;
                            unit.middleSprite = GameTextures.soldierBlueIdleLeftUp;
                            unit.middleRightSprite = GameTextures.soldierBlueIdleLeftDown;
                            unit.bottomLeftSprite = GameTextures.soldierBlueIdleRightUp;
                            unit.bottomCenterSprite = GameTextures.soldierBlueIdleRightDown;
                            unit.topLeftSprite = GameTextures.soldierBlueIdleLeft;
                            unit.topCenterSprite = GameTextures.soldierBlueIdleRight;
                            unit.walkTex6 = GameTextures.soldierBlueIdleDown;
                            unit.middleLeftSprite = GameTextures.soldierBlueIdleUp;
                            unit.frameCount = 8;
                            unit.bottomRightSprite = GameTextures.soldierBlueWalkLeft;
                            unit.upArrowSprite = GameTextures.soldierBlueWalkRight;
                            unit.downArrowSprite = GameTextures.soldierBlueWalkDown;
                            unit.leftArrowSprite = GameTextures.soldierBlueWalkUp;
                            unit.rightArrowSprite = GameTextures.soldierBlueWalkUpLeft;
                            unit.pellet1Sprite = GameTextures.soldierBlueWalkDownLeft;
                            unit.pellet2Sprite = GameTextures.soldierBlueWalkUpRight;
                            unit.pellet3Sprite = GameTextures.soldierBlueWalkDownRight;
                            unit.deathFrame = 8;
                            unit.ghostSprite1 = GameTextures.soldierBlueRunLeft;
                            unit.ghostSprite2 = GameTextures.soldierBlueRunRight;
                            unit.ghostSprite3 = GameTextures.soldierBlueRunDown;
                            unit.ghostSprite4 = GameTextures.soldierBlueRunUp;
                            unit.eyesSprite1 = GameTextures.soldierBlueRunUpLeft;
                            unit.eyesSprite2 = GameTextures.soldierBlueRunDownLeft;
                            unit.eyesSprite3 = GameTextures.soldierBlueRunUpRight;
                            unit.eyesSprite4 = GameTextures.soldierBlueRunDownRight;
                            unit.attackFrames = 13;
                            unit.scaredSprite1 = GameTextures.soldierBlueAttackLeft;
                            unit.scaredSprite2 = GameTextures.soldierBlueAttackRight;
                            unit.scaredSprite3 = GameTextures.soldierBlueAttackDown;
                            unit.scaredSprite4 = GameTextures.soldierBlueAttackUp;
                            unit.fruitSprite = GameTextures.soldierBlueAttackUpLeft;
                            unit.bonusSprite = GameTextures.soldierBlueAttackDownLeft;
                            unit.readySprite = GameTextures.soldierBlueAttackUpRight;
                            unit.gameOverSprite = GameTextures.soldierBlueAttackDownRight;
                            unit.hurtFrames = 9;
                            unit.digit1Sprite = GameTextures.soldierBlueFlinchLeft;
                            unit.digit2Sprite = GameTextures.soldierBlueFlinchRight;
                            unit.digit3Sprite = GameTextures.soldierBlueFlinchDown;
                            unit.digit4Sprite = GameTextures.soldierBlueFlinchUp;
                            unit.digit5Sprite = GameTextures.soldierBlueFlinchUpLeft;
                            unit.digit6Sprite = GameTextures.soldierBlueFlinchDownLeft;
                            unit.digit7Sprite = GameTextures.soldierBlueFlinchUpRight;
                            unit.digit8Sprite = GameTextures.soldierBlueFlinchDownRight;
                            unit.deathFrames = 9;
                            unit.labelSprite1 = GameTextures.soldierBlueDeadLeft;
                            unit.labelSprite2 = GameTextures.soldierBlueDeadRight;
                            unit.labelSprite3 = GameTextures.soldierBlueDeadDown;
                            unit.labelSprite4 = GameTextures.soldierBlueDeadUp;
                            unit.labelSprite5 = GameTextures.soldierBlueDeadUpLeft;
                            unit.labelSprite6 = GameTextures.soldierBlueDeadDownLeft;
                            unit.labelSprite7 = GameTextures.soldierBlueDeadUpRight;
                            unit.labelSprite8 = GameTextures.soldierBlueDeadDownRight;
                            unit.c(ArmyManager.unitWidth);
                            unit.d(ArmyManager.unitHeight);
                            unit.tailIcon.g(1.0F);
                            unit.tailIcon.h(1.0F);
                            unit.tailIcon.i(1.0F);
                            unit.leftIconOffsetX = 20.0F;
                            unit.leftIconOffsetY = 14.0F;
                            // Turning a cleric back into a soldier here does not lower
                            // EntityPool.groupSize.
                            unit.cleric = false;
                        }
                    } else if (!unit.cleric) {
                        unit.walkFrames = 9;
                        unit.middleSprite = GameTextures.clericIdleLeftUp;
                        unit.middleRightSprite = GameTextures.clericIdleLeftDown;
                        unit.bottomLeftSprite = GameTextures.clericIdleRightUp;
                        unit.bottomCenterSprite = GameTextures.clericIdleRightDown;
                        unit.topLeftSprite = GameTextures.clericIdleLeft;
                        unit.topCenterSprite = GameTextures.clericIdleRight;
                        unit.walkTex6 = GameTextures.clericIdleDown;
                        unit.middleLeftSprite = GameTextures.clericIdleUp;
                        unit.frameCount = 8;
                        unit.bottomRightSprite = GameTextures.clericWalkLeft;
                        unit.upArrowSprite = GameTextures.clericWalkRight;
                        unit.downArrowSprite = GameTextures.clericWalkDown;
                        unit.leftArrowSprite = GameTextures.clericWalkUp;
                        unit.rightArrowSprite = GameTextures.clericWalkLeftUp;
                        unit.pellet1Sprite = GameTextures.clericWalkLeftDown;
                        unit.pellet2Sprite = GameTextures.clericWalkRightUp;
                        unit.pellet3Sprite = GameTextures.clericWalkRightDown;
                        unit.deathFrame = 8;
                        unit.ghostSprite1 = GameTextures.clericRunLeft;
                        unit.ghostSprite2 = GameTextures.clericRunRight;
                        unit.ghostSprite3 = GameTextures.clericRunDown;
                        unit.ghostSprite4 = GameTextures.clericRunUp;
                        unit.eyesSprite1 = GameTextures.clericRunLeftUp;
                        unit.eyesSprite2 = GameTextures.clericRunLeftDown;
                        unit.eyesSprite3 = GameTextures.clericRunRightUp;
                        unit.eyesSprite4 = GameTextures.clericRunRightDown;
                        unit.attackFrames = 13;
                        unit.scaredSprite1 = GameTextures.clericAttackLeft;
                        unit.scaredSprite2 = GameTextures.clericAttackRight;
                        unit.scaredSprite3 = GameTextures.clericAttackDown;
                        unit.scaredSprite4 = GameTextures.clericAttackUp;
                        unit.fruitSprite = GameTextures.clericAttackLeftUp;
                        unit.bonusSprite = GameTextures.clericAttackLeftDown;
                        unit.readySprite = GameTextures.clericAttackRightUp;
                        unit.gameOverSprite = GameTextures.clericAttackRightDown;
                        unit.hurtFrames = 9;
                        unit.digit1Sprite = GameTextures.clericFlinchLeft;
                        unit.digit2Sprite = GameTextures.clericFlinchRight;
                        unit.digit3Sprite = GameTextures.clericFlinchDown;
                        unit.digit4Sprite = GameTextures.clericFlinchUp;
                        unit.digit5Sprite = GameTextures.clericFlinchLeftUp;
                        unit.digit6Sprite = GameTextures.clericFlinchLeftDown;
                        unit.digit7Sprite = GameTextures.clericFlinchRightUp;
                        unit.digit8Sprite = GameTextures.clericFlinchRightDown;
                        unit.deathFrames = 13;
                        unit.labelSprite1 = GameTextures.clericDeadLeft;
                        unit.labelSprite2 = GameTextures.clericDeadRight;
                        unit.labelSprite3 = GameTextures.clericDeadDown;
                        unit.labelSprite4 = GameTextures.clericDeadUp;
                        unit.labelSprite5 = GameTextures.clericDeath4;
                        unit.labelSprite6 = GameTextures.clericDeadLeftDown;
                        unit.labelSprite7 = GameTextures.clericDeath6;
                        unit.labelSprite8 = GameTextures.clericDeadRightDown;
                        unit.healFrames = 13;
                        unit.healTex0 = GameTextures.clericCastLeft;
                        unit.healTex1 = GameTextures.clericCastRight;
                        unit.healTex2 = GameTextures.clericCastDown;
                        unit.healTex3 = GameTextures.clericCastUp;
                        unit.healTex4 = GameTextures.clericHeal4;
                        unit.healTex5 = GameTextures.clericCastLeftDown;
                        unit.healTex6 = GameTextures.clericHeal6;
                        unit.healTex7 = GameTextures.clericCastRightDown;
                        unit.c(ArmyManager.unitWidth + 4);
                        unit.d(ArmyManager.unitHeight + 4);
                        unit.tailIcon.g(0.5F);
                        unit.tailIcon.h(1.0F);
                        unit.tailIcon.i(1.0F);
                        unit.leftIconOffsetX = 22.0F;
                        unit.leftIconOffsetY = 15.0F;
                        unit.maxSpeed = 120;
                        unit.cleric = true;
                        EntityPool.groupSize++;
                    }
                    // Every placement ends with state 0, the walkTex6 animation and k(), here and
                    // in the fallback below.
                    unit.cursor.setState(0);
                    unit.cursor.lastActionTime = Engine.time;
                    unit.a(unit.walkTex6);
                    unit.animate(unit.walkFrames - 1, (long) unit.frameDelay, false);
                    unit.k();
                    placed = true;
                    break;
                }
                // Fallback when no slot passed the first test: the lowest slot in state 3 that is
                // not dirty, even one on screen. If neither pass finds a slot, this recruit is
                // skipped, and the gold and counters already changed above stay changed.
                if (!placed) {
                    for (int slot2 = 0; slot2 < 32; slot2++) {
                        PathWalker unit = soldiers[slot2];
                        if (unit.cursor.state == 3 && !unit.dirty) {
                            unit.posX = spawnX;
                            unit.posY = rowY;
                            unit.cellX = base.cellX;
                            unit.cellY = base.cellY;
                            unit.maxSpeed = 100;
                            unit.experience = 0;
                            unit.cursor.battleHardened = false;
                            unit.minSpeed = 0;
                            if (unit.leftIcon != null) {
                                unit.leftIcon.g(0.0F);
                                unit.leftIcon.h(1.0F);
                                unit.leftIcon.i(0.0F);
                            }
                            unit.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                            unit.visible2 = false;
                            unit.cursor.fleeing = false;
                            unit.cursor.attackOrdered = false;
                            unit.cursor.retreating = false;
                            unit.cursor.soldierSlot = -1;
                            unit.cursor.facingIndex = -1;
                            unit.cursor.directionLocked = false;
                            unit.c(ArmyManager.unitWidth);
                            unit.d(ArmyManager.unitHeight);
                            unit.cursor.targetIndex = -1;
                            unit.cursor.targetRole = -1;
                            unit.cursor.offsetSet = false;
                            unit.cursor.lastTarget = -1;
                            unit.cursor.nearbyEnemies = 0;
                            unit.leftIcon.bC = true;
                            unit.rightIcon.bC = true;
                            unit.listener.visible = true;
                            unit.listener.bC = false;
                            unit.listener.locked = false;
                            if (recruitingSoldiers) {
                                if (unit.cleric) {
                                    unit.walkFrames = 9;
                                    unit.middleSprite = GameTextures.soldierBlueIdleLeftUp;
                                    unit.middleRightSprite = GameTextures.soldierBlueIdleLeftDown;
                                    unit.bottomLeftSprite = GameTextures.soldierBlueIdleRightUp;
                                    unit.bottomCenterSprite = GameTextures.soldierBlueIdleRightDown;
                                    unit.topLeftSprite = GameTextures.soldierBlueIdleLeft;
                                    unit.topCenterSprite = GameTextures.soldierBlueIdleRight;
                                    unit.walkTex6 = GameTextures.soldierBlueIdleDown;
                                    unit.middleLeftSprite = GameTextures.soldierBlueIdleUp;
                                    unit.frameCount = 8;
                                    unit.bottomRightSprite = GameTextures.soldierBlueWalkLeft;
                                    unit.upArrowSprite = GameTextures.soldierBlueWalkRight;
                                    unit.downArrowSprite = GameTextures.soldierBlueWalkDown;
                                    unit.leftArrowSprite = GameTextures.soldierBlueWalkUp;
                                    unit.rightArrowSprite = GameTextures.soldierBlueWalkUpLeft;
                                    unit.pellet1Sprite = GameTextures.soldierBlueWalkDownLeft;
                                    unit.pellet2Sprite = GameTextures.soldierBlueWalkUpRight;
                                    unit.pellet3Sprite = GameTextures.soldierBlueWalkDownRight;
                                    unit.deathFrame = 8;
                                    unit.ghostSprite1 = GameTextures.soldierBlueRunLeft;
                                    unit.ghostSprite2 = GameTextures.soldierBlueRunRight;
                                    unit.ghostSprite3 = GameTextures.soldierBlueRunDown;
                                    unit.ghostSprite4 = GameTextures.soldierBlueRunUp;
                                    unit.eyesSprite1 = GameTextures.soldierBlueRunUpLeft;
                                    unit.eyesSprite2 = GameTextures.soldierBlueRunDownLeft;
                                    unit.eyesSprite3 = GameTextures.soldierBlueRunUpRight;
                                    unit.eyesSprite4 = GameTextures.soldierBlueRunDownRight;
                                    unit.attackFrames = 13;
                                    unit.scaredSprite1 = GameTextures.soldierBlueAttackLeft;
                                    unit.scaredSprite2 = GameTextures.soldierBlueAttackRight;
                                    unit.scaredSprite3 = GameTextures.soldierBlueAttackDown;
                                    unit.scaredSprite4 = GameTextures.soldierBlueAttackUp;
                                    unit.fruitSprite = GameTextures.soldierBlueAttackUpLeft;
                                    unit.bonusSprite = GameTextures.soldierBlueAttackDownLeft;
                                    unit.readySprite = GameTextures.soldierBlueAttackUpRight;
                                    unit.gameOverSprite = GameTextures.soldierBlueAttackDownRight;
                                    unit.hurtFrames = 9;
                                    unit.digit1Sprite = GameTextures.soldierBlueFlinchLeft;
                                    unit.digit2Sprite = GameTextures.soldierBlueFlinchRight;
                                    unit.digit3Sprite = GameTextures.soldierBlueFlinchDown;
                                    unit.digit4Sprite = GameTextures.soldierBlueFlinchUp;
                                    unit.digit5Sprite = GameTextures.soldierBlueFlinchUpLeft;
                                    unit.digit6Sprite = GameTextures.soldierBlueFlinchDownLeft;
                                    unit.digit7Sprite = GameTextures.soldierBlueFlinchUpRight;
                                    unit.digit8Sprite = GameTextures.soldierBlueFlinchDownRight;
                                    unit.deathFrames = 9;
                                    unit.labelSprite1 = GameTextures.soldierBlueDeadLeft;
                                    unit.labelSprite2 = GameTextures.soldierBlueDeadRight;
                                    unit.labelSprite3 = GameTextures.soldierBlueDeadDown;
                                    unit.labelSprite4 = GameTextures.soldierBlueDeadUp;
                                    unit.labelSprite5 = GameTextures.soldierBlueDeadUpLeft;
                                    unit.labelSprite6 = GameTextures.soldierBlueDeadDownLeft;
                                    unit.labelSprite7 = GameTextures.soldierBlueDeadUpRight;
                                    unit.labelSprite8 = GameTextures.soldierBlueDeadDownRight;
                                    unit.c(ArmyManager.unitWidth);
                                    unit.d(ArmyManager.unitHeight);
                                    unit.tailIcon.g(1.0F);
                                    unit.tailIcon.h(1.0F);
                                    unit.tailIcon.i(1.0F);
                                    unit.leftIconOffsetX = 20.0F;
                                    unit.leftIconOffsetY = 14.0F;
                                    unit.cleric = false;
                                }
                            } else if (!unit.cleric) {
                                unit.walkFrames = 9;
                                unit.middleSprite = GameTextures.clericIdleLeftUp;
                                unit.middleRightSprite = GameTextures.clericIdleLeftDown;
                                unit.bottomLeftSprite = GameTextures.clericIdleRightUp;
                                unit.bottomCenterSprite = GameTextures.clericIdleRightDown;
                                unit.topLeftSprite = GameTextures.clericIdleLeft;
                                unit.topCenterSprite = GameTextures.clericIdleRight;
                                unit.walkTex6 = GameTextures.clericIdleDown;
                                unit.middleLeftSprite = GameTextures.clericIdleUp;
                                unit.frameCount = 8;
                                unit.bottomRightSprite = GameTextures.clericWalkLeft;
                                unit.upArrowSprite = GameTextures.clericWalkRight;
                                unit.downArrowSprite = GameTextures.clericWalkDown;
                                unit.leftArrowSprite = GameTextures.clericWalkUp;
                                unit.rightArrowSprite = GameTextures.clericWalkLeftUp;
                                unit.pellet1Sprite = GameTextures.clericWalkLeftDown;
                                unit.pellet2Sprite = GameTextures.clericWalkRightUp;
                                unit.pellet3Sprite = GameTextures.clericWalkRightDown;
                                unit.deathFrame = 8;
                                unit.ghostSprite1 = GameTextures.clericRunLeft;
                                unit.ghostSprite2 = GameTextures.clericRunRight;
                                unit.ghostSprite3 = GameTextures.clericRunDown;
                                unit.ghostSprite4 = GameTextures.clericRunUp;
                                unit.eyesSprite1 = GameTextures.clericRunLeftUp;
                                unit.eyesSprite2 = GameTextures.clericRunLeftDown;
                                unit.eyesSprite3 = GameTextures.clericRunRightUp;
                                unit.eyesSprite4 = GameTextures.clericRunRightDown;
                                unit.attackFrames = 13;
                                unit.scaredSprite1 = GameTextures.clericAttackLeft;
                                unit.scaredSprite2 = GameTextures.clericAttackRight;
                                unit.scaredSprite3 = GameTextures.clericAttackDown;
                                unit.scaredSprite4 = GameTextures.clericAttackUp;
                                unit.fruitSprite = GameTextures.clericAttackLeftUp;
                                unit.bonusSprite = GameTextures.clericAttackLeftDown;
                                unit.readySprite = GameTextures.clericAttackRightUp;
                                unit.gameOverSprite = GameTextures.clericAttackRightDown;
                                unit.hurtFrames = 9;
                                unit.digit1Sprite = GameTextures.clericFlinchLeft;
                                unit.digit2Sprite = GameTextures.clericFlinchRight;
                                unit.digit3Sprite = GameTextures.clericFlinchDown;
                                unit.digit4Sprite = GameTextures.clericFlinchUp;
                                unit.digit5Sprite = GameTextures.clericFlinchLeftUp;
                                unit.digit6Sprite = GameTextures.clericFlinchLeftDown;
                                unit.digit7Sprite = GameTextures.clericFlinchRightUp;
                                unit.digit8Sprite = GameTextures.clericFlinchRightDown;
                                unit.deathFrames = 13;
                                unit.labelSprite1 = GameTextures.clericDeadLeft;
                                unit.labelSprite2 = GameTextures.clericDeadRight;
                                unit.labelSprite3 = GameTextures.clericDeadDown;
                                unit.labelSprite4 = GameTextures.clericDeadUp;
                                unit.labelSprite5 = GameTextures.clericDeath4;
                                unit.labelSprite6 = GameTextures.clericDeadLeftDown;
                                unit.labelSprite7 = GameTextures.clericDeath6;
                                unit.labelSprite8 = GameTextures.clericDeadRightDown;
                                unit.healFrames = 13;
                                unit.healTex0 = GameTextures.clericCastLeft;
                                unit.healTex1 = GameTextures.clericCastRight;
                                unit.healTex2 = GameTextures.clericCastDown;
                                unit.healTex3 = GameTextures.clericCastUp;
                                unit.healTex4 = GameTextures.clericHeal4;
                                unit.healTex5 = GameTextures.clericCastLeftDown;
                                unit.healTex6 = GameTextures.clericHeal6;
                                unit.healTex7 = GameTextures.clericCastRightDown;
                                unit.c(ArmyManager.unitWidth + 4);
                                unit.d(ArmyManager.unitHeight + 4);
                                unit.tailIcon.g(0.5F);
                                unit.tailIcon.h(1.0F);
                                unit.tailIcon.i(1.0F);
                                unit.leftIconOffsetX = 22.0F;
                                unit.leftIconOffsetY = 15.0F;
                                unit.maxSpeed = 120;
                                unit.cleric = true;
                                EntityPool.groupSize++;
                            }
                            unit.cursor.setState(0);
                            unit.cursor.lastActionTime = Engine.time;
                            unit.a(unit.walkTex6);
                            unit.animate(unit.walkFrames - 1, (long) unit.frameDelay, false);
                            unit.k();
                            break;
                        }
                    }
                }
                // spawnX advances even when no slot was found, so each unit's position depends
                // only on its loop index.
                spawnX += 40.0F;
                if (index == 8) {
                    rowY += 60.0F;
                    spawnX = rowStartX;
                }
            }
            // Achievement 20 is requested after any player recruit once groupSize reaches 8.
            if (EntityPool.groupSize >= 8) {
                MainActivity.unlockAchievement(20);
            }
            // Refreshes the HUD after the gold change.
            HudLayout.refreshDisplays();
        } else {
            // -1 spends all enemyGold. Example: 130 gold gives 6 units for 120. The total is
            // capped at 32 against clericCount, as the player's is against soldierCount.
            if (count == -1) {
                count = ScreenBounds.enemyGold / 20;
            }
            int total = clericCount + count;
            if (total > 32) {
                count -= total - 32;
            }
            int price = count * 20;
            ScreenBounds.enemyGold -= price;
            clericCount += count;
            // Opposing units appear in the same rows, 200 left and 250 below base sprite 3,
            // without the cleric offset.
            Tile base = MapGenerator.getSprite(3);
            float baseX = base.posX;
            float rowY = base.posY + 250.0F;
            float rowStartX = baseX - 200.0F;
            float spawnX = rowStartX;
            for (int index = 0; index < count; index++) {
                boolean placed = false;
                int slot = 0;
                while (slot < 32) {
                    PathWalker unit = clerics[slot];
                    if (unit.visible && (unit.onScreen || unit.cursor.state != 3 || unit.dirty)) {
                        slot++;
                        continue;
                    }
                    unit.posX = spawnX;
                    unit.posY = rowY;
                    unit.cellX = base.cellX;
                    unit.cellY = base.cellY;
                    // Opposing units keep their textures; only state, animation, stats and AI
                    // fields are reset.
                    unit.cursor.setState(0);
                    unit.cursor.lastActionTime = Engine.time;
                    unit.a(unit.walkTex6);
                    unit.animate(unit.walkFrames - 1, (long) unit.frameDelay, false);
                    unit.maxSpeed = 100;
                    unit.experience = 0;
                    unit.cursor.battleHardened = false;
                    unit.minSpeed = 0;
                    // Difficulty 0 lowers maxSpeed by 30 to 70 and difficulty 2 raises it to 130.
                    // buildArmies used -20 and +40 for the starting units.
                    if (MainActivity.difficulty == 0) {
                        unit.maxSpeed -= 30;
                    } else if (MainActivity.difficulty == 2) {
                        unit.maxSpeed += 30;
                    }
                    unit.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    unit.visible2 = false;
                    unit.cursor.fleeing = false;
                    unit.cursor.attackOrdered = false;
                    unit.cursor.retreating = false;
                    unit.cursor.soldierSlot = -1;
                    unit.cursor.facingIndex = -1;
                    unit.cursor.directionLocked = false;
                    int width = ArmyManager.unitWidth;
                    int height = ArmyManager.unitHeight;
                    // The three randomB tests exclude each other, so width and height grow by at
                    // most 4, and only for randomB 1, 2 or 3.
                    if (MainActivity.randomB == 1) {
                        width += 4;
                        height += 4;
                    }
                    if (MainActivity.randomB == 2) {
                        width += 4;
                        height += 4;
                    }
                    if (MainActivity.randomB == 3) {
                        width += 4;
                        height += 4;
                    }
                    unit.c(width);
                    unit.d(height);
                    unit.cursor.targetIndex = -1;
                    unit.cursor.targetRole = -1;
                    unit.cursor.offsetSet = false;
                    unit.cursor.lastTarget = -1;
                    unit.cursor.nearbyEnemies = 0;
                    // Clearing the last position, index and route fields means no path from the
                    // unit's previous life is kept.
                    unit.lastX = -1;
                    unit.lastY = -1;
                    unit.lastIndex = -1;
                    unit.cursor.path = null;
                    unit.cursor.routeX = -1;
                    unit.cursor.routeY = -1;
                    unit.cursor.pathIndex = -1;
                    unit.k();
                    placed = true;
                    break;
                }
                if (!placed) {
                    for (int slot2 = 0; slot2 < 32; slot2++) {
                        PathWalker unit = clerics[slot2];
                        // The fallback accepts any slot in state 3 that is not dirty; if none
                        // exists the unit is skipped after enemyGold has been spent.
                        if (unit.cursor.state == 3 && !unit.dirty) {
                            unit.posX = spawnX;
                            unit.posY = rowY;
                            unit.cellX = base.cellX;
                            unit.cellY = base.cellY;
                            unit.cursor.setState(0);
                            unit.cursor.lastActionTime = Engine.time;
                            unit.a(unit.walkTex6);
                            unit.animate(unit.walkFrames - 1, (long) unit.frameDelay, false);
                            unit.maxSpeed = 100;
                            unit.experience = 0;
                            unit.cursor.battleHardened = false;
                            unit.minSpeed = 0;
                            if (MainActivity.difficulty == 0) {
                                unit.maxSpeed -= 30;
                            } else if (MainActivity.difficulty == 2) {
                                unit.maxSpeed += 30;
                            }
                            unit.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                            unit.visible2 = false;
                            unit.cursor.fleeing = false;
                            unit.cursor.attackOrdered = false;
                            unit.cursor.retreating = false;
                            unit.cursor.soldierSlot = -1;
                            unit.cursor.facingIndex = -1;
                            unit.cursor.directionLocked = false;
                            int width = ArmyManager.unitWidth;
                            int height = ArmyManager.unitHeight;
                            if (MainActivity.randomB == 1) {
                                width += 4;
                                height += 4;
                            }
                            if (MainActivity.randomB == 2) {
                                width += 4;
                                height += 4;
                            }
                            if (MainActivity.randomB == 3) {
                                width += 4;
                                height += 4;
                            }
                            unit.c(width);
                            unit.d(height);
                            unit.cursor.targetIndex = -1;
                            unit.cursor.targetRole = -1;
                            unit.cursor.offsetSet = false;
                            unit.cursor.lastTarget = -1;
                            unit.cursor.nearbyEnemies = 0;
                            unit.lastX = -1;
                            unit.lastY = -1;
                            unit.lastIndex = -1;
                            unit.cursor.path = null;
                            unit.cursor.routeX = -1;
                            unit.cursor.routeY = -1;
                            unit.cursor.pathIndex = -1;
                            unit.k();
                            break;
                        }
                    }
                }
                spawnX += 40.0F;
                if (index == 8) {
                    rowY += 60.0F;
                    spawnX = rowStartX;
                }
            }
        }
        // The recruit sound depends on musicEnabled, while the sounds in update and deployGroup
        // depend on featureEnabled.
        if (forPlayer && MainActivity.musicEnabled) {
            SoundEffect effect = SoundBank.heroRecruitedSound.obtain();
            if (effect != null) {
                effect.play(0.4F);
            }
        }
        // Messages and achievements 5 (soldiers) or 6 (cleric) follow only player recruits. The
        // plural text is used when more than one soldier was counted.
        if (forPlayer) {
            if (recruitingSoldiers) {
                if (count > 1) {
                    Engine.showMessage("You recruited new soldiers!");
                } else {
                    Engine.showMessage("You recruited a new soldier!");
                }
                MainActivity.unlockAchievement(5);
            } else {
                Engine.showMessage("You recruited a new cleric!");
                MainActivity.unlockAchievement(6);
            }
        }
    }

    /**
     * Handles a tap at map coordinates on the barracks, sprite 0. Returns false if the game has
     * ended, the barracks is off screen, or the tap misses both hot zones. With hitTestOnly it
     * only reports a hit. Otherwise it pauses the engine and shows a dialog that offers a recruit
     * or says why none is possible.
     */
    public static boolean handleTouch(float x, float y, MainActivity activity, Engine game, boolean hitTestOnly) {
        boolean handled;
        if (Engine.gameEnded) {
            handled = false;
        } else {
            Tile barracks = (Tile) MapGenerator.sprites.get(0);
            if (!barracks.onScreen) {
                handled = false;
            } else {
                // recruitingSoldiers is written on every call that gets this far, even when the
                // tap misses. A miss right of 510 leaves it false until the next tap.
                recruitingSoldiers = true;
                // Hit testing is relative to the barracks cell origin, with cells of 800 by 480.
                // Example with the barracks at cell (1, 0): a tap at (1300, 200) is local x 500,
                // inside the gap, so false; (1400, 200) is 600, a cleric hit; (1000, 200) is 200,
                // a soldier hit.
                int originX = barracks.cellX * 800;
                int originY = barracks.cellY * 480;
                int localX = (int) x - originX;
                // The hot zones are localX between 180 and 620 and localY between 80 and 330, with
                // localX between 290 and 510 excluded. All bounds are exclusive.
                boolean inBuilding = localX > 180 && localX < 620;
                boolean inGap;
                if (localX > 290 && localX < 510) {
                    inGap = true;
                } else {
                    // the right half of the building recruits clerics
                    if (localX > 510) {
                        recruitingSoldiers = false;
                    }
                    inGap = false;
                }
                int localY = (int) y - originY;
                if (inBuilding && (localY > 80 && localY < 330) && !inGap) {
                    if (hitTestOnly) {
                        handled = true;
                    } else {
                        if (MainActivity.featureEnabled) {
                            SoundEffect effect = SoundBank.heroDialogSound.obtain();
                            if (effect != null) {
                                effect.play(0.7F);
                            }
                        }
                        // A soldierCount of 32 blocks both kinds. Clerics are also blocked when
                        // groupSize equals slotLimit. Gold must cover one soldier (20) or one
                        // cleric (40).
                        boolean clericsFull;
                        boolean armyFull;
                        if (recruitingSoldiers) {
                            if (soldierCount >= 32) {
                                clericsFull = false;
                                armyFull = true;
                            } else {
                                clericsFull = false;
                                armyFull = false;
                            }
                        } else if (soldierCount >= 32) {
                            clericsFull = false;
                            armyFull = true;
                        } else if (EntityPool.groupSize == EntityPool.slotLimit) {
                            clericsFull = true;
                            armyFull = false;
                        } else {
                            clericsFull = false;
                            armyFull = false;
                        }
                        boolean notEnoughGold;
                        if (recruitingSoldiers) {
                            if (ScreenBounds.playerGold < 20) {
                                notEnoughGold = true;
                            } else {
                                notEnoughGold = false;
                            }
                        } else if (ScreenBounds.playerGold < 40) {
                            notEnoughGold = true;
                        } else {
                            notEnoughGold = false;
                        }
                        // Inflates the herodialog layout through the layout inflater service. The
                        // text shows the first blocking reason in the order full army, full
                        // clerics, lack of gold; otherwise it shows the offer.
                        View view = ((LayoutInflater) activity.getApplicationContext()
                                .getSystemService("layout_inflater"))
                                .inflate(R.layout.herodialog,
                                (ViewGroup) activity.findViewById(R.id.layout_root));
                        TextView text = (TextView) view.findViewById(R.id.text);
                        if (armyFull) {
                            text.setText("You have a full army.");
                        } else if (clericsFull) {
                            text.setText("You have a full group of clerics.");
                        } else if (notEnoughGold) {
                            if (recruitingSoldiers) {
                                text.setText("Not enough gold to recruit soldiers.");
                            } else {
                                text.setText("Not enough gold to recruit a cleric.");
                            }
                        } else if (recruitingSoldiers) {
                            // Mirrors recruit's batch size, so the offer matches what Yes buys as
                            // long as gold does not change while the dialog is open.
                            int recruitCount = ScreenBounds.playerGold / 20;
                            int total = soldierCount + recruitCount;
                            if (total > 32) {
                                recruitCount -= total - 32;
                            }
                            int price = recruitCount * 20;
                            if (recruitCount > 1) {
                                text.setText("Recruit " + recruitCount + " soldiers for " + price + " gold?");
                            } else {
                                text.setText("Recruit " + recruitCount + " soldier for " + price + " gold?");
                            }
                        } else {
                            text.setText("Recruit a cleric for 40 gold?");
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setView(view);
                        // The icon and title follow the side chosen by the tap: hero1 and "Recruit
                        // soldiers", or cleric and "Recruit clerics".
                        if (recruitingSoldiers) {
                            builder.setIcon(R.drawable.hero1);
                        } else {
                            builder.setIcon(R.drawable.cleric);
                        }
                        // Android runs this listener on every dialog.cancel(), including the calls
                        // in the button handlers. It is the only place in this dialog that resumes
                        // the game.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                Engine.resumeGame();
                            }
                        });
                        if (recruitingSoldiers) {
                            builder.setTitle("Recruit soldiers");
                        } else {
                            builder.setTitle("Recruit clerics");
                        }
                        // Yes and No appear only when a recruit is possible; otherwise there is a
                        // single OK button.
                        if (!armyFull && !notEnoughGold && !clericsFull) {
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    if (MainActivity.musicEnabled) {
                                        SoundEffect effect = SoundBank.buttonSound.obtain();
                                        if (effect != null) {
                                            effect.play(0.7F);
                                        }
                                    }
                                    // -1 is passed, but on the player side recruit recomputes the
                                    // count from the current gold.
                                    ArmyManager.recruit(true, -1);
                                    dialog.cancel();
                                    dialog.dismiss();
                                    System.gc();
                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    if (MainActivity.musicEnabled) {
                                        SoundEffect effect = SoundBank.buttonSound.obtain();
                                        if (effect != null) {
                                            effect.play(0.7F);
                                        }
                                    }
                                    dialog.cancel();
                                    dialog.dismiss();
                                    System.gc();
                                }
                            });
                        } else {
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    if (MainActivity.musicEnabled) {
                                        SoundEffect effect = SoundBank.buttonSound.obtain();
                                        if (effect != null) {
                                            effect.play(0.7F);
                                        }
                                    }
                                    dialog.cancel();
                                    dialog.dismiss();
                                    System.gc();
                                }
                            });
                        }
                        // The engine is paused before the dialog appears; the cancel listener
                        // resumes it.
                        Engine.pauseEngine();
                        builder.create().show();
                        System.gc();
                        handled = true;
                    }
                } else {
                    handled = false;
                }
            }
        }
        return handled;
    }

    /**
     * Calls o() on the two effect sprites and drops them with the scratch and id arrays. update
     * and deployGroup read these fields, so neither may run again until a new ArmyManager is
     * created and buildArmies has run.
     */
    public static void dispose() {
        sortedIds = null;
        sortedDists = null;
        slotX = null;
        slotY = null;
        destinationMarker.o();
        destinationMarker = null;
        selectionPulse.o();
        selectionPulse = null;
        activeIds = null;
        soldierIds = null;
        enemyIds = null;
        System.gc();
    }

    /**
     * Calls l() on the last three units of each side, indices 32 to 34 when maxUnits is 35. These
     * are the units whose listeners buildArmies passed to l(), and they lie outside recruit's
     * slots 0 to 31.
     */
    public static void hideLastUnits() {
        int soldierIndex = maxUnits - 3;
        for (int k = 0; k < 3; k++) {
            soldiers[soldierIndex].l();
            soldierIndex++;
        }
        int enemyIndex = maxUnits - 3;
        for (int k = 0; k < 3; k++) {
            clerics[enemyIndex].l();
            enemyIndex++;
        }
    }

    /**
     * Clears haloStarted on every selected unit, so update repeats the tailIcon bE assignment the
     * next time they are selected. The selection itself is unchanged.
     */
    public static void clearActiveGroup() {
        if (hasActive) {
            for (int i = 0; i < activeCount; i++) {
                EntityPool.getEntity(activeIds[i]).haloStarted = false;
            }
        }
    }

    /**
     * Spawns both armies once: maxUnits player units at base sprite 0 and maxUnits opposing units
     * at sprite 3, each with an AI, textures, icons and stats. It then registers all of them with
     * SpriteManager and creates the selection pulse and destination marker. It needs the
     * constructor's arrays and records every spawn's id in them.
     */
    public final void buildArmies() {
        Tile spawnTile = MapGenerator.getSprite(0);
        float baseX = spawnTile.posX;
        float baseY = spawnTile.posY;
        for (int i = 0; i < maxUnits; i++) {
            float rowX;
            float rowY;
            // Units are laid out in six index bands, each at its band's x start plus i * 50.
            // Relative to the base x: 0 to 5 at -270 to -20 (y +195), 6 to 11 at -245 to +5
            // (+235), 12 to 17 at +130 to +380 (+195), 18 to 23 at +155 to +405 (+235), 24 to 27
            // at -215 to -65 (+275), 28 to 34 at +185 to +485 (+275).
            if (i < 6) {
                rowX = baseX - 270.0F;
                rowY = 195.0F + baseY;
            } else if (i < 12) {
                rowX = baseX - 545.0F;
                rowY = 235.0F + baseY;
            } else if (i < 18) {
                rowX = baseX - 200.0F - 270.0F;
                rowY = 195.0F + baseY;
            } else if (i < 24) {
                rowX = baseX - 200.0F - 545.0F;
                rowY = 235.0F + baseY;
            } else if (i < 28) {
                rowX = baseX - 1415.0F;
                rowY = 275.0F + baseY;
            } else {
                rowX = baseX - 1215.0F;
                rowY = 275.0F + baseY;
            }
            float unitX = rowX + i * 50;
            n soldierTexture = GameTextures.soldierBlueIdleRightDown;
            // Indices 25, 27, 28 and 30 start as clerics and all others as blue soldiers. The same
            // index test picks the texture set below.
            n unitTexture = i != 25 && i != 27 && i != 28 && i != 30 ? soldierTexture : GameTextures.clericIdleRightDown;
            PathWalker unit = EntityPool.spawn(0, -1, unitX, rowY, ArmyManager.unitWidth, ArmyManager.unitHeight, unitTexture);
            // Each unit gets its own UnitAi before any cursor field is set below.
            unit.cursor = new UnitAi(unit);
            if (i != 25 && i != 27 && i != 28 && i != 30) {
                unit.walkFrames = 9;
                unit.middleSprite = GameTextures.soldierBlueIdleLeftUp;
                unit.middleRightSprite = GameTextures.soldierBlueIdleLeftDown;
                unit.bottomLeftSprite = GameTextures.soldierBlueIdleRightUp;
                unit.bottomCenterSprite = GameTextures.soldierBlueIdleRightDown;
                unit.topLeftSprite = GameTextures.soldierBlueIdleLeft;
                unit.topCenterSprite = GameTextures.soldierBlueIdleRight;
                unit.walkTex6 = GameTextures.soldierBlueIdleDown;
                unit.middleLeftSprite = GameTextures.soldierBlueIdleUp;
                unit.frameCount = 8;
                unit.bottomRightSprite = GameTextures.soldierBlueWalkLeft;
                unit.upArrowSprite = GameTextures.soldierBlueWalkRight;
                unit.downArrowSprite = GameTextures.soldierBlueWalkDown;
                unit.leftArrowSprite = GameTextures.soldierBlueWalkUp;
                unit.rightArrowSprite = GameTextures.soldierBlueWalkUpLeft;
                unit.pellet1Sprite = GameTextures.soldierBlueWalkDownLeft;
                unit.pellet2Sprite = GameTextures.soldierBlueWalkUpRight;
                unit.pellet3Sprite = GameTextures.soldierBlueWalkDownRight;
                unit.deathFrame = 8;
                unit.ghostSprite1 = GameTextures.soldierBlueRunLeft;
                unit.ghostSprite2 = GameTextures.soldierBlueRunRight;
                unit.ghostSprite3 = GameTextures.soldierBlueRunDown;
                unit.ghostSprite4 = GameTextures.soldierBlueRunUp;
                unit.eyesSprite1 = GameTextures.soldierBlueRunUpLeft;
                unit.eyesSprite2 = GameTextures.soldierBlueRunDownLeft;
                unit.eyesSprite3 = GameTextures.soldierBlueRunUpRight;
                unit.eyesSprite4 = GameTextures.soldierBlueRunDownRight;
                unit.attackFrames = 13;
                unit.scaredSprite1 = GameTextures.soldierBlueAttackLeft;
                unit.scaredSprite2 = GameTextures.soldierBlueAttackRight;
                unit.scaredSprite3 = GameTextures.soldierBlueAttackDown;
                unit.scaredSprite4 = GameTextures.soldierBlueAttackUp;
                unit.fruitSprite = GameTextures.soldierBlueAttackUpLeft;
                unit.bonusSprite = GameTextures.soldierBlueAttackDownLeft;
                unit.readySprite = GameTextures.soldierBlueAttackUpRight;
                unit.gameOverSprite = GameTextures.soldierBlueAttackDownRight;
                unit.hurtFrames = 9;
                unit.digit1Sprite = GameTextures.soldierBlueFlinchLeft;
                unit.digit2Sprite = GameTextures.soldierBlueFlinchRight;
                unit.digit3Sprite = GameTextures.soldierBlueFlinchDown;
                unit.digit4Sprite = GameTextures.soldierBlueFlinchUp;
                unit.digit5Sprite = GameTextures.soldierBlueFlinchUpLeft;
                unit.digit6Sprite = GameTextures.soldierBlueFlinchDownLeft;
                unit.digit7Sprite = GameTextures.soldierBlueFlinchUpRight;
                unit.digit8Sprite = GameTextures.soldierBlueFlinchDownRight;
                unit.deathFrames = 9;
                unit.labelSprite1 = GameTextures.soldierBlueDeadLeft;
                unit.labelSprite2 = GameTextures.soldierBlueDeadRight;
                unit.labelSprite3 = GameTextures.soldierBlueDeadDown;
                unit.labelSprite4 = GameTextures.soldierBlueDeadUp;
                unit.labelSprite5 = GameTextures.soldierBlueDeadUpLeft;
                unit.labelSprite6 = GameTextures.soldierBlueDeadDownLeft;
                unit.labelSprite7 = GameTextures.soldierBlueDeadUpRight;
                unit.labelSprite8 = GameTextures.soldierBlueDeadDownRight;
            } else {
                unit.walkFrames = 9;
                unit.middleSprite = GameTextures.clericIdleLeftUp;
                unit.middleRightSprite = GameTextures.clericIdleLeftDown;
                unit.bottomLeftSprite = GameTextures.clericIdleRightUp;
                unit.bottomCenterSprite = GameTextures.clericIdleRightDown;
                unit.topLeftSprite = GameTextures.clericIdleLeft;
                unit.topCenterSprite = GameTextures.clericIdleRight;
                unit.walkTex6 = GameTextures.clericIdleDown;
                unit.middleLeftSprite = GameTextures.clericIdleUp;
                unit.frameCount = 8;
                unit.bottomRightSprite = GameTextures.clericWalkLeft;
                unit.upArrowSprite = GameTextures.clericWalkRight;
                unit.downArrowSprite = GameTextures.clericWalkDown;
                unit.leftArrowSprite = GameTextures.clericWalkUp;
                unit.rightArrowSprite = GameTextures.clericWalkLeftUp;
                unit.pellet1Sprite = GameTextures.clericWalkLeftDown;
                unit.pellet2Sprite = GameTextures.clericWalkRightUp;
                unit.pellet3Sprite = GameTextures.clericWalkRightDown;
                unit.deathFrame = 8;
                unit.ghostSprite1 = GameTextures.clericRunLeft;
                unit.ghostSprite2 = GameTextures.clericRunRight;
                unit.ghostSprite3 = GameTextures.clericRunDown;
                unit.ghostSprite4 = GameTextures.clericRunUp;
                unit.eyesSprite1 = GameTextures.clericRunLeftUp;
                unit.eyesSprite2 = GameTextures.clericRunLeftDown;
                unit.eyesSprite3 = GameTextures.clericRunRightUp;
                unit.eyesSprite4 = GameTextures.clericRunRightDown;
                unit.attackFrames = 13;
                unit.scaredSprite1 = GameTextures.clericAttackLeft;
                unit.scaredSprite2 = GameTextures.clericAttackRight;
                unit.scaredSprite3 = GameTextures.clericAttackDown;
                unit.scaredSprite4 = GameTextures.clericAttackUp;
                unit.fruitSprite = GameTextures.clericAttackLeftUp;
                unit.bonusSprite = GameTextures.clericAttackLeftDown;
                unit.readySprite = GameTextures.clericAttackRightUp;
                unit.gameOverSprite = GameTextures.clericAttackRightDown;
                unit.hurtFrames = 9;
                unit.digit1Sprite = GameTextures.clericFlinchLeft;
                unit.digit2Sprite = GameTextures.clericFlinchRight;
                unit.digit3Sprite = GameTextures.clericFlinchDown;
                unit.digit4Sprite = GameTextures.clericFlinchUp;
                unit.digit5Sprite = GameTextures.clericFlinchLeftUp;
                unit.digit6Sprite = GameTextures.clericFlinchLeftDown;
                unit.digit7Sprite = GameTextures.clericFlinchRightUp;
                unit.digit8Sprite = GameTextures.clericFlinchRightDown;
                unit.deathFrames = 13;
                unit.labelSprite1 = GameTextures.clericDeadLeft;
                unit.labelSprite2 = GameTextures.clericDeadRight;
                unit.labelSprite3 = GameTextures.clericDeadDown;
                unit.labelSprite4 = GameTextures.clericDeadUp;
                unit.labelSprite5 = GameTextures.clericDeath4;
                unit.labelSprite6 = GameTextures.clericDeadLeftDown;
                unit.labelSprite7 = GameTextures.clericDeath6;
                unit.labelSprite8 = GameTextures.clericDeadRightDown;
                unit.healFrames = 13;
                unit.healTex0 = GameTextures.clericCastLeft;
                unit.healTex1 = GameTextures.clericCastRight;
                unit.healTex2 = GameTextures.clericCastDown;
                unit.healTex3 = GameTextures.clericCastUp;
                unit.healTex4 = GameTextures.clericHeal4;
                unit.healTex5 = GameTextures.clericCastLeftDown;
                unit.healTex6 = GameTextures.clericHeal6;
                unit.healTex7 = GameTextures.clericCastRightDown;
                // Starting clerics are 4 larger, carry leftIcon offsets of 22 and 15, and get
                // maxSpeed 120; recruit applies the same values when it converts a slot.
                unit.c(ArmyManager.unitWidth + 4);
                unit.d(ArmyManager.unitHeight + 4);
                unit.leftIconOffsetX = 22.0F;
                unit.leftIconOffsetY = 15.0F;
                unit.maxSpeed = 120;
                unit.cleric = true;
            }
            // Storing the id at index i keeps soldierIds[i] and soldiers[i] pointing at the same
            // unit.
            soldierIds[i] = unit.id;
            unit.halt();
            unit.setCell(spawnTile.cellX, spawnTile.cellY);
            // Each unit gets three companion sprites: a 24 by 24 health icon and a 20 by 20 xp
            // icon on layer 5, and a 72 by 72 selection effect on layer 3. The selection effect is
            // animated with animate(2, 200L, true). recruit and update rely on all three being
            // present.
            unit.leftIcon = new CellSprite(24, 24);
            unit.leftIcon.a(GameTextures.healthIcon);
            unit.leftIcon.g(0.0F);
            unit.leftIcon.h(1.0F);
            unit.leftIcon.i(0.0F);
            unit.leftIcon.bz = 0.7F;
            unit.leftIcon.dirty = false;
            unit.leftIcon.bC = true;
            MainActivity.game.addToLayer(5, unit.leftIcon);
            unit.rightIcon = new CellSprite(20, 20);
            unit.rightIcon.a(GameTextures.xpIcon);
            unit.rightIcon.g(1.0F);
            unit.rightIcon.h(1.0F);
            unit.rightIcon.i(1.0F);
            unit.rightIcon.bz = 1.0F;
            unit.rightIcon.dirty = false;
            unit.rightIcon.bC = true;
            MainActivity.game.addToLayer(5, unit.rightIcon);
            unit.tailIcon = new CellSprite(72, 72);
            unit.tailIcon.a(GameTextures.selectionEffect);
            unit.tailIcon.g(1.0F);
            unit.tailIcon.h(1.0F);
            unit.tailIcon.i(1.0F);
            unit.tailIcon.bz = 0.9F;
            unit.tailIcon.dirty = false;
            unit.tailIcon.bC = true;
            MainActivity.game.addToLayer(3, unit.tailIcon);
            unit.tailIcon.animate(2, 200L, true);
            // Clerics get a g value of 0.5 on their tailIcon, which recruit also applies when it
            // converts a slot to a cleric.
            if (unit.cleric) {
                unit.tailIcon.g(0.5F);
                unit.tailIcon.h(1.0F);
                unit.tailIcon.i(1.0F);
                unit.tailIcon.bz = 0.9F;
            }
            // Both sides start with minSpeed 3, damageRange 4 and minDamage 8. recruit later
            // resets minSpeed to 0.
            unit.minSpeed = 3;
            unit.cursor.damageRange = 4;
            unit.cursor.minDamage = 8;
            soldiers[i] = unit;
        }
        Tile enemyBase = MapGenerator.getSprite(3);
        float enemyBaseX = enemyBase.posX;
        float enemyBaseY = enemyBase.posY;
        for (int i = 0; i < maxUnits; i++) {
            float rowX;
            float rowY;
            if (i < 6) {
                rowX = enemyBaseX - 270.0F;
                rowY = 195.0F + enemyBaseY;
            } else if (i < 12) {
                rowX = enemyBaseX - 545.0F;
                rowY = 235.0F + enemyBaseY;
            } else if (i < 18) {
                rowX = enemyBaseX - 200.0F - 270.0F;
                rowY = 195.0F + enemyBaseY;
            } else if (i < 24) {
                rowX = enemyBaseX - 200.0F - 545.0F;
                rowY = 235.0F + enemyBaseY;
            } else if (i < 28) {
                rowX = enemyBaseX - 1415.0F;
                rowY = 275.0F + enemyBaseY;
            } else {
                rowX = enemyBaseX - 1215.0F;
                rowY = 275.0F + enemyBaseY;
            }
            float unitX = rowX + i * 50;
            // All opposing units use red soldier textures. randomB 1, 2 or 3 enlarges them by 4
            // and sets death frames to 11. randomB 2 also sets 11 attack frames and stateThreshold
            // 8. Hurt frames become 7 for randomB 1 and 8 for randomB 2.
            n enemyTexture = GameTextures.soldierRedIdleRightDown;
            int width = ArmyManager.unitWidth;
            int height = ArmyManager.unitHeight;
            if (MainActivity.randomB == 1) {
                width += 4;
                height += 4;
            }
            if (MainActivity.randomB == 2) {
                width += 4;
                height += 4;
            }
            if (MainActivity.randomB == 3) {
                width += 4;
                height += 4;
            }
            // Opposing units spawn with type 1, player units with type 0.
            PathWalker enemy = EntityPool.spawn(1, -1, unitX, rowY, width, height, enemyTexture);
            enemy.cursor = new UnitAi(enemy);
            enemy.walkFrames = 9;
            enemy.middleSprite = GameTextures.soldierRedIdleLeftUp;
            enemy.middleRightSprite = GameTextures.soldierRedIdleLeftDown;
            enemy.bottomLeftSprite = GameTextures.soldierRedIdleRightUp;
            enemy.bottomCenterSprite = GameTextures.soldierRedIdleRightDown;
            enemy.topLeftSprite = GameTextures.soldierRedIdleLeft;
            enemy.topCenterSprite = GameTextures.soldierRedIdleRight;
            enemy.walkTex6 = GameTextures.soldierRedIdleDown;
            enemy.middleLeftSprite = GameTextures.soldierRedIdleUp;
            enemy.frameCount = 8;
            enemy.bottomRightSprite = GameTextures.soldierRedWalkLeft;
            enemy.upArrowSprite = GameTextures.soldierRedWalkRight;
            enemy.downArrowSprite = GameTextures.soldierRedWalkDown;
            enemy.leftArrowSprite = GameTextures.soldierRedWalkUp;
            enemy.rightArrowSprite = GameTextures.soldierRedWalkUpLeft;
            enemy.pellet1Sprite = GameTextures.soldierRedWalkDownLeft;
            enemy.pellet2Sprite = GameTextures.soldierRedWalkUpRight;
            enemy.pellet3Sprite = GameTextures.soldierRedWalkDownRight;
            enemy.deathFrame = 8;
            enemy.ghostSprite1 = GameTextures.soldierRedRunLeft;
            enemy.ghostSprite2 = GameTextures.soldierRedRunRight;
            enemy.ghostSprite3 = GameTextures.soldierRedRunDown;
            enemy.ghostSprite4 = GameTextures.soldierRedRunUp;
            enemy.eyesSprite1 = GameTextures.soldierRedRunUpLeft;
            enemy.eyesSprite2 = GameTextures.soldierRedRunDownLeft;
            enemy.eyesSprite3 = GameTextures.soldierRedRunUpRight;
            enemy.eyesSprite4 = GameTextures.soldierRedRunDownRight;
            enemy.attackFrames = 13;
            if (MainActivity.randomB == 2) {
                enemy.attackFrames = 11;
                enemy.cursor.stateThreshold = 8;
            }
            enemy.scaredSprite1 = GameTextures.soldierRedAttackLeft;
            enemy.scaredSprite2 = GameTextures.soldierRedAttackRight;
            enemy.scaredSprite3 = GameTextures.soldierRedAttackDown;
            enemy.scaredSprite4 = GameTextures.soldierRedAttackUp;
            enemy.fruitSprite = GameTextures.soldierRedAttackUpLeft;
            enemy.bonusSprite = GameTextures.soldierRedAttackDownLeft;
            enemy.readySprite = GameTextures.soldierRedAttackUpRight;
            enemy.gameOverSprite = GameTextures.soldierRedAttackDownRight;
            enemy.hurtFrames = 9;
            if (MainActivity.randomB == 1) {
                enemy.hurtFrames = 7;
            }
            if (MainActivity.randomB == 2) {
                enemy.hurtFrames = 8;
            }
            enemy.digit1Sprite = GameTextures.soldierRedFlinchLeft;
            enemy.digit2Sprite = GameTextures.soldierRedFlinchRight;
            enemy.digit3Sprite = GameTextures.soldierRedFlinchDown;
            enemy.digit4Sprite = GameTextures.soldierRedFlinchUp;
            enemy.digit5Sprite = GameTextures.soldierRedFlinchUpLeft;
            enemy.digit6Sprite = GameTextures.soldierRedFlinchDownLeft;
            enemy.digit7Sprite = GameTextures.soldierRedFlinchUpRight;
            enemy.digit8Sprite = GameTextures.soldierRedFlinchDownRight;
            enemy.deathFrames = 9;
            if (MainActivity.randomB == 1) {
                enemy.deathFrames = 11;
            }
            if (MainActivity.randomB == 2) {
                enemy.deathFrames = 11;
            }
            if (MainActivity.randomB == 3) {
                enemy.deathFrames = 11;
            }
            enemy.labelSprite1 = GameTextures.soldierRedDeadLeft;
            enemy.labelSprite2 = GameTextures.soldierRedDeadRight;
            enemy.labelSprite3 = GameTextures.soldierRedDeadDown;
            enemy.labelSprite4 = GameTextures.soldierRedDeadUp;
            enemy.labelSprite5 = GameTextures.soldierRedDeadUpLeft;
            enemy.labelSprite6 = GameTextures.soldierRedDeadDownLeft;
            enemy.labelSprite7 = GameTextures.soldierRedDeadUpRight;
            enemy.labelSprite8 = GameTextures.soldierRedDeadDownRight;
            enemyIds[i] = enemy.id;
            enemy.halt();
            enemy.setCell(enemyBase.cellX, enemyBase.cellY);
            enemy.minSpeed = 3;
            enemy.cursor.damageRange = 4;
            enemy.cursor.minDamage = 8;
            clerics[i] = enemy;
            // Difficulty 0 lowers the opposing maxSpeed by 20 and difficulty 2 raises it by 40,
            // applied to the value spawn assigned.
            if (MainActivity.difficulty == 0) {
                clerics[i].maxSpeed -= 20;
            } else if (MainActivity.difficulty == 2) {
                clerics[i].maxSpeed += 40;
            }
        }
        // Both counts are set to maxUnits so the two registration loops reach all units. Units at
        // index maxUnits - 3 and above have listener.l() called.
        int hiddenFrom = maxUnits - 3;
        soldierCount = maxUnits;
        clericCount = maxUnits;
        for (int i = 0; i < clericCount; i++) {
            PathWalker enemy = EntityPool.getEntity(enemyIds[i]);
            // The two sides are registered with different scale triples: (1, 0, 0) for opposing
            // units and (0, 1, 1) for player units, both on layer 3 with speed 0.8.
            enemy.scaleX = 1.0F;
            enemy.scaleY = 0.0F;
            enemy.scaleZ = 0.0F;
            enemy.layer = 3;
            enemy.speed = 0.8F;
            SpriteManager.addSprite(enemy, true, true, false);
            if (i >= hiddenFrom) {
                enemy.listener.l();
            }
        }
        for (int i = 0; i < soldierCount; i++) {
            PathWalker soldier = EntityPool.getEntity(soldierIds[i]);
            soldier.scaleX = 0.0F;
            soldier.scaleY = 1.0F;
            soldier.scaleZ = 1.0F;
            soldier.layer = 3;
            soldier.speed = 0.8F;
            SpriteManager.addSprite(soldier, true, true, false);
            if (i >= hiddenFrom) {
                soldier.listener.l();
            }
        }
        // With 35 units, lowering the counts to maxUnits - 3 gives 32, the cap recruit and
        // handleTouch test against.
        soldierCount = maxUnits - 3;
        clericCount = maxUnits - 3;
        (selectionPulse = new CellSprite(GameTextures.hudSelection.f(), GameTextures.hudSelection.g())).a(GameTextures.hudSelection);
        // The pulse was just built at the size reported by hudSelection's f() and g(). It starts
        // at bz 0.4, has l() called, and goes on layer 3; update fades it while pulseFading is
        // set.
        selectionPulse.bz = 0.4F;
        selectionPulse.l();
        game.addToLayer(3, selectionPulse);
        (destinationMarker = new CellSprite(GameTextures.destination.f(), GameTextures.destination.g())).a(GameTextures.destination);
        // The marker starts at bz 0.5, the same value deployGroup sets on each order before update
        // fades it.
        destinationMarker.bz = 0.5F;
        destinationMarker.l();
        game.addToLayer(3, destinationMarker);
    }
}
