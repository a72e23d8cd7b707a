/*
 * Keeps a fixed set of 90 BoardScreen sprites registered with a GameScene and hands out one whose
 * visible flag is false, and separately restores a saved battle from LevelBuilder's readers into
 * ArmyManager's two unit arrays, the HUD and BattleAi. The constructor builds the pool and then
 * resets the grid statics. releaseAll tears down each sprite's controller and overlays and drops
 * the list. loadState reads one flat sequence of integers in a fixed order through either
 * saveBufferedReader or saveStreamReader, then sorts the visible clericUnits into the HUD's two
 * group arrays. The list and grid values are static, so getSprite and obtainSprite only work
 * between a construction and the next releaseAll.
 */
package com.game.core.board;

import com.android.storm.GameScene;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;
import com.game.core.army.ArmyManager;
import com.game.core.control.BattleAi;
import com.game.effect.EffectManager;
import com.game.effect.TrackingSprite;
import com.game.grid.LevelBuilder;
import com.game.hero.HeroRecruit;
import com.stickycoding.rokon.n;

import java.util.ArrayList;

/**
 * Its pool lives in static fields, so every instance shares one list and one set of grid values.
 * The instance itself keeps only the scene that initPool needs in order to register the sprites it
 * creates.
 */
public final class SpritePool
{
    private static int activeCount = 0;
    /**
     * Raw list of the BoardScreen objects created by initPool, in creation order, so index k holds
     * the sprite whose moveCount was set to k. Each construction replaces it, and releaseAll sets
     * it to null; until the next construction, getSprite and obtainSprite then throw
     * NullPointerException on it.
     */
    public static ArrayList sprites;
    /**
     * Set to 8 here and again by the constructor; unlike the two fields below, loadState never
     * reads a value into it.
     */
    public static int gridSize = 8;
    /**
     * Starts at 4 and is reset to 4 on construction, then overwritten by the second value of a
     * save in loadState, which stores whatever it reads without any range check.
     */
    public static int gridOffset = 4;
    /**
     * Starts at 8 and is reset to 8 on construction, then overwritten by the third value of a save
     * in loadState.
     */
    public static int gridStep = 8;
    /**
     * Scene that every pooled sprite is added to. initPool dereferences it, so it has to be
     * assigned before initPool runs, and releaseAll clears it together with the list.
     */
    private GameScene manager;

    /**
     * Builds a fresh pool of 90 disabled sprites on the given scene and restores the three grid
     * statics to their starting values. Because those statics are shared, a loadState call has to
     * come after this constructor, otherwise the reset below puts gridOffset and gridStep back to
     * 4 and 8.
     */
    public SpritePool(GameScene scene) {
        super();
        this.manager = scene;
        // initPool calls addSprite on this.manager, so the assignment above must come first;
        // passing a null scene throws NullPointerException on the first addSprite call.
        this.initPool();
        // The reset happens after the pool is built and overwrites any grid values a previous
        // loadState restored, which is why restoring must follow construction rather than precede
        // it.
        SpritePool.gridSize = 8;
        SpritePool.gridOffset = 4;
        SpritePool.gridStep = 8;
    }

    /**
     * Tears down every pooled sprite and then drops the pool. For each sprite it handles the drag
     * handle, the three overlays, the controller and finally clear(). Afterwards sprites and
     * manager are both null, so neither this instance nor the static accessors can be used until a
     * new SpritePool is built; calling releaseAll a second time throws on sprites.size().
     */
    public final void releaseAll() {
        int index;
        for(index = 0; index < SpritePool.sprites.size(); ++index) {
            BoardScreen sprite = (BoardScreen)SpritePool.sprites.get(index);
            // The drag handle hangs off the controller, so it is handled while controller is still
            // set. The controller itself is released and nulled further down; if that block ran
            // first, this check would fail and the handle would be skipped.
            if(sprite.controller != null) {
                if(sprite.controller.dragHandle != null) {
                    sprite.controller.dragHandle.c();
                    // Each reference is nulled right after its call, so the sprite stops holding
                    // the object and a later pass through this loop finds nothing left to handle.
                    sprite.controller.dragHandle = null;
                }
            }

            // The three overlays are handled one by one, each only when present, since a sprite
            // may carry any subset of them; an absent overlay is simply skipped.
            if(sprite.topOverlay != null) {
                sprite.topOverlay.o();
                sprite.topOverlay = null;
            }

            if(sprite.rightOverlay != null) {
                sprite.rightOverlay.o();
                sprite.rightOverlay = null;
            }

            if(sprite.leftOverlay != null) {
                sprite.leftOverlay.o();
                sprite.leftOverlay = null;
            }

            // Comes after the drag handle and all three overlays, so every part hanging off the
            // sprite has been handled before the controller reference is dropped.
            if(sprite.controller != null) {
                sprite.controller.release();
                sprite.controller = null;
            }

            // clear() runs for every sprite whatever parts it had, including a sprite that never
            // had a controller or any overlay.
            sprite.clear();
        }

        // The list object is emptied before the static reference is dropped, so any other code
        // still holding the same list object sees it empty rather than full of torn-down sprites.
        SpritePool.sprites.clear();
        SpritePool.sprites = null;
        this.manager = null;
        // Requests a garbage collection after all references are cut; the Java runtime is free to
        // ignore or delay that request.
        System.gc();
    }

    /**
     * Direct lookup by pool position, whether the sprite is in use or not. The index must lie in 0
     * to sprites.size() - 1, which is 0 to 89 after initPool, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public static BoardScreen getSprite(int index) {
        return (BoardScreen)SpritePool.sprites.get(index);
    }

    // Takes the first free sprite; when none is free the last one is returned unchanged.
    public static BoardScreen obtainSprite(int state, int selectedIndex, float x, float y, int gridX, int gridY, n texture) {
        // Keeps the last sprite examined, so if the scan ends with no free sprite it still refers
        // to the final list entry; with an empty list the loop never runs and null is returned.
        BoardScreen sprite = null;
        int index;
        for(index = 0; index < SpritePool.sprites.size(); ++index) {
            sprite = (BoardScreen)SpritePool.sprites.get(index);
            // The only test for a free sprite is a false visible flag. The scan is linear from
            // index 0, so lower-indexed free sprites are always reused first and a request may
            // check up to 90 entries.
            if(!sprite.visible) {
                // state and selectedIndex are stored exactly as passed, with no range check, so -1
                // or any other value reaches the sprite unchanged.
                sprite.state = state;
                sprite.selectedIndex = selectedIndex;

                // Position and grid cell are applied before enable(), so the sprite already
                // carries its new placement at the moment it is enabled.
                sprite.setPosition(x, y);
                sprite.setGridX(gridX);
                sprite.setGridY(gridY);

                // A null texture keeps whatever texture the sprite had from its previous use, so
                // callers that want a fresh look must pass one.
                if(texture != null) {
                    sprite.setTexture(texture);
                }

                sprite.enable();

                // Stops at the first match. Without the break the loop would go on to reconfigure
                // every free sprite with the same arguments and return the last one examined.
                break;
            }
        }
        // Example: with sprites 0 and 1 visible and sprite 2 invisible, sprite 2 is filled in,
        // enabled and returned; if all 90 are visible, sprite 89 comes back with none of the
        // arguments applied.
        return sprite;
    }

    /**
     * Reads a saved battle as a flat sequence of integers, one per read() call, in a fixed order:
     * count, gridOffset, gridStep, soldierCount, then count soldier records, then clericCount and
     * count records for clericUnits, eight HUD values and five BattleAi values. Both reader
     * branches parse the same layout, so any change in order must be made in both. Afterwards the
     * HUD groups are rebuilt from clericUnits.
     */
    public static void loadState(){
    	int count;
        int value;
        int index;
    	// Nothing is restored unless loadSavedGame is true and at least one of saveReader or
    	// saveStream is set. In this method those two are only tested; the actual reads go through
    	// saveBufferedReader or saveStreamReader chosen below. With the flag off, the regroup at
    	// the end is skipped too.
    	if(MainActivity.loadSavedGame != false && (LevelBuilder.saveReader != null || LevelBuilder.saveStream != null)) {
            // saveBufferedReader wins when both readers are set, and saveStreamReader is used only
            // when the buffered one is null. If both are null, no value is read, yet the regroup
            // at the end still runs on whatever the unit arrays already hold.
            if(LevelBuilder.saveBufferedReader != null) {
                // Every read of this branch sits in one try. An exception at any point ends the
                // restore right there: fields assigned before it keep their new values, everything
                // later keeps its old value, and control passes on to the regroup below.
                try {
                	// count drives both unit loops, so soldierUnits and clericUnits must each have
                	// at least count entries. A larger count throws ArrayIndexOutOfBoundsException
                	// at the first missing entry, which the catch swallows after the earlier units
                	// have been restored.
                	count = LevelBuilder.saveBufferedReader.read();
                    SpritePool.gridOffset = LevelBuilder.saveBufferedReader.read();
                    SpritePool.gridStep = LevelBuilder.saveBufferedReader.read();
                    // soldierCount is only stored here; the soldier loop below runs count times,
                    // not soldierCount times, so the two values need not agree.
                    ArmyManager.soldierCount = LevelBuilder.saveBufferedReader.read();
                    // Each soldier record is read in this order: type, state, selectedIndex,
                    // hoverIndex, homeCol, homeRow, gridX, gridY, speedX, speedY, accelY, target
                    // flag, status value, and only when the target flag is 1 a three-value target
                    // block of a flag, targetX and targetY.
                    for(index = 0; index < count; ++index) {
                        value = LevelBuilder.saveBufferedReader.read();
                        // The type picks the texture set and timer values. A value outside 0 to 2
                        // matches no case and leaves those fields as they were, but the rest of
                        // the record is still read, so later values stay in step.
                        switch(value) {
                            // debugMode and finished differ per type: the pair is false, false for
                            // type 0, true, false for type 1 and false, true for type 2, on both
                            // the soldier and the clericUnits side.
                            case 0: {
                                ArmyManager.soldierUnits[index].debugMode = false;
                                ArmyManager.soldierUnits[index].finished = false;
                                // touchY is 9 for every type on both sides, so it does not depend
                                // on which type was loaded.
                                ArmyManager.soldierUnits[index].touchY = 9;

                                // Slots 05 to 08 take the four diagonal idle textures and 01 to 04
                                // the straight ones, so slot numbers do not follow line order;
                                // when editing, match by slot number rather than by position in
                                // the block.
                                ArmyManager.soldierUnits[index].spriteSlot05 = GameTextures.playerSoldierIdleLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot06 = GameTextures.playerSoldierIdleLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot07 = GameTextures.playerSoldierIdleRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot08 = GameTextures.playerSoldierIdleRightDown;

                                ArmyManager.soldierUnits[index].spriteSlot01 = GameTextures.playerSoldierIdleLeft;
                                ArmyManager.soldierUnits[index].spriteSlot02 = GameTextures.playerSoldierIdleRight;
                                ArmyManager.soldierUnits[index].spriteSlot03 = GameTextures.playerSoldierIdleDown;
                                ArmyManager.soldierUnits[index].spriteSlot04 = GameTextures.playerSoldierIdleUp;
                                // slotCount, frameCounter, animTimer, pulseTimer and fadeTimer
                                // each come just before a group of eight slots. For soldier type 0
                                // they are 8, 8, 13, 9, 9; type 1 uses 8, 8, 13, 9, 13 and type 2
                                // uses 8, 8, 12, 8, 13.
                                ArmyManager.soldierUnits[index].slotCount = 8;

                                // The name-to-slot mapping is not the same in every case; for
                                // example slot 19 gets the RunDown texture here but RunUp in type
                                // 1, so each case has to be edited against its own list of texture
                                // names.
                                ArmyManager.soldierUnits[index].spriteSlot09 = GameTextures.playerSoldierWalkLeft;
                                ArmyManager.soldierUnits[index].spriteSlot10 = GameTextures.playerSoldierWalkRight;
                                ArmyManager.soldierUnits[index].spriteSlot11 = GameTextures.playerSoldierWalkDown;
                                ArmyManager.soldierUnits[index].spriteSlot12 = GameTextures.playerSoldierWalkUp;
                                ArmyManager.soldierUnits[index].spriteSlot13 = GameTextures.playerSoldierWalkUpLeft;
                                ArmyManager.soldierUnits[index].spriteSlot14 = GameTextures.playerSoldierWalkDownLeft;
                                ArmyManager.soldierUnits[index].spriteSlot15 = GameTextures.playerSoldierWalkUpRight;
                                ArmyManager.soldierUnits[index].spriteSlot16 = GameTextures.playerSoldierWalkDownRight;

                                // frameCounter precedes the run group and takes the value 8 in
                                // every type on both sides.
                                ArmyManager.soldierUnits[index].frameCounter = 8;
                                ArmyManager.soldierUnits[index].spriteSlot17 = GameTextures.playerSoldierRunLeft;
                                ArmyManager.soldierUnits[index].spriteSlot18 = GameTextures.playerSoldierRunRight;
                                ArmyManager.soldierUnits[index].spriteSlot19 = GameTextures.playerSoldierRunDown;
                                ArmyManager.soldierUnits[index].spriteSlot20 = GameTextures.playerSoldierRunUp;
                                ArmyManager.soldierUnits[index].spriteSlot21 = GameTextures.playerSoldierRunUpLeft;
                                ArmyManager.soldierUnits[index].spriteSlot22 = GameTextures.playerSoldierRunDownLeft;
                                ArmyManager.soldierUnits[index].spriteSlot23 = GameTextures.playerSoldierRunUpRight;
                                ArmyManager.soldierUnits[index].spriteSlot24 = GameTextures.playerSoldierRunDownRight;

                                // animTimer is 13 for soldier types 0 and 1 and 12 for type 2.
                                ArmyManager.soldierUnits[index].animTimer = 13;
                                ArmyManager.soldierUnits[index].spriteSlot25 = GameTextures.playerSoldierAttackLeft;
                                ArmyManager.soldierUnits[index].spriteSlot26 = GameTextures.playerSoldierAttackRight;
                                ArmyManager.soldierUnits[index].spriteSlot27 = GameTextures.playerSoldierAttackDown;
                                ArmyManager.soldierUnits[index].spriteSlot28 = GameTextures.playerSoldierAttackUp;
                                ArmyManager.soldierUnits[index].spriteSlot29 = GameTextures.playerSoldierAttackUpLeft;
                                ArmyManager.soldierUnits[index].spriteSlot30 = GameTextures.playerSoldierAttackDownLeft;
                                ArmyManager.soldierUnits[index].spriteSlot31 = GameTextures.playerSoldierAttackUpRight;
                                ArmyManager.soldierUnits[index].spriteSlot32 = GameTextures.playerSoldierAttackDownRight;

                                ArmyManager.soldierUnits[index].pulseTimer = 9;
                                ArmyManager.soldierUnits[index].spriteSlot33 = GameTextures.playerSoldierFlinchLeft;
                                ArmyManager.soldierUnits[index].spriteSlot34 = GameTextures.playerSoldierFlinchRight;
                                ArmyManager.soldierUnits[index].spriteSlot35 = GameTextures.playerSoldierFlinchUp;
                                ArmyManager.soldierUnits[index].spriteSlot36 = GameTextures.playerSoldierFlinchDown;
                                ArmyManager.soldierUnits[index].spriteSlot37 = GameTextures.playerSoldierFlinchUpRight;
                                ArmyManager.soldierUnits[index].spriteSlot38 = GameTextures.playerSoldierFlinchDownRight;
                                ArmyManager.soldierUnits[index].spriteSlot39 = GameTextures.playerSoldierFlinchDownLeft;
                                ArmyManager.soldierUnits[index].spriteSlot40 = GameTextures.playerSoldierFlinchUpLeft;

                                // fadeTimer is 9 for soldier type 0 and 13 for types 1 and 2.
                                ArmyManager.soldierUnits[index].fadeTimer = 9;
                                ArmyManager.soldierUnits[index].spriteSlot41 = GameTextures.playerSoldierDeadLeft;
                                ArmyManager.soldierUnits[index].spriteSlot42 = GameTextures.playerSoldierDeadRight;
                                ArmyManager.soldierUnits[index].spriteSlot43 = GameTextures.playerSoldierDeadDown;
                                ArmyManager.soldierUnits[index].spriteSlot44 = GameTextures.playerSoldierDeadUp;
                                ArmyManager.soldierUnits[index].spriteSlot45 = GameTextures.playerSoldierDeadDownRight;
                                ArmyManager.soldierUnits[index].spriteSlot46 = GameTextures.playerSoldierDeadDownLeft;
                                ArmyManager.soldierUnits[index].spriteSlot47 = GameTextures.playerSoldierDeadUpRight;
                                ArmyManager.soldierUnits[index].spriteSlot48 = GameTextures.playerSoldierDeadUpLeft;

                                // This sets the starting cell before the saved grid values arrive:
                                // types 0 and 2 use (baseX, baseY) and type 1 uses (baseX + 4,
                                // baseY + 4), so a base of (10, 6) gives (14, 10) for type 1. The
                                // gridX and gridY fields are later assigned directly from the
                                // save.
                                ArmyManager.soldierUnits[index].setGridX(ArmyManager.baseX);
                                ArmyManager.soldierUnits[index].setGridY(ArmyManager.baseY);

                                // Soldier types 0 and 2 use bar offsets (20, 14) and type 1 uses
                                // (22, 15). The clericUnits side sets no bar offsets at all, so
                                // units there keep whatever offsets they already had.
                                ArmyManager.soldierUnits[index].barOffsetX = 20f;
                                ArmyManager.soldierUnits[index].barOffsetY = 14f;

                                // Each soldier type makes four calls on topOverlay: type 0 passes
                                // 1, 1, 1, 0.9, type 1 passes 0.5 first and type 2 passes 0.5
                                // first and third; the fourth value is 0.9 in all three.
                                // topOverlay has no null check here, so a null throws and ends the
                                // restore through the catch.
                                ArmyManager.soldierUnits[index].topOverlay.g(1f);
                                ArmyManager.soldierUnits[index].topOverlay.h(1f);
                                ArmyManager.soldierUnits[index].topOverlay.i(1f);
                                ArmyManager.soldierUnits[index].topOverlay.j(0.9f);

                                break;
                            }
                            // Type 1 is the only type that sets scrollTimer and slots 49 to 56 and
                            // clears controller.locked; a unit loaded as type 0 or 2 keeps
                            // whatever those fields held before.
                            case 1: {
                            	ArmyManager.soldierUnits[index].debugMode = true;
                            	ArmyManager.soldierUnits[index].finished = false;
                            	ArmyManager.soldierUnits[index].touchY = 9;

                                ArmyManager.soldierUnits[index].spriteSlot05 = GameTextures.playerClericIdleLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot06 = GameTextures.playerClericIdleLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot07 = GameTextures.playerClericIdleRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot08 = GameTextures.playerClericIdleRightDown;

                                ArmyManager.soldierUnits[index].spriteSlot01 = GameTextures.playerClericIdleLeft;
                                ArmyManager.soldierUnits[index].spriteSlot02 = GameTextures.playerClericIdleRight;
                                ArmyManager.soldierUnits[index].spriteSlot03 = GameTextures.playerClericIdleDown;
                                ArmyManager.soldierUnits[index].spriteSlot04 = GameTextures.playerClericIdleUp;
                                ArmyManager.soldierUnits[index].slotCount = 8;

                                ArmyManager.soldierUnits[index].spriteSlot09 = GameTextures.playerClericWalkLeft;
                                ArmyManager.soldierUnits[index].spriteSlot10 = GameTextures.playerClericWalkRight;
                                ArmyManager.soldierUnits[index].spriteSlot11 = GameTextures.playerClericWalkDown;
                                ArmyManager.soldierUnits[index].spriteSlot12 = GameTextures.playerClericWalkUp;
                                ArmyManager.soldierUnits[index].spriteSlot13 = GameTextures.playerClericWalkLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot14 = GameTextures.playerClericWalkLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot15 = GameTextures.playerClericWalkRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot16 = GameTextures.playerClericWalkRightDown;

                                ArmyManager.soldierUnits[index].frameCounter = 8;
                                ArmyManager.soldierUnits[index].spriteSlot17 = GameTextures.playerClericRunLeft;
                                ArmyManager.soldierUnits[index].spriteSlot18 = GameTextures.playerClericRunRight;
                                ArmyManager.soldierUnits[index].spriteSlot19 = GameTextures.playerClericRunUp;
                                ArmyManager.soldierUnits[index].spriteSlot20 = GameTextures.playerClericRunDown;
                                ArmyManager.soldierUnits[index].spriteSlot21 = GameTextures.playerClericRunLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot22 = GameTextures.playerClericRunLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot23 = GameTextures.playerClericRunRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot24 = GameTextures.playerClericRunRightDown;

                                ArmyManager.soldierUnits[index].animTimer = 13;
                                ArmyManager.soldierUnits[index].spriteSlot25 = GameTextures.playerClericAttackLeft;
                                ArmyManager.soldierUnits[index].spriteSlot26 = GameTextures.playerClericAttackRight;
                                ArmyManager.soldierUnits[index].spriteSlot27 = GameTextures.playerClericAttackDown;
                                ArmyManager.soldierUnits[index].spriteSlot28 = GameTextures.playerClericAttackUp;
                                ArmyManager.soldierUnits[index].spriteSlot29 = GameTextures.playerClericAttackLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot30 = GameTextures.playerClericAttackRightDown;
                                ArmyManager.soldierUnits[index].spriteSlot31 = GameTextures.playerClericAttackLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot32 = GameTextures.playerClericAttackRightUp;

                                ArmyManager.soldierUnits[index].pulseTimer = 9;
                                ArmyManager.soldierUnits[index].spriteSlot33 = GameTextures.playerClericFlinchLeft;
                                ArmyManager.soldierUnits[index].spriteSlot34 = GameTextures.playerClericFlinchRight;
                                ArmyManager.soldierUnits[index].spriteSlot35 = GameTextures.playerClericFlinchUp;
                                ArmyManager.soldierUnits[index].spriteSlot36 = GameTextures.playerClericFlinchDown;
                                ArmyManager.soldierUnits[index].spriteSlot37 = GameTextures.playerClericFlinchRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot38 = GameTextures.playerClericFlinchRightDown;
                                ArmyManager.soldierUnits[index].spriteSlot39 = GameTextures.playerClericFlinchLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot40 = GameTextures.playerClericFlinchLeftUp;

                                ArmyManager.soldierUnits[index].fadeTimer = 13;
                                ArmyManager.soldierUnits[index].spriteSlot41 = GameTextures.playerClericDeadLeft;
                                ArmyManager.soldierUnits[index].spriteSlot42 = GameTextures.playerClericDeadRight;
                                ArmyManager.soldierUnits[index].spriteSlot43 = GameTextures.playerClericDeadDown;
                                ArmyManager.soldierUnits[index].spriteSlot44 = GameTextures.playerClericDeadUp;
                                ArmyManager.soldierUnits[index].spriteSlot45 = GameTextures.playerClericDeadRightDown;
                                ArmyManager.soldierUnits[index].spriteSlot46 = GameTextures.playerClericDeadLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot47 = GameTextures.playerClericDeadRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot48 = GameTextures.playerClericDeadLeftUp;

                                // Cast slots 49 to 56 and their timer, 13; only type 1 assigns
                                // them on either side.
                                ArmyManager.soldierUnits[index].scrollTimer = 13;
                                ArmyManager.soldierUnits[index].spriteSlot49 = GameTextures.playerClericCastLeft;
                                ArmyManager.soldierUnits[index].spriteSlot50 = GameTextures.playerClericCastRight;
                                ArmyManager.soldierUnits[index].spriteSlot51 = GameTextures.playerClericCastDown;
                                ArmyManager.soldierUnits[index].spriteSlot52 = GameTextures.playerClericCastUp;
                                ArmyManager.soldierUnits[index].spriteSlot53 = GameTextures.playerClericCastLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot54 = GameTextures.playerClericCastLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot55 = GameTextures.playerClericCastRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot56 = GameTextures.playerClericCastRightDown;

                                // The +4 shift puts type 1 four cells off the shared base in both
                                // directions, while types 0 and 2 start on the base itself.
                                ArmyManager.soldierUnits[index].setGridX(ArmyManager.baseX + 4);
                                ArmyManager.soldierUnits[index].setGridY(ArmyManager.baseY + 4);

                                ArmyManager.soldierUnits[index].barOffsetX = 22f;
                                ArmyManager.soldierUnits[index].barOffsetY = 15f;

                                // Soldier types 1 and 2 set scaleX, scaleY and angle to 0, 1, 1
                                // and pass 0, 1, 1 to effect; type 0 leaves these and effect
                                // untouched. The clericUnits side uses 1, 0, 0 instead.
                                ArmyManager.soldierUnits[index].scaleX = 0f;
                                ArmyManager.soldierUnits[index].scaleY = 1f;
                                ArmyManager.soldierUnits[index].angle = 1f;

                                ArmyManager.soldierUnits[index].effect.g(0f);
                                ArmyManager.soldierUnits[index].effect.h(1f);
                                ArmyManager.soldierUnits[index].effect.i(1f);

                                ArmyManager.soldierUnits[index].topOverlay.g(0.5f);
                                ArmyManager.soldierUnits[index].topOverlay.h(1f);
                                ArmyManager.soldierUnits[index].topOverlay.i(1f);
                                ArmyManager.soldierUnits[index].topOverlay.j(0.9f);

                                // Only type 1 writes controller.locked, and only to false; a unit
                                // loaded as another type keeps whatever locked value it had.
                                ArmyManager.soldierUnits[index].controller.locked = false;

                                break;
                            }
                            // Type 2 shares type 0's bar offsets and grid base but takes type 1's
                            // scale, angle and effect values, with timers 12, 8, 13.
                            case 2: {
                                ArmyManager.soldierUnits[index].debugMode = false;
                                ArmyManager.soldierUnits[index].finished = true;
                                ArmyManager.soldierUnits[index].touchY = 9;

                                ArmyManager.soldierUnits[index].spriteSlot05 = GameTextures.playerArcherIdleLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot06 = GameTextures.playerArcherIdleLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot07 = GameTextures.playerArcherIdleRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot08 = GameTextures.playerArcherIdleRightDown;

                                ArmyManager.soldierUnits[index].spriteSlot01 = GameTextures.playerArcherIdleLeft;
                                ArmyManager.soldierUnits[index].spriteSlot02 = GameTextures.playerArcherIdleRight;
                                ArmyManager.soldierUnits[index].spriteSlot03 = GameTextures.playerArcherIdleDown;
                                ArmyManager.soldierUnits[index].spriteSlot04 = GameTextures.playerArcherIdleUp;
                                ArmyManager.soldierUnits[index].slotCount = 8;

                                ArmyManager.soldierUnits[index].spriteSlot09 = GameTextures.playerArcherWalkLeft;
                                ArmyManager.soldierUnits[index].spriteSlot10 = GameTextures.playerArcherWalkRight;
                                ArmyManager.soldierUnits[index].spriteSlot11 = GameTextures.playerArcherWalkDown;
                                ArmyManager.soldierUnits[index].spriteSlot12 = GameTextures.playerArcherWalkUp;
                                ArmyManager.soldierUnits[index].spriteSlot13 = GameTextures.playerArcherWalkLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot14 = GameTextures.playerArcherWalkLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot15 = GameTextures.playerArcherWalkRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot16 = GameTextures.playerArcherWalkRightDown;

                                ArmyManager.soldierUnits[index].frameCounter = 8;
                                ArmyManager.soldierUnits[index].spriteSlot17 = GameTextures.playerArcherRunLeft;
                                ArmyManager.soldierUnits[index].spriteSlot18 = GameTextures.playerArcherRunRight;
                                ArmyManager.soldierUnits[index].spriteSlot19 = GameTextures.playerArcherRunDown;
                                ArmyManager.soldierUnits[index].spriteSlot20 = GameTextures.playerArcherRunUp;
                                ArmyManager.soldierUnits[index].spriteSlot21 = GameTextures.playerArcherRunLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot22 = GameTextures.playerArcherRunLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot23 = GameTextures.playerArcherRunRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot24 = GameTextures.playerArcherRunRightDown;

                                ArmyManager.soldierUnits[index].animTimer = 12;
                                ArmyManager.soldierUnits[index].spriteSlot25 = GameTextures.playerArcherAttackLeft;
                                ArmyManager.soldierUnits[index].spriteSlot26 = GameTextures.playerArcherAttackRight;
                                ArmyManager.soldierUnits[index].spriteSlot27 = GameTextures.playerArcherAttackDown;
                                ArmyManager.soldierUnits[index].spriteSlot28 = GameTextures.playerArcherAttackUp;
                                ArmyManager.soldierUnits[index].spriteSlot29 = GameTextures.playerArcherAttackLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot30 = GameTextures.playerArcherAttackRightDown;
                                ArmyManager.soldierUnits[index].spriteSlot31 = GameTextures.playerArcherAttackRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot32 = GameTextures.playerArcherAttackLeftUp;

                                ArmyManager.soldierUnits[index].pulseTimer = 8;
                                ArmyManager.soldierUnits[index].spriteSlot33 = GameTextures.playerArcherFlinchLeft;
                                ArmyManager.soldierUnits[index].spriteSlot34 = GameTextures.playerArcherFlinchRight;
                                ArmyManager.soldierUnits[index].spriteSlot35 = GameTextures.playerArcherFlinchUp;
                                ArmyManager.soldierUnits[index].spriteSlot36 = GameTextures.playerArcherFlinchDown;
                                ArmyManager.soldierUnits[index].spriteSlot37 = GameTextures.playerArcherFlinchRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot38 = GameTextures.playerArcherFlinchRightDown;
                                ArmyManager.soldierUnits[index].spriteSlot39 = GameTextures.playerArcherFlinchLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot40 = GameTextures.playerArcherFlinchLeftUp;

                                ArmyManager.soldierUnits[index].fadeTimer = 13;
                                ArmyManager.soldierUnits[index].spriteSlot41 = GameTextures.playerArcherDeadLeft;
                                ArmyManager.soldierUnits[index].spriteSlot42 = GameTextures.playerArcherDeadRight;
                                ArmyManager.soldierUnits[index].spriteSlot43 = GameTextures.playerArcherDeadDown;
                                ArmyManager.soldierUnits[index].spriteSlot44 = GameTextures.playerArcherDeadUp;
                                ArmyManager.soldierUnits[index].spriteSlot45 = GameTextures.playerArcherDeadRightDown;
                                ArmyManager.soldierUnits[index].spriteSlot46 = GameTextures.playerArcherDeadLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot47 = GameTextures.playerArcherDeadRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot48 = GameTextures.playerArcherDeadLeftUp;

                                ArmyManager.soldierUnits[index].setGridX(ArmyManager.baseX);
                                ArmyManager.soldierUnits[index].setGridY(ArmyManager.baseY);

                                ArmyManager.soldierUnits[index].barOffsetX = 20f;
                                ArmyManager.soldierUnits[index].barOffsetY = 14f;

                                ArmyManager.soldierUnits[index].scaleX = 0f;
                                ArmyManager.soldierUnits[index].scaleY = 1f;
                                ArmyManager.soldierUnits[index].angle = 1f;

                                ArmyManager.soldierUnits[index].effect.g(0f);
                                ArmyManager.soldierUnits[index].effect.h(1f);
                                ArmyManager.soldierUnits[index].effect.i(1f);

                                ArmyManager.soldierUnits[index].topOverlay.g(0.5f);
                                ArmyManager.soldierUnits[index].topOverlay.h(1f);
                                // Differs from type 1 only in this third argument, 0.5 instead of
                                // 1.
                                ArmyManager.soldierUnits[index].topOverlay.i(0.5f);
                                ArmyManager.soldierUnits[index].topOverlay.j(0.9f);
                                break;
                            }
                        }

                        // state is stored as read, with no range check, and comes after the type
                        // block, so the type never depends on it.
                        ArmyManager.soldierUnits[index].state = LevelBuilder.saveBufferedReader.read();

                        // 128 marks an empty index
                        value = LevelBuilder.saveBufferedReader.read();
                        // Worked example: a stored 5 gives selectedIndex 5 and a stored 128 gives
                        // -1, so 128 itself can never be saved as a real index in this format.
                        if(value == 128) {
                            ArmyManager.soldierUnits[index].selectedIndex = -1;
                        }
                        else {
                            ArmyManager.soldierUnits[index].selectedIndex = value;
                        }

                        // hoverIndex uses the same 128 marker, but a real value also drives
                        // HeroRecruit below, which the selectedIndex above does not.
                        value = LevelBuilder.saveBufferedReader.read();
                        if(value == 128) {
                            ArmyManager.soldierUnits[index].hoverIndex = -1;
                        }
                        else {
                            ArmyManager.soldierUnits[index].hoverIndex = value;

                            // A real hoverIndex is copied into the static
                            // HeroRecruit.selectedIndex before resolveSelection runs, so the call
                            // sees this unit's value; with several such units the static is
                            // overwritten per unit. The soldier side passes true as first
                            // argument, the clericUnits side false.
                            HeroRecruit.selectedIndex = value;
                            HeroRecruit.resolveSelection(true, true);
                        }

                        // Home column and row are restored as raw values, with no range check.
                        ArmyManager.soldierUnits[index].homeCol = LevelBuilder.saveBufferedReader.read();
                        ArmyManager.soldierUnits[index].homeRow = LevelBuilder.saveBufferedReader.read();

                        // Assigned straight to the fields, not through setGridX and setGridY as in
                        // the type block, so whatever those setters do for the base position is
                        // not done for these saved values.
                        ArmyManager.soldierUnits[index].gridX = LevelBuilder.saveBufferedReader.read();
                        ArmyManager.soldierUnits[index].gridY = LevelBuilder.saveBufferedReader.read();

                        // Both speeds are read before the overlay block below, which compares
                        // speedX with fractions of speedY.
                        ArmyManager.soldierUnits[index].speedX = LevelBuilder.saveBufferedReader.read();
                        ArmyManager.soldierUnits[index].speedY = LevelBuilder.saveBufferedReader.read();
                        // Only soldierUnits get this overlay step, and only when leftOverlay is
                        // present; the clericUnits side has no such block, so their speeds are
                        // simply stored.
                        if(ArmyManager.soldierUnits[index].leftOverlay != null) {
                            // red up to a third, yellow up to two thirds, green above
                            int third = ArmyManager.soldierUnits[index].speedY / 3;
                            // Built from the rounded-down third, so twoThirds can fall below the
                            // exact two thirds. With speedY 30, third is 10 and twoThirds 20, so
                            // speedX 10 takes the first branch, 15 the second and 25 the last;
                            // with speedY 11 they are 3 and 6, so speedX 7 already takes the last.
                            int twoThirds = third + third;

                            // With speedY 0 both limits are 0, so speedX 0 takes the first branch
                            // and any positive speedX goes straight to the last branch.
                            if(ArmyManager.soldierUnits[index].speedX <= third) {
                                ArmyManager.soldierUnits[index].leftOverlay.g(1f);
                                ArmyManager.soldierUnits[index].leftOverlay.h(0f);
                                ArmyManager.soldierUnits[index].leftOverlay.i(0f);
                            }
                            else if(ArmyManager.soldierUnits[index].speedX <= twoThirds) {
                                ArmyManager.soldierUnits[index].leftOverlay.g(1f);
                                ArmyManager.soldierUnits[index].leftOverlay.h(1f);
                                ArmyManager.soldierUnits[index].leftOverlay.i(0f);
                            }
                            else {
                                ArmyManager.soldierUnits[index].leftOverlay.g(0f);
                                ArmyManager.soldierUnits[index].leftOverlay.h(1f);
                                ArmyManager.soldierUnits[index].leftOverlay.i(0f);
                            }
                        }

                        // accelY is the last numeric field before the two flags that close the
                        // fixed part of the record.
                        ArmyManager.soldierUnits[index].accelY = LevelBuilder.saveBufferedReader.read();
                        // The controller is made inactive for every loaded unit, whatever the
                        // status value below turns out to be.
                        ArmyManager.soldierUnits[index].controller.setActive(false);

                        // This is the target flag. It is held in value because the status value
                        // that follows is read and tested inline, and the target flag is only
                        // acted on after that.
                        value = LevelBuilder.saveBufferedReader.read();

                        // A stored 0 disables the unit and hides its tracking effect, found in
                        // EffectManager.effects at effectIndex, by clearing visible, setting
                        // hidden and clearing locked. Any other value leaves the unit as set up
                        // above.
                        if(LevelBuilder.saveBufferedReader.read() == 0) {
                            ArmyManager.soldierUnits[index].disable();
                            // effectIndex has to be a valid position in EffectManager.effects, and
                            // that entry must be a TrackingSprite; otherwise the exception ends
                            // the restore through the catch.
                            TrackingSprite tracker = ((TrackingSprite)EffectManager.effects.get(ArmyManager.soldierUnits[index].effectIndex));
                            tracker.visible = false;
                            tracker.hidden = true;
                            tracker.locked = false;
                        }

                        // Unless the target flag is 1 the soldier record ends here, since nothing
                        // else follows it; the three target values are then not present in the
                        // stream at all.
                        if(value != 1) {
                            continue;
                        }

                        // The first target value decides whether the controller booleans are
                        // cleared; targetX and targetY are read regardless, which keeps later
                        // reads in step.
                        value = LevelBuilder.saveBufferedReader.read();
                        int targetX = LevelBuilder.saveBufferedReader.read();
                        int targetY = LevelBuilder.saveBufferedReader.read();

                        // Only a stored 1 sets enabledFlag and clears state, scaleX, layer and
                        // dimAlpha on the controller; any other value changes none of them. The
                        // clericUnits side clears only state and scaleX.
                        if(value == 1) {
                            ArmyManager.soldierUnits[index].enabledFlag = true;
                            ArmyManager.soldierUnits[index].controller.state = false;
                            ArmyManager.soldierUnits[index].controller.scaleX = false;
                            ArmyManager.soldierUnits[index].controller.layer = false;
                            ArmyManager.soldierUnits[index].controller.dimAlpha = false;
                        }

                        // handleTouch gets the target with false as third argument. When it
                        // returns false, the controller's target, targetIndex, targetRow and
                        // targetColumn are reset to null and -1 and centerOn is called with the
                        // same cell; when it returns true none of that happens.
                        if(!ArmyManager.soldierUnits[index].handleTouch(targetX, targetY, false)) {
                            ArmyManager.soldierUnits[index].controller.target = null;
                            ArmyManager.soldierUnits[index].controller.targetIndex = -1;
                            ArmyManager.soldierUnits[index].controller.targetRow = -1;
                            ArmyManager.soldierUnits[index].controller.targetColumn = -1;
                            ArmyManager.soldierUnits[index].centerOn(targetX, targetY);
                        }
                    }

                    // clericCount is only stored; the loop below reuses count from the start of
                    // the save, so both arrays are always read with the same number of records.
                    ArmyManager.clericCount = LevelBuilder.saveBufferedReader.read();

                    // Each clericUnits record has the soldier layout up to the status value, then,
                    // when the target flag is 1, a four-value block of flag, targetX, targetY and
                    // a second flag, and always a group value and a link value, the link followed
                    // by a slot value unless it is empty.
                    for(index = 0; index < count; ++index) {
                        value = LevelBuilder.saveBufferedReader.read();
                        // As on the soldier side, an unknown type leaves textures and timers
                        // untouched while the rest of the record is still read.
                        switch(value) {
                            // Type 0 here uses the enemySoldier textures and is the only type on
                            // either side whose timers and starting cell depend on
                            // MainActivity.variantB.
                            case 0: {
                                ArmyManager.clericUnits[index].debugMode = false;
                                ArmyManager.clericUnits[index].finished = false;
                                ArmyManager.clericUnits[index].touchY = 9;

                                ArmyManager.clericUnits[index].spriteSlot05 = GameTextures.enemySoldierIdleLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot06 = GameTextures.enemySoldierIdleLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot07 = GameTextures.enemySoldierIdleRightUp;
                                ArmyManager.clericUnits[index].spriteSlot08 = GameTextures.enemySoldierIdleRightDown;

                                ArmyManager.clericUnits[index].spriteSlot01 = GameTextures.enemySoldierIdleLeft;
                                ArmyManager.clericUnits[index].spriteSlot02 = GameTextures.enemySoldierIdleRight;
                                ArmyManager.clericUnits[index].spriteSlot03 = GameTextures.enemySoldierIdleDown;
                                ArmyManager.clericUnits[index].spriteSlot04 = GameTextures.enemySoldierIdleUp;
                                ArmyManager.clericUnits[index].slotCount = 8;

                                ArmyManager.clericUnits[index].spriteSlot09 = GameTextures.enemySoldierWalkLeft;
                                ArmyManager.clericUnits[index].spriteSlot10 = GameTextures.enemySoldierWalkRight;
                                ArmyManager.clericUnits[index].spriteSlot11 = GameTextures.enemySoldierWalkDown;
                                ArmyManager.clericUnits[index].spriteSlot12 = GameTextures.enemySoldierWalkUp;
                                ArmyManager.clericUnits[index].spriteSlot13 = GameTextures.enemySoldierWalkDownRight;
                                ArmyManager.clericUnits[index].spriteSlot14 = GameTextures.enemySoldierWalkDownLeft;
                                ArmyManager.clericUnits[index].spriteSlot15 = GameTextures.enemySoldierWalkUpRight;
                                ArmyManager.clericUnits[index].spriteSlot16 = GameTextures.enemySoldierWalkUpLeft;

                                ArmyManager.clericUnits[index].frameCounter = 8;
                                ArmyManager.clericUnits[index].spriteSlot17 = GameTextures.enemySoldierRunLeft;
                                ArmyManager.clericUnits[index].spriteSlot18 = GameTextures.enemySoldierRunRight;
                                ArmyManager.clericUnits[index].spriteSlot19 = GameTextures.enemySoldierRunDown;
                                ArmyManager.clericUnits[index].spriteSlot20 = GameTextures.enemySoldierRunUp;
                                ArmyManager.clericUnits[index].spriteSlot21 = GameTextures.enemySoldierRunDownLeft;
                                ArmyManager.clericUnits[index].spriteSlot22 = GameTextures.enemySoldierRunUpLeft;
                                ArmyManager.clericUnits[index].spriteSlot23 = GameTextures.enemySoldierRunDownRight;
                                ArmyManager.clericUnits[index].spriteSlot24 = GameTextures.enemySoldierRunUpRight;

                                ArmyManager.clericUnits[index].animTimer = 13;
                                // With variantB 2 animTimer becomes 11; every other value of
                                // variantB keeps 13.
                                if(MainActivity.variantB == 2) {
                                    ArmyManager.clericUnits[index].animTimer = 11;
                                }
                                ArmyManager.clericUnits[index].spriteSlot25 = GameTextures.enemySoldierAttackLeft;
                                ArmyManager.clericUnits[index].spriteSlot26 = GameTextures.enemySoldierAttackRight;
                                ArmyManager.clericUnits[index].spriteSlot27 = GameTextures.enemySoldierAttackDown;
                                ArmyManager.clericUnits[index].spriteSlot28 = GameTextures.enemySoldierAttackUp;
                                ArmyManager.clericUnits[index].spriteSlot29 = GameTextures.enemySoldierAttackUpLeft;
                                ArmyManager.clericUnits[index].spriteSlot30 = GameTextures.enemySoldierAttackDownLeft;
                                ArmyManager.clericUnits[index].spriteSlot31 = GameTextures.enemySoldierAttackUpRight;
                                ArmyManager.clericUnits[index].spriteSlot32 = GameTextures.enemySoldierAttackDownRight;

                                ArmyManager.clericUnits[index].pulseTimer = 9;
                                // The checks run in sequence without else, but only one can match:
                                // variantB 1 gives pulseTimer 7, 2 gives 8, and any other value
                                // keeps 9.
                                if(MainActivity.variantB == 1) {
                                    ArmyManager.clericUnits[index].pulseTimer = 7;
                                }
                                if(MainActivity.variantB == 2) {
                                    ArmyManager.clericUnits[index].pulseTimer = 8;
                                }
                                ArmyManager.clericUnits[index].spriteSlot33 = GameTextures.enemySoldierFlinchLeft;
                                ArmyManager.clericUnits[index].spriteSlot34 = GameTextures.enemySoldierFlinchRight;
                                ArmyManager.clericUnits[index].spriteSlot35 = GameTextures.enemySoldierFlinchUp;
                                ArmyManager.clericUnits[index].spriteSlot36 = GameTextures.enemySoldierFlinchDown;
                                ArmyManager.clericUnits[index].spriteSlot37 = GameTextures.enemySoldierFlinchUpRight;
                                ArmyManager.clericUnits[index].spriteSlot38 = GameTextures.enemySoldierFlinchDownRight;
                                ArmyManager.clericUnits[index].spriteSlot39 = GameTextures.enemySoldierFlinchDownLeft;
                                ArmyManager.clericUnits[index].spriteSlot40 = GameTextures.enemySoldierFlinchUpLeft;

                                // variantB 1, 2 or 3 all give fadeTimer 11; 0 or any other value
                                // keeps 9.
                                ArmyManager.clericUnits[index].fadeTimer = 9;
                                if(MainActivity.variantB == 1) {
                                    ArmyManager.clericUnits[index].fadeTimer = 11;
                                }
                                if(MainActivity.variantB == 2) {
                                    ArmyManager.clericUnits[index].fadeTimer = 11;
                                }
                                if(MainActivity.variantB == 3) {
                                    ArmyManager.clericUnits[index].fadeTimer = 11;
                                }
                                ArmyManager.clericUnits[index].spriteSlot41 = GameTextures.enemySoldierDeadLeft;
                                ArmyManager.clericUnits[index].spriteSlot42 = GameTextures.enemySoldierDeadRight;
                                ArmyManager.clericUnits[index].spriteSlot43 = GameTextures.enemySoldierDeadDown;
                                ArmyManager.clericUnits[index].spriteSlot44 = GameTextures.enemySoldierDeadUp;
                                ArmyManager.clericUnits[index].spriteSlot45 = GameTextures.enemySoldierDeadDownRight;
                                ArmyManager.clericUnits[index].spriteSlot46 = GameTextures.enemySoldierDeadDownLeft;
                                ArmyManager.clericUnits[index].spriteSlot47 = GameTextures.enemySoldierDeadUpRight;
                                ArmyManager.clericUnits[index].spriteSlot48 = GameTextures.enemySoldierDeadUpLeft;

                                // The base moves by 4 in both directions for variantB 1, 2 or 3;
                                // only one check can match, so the shift is at most 4. Example:
                                // variantB 2 gives animTimer 11, pulseTimer 8, fadeTimer 11 and,
                                // with base (10, 6), start (14, 10); variantB 0 gives 13, 9, 9 and
                                // start (10, 6).
                                int baseX = ArmyManager.baseX;
                                int baseY = ArmyManager.baseY;
                                if(MainActivity.variantB == 1) {
                                    baseX += 4;
                                    baseY += 4;
                                }
                                if(MainActivity.variantB == 2) {
                                    baseX += 4;
                                    baseY += 4;
                                }
                                if(MainActivity.variantB == 3) {
                                    baseX += 4;
                                    baseY += 4;
                                }
                                ArmyManager.clericUnits[index].setGridX(baseX);
                                ArmyManager.clericUnits[index].setGridY(baseY);

                                break;
                            }
                            // Type 1 here matches the soldier side's type 1 apart from its
                            // textures, the 1, 0, 0 scale, angle and effect values, and the
                            // absence of bar offsets and topOverlay calls.
                            case 1: {
                                ArmyManager.clericUnits[index].debugMode = true;
                                ArmyManager.clericUnits[index].finished = false;
                                ArmyManager.clericUnits[index].touchY = 9;

                                ArmyManager.clericUnits[index].spriteSlot05 = GameTextures.enemyClericIdleLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot06 = GameTextures.enemyClericIdleLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot07 = GameTextures.enemyClericIdleRightUp;
                                ArmyManager.clericUnits[index].spriteSlot08 = GameTextures.enemyClericIdleRightDown;

                                ArmyManager.clericUnits[index].spriteSlot01 = GameTextures.enemyClericIdleLeft;
                                ArmyManager.clericUnits[index].spriteSlot02 = GameTextures.enemyClericIdleRight;
                                ArmyManager.clericUnits[index].spriteSlot03 = GameTextures.enemyClericIdleDown;
                                ArmyManager.clericUnits[index].spriteSlot04 = GameTextures.enemyClericIdleUp;
                                ArmyManager.clericUnits[index].slotCount = 8;

                                ArmyManager.clericUnits[index].spriteSlot09 = GameTextures.enemyClericWalkLeft;
                                ArmyManager.clericUnits[index].spriteSlot10 = GameTextures.enemyClericWalkRight;
                                ArmyManager.clericUnits[index].spriteSlot11 = GameTextures.enemyClericWalkDown;
                                ArmyManager.clericUnits[index].spriteSlot12 = GameTextures.enemyClericWalkUp;
                                ArmyManager.clericUnits[index].spriteSlot13 = GameTextures.enemyClericWalkLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot14 = GameTextures.enemyClericWalkLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot15 = GameTextures.enemyClericWalkRightUp;
                                ArmyManager.clericUnits[index].spriteSlot16 = GameTextures.enemyClericWalkRightDown;

                                ArmyManager.clericUnits[index].frameCounter = 8;
                                ArmyManager.clericUnits[index].spriteSlot17 = GameTextures.enemyClericRunLeft;
                                ArmyManager.clericUnits[index].spriteSlot18 = GameTextures.enemyClericRunRight;
                                ArmyManager.clericUnits[index].spriteSlot19 = GameTextures.enemyClericRunUp;
                                ArmyManager.clericUnits[index].spriteSlot20 = GameTextures.enemyClericRunDown;
                                ArmyManager.clericUnits[index].spriteSlot21 = GameTextures.enemyClericRunLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot22 = GameTextures.enemyClericRunLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot23 = GameTextures.enemyClericRunRightUp;
                                ArmyManager.clericUnits[index].spriteSlot24 = GameTextures.enemyClericRunRightDown;

                                ArmyManager.clericUnits[index].animTimer = 13;
                                ArmyManager.clericUnits[index].spriteSlot25 = GameTextures.enemyClericAttackLeft;
                                ArmyManager.clericUnits[index].spriteSlot26 = GameTextures.enemyClericAttackRight;
                                ArmyManager.clericUnits[index].spriteSlot27 = GameTextures.enemyClericAttackDown;
                                ArmyManager.clericUnits[index].spriteSlot28 = GameTextures.enemyClericAttackUp;
                                ArmyManager.clericUnits[index].spriteSlot29 = GameTextures.enemyClericAttackLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot30 = GameTextures.enemyClericAttackRightDown;
                                ArmyManager.clericUnits[index].spriteSlot31 = GameTextures.enemyClericAttackLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot32 = GameTextures.enemyClericAttackRightUp;

                                ArmyManager.clericUnits[index].pulseTimer = 9;
                                ArmyManager.clericUnits[index].spriteSlot33 = GameTextures.enemyClericFlinchLeft;
                                ArmyManager.clericUnits[index].spriteSlot34 = GameTextures.enemyClericFlinchRight;
                                ArmyManager.clericUnits[index].spriteSlot35 = GameTextures.enemyClericFlinchUp;
                                ArmyManager.clericUnits[index].spriteSlot36 = GameTextures.enemyClericFlinchDown;
                                ArmyManager.clericUnits[index].spriteSlot37 = GameTextures.enemyClericFlinchRightUp;
                                ArmyManager.clericUnits[index].spriteSlot38 = GameTextures.enemyClericFlinchRightDown;
                                ArmyManager.clericUnits[index].spriteSlot39 = GameTextures.enemyClericFlinchLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot40 = GameTextures.enemyClericFlinchLeftUp;

                                ArmyManager.clericUnits[index].fadeTimer = 13;
                                ArmyManager.clericUnits[index].spriteSlot41 = GameTextures.enemyClericDeadLeft;
                                ArmyManager.clericUnits[index].spriteSlot42 = GameTextures.enemyClericDeadRight;
                                ArmyManager.clericUnits[index].spriteSlot43 = GameTextures.enemyClericDeadDown;
                                ArmyManager.clericUnits[index].spriteSlot44 = GameTextures.enemyClericDeadUp;
                                ArmyManager.clericUnits[index].spriteSlot45 = GameTextures.enemyClericDeadRightDown;
                                ArmyManager.clericUnits[index].spriteSlot46 = GameTextures.enemyClericDeadLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot47 = GameTextures.enemyClericDeadRightUp;
                                ArmyManager.clericUnits[index].spriteSlot48 = GameTextures.enemyClericDeadLeftUp;

                                ArmyManager.clericUnits[index].scrollTimer = 13;
                                ArmyManager.clericUnits[index].spriteSlot49 = GameTextures.enemyClericCastLeft;
                                ArmyManager.clericUnits[index].spriteSlot50 = GameTextures.enemyClericCastRight;
                                ArmyManager.clericUnits[index].spriteSlot51 = GameTextures.enemyClericCastDown;
                                ArmyManager.clericUnits[index].spriteSlot52 = GameTextures.enemyClericCastUp;
                                ArmyManager.clericUnits[index].spriteSlot53 = GameTextures.enemyClericCastLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot54 = GameTextures.enemyClericCastLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot55 = GameTextures.enemyClericCastRightUp;
                                ArmyManager.clericUnits[index].spriteSlot56 = GameTextures.enemyClericCastRightDown;

                                ArmyManager.clericUnits[index].setGridX(ArmyManager.baseX + 4);
                                ArmyManager.clericUnits[index].setGridY(ArmyManager.baseY + 4);

                                // The clericUnits side uses 1, 0, 0 where soldier types 1 and 2
                                // use 0, 1, 1; types 1 and 2 here set them, type 0 does not.
                                ArmyManager.clericUnits[index].scaleX = 1f;
                                ArmyManager.clericUnits[index].scaleY = 0f;
                                ArmyManager.clericUnits[index].angle = 0f;

                                ArmyManager.clericUnits[index].effect.g(1f);
                                ArmyManager.clericUnits[index].effect.h(0f);
                                ArmyManager.clericUnits[index].effect.i(0f);

                                // As on the soldier side, only type 1 clears controller.locked.
                                ArmyManager.clericUnits[index].controller.locked = false;

                                break;
                            }
                            // Type 2 here starts at (baseX, baseY) with no variantB adjustment,
                            // and uses animTimer 12, pulseTimer 8 and fadeTimer 13.
                            case 2: {
                                ArmyManager.clericUnits[index].debugMode = false;
                                ArmyManager.clericUnits[index].finished = true;
                                ArmyManager.clericUnits[index].touchY = 9;

                                ArmyManager.clericUnits[index].spriteSlot05 = GameTextures.enemyArcherIdleLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot06 = GameTextures.enemyArcherIdleLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot07 = GameTextures.enemyArcherIdleRightUp;
                                ArmyManager.clericUnits[index].spriteSlot08 = GameTextures.enemyArcherIdleRightDown;

                                ArmyManager.clericUnits[index].spriteSlot01 = GameTextures.enemyArcherIdleLeft;
                                ArmyManager.clericUnits[index].spriteSlot02 = GameTextures.enemyArcherIdleRight;
                                ArmyManager.clericUnits[index].spriteSlot03 = GameTextures.enemyArcherIdleDown;
                                ArmyManager.clericUnits[index].spriteSlot04 = GameTextures.enemyArcherIdleUp;
                                ArmyManager.clericUnits[index].slotCount = 8;

                                ArmyManager.clericUnits[index].spriteSlot09 = GameTextures.enemyArcherWalkLeft;
                                ArmyManager.clericUnits[index].spriteSlot10 = GameTextures.enemyArcherWalkRight;
                                ArmyManager.clericUnits[index].spriteSlot11 = GameTextures.enemyArcherWalkDown;
                                ArmyManager.clericUnits[index].spriteSlot12 = GameTextures.enemyArcherWalkUp;
                                ArmyManager.clericUnits[index].spriteSlot13 = GameTextures.enemyArcherWalkLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot14 = GameTextures.enemyArcherWalkLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot15 = GameTextures.enemyArcherWalkRightUp;
                                ArmyManager.clericUnits[index].spriteSlot16 = GameTextures.enemyArcherWalkRightDown;

                                ArmyManager.clericUnits[index].frameCounter = 8;
                                ArmyManager.clericUnits[index].spriteSlot17 = GameTextures.enemyArcherRunLeft;
                                ArmyManager.clericUnits[index].spriteSlot18 = GameTextures.enemyArcherRunRight;
                                ArmyManager.clericUnits[index].spriteSlot19 = GameTextures.enemyArcherRunDown;
                                ArmyManager.clericUnits[index].spriteSlot20 = GameTextures.enemyArcherRunUp;
                                ArmyManager.clericUnits[index].spriteSlot21 = GameTextures.enemyArcherRunLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot22 = GameTextures.enemyArcherRunLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot23 = GameTextures.enemyArcherRunRightUp;
                                ArmyManager.clericUnits[index].spriteSlot24 = GameTextures.enemyArcherRunRightDown;

                                ArmyManager.clericUnits[index].animTimer = 12;
                                ArmyManager.clericUnits[index].spriteSlot25 = GameTextures.enemyArcherAttackLeft;
                                ArmyManager.clericUnits[index].spriteSlot26 = GameTextures.enemyArcherAttackRight;
                                ArmyManager.clericUnits[index].spriteSlot27 = GameTextures.enemyArcherAttackDown;
                                ArmyManager.clericUnits[index].spriteSlot28 = GameTextures.enemyArcherAttackUp;
                                ArmyManager.clericUnits[index].spriteSlot29 = GameTextures.enemyArcherAttackLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot30 = GameTextures.enemyArcherAttackRightDown;
                                ArmyManager.clericUnits[index].spriteSlot31 = GameTextures.enemyArcherAttackRightUp;
                                ArmyManager.clericUnits[index].spriteSlot32 = GameTextures.enemyArcherAttackLeftUp;

                                ArmyManager.clericUnits[index].pulseTimer = 8;
                                ArmyManager.clericUnits[index].spriteSlot33 = GameTextures.enemyArcherFlinchLeft;
                                ArmyManager.clericUnits[index].spriteSlot34 = GameTextures.enemyArcherFlinchRight;
                                ArmyManager.clericUnits[index].spriteSlot35 = GameTextures.enemyArcherFlinchUp;
                                ArmyManager.clericUnits[index].spriteSlot36 = GameTextures.enemyArcherFlinchDown;
                                ArmyManager.clericUnits[index].spriteSlot37 = GameTextures.enemyArcherFlinchRightUp;
                                ArmyManager.clericUnits[index].spriteSlot38 = GameTextures.enemyArcherFlinchRightDown;
                                ArmyManager.clericUnits[index].spriteSlot39 = GameTextures.enemyArcherFlinchLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot40 = GameTextures.enemyArcherFlinchLeftUp;

                                ArmyManager.clericUnits[index].fadeTimer = 13;
                                ArmyManager.clericUnits[index].spriteSlot41 = GameTextures.enemyArcherDeadLeft;
                                ArmyManager.clericUnits[index].spriteSlot42 = GameTextures.enemyArcherDeadRight;
                                ArmyManager.clericUnits[index].spriteSlot43 = GameTextures.enemyArcherDeadDown;
                                ArmyManager.clericUnits[index].spriteSlot44 = GameTextures.enemyArcherDeadUp;
                                ArmyManager.clericUnits[index].spriteSlot45 = GameTextures.enemyArcherDeadRightDown;
                                ArmyManager.clericUnits[index].spriteSlot46 = GameTextures.enemyArcherDeadLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot47 = GameTextures.enemyArcherDeadRightUp;
                                ArmyManager.clericUnits[index].spriteSlot48 = GameTextures.enemyArcherDeadLeftUp;

                                ArmyManager.clericUnits[index].setGridX(ArmyManager.baseX);
                                ArmyManager.clericUnits[index].setGridY(ArmyManager.baseY);

                                ArmyManager.clericUnits[index].scaleX = 1f;
                                ArmyManager.clericUnits[index].scaleY = 0f;
                                ArmyManager.clericUnits[index].angle = 0f;

                                ArmyManager.clericUnits[index].effect.g(1f);
                                ArmyManager.clericUnits[index].effect.h(0f);
                                ArmyManager.clericUnits[index].effect.i(0f);
                                break;
                            }
                        }

                        // From here each clericUnits record follows the soldier layout up to the
                        // status value, with the same 128 marker for both indices.
                        ArmyManager.clericUnits[index].state = LevelBuilder.saveBufferedReader.read();

                        value = LevelBuilder.saveBufferedReader.read();
                        if(value == 128) {
                            ArmyManager.clericUnits[index].selectedIndex = -1;
                        }
                        else {
                            ArmyManager.clericUnits[index].selectedIndex = value;
                        }

                        value = LevelBuilder.saveBufferedReader.read();
                        if(value == 128) {
                            ArmyManager.clericUnits[index].hoverIndex = -1;
                        }
                        else {
                            ArmyManager.clericUnits[index].hoverIndex = value;

                            HeroRecruit.selectedIndex = value;
                            // false as first argument sets this call apart from the soldier one;
                            // HeroRecruit.selectedIndex is overwritten again just before the call.
                            HeroRecruit.resolveSelection(false, true);
                        }

                        ArmyManager.clericUnits[index].homeCol = LevelBuilder.saveBufferedReader.read();
                        ArmyManager.clericUnits[index].homeRow = LevelBuilder.saveBufferedReader.read();

                        ArmyManager.clericUnits[index].gridX = LevelBuilder.saveBufferedReader.read();
                        ArmyManager.clericUnits[index].gridY = LevelBuilder.saveBufferedReader.read();

                        // No overlay step follows on this side, so speedX and speedY are stored
                        // and not compared.
                        ArmyManager.clericUnits[index].speedX = LevelBuilder.saveBufferedReader.read();
                        ArmyManager.clericUnits[index].speedY = LevelBuilder.saveBufferedReader.read();

                        ArmyManager.clericUnits[index].accelY = LevelBuilder.saveBufferedReader.read();
                        // Inactive for every loaded unit, the same as on the soldier side.
                        ArmyManager.clericUnits[index].controller.setActive(false);

                        // Target flag, held until after the status value as on the soldier side.
                        value = LevelBuilder.saveBufferedReader.read();

                        if(LevelBuilder.saveBufferedReader.read() == 0) {
                            ArmyManager.clericUnits[index].disable();
                            TrackingSprite tracker = ((TrackingSprite)EffectManager.effects.get(ArmyManager.clericUnits[index].effectIndex));
                            tracker.visible = false;
                            tracker.hidden = true;
                            tracker.locked = false;
                        }

                        // There is no continue here, unlike the soldier loop, because the group
                        // and link values below are read for every record whether or not a target
                        // block was present.
                        if(value == 1) {
                            int flag = LevelBuilder.saveBufferedReader.read();
                            int targetX = LevelBuilder.saveBufferedReader.read();
                            int targetY = LevelBuilder.saveBufferedReader.read();
                            // The target block here has a fourth value after targetY, so it spans
                            // four values on this side and three on the soldier side.
                            int secondFlag = LevelBuilder.saveBufferedReader.read();

                            // A stored 1 sets enabledFlag and clears only state and scaleX; layer
                            // and dimAlpha are left as they were, unlike the soldier side.
                            if(flag == 1) {
                                ArmyManager.clericUnits[index].enabledFlag = true;
                                ArmyManager.clericUnits[index].controller.state = false;
                                ArmyManager.clericUnits[index].controller.scaleX = false;
                            }

                            // A stored 1 sets secondaryFlag; any other value leaves it as it was
                            // rather than clearing it.
                            if(secondFlag == 1) {
                                ArmyManager.clericUnits[index].secondaryFlag = true;
                            }

                            // Same fallback as on the soldier side when handleTouch returns false.
                            if(!ArmyManager.clericUnits[index].handleTouch(targetX, targetY, false)) {
                                ArmyManager.clericUnits[index].controller.target = null;
                                ArmyManager.clericUnits[index].controller.targetIndex = -1;
                                ArmyManager.clericUnits[index].controller.targetRow = -1;
                                ArmyManager.clericUnits[index].controller.targetColumn = -1;
                                ArmyManager.clericUnits[index].centerOn(targetX, targetY);
                            }
                        }

                        // 32 marks an empty group
                        value = LevelBuilder.saveBufferedReader.read();
                        // Worked example: a stored 0 gives groupIndex 0, 1 gives 1 and 32 gives
                        // -1; the regroup at the end puts 0 into primaryGroup and 1 into
                        // secondaryGroup and skips every other value.
                        if(value == 32) {
                            ArmyManager.clericUnits[index].groupIndex = -1;
                        }
                        else {
                            ArmyManager.clericUnits[index].groupIndex = value;
                        }

                        // The link takes one value when empty and two when set: a stored 32 sets
                        // linkIndex and linkSlot to -1 with no further read, while any other value
                        // is followed by the slot, so 3 then 1 consumes two values and gives
                        // linkIndex 3, linkSlot 1.
                        value = LevelBuilder.saveBufferedReader.read();
                        if(value == 32) {
                            ArmyManager.clericUnits[index].linkIndex = -1;
                            ArmyManager.clericUnits[index].linkSlot = -1;
                        }
                        else {
                            ArmyManager.clericUnits[index].linkIndex = value;
                            ArmyManager.clericUnits[index].linkSlot = LevelBuilder.saveBufferedReader.read();
                        }
                    }

                    // After both unit arrays come the HUD values in this order: gold, wave, lives,
                    // showAlert, population, timer, level and showBanner.
                    MainActivity.hudManager.gold = LevelBuilder.saveBufferedReader.read();
                    MainActivity.hudManager.wave = LevelBuilder.saveBufferedReader.read();
                    MainActivity.hudManager.lives = LevelBuilder.saveBufferedReader.read();

                    // Only a stored 1 gives true; 0 or any other value gives false, so this flag
                    // is always written, unlike the unit flags that are only ever set.
                    if(LevelBuilder.saveBufferedReader.read() == 1) {
                        MainActivity.hudManager.showAlert = true;
                    }
                    else {
                        MainActivity.hudManager.showAlert = false;
                    }

                    MainActivity.hudManager.population = LevelBuilder.saveBufferedReader.read();
                    MainActivity.hudManager.timer = LevelBuilder.saveBufferedReader.read();
                    MainActivity.hudManager.level = LevelBuilder.saveBufferedReader.read();

                    if(LevelBuilder.saveBufferedReader.read() == 1) {
                        MainActivity.hudManager.showBanner = true;
                    }
                    else {
                        MainActivity.hudManager.showBanner = false;
                    }

                    // BattleAi values follow: extraSpawned, slotCountA, slotCountB, then two lane
                    // values that use 64 as the empty marker; these are the last values read.
                    BattleAi.extraSpawned = LevelBuilder.saveBufferedReader.read();
                    BattleAi.slotCountA = LevelBuilder.saveBufferedReader.read();
                    BattleAi.slotCountB = LevelBuilder.saveBufferedReader.read();

                    // 64 marks an empty lane
                    value = LevelBuilder.saveBufferedReader.read();
                    // Worked example: 64 gives laneIndexA -1 and 0 gives 0, so a real lane
                    // numbered 64 cannot be saved.
                    if(value == 64) {
                        BattleAi.laneIndexA = -1;
                    }
                    else {
                        BattleAi.laneIndexA = value;
                    }

                    // laneIndexB uses the same marker and is the final value of the save.
                    value = LevelBuilder.saveBufferedReader.read();
                    if(value == 64) {
                        BattleAi.laneIndexB = -1;
                    }
                    else {
                        BattleAi.laneIndexB = value;
                    }
                }
                catch(Exception e) {
                }
            }
            else if(LevelBuilder.saveStreamReader != null) {
                // Used only when saveBufferedReader is null. It reads the same layout value for
                // value, so everything said about the first branch holds here and both branches
                // must change together.
                try {
                    // As in the first branch, count bounds both unit loops and must not exceed the
                    // length of either array.
                    count = LevelBuilder.saveStreamReader.read();
                    SpritePool.gridOffset = LevelBuilder.saveStreamReader.read();
                    SpritePool.gridStep = LevelBuilder.saveStreamReader.read();
                    ArmyManager.soldierCount = LevelBuilder.saveStreamReader.read();
                    // Each soldier iteration consumes 13 fixed values, from type through the
                    // status value, plus 3 more when the target flag is 1, so between 13 and 16
                    // values.
                    for(index = 0; index < count; ++index) {
                        // An unknown type skips the setup below but not the rest of the record.
                        value = LevelBuilder.saveStreamReader.read();
                        switch(value) {
                            // Same soldier type 0 setup as in the first branch; an edit to one
                            // copy has to be made in the other.
                            case 0: {
                                ArmyManager.soldierUnits[index].debugMode = false;
                                ArmyManager.soldierUnits[index].finished = false;
                                ArmyManager.soldierUnits[index].touchY = 9;

                                ArmyManager.soldierUnits[index].spriteSlot05 = GameTextures.playerSoldierIdleLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot06 = GameTextures.playerSoldierIdleLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot07 = GameTextures.playerSoldierIdleRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot08 = GameTextures.playerSoldierIdleRightDown;

                                ArmyManager.soldierUnits[index].spriteSlot01 = GameTextures.playerSoldierIdleLeft;
                                ArmyManager.soldierUnits[index].spriteSlot02 = GameTextures.playerSoldierIdleRight;
                                ArmyManager.soldierUnits[index].spriteSlot03 = GameTextures.playerSoldierIdleDown;
                                ArmyManager.soldierUnits[index].spriteSlot04 = GameTextures.playerSoldierIdleUp;
                                ArmyManager.soldierUnits[index].slotCount = 8;

                                ArmyManager.soldierUnits[index].spriteSlot09 = GameTextures.playerSoldierWalkLeft;
                                ArmyManager.soldierUnits[index].spriteSlot10 = GameTextures.playerSoldierWalkRight;
                                ArmyManager.soldierUnits[index].spriteSlot11 = GameTextures.playerSoldierWalkDown;
                                ArmyManager.soldierUnits[index].spriteSlot12 = GameTextures.playerSoldierWalkUp;
                                ArmyManager.soldierUnits[index].spriteSlot13 = GameTextures.playerSoldierWalkUpLeft;
                                ArmyManager.soldierUnits[index].spriteSlot14 = GameTextures.playerSoldierWalkDownLeft;
                                ArmyManager.soldierUnits[index].spriteSlot15 = GameTextures.playerSoldierWalkUpRight;
                                ArmyManager.soldierUnits[index].spriteSlot16 = GameTextures.playerSoldierWalkDownRight;

                                ArmyManager.soldierUnits[index].frameCounter = 8;
                                ArmyManager.soldierUnits[index].spriteSlot17 = GameTextures.playerSoldierRunLeft;
                                ArmyManager.soldierUnits[index].spriteSlot18 = GameTextures.playerSoldierRunRight;
                                ArmyManager.soldierUnits[index].spriteSlot19 = GameTextures.playerSoldierRunDown;
                                ArmyManager.soldierUnits[index].spriteSlot20 = GameTextures.playerSoldierRunUp;
                                ArmyManager.soldierUnits[index].spriteSlot21 = GameTextures.playerSoldierRunUpLeft;
                                ArmyManager.soldierUnits[index].spriteSlot22 = GameTextures.playerSoldierRunDownLeft;
                                ArmyManager.soldierUnits[index].spriteSlot23 = GameTextures.playerSoldierRunUpRight;
                                ArmyManager.soldierUnits[index].spriteSlot24 = GameTextures.playerSoldierRunDownRight;

                                ArmyManager.soldierUnits[index].animTimer = 13;
                                ArmyManager.soldierUnits[index].spriteSlot25 = GameTextures.playerSoldierAttackLeft;
                                ArmyManager.soldierUnits[index].spriteSlot26 = GameTextures.playerSoldierAttackRight;
                                ArmyManager.soldierUnits[index].spriteSlot27 = GameTextures.playerSoldierAttackDown;
                                ArmyManager.soldierUnits[index].spriteSlot28 = GameTextures.playerSoldierAttackUp;
                                ArmyManager.soldierUnits[index].spriteSlot29 = GameTextures.playerSoldierAttackUpLeft;
                                ArmyManager.soldierUnits[index].spriteSlot30 = GameTextures.playerSoldierAttackDownLeft;
                                ArmyManager.soldierUnits[index].spriteSlot31 = GameTextures.playerSoldierAttackUpRight;
                                ArmyManager.soldierUnits[index].spriteSlot32 = GameTextures.playerSoldierAttackDownRight;

                                ArmyManager.soldierUnits[index].pulseTimer = 9;
                                ArmyManager.soldierUnits[index].spriteSlot33 = GameTextures.playerSoldierFlinchLeft;
                                ArmyManager.soldierUnits[index].spriteSlot34 = GameTextures.playerSoldierFlinchRight;
                                ArmyManager.soldierUnits[index].spriteSlot35 = GameTextures.playerSoldierFlinchUp;
                                ArmyManager.soldierUnits[index].spriteSlot36 = GameTextures.playerSoldierFlinchDown;
                                ArmyManager.soldierUnits[index].spriteSlot37 = GameTextures.playerSoldierFlinchUpRight;
                                ArmyManager.soldierUnits[index].spriteSlot38 = GameTextures.playerSoldierFlinchDownRight;
                                ArmyManager.soldierUnits[index].spriteSlot39 = GameTextures.playerSoldierFlinchDownLeft;
                                ArmyManager.soldierUnits[index].spriteSlot40 = GameTextures.playerSoldierFlinchUpLeft;

                                ArmyManager.soldierUnits[index].fadeTimer = 9;
                                ArmyManager.soldierUnits[index].spriteSlot41 = GameTextures.playerSoldierDeadLeft;
                                ArmyManager.soldierUnits[index].spriteSlot42 = GameTextures.playerSoldierDeadRight;
                                ArmyManager.soldierUnits[index].spriteSlot43 = GameTextures.playerSoldierDeadDown;
                                ArmyManager.soldierUnits[index].spriteSlot44 = GameTextures.playerSoldierDeadUp;
                                ArmyManager.soldierUnits[index].spriteSlot45 = GameTextures.playerSoldierDeadDownRight;
                                ArmyManager.soldierUnits[index].spriteSlot46 = GameTextures.playerSoldierDeadDownLeft;
                                ArmyManager.soldierUnits[index].spriteSlot47 = GameTextures.playerSoldierDeadUpRight;
                                ArmyManager.soldierUnits[index].spriteSlot48 = GameTextures.playerSoldierDeadUpLeft;

                                ArmyManager.soldierUnits[index].setGridX(ArmyManager.baseX);
                                ArmyManager.soldierUnits[index].setGridY(ArmyManager.baseY);

                                ArmyManager.soldierUnits[index].barOffsetX = 20f;
                                ArmyManager.soldierUnits[index].barOffsetY = 14f;

                                ArmyManager.soldierUnits[index].topOverlay.g(1f);
                                ArmyManager.soldierUnits[index].topOverlay.h(1f);
                                ArmyManager.soldierUnits[index].topOverlay.i(1f);
                                ArmyManager.soldierUnits[index].topOverlay.j(0.9f);

                                break;
                            }
                            // Same soldier type 1 setup as in the first branch, including the cast
                            // slots and the unlocked controller.
                            case 1: {
                                ArmyManager.soldierUnits[index].debugMode = true;
                                ArmyManager.soldierUnits[index].finished = false;
                                ArmyManager.soldierUnits[index].touchY = 9;

                                ArmyManager.soldierUnits[index].spriteSlot05 = GameTextures.playerClericIdleLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot06 = GameTextures.playerClericIdleLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot07 = GameTextures.playerClericIdleRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot08 = GameTextures.playerClericIdleRightDown;

                                ArmyManager.soldierUnits[index].spriteSlot01 = GameTextures.playerClericIdleLeft;
                                ArmyManager.soldierUnits[index].spriteSlot02 = GameTextures.playerClericIdleRight;
                                ArmyManager.soldierUnits[index].spriteSlot03 = GameTextures.playerClericIdleDown;
                                ArmyManager.soldierUnits[index].spriteSlot04 = GameTextures.playerClericIdleUp;
                                ArmyManager.soldierUnits[index].slotCount = 8;

                                ArmyManager.soldierUnits[index].spriteSlot09 = GameTextures.playerClericWalkLeft;
                                ArmyManager.soldierUnits[index].spriteSlot10 = GameTextures.playerClericWalkRight;
                                ArmyManager.soldierUnits[index].spriteSlot11 = GameTextures.playerClericWalkDown;
                                ArmyManager.soldierUnits[index].spriteSlot12 = GameTextures.playerClericWalkUp;
                                ArmyManager.soldierUnits[index].spriteSlot13 = GameTextures.playerClericWalkLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot14 = GameTextures.playerClericWalkLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot15 = GameTextures.playerClericWalkRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot16 = GameTextures.playerClericWalkRightDown;

                                ArmyManager.soldierUnits[index].frameCounter = 8;
                                ArmyManager.soldierUnits[index].spriteSlot17 = GameTextures.playerClericRunLeft;
                                ArmyManager.soldierUnits[index].spriteSlot18 = GameTextures.playerClericRunRight;
                                ArmyManager.soldierUnits[index].spriteSlot19 = GameTextures.playerClericRunUp;
                                ArmyManager.soldierUnits[index].spriteSlot20 = GameTextures.playerClericRunDown;
                                ArmyManager.soldierUnits[index].spriteSlot21 = GameTextures.playerClericRunLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot22 = GameTextures.playerClericRunLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot23 = GameTextures.playerClericRunRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot24 = GameTextures.playerClericRunRightDown;

                                ArmyManager.soldierUnits[index].animTimer = 13;
                                ArmyManager.soldierUnits[index].spriteSlot25 = GameTextures.playerClericAttackLeft;
                                ArmyManager.soldierUnits[index].spriteSlot26 = GameTextures.playerClericAttackRight;
                                ArmyManager.soldierUnits[index].spriteSlot27 = GameTextures.playerClericAttackDown;
                                ArmyManager.soldierUnits[index].spriteSlot28 = GameTextures.playerClericAttackUp;
                                ArmyManager.soldierUnits[index].spriteSlot29 = GameTextures.playerClericAttackLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot30 = GameTextures.playerClericAttackRightDown;
                                ArmyManager.soldierUnits[index].spriteSlot31 = GameTextures.playerClericAttackLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot32 = GameTextures.playerClericAttackRightUp;

                                ArmyManager.soldierUnits[index].pulseTimer = 9;
                                ArmyManager.soldierUnits[index].spriteSlot33 = GameTextures.playerClericFlinchLeft;
                                ArmyManager.soldierUnits[index].spriteSlot34 = GameTextures.playerClericFlinchRight;
                                ArmyManager.soldierUnits[index].spriteSlot35 = GameTextures.playerClericFlinchUp;
                                ArmyManager.soldierUnits[index].spriteSlot36 = GameTextures.playerClericFlinchDown;
                                ArmyManager.soldierUnits[index].spriteSlot37 = GameTextures.playerClericFlinchRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot38 = GameTextures.playerClericFlinchRightDown;
                                ArmyManager.soldierUnits[index].spriteSlot39 = GameTextures.playerClericFlinchLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot40 = GameTextures.playerClericFlinchLeftUp;

                                ArmyManager.soldierUnits[index].fadeTimer = 13;
                                ArmyManager.soldierUnits[index].spriteSlot41 = GameTextures.playerClericDeadLeft;
                                ArmyManager.soldierUnits[index].spriteSlot42 = GameTextures.playerClericDeadRight;
                                ArmyManager.soldierUnits[index].spriteSlot43 = GameTextures.playerClericDeadDown;
                                ArmyManager.soldierUnits[index].spriteSlot44 = GameTextures.playerClericDeadUp;
                                ArmyManager.soldierUnits[index].spriteSlot45 = GameTextures.playerClericDeadRightDown;
                                ArmyManager.soldierUnits[index].spriteSlot46 = GameTextures.playerClericDeadLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot47 = GameTextures.playerClericDeadRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot48 = GameTextures.playerClericDeadLeftUp;

                                ArmyManager.soldierUnits[index].scrollTimer = 13;
                                ArmyManager.soldierUnits[index].spriteSlot49 = GameTextures.playerClericCastLeft;
                                ArmyManager.soldierUnits[index].spriteSlot50 = GameTextures.playerClericCastRight;
                                ArmyManager.soldierUnits[index].spriteSlot51 = GameTextures.playerClericCastDown;
                                ArmyManager.soldierUnits[index].spriteSlot52 = GameTextures.playerClericCastUp;
                                ArmyManager.soldierUnits[index].spriteSlot53 = GameTextures.playerClericCastLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot54 = GameTextures.playerClericCastLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot55 = GameTextures.playerClericCastRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot56 = GameTextures.playerClericCastRightDown;

                                ArmyManager.soldierUnits[index].setGridX(ArmyManager.baseX + 4);
                                ArmyManager.soldierUnits[index].setGridY(ArmyManager.baseY + 4);

                                ArmyManager.soldierUnits[index].barOffsetX = 22f;
                                ArmyManager.soldierUnits[index].barOffsetY = 15f;

                                ArmyManager.soldierUnits[index].scaleX = 0f;
                                ArmyManager.soldierUnits[index].scaleY = 1f;
                                ArmyManager.soldierUnits[index].angle = 1f;

                                ArmyManager.soldierUnits[index].effect.g(0f);
                                ArmyManager.soldierUnits[index].effect.h(1f);
                                ArmyManager.soldierUnits[index].effect.i(1f);

                                ArmyManager.soldierUnits[index].topOverlay.g(0.5f);
                                ArmyManager.soldierUnits[index].topOverlay.h(1f);
                                ArmyManager.soldierUnits[index].topOverlay.i(1f);
                                ArmyManager.soldierUnits[index].topOverlay.j(0.9f);

                                ArmyManager.soldierUnits[index].controller.locked = false;

                                break;
                            }
                            // Same soldier type 2 setup as in the first branch.
                            case 2: {
                                ArmyManager.soldierUnits[index].debugMode = false;
                                ArmyManager.soldierUnits[index].finished = true;
                                ArmyManager.soldierUnits[index].touchY = 9;

                                ArmyManager.soldierUnits[index].spriteSlot05 = GameTextures.playerArcherIdleLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot06 = GameTextures.playerArcherIdleLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot07 = GameTextures.playerArcherIdleRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot08 = GameTextures.playerArcherIdleRightDown;

                                ArmyManager.soldierUnits[index].spriteSlot01 = GameTextures.playerArcherIdleLeft;
                                ArmyManager.soldierUnits[index].spriteSlot02 = GameTextures.playerArcherIdleRight;
                                ArmyManager.soldierUnits[index].spriteSlot03 = GameTextures.playerArcherIdleDown;
                                ArmyManager.soldierUnits[index].spriteSlot04 = GameTextures.playerArcherIdleUp;
                                ArmyManager.soldierUnits[index].slotCount = 8;

                                ArmyManager.soldierUnits[index].spriteSlot09 = GameTextures.playerArcherWalkLeft;
                                ArmyManager.soldierUnits[index].spriteSlot10 = GameTextures.playerArcherWalkRight;
                                ArmyManager.soldierUnits[index].spriteSlot11 = GameTextures.playerArcherWalkDown;
                                ArmyManager.soldierUnits[index].spriteSlot12 = GameTextures.playerArcherWalkUp;
                                ArmyManager.soldierUnits[index].spriteSlot13 = GameTextures.playerArcherWalkLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot14 = GameTextures.playerArcherWalkLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot15 = GameTextures.playerArcherWalkRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot16 = GameTextures.playerArcherWalkRightDown;

                                ArmyManager.soldierUnits[index].frameCounter = 8;
                                ArmyManager.soldierUnits[index].spriteSlot17 = GameTextures.playerArcherRunLeft;
                                ArmyManager.soldierUnits[index].spriteSlot18 = GameTextures.playerArcherRunRight;
                                ArmyManager.soldierUnits[index].spriteSlot19 = GameTextures.playerArcherRunDown;
                                ArmyManager.soldierUnits[index].spriteSlot20 = GameTextures.playerArcherRunUp;
                                ArmyManager.soldierUnits[index].spriteSlot21 = GameTextures.playerArcherRunLeftUp;
                                ArmyManager.soldierUnits[index].spriteSlot22 = GameTextures.playerArcherRunLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot23 = GameTextures.playerArcherRunRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot24 = GameTextures.playerArcherRunRightDown;

                                ArmyManager.soldierUnits[index].animTimer = 12;
                                ArmyManager.soldierUnits[index].spriteSlot25 = GameTextures.playerArcherAttackLeft;
                                ArmyManager.soldierUnits[index].spriteSlot26 = GameTextures.playerArcherAttackRight;
                                ArmyManager.soldierUnits[index].spriteSlot27 = GameTextures.playerArcherAttackDown;
                                ArmyManager.soldierUnits[index].spriteSlot28 = GameTextures.playerArcherAttackUp;
                                ArmyManager.soldierUnits[index].spriteSlot29 = GameTextures.playerArcherAttackLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot30 = GameTextures.playerArcherAttackRightDown;
                                ArmyManager.soldierUnits[index].spriteSlot31 = GameTextures.playerArcherAttackRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot32 = GameTextures.playerArcherAttackLeftUp;

                                ArmyManager.soldierUnits[index].pulseTimer = 8;
                                ArmyManager.soldierUnits[index].spriteSlot33 = GameTextures.playerArcherFlinchLeft;
                                ArmyManager.soldierUnits[index].spriteSlot34 = GameTextures.playerArcherFlinchRight;
                                ArmyManager.soldierUnits[index].spriteSlot35 = GameTextures.playerArcherFlinchUp;
                                ArmyManager.soldierUnits[index].spriteSlot36 = GameTextures.playerArcherFlinchDown;
                                ArmyManager.soldierUnits[index].spriteSlot37 = GameTextures.playerArcherFlinchRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot38 = GameTextures.playerArcherFlinchRightDown;
                                ArmyManager.soldierUnits[index].spriteSlot39 = GameTextures.playerArcherFlinchLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot40 = GameTextures.playerArcherFlinchLeftUp;

                                ArmyManager.soldierUnits[index].fadeTimer = 13;
                                ArmyManager.soldierUnits[index].spriteSlot41 = GameTextures.playerArcherDeadLeft;
                                ArmyManager.soldierUnits[index].spriteSlot42 = GameTextures.playerArcherDeadRight;
                                ArmyManager.soldierUnits[index].spriteSlot43 = GameTextures.playerArcherDeadDown;
                                ArmyManager.soldierUnits[index].spriteSlot44 = GameTextures.playerArcherDeadUp;
                                ArmyManager.soldierUnits[index].spriteSlot45 = GameTextures.playerArcherDeadRightDown;
                                ArmyManager.soldierUnits[index].spriteSlot46 = GameTextures.playerArcherDeadLeftDown;
                                ArmyManager.soldierUnits[index].spriteSlot47 = GameTextures.playerArcherDeadRightUp;
                                ArmyManager.soldierUnits[index].spriteSlot48 = GameTextures.playerArcherDeadLeftUp;

                                ArmyManager.soldierUnits[index].setGridX(ArmyManager.baseX);
                                ArmyManager.soldierUnits[index].setGridY(ArmyManager.baseY);

                                ArmyManager.soldierUnits[index].barOffsetX = 20f;
                                ArmyManager.soldierUnits[index].barOffsetY = 14f;

                                ArmyManager.soldierUnits[index].scaleX = 0f;
                                ArmyManager.soldierUnits[index].scaleY = 1f;
                                ArmyManager.soldierUnits[index].angle = 1f;

                                ArmyManager.soldierUnits[index].effect.g(0f);
                                ArmyManager.soldierUnits[index].effect.h(1f);
                                ArmyManager.soldierUnits[index].effect.i(1f);

                                ArmyManager.soldierUnits[index].topOverlay.g(0.5f);
                                ArmyManager.soldierUnits[index].topOverlay.h(1f);
                                ArmyManager.soldierUnits[index].topOverlay.i(0.5f);
                                ArmyManager.soldierUnits[index].topOverlay.j(0.9f);
                                break;
                            }
                        }

                        // state is stored unchecked, as in the first branch.
                        ArmyManager.soldierUnits[index].state = LevelBuilder.saveStreamReader.read();

                        value = LevelBuilder.saveStreamReader.read();
                        // 128 maps to -1, anything else is stored as the index.
                        if(value == 128) {
                            ArmyManager.soldierUnits[index].selectedIndex = -1;
                        }
                        else {
                            ArmyManager.soldierUnits[index].selectedIndex = value;
                        }

                        // hoverIndex follows the same marker rule and, when real, feeds
                        // HeroRecruit.
                        value = LevelBuilder.saveStreamReader.read();
                        if(value == 128) {
                            ArmyManager.soldierUnits[index].hoverIndex = -1;
                        }
                        else {
                            ArmyManager.soldierUnits[index].hoverIndex = value;

                            // HeroRecruit.selectedIndex must be set before resolveSelection so the
                            // call sees this unit's value.
                            HeroRecruit.selectedIndex = value;
                            HeroRecruit.resolveSelection(true, true);
                        }

                        ArmyManager.soldierUnits[index].homeCol = LevelBuilder.saveStreamReader.read();
                        ArmyManager.soldierUnits[index].homeRow = LevelBuilder.saveStreamReader.read();

                        ArmyManager.soldierUnits[index].gridX = LevelBuilder.saveStreamReader.read();
                        ArmyManager.soldierUnits[index].gridY = LevelBuilder.saveStreamReader.read();

                        ArmyManager.soldierUnits[index].speedX = LevelBuilder.saveStreamReader.read();
                        ArmyManager.soldierUnits[index].speedY = LevelBuilder.saveStreamReader.read();
                        // Overlay step for soldierUnits only, skipped when leftOverlay is null.
                        if(ArmyManager.soldierUnits[index].leftOverlay != null) {
                            // Example: speedY 9 gives third 3 and twoThirds 6, so speedX 3 takes
                            // the first branch, 6 the second and 7 the last.
                            int third = ArmyManager.soldierUnits[index].speedY / 3;
                            int twoThirds = third + third;

                            if(ArmyManager.soldierUnits[index].speedX <= third) {
                                ArmyManager.soldierUnits[index].leftOverlay.g(1f);
                                ArmyManager.soldierUnits[index].leftOverlay.h(0f);
                                ArmyManager.soldierUnits[index].leftOverlay.i(0f);
                            }
                            else if(ArmyManager.soldierUnits[index].speedX <= twoThirds) {
                                ArmyManager.soldierUnits[index].leftOverlay.g(1f);
                                ArmyManager.soldierUnits[index].leftOverlay.h(1f);
                                ArmyManager.soldierUnits[index].leftOverlay.i(0f);
                            }
                            else {
                                ArmyManager.soldierUnits[index].leftOverlay.g(0f);
                                ArmyManager.soldierUnits[index].leftOverlay.h(1f);
                                ArmyManager.soldierUnits[index].leftOverlay.i(0f);
                            }
                        }

                        // Last numeric field before the two flags.
                        ArmyManager.soldierUnits[index].accelY = LevelBuilder.saveStreamReader.read();
                        ArmyManager.soldierUnits[index].controller.setActive(false);

                        // Target flag, held until the status value has been handled.
                        value = LevelBuilder.saveStreamReader.read();

                        // A stored 0 disables the unit and hides its tracking effect, the same as
                        // in the first branch.
                        if(LevelBuilder.saveStreamReader.read() == 0) {
                            ArmyManager.soldierUnits[index].disable();
                            TrackingSprite tracker = ((TrackingSprite)EffectManager.effects.get(ArmyManager.soldierUnits[index].effectIndex));
                            tracker.visible = false;
                            tracker.hidden = true;
                            tracker.locked = false;
                        }

                        // Any target flag other than 1 ends the record, with no target values
                        // present.
                        if(value != 1) {
                            continue;
                        }

                        // targetX and targetY are read even when the first target value is not 1,
                        // keeping the stream in step.
                        value = LevelBuilder.saveStreamReader.read();
                        int targetX = LevelBuilder.saveStreamReader.read();
                        int targetY = LevelBuilder.saveStreamReader.read();

                        if(value == 1) {
                            ArmyManager.soldierUnits[index].enabledFlag = true;
                            ArmyManager.soldierUnits[index].controller.state = false;
                            ArmyManager.soldierUnits[index].controller.scaleX = false;
                            ArmyManager.soldierUnits[index].controller.layer = false;
                            ArmyManager.soldierUnits[index].controller.dimAlpha = false;
                        }

                        // Clears the controller's target and calls centerOn only when handleTouch
                        // returns false.
                        if(!ArmyManager.soldierUnits[index].handleTouch(targetX, targetY, false)) {
                            ArmyManager.soldierUnits[index].controller.target = null;
                            ArmyManager.soldierUnits[index].controller.targetIndex = -1;
                            ArmyManager.soldierUnits[index].controller.targetRow = -1;
                            ArmyManager.soldierUnits[index].controller.targetColumn = -1;
                            ArmyManager.soldierUnits[index].centerOn(targetX, targetY);
                        }
                    }

                    // Only stored; the loop below runs count times, as in the first branch.
                    ArmyManager.clericCount = LevelBuilder.saveStreamReader.read();
                    // Each clericUnits record consumes 15 fixed values, plus 4 for the target
                    // block when its flag is 1, plus 1 for a non-empty link, so between 15 and 20
                    // values.
                    for(index = 0; index < count; ++index) {
                        value = LevelBuilder.saveStreamReader.read();
                        switch(value) {
                            // The only type whose timers and starting cell follow
                            // MainActivity.variantB.
                            case 0: {
                                ArmyManager.clericUnits[index].debugMode = false;
                                ArmyManager.clericUnits[index].finished = false;
                                ArmyManager.clericUnits[index].touchY = 9;

                                ArmyManager.clericUnits[index].spriteSlot05 = GameTextures.enemySoldierIdleLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot06 = GameTextures.enemySoldierIdleLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot07 = GameTextures.enemySoldierIdleRightUp;
                                ArmyManager.clericUnits[index].spriteSlot08 = GameTextures.enemySoldierIdleRightDown;

                                ArmyManager.clericUnits[index].spriteSlot01 = GameTextures.enemySoldierIdleLeft;
                                ArmyManager.clericUnits[index].spriteSlot02 = GameTextures.enemySoldierIdleRight;
                                ArmyManager.clericUnits[index].spriteSlot03 = GameTextures.enemySoldierIdleDown;
                                ArmyManager.clericUnits[index].spriteSlot04 = GameTextures.enemySoldierIdleUp;
                                ArmyManager.clericUnits[index].slotCount = 8;

                                ArmyManager.clericUnits[index].spriteSlot09 = GameTextures.enemySoldierWalkLeft;
                                ArmyManager.clericUnits[index].spriteSlot10 = GameTextures.enemySoldierWalkRight;
                                ArmyManager.clericUnits[index].spriteSlot11 = GameTextures.enemySoldierWalkDown;
                                ArmyManager.clericUnits[index].spriteSlot12 = GameTextures.enemySoldierWalkUp;
                                ArmyManager.clericUnits[index].spriteSlot13 = GameTextures.enemySoldierWalkDownRight;
                                ArmyManager.clericUnits[index].spriteSlot14 = GameTextures.enemySoldierWalkDownLeft;
                                ArmyManager.clericUnits[index].spriteSlot15 = GameTextures.enemySoldierWalkUpRight;
                                ArmyManager.clericUnits[index].spriteSlot16 = GameTextures.enemySoldierWalkUpLeft;

                                ArmyManager.clericUnits[index].frameCounter = 8;
                                ArmyManager.clericUnits[index].spriteSlot17 = GameTextures.enemySoldierRunLeft;
                                ArmyManager.clericUnits[index].spriteSlot18 = GameTextures.enemySoldierRunRight;
                                ArmyManager.clericUnits[index].spriteSlot19 = GameTextures.enemySoldierRunDown;
                                ArmyManager.clericUnits[index].spriteSlot20 = GameTextures.enemySoldierRunUp;
                                ArmyManager.clericUnits[index].spriteSlot21 = GameTextures.enemySoldierRunDownLeft;
                                ArmyManager.clericUnits[index].spriteSlot22 = GameTextures.enemySoldierRunUpLeft;
                                ArmyManager.clericUnits[index].spriteSlot23 = GameTextures.enemySoldierRunDownRight;
                                ArmyManager.clericUnits[index].spriteSlot24 = GameTextures.enemySoldierRunUpRight;

                                ArmyManager.clericUnits[index].animTimer = 13;
                                // 11 for variantB 2, otherwise 13.
                                if(MainActivity.variantB == 2) {
                                    ArmyManager.clericUnits[index].animTimer = 11;
                                }
                                ArmyManager.clericUnits[index].spriteSlot25 = GameTextures.enemySoldierAttackLeft;
                                ArmyManager.clericUnits[index].spriteSlot26 = GameTextures.enemySoldierAttackRight;
                                ArmyManager.clericUnits[index].spriteSlot27 = GameTextures.enemySoldierAttackDown;
                                ArmyManager.clericUnits[index].spriteSlot28 = GameTextures.enemySoldierAttackUp;
                                ArmyManager.clericUnits[index].spriteSlot29 = GameTextures.enemySoldierAttackUpLeft;
                                ArmyManager.clericUnits[index].spriteSlot30 = GameTextures.enemySoldierAttackDownLeft;
                                ArmyManager.clericUnits[index].spriteSlot31 = GameTextures.enemySoldierAttackUpRight;
                                ArmyManager.clericUnits[index].spriteSlot32 = GameTextures.enemySoldierAttackDownRight;

                                // 7 for variantB 1, 8 for variantB 2, otherwise 9.
                                ArmyManager.clericUnits[index].pulseTimer = 9;
                                if(MainActivity.variantB == 1) {
                                    ArmyManager.clericUnits[index].pulseTimer = 7;
                                }
                                if(MainActivity.variantB == 2) {
                                    ArmyManager.clericUnits[index].pulseTimer = 8;
                                }
                                ArmyManager.clericUnits[index].spriteSlot33 = GameTextures.enemySoldierFlinchLeft;
                                ArmyManager.clericUnits[index].spriteSlot34 = GameTextures.enemySoldierFlinchRight;
                                ArmyManager.clericUnits[index].spriteSlot35 = GameTextures.enemySoldierFlinchUp;
                                ArmyManager.clericUnits[index].spriteSlot36 = GameTextures.enemySoldierFlinchDown;
                                ArmyManager.clericUnits[index].spriteSlot37 = GameTextures.enemySoldierFlinchUpRight;
                                ArmyManager.clericUnits[index].spriteSlot38 = GameTextures.enemySoldierFlinchDownRight;
                                ArmyManager.clericUnits[index].spriteSlot39 = GameTextures.enemySoldierFlinchDownLeft;
                                ArmyManager.clericUnits[index].spriteSlot40 = GameTextures.enemySoldierFlinchUpLeft;

                                // 11 for variantB 1, 2 or 3, otherwise 9.
                                ArmyManager.clericUnits[index].fadeTimer = 9;
                                if(MainActivity.variantB == 1) {
                                    ArmyManager.clericUnits[index].fadeTimer = 11;
                                }
                                if(MainActivity.variantB == 2) {
                                    ArmyManager.clericUnits[index].fadeTimer = 11;
                                }
                                if(MainActivity.variantB == 3) {
                                    ArmyManager.clericUnits[index].fadeTimer = 11;
                                }
                                ArmyManager.clericUnits[index].spriteSlot41 = GameTextures.enemySoldierDeadLeft;
                                ArmyManager.clericUnits[index].spriteSlot42 = GameTextures.enemySoldierDeadRight;
                                ArmyManager.clericUnits[index].spriteSlot43 = GameTextures.enemySoldierDeadDown;
                                ArmyManager.clericUnits[index].spriteSlot44 = GameTextures.enemySoldierDeadUp;
                                ArmyManager.clericUnits[index].spriteSlot45 = GameTextures.enemySoldierDeadDownRight;
                                ArmyManager.clericUnits[index].spriteSlot46 = GameTextures.enemySoldierDeadDownLeft;
                                ArmyManager.clericUnits[index].spriteSlot47 = GameTextures.enemySoldierDeadUpRight;
                                ArmyManager.clericUnits[index].spriteSlot48 = GameTextures.enemySoldierDeadUpLeft;

                                // Shifted by 4 for variantB 1, 2 or 3; for example base (10, 6)
                                // becomes (14, 10).
                                int baseX = ArmyManager.baseX;
                                int baseY = ArmyManager.baseY;
                                if(MainActivity.variantB == 1) {
                                    baseX += 4;
                                    baseY += 4;
                                }
                                if(MainActivity.variantB == 2) {
                                    baseX += 4;
                                    baseY += 4;
                                }
                                if(MainActivity.variantB == 3) {
                                    baseX += 4;
                                    baseY += 4;
                                }
                                ArmyManager.clericUnits[index].setGridX(baseX);
                                ArmyManager.clericUnits[index].setGridY(baseY);

                                break;
                            }
                            // Same clericUnits type 1 setup as in the first branch.
                            case 1: {
                                ArmyManager.clericUnits[index].debugMode = true;
                                ArmyManager.clericUnits[index].finished = false;
                                ArmyManager.clericUnits[index].touchY = 9;

                                ArmyManager.clericUnits[index].spriteSlot05 = GameTextures.enemyClericIdleLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot06 = GameTextures.enemyClericIdleLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot07 = GameTextures.enemyClericIdleRightUp;
                                ArmyManager.clericUnits[index].spriteSlot08 = GameTextures.enemyClericIdleRightDown;

                                ArmyManager.clericUnits[index].spriteSlot01 = GameTextures.enemyClericIdleLeft;
                                ArmyManager.clericUnits[index].spriteSlot02 = GameTextures.enemyClericIdleRight;
                                ArmyManager.clericUnits[index].spriteSlot03 = GameTextures.enemyClericIdleDown;
                                ArmyManager.clericUnits[index].spriteSlot04 = GameTextures.enemyClericIdleUp;
                                ArmyManager.clericUnits[index].slotCount = 8;

                                ArmyManager.clericUnits[index].spriteSlot09 = GameTextures.enemyClericWalkLeft;
                                ArmyManager.clericUnits[index].spriteSlot10 = GameTextures.enemyClericWalkRight;
                                ArmyManager.clericUnits[index].spriteSlot11 = GameTextures.enemyClericWalkDown;
                                ArmyManager.clericUnits[index].spriteSlot12 = GameTextures.enemyClericWalkUp;
                                ArmyManager.clericUnits[index].spriteSlot13 = GameTextures.enemyClericWalkLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot14 = GameTextures.enemyClericWalkLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot15 = GameTextures.enemyClericWalkRightUp;
                                ArmyManager.clericUnits[index].spriteSlot16 = GameTextures.enemyClericWalkRightDown;

                                ArmyManager.clericUnits[index].frameCounter = 8;
                                ArmyManager.clericUnits[index].spriteSlot17 = GameTextures.enemyClericRunLeft;
                                ArmyManager.clericUnits[index].spriteSlot18 = GameTextures.enemyClericRunRight;
                                ArmyManager.clericUnits[index].spriteSlot19 = GameTextures.enemyClericRunUp;
                                ArmyManager.clericUnits[index].spriteSlot20 = GameTextures.enemyClericRunDown;
                                ArmyManager.clericUnits[index].spriteSlot21 = GameTextures.enemyClericRunLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot22 = GameTextures.enemyClericRunLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot23 = GameTextures.enemyClericRunRightUp;
                                ArmyManager.clericUnits[index].spriteSlot24 = GameTextures.enemyClericRunRightDown;

                                ArmyManager.clericUnits[index].animTimer = 13;
                                ArmyManager.clericUnits[index].spriteSlot25 = GameTextures.enemyClericAttackLeft;
                                ArmyManager.clericUnits[index].spriteSlot26 = GameTextures.enemyClericAttackRight;
                                ArmyManager.clericUnits[index].spriteSlot27 = GameTextures.enemyClericAttackDown;
                                ArmyManager.clericUnits[index].spriteSlot28 = GameTextures.enemyClericAttackUp;
                                ArmyManager.clericUnits[index].spriteSlot29 = GameTextures.enemyClericAttackLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot30 = GameTextures.enemyClericAttackRightDown;
                                ArmyManager.clericUnits[index].spriteSlot31 = GameTextures.enemyClericAttackLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot32 = GameTextures.enemyClericAttackRightUp;

                                ArmyManager.clericUnits[index].pulseTimer = 9;
                                ArmyManager.clericUnits[index].spriteSlot33 = GameTextures.enemyClericFlinchLeft;
                                ArmyManager.clericUnits[index].spriteSlot34 = GameTextures.enemyClericFlinchRight;
                                ArmyManager.clericUnits[index].spriteSlot35 = GameTextures.enemyClericFlinchUp;
                                ArmyManager.clericUnits[index].spriteSlot36 = GameTextures.enemyClericFlinchDown;
                                ArmyManager.clericUnits[index].spriteSlot37 = GameTextures.enemyClericFlinchRightUp;
                                ArmyManager.clericUnits[index].spriteSlot38 = GameTextures.enemyClericFlinchRightDown;
                                ArmyManager.clericUnits[index].spriteSlot39 = GameTextures.enemyClericFlinchLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot40 = GameTextures.enemyClericFlinchLeftUp;

                                ArmyManager.clericUnits[index].fadeTimer = 13;
                                ArmyManager.clericUnits[index].spriteSlot41 = GameTextures.enemyClericDeadLeft;
                                ArmyManager.clericUnits[index].spriteSlot42 = GameTextures.enemyClericDeadRight;
                                ArmyManager.clericUnits[index].spriteSlot43 = GameTextures.enemyClericDeadDown;
                                ArmyManager.clericUnits[index].spriteSlot44 = GameTextures.enemyClericDeadUp;
                                ArmyManager.clericUnits[index].spriteSlot45 = GameTextures.enemyClericDeadRightDown;
                                ArmyManager.clericUnits[index].spriteSlot46 = GameTextures.enemyClericDeadLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot47 = GameTextures.enemyClericDeadRightUp;
                                ArmyManager.clericUnits[index].spriteSlot48 = GameTextures.enemyClericDeadLeftUp;

                                ArmyManager.clericUnits[index].scrollTimer = 13;
                                ArmyManager.clericUnits[index].spriteSlot49 = GameTextures.enemyClericCastLeft;
                                ArmyManager.clericUnits[index].spriteSlot50 = GameTextures.enemyClericCastRight;
                                ArmyManager.clericUnits[index].spriteSlot51 = GameTextures.enemyClericCastDown;
                                ArmyManager.clericUnits[index].spriteSlot52 = GameTextures.enemyClericCastUp;
                                ArmyManager.clericUnits[index].spriteSlot53 = GameTextures.enemyClericCastLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot54 = GameTextures.enemyClericCastLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot55 = GameTextures.enemyClericCastRightUp;
                                ArmyManager.clericUnits[index].spriteSlot56 = GameTextures.enemyClericCastRightDown;

                                ArmyManager.clericUnits[index].setGridX(ArmyManager.baseX + 4);
                                ArmyManager.clericUnits[index].setGridY(ArmyManager.baseY + 4);

                                ArmyManager.clericUnits[index].scaleX = 1f;
                                ArmyManager.clericUnits[index].scaleY = 0f;
                                ArmyManager.clericUnits[index].angle = 0f;

                                ArmyManager.clericUnits[index].effect.g(1f);
                                ArmyManager.clericUnits[index].effect.h(0f);
                                ArmyManager.clericUnits[index].effect.i(0f);

                                ArmyManager.clericUnits[index].controller.locked = false;

                                break;
                            }
                            // Same clericUnits type 2 setup as in the first branch, starting on
                            // the unshifted base.
                            case 2: {
                                ArmyManager.clericUnits[index].debugMode = false;
                                ArmyManager.clericUnits[index].finished = true;
                                ArmyManager.clericUnits[index].touchY = 9;

                                ArmyManager.clericUnits[index].spriteSlot05 = GameTextures.enemyArcherIdleLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot06 = GameTextures.enemyArcherIdleLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot07 = GameTextures.enemyArcherIdleRightUp;
                                ArmyManager.clericUnits[index].spriteSlot08 = GameTextures.enemyArcherIdleRightDown;

                                ArmyManager.clericUnits[index].spriteSlot01 = GameTextures.enemyArcherIdleLeft;
                                ArmyManager.clericUnits[index].spriteSlot02 = GameTextures.enemyArcherIdleRight;
                                ArmyManager.clericUnits[index].spriteSlot03 = GameTextures.enemyArcherIdleDown;
                                ArmyManager.clericUnits[index].spriteSlot04 = GameTextures.enemyArcherIdleUp;
                                ArmyManager.clericUnits[index].slotCount = 8;

                                ArmyManager.clericUnits[index].spriteSlot09 = GameTextures.enemyArcherWalkLeft;
                                ArmyManager.clericUnits[index].spriteSlot10 = GameTextures.enemyArcherWalkRight;
                                ArmyManager.clericUnits[index].spriteSlot11 = GameTextures.enemyArcherWalkDown;
                                ArmyManager.clericUnits[index].spriteSlot12 = GameTextures.enemyArcherWalkUp;
                                ArmyManager.clericUnits[index].spriteSlot13 = GameTextures.enemyArcherWalkLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot14 = GameTextures.enemyArcherWalkLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot15 = GameTextures.enemyArcherWalkRightUp;
                                ArmyManager.clericUnits[index].spriteSlot16 = GameTextures.enemyArcherWalkRightDown;

                                ArmyManager.clericUnits[index].frameCounter = 8;
                                ArmyManager.clericUnits[index].spriteSlot17 = GameTextures.enemyArcherRunLeft;
                                ArmyManager.clericUnits[index].spriteSlot18 = GameTextures.enemyArcherRunRight;
                                ArmyManager.clericUnits[index].spriteSlot19 = GameTextures.enemyArcherRunDown;
                                ArmyManager.clericUnits[index].spriteSlot20 = GameTextures.enemyArcherRunUp;
                                ArmyManager.clericUnits[index].spriteSlot21 = GameTextures.enemyArcherRunLeftUp;
                                ArmyManager.clericUnits[index].spriteSlot22 = GameTextures.enemyArcherRunLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot23 = GameTextures.enemyArcherRunRightUp;
                                ArmyManager.clericUnits[index].spriteSlot24 = GameTextures.enemyArcherRunRightDown;

                                ArmyManager.clericUnits[index].animTimer = 12;
                                ArmyManager.clericUnits[index].spriteSlot25 = GameTextures.enemyArcherAttackLeft;
                                ArmyManager.clericUnits[index].spriteSlot26 = GameTextures.enemyArcherAttackRight;
                                ArmyManager.clericUnits[index].spriteSlot27 = GameTextures.enemyArcherAttackDown;
                                ArmyManager.clericUnits[index].spriteSlot28 = GameTextures.enemyArcherAttackUp;
                                ArmyManager.clericUnits[index].spriteSlot29 = GameTextures.enemyArcherAttackLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot30 = GameTextures.enemyArcherAttackRightDown;
                                ArmyManager.clericUnits[index].spriteSlot31 = GameTextures.enemyArcherAttackRightUp;
                                ArmyManager.clericUnits[index].spriteSlot32 = GameTextures.enemyArcherAttackLeftUp;

                                ArmyManager.clericUnits[index].pulseTimer = 8;
                                ArmyManager.clericUnits[index].spriteSlot33 = GameTextures.enemyArcherFlinchLeft;
                                ArmyManager.clericUnits[index].spriteSlot34 = GameTextures.enemyArcherFlinchRight;
                                ArmyManager.clericUnits[index].spriteSlot35 = GameTextures.enemyArcherFlinchUp;
                                ArmyManager.clericUnits[index].spriteSlot36 = GameTextures.enemyArcherFlinchDown;
                                ArmyManager.clericUnits[index].spriteSlot37 = GameTextures.enemyArcherFlinchRightUp;
                                ArmyManager.clericUnits[index].spriteSlot38 = GameTextures.enemyArcherFlinchRightDown;
                                ArmyManager.clericUnits[index].spriteSlot39 = GameTextures.enemyArcherFlinchLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot40 = GameTextures.enemyArcherFlinchLeftUp;

                                ArmyManager.clericUnits[index].fadeTimer = 13;
                                ArmyManager.clericUnits[index].spriteSlot41 = GameTextures.enemyArcherDeadLeft;
                                ArmyManager.clericUnits[index].spriteSlot42 = GameTextures.enemyArcherDeadRight;
                                ArmyManager.clericUnits[index].spriteSlot43 = GameTextures.enemyArcherDeadDown;
                                ArmyManager.clericUnits[index].spriteSlot44 = GameTextures.enemyArcherDeadUp;
                                ArmyManager.clericUnits[index].spriteSlot45 = GameTextures.enemyArcherDeadRightDown;
                                ArmyManager.clericUnits[index].spriteSlot46 = GameTextures.enemyArcherDeadLeftDown;
                                ArmyManager.clericUnits[index].spriteSlot47 = GameTextures.enemyArcherDeadRightUp;
                                ArmyManager.clericUnits[index].spriteSlot48 = GameTextures.enemyArcherDeadLeftUp;

                                ArmyManager.clericUnits[index].setGridX(ArmyManager.baseX);
                                ArmyManager.clericUnits[index].setGridY(ArmyManager.baseY);

                                ArmyManager.clericUnits[index].scaleX = 1f;
                                ArmyManager.clericUnits[index].scaleY = 0f;
                                ArmyManager.clericUnits[index].angle = 0f;

                                ArmyManager.clericUnits[index].effect.g(1f);
                                ArmyManager.clericUnits[index].effect.h(0f);
                                ArmyManager.clericUnits[index].effect.i(0f);
                                break;
                            }
                        }

                        // From here the record follows the soldier layout up to the status value.
                        ArmyManager.clericUnits[index].state = LevelBuilder.saveStreamReader.read();

                        // 128 maps selectedIndex to -1.
                        value = LevelBuilder.saveStreamReader.read();
                        if(value == 128) {
                            ArmyManager.clericUnits[index].selectedIndex = -1;
                        }
                        else {
                            ArmyManager.clericUnits[index].selectedIndex = value;
                        }

                        // 128 maps hoverIndex to -1; any other value also updates HeroRecruit.
                        value = LevelBuilder.saveStreamReader.read();
                        if(value == 128) {
                            ArmyManager.clericUnits[index].hoverIndex = -1;
                        }
                        else {
                            ArmyManager.clericUnits[index].hoverIndex = value;

                            HeroRecruit.selectedIndex = value;
                            // false as first argument marks this as the clericUnits side of the
                            // call.
                            HeroRecruit.resolveSelection(false, true);
                        }

                        ArmyManager.clericUnits[index].homeCol = LevelBuilder.saveStreamReader.read();
                        ArmyManager.clericUnits[index].homeRow = LevelBuilder.saveStreamReader.read();

                        ArmyManager.clericUnits[index].gridX = LevelBuilder.saveStreamReader.read();
                        ArmyManager.clericUnits[index].gridY = LevelBuilder.saveStreamReader.read();

                        // Stored without the overlay step that soldierUnits get.
                        ArmyManager.clericUnits[index].speedX = LevelBuilder.saveStreamReader.read();
                        ArmyManager.clericUnits[index].speedY = LevelBuilder.saveStreamReader.read();

                        ArmyManager.clericUnits[index].accelY = LevelBuilder.saveStreamReader.read();
                        ArmyManager.clericUnits[index].controller.setActive(false);

                        // Target flag, held until the status value has been handled.
                        value = LevelBuilder.saveStreamReader.read();

                        // A stored 0 disables the unit and hides its tracking effect.
                        if(LevelBuilder.saveStreamReader.read() == 0) {
                            ArmyManager.clericUnits[index].disable();
                            TrackingSprite tracker = ((TrackingSprite)EffectManager.effects.get(ArmyManager.clericUnits[index].effectIndex));
                            tracker.visible = false;
                            tracker.hidden = true;
                            tracker.locked = false;
                        }

                        // No continue here, because group and link values follow for every record.
                        if(value == 1) {
                            int flag = LevelBuilder.saveStreamReader.read();
                            int targetX = LevelBuilder.saveStreamReader.read();
                            int targetY = LevelBuilder.saveStreamReader.read();
                            // The fourth target value; a stored 1 sets secondaryFlag below.
                            int secondFlag = LevelBuilder.saveStreamReader.read();

                            if(flag == 1) {
                                ArmyManager.clericUnits[index].enabledFlag = true;
                                ArmyManager.clericUnits[index].controller.state = false;
                                ArmyManager.clericUnits[index].controller.scaleX = false;
                            }

                            if(secondFlag == 1) {
                                ArmyManager.clericUnits[index].secondaryFlag = true;
                            }

                            if(!ArmyManager.clericUnits[index].handleTouch(targetX, targetY, false)) {
                                ArmyManager.clericUnits[index].controller.target = null;
                                ArmyManager.clericUnits[index].controller.targetIndex = -1;
                                ArmyManager.clericUnits[index].controller.targetRow = -1;
                                ArmyManager.clericUnits[index].controller.targetColumn = -1;
                                ArmyManager.clericUnits[index].centerOn(targetX, targetY);
                            }
                        }

                        // 32 maps groupIndex to -1, which keeps the unit out of both HUD groups.
                        value = LevelBuilder.saveStreamReader.read();
                        if(value == 32) {
                            ArmyManager.clericUnits[index].groupIndex = -1;
                        }
                        else {
                            ArmyManager.clericUnits[index].groupIndex = value;
                        }

                        // A stored 32 ends the link with no slot read; any other value is followed
                        // by the slot.
                        value = LevelBuilder.saveStreamReader.read();
                        if(value == 32) {
                            ArmyManager.clericUnits[index].linkIndex = -1;
                            ArmyManager.clericUnits[index].linkSlot = -1;
                        }
                        else {
                            ArmyManager.clericUnits[index].linkIndex = value;
                            // Read only for a non-empty link, so an empty link takes one value and
                            // a set link two.
                            ArmyManager.clericUnits[index].linkSlot = LevelBuilder.saveStreamReader.read();
                        }
                    }

                    // HUD values in the same order as the first branch.
                    MainActivity.hudManager.gold = LevelBuilder.saveStreamReader.read();
                    MainActivity.hudManager.wave = LevelBuilder.saveStreamReader.read();
                    MainActivity.hudManager.lives = LevelBuilder.saveStreamReader.read();

                    if(LevelBuilder.saveStreamReader.read() == 1) {
                        MainActivity.hudManager.showAlert = true;
                    }
                    else {
                        MainActivity.hudManager.showAlert = false;
                    }

                    MainActivity.hudManager.population = LevelBuilder.saveStreamReader.read();
                    MainActivity.hudManager.timer = LevelBuilder.saveStreamReader.read();
                    MainActivity.hudManager.level = LevelBuilder.saveStreamReader.read();

                    if(LevelBuilder.saveStreamReader.read() == 1) {
                        MainActivity.hudManager.showBanner = true;
                    }
                    else {
                        MainActivity.hudManager.showBanner = false;
                    }

                    // BattleAi values close the save, as in the first branch.
                    BattleAi.extraSpawned = LevelBuilder.saveStreamReader.read();
                    BattleAi.slotCountA = LevelBuilder.saveStreamReader.read();
                    BattleAi.slotCountB = LevelBuilder.saveStreamReader.read();
                    // 64 maps laneIndexA to -1.
                    value = LevelBuilder.saveStreamReader.read();

                    if(value == 64) {
                        BattleAi.laneIndexA = -1;
                    }
                    else {
                        BattleAi.laneIndexA = value;
                    }

                    // 64 maps laneIndexB to -1; this is the last value read.
                    value = LevelBuilder.saveStreamReader.read();
                    if(value == 64) {
                        BattleAi.laneIndexB = -1;
                    }
                    else {
                        BattleAi.laneIndexB = value;
                    }
                }
                catch(Exception e) {
                }
            }

            // Rebuild the two HUD groups from the restored units.
            int secondaryCount = 0;
            // Both counters start at 0 on every call, so each group is refilled from slot 0;
            // entries past the new count keep whatever they held before.
            int primaryCount = 0;
            // Scans a fixed 32 entries of clericUnits rather than count or clericCount, so that
            // array must have at least 32 entries. It runs even when neither reader was available
            // or a read failed part-way.
            for(int unit = 0; unit < 32; ++unit) {
                // Only units whose visible flag is true are grouped.
                if(!ArmyManager.clericUnits[unit].visible) {
                    continue;
                }
                else {
                    // Units whose controller.kind is 3 stay out of both groups even when visible.
                    if(ArmyManager.clericUnits[unit].controller.kind == 3) {
                        continue;
                    }

                    // primaryGroup must have room for every visible group-0 unit. This loop is
                    // outside the try, so an out-of-range slot throws straight out of loadState
                    // instead of being caught.
                    if(ArmyManager.clericUnits[unit].groupIndex == 0) {
                        MainActivity.hudManager.primaryGroup[primaryCount] = ArmyManager.clericUnits[unit];
                        ++primaryCount;
                        continue;
                    }

                    // Any groupIndex other than 0 or 1, including the -1 produced by the 32
                    // marker, joins neither group.
                    if(ArmyManager.clericUnits[unit].groupIndex != 1) {
                        continue;
                    }

                    // Example: visible units 0, 4 and 9 with groups 1, 0 and 1 give
                    // primaryGroup[0] = unit 4 and secondaryGroup[0] and [1] = units 0 and 9,
                    // ending with counts 1 and 2.
                    MainActivity.hudManager.secondaryGroup[secondaryCount] = ArmyManager.clericUnits[unit];
                    ++secondaryCount;
                }
            }
        }
    }

    /**
     * Creates the 90 sprites of the pool once per construction and replaces the static list;
     * sprites of any earlier list are not released here, only by releaseAll.
     */
    private void initPool() {
        SpritePool.sprites = new ArrayList();

        // 90 is the pool size; obtainSprite only reuses these entries and adds none.
        for(int index = 0; index < 90; ++index) {
            BoardScreen sprite = new BoardScreen();
            // moveCount is set to the sprite's list index, so getSprite(k).moveCount is k until
            // something else changes it.
            sprite.moveCount = index;
            // Each sprite is disabled before it is registered with the scene.
            sprite.disable();
            SpritePool.sprites.add(sprite);
            // Every sprite is added to the scene with the first argument 4 at creation, so
            // obtainSprite only has to enable a sprite and never calls addSprite itself.
            this.manager.addSprite(4, sprite);
        }
    }
}
