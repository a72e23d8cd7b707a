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
import com.lorririx.game.companions.CompanionGroup;
import com.lorririx.game.control.ControlTracker;
import com.game.core.hud.FollowerSprite;
import com.game.core.hud.HudLayout;
import com.game.core.hud.SpriteManager;
import com.lorririx.game.economy.Treasury;
import com.game.hero.HeroManager;
import com.lorririx.game.input.TouchInput;
import com.grid.model.Grid;
import com.grid.model.MapGenerator;
import com.lorririx.game.sound.SoundEffect;
import com.bravotix.sprites.CellSprite;
import com.bravotix.sprites.Tile;
import com.game.upgrade.UpgradeManager;
import com.selrarix.archer.ArcherTowers;
import com.lorririx.pool.EntityPool;
import com.lorririx.pool.PathWalker;

import java.util.ArrayList;

public final class ArmyManager {
    private static int[] sortedIds;
    private static float[] sortedDists;
    private static int[] soldierIds;
    private static int[] enemyIds;
    private static int[] activeIds;
    private static boolean selectEnemies = false;
    private static boolean instantPlace = false;
    public static int maxUnits = 35;
    public static int soldierCount = 0;
    public static int enemyCount = 0;
    public static boolean hasActive = false;
    private static int activeCount = 0;
    private static float cursorX = -1.0F;
    private static float cursorY = -1.0F;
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
    private static float lastPulseTime = 0.0F;
    private static boolean pulseFading = false;
    private static CellSprite selectionPulse = null;
    private static float lastMarkerTime = 0.0F;
    private static boolean markerFading = false;
    private static CellSprite destinationMarker = null;
    public static final PathWalker[] soldiers = new PathWalker[ArmyManager.maxUnits];
    public static final PathWalker[] enemies = new PathWalker[ArmyManager.maxUnits];
    private static int soldierCost = 5060;
    private static int clericCost = 5060;
    private static int defaultRow = 10;
    private static float pickupRange = 72.25F;
    private static long lastWarningTime = 0L;
    private static String engageMessage = new String("Your men are engaging the enemy!");
    private static boolean alertShown = false;
    private static boolean battleEngaged = false;
    private static long lastSelectionTime = 0L;
    private static long previousTime = 0L;
    private static float timerAccum = 0.0F;
    private static long soundEverPlayed = 0L;
    public static boolean isLargeScreen = false;
    private static boolean enemySighted = false;
    public static boolean recruitingSoldiers = false;
    private static boolean[] towerHidden = new boolean[4];
    private static int[] towerX = new int[4];
    private static int[] towerY = new int[4];
    private Engine game = null;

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

    public static void update() {
        if (Engine.hasViewBounds) {
            deployGroup(0.0F, 0.0F, true, true);
            for (int i = 0; i < ArmyManager.maxUnits; i++) {
                int unitId = soldierIds[i];
                PathWalker unit = EntityPool.getEntity(unitId);
                float centerX = unit.bG + unit.h() / 2.0F;
                float centerY = unit.bH + unit.i() / 2.0F;
                if (!(centerX < Engine.viewMinX) && !(centerY < Engine.viewMinY) && !(centerX > Engine.viewMaxX)
                        && !(centerY > Engine.viewMaxY) && unit.active && unit.behavior.state != 3) {
                    if (unit.behavior.state == 0) {
                        unit.behavior.lastActionTime = Engine.gameTime;
                        unit.a(unit.walkTex6);
                        unit.a(unit.walkFrames - 1, (long) unit.frameDelay, false);
                    }
                    if (unit.leftIcon != null) {
                        unit.leftIcon.bC = false;
                    }
                    if (unit.rightIcon != null && (unit.experience >= 55 || unit.promotion != -1) && !unit.cleric) {
                        unit.rightIcon.bC = false;
                    }
                    unit.selected = true;
                    if (unit.tailIcon != null) {
                        unit.tailIcon.bC = false;
                        if (!unit.haloStarted) {
                            unit.tailIcon.bE = ai.a;
                            unit.haloStarted = true;
                        }
                    }
                    activeIds[ArmyManager.activeCount] = unitId;
                    ArmyManager.activeCount++;
                }
            }
            if (CompanionGroup.active) {
                for (int i = 0; i < CompanionGroup.count; i++) {
                    int companionId = CompanionGroup.members[i].entityId;
                    PathWalker unit = EntityPool.getEntity(companionId);
                    float centerX = unit.bG + unit.h() / 2.0F;
                    float centerY = unit.bH + unit.i() / 2.0F;
                    if (!(centerX < Engine.viewMinX) && !(centerY < Engine.viewMinY) && !(centerX > Engine.viewMaxX)
                            && !(centerY > Engine.viewMaxY) && unit.active && unit.behavior.state != 3) {
                        if (unit.behavior.state == 0) {
                            unit.behavior.lastActionTime = Engine.gameTime;
                            unit.a(unit.walkTex6);
                            unit.a(unit.walkFrames - 1, (long) unit.frameDelay, false);
                        }
                        unit.selected = true;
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
            if (selectEnemies) {
                for (int i = 0; i < ArmyManager.maxUnits; i++) {
                    int unitId = ArmyManager.enemyIds[i];
                    PathWalker unit = EntityPool.getEntity(unitId);
                    float centerX = unit.bG + unit.h() / 2.0F;
                    float centerY = unit.bH + unit.i() / 2.0F;
                    if (!(centerX < Engine.viewMinX) && !(centerY < Engine.viewMinY) && !(centerX > Engine.viewMaxX)
                            && !(centerY > Engine.viewMaxY) && unit.active && unit.behavior.state != 3) {
                        if (unit.behavior.state == 0) {
                            unit.behavior.lastActionTime = Engine.gameTime;
                            unit.a(unit.walkTex6);
                            unit.a(unit.walkFrames - 1, (long) unit.frameDelay, false);
                        }
                        if (unit.leftIcon != null) {
                            unit.leftIcon.bC = false;
                        }
                        if (unit.rightIcon != null && (unit.experience >= 55 || unit.promotion != -1)) {
                            unit.rightIcon.bC = false;
                        }
                        unit.selected = true;
                        activeIds[ArmyManager.activeCount] = unitId;
                        ArmyManager.activeCount++;
                    }
                }
            }
            if (ArmyManager.activeCount > 0) {
                hasActive = true;
                refreshSlots(true);
            }
        }
        if (pulseFading && Engine.gameTime - lastPulseTime > 50.0F) {
            lastPulseTime = Engine.gameTime;
            float alpha = selectionPulse.bz - 0.04F;
            if (alpha <= 0.0F) {
                selectionPulse.l();
                pulseFading = false;
            } else {
                selectionPulse.bz = alpha;
            }
        }
        if (markerFading && Engine.gameTime - lastMarkerTime > 50.0F) {
            lastMarkerTime = Engine.gameTime;
            float alpha = destinationMarker.bz - 0.02F;
            if (alpha <= 0.0F) {
                destinationMarker.l();
                markerFading = false;
            } else {
                destinationMarker.bz = alpha;
            }
        }
        Tile flag = (Tile) MapGenerator.sprites.get(3);
        Tile flagBase = (Tile) MapGenerator.sprites.get(4);
        Tile flagBanner = (Tile) MapGenerator.sprites.get(5);
        int flagX = flag.tileX;
        int flagY = flag.tileY;
        SpriteManager.setScaleFactor(flag.followerIndex);
        flag.bC = true;
        flagBase.bC = true;
        flagBanner.bC = true;
        flag.left.bC = true;
        flag.right.bC = true;
        for (int i = 0; i < 4; i++) {
            flag.children[i].bC = true;
        }
        ArcherTowers.showAllTowers();
        towerHidden[0] = false;
        towerHidden[1] = false;
        towerHidden[2] = false;
        towerHidden[3] = false;
        towerX[0] = ArcherTowers.towers[0].tileX;
        towerY[0] = ArcherTowers.towers[0].tileY;
        towerX[1] = ArcherTowers.towers[1].tileX;
        towerY[1] = ArcherTowers.towers[1].tileY;
        towerX[2] = ArcherTowers.towers[2].tileX;
        towerY[2] = ArcherTowers.towers[2].tileY;
        towerX[3] = ArcherTowers.towers[3].tileX;
        towerY[3] = ArcherTowers.towers[3].tileY;
        ArrayList followers = SpriteManager.sprites;
        TouchInput touch = MainActivity.touchInput;
        ArrayList markers = touch.markers;
        boolean[] consumed = touch.consumed;
        float[] touchXs = touch.xs;
        float[] touchYs = touch.ys;
        float cameraX = Engine.cameraX;
        float cameraY = Engine.cameraY;
        enemySighted = false;
        boolean anyRetreating = false;
        HeroManager.showHeroes();
        ArrayList entities = EntityPool.entities;
        PathWalker[] soldierArray = ArmyManager.soldiers;
        int soldierTotal = soldierArray.length;
        boolean flagReached = false;
        // enemy state is reset only while scanning for the first living soldier
        boolean firstScan = true;
        for (int soldierIndex = 0; soldierIndex < soldierTotal; soldierIndex++) {
            PathWalker soldier = soldierArray[soldierIndex];
            int soldierId = soldier.id;
            UnitAi soldierAi = soldier.behavior;
            soldierAi.attackerCount = 0;
            soldierAi.targetIndex = -1;
            soldierAi.targetRole = -1;
            soldierAi.nearbyEnemies = 0;
            int soldierTileX = soldier.tileX;
            int soldierTileY = soldier.tileY;
            float soldierX = soldier.bG;
            float soldierY = soldier.bH;
            if (soldier.active && soldierAi.state != 3) {
                if (soldierAi.state == 2 && !soldierAi.retreating && !soldier.cleric) {
                    enemySighted = true;
                }
                if (touch.enabled) {
                    for (int t = 0; t < touch.count; t++) {
                        if (!consumed[t]) {
                            float touchMapX = touchXs[t] + cameraX;
                            float touchMapY = touchYs[t] + cameraY;
                            float dx = touchMapX - soldier.bG;
                            if (dx < 0.0F) {
                                dx = -dx;
                            }
                            float dy = touchMapY - soldier.bH;
                            if (dy < 0.0F) {
                                dy = -dy;
                            }
                            float nearRange;
                            float farRange;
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
                int tileIndex = soldier.tileX + soldier.tileY * MapGenerator.columns;
                if (tileIndex >= 0 && tileIndex < 77) {
                    Grid cell = (Grid) MapGenerator.tiles.get(tileIndex);
                    if (!cell.collected && cell.treasure != null) {
                        float dx = cell.treasure.bG - soldier.bG;
                        if (dx < 0.0F) {
                            dx = -dx;
                        }
                        float dy = cell.treasure.bH - soldier.bH;
                        if (dy < 0.0F) {
                            dy = -dy;
                        }
                        if (dx + dy < pickupRange) {
                            if (MainActivity.soundEnabled) {
                                SoundEffect effect = SoundBank.coinSound.obtain();
                                if (effect != null) {
                                    effect.play(0.2F);
                                }
                            }
                            int gold = Engine.random.nextInt(31);
                            if (gold < 10) {
                                gold = 10;
                            }
                            if (ControlTracker.throneActive) {
                                gold *= 2;
                            }
                            Treasury.playerGold += gold;
                            cell.collected = true;
                            cell.treasure.bC = true;
                            HudLayout.refresh();
                            if ((UpgradeManager.goldCollected += gold) >= 200) {
                                MainActivity.unlockAchievement(11);
                            }
                        }
                    }
                }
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
                        FollowerSprite flagFollower = (FollowerSprite) followers.get(flag.followerIndex);
                        flagFollower.revealed = true;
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
                        if (dx <= rangeX && dy <= rangeY) {
                            FollowerSprite flagFollower = (FollowerSprite) followers.get(flag.followerIndex);
                            flagFollower.revealed = true;
                            flagFollower.bC = false;
                            flag.bC = false;
                            flagBase.bC = false;
                            flagBanner.bC = false;
                            flag.left.bC = false;
                            flag.right.bC = false;
                        }
                    }
                }
                for (int t = 0; t < ArcherTowers.towerCount; t++) {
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
                HeroManager.discoverNear(soldierX, soldierY);
                for (int k = 0; k < ArmyManager.maxUnits; k++) {
                    sortedDists[k] = 4096.0F;
                }
                PathWalker[] enemyArray = ArmyManager.enemies;
                int enemyTotal = enemyArray.length;
                int found = 0;
                for (int enemyIndex = 0; enemyIndex < enemyTotal; enemyIndex++) {
                    PathWalker enemy = enemyArray[enemyIndex];
                    int enemyId = enemy.id;
                    UnitAi enemyAi = enemy.behavior;
                    FollowerSprite follower = (FollowerSprite) followers.get(enemy.followerIndex);
                    if (firstScan) {
                        follower.revealed = false;
                        follower.bC = true;
                        enemyAi.attackerCount = 0;
                        enemyAi.targetIndex = -1;
                        enemyAi.targetRole = -1;
                        enemyAi.targetDistance = 4096.0F;
                        enemy.bC = true;
                        enemyAi.nearbyEnemies = 0;
                        if (enemyAi.attackOrdered || enemyAi.retreating) {
                            enemy.bC = false;
                        }
                    }
                    if (enemy.active && enemyAi.state != 3) {
                        if (enemyAi.retreating) {
                            anyRetreating = true;
                        }
                        float dx = soldierX - enemy.bG;
                        float dy = soldierY - enemy.bH;
                        if (dx < 0.0F) {
                            dx = -dx;
                        }
                        if (dy < 0.0F) {
                            dy = -dy;
                        }
                        float distance = dx + dy;
                        if (distance < 676.0F) {
                            soldierAi.nearbyEnemies++;
                            enemyAi.nearbyEnemies++;
                            follower.revealed = true;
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
                            continue;
                        }
                        if (ArmyManager.isLargeScreen && distance < 1352.0F) {
                            follower.revealed = true;
                            follower.bC = false;
                            enemy.bC = false;
                        }
                    } else if (enemy.active && enemyAi.state == 3) {
                        float dx = soldierX - enemy.bG;
                        float dy = soldierY - enemy.bH;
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
                for (int k = 0; k < found; k++) {
                    PathWalker enemy = (PathWalker) entities.get(sortedIds[k]);
                    if (soldierAi.attackerCount < 4 && !enemy.commanded) {
                        boolean allowed = true;
                        if (enemy.behavior.targetKind != -1
                                && (soldier.tileX != enemy.tileX || soldier.tileY != enemy.tileY)) {
                            allowed = false;
                        }
                        if (allowed && sortedDists[k] < enemy.behavior.targetDistance) {
                            enemy.behavior.targetIndex = soldierId;
                            enemy.behavior.targetRole = 0;
                            enemy.behavior.targetDistance = sortedDists[k];
                            if (enemy.behavior.lastTarget != enemy.behavior.targetIndex) {
                                enemy.behavior.offsetSet = false;
                            }
                            UnitAi attacked = soldier.behavior;
                            attacked.attackerCount = attacked.attackerCount + 1;
                        }
                    }
                    if (soldierAi.targetIndex == -1 && !soldier.commanded) {
                        boolean allowed = true;
                        if (soldierAi.targetKind != -1
                                && (soldier.tileX != enemy.tileX || soldier.tileY != enemy.tileY)) {
                            allowed = false;
                        }
                        if (allowed && enemy.behavior.attackerCount < 4) {
                            soldierAi.targetIndex = sortedIds[k];
                            soldierAi.targetRole = 1;
                            soldierAi.targetDistance = sortedDists[k];
                            if (soldierAi.lastTarget != soldierAi.targetIndex) {
                                soldierAi.offsetSet = false;
                            }
                            UnitAi attacked = enemy.behavior;
                            attacked.attackerCount = attacked.attackerCount + 1;
                            enemySighted = true;
                        }
                    }
                }
                firstScan = false;
            }
        }
        if (enemySighted && Engine.gameTime - lastWarningTime > 45000L && Engine.showMessage(engageMessage)) {
            lastWarningTime = Engine.gameTime;
        }
        if (!anyRetreating) {
            SpriteManager.setFlashing(((Tile) MapGenerator.sprites.get(0)).followerIndex, false);
        }
    }

    public static void deployGroup(float targetX, float targetY, boolean clearSelection, boolean silent) {
        if (activeCount != 0) {
            if (!clearSelection) {
                int cellIndex = (int) targetX / 800 + (int) targetY / 480 * MapGenerator.columns;
                if (!((Grid) MapGenerator.tiles.get(cellIndex)).explored) {
                    return;
                }
                markerFading = true;
                destinationMarker.b(targetX, targetY);
                destinationMarker.bz = 0.5F;
                destinationMarker.k();
                lastMarkerTime = Engine.gameTime;
            }
            for (int i = 0; i < activeCount; i++) {
                PathWalker unit = EntityPool.getEntity(activeIds[i]);
                if (clearSelection) {
                    unit.bz = 1.0F;
                    unit.g(1.0F);
                    unit.h(1.0F);
                    unit.i(1.0F);
                    unit.selected = false;
                    unit.behavior.lastActionTime = Engine.gameTime;
                    if (unit.tailIcon != null) {
                        unit.tailIcon.bC = true;
                    }
                } else {
                    unit.behavior.lastActionTime = Engine.gameTime;
                    if (unit.active && unit.behavior.state != 3) {
                        if (unit.behavior.state == 2 || unit.behavior.targetIndex != -1) {
                            unit.commanded = true;
                            unit.behavior.targetIndex = -1;
                            unit.behavior.targetRole = -1;
                            unit.behavior.targetDistance = 4096.0F;
                            unit.behavior.offsetSet = false;
                            unit.behavior.lastTarget = -1;
                        }
                        if (unit.behavior.attackOrdered) {
                            unit.commanded = true;
                            unit.behavior.attackOrdered = false;
                            unit.behavior.retreating = false;
                        }
                        if (unit.leftIcon != null) {
                            unit.leftIcon.bC = true;
                        }
                        if (unit.rightIcon != null && (unit.experience >= 55 || unit.promotion != -1)) {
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
                            unit.behavior.waypointCount = 0;
                            if (!unit.findPath(destX, destY, false)) {
                                unit.behavior.path = null;
                                unit.behavior.pathGoalX = -1;
                                unit.behavior.pathGoalY = -1;
                                unit.behavior.pathIndex = -1;
                                unit.walkTo(destX, destY);
                            }
                        } else {
                            unit.bG = targetX;
                            unit.bH = targetY;
                            unit.tileX = (int) unit.bG / 800;
                            unit.tileY = (int) unit.bH / 480;
                            unit.behavior.attackOrdered = false;
                            unit.behavior.retreating = false;
                            unit.behavior.setState(0);
                        }
                    }
                }
            }
            if (MainActivity.soundEnabled) {
                if (!clearSelection) {
                    SoundEffect effect = SoundBank.moveSound.obtain();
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
            if (clearSelection) {
                activeCount = 0;
                hasActive = false;
                HudLayout.selectionIcon.l();
                HudLayout.tensDigit.l();
                HudLayout.onesDigit.l();
            }
        }
    }

    public static void removeActive(PathWalker walker) {
        if (activeCount > 0) {
            int targetId = walker.id;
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

    private static void refreshSlots(boolean show) {
        if (show) {
            HudLayout.selectionIcon.k();
            HudLayout.tensDigit.k();
            HudLayout.onesDigit.k();
            int count = ArmyManager.activeCount;
            int tens = count / 10;
            int ones = count % 10;
            n digitTexture = null;
            n onesTexture = null;
            n tensTexture = null;
            int pass = 0;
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
                    digitTexture = GameTextures.digit0;
                } else if (digit == 1) {
                    digitTexture = GameTextures.digit1;
                } else if (digit == 2) {
                    digitTexture = GameTextures.digit2;
                } else if (digit == 3) {
                    digitTexture = GameTextures.digit3;
                } else if (digit == 4) {
                    digitTexture = GameTextures.digit4;
                } else if (digit == 5) {
                    digitTexture = GameTextures.digit5;
                } else if (digit == 6) {
                    digitTexture = GameTextures.digit6;
                } else if (digit == 7) {
                    digitTexture = GameTextures.digit7;
                } else if (digit == 8) {
                    digitTexture = GameTextures.digit8;
                } else if (digit == 9) {
                    digitTexture = GameTextures.digit9;
                }
                if (pass == 0) {
                    if (ones == 0) {
                        onesTexture = GameTextures.digit0;
                        break;
                    }
                    tensTexture = digitTexture;
                } else if (pass == 1) {
                    onesTexture = digitTexture;
                }
                pass++;
            }
            boolean hideTens = tens == 0;
            boolean hideOnes = ones == 0 && count < 9;
            HudLayout.tensDigit.a(60.0F, 438.0F);
            HudLayout.tensDigit.posX = 60;
            HudLayout.tensDigit.posY = 438;
            HudLayout.tensDigit.a(digitTexture);
            if (hideTens) {
                HudLayout.tensDigit.l();
            }
            int onesX;
            if (hideTens) {
                onesX = 60;
            } else {
                onesX = 85;
            }
            HudLayout.onesDigit.a(onesX, 438.0F);
            HudLayout.onesDigit.posX = onesX;
            HudLayout.onesDigit.posY = 438;
            HudLayout.onesDigit.a(onesTexture);
            if (hideOnes) {
                HudLayout.onesDigit.l();
            }
            return;
        }
        HudLayout.selectionIcon.l();
        HudLayout.tensDigit.l();
        HudLayout.onesDigit.l();
    }

    public static void recruit(boolean forPlayer, int count) {
        if (forPlayer) {
            if (recruitingSoldiers) {
                count = Treasury.playerGold / 20;
                int total = soldierCount + count;
                if (total > 32) {
                    count -= total - 32;
                }
                int price = count * 20;
                Treasury.playerGold -= price;
                soldierCount += count;
                UpgradeManager.soldiersRecruited += count;
            } else {
                count = 1;
                Treasury.playerGold -= 40;
                soldierCount++;
                UpgradeManager.clericsRecruited++;
            }
            Tile base;
            if (forPlayer) {
                base = MapGenerator.getSprite(0);
            } else {
                base = MapGenerator.getSprite(3);
            }
            float baseX = base.getX();
            float rowY = base.getY() + 250.0F;
            float rowStartX = baseX - 200.0F;
            if (!recruitingSoldiers) {
                rowStartX += 10.0F;
                rowY += 10.0F;
            }
            float spawnX = rowStartX;
            for (int index = 0; index < count; index++) {
                boolean placed = false;
                int slot = 0;
                while (slot < 32) {
                    PathWalker unit = soldiers[slot];
                    if (unit.active && (unit.bD || unit.behavior.state != 3 || unit.bF)) {
                        slot++;
                        continue;
                    }
                    unit.bG = spawnX;
                    unit.bH = rowY;
                    unit.tileX = base.tileX;
                    unit.tileY = base.tileY;
                    unit.health = 100;
                    unit.experience = 0;
                    unit.behavior.battleHardened = false;
                    unit.rank = 0;
                    if (unit.leftIcon != null) {
                        unit.leftIcon.g(0.0F);
                        unit.leftIcon.h(1.0F);
                        unit.leftIcon.i(0.0F);
                    }
                    unit.b(1.0F, 1.0F, 1.0F, 1.0F);
                    unit.commanded = false;
                    unit.behavior.fleeing = false;
                    unit.behavior.attackOrdered = false;
                    unit.behavior.retreating = false;
                    unit.behavior.soldierSlot = -1;
                    unit.behavior.facingIndex = -1;
                    unit.behavior.directionLocked = false;
                    unit.c(ArmyManager.unitWidth);
                    unit.d(ArmyManager.unitHeight);
                    unit.behavior.targetIndex = -1;
                    unit.behavior.targetRole = -1;
                    unit.behavior.offsetSet = false;
                    unit.behavior.lastTarget = -1;
                    unit.behavior.nearbyEnemies = 0;
                    unit.leftIcon.bC = true;
                    unit.rightIcon.bC = true;
                    unit.follower.revealed = true;
                    unit.follower.bC = false;
                    unit.follower.faded = false;
                    if (recruitingSoldiers) {
                        if (unit.cleric) {
                            unit.walkFrames = 9;
                            unit.walkTex0 = GameTextures.soldierWalk0;
                            unit.walkTex1 = GameTextures.soldierWalk1;
                            unit.walkTex2 = GameTextures.soldierWalk2;
                            unit.walkTex3 = GameTextures.soldierWalk3;
                            unit.walkTex4 = GameTextures.soldierWalk4;
                            unit.walkTex5 = GameTextures.soldierWalk5;
                            unit.walkTex6 = GameTextures.soldierWalk6;
                            unit.walkTex7 = GameTextures.soldierWalk7;
                            unit.marchFrames = 8;
                            unit.marchTex0 = GameTextures.soldierMarch0;
                            unit.marchTex1 = GameTextures.soldierMarch1;
                            unit.marchTex2 = GameTextures.soldierMarch2;
                            unit.marchTex3 = GameTextures.soldierMarch3;
                            unit.marchTex4 = GameTextures.soldierMarch4;
                            unit.marchTex5 = GameTextures.soldierMarch5;
                            unit.marchTex6 = GameTextures.soldierMarch6;
                            unit.marchTex7 = GameTextures.soldierMarch7;
                            unit.chargeFrames = 8;
                            unit.chargeTex0 = GameTextures.soldierCharge0;
                            unit.chargeTex1 = GameTextures.soldierCharge1;
                            unit.chargeTex2 = GameTextures.soldierCharge2;
                            unit.chargeTex3 = GameTextures.soldierCharge3;
                            unit.chargeTex4 = GameTextures.soldierCharge4;
                            unit.chargeTex5 = GameTextures.soldierCharge5;
                            unit.chargeTex6 = GameTextures.soldierCharge6;
                            unit.chargeTex7 = GameTextures.soldierCharge7;
                            unit.attackFrames = 13;
                            unit.attackTex0 = GameTextures.soldierAttack0;
                            unit.attackTex1 = GameTextures.soldierAttack1;
                            unit.attackTex2 = GameTextures.soldierAttack2;
                            unit.attackTex3 = GameTextures.soldierAttack3;
                            unit.attackTex4 = GameTextures.soldierAttack4;
                            unit.attackTex5 = GameTextures.soldierAttack5;
                            unit.attackTex6 = GameTextures.soldierAttack6;
                            unit.attackTex7 = GameTextures.soldierAttack7;
                            unit.hurtFrames = 9;
                            unit.hurtTex0 = GameTextures.soldierHurt0;
                            unit.hurtTex1 = GameTextures.soldierHurt1;
                            unit.hurtTex2 = GameTextures.soldierHurt2;
                            unit.hurtTex3 = GameTextures.soldierHurt3;
                            unit.hurtTex4 = GameTextures.soldierHurt4;
                            unit.hurtTex5 = GameTextures.soldierHurt5;
                            unit.hurtTex6 = GameTextures.soldierHurt6;
                            unit.hurtTex7 = GameTextures.soldierHurt7;
                            unit.deathFrames = 9;
                            unit.deathTex0 = GameTextures.soldierDeath0;
                            unit.deathTex1 = GameTextures.soldierDeath1;
                            unit.deathTex2 = GameTextures.soldierDeath2;
                            unit.deathTex3 = GameTextures.soldierDeath3;
                            unit.deathTex4 = GameTextures.soldierDeath4;
                            unit.deathTex5 = GameTextures.soldierDeath5;
                            unit.deathTex6 = GameTextures.soldierDeath6;
                            unit.deathTex7 = GameTextures.soldierDeath7;
                            unit.c(ArmyManager.unitWidth);
                            unit.d(ArmyManager.unitHeight);
                            unit.tailIcon.g(1.0F);
                            unit.tailIcon.h(1.0F);
                            unit.tailIcon.i(1.0F);
                            unit.iconOffsetX = 20.0F;
                            unit.iconOffsetY = 14.0F;
                            unit.cleric = false;
                        }
                    } else if (!unit.cleric) {
                        unit.walkFrames = 9;
                        unit.walkTex0 = GameTextures.clericWalk0;
                        unit.walkTex1 = GameTextures.clericWalk1;
                        unit.walkTex2 = GameTextures.clericWalk2;
                        unit.walkTex3 = GameTextures.clericWalk3;
                        unit.walkTex4 = GameTextures.clericWalk4;
                        unit.walkTex5 = GameTextures.clericWalk5;
                        unit.walkTex6 = GameTextures.clericWalk6;
                        unit.walkTex7 = GameTextures.clericWalk7;
                        unit.marchFrames = 8;
                        unit.marchTex0 = GameTextures.clericMarch0;
                        unit.marchTex1 = GameTextures.clericMarch1;
                        unit.marchTex2 = GameTextures.clericMarch2;
                        unit.marchTex3 = GameTextures.clericMarch3;
                        unit.marchTex4 = GameTextures.clericMarch4;
                        unit.marchTex5 = GameTextures.clericMarch5;
                        unit.marchTex6 = GameTextures.clericMarch6;
                        unit.marchTex7 = GameTextures.clericMarch7;
                        unit.chargeFrames = 8;
                        unit.chargeTex0 = GameTextures.clericCharge0;
                        unit.chargeTex1 = GameTextures.clericCharge1;
                        unit.chargeTex2 = GameTextures.clericCharge2;
                        unit.chargeTex3 = GameTextures.clericCharge3;
                        unit.chargeTex4 = GameTextures.clericCharge4;
                        unit.chargeTex5 = GameTextures.clericCharge5;
                        unit.chargeTex6 = GameTextures.clericCharge6;
                        unit.chargeTex7 = GameTextures.clericCharge7;
                        unit.attackFrames = 13;
                        unit.attackTex0 = GameTextures.clericAttack0;
                        unit.attackTex1 = GameTextures.clericAttack1;
                        unit.attackTex2 = GameTextures.clericAttack2;
                        unit.attackTex3 = GameTextures.clericAttack3;
                        unit.attackTex4 = GameTextures.clericAttack4;
                        unit.attackTex5 = GameTextures.clericAttack5;
                        unit.attackTex6 = GameTextures.clericAttack6;
                        unit.attackTex7 = GameTextures.clericAttack7;
                        unit.hurtFrames = 9;
                        unit.hurtTex0 = GameTextures.clericHurt0;
                        unit.hurtTex1 = GameTextures.clericHurt1;
                        unit.hurtTex2 = GameTextures.clericHurt2;
                        unit.hurtTex3 = GameTextures.clericHurt3;
                        unit.hurtTex4 = GameTextures.clericHurt4;
                        unit.hurtTex5 = GameTextures.clericHurt5;
                        unit.hurtTex6 = GameTextures.clericHurt6;
                        unit.hurtTex7 = GameTextures.clericHurt7;
                        unit.deathFrames = 13;
                        unit.deathTex0 = GameTextures.clericDeath0;
                        unit.deathTex1 = GameTextures.clericDeath1;
                        unit.deathTex2 = GameTextures.clericDeath2;
                        unit.deathTex3 = GameTextures.clericDeath3;
                        unit.deathTex4 = GameTextures.clericDeath4;
                        unit.deathTex5 = GameTextures.clericDeath5;
                        unit.deathTex6 = GameTextures.clericDeath6;
                        unit.deathTex7 = GameTextures.clericDeath7;
                        unit.healFrames = 13;
                        unit.healTex0 = GameTextures.clericHeal0;
                        unit.healTex1 = GameTextures.clericHeal1;
                        unit.healTex2 = GameTextures.clericHeal2;
                        unit.healTex3 = GameTextures.clericHeal3;
                        unit.healTex4 = GameTextures.clericHeal4;
                        unit.healTex5 = GameTextures.clericHeal5;
                        unit.healTex6 = GameTextures.clericHeal6;
                        unit.healTex7 = GameTextures.clericHeal7;
                        unit.c(ArmyManager.unitWidth + 4);
                        unit.d(ArmyManager.unitHeight + 4);
                        unit.tailIcon.g(0.5F);
                        unit.tailIcon.h(1.0F);
                        unit.tailIcon.i(1.0F);
                        unit.iconOffsetX = 22.0F;
                        unit.iconOffsetY = 15.0F;
                        unit.health = 120;
                        unit.cleric = true;
                        EntityPool.clericCount++;
                    }
                    unit.behavior.setState(0);
                    unit.behavior.lastActionTime = Engine.gameTime;
                    unit.a(unit.walkTex6);
                    unit.a(unit.walkFrames - 1, (long) unit.frameDelay, false);
                    unit.k();
                    placed = true;
                    break;
                }
                if (!placed) {
                    for (int slot2 = 0; slot2 < 32; slot2++) {
                        PathWalker unit = soldiers[slot2];
                        if (unit.behavior.state == 3 && !unit.bF) {
                            unit.bG = spawnX;
                            unit.bH = rowY;
                            unit.tileX = base.tileX;
                            unit.tileY = base.tileY;
                            unit.health = 100;
                            unit.experience = 0;
                            unit.behavior.battleHardened = false;
                            unit.rank = 0;
                            if (unit.leftIcon != null) {
                                unit.leftIcon.g(0.0F);
                                unit.leftIcon.h(1.0F);
                                unit.leftIcon.i(0.0F);
                            }
                            unit.b(1.0F, 1.0F, 1.0F, 1.0F);
                            unit.commanded = false;
                            unit.behavior.fleeing = false;
                            unit.behavior.attackOrdered = false;
                            unit.behavior.retreating = false;
                            unit.behavior.soldierSlot = -1;
                            unit.behavior.facingIndex = -1;
                            unit.behavior.directionLocked = false;
                            unit.c(ArmyManager.unitWidth);
                            unit.d(ArmyManager.unitHeight);
                            unit.behavior.targetIndex = -1;
                            unit.behavior.targetRole = -1;
                            unit.behavior.offsetSet = false;
                            unit.behavior.lastTarget = -1;
                            unit.behavior.nearbyEnemies = 0;
                            unit.leftIcon.bC = true;
                            unit.rightIcon.bC = true;
                            unit.follower.revealed = true;
                            unit.follower.bC = false;
                            unit.follower.faded = false;
                            if (recruitingSoldiers) {
                                if (unit.cleric) {
                                    unit.walkFrames = 9;
                                    unit.walkTex0 = GameTextures.soldierWalk0;
                                    unit.walkTex1 = GameTextures.soldierWalk1;
                                    unit.walkTex2 = GameTextures.soldierWalk2;
                                    unit.walkTex3 = GameTextures.soldierWalk3;
                                    unit.walkTex4 = GameTextures.soldierWalk4;
                                    unit.walkTex5 = GameTextures.soldierWalk5;
                                    unit.walkTex6 = GameTextures.soldierWalk6;
                                    unit.walkTex7 = GameTextures.soldierWalk7;
                                    unit.marchFrames = 8;
                                    unit.marchTex0 = GameTextures.soldierMarch0;
                                    unit.marchTex1 = GameTextures.soldierMarch1;
                                    unit.marchTex2 = GameTextures.soldierMarch2;
                                    unit.marchTex3 = GameTextures.soldierMarch3;
                                    unit.marchTex4 = GameTextures.soldierMarch4;
                                    unit.marchTex5 = GameTextures.soldierMarch5;
                                    unit.marchTex6 = GameTextures.soldierMarch6;
                                    unit.marchTex7 = GameTextures.soldierMarch7;
                                    unit.chargeFrames = 8;
                                    unit.chargeTex0 = GameTextures.soldierCharge0;
                                    unit.chargeTex1 = GameTextures.soldierCharge1;
                                    unit.chargeTex2 = GameTextures.soldierCharge2;
                                    unit.chargeTex3 = GameTextures.soldierCharge3;
                                    unit.chargeTex4 = GameTextures.soldierCharge4;
                                    unit.chargeTex5 = GameTextures.soldierCharge5;
                                    unit.chargeTex6 = GameTextures.soldierCharge6;
                                    unit.chargeTex7 = GameTextures.soldierCharge7;
                                    unit.attackFrames = 13;
                                    unit.attackTex0 = GameTextures.soldierAttack0;
                                    unit.attackTex1 = GameTextures.soldierAttack1;
                                    unit.attackTex2 = GameTextures.soldierAttack2;
                                    unit.attackTex3 = GameTextures.soldierAttack3;
                                    unit.attackTex4 = GameTextures.soldierAttack4;
                                    unit.attackTex5 = GameTextures.soldierAttack5;
                                    unit.attackTex6 = GameTextures.soldierAttack6;
                                    unit.attackTex7 = GameTextures.soldierAttack7;
                                    unit.hurtFrames = 9;
                                    unit.hurtTex0 = GameTextures.soldierHurt0;
                                    unit.hurtTex1 = GameTextures.soldierHurt1;
                                    unit.hurtTex2 = GameTextures.soldierHurt2;
                                    unit.hurtTex3 = GameTextures.soldierHurt3;
                                    unit.hurtTex4 = GameTextures.soldierHurt4;
                                    unit.hurtTex5 = GameTextures.soldierHurt5;
                                    unit.hurtTex6 = GameTextures.soldierHurt6;
                                    unit.hurtTex7 = GameTextures.soldierHurt7;
                                    unit.deathFrames = 9;
                                    unit.deathTex0 = GameTextures.soldierDeath0;
                                    unit.deathTex1 = GameTextures.soldierDeath1;
                                    unit.deathTex2 = GameTextures.soldierDeath2;
                                    unit.deathTex3 = GameTextures.soldierDeath3;
                                    unit.deathTex4 = GameTextures.soldierDeath4;
                                    unit.deathTex5 = GameTextures.soldierDeath5;
                                    unit.deathTex6 = GameTextures.soldierDeath6;
                                    unit.deathTex7 = GameTextures.soldierDeath7;
                                    unit.c(ArmyManager.unitWidth);
                                    unit.d(ArmyManager.unitHeight);
                                    unit.tailIcon.g(1.0F);
                                    unit.tailIcon.h(1.0F);
                                    unit.tailIcon.i(1.0F);
                                    unit.iconOffsetX = 20.0F;
                                    unit.iconOffsetY = 14.0F;
                                    unit.cleric = false;
                                }
                            } else if (!unit.cleric) {
                                unit.walkFrames = 9;
                                unit.walkTex0 = GameTextures.clericWalk0;
                                unit.walkTex1 = GameTextures.clericWalk1;
                                unit.walkTex2 = GameTextures.clericWalk2;
                                unit.walkTex3 = GameTextures.clericWalk3;
                                unit.walkTex4 = GameTextures.clericWalk4;
                                unit.walkTex5 = GameTextures.clericWalk5;
                                unit.walkTex6 = GameTextures.clericWalk6;
                                unit.walkTex7 = GameTextures.clericWalk7;
                                unit.marchFrames = 8;
                                unit.marchTex0 = GameTextures.clericMarch0;
                                unit.marchTex1 = GameTextures.clericMarch1;
                                unit.marchTex2 = GameTextures.clericMarch2;
                                unit.marchTex3 = GameTextures.clericMarch3;
                                unit.marchTex4 = GameTextures.clericMarch4;
                                unit.marchTex5 = GameTextures.clericMarch5;
                                unit.marchTex6 = GameTextures.clericMarch6;
                                unit.marchTex7 = GameTextures.clericMarch7;
                                unit.chargeFrames = 8;
                                unit.chargeTex0 = GameTextures.clericCharge0;
                                unit.chargeTex1 = GameTextures.clericCharge1;
                                unit.chargeTex2 = GameTextures.clericCharge2;
                                unit.chargeTex3 = GameTextures.clericCharge3;
                                unit.chargeTex4 = GameTextures.clericCharge4;
                                unit.chargeTex5 = GameTextures.clericCharge5;
                                unit.chargeTex6 = GameTextures.clericCharge6;
                                unit.chargeTex7 = GameTextures.clericCharge7;
                                unit.attackFrames = 13;
                                unit.attackTex0 = GameTextures.clericAttack0;
                                unit.attackTex1 = GameTextures.clericAttack1;
                                unit.attackTex2 = GameTextures.clericAttack2;
                                unit.attackTex3 = GameTextures.clericAttack3;
                                unit.attackTex4 = GameTextures.clericAttack4;
                                unit.attackTex5 = GameTextures.clericAttack5;
                                unit.attackTex6 = GameTextures.clericAttack6;
                                unit.attackTex7 = GameTextures.clericAttack7;
                                unit.hurtFrames = 9;
                                unit.hurtTex0 = GameTextures.clericHurt0;
                                unit.hurtTex1 = GameTextures.clericHurt1;
                                unit.hurtTex2 = GameTextures.clericHurt2;
                                unit.hurtTex3 = GameTextures.clericHurt3;
                                unit.hurtTex4 = GameTextures.clericHurt4;
                                unit.hurtTex5 = GameTextures.clericHurt5;
                                unit.hurtTex6 = GameTextures.clericHurt6;
                                unit.hurtTex7 = GameTextures.clericHurt7;
                                unit.deathFrames = 13;
                                unit.deathTex0 = GameTextures.clericDeath0;
                                unit.deathTex1 = GameTextures.clericDeath1;
                                unit.deathTex2 = GameTextures.clericDeath2;
                                unit.deathTex3 = GameTextures.clericDeath3;
                                unit.deathTex4 = GameTextures.clericDeath4;
                                unit.deathTex5 = GameTextures.clericDeath5;
                                unit.deathTex6 = GameTextures.clericDeath6;
                                unit.deathTex7 = GameTextures.clericDeath7;
                                unit.healFrames = 13;
                                unit.healTex0 = GameTextures.clericHeal0;
                                unit.healTex1 = GameTextures.clericHeal1;
                                unit.healTex2 = GameTextures.clericHeal2;
                                unit.healTex3 = GameTextures.clericHeal3;
                                unit.healTex4 = GameTextures.clericHeal4;
                                unit.healTex5 = GameTextures.clericHeal5;
                                unit.healTex6 = GameTextures.clericHeal6;
                                unit.healTex7 = GameTextures.clericHeal7;
                                unit.c(ArmyManager.unitWidth + 4);
                                unit.d(ArmyManager.unitHeight + 4);
                                unit.tailIcon.g(0.5F);
                                unit.tailIcon.h(1.0F);
                                unit.tailIcon.i(1.0F);
                                unit.iconOffsetX = 22.0F;
                                unit.iconOffsetY = 15.0F;
                                unit.health = 120;
                                unit.cleric = true;
                                EntityPool.clericCount++;
                            }
                            unit.behavior.setState(0);
                            unit.behavior.lastActionTime = Engine.gameTime;
                            unit.a(unit.walkTex6);
                            unit.a(unit.walkFrames - 1, (long) unit.frameDelay, false);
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
            if (EntityPool.clericCount >= 8) {
                MainActivity.unlockAchievement(20);
            }
            HudLayout.refresh();
        } else {
            if (count == -1) {
                count = Treasury.enemyGold / 20;
            }
            int total = enemyCount + count;
            if (total > 32) {
                count -= total - 32;
            }
            int price = count * 20;
            Treasury.enemyGold -= price;
            enemyCount += count;
            Tile base = MapGenerator.getSprite(3);
            float baseX = base.getX();
            float rowY = base.getY() + 250.0F;
            float rowStartX = baseX - 200.0F;
            float spawnX = rowStartX;
            for (int index = 0; index < count; index++) {
                boolean placed = false;
                int slot = 0;
                while (slot < 32) {
                    PathWalker unit = enemies[slot];
                    if (unit.active && (unit.bD || unit.behavior.state != 3 || unit.bF)) {
                        slot++;
                        continue;
                    }
                    unit.bG = spawnX;
                    unit.bH = rowY;
                    unit.tileX = base.tileX;
                    unit.tileY = base.tileY;
                    unit.behavior.setState(0);
                    unit.behavior.lastActionTime = Engine.gameTime;
                    unit.a(unit.walkTex6);
                    unit.a(unit.walkFrames - 1, (long) unit.frameDelay, false);
                    unit.health = 100;
                    unit.experience = 0;
                    unit.behavior.battleHardened = false;
                    unit.rank = 0;
                    if (MainActivity.difficulty == 0) {
                        unit.health -= 30;
                    } else if (MainActivity.difficulty == 2) {
                        unit.health += 30;
                    }
                    unit.b(1.0F, 1.0F, 1.0F, 1.0F);
                    unit.commanded = false;
                    unit.behavior.fleeing = false;
                    unit.behavior.attackOrdered = false;
                    unit.behavior.retreating = false;
                    unit.behavior.soldierSlot = -1;
                    unit.behavior.facingIndex = -1;
                    unit.behavior.directionLocked = false;
                    int width = ArmyManager.unitWidth;
                    int height = ArmyManager.unitHeight;
                    if (MainActivity.enemyType == 1) {
                        width += 4;
                        height += 4;
                    }
                    if (MainActivity.enemyType == 2) {
                        width += 4;
                        height += 4;
                    }
                    if (MainActivity.enemyType == 3) {
                        width += 4;
                        height += 4;
                    }
                    unit.c(width);
                    unit.d(height);
                    unit.behavior.targetIndex = -1;
                    unit.behavior.targetRole = -1;
                    unit.behavior.offsetSet = false;
                    unit.behavior.lastTarget = -1;
                    unit.behavior.nearbyEnemies = 0;
                    unit.lastX = -1;
                    unit.lastY = -1;
                    unit.lastIndex = -1;
                    unit.behavior.path = null;
                    unit.behavior.pathGoalX = -1;
                    unit.behavior.pathGoalY = -1;
                    unit.behavior.pathIndex = -1;
                    unit.k();
                    placed = true;
                    break;
                }
                if (!placed) {
                    for (int slot2 = 0; slot2 < 32; slot2++) {
                        PathWalker unit = enemies[slot2];
                        if (unit.behavior.state == 3 && !unit.bF) {
                            unit.bG = spawnX;
                            unit.bH = rowY;
                            unit.tileX = base.tileX;
                            unit.tileY = base.tileY;
                            unit.behavior.setState(0);
                            unit.behavior.lastActionTime = Engine.gameTime;
                            unit.a(unit.walkTex6);
                            unit.a(unit.walkFrames - 1, (long) unit.frameDelay, false);
                            unit.health = 100;
                            unit.experience = 0;
                            unit.behavior.battleHardened = false;
                            unit.rank = 0;
                            if (MainActivity.difficulty == 0) {
                                unit.health -= 30;
                            } else if (MainActivity.difficulty == 2) {
                                unit.health += 30;
                            }
                            unit.b(1.0F, 1.0F, 1.0F, 1.0F);
                            unit.commanded = false;
                            unit.behavior.fleeing = false;
                            unit.behavior.attackOrdered = false;
                            unit.behavior.retreating = false;
                            unit.behavior.soldierSlot = -1;
                            unit.behavior.facingIndex = -1;
                            unit.behavior.directionLocked = false;
                            int width = ArmyManager.unitWidth;
                            int height = ArmyManager.unitHeight;
                            if (MainActivity.enemyType == 1) {
                                width += 4;
                                height += 4;
                            }
                            if (MainActivity.enemyType == 2) {
                                width += 4;
                                height += 4;
                            }
                            if (MainActivity.enemyType == 3) {
                                width += 4;
                                height += 4;
                            }
                            unit.c(width);
                            unit.d(height);
                            unit.behavior.targetIndex = -1;
                            unit.behavior.targetRole = -1;
                            unit.behavior.offsetSet = false;
                            unit.behavior.lastTarget = -1;
                            unit.behavior.nearbyEnemies = 0;
                            unit.lastX = -1;
                            unit.lastY = -1;
                            unit.lastIndex = -1;
                            unit.behavior.path = null;
                            unit.behavior.pathGoalX = -1;
                            unit.behavior.pathGoalY = -1;
                            unit.behavior.pathIndex = -1;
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
        if (forPlayer && MainActivity.musicEnabled) {
            SoundEffect effect = SoundBank.recruitSound.obtain();
            if (effect != null) {
                effect.play(0.4F);
            }
        }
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

    public static boolean showRecruitDialog(float x, float y, MainActivity activity, Engine game, boolean hitTestOnly) {
        boolean handled;
        if (Engine.paused) {
            handled = false;
        } else {
            Tile barracks = (Tile) MapGenerator.sprites.get(0);
            if (!barracks.bD) {
                handled = false;
            } else {
                recruitingSoldiers = true;
                int originX = barracks.tileX * 800;
                int originY = barracks.tileY * 480;
                int localX = (int) x - originX;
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
                        if (MainActivity.soundEnabled) {
                            SoundEffect effect = SoundBank.dialogSound.obtain();
                            if (effect != null) {
                                effect.play(0.7F);
                            }
                        }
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
                        } else if (EntityPool.clericCount == EntityPool.clericLimit) {
                            clericsFull = true;
                            armyFull = false;
                        } else {
                            clericsFull = false;
                            armyFull = false;
                        }
                        boolean notEnoughGold;
                        if (recruitingSoldiers) {
                            if (Treasury.playerGold < 20) {
                                notEnoughGold = true;
                            } else {
                                notEnoughGold = false;
                            }
                        } else if (Treasury.playerGold < 40) {
                            notEnoughGold = true;
                        } else {
                            notEnoughGold = false;
                        }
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
                            int recruitCount = Treasury.playerGold / 20;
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
                        if (recruitingSoldiers) {
                            builder.setIcon(R.drawable.hero1);
                        } else {
                            builder.setIcon(R.drawable.cleric);
                        }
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
                        Engine.pauseGame();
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

    public static void hideLastUnits() {
        int soldierIndex = maxUnits - 3;
        for (int k = 0; k < 3; k++) {
            soldiers[soldierIndex].l();
            soldierIndex++;
        }
        int enemyIndex = maxUnits - 3;
        for (int k = 0; k < 3; k++) {
            enemies[enemyIndex].l();
            enemyIndex++;
        }
    }

    public static void clearActiveGroup() {
        if (hasActive) {
            for (int i = 0; i < activeCount; i++) {
                EntityPool.getEntity(activeIds[i]).haloStarted = false;
            }
        }
    }

    public final void buildArmies() {
        Tile spawnTile = MapGenerator.getSprite(0);
        float baseX = spawnTile.getX();
        float baseY = spawnTile.getY();
        for (int i = 0; i < maxUnits; i++) {
            float rowX;
            float rowY;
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
            n soldierTexture = GameTextures.soldierWalk3;
            n unitTexture = i != 25 && i != 27 && i != 28 && i != 30 ? soldierTexture : GameTextures.clericWalk3;
            PathWalker unit = EntityPool.spawn(0, -1, unitX, rowY, ArmyManager.unitWidth, ArmyManager.unitHeight, unitTexture);
            unit.behavior = new UnitAi(unit);
            if (i != 25 && i != 27 && i != 28 && i != 30) {
                unit.walkFrames = 9;
                unit.walkTex0 = GameTextures.soldierWalk0;
                unit.walkTex1 = GameTextures.soldierWalk1;
                unit.walkTex2 = GameTextures.soldierWalk2;
                unit.walkTex3 = GameTextures.soldierWalk3;
                unit.walkTex4 = GameTextures.soldierWalk4;
                unit.walkTex5 = GameTextures.soldierWalk5;
                unit.walkTex6 = GameTextures.soldierWalk6;
                unit.walkTex7 = GameTextures.soldierWalk7;
                unit.marchFrames = 8;
                unit.marchTex0 = GameTextures.soldierMarch0;
                unit.marchTex1 = GameTextures.soldierMarch1;
                unit.marchTex2 = GameTextures.soldierMarch2;
                unit.marchTex3 = GameTextures.soldierMarch3;
                unit.marchTex4 = GameTextures.soldierMarch4;
                unit.marchTex5 = GameTextures.soldierMarch5;
                unit.marchTex6 = GameTextures.soldierMarch6;
                unit.marchTex7 = GameTextures.soldierMarch7;
                unit.chargeFrames = 8;
                unit.chargeTex0 = GameTextures.soldierCharge0;
                unit.chargeTex1 = GameTextures.soldierCharge1;
                unit.chargeTex2 = GameTextures.soldierCharge2;
                unit.chargeTex3 = GameTextures.soldierCharge3;
                unit.chargeTex4 = GameTextures.soldierCharge4;
                unit.chargeTex5 = GameTextures.soldierCharge5;
                unit.chargeTex6 = GameTextures.soldierCharge6;
                unit.chargeTex7 = GameTextures.soldierCharge7;
                unit.attackFrames = 13;
                unit.attackTex0 = GameTextures.soldierAttack0;
                unit.attackTex1 = GameTextures.soldierAttack1;
                unit.attackTex2 = GameTextures.soldierAttack2;
                unit.attackTex3 = GameTextures.soldierAttack3;
                unit.attackTex4 = GameTextures.soldierAttack4;
                unit.attackTex5 = GameTextures.soldierAttack5;
                unit.attackTex6 = GameTextures.soldierAttack6;
                unit.attackTex7 = GameTextures.soldierAttack7;
                unit.hurtFrames = 9;
                unit.hurtTex0 = GameTextures.soldierHurt0;
                unit.hurtTex1 = GameTextures.soldierHurt1;
                unit.hurtTex2 = GameTextures.soldierHurt2;
                unit.hurtTex3 = GameTextures.soldierHurt3;
                unit.hurtTex4 = GameTextures.soldierHurt4;
                unit.hurtTex5 = GameTextures.soldierHurt5;
                unit.hurtTex6 = GameTextures.soldierHurt6;
                unit.hurtTex7 = GameTextures.soldierHurt7;
                unit.deathFrames = 9;
                unit.deathTex0 = GameTextures.soldierDeath0;
                unit.deathTex1 = GameTextures.soldierDeath1;
                unit.deathTex2 = GameTextures.soldierDeath2;
                unit.deathTex3 = GameTextures.soldierDeath3;
                unit.deathTex4 = GameTextures.soldierDeath4;
                unit.deathTex5 = GameTextures.soldierDeath5;
                unit.deathTex6 = GameTextures.soldierDeath6;
                unit.deathTex7 = GameTextures.soldierDeath7;
            } else {
                unit.walkFrames = 9;
                unit.walkTex0 = GameTextures.clericWalk0;
                unit.walkTex1 = GameTextures.clericWalk1;
                unit.walkTex2 = GameTextures.clericWalk2;
                unit.walkTex3 = GameTextures.clericWalk3;
                unit.walkTex4 = GameTextures.clericWalk4;
                unit.walkTex5 = GameTextures.clericWalk5;
                unit.walkTex6 = GameTextures.clericWalk6;
                unit.walkTex7 = GameTextures.clericWalk7;
                unit.marchFrames = 8;
                unit.marchTex0 = GameTextures.clericMarch0;
                unit.marchTex1 = GameTextures.clericMarch1;
                unit.marchTex2 = GameTextures.clericMarch2;
                unit.marchTex3 = GameTextures.clericMarch3;
                unit.marchTex4 = GameTextures.clericMarch4;
                unit.marchTex5 = GameTextures.clericMarch5;
                unit.marchTex6 = GameTextures.clericMarch6;
                unit.marchTex7 = GameTextures.clericMarch7;
                unit.chargeFrames = 8;
                unit.chargeTex0 = GameTextures.clericCharge0;
                unit.chargeTex1 = GameTextures.clericCharge1;
                unit.chargeTex2 = GameTextures.clericCharge2;
                unit.chargeTex3 = GameTextures.clericCharge3;
                unit.chargeTex4 = GameTextures.clericCharge4;
                unit.chargeTex5 = GameTextures.clericCharge5;
                unit.chargeTex6 = GameTextures.clericCharge6;
                unit.chargeTex7 = GameTextures.clericCharge7;
                unit.attackFrames = 13;
                unit.attackTex0 = GameTextures.clericAttack0;
                unit.attackTex1 = GameTextures.clericAttack1;
                unit.attackTex2 = GameTextures.clericAttack2;
                unit.attackTex3 = GameTextures.clericAttack3;
                unit.attackTex4 = GameTextures.clericAttack4;
                unit.attackTex5 = GameTextures.clericAttack5;
                unit.attackTex6 = GameTextures.clericAttack6;
                unit.attackTex7 = GameTextures.clericAttack7;
                unit.hurtFrames = 9;
                unit.hurtTex0 = GameTextures.clericHurt0;
                unit.hurtTex1 = GameTextures.clericHurt1;
                unit.hurtTex2 = GameTextures.clericHurt2;
                unit.hurtTex3 = GameTextures.clericHurt3;
                unit.hurtTex4 = GameTextures.clericHurt4;
                unit.hurtTex5 = GameTextures.clericHurt5;
                unit.hurtTex6 = GameTextures.clericHurt6;
                unit.hurtTex7 = GameTextures.clericHurt7;
                unit.deathFrames = 13;
                unit.deathTex0 = GameTextures.clericDeath0;
                unit.deathTex1 = GameTextures.clericDeath1;
                unit.deathTex2 = GameTextures.clericDeath2;
                unit.deathTex3 = GameTextures.clericDeath3;
                unit.deathTex4 = GameTextures.clericDeath4;
                unit.deathTex5 = GameTextures.clericDeath5;
                unit.deathTex6 = GameTextures.clericDeath6;
                unit.deathTex7 = GameTextures.clericDeath7;
                unit.healFrames = 13;
                unit.healTex0 = GameTextures.clericHeal0;
                unit.healTex1 = GameTextures.clericHeal1;
                unit.healTex2 = GameTextures.clericHeal2;
                unit.healTex3 = GameTextures.clericHeal3;
                unit.healTex4 = GameTextures.clericHeal4;
                unit.healTex5 = GameTextures.clericHeal5;
                unit.healTex6 = GameTextures.clericHeal6;
                unit.healTex7 = GameTextures.clericHeal7;
                unit.c(ArmyManager.unitWidth + 4);
                unit.d(ArmyManager.unitHeight + 4);
                unit.iconOffsetX = 22.0F;
                unit.iconOffsetY = 15.0F;
                unit.health = 120;
                unit.cleric = true;
            }
            soldierIds[i] = unit.id;
            unit.halt();
            unit.setTile(spawnTile.tileX, spawnTile.tileY);
            unit.leftIcon = new CellSprite(24, 24);
            unit.leftIcon.a(GameTextures.leftIconTexture);
            unit.leftIcon.g(0.0F);
            unit.leftIcon.h(1.0F);
            unit.leftIcon.i(0.0F);
            unit.leftIcon.bz = 0.7F;
            unit.leftIcon.active = false;
            unit.leftIcon.bC = true;
            MainActivity.game.addToLayer(5, unit.leftIcon);
            unit.rightIcon = new CellSprite(20, 20);
            unit.rightIcon.a(GameTextures.rightIconTexture);
            unit.rightIcon.g(1.0F);
            unit.rightIcon.h(1.0F);
            unit.rightIcon.i(1.0F);
            unit.rightIcon.bz = 1.0F;
            unit.rightIcon.active = false;
            unit.rightIcon.bC = true;
            MainActivity.game.addToLayer(5, unit.rightIcon);
            unit.tailIcon = new CellSprite(72, 72);
            unit.tailIcon.a(GameTextures.tailIconTexture);
            unit.tailIcon.g(1.0F);
            unit.tailIcon.h(1.0F);
            unit.tailIcon.i(1.0F);
            unit.tailIcon.bz = 0.9F;
            unit.tailIcon.active = false;
            unit.tailIcon.bC = true;
            MainActivity.game.addToLayer(3, unit.tailIcon);
            unit.tailIcon.a(2, 200L, true);
            if (unit.cleric) {
                unit.tailIcon.g(0.5F);
                unit.tailIcon.h(1.0F);
                unit.tailIcon.i(1.0F);
                unit.tailIcon.bz = 0.9F;
            }
            unit.rank = 3;
            unit.behavior.damageRange = 4;
            unit.behavior.minDamage = 8;
            soldiers[i] = unit;
        }
        Tile enemyBase = MapGenerator.getSprite(3);
        float enemyBaseX = enemyBase.getX();
        float enemyBaseY = enemyBase.getY();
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
            n enemyTexture = GameTextures.enemyWalk3;
            int width = ArmyManager.unitWidth;
            int height = ArmyManager.unitHeight;
            if (MainActivity.enemyType == 1) {
                width += 4;
                height += 4;
            }
            if (MainActivity.enemyType == 2) {
                width += 4;
                height += 4;
            }
            if (MainActivity.enemyType == 3) {
                width += 4;
                height += 4;
            }
            PathWalker enemy = EntityPool.spawn(1, -1, unitX, rowY, width, height, enemyTexture);
            enemy.behavior = new UnitAi(enemy);
            enemy.walkFrames = 9;
            enemy.walkTex0 = GameTextures.enemyWalk0;
            enemy.walkTex1 = GameTextures.enemyWalk1;
            enemy.walkTex2 = GameTextures.enemyWalk2;
            enemy.walkTex3 = GameTextures.enemyWalk3;
            enemy.walkTex4 = GameTextures.enemyWalk4;
            enemy.walkTex5 = GameTextures.enemyWalk5;
            enemy.walkTex6 = GameTextures.enemyWalk6;
            enemy.walkTex7 = GameTextures.enemyWalk7;
            enemy.marchFrames = 8;
            enemy.marchTex0 = GameTextures.enemyMarch0;
            enemy.marchTex1 = GameTextures.enemyMarch1;
            enemy.marchTex2 = GameTextures.enemyMarch2;
            enemy.marchTex3 = GameTextures.enemyMarch3;
            enemy.marchTex4 = GameTextures.enemyMarch4;
            enemy.marchTex5 = GameTextures.enemyMarch5;
            enemy.marchTex6 = GameTextures.enemyMarch6;
            enemy.marchTex7 = GameTextures.enemyMarch7;
            enemy.chargeFrames = 8;
            enemy.chargeTex0 = GameTextures.enemyCharge0;
            enemy.chargeTex1 = GameTextures.enemyCharge1;
            enemy.chargeTex2 = GameTextures.enemyCharge2;
            enemy.chargeTex3 = GameTextures.enemyCharge3;
            enemy.chargeTex4 = GameTextures.enemyCharge4;
            enemy.chargeTex5 = GameTextures.enemyCharge5;
            enemy.chargeTex6 = GameTextures.enemyCharge6;
            enemy.chargeTex7 = GameTextures.enemyCharge7;
            enemy.attackFrames = 13;
            if (MainActivity.enemyType == 2) {
                enemy.attackFrames = 11;
                enemy.behavior.strikeFrame = 8;
            }
            enemy.attackTex0 = GameTextures.enemyAttack0;
            enemy.attackTex1 = GameTextures.enemyAttack1;
            enemy.attackTex2 = GameTextures.enemyAttack2;
            enemy.attackTex3 = GameTextures.enemyAttack3;
            enemy.attackTex4 = GameTextures.enemyAttack4;
            enemy.attackTex5 = GameTextures.enemyAttack5;
            enemy.attackTex6 = GameTextures.enemyAttack6;
            enemy.attackTex7 = GameTextures.enemyAttack7;
            enemy.hurtFrames = 9;
            if (MainActivity.enemyType == 1) {
                enemy.hurtFrames = 7;
            }
            if (MainActivity.enemyType == 2) {
                enemy.hurtFrames = 8;
            }
            enemy.hurtTex0 = GameTextures.enemyHurt0;
            enemy.hurtTex1 = GameTextures.enemyHurt1;
            enemy.hurtTex2 = GameTextures.enemyHurt2;
            enemy.hurtTex3 = GameTextures.enemyHurt3;
            enemy.hurtTex4 = GameTextures.enemyHurt4;
            enemy.hurtTex5 = GameTextures.enemyHurt5;
            enemy.hurtTex6 = GameTextures.enemyHurt6;
            enemy.hurtTex7 = GameTextures.enemyHurt7;
            enemy.deathFrames = 9;
            if (MainActivity.enemyType == 1) {
                enemy.deathFrames = 11;
            }
            if (MainActivity.enemyType == 2) {
                enemy.deathFrames = 11;
            }
            enemy.deathTex0 = GameTextures.enemyDeath0;
            enemy.deathTex1 = GameTextures.enemyDeath1;
            enemy.deathTex2 = GameTextures.enemyDeath2;
            enemy.deathTex3 = GameTextures.enemyDeath3;
            enemy.deathTex4 = GameTextures.enemyDeath4;
            enemy.deathTex5 = GameTextures.enemyDeath5;
            enemy.deathTex6 = GameTextures.enemyDeath6;
            enemy.deathTex7 = GameTextures.enemyDeath7;
            enemyIds[i] = enemy.id;
            enemy.halt();
            enemy.setTile(enemyBase.tileX, enemyBase.tileY);
            enemy.rank = 3;
            enemy.behavior.damageRange = 4;
            enemy.behavior.minDamage = 8;
            enemies[i] = enemy;
            if (MainActivity.difficulty == 0) {
                enemies[i].health -= 20;
            } else if (MainActivity.difficulty == 2) {
                enemies[i].health += 40;
            }
        }
        int hiddenFrom = maxUnits - 3;
        soldierCount = maxUnits;
        enemyCount = maxUnits;
        for (int i = 0; i < enemyCount; i++) {
            PathWalker enemy = EntityPool.getEntity(enemyIds[i]);
            enemy.markerRed = 1.0F;
            enemy.markerGreen = 0.0F;
            enemy.markerBlue = 0.0F;
            enemy.markerSize = 3;
            enemy.markerAlpha = 0.8F;
            SpriteManager.addSprite(enemy, true, true, false);
            if (i >= hiddenFrom) {
                enemy.follower.l();
            }
        }
        for (int i = 0; i < soldierCount; i++) {
            PathWalker soldier = EntityPool.getEntity(soldierIds[i]);
            soldier.markerRed = 0.0F;
            soldier.markerGreen = 1.0F;
            soldier.markerBlue = 1.0F;
            soldier.markerSize = 3;
            soldier.markerAlpha = 0.8F;
            SpriteManager.addSprite(soldier, true, true, false);
            if (i >= hiddenFrom) {
                soldier.follower.l();
            }
        }
        soldierCount = maxUnits - 3;
        enemyCount = maxUnits - 3;
        (selectionPulse = new CellSprite(GameTextures.hudSelection.f(), GameTextures.hudSelection.g())).a(GameTextures.hudSelection);
        selectionPulse.bz = 0.4F;
        selectionPulse.l();
        game.addToLayer(3, selectionPulse);
        (destinationMarker = new CellSprite(GameTextures.destination.f(), GameTextures.destination.g())).a(GameTextures.destination);
        destinationMarker.bz = 0.5F;
        destinationMarker.l();
        game.addToLayer(3, destinationMarker);
    }
}
