/*
 * Runs the in-game play screen: it keeps a camera over a 5120 by 5120 world seen through an 800 by
 * 480 view, turns touches into unit selection, commands, group recall, map panning and edge
 * scrolling, and advances the game subsystems once per frame. Three touch callbacks share one
 * gesture's state. a(float, float) records the press and may start a drag rectangle. b(float,
 * float) grows that rectangle or steers scrolling and panning. c(float, float) finishes the
 * gesture and dispatches taps. The per-frame c() waits three seconds after menuStartTime before
 * setting MainActivity.loading, and every touch handler ignores input until then. endGame sets
 * paused once; c() then plays the ending and, after a delay, opens the Stats activity.
 */
package com.android.storm;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;

import com.game.core.sounds.SoundBank;
import com.game.spawn.Spawner;
import com.game.core.board.BoardScreen;
import com.game.core.board.SpritePool;
import com.lorririx.game.difficulty.Difficulty;
import com.lorririx.game.background.TileGrid;
import com.lorririx.game.effects.Combat;
import com.lorririx.game.effects.HitFlash;
import com.lorririx.game.effects.Ripple;
import com.game.core.army.ArmyManager;
import com.game.core.overlay.Overlay;
import com.game.hero.HeroRecruit;
import com.game.core.audio.MusicPlayer;
import com.game.core.audio.SoundEffect;
import com.android.storm.territory.TerritoryState;
import com.android.vending.licensing.e;
import com.android.vending.licensing.g;
import com.jaltevex.tower.ArcherTowerManager;
import com.solrirel.upgrade.UpgradeManager;
import com.game.effect.EffectManager;
import com.game.effect.Hud;
import com.game.grid.GridState;
import com.game.grid.LevelBuilder;
import com.game.sprite.ControlSprite;
import com.game.sprite.LinkedSprite;
import com.game.sprite.StaticSprite;
import com.stickycoding.rokon.ac;
import com.stickycoding.rokon.ae;
import com.stickycoding.rokon.ah;
import com.stickycoding.rokon.ai;
import com.stickycoding.rokon.ak;
import com.stickycoding.rokon.ap;

import java.util.Iterator;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import lohan.SmaliHook;

/**
 * Scene for the running match; the overridden a, b, c and d methods below are the callbacks the
 * scene base class drives. Most state is static so other managers and the HUD can read the camera,
 * pause and selection values directly.
 */
public final class GameScene
extends ak {
	/**
	 * View window created in d() at the current scroll position; every camera move here ends with
	 * window.a(scrollX, scrollY) so the window follows scrollX and scrollY.
	 */
	public static ap window;
   public static Random random;
	/**
	 * Camera top-left in world units. Every assignment in this class is passed through clampX or
	 * clampY, so x stays in 0..4320 and y in 0..4640, keeping the 800 by 480 view inside the 5120
	 * world.
	 */
	public static float scrollX = 0F;
	public static float scrollY = 0F;
	/**
	 * Press position stored by a(float, float) at the start of each gesture.
	 */
	private static float touchDownX = 0F;
	private static float touchDownY = 0F;
	/**
	 * Set when the press already did something (a group sub-action or closing the tower overlay);
	 * b(float, float) and c(float, float) read it to suppress edge scrolling and unit selection
	 * for the rest of the gesture.
	 */
	private static boolean actionTaken = false;
	private static long currentTime = 0L;
	public static long	previousTime	= 0L;
	/**
	 * Milliseconds since the previous frame, capped at 60 in c() so a long stall moves the camera
	 * at most 42 units in one frame at the 0.7 scroll speed.
	 */
	public static long deltaTime = 0L;
	/**
	 * Time play began, set when loading completes; at game end the elapsed whole minutes are added
	 * to UpgradeManager.penaltyUnits.
	 */
	public static long startTime = 0L;
	public static MainActivity activity = null;
	/**
	 * Time of the last message shown by tryShowMessage; together with cooldownActive it blocks
	 * further messages until c() sees more than 4000 ms have passed.
	 */
	private static float cooldownStart = 0F;
	private static boolean cooldownActive = false;
	/**
	 * Reference time for the three-second wait in c() before play starts; it is set outside this
	 * class.
	 */
	public static long menuStartTime = 0L;
	/**
	 * True once endGame has run; blocks all touch handling and switches c() from gameplay updates
	 * to the end sequence.
	 */
	public static boolean paused = false;
	public static boolean won = false;
	/**
	 * Wait before leaving for the Stats screen: 13000 ms with sound, 6000 ms without. c() sets it
	 * to Long.MAX_VALUE after firing so the screen change happens once.
	 */
	private static long endDelay = 0L;
	private static long endStartTime = 0L;
	/**
	 * Guards the one-time part of the end sequence in c(); endGame resets it to false.
	 */
	private static boolean endTriggered = false;
	/**
	 * True while a drag-selection rectangle is being drawn, from the press in a(float, float)
	 * until the release in c(float, float).
	 */
	public static boolean dragging = false;
	/**
	 * Rectangle shown while drag-selecting. Setting bE to false when a drag starts and true on
	 * release or end of game toggles it; d() adds it to layer 7.
	 */
	private static ControlSprite selectionRect = null;
	/**
	 * Press point the drag rectangle grows from; b(float, float) measures the drag relative to it.
	 */
	private static float selectStartX = 0F;
	private static float selectStartY = 0F;
	/**
	 * Current rectangle size, always non-negative; it starts at 5 by 5 on the press and is reset
	 * to 5 on release.
	 */
	private static float selectWidth = 0F;
	private static float selectHeight = 0F;
	/**
	 * Rectangle bounds normalised so left and top are the smaller coordinates whichever way the
	 * finger moves; public for readers outside this class.
	 */
	public static float selectLeft = 0F;
	public static float selectTop = 0F;
	public static float selectRight = 0F;
	public static float selectBottom = 0F;
	/**
	 * One entry per scene layer passed to the superclass; d() configures layers 0 through 8.
	 */
	static int[] layerIds = new int[9];
	private static byte[] salt = new byte[20];
	/**
	 * Set when a command is given with units selected; c() plays a random footstep sound once 500
	 * ms have passed and then clears it.
	 */
	private static boolean soundPending = false;
	private static long soundStartTime = 0L;
	/**
	 * World point the focus button jumps to; -1 means no target, and a value of 0 on either axis
	 * also makes the jump do nothing.
	 */
	public static int focusX = -1;
	public static int focusY = -1;

	private TileGrid tileGrid;
	/**
	 * Edge-scroll directions set by updateScrollDirection and consumed each frame by c(); isMoving
	 * reports whether any is set.
	 */
	private boolean movingLeft = false;
	private boolean movingUp = false;
	private boolean movingRight = false;
	private boolean movingDown = false;
	/**
	 * World units moved per millisecond while edge scrolling.
	 */
	private float scrollSpeed = 0.7F;
	int mode = -1;
	private boolean loaded = false;
	private boolean enabled = true;
	private float initTime = 0F;
	/**
	 * True while the map panel is open; c(float, float) toggles it from the top-right hotspot, and
	 * while it is set c() copies panX and panY into the camera every frame.
	 */
	private boolean panning = false;
	/**
	 * Camera target computed by updatePan from a touch on the panel, before clamping.
	 */
	private float panX = 0F;
	private float panY = 0F;
	private long delayMs = 0L;
	private boolean sessionFlag = false;
	private long sessionStartTime = 0L;
	private int variant = 0;
	private e licenseChecker = null;
	private g licenseHandler = null;
	/**
	 * Holds up to four distinct background cell indices visible in the current frame; a(GL10)
	 * refills it on every draw.
	 */
	private int[] cellIndices;

    
    /**
     * Builds the scene with static state reset for a new match, so a scene from an earlier match
     * does not leave paused, won or focus values behind.
     */
    public GameScene(MainActivity activity)
    {
        // The layer id array is static and shared, so every scene instance is given the same 9
        // layers.
        super(layerIds);
        // Seeds the frame clock so the first frame's deltaTime is measured from construction
        // rather than from zero.
        previousTime = SystemClock.uptimeMillis();
        random = new Random();
        GameScene.activity = activity;
        initTime = previousTime;
        cellIndices = new int[10];
        paused = false;
        won = false;
        endStartTime = 0L;
        // Creates the drag rectangle with zero size and disables it until a drag starts.
        selectionRect = new ControlSprite(0F, 0F, 0, 0);
        selectionRect.b(0F, 0F, 0F, 0F);
        selectionRect.a(1F, 1F, 1F, 0.7F);
        selectionRect.f(2F);
        selectionRect.disable();
        sessionStartTime = previousTime;
        delayMs = (long) (6 + random.nextInt(7)) * 60000L;
        variant = random.nextInt(2);
        panning = false;
        // loading stays false until c() has waited three seconds past menuStartTime, so the touch
        // handlers ignore input during that time.
        MainActivity.loading = false;
        soundPending = false;
        soundStartTime = 0L;
        focusX = -1;
        focusY = -1;
    }

	/**
	 * Keeps a horizontal camera value in 0..4320. Any value whose right edge (value + 799) reaches
	 * 5120 snaps to 4320; for example 4400 gives 5199, so it becomes 4320, while 4320 itself gives
	 * 5119 and is kept.
	 */
	private static float clampX(float value) {
		if (value < 0F) {
			value = 0F;
		}
		if ((value + 799F) >= 5120F) {
			value = 4320F;
		}
		return value;
	}

	/**
	 * Moves the camera so the view starts at the sprite's grid cell, one cell being 800 by 480
	 * units, plus 60 units down. For gridX 2 and gridY 3 this gives 1600 and 1500 before clamping.
	 */
	public static void scrollToTile(LinkedSprite sprite) {
		int tileX = sprite.gridX;
		int tileY = sprite.gridY;
		scrollX = (float) (tileX * 800);
		scrollY = (float) (tileY * 480) + 60F;
		scrollX = clampX(scrollX);
		scrollY = clampY(scrollY);
		window.a(scrollX, scrollY);
		// Refreshes the input manager after the camera jump so it works from the new view
		// position.
		MainActivity.inputManager.update();
	}

	/**
	 * Keeps a vertical camera value in 0..4640, the top row for which the 480-unit view still
	 * fits; any value with value + 479 at or past 5120 snaps to 4640.
	 */
	private static float clampY(float value) {
      if (value < 0F)
      {
          value = 0F;
      }
      if ((value + 479F) >= 5120F)
      {
          value = 4640F;
      }
		return value;
	}

	/**
	 * Ends the match once; later calls are ignored because paused is already set. It freezes
	 * input, hides the HUD, effects and drag rectangle, stops ambient and tower sounds, and on a
	 * win runs the achievement checks. The music, dialog and the change to the Stats screen happen
	 * later in c().
	 */
	public static void endGame(boolean isWon) {
		if (!paused){
         Hud.hide();
			EffectManager.hideAll();
			System.gc();
			paused = true;
			won = isWon;
			// Clearing endTriggered makes the next frame of c() run the one-time end sequence.
			endTriggered = false;
			selectionRect.bE = true;
			dragging = false;

			// Volume goes to zero before stop so the sound is silent even if stopping takes effect
			// late.
			if (TerritoryState.soundPlaying && (TerritoryState.ambientSound != null)){
				TerritoryState.ambientSound.setVolume(0F);
				TerritoryState.ambientSound.stop();
			}

			if (TerritoryState.secondSoundPlaying && (TerritoryState.secondAmbientSound != null)){
				TerritoryState.secondAmbientSound.setVolume(0F);
				TerritoryState.secondAmbientSound.stop();
			}

			ArcherTowerManager.fadeSounds();

			if (isWon){
				UpgradeManager.checkAchievementY();
				UpgradeManager.checkAchievementX();
			}

			// Difficulty 2 wins request an extra achievement in addition to the checks above.
			if ((isWon && (MainActivity.difficulty == 2))){
				MainActivity.requestAchievement(26);
			}
		}
	}

	/**
	 * Shows a message through the inherited b(String) unless one was shown in the last 4 seconds
	 * or the game is over. Returns true only when the message was passed on, so callers can tell
	 * whether it was shown.
	 */
	public static boolean tryShowMessage(String message) {
		boolean result = false;
      if (!cooldownActive && !paused)
      {
          b(message);
          cooldownStart = previousTime;
          cooldownActive = true;
          result = true;
      }
		return result;
	}

	/**
	 * Sets edge-scroll directions from a touch in world coordinates. Left and up start within 100
	 * units of the view's left and top edges, right beyond 690 and down beyond 380. Right and down
	 * are checked last, so they win when both match. A direction is dropped when the camera
	 * already sits at that limit (0, 4320 or 4640). Returns whether any direction remains; for
	 * example, a touch 50 units from the left edge while scrollX is 0 yields false.
	 */
	private boolean updateScrollDirection(float touchX, float touchY) {
		movingLeft = false;
		movingUp = false;
		movingRight = false;
		movingDown = false;
      float leftEdgeDist = touchX - scrollX;
      float topEdgeDist = touchY - scrollY;

      if (leftEdgeDist < 100F)
      {
          movingLeft = true;
          movingRight = false;
      }
      if (topEdgeDist < 100F)
      {
          movingUp = true;
          movingDown = false;
      }
      // 705 - 15 gives a right scroll band starting 690 units into the 800-wide view.
      if (touchX > (scrollX + (float) (705 - 15)))
      {
          movingLeft = false;
          movingRight = true;
      }
      // 495 - 115 gives a bottom scroll band starting 380 units into the 480-high view.
      if (touchY > (scrollY + (float) (495 - 115)))
      {
          movingUp = false;
          movingDown = true;
      }

		// The limit checks use exact equality, which works because clampX and clampY snap to
		// exactly 0, 4320 and 4640.
		if ((scrollY == 0) && movingUp) {
			movingUp = false;
		}

		if ((scrollX == 0) && movingLeft) {
			movingLeft = false;
		}

		if ((scrollY == 4640) && movingDown) {
			movingDown = false;
		}

		if ((scrollX == 4320) && movingRight) {
			movingRight = false;
		}

		return (movingLeft || movingUp || movingRight || movingDown);
	}

   /**
    * True for touches in the view's top-right corner, more than 700 units right and less than 100
    * down; c(float, float) uses it to open the map panel.
    */
   private static boolean inHotspot(float touchX, float touchY)
   {
      boolean inRight = touchX > (scrollX + 700F);
      boolean inTop = touchY < (scrollY + 100F);
      return inRight && inTop;
   }

	/**
	 * When the touch is in the panel area (more than 500 right, less than 300 down in the view),
	 * maps it onto the world and sets panX and panY. x uses a 260-wide strip starting 540 in, y a
	 * 250-high strip from the top. Half the view (400, 240) is subtracted so the chosen point ends
	 * up centred. For example, relX 670 gives 130 / 260 * 5120 - 400 = 2160 and relY 125 gives 0.5
	 * * 5120 - 240 = 2320. Touches outside leave the target unchanged.
	 */
	private void updatePan(float touchX, float touchY) {
      boolean inPanRight = touchX > (scrollX + 500F);
      boolean inPanTop = touchY < (scrollY + 300F);

		if (inPanRight && inPanTop) {
			float relX = (float) (touchX - scrollX);
			float relY = (float) (touchY - scrollY);
			relX -= 540F;
			float normalizedY = relY / 250F;
			float scaledY = (normalizedY * 5120F) - 240F;

			// Touches left of the strip are treated as its left edge; y is not clamped here
			// because c() clamps the camera when it applies panY.
			if (relX < 0F) {
				relX = 0F;
			}

			relX /= 260F;
			relX *= 5120F;
			relX -= 400F;
			panX = relX;
			panY = scaledY;
		}
	}

	/**
	 * Pauses once, using MainActivity.saving as the paused flag. Clearing optionsLoaded silences
	 * every sound call below that checks it.
	 */
	public static void pauseGame() {
		if (!MainActivity.saving) {
			MainActivity.saving = true;
			MainActivity.optionsLoaded = false;
			MusicPlayer.pause();
			ai.c();
		}
	}

	/**
	 * Undoes pauseGame only if it ran. optionsLoaded is restored from autoSaveEnabled, and
	 * previousTime is reset so the first frame after resuming does not count the time spent
	 * paused.
	 */
	public static void resumeGame() {
		if (MainActivity.saving) {
			MainActivity.saving = false;
         MainActivity.optionsLoaded = MainActivity.autoSaveEnabled;
			MusicPlayer.resume();
			previousTime = SystemClock.uptimeMillis();
         ai.d();
		}

    }

	/**
	 * Stops all edge scrolling and reports whether any direction was active; c(float, float) uses
	 * the result to treat a release that ended a scroll as not being a tap.
	 */
	private boolean clearScrollDirections() {
		boolean wasMoving = (movingLeft || movingUp || movingRight || movingDown);
		movingLeft = false;
		movingUp = false;
		movingRight = false;
		movingDown = false;
		return wasMoving;
	}

	@Override
	public final void a() {
		pauseGame();
	}

	@Override
	public final void a(float x, float y) {
		// No input until loading has completed, and none while paused by the lifecycle or after
		// the game ended.
		if (!MainActivity.loading || MainActivity.saving || paused) {
			return;
		}

		if (ArcherTowerManager.selectionShown || (!panning && (isMoving() || !inHotspot(x, y)))) {
      // Jump to the focus point
		if (!(ArcherTowerManager.selectionShown || ArmyManager.hasSelection)){
         float relX = (float) (x - scrollX);
         float relY = (float) (y - scrollY);
			// The focus button area is 670..750 across and 130..200 down in view coordinates; 435
			// - 235 gives the 200.
			boolean inWeaponArea = (relX > 670F) && (relX < 750F);
			inWeaponArea &= (relY > 130F) && (relY < (float) (435 - 235));

			if (inWeaponArea && (focusX != -1)){
            if ((focusX == 0) || (focusY == 0)){
               return;
            }

				clearScrollDirections();
            float targetX = focusX;
            float targetY = focusY;

            if (MainActivity.optionsLoaded){
               SoundEffect sound = SoundBank.heroDialog.start();
               if (sound != null) {
                  sound.setVolume(0.7F);
               }
            }
           // Centres the view on the focus point by subtracting half the view size before
           // clamping.
           scrollX = targetX - 400F;
           scrollY = targetY - 240F;
           scrollX = clampX(scrollX);
           scrollY = clampY(scrollY);
           window.a(scrollX, scrollY);
           MainActivity.inputManager.update();
            return;
         }
      }

         // Track touch
         touchDownX = x;
         touchDownY = y;

         actionTaken = false;
         boolean group1Selected = false;
         boolean group2Selected = false;

         // Check if tapping on existing selection to modify it
         if (ArmyManager.hasSelection && !ArcherTowerManager.selectionShown) {
            float relX = (float) (x - scrollX);
           boolean inLeftColumn = relX < 130F;
           boolean inBottomRow = y > (scrollY + 350F);
           // Bottom-row slots: 0 for x under 130, 1 for 100..230, 2 for 200..350, all below y 350
           // in the view. Later checks overwrite earlier ones, so x 110 picks slot 1 and x 210
           // picks slot 2.
           int selectionSubAction = (inLeftColumn && inBottomRow) ? 0 : -1;

            boolean inMidColumn = (relX < 230F) && (relX > 100F);
            if (inMidColumn && inBottomRow) selectionSubAction = 1;

            boolean inRightColumn = (relX < 350F) && (relX > 200F);
            if (inRightColumn && inBottomRow) selectionSubAction = 2;

            if (selectionSubAction != -1) {
               // Counts how many of the three selection lists are non-empty; a slot index at or
               // beyond that count has nothing to act on and is ignored. For example, with units
               // and clerics but no queued units the count is 2, so slot 2 does nothing.
               int unitFamiliyCount = 0;
              if (ArmyManager.selectedCount > 0) unitFamiliyCount++;
              if (ArmyManager.queuedCount > 0) unitFamiliyCount++;
              if (ArmyManager.queuedClerics > 0) unitFamiliyCount++;

              if (selectionSubAction < unitFamiliyCount) {
                  ArmyManager.selectUnitsAt(x, y, true, false, selectionSubAction);
                  actionTaken = true;
                  ArmyManager.refreshSelectionHighlights(true);
              }
            }
         }

         // Check group selection tabs (only when no tower overlay is shown and not scrolling)
         if (!ArcherTowerManager.selectionShown && !isMoving()) {
            // Check Group 1 tab
            if (ArmyManager.groupOneEnabled) {
               float relX = (float) (x - scrollX);
              boolean inGroup1XRange = relX < 100F;
              boolean inGroup1YRange = (y > (scrollY + 160F)) && (y < (scrollY + 250F));
                group1Selected = inGroup1XRange && inGroup1YRange;

                // If clicking on group 1 and no active selection, recall it
                if (group1Selected && !ArmyManager.hasSelection) {
                    // Recall units and clerics from group 1
                    if (ArmyManager.savedOneSelectedCount > 0) {
                        ArmyManager.selectedCount = ArmyManager.savedOneSelectedCount;
                        for (int i = 0; i < ArmyManager.selectedCount; i++) {
                            ArmyManager.selectedIds[i] = ArmyManager.savedOneSelectedIds[i];
                            BoardScreen s = SpritePool.getSprite(ArmyManager.selectedIds[i]);
                            // Each recalled sprite, except those whose controller kind is 3, is
                            // marked, its top overlay is shown and started once (the dragging flag
                            // stops a restart), and its effect values are set to 1.
                            if (s != null && s.controller.kind != 3) {
                                s.paused = true;
                                if (s.topOverlay != null) {
                                    s.topOverlay.bE = false;
                                    if (!s.dragging) {
                                        s.topOverlay.bG = ai.a;
                                        s.dragging = true;
                                    }
                                }
                                if (s.effect != null) {
                                    s.effect.g(1F);
                                    s.effect.h(1F);
                                    s.effect.i(1F);
                                    s.effect.bB = 1F;
                                }
                            }
                        }
                    }
                    if (ArmyManager.savedOneQueuedCount > 0) {
                        ArmyManager.queuedCount = ArmyManager.savedOneQueuedCount;
                        for (int i = 0; i < ArmyManager.queuedCount; i++) {
                            ArmyManager.queuedIds[i] = ArmyManager.savedOneQueuedIds[i];
                            BoardScreen s = SpritePool.getSprite(ArmyManager.queuedIds[i]);
                            if (s != null && s.controller.kind != 3) {
                                s.paused = true;
                                if (s.topOverlay != null) {
                                    s.topOverlay.bE = false;
                                    if (!s.dragging) {
                                        s.topOverlay.bG = ai.a;
                                        s.dragging = true;
                                    }
                                }
                                if (s.effect != null) {
                                    s.effect.g(1F);
                                    s.effect.h(1F);
                                    s.effect.i(1F);
                                    s.effect.bB = 1F;
                                }
                            }
                        }
                    }
                    if (ArmyManager.savedOneClericCount > 0) {
                        ArmyManager.queuedClerics = ArmyManager.savedOneClericCount;
                        for (int i = 0; i < ArmyManager.queuedClerics; i++) {
                            ArmyManager.queuedClericIds[i] = ArmyManager.savedOneClericIds[i];
                            BoardScreen s = SpritePool.getSprite(ArmyManager.queuedClericIds[i]);
                            if (s != null && s.controller.kind != 3) {
                                s.paused = true;
                                if (s.topOverlay != null) {
                                    s.topOverlay.bE = false;
                                    if (!s.dragging) {
                                        s.topOverlay.bG = ai.a;
                                        s.dragging = true;
                                    }
                                }
                                if (s.effect != null) {
                                    s.effect.g(1F);
                                    s.effect.h(1F);
                                    s.effect.i(1F);
                                    s.effect.bB = 1F;
                                }
                            }
                        }
                    }
                    // The flags and refresh calls come after all three lists are filled, so the
                    // highlight and selection update see the whole recalled group.
                    ArmyManager.hasSelection = true;
                    ArmyManager.refreshSelectionHighlights(true);
                    ArmyManager.updateSelection();
                    if (MainActivity.optionsLoaded && SoundBank.selection != null) {
                        SoundBank.selection.play(2, 0.8F);
                    }
                } else if (group1Selected) {
                    // Save current selection to group 1
                    ArmyManager.savedOneSelectedCount = ArmyManager.selectedCount;
                    for (int i = 0; i < ArmyManager.selectedCount; i++) {
                        ArmyManager.savedOneSelectedIds[i] = ArmyManager.selectedIds[i];
                    }
                    ArmyManager.savedOneQueuedCount = ArmyManager.queuedCount;
                    for (int i = 0; i < ArmyManager.queuedCount; i++) {
                        ArmyManager.savedOneQueuedIds[i] = ArmyManager.queuedIds[i];
                    }
                    ArmyManager.savedOneClericCount = ArmyManager.queuedClerics;
                    for (int i = 0; i < ArmyManager.queuedClerics; i++) {
                        ArmyManager.savedOneClericIds[i] = ArmyManager.queuedClericIds[i];
                    }
                    if (MainActivity.optionsLoaded && SoundBank.selection != null) {
                        SoundBank.selection.play(2, 0.8F);
                    }
                }
            }

            // Check Group 2 tab
            if (ArmyManager.groupTwoEnabled) {
               float relX = (float) (x - scrollX);
              boolean inGroup2XRange = relX < 100F;
              boolean inGroup2YRange = (y > (scrollY + 280F)) && (y < (scrollY + 370F));
                group2Selected = inGroup2XRange && inGroup2YRange;

                // If clicking on group 2 and no active selection, recall it
                if (group2Selected && !ArmyManager.hasSelection) {
                    // Recall units and clerics from group 2
                    if (ArmyManager.savedTwoSelectedCount > 0) {
                        ArmyManager.selectedCount = ArmyManager.savedTwoSelectedCount;
                        for (int i = 0; i < ArmyManager.selectedCount; i++) {
                            ArmyManager.selectedIds[i] = ArmyManager.savedTwoSelectedIds[i];
                            BoardScreen s = SpritePool.getSprite(ArmyManager.selectedIds[i]);
                            if (s != null && s.controller.kind != 3) {
                                s.paused = true;
                                if (s.topOverlay != null) {
                                    s.topOverlay.bE = false;
                                    if (!s.dragging) {
                                        s.topOverlay.bG = ai.a;
                                        s.dragging = true;
                                    }
                                }
                                if (s.effect != null) {
                                    s.effect.g(1F);
                                    s.effect.h(1F);
                                    s.effect.i(1F);
                                    s.effect.bB = 1F;
                                }
                            }
                        }
                    }
                    if (ArmyManager.savedTwoQueuedCount > 0) {
                        ArmyManager.queuedCount = ArmyManager.savedTwoQueuedCount;
                        for (int i = 0; i < ArmyManager.queuedCount; i++) {
                            ArmyManager.queuedIds[i] = ArmyManager.savedTwoQueuedIds[i];
                            BoardScreen s = SpritePool.getSprite(ArmyManager.queuedIds[i]);
                            if (s != null && s.controller.kind != 3) {
                                s.paused = true;
                                if (s.topOverlay != null) {
                                    s.topOverlay.bE = false;
                                    if (!s.dragging) {
                                        s.topOverlay.bG = ai.a;
                                        s.dragging = true;
                                    }
                                }
                                if (s.effect != null) {
                                    s.effect.g(1F);
                                    s.effect.h(1F);
                                    s.effect.i(1F);
                                    s.effect.bB = 1F;
                                }
                            }
                        }
                    }
                    if (ArmyManager.savedTwoClericCount > 0) {
                        ArmyManager.queuedClerics = ArmyManager.savedTwoClericCount;
                        for (int i = 0; i < ArmyManager.queuedClerics; i++) {
                            ArmyManager.queuedClericIds[i] = ArmyManager.savedTwoClericIds[i];
                            BoardScreen s = SpritePool.getSprite(ArmyManager.queuedClericIds[i]);
                            if (s != null && s.controller.kind != 3) {
                                s.paused = true;
                                if (s.topOverlay != null) {
                                    s.topOverlay.bE = false;
                                    if (!s.dragging) {
                                        s.topOverlay.bG = ai.a;
                                        s.dragging = true;
                                    }
                                }
                                if (s.effect != null) {
                                    s.effect.g(1F);
                                    s.effect.h(1F);
                                    s.effect.i(1F);
                                    s.effect.bB = 1F;
                                }
                            }
                        }
                    }
                    ArmyManager.hasSelection = true;
                    ArmyManager.refreshSelectionHighlights(true);
                    ArmyManager.updateSelection();
                    if (MainActivity.optionsLoaded && SoundBank.selection != null) {
                        SoundBank.selection.play(2, 0.8F);
                    }
                } else if (group2Selected) {
                    // Save current selection to group 2
                    ArmyManager.savedTwoSelectedCount = ArmyManager.selectedCount;
                    for (int i = 0; i < ArmyManager.selectedCount; i++) {
                        ArmyManager.savedTwoSelectedIds[i] = ArmyManager.selectedIds[i];
                    }
                    ArmyManager.savedTwoQueuedCount = ArmyManager.queuedCount;
                    for (int i = 0; i < ArmyManager.queuedCount; i++) {
                        ArmyManager.savedTwoQueuedIds[i] = ArmyManager.queuedIds[i];
                    }
                    ArmyManager.savedTwoClericCount = ArmyManager.queuedClerics;
                    for (int i = 0; i < ArmyManager.queuedClerics; i++) {
                        ArmyManager.savedTwoClericIds[i] = ArmyManager.queuedClericIds[i];
                    }
                    if (MainActivity.optionsLoaded && SoundBank.selection != null) {
                        SoundBank.selection.play(2, 0.8F);
                    }
                }
            }
        }

         // Check for archer tower selection overlay
         if (ArcherTowerManager.selectionShown) {
            float relX = (float) (x - scrollX);
           boolean inRightArea = relX > 700F;
           boolean inBottomArea = y > (scrollY + (float) (495 - 145));

            if (inRightArea && inBottomArea) {
               ArcherTowerManager.hideOverlay();
                actionTaken = true;
            }
        }

        // Edge scrolling
            if (!actionTaken && !group1Selected && !group2Selected) {
            updateScrollDirection(x, y);
        }

        if (!ArmyManager.hasSelection && !group1Selected && !group2Selected) {
            // Check hero recruitment
            boolean heroClicked = false;
            // Each HUD check receives true as its last argument here, while the release handler
            // passes false for the same checks; the flags record which one claimed the press.
            if (!ArcherTowerManager.selectionShown && HeroRecruit.showRecruitDialog(x, y, activity, this, true)) {
                heroClicked = true;
            }

            // Check army recruit tabs
            boolean recruitClicked = false;
            if (!ArcherTowerManager.selectionShown && ArmyManager.handleRecruitTouch(x, y, activity, true)) {
                recruitClicked = true;
            }

            // Check upgrade buttons
            boolean upgradeClicked = false;
            if (!ArcherTowerManager.selectionShown && UpgradeManager.handleUpgradeTap(x, y, activity, this, true)) {
                upgradeClicked = true;
            }

            // Check weapon buttons
            boolean weaponClicked = false;
            if (!ArcherTowerManager.selectionShown && MainActivity.weaponManager.handleTap(x, y, activity, this, true)) {
                weaponClicked = true;
            }

            // Check tower selection
            boolean towerClicked = false;
            if (!ArcherTowerManager.selectionShown && ArcherTowerManager.selectTower(x, y, activity, true)) {
                towerClicked = true;
            }

            // Check unit selection if nothing else was clicked
			boolean had = ArmyManager.hasSelection;
            if (!isMoving() && !actionTaken && !ArcherTowerManager.selectionShown && !recruitClicked && !upgradeClicked && !weaponClicked && !towerClicked){
					ArmyManager.selectUnitsAt(x, y, false, false, -1);
            }

				// The hero check does not stop unit selection above, but it does stop the drag
				// rectangle from starting.
				if (!isMoving() && !actionTaken && !had && !heroClicked &&
						!recruitClicked && !upgradeClicked && !weaponClicked &&
						!towerClicked && !ArcherTowerManager.selectionShown) {
                // The rectangle starts as a 5 by 5 box at the press point in world coordinates,
                // with bounds set to match.
                dragging = true;
                selectionRect.bE = false;
                selectionRect.c(5F);
                selectionRect.d(5F);
                selectionRect.bI = x;
                selectionRect.bJ = y;
                selectStartX = x;
                selectStartY = y;
                selectWidth = 5F;
                selectHeight = 5F;
                selectLeft = selectStartX;
                selectTop = selectStartY;
                selectRight = selectStartX + selectWidth;
                selectBottom = selectStartY + selectHeight;
            }
        } else {
            // Handle clicking on selected units or empty space when units are selected
            if (!isMoving() && !actionTaken && !group1Selected && !group2Selected) {
                if (MainActivity.autoSaveEnabled) {
                    soundPending = true;
                    soundStartTime = previousTime;
                }
                ArmyManager.selectUnitsAt(x, y, false, false, -1);
            }
        }
      }
	}

	@Override
	public final void a(GL10 gl) {
		int startX = (int) clampX(scrollX / 800);
		int startY = (int) clampY(scrollY / 480);
		// For example, scrollX 1000 and scrollY 500 give column 1 and row 1, so cell 8; the other
		// corners give 9, 15 and 16.
		int tileIndex = startX + (startY * 7);
		int uniqueCount = 0;
		cellIndices[uniqueCount++] = tileIndex;

		float checkX = clampX((scrollX + 800) / 800);
		float checkY = clampY(scrollY / 480);
		int checkTile1 = (int) checkX + ((int) checkY * 7);

		// The right-hand cell is only compared with the first entry because at that point it is
		// the only one stored.
		if (checkTile1 != cellIndices[0]) {
			cellIndices[uniqueCount++] = checkTile1;
		}

		float checkX2 = clampX(scrollX / 800);
		float checkY2 = clampY((scrollY + 480) / 480);
		int checkTile2 = (int) checkX2 + ((int) checkY2 * 7);
		boolean foundTile2 = false;

		// Linear search is enough because at most four indices are stored.
		for (int i = 0; i < uniqueCount; i++) {
			if (cellIndices[i] == checkTile2) {
				foundTile2 = true;
				break;
			}
		}

		if (!foundTile2) {
			cellIndices[uniqueCount++] = checkTile2;
		}

		float checkX3 = clampX((scrollX + 800) / 800);
		float checkY3 = clampY((scrollY + 480) / 480);
		int checkTile3 = (int) checkX3 + ((int) checkY3 * 7);
		boolean foundTile3 = false;

		for (int i = 0; i < uniqueCount; i++) {
			if (cellIndices[i] == checkTile3) {
				foundTile3 = true;
				break;
			}
		}

		if (!foundTile3) {
			cellIndices[uniqueCount++] = checkTile3;
		}

		for (int layerIdx = 0; layerIdx < 3; layerIdx++) {
			ae texture = a_3[layerIdx];
			// A layer whose d flag is set and whose a.b_3 is non-null has its drawing wrapped in
			// ap.a(gl) before and b_3.b(gl) after, with the current matrix reset to identity each
			// time.
			boolean needsTransform = (texture.d && (texture.a.b_3 != null));

			if (needsTransform) {
				ap.a(gl);
				gl.glMatrixMode(5888);
				gl.glLoadIdentity();
			}

			// Layer 0 draws each cell's base sprites before its overlay, so the overlay appears on
			// top.
			if (layerIdx == 0) {
				for (int i = 0; i < uniqueCount; i++) {
					GridState tile = (GridState) LevelBuilder.tiles.get(cellIndices[i]);

               Iterator overlayIter = tile.baseSprites.iterator();
               while (overlayIter.hasNext())
               {
                  StaticSprite sprite = (StaticSprite) overlayIter.next();
                  if (sprite.isVisible())
                  {
                     sprite.draw();
                  }
               }

               if (tile.overlay != null && tile.overlay.isVisible())
               {
                  tile.overlay.draw();
               }
				}
			} else if (layerIdx == 1) {
				for (int i = 0; i < uniqueCount; i++) {
					GridState tile = (GridState) LevelBuilder.tiles.get(cellIndices[i]);

               Iterator overlayIter = tile.detailSprites.iterator();
               while (overlayIter.hasNext())
               {
                  StaticSprite sprite = (StaticSprite) overlayIter.next();
                  if (sprite.isVisible())
                  {
                     sprite.draw();
                  }
               }
				}
			} else if (layerIdx == 2) {
				for (int i = 0; i < uniqueCount; i++) {
					GridState tile = (GridState) LevelBuilder.tiles.get(cellIndices[i]);

               Iterator linkedIter = tile.linkedSprites.iterator();
               while (linkedIter.hasNext())
               {
                  LinkedSprite sprite = (LinkedSprite) linkedIter.next();
                  if (sprite.isVisible())
                  {
                     sprite.draw();
                  }
               }
				}
			}

			if (needsTransform) {
				texture.a.b_3.b(gl);
				gl.glMatrixMode(5888);
				gl.glLoadIdentity();
			}
		}
	}

	@Override
	public final void b() {
		resumeGame();
	}

	@Override
	public final void b(float x, float y) {
		if (!MainActivity.loading || MainActivity.saving || paused) {
			return;
		}

		if (!ArcherTowerManager.selectionShown) {
			if (panning) {
				updatePan(x, y);
				return;
			}

			// Equivalent to returning when not scrolling and inside the hotspot.
			if (!(isMoving() || (!inHotspot(x, y)))) {
				return;
			}
		}

		// Moving over the focus button with a focus target set stops scrolling and does nothing
		// else.
		if (!(ArcherTowerManager.selectionShown || ArmyManager.hasSelection))
		{
			float relX = (float) (x - scrollX);
			float relY = (float) (y - scrollY);
			boolean inArea = (relX > 670F) && (relX < 750F);

			if (inArea && (relY > 130F) && (relY < (float) (435 - 235)) && (focusX != -1))
			{
				clearScrollDirections();
				return;
			}
		}

      boolean isDialogActive = false;
      boolean isTabClicked = false;

		// The group tab hit tests only decide whether edge scrolling is suppressed; the flag names
		// here do not match the tab areas they test.
		if (!(isMoving() || dragging || ArcherTowerManager.selectionShown)) {
         if (ArmyManager.groupOneEnabled)
         {
            float relX = (float) (x - scrollX);
            boolean inGroup1XRange = relX < 100F;
            boolean inGroup1YRange = (y > (scrollY + 160F)) && (y < (scrollY + 250F));
            isDialogActive = inGroup1XRange && inGroup1YRange;
         }

         if (ArmyManager.groupTwoEnabled)
         {
            float relX = (float) (x - scrollX);
            boolean inGroup2XRange = relX < 100F;
            boolean inGroup2YRange = (y > (scrollY + 280F)) && (y < (scrollY + 370F));
            isTabClicked = inGroup2XRange && inGroup2YRange;
         }
      }

		// actionTaken still holds the value set by the press, so a gesture that began by closing
		// the overlay or using a sub-action never scrolls.
		if (!(dragging || actionTaken || isDialogActive || isTabClicked)) {
			updateScrollDirection(x, y);
		}

		if (!(ArcherTowerManager.selectionShown || isMoving()) && dragging) {
			// The rectangle is stored as top-left plus positive size, so each of the four drag
			// directions moves the anchor differently. For a start of (300, 200) and a finger at
			// (250, 260), deltaX is -50 and deltaY is 60, giving left 250, top 200, width 50 and
			// height 60.
			float deltaX = x - selectStartX;
			float deltaY = y - selectStartY;

			// When either delta is exactly 0, none of the four branches match and the rectangle
			// keeps its previous size.
			if ((deltaX > 0F) && (deltaY > 0F)){
				selectWidth = deltaX;
				selectHeight = deltaY;
				selectionRect.c(deltaX);
				selectionRect.d(deltaY);
				selectLeft = selectStartX;
				selectTop = selectStartY;
			} else if ((deltaX < 0F) && (deltaY < 0F)){
				float absX = -deltaX;
				float absY = -deltaY;
				selectionRect.bI = x;
				selectionRect.bJ = y;
				selectWidth = absX;
				selectHeight = absY;
				selectionRect.c(absX);
				selectionRect.d(absY);
				selectLeft = x;
				selectTop = y;
			} else if ((deltaX > 0F) && (deltaY < 0F)){
				float absY = -deltaY;
				selectionRect.bI = selectStartX;
				selectionRect.bJ = y;
				selectWidth = deltaX;
				selectHeight = absY;
				selectionRect.c(deltaX);
				selectionRect.d(absY);
				selectLeft = selectStartX;
				selectTop = y;
			} else if ((deltaX < 0F) && (deltaY > 0F)){
				float absX = -deltaX;
				selectionRect.bI = x;
				selectionRect.bJ = selectStartY;
				selectWidth = absX;
				selectHeight = deltaY;
				selectionRect.c(absX);
				selectionRect.d(deltaY);
				selectLeft = x;
				selectTop = selectStartY;
			}

			selectRight = selectLeft + selectWidth;
			selectBottom = selectTop + selectHeight;
		}
	}

	@Override
	public final void b(GL10 gl) {
        if (MainActivity.spriteManager.enabled) {
            float baseX = scrollX;
            float baseY = scrollY;

            for (int i = 0; i < MainActivity.spriteManager.count; i++) {
                ah sprite = (ah) MainActivity.spriteManager.sprites.get(i);

                if (!MainActivity.spriteManager.skipFrame[i]) {
                    sprite.bI = baseX + MainActivity.spriteManager.offsetX[i];
                    sprite.bJ = baseY + MainActivity.spriteManager.offsetY[i];
                    sprite.e();
                    sprite.bB = 0.4F;
                } else {
                    MainActivity.spriteManager.skipFrame[i] = false;
                }
            }
        }
    }

	@Override
	public final void c() {
		currentTime = SystemClock.uptimeMillis();
		deltaTime = currentTime - previousTime;
		previousTime = currentTime;

		// Caps the step at 60 ms so a stall does not cause a large jump in scrolling or timers.
		if (deltaTime > 60L) {
			deltaTime = 60L;
		}

      if (MainActivity.initialized)
      {
          if (!MainActivity.loading) {
				// Until three seconds after menuStartTime nothing else runs and all touch handlers
				// keep ignoring input.
				if ((currentTime - menuStartTime) <= 3000L) {
					return;
				}

				MainActivity.loading = true;

            if (!MainActivity.loadSavedGame && MainActivity.optionsLoaded)
            {
               SoundEffect sound = SoundBank.gameStart.play(2, 0.3F);
               if (sound != null)
               {
                  sound.setVolume(0.3F);
               }
            }

            // After loading is set the method falls through and runs the rest of this same frame.
            a(true);
            ai.d();
				startTime = previousTime;
			}

         if (paused)
         {
            // One-time part of the ending: switches music to the win or loss track when sound is
            // on (13 s wait) or picks a 6 s wait otherwise. It shows the dialog element for the
            // result and starts the timer.
            if (!endTriggered)
            {
               if (MainActivity.optionsLoaded)
               {
                  MusicPlayer.stop();
                  MusicPlayer.reset();

                  if (won)
                  {
                     MusicPlayer.load("music/gamewon.mp3");
                  }
                  else
                  {
                     MusicPlayer.load("music/gamelost.mp3");
                  }

                  MusicPlayer.prepare();
                  MusicPlayer.play();
                  endDelay = 13000L;
               }
               else
               {
                  endDelay = 6000L;
               }

               if (Hud.dialogBox != null)
               {
                  if (won)
                  {
                     Hud.dialogBox.bE = false;
                  }
                  else
                  {
                     Hud.dialogText.bE = false;
                  }
               }

               endStartTime = previousTime;
               endTriggered = true;
            }

            // When the wait expires, adds the minutes played to penaltyUnits (for example, 754000
            // ms adds 12), syncs stats, opens the Stats activity and finishes this one.
            if ((currentTime - endStartTime) > endDelay)
         {
            endDelay = Long.MAX_VALUE;
            UpgradeManager.penaltyUnits += (int) ((previousTime - startTime) / 60000L);
            MainActivity.syncStats();
            Intent intent = new Intent();
            intent.setClass(activity, Stats.class);
            activity.startActivity(intent);
            activity.finish();
         }
       }
       else
       {
          // Each direction moves deltaTime * 0.7 units, for example 11.2 units in a 16 ms frame.
          // The directions are applied separately, so diagonal scrolling moves on both axes in the
          // same frame.
          if (movingLeft)
          {
             scrollX -= deltaTime * scrollSpeed;
             scrollX = clampX(scrollX);
             scrollY = clampY(scrollY);
             window.a(scrollX, scrollY);
          }

          if (movingUp)
          {
             scrollY -= deltaTime * scrollSpeed;
             scrollX = clampX(scrollX);
             scrollY = clampY(scrollY);
             window.a(scrollX, scrollY);
          }

				if (movingRight) {
					scrollX += deltaTime * scrollSpeed;
					scrollX = clampX(scrollX);
					scrollY = clampY(scrollY);
					window.a(scrollX, scrollY);
				}

				if (movingDown) {
					scrollY += deltaTime * scrollSpeed;
					scrollX = clampX(scrollX);
					scrollY = clampY(scrollY);
					window.a(scrollX, scrollY);
				}

           // While panning, the panel's target overrides edge scrolling; clamping keeps the
           // unclamped pan values inside the world.
           if (panning)
           {
              scrollX = panX;
              scrollY = panY;
              scrollX = clampX(scrollX);
              scrollY = clampY(scrollY);
              window.a(scrollX, scrollY);
           }

				// Subsystems are updated after the camera moves, so they see this frame's view
				// position.
				MainActivity.inputManager.update();
				TerritoryState.update();
				ArmyManager.update();
				UpgradeManager.update();
				SoundBank.update();
				MainActivity.uiManager.update();
				Spawner.update();
				HitFlash.update();
				Combat.update();
				Ripple.update();
				Overlay.update();

				// The weapon and HUD managers are checked for null; the other systems are called
				// without a check.
				if (MainActivity.weaponManager != null) {
					MainActivity.weaponManager.update();
				}

				if (MainActivity.hudManager != null) {
					MainActivity.hudManager.update();
				}

           // Plays the footstep scheduled by a command press, at most once per command, picking
           // one of four sounds at random.
           if (soundPending && ((previousTime - soundStartTime) > 500L))
           {
              int soundType = random.nextInt(4);

              if (soundType == 0)
              {
                 SoundBank.footstep1.play(2, 0.7F);
              }
              else if (soundType == 1)
              {
                 SoundBank.footstep2.play(2, 0.7F);
              }
              else if (soundType == 2)
              {
                 SoundBank.footstep3.play(2, 0.7F);
              }
              else if (soundType == 3)
              {
                 SoundBank.footstep4.play(2, 0.7F);
              }

              soundPending = false;
           }

				// Quit when the application is marked debuggable
				ApplicationInfo appInfo = SmaliHook.getApplicationInfo(activity);
				// The mask keeps only the flag with value 2, so any other flags do not affect the
				// check.
				appInfo.flags &= 2;
				boolean isDebugEnabled = (appInfo.flags != 0);

				if (isDebugEnabled) {
					activity.finish();
				}

				// Ends the message cooldown started by tryShowMessage after 4 seconds.
				if (cooldownActive && ((previousTime - cooldownStart) > 4000F)) {
					cooldownActive = false;
				}
			}
		}
	}

	@Override
	public final void c(float x, float y) {
		if (MainActivity.loading && !MainActivity.saving && !paused) {
			if (!ArcherTowerManager.selectionShown) {
				if (!isMoving()) {
					boolean panningHandled = false;

					if (MainActivity.loading && MainActivity.initialized) {
						// When the panel is closed this opens it: zoom 20, a new origin, and the
						// menu button moved to (500, 0) at 300 by 300. The pan target starts at
						// the current camera so the view does not jump.
						if (!(isMoving() || panning)) {
							if (inHotspot(x, y)) {
								if (MainActivity.optionsLoaded) {
									SoundEffect sound = SoundBank.heroDialog.start();
									if (sound != null) {
										sound.setVolume(0.7F);
									}
								}

								EffectManager.setZoom(20F);
								EffectManager.originX = 525F;
								EffectManager.originY = 23F;
								Hud.menuButton.b(500, 0);
								Hud.menuButton.c(300F);
								Hud.menuButton.d(300F);
								panning = true;
								panX = scrollX;
								panY = scrollY;
								panningHandled = true;
							}
						} else {
							// Despite its name, this flag is true when the release lands inside
							// the panel area, so the panel closes only on a release outside it,
							// restoring zoom 49 and the button at (672, 0) at 128 by 133.
							boolean outsidePan = (x > (scrollX + 500F)) && (y < (scrollY + 300F));

							if (!outsidePan) {
								if (MainActivity.optionsLoaded) {
									SoundEffect sound = SoundBank.heroDialog.start();
									if (sound != null) {
										sound.setVolume(0.7F);
									}
								}

								EffectManager.setZoom(49F);
								EffectManager.originX = 685F;
								EffectManager.originY = 13F;
								Hud.menuButton.b(672, 0);
								Hud.menuButton.c(128F);
								Hud.menuButton.d(133F);
								panning = false;
								clearScrollDirections();
								panningHandled = true;
							}
						}
					}

					if (panningHandled) {
						return;
					}
				}

				// A release inside the open panel moves the pan target instead of acting as a map
				// tap.
				if (panning) {
					updatePan(x, y);
					return;
				}

				if (!(isMoving() || (!inHotspot(x, y)))) {
					return;
				}
			}

			if (!(ArcherTowerManager.selectionShown || ArmyManager.hasSelection)) {
				float relX = (float) (x - scrollX);
				float relY = (float) (y - scrollY);
				boolean inArea = (relX > 670F) && (relX < 750F);

				if (inArea && (relY > 130F) && (relY < (float) (435 - 235))) {
					if (focusX != -1) {
						clearScrollDirections();
						return;
					}
				}
			}

			// A release that ends an edge scroll counts as the end of scrolling, not as a tap: the
			// HUD checks, attack and tower tap are all skipped.
			boolean wasMoving = clearScrollDirections();
			boolean heroDialogShown = false;
			boolean recruitShown = false;
			boolean upgradeShown = false;
			boolean weaponHit = false;
			boolean towerHit = false;

			if (!(ArmyManager.hasSelection || ArcherTowerManager.selectionShown || wasMoving || dragging)) {
				// The same HUD checks as on press, now with false as the last argument; all five
				// are called even if an earlier one reports a hit.
				heroDialogShown = HeroRecruit.showRecruitDialog(x, y, activity, this, false);
				recruitShown = ArmyManager.handleRecruitTouch(x, y, activity, false);
				upgradeShown = UpgradeManager.handleUpgradeTap(x, y, activity, this, false);
				weaponHit = MainActivity.weaponManager.handleTap(x, y, activity, this, false);
				towerHit = ArcherTowerManager.selectTower(x, y, activity, false);
			}

			// A drag that ended with units selected plays the selection sound and applies the new
			// selection.
			if (dragging && ArmyManager.hasSelection) {
				if (MainActivity.optionsLoaded) {
					SoundBank.selection.play(2, 0.8F);
				}
				ArmyManager.updateSelection();
			}

			boolean attackHandled = false;

			if (!(heroDialogShown || recruitShown || upgradeShown || weaponHit || towerHit || wasMoving ||
					ArcherTowerManager.selectionShown || ArmyManager.hasSelection)) {
				boolean groupOneTap = false;
				boolean groupTwoTap = false;
				float relX = (float) (x - scrollX);
				boolean inGroup1XRange = relX < 100F;
				boolean inGroup1YRange = (y > (scrollY + 160F)) && (y < (scrollY + 250F));

				if (inGroup1XRange && inGroup1YRange) {
					groupOneTap = true;
				}

				boolean inGroup2XRange = relX < 100F;
				boolean inGroup2YRange = (y > (scrollY + 280F)) && (y < (scrollY + 370F));

				if (inGroup2XRange && inGroup2YRange) {
					groupTwoTap = true;
				}

				// Bottom-row slot test as in the press handler; a tap on a slot, a group tab, or
				// any HUD element never triggers an attack.
				int attackSlot = -1;
				boolean inArea1 = relX < 130F;
				boolean inBottomRow = y > (scrollY + 350F);

				if (inArea1 && inBottomRow) {
					attackSlot = 0;
				}

				boolean inArea2 = (relX < 230F) && (relX > 100F);

				if (inArea2 && inBottomRow) {
					attackSlot = 1;
				}

				boolean inArea3 = (relX < 350F) && (relX > 200F);

				if (inArea3 && inBottomRow) {
					attackSlot = 2;
				}

				attackHandled = attackSlot != -1;
				// An attack needs Difficulty.maxWidth to be at least Combat.goalScore and no wave
				// in progress.
				boolean goalReached = (Difficulty.maxWidth >= Combat.goalScore);

				if (!(Combat.waveActive || groupOneTap || groupTwoTap || attackHandled || (!goalReached))) {
					boolean attackTriggered = Combat.tryAttack(x, y, false, 140, false, true);

					if (attackTriggered) {
						// Pays the cost and floors the value at 0, then refreshes the HUD digits
						// to show the new amount.
						Difficulty.maxWidth -= Combat.goalScore;

						if (Difficulty.maxWidth < 0){
							Difficulty.maxWidth = 0;
                 }

						Hud.refreshDigits();
                 Combat.waveActive = true;
                 Combat.waveX = x;
                 Combat.waveY = y;

                 // variantC 0 gives a step of 10..15 with interval 400; variantC 1 gives 20..25
                 // with interval 150. Any other value keeps the previous step and interval.
                 if (MainActivity.variantC == 0)
                 {
                    Combat.waveStep = 10 + random.nextInt(6);
                    Combat.waveInterval = 400;
                 }
						else if (MainActivity.variantC == 1)
						{
                    Combat.waveStep = 20 + random.nextInt(6);
                    Combat.waveInterval = 150;
                 }

                 // Resetting lastWaveTime lets the new wave's first step fire without waiting a
                 // full interval.
                 Combat.lastWaveTime = 0L;
              }
           }
			}

            // The first drag that selects anything is stored in group 1 and enables its tab; the
            // next such drag fills group 2. Once both are enabled, drags no longer change them
            // here.
            if (dragging && (ArmyManager.selectedCount > 0 || ArmyManager.queuedCount > 0 || ArmyManager.queuedClerics > 0))
            {
               if (!ArmyManager.groupOneEnabled)
               {
                  if (ArmyManager.selectedCount > 0)
                  {
                     ArmyManager.savedOneSelectedCount = ArmyManager.selectedCount;

                     for (int i = 0; i < ArmyManager.selectedCount; i++)
                     {
                        ArmyManager.savedOneSelectedIds[i] = ArmyManager.selectedIds[i];
                     }
                  }

                  if (ArmyManager.queuedCount > 0)
                  {
                     ArmyManager.savedOneQueuedCount = ArmyManager.queuedCount;

                     for (int i = 0; i < ArmyManager.queuedCount; i++)
                     {
                        ArmyManager.savedOneQueuedIds[i] = ArmyManager.queuedIds[i];
                     }
                  }

                  if (ArmyManager.queuedClerics > 0)
                  {
                     ArmyManager.savedOneClericCount = ArmyManager.queuedClerics;

                     for (int i = 0; i < ArmyManager.queuedClerics; i++)
                     {
                        ArmyManager.savedOneClericIds[i] = ArmyManager.queuedClericIds[i];
                     }
                  }

                  ArmyManager.groupOneEnabled = true;
                  Hud.helpButton.bB = 1F;
               }
               else if (!ArmyManager.groupTwoEnabled)
               {
                  if (ArmyManager.selectedCount > 0)
                  {
                     ArmyManager.savedTwoSelectedCount = ArmyManager.selectedCount;

                     for (int i = 0; i < ArmyManager.selectedCount; i++)
                     {
                        ArmyManager.savedTwoSelectedIds[i] = ArmyManager.selectedIds[i];
                     }
                  }

                  if (ArmyManager.queuedCount > 0)
                  {
                     ArmyManager.savedTwoQueuedCount = ArmyManager.queuedCount;

                     for (int i = 0; i < ArmyManager.queuedCount; i++)
                     {
                        ArmyManager.savedTwoQueuedIds[i] = ArmyManager.queuedIds[i];
                     }
                  }

                  if (ArmyManager.queuedClerics > 0)
                  {
                     ArmyManager.savedTwoClericCount = ArmyManager.queuedClerics;

                     for (int i = 0; i < ArmyManager.queuedClerics; i++)
                     {
                        ArmyManager.savedTwoClericIds[i] = ArmyManager.queuedClericIds[i];
                     }
                  }

                  ArmyManager.groupTwoEnabled = true;
                  Hud.infoButton.bB = 1F;
               }
            }

            // Always hides and resets the rectangle at the end of a gesture, whether or not a drag
            // took place.
            selectionRect.bE = true;
            dragging = false;
            selectWidth = 5F;
            selectHeight = 5F;

            // The tower tap runs for every release that did not end a scroll, after the other
            // handlers.
            if (!wasMoving)
            {
               ArcherTowerManager.handleTap(x, y);
            }
      }
	}

   @Override
   public final void d()
   {
      window = new ap(scrollX, scrollY);

      if (window == null)
      {
         ac.a("Scene.setWindow", "Tried setting a NULL Window");
      }
      else
      {
         b_3 = window;
      }

      ae layer = a(0);
      layer.e = true;
      layer = a(1);
      layer.e = true;
      layer = a(2);
      layer.e = true;
      layer = a(4);
      layer.a();
      layer = a(5);
      layer.e = true;
      layer = a(6);
      layer.e = true;
      layer = a(7);
      layer.f = true;
      layer = a(8);
      layer.f = true;
      a(false);
      a(7, selectionRect);
      System.gc();
   }

	/**
	 * Creates the ground tile grid and adds it to the scene; release expects this to have run,
	 * because it reads tileGrid without a null check.
	 */
	public final void addTileGrid() {
        tileGrid = new TileGrid(GameTextures.groundTile);
        a(tileGrid);
    }

	/**
	 * Releases resources at the end of the scene: the drag rectangle, each tile grid sprite
	 * through o(), and the license checker. It also drops the shared random and activity
	 * references, so static helpers that use them cannot run after this call.
	 */
	public final void release() {
		if (selectionRect != null) {
			selectionRect.o();
			selectionRect = null;
		}

		cellIndices = null;
		activity = null;

		TileGrid grid = tileGrid;
		for (int i = 0; i < grid.sprites.size(); i++) {
			((ah) grid.sprites.get(i)).o();
		}
		grid.sprites.clear();
		grid.sprites = null;
		System.gc();
		tileGrid = null;

		random = null;

		if (licenseChecker != null) {
			licenseChecker.a();
			licenseChecker = null;
		}

		System.gc();
	}

	/**
	 * True while any edge-scroll direction is active; the touch handlers use it to tell scrolling
	 * gestures from taps.
	 */
	public final boolean isMoving() {
		return (movingLeft || movingUp || movingRight || movingDown);
	}
}
