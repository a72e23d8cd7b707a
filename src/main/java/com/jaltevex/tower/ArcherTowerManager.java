package com.jaltevex.tower;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.storm.GameScene;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;
import com.solrirel.R;
import com.game.core.army.ArmyManager;
import com.game.core.audio.SoundEffect;
import com.game.core.control.BattleAi;
import com.game.core.control.UnitController;
import com.lorririx.game.effects.Combat;
import com.game.effect.EffectManager;
import com.game.effect.Hud;
import com.game.grid.GridState;
import com.game.grid.LevelBuilder;
import com.lorririx.game.difficulty.Difficulty;
import com.game.core.math.MathUtil;
import com.game.core.render.Renderer;
import com.game.core.sounds.SoundBank;
import com.game.spawn.Spawner;
import com.game.sprite.ControlSprite;
import com.game.sprite.LinkedSprite;
import com.android.storm.territory.TerritoryState;
import com.game.core.board.BoardScreen;
import com.stickycoding.rokon.ah;

import java.util.ArrayList;

/**
 * Static fields are shared by every instance; only the fire timers, target buffers, per-level
 * tables and warning timer are per instance, so update() must be called on the same instance whose
 * initialize() filled reloadDelays, projectileDamage and projectileSpeed, or every tower reloads
 * after 0 ms with 0 damage.
 */
public final class ArcherTowerManager {
	/**
	 * Scene stored by the constructor; initialize() registers the tower sprites and highlights
	 * with it, handleTap only asks it isMoving() when it is non-null, and releaseResources() sets
	 * it back to null.
	 */
	private static GameScene game = null;

	/**
	 * Sizes every per-slot array when the class loads; assigning it later does not resize those
	 * arrays, and the if-chains that pick an icon array only cover slots 0 to 3.
	 */
	public static int maxTowers = 4;

	/**
	 * Gold charged by tryBuildTower for a player tower and compared with Difficulty.maxWidth by
	 * showBuildDialog before the build is offered.
	 */
	private static int towerCost = 100;

	/**
	 * Number of player towers in use: incremented when one is built, decremented and clamped at
	 * zero by removeTower, and overwritten from the save by restoreTowers.
	 */
	public static int towerCount = 0;
	public static int altTowerCount = 0;

	/**
	 * Placement overlay sprites created in initialize(): highlightSmall is tower-sized and
	 * highlightLarge is 64 pixels larger in each dimension, so it surrounds the small one by 32
	 * pixels on every side.
	 */
	private static ControlSprite highlightSmall = null;
	private static ControlSprite highlightLarge = null;

	/**
	 * Sprite for each slot; the sprite stays allocated from initialize() to releaseResources(), so
	 * whether a slot holds a tower is decided only by the matching towerActive or altTowerActive
	 * flag.
	 */
	public static LinkedSprite[] towers = new LinkedSprite[maxTowers];
	public static LinkedSprite[] altTowers = new LinkedSprite[maxTowers];
	public static boolean[] towerActive = new boolean[maxTowers];
	public static boolean[] altTowerActive = new boolean[maxTowers];

	/**
	 * Used to centre a tower on its tile; integer division gives a half-width of 48 and a
	 * half-height of 108.
	 */
	public static int towerWidth = 96;
	public static int towerHeight = 217;

	/**
	 * Point where the build menu was opened, stored by showBuildDialog only when the build is
	 * affordable and allowed, and read by showOverlay.
	 */
	private static float pendingX = 0;
	private static float pendingY = 0;

	/**
	 * True while the placement overlay is up; placementValid is recomputed each update() from the
	 * tile under the screen centre and must be true for a player build to go through.
	 */
	public static boolean selectionShown = false;
	private static boolean placementValid = false;

	/**
	 * Double-tap state for placement: the first tap records its position and time, the second must
	 * land within 80 pixels of it, and update() clears tapCount once 1000 ms have passed since the
	 * first tap.
	 */
	private static int tapCount = 0;
	private static long lastTapTime = 0;
	private static float firstTapX = 0;
	private static float firstTapY = 0;

	/**
	 * Level 0 to 3 per slot; it indexes the reload, damage and speed tables, sets how many arrows
	 * a volley may fire, and is the number of upgrade icons shown.
	 */
	public static int[] towerLevels = new int[maxTowers];
	public static int[] altTowerLevels = new int[maxTowers];
	
	/**
	 * Levels run from 0 to maxLevel minus 1; showUpgradeDialog treats a tower as fully upgraded
	 * when level + 1 >= 4, so level 3 is the top.
	 */
	private static int maxLevel = 4;
	/**
	 * Cost to go from level n to n + 1 is upgradeCosts[n]: 50, 150 and 250 gold as set in
	 * initialize(); the fourth entry is never filled or read.
	 */
	private static int[] upgradeCosts = new int[maxTowers];

	/**
	 * Slot the dialogs and upgradeTower act on; selectTower sets it, a miss sets it to -1, a
	 * completed player upgrade resets it to -1, and restoreTowers sets it while replaying
	 * upgrades.
	 */
	public static int selectedIndex = 0;
	/**
	 * Set by showUpgradeDialog from upgradeCosts and charged by upgradeTower; -1 when no upgrade
	 * is pending.
	 */
	public static int upgradeCost = 0;

	private static String builtMessage = new String("You built an archer tower!");
	private static String upgradedMessage = new String("You upgraded an archer tower!");
	private static String demolishedMessage = new String("You demolished an archer tower!");
	private static String repairedMessage = new String("You repaired an archer tower!");
	private static String destroyedMessage = new String("One of your archer towers has been destroyed!");

	/**
	 * Three icons per player slot, one per upgrade level; the slots use separate arrays, which is
	 * why every method picks the array with an if-chain on the slot index.
	 */
	private static ControlSprite[] towerIcons0 = new ControlSprite[3];
	private static ControlSprite[] towerIcons1 = new ControlSprite[3];
	private static ControlSprite[] towerIcons2 = new ControlSprite[3];
	private static ControlSprite[] towerIcons3 = new ControlSprite[3];

	/**
	 * Same three-icon layout for each opposing slot.
	 */
	private static ControlSprite[] altTowerIcons0 = new ControlSprite[3];
	private static ControlSprite[] altTowerIcons1 = new ControlSprite[3];
	private static ControlSprite[] altTowerIcons2 = new ControlSprite[3];
	private static ControlSprite[] altTowerIcons3 = new ControlSprite[3];

	/**
	 * Icon placed in initialize() at 70 and 61 pixels from the first level unit, created with
	 * visible false; the only other use is its release.
	 */
	private static ControlSprite selectionMarker = null;

	/**
	 * Indices into the targets buffer already shot in the current volley, so each extra arrow goes
	 * to a different unit; entries 0 to 2 are written and only 0 to 2 are compared.
	 */
	private static int[] targetIndices = new int[4];

	/**
	 * Whether each side's looping sound is currently playing; update() starts or resumes it when a
	 * tower is low on duration and pauses it otherwise, and stopSounds() releases it only while
	 * this flag is true.
	 */
	private static boolean towerSoundPlaying = false;
	private static boolean altSoundPlaying = false;

	private static SoundEffect towerSound = null;
	private static SoundEffect altSound = null;

	/**
	 * Message shown when an opposing tower fires on the player's units, at most once every 45000
	 * ms through lastWarningTime.
	 */
	private static String attackMessage = new String("An enemy archer tower is attacking your men!");

	/**
	 * Time of each slot's last volley, compared with reloadDelays[level] in update(); initialize()
	 * zeroes them so the first volley can fire as soon as a target is in range.
	 */
	private long[] lastFireTimes = new long[maxTowers];
	private long[] altLastFireTimes = new long[maxTowers];

	/**
	 * Scratch buffer rebuilt for each tower in update() with the units in range; only the first
	 * targetCount entries are valid after the scan.
	 */
	private BoardScreen[] targets = new BoardScreen[64];
	private BoardScreen[] altTargets = new BoardScreen[64];

	/**
	 * Per-level tables filled in initialize(): reload 5000, 4000, 3000 and 3000 ms, damage 70 and
	 * speed 3 at every level.
	 */
	private long[] reloadDelays = new long[maxLevel];
	private int[] projectileDamage = new int[maxLevel];
	private int[] projectileSpeed = new int[maxLevel];

	/**
	 * Time the attack warning was last shown, so it repeats at most once per 45000 ms.
	 */
	private long lastWarningTime = 0;

	/**
	 * Passed as the hit chance argument to every fireArrow call from either side.
	 */
	private float hitChance = 0.6f;

	/**
	 * Only stores the scene in the static field; initialize() must still be called on this
	 * instance to create the sprites and tables.
	 */
	public ArcherTowerManager(GameScene scene) {
		game = scene;
	}

	/**
	 * Routes a tap to tryBuildTower for the player while the placement overlay is up and the
	 * scene, if set, is not moving; the result is ignored because tryBuildTower hides the overlay
	 * itself on success.
	 */
	public static void handleTap(float x, float y) {
		if (selectionShown && (game == null || game.isMoving() == false)) {
			if (tryBuildTower(true, x, y) == true) {

			}
		}
	}

	/**
	 * Clears bE on an active opposing tower and its parent, next and effect sprites, then on as
	 * many damage children and level icons as its state calls for; showAllTowers sets bE back to
	 * true on the same parts.
	 */
	public static void revealTower(int index) {
		if (altTowerActive[index] == true) {
			altTowers[index].bE = false;
			altTowers[index].parent.bE = false;
			altTowers[index].next.bE = false;
			altTowers[index].effect.visible = true;
			altTowers[index].effect.bE = false;

			// Duration 330 gives 110 at full strength; below 38 means duration below 114 and
			// clears bE on both children, below 74 means duration below 222 and clears it on
			// children[0] only, e.g. duration 200 gives 66 and one child.
			int health = altTowers[index].duration / 3;

			if (health < 38) {
				altTowers[index].children[0].bE = false;
				altTowers[index].children[1].bE = false;
			}
			else if (health < 74) {
				altTowers[index].children[0].bE = false;
			}

			// Only icons below the tower's level are touched, so a level 2 tower clears bE on
			// icons 0 and 1 and leaves icon 2 as it was.
			if (index == 0) {
				for (int i = 0; i < altTowerLevels[0]; i++)
					altTowerIcons0[i].bE = false;
			}
			else if (index == 1) {
				for (int i = 0; i < altTowerLevels[1]; i++)
					altTowerIcons1[i].bE = false;
			}
			else if (index == 2) {
				for (int i = 0; i < altTowerLevels[2]; i++)
					altTowerIcons2[i].bE = false;
			}
			else if (index == 3) {
				for (int i = 0; i < altTowerLevels[3]; i++)
					altTowerIcons3[i].bE = false;
			}
		}
	}

	/**
	 * Frees a slot on either side: player selects towers or altTowers, and targeted tells a player
	 * demolition (true) from a tower destroyed in play (false), which alone gets the camera hint
	 * and message.
	 */
	public static void removeTower(int index, boolean player, boolean targeted) {
		if (player == true) {
			int ox = towers[index].gridX;
			int oy = towers[index].gridY;

			// Tiles are stored row-major, so with gridColumns 5 a tower at column 2, row 1 sits in
			// tile 7.
			int gridSquare = (LevelBuilder.gridColumns * oy) + ox;
			GridState state = LevelBuilder.tiles.get(gridSquare);

			// Clearing complete lets the tile accept a new tower, since tryBuildTower and update()
			// both reject tiles whose complete flag is set; the sprites added at build time are
			// then taken off the tile's pending list.
			state.complete = false;
			state.resized = false;

			state.pending.remove(towers[index]);
			state.pending.remove(towers[index].parent);
			state.pending.remove(towers[index].next);

			towers[index].bE = true;
			towers[index].effect.visible = false;
			towers[index].effect.bE = true;

			// Every icon of the slot is hidden, not just those below its level, so the next tower
			// built here starts with none showing.
			if (index == 0) {
				for (int i = 0; i < 3; i++) {
					towerIcons0[i].visible = false;
					towerIcons0[i].bE = true;
				}
			}
			else if (index == 1) {
				for (int i = 0; i < 3; i++) {
					towerIcons1[i].visible = false;
					towerIcons1[i].bE = true;
				}
			}
			else if (index == 2) {
				for (int i = 0; i < 3; i++) {
					towerIcons2[i].visible = false;
					towerIcons2[i].bE = true;
				}
			}
			else if (index == 3) {
				for (int i = 0; i < 3; i++) {
					towerIcons3[i].visible = false;
					towerIcons3[i].bE = true;
				}
			}

			towers[index].children[0].bE = true;
			towers[index].children[1].bE = true;

			// The looping sound is paused only when this tower has bF set and the sound is
			// running; update() restarts it next frame if another tower still qualifies.
			if ((towers[index].bF == true) && (towerSoundPlaying == true)) {
				if (towerSound != null) {
					towerSound.setVolume(0.0f);
					towerSound.pause();
				}

				towerSoundPlaying = false;
			}

			// Level is reset here, which is why demolishTower works out the refund before calling
			// this method.
			towerLevels[index] = 0;
			towerActive[index] = false;

			towerCount--;
			if (towerCount < 0)
				towerCount = 0;

			if (targeted == false) {
				// Points the camera hint at the tile centre, e.g. column 2, row 1 gives 2000 and
				// 720.
				GameScene.targetX = (ox * 800) + 400;
				GameScene.targetY = (oy * 480) + 240;
				Hud.hintIcon.bB = 1.0f;
				GameScene.tryShowMessage(destroyedMessage);
			}

			if ((MainActivity.optionsLoaded == true) && (towers[index].bF == true)) {
				SoundBank.towerDestroyed.play(2, 0.7f);
			}

			float x = towers[index].bI;
			float y = towers[index].bJ;

			// Triggers the combat call near the tower centre, 16 pixels above its vertical middle;
			// a tower at 1152 and 1092 gives 1200 and 1184 with a value of 250.
			Combat.tryAttack(x + (towerWidth / 2), y + ((towerHeight / 2) - 16), true, 250, false, false);
		}
		else {
			// Opposing side: the same tile and sprite cleanup, but the player is paid for the kill
			// and the battle AI lanes are updated instead of showing a message.
			int ox = altTowers[index].gridX;
			int oy = altTowers[index].gridY;

			int gridSquare = ox + (oy * LevelBuilder.gridColumns);
			GridState state = LevelBuilder.tiles.get(gridSquare);

			state.complete = false;
			state.resized = false;

			state.pending.remove(altTowers[index]);
			state.pending.remove(altTowers[index].parent);
			state.pending.remove(altTowers[index].next);

			altTowers[index].bE = true;
			altTowers[index].effect.visible = false;
			altTowers[index].effect.bE = true;

			if (index == 0) {
				for (int i = 0; i < 3; i++) {
					altTowerIcons0[i].visible = false;
					altTowerIcons0[i].bE = true;
				}
			}
			else if (index == 1) {
				for (int i = 0; i < 3; i++) {
					altTowerIcons1[i].visible = false;
					altTowerIcons1[i].bE = true;
				}
			}
			else if (index == 2) {
				for (int i = 0; i < 3; i++) {
					altTowerIcons2[i].visible = false;
					altTowerIcons2[i].bE = true;
				}
			}
			else if (index == 3) {
				for (int i = 0; i < 3; i++) {
					altTowerIcons3[i].visible = false;
					altTowerIcons3[i].bE = true;
				}
			}

			altTowers[index].children[0].bE = true;
			altTowers[index].children[1].bE = true;

			if ((altTowers[index].bF == true) && (altSoundPlaying == true)) {
				if (altSound != null) {
					altSound.setVolume(0.0f);
					altSound.pause();
				}

				altSoundPlaying = false;
			}

			altTowerLevels[index] = 0;
			altTowerActive[index] = false;

			altTowerCount--;
			if (altTowerCount < 0)
				altTowerCount = 0;

			// Reward for destroying an opposing tower is 200 gold when
			// TerritoryState.crystalActive is true and 100 otherwise, then the HUD digits are
			// refreshed.
			Difficulty.maxWidth += ((TerritoryState.crystalActive == true) ? 200 : 100);
			Hud.refreshDigits();

			if (MainActivity.optionsLoaded == true) {
				SoundEffect s = SoundBank.coinsCollected.start();
				if (s != null)
					s.setVolume(0.2f);
			}

			if ((MainActivity.optionsLoaded == true) && (altTowers[index].bF == true)) {
				SoundBank.towerDestroyed.play(2, 0.7f);
			}

			float x = altTowers[index].bI;
			float y = altTowers[index].bJ;

			Combat.tryAttack(x + (towerWidth / 2), y + ((towerHeight / 2) - 16), true, 250, false, false);

			// Lane slots pointing at this tower are reset to -1; because of the else-if, at most
			// one of the two is cleared per call.
			if (BattleAi.laneIndexA == index)
				BattleAi.laneIndexA = -1;
			else if (BattleAi.laneIndexB == index)
				BattleAi.laneIndexB = -1;
		}
	}

	/**
	 * Shows the upgrade prompt for the slot in selectedIndex and sets upgradeCost; only the Yes
	 * button calls upgradeTower, and every button cancels the dialog so the cancel listener
	 * resumes the game.
	 */
	static void showUpgradeDialog(MainActivity a) {
		if (MainActivity.optionsLoaded == true) {
			SoundEffect s = SoundBank.heroDialog.start();
			if (s != null)
				s.setVolume(0.7f);
		}

		// A level 3 tower gives 3 + 1 = 4, which reaches maxLevel, so it is reported as fully
		// upgraded and no cost is looked up.
		boolean maxLevelReached = (towerLevels[selectedIndex] + 1) >= maxLevel;

		if (maxLevelReached == false) {
			upgradeCost = -1;

			// The case is the target level, so a level 0 tower asks for upgradeCosts[0] = 50 and a
			// level 2 tower for upgradeCosts[2] = 250.
			switch (towerLevels[selectedIndex] + 1) {
				case 1:
					upgradeCost = upgradeCosts[0];

					break;

				case 2:
					upgradeCost = upgradeCosts[1];

					break;

				case 3:
					upgradeCost = upgradeCosts[2];

					break;
			}
		}

		// Only checked when an upgrade is possible; on a maxed tower upgradeCost keeps whatever
		// value it had and the OK-only dialog is shown.
		boolean insufficientGold = (maxLevelReached == false) && (Difficulty.maxWidth < upgradeCost);

		LayoutInflater i = (LayoutInflater) a.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = i.inflate(R.layout.herodialog, (ViewGroup) a.findViewById(R.id.layout_root));

		TextView text = (TextView) v.findViewById(R.id.text);

		// Levels are stored from 0 but shown from 1, so the prompt names level + 2 as the level
		// after the upgrade, e.g. stored level 1 offers level 3.
		if (maxLevelReached == true)
			text.setText("This archer tower is fully upgraded.");
		else if (insufficientGold == true)
			text.setText("You need " + upgradeCost + " gold to upgrade this archer tower.");
		else
			text.setText("Upgrade archer tower to level " + (towerLevels[selectedIndex] + 2) + " for " + upgradeCost + " gold?");

		AlertDialog.Builder b = new AlertDialog.Builder(a);

		b.setView(v);
		b.setIcon(R.drawable.upgrade);
		// Each button calls dialog.cancel(), which on Android fires this listener, so every way
		// out of the dialog resumes the game.
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public final void onCancel(final DialogInterface dialog) {
				dialog.dismiss();
				GameScene.resumeGame();
			}
		});

		b.setTitle("Upgrade archer tower");

		// Nothing can be bought, so only an OK button is offered.
		if ((maxLevelReached == true) || (insufficientGold == true)) {
			b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Button clicks play their sound only when MainActivity.autoSaveEnabled is
					// true, unlike the opening sound, which depends on optionsLoaded.
					if (MainActivity.autoSaveEnabled == true) {
						SoundEffect s = SoundBank.button.start();
						if (s != null)
							s.setVolume(0.7f);
					}

					dialog.cancel();
					dialog.dismiss();
					System.gc();
				}
			});
		}
		else {
			b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (MainActivity.autoSaveEnabled == true) {
						SoundEffect s = SoundBank.button.start();
						if (s != null)
							s.setVolume(0.7f);
					}

					// Uses the selectedIndex and upgradeCost left by this dialog; upgradeTower
					// resets both to -1 afterwards.
					upgradeTower(true, false, -1);

					dialog.cancel();
					dialog.dismiss();
					System.gc();
				}
			});

			b.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (MainActivity.autoSaveEnabled == true) {
						SoundEffect s = SoundBank.button.start();
						if (s != null)
							s.setVolume(0.7f);
					}

					dialog.cancel();
					dialog.dismiss();
					System.gc();
				}
			});
		}

		// The game is paused before the dialog appears and resumed from its cancel listener.
		GameScene.pauseGame();
		b.create().show();
		System.gc();
	}

	/**
	 * Places the icon for a level on the selected slot; with restore false it also raises the
	 * level, charges the player and fully repairs the tower, and with restore true the given level
	 * is used only to place its icon.
	 */
	public static void upgradeTower(boolean player, boolean restore, int level) {
		if (player == true) {
			// A live upgrade places the icon for the level being left, so going from 0 to 1 shows
			// icon 0.
			if (restore == false)
				level = towerLevels[selectedIndex];

			float offset = 0.0f;

			// Icons sit 6, 36 and 66 pixels from the tower's left edge, 30 pixels apart for
			// 24-pixel icons, and 65 pixels below its top.
			if (level == 0)
				offset = 6.0f;
			else if (level == 1)
				offset = 36.0f;
			else if (level == 2)
				offset = 66.0f;

			if (selectedIndex == 0) {
				towerIcons0[level].bI = offset + towers[selectedIndex].bI;
				towerIcons0[level].bJ = towers[selectedIndex].bJ + 65.0f;
				towerIcons0[level].bE = false;
			}
			else if (selectedIndex == 1) {
				towerIcons1[level].bI = offset + towers[selectedIndex].bI;
				towerIcons1[level].bJ = towers[selectedIndex].bJ + 65.0f;
				towerIcons1[level].bE = false;
			}
			else if (selectedIndex == 2) {
				towerIcons2[level].bI = offset + towers[selectedIndex].bI;
				towerIcons2[level].bJ = towers[selectedIndex].bJ + 65.0f;
				towerIcons2[level].bE = false;
			}
			else if (selectedIndex == 3) {
				towerIcons3[level].bI = offset + towers[selectedIndex].bI;
				towerIcons3[level].bJ = towers[selectedIndex].bJ + 65.0f;
				towerIcons3[level].bE = false;
			}

			// Restore calls stop after placing the icon; the level and duration come from the save
			// instead.
			if (restore == false) {
				towerLevels[selectedIndex]++;

				Hud.refreshDigits();

				GameScene.tryShowMessage(upgradedMessage);

				if (MainActivity.autoSaveEnabled == true) {
					SoundEffect s = SoundBank.heroRecruited.start();
					if (s != null)
						s.setVolume(0.4f);
				}

				// Charges the cost set by showUpgradeDialog and clamps the gold at zero.
				Difficulty.maxWidth -= upgradeCost;

				if (Difficulty.maxWidth < 0) {
					Difficulty.maxWidth = 0;
				}

				Hud.refreshDigits();

				// Upgrading also restores the full duration of 330 and calls parent.c with 110,
				// which is 330 / 3, the same value initialize() and repairTower use at full
				// strength.
				towers[selectedIndex].duration = 330;
				towers[selectedIndex].parent.c(110.0f);
				towers[selectedIndex].parent.b(0.0f, 0.7f, 0.0f, 0.7f);
				towers[selectedIndex].children[0].bE = true;
				towers[selectedIndex].children[1].bE = true;

				// Same sound rule as repairTower: pauses the loop when this tower has bF set and
				// the loop is running.
				if ((towers[selectedIndex].bF == true) && (towerSoundPlaying == true)) {
					towerSound.setVolume(0.0f);
					towerSound.pause();
					towerSoundPlaying = false;
				}
			}
		}
		else {
			// Opposing upgrades use the same icon placement and repair but charge no gold and show
			// no message.
			if (restore == false)
				level = altTowerLevels[selectedIndex];

			float offset = 0.0f;

			if (level == 0)
				offset = 6.0f;
			else if (level == 1)
				offset = 36.0f;
			else if (level == 2)
				offset = 66.0f;

			if (selectedIndex == 0) {
				altTowerIcons0[level].bI = offset + altTowers[selectedIndex].bI;
				altTowerIcons0[level].bJ = altTowers[selectedIndex].bJ + 65.0f;
				altTowerIcons0[level].bE = false;
			}
			else if (selectedIndex == 1) {
				altTowerIcons1[level].bI = offset + altTowers[selectedIndex].bI;
				altTowerIcons1[level].bJ = altTowers[selectedIndex].bJ + 65.0f;
				altTowerIcons1[level].bE = false;
			}
			else if (selectedIndex == 2) {
				altTowerIcons2[level].bI = offset + altTowers[selectedIndex].bI;
				altTowerIcons2[level].bJ = altTowers[selectedIndex].bJ + 65.0f;
				altTowerIcons2[level].bE = false;
			}
			else if (selectedIndex == 3) {
				altTowerIcons3[level].bI = offset + altTowers[selectedIndex].bI;
				altTowerIcons3[level].bJ = altTowers[selectedIndex].bJ + 65.0f;
				altTowerIcons3[level].bE = false;
			}

			if (restore == false) {
				altTowerLevels[selectedIndex]++;

				altTowers[selectedIndex].duration = 330;
				altTowers[selectedIndex].parent.c(110.0f);
				altTowers[selectedIndex].parent.b(0.0f, 0.7f, 0.0f, 0.7f);
				altTowers[selectedIndex].children[0].bE = true;
				altTowers[selectedIndex].children[1].bE = true;

				if ((altTowers[selectedIndex].bF == true) && (altSoundPlaying == true)) {
					altSound.setVolume(0.0f);
					altSound.pause();
					altSoundPlaying = false;
				}
			}
		}

		// Resetting after a player upgrade means a second upgrade needs a fresh selectTower and
		// dialog.
		if ((restore == false) && (player == true)) {
			upgradeCost = -1;
			selectedIndex = -1;
		}
	}

	/**
	 * Hit-tests the player's active towers at a scene point; returns false while paused or on a
	 * miss, true on a hit when player is true (without a dialog), and otherwise opens the Upgrade,
	 * Repair and Demolish menu and returns true.
	 */
	public static boolean selectTower(float x, float y, MainActivity a, boolean player) {
		if (GameScene.paused == false) {
			selectedIndex = -1;

			// Only towers with bF set are tested, and the first hit wins.
			for (int i = 0; i < maxTowers; i++) {
				LinkedSprite t = towers[i];

				if ((t.bF == true) && (towerActive[i] == true)) {
					// The hit box is relative to the tile origin: 280 < tx < 510 and 100 < ty <
					// 310, e.g. a tap at 1400 and 700 on tile column 1, row 1 gives 600 and 220
					// and misses.
					int ox = t.gridX * 800;
					int oy = t.gridY * 480;
					int tx = (int) x - ox;
					int ty = (int) y - oy;

					if ((tx > 280) && (tx < 510) && (ty > 100) && (ty < 310)) {
						selectedIndex = i;
						break;
					}
				}
			}

			if (selectedIndex == -1)
				return false;
			if (player == true)
				return selectedIndex != -1;

			if (MainActivity.optionsLoaded == true) {
				SoundEffect s = SoundBank.heroDialog.start();
				if (s != null)
					s.setVolume(0.7f);
			}

			LayoutInflater i = (LayoutInflater) a.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = i.inflate(R.layout.herodialog, (ViewGroup) a.findViewById(R.id.layout_root));

			TextView text = (TextView) v.findViewById(R.id.text);

			text.setText("Upgrade, repair or demolish this archer tower?");

			AlertDialog.Builder b = new AlertDialog.Builder(a);

			b.setView(v);
			b.setIcon(R.drawable.tower);
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public final void onCancel(final DialogInterface dialog) {
					dialog.dismiss();
					GameScene.resumeGame();
				}
			});

			b.setTitle("Archer tower");

			// Each button builds and shows the next dialog before cancelling this one; the next
			// dialog reads selectedIndex, which is left as set by the hit test above.
			b.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					showUpgradeDialog(MainActivity.instance);
					dialog.cancel();
					dialog.dismiss();
					System.gc();
				}
			});

			b.setNegativeButton("Demolish", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					showDemolishDialog(MainActivity.instance);
					dialog.cancel();
					dialog.dismiss();
					System.gc();
				}
			});

			b.setNeutralButton("Repair", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					showRepairDialog(MainActivity.instance);
					dialog.cancel();
					dialog.dismiss();
					System.gc();
				}
			});

			GameScene.pauseGame();
			b.create().show();
			System.gc();

			return true;
		}

		return false;
	}

	/**
	 * Places a tower: for the player only on a valid, double-tapped tile under the overlay, for
	 * the opposing side at once at the given point; returns true only when a tower was placed.
	 */
	public static boolean tryBuildTower(boolean player, float x, float y) {
		boolean success = false;

		// Player builds need the overlay up and placementValid set by update(); opposing builds
		// skip both checks.
		if (((ArcherTowerManager.selectionShown == true) && (ArcherTowerManager.placementValid == true)) || (player == false)) {
			if (player == true) {
				tapCount++;
				
				// The second tap must be within 80 pixels of the first, e.g. 100,100 then 150,160
				// gives 50 and 60, 6100 squared, about 78, and the build proceeds; a farther tap
				// resets the count and fails.
				if (tapCount >= 2) {
					float relX = ArcherTowerManager.firstTapX - x;
					float relY = ArcherTowerManager.firstTapY - y;
					
					int distance = (int) ((relX * relX) + (relY * relY));
					float square = MathUtil.sqrt(distance);
					
					if (square > 80) {
						tapCount = 0;
						return false;
					}
				}
				else {
					// The first tap only records its place and time and returns false; update()
					// clears tapCount if no second tap arrives within 1000 ms.
					ArcherTowerManager.firstTapX = x;
					ArcherTowerManager.firstTapY = y;
					ArcherTowerManager.lastTapTime = GameScene.previousTime;
					return false;
				}
			}

			int index = -1;

			// Takes the lowest free slot on the requested side.
			if (player == true) {
				// find a free archer tower slot
				for (int i = 0; i < maxTowers; i++) {
					if (towerActive[i] == false) {
						index = i;
						break;
					}
				}
			}
			else {
				// find a free enemy archer tower slot
				for (int i = 0; i < maxTowers; i++) {
					if (altTowerActive[i] == false) {
						index = i;
						break;
					}
				}
			}

			if (index == -1) {
				success = false;
			}
			else {
				if (player == true) {
					// Caps the player at four towers, matching maxTowers.
					if (towerCount >= 4)
						return false;

					// Integer division by the tile size picks the tile, e.g. 1700 and 500 give
					// column 2, row 1.
					int ox = (int) x / 800;
					int oy = (int) y / 480;

					int gridSquare = (LevelBuilder.gridColumns * oy) + ox;
					GridState state = LevelBuilder.tiles.get(gridSquare);

					// The tile must be built and must not already hold a tower.
					if ((state.built == false) || (state.complete == true))
						return false;

					towers[index].gridX = ox;
					towers[index].gridY = oy;

					// Centres the tower in its tile: column 1, row 2 gives centre 1200, 1200,
					// top-left 1152, 1092, and parent and next at 1145, 1145.
					int cx = (ox * 800) + 400;
					int cy = (oy * 480) + 240;
					int tx = cx - (towerWidth / 2);
					int ty = cy - (towerHeight / 2);

					towers[index].bI = tx;
					towers[index].bJ = ty;
					towers[index].parent.bI = (cx - 60.0f) + 5.0f;
					towers[index].parent.bJ = cy - 55.0f;
					towers[index].next.bI = towers[index].parent.bI;
					towers[index].next.bJ = towers[index].parent.bJ;
					towers[index].parent.k();
					towers[index].next.k();

					// Marks the tile as occupied and puts the tower, parent and next sprites on
					// its pending list; removeTower reverses both steps.
					state.complete = true;
					state.resized = true;

					state.pending.add(towers[index]);
					state.pending.add(towers[index].parent);
					state.pending.add(towers[index].next);

					towers[index].bE = false;
					towers[index].effect.visible = true;
					towers[index].effect.bE = false;
					// A new tower starts at full duration 330.
					towers[index].duration = 330;
					towers[index].parent.c(110.0f);
					towers[index].parent.b(0.0f, 0.7f, 0.0f, 0.7f);
					// Charges towerCost and clamps the gold at zero.
					Difficulty.maxWidth -= towerCost;

					if (Difficulty.maxWidth < 0) {
						Difficulty.maxWidth = 0;
					}

					Hud.refreshDigits();
					GameScene.tryShowMessage(builtMessage);

					if (MainActivity.optionsLoaded == true) {
						SoundBank.towerPlacement.play(2, 1.0f);
					}

					if (MainActivity.autoSaveEnabled == true) {
						SoundEffect s = SoundBank.heroRecruited.start();
						if (s != null)
							s.setVolume(0.4f);
					}
					
					// outline points along the four sides of the tower
					{
						// Fills 32 points per side: the top row at ty + 5 runs from tx - 25 in
						// steps of 5 to tx + 130, the right column at tx + 110 runs from ty - 15
						// in steps of 9 to ty + 264, the bottom row at ty + 230 matches the top,
						// and the left column sits at tx - 25.
						LinkedSprite s = towers[index];
						int cx2 = -25;

						for (int i = 0; i < 32; i++) {
							s.xs[i] = tx + cx2;
							s.ys[i] = ty + 5;
							cx2 += 5;
						}

						int cy2 = -15;

						for (int i = 32; i < 64; i++) {
							s.xs[i] = tx + 110;
							s.ys[i] = ty + cy2;
							cy2 += 9;
						}

						cx2 = -25;

						for (int i = 64; i < 96; i++) {
							s.xs[i] = tx + cx2;
							s.ys[i] = ty + 230;
							cx2 += 5;
						}

						cy2 = -15;

						for (int i = 96; i < 128; i++) {
							s.xs[i] = tx - 25;
							s.ys[i] = ty + cy2;
							cy2 += 9;
						}
					}

					// A fresh tower has no damage, so both children get bE set to true.
					towers[index].children[0].bE = true;
					towers[index].children[1].bE = true;

					towerActive[index] = true;

					towerCount++;
				}
				else {
					// Opposing builds also need a free built tile, and are refused when any
					// visible soldier unit not in state 3 stands on that tile.
					if (altTowerCount >= 4)
						return false;

					int ox = (int) x / 800;
					int oy = (int) y / 480;

					int gridSquare = (LevelBuilder.gridColumns * oy) + ox;
					GridState state = LevelBuilder.tiles.get(gridSquare);

					if ((state.built == false) || (state.complete == true))
						return false;

					boolean abort = false;

					for (BoardScreen unit : ArmyManager.soldierUnits) {
						UnitController controller = unit.controller;

						if ((unit.visible == true) && (controller.state != 3)
								&& (unit.gridX == ox) && (unit.gridY == oy)) {
							abort = true;
							break;
						}
					}

					if (abort == true)
						return false;

					altTowers[index].gridX = ox;
					altTowers[index].gridY = oy;

					int cx = (ox * 800) + 400;
					int cy = (oy * 480) + 240;
					int tx = cx - (towerWidth / 2);
					int ty = cy - (towerHeight / 2);

					altTowers[index].bI = tx;
					altTowers[index].bJ = ty;
					altTowers[index].parent.bI = (cx - 60.0f) + 5.0f;
					altTowers[index].parent.bJ = cy - 55.0f;
					altTowers[index].next.bI = altTowers[index].parent.bI;
					altTowers[index].next.bJ = altTowers[index].parent.bJ;
					altTowers[index].parent.k();
					altTowers[index].next.k();

					state.complete = true;
					state.resized = true;

					state.pending.add(altTowers[index]);
					state.pending.add(altTowers[index].parent);
					state.pending.add(altTowers[index].next);

					altTowers[index].bE = false;
					altTowers[index].duration = 330;
					altTowers[index].parent.c(110.0f);
					altTowers[index].parent.b(0.0f, 0.7f, 0.0f, 0.7f);
					
					// outline points along the four sides of the tower
					{
						// Same outline as a player build except the top row steps by 3, so it
						// spans tx - 25 to tx + 68.
						LinkedSprite s = altTowers[index];
						int cx2 = -25;

						for (int i = 0; i < 32; i++) {
							s.xs[i] = tx + cx2;
							s.ys[i] = ty + 5;
							cx2 += 3;
						}

						int cy2 = -15;

						for (int i = 32; i < 64; i++) {
							s.xs[i] = tx + 110;
							s.ys[i] = ty + cy2;
							cy2 += 9;
						}

						cx2 = -25;

						for (int i = 64; i < 96; i++) {
							s.xs[i] = tx + cx2;
							s.ys[i] = ty + 230;
							cx2 += 5;
						}

						cy2 = -15;

						for (int i = 96; i < 128; i++) {
							s.xs[i] = tx - 25;
							s.ys[i] = ty + cy2;
							cy2 += 9;
						}
					}

					altTowers[index].children[0].bE = true;
					altTowers[index].children[1].bE = true;

					altTowerActive[index] = true;

					altTowerCount++;
				}

				// Closes the overlay on a successful player build without the cancel sound that
				// hideOverlay plays.
				if (player == true) {
					highlightLarge.l();
					highlightSmall.l();
					Hud.backButton.l();
					ArcherTowerManager.selectionShown = false;
				}

				success = true;
			}
		}

		return success;
	}

	/**
	 * Shows the repair prompt for the selected player tower; only the Yes button calls
	 * repairTower, which charges the same cost computed here.
	 */
	static void showRepairDialog(MainActivity a) {
		if (MainActivity.optionsLoaded == true) {
			SoundEffect s = SoundBank.heroDialog.start();
			if (s != null)
				s.setVolume(0.7f);
		}

		boolean fullyRepaired = false;
		int repairCost = 0;

		if (towers[selectedIndex].duration < 330) {
			fullyRepaired = false;
			// Repair costs half the missing duration, e.g. duration 200 costs (330 - 200) / 2 = 65
			// gold; duration 329 costs 0 by integer division but still offers the repair.
			repairCost = (330 - towers[selectedIndex].duration) / 2;
		}
		else {
			fullyRepaired = true;
			repairCost = 0;
		}

		boolean insufficientGold = (fullyRepaired == false) && (Difficulty.maxWidth < repairCost);

		LayoutInflater i = (LayoutInflater) a.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = i.inflate(R.layout.herodialog, (ViewGroup) a.findViewById(R.id.layout_root));

		TextView text = (TextView) v.findViewById(R.id.text);

		if (fullyRepaired == true)
			text.setText("This archer tower does not need to be repaired.");
		else if (insufficientGold == true)
			text.setText("You need " + repairCost + " gold to repair this archer tower.");
		else
			text.setText("Repair this archer tower for " + repairCost + " gold?");

		AlertDialog.Builder b = new AlertDialog.Builder(a);

		b.setView(v);
		b.setIcon(R.drawable.repair);
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public final void onCancel(final DialogInterface dialog) {
				dialog.dismiss();
				GameScene.resumeGame();
			}
		});

		b.setTitle("Repair archer tower");

		// Nothing to buy, so only OK is offered.
		if ((fullyRepaired == true) || (insufficientGold == true)) {
			b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (MainActivity.autoSaveEnabled == true) {
						SoundEffect s = SoundBank.button.start();
						if (s != null)
							s.setVolume(0.7f);
					}

					dialog.cancel();
					dialog.dismiss();
					System.gc();
				}
			});
		}
		else {
			b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (MainActivity.autoSaveEnabled == true) {
						SoundEffect s = SoundBank.button.start();
						if (s != null)
							s.setVolume(0.7f);
					}

					repairTower();

					dialog.cancel();
					dialog.dismiss();
					System.gc();
				}
			});

			b.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (MainActivity.autoSaveEnabled == true) {
						SoundEffect s = SoundBank.button.start();
						if (s != null)
							s.setVolume(0.7f);
					}

					dialog.cancel();
					dialog.dismiss();
					System.gc();
				}
			});
		}

		GameScene.pauseGame();
		b.create().show();
		System.gc();
	}

	/**
	 * Places both highlights centred on the stored build point, e.g. offsets of (96 + 64) / 2 = 80
	 * and (217 + 64) / 2 = 140 for the large one, then shows them and the back button; update()
	 * moves them to the tile under the screen centre on its next call.
	 */
	public static void showOverlay() {
		int sa = ((towerWidth + 64) / 2);
		int sb = ((towerHeight + 64) / 2);

		ArcherTowerManager.highlightLarge.bI = pendingX - sa;
		ArcherTowerManager.highlightLarge.bJ = pendingY - sb;

		sa = (towerWidth / 2);
		sb = (towerHeight / 2);

		ArcherTowerManager.highlightSmall.bI = pendingX - sa;
		ArcherTowerManager.highlightSmall.bJ = pendingY - sb;
		ArcherTowerManager.highlightLarge.k();
		ArcherTowerManager.highlightSmall.k();
		ArcherTowerManager.selectionShown = true;
		Hud.backButton.k();
	}

	/**
	 * Shows the demolish prompt with the refund demolishTower will pay; there is no refusal case.
	 */
	static void showDemolishDialog(MainActivity a) {
		if (MainActivity.optionsLoaded == true) {
			SoundEffect s = SoundBank.heroDialog.start();
			if (s != null)
				s.setVolume(0.7f);
		}

		// Refund is 50 per level plus a quarter of the duration, e.g. level 2 at duration 300 pays
		// 100 + 75 = 175 gold.
		int refundAmount = (towerLevels[selectedIndex] * 50) + (towers[selectedIndex].duration / 4);

		LayoutInflater i = (LayoutInflater) a.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = i.inflate(R.layout.herodialog, (ViewGroup) a.findViewById(R.id.layout_root));

		TextView text = (TextView) v.findViewById(R.id.text);

		text.setText("Demolish this archer tower to receive " + refundAmount + " gold?");

		AlertDialog.Builder b = new AlertDialog.Builder(a);

		b.setView(v);
		b.setIcon(R.drawable.demolish);
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public final void onCancel(final DialogInterface dialog) {
				dialog.dismiss();
				GameScene.resumeGame();
			}
		});

		b.setTitle("Demolish archer tower");

		b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (MainActivity.autoSaveEnabled == true) {
					SoundEffect s = SoundBank.button.start();
					if (s != null)
						s.setVolume(0.7f);
				}

				demolishTower();

				dialog.cancel();
				dialog.dismiss();
				System.gc();
			}
		});

		b.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (MainActivity.autoSaveEnabled == true) {
					SoundEffect s = SoundBank.button.start();
					if (s != null)
						s.setVolume(0.7f);
				}

				dialog.cancel();
				dialog.dismiss();
				System.gc();
			}
		});

		GameScene.pauseGame();
		b.create().show();
		System.gc();
	}

	/**
	 * Closes the placement overlay and plays the cancel sound, doing nothing when the overlay is
	 * not up.
	 */
	public static void hideOverlay() {
		if (ArcherTowerManager.selectionShown == true) {
			highlightLarge.l();
			highlightSmall.l();
			Hud.backButton.l();
			ArcherTowerManager.selectionShown = false;

			if (MainActivity.optionsLoaded == true) {
				SoundEffect s = SoundBank.cancel.start();
				if (s != null)
					s.setVolume(0.7f);
			}
		}
	}

	/**
	 * Charges (330 - duration) / 2, clamps gold at zero, then restores full duration and resets
	 * the damage visuals just as an upgrade does.
	 */
	static void repairTower() {
		int repairCost = (330 - towers[selectedIndex].duration) / 2;

		Difficulty.maxWidth -= repairCost;

		if (Difficulty.maxWidth < 0) {
			Difficulty.maxWidth = 0;
		}

		Hud.refreshDigits();

		towers[selectedIndex].duration = 330;
		towers[selectedIndex].parent.c(110.0f);
		towers[selectedIndex].parent.b(0.0f, 0.7f, 0.0f, 0.7f);
		towers[selectedIndex].children[0].bE = true;
		towers[selectedIndex].children[1].bE = true;

		// Pauses the loop when this tower has bF set, since a full-duration tower no longer counts
		// as attacking in update().
		if ((towers[selectedIndex].bF == true) && (towerSoundPlaying == true)) {
			towerSound.setVolume(0.0f);
			towerSound.pause();
			towerSoundPlaying = false;
		}

		if (MainActivity.autoSaveEnabled == true) {
			SoundEffect s = SoundBank.heroRecruited.start();
			if (s != null)
				s.setVolume(0.4f);
		}

		GameScene.tryShowMessage(repairedMessage);
	}

	/**
	 * The refund is computed before removeTower because that call resets the level to 0; targeted
	 * is true so no destroyed message is shown.
	 */
	static void demolishTower() {
		int refundAmount = (towerLevels[selectedIndex] * 50) + (towers[selectedIndex].duration / 4);
		Difficulty.maxWidth += refundAmount;
		Hud.refreshDigits();
		removeTower(selectedIndex, true, true);

		if (MainActivity.autoSaveEnabled == true) {
			SoundEffect s = SoundBank.heroRecruited.start();
			if (s != null)
				s.setVolume(0.4f);
		}

		GameScene.tryShowMessage(demolishedMessage);
	}

	/**
	 * Rebuilds both sides' towers from the save when a saved game is loaded and the stage is above
	 * 7, reading from whichever of the two readers is set.
	 */
	public static void restoreTowers() {
		if ((MainActivity.loadSavedGame == true) && (MainActivity.stage > 7)) {
			if (LevelBuilder.saveBufferedReader != null) {
				// Any exception ends the restore silently, keeping every slot and count already
				// read.
				try {
					// Each value is one read() call, in this order: player count, then column,
					// row, duration and level per tower; then the opposing count and the same four
					// values per tower; then the HUD's savedCount.
					towerCount = LevelBuilder.saveBufferedReader.read();

					for (int i = 0; i < towerCount; i++) {
						towers[i].gridX = LevelBuilder.saveBufferedReader.read();
						towers[i].gridY = LevelBuilder.saveBufferedReader.read();
						towers[i].duration = LevelBuilder.saveBufferedReader.read();
						towerLevels[i] = LevelBuilder.saveBufferedReader.read();

						int ox = towers[i].gridX;
						int oy = towers[i].gridY;

						int gridSquare = (LevelBuilder.gridColumns * oy) + ox;
						GridState state = LevelBuilder.tiles.get(gridSquare);

						int cx = (ox * 800) + 400;
						int cy = (oy * 480) + 240;
						int tx = cx - (towerWidth / 2);
						int ty = cy - (towerHeight / 2);

						towers[i].bI = tx;
						towers[i].bJ = ty;
						towers[i].parent.bI = (cx - 60.0f) + 5.0f;
						towers[i].parent.bJ = cy - 55.0f;
						towers[i].next.bI = towers[i].parent.bI;
						towers[i].next.bJ = towers[i].parent.bJ;
						towers[i].parent.k();
						towers[i].next.k();

						// Marks the tile as occupied and lists the sprites just as a fresh build
						// does.
						state.resized = true;
						state.complete = true;

						state.pending.add(towers[i]);
						state.pending.add(towers[i].parent);
						state.pending.add(towers[i].next);

						towers[i].bE = false;
						towers[i].effect.visible = true;
						towers[i].effect.bE = false;

						// upgradeTower reads the slot from selectedIndex, so it is set before the
						// replay; it is left at the last restored slot afterwards.
						selectedIndex = i;

						// Replays each earned level with restore true, placing icons 0 to level -
						// 1 without charging gold or changing duration.
						for (int j = 0; j < towerLevels[i]; j++) {
							upgradeTower(true, true, j);
						}

						// A damaged tower gets parent.c with duration / 3 and colour values by
						// band: below 38 gives 0.7, 0, 0, 0.7 and both children, below 74 gives
						// 0.7, 0.7, 0, 0.7 and children[0] only.
						if (towers[i].duration < 330) {
							int health = towers[i].duration / 3;
							towers[i].parent.c(health);
							
							if (health < 38)
								towers[i].parent.b(0.7f, 0.0f, 0.0f, 0.7f);
							else if (health < 74)
								towers[i].parent.b(0.7f, 0.7f, 0.0f, 0.7f);

							if (health < 38) {
								towers[i].children[0].bE = false;
								towers[i].visited[0] = true;
								towers[i].children[0].bI = towers[i].bI - 20.0f;
								towers[i].children[0].bJ = towers[i].bJ + 40.0f;
								towers[i].children[0].c(88.0f);
								towers[i].children[0].d(96.0f);

								towers[i].children[1].bE = false;
								towers[i].visited[1] = true;
								towers[i].children[1].bI = towers[i].bI + 26.0f;
								towers[i].children[1].bJ = towers[i].bJ + 50.0f;
								towers[i].children[1].c(88.0f);
								towers[i].children[1].d(96.0f);
							}
							else if (health < 74) {
								towers[i].children[0].bE = false;
								towers[i].visited[0] = true;
								towers[i].children[0].bI = towers[i].bI - 20.0f;
								towers[i].children[0].bJ = towers[i].bJ + 40.0f;
								towers[i].children[0].c(88.0f);
								towers[i].children[0].d(96.0f);
							}
						}

						// outline points along the four sides of the tower
						{
							// Same outline layout as a build, with the top row stepping by 3.
							LinkedSprite s = towers[i];
							int cx2 = -25;

							for (int j = 0; j < 32; j++) {
								s.xs[j] = tx + cx2;
								s.ys[j] = ty + 5;
								cx2 += 3;
							}

							int cy2 = -15;

							for (int j = 32; j < 64; j++) {
								s.xs[j] = tx + 110;
								s.ys[j] = ty + cy2;
								cy2 += 9;
							}

							cx2 = -25;

							for (int j = 64; j < 96; j++) {
								s.xs[j] = tx + cx2;
								s.ys[j] = ty + 230;
								cx2 += 5;
							}

							cy2 = -15;

							for (int j = 96; j < 128; j++) {
								s.xs[j] = tx - 25;
								s.ys[j] = ty + cy2;
								cy2 += 9;
							}
						}

						// The slot becomes active only after all its sprites are placed.
						towerActive[i] = true;
					}

					altTowerCount = LevelBuilder.saveBufferedReader.read();

					// Opposing towers restore the same way; their damage children get 86 rather
					// than 88 for c.
					for (int i = 0; i < altTowerCount; i++) {
						altTowers[i].gridX = LevelBuilder.saveBufferedReader.read();
						altTowers[i].gridY = LevelBuilder.saveBufferedReader.read();
						altTowers[i].duration = LevelBuilder.saveBufferedReader.read();
						altTowerLevels[i] = LevelBuilder.saveBufferedReader.read();

						int ox = altTowers[i].gridX;
						int oy = altTowers[i].gridY;

						int gridSquare = (LevelBuilder.gridColumns * oy) + ox;
						GridState state = LevelBuilder.tiles.get(gridSquare);

						int cx = (ox * 800) + 400;
						int cy = (oy * 480) + 240;
						int tx = cx - (towerWidth / 2);
						int ty = cy - (towerHeight / 2);

						altTowers[i].bI = tx;
						altTowers[i].bJ = ty;
						altTowers[i].parent.bI = (cx - 60.0f) + 5.0f;
						altTowers[i].parent.bJ = cy - 55.0f;
						altTowers[i].next.bI = altTowers[i].parent.bI;
						altTowers[i].next.bJ = altTowers[i].parent.bJ;
						altTowers[i].parent.k();
						altTowers[i].next.k();

						state.resized = true;
						state.complete = true;

						state.pending.add(altTowers[i]);
						state.pending.add(altTowers[i].parent);
						state.pending.add(altTowers[i].next);

						altTowers[i].bE = false;
						altTowers[i].effect.visible = true;
						altTowers[i].effect.bE = false;

						selectedIndex = i;

						for (int j = 0; j < altTowerLevels[i]; j++) {
							upgradeTower(false, true, j);
						}

						if (altTowers[i].duration < 330) {
							int health = altTowers[i].duration / 3;
							altTowers[i].parent.c(health);

							if (health < 38)
								altTowers[i].parent.b(0.7f, 0.0f, 0.0f, 0.7f);
							else if (health < 74)
								altTowers[i].parent.b(0.7f, 0.7f, 0.0f, 0.7f);

							if (health < 38) {
								altTowers[i].children[0].bE = false;
								altTowers[i].visited[0] = true;
								altTowers[i].children[0].bI = altTowers[i].bI - 20.0f;
								altTowers[i].children[0].bJ = altTowers[i].bJ + 40.0f;
								altTowers[i].children[0].c(86.0f);
								altTowers[i].children[0].d(96.0f);

								altTowers[i].children[1].bE = false;
								altTowers[i].visited[1] = true;
								altTowers[i].children[1].bI = altTowers[i].bI + 26.0f;
								altTowers[i].children[1].bJ = altTowers[i].bJ + 50.0f;
								altTowers[i].children[1].c(86.0f);
								altTowers[i].children[1].d(96.0f);
							}
							else if (health < 74) {
								altTowers[i].children[0].bE = false;
								altTowers[i].visited[0] = true;
								altTowers[i].children[0].bI = altTowers[i].bI - 20.0f;
								altTowers[i].children[0].bJ = altTowers[i].bJ + 40.0f;
								altTowers[i].children[0].c(86.0f);
								altTowers[i].children[0].d(96.0f);
							}

							altTowerActive[i] = true;
						}

						// outline points along the four sides of the tower
						{
							LinkedSprite s = altTowers[i];
							int cx2 = -25;

							for (int j = 0; j < 32; j++) {
								s.xs[j] = tx + cx2;
								s.ys[j] = ty + 5;
								cx2 += 3;
							}

							int cy2 = -15;

							for (int j = 32; j < 64; j++) {
								s.xs[j] = tx + 110;
								s.ys[j] = ty + cy2;
								cy2 += 9;
							}

							cx2 = -25;

							for (int j = 64; j < 96; j++) {
								s.xs[j] = tx + cx2;
								s.ys[j] = ty + 230;
								cx2 += 5;
							}

							cy2 = -15;

							for (int j = 96; j < 128; j++) {
								s.xs[j] = tx - 25;
								s.ys[j] = ty + cy2;
								cy2 += 9;
							}
						}

						altTowerActive[i] = true;
					}

					// Last value in the block, handed to the HUD manager.
					MainActivity.hudManager.savedCount = LevelBuilder.saveBufferedReader.read();
				}
				catch (Exception e) {
				}
			}
			else if (LevelBuilder.saveStreamReader != null) {
				// Same layout and steps as the buffered branch, read from the stream reader.
				try {
					towerCount = LevelBuilder.saveStreamReader.read();

					for (int i = 0; i < towerCount; i++) {
						towers[i].gridX = LevelBuilder.saveStreamReader.read();
						towers[i].gridY = LevelBuilder.saveStreamReader.read();
						towers[i].duration = LevelBuilder.saveStreamReader.read();
						towerLevels[i] = LevelBuilder.saveStreamReader.read();

						int ox = towers[i].gridX;
						int oy = towers[i].gridY;

						int gridSquare = (LevelBuilder.gridColumns * oy) + ox;
						GridState state = LevelBuilder.tiles.get(gridSquare);

						int cx = (ox * 800) + 400;
						int cy = (oy * 480) + 240;
						int tx = cx - (towerWidth / 2);
						int ty = cy - (towerHeight / 2);

						towers[i].bI = tx;
						towers[i].bJ = ty;
						towers[i].parent.bI = (cx - 60.0f) + 5.0f;
						towers[i].parent.bJ = cy - 55.0f;
						towers[i].next.bI = towers[i].parent.bI;
						towers[i].next.bJ = towers[i].parent.bJ;
						towers[i].parent.k();
						towers[i].next.k();

						state.resized = true;
						state.complete = true;

						state.pending.add(towers[i]);
						state.pending.add(towers[i].parent);
						state.pending.add(towers[i].next);

						towers[i].bE = false;
						towers[i].effect.visible = true;
						towers[i].effect.bE = false;

						selectedIndex = i;

						for (int j = 0; j < towerLevels[i]; j++) {
							upgradeTower(true, true, j);
						}

						if (towers[i].duration < 330) {
							int health = towers[i].duration / 3;
							towers[i].parent.c(health);
							
							if (health < 38)
								towers[i].parent.b(0.7f, 0.0f, 0.0f, 0.7f);
							else if (health < 74)
								towers[i].parent.b(0.7f, 0.7f, 0.0f, 0.7f);

							if (health < 38) {
								towers[i].children[0].bE = false;
								towers[i].visited[0] = true;
								towers[i].children[0].bI = towers[i].bI - 20.0f;
								towers[i].children[0].bJ = towers[i].bJ + 40.0f;
								towers[i].children[0].c(88.0f);
								towers[i].children[0].d(96.0f);

								towers[i].children[1].bE = false;
								towers[i].visited[1] = true;
								towers[i].children[1].bI = towers[i].bI + 26.0f;
								towers[i].children[1].bJ = towers[i].bJ + 50.0f;
								towers[i].children[1].c(88.0f);
								towers[i].children[1].d(96.0f);
							}
							else if (health < 74) {
								towers[i].children[0].bE = false;
								towers[i].visited[0] = true;
								towers[i].children[0].bI = towers[i].bI - 20.0f;
								towers[i].children[0].bJ = towers[i].bJ + 40.0f;
								towers[i].children[0].c(88.0f);
								towers[i].children[0].d(96.0f);
							}
						}

						// outline points along the four sides of the tower
						{
							LinkedSprite s = towers[i];
							int cx2 = -25;

							for (int j = 0; j < 32; j++) {
								s.xs[j] = tx + cx2;
								s.ys[j] = ty + 5;
								cx2 += 3;
							}

							int cy2 = -15;

							for (int j = 32; j < 64; j++) {
								s.xs[j] = tx + 110;
								s.ys[j] = ty + cy2;
								cy2 += 9;
							}

							cx2 = -25;

							for (int j = 64; j < 96; j++) {
								s.xs[j] = tx + cx2;
								s.ys[j] = ty + 230;
								cx2 += 5;
							}

							cy2 = -15;

							for (int j = 96; j < 128; j++) {
								s.xs[j] = tx - 25;
								s.ys[j] = ty + cy2;
								cy2 += 9;
							}
						}

						towerActive[i] = true;
					}

					altTowerCount = LevelBuilder.saveStreamReader.read();

					for (int i = 0; i < altTowerCount; i++) {
						altTowers[i].gridX = LevelBuilder.saveStreamReader.read();
						altTowers[i].gridY = LevelBuilder.saveStreamReader.read();
						altTowers[i].duration = LevelBuilder.saveStreamReader.read();
						altTowerLevels[i] = LevelBuilder.saveStreamReader.read();

						int ox = altTowers[i].gridX;
						int oy = altTowers[i].gridY;

						int gridSquare = (LevelBuilder.gridColumns * oy) + ox;
						GridState state = LevelBuilder.tiles.get(gridSquare);

						int cx = (ox * 800) + 400;
						int cy = (oy * 480) + 240;
						int tx = cx - (towerWidth / 2);
						int ty = cy - (towerHeight / 2);

						altTowers[i].bI = tx;
						altTowers[i].bJ = ty;
						altTowers[i].parent.bI = (cx - 60.0f) + 5.0f;
						altTowers[i].parent.bJ = cy - 55.0f;
						altTowers[i].next.bI = altTowers[i].parent.bI;
						altTowers[i].next.bJ = altTowers[i].parent.bJ;
						altTowers[i].parent.k();
						altTowers[i].next.k();

						state.resized = true;
						state.complete = true;

						state.pending.add(altTowers[i]);
						state.pending.add(altTowers[i].parent);
						state.pending.add(altTowers[i].next);

						altTowers[i].bE = false;
						altTowers[i].effect.visible = true;
						altTowers[i].effect.bE = false;

						selectedIndex = i;

						for (int j = 0; j < altTowerLevels[i]; j++) {
							upgradeTower(false, true, j);
						}

						if (altTowers[i].duration < 330) {
							int health = altTowers[i].duration / 3;
							altTowers[i].parent.c(health);

							if (health < 38)
								altTowers[i].parent.b(0.7f, 0.0f, 0.0f, 0.7f);
							else if (health < 74)
								altTowers[i].parent.b(0.7f, 0.7f, 0.0f, 0.7f);

							if (health < 38) {
								altTowers[i].children[0].bE = false;
								altTowers[i].visited[0] = true;
								altTowers[i].children[0].bI = altTowers[i].bI - 20.0f;
								altTowers[i].children[0].bJ = altTowers[i].bJ + 40.0f;
								altTowers[i].children[0].c(86.0f);
								altTowers[i].children[0].d(96.0f);

								altTowers[i].children[1].bE = false;
								altTowers[i].visited[1] = true;
								altTowers[i].children[1].bI = altTowers[i].bI + 26.0f;
								altTowers[i].children[1].bJ = altTowers[i].bJ + 50.0f;
								altTowers[i].children[1].c(86.0f);
								altTowers[i].children[1].d(96.0f);
							}
							else if (health < 74) {
								altTowers[i].children[0].bE = false;
								altTowers[i].visited[0] = true;
								altTowers[i].children[0].bI = altTowers[i].bI - 20.0f;
								altTowers[i].children[0].bJ = altTowers[i].bJ + 40.0f;
								altTowers[i].children[0].c(86.0f);
								altTowers[i].children[0].d(96.0f);
							}

							altTowerActive[i] = true;
						}

						// outline points along the four sides of the tower
						{
							LinkedSprite s = altTowers[i];
							int cx2 = -25;

							for (int j = 0; j < 32; j++) {
								s.xs[j] = tx + cx2;
								s.ys[j] = ty + 5;
								cx2 += 3;
							}

							int cy2 = -15;

							for (int j = 32; j < 64; j++) {
								s.xs[j] = tx + 110;
								s.ys[j] = ty + cy2;
								cy2 += 9;
							}

							cx2 = -25;

							for (int j = 64; j < 96; j++) {
								s.xs[j] = tx + cx2;
								s.ys[j] = ty + 230;
								cx2 += 5;
							}

							cy2 = -15;

							for (int j = 96; j < 128; j++) {
								s.xs[j] = tx - 25;
								s.ys[j] = ty + cy2;
								cy2 += 9;
							}
						}

						altTowerActive[i] = true;
					}

					MainActivity.hudManager.savedCount = LevelBuilder.saveStreamReader.read();
				}
				catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Sets bE to true on every part of each active opposing tower, its damage children and all
	 * three icons, undoing revealTower.
	 */
	public static void showAllTowers() {
		for (int i = 0; i < ArcherTowerManager.maxTowers; i++) {
			if (altTowerActive[i] == true) {
				altTowers[i].bE = true;
				altTowers[i].parent.bE = true;
				altTowers[i].next.bE = true;
				altTowers[i].effect.visible = false;
				altTowers[i].effect.bE = true;
				altTowers[i].children[0].bE = true;
				altTowers[i].children[1].bE = true;

				if (i == 0) {
					for (int j = 0; j < 3; j++)
						altTowerIcons0[j].bE = true;
				}
				else if (i == 1) {
					for (int j = 0; j < 3; j++)
						altTowerIcons1[j].bE = true;
				}
				else if (i == 2) {
					for (int j = 0; j < 3; j++)
						altTowerIcons2[j].bE = true;
				}
				else if (i == 3) {
					for (int j = 0; j < 3; j++)
						altTowerIcons3[j].bE = true;
				}
			}
		}
	}

	/**
	 * Releases a side's looping sound only while its playing flag is true; a paused sound keeps
	 * its reference so update() can resume it.
	 */
	public static void stopSounds() {
		if ((towerSoundPlaying == true) && (towerSound != null)) {
			towerSound.release();
			towerSound = null;
			towerSoundPlaying = false;
		}

		if ((altSoundPlaying == true) && (altSound != null)) {
			altSound.release();
			altSound = null;
			altSoundPlaying = false;
		}
	}

	/**
	 * Tears down all sprites, icons, highlights and the marker and drops the scene; after this,
	 * the constructor and initialize() must run again before any other call.
	 */
	public static void releaseResources() {
		stopSounds();

		for (int i = 0; i < maxTowers; i++) {
			if (towers[i] != null) {
				// o() is called on the tower and both children before their references are
				// dropped.
				towers[i].o();
				towers[i].children[0].o();
				towers[i].children[1].o();
				towers[i].parent = null;
				towers[i].next = null;
				towers[i].xs = null;
				towers[i].ys = null;
				towers[i].blocked = null;
				towers[i].children = null;
				towers[i].visited = null;
				towers[i] = null;
			}

			if (i == 0) {
				for (int j = 0; j < 3; j++) {
					if (towerIcons0[j] != null) {
						towerIcons0[j].o();
						towerIcons0[j] = null;
					}
				}
			}
			else if (i == 1) {
				for (int j = 0; j < 3; j++) {
					if (towerIcons1[j] != null) {
						towerIcons1[j].o();
						towerIcons1[j] = null;
					}
				}
			}
			else if (i == 2) {
				for (int j = 0; j < 3; j++) {
					if (towerIcons2[j] != null) {
						towerIcons2[j].o();
						towerIcons2[j] = null;
					}
				}
			}
			else if (i == 3) {
				for (int j = 0; j < 3; j++) {
					if (towerIcons3[j] != null) {
						towerIcons3[j].o();
						towerIcons3[j] = null;
					}
				}
			}

			if (altTowers[i] != null) {
				altTowers[i].o();
				altTowers[i].children[0].o();
				altTowers[i].children[1].o();
				altTowers[i].parent = null;
				altTowers[i].next = null;
				altTowers[i].xs = null;
				altTowers[i].ys = null;
				altTowers[i].blocked = null;
				altTowers[i].children = null;
				altTowers[i].visited = null;
				altTowers[i] = null;
			}

			if (i == 0) {
				for (int idx = 0; idx < 3; idx++) {
					if (altTowerIcons0[idx] != null) {
						altTowerIcons0[idx].o();
						altTowerIcons0[idx] = null;
					}
				}
			}
			else if (i == 1) {
				for (int idx = 0; idx < 3; idx++) {
					if (altTowerIcons1[idx] != null) {
						altTowerIcons1[idx].o();
						altTowerIcons1[idx] = null;
					}
				}
			}
			else if (i == 2) {
				for (int idx = 0; idx < 3; idx++) {
					if (altTowerIcons2[idx] != null) {
						altTowerIcons2[idx].o();
						altTowerIcons2[idx] = null;
					}
				}
			}
			else if (i == 3) {
				for (int idx = 0; idx < 3; idx++) {
					if (altTowerIcons3[idx] != null) {
						altTowerIcons3[idx].o();
						altTowerIcons3[idx] = null;
					}
				}
			}
		}

		if (selectionMarker != null) {
			selectionMarker.o();
			selectionMarker = null;
		}

		if (highlightLarge != null) {
			highlightLarge.o();
			highlightLarge = null;
		}

		if (highlightSmall != null) {
			highlightSmall.o();
			highlightSmall = null;
		}

		ArcherTowerManager.game = null;

		System.gc();
	}

	/**
	 * Resets counts and levels and creates every sprite for all slots on both sides, then the
	 * highlights, marker and per-level tables; it needs the scene from the constructor and at
	 * least four units in LevelBuilder.units.
	 */
	public final void initialize() {
		towerCount = 0;
		altTowerCount = 0;

		for (int i = 0; i < maxTowers; i++) {
			towerLevels[i] = 0;
			altTowerLevels[i] = 0;

			ArcherTowerManager.towers[i] = new LinkedSprite(0.0f, 0.0f, towerWidth, towerHeight);
			ArcherTowerManager.towers[i].b(1.0f, 1.0f, 1.0f, 1.0f);
			ArcherTowerManager.towers[i].a(GameTextures.archerTower1);
			ArcherTowerManager.game.a(2, towers[i]);
			ArcherTowerManager.towers[i].l();
			// Every slot starts at full duration 330, which is three times the parent's width of
			// 110.
			ArcherTowerManager.towers[i].duration = 330;
			ArcherTowerManager.towers[i].parent = new LinkedSprite(0.0f, 0.0f, 110, 5);
			ArcherTowerManager.towers[i].parent.b(0.0f, 0.7f, 0.0f, 0.7f);
			ArcherTowerManager.towers[i].parent.k();
			// The next sprite matches the parent's 110 by 5 size and gets its own colour, outline
			// colour and f(2.0f) setup.
			ArcherTowerManager.towers[i].next = new LinkedSprite(0.0f, 0.0f, 110, 5);
			ArcherTowerManager.towers[i].next.b(1.0f, 1.0f, 1.0f, 0.0f);
			ArcherTowerManager.towers[i].next.a(0.0f, 0.0f, 0.0f, 0.6f);
			ArcherTowerManager.towers[i].next.f(2.0f);
			ArcherTowerManager.towers[i].next.l();
			ArcherTowerManager.towers[i].scaleX = 0.0f;
			ArcherTowerManager.towers[i].scaleY = 0.0f;
			ArcherTowerManager.towers[i].angle = 1.0f;
			ArcherTowerManager.towers[i].layer = 2;
			ArcherTowerManager.towers[i].dimAlpha = 1.0f;
			// Registers the tower with the effect manager; its effect sprite is what build,
			// restore and reveal toggle.
			EffectManager.addEffect(ArcherTowerManager.towers[i], false, false, false);
			ArcherTowerManager.towers[i].depth = 128;
			// 128 entries match the four 32-point sides filled when a tower is built or restored.
			ArcherTowerManager.towers[i].xs = new int[128];
			ArcherTowerManager.towers[i].ys = new int[128];
			ArcherTowerManager.towers[i].blocked = new boolean[128];

			// The icon arrays are separate per slot, so the same setup is repeated for each index.
			if (i == 0) {
				for (int j = 0; j < 3; j++) {
					towerIcons0[j] = new ControlSprite(0.0f, 0.0f, 24, 24);
					towerIcons0[j].a(GameTextures.towerIcon);
					towerIcons0[j].g(1.0f);
					towerIcons0[j].h(1.0f);
					towerIcons0[j].i(1.0f);
					towerIcons0[j].bB = 1.0f;
					towerIcons0[j].visible = false;
					towerIcons0[j].bE = true;
					MainActivity.game.a(6, towerIcons0[j]);
				}
			}
			else if (i == 1) {
				for (int j = 0; j < 3; j++) {
					towerIcons1[j] = new ControlSprite(0.0f, 0.0f, 24, 24);
					towerIcons1[j].a(GameTextures.towerIcon);
					towerIcons1[j].g(1.0f);
					towerIcons1[j].h(1.0f);
					towerIcons1[j].i(1.0f);
					towerIcons1[j].bB = 1.0f;
					towerIcons1[j].visible = false;
					towerIcons1[j].bE = true;
					MainActivity.game.a(6, towerIcons1[j]);
				}
			}
			else if (i == 2) {
				for (int j = 0; j < 3; j++) {
					towerIcons2[j] = new ControlSprite(0.0f, 0.0f, 24, 24);
					towerIcons2[j].a(GameTextures.towerIcon);
					towerIcons2[j].g(1.0f);
					towerIcons2[j].h(1.0f);
					towerIcons2[j].i(1.0f);
					towerIcons2[j].bB = 1.0f;
					towerIcons2[j].visible = false;
					towerIcons2[j].bE = true;
					MainActivity.game.a(6, towerIcons2[j]);
				}
			}
			else if (i == 3) {
				for (int j = 0; j < 3; j++) {
					towerIcons3[j] = new ControlSprite(0.0f, 0.0f, 24, 24);
					towerIcons3[j].a(GameTextures.towerIcon);
					towerIcons3[j].g(1.0f);
					towerIcons3[j].h(1.0f);
					towerIcons3[j].i(1.0f);
					towerIcons3[j].bB = 1.0f;
					towerIcons3[j].visible = false;
					towerIcons3[j].bE = true;
					MainActivity.game.a(6, towerIcons3[j]);
				}
			}

			// Two flame sprites per tower for damage, created with bE true and a random bD from 0
			// to 15 so the two do not start in step.
			ArcherTowerManager.towers[i].children = new LinkedSprite[2];
			ArcherTowerManager.towers[i].visited = new boolean[2];

			for (int j = 0; j < 2; j++) {
				ArcherTowerManager.towers[i].children[j] = new LinkedSprite(0.0f, 0.0f, 96, 96);
				ArcherTowerManager.towers[i].children[j].a(GameTextures.towerFlames);
				ArcherTowerManager.towers[i].children[j].b(1.0f, 1.0f, 1.0f, 0.7f);
				ArcherTowerManager.towers[i].children[j].a(15, 200L, true);
				ArcherTowerManager.towers[i].children[j].bD = GameScene.random.nextInt(16);
				ArcherTowerManager.towers[i].children[j].bE = true;
				ArcherTowerManager.towers[i].visited[j] = false;
				MainActivity.game.a(6, ArcherTowerManager.towers[i].children[j]);
			}

			ArcherTowerManager.altTowers[i] = new LinkedSprite(0.0f, 0.0f, towerWidth, towerHeight);
			ArcherTowerManager.altTowers[i].b(1.0f, 1.0f, 1.0f, 1.0f);
			ArcherTowerManager.altTowers[i].a(GameTextures.archerTower2);
			ArcherTowerManager.game.a(2, altTowers[i]);
			ArcherTowerManager.altTowers[i].l();
			ArcherTowerManager.altTowers[i].duration = 330;
			ArcherTowerManager.altTowers[i].parent = new LinkedSprite(0.0f, 0.0f, 110, 5);
			ArcherTowerManager.altTowers[i].parent.b(0.0f, 0.7f, 0.0f, 0.7f);
			ArcherTowerManager.altTowers[i].parent.k();
			ArcherTowerManager.altTowers[i].next = new LinkedSprite(0.0f, 0.0f, 110, 5);
			ArcherTowerManager.altTowers[i].next.b(1.0f, 1.0f, 1.0f, 0.0f);
			ArcherTowerManager.altTowers[i].next.a(0.0f, 0.0f, 0.0f, 0.6f);
			ArcherTowerManager.altTowers[i].next.f(2.0f);
			ArcherTowerManager.altTowers[i].next.l();
			ArcherTowerManager.altTowers[i].scaleX = 1.0f;
			ArcherTowerManager.altTowers[i].scaleY = 0.0f;
			ArcherTowerManager.altTowers[i].angle = 0.0f;
			ArcherTowerManager.altTowers[i].layer = 2;
			ArcherTowerManager.altTowers[i].dimAlpha = 1.0f;
			EffectManager.addEffect(ArcherTowerManager.altTowers[i], false, false, false);
			ArcherTowerManager.altTowers[i].depth = 128;
			ArcherTowerManager.altTowers[i].xs = new int[128];
			ArcherTowerManager.altTowers[i].ys = new int[128];
			ArcherTowerManager.altTowers[i].blocked = new boolean[128];

			if (i == 0) {
				for (int j = 0; j < 3; j++) {
					altTowerIcons0[j] = new ControlSprite(0.0f, 0.0f, 24, 24);
					altTowerIcons0[j].a(GameTextures.towerIcon);
					altTowerIcons0[j].g(1.0f);
					altTowerIcons0[j].h(1.0f);
					altTowerIcons0[j].i(1.0f);
					altTowerIcons0[j].bB = 1.0f;
					altTowerIcons0[j].visible = false;
					altTowerIcons0[j].bE = true;
					MainActivity.game.a(6, altTowerIcons0[j]);
				}
			}
			else if (i == 1) {
				for (int j = 0; j < 3; j++) {
					altTowerIcons1[j] = new ControlSprite(0.0f, 0.0f, 24, 24);
					altTowerIcons1[j].a(GameTextures.towerIcon);
					altTowerIcons1[j].g(1.0f);
					altTowerIcons1[j].h(1.0f);
					altTowerIcons1[j].i(1.0f);
					altTowerIcons1[j].bB = 1.0f;
					altTowerIcons1[j].visible = false;
					altTowerIcons1[j].bE = true;
					MainActivity.game.a(6, altTowerIcons1[j]);
				}
			}
			else if (i == 2) {
				for (int j = 0; j < 3; j++) {
					altTowerIcons2[j] = new ControlSprite(0.0f, 0.0f, 24, 24);
					altTowerIcons2[j].a(GameTextures.towerIcon);
					altTowerIcons2[j].g(1.0f);
					altTowerIcons2[j].h(1.0f);
					altTowerIcons2[j].i(1.0f);
					altTowerIcons2[j].bB = 1.0f;
					altTowerIcons2[j].visible = false;
					altTowerIcons2[j].bE = true;
					MainActivity.game.a(6, altTowerIcons2[j]);
				}
			}
			else if (i == 3) {
				for (int j = 0; j < 3; j++) {
					altTowerIcons3[j] = new ControlSprite(0.0f, 0.0f, 24, 24);
					altTowerIcons3[j].a(GameTextures.towerIcon);
					altTowerIcons3[j].g(1.0f);
					altTowerIcons3[j].h(1.0f);
					altTowerIcons3[j].i(1.0f);
					altTowerIcons3[j].bB = 1.0f;
					altTowerIcons3[j].visible = false;
					altTowerIcons3[j].bE = true;
					MainActivity.game.a(6, altTowerIcons3[j]);
				}
			}

			ArcherTowerManager.altTowers[i].children = new LinkedSprite[2];
			ArcherTowerManager.altTowers[i].visited = new boolean[2];

			for (int j = 0; j < 2; j++) {
				ArcherTowerManager.altTowers[i].children[j] = new LinkedSprite(0.0f, 0.0f, 96, 96);
				ArcherTowerManager.altTowers[i].children[j].a(GameTextures.towerFlames);
				ArcherTowerManager.altTowers[i].children[j].b(1.0f, 1.0f, 1.0f, 0.7f);
				ArcherTowerManager.altTowers[i].children[j].a(15, 200L, true);
				ArcherTowerManager.altTowers[i].children[j].bD = GameScene.random.nextInt(16);
				ArcherTowerManager.altTowers[i].children[j].bE = true;
				ArcherTowerManager.altTowers[i].visited[j] = false;
				MainActivity.game.a(6, ArcherTowerManager.altTowers[i].children[j]);
			}

			// Zero fire times let the first volley go as soon as a target is in range.
			lastFireTimes[i] = 0;
			altLastFireTimes[i] = 0;

			towerSoundPlaying = false;
			altSoundPlaying = false;
			towerSound = null;
			altSound = null;

			towerActive[i] = false;
			altTowerActive[i] = false;
		}

		// The large highlight is 160 by 281 for a 96 by 217 tower, giving the 32-pixel border.
		ArcherTowerManager.highlightLarge = new LinkedSprite(0.0f, 0.0f, towerWidth + 64, towerHeight + 64);
		ArcherTowerManager.highlightLarge.b(1.0f, 1.0f, 1.0f, 0.4f);
		ArcherTowerManager.game.a(8, ArcherTowerManager.highlightLarge);
		ArcherTowerManager.highlightLarge.a(1.0f, 1.0f, 1.0f, 1.0f);
		ArcherTowerManager.highlightLarge.f(3.0f);
		ArcherTowerManager.highlightLarge.l();

		ArcherTowerManager.highlightSmall = new LinkedSprite(0.0f, 0.0f, towerWidth, towerHeight);
		ArcherTowerManager.highlightSmall.b(1.0f, 1.0f, 1.0f, 1.0f);
		ArcherTowerManager.highlightSmall.a(GameTextures.archerTower1);
		ArcherTowerManager.game.a(8, ArcherTowerManager.highlightSmall);
		ArcherTowerManager.highlightSmall.l();

		ArcherTowerManager.selectionShown = false;
		ArcherTowerManager.placementValid = false;

		ArcherTowerManager.tapCount = 0;

		// Upgrade costs by current level, then reload, damage and speed by level 0 to 3.
		upgradeCosts[0] = 50;
		upgradeCosts[1] = 150;
		upgradeCosts[2] = 250;

		reloadDelays[0] = 5000L;
		reloadDelays[1] = 4000L;
		reloadDelays[2] = 3000L;
		reloadDelays[3] = 3000L;

		projectileDamage[0] = 70;
		projectileDamage[1] = 70;
		projectileDamage[2] = 70;
		projectileDamage[3] = 70;

		projectileSpeed[0] = 3;
		projectileSpeed[1] = 3;
		projectileSpeed[2] = 3;
		projectileSpeed[3] = 3;

		// The marker is placed from the first level unit, which must already exist.
		LinkedSprite base = LevelBuilder.units.get(0);

		ArcherTowerManager.selectionMarker = new ControlSprite(0.0f, 0.0f, 24, 24);
		ArcherTowerManager.selectionMarker.a(GameTextures.towerIcon);
		ArcherTowerManager.selectionMarker.g(1.0f);
		ArcherTowerManager.selectionMarker.h(1.0f);
		ArcherTowerManager.selectionMarker.i(1.0f);
		ArcherTowerManager.selectionMarker.bB = 1.0f;
		ArcherTowerManager.selectionMarker.visible = false;
		ArcherTowerManager.selectionMarker.bE = false;
		ArcherTowerManager.selectionMarker.bI = base.bI + 70.0f;
		ArcherTowerManager.selectionMarker.bJ = base.bJ + 61.0f;
		MainActivity.game.a(6, ArcherTowerManager.selectionMarker);
	}

	/**
	 * Hit-tests the first level unit at a scene point and, when player is false, opens the build
	 * prompt; returns true on a hit in either case, false when paused, when the overlay is already
	 * up, or on a miss.
	 */
	public final boolean showBuildDialog(float x, float y, MainActivity a, GameScene scene, boolean player) {
		boolean success = false;

		if ((GameScene.paused == false) && (ArcherTowerManager.selectionShown == false)) {
			LinkedSprite base = LevelBuilder.units.get(0);

			if (base.bF == true) {
				int ox = base.gridX * 800;
				int oy = base.gridY * 480;
				int tx = (int) x - ox;
				int ty = (int) y - oy;

				// The hit box is relative to the unit's tile: 300 < tx < 500 and 80 < ty < 330.
				if ((tx > 300) && (tx < 500) && (ty > 80) && (ty < 330)) {
					if (player == true) {
						success = true;
					}
					else {
						if (MainActivity.optionsLoaded == true) {
							SoundEffect s = SoundBank.heroDialog.start();
							if (s != null)
								s.setVolume(0.7f);
						}

						// maxBuilt wins over insufficient gold, so a player at four towers sees
						// the maximum message even without gold.
						boolean maxBuilt = towerCount >= ArcherTowerManager.maxTowers;
						boolean insufficientGold = (maxBuilt == false) && (Difficulty.maxWidth < ArcherTowerManager.towerCost);

						if ((maxBuilt == false) && (insufficientGold == false)) {
							// The point is stored only when the build can proceed, for showOverlay
							// to use.
							pendingX = x;
							pendingY = y;
						}

						LayoutInflater i = (LayoutInflater) a.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View v = i.inflate(R.layout.herodialog, (ViewGroup) a.findViewById(R.id.layout_root));

						TextView text = (TextView) v.findViewById(R.id.text);

						if (maxBuilt == true)
							text.setText("Maximum number of archer towers reached.");
						else if (insufficientGold == true)
							text.setText("Not enough gold to build an archer tower.");
						else
							text.setText("Build an archer tower for " + ArcherTowerManager.towerCost + " gold?");

						AlertDialog.Builder b = new AlertDialog.Builder(a);

						b.setView(v);
						b.setIcon(R.drawable.tower);
						b.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public final void onCancel(final DialogInterface dialog) {
								dialog.dismiss();
								GameScene.resumeGame();
							}
						});

						b.setTitle("Build archer tower");

						if ((maxBuilt == true) || (insufficientGold == true)) {
							b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									if (MainActivity.autoSaveEnabled == true) {
										SoundEffect s = SoundBank.button.start();
										if (s != null)
											s.setVolume(0.7f);
									}

									dialog.cancel();
									dialog.dismiss();
									System.gc();
								}
							});
						}
						else {
							// Yes does not build; it opens the placement overlay, and the tower is
							// placed later by a double tap.
							b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									if (MainActivity.autoSaveEnabled == true) {
										SoundEffect s = SoundBank.button.start();
										if (s != null)
											s.setVolume(0.7f);
									}

									showOverlay();

									dialog.cancel();
									dialog.dismiss();
									System.gc();
								}
							});

							b.setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									if (MainActivity.autoSaveEnabled == true) {
										SoundEffect s = SoundBank.button.start();
										if (s != null)
											s.setVolume(0.7f);
									}

									dialog.cancel();
									dialog.dismiss();
									System.gc();
								}
							});
						}

						GameScene.pauseGame();
						b.create().show();
						System.gc();

						success = true;
					}
				}
			}
		}

		return success;
	}

	/**
	 * Per frame: checks the placement tile, expires the double tap, then runs every active tower
	 * on both sides, firing volleys and driving each side's looping sound.
	 */
	public final void update() {
		if (ArcherTowerManager.selectionShown == true) {
			// The candidate tile is the one under the screen centre, e.g. scrollX 1250 gives (1250
			// + 400) / 800 = column 2.
			int gridX = (int) (GameScene.scrollX + 400) / 800;
			int gridY = (int) (GameScene.scrollY + 240) / 480;
			int gridSquare = (LevelBuilder.gridColumns * gridY) + gridX;
			GridState state = LevelBuilder.tiles.get(gridSquare);

			int cx = (gridX * 800) + 400;
			int cy = (gridY * 480) + 240;
			int sa = ((towerWidth + 64) / 2);
			int sb = ((towerHeight + 64) / 2);

			ArcherTowerManager.highlightLarge.bI = cx - sa;
			ArcherTowerManager.highlightLarge.bJ = cy - sb;

			sa = (towerWidth / 2);
			sb = (towerHeight / 2);

			ArcherTowerManager.highlightSmall.bI = cx - sa;
			ArcherTowerManager.highlightSmall.bJ = cy - sb;

			// Red outline and no placement on a tile that is not built or already holds a tower.
			if ((state.built == false) || (state.complete == true)) {
				highlightLarge.b(1.0f, 0.0f, 0.0f, 0.4f);
				highlightLarge.a(1.0f, 0.0f, 0.0f, 1.0f);
				placementValid = false;
			}
			else {
				boolean unitVisible = false;

				// A visible cleric or spawned unit not in state 3 on the tile blocks placement.
				for (BoardScreen unit : ArmyManager.clericUnits) {
					UnitController controller = unit.controller;

					if ((unit.visible == true) && (controller.state != 3) && (unit.gridX == gridX) && (unit.gridY == gridY)) {
						unitVisible = true;
						break;
					}
				}

				if (unitVisible == false) {
					for (BoardScreen unit : Spawner.spawned) {
						if ((unit != null) && (unit.controller != null)) {
							UnitController controller = unit.controller;

							if ((unit.visible == true) && (controller.state != 3) && (unit.gridX == gridX) && (unit.gridY == gridY)) {
								unitVisible = true;
								break;
							}
						}
					}
				}

				// At least one visible soldier unit not in state 3 must be within a Manhattan
				// distance of 676 of the small highlight's top-left corner.
				boolean unitNearby = false;

				for (BoardScreen unit : ArmyManager.soldierUnits) {
					if ((unit.visible == true) && (unit.controller.state != 3)) {
						float dx = unit.bI - ArcherTowerManager.highlightSmall.bI;
						float dy = unit.bJ - ArcherTowerManager.highlightSmall.bJ;

						if (dx < 0)
							dx = -dx;

						if (dy < 0)
							dy = -dy;

						if ((dx + dy) < 676) {
							unitNearby = true;
						}
					}
				}

				// Placement is also refused within one tile in both directions of the fourth level
				// unit, e.g. unit at 2,2 and candidate at 3,3 gives 1 and 1, so it is refused.
				LinkedSprite base = LevelBuilder.units.get(3);

				int dx = base.gridX - gridX;

				if (dx < 0)
					dx = -dx;

				int dy = base.gridY - gridY;

				if (dy < 0)
					dy = -dy;

				boolean bossLogicUnitNearby = (dx < 2) && (dy < 2);

				// White outline and placementValid only when all three conditions hold; otherwise
				// red.
				if ((unitNearby == true) && (unitVisible == false) && (bossLogicUnitNearby == false)) {
					highlightLarge.b(1.0f, 1.0f, 1.0f, 0.4f);
					highlightLarge.a(1.0f, 1.0f, 1.0f, 1.0f);
					placementValid = true;
				}
				else {
					highlightLarge.b(1.0f, 0.0f, 0.0f, 0.4f);
					highlightLarge.a(1.0f, 0.0f, 0.0f, 1.0f);
					placementValid = false;
				}
			}
		}

		// Drops a lone first tap once 1000 ms have passed since it was recorded.
		if ((tapCount > 0) && (GameScene.previousTime - lastTapTime) >= 1000L) { 
			tapCount = 0;
		}

		Renderer renderer = MainActivity.spriteManager;

		ArrayList<ah> sprites = renderer.sprites;

		boolean[] marked = renderer.marked;
		float[] ox = renderer.offsetX;
		float[] oy = renderer.offsetY;

		// Renderer offsets are stored relative to the scroll, so it is added back to compare with
		// tower positions in scene space.
		float scrollX = GameScene.scrollX;
		float scrollY = GameScene.scrollY;
		
		boolean attacking = false;

		for (int i = 0; i < maxTowers; i++) {
			if ((towers[i] != null) && (towerActive[i] == true)) {
				float x = towers[i].bI;
				float y = towers[i].bJ;
				float cx = x + (towerWidth / 2);
				float cy = y + (towerHeight / 2);

				// Only player towers with bF set touch the renderer's entries, and only while it
				// is enabled.
				if ((towers[i].bF == true) && (renderer.enabled == true)) {
					for (int j = 0; j < renderer.spriteCount; j++) {
						if (marked[j] == false) {
							float tx = ox[j] + scrollX;
							float ty = oy[j] + scrollY;

							float dx = tx - cx;

							if (dx < 0)
								dx = -dx;

							float dy = ty - cy;

							if (dy < 0)
								dy = -dy;

							float a, b;

							// Entries within a of the tower centre are marked and those between a
							// and b get bB 0.2, e.g. on a small screen a sum of 500 gets 0.2 and
							// 300 is marked.
							if (ArmyManager.largeScreen) {
								a = 1076;
								b = 1301;
							}
							else {
								a = 400;
								b = 625;
							}

							if ((dx + dy) < a)
								marked[j] = true;
							else if ((dx + dy) < b)
								sprites.get(j).bB = 0.2f;
						}
					}
				}

				// Calls p() on both damage children and f() on the tower every frame, whether or
				// not it can still fire.
				for (int j = 0; j < 2; j++) {
					towers[i].children[j].p();
				}

				towers[i].f();

				// A tower with bF set and duration below 222 (110 or less strength below 74)
				// counts as attacking and keeps the loop sound on.
				if ((towers[i].bF == true) && ((towers[i].duration / 3) < 74))
					attacking = true;

				// A tower at duration 0 or less stays active but no longer scans or fires.
				if (towers[i].duration > 0) {
					int targetCount = 0;

					for (BoardScreen unit : ArmyManager.clericUnits) {
						UnitController controller = unit.controller;

						if (unit.visible == true) {
							if (controller.state != 3) {
								int dx = unit.gridX - towers[i].gridX;

								if (dx < 0)
									dx = -dx;

								int dy = unit.gridY - towers[i].gridY;

								if (dy < 0)
									dy = -dy;

								// Since dx and dy are both 0 here, this runs for a cleric unit on
								// the tower's tile while its spriteWidth or spriteHeight is
								// positive, and the writes below set both to 0, so it runs again
								// for that unit only once one of them is positive again.
								if ((dx == 0) && (dy == 0) && ((dx < controller.spriteWidth) || (dy < controller.spriteHeight))) {
									if (unit.finished == false)
										controller.attackEnabled = true;

									if (unit.debugMode == false) {
										controller.targetGroup = i;
										controller.spriteWidth = dx;
										controller.spriteHeight = dy;
									}
								}
							}

							float dx = unit.bI - cx;

							if (dx < 0)
								dx = -dx;

							float dy = unit.bJ - cy;

							if (dy < 0)
								dy = -dy;

							// Units within a Manhattan distance of 676 of the tower centre get bE
							// cleared; those not in state 3 also have their effect shown and
							// become targets.
							if ((dx + dy) < 676) {
								unit.bE = false;

								if (controller.state != 3) {
									unit.effect.visible = true;
									unit.effect.bE = false;

									targets[targetCount] = unit;
									targetCount++;
								}
							}
						}
					}

					// Spawned units in range get the same bE and effect changes but are never
					// added as targets.
					for (BoardScreen unit : Spawner.spawned) {
						if ((unit != null) && (unit.controller != null)) {
							UnitController controller = unit.controller;

							if (unit.visible == true) {
								float dx = unit.bI - cx;

								if (dx < 0)
									dx = -dx;

								float dy = unit.bJ - cy;

								if (dy < 0)
									dy = -dy;

								if ((dx + dy) < 676) {
									unit.bE = false;

									if (controller.state != 3) {
										unit.effect.visible = true;
										unit.effect.bE = false;
									}
								}
							}
						}
					}

					int index = 0;

					// Fires only with a target and once the level's reload has passed, e.g. a
					// level 0 tower waits more than 5000 ms.
					if ((targetCount > 0) && ((GameScene.previousTime - lastFireTimes[i]) > reloadDelays[towerLevels[i]])) {
						index = GameScene.random.nextInt(targetCount);

						float tx = targets[index].bI;
						float ty = targets[index].bJ;

						float tcx = tx + (targets[index].h() / 2.0f);
						float tcy = ty + (targets[index].i() / 2.0f);

						// Arrows leave 28 pixels left of the centre for a target on the left or 26
						// pixels right otherwise, 10 pixels below the centre; the arrow sound
						// plays only when the first shot is accepted.
						float sx = 26;
						float sy = 10;

						if (tcx < cx)
							sx = cx - 28;
						else
							sx = cx + sx;

						sy = cy + sy;

						if (MainActivity.uiManager.fireArrow(sx, sy, tcx, tcy, hitChance,
								targets[index], projectileDamage[towerLevels[i]], projectileSpeed[towerLevels[i]], true, 0, 0, true, null)) {
							if ((MainActivity.optionsLoaded == true) && (towers[i].bF == true)) {
								SoundBank.arrow.play(2, 0.5f);
							}
						}

						targetIndices[0] = index;

						// Level 1 and above add a second arrow; a repeat of the first index moves
						// one forward with wraparound, e.g. with 3 targets a repeat of 2 becomes
						// 0.
						if ((towerLevels[i] > 0) && (targetCount > 1)) {
							index = GameScene.random.nextInt(targetCount);

							if (index == targetIndices[0]) {
								index++;

								if (index >= targetCount)
									index = 0;
							}

							tx = targets[index].bI;
							ty = targets[index].bJ;

							tcx = tx + (targets[index].h() / 2.0f);
							tcy = ty + (targets[index].i() / 2.0f);

							sx = 26;
							sy = 10;

							if (tcx < cx)
								sx = cx - 28;
							else
								sx = cx + sx;

							sy = cy + sy;

							MainActivity.uiManager.fireArrow(sx, sy, tcx, tcy, hitChance, targets[index], 
									projectileDamage[towerLevels[i]], projectileSpeed[towerLevels[i]], true, 0, 0, true, null);
						}

						// Recorded even when no second arrow fired, in which case it repeats the
						// first index and the later checks still work.
						targetIndices[1] = index;

						// Level 2 adds a third arrow; the scan moves forward from a random index
						// until it finds one not in the first two, and ends because more than two
						// targets exist.
						if ((towerLevels[i] >= 2) && (targetCount > 2)) {
							boolean unique = false;

							index = GameScene.random.nextInt(targetCount);

							do {
								unique = true;

								for (int k = 0; k < 2; k++) {
									if (targetIndices[k] == index) {
										unique = false;
										break;
									}
								}

								if (unique == true)
									break;

								index++;

								if (index >= targetCount)
									index = 0;
							} while (true);

							tx = targets[index].bI;
							ty = targets[index].bJ;

							tcx = tx + (targets[index].h() / 2.0f);
							tcy = ty + (targets[index].i() / 2.0f);

							sx = 26;
							sy = 10;

							if (tcx < cx)
								sx = cx - 28;
							else
								sx = cx + sx;

							sy = cy + sy;

							MainActivity.uiManager.fireArrow(sx, sy, tcx, tcy, hitChance, targets[index],
									projectileDamage[towerLevels[i]], projectileSpeed[towerLevels[i]], true, 0, 0, true, null);
						}

						targetIndices[2] = index;

						// Level 3 adds a fourth arrow to a unit not among the first three, so a
						// full volley of four needs at least four targets.
						if ((towerLevels[i] >= 3) && (targetCount > 3)) {
							boolean unique = false;

							index = GameScene.random.nextInt(targetCount);

							do {
								unique = true;

								for (int k = 0; k < 3; k++) {
									if (targetIndices[k] == index) {
										unique = false;
										break;
									}
								}

								if (unique == true)
									break;

								index++;

								if (index >= targetCount)
									index = 0;
							} while (true);

							tx = targets[index].bI;
							ty = targets[index].bJ;

							tcx = tx + (targets[index].h() / 2.0f);
							tcy = ty + (targets[index].i() / 2.0f);

							sx = 26;
							sy = 10;

							if (tcx < cx)
								sx = cx - 28;
							else
								sx = cx + sx;

							sy = cy + sy;

							MainActivity.uiManager.fireArrow(sx, sy, tcx, tcy, hitChance, targets[index], 
									projectileDamage[towerLevels[i]], projectileSpeed[towerLevels[i]], true, 0, 0, true, null);
						}

						// The reload restarts from the volley time, not from each arrow.
						lastFireTimes[i] = GameScene.previousTime;
					}
				}
			}
		}

		// Starts the loop at volume 0.25 the first time, resumes it later, and pauses it at volume
		// 0 once no player tower qualifies; nothing changes until options are loaded.
		if ((MainActivity.optionsLoaded == true) && (attacking == true) && (towerSoundPlaying == false)) {
			if (towerSound == null) {
				towerSound = SoundBank.throne.startLooping();

				if (towerSound != null) {
					towerSound.setVolume(0.25f);
					towerSoundPlaying = true;
				}
			}
			else {
				towerSound.setVolume(0.25f);
				towerSound.resume();
				towerSoundPlaying = true;
			}
		}
		else if ((MainActivity.optionsLoaded == true) && (attacking == false) && (towerSoundPlaying == true)) {
			if (towerSound != null) {
				towerSound.setVolume(0.0f);
				towerSound.pause();
			}

			towerSoundPlaying = false;
		}
		
		// Reset so the opposing towers get their own loop decision.
		attacking = false;

		for (int i = 0; i < maxTowers; i++) {
			if ((altTowers[i] != null) && (altTowerActive[i] == true)) {
				float x = altTowers[i].bI;
				float y = altTowers[i].bJ;
				float cx = x + (towerWidth / 2);
				float cy = y + (towerHeight / 2);

				for (int j = 0; j < 2; j++) {
					altTowers[i].children[j].p();
				}

				altTowers[i].f();

				if ((altTowers[i].bF == true) && ((altTowers[i].duration / 3) < 74))
					attacking = true;

				if (altTowers[i].duration > 0) {
					int targetCount = 0;

					// Opposing towers target the player's soldier units, and no renderer entries
					// are touched.
					for (BoardScreen unit : ArmyManager.soldierUnits) {
						UnitController controller = unit.controller;

						if ((unit.visible == true) && (controller.state != 3)) {
							int dx = unit.gridX - altTowers[i].gridX;

							if (dx < 0)
								dx = -dx;

							int dy = unit.gridY - altTowers[i].gridY;

							if (dy < 0)
								dy = -dy;

							if ((dx == 0) && (dy == 0) && ((dx < controller.spriteWidth) || (dy < controller.spriteHeight))) {
								if (unit.finished == false)
									controller.attackEnabled = true;

								if (unit.debugMode == false) {
									controller.targetGroup = i;
									controller.spriteWidth = dx;
									controller.spriteHeight = dy;
								}
							}

							float dx2 = unit.bI - cx;

							if (dx2 < 0)
								dx2 = -dx2;

							float dy2 = unit.bJ - cy;

							if (dy2 < 0)
								dy2 = -dy2;

							if ((dx2 + dy2) < 676) {
								targets[targetCount] = unit;
								targetCount++;
							}
						}
					}

					int index = 0;

					// Same reload rule using the opposing slot's level and fire time.
					if ((targetCount > 0) && ((GameScene.previousTime - altLastFireTimes[i]) > reloadDelays[altTowerLevels[i]])) {
						// The warning is only counted as shown when tryShowMessage returns true,
						// and it points the camera hint at the firing tower's tile centre.
						if (((GameScene.previousTime - lastWarningTime) > 45000L) && (GameScene.tryShowMessage(attackMessage))) {
							int ox2 = altTowers[i].gridX * 800;
							int oy2 = altTowers[i].gridY * 480;
							GameScene.targetX = ox2 + 400;
							GameScene.targetY = oy2 + 240;
							Hud.hintIcon.bB = 1.0f;
							lastWarningTime = GameScene.previousTime;
						}

						index = GameScene.random.nextInt(targetCount);
						float tx = targets[index].bI;
						float ty = targets[index].bJ;

						float tcx = tx + (targets[index].h() / 2.0f);
						float tcy = ty + (targets[index].i() / 2.0f);

						float sx = 26;
						float sy = 10;

						if (tcx < cx)
							sx = cx - 28;
						else
							sx = cx + sx;

						sy = cy + sy;

						// Each opposing arrow passes whether its target's state2 is 0, where
						// player arrows always pass true.
						boolean alive = false;

						if (targets[index].state2 == 0)
							alive = true;
						else
							alive = false;

						if (MainActivity.uiManager.fireArrow(sx, sy, tcx, tcy, hitChance,
								targets[index], projectileDamage[altTowerLevels[i]], projectileSpeed[altTowerLevels[i]], alive, 0, 0, true, null)) {
							if ((MainActivity.optionsLoaded == true) && (altTowers[i].bF == true)) {
								SoundBank.arrow.play(2, 0.5f);
							}
						}

						targetIndices[0] = index;

						if ((altTowerLevels[i] > 0) && (targetCount > 1)) {
							index = GameScene.random.nextInt(targetCount);

							if (index == targetIndices[0]) {
								index++;

								if (index >= targetCount)
									index = 0;
							}

							tx = targets[index].bI;
							ty = targets[index].bJ;

							tcx = tx + (targets[index].h() / 2.0f);
							tcy = ty + (targets[index].i() / 2.0f);

							sx = 26;
							sy = 10;

							if (tcx < cx)
								sx = cx - 28;
							else
								sx = cx + sx;

							sy = cy + sy;

							alive = false;

							if (targets[index].state2 == 0)
								alive = true;
							else
								alive = false;

							MainActivity.uiManager.fireArrow(sx, sy, tcx, tcy, hitChance, targets[index],
									projectileDamage[altTowerLevels[i]], projectileSpeed[altTowerLevels[i]], alive, 0, 0, true, null);
						}

						targetIndices[1] = index;

						if ((altTowerLevels[i] >= 2) && (targetCount > 2)) {
							boolean unique = false;

							index = GameScene.random.nextInt(targetCount);

							do {
								unique = true;

								for (int k = 0; k < 2; k++) {
									if (targetIndices[k] == index) {
										unique = false;
										break;
									}
								}

								if (unique == true)
									break;

								index++;

								if (index >= targetCount)
									index = 0;
							} while (true);

							tx = targets[index].bI;
							ty = targets[index].bJ;

							tcx = tx + (targets[index].h() / 2.0f);
							tcy = ty + (targets[index].i() / 2.0f);

							sx = 26;
							sy = 10;

							if (tcx < cx)
								sx = cx - 28;
							else
								sx = cx + sx;

							sy = cy + sy;

							alive = false;

							if (targets[index].state2 == 0)
								alive = true;
							else
								alive = false;

							MainActivity.uiManager.fireArrow(sx, sy, tcx, tcy, hitChance, targets[index],
									projectileDamage[altTowerLevels[i]], projectileSpeed[altTowerLevels[i]], alive, 0, 0, true, null);
						}

						targetIndices[2] = index;

						if ((altTowerLevels[i] >= 3) && (targetCount > 3)) {
							boolean unique = false;

							index = GameScene.random.nextInt(targetCount);

							do {
								unique = true;

								for (int k = 0; k < 3; k++) {
									if (targetIndices[k] == index) {
										unique = false;
										break;
									}
								}

								if (unique == true)
									break;

								index++;

								if (index >= targetCount)
									index = 0;
							} while (true);

							tx = targets[index].bI;
							ty = targets[index].bJ;

							tcx = tx + (targets[index].h() / 2.0f);
							tcy = ty + (targets[index].i() / 2.0f);

							sx = 26;
							sy = 10;

							if (tcx < cx)
								sx = cx - 28;
							else
								sx = cx + sx;

							sy = cy + sy;

							alive = false;

							if (targets[index].state2 == 0)
								alive = true;
							else
								alive = false;

							MainActivity.uiManager.fireArrow(sx, sy, tcx, tcy, hitChance, targets[index],
									projectileDamage[altTowerLevels[i]], projectileSpeed[altTowerLevels[i]], alive, 0, 0, true, null);
						}

						// The reload restarts from the volley time for the opposing slot.
						altLastFireTimes[i] = GameScene.previousTime;
					}
				}
			}
		}

		// Same start, resume and pause rule as the player loop, driven by opposing towers with low
		// duration.
		if ((MainActivity.optionsLoaded == true) && (attacking == true) && (altSoundPlaying == false)) {
			if (altSound == null) {
				altSound = SoundBank.throne.startLooping();

				if (altSound != null) {
					altSound.setVolume(0.25f);
					altSoundPlaying = true;
				}
			}
			else {
				altSound.setVolume(0.25f);
				altSound.resume();
				altSoundPlaying = true;
			}
		}
		else if ((MainActivity.optionsLoaded == true) && (attacking == false) && (altSoundPlaying == true)) {
			if (altSound != null) {
				altSound.setVolume(0.0f);
				altSound.pause();
			}

			altSoundPlaying = false;
		}
	}
}
