/*
 * Keeps two fixed rosters of units and handles what the player does with them: soldierUnits, built
 * around level unit 0 from player textures, and clericUnits, built around level unit 3 from
 * textures named enemy. The constructor allocates the id, selection, scratch and tracking arrays;
 * initUnits then creates every sprite and the two highlight sprites. The static per-frame and
 * input methods read those arrays and sprites without null checks, so both steps must come first.
 * Each frame, updateSelection rebuilds the three selection lists from the drag box, reveals nearby
 * map objects, collects gold and pairs soldiers with enemies by distance. selectUnitsAt moves or
 * deselects the lists, handleRecruitTouch opens dialogs that end in recruitUnits, and
 * releaseResources drops the arrays again.
 */
package com.game.core.army;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.storm.GameScene;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;
import com.solrirel.R;
import com.game.core.audio.SoundEffect;
import com.game.core.control.UnitController;
import com.lorririx.game.difficulty.Difficulty;
import com.game.effect.EffectManager;
import com.game.effect.Hud;
import com.game.effect.TrackingSprite;
import com.game.hero.HeroRecruit;
import com.game.grid.GridState;
import com.game.grid.LevelBuilder;
import com.game.core.render.Renderer;
import com.game.core.sounds.SoundBank;
import com.game.spawn.Spawner;
import com.game.sprite.ControlSprite;
import com.game.sprite.LinkedSprite;
import com.android.storm.territory.TerritoryState;
import com.jaltevex.tower.ArcherTowerManager;
import com.game.core.board.BoardScreen;
import com.game.core.board.SpritePool;
import com.solrirel.upgrade.UpgradeManager;
import com.stickycoding.rokon.ah;
import com.stickycoding.rokon.ai;
import com.stickycoding.rokon.n;

import java.util.ArrayList;

/**
 * Nearly all state is static and shared with other classes through the public fields. A second
 * instance overwrites the arrays of the first, because the constructor reassigns every id,
 * selection and tracking array. Only owner, the scene that receives the highlight sprites, belongs
 * to the instance.
 */
public final class ArmyManager {
    /**
     * Sprite ids of soldierUnits, in the same index order. The constructor leaves -1 in every slot
     * and initUnits fills them. updateSelection looks sprites up through these ids rather than
     * through soldierUnits, so the two must stay aligned.
     */
    private static int[] soldierIds;
    /**
     * Sprite ids of clericUnits, index-aligned with that array and filled by initUnits. The drag
     * pass walks them only while clericsEngaged is set.
     */
    private static int[] clericIds;
    /**
     * Scratch list rebuilt for each soldier in updateSelection. It holds the ids of enemies within
     * a Manhattan distance below 676, in ascending distance order. Its length, unitCount, equals
     * the enemy roster size, so even every enemy in range fits.
     */
    private static int[] sortedIds;
    /**
     * Distances matching sortedIds slot by slot. Every slot is set to 4096 before each soldier is
     * scanned, which is larger than any distance that can be inserted, because insertion needs a
     * value below 676.
     */
    private static float[] sortedDistances;
    /**
     * First selection list. The drag pass puts here units that are neither veteran nor debugMode
     * and have selectedIndex -1. It also adds every boxed Spawner sprite and, while
     * clericsEngaged, every boxed clericUnits sprite. Entries 0 to selectedCount-1 are valid;
     * slots past that keep stale ids and are not cleared.
     */
    public static int[] selectedIds;
    /**
     * Second selection list, for boxed soldiers that are veteran or have a selectedIndex other
     * than -1. Valid entries run up to queuedCount.
     */
    public static int[] queuedIds;
    /**
     * Third selection list, for boxed soldiers with debugMode set. A soldier that is both
     * debugMode and veteran lands in this list and in queuedIds during the same drag pass.
     */
    public static int[] queuedClericIds;
    /**
     * When set, the drag pass also sweeps clericUnits and adds the boxed ones to selectedIds.
     */
    private static boolean clericsEngaged = false;
    /**
     * Changes how selectUnitsAt moves units. Instead of pathing toward a scattered point, each
     * unit is placed exactly on the tapped point and its mode is reset.
     */
    private static boolean snapToTarget = false;
    /**
     * Roster size. It fixes the lengths of soldierUnits and clericUnits when the class loads, and
     * it bounds the loops over soldierIds and clericIds. Changing it after class load would make
     * those loops and the arrays disagree.
     */
    public static int unitCount = 35;
    /**
     * Soldier count used by the recruit limits. initUnits leaves it at unitCount-3, which is 32
     * with the default size. That is the same cap that recruitUnits and handleRecruitTouch test
     * against.
     */
    public static int soldierCount = 0;
    /**
     * Counterpart of soldierCount for clericUnits, capped at 32 by the opposing-side branch of
     * recruitUnits.
     */
    public static int clericCount = 0;
    /**
     * True while at least one of the three selection lists is non-empty. The drag pass sets it;
     * resets, removals and pruning clear it once all three lists are empty.
     */
    public static boolean hasSelection = false;
    public static int selectedCount = 0;
    private static float touchStartX = -1.0f;
    private static float touchStartY = -1.0f;
    /**
     * Base sprite size in pixels. Cleric-textured sprites use 4 more each way. clericUnits
     * soldiers also get 4 more when MainActivity.variantB is 1, 2 or 3.
     */
    public static int spriteWidth = 64;
    public static int spriteHeight = 64;
    private static float dragStartX = -1.0f;
    private static float dragStartY = -1.0f;
    private static float dragEndX = -1.0f;
    private static float dragEndY = -1.0f;
    private static int dragIndexA = -1;
    private static int dragIndexB = -1;
    private static int[] orderA = null;
    private static int[] orderB = null;
    private static int[] reserveA = new int[55];
    private static int[] reserveB = new int[55];
    private static int[] reserveC = new int[32];
    /**
     * Number of valid entries at the front of queuedIds.
     */
    public static int queuedCount = 0;
    /**
     * Number of valid entries at the front of queuedClericIds.
     */
    public static int queuedClerics = 0;
    /**
     * Time of the last fade step of soldierHighlight. The fade in updateSelection advances only
     * when more than 50 ms have passed since it.
     */
    private static float fadeTime = 0.0f;
    /**
     * While true, updateSelection lowers soldierHighlight's bB by 0.04 per step. It turns the flag
     * off once the value would reach zero or below. From the 0.4 that initUnits writes, that is
     * about ten steps, roughly half a second at the 50 ms pacing.
     */
    private static boolean fadingOut = false;
    private static ControlSprite soldierHighlight = null;
    /**
     * Time of the last fade step of clericHighlight. Restarted when selectUnitsAt places the
     * marker.
     */
    private static float clericFadeTime = 0.0f;
    /**
     * Set by a move order. updateSelection then lowers clericHighlight's bB by 0.02 per 50 ms
     * step. From the 0.5 that selectUnitsAt writes, this takes about 25 steps, so the marker
     * lingers for at least 1.25 s.
     */
    private static boolean clericFadingOut = false;
    /**
     * Marker drawn at the point of each move order. It exists only from initUnits until
     * releaseResources, and selectUnitsAt and the fade dereference it without a check.
     */
    private static ControlSprite clericHighlight = null;
    /**
     * Player roster, filled by initUnits with side 0 sprites near level unit 0. recruitUnits
     * reuses its first 32 slots, and hideReserveUnits handles the last three.
     */
    public static final BoardScreen[] soldierUnits = new BoardScreen[unitCount];
    /**
     * Opposing roster, filled by initUnits with side 1 sprites near level unit 3. updateSelection
     * treats each entry as a possible target for every soldier.
     */
    public static final BoardScreen[] clericUnits = new BoardScreen[unitCount];
    /**
     * Scene that receives the two highlight sprites in initUnits.
     */
    private GameScene owner = null;
    private static int limitX = 5060;
    private static int limitY = 5060;
    private static int spawnSpacing = 10;
    /**
     * Manhattan distance below which a soldier picks up the gold on its tile's selection sprite.
     */
    private static float captureRadius = 72.25f;
    /**
     * Time the engagement message was last shown. The message waits at least 45000 ms after it.
     */
    private static long lastEngageTime = 0L;
    /**
     * Text passed to GameScene.tryShowMessage when soldiers start fighting.
     */
    private static String engageMessage = new String("Your men are engaging the enemy!");
    private static boolean engageReady = false;
    private static boolean engageSent = false;
    private static long lastSpeakTime = 0L;
    private static long lastMoveTime = 0L;
    private static float moveSpeed = 0.0f;
    private static long lastCheckTime = 0L;
    /**
     * Widens every reveal test in updateSelection. Renderer sprites are marked skipped within 1076
     * instead of 400 and dimmed within 1301 instead of 625. The base and towers are revealed
     * within two grid cells instead of one. Enemies 676 to 1352 away are also shown.
     */
    public static boolean extendedRange = false;
    /**
     * Recomputed each frame by updateSelection. True when any soldier fights in mode 2 without
     * guard, pursuit or debugMode, or takes an enemy as its target.
     */
    private static boolean engaged = false;
    /**
     * Which part of the recruit building was tapped. handleRecruitTouch sets it true for the left
     * part, which recruits soldiers or archers at 20 gold each, and false for the right part,
     * which recruits a cleric for 40. showRecruitDialog and recruitUnits both branch on it.
     */
    public static boolean heroSelected = false;
    /**
     * Number of units offered by the last showRecruitDialog. The Yes button passes it to
     * recruitUnits, so it must not change between the dialog opening and the click.
     */
    static int recruitCount = 0;
    /**
     * Per-frame flags, so each of the four towers is revealed at most once a frame however many
     * soldiers stand near it.
     */
    private static boolean[] towerHit = new boolean[4];
    /**
     * Grid columns of the four altTowers, copied at the start of each updateSelection.
     */
    private static int[] towerPosX = new int[4];
    /**
     * Grid rows of the four altTowers, copied alongside towerPosX.
     */
    private static int[] towerPosY = new int[4];
    /**
     * True while any of the tracked lists A, B or C has entries. removeFromSelection and
     * pruneDeadUnits clear it once all three are empty and then set Hud.cacheWarmed.bB to 0.5.
     */
    public static boolean trackingActive = false;
    /**
     * Valid length of trackedIdsA. This and the following tracked arrays hold sprite ids and are
     * sized 55 by the constructor.
     */
    public static int trackedCountA = 0;
    public static int[] trackedIdsA = null;
    public static int trackedCountB = 0;
    public static int[] trackedIdsB = null;
    public static int trackedCountC = 0;
    public static int[] trackedIdsC = null;
    /**
     * Second tracking group, lists D, E and F. It is kept the same way as A to C but updates
     * Hud.trackingIcon instead.
     */
    public static boolean trackingSecondary = false;
    public static int trackedCountD = 0;
    public static int[] trackedIdsD = null;
    public static int trackedCountE = 0;
    public static int[] trackedIdsE = null;
    public static int trackedCountF = 0;
    public static int[] trackedIdsF = null;
    /**
     * Activity and flags stored by handleRecruitTouch. The Soldiers and Archers buttons of its
     * chooser dialog read them to reopen showRecruitDialog with the same state.
     */
    public static MainActivity dialogActivity = null;
    public static boolean dialogFullArmy = false;
    public static boolean dialogFullClerics = false;
    public static boolean dialogNoGold = false;
    /**
     * Unit kind for the next recruit: 0 soldier and 1 archer from the chooser, 2 cleric from the
     * right part of the building, -1 for information-only dialogs. recruitUnits passes it to
     * configureUnit or configureCleric, so it must be set before the Yes button runs.
     */
    public static int recruitKind = 0;

    /**
     * Allocates all id, selection, scratch and tracking arrays and resets the counts, but creates
     * no sprites. initUnits must follow before any per-frame call. Because the arrays are static,
     * building another instance discards the previous selection and tracking state.
     */
    public ArmyManager(GameScene gameScene) {
        this.owner = gameScene;
        // Id arrays start with -1 in every slot and hold real sprite ids only once initUnits runs.
        soldierIds = new int[unitCount];
        clericIds = new int[unitCount];
        for (int i = 0; i < unitCount; i++) {
            soldierIds[i] = -1;
            clericIds[i] = -1;
        }
        hasSelection = false;
        selectedCount = 0;
        // Selection lists get 55 slots, more than unitCount, because selectedIds can also receive
        // Spawner sprites and clericUnits entries in the same pass.
        selectedIds = new int[55];
        for (int i = 0; i < 55; i++) {
            selectedIds[i] = -1;
        }
        queuedCount = 0;
        queuedIds = new int[55];
        for (int i = 0; i < 55; i++) {
            queuedIds[i] = -1;
        }
        queuedClerics = 0;
        queuedClericIds = new int[55];
        for (int i = 0; i < 55; i++) {
            queuedClericIds[i] = -1;
        }
        // sortedIds and sortedDistances are the per-soldier scratch lists of updateSelection.
        // These and orderA and orderB are nulled again by releaseResources.
        orderA = new int[unitCount];
        orderB = new int[unitCount];
        sortedIds = new int[unitCount];
        sortedDistances = new float[unitCount];
        // Both tracking groups start inactive and empty, with arrays sized 55 like the selection
        // lists.
        trackingActive = false;
        trackedCountA = 0;
        trackedCountB = 0;
        trackedCountC = 0;
        trackedIdsA = new int[55];
        trackedIdsB = new int[55];
        trackedIdsC = new int[55];
        trackingSecondary = false;
        trackedCountD = 0;
        trackedCountE = 0;
        trackedCountF = 0;
        trackedIdsD = new int[55];
        trackedIdsE = new int[55];
        trackedIdsF = new int[55];
    }

    /**
     * Per-frame pass over both rosters. It rebuilds the selection while a drag is in progress and
     * steps the two highlight fades. Then, for every alive soldier not in mode 3, it reveals
     * nearby renderer sprites, the enemy base, towers and enemies, collects gold on the soldier's
     * tile, and assigns targets between that soldier and nearby enemies. Enemy state is reset
     * during the first qualifying soldier's pass, so targets and counters describe only this
     * frame.
     */
    public static void updateSelection() {
        // While dragging, the old selection is reset silently and rebuilt from scratch every
        // frame. Units that leave the box drop out as the drag changes.
        if (GameScene.dragging) {
            // The coordinates are ignored on a reset. Group -1 clears all three lists, and silent
            // suppresses the cancel sound.
            selectUnitsAt(0.0f, 0.0f, true, true, -1);
            for (int i = 0; i < unitCount; i++) {
                int spriteId = soldierIds[i];
                BoardScreen sprite = SpritePool.getSprite(spriteId);
                // The test point is bI/bJ shifted by half of h() and i(). A unit is inside unless
                // that point is strictly left of selectLeft, above selectTop, right of selectRight
                // or below selectBottom, so edges count. With a box 100..300 by 50..200, a point
                // at 300,120 is selected and one at 301,120 is not.
                float centerX = sprite.bI + sprite.h() / 2.0f;
                float centerY = sprite.bJ + sprite.i() / 2.0f;
                if (!(centerX < GameScene.selectLeft) && !(centerY < GameScene.selectTop) && !(centerX > GameScene.selectRight)
                        && !(centerY > GameScene.selectBottom) && sprite.alive && sprite.controller.mode != 3) {
                    // A boxed unit in mode 0 restarts its idle pose on the last idle frame and
                    // gets a fresh lastActionTime.
                    if (sprite.controller.mode == 0) {
                        sprite.controller.lastActionTime = GameScene.previousTime;
                        sprite.a(sprite.idleDown);
                        sprite.a(sprite.idleFrames - 1, (long) sprite.animationDelay, false);
                    }
                    // Player sprites get healthMarker, xpMarker and selectionRing in initUnits,
                    // but the other sprites this pass sees may not have them, so every access is
                    // null-checked.
                    if (sprite.healthMarker != null) {
                        sprite.healthMarker.bE = false;
                    }
                    // xpMarker is touched only for units with accelY of at least 60 or a
                    // selectedIndex, and not for debugMode units in this loop.
                    if (sprite.xpMarker != null && (sprite.accelY >= 60 || sprite.selectedIndex != -1) && !sprite.debugMode) {
                        sprite.xpMarker.bE = false;
                    }
                    // paused is set for every boxed unit. A reset through selectUnitsAt sets it
                    // back to false.
                    sprite.paused = true;
                    if (sprite.selectionRing != null) {
                        sprite.selectionRing.bE = false;
                        // The dragging flag means the ring's bG is written once per drag rather
                        // than every frame. clearDragFlags resets the flag, so the next drag
                        // writes it again.
                        if (!sprite.dragging) {
                            sprite.selectionRing.bG = ai.a;
                            sprite.dragging = true;
                        }
                    }
                    // healthBar gets 1.0 in g, h, i and bB while selected. A later reset writes
                    // other values depending on veteran.
                    if (sprite.healthBar != null) {
                        sprite.healthBar.g(1.0f);
                        sprite.healthBar.h(1.0f);
                        sprite.healthBar.i(1.0f);
                        sprite.healthBar.bB = 1.0f;
                    }
                    // The three list tests are independent. List 0 excludes veteran, debugMode and
                    // selectedIndex units; list 1 takes veteran or selectedIndex units; list 2
                    // takes debugMode units. A debugMode veteran is therefore added to both list 1
                    // and list 2.
                    if (!sprite.controller.veteran && !sprite.debugMode && sprite.selectedIndex == -1) {
                        selectedIds[selectedCount] = spriteId;
                        selectedCount++;
                    }
                    if (sprite.controller.veteran || sprite.selectedIndex != -1) {
                        queuedIds[queuedCount] = spriteId;
                        queuedCount++;
                    }
                    if (sprite.debugMode) {
                        queuedClericIds[queuedClerics] = spriteId;
                        queuedClerics++;
                    }
                }
            }
            // Spawned sprites go straight into selectedIds, without the list classification and
            // without marker updates.
            if (Spawner.active) {
                for (int i = 0; i < Spawner.spawnCount; i++) {
                    int spriteId = Spawner.spawned[i].spriteId;
                    BoardScreen sprite = SpritePool.getSprite(spriteId);
                    float centerX = sprite.bI + sprite.h() / 2.0f;
                    float centerY = sprite.bJ + sprite.i() / 2.0f;
                    if (!(centerX < GameScene.selectLeft) && !(centerY < GameScene.selectTop) && !(centerX > GameScene.selectRight)
                            && !(centerY > GameScene.selectBottom) && sprite.alive && sprite.controller.mode != 3) {
                        if (sprite.controller.mode == 0) {
                            sprite.controller.lastActionTime = GameScene.previousTime;
                            sprite.a(sprite.idleDown);
                            sprite.a(sprite.idleFrames - 1, (long) sprite.animationDelay, false);
                        }
                        sprite.paused = true;
                        if (sprite.selectionRing != null) {
                            sprite.selectionRing.bE = false;
                            if (!sprite.dragging) {
                                sprite.selectionRing.bG = ai.a;
                                sprite.dragging = true;
                            }
                        }
                        selectedIds[selectedCount] = spriteId;
                        selectedCount++;
                    }
                }
            }
            // clericUnits are swept only when clericsEngaged is set, and every boxed one also goes
            // to selectedIds.
            if (clericsEngaged) {
                for (int i = 0; i < unitCount; i++) {
                    int spriteId = clericIds[i];
                    BoardScreen sprite = SpritePool.getSprite(spriteId);
                    float centerX = sprite.bI + sprite.h() / 2.0f;
                    float centerY = sprite.bJ + sprite.i() / 2.0f;
                    if (!(centerX < GameScene.selectLeft) && !(centerY < GameScene.selectTop) && !(centerX > GameScene.selectRight)
                            && !(centerY > GameScene.selectBottom) && sprite.alive && sprite.controller.mode != 3) {
                        if (sprite.controller.mode == 0) {
                            sprite.controller.lastActionTime = GameScene.previousTime;
                            sprite.a(sprite.idleDown);
                            sprite.a(sprite.idleFrames - 1, (long) sprite.animationDelay, false);
                        }
                        if (sprite.healthMarker != null) {
                            sprite.healthMarker.bE = false;
                        }
                        if (sprite.xpMarker != null && (sprite.accelY >= 60 || sprite.selectedIndex != -1)) {
                            sprite.xpMarker.bE = false;
                        }
                        sprite.paused = true;
                        selectedIds[selectedCount] = spriteId;
                        selectedCount++;
                    }
                }
            }
            // hasSelection and the HUD counters change only if the box caught something. Otherwise
            // the silent reset above leaves hasSelection false.
            if (selectedCount > 0 || queuedCount > 0 || queuedClerics > 0) {
                hasSelection = true;
                refreshSelectionHighlights(true);
            }
        }
        // Fades advance at most once per 50 ms of GameScene.previousTime, independent of frame
        // rate. Once the next value would be zero or below, l() is called on the sprite instead
        // and the fade stops.
        if (fadingOut && GameScene.previousTime - fadeTime > 50.0f) {
            fadeTime = GameScene.previousTime;
            float alpha = soldierHighlight.bB - 0.04f;
            if (alpha <= 0.0f) {
                soldierHighlight.l();
                fadingOut = false;
            } else {
                soldierHighlight.bB = alpha;
            }
        }
        // Same fade for the move marker with half the step, so it takes twice as many steps from
        // the same starting value.
        if (clericFadingOut && GameScene.previousTime - clericFadeTime > 50.0f) {
            clericFadeTime = GameScene.previousTime;
            float alpha = clericHighlight.bB - 0.02f;
            if (alpha <= 0.0f) {
                clericHighlight.l();
                clericFadingOut = false;
            } else {
                clericHighlight.bB = alpha;
            }
        }
        // At the start of every frame, bE is set true on level units 3, 4 and 5 and on unit 3's
        // parent, next and four children. The soldier loop below sets it false again where a
        // soldier is near, so the final value is recomputed each frame from soldier positions.
        LinkedSprite enemyBase = (LinkedSprite) LevelBuilder.units.get(3);
        LinkedSprite enemyBaseSecond = (LinkedSprite) LevelBuilder.units.get(4);
        LinkedSprite enemyBaseThird = (LinkedSprite) LevelBuilder.units.get(5);
        int baseGridX = enemyBase.gridX;
        int baseGridY = enemyBase.gridY;
        // The effect of unit 3 is hidden here and re-enabled below only while some soldier is
        // within range of its cell.
        EffectManager.hideEffect(enemyBase.state);
        enemyBase.bE = true;
        enemyBaseSecond.bE = true;
        enemyBaseThird.bE = true;
        enemyBase.parent.bE = true;
        enemyBase.next.bE = true;
        for (int i = 0; i < 4; i++) {
            enemyBase.children[i].bE = true;
        }
        // Towers get the same treatment. showAllTowers runs first, then towerHit is cleared and
        // the four positions are cached, so the soldier loop compares grid cells without reaching
        // into ArcherTowerManager.
        ArcherTowerManager.showAllTowers();
        towerHit[0] = false;
        towerHit[1] = false;
        towerHit[2] = false;
        towerHit[3] = false;
        towerPosX[0] = ArcherTowerManager.altTowers[0].gridX;
        towerPosY[0] = ArcherTowerManager.altTowers[0].gridY;
        towerPosX[1] = ArcherTowerManager.altTowers[1].gridX;
        towerPosY[1] = ArcherTowerManager.altTowers[1].gridY;
        towerPosX[2] = ArcherTowerManager.altTowers[2].gridX;
        towerPosY[2] = ArcherTowerManager.altTowers[2].gridY;
        towerPosX[3] = ArcherTowerManager.altTowers[3].gridX;
        towerPosY[3] = ArcherTowerManager.altTowers[3].gridY;
        // Renderer arrays are read into locals once, because the soldier loop indexes them for
        // every soldier.
        ArrayList effects = EffectManager.effects;
        Renderer renderer = MainActivity.spriteManager;
        ArrayList rendererSprites = renderer.spriteList;
        boolean[] skipped = renderer.skipped;
        float[] spriteX = renderer.spriteX;
        float[] spriteY = renderer.spriteY;
        float scrollX = GameScene.scrollX;
        float scrollY = GameScene.scrollY;
        // engaged, anyGuardActive, engageX/engageY and baseRevealed start fresh each frame.
        // engageX and engageY end up holding the position of the last soldier that engaged or was
        // taken as a target.
        engaged = false;
        // Hero sprites are enabled once before the loop; HeroRecruit.findHeroAt is then called
        // with each alive soldier's position.
        HeroRecruit.enableHeroSprites();
        ArrayList sprites = SpritePool.sprites;
        BoardScreen[] units = soldierUnits;
        int length = units.length;
        boolean baseRevealed = false;
        float engageY = -1.0f;
        // firstSoldier marks the pass of the first alive soldier not in mode 3, and only that pass
        // resets enemy state. If no soldier qualifies, enemies keep the targets and counters of
        // the previous frame.
        boolean firstSoldier = true;
        boolean anyGuardActive = false;
        float engageX = -1.0f;
        for (int unitIndex = 0; unitIndex < length; unitIndex++) {
            BoardScreen soldier = units[unitIndex];
            int soldierId = soldier.id;
            UnitController controller = soldier.controller;
            // Per-soldier combat fields are cleared before the alive test, so a dead or mode 3
            // soldier ends the frame with no target and no attackers.
            controller.attackerCount = 0;
            controller.targetId = -1;
            controller.targetSide = -1;
            controller.nearbyCount = 0;
            int cellX = soldier.gridX;
            int cellY = soldier.gridY;
            float posX = soldier.bI;
            float posY = soldier.bJ;
            // The previous inCombat value is saved in wasInCombat before clearing. The reach test
            // below limits units that were fighting last frame to distances up to 169.
            controller.wasInCombat = controller.inCombat;
            controller.inCombat = false;
            controller.combatCellIndex = -1;
            controller.combatOffsetX = 32;
            controller.combatOffsetY = 32;
            if (soldier.alive && controller.mode != 3) {
                // A soldier already fighting in mode 2, not on guard or pursuit and not debugMode,
                // counts as engaged even if it takes no new target this frame.
                if (controller.mode == 2 && !controller.guardActive && !controller.pursuitActive && !soldier.debugMode) {
                    engaged = true;
                    engageX = soldier.bI;
                    engageY = soldier.bJ;
                }
                // Each renderer sprite not yet skipped is compared with the soldier by Manhattan
                // distance, after adding the scroll offset to its stored coordinates. Once one
                // soldier marks a sprite skipped, later soldiers stop testing it this frame.
                if (renderer.active) {
                    for (int s = 0; s < renderer.spriteCount; s++) {
                        if (!skipped[s]) {
                            float x = spriteX[s] + scrollX;
                            float y = spriteY[s] + scrollY;
                            float dx = x - soldier.bI;
                            if (dx < 0.0f) {
                                dx = -dx;
                            }
                            float dy = y - soldier.bJ;
                            if (dy < 0.0f) {
                                dy = -dy;
                            }
                            // Example with the normal ranges: a sprite 150 across and 200 down
                            // gives 350, under 400, so it is marked skipped. One 300 across and
                            // 200 down gives 500, between 400 and 625, so its bB becomes 0.2. At
                            // 700 nothing changes. With extendedRange the 500 case is skipped too.
                            float revealRange;
                            float dimRange;
                            if (extendedRange) {
                                revealRange = 1076.0f;
                                dimRange = 1301.0f;
                            } else {
                                revealRange = 400.0f;
                                dimRange = 625.0f;
                            }
                            if (dx + dy < revealRange) {
                                skipped[s] = true;
                            } else if (dx + dy < dimRange) {
                                ((ah) rendererSprites.get(s)).bB = 0.2f;
                            }
                        }
                    }
                }
                // The tile under the soldier is found from its grid cell; indices outside 0 to 76
                // are ignored.
                int tileIndex = soldier.gridX + soldier.gridY * LevelBuilder.gridColumns;
                if (tileIndex >= 0 && tileIndex < 77) {
                    GridState tile = (GridState) LevelBuilder.tiles.get(tileIndex);
                    // Gold sits only on a tile that is not paused and has a selection sprite.
                    // Collecting it sets paused, so each tile pays once.
                    if (!tile.paused && tile.selection != null) {
                        float dx = tile.selection.bI - soldier.bI;
                        if (dx < 0.0f) {
                            dx = -dx;
                        }
                        float dy = tile.selection.bJ - soldier.bJ;
                        if (dy < 0.0f) {
                            dy = -dy;
                        }
                        // Pickup needs the soldier within Manhattan distance 72.25 of the tile's
                        // selection sprite; for example, 40 across and 30 down gives 70.
                        if (dx + dy < captureRadius) {
                            if (MainActivity.optionsLoaded) {
                                SoundEffect sound = SoundBank.coinsCollected.obtain();
                                if (sound != null) {
                                    sound.play(0.2f);
                                }
                            }
                            // nextInt(41) gives 0 to 40, and anything below 20 is raised to 20.
                            // The reward is therefore 20 to 40, with 20 coming up in 21 of 41
                            // draws. An active crystal doubles it to 40 to 80. The amount goes to
                            // Difficulty.maxWidth, the same pool recruiting spends.
                            int gold = GameScene.random.nextInt(41);
                            if (gold < 20) {
                                gold = 20;
                            }
                            if (TerritoryState.crystalActive) {
                                gold *= 2;
                            }
                            Difficulty.maxWidth += gold;
                            tile.paused = true;
                            tile.selection.bE = true;
                            Hud.refreshDigits();
                            // tierTenCount accumulates every pickup. Achievement 11 is requested
                            // by the pickup that brings it to 200 and again by each pickup after
                            // that.
                            if ((UpgradeManager.tierTenCount += gold) >= 200) {
                                MainActivity.requestAchievement(11);
                            }
                        }
                    }
                }
                // The base check stops once some soldier stands in the base cell itself. A soldier
                // that is merely in range reveals the base without setting baseRevealed, so later
                // soldiers are still tested.
                if (!baseRevealed) {
                    int distX = cellX - baseGridX;
                    if (distX < 0) {
                        distX = -distX;
                    }
                    int distY = cellY - baseGridY;
                    if (distY < 0) {
                        distY = -distY;
                    }
                    // Standing in the base cell also reveals the children of unit 3 whose
                    // childVisible flag is set; being in range does not.
                    if (distX == 0 && distY == 0) {
                        TrackingSprite baseEffect = (TrackingSprite) effects.get(enemyBase.state);
                        baseEffect.active = true;
                        baseEffect.bE = false;
                        enemyBase.bE = false;
                        enemyBaseSecond.bE = false;
                        enemyBaseThird.bE = false;
                        enemyBase.parent.bE = false;
                        enemyBase.next.bE = false;
                        for (int c = 0; c < 4; c++) {
                            if (enemyBase.childVisible[c]) {
                                enemyBase.children[c].bE = false;
                            }
                        }
                        baseRevealed = true;
                    } else {
                        // Range is a square of grid cells. With the normal range, a soldier at
                        // cell 3,4 reaches a base at 4,5 because both differences are 1, while a
                        // base at 3,6 is too far on y. extendedRange allows differences of 2.
                        int rangeX;
                        int rangeY;
                        if (extendedRange) {
                            rangeX = 2;
                            rangeY = 2;
                        } else {
                            rangeX = 1;
                            rangeY = 1;
                        }
                        if (distX <= rangeX && distY <= rangeY) {
                            TrackingSprite baseEffect = (TrackingSprite) effects.get(enemyBase.state);
                            baseEffect.active = true;
                            baseEffect.bE = false;
                            enemyBase.bE = false;
                            enemyBaseSecond.bE = false;
                            enemyBaseThird.bE = false;
                            enemyBase.parent.bE = false;
                            enemyBase.next.bE = false;
                        }
                    }
                }
                // Towers follow the base rule, but reaching either the cell or the range sets
                // towerHit, so each tower is revealed at most once per frame.
                for (int tower = 0; tower < ArcherTowerManager.maxTowers; tower++) {
                    if (ArcherTowerManager.altTowerActive[tower] && !towerHit[tower]) {
                        int distX = cellX - towerPosX[tower];
                        if (distX < 0) {
                            distX = -distX;
                        }
                        int distY = cellY - towerPosY[tower];
                        if (distY < 0) {
                            distY = -distY;
                        }
                        if (distX == 0 && distY == 0) {
                            ArcherTowerManager.revealTower(tower);
                            towerHit[tower] = true;
                        } else {
                            int rangeX;
                            int rangeY;
                            if (extendedRange) {
                                rangeX = 2;
                                rangeY = 2;
                            } else {
                                rangeX = 1;
                                rangeY = 1;
                            }
                            if (distX <= rangeX && distY <= rangeY) {
                                ArcherTowerManager.revealTower(tower);
                                towerHit[tower] = true;
                            }
                        }
                    }
                }
                HeroRecruit.findHeroAt(posX, posY);
                // The sorted scratch list is reset for each soldier, and nearCount counts how many
                // of its entries are valid.
                for (int i = 0; i < unitCount; i++) {
                    sortedDistances[i] = 4096.0f;
                }
                BoardScreen[] enemies = clericUnits;
                int enemyTotal = enemies.length;
                int nearCount = 0;
                // Every enemy is visited for every qualifying soldier, so this pass costs soldiers
                // times enemies each frame.
                for (int enemyIndex = 0; enemyIndex < enemyTotal; enemyIndex++) {
                    BoardScreen enemy = enemies[enemyIndex];
                    int enemyId = enemy.id;
                    UnitController enemyController = enemy.controller;
                    TrackingSprite enemyEffect = (TrackingSprite) effects.get(enemy.state);
                    // During the first soldier's pass each enemy is reset. Its effect is switched
                    // off, bE set true, targets and counters cleared, and targetDistance set to
                    // 4096, so any later candidate is closer. Guarding enemies get bE false
                    // instead.
                    if (firstSoldier) {
                        enemyEffect.active = false;
                        enemyEffect.bE = true;
                        enemyController.attackerCount = 0;
                        enemyController.targetId = -1;
                        enemyController.targetSide = -1;
                        enemyController.targetDistance = 4096.0f;
                        enemy.bE = true;
                        enemyController.nearbyCount = 0;
                        if (enemyController.guarding || enemyController.guardActive) {
                            enemy.bE = false;
                        }
                        enemyController.wasInCombat = enemyController.inCombat;
                        enemyController.inCombat = false;
                        enemyController.combatCellIndex = -1;
                        enemyController.combatOffsetX = 32;
                        enemyController.combatOffsetY = 32;
                    }
                    // Only alive enemies not in mode 3 can be counted, revealed or targeted. One
                    // with guardActive also sets anyGuardActive.
                    if (enemy.alive && enemyController.mode != 3) {
                        if (enemyController.guardActive) {
                            anyGuardActive = true;
                        }
                        float dx = posX - enemy.bI;
                        float dy = posY - enemy.bJ;
                        if (dx < 0.0f) {
                            dx = -dx;
                        }
                        if (dy < 0.0f) {
                            dy = -dy;
                        }
                        // Manhattan distance between the two sprite positions. Below 676, both
                        // units count each other as nearby, and the enemy is shown and inserted
                        // into the sorted list.
                        float distance = dx + dy;
                        if (distance < 676.0f) {
                            controller.nearbyCount++;
                            enemyController.nearbyCount++;
                            enemyEffect.active = true;
                            enemyEffect.bE = false;
                            enemy.bE = false;
                            // keep the nearby enemies sorted by distance
                            int insertAt = -1;
                            // The insertion point is the first entry whose distance is greater or
                            // equal, so an enemy at the same distance as a listed one goes in
                            // front of it. Example: with distances 100 and 300 and a new 200,
                            // insertAt is 1, the 300 entry moves to slot 2, and the list becomes
                            // 100, 200, 300.
                            for (int s = 0; s < nearCount; s++) {
                                if (distance <= sortedDistances[s]) {
                                    insertAt = s;
                                    break;
                                }
                            }
                            if (insertAt != -1) {
                                int from = nearCount - 1;
                                for (int shift = nearCount - insertAt; shift > 0; shift--) {
                                    sortedIds[from + 1] = sortedIds[from];
                                    sortedDistances[from + 1] = sortedDistances[from];
                                    from--;
                                }
                                sortedIds[insertAt] = enemyId;
                                sortedDistances[insertAt] = distance;
                            } else {
                                // No entry was larger, so the enemy is appended at the end.
                                sortedIds[nearCount] = enemyId;
                                sortedDistances[nearCount] = distance;
                            }
                            nearCount++;
                            // continue skips the extended-range check, which applies only to
                            // enemies at 676 or beyond.
                            continue;
                        }
                        // With extendedRange, enemies from 676 up to 1352 away are shown but not
                        // added as possible targets.
                        if (extendedRange && distance < 1352.0f) {
                            enemyEffect.active = true;
                            enemyEffect.bE = false;
                            enemy.bE = false;
                        }
                    } else if (enemy.alive && enemyController.mode == 3) {
                        float dx = posX - enemy.bI;
                        float dy = posY - enemy.bJ;
                        if (dx < 0.0f) {
                            dx = -dx;
                        }
                        if (dy < 0.0f) {
                            dy = -dy;
                        }
                        if (dx + dy < 676.0f) {
                            enemy.bE = false;
                        }
                    }
                }
                // Pairs are tried nearest first. At each step the enemy may take this soldier as
                // its target, and then the soldier, if it still has none, may take this enemy.
                for (int s = 0; s < nearCount; s++) {
                    BoardScreen enemy = (BoardScreen) sprites.get(sortedIds[s]);
                    // An enemy may pick this soldier only if the soldier has fewer than four melee
                    // attackers or the enemy is ranged. The enemy must also not be under a move
                    // order.
                    if ((controller.attackerCount < 4 || enemy.ranged) && !enemy.moveOrdered) {
                        boolean allowed = true;
                        // A taskType other than -1, 0 or 1 restricts targets to units in the same
                        // grid cell. Ranged units ignore that restriction.
                        if (enemy.controller.taskType != -1 && enemy.controller.taskType != 0 && enemy.controller.taskType != 1
                                && (soldier.gridX != enemy.gridX || soldier.gridY != enemy.gridY)) {
                            allowed = false;
                        }
                        if (enemy.ranged) {
                            allowed = true;
                        }
                        boolean inReach = true;
                        // An enemy that was in combat last frame only takes soldiers within 169,
                        // so fighters do not switch to targets in the wider 676 band.
                        if (enemy.controller.wasInCombat && sortedDistances[s] > 169.0f) {
                            inReach = false;
                        }
                        // The enemy keeps the closest qualifying soldier across all soldiers,
                        // because each new candidate must beat its stored targetDistance. A target
                        // that differs from lastTargetId clears targetLocked.
                        if (inReach && allowed && sortedDistances[s] < enemy.controller.targetDistance) {
                            enemy.controller.targetId = soldierId;
                            enemy.controller.targetSide = 0;
                            enemy.controller.targetDistance = sortedDistances[s];
                            if (enemy.controller.lastTargetId != enemy.controller.targetId) {
                                enemy.controller.targetLocked = false;
                            }
                            // Only melee enemies count toward the soldier's limit of four
                            // attackers; ranged enemies never fill it.
                            if (!enemy.ranged) {
                                soldier.controller.attackerCount++;
                            }
                            engageX = soldier.bI;
                            engageY = soldier.bJ;
                        }
                    }
                    // The soldier takes the first qualifying enemy in ascending order, which is
                    // the nearest one. Later entries are skipped once targetId is set.
                    if (controller.targetId == -1 && !soldier.moveOrdered) {
                        boolean allowed = true;
                        if (controller.taskType != -1 && controller.taskType != 0 && controller.taskType != 1
                                && (soldier.gridX != enemy.gridX || soldier.gridY != enemy.gridY)) {
                            allowed = false;
                        }
                        if (soldier.ranged) {
                            allowed = true;
                        }
                        boolean inReach = true;
                        if (controller.wasInCombat && sortedDistances[s] > 169.0f) {
                            inReach = false;
                        }
                        // A melee soldier skips an enemy that already has four melee attackers and
                        // tries the next nearest. A ranged soldier ignores the limit and is not
                        // counted. Example: with four melee soldiers on an enemy at distance 50, a
                        // fifth melee soldier passes it and takes the enemy at 120.
                        if (inReach && allowed && (enemy.controller.attackerCount < 4 || soldier.ranged)) {
                            controller.targetId = sortedIds[s];
                            controller.targetSide = 1;
                            controller.targetDistance = sortedDistances[s];
                            if (controller.lastTargetId != controller.targetId) {
                                controller.targetLocked = false;
                            }
                            if (!soldier.ranged) {
                                enemy.controller.attackerCount++;
                            }
                            engaged = true;
                            engageX = soldier.bI;
                            engageY = soldier.bJ;
                        }
                    }
                }
                firstSoldier = false;
            }
        }
        // The message is shown at most once per 45 seconds, and only when tryShowMessage accepts
        // it. lastEngageTime moves only on success, so a refused message is retried next frame.
        // The camera target and hint icon are set only when an engagement position was recorded.
        if (engaged && GameScene.previousTime - lastEngageTime > 45000L && GameScene.tryShowMessage(engageMessage)) {
            if (engageX != -1.0f && engageY != -1.0f) {
                GameScene.targetX = (int) engageX;
                GameScene.targetY = (int) engageY;
                Hud.hintIcon.bB = 1.0f;
            }
            lastEngageTime = GameScene.previousTime;
        }
        // When no enemy seen by the soldier pass had guardActive, the blink effect of level unit 0
        // is turned off.
        if (!anyGuardActive) {
            EffectManager.setBlinking(((LinkedSprite) LevelBuilder.units.get(0)).state, false);
        }
    }

    /**
     * Applies an order to the current selection. With reset false it moves units toward x,y; with
     * reset true it restores their look and clears lists. Group -1 acts on all three lists; 0, 1
     * and 2 pick one list by its position among the non-empty ones, the same left-to-right order
     * as the HUD counters. silent only mutes the cancel sound. Nothing happens when all lists are
     * empty.
     */
    public static void selectUnitsAt(float x, float y, boolean reset, boolean silent, int group) {
        if (selectedCount != 0 || queuedCount != 0 || queuedClerics != 0) {
            if (!reset) {
                // Move orders work only on a tile whose pressed flag is set. Cells are 800 by 480,
                // so x 1700, y 1000 maps to column 2, row 2, which is index 2 plus 2 times
                // gridColumns. Outside 0 to 76, or on an unpressed tile, the method returns before
                // any sound or order.
                int tileIndex = (int) x / 800 + (int) y / 480 * LevelBuilder.gridColumns;
                GridState tile;
                if (tileIndex >= 0 && tileIndex < 77) {
                    tile = (GridState) LevelBuilder.tiles.get(tileIndex);
                } else {
                    tile = null;
                }
                if (tile == null || !tile.pressed) {
                    return;
                }
                // The destination marker is placed at the tapped point with bB 0.5, and its fade
                // is started so updateSelection can step it down.
                clericFadingOut = true;
                clericHighlight.b(x, y);
                clericHighlight.bB = 0.5f;
                clericHighlight.k();
                clericFadeTime = GameScene.previousTime;
            }
            // Group 0 picks the first non-empty list. Group 1 picks the second non-empty list when
            // list 0 has entries, otherwise list 2 if it has any. Group 2 picks list 2 if it has
            // entries. When no list matches, onlyList stays -1 and every list is processed, for
            // example group 1 with only queuedIds filled.
            int onlyList = -1;
            if (group != -1) {
                if (group == 0) {
                    if (selectedCount > 0) {
                        onlyList = 0;
                    } else if (queuedCount > 0) {
                        onlyList = 1;
                    } else if (queuedClerics > 0) {
                        onlyList = 2;
                    }
                } else if (group == 1) {
                    if (selectedCount > 0) {
                        if (queuedCount > 0) {
                            onlyList = 1;
                        } else if (queuedClerics > 0) {
                            onlyList = 2;
                        }
                    } else if (queuedClerics > 0) {
                        onlyList = 2;
                    }
                } else if (group == 2 && queuedClerics > 0) {
                    onlyList = 2;
                }
            }
            for (int list = 0; list < 3; list++) {
                int count;
                int[] ids;
                if (list == 0) {
                    count = selectedCount;
                    ids = selectedIds;
                } else if (list == 1) {
                    count = queuedCount;
                    ids = queuedIds;
                } else if (list == 2) {
                    count = queuedClerics;
                    ids = queuedClericIds;
                } else {
                    count = 0;
                    ids = null;
                }
                if (onlyList == -1 || list == onlyList) {
                    for (int index = 0; index < count; index++) {
                        BoardScreen sprite = SpritePool.getSprite(ids[index]);
                        // A reset writes 1.0 to bB and g, h and i, clears paused and sets the
                        // ring's bE true, undoing the drag pass. The health bar gets g 0, h 1, i 1
                        // for non-veterans and g 1, h 1, i 0.2 for veterans, both with bB 0.8.
                        if (reset) {
                            sprite.bB = 1.0f;
                            sprite.g(1.0f);
                            sprite.h(1.0f);
                            sprite.i(1.0f);
                            sprite.paused = false;
                            sprite.controller.lastActionTime = GameScene.previousTime;
                            if (sprite.selectionRing != null) {
                                sprite.selectionRing.bE = true;
                            }
                            if (sprite.healthBar != null) {
                                if (!sprite.controller.veteran) {
                                    sprite.healthBar.g(0.0f);
                                    sprite.healthBar.h(1.0f);
                                    sprite.healthBar.i(1.0f);
                                    sprite.healthBar.bB = 0.8f;
                                } else {
                                    sprite.healthBar.g(1.0f);
                                    sprite.healthBar.h(1.0f);
                                    sprite.healthBar.i(0.2f);
                                    sprite.healthBar.bB = 0.8f;
                                }
                            }
                        } else {
                            // Dead units and mode 3 units only get their lastActionTime refreshed.
                            sprite.controller.lastActionTime = GameScene.previousTime;
                            if (sprite.alive && sprite.controller.mode != 3) {
                                // A unit that is fighting, guarding or pursuing gets moveOrdered
                                // and loses that state. updateSelection leaves moveOrdered units
                                // out of target assignment on both sides, so they walk away
                                // instead of being pulled straight back into a fight. recruitUnits
                                // clears the flag again.
                                if (sprite.controller.mode == 2 || sprite.controller.targetId != -1) {
                                    sprite.moveOrdered = true;
                                    sprite.controller.targetId = -1;
                                    sprite.controller.targetSide = -1;
                                    sprite.controller.targetDistance = 4096.0f;
                                    sprite.controller.targetLocked = false;
                                    sprite.controller.lastTargetId = -1;
                                }
                                if (sprite.controller.guarding) {
                                    sprite.moveOrdered = true;
                                    sprite.controller.guarding = false;
                                    sprite.controller.guardActive = false;
                                }
                                if (sprite.controller.pursuing) {
                                    sprite.moveOrdered = true;
                                    sprite.controller.pursuing = false;
                                    sprite.controller.pursuitActive = false;
                                }
                                if (sprite.healthMarker != null) {
                                    sprite.healthMarker.bE = true;
                                }
                                if (sprite.xpMarker != null && (sprite.accelY >= 60 || sprite.selectedIndex != -1)) {
                                    sprite.xpMarker.bE = true;
                                }
                                int targetX = (int) x;
                                int targetY = (int) y;
                                // Each axis gets an offset of 15 to 34 with a random sign:
                                // nextInt(35) gives 0 to 34, and values below 15 become 15. A tap
                                // at 1000,500 with offsets 22 and -15 sends a unit to 1022,485, so
                                // a group spreads out instead of stacking on one point.
                                int offsetX = GameScene.random.nextInt(35);
                                if (offsetX < 15) {
                                    offsetX = 15;
                                }
                                if (GameScene.random.nextInt(100) < 50) {
                                    offsetX = -offsetX;
                                }
                                int offsetY = GameScene.random.nextInt(35);
                                if (offsetY < 15) {
                                    offsetY = 15;
                                }
                                if (GameScene.random.nextInt(100) < 50) {
                                    offsetY = -offsetY;
                                }
                                int destX = targetX + offsetX;
                                int destY = targetY + offsetY;
                                // Normally the unit tries handleTouch. When that returns false,
                                // its path fields are cleared and centerOn is used on the
                                // scattered point instead. retryCount is reset first for every
                                // order.
                                if (!snapToTarget) {
                                    sprite.controller.retryCount = 0;
                                    if (!sprite.handleTouch(destX, destY, false)) {
                                        sprite.controller.path = null;
                                        sprite.controller.pathIndex = -1;
                                        sprite.controller.pathTargetX = -1;
                                        sprite.controller.pathTargetY = -1;
                                        sprite.centerOn(destX, destY);
                                    }
                                } else {
                                    // snapToTarget puts the unit exactly on the tapped point
                                    // without scatter. It recomputes the grid cell with the 800 by
                                    // 480 cell size, drops guard and pursuit, and sets mode 0.
                                    sprite.bI = x;
                                    sprite.bJ = y;
                                    sprite.gridX = (int) sprite.bI / 800;
                                    sprite.gridY = (int) sprite.bJ / 480;
                                    sprite.controller.guarding = false;
                                    sprite.controller.guardActive = false;
                                    sprite.controller.pursuing = false;
                                    sprite.controller.pursuitActive = false;
                                    sprite.controller.setMode(0);
                                }
                            }
                        }
                    }
                }
            }
            // When options are loaded, move orders play the movement sound, and resets play the
            // cancel sound unless silent.
            if (MainActivity.optionsLoaded) {
                if (!reset) {
                    SoundEffect sound = SoundBank.movement.obtain();
                    if (sound != null) {
                        sound.play(0.7f);
                    }
                } else if (!silent) {
                    SoundEffect sound = SoundBank.cancel.obtain();
                    if (sound != null) {
                        sound.play(0.7f);
                    }
                }
            }
            // A full reset clears all three counts and calls l() on all nine HUD counter sprites,
            // then returns early.
            if (reset) {
                if (group == -1) {
                    selectedCount = 0;
                    queuedCount = 0;
                    queuedClerics = 0;
                    hasSelection = false;
                    Hud.cacheSmall1.l();
                    Hud.cacheSmall2.l();
                    Hud.cacheSmall3.l();
                    Hud.itemIcon1.l();
                    Hud.itemIcon2.l();
                    Hud.itemIcon3.l();
                    Hud.keyIcon.l();
                    Hud.coinIcon.l();
                    Hud.gemIcon.l();
                    return;
                }
                // A group reset clears the one list chosen by the same rule as onlyList above.
                // When that rule finds none, no count is cleared, although the loop above has
                // already reset the units of every list.
                boolean clearQueued = false;
                boolean clearSelected;
                boolean clearClerics;
                if (group == 0) {
                    if (selectedCount > 0) {
                        clearSelected = true;
                        clearClerics = false;
                    } else if (queuedCount > 0) {
                        clearQueued = true;
                        clearSelected = false;
                        clearClerics = false;
                    } else if (queuedClerics > 0) {
                        clearSelected = false;
                        clearClerics = true;
                    } else {
                        clearSelected = false;
                        clearClerics = false;
                    }
                } else if (group == 1) {
                    if (selectedCount > 0) {
                        if (queuedCount > 0) {
                            clearQueued = true;
                            clearSelected = false;
                            clearClerics = false;
                        } else if (queuedClerics > 0) {
                            clearSelected = false;
                            clearClerics = true;
                        } else {
                            clearSelected = false;
                            clearClerics = false;
                        }
                    } else if (queuedClerics > 0) {
                        clearSelected = false;
                        clearClerics = true;
                    } else {
                        clearSelected = false;
                        clearClerics = false;
                    }
                } else if (group == 2 && queuedClerics > 0) {
                    clearSelected = false;
                    clearClerics = true;
                } else {
                    clearSelected = false;
                    clearClerics = false;
                }
                if (clearSelected) {
                    selectedCount = 0;
                    Hud.cacheSmall1.l();
                    Hud.cacheSmall2.l();
                    Hud.cacheSmall3.l();
                } else if (clearQueued) {
                    queuedCount = 0;
                    Hud.itemIcon1.l();
                    Hud.itemIcon2.l();
                    Hud.itemIcon3.l();
                } else if (clearClerics) {
                    queuedClerics = 0;
                    Hud.keyIcon.l();
                    Hud.coinIcon.l();
                    Hud.gemIcon.l();
                }
                // hasSelection drops only when all three lists are empty afterwards.
                if (selectedCount == 0 && queuedCount == 0 && queuedClerics == 0) {
                    hasSelection = false;
                }
            }
        }
    }

    /**
     * Removes one unit from the selection list its flags point to and from every tracking list
     * that holds it, then redraws the HUD counters. The list is chosen from the unit's current
     * flags, not from where it was added. If the flags changed since the drag, the id can stay in
     * the list it was added to.
     */
    public static void removeFromSelection(BoardScreen sprite) {
        int list;
        // The last matching test wins, so debugMode overrides veteran. A debugMode veteran is
        // removed from queuedClericIds only, although the drag pass also added it to queuedIds.
        if (!sprite.controller.veteran && !sprite.debugMode && sprite.selectedIndex == -1) {
            list = 0;
        } else {
            list = -1;
        }
        if (sprite.controller.veteran || sprite.selectedIndex != -1) {
            list = 1;
        }
        if (sprite.debugMode) {
            list = 2;
        }
        // The HUD counters are cleared before the lists change and redrawn from the new counts at
        // the end.
        if (list != -1) {
            refreshSelectionHighlights(false);
        }
        if (list == 0) {
            if (selectedCount > 0) {
                int spriteId = sprite.id;
                // Every copy of the id is filtered out through a 48-slot buffer, and the survivors
                // are copied back to the front. If the id is absent the count stays the same; if
                // nothing survives the count becomes 0.
                int[] kept = new int[48];
                int keptCount = 0;
                for (int i = 0; i < selectedCount; i++) {
                    if (selectedIds[i] != spriteId) {
                        kept[keptCount] = selectedIds[i];
                        keptCount++;
                    }
                }
                if (keptCount > 0) {
                    selectedCount = keptCount;
                    for (int i = 0; i < selectedCount; i++) {
                        selectedIds[i] = kept[i];
                    }
                } else {
                    selectedCount = 0;
                }
            }
        } else if (list == 1) {
            if (queuedCount > 0) {
                int spriteId = sprite.id;
                int[] kept = new int[48];
                int keptCount = 0;
                for (int i = 0; i < queuedCount; i++) {
                    if (queuedIds[i] != spriteId) {
                        kept[keptCount] = queuedIds[i];
                        keptCount++;
                    }
                }
                if (keptCount > 0) {
                    queuedCount = keptCount;
                    for (int i = 0; i < queuedCount; i++) {
                        queuedIds[i] = kept[i];
                    }
                } else {
                    queuedCount = 0;
                }
            }
        } else if (list == 2 && queuedClerics > 0) {
            int spriteId = sprite.id;
            int[] kept = new int[48];
            int keptCount = 0;
            for (int i = 0; i < queuedClerics; i++) {
                if (queuedClericIds[i] != spriteId) {
                    kept[keptCount] = queuedClericIds[i];
                    keptCount++;
                }
            }
            if (keptCount > 0) {
                queuedClerics = keptCount;
                for (int i = 0; i < queuedClerics; i++) {
                    queuedClericIds[i] = kept[i];
                }
            } else {
                queuedClerics = 0;
            }
        }
        if (selectedCount == 0 && queuedCount == 0 && queuedClerics == 0) {
            hasSelection = false;
            refreshSelectionHighlights(false);
        } else {
            refreshSelectionHighlights(true);
        }
        // Tracking lists are checked for membership first, so the removal work and HUD change
        // happen only when some list holds the id.
        int removedId = sprite.id;
        if (trackingActive) {
            boolean inA = false;
            for (int i = 0; i < trackedCountA; i++) {
                if (trackedIdsA[i] == removedId) {
                    inA = true;
                    break;
                }
            }
            boolean inB = false;
            for (int i = 0; i < trackedCountB; i++) {
                if (trackedIdsB[i] == removedId) {
                    inB = true;
                    break;
                }
            }
            boolean inC = false;
            for (int i = 0; i < trackedCountC; i++) {
                if (trackedIdsC[i] == removedId) {
                    inC = true;
                    break;
                }
            }
            if (inA || inB || inC) {
                // Each list holding the id is filtered, and its count is lowered by one and
                // floored at 0. Example: trackedIdsA 5, 9, 12 with count 3 and removedId 9 becomes
                // 5, 12 with count 2.
                int[] kept = new int[40];
                if (inA) {
                    int keptCount = 0;
                    for (int i = 0; i < trackedCountA; i++) {
                        if (trackedIdsA[i] != removedId) {
                            kept[keptCount] = trackedIdsA[i];
                            keptCount++;
                        }
                    }
                    if (--trackedCountA < 0) {
                        trackedCountA = 0;
                    }
                    for (int i = 0; i < trackedCountA; i++) {
                        trackedIdsA[i] = kept[i];
                    }
                }
                if (inB) {
                    int keptCount = 0;
                    for (int i = 0; i < trackedCountB; i++) {
                        if (trackedIdsB[i] != removedId) {
                            kept[keptCount] = trackedIdsB[i];
                            keptCount++;
                        }
                    }
                    if (--trackedCountB < 0) {
                        trackedCountB = 0;
                    }
                    for (int i = 0; i < trackedCountB; i++) {
                        trackedIdsB[i] = kept[i];
                    }
                }
                if (inC) {
                    int keptCount = 0;
                    for (int i = 0; i < trackedCountC; i++) {
                        if (trackedIdsC[i] != removedId) {
                            kept[keptCount] = trackedIdsC[i];
                            keptCount++;
                        }
                    }
                    if (--trackedCountC < 0) {
                        trackedCountC = 0;
                    }
                    for (int i = 0; i < trackedCountC; i++) {
                        trackedIdsC[i] = kept[i];
                    }
                }
                // When A, B and C are all empty, tracking stops and the cacheWarmed HUD sprite
                // gets bB 0.5.
                if (trackedCountA == 0 && trackedCountB == 0 && trackedCountC == 0) {
                    trackingActive = false;
                    Hud.cacheWarmed.bB = 0.5f;
                }
            }
        }
        // The second tracking group repeats the same steps. The early return only skips work when
        // none of D, E or F holds the id.
        if (trackingSecondary) {
            boolean inD = false;
            for (int i = 0; i < trackedCountD; i++) {
                if (trackedIdsD[i] == removedId) {
                    inD = true;
                    break;
                }
            }
            boolean inE = false;
            for (int i = 0; i < trackedCountE; i++) {
                if (trackedIdsE[i] == removedId) {
                    inE = true;
                    break;
                }
            }
            boolean inF = false;
            for (int i = 0; i < trackedCountF; i++) {
                if (trackedIdsF[i] == removedId) {
                    inF = true;
                    break;
                }
            }
            if (!inD && !inE && !inF) {
                return;
            }
            int[] kept = new int[40];
            if (inD) {
                int keptCount = 0;
                for (int i = 0; i < trackedCountD; i++) {
                    if (trackedIdsD[i] != removedId) {
                        kept[keptCount] = trackedIdsD[i];
                        keptCount++;
                    }
                }
                if (--trackedCountD < 0) {
                    trackedCountD = 0;
                }
                for (int i = 0; i < trackedCountD; i++) {
                    trackedIdsD[i] = kept[i];
                }
            }
            if (inE) {
                int keptCount = 0;
                for (int i = 0; i < trackedCountE; i++) {
                    if (trackedIdsE[i] != removedId) {
                        kept[keptCount] = trackedIdsE[i];
                        keptCount++;
                    }
                }
                if (--trackedCountE < 0) {
                    trackedCountE = 0;
                }
                for (int i = 0; i < trackedCountE; i++) {
                    trackedIdsE[i] = kept[i];
                }
            }
            if (inF) {
                int keptCount = 0;
                for (int i = 0; i < trackedCountF; i++) {
                    if (trackedIdsF[i] != removedId) {
                        kept[keptCount] = trackedIdsF[i];
                        keptCount++;
                    }
                }
                if (--trackedCountF < 0) {
                    trackedCountF = 0;
                }
                for (int i = 0; i < trackedCountF; i++) {
                    trackedIdsF[i] = kept[i];
                }
            }
            // Emptying D, E and F ends secondary tracking and sets trackingIcon's bB to 0.5.
            if (trackedCountD == 0 && trackedCountE == 0 && trackedCountF == 0) {
                trackingSecondary = false;
                Hud.trackingIcon.bB = 0.5f;
            }
        }
    }

    /**
     * Dresses a soldierUnits sprite for recruit kind 0 (soldier), 1 (archer) or 2 (cleric). It
     * installs the matching player texture sets and frame counts for idle, walk, run, attack,
     * flinch and death, plus size, foot box, ring tint, ranged and debugMode. Kind 0 leaves speed
     * as the caller set it, kind 1 sets 80 and kind 2 sets 120, so recruitUnits writes its default
     * 100 first. Any other kind changes nothing.
     */
    private static void configureUnit(BoardScreen boardScreen, int kind) {
        if (kind == 0) {
            boardScreen.idleFrames = 9;
            boardScreen.idleLeftUp = GameTextures.playerSoldierIdleLeftUp;
            boardScreen.idleLeftDown = GameTextures.playerSoldierIdleLeftDown;
            boardScreen.idleRightUp = GameTextures.playerSoldierIdleRightUp;
            boardScreen.idleRightDown = GameTextures.playerSoldierIdleRightDown;
            boardScreen.idleLeft = GameTextures.playerSoldierIdleLeft;
            boardScreen.idleRight = GameTextures.playerSoldierIdleRight;
            boardScreen.idleDown = GameTextures.playerSoldierIdleDown;
            boardScreen.idleUp = GameTextures.playerSoldierIdleUp;
            boardScreen.walkFrames = 8;
            boardScreen.walkLeft = GameTextures.playerSoldierWalkLeft;
            boardScreen.walkRight = GameTextures.playerSoldierWalkRight;
            boardScreen.walkDown = GameTextures.playerSoldierWalkDown;
            boardScreen.walkUp = GameTextures.playerSoldierWalkUp;
            boardScreen.walkUpLeft = GameTextures.playerSoldierWalkUpLeft;
            boardScreen.walkDownLeft = GameTextures.playerSoldierWalkDownLeft;
            boardScreen.walkUpRight = GameTextures.playerSoldierWalkUpRight;
            boardScreen.walkDownRight = GameTextures.playerSoldierWalkDownRight;
            boardScreen.runFrames = 8;
            boardScreen.runLeft = GameTextures.playerSoldierRunLeft;
            boardScreen.runRight = GameTextures.playerSoldierRunRight;
            boardScreen.runDown = GameTextures.playerSoldierRunDown;
            boardScreen.runUp = GameTextures.playerSoldierRunUp;
            boardScreen.runUpLeft = GameTextures.playerSoldierRunUpLeft;
            boardScreen.runDownLeft = GameTextures.playerSoldierRunDownLeft;
            boardScreen.runUpRight = GameTextures.playerSoldierRunUpRight;
            boardScreen.runDownRight = GameTextures.playerSoldierRunDownRight;
            boardScreen.attackFrames = 13;
            boardScreen.attackLeft = GameTextures.playerSoldierAttackLeft;
            boardScreen.attackRight = GameTextures.playerSoldierAttackRight;
            boardScreen.attackDown = GameTextures.playerSoldierAttackDown;
            boardScreen.attackUp = GameTextures.playerSoldierAttackUp;
            boardScreen.attackUpLeft = GameTextures.playerSoldierAttackUpLeft;
            boardScreen.attackDownLeft = GameTextures.playerSoldierAttackDownLeft;
            boardScreen.attackUpRight = GameTextures.playerSoldierAttackUpRight;
            boardScreen.attackDownRight = GameTextures.playerSoldierAttackDownRight;
            boardScreen.flinchFrames = 9;
            boardScreen.flinchLeft = GameTextures.playerSoldierFlinchLeft;
            boardScreen.flinchRight = GameTextures.playerSoldierFlinchRight;
            boardScreen.flinchDown = GameTextures.playerSoldierFlinchDown;
            boardScreen.flinchUp = GameTextures.playerSoldierFlinchUp;
            boardScreen.flinchUpLeft = GameTextures.playerSoldierFlinchUpLeft;
            boardScreen.flinchDownLeft = GameTextures.playerSoldierFlinchDownLeft;
            boardScreen.flinchUpRight = GameTextures.playerSoldierFlinchUpRight;
            boardScreen.flinchDownRight = GameTextures.playerSoldierFlinchDownRight;
            boardScreen.deadFrames = 9;
            boardScreen.deadLeft = GameTextures.playerSoldierDeadLeft;
            boardScreen.deadRight = GameTextures.playerSoldierDeadRight;
            boardScreen.deadDown = GameTextures.playerSoldierDeadDown;
            boardScreen.deadUp = GameTextures.playerSoldierDeadUp;
            boardScreen.deadUpLeft = GameTextures.playerSoldierDeadUpLeft;
            boardScreen.deadDownLeft = GameTextures.playerSoldierDeadDownLeft;
            boardScreen.deadUpRight = GameTextures.playerSoldierDeadUpRight;
            boardScreen.deadDownRight = GameTextures.playerSoldierDeadDownRight;
            // Soldiers use the base size, a white ring and a foot box of 20 by 14.
            boardScreen.c(spriteWidth);
            boardScreen.d(spriteHeight);
            boardScreen.selectionRing.g(1.0f);
            boardScreen.selectionRing.h(1.0f);
            boardScreen.selectionRing.i(1.0f);
            boardScreen.footWidth = 20.0f;
            boardScreen.footHeight = 14.0f;
            boardScreen.debugMode = false;
            boardScreen.ranged = false;
        } else if (kind == 1) {
            boardScreen.idleFrames = 9;
            boardScreen.idleLeftUp = GameTextures.playerArcherIdleLeftUp;
            boardScreen.idleLeftDown = GameTextures.playerArcherIdleLeftDown;
            boardScreen.idleRightUp = GameTextures.playerArcherIdleRightUp;
            boardScreen.idleRightDown = GameTextures.playerArcherIdleRightDown;
            boardScreen.idleLeft = GameTextures.playerArcherIdleLeft;
            boardScreen.idleRight = GameTextures.playerArcherIdleRight;
            boardScreen.idleDown = GameTextures.playerArcherIdleDown;
            boardScreen.idleUp = GameTextures.playerArcherIdleUp;
            boardScreen.walkFrames = 8;
            boardScreen.walkLeft = GameTextures.playerArcherWalkLeft;
            boardScreen.walkRight = GameTextures.playerArcherWalkRight;
            boardScreen.walkDown = GameTextures.playerArcherWalkDown;
            boardScreen.walkUp = GameTextures.playerArcherWalkUp;
            boardScreen.walkUpLeft = GameTextures.playerArcherWalkLeftUp;
            boardScreen.walkDownLeft = GameTextures.playerArcherWalkLeftDown;
            boardScreen.walkUpRight = GameTextures.playerArcherWalkRightUp;
            boardScreen.walkDownRight = GameTextures.playerArcherWalkRightDown;
            boardScreen.runFrames = 8;
            boardScreen.runLeft = GameTextures.playerArcherRunLeft;
            boardScreen.runRight = GameTextures.playerArcherRunRight;
            boardScreen.runDown = GameTextures.playerArcherRunDown;
            boardScreen.runUp = GameTextures.playerArcherRunUp;
            boardScreen.runUpLeft = GameTextures.playerArcherRunLeftUp;
            boardScreen.runDownLeft = GameTextures.playerArcherRunLeftDown;
            boardScreen.runUpRight = GameTextures.playerArcherRunRightUp;
            boardScreen.runDownRight = GameTextures.playerArcherRunRightDown;
            boardScreen.attackFrames = 12;
            boardScreen.attackLeft = GameTextures.playerArcherAttackLeft;
            boardScreen.attackRight = GameTextures.playerArcherAttackRight;
            boardScreen.attackDown = GameTextures.playerArcherAttackDown;
            boardScreen.attackUp = GameTextures.playerArcherAttackUp;
            boardScreen.attackUpLeft = GameTextures.playerArcherAttackLeftUp;
            boardScreen.attackDownLeft = GameTextures.playerArcherAttackLeftDown;
            boardScreen.attackUpRight = GameTextures.playerArcherAttackRightUp;
            boardScreen.attackDownRight = GameTextures.playerArcherAttackRightDown;
            boardScreen.flinchFrames = 8;
            boardScreen.flinchLeft = GameTextures.playerArcherFlinchLeft;
            boardScreen.flinchRight = GameTextures.playerArcherFlinchRight;
            boardScreen.flinchDown = GameTextures.playerArcherFlinchDown;
            boardScreen.flinchUp = GameTextures.playerArcherFlinchUp;
            boardScreen.flinchUpLeft = GameTextures.playerArcherFlinchLeftUp;
            boardScreen.flinchDownLeft = GameTextures.playerArcherFlinchLeftDown;
            boardScreen.flinchUpRight = GameTextures.playerArcherFlinchRightUp;
            boardScreen.flinchDownRight = GameTextures.playerArcherFlinchRightDown;
            boardScreen.deadFrames = 13;
            boardScreen.deadLeft = GameTextures.playerArcherDeadLeft;
            boardScreen.deadRight = GameTextures.playerArcherDeadRight;
            boardScreen.deadDown = GameTextures.playerArcherDeadDown;
            boardScreen.deadUp = GameTextures.playerArcherDeadUp;
            boardScreen.deadUpLeft = GameTextures.playerArcherDeadLeftUp;
            boardScreen.deadDownLeft = GameTextures.playerArcherDeadLeftDown;
            boardScreen.deadUpRight = GameTextures.playerArcherDeadRightUp;
            boardScreen.deadDownRight = GameTextures.playerArcherDeadRightDown;
            boardScreen.c(spriteWidth);
            boardScreen.d(spriteHeight);
            // Archers get ring tint 0.5, 1, 0.5, the tint initUnits gives ranged units. ranged is
            // set so the four-attacker limit does not apply to them.
            boardScreen.selectionRing.g(0.5f);
            boardScreen.selectionRing.h(1.0f);
            boardScreen.selectionRing.i(0.5f);
            boardScreen.footWidth = 20.0f;
            boardScreen.footHeight = 14.0f;
            boardScreen.speedX = 80;
            boardScreen.speedY = 80;
            boardScreen.ranged = true;
            boardScreen.debugMode = false;
        } else if (kind == 2) {
            boardScreen.idleFrames = 9;
            boardScreen.idleLeftUp = GameTextures.playerClericIdleLeftUp;
            boardScreen.idleLeftDown = GameTextures.playerClericIdleLeftDown;
            boardScreen.idleRightUp = GameTextures.playerClericIdleRightUp;
            boardScreen.idleRightDown = GameTextures.playerClericIdleRightDown;
            boardScreen.idleLeft = GameTextures.playerClericIdleLeft;
            boardScreen.idleRight = GameTextures.playerClericIdleRight;
            boardScreen.idleDown = GameTextures.playerClericIdleDown;
            boardScreen.idleUp = GameTextures.playerClericIdleUp;
            boardScreen.walkFrames = 8;
            boardScreen.walkLeft = GameTextures.playerClericWalkLeft;
            boardScreen.walkRight = GameTextures.playerClericWalkRight;
            boardScreen.walkDown = GameTextures.playerClericWalkDown;
            boardScreen.walkUp = GameTextures.playerClericWalkUp;
            boardScreen.walkUpLeft = GameTextures.playerClericWalkUpLeft;
            boardScreen.walkDownLeft = GameTextures.playerClericWalkDownLeft;
            boardScreen.walkUpRight = GameTextures.playerClericWalkUpRight;
            boardScreen.walkDownRight = GameTextures.playerClericWalkDownRight;
            boardScreen.runFrames = 8;
            boardScreen.runLeft = GameTextures.playerClericRunLeft;
            boardScreen.runRight = GameTextures.playerClericRunRight;
            boardScreen.runDown = GameTextures.playerClericRunDown;
            boardScreen.runUp = GameTextures.playerClericRunUp;
            boardScreen.runUpLeft = GameTextures.playerClericRunLeftUp;
            boardScreen.runDownLeft = GameTextures.playerClericRunLeftDown;
            boardScreen.runUpRight = GameTextures.playerClericRunRightUp;
            boardScreen.runDownRight = GameTextures.playerClericRunRightDown;
            boardScreen.attackFrames = 13;
            boardScreen.attackLeft = GameTextures.playerClericAttackLeft;
            boardScreen.attackRight = GameTextures.playerClericAttackRight;
            boardScreen.attackDown = GameTextures.playerClericAttackDown;
            boardScreen.attackUp = GameTextures.playerClericAttackUp;
            boardScreen.attackUpLeft = GameTextures.playerClericAttackLeftUp;
            boardScreen.attackDownLeft = GameTextures.playerClericAttackLeftDown;
            boardScreen.attackUpRight = GameTextures.playerClericAttackRightUp;
            boardScreen.attackDownRight = GameTextures.playerClericAttackRightDown;
            boardScreen.flinchFrames = 9;
            boardScreen.flinchLeft = GameTextures.playerClericFlinchLeft;
            boardScreen.flinchRight = GameTextures.playerClericFlinchRight;
            boardScreen.flinchDown = GameTextures.playerClericFlinchDown;
            boardScreen.flinchUp = GameTextures.playerClericFlinchUp;
            boardScreen.flinchUpLeft = GameTextures.playerClericFlinchLeftUp;
            boardScreen.flinchDownLeft = GameTextures.playerClericFlinchLeftDown;
            boardScreen.flinchUpRight = GameTextures.playerClericFlinchRightUp;
            boardScreen.flinchDownRight = GameTextures.playerClericFlinchRightDown;
            boardScreen.deadFrames = 13;
            boardScreen.deadLeft = GameTextures.playerClericDeadLeft;
            boardScreen.deadRight = GameTextures.playerClericDeadRight;
            boardScreen.deadDown = GameTextures.playerClericDeadDown;
            boardScreen.deadUp = GameTextures.playerClericDeadUp;
            boardScreen.deadUpLeft = GameTextures.playerClericDeadLeftUp;
            boardScreen.deadDownLeft = GameTextures.playerClericDeadLeftDown;
            boardScreen.deadUpRight = GameTextures.playerClericDeadRightUp;
            boardScreen.deadDownRight = GameTextures.playerClericDeadRightDown;
            boardScreen.castFrames = 13;
            boardScreen.castLeft = GameTextures.playerClericCastLeft;
            boardScreen.castRight = GameTextures.playerClericCastRight;
            boardScreen.castDown = GameTextures.playerClericCastDown;
            boardScreen.castUp = GameTextures.playerClericCastUp;
            boardScreen.castUpLeft = GameTextures.playerClericCastLeftUp;
            boardScreen.castDownLeft = GameTextures.playerClericCastLeftDown;
            boardScreen.castUpRight = GameTextures.playerClericCastRightUp;
            boardScreen.castDownRight = GameTextures.playerClericCastRightDown;
            // Clerics are 4 pixels larger each way, with a 22 by 15 foot box and a 0.5, 1, 1 ring,
            // the same tint initUnits gives debugMode units.
            boardScreen.c(spriteWidth + 4);
            boardScreen.d(spriteHeight + 4);
            boardScreen.selectionRing.g(0.5f);
            boardScreen.selectionRing.h(1.0f);
            boardScreen.selectionRing.i(1.0f);
            boardScreen.footWidth = 22.0f;
            boardScreen.footHeight = 15.0f;
            boardScreen.speedX = 120;
            boardScreen.speedY = 120;
            boardScreen.debugMode = true;
            boardScreen.ranged = false;
            // Each cleric recruited raises SpritePool.gridOffset. recruitUnits requests
            // achievement 20 once it reaches 8, and handleRecruitTouch reports a full group of
            // clerics when it equals SpritePool.gridSize.
            SpritePool.gridOffset++;
        }
    }

    /**
     * Builds and shows the recruit dialog for the given kind and the current heroSelected. The
     * message follows a fixed priority: full army, full clerics, no gold, then the offer. When an
     * offer is possible the dialog shows Yes and No, and Yes recruits; otherwise it shows a single
     * OK. The game is paused before the dialog is shown, and every close path resumes it through
     * the cancel listener.
     */
    static void showRecruitDialog(MainActivity mainActivity, boolean fullArmy, boolean fullClerics, boolean noGold, int kind) {
        // recruitKind is stored statically because the Yes listener reaches recruitUnits, which
        // reads it when configuring the new units.
        recruitKind = kind;
        View inflate = ((LayoutInflater) mainActivity.getApplicationContext().getSystemService("layout_inflater"))
                .inflate(R.layout.herodialog, (ViewGroup) mainActivity.findViewById(R.id.layout_root));
        TextView textView = (TextView) inflate.findViewById(R.id.text);
        if (fullArmy) {
            textView.setText("You have a full army.");
        } else if (fullClerics) {
            textView.setText("You have a full group of clerics.");
        } else if (noGold) {
            if (heroSelected) {
                textView.setText("Not enough gold to recruit units.");
            } else {
                textView.setText("Not enough gold to recruit a cleric.");
            }
        } else if (heroSelected) {
            // The offer is the gold divided by 20, cut so soldierCount plus the offer stays at
            // most 32, then capped at 3. Example: 130 gold with soldierCount 20 gives 6, capped to
            // 3 for 60 gold. With soldierCount 31, the 6 makes a total of 37, which is 5 over, so
            // the offer is 1 for 20 gold.
            recruitCount = Difficulty.maxWidth / 20;
            int total = soldierCount + recruitCount;
            if (total > 32) {
                recruitCount -= total - 32;
            }
            if (recruitCount > 3) {
                recruitCount = 3;
            }
            int cost = recruitCount * 20;
            // Only kinds 0 and 1 get an offer text here. From handleRecruitTouch, kind 2 comes
            // only with heroSelected false and kind -1 only with a blocking flag set, so neither
            // reaches this branch.
            if (recruitKind == 0) {
                if (recruitCount > 1) {
                    textView.setText("Recruit " + recruitCount + " soldiers for " + cost + " gold?");
                } else {
                    textView.setText("Recruit " + recruitCount + " soldier for " + cost + " gold?");
                }
            } else if (recruitKind == 1) {
                if (recruitCount > 1) {
                    textView.setText("Recruit " + recruitCount + " archers for " + cost + " gold?");
                } else {
                    textView.setText("Recruit " + recruitCount + " archer for " + cost + " gold?");
                }
            }
        } else {
            textView.setText("Recruit a cleric for 40 gold?");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setView(inflate);
        // Icon and title follow heroSelected and kind. The left part uses blacksmith for soldiers,
        // archer for archers and hero1 for kind -1; the right part always uses the cleric icon and
        // title.
        if (heroSelected) {
            if (recruitKind == 0) {
                builder.setIcon(R.drawable.blacksmith);
            } else if (recruitKind == 1) {
                builder.setIcon(R.drawable.archer);
            } else if (recruitKind == -1) {
                builder.setIcon(R.drawable.hero1);
            }
        } else {
            builder.setIcon(R.drawable.cleric);
        }
        // Cancel covers the back key and also the button handlers below, which call cancel()
        // before dismiss(). Android delivers that cancel() to this listener, so the game resumes
        // however the dialog closes.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                GameScene.resumeGame();
            }
        });
        if (heroSelected) {
            if (recruitKind == 0) {
                builder.setTitle("Recruit soldiers");
            } else if (recruitKind == 1) {
                builder.setTitle("Recruit archers");
            } else if (recruitKind == -1) {
                builder.setTitle("Recruit units");
            }
        } else {
            builder.setTitle("Recruit clerics");
        }
        // Yes and No appear only when nothing blocks recruiting; otherwise a single OK closes the
        // dialog without recruiting.
        if (!fullArmy && !noGold && !fullClerics) {
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // The click sound is gated on MainActivity.autoSaveEnabled, while the other
                    // sounds in this class check optionsLoaded.
                    if (MainActivity.autoSaveEnabled) {
                        SoundEffect sound = SoundBank.buttonClick.obtain();
                        if (sound != null) {
                            sound.play(0.7f);
                        }
                    }
                    // Always recruits for the player side, using the count computed when the
                    // dialog was built.
                    ArmyManager.recruitUnits(true, ArmyManager.recruitCount);
                    dialog.cancel();
                    dialog.dismiss();
                    // System.gc() is requested after every close path.
                    System.gc();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (MainActivity.autoSaveEnabled) {
                        SoundEffect sound = SoundBank.buttonClick.obtain();
                        if (sound != null) {
                            sound.play(0.7f);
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
                    if (MainActivity.autoSaveEnabled) {
                        SoundEffect sound = SoundBank.buttonClick.obtain();
                        if (sound != null) {
                            sound.play(0.7f);
                        }
                    }
                    dialog.cancel();
                    dialog.dismiss();
                    System.gc();
                }
            });
        }
        // The game is paused before the dialog appears and resumes only through the cancel
        // listener.
        GameScene.pauseGame();
        builder.create().show();
        System.gc();
    }

    /**
     * Draws a counter for each non-empty selection list: an icon plus a two-digit number built
     * from digit textures. Groups are placed left to right in list order, 140 pixels apart, so an
     * empty list leaves no gap. With show false it calls l() on all nine counter sprites instead.
     */
    public static void refreshSelectionHighlights(boolean show) {
        if (!show) {
            Hud.cacheSmall1.l();
            Hud.cacheSmall2.l();
            Hud.cacheSmall3.l();
            Hud.itemIcon1.l();
            Hud.itemIcon2.l();
            Hud.itemIcon3.l();
            Hud.keyIcon.l();
            Hud.coinIcon.l();
            Hud.gemIcon.l();
        } else {
            int groupsShown;
            if (selectedCount > 0) {
                // The first group uses cacheSmall1 to 3 and is drawn in the leftmost slot whenever
                // selectedCount is positive; its icon is not repositioned here.
                Hud.cacheSmall1.k();
                Hud.cacheSmall2.k();
                Hud.cacheSmall3.k();
                // The loop picks the tens texture on its first pass and the ones texture on its
                // second. When ones is 0 it breaks after the first pass, with a zero for the ones
                // digit and digitTexture still holding the tens. After a second pass digitTexture
                // is set back to the tens texture. Example: 23 gives tens 2 and ones 3; 20 gives
                // tens 2 and ones 0 after one pass; 7 gives tens 0 and ones 7.
                int count = selectedCount;
                int tens = count / 10;
                int ones = count % 10;
                int digit = 0;
                n digitTexture = null;
                n onesTexture = null;
                n tensTexture = null;
                while (true) {
                    if (digit >= 2) {
                        digitTexture = tensTexture;
                        break;
                    }
                    int value;
                    if (digit == 0) {
                        value = tens;
                    } else if (digit == 1) {
                        value = ones;
                    } else {
                        value = 0;
                    }
                    if (value == 0) {
                        digitTexture = GameTextures.digitZero;
                    } else if (value == 1) {
                        digitTexture = GameTextures.digitOne;
                    } else if (value == 2) {
                        digitTexture = GameTextures.digitTwo;
                    } else if (value == 3) {
                        digitTexture = GameTextures.digitThree;
                    } else if (value == 4) {
                        digitTexture = GameTextures.digitFour;
                    } else if (value == 5) {
                        digitTexture = GameTextures.digitFive;
                    } else if (value == 6) {
                        digitTexture = GameTextures.digitSix;
                    } else if (value == 7) {
                        digitTexture = GameTextures.digitSeven;
                    } else if (value == 8) {
                        digitTexture = GameTextures.digitEight;
                    } else if (value == 9) {
                        digitTexture = GameTextures.digitNine;
                    }
                    if (digit == 0) {
                        if (ones == 0) {
                            onesTexture = GameTextures.digitZero;
                            break;
                        }
                        tensTexture = digitTexture;
                    } else if (digit == 1) {
                        onesTexture = digitTexture;
                    }
                    digit++;
                }
                // hideTens holds for counts under 10. The tens sprite still receives its texture,
                // then l() is called on it and the ones digit moves left from x 85 to 60. For any
                // positive count, ones equal to 0 means at least 10, so hideOnes stays false
                // whenever a group is drawn.
                boolean hideTens = tens == 0;
                boolean hideOnes = ones == 0 && count < 9;
                // Counts stay within two digits because each list has 55 slots.
                Hud.cacheSmall2.a(60.0f, 438.0f);
                Hud.cacheSmall2.baseX = 60;
                Hud.cacheSmall2.centered = 438;
                Hud.cacheSmall2.a(digitTexture);
                if (hideTens) {
                    Hud.cacheSmall2.l();
                }
                int onesX;
                if (hideTens) {
                    onesX = 60;
                } else {
                    onesX = 85;
                }
                Hud.cacheSmall3.a(onesX, 438.0f);
                Hud.cacheSmall3.baseX = onesX;
                Hud.cacheSmall3.centered = 438;
                Hud.cacheSmall3.a(onesTexture);
                if (hideOnes) {
                    Hud.cacheSmall3.l();
                }
                groupsShown = 1;
            } else {
                groupsShown = 0;
            }
            // The queued group moves 140 pixels right when the selected group is drawn: icon at x
            // 10 or 150, digits starting at 60 or 200. Icons sit at y 430 and digits at 438.
            if (queuedCount > 0) {
                int iconX = 10;
                if (groupsShown == 1) {
                    iconX = 10 + 140;
                }
                Hud.itemIcon1.a(iconX, 430.0f);
                Hud.itemIcon1.baseX = iconX;
                Hud.itemIcon1.centered = 430;
                Hud.itemIcon1.k();
                Hud.itemIcon2.k();
                Hud.itemIcon3.k();
                int count = queuedCount;
                int tens = count / 10;
                int ones = count % 10;
                int digit = 0;
                n digitTexture = null;
                n onesTexture = null;
                n tensTexture = null;
                while (true) {
                    if (digit >= 2) {
                        digitTexture = tensTexture;
                        break;
                    }
                    int value;
                    if (digit == 0) {
                        value = tens;
                    } else if (digit == 1) {
                        value = ones;
                    } else {
                        value = 0;
                    }
                    if (value == 0) {
                        digitTexture = GameTextures.digitZero;
                    } else if (value == 1) {
                        digitTexture = GameTextures.digitOne;
                    } else if (value == 2) {
                        digitTexture = GameTextures.digitTwo;
                    } else if (value == 3) {
                        digitTexture = GameTextures.digitThree;
                    } else if (value == 4) {
                        digitTexture = GameTextures.digitFour;
                    } else if (value == 5) {
                        digitTexture = GameTextures.digitFive;
                    } else if (value == 6) {
                        digitTexture = GameTextures.digitSix;
                    } else if (value == 7) {
                        digitTexture = GameTextures.digitSeven;
                    } else if (value == 8) {
                        digitTexture = GameTextures.digitEight;
                    } else if (value == 9) {
                        digitTexture = GameTextures.digitNine;
                    }
                    if (digit == 0) {
                        if (ones == 0) {
                            onesTexture = GameTextures.digitZero;
                            break;
                        }
                        tensTexture = digitTexture;
                    } else if (digit == 1) {
                        onesTexture = digitTexture;
                    }
                    digit++;
                }
                boolean hideTens = tens == 0;
                boolean hideOnes = ones == 0 && count < 9;
                int tensX = 60;
                if (groupsShown == 1) {
                    tensX = 60 + 140;
                }
                Hud.itemIcon2.a(tensX, 438.0f);
                Hud.itemIcon2.baseX = tensX;
                Hud.itemIcon2.centered = 438;
                Hud.itemIcon2.a(digitTexture);
                if (hideTens) {
                    Hud.itemIcon2.l();
                }
                int onesX;
                if (hideTens) {
                    onesX = 60;
                } else {
                    onesX = 85;
                }
                if (groupsShown == 1) {
                    onesX += 140;
                }
                Hud.itemIcon3.a(onesX, 438.0f);
                Hud.itemIcon3.baseX = onesX;
                Hud.itemIcon3.centered = 438;
                Hud.itemIcon3.a(onesTexture);
                if (hideOnes) {
                    Hud.itemIcon3.l();
                }
                groupsShown++;
            }
            // The cleric group takes the first, second or third slot, with its icon at x 10, 150
            // or 290, depending on how many groups precede it.
            if (queuedClerics > 0) {
                int iconX = 10;
                if (groupsShown == 1) {
                    iconX = 10 + 140;
                } else if (groupsShown == 2) {
                    iconX = 10 + 280;
                }
                Hud.keyIcon.a(iconX, 430.0f);
                Hud.keyIcon.baseX = iconX;
                Hud.keyIcon.centered = 430;
                Hud.keyIcon.k();
                Hud.coinIcon.k();
                Hud.gemIcon.k();
                int count = queuedClerics;
                int tens = count / 10;
                int ones = count % 10;
                int digit = 0;
                n digitTexture = null;
                n onesTexture = null;
                n tensTexture = null;
                while (true) {
                    if (digit >= 2) {
                        digitTexture = tensTexture;
                        break;
                    }
                    int value;
                    if (digit == 0) {
                        value = tens;
                    } else if (digit == 1) {
                        value = ones;
                    } else {
                        value = 0;
                    }
                    if (value == 0) {
                        digitTexture = GameTextures.digitZero;
                    } else if (value == 1) {
                        digitTexture = GameTextures.digitOne;
                    } else if (value == 2) {
                        digitTexture = GameTextures.digitTwo;
                    } else if (value == 3) {
                        digitTexture = GameTextures.digitThree;
                    } else if (value == 4) {
                        digitTexture = GameTextures.digitFour;
                    } else if (value == 5) {
                        digitTexture = GameTextures.digitFive;
                    } else if (value == 6) {
                        digitTexture = GameTextures.digitSix;
                    } else if (value == 7) {
                        digitTexture = GameTextures.digitSeven;
                    } else if (value == 8) {
                        digitTexture = GameTextures.digitEight;
                    } else if (value == 9) {
                        digitTexture = GameTextures.digitNine;
                    }
                    if (digit == 0) {
                        if (ones == 0) {
                            onesTexture = GameTextures.digitZero;
                            break;
                        }
                        tensTexture = digitTexture;
                    } else if (digit == 1) {
                        onesTexture = digitTexture;
                    }
                    digit++;
                }
                boolean hideTens = tens == 0;
                boolean hideOnes = ones == 0 && count < 9;
                int tensX = 60;
                if (groupsShown == 1) {
                    tensX = 60 + 140;
                } else if (groupsShown == 2) {
                    tensX = 60 + 280;
                }
                Hud.coinIcon.a(tensX, 438.0f);
                Hud.coinIcon.baseX = tensX;
                Hud.coinIcon.centered = 438;
                Hud.coinIcon.a(digitTexture);
                if (hideTens) {
                    Hud.coinIcon.l();
                }
                int onesX;
                if (hideTens) {
                    onesX = 60;
                } else {
                    onesX = 85;
                }
                if (groupsShown == 1) {
                    onesX += 140;
                } else if (groupsShown == 2) {
                    onesX += 280;
                }
                Hud.gemIcon.a(onesX, 438.0f);
                Hud.gemIcon.baseX = onesX;
                Hud.gemIcon.centered = 438;
                Hud.gemIcon.a(onesTexture);
                if (hideOnes) {
                    Hud.gemIcon.l();
                }
            }
        }
    }

    /**
     * Spends gold and places new units. forPlayer true fills soldierUnits near level unit 0 from
     * Difficulty.maxWidth; false fills clericUnits near level unit 3 from Difficulty.maxHeight.
     * Each unit takes the first free slot among the first 32, or failing that a mode 3 slot, and
     * is reset, configured for recruitKind and set idle. Units are laid out 40 apart in rows.
     * Player recruits also get a message and an achievement request.
     */
    public static void recruitUnits(boolean forPlayer, int count) {
        if (forPlayer) {
            if (heroSelected) {
                // A count of -1 means as many as the gold pays for at 20 each. Unlike the dialog
                // there is no cap of 3 here, only the cap of 32 in total. Example: soldierCount 30
                // with count 5 gives 2 units for 40 gold.
                if (count == -1) {
                    count = Difficulty.maxWidth / 20;
                }
                int total = soldierCount + count;
                if (total > 32) {
                    count -= total - 32;
                }
                int cost = count * 20;
                Difficulty.maxWidth -= cost;
                soldierCount += count;
                UpgradeManager.tierSixCount += count;
            } else {
                // A cleric costs 40 whatever count was passed, and only one is placed.
                count = 1;
                Difficulty.maxWidth -= 40;
                soldierCount++;
                UpgradeManager.tierSevenCount++;
            }
            LinkedSprite unit;
            if (forPlayer) {
                unit = LevelBuilder.getUnit(0);
            } else {
                unit = LevelBuilder.getUnit(3);
            }
            // The first row starts 200 to the left of unit.a() and 250 past unit.b(). Clerics are
            // shifted 10 more on both axes.
            float baseX = unit.a();
            float spawnY = unit.b() + 250.0f;
            float rowStartX = baseX - 200.0f;
            if (!heroSelected) {
                rowStartX += 10.0f;
                spawnY += 10.0f;
            }
            float spawnX = rowStartX;
            for (int recruit = 0; recruit < count; recruit++) {
                boolean placed = false;
                int slot = 0;
                // A slot is skipped while its unit is alive and any of bF, a mode other than 3, or
                // bH holds. It is taken if the unit is not alive, or is alive in mode 3 with
                // neither bF nor bH. Only the first 32 slots are searched, which leaves the last
                // three entries of the roster out.
                while (slot < 32) {
                    if (soldierUnits[slot].alive && (soldierUnits[slot].bF || soldierUnits[slot].controller.mode != 3 || soldierUnits[slot].bH)) {
                        slot++;
                        continue;
                    }
                    soldierUnits[slot].bI = spawnX;
                    soldierUnits[slot].bJ = spawnY;
                    soldierUnits[slot].gridX = unit.gridX;
                    soldierUnits[slot].gridY = unit.gridY;
                    // Speed is set to 100 before configureUnit, which keeps it for soldiers and
                    // replaces it with 80 for archers and 120 for clerics.
                    soldierUnits[slot].speedX = 100;
                    soldierUnits[slot].speedY = 100;
                    soldierUnits[slot].accelY = 0;
                    soldierUnits[slot].controller.veteran = false;
                    soldierUnits[slot].accelX = 5;
                    if (soldierUnits[slot].healthMarker != null) {
                        soldierUnits[slot].healthMarker.g(0.0f);
                        soldierUnits[slot].healthMarker.h(1.0f);
                        soldierUnits[slot].healthMarker.i(0.0f);
                    }
                    soldierUnits[slot].b(1.0f, 1.0f, 1.0f, 1.0f);
                    // moveOrdered, guard, pursuit, cell tracking and target fields are cleared so
                    // the reused sprite carries nothing over from its previous life.
                    soldierUnits[slot].moveOrdered = false;
                    soldierUnits[slot].controller.holding = false;
                    soldierUnits[slot].controller.guarding = false;
                    soldierUnits[slot].controller.guardActive = false;
                    soldierUnits[slot].controller.guardTargetId = -1;
                    soldierUnits[slot].controller.pursuing = false;
                    soldierUnits[slot].controller.pursuitActive = false;
                    soldierUnits[slot].controller.lastCellX = -1;
                    soldierUnits[slot].controller.lastCellY = -1;
                    soldierUnits[slot].controller.cellChanged = false;
                    soldierUnits[slot].c(spriteWidth);
                    soldierUnits[slot].d(spriteHeight);
                    soldierUnits[slot].controller.targetId = -1;
                    soldierUnits[slot].controller.targetSide = -1;
                    soldierUnits[slot].controller.targetLocked = false;
                    soldierUnits[slot].controller.lastTargetId = -1;
                    soldierUnits[slot].controller.nearbyCount = 0;
                    soldierUnits[slot].healthMarker.bE = true;
                    soldierUnits[slot].xpMarker.bE = true;
                    soldierUnits[slot].healthBar.active = true;
                    soldierUnits[slot].healthBar.bE = false;
                    soldierUnits[slot].healthBar.flashing = false;
                    soldierUnits[slot].healthBar.g(0.0f);
                    soldierUnits[slot].healthBar.h(1.0f);
                    soldierUnits[slot].healthBar.i(1.0f);
                    soldierUnits[slot].healthBar.bB = 0.8f;
                    // configureUnit must run before the idle animation starts, because it installs
                    // the idleDown texture and idleFrames used on the next lines.
                    configureUnit(soldierUnits[slot], recruitKind);
                    soldierUnits[slot].controller.setMode(0);
                    soldierUnits[slot].controller.lastActionTime = GameScene.previousTime;
                    soldierUnits[slot].a(soldierUnits[slot].idleDown);
                    soldierUnits[slot].a(soldierUnits[slot].idleFrames - 1, (long) soldierUnits[slot].animationDelay, false);
                    soldierUnits[slot].k();
                    placed = true;
                    break;
                }
                // If no slot passed the first test, the first slot in mode 3 without bH is reset
                // the same way, even if bF is set. Gold and soldierCount were already charged
                // before placement, so if neither search finds a slot the unit is counted but not
                // placed.
                if (!placed) {
                    for (int reuse = 0; reuse < 32; reuse++) {
                        if (soldierUnits[reuse].controller.mode == 3 && !soldierUnits[reuse].bH) {
                            soldierUnits[reuse].bI = spawnX;
                            soldierUnits[reuse].bJ = spawnY;
                            soldierUnits[reuse].gridX = unit.gridX;
                            soldierUnits[reuse].gridY = unit.gridY;
                            soldierUnits[reuse].speedX = 100;
                            soldierUnits[reuse].speedY = 100;
                            soldierUnits[reuse].accelY = 0;
                            soldierUnits[reuse].controller.veteran = false;
                            soldierUnits[reuse].accelX = 5;
                            if (soldierUnits[reuse].healthMarker != null) {
                                soldierUnits[reuse].healthMarker.g(0.0f);
                                soldierUnits[reuse].healthMarker.h(1.0f);
                                soldierUnits[reuse].healthMarker.i(0.0f);
                            }
                            soldierUnits[reuse].b(1.0f, 1.0f, 1.0f, 1.0f);
                            soldierUnits[reuse].moveOrdered = false;
                            soldierUnits[reuse].controller.holding = false;
                            soldierUnits[reuse].controller.guarding = false;
                            soldierUnits[reuse].controller.guardActive = false;
                            soldierUnits[reuse].controller.guardTargetId = -1;
                            soldierUnits[reuse].controller.pursuing = false;
                            soldierUnits[reuse].controller.pursuitActive = false;
                            soldierUnits[reuse].controller.lastCellX = -1;
                            soldierUnits[reuse].controller.lastCellY = -1;
                            soldierUnits[reuse].controller.cellChanged = false;
                            soldierUnits[reuse].c(spriteWidth);
                            soldierUnits[reuse].d(spriteHeight);
                            soldierUnits[reuse].controller.targetId = -1;
                            soldierUnits[reuse].controller.targetSide = -1;
                            soldierUnits[reuse].controller.targetLocked = false;
                            soldierUnits[reuse].controller.lastTargetId = -1;
                            soldierUnits[reuse].controller.nearbyCount = 0;
                            soldierUnits[reuse].healthMarker.bE = true;
                            soldierUnits[reuse].xpMarker.bE = true;
                            soldierUnits[reuse].healthBar.active = true;
                            soldierUnits[reuse].healthBar.bE = false;
                            soldierUnits[reuse].healthBar.flashing = false;
                            soldierUnits[reuse].healthBar.g(0.0f);
                            soldierUnits[reuse].healthBar.h(1.0f);
                            soldierUnits[reuse].healthBar.i(1.0f);
                            soldierUnits[reuse].healthBar.bB = 0.8f;
                            configureUnit(soldierUnits[reuse], recruitKind);
                            soldierUnits[reuse].controller.setMode(0);
                            soldierUnits[reuse].controller.lastActionTime = GameScene.previousTime;
                            soldierUnits[reuse].a(soldierUnits[reuse].idleDown);
                            soldierUnits[reuse].a(soldierUnits[reuse].idleFrames - 1, (long) soldierUnits[reuse].animationDelay, false);
                            soldierUnits[reuse].k();
                            break;
                        }
                    }
                }
                // Units are placed 40 apart on x. After the ninth, index 8, the row moves 60 on y
                // and returns to the start. Example: three recruits land at rowStartX, +40 and
                // +80.
                spawnX += 40.0f;
                if (recruit == 8) {
                    spawnY += 60.0f;
                    spawnX = rowStartX;
                }
            }
            // The cleric counter raised by configureUnit grants achievement 20 once eight clerics
            // have been recruited.
            if (SpritePool.gridOffset >= 8) {
                MainActivity.requestAchievement(20);
            }
            Hud.refreshDigits();
        } else {
            // The opposing side pays from Difficulty.maxHeight. With heroSelected, it is 20 per
            // unit, with the count cut so clericCount stays at most 32; otherwise a single unit
            // costs 20. maxHeight is floored at 0 afterwards.
            if (heroSelected) {
                if (clericCount + count > 32) {
                    count = 32 - clericCount;
                }
                int cost = count * 20;
                Difficulty.maxHeight -= cost;
                clericCount += count;
            } else {
                count = 1;
                Difficulty.maxHeight -= 20;
                clericCount++;
            }
            if (Difficulty.maxHeight < 0) {
                Difficulty.maxHeight = 0;
            }
            // Opposing units always spawn around level unit 3, without the 10-pixel shift used for
            // player clerics.
            LinkedSprite unit2 = LevelBuilder.getUnit(3);
            float baseX = unit2.a();
            float spawnY = unit2.b() + 250.0f;
            float spawnX;
            float rowStartX = spawnX = baseX - 200.0f;
            for (int recruit = 0; recruit < count; recruit++) {
                boolean placed = false;
                int slot = 0;
                while (slot < 32) {
                    if (clericUnits[slot].alive && (clericUnits[slot].bF || clericUnits[slot].controller.mode != 3 || clericUnits[slot].bH)) {
                        slot++;
                        continue;
                    }
                    clericUnits[slot].bI = spawnX;
                    clericUnits[slot].bJ = spawnY;
                    clericUnits[slot].gridX = unit2.gridX;
                    clericUnits[slot].gridY = unit2.gridY;
                    // The idle pose is started here with the old textures and again after
                    // configureCleric. The second call uses the textures and frame count
                    // configureCleric has just installed.
                    clericUnits[slot].controller.setMode(0);
                    clericUnits[slot].controller.lastActionTime = GameScene.previousTime;
                    clericUnits[slot].a(clericUnits[slot].idleDown);
                    clericUnits[slot].a(clericUnits[slot].idleFrames - 1, (long) clericUnits[slot].animationDelay, false);
                    clericUnits[slot].speedX = 100;
                    clericUnits[slot].speedY = 100;
                    clericUnits[slot].accelY = 0;
                    clericUnits[slot].controller.veteran = false;
                    clericUnits[slot].accelX = 5;
                    clericUnits[slot].b(1.0f, 1.0f, 1.0f, 1.0f);
                    clericUnits[slot].moveOrdered = false;
                    clericUnits[slot].controller.holding = false;
                    clericUnits[slot].controller.guarding = false;
                    clericUnits[slot].controller.guardActive = false;
                    clericUnits[slot].controller.guardTargetId = -1;
                    clericUnits[slot].controller.pursuing = false;
                    clericUnits[slot].controller.pursuitActive = false;
                    clericUnits[slot].controller.lastCellX = -1;
                    clericUnits[slot].controller.lastCellY = -1;
                    clericUnits[slot].controller.cellChanged = false;
                    // Width and height are base plus 4 when variantB is 1, 2 or 3. configureCleric
                    // then resizes archers to the base size and clerics to base plus 4, so this
                    // size only lasts for kind 0.
                    int width = spriteWidth;
                    int height = spriteHeight;
                    if (MainActivity.variantB == 1) {
                        width += 4;
                        height += 4;
                    }
                    if (MainActivity.variantB == 2) {
                        width += 4;
                        height += 4;
                    }
                    if (MainActivity.variantB == 3) {
                        width += 4;
                        height += 4;
                    }
                    clericUnits[slot].c(width);
                    clericUnits[slot].d(height);
                    clericUnits[slot].controller.targetId = -1;
                    clericUnits[slot].controller.targetSide = -1;
                    clericUnits[slot].controller.targetLocked = false;
                    clericUnits[slot].controller.lastTargetId = -1;
                    clericUnits[slot].controller.nearbyCount = 0;
                    // Path state is cleared for opposing units, in addition to the fields cleared
                    // for player units.
                    clericUnits[slot].pathStart = -1;
                    clericUnits[slot].pathEnd = -1;
                    clericUnits[slot].pathStep = -1;
                    clericUnits[slot].controller.path = null;
                    clericUnits[slot].controller.pathIndex = -1;
                    clericUnits[slot].controller.pathTargetX = -1;
                    clericUnits[slot].controller.pathTargetY = -1;
                    configureCleric(clericUnits[slot], recruitKind);
                    // Difficulty adjusts speed after configureCleric, so it applies to the kind's
                    // own speed: difficulty 0 takes 30 away and 2 adds 20. A soldier at 100
                    // becomes 70 or 120; an archer at 80 becomes 50 or 100.
                    if (MainActivity.difficulty == 0) {
                        clericUnits[slot].speedX -= 30;
                        clericUnits[slot].speedY -= 30;
                    } else if (MainActivity.difficulty == 2) {
                        clericUnits[slot].speedX += 20;
                        clericUnits[slot].speedY += 20;
                    }
                    clericUnits[slot].controller.setMode(0);
                    clericUnits[slot].controller.lastActionTime = GameScene.previousTime;
                    clericUnits[slot].a(clericUnits[slot].idleDown);
                    clericUnits[slot].a(clericUnits[slot].idleFrames - 1, (long) clericUnits[slot].animationDelay, false);
                    clericUnits[slot].k();
                    placed = true;
                    break;
                }
                if (!placed) {
                    for (int reuse = 0; reuse < 32; reuse++) {
                        if (clericUnits[reuse].controller.mode == 3 && !clericUnits[reuse].bH) {
                            clericUnits[reuse].bI = spawnX;
                            clericUnits[reuse].bJ = spawnY;
                            clericUnits[reuse].gridX = unit2.gridX;
                            clericUnits[reuse].gridY = unit2.gridY;
                            clericUnits[reuse].controller.setMode(0);
                            clericUnits[reuse].controller.lastActionTime = GameScene.previousTime;
                            clericUnits[reuse].a(clericUnits[reuse].idleDown);
                            clericUnits[reuse].a(clericUnits[reuse].idleFrames - 1, (long) clericUnits[reuse].animationDelay, false);
                            clericUnits[reuse].speedX = 100;
                            clericUnits[reuse].speedY = 100;
                            clericUnits[reuse].accelY = 0;
                            clericUnits[reuse].controller.veteran = false;
                            clericUnits[reuse].accelX = 5;
                            clericUnits[reuse].b(1.0f, 1.0f, 1.0f, 1.0f);
                            clericUnits[reuse].moveOrdered = false;
                            clericUnits[reuse].controller.holding = false;
                            clericUnits[reuse].controller.guarding = false;
                            clericUnits[reuse].controller.guardActive = false;
                            clericUnits[reuse].controller.guardTargetId = -1;
                            clericUnits[reuse].controller.pursuing = false;
                            clericUnits[reuse].controller.pursuitActive = false;
                            clericUnits[reuse].controller.lastCellX = -1;
                            clericUnits[reuse].controller.lastCellY = -1;
                            clericUnits[reuse].controller.cellChanged = false;
                            int width = spriteWidth;
                            int height = spriteHeight;
                            if (MainActivity.variantB == 1) {
                                width += 4;
                                height += 4;
                            }
                            if (MainActivity.variantB == 2) {
                                width += 4;
                                height += 4;
                            }
                            if (MainActivity.variantB == 3) {
                                width += 4;
                                height += 4;
                            }
                            clericUnits[reuse].c(width);
                            clericUnits[reuse].d(height);
                            clericUnits[reuse].controller.targetId = -1;
                            clericUnits[reuse].controller.targetSide = -1;
                            clericUnits[reuse].controller.targetLocked = false;
                            clericUnits[reuse].controller.lastTargetId = -1;
                            clericUnits[reuse].controller.nearbyCount = 0;
                            clericUnits[reuse].pathStart = -1;
                            clericUnits[reuse].pathEnd = -1;
                            clericUnits[reuse].pathStep = -1;
                            clericUnits[reuse].controller.path = null;
                            clericUnits[reuse].controller.pathIndex = -1;
                            clericUnits[reuse].controller.pathTargetX = -1;
                            clericUnits[reuse].controller.pathTargetY = -1;
                            configureCleric(clericUnits[reuse], recruitKind);
                            if (MainActivity.difficulty == 0) {
                                clericUnits[reuse].speedX -= 30;
                                clericUnits[reuse].speedY -= 30;
                            } else if (MainActivity.difficulty == 2) {
                                clericUnits[reuse].speedX += 20;
                                clericUnits[reuse].speedY += 20;
                            }
                            clericUnits[reuse].controller.setMode(0);
                            clericUnits[reuse].controller.lastActionTime = GameScene.previousTime;
                            clericUnits[reuse].a(clericUnits[reuse].idleDown);
                            clericUnits[reuse].a(clericUnits[reuse].idleFrames - 1, (long) clericUnits[reuse].animationDelay, false);
                            clericUnits[reuse].k();
                            break;
                        }
                    }
                }
                spawnX += 40.0f;
                if (recruit == 8) {
                    spawnY += 60.0f;
                    spawnX = rowStartX;
                }
            }
        }
        // For player recruits, a sound plays when autoSaveEnabled, and a message is chosen by
        // heroSelected and count. Achievement 5 is requested for soldiers or archers and 6 for a
        // cleric.
        if (forPlayer && MainActivity.autoSaveEnabled) {
            SoundEffect sound = SoundBank.heroRecruited.obtain();
            if (sound != null) {
                sound.play(0.4f);
            }
        }
        if (forPlayer) {
            if (heroSelected) {
                if (count > 1) {
                    GameScene.tryShowMessage("You recruited new soldiers!");
                } else {
                    GameScene.tryShowMessage("You recruited a new soldier!");
                }
                MainActivity.requestAchievement(5);
            } else {
                GameScene.tryShowMessage("You recruited a new cleric!");
                MainActivity.requestAchievement(6);
            }
        }
    }

    /**
     * Tests whether a tap at x,y hits the recruit building in level unit 0's cell and, unless
     * checkOnly, opens the matching dialog. Returns true for a hit; false when the game is paused,
     * unit 0 has bF false, or the tap misses. Past those first two checks it writes heroSelected
     * from the tap's x, even on a miss or with checkOnly.
     */
    public static boolean handleRecruitTouch(float x, float y, MainActivity mainActivity, boolean checkOnly) {
        boolean handled;
        if (GameScene.paused) {
            handled = false;
        } else {
            LinkedSprite linkedSprite = (LinkedSprite) LevelBuilder.units.get(0);
            // Unit 0 must have bF set before its building reacts to taps.
            if (!linkedSprite.bF) {
                handled = false;
            } else {
                heroSelected = true;
                // The tap is converted to coordinates local to unit 0's cell, whose origin is
                // gridX times 800 and gridY times 480.
                int originX = linkedSprite.gridX * 800;
                int originY = linkedSprite.gridY * 480;
                int localX = (int) x - originX;
                // The building spans local x 181 to 619 and y 81 to 329, with a gap from 291 to
                // 509 that does not count. Left of the gap recruits soldiers or archers; from 511
                // on, heroSelected is cleared and clerics are offered. x exactly 510 is outside
                // the gap but keeps heroSelected true. Example: cell 1,0 with a tap at 1000,200
                // gives local 200,200, the left part.
                boolean inBuilding = localX > 180 && localX < 620;
                boolean inGap;
                if (localX > 290 && localX < 510) {
                    inGap = true;
                } else {
                    if (localX > 510) {
                        heroSelected = false;
                    }
                    inGap = false;
                }
                int localY = (int) y - originY;
                if (inBuilding && (localY > 80 && localY < 330) && !inGap) {
                    // checkOnly reports the hit without sound or dialog; only heroSelected has
                    // been written.
                    if (checkOnly) {
                        handled = true;
                    } else {
                        if (MainActivity.optionsLoaded) {
                            SoundEffect sound = SoundBank.heroDialog.obtain();
                            if (sound != null) {
                                sound.play(0.7f);
                            }
                        }
                        boolean fullClerics;
                        boolean fullArmy;
                        // Left part: the army is full at 32 soldiers, and gold is short below 20.
                        // Right part: a full army at 32 soldiers is checked first, then a full
                        // group of clerics when gridOffset equals gridSize, and gold is short
                        // below 40. fullClerics is never true on the left.
                        if (heroSelected) {
                            if (soldierCount >= 32) {
                                fullClerics = false;
                                fullArmy = true;
                            } else {
                                fullClerics = false;
                                fullArmy = false;
                            }
                        } else if (soldierCount >= 32) {
                            fullClerics = false;
                            fullArmy = true;
                        } else if (SpritePool.gridOffset == SpritePool.gridSize) {
                            fullClerics = true;
                            fullArmy = false;
                        } else {
                            fullClerics = false;
                            fullArmy = false;
                        }
                        boolean noGold;
                        if (heroSelected) {
                            if (Difficulty.maxWidth < 20) {
                                noGold = true;
                            } else {
                                noGold = false;
                            }
                        } else if (Difficulty.maxWidth < 40) {
                            noGold = true;
                        } else {
                            noGold = false;
                        }
                        // A recruitable left tap first shows a chooser. Its Soldiers and Archers
                        // buttons dismiss it and open showRecruitDialog with kind 0 or 1.
                        if (heroSelected && !fullArmy && !noGold) {
                            View inflate = ((LayoutInflater) mainActivity.getApplicationContext()
                                    .getSystemService("layout_inflater"))
                                    .inflate(R.layout.herodialog, (ViewGroup) mainActivity.findViewById(R.id.layout_root));
                            ((TextView) inflate.findViewById(R.id.text)).setText("Recruit soldiers or archers?");
                            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                            builder.setView(inflate);
                            builder.setIcon(R.drawable.hero1);
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public final void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    GameScene.resumeGame();
                                }
                            });
                            if (heroSelected) {
                                builder.setTitle("Recruit units");
                            }
                            // The flags are copied to static fields because the anonymous button
                            // listeners read them when clicked, after this call has returned.
                            dialogActivity = mainActivity;
                            dialogFullArmy = fullArmy;
                            dialogFullClerics = fullClerics;
                            dialogNoGold = noGold;
                            builder.setPositiveButton("Soldiers", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // dismiss() does not fire the cancel listener, so the game
                                    // stays paused while the second dialog is built. That dialog
                                    // pauses again and resumes through its own cancel listener.
                                    dialog.dismiss();
                                    ArmyManager.showRecruitDialog(ArmyManager.dialogActivity, ArmyManager.dialogFullArmy,
                                            ArmyManager.dialogFullClerics, ArmyManager.dialogNoGold, 0);
                                }
                            });
                            builder.setNegativeButton("Archers", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ArmyManager.showRecruitDialog(ArmyManager.dialogActivity, ArmyManager.dialogFullArmy,
                                            ArmyManager.dialogFullClerics, ArmyManager.dialogNoGold, 1);
                                }
                            });
                            GameScene.pauseGame();
                            builder.create().show();
                            System.gc();
                        } else {
                            // Blocked cases pass kind -1 for an information dialog with only OK;
                            // an open offer on the right part passes kind 2.
                            showRecruitDialog(mainActivity, fullArmy, fullClerics, noGold, fullArmy || noGold ? -1 : 2);
                        }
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
     * Drops the scratch, selection and id arrays and releases both highlight sprites through o().
     * soldierUnits and clericUnits are final and stay filled. Until the constructor and initUnits
     * run again, methods that read the nulled arrays or highlights, such as updateSelection and
     * selectUnitsAt, cannot be used.
     */
    public static void releaseResources() {
        sortedIds = null;
        sortedDistances = null;
        orderA = null;
        orderB = null;
        clericHighlight.o();
        clericHighlight = null;
        soldierHighlight.o();
        soldierHighlight = null;
        selectedIds = null;
        queuedIds = null;
        queuedClericIds = null;
        soldierIds = null;
        clericIds = null;
        System.gc();
    }

    /**
     * Counterpart of configureUnit for clericUnits, installing the opposing side's soldier, archer
     * or cleric textures for kind 0, 1 or 2. Soldier frame counts partly depend on
     * MainActivity.variantB, and soldiers keep the size and speed the caller set. Archers are
     * resized to the base size with speed 80, and clerics to base plus 4 with speed 120. Any other
     * kind changes nothing.
     */
    private static void configureCleric(BoardScreen boardScreen, int kind) {
        if (kind == 0) {
            boardScreen.idleFrames = 9;
            boardScreen.idleLeftUp = GameTextures.enemySoldierIdleLeftUp;
            boardScreen.idleLeftDown = GameTextures.enemySoldierIdleLeftDown;
            boardScreen.idleRightUp = GameTextures.enemySoldierIdleRightUp;
            boardScreen.idleRightDown = GameTextures.enemySoldierIdleRightDown;
            boardScreen.idleLeft = GameTextures.enemySoldierIdleLeft;
            boardScreen.idleRight = GameTextures.enemySoldierIdleRight;
            boardScreen.idleDown = GameTextures.enemySoldierIdleDown;
            boardScreen.idleUp = GameTextures.enemySoldierIdleUp;
            boardScreen.walkFrames = 8;
            boardScreen.walkLeft = GameTextures.enemySoldierWalkLeft;
            boardScreen.walkRight = GameTextures.enemySoldierWalkRight;
            boardScreen.walkDown = GameTextures.enemySoldierWalkDown;
            boardScreen.walkUp = GameTextures.enemySoldierWalkUp;
            boardScreen.walkUpLeft = GameTextures.enemySoldierWalkUpLeft;
            boardScreen.walkDownLeft = GameTextures.enemySoldierWalkDownLeft;
            boardScreen.walkUpRight = GameTextures.enemySoldierWalkUpRight;
            boardScreen.walkDownRight = GameTextures.enemySoldierWalkDownRight;
            boardScreen.runFrames = 8;
            boardScreen.runLeft = GameTextures.enemySoldierRunLeft;
            boardScreen.runRight = GameTextures.enemySoldierRunRight;
            boardScreen.runDown = GameTextures.enemySoldierRunDown;
            boardScreen.runUp = GameTextures.enemySoldierRunUp;
            boardScreen.runUpLeft = GameTextures.enemySoldierRunUpLeft;
            boardScreen.runDownLeft = GameTextures.enemySoldierRunDownLeft;
            boardScreen.runUpRight = GameTextures.enemySoldierRunUpRight;
            boardScreen.runDownRight = GameTextures.enemySoldierRunDownRight;
            boardScreen.attackFrames = 13;
            // variantB 2 shortens the attack to 11 frames and sets the hit frame to 8.
            if (MainActivity.variantB == 2) {
                boardScreen.attackFrames = 11;
                boardScreen.controller.attackHitFrame = 8;
            }
            boardScreen.attackLeft = GameTextures.enemySoldierAttackLeft;
            boardScreen.attackRight = GameTextures.enemySoldierAttackRight;
            boardScreen.attackDown = GameTextures.enemySoldierAttackDown;
            boardScreen.attackUp = GameTextures.enemySoldierAttackUp;
            boardScreen.attackUpLeft = GameTextures.enemySoldierAttackUpLeft;
            boardScreen.attackDownLeft = GameTextures.enemySoldierAttackDownLeft;
            boardScreen.attackUpRight = GameTextures.enemySoldierAttackUpRight;
            boardScreen.attackDownRight = GameTextures.enemySoldierAttackDownRight;
            boardScreen.flinchFrames = 9;
            // Flinch uses 9 frames, 7 for variantB 1 and 8 for variantB 2. Death uses 9 frames, or
            // 11 for variantB 1 to 3.
            if (MainActivity.variantB == 1) {
                boardScreen.flinchFrames = 7;
            }
            if (MainActivity.variantB == 2) {
                boardScreen.flinchFrames = 8;
            }
            boardScreen.flinchLeft = GameTextures.enemySoldierFlinchLeft;
            boardScreen.flinchRight = GameTextures.enemySoldierFlinchRight;
            boardScreen.flinchDown = GameTextures.enemySoldierFlinchDown;
            boardScreen.flinchUp = GameTextures.enemySoldierFlinchUp;
            boardScreen.flinchUpLeft = GameTextures.enemySoldierFlinchUpLeft;
            boardScreen.flinchDownLeft = GameTextures.enemySoldierFlinchDownLeft;
            boardScreen.flinchUpRight = GameTextures.enemySoldierFlinchUpRight;
            boardScreen.flinchDownRight = GameTextures.enemySoldierFlinchDownRight;
            boardScreen.deadFrames = 9;
            if (MainActivity.variantB == 1) {
                boardScreen.deadFrames = 11;
            }
            if (MainActivity.variantB == 2) {
                boardScreen.deadFrames = 11;
            }
            if (MainActivity.variantB == 3) {
                boardScreen.deadFrames = 11;
            }
            boardScreen.deadLeft = GameTextures.enemySoldierDeadLeft;
            boardScreen.deadRight = GameTextures.enemySoldierDeadRight;
            boardScreen.deadDown = GameTextures.enemySoldierDeadDown;
            boardScreen.deadUp = GameTextures.enemySoldierDeadUp;
            boardScreen.deadUpLeft = GameTextures.enemySoldierDeadUpLeft;
            boardScreen.deadDownLeft = GameTextures.enemySoldierDeadDownLeft;
            boardScreen.deadUpRight = GameTextures.enemySoldierDeadUpRight;
            boardScreen.deadDownRight = GameTextures.enemySoldierDeadDownRight;
            boardScreen.debugMode = false;
            boardScreen.ranged = false;
        } else if (kind == 1) {
            boardScreen.idleFrames = 9;
            boardScreen.idleLeftUp = GameTextures.enemyArcherIdleLeftUp;
            boardScreen.idleLeftDown = GameTextures.enemyArcherIdleLeftDown;
            boardScreen.idleRightUp = GameTextures.enemyArcherIdleRightUp;
            boardScreen.idleRightDown = GameTextures.enemyArcherIdleRightDown;
            boardScreen.idleLeft = GameTextures.enemyArcherIdleLeft;
            boardScreen.idleRight = GameTextures.enemyArcherIdleRight;
            boardScreen.idleDown = GameTextures.enemyArcherIdleDown;
            boardScreen.idleUp = GameTextures.enemyArcherIdleUp;
            boardScreen.walkFrames = 8;
            boardScreen.walkLeft = GameTextures.enemyArcherWalkLeft;
            boardScreen.walkRight = GameTextures.enemyArcherWalkRight;
            boardScreen.walkDown = GameTextures.enemyArcherWalkDown;
            boardScreen.walkUp = GameTextures.enemyArcherWalkUp;
            boardScreen.walkUpLeft = GameTextures.enemyArcherWalkLeftUp;
            boardScreen.walkDownLeft = GameTextures.enemyArcherWalkLeftDown;
            boardScreen.walkUpRight = GameTextures.enemyArcherWalkRightUp;
            boardScreen.walkDownRight = GameTextures.enemyArcherWalkRightDown;
            boardScreen.runFrames = 8;
            boardScreen.runLeft = GameTextures.enemyArcherRunLeft;
            boardScreen.runRight = GameTextures.enemyArcherRunRight;
            boardScreen.runDown = GameTextures.enemyArcherRunDown;
            boardScreen.runUp = GameTextures.enemyArcherRunUp;
            boardScreen.runUpLeft = GameTextures.enemyArcherRunLeftUp;
            boardScreen.runDownLeft = GameTextures.enemyArcherRunLeftDown;
            boardScreen.runUpRight = GameTextures.enemyArcherRunRightUp;
            boardScreen.runDownRight = GameTextures.enemyArcherRunRightDown;
            boardScreen.attackFrames = 12;
            boardScreen.attackLeft = GameTextures.enemyArcherAttackLeft;
            boardScreen.attackRight = GameTextures.enemyArcherAttackRight;
            boardScreen.attackDown = GameTextures.enemyArcherAttackDown;
            boardScreen.attackUp = GameTextures.enemyArcherAttackUp;
            boardScreen.attackUpLeft = GameTextures.enemyArcherAttackLeftUp;
            boardScreen.attackDownLeft = GameTextures.enemyArcherAttackLeftDown;
            boardScreen.attackUpRight = GameTextures.enemyArcherAttackRightUp;
            boardScreen.attackDownRight = GameTextures.enemyArcherAttackRightDown;
            boardScreen.flinchFrames = 8;
            boardScreen.flinchLeft = GameTextures.enemyArcherFlinchLeft;
            boardScreen.flinchRight = GameTextures.enemyArcherFlinchRight;
            boardScreen.flinchDown = GameTextures.enemyArcherFlinchDown;
            boardScreen.flinchUp = GameTextures.enemyArcherFlinchUp;
            boardScreen.flinchUpLeft = GameTextures.enemyArcherFlinchLeftUp;
            boardScreen.flinchDownLeft = GameTextures.enemyArcherFlinchLeftDown;
            boardScreen.flinchUpRight = GameTextures.enemyArcherFlinchRightUp;
            boardScreen.flinchDownRight = GameTextures.enemyArcherFlinchRightDown;
            boardScreen.deadFrames = 13;
            boardScreen.deadLeft = GameTextures.enemyArcherDeadLeft;
            boardScreen.deadRight = GameTextures.enemyArcherDeadRight;
            boardScreen.deadDown = GameTextures.enemyArcherDeadDown;
            boardScreen.deadUp = GameTextures.enemyArcherDeadUp;
            boardScreen.deadUpLeft = GameTextures.enemyArcherDeadLeftUp;
            boardScreen.deadDownLeft = GameTextures.enemyArcherDeadLeftDown;
            boardScreen.deadUpRight = GameTextures.enemyArcherDeadRightUp;
            boardScreen.deadDownRight = GameTextures.enemyArcherDeadRightDown;
            boardScreen.c(spriteWidth);
            boardScreen.d(spriteHeight);
            boardScreen.speedX = 80;
            boardScreen.speedY = 80;
            boardScreen.debugMode = false;
            boardScreen.ranged = true;
        } else if (kind == 2) {
            boardScreen.idleFrames = 9;
            boardScreen.idleLeftUp = GameTextures.enemyClericIdleLeftUp;
            boardScreen.idleLeftDown = GameTextures.enemyClericIdleLeftDown;
            boardScreen.idleRightUp = GameTextures.enemyClericIdleRightUp;
            boardScreen.idleRightDown = GameTextures.enemyClericIdleRightDown;
            boardScreen.idleLeft = GameTextures.enemyClericIdleLeft;
            boardScreen.idleRight = GameTextures.enemyClericIdleRight;
            boardScreen.idleDown = GameTextures.enemyClericIdleDown;
            boardScreen.idleUp = GameTextures.enemyClericIdleUp;
            boardScreen.walkFrames = 8;
            boardScreen.walkLeft = GameTextures.enemyClericWalkLeft;
            boardScreen.walkRight = GameTextures.enemyClericWalkRight;
            boardScreen.walkDown = GameTextures.enemyClericWalkDown;
            boardScreen.walkUp = GameTextures.enemyClericWalkUp;
            boardScreen.walkUpLeft = GameTextures.enemyClericWalkUpLeft;
            boardScreen.walkDownLeft = GameTextures.enemyClericWalkDownLeft;
            boardScreen.walkUpRight = GameTextures.enemyClericWalkUpRight;
            boardScreen.walkDownRight = GameTextures.enemyClericWalkDownRight;
            boardScreen.runFrames = 8;
            boardScreen.runLeft = GameTextures.enemyClericRunLeft;
            boardScreen.runRight = GameTextures.enemyClericRunRight;
            boardScreen.runDown = GameTextures.enemyClericRunDown;
            boardScreen.runUp = GameTextures.enemyClericRunUp;
            boardScreen.runUpLeft = GameTextures.enemyClericRunLeftUp;
            boardScreen.runDownLeft = GameTextures.enemyClericRunLeftDown;
            boardScreen.runUpRight = GameTextures.enemyClericRunRightUp;
            boardScreen.runDownRight = GameTextures.enemyClericRunRightDown;
            boardScreen.attackFrames = 13;
            boardScreen.attackLeft = GameTextures.enemyClericAttackLeft;
            boardScreen.attackRight = GameTextures.enemyClericAttackRight;
            boardScreen.attackDown = GameTextures.enemyClericAttackDown;
            boardScreen.attackUp = GameTextures.enemyClericAttackUp;
            boardScreen.attackUpLeft = GameTextures.enemyClericAttackLeftUp;
            boardScreen.attackDownLeft = GameTextures.enemyClericAttackLeftDown;
            boardScreen.attackUpRight = GameTextures.enemyClericAttackRightUp;
            boardScreen.attackDownRight = GameTextures.enemyClericAttackRightDown;
            boardScreen.flinchFrames = 9;
            boardScreen.flinchLeft = GameTextures.enemyClericFlinchLeft;
            boardScreen.flinchRight = GameTextures.enemyClericFlinchRight;
            boardScreen.flinchDown = GameTextures.enemyClericFlinchDown;
            boardScreen.flinchUp = GameTextures.enemyClericFlinchUp;
            boardScreen.flinchUpLeft = GameTextures.enemyClericFlinchLeftUp;
            boardScreen.flinchDownLeft = GameTextures.enemyClericFlinchLeftDown;
            boardScreen.flinchUpRight = GameTextures.enemyClericFlinchRightUp;
            boardScreen.flinchDownRight = GameTextures.enemyClericFlinchRightDown;
            boardScreen.deadFrames = 13;
            boardScreen.deadLeft = GameTextures.enemyClericDeadLeft;
            boardScreen.deadRight = GameTextures.enemyClericDeadRight;
            boardScreen.deadDown = GameTextures.enemyClericDeadDown;
            boardScreen.deadUp = GameTextures.enemyClericDeadUp;
            boardScreen.deadUpLeft = GameTextures.enemyClericDeadLeftUp;
            boardScreen.deadDownLeft = GameTextures.enemyClericDeadLeftDown;
            boardScreen.deadUpRight = GameTextures.enemyClericDeadRightUp;
            boardScreen.deadDownRight = GameTextures.enemyClericDeadRightDown;
            boardScreen.castFrames = 13;
            boardScreen.castLeft = GameTextures.enemyClericCastLeft;
            boardScreen.castRight = GameTextures.enemyClericCastRight;
            boardScreen.castDown = GameTextures.enemyClericCastDown;
            boardScreen.castUp = GameTextures.enemyClericCastUp;
            boardScreen.castUpLeft = GameTextures.enemyClericCastLeftUp;
            boardScreen.castDownLeft = GameTextures.enemyClericCastLeftDown;
            boardScreen.castUpRight = GameTextures.enemyClericCastRightUp;
            boardScreen.castDownRight = GameTextures.enemyClericCastRightDown;
            boardScreen.c(spriteWidth + 4);
            boardScreen.d(spriteHeight + 4);
            boardScreen.speedX = 120;
            boardScreen.speedY = 120;
            boardScreen.debugMode = true;
            boardScreen.ranged = false;
            // Each opposing cleric raises SpritePool.gridStep, this side's counterpart of
            // gridOffset.
            SpritePool.gridStep++;
        }
    }

    /**
     * Calls l() on the last three sprites of both rosters, indices 32 to 34 with the default
     * unitCount. That is the same range initUnits treats as reserves and recruitUnits leaves out
     * of its slot search.
     */
    public static void hideReserveUnits() {
        int index = unitCount - 3;
        for (int i = 0; i < 3; i++) {
            soldierUnits[index].l();
            index++;
        }
        int enemyIndex = unitCount - 3;
        for (int i = 0; i < 3; i++) {
            clericUnits[enemyIndex].l();
            enemyIndex++;
        }
    }

    /**
     * Clears the dragging flag on every selected unit, so the next drag pass writes the selection
     * ring's bG again. Does nothing while hasSelection is false, and skips null sprites.
     */
    public static void clearDragFlags() {
        if (hasSelection) {
            for (int i = 0; i < selectedCount; i++) {
                BoardScreen sprite = SpritePool.getSprite(selectedIds[i]);
                if (sprite != null) {
                    sprite.dragging = false;
                }
            }
            for (int i = 0; i < queuedCount; i++) {
                BoardScreen sprite = SpritePool.getSprite(queuedIds[i]);
                if (sprite != null) {
                    sprite.dragging = false;
                }
            }
            for (int i = 0; i < queuedClerics; i++) {
                BoardScreen sprite = SpritePool.getSprite(queuedClericIds[i]);
                if (sprite != null) {
                    sprite.dragging = false;
                }
            }
        }
    }

    /**
     * Drops units whose lifeState is 3 from selectedIds and from tracked lists A and D, then
     * updates the HUD counters and tracking flags. queuedIds, queuedClericIds and tracked lists B,
     * C, E and F are not pruned here.
     */
    public static void pruneDeadUnits() {
        ArrayList sprites = SpritePool.sprites;
        if (hasSelection) {
            // Survivors are copied into a 48-slot buffer and back to the front of selectedIds. If
            // none survive, the count becomes 0.
            int[] kept = new int[48];
            int keptCount = 0;
            for (int i = 0; i < selectedCount; i++) {
                if (((BoardScreen) sprites.get(selectedIds[i])).lifeState != 3) {
                    kept[keptCount] = selectedIds[i];
                    keptCount++;
                }
            }
            if (keptCount > 0) {
                selectedCount = keptCount;
                for (int i = 0; i < selectedCount; i++) {
                    selectedIds[i] = kept[i];
                }
            } else {
                selectedCount = 0;
            }
            // The HUD is redrawn with the new counts, or cleared with hasSelection dropped when
            // all three lists are empty.
            if (selectedCount == 0 && queuedCount == 0 && queuedClerics == 0) {
                hasSelection = false;
                refreshSelectionHighlights(false);
            } else {
                refreshSelectionHighlights(true);
            }
        }
        // Tracked list A is filtered the same way, without needing hasSelection. Tracking stops,
        // with cacheWarmed at bB 0.5, once A, B and C are all empty.
        int[] kept = new int[48];
        int keptCount = 0;
        for (int i = 0; i < trackedCountA; i++) {
            if (((BoardScreen) sprites.get(trackedIdsA[i])).lifeState != 3) {
                kept[keptCount] = trackedIdsA[i];
                keptCount++;
            }
        }
        trackedCountA = keptCount;
        for (int i = 0; i < trackedCountA; i++) {
            trackedIdsA[i] = kept[i];
        }
        if (trackedCountA == 0 && trackedCountB == 0 && trackedCountC == 0) {
            trackingActive = false;
            Hud.cacheWarmed.bB = 0.5f;
        }
        // The buffer is reused for list D. Its earlier contents were already copied back, so
        // writing from slot 0 again loses nothing.
        int keptSecondary = 0;
        for (int i = 0; i < trackedCountD; i++) {
            if (((BoardScreen) sprites.get(trackedIdsD[i])).lifeState != 3) {
                kept[keptSecondary] = trackedIdsD[i];
                keptSecondary++;
            }
        }
        trackedCountD = keptSecondary;
        for (int i = 0; i < trackedCountD; i++) {
            trackedIdsD[i] = kept[i];
        }
        if (trackedCountD == 0 && trackedCountE == 0 && trackedCountF == 0) {
            trackingSecondary = false;
            Hud.trackingIcon.bB = 0.5f;
        }
    }

    /**
     * Creates both rosters of unitCount sprites in a fixed formation near level units 0 and 3.
     * Each sprite gets a role from its index, its id is recorded, and marker effects are added.
     * The last three on each side are marked as reserves, and the two highlight sprites are
     * created. Needs the constructor's arrays and must run before any per-frame method. Only
     * player sprites get health, xp and ring sprites, so the per-frame code null-checks them.
     */
    public final void initUnits() {
        LinkedSprite linkedSprite = LevelBuilder.getUnit(0);
        float baseX = linkedSprite.a();
        float baseY = linkedSprite.b();
        for (int i2 = 0; i2 < unitCount; i2++) {
            float x;
            float y;
            // Index bands set the base offset and row: 0-5 at x-270, y+195; 6-11 at x-545, y+235;
            // 12-17 at x-470, y+195; 18-23 at x-745, y+235; 24-27 at x-1415, y+275; the rest at
            // x-1215, y+275. Each index then adds 50 times itself on x. Example: index 7 lands at
            // base-545+350, that is base-195, at y base+235.
            if (i2 < 6) {
                x = baseX - 270.0f;
                y = 195.0f + baseY;
            } else if (i2 < 12) {
                x = baseX - 545.0f;
                y = 235.0f + baseY;
            } else if (i2 < 18) {
                x = baseX - 200.0f - 270.0f;
                y = 195.0f + baseY;
            } else if (i2 < 24) {
                x = baseX - 200.0f - 545.0f;
                y = 235.0f + baseY;
            } else if (i2 < 28) {
                x = baseX - 1415.0f;
                y = 275.0f + baseY;
            } else {
                x = baseX - 1215.0f;
                y = 275.0f + baseY;
            }
            float spawnX = x + i2 * 50;
            n texture = GameTextures.playerSoldierIdleRightDown;
            // Player roles by index: 0-5 and 12-17 are archers, 25, 27, 29 and 31 are clerics, and
            // the other 19 are soldiers. The start texture is chosen from the same index lists, so
            // the first frame matches the role.
            if (i2 == 0 || i2 == 1 || i2 == 2 || i2 == 3 || i2 == 4 || i2 == 5 || i2 == 12 || i2 == 13 || i2 == 14 || i2 == 15 || i2 == 16 || i2 == 17) {
                texture = GameTextures.playerArcherIdleRightDown;
            }
            n startTexture = (i2 == 25 || i2 == 27 || i2 == 29 || i2 == 31) ? GameTextures.playerClericIdleRightDown : texture;
            // Side 0 is passed for the player roster; the opposing loop passes 1.
            BoardScreen obtainSprite = SpritePool.obtainSprite(0, -1, spawnX, y, spriteWidth, spriteHeight, startTexture);
            // The controller is attached right after the sprite is obtained. Recruit resets and
            // the per-frame pass read sprite.controller without a null check.
            obtainSprite.controller = new UnitController(obtainSprite);
            if (i2 == 0 || i2 == 1 || i2 == 2 || i2 == 3 || i2 == 4 || i2 == 5 || i2 == 12 || i2 == 13 || i2 == 14 || i2 == 15 || i2 == 16 || i2 == 17) {
                obtainSprite.idleFrames = 9;
                obtainSprite.idleLeftUp = GameTextures.playerArcherIdleLeftUp;
                obtainSprite.idleLeftDown = GameTextures.playerArcherIdleLeftDown;
                obtainSprite.idleRightUp = GameTextures.playerArcherIdleRightUp;
                obtainSprite.idleRightDown = GameTextures.playerArcherIdleRightDown;
                obtainSprite.idleLeft = GameTextures.playerArcherIdleLeft;
                obtainSprite.idleRight = GameTextures.playerArcherIdleRight;
                obtainSprite.idleDown = GameTextures.playerArcherIdleDown;
                obtainSprite.idleUp = GameTextures.playerArcherIdleUp;
                obtainSprite.walkFrames = 8;
                obtainSprite.walkLeft = GameTextures.playerArcherWalkLeft;
                obtainSprite.walkRight = GameTextures.playerArcherWalkRight;
                obtainSprite.walkDown = GameTextures.playerArcherWalkDown;
                obtainSprite.walkUp = GameTextures.playerArcherWalkUp;
                obtainSprite.walkUpLeft = GameTextures.playerArcherWalkLeftUp;
                obtainSprite.walkDownLeft = GameTextures.playerArcherWalkLeftDown;
                obtainSprite.walkUpRight = GameTextures.playerArcherWalkRightUp;
                obtainSprite.walkDownRight = GameTextures.playerArcherWalkRightDown;
                obtainSprite.runFrames = 8;
                obtainSprite.runLeft = GameTextures.playerArcherRunLeft;
                obtainSprite.runRight = GameTextures.playerArcherRunRight;
                obtainSprite.runDown = GameTextures.playerArcherRunDown;
                obtainSprite.runUp = GameTextures.playerArcherRunUp;
                obtainSprite.runUpLeft = GameTextures.playerArcherRunLeftUp;
                obtainSprite.runDownLeft = GameTextures.playerArcherRunLeftDown;
                obtainSprite.runUpRight = GameTextures.playerArcherRunRightUp;
                obtainSprite.runDownRight = GameTextures.playerArcherRunRightDown;
                obtainSprite.attackFrames = 12;
                obtainSprite.attackLeft = GameTextures.playerArcherAttackLeft;
                obtainSprite.attackRight = GameTextures.playerArcherAttackRight;
                obtainSprite.attackDown = GameTextures.playerArcherAttackDown;
                obtainSprite.attackUp = GameTextures.playerArcherAttackUp;
                obtainSprite.attackUpLeft = GameTextures.playerArcherAttackLeftUp;
                obtainSprite.attackDownLeft = GameTextures.playerArcherAttackLeftDown;
                obtainSprite.attackUpRight = GameTextures.playerArcherAttackRightUp;
                obtainSprite.attackDownRight = GameTextures.playerArcherAttackRightDown;
                obtainSprite.flinchFrames = 8;
                obtainSprite.flinchLeft = GameTextures.playerArcherFlinchLeft;
                obtainSprite.flinchRight = GameTextures.playerArcherFlinchRight;
                obtainSprite.flinchDown = GameTextures.playerArcherFlinchDown;
                obtainSprite.flinchUp = GameTextures.playerArcherFlinchUp;
                obtainSprite.flinchUpLeft = GameTextures.playerArcherFlinchLeftUp;
                obtainSprite.flinchDownLeft = GameTextures.playerArcherFlinchLeftDown;
                obtainSprite.flinchUpRight = GameTextures.playerArcherFlinchRightUp;
                obtainSprite.flinchDownRight = GameTextures.playerArcherFlinchRightDown;
                obtainSprite.deadFrames = 13;
                obtainSprite.deadLeft = GameTextures.playerArcherDeadLeft;
                obtainSprite.deadRight = GameTextures.playerArcherDeadRight;
                obtainSprite.deadDown = GameTextures.playerArcherDeadDown;
                obtainSprite.deadUp = GameTextures.playerArcherDeadUp;
                obtainSprite.deadUpLeft = GameTextures.playerArcherDeadLeftUp;
                obtainSprite.deadDownLeft = GameTextures.playerArcherDeadLeftDown;
                obtainSprite.deadUpRight = GameTextures.playerArcherDeadRightUp;
                obtainSprite.deadDownRight = GameTextures.playerArcherDeadRightDown;
                // Starting player archers move at 70, below the 80 configureUnit gives recruited
                // archers. Soldiers start at 100 and clerics at 120.
                obtainSprite.speedX = 70;
                obtainSprite.speedY = 70;
                obtainSprite.ranged = true;
                obtainSprite.debugMode = false;
            } else if (i2 == 25 || i2 == 27 || i2 == 29 || i2 == 31) {
                obtainSprite.idleFrames = 9;
                obtainSprite.idleLeftUp = GameTextures.playerClericIdleLeftUp;
                obtainSprite.idleLeftDown = GameTextures.playerClericIdleLeftDown;
                obtainSprite.idleRightUp = GameTextures.playerClericIdleRightUp;
                obtainSprite.idleRightDown = GameTextures.playerClericIdleRightDown;
                obtainSprite.idleLeft = GameTextures.playerClericIdleLeft;
                obtainSprite.idleRight = GameTextures.playerClericIdleRight;
                obtainSprite.idleDown = GameTextures.playerClericIdleDown;
                obtainSprite.idleUp = GameTextures.playerClericIdleUp;
                obtainSprite.walkFrames = 8;
                obtainSprite.walkLeft = GameTextures.playerClericWalkLeft;
                obtainSprite.walkRight = GameTextures.playerClericWalkRight;
                obtainSprite.walkDown = GameTextures.playerClericWalkDown;
                obtainSprite.walkUp = GameTextures.playerClericWalkUp;
                obtainSprite.walkUpLeft = GameTextures.playerClericWalkUpLeft;
                obtainSprite.walkDownLeft = GameTextures.playerClericWalkDownLeft;
                obtainSprite.walkUpRight = GameTextures.playerClericWalkUpRight;
                obtainSprite.walkDownRight = GameTextures.playerClericWalkDownRight;
                obtainSprite.runFrames = 8;
                obtainSprite.runLeft = GameTextures.playerClericRunLeft;
                obtainSprite.runRight = GameTextures.playerClericRunRight;
                obtainSprite.runDown = GameTextures.playerClericRunDown;
                obtainSprite.runUp = GameTextures.playerClericRunUp;
                obtainSprite.runUpLeft = GameTextures.playerClericRunLeftUp;
                obtainSprite.runDownLeft = GameTextures.playerClericRunLeftDown;
                obtainSprite.runUpRight = GameTextures.playerClericRunRightUp;
                obtainSprite.runDownRight = GameTextures.playerClericRunRightDown;
                obtainSprite.attackFrames = 13;
                obtainSprite.attackLeft = GameTextures.playerClericAttackLeft;
                obtainSprite.attackRight = GameTextures.playerClericAttackRight;
                obtainSprite.attackDown = GameTextures.playerClericAttackDown;
                obtainSprite.attackUp = GameTextures.playerClericAttackUp;
                obtainSprite.attackUpLeft = GameTextures.playerClericAttackLeftUp;
                obtainSprite.attackDownLeft = GameTextures.playerClericAttackLeftDown;
                obtainSprite.attackUpRight = GameTextures.playerClericAttackRightUp;
                obtainSprite.attackDownRight = GameTextures.playerClericAttackRightDown;
                obtainSprite.flinchFrames = 9;
                obtainSprite.flinchLeft = GameTextures.playerClericFlinchLeft;
                obtainSprite.flinchRight = GameTextures.playerClericFlinchRight;
                obtainSprite.flinchDown = GameTextures.playerClericFlinchDown;
                obtainSprite.flinchUp = GameTextures.playerClericFlinchUp;
                obtainSprite.flinchUpLeft = GameTextures.playerClericFlinchLeftUp;
                obtainSprite.flinchDownLeft = GameTextures.playerClericFlinchLeftDown;
                obtainSprite.flinchUpRight = GameTextures.playerClericFlinchRightUp;
                obtainSprite.flinchDownRight = GameTextures.playerClericFlinchRightDown;
                obtainSprite.deadFrames = 13;
                obtainSprite.deadLeft = GameTextures.playerClericDeadLeft;
                obtainSprite.deadRight = GameTextures.playerClericDeadRight;
                obtainSprite.deadDown = GameTextures.playerClericDeadDown;
                obtainSprite.deadUp = GameTextures.playerClericDeadUp;
                obtainSprite.deadUpLeft = GameTextures.playerClericDeadLeftUp;
                obtainSprite.deadDownLeft = GameTextures.playerClericDeadLeftDown;
                obtainSprite.deadUpRight = GameTextures.playerClericDeadRightUp;
                obtainSprite.deadDownRight = GameTextures.playerClericDeadRightDown;
                obtainSprite.castFrames = 13;
                obtainSprite.castLeft = GameTextures.playerClericCastLeft;
                obtainSprite.castRight = GameTextures.playerClericCastRight;
                obtainSprite.castDown = GameTextures.playerClericCastDown;
                obtainSprite.castUp = GameTextures.playerClericCastUp;
                obtainSprite.castUpLeft = GameTextures.playerClericCastLeftUp;
                obtainSprite.castDownLeft = GameTextures.playerClericCastLeftDown;
                obtainSprite.castUpRight = GameTextures.playerClericCastRightUp;
                obtainSprite.castDownRight = GameTextures.playerClericCastRightDown;
                obtainSprite.c(spriteWidth + 4);
                obtainSprite.d(spriteHeight + 4);
                obtainSprite.footWidth = 22.0f;
                obtainSprite.footHeight = 15.0f;
                obtainSprite.speedX = 120;
                obtainSprite.speedY = 120;
                obtainSprite.ranged = false;
                obtainSprite.debugMode = true;
            } else {
                obtainSprite.idleFrames = 9;
                obtainSprite.idleLeftUp = GameTextures.playerSoldierIdleLeftUp;
                obtainSprite.idleLeftDown = GameTextures.playerSoldierIdleLeftDown;
                obtainSprite.idleRightUp = GameTextures.playerSoldierIdleRightUp;
                obtainSprite.idleRightDown = GameTextures.playerSoldierIdleRightDown;
                obtainSprite.idleLeft = GameTextures.playerSoldierIdleLeft;
                obtainSprite.idleRight = GameTextures.playerSoldierIdleRight;
                obtainSprite.idleDown = GameTextures.playerSoldierIdleDown;
                obtainSprite.idleUp = GameTextures.playerSoldierIdleUp;
                obtainSprite.walkFrames = 8;
                obtainSprite.walkLeft = GameTextures.playerSoldierWalkLeft;
                obtainSprite.walkRight = GameTextures.playerSoldierWalkRight;
                obtainSprite.walkDown = GameTextures.playerSoldierWalkDown;
                obtainSprite.walkUp = GameTextures.playerSoldierWalkUp;
                obtainSprite.walkUpLeft = GameTextures.playerSoldierWalkUpLeft;
                obtainSprite.walkDownLeft = GameTextures.playerSoldierWalkDownLeft;
                obtainSprite.walkUpRight = GameTextures.playerSoldierWalkUpRight;
                obtainSprite.walkDownRight = GameTextures.playerSoldierWalkDownRight;
                obtainSprite.runFrames = 8;
                obtainSprite.runLeft = GameTextures.playerSoldierRunLeft;
                obtainSprite.runRight = GameTextures.playerSoldierRunRight;
                obtainSprite.runDown = GameTextures.playerSoldierRunDown;
                obtainSprite.runUp = GameTextures.playerSoldierRunUp;
                obtainSprite.runUpLeft = GameTextures.playerSoldierRunUpLeft;
                obtainSprite.runDownLeft = GameTextures.playerSoldierRunDownLeft;
                obtainSprite.runUpRight = GameTextures.playerSoldierRunUpRight;
                obtainSprite.runDownRight = GameTextures.playerSoldierRunDownRight;
                obtainSprite.attackFrames = 13;
                obtainSprite.attackLeft = GameTextures.playerSoldierAttackLeft;
                obtainSprite.attackRight = GameTextures.playerSoldierAttackRight;
                obtainSprite.attackDown = GameTextures.playerSoldierAttackDown;
                obtainSprite.attackUp = GameTextures.playerSoldierAttackUp;
                obtainSprite.attackUpLeft = GameTextures.playerSoldierAttackUpLeft;
                obtainSprite.attackDownLeft = GameTextures.playerSoldierAttackDownLeft;
                obtainSprite.attackUpRight = GameTextures.playerSoldierAttackUpRight;
                obtainSprite.attackDownRight = GameTextures.playerSoldierAttackDownRight;
                obtainSprite.flinchFrames = 9;
                obtainSprite.flinchLeft = GameTextures.playerSoldierFlinchLeft;
                obtainSprite.flinchRight = GameTextures.playerSoldierFlinchRight;
                obtainSprite.flinchDown = GameTextures.playerSoldierFlinchDown;
                obtainSprite.flinchUp = GameTextures.playerSoldierFlinchUp;
                obtainSprite.flinchUpLeft = GameTextures.playerSoldierFlinchUpLeft;
                obtainSprite.flinchDownLeft = GameTextures.playerSoldierFlinchDownLeft;
                obtainSprite.flinchUpRight = GameTextures.playerSoldierFlinchUpRight;
                obtainSprite.flinchDownRight = GameTextures.playerSoldierFlinchDownRight;
                obtainSprite.deadFrames = 9;
                obtainSprite.deadLeft = GameTextures.playerSoldierDeadLeft;
                obtainSprite.deadRight = GameTextures.playerSoldierDeadRight;
                obtainSprite.deadDown = GameTextures.playerSoldierDeadDown;
                obtainSprite.deadUp = GameTextures.playerSoldierDeadUp;
                obtainSprite.deadUpLeft = GameTextures.playerSoldierDeadUpLeft;
                obtainSprite.deadDownLeft = GameTextures.playerSoldierDeadDownLeft;
                obtainSprite.deadUpRight = GameTextures.playerSoldierDeadUpRight;
                obtainSprite.deadDownRight = GameTextures.playerSoldierDeadDownRight;
                obtainSprite.speedX = 100;
                obtainSprite.speedY = 100;
                obtainSprite.ranged = false;
                obtainSprite.debugMode = false;
            }
            // The id is stored at the same index as the sprite in soldierUnits, which the drag
            // pass relies on.
            soldierIds[i2] = obtainSprite.id;
            // placeInCell puts every sprite of this roster in unit 0's grid cell, whatever its
            // pixel offset from the formation.
            obtainSprite.n();
            obtainSprite.placeInCell(linkedSprite.gridX, linkedSprite.gridY);
            // healthMarker is 24 by 24 on layer 5, with tint 0, 1, 0 and bB 0.7. xpMarker is 20 by
            // 20 on layer 5, with tint 1, 1, 1. Both start with bE true and active false.
            obtainSprite.healthMarker = new ControlSprite(24, 24);
            obtainSprite.healthMarker.a(GameTextures.healthIcon);
            obtainSprite.healthMarker.g(0.0f);
            obtainSprite.healthMarker.h(1.0f);
            obtainSprite.healthMarker.i(0.0f);
            obtainSprite.healthMarker.bB = 0.7f;
            obtainSprite.healthMarker.active = false;
            obtainSprite.healthMarker.bE = true;
            MainActivity.game.addSprite(5, obtainSprite.healthMarker);
            obtainSprite.xpMarker = new ControlSprite(20, 20);
            obtainSprite.xpMarker.a(GameTextures.xpIcon);
            obtainSprite.xpMarker.g(1.0f);
            obtainSprite.xpMarker.h(1.0f);
            obtainSprite.xpMarker.i(1.0f);
            obtainSprite.xpMarker.bB = 1.0f;
            obtainSprite.xpMarker.active = false;
            obtainSprite.xpMarker.bE = true;
            MainActivity.game.addSprite(5, obtainSprite.xpMarker);
            // selectionRing is 72 by 72 on layer 3, with a two-frame 200 ms looping animation. Its
            // tint is white, or 0.5, 1, 1 for debugMode and 0.5, 1, 0.5 for ranged units.
            obtainSprite.selectionRing = new ControlSprite(72, 72);
            obtainSprite.selectionRing.a(GameTextures.selectionEffect);
            obtainSprite.selectionRing.g(1.0f);
            obtainSprite.selectionRing.h(1.0f);
            obtainSprite.selectionRing.i(1.0f);
            obtainSprite.selectionRing.bB = 0.9f;
            obtainSprite.selectionRing.active = false;
            obtainSprite.selectionRing.bE = true;
            MainActivity.game.addSprite(3, obtainSprite.selectionRing);
            obtainSprite.selectionRing.a(2, 200L, true);
            if (obtainSprite.debugMode) {
                obtainSprite.selectionRing.g(0.5f);
                obtainSprite.selectionRing.h(1.0f);
                obtainSprite.selectionRing.i(1.0f);
                obtainSprite.selectionRing.bB = 0.9f;
            }
            if (obtainSprite.ranged) {
                obtainSprite.selectionRing.g(0.5f);
                obtainSprite.selectionRing.h(1.0f);
                obtainSprite.selectionRing.i(0.5f);
                obtainSprite.selectionRing.bB = 0.9f;
            }
            // accelX 5, reach 4 and sightRange 8 are the same for every unit of both sides.
            obtainSprite.accelX = 5;
            obtainSprite.controller.reach = 4;
            obtainSprite.controller.sightRange = 8;
            soldierUnits[i2] = obtainSprite;
        }
        LinkedSprite linkedSprite2 = LevelBuilder.getUnit(3);
        float enemyBaseX = linkedSprite2.a();
        float enemyBaseY = linkedSprite2.b();
        for (int i3 = 0; i3 < unitCount; i3++) {
            float x;
            float y;
            if (i3 < 6) {
                x = enemyBaseX - 270.0f;
                y = 195.0f + enemyBaseY;
            } else if (i3 < 12) {
                x = enemyBaseX - 545.0f;
                y = 235.0f + enemyBaseY;
            } else if (i3 < 18) {
                x = enemyBaseX - 200.0f - 270.0f;
                y = 195.0f + enemyBaseY;
            } else if (i3 < 24) {
                x = enemyBaseX - 200.0f - 545.0f;
                y = 235.0f + enemyBaseY;
            } else if (i3 < 28) {
                x = enemyBaseX - 1415.0f;
                y = 275.0f + enemyBaseY;
            } else {
                x = enemyBaseX - 1215.0f;
                y = 275.0f + enemyBaseY;
            }
            float spawnX = x + i3 * 50;
            n texture = GameTextures.enemySoldierIdleRightDown;
            // Opposing roles by index: 1, 5, 9 and so on up to 29 are archers, 0, 4, 8 up to 28
            // are clerics, and the other 19 are soldiers, including all of 30 to 34.
            if (i3 == 1 || i3 == 5 || i3 == 9 || i3 == 13 || i3 == 17 || i3 == 21 || i3 == 25 || i3 == 29) {
                texture = GameTextures.enemyArcherIdleRightDown;
            }
            n startTexture = (i3 == 0 || i3 == 4 || i3 == 8 || i3 == 12 || i3 == 16 || i3 == 20 || i3 == 24 || i3 == 28) ? GameTextures.enemyClericIdleRightDown : texture;
            int width = spriteWidth;
            int height = spriteHeight;
            // Only opposing soldiers are created 4 pixels larger when variantB is 1, 2 or 3;
            // archers and clerics are sized by their own branch below.
            if (!(i3 == 1 || i3 == 5 || i3 == 9 || i3 == 13 || i3 == 17 || i3 == 21 || i3 == 25 || i3 == 29 || i3 == 0 || i3 == 4 || i3 == 8 || i3 == 12 || i3 == 16 || i3 == 20 || i3 == 24 || i3 == 28)) {
                if (MainActivity.variantB == 1) {
                    width += 4;
                    height += 4;
                }
                if (MainActivity.variantB == 2) {
                    width += 4;
                    height += 4;
                }
                if (MainActivity.variantB == 3) {
                    width += 4;
                    height += 4;
                }
            }
            BoardScreen obtainSprite2 = SpritePool.obtainSprite(1, -1, spawnX, y, width, height, startTexture);
            // The controller must exist before the role branch, because the soldier branch writes
            // controller.attackHitFrame when variantB is 2.
            obtainSprite2.controller = new UnitController(obtainSprite2);
            if (i3 == 1 || i3 == 5 || i3 == 9 || i3 == 13 || i3 == 17 || i3 == 21 || i3 == 25 || i3 == 29) {
                obtainSprite2.idleFrames = 9;
                obtainSprite2.idleLeftUp = GameTextures.enemyArcherIdleLeftUp;
                obtainSprite2.idleLeftDown = GameTextures.enemyArcherIdleLeftDown;
                obtainSprite2.idleRightUp = GameTextures.enemyArcherIdleRightUp;
                obtainSprite2.idleRightDown = GameTextures.enemyArcherIdleRightDown;
                obtainSprite2.idleLeft = GameTextures.enemyArcherIdleLeft;
                obtainSprite2.idleRight = GameTextures.enemyArcherIdleRight;
                obtainSprite2.idleDown = GameTextures.enemyArcherIdleDown;
                obtainSprite2.idleUp = GameTextures.enemyArcherIdleUp;
                obtainSprite2.walkFrames = 8;
                obtainSprite2.walkLeft = GameTextures.enemyArcherWalkLeft;
                obtainSprite2.walkRight = GameTextures.enemyArcherWalkRight;
                obtainSprite2.walkDown = GameTextures.enemyArcherWalkDown;
                obtainSprite2.walkUp = GameTextures.enemyArcherWalkUp;
                obtainSprite2.walkUpLeft = GameTextures.enemyArcherWalkLeftUp;
                obtainSprite2.walkDownLeft = GameTextures.enemyArcherWalkLeftDown;
                obtainSprite2.walkUpRight = GameTextures.enemyArcherWalkRightUp;
                obtainSprite2.walkDownRight = GameTextures.enemyArcherWalkRightDown;
                obtainSprite2.runFrames = 8;
                obtainSprite2.runLeft = GameTextures.enemyArcherRunLeft;
                obtainSprite2.runRight = GameTextures.enemyArcherRunRight;
                obtainSprite2.runDown = GameTextures.enemyArcherRunDown;
                obtainSprite2.runUp = GameTextures.enemyArcherRunUp;
                obtainSprite2.runUpLeft = GameTextures.enemyArcherRunLeftUp;
                obtainSprite2.runDownLeft = GameTextures.enemyArcherRunLeftDown;
                obtainSprite2.runUpRight = GameTextures.enemyArcherRunRightUp;
                obtainSprite2.runDownRight = GameTextures.enemyArcherRunRightDown;
                obtainSprite2.attackFrames = 12;
                obtainSprite2.attackLeft = GameTextures.enemyArcherAttackLeft;
                obtainSprite2.attackRight = GameTextures.enemyArcherAttackRight;
                obtainSprite2.attackDown = GameTextures.enemyArcherAttackDown;
                obtainSprite2.attackUp = GameTextures.enemyArcherAttackUp;
                obtainSprite2.attackUpLeft = GameTextures.enemyArcherAttackLeftUp;
                obtainSprite2.attackDownLeft = GameTextures.enemyArcherAttackLeftDown;
                obtainSprite2.attackUpRight = GameTextures.enemyArcherAttackRightUp;
                obtainSprite2.attackDownRight = GameTextures.enemyArcherAttackRightDown;
                obtainSprite2.flinchFrames = 8;
                obtainSprite2.flinchLeft = GameTextures.enemyArcherFlinchLeft;
                obtainSprite2.flinchRight = GameTextures.enemyArcherFlinchRight;
                obtainSprite2.flinchDown = GameTextures.enemyArcherFlinchDown;
                obtainSprite2.flinchUp = GameTextures.enemyArcherFlinchUp;
                obtainSprite2.flinchUpLeft = GameTextures.enemyArcherFlinchLeftUp;
                obtainSprite2.flinchDownLeft = GameTextures.enemyArcherFlinchLeftDown;
                obtainSprite2.flinchUpRight = GameTextures.enemyArcherFlinchRightUp;
                obtainSprite2.flinchDownRight = GameTextures.enemyArcherFlinchRightDown;
                obtainSprite2.deadFrames = 13;
                obtainSprite2.deadLeft = GameTextures.enemyArcherDeadLeft;
                obtainSprite2.deadRight = GameTextures.enemyArcherDeadRight;
                obtainSprite2.deadDown = GameTextures.enemyArcherDeadDown;
                obtainSprite2.deadUp = GameTextures.enemyArcherDeadUp;
                obtainSprite2.deadUpLeft = GameTextures.enemyArcherDeadLeftUp;
                obtainSprite2.deadDownLeft = GameTextures.enemyArcherDeadLeftDown;
                obtainSprite2.deadUpRight = GameTextures.enemyArcherDeadRightUp;
                obtainSprite2.deadDownRight = GameTextures.enemyArcherDeadRightDown;
                obtainSprite2.c(spriteWidth);
                obtainSprite2.d(spriteHeight);
                obtainSprite2.speedX = 80;
                obtainSprite2.speedY = 80;
                obtainSprite2.ranged = true;
                obtainSprite2.debugMode = false;
            } else if (i3 == 0 || i3 == 4 || i3 == 8 || i3 == 12 || i3 == 16 || i3 == 20 || i3 == 24 || i3 == 28) {
                obtainSprite2.idleFrames = 9;
                obtainSprite2.idleLeftUp = GameTextures.enemyClericIdleLeftUp;
                obtainSprite2.idleLeftDown = GameTextures.enemyClericIdleLeftDown;
                obtainSprite2.idleRightUp = GameTextures.enemyClericIdleRightUp;
                obtainSprite2.idleRightDown = GameTextures.enemyClericIdleRightDown;
                obtainSprite2.idleLeft = GameTextures.enemyClericIdleLeft;
                obtainSprite2.idleRight = GameTextures.enemyClericIdleRight;
                obtainSprite2.idleDown = GameTextures.enemyClericIdleDown;
                obtainSprite2.idleUp = GameTextures.enemyClericIdleUp;
                obtainSprite2.walkFrames = 8;
                obtainSprite2.walkLeft = GameTextures.enemyClericWalkLeft;
                obtainSprite2.walkRight = GameTextures.enemyClericWalkRight;
                obtainSprite2.walkDown = GameTextures.enemyClericWalkDown;
                obtainSprite2.walkUp = GameTextures.enemyClericWalkUp;
                obtainSprite2.walkUpLeft = GameTextures.enemyClericWalkUpLeft;
                obtainSprite2.walkDownLeft = GameTextures.enemyClericWalkDownLeft;
                obtainSprite2.walkUpRight = GameTextures.enemyClericWalkUpRight;
                obtainSprite2.walkDownRight = GameTextures.enemyClericWalkDownRight;
                obtainSprite2.runFrames = 8;
                obtainSprite2.runLeft = GameTextures.enemyClericRunLeft;
                obtainSprite2.runRight = GameTextures.enemyClericRunRight;
                obtainSprite2.runDown = GameTextures.enemyClericRunDown;
                obtainSprite2.runUp = GameTextures.enemyClericRunUp;
                obtainSprite2.runUpLeft = GameTextures.enemyClericRunLeftUp;
                obtainSprite2.runDownLeft = GameTextures.enemyClericRunLeftDown;
                obtainSprite2.runUpRight = GameTextures.enemyClericRunRightUp;
                obtainSprite2.runDownRight = GameTextures.enemyClericRunRightDown;
                obtainSprite2.attackFrames = 13;
                obtainSprite2.attackLeft = GameTextures.enemyClericAttackLeft;
                obtainSprite2.attackRight = GameTextures.enemyClericAttackRight;
                obtainSprite2.attackDown = GameTextures.enemyClericAttackDown;
                obtainSprite2.attackUp = GameTextures.enemyClericAttackUp;
                obtainSprite2.attackUpLeft = GameTextures.enemyClericAttackLeftUp;
                obtainSprite2.attackDownLeft = GameTextures.enemyClericAttackLeftDown;
                obtainSprite2.attackUpRight = GameTextures.enemyClericAttackRightUp;
                obtainSprite2.attackDownRight = GameTextures.enemyClericAttackRightDown;
                obtainSprite2.flinchFrames = 9;
                obtainSprite2.flinchLeft = GameTextures.enemyClericFlinchLeft;
                obtainSprite2.flinchRight = GameTextures.enemyClericFlinchRight;
                obtainSprite2.flinchDown = GameTextures.enemyClericFlinchDown;
                obtainSprite2.flinchUp = GameTextures.enemyClericFlinchUp;
                obtainSprite2.flinchUpLeft = GameTextures.enemyClericFlinchLeftUp;
                obtainSprite2.flinchDownLeft = GameTextures.enemyClericFlinchLeftDown;
                obtainSprite2.flinchUpRight = GameTextures.enemyClericFlinchRightUp;
                obtainSprite2.flinchDownRight = GameTextures.enemyClericFlinchRightDown;
                obtainSprite2.deadFrames = 13;
                obtainSprite2.deadLeft = GameTextures.enemyClericDeadLeft;
                obtainSprite2.deadRight = GameTextures.enemyClericDeadRight;
                obtainSprite2.deadDown = GameTextures.enemyClericDeadDown;
                obtainSprite2.deadUp = GameTextures.enemyClericDeadUp;
                obtainSprite2.deadUpLeft = GameTextures.enemyClericDeadLeftUp;
                obtainSprite2.deadDownLeft = GameTextures.enemyClericDeadLeftDown;
                obtainSprite2.deadUpRight = GameTextures.enemyClericDeadRightUp;
                obtainSprite2.deadDownRight = GameTextures.enemyClericDeadRightDown;
                obtainSprite2.castFrames = 13;
                obtainSprite2.castLeft = GameTextures.enemyClericCastLeft;
                obtainSprite2.castRight = GameTextures.enemyClericCastRight;
                obtainSprite2.castDown = GameTextures.enemyClericCastDown;
                obtainSprite2.castUp = GameTextures.enemyClericCastUp;
                obtainSprite2.castUpLeft = GameTextures.enemyClericCastLeftUp;
                obtainSprite2.castDownLeft = GameTextures.enemyClericCastLeftDown;
                obtainSprite2.castUpRight = GameTextures.enemyClericCastRightUp;
                obtainSprite2.castDownRight = GameTextures.enemyClericCastRightDown;
                obtainSprite2.c(spriteWidth + 4);
                obtainSprite2.d(spriteHeight + 4);
                obtainSprite2.speedX = 120;
                obtainSprite2.speedY = 120;
                obtainSprite2.ranged = false;
                obtainSprite2.debugMode = true;
            } else {
                obtainSprite2.idleFrames = 9;
                obtainSprite2.idleLeftUp = GameTextures.enemySoldierIdleLeftUp;
                obtainSprite2.idleLeftDown = GameTextures.enemySoldierIdleLeftDown;
                obtainSprite2.idleRightUp = GameTextures.enemySoldierIdleRightUp;
                obtainSprite2.idleRightDown = GameTextures.enemySoldierIdleRightDown;
                obtainSprite2.idleLeft = GameTextures.enemySoldierIdleLeft;
                obtainSprite2.idleRight = GameTextures.enemySoldierIdleRight;
                obtainSprite2.idleDown = GameTextures.enemySoldierIdleDown;
                obtainSprite2.idleUp = GameTextures.enemySoldierIdleUp;
                obtainSprite2.walkFrames = 8;
                obtainSprite2.walkLeft = GameTextures.enemySoldierWalkLeft;
                obtainSprite2.walkRight = GameTextures.enemySoldierWalkRight;
                obtainSprite2.walkDown = GameTextures.enemySoldierWalkDown;
                obtainSprite2.walkUp = GameTextures.enemySoldierWalkUp;
                obtainSprite2.walkUpLeft = GameTextures.enemySoldierWalkUpLeft;
                obtainSprite2.walkDownLeft = GameTextures.enemySoldierWalkDownLeft;
                obtainSprite2.walkUpRight = GameTextures.enemySoldierWalkUpRight;
                obtainSprite2.walkDownRight = GameTextures.enemySoldierWalkDownRight;
                obtainSprite2.runFrames = 8;
                obtainSprite2.runLeft = GameTextures.enemySoldierRunLeft;
                obtainSprite2.runRight = GameTextures.enemySoldierRunRight;
                obtainSprite2.runDown = GameTextures.enemySoldierRunDown;
                obtainSprite2.runUp = GameTextures.enemySoldierRunUp;
                obtainSprite2.runUpLeft = GameTextures.enemySoldierRunUpLeft;
                obtainSprite2.runDownLeft = GameTextures.enemySoldierRunDownLeft;
                obtainSprite2.runUpRight = GameTextures.enemySoldierRunUpRight;
                obtainSprite2.runDownRight = GameTextures.enemySoldierRunDownRight;
                obtainSprite2.attackFrames = 13;
                if (MainActivity.variantB == 2) {
                    obtainSprite2.attackFrames = 11;
                    obtainSprite2.controller.attackHitFrame = 8;
                }
                obtainSprite2.attackLeft = GameTextures.enemySoldierAttackLeft;
                obtainSprite2.attackRight = GameTextures.enemySoldierAttackRight;
                obtainSprite2.attackDown = GameTextures.enemySoldierAttackDown;
                obtainSprite2.attackUp = GameTextures.enemySoldierAttackUp;
                obtainSprite2.attackUpLeft = GameTextures.enemySoldierAttackUpLeft;
                obtainSprite2.attackDownLeft = GameTextures.enemySoldierAttackDownLeft;
                obtainSprite2.attackUpRight = GameTextures.enemySoldierAttackUpRight;
                obtainSprite2.attackDownRight = GameTextures.enemySoldierAttackDownRight;
                obtainSprite2.flinchFrames = 9;
                if (MainActivity.variantB == 1) {
                    obtainSprite2.flinchFrames = 7;
                }
                if (MainActivity.variantB == 2) {
                    obtainSprite2.flinchFrames = 8;
                }
                obtainSprite2.flinchLeft = GameTextures.enemySoldierFlinchLeft;
                obtainSprite2.flinchRight = GameTextures.enemySoldierFlinchRight;
                obtainSprite2.flinchDown = GameTextures.enemySoldierFlinchDown;
                obtainSprite2.flinchUp = GameTextures.enemySoldierFlinchUp;
                obtainSprite2.flinchUpLeft = GameTextures.enemySoldierFlinchUpLeft;
                obtainSprite2.flinchDownLeft = GameTextures.enemySoldierFlinchDownLeft;
                obtainSprite2.flinchUpRight = GameTextures.enemySoldierFlinchUpRight;
                obtainSprite2.flinchDownRight = GameTextures.enemySoldierFlinchDownRight;
                obtainSprite2.deadFrames = 9;
                if (MainActivity.variantB == 1) {
                    obtainSprite2.deadFrames = 11;
                }
                if (MainActivity.variantB == 2) {
                    obtainSprite2.deadFrames = 11;
                }
                if (MainActivity.variantB == 3) {
                    obtainSprite2.deadFrames = 11;
                }
                obtainSprite2.deadLeft = GameTextures.enemySoldierDeadLeft;
                obtainSprite2.deadRight = GameTextures.enemySoldierDeadRight;
                obtainSprite2.deadDown = GameTextures.enemySoldierDeadDown;
                obtainSprite2.deadUp = GameTextures.enemySoldierDeadUp;
                obtainSprite2.deadUpLeft = GameTextures.enemySoldierDeadUpLeft;
                obtainSprite2.deadDownLeft = GameTextures.enemySoldierDeadDownLeft;
                obtainSprite2.deadUpRight = GameTextures.enemySoldierDeadUpRight;
                obtainSprite2.deadDownRight = GameTextures.enemySoldierDeadDownRight;
                obtainSprite2.speedX = 100;
                obtainSprite2.speedY = 100;
                obtainSprite2.ranged = false;
                obtainSprite2.debugMode = false;
            }
            clericIds[i3] = obtainSprite2.id;
            obtainSprite2.n();
            // Every opposing sprite starts in unit 3's grid cell.
            obtainSprite2.placeInCell(linkedSprite2.gridX, linkedSprite2.gridY);
            obtainSprite2.accelX = 5;
            obtainSprite2.controller.reach = 4;
            obtainSprite2.controller.sightRange = 8;
            clericUnits[i3] = obtainSprite2;
            // Difficulty changes speed after the role branch, as in recruitUnits: difficulty 0
            // takes 30 off and 2 adds 20.
            if (MainActivity.difficulty == 0) {
                clericUnits[i3].speedX -= 30;
                clericUnits[i3].speedY -= 30;
            } else if (MainActivity.difficulty == 2) {
                clericUnits[i3].speedX += 20;
                clericUnits[i3].speedY += 20;
            }
        }
        // the last three units of each side start out as hidden reserves
        int reserveStart = unitCount - 3;
        // The counts are first set to the full roster, so the two loops add marker effects for
        // every sprite, reserves included. They are then lowered to unitCount - 3, which
        // recruiting treats as the army size.
        soldierCount = unitCount;
        clericCount = unitCount;
        for (int i7 = 0; i7 < clericCount; i7++) {
            BoardScreen sprite = SpritePool.getSprite(clericIds[i7]);
            // Opposing sprites get marker colour 1, 0, 0 and player sprites 0, 1, 1, both with
            // size 3 and alpha 0.8, before EffectManager.addEffect registers them.
            sprite.markerRed = 1.0f;
            sprite.markerGreen = 0.0f;
            sprite.markerBlue = 0.0f;
            sprite.markerSize = 3;
            sprite.markerAlpha = 0.8f;
            EffectManager.addEffect(sprite, true, true, false);
            // Reserve sprites, the last three of the roster, get l() on their health bar.
            if (i7 >= reserveStart) {
                sprite.healthBar.l();
            }
        }
        for (int i8 = 0; i8 < soldierCount; i8++) {
            BoardScreen sprite2 = SpritePool.getSprite(soldierIds[i8]);
            sprite2.markerRed = 0.0f;
            sprite2.markerGreen = 1.0f;
            sprite2.markerBlue = 1.0f;
            sprite2.markerSize = 3;
            sprite2.markerAlpha = 0.8f;
            EffectManager.addEffect(sprite2, true, true, false);
            if (i8 >= reserveStart) {
                sprite2.healthBar.l();
            }
        }
        soldierCount = unitCount - 3;
        clericCount = unitCount - 3;
        (soldierHighlight = new ControlSprite(GameTextures.selectionIcon.f(), GameTextures.selectionIcon.g())).a(GameTextures.selectionIcon);
        // The highlight sprites take their size from their textures, start with l() applied, and
        // are added to layer 3 of owner. selectUnitsAt and the fades in updateSelection expect
        // both to exist from here until releaseResources.
        soldierHighlight.bB = 0.4f;
        soldierHighlight.l();
        this.owner.addSprite(3, soldierHighlight);
        (clericHighlight = new ControlSprite(GameTextures.destinationIcon.f(), GameTextures.destinationIcon.g())).a(GameTextures.destinationIcon);
        clericHighlight.bB = 0.5f;
        clericHighlight.l();
        this.owner.addSprite(3, clericHighlight);
    }
}
