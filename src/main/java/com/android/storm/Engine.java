/*
 * Runs a game scene that keeps an 800 by 480 view over a 5120-pixel square map, turns touch down,
 * move and up events into edge scrolling, a panning mode, a drag-box selection and calls into the
 * army, hero, upgrade and tower handlers, and advances game time and subsystems. Most state is
 * static (view position, timing, end-of-game flags, selection rectangle), so the touch methods,
 * the update method c() and the draw methods all share it. Touch down sets scroll flags and may
 * start a drag; move updates the flags or the rectangle; release consumes the flags, dispatches
 * taps and ends the drag. c() applies the flags to the view, waits out loading and runs the
 * end-of-game sequence that opens the Stats activity.
 */
package com.android.storm;

import android.content.Intent;
import android.os.SystemClock;

import com.lorririx.game.audio.Music;
import com.game.core.audio.SoundEffect;
import com.game.core.tiles.TileGrid;
import com.game.core.sound.SoundBank;
import com.lorririx.game.control.ControlTracker;
import com.lorririx.game.army.ArmyManager;
import com.lorririx.game.input.TouchInput;
import com.game.upgrade.UpgradeManager;
import com.game.hero.HeroManager;
import com.selrarix.archer.ArcherTowers;
import com.a.a.ah.WaveManager;
import com.a.a.swarm.Swarm;
import com.game.core.effects.FlashPool;
import com.game.core.effects.SplatPool;
import com.game.core.effects.SwipeController;
import com.game.core.hud.HudLayout;
import com.game.core.hud.SpriteManager;
import com.bravotix.sprites.CellSprite;
import com.bravotix.sprites.Marker;
import com.bravotix.sprites.Tile;
import com.grid.model.Grid;
import com.grid.model.MapGenerator;
import com.stickycoding.rokon.ac;
import com.stickycoding.rokon.ae;
import com.stickycoding.rokon.ah;
import com.stickycoding.rokon.ai;
import com.stickycoding.rokon.ak;
import com.stickycoding.rokon.ap;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public final class Engine extends ak
{
	public static ap   window;
	public static Random  random;
	/**
	 * Top-left corner of the view in map pixels, kept by limitPosX/limitPosY within 0..4320 and
	 * 0..4640; updateScrollFlags compares against those exact limits.
	 */
	public static float   viewX = 0.0F;
	public static float   viewY = 0.0F;
	private static float touchX = 0.0F;
	private static float touchY = 0.0F;
	/**
	 * Set on touch down when a bottom-left deploy or a tower cancel consumed the touch; read again
	 * on move to keep scroll flags from changing for the rest of that gesture.
	 */
	private static boolean touchHandled = false;
	public static long    time = 0L;
	public static long deltaTime = 0L;
	public static long    gameStartTime = 0L;
	public static MainActivity activity = null;
	private static float  messageStartTime = 0.0F;
	private static boolean messageShowing = false;
	public static long    loadStartTime = 0L;
	public static boolean gameEnded = false;
	public static boolean playerWon = false;
	/**
	 * Milliseconds to wait after the end sequence starts; set to Long.MAX_VALUE once the Stats
	 * activity is launched so that branch cannot fire again.
	 */
	private static long   endDelay = 0L;
	private static long   endStartTime = 0L;
	private static boolean endSoundPlayed = false;
	public static boolean dragging = false;
	private static CellSprite selectionSprite = null;
	private static float  dragStartX = 0.0F;
	private static float  dragStartY = 0.0F;
	private static float  selectionWidth = 0.0F;
	private static float  selectionHeight = 0.0F;
	/**
	 * Normalised drag rectangle in map pixels, left/top always the smaller corner, published for
	 * other classes to read.
	 */
	public static float   selectionLeft = 0.0F;
	public static float   selectionTop = 0.0F;
	public static float   selectionRight = 0.0F;
	public static float   selectionBottom = 0.0F;
	public static int[] bufferSizes = new int[9];
	private TileGrid tileGrid;
	private boolean scrollLeft = false;
	private boolean scrollUp = false;
	private boolean scrollRight = false;
	private boolean scrollDown = false;
	private float scrollSpeed = 0.7F;
	int pendingTile = -1;
	private boolean hasTarget = false;
	private boolean followHero = true;
	private float startTime = 0.0F;
	private boolean panning = false;
	private float panTargetX = 0F;
	private float panTargetY = 0F;
	/**
	 * Up to four map-tile indices visible this frame, filled by a(GL10); ten slots are allocated
	 * but at most four are used.
	 */
	private int[] tileIndices;

	public Engine(MainActivity main)
	{
		// bufferSizes is the static nine-element array passed to the base constructor.
		super(bufferSizes);
		time = SystemClock.uptimeMillis();
		random = new Random();
		activity = main;
		startTime = time;
		tileIndices = new int[10];
		// The end-of-game flags are static and outlive an Engine, so each new instance resets
		// them.
		gameEnded = false;
		playerWon = false;
		endStartTime = 0L;
		selectionSprite = new CellSprite(0.0F, 0.0F, 0, 0);
		// Fully transparent fill with a white border at 70% alpha and a 2-pixel line.
		selectionSprite.setColor(0.0F, 0.0F, 0.0F, 0.0F);
		selectionSprite.setBorderColor(1.0F, 1.0F, 1.0F, 0.7F);
		selectionSprite.setLineWidth(2.0F);
		selectionSprite.l();
	}

	/**
	 * Clamps a view x so the 800-pixel-wide view stays on the 5120-pixel map: 4500 gives 799 +
	 * 4500 = 5299 >= 5120, so it becomes 4320 (4320 + 800 = 5120); negatives become 0.
	 */
	private static float limitPosX(float value)
	{
		if (value < 0.0F)
			value = 0.0F;
		else if (799.0F + value >= 5120.0F)
			value = 4320.0F;
		return value;
	}

	/**
	 * Centres nothing: it puts the view's top-left at the tile's cell origin (cell 2,1 gives 1600,
	 * 480 + 60 = 540), clamps it, passes it to window and refreshes entity flashing.
	 */
	public static void setFocus(Tile tile)
	{
		int i = tile.cellX;
		int j = tile.cellY;
		viewX = 800 * i;
		float f = 480 * j;
		viewY = f;
		viewY = 60.0F + viewY;
		viewX = limitPosX(viewX);
		viewY = limitPosY(viewY);
		window.a(viewX, viewY);
		MainActivity.entityManager.updateFlashing();
	}

	/**
	 * Same clamp for y with a 480-pixel view height: 4640 + 480 = 5120.
	 */
	private static float limitPosY(float value)
	{
		if (value < 0.0F)
			value = 0.0F;
		else if (479.0F + value >= 5120.0F)
			value = 4640.0F;
		return value;
	}

	/**
	 * Ends the game once; later calls are ignored because gameEnded is already true. The music
	 * itself is switched later by c(), which sees gameEnded.
	 */
	public static void setCombatMusic(boolean won)
	{
		if (!gameEnded)
		{
			HudLayout.markAllVisible();
			SpriteManager.markAllVisible();
			System.gc();
			gameEnded = true;
			playerWon = won;
			endSoundPlayed = false;
			// Hides the selection box and cancels any drag so no selection completes after the
			// end.
			selectionSprite.bC = true;
			dragging = false;
			if ((ControlTracker.playerFireSoundOn) && (ControlTracker.playerFireSound != null))
			{
				ControlTracker.playerFireSound.setVolume(0.0F);
				ControlTracker.playerFireSound.stop();
			}
			if ((ControlTracker.enemyFireSoundOn) && (ControlTracker.enemyFireSound != null))
			{
				ControlTracker.enemyFireSound.setVolume(0.0F);
				ControlTracker.enemyFireSound.stop();
			}
			if (won)
			{
				UpgradeManager.checkAchievementB();
				UpgradeManager.checkAchievementC();
			}
			// Extra achievement only for a win on difficulty 2.
			if ((won) && (MainActivity.difficulty == 2))
				MainActivity.unlockAchievement(26);
		}
	}

	/**
	 * Returns true only when a new message was started; a message already showing, or an ended
	 * game, makes it return false without showing anything. c() clears messageShowing after 4000
	 * ms.
	 */
	public static boolean showMessage(String message)
	{
		boolean started = false;
		if ((!messageShowing) && (!gameEnded))
		{
			started = true;
			b(message);
			messageStartTime = time;
			messageShowing = true;
		}
		return started;
	}

	/**
	 * Sets scroll flags from a touch position relative to the view: within 100 px of the left or
	 * top edge, or beyond 690 px right or 380 px down. Later checks override earlier ones, so a
	 * touch beyond 690 clears scrollLeft. Flags pointing past a map limit are cleared; for example
	 * x = viewX + 50 with viewX == 0 sets no flag and returns false.
	 */
	private boolean updateScrollFlags(float x, float y)
	{
		scrollLeft = false;
		scrollUp = false;
		scrollRight = false;
		scrollDown = false;
		if (x - viewX < 100.0F)
		{
			scrollLeft = true;
			scrollRight = false;
		}
		if (y - viewY < 100.0F)
		{
			scrollUp = true;
			scrollDown = false;
		}
		if (x > 690.0F + viewX)
		{
			scrollLeft = false;
			scrollRight = true;
		}
		if (y > 380.0F + viewY)
		{
			scrollUp = false;
			scrollDown = true;
		}
		if ((viewY == 0.0F) && (scrollUp))
			scrollUp = false;
		if ((viewX == 0.0F) && (scrollLeft))
			scrollLeft = false;
		if ((viewY == 4640.0F) && (scrollDown))
			scrollDown = false;
		if ((viewX == 4320.0F) && (scrollRight))
			scrollRight = false;
		return (scrollLeft) || (scrollUp) || (scrollRight) || (scrollDown);
	}

	/**
	 * True when the touch is more than 700 px right of the view's left edge and less than 100 px
	 * below its top edge; this area toggles the panning mode.
	 */
	private static boolean isBottomRightCorner(float x, float y)
	{
		int i = 0;
		int j = 0;
		if (x > (viewX + 700.0F))
			j = 1;
		if (y < (viewY + 100.0F))
			i = 1;
		return (j != 0) && (i != 0);
	}

	// Maps a touch inside the minimap area to a view position on the whole map.
	private void updatePan(float x, float y)
	{
		// Only touches with x beyond viewX + 500 and y above viewY + 300 set a target. For offsetX
		// 670 and offsetY 125, mapX is 130, giving panTargetX 5120 * 0.5 - 400 = 2160 and
		// panTargetY 5120 * 0.5 - 240 = 2320. The targets are not clamped here; c() clamps them
		// when applying.
		int i = 0;
		int j = 0;
		if (x > (viewX + 500.0F))
			i = 1;
		if (y < (viewY + 300.0F))
			j = 1;
		if ((j == 0) || (i == 0))
			return;
		float offsetX = x - viewX;
		float offsetY = y - viewY;
		float mapX = offsetX - 540.0F;
		if (mapX < 0.0F)
			mapX = 0.0F;
		panTargetX = ((5120.0F * (mapX / 260.0F)) - 400.0F);
		panTargetY = ((5120.0F * (offsetY / 250.0F)) - 240.0F);
	}

	/**
	 * Guarded by MainActivity.paused, so repeated calls pause once.
	 */
	public static void pauseEngine()
	{
		if (!MainActivity.paused)
		{
			MainActivity.paused = true;
			MainActivity.featureEnabled = false;
			Music.pause();
			ai.c();
		}
	}

	public static void resumeGame()
	{
		if (MainActivity.paused)
		{
			MainActivity.paused = false;
			// Sound comes back only if music is enabled in settings.
			MainActivity.featureEnabled = MainActivity.musicEnabled;
			Music.resume();
			// Resets the clock so the next delta in c() does not include the paused time.
			time = SystemClock.uptimeMillis();
			ai.d();
		}
	}

	/**
	 * Reports whether any scroll flag was set and clears all four; the release handler uses the
	 * result to treat a scrolling gesture as a scroll rather than a tap.
	 */
	private boolean consumeScrollFlags()
	{
		boolean wasScrolling = false;
		if ((scrollLeft) || (scrollUp) || (scrollRight) || (scrollDown))
			wasScrolling = true;
		scrollLeft = false;
		scrollUp = false;
		scrollRight = false;
		scrollDown = false;
		return wasScrolling;
	}

	@Override
	public final void a()
	{
		pauseEngine();
	}

	@Override
	public final void a(float x, float y)
	{
		int startDrag = 0;
		int selectionWasActive = 0;
		if (!MainActivity.started)
			return;
		if (MainActivity.paused)
			return;
		if (gameEnded)
			return;
		if(panning)
			return;
		if (!isScrolling() && isBottomRightCorner(x, y))
			return;
		touchX = x;
		touchY = y;
		touchHandled = false;
		// Bottom-left area (x within 130 px of the view's left, y more than 350 px down) deploys
		// the active group directly.
		if ((ArmyManager.hasActive) && (!ArcherTowers.open) && (x - viewX < 130.0F) && (y > 350.0F + viewY))
		{
			ArmyManager.deployGroup(x, y, true, false);
			touchHandled = true;
		}
		// With tower placement open, the bottom-right area cancels placement.
		if ((ArcherTowers.open) && (x - viewX > 700.0F) && (y > 350.0F + viewY))
		{
			ArcherTowers.cancelPlacement();
			touchHandled = true;
		}
		if (!touchHandled)
			updateScrollFlags(x, y);
		boolean toolbarHit = false;
		// Every handler is queried even if an earlier one accepted the touch, and all are skipped
		// while placement is open.
		if ((!ArcherTowers.open) && (HeroManager.handleTouch(x, y, activity, this, true)))
			toolbarHit = true;
		boolean unitsHit = false;
		if ((!ArcherTowers.open) && (ArmyManager.handleTouch(x, y, activity, this, true)))
			unitsHit = true;
		boolean playerHit = false;
		if ((!ArcherTowers.open) && (UpgradeManager.handleTouch(x, y, activity, this, true)))
			playerHit = true;
		boolean menuContains = false;
		if ((!ArcherTowers.open) && (ArcherTowers.isTapOnTower(x, y, activity, this, true)))
			menuContains = true;
		boolean menuHit = false;
		if ((!ArcherTowers.open) && (ArcherTowers.handleTouch(x, y, activity, this, true)))
			menuHit = true;
		// Captured after the handlers ran, so it reflects any selection they produced.
		if (ArmyManager.hasActive)
			selectionWasActive = 1;
		if (!isScrolling() && !touchHandled && !ArcherTowers.open && (!unitsHit) && (!playerHit) && (!menuContains))
			ArmyManager.deployGroup(x, y, false, false);
		// A drag starts only when nothing else took the touch and no group was active, so a tap
		// with a group selected deploys rather than starts a new box.
		if (!isScrolling() && !touchHandled && (selectionWasActive == 0) && (!toolbarHit) && (!unitsHit) && (!playerHit) && (!menuContains) && (!menuHit) && (!ArcherTowers.open))
			startDrag = 1;
		if (startDrag != 0)
		{
			dragging = true;
			selectionSprite.bC = false;
			selectionSprite.c(5.0F);
			selectionSprite.d(5.0F);
			selectionSprite.posX = x;
			selectionSprite.posY = y;
			dragStartX = x;
			dragStartY = y;
			// The box starts 5 by 5 at the touch point so it is visible before the first move.
			selectionWidth = 5.0F;
			selectionHeight = 5.0F;
			selectionLeft = dragStartX;
			selectionTop = dragStartY;
			selectionRight = (dragStartX + selectionWidth);
			selectionBottom = (dragStartY + selectionHeight);
		}
	}

	@Override
	public final void a(GL10 gl)
	{
		int index = 0;

		// Collect the (up to four) map tiles touched by the corners of the view.
		float tempX = limitPosX(viewX / 800.0F);
		float tempY = limitPosY(viewY / 480.0F);
		// Tiles are numbered seven per row. With viewX 1600 and viewY 540 the corners give 2 + 1 *
		// 7 = 9, 10, 16 and 17.
		int ind1 = (int)tempX + (int)tempY * 7;
		tileIndices[index] = ind1;
		index++;
		float tempX2 = limitPosX((viewX + 800.0F) / 800.0F);
		float tempY2 = limitPosY(viewY / 480.0F);
		int ind2 = (int)tempX2 + (int)tempY2 * 7;
		// The second corner is only compared with the first; the later two are checked against all
		// collected so far, so no index is stored twice.
		if ((ind2 != tileIndices[0]))
		{
			tileIndices[1] = ind2;
			index++;
		}

		float tempX3 = limitPosX(viewX / 800.0F);
		float tempY3 = limitPosY((viewY + 480.0F) / 480.0F);
		int ind3 = (int)tempX3 + (int)tempY3 * 7;
		int foundBelow = 0;
		for(int k=0;k<index;k++)
		{
			if(tileIndices[k] == ind3)
			{
				foundBelow = 1;
				break;
			}
		}
		if ((foundBelow == 0))
		{
			tileIndices[index] = ind3;
			index++;
		}

		float tempX4 = limitPosX((viewX + 800.0F) / 800.0F);
		float tempY4 = limitPosY((viewY + 480.0F) / 480.0F);
		int ind4 = (int)tempX4 + (int)tempY4 * 7;
		int foundCorner = 0;
		for(int m=0;m<index;m++)
		{
			if(tileIndices[m] == ind4)
			{
				foundCorner = 1;
				break;
			}
		}
		if ((foundCorner == 0))
		{
			tileIndices[index] = ind4;
			index++;
		}

		for (int layerIndex = 0; layerIndex < 3; layerIndex++)
		{
			ae layer = a_3[layerIndex];
			// Layers with d set and a non-null a.b_3 get ap.a(gl) and a reset matrix before
			// drawing, and b_3.b(gl) with another reset afterwards.
			if ((layer.d) && (layer.a.b_3 != null))
			{
				ap.a(gl);
				gl.glMatrixMode(5888);
				gl.glLoadIdentity();
			}
			// Layer 0 holds each tile's pending markers and cursor, layer 1 its removed list,
			// layer 2 its added list; each sprite gets e() only when its f() returns true.
			if (layerIndex == 0)
			{
				for (int t = 0; t < index; t++)
				{
					Grid tile = (Grid)MapGenerator.tiles.get(tileIndices[t]);
					int s = 0;
					while (s < tile.pending.size())
					{
						if (((Marker)tile.pending.get(s)).f())
							((Marker)tile.pending.get(s)).e();
						s++;
					}
					if((tile.cursor != null))
					{
						if(tile.cursor.f())
							tile.cursor.e();
					}
				}
			}
			else if (layerIndex == 1)
				for (int t = 0; t < index; t++)
				{
					Grid tile = (Grid)MapGenerator.tiles.get(tileIndices[t]);
					int s = 0;
					while (s < tile.removed.size())
					{
						if (((Marker)tile.removed.get(s)).f())
							((Marker)tile.removed.get(s)).e();
						s++;
					}
				}
			else if (layerIndex == 2)
			{
				for (int t = 0; t < index; t++)
				{
					Grid tile = (Grid)MapGenerator.tiles.get(tileIndices[t]);
					int s = 0;
					while (s < tile.added.size())
					{
						if (((Tile)tile.added.get(s)).f())
							((Tile)tile.added.get(s)).e();
						s++;
					}
				}
			}
			if ((layer.d) && (layer.a.b_3 != null))
			{
				layer.a.b_3.b(gl);
				gl.glMatrixMode(5888);
				gl.glLoadIdentity();
			}
		}
	}

	@Override
	public final void b()
	{
		resumeGame();
	}

	@Override
	public final void b(float x, float y)
	{
		if (!MainActivity.started)
			return;
		if (MainActivity.paused)
			return;
		if (gameEnded)
			return;
		if (panning)
		{
			updatePan(x, y);
			return;
		}
		if ((!isScrolling()) && (isBottomRightCorner(x, y)))
			return;
		// Scroll flags follow the finger only when no drag is in progress and touch down did not
		// consume the touch.
		if ((!dragging) && (!touchHandled))
			updateScrollFlags(x, y);
		if ((!ArcherTowers.open) && (!isScrolling()) && (dragging))
		{
			// Rebuilds the box so left/top is the smaller corner and width/height are positive.
			// From a start of (300, 200) to (250, 260): dx = -50, dy = 60, the fourth branch gives
			// left 250, top 200, width 50, height 60, right 300, bottom 260. When dx or dy is
			// exactly 0 no branch runs and the previous size is kept.
			float dx = x - dragStartX;
			float dy = y - dragStartY;
			if ((dx > 0.0F) && (dy > 0.0F))
			{
				selectionWidth = dx;
				selectionHeight = dy;
				selectionSprite.c(dx);
				selectionSprite.d(dy);
				selectionLeft = dragStartX;
				selectionTop = dragStartY;
			}
			else if ((dx < 0.0F) && (dy < 0.0F))
			{
				dx = -dx;
				dy = -dy;
				selectionSprite.posX = x;
				selectionSprite.posY = y;
				selectionWidth = dx;
				selectionHeight = dy;
				selectionSprite.c(dx);
				selectionSprite.d(dy);
				selectionLeft = x;
				selectionTop = y;
			}
			else if ((dx > 0.0F) && (dy < 0.0F))
			{
				dy = -dy;
				selectionSprite.posX = dragStartX;
				selectionSprite.posY = y;
				selectionWidth = dx;
				selectionHeight = dy;
				selectionSprite.c(dx);
				selectionSprite.d(dy);
				selectionLeft = dragStartX;
				selectionTop = y;
			}
			else if ((dx < 0.0F) && (dy > 0.0F))
			{
				dx = -dx;
				selectionSprite.posX = x;
				selectionSprite.posY = dragStartY;
				selectionWidth = dx;
				selectionHeight = dy;
				selectionSprite.c(dx);
				selectionSprite.d(dy);
				selectionLeft = x;
				selectionTop = dragStartY;
			}
			selectionRight = (selectionLeft + selectionWidth);
			selectionBottom = (selectionTop + selectionHeight);
		}
	}

	@Override
	public final void b(GL10 gl)
	{
		TouchInput localTouchInput = MainActivity.touchInput;
		if (localTouchInput.active)
		{
			float originX = viewX;
			float originY = viewY;
			int i = 0;
			while (i < localTouchInput.count)
			{
				ah localTouchGraphic = (ah)localTouchInput.touchables.get(i);
				if (localTouchInput.consumed[i])
				{
					localTouchInput.consumed[i] = false;
				}
				else
				{
					localTouchGraphic.posX = (localTouchInput.xs[i] + originX);
					localTouchGraphic.posY = (localTouchInput.ys[i] + originY);
					localTouchGraphic.e();
					localTouchGraphic.bz = 0.4F;
				}
				i++;
			}
		}
	}

	@Override
	public final void c()
	{
		// Elapsed time is capped at 60 ms, so after a 200 ms stall a scroll step moves at most 60
		// * 0.7 = 42 px.
		long now = SystemClock.uptimeMillis();
		deltaTime = now - time;
		time = now;
		if (deltaTime > 60L)
			deltaTime = 60L;

		if (MainActivity.initialized)
		{
			if (!MainActivity.started)
			{
				// After initialisation the game waits 3000 ms from loadStartTime before it starts;
				// the start then plays an opening sound only for a new game with sound on.
				if (time - loadStartTime <= 3000L)
					return;
				MainActivity.started = true;
				if ((!MainActivity.hasSavedGame) && (MainActivity.featureEnabled))
				{
					SoundEffect sound = SoundBank.gameStartSound.play(2, 0.3F);
					if (sound != null)
						sound.play(0.3F);
				}
				a(true);
				ai.d();
				gameStartTime = time;
			}
			if (gameEnded)
			{
				// The first pass after the end switches to win or loss music and picks a 13000 ms
				// wait with sound on, or 6000 ms without, then shows the win dialog or the loss
				// frame.
				if (!endSoundPlayed)
				{
					if (MainActivity.featureEnabled)
					{
						Music.stop();
						Music.reset();
						if (playerWon)
							Music.load("music/gamewon.mp3");
						else
							Music.load("music/gamelost.mp3");
						Music.prepare();
						Music.play();
						endDelay = 13000L;
					}
					else
					{
						endDelay = 6000L;
					}
					if (HudLayout.dialogBox != null)
						if (playerWon)
							HudLayout.dialogBox.bC = false;
						else
							HudLayout.dialogFrame.bC = false;
					endStartTime = time;
					endSoundPlayed = true;
				}
				if (time - endStartTime > endDelay)
				{
					// Whole minutes played are added by integer division, so 150000 ms adds 2. The
					// stats are saved before the activity switches.
					endDelay = Long.MAX_VALUE;
					UpgradeManager.gameMinutes += (int)((time - gameStartTime) / 60000L);
					MainActivity.saveStats();
					Intent intent = new Intent();
					intent.setClass(activity, Stats.class);
					activity.startActivity(intent);
					activity.finish();
				}
			}
			else
			{
				// Each direction moves the view by deltaTime * 0.7 and clamps both axes, so two
				// flags give a diagonal move.
				if (scrollLeft)
				{
					viewX = (viewX - deltaTime * scrollSpeed);
					viewX = limitPosX(viewX);
					viewY = limitPosY(viewY);
					window.a(viewX, viewY);
				}
				if (scrollUp)
				{
					viewY = (viewY - deltaTime * scrollSpeed);
					viewX = limitPosX(viewX);
					viewY = limitPosY(viewY);
					window.a(viewX, viewY);
				}
				if (scrollRight)
				{
					viewX = (viewX + deltaTime * scrollSpeed);
					viewX = limitPosX(viewX);
					viewY = limitPosY(viewY);
					window.a(viewX, viewY);
				}
				if (scrollDown)
				{
					viewY = (viewY + deltaTime * scrollSpeed);
					viewX = limitPosX(viewX);
					viewY = limitPosY(viewY);
					window.a(viewX, viewY);
				}
				// Panning replaces any scroll result with the clamped pan target.
				if (panning)
				{
					viewX = panTargetX;
					viewY = panTargetY;
					viewX = limitPosX(viewX);
					viewY = limitPosY(viewY);
					window.a(viewX, viewY);
				}
				// Subsystems are updated only while the game runs, in this fixed order each pass.
				MainActivity.entityManager.updateFlashing();
				ControlTracker.update();
				ArmyManager.update();
				UpgradeManager.resetUpgradeState();
				SoundBank.updateAmbient();
				MainActivity.projectileManager.update();
				WaveManager.assignTargets();
				SplatPool.update();
				SwipeController.update();
				FlashPool.update();
				Swarm.update();
				if (MainActivity.archerTowers != null)
					MainActivity.archerTowers.update();
				if (MainActivity.wavePlanner != null)
					MainActivity.wavePlanner.update();
				if ((messageShowing) && (time - messageStartTime > 4000.0F))
					messageShowing = false;
			}
		}
	}

	@Override
	public final void c(float x, float y)
	{
		if (!MainActivity.started)
			return;
		if (MainActivity.paused)
			return;
		if (gameEnded)
			return;
		if(!isScrolling())
		{
			if ((MainActivity.started) && (MainActivity.initialized))
			{
				if (!isScrolling())
				{
					if (panning)
					{
						if (!((x > 500.0F + viewX) && (y < 300.0F + viewY)))
						{
							if (MainActivity.featureEnabled)
							{
								SoundEffect sound = SoundBank.heroDialogSound.obtain();
								if (sound != null)
									sound.play(0.7F);
							}
							SpriteManager.setScaleFactor(49.0F);
							SpriteManager.referenceWidth = 685.0F;
							SpriteManager.referenceHeight = 13.0F;
							HudLayout.leftPanel.b(672, 0);
							HudLayout.leftPanel.c(128.0F);
							HudLayout.leftPanel.d(133.0F);
							panning = false;
							consumeScrollFlags();
							return;
						}
					}
					else if (isBottomRightCorner(x, y))
					{
						if (MainActivity.featureEnabled)
						{
							SoundEffect sound = SoundBank.heroDialogSound.obtain();
							if (sound != null)
								sound.play(0.7F);
						}
						SpriteManager.setScaleFactor(20.0F);
						SpriteManager.referenceWidth = 525.0F;
						SpriteManager.referenceHeight = 23.0F;
						HudLayout.leftPanel.b(500, 0);
						HudLayout.leftPanel.c(300.0F);
						HudLayout.leftPanel.d(300.0F);
						panning = true;
						panTargetX = viewX;
						panTargetY = viewY;
						return;
					}
				}
			}
		}

		// A release inside the panning area while panning only moves the pan target.
		if (panning)
		{
			updatePan(x, y);
			return;
		}
		if ((!isScrolling()) && (isBottomRightCorner(x, y)))
			return;

		// A gesture that scrolled is not treated as a tap: handlers, swipe and tower placement are
		// skipped.
		boolean scrolled = consumeScrollFlags();
		boolean unitsHit = false;
		boolean playerHit = false;
		boolean menuHit = false;
		boolean toolbarHit = false;
		if ((!ArcherTowers.open) && (!scrolled) && (!dragging))
		{
			toolbarHit = HeroManager.handleTouch(x, y, activity, this, false);
			unitsHit = ArmyManager.handleTouch(x, y, activity, this, false);
			playerHit = UpgradeManager.handleTouch(x, y, activity, this, false);
			menuHit = ArcherTowers.handleTouch(x, y, activity, this, false);
			menuHit = menuHit || ArcherTowers.isTapOnTower(x, y, activity, this, false);
		}
		// Ending a drag with a group selected plays the selection sound and updates the army at
		// once.
		if ((dragging) && (ArmyManager.hasActive))
		{
			if (MainActivity.featureEnabled)
				SoundBank.selectionSound.play(2, 0.8F);
			ArmyManager.update();
		}
		if ((!toolbarHit) && (!unitsHit) && (!playerHit) && (!menuHit) && (!scrolled) && (!ArcherTowers.open))
			SwipeController.onSwipe(x, y);
		// The box is hidden and reset to its 5 by 5 start size on every release that gets this
		// far.
		selectionSprite.bC = true;
		dragging = false;
		selectionWidth = 5.0F;
		selectionHeight = 5.0F;
		if (!scrolled)
			ArcherTowers.handlePlacementTap(x, y);
	}

	@Override
	public final void d()
	{
		window = new ap(viewX, viewY);
		ap newWindow = Engine.window;
		if (newWindow == null)
		{
			ac.a("Scene.setWindow", "Tried setting a NULL Window");
		}
		else
		{
			b_3 = newWindow;
		}
		a(0).e = true;
		a(1).e = true;
		a(2).e = true;
		a(4).a();
		a(5).e = true;
		a(6).e = true;
		a(7).f = true;
		a(8).f = true;
		a(false);
		addToLayer(7, selectionSprite);
		System.gc();
	}

	/**
	 * Builds the tile grid from the base texture and hands it to the scene; dispose reads tileGrid
	 * without a null check, so this must run first.
	 */
	public final void initTileGrid()
	{
		tileGrid = new TileGrid(GameTextures.baseTile);
		a(tileGrid);
	}

	/**
	 * Calls o() on the selection sprite and on every grid sprite, then drops the references.
	 * activity and random are static, so they become null for every user until a new Engine is
	 * built.
	 */
	public final void dispose()
	{
		if (selectionSprite != null)
		{
			selectionSprite.o();
			selectionSprite = null;
		}
		tileIndices = null;
		activity = null;
		TileGrid grid = tileGrid;
		for (int i = 0; i < grid.sprites.size(); i++)
			((ah)grid.sprites.get(i)).o();
		grid.sprites.clear();
		grid.sprites = null;
		System.gc();
		tileGrid = null;
		random = null;
		System.gc();
	}

	/**
	 * Read by the touch handlers to tell a scrolling gesture from a tap before the flags are
	 * consumed on release.
	 */
	public final boolean isScrolling()
	{
		return (scrollLeft) || (scrollUp) || (scrollRight) || (scrollDown);
	}
}
