/*
 * Tracks each building's upgrade tier and the bonus it grants, sells upgrades through a dialog
 * opened by a touch, turns the current bonuses into per-side values from map ownership, computes
 * the end-of-game score and saves achievement progress. The constructor resets all shared state to
 * starting values. initUpgradeSprites then builds the tier markers beside sprites 6 to 8 of
 * MapGenerator.sprites, replays saved tiers and loads achievement flags. handleTouch hit-tests
 * those three tiles, stores the chosen slot and price in static fields, pauses the engine and
 * shows a dialog whose Yes button calls applyUpgrade, which spends the gold and raises the tier.
 * All fields and methods are static, so every caller shares one set of values.
 */
package com.game.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.storm.Engine;
import com.android.storm.FrontEnd;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;
import com.solrirel.R;
import com.game.core.audio.SoundEffect;
import com.game.core.bounds.ScreenBounds;
import com.lorririx.game.control.ControlTracker;
import com.game.core.hud.HudLayout;
import com.grid.model.MapGenerator;
import com.game.engine.core.OpenFeintCore;
import com.game.core.sound.SoundBank;
import com.bravotix.sprites.CellSprite;
import com.bravotix.sprites.Tile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Holds no instance state; creating an instance only runs the constructor, which resets the shared
 * static fields.
 */
public final class UpgradeManager {

	/**
	 * Tier markers drawn beside the three upgradeable tiles, three per tile, plus one icon each
	 * placed relative to sprite 0; all stay null until initUpgradeSprites and again after
	 * disposeUpgradeSprites.
	 */
	private static CellSprite templeIcon1, templeIcon2, templeIcon3, barracksIcon1, barracksIcon2, barracksIcon3, blacksmithIcon1,
			blacksmithIcon2, blacksmithIcon3, mineIcon, tavernIcon;
	
	public static int maxGold = 10, maxWood = 10;
	public static int unitLimit = 5;
	public static int heroLimit = 2;
	/**
	 * Each tier counts purchased upgrades, from 0 up to 3; handleTouch treats a stored tier of 3
	 * as maxed. The bonus initializers here are replaced by the constructor's lower starting
	 * values, and both the saved-tier replay and applyUpgrade build on those starting values.
	 */
	private static int templeBonus = 15, templeTier;
	private static int barracksBonus = 15, barracksTier;
	private static int armourBonus = 4, blacksmithTier;
	/**
	 * Starts at 0.003 after the constructor and rises by 0.005 per tier to a cap of 0.015.
	 */
	public static float churchSpeedBonus = 0.015f;
	private static int churchTier;
	private static int mineBonus = 2, mineTier;
	/**
	 * Starts at 10 after the constructor and rises by 10 per tier to a cap of 40.
	 */
	public static int tavernAttackSpeed = 40;
	private static int tavernTier;
	private static int sawmillBonus = 2, sawmillTier;
	/**
	 * Filled by resetUpgradeState: goldBonus, woodBonus, armourLevel, attackBonus, templeUnlocked
	 * and barracksUnlocked go to owner 0, while goldIncome, woodIncome, stoneIncome, damageBonus,
	 * blacksmithUnlocked and tavernUnlocked go to every other owner.
	 */
	public static int goldBonus, woodBonus, armourLevel, attackBonus;
	public static boolean templeUnlocked;
	public static boolean barracksUnlocked;
	public static int goldIncome, woodIncome, stoneIncome, damageBonus;
	public static boolean blacksmithUnlocked;
	public static boolean tavernUnlocked;

	/**
	 * Hand-off between handleTouch and applyUpgrade: handleTouch stores the tapped slot (0 to 2,
	 * an offset from sprite index 6) and the price, and applyUpgrade reads both and puts them back
	 * to -1.
	 */
	private static int upgradeCost = -1, selectedBuilding = -1;
	/**
	 * Prices are keyed by the tier being bought: tier 1 costs 50, tier 2 costs 100 and tier 3
	 * costs 150. A next tier of 4 or more counts as maxed and gets no price.
	 */
	private static int maxUpgradeLevel = 4, costLevel1 = 50, costLevel2 = 100, costLevel3 = 150;
	/**
	 * Messages passed to Engine.showMessage after a purchase of the matching building type.
	 */
	private static String templeUpgradeText = new String("You upgraded the temple!");
	private static String barracksUpgradeText = new String("You upgraded the barracks!");
	private static String blacksmithUpgradeText = new String("You upgraded the blacksmith");
	private static String churchUpgradeText = new String("You upgraded the church!");
	private static String mineUpgradeText = new String("You upgraded the mine!");
	private static String tavernUpgradeText = new String("You upgraded the tavern!");
	private static String sawmillUpgradeText = new String("You upgraded the sawmill!");
	
	/**
	 * Game statistics that loadSaveData restores and computeScore turns into points, each worth
	 * plus 500 or minus 250.
	 */
	public static int enemiesKilled, monstersKilled, playerSoldiersKilled, playerClericsKilled, mineLevel, tavernLevel, soldiersRecruited, clericsRecruited;

	public static int veteransPromoted, totalPurchases, enemyRetreats;
	public static int upgradeCount;
	public static int heroesRecruited, coinGold, bountyGold, experienceGained;
	/**
	 * Home and fortress health recorded by the latest computeScore call.
	 */
	private static int lastScoreA, lastScoreB;
	public static int gameMinutes;
	public static int totalScore;
	
	/**
	 * Achievement progress saved by writeSaveData and read back by initUpgradeSprites, one
	 * character per field in the order of these declarations.
	 */
	public static int saveSlot0, saveSlot1;
	private static int flagA, flagB, flagC, flagD, flagE, flagF, flagG, flagH;
	public static int achievementA, achievementB, achievementC, achievementD, achievementE;
	
	/**
	 * Puts all shared upgrade, statistic and achievement values back to their starting state. It
	 * only clears the icon references and does not call o() on them as disposeUpgradeSprites does.
	 * It must run before initUpgradeSprites, because the saved-tier replay adds to these starting
	 * bonuses.
	 */
	public UpgradeManager() {
		templeTier = 0;
		barracksTier = 0;
		blacksmithTier = 0;
		churchTier = 0;
		mineTier = 0;
		tavernTier = 0;
		sawmillTier = 0;

		upgradeCost = -1;
		selectedBuilding = -1;

		templeIcon1 = null;
		templeIcon2 = null;
		templeIcon3 = null;
		barracksIcon1 = null;
		barracksIcon2 = null;
		barracksIcon3 = null;
		blacksmithIcon1 = null;
		blacksmithIcon2 = null;
		blacksmithIcon3 = null;
		mineIcon = null;
		tavernIcon = null;

		// Starting bonuses; each purchase in applyUpgrade raises them one step, up to the caps.
		templeBonus = 3;
		barracksBonus = 3;
		armourBonus = 1;
		churchSpeedBonus = 0.003f;
		mineBonus = 1;
		tavernAttackSpeed = 10;
		sawmillBonus = 1;

		enemiesKilled = 0;
		monstersKilled = 0;
		playerSoldiersKilled = 0;
		playerClericsKilled = 0;
		mineLevel = 0;
		tavernLevel = 0;
		soldiersRecruited = 0;
        clericsRecruited = 0;

        veteransPromoted = 0;
        totalPurchases = 0;
        enemyRetreats = 0;
        upgradeCount = 0;
        heroesRecruited = 0;
        coinGold = 0;
        bountyGold = 0;
        experienceGained = 0;
        lastScoreA = 0;
        lastScoreB = 0;
        gameMinutes = 0;
        totalScore = 0;

        saveSlot0 = 0;
        saveSlot1 = 0;
        flagA = 0;
        flagB = 0;
        flagC = 0;
        flagD = 0;
        flagE = 0;
        flagF = 0;
        flagG = 0;
        flagH = 0;
        achievementA = 0;
        achievementB = 0;
        achievementC = 0;
        achievementD = 0;
        achievementE = 0;
	}

	public static void initUpgradeSprites() {
		// Sprite indexes 6, 7 and 8 are the three upgradeable slots that handleTouch also tests;
		// index 0 anchors the two single icons.
		Tile temple = (Tile) MapGenerator.sprites.get(6);
		Tile barracks = (Tile) MapGenerator.sprites.get(7);
		Tile blacksmith = (Tile) MapGenerator.sprites.get(8);
		Tile home = (Tile) MapGenerator.sprites.get(0);

		// spawn sprites for temple
		templeIcon1 = new CellSprite(24, 24);
		templeIcon1.a(GameTextures.slot0Icon);
		templeIcon1.g(1);
		templeIcon1.h(1);
		templeIcon1.i(1);
		templeIcon1.alpha = 1;
		templeIcon1.visible = false;
		templeIcon1.bC = true;
		// Markers sit 100, 130 and 160 pixels right of the tile's origin and 5 below it, so each
		// further tier marker is 30 pixels farther right.
		templeIcon1.posX = temple.posX + 100;
		templeIcon1.posY = temple.posY + 5;
		// Every icon goes into layer 6 hidden; resetUpgradeState later sets the nine tier markers'
		// bC flags from the tile depth.
		MainActivity.game.addToLayer(6, templeIcon1);

		templeIcon2 = new CellSprite(24, 24);
		templeIcon2.a(GameTextures.slot0Icon);
		templeIcon2.g(1);
		templeIcon2.h(1);
		templeIcon2.i(1);
		templeIcon2.alpha = 1;
		templeIcon2.visible = false;
		templeIcon2.bC = true;
		templeIcon2.posX = temple.posX + 130;
		templeIcon2.posY = temple.posY + 5;
		MainActivity.game.addToLayer(6, templeIcon2);

		templeIcon3 = new CellSprite(24, 24);
		templeIcon3.a(GameTextures.slot0Icon);
		templeIcon3.g(1);
		templeIcon3.h(1);
		templeIcon3.i(1);
		templeIcon3.alpha = 1;
		templeIcon3.visible = false;
		templeIcon3.bC = true;
		templeIcon3.posX = temple.posX + 160;
		templeIcon3.posY = temple.posY + 5;
		MainActivity.game.addToLayer(6, templeIcon3);

		// spawn sprites for barracks
		barracksIcon1 = new CellSprite(24, 24);
		barracksIcon1.a(GameTextures.slot1Icon);
		barracksIcon1.g(1);
		barracksIcon1.h(1);
		barracksIcon1.i(1);
		barracksIcon1.alpha = 1;
		barracksIcon1.visible = false;
		barracksIcon1.bC = true;
		barracksIcon1.posX = barracks.posX + 100;
		barracksIcon1.posY = barracks.posY + 5;
		MainActivity.game.addToLayer(6, barracksIcon1);

		barracksIcon2 = new CellSprite(24, 24);
		barracksIcon2.a(GameTextures.slot1Icon);
		barracksIcon2.g(1);
		barracksIcon2.h(1);
		barracksIcon2.i(1);
		barracksIcon2.alpha = 1;
		barracksIcon2.visible = false;
		barracksIcon2.bC = true;
		barracksIcon2.posX = barracks.posX + 130;
		barracksIcon2.posY = barracks.posY + 5;
		MainActivity.game.addToLayer(6, barracksIcon2);

		barracksIcon3 = new CellSprite(24, 24);
		barracksIcon3.a(GameTextures.slot1Icon);
		barracksIcon3.g(1);
		barracksIcon3.h(1);
		barracksIcon3.i(1);
		barracksIcon3.alpha = 1;
		barracksIcon3.visible = false;
		barracksIcon3.bC = true;
		barracksIcon3.posX = barracks.posX + 160;
		barracksIcon3.posY = barracks.posY + 5;
		MainActivity.game.addToLayer(6, barracksIcon3);

		// spawn sprites for blacksmith
		blacksmithIcon1 = new CellSprite(24, 24);
		blacksmithIcon1.a(GameTextures.slot2Icon);
		blacksmithIcon1.g(1);
		blacksmithIcon1.h(1);
		blacksmithIcon1.i(1);
		blacksmithIcon1.alpha = 1;
		blacksmithIcon1.visible = false;
		blacksmithIcon1.bC = true;
		blacksmithIcon1.posX = blacksmith.posX + 100;
		blacksmithIcon1.posY = blacksmith.posY + 5;
		MainActivity.game.addToLayer(6, blacksmithIcon1);

		blacksmithIcon2 = new CellSprite(24, 24);
		blacksmithIcon2.a(GameTextures.slot2Icon);
		blacksmithIcon2.g(1);
		blacksmithIcon2.h(1);
		blacksmithIcon2.i(1);
		blacksmithIcon2.alpha = 1;
		blacksmithIcon2.visible = false;
		blacksmithIcon2.bC = true;
		blacksmithIcon2.posX = blacksmith.posX + 130;
		blacksmithIcon2.posY = blacksmith.posY + 5;
		MainActivity.game.addToLayer(6, blacksmithIcon2);

		blacksmithIcon3 = new CellSprite(24, 24);
		blacksmithIcon3.a(GameTextures.slot2Icon);
		blacksmithIcon3.g(1);
		blacksmithIcon3.h(1);
		blacksmithIcon3.i(1);
		blacksmithIcon3.alpha = 1;
		blacksmithIcon3.visible = false;
		blacksmithIcon3.bC = true;
		blacksmithIcon3.posX = blacksmith.posX + 160;
		blacksmithIcon3.posY = blacksmith.posY + 5;
		MainActivity.game.addToLayer(6, blacksmithIcon3);

		// spawn sprites for mine
		mineIcon = new CellSprite(24, 24);
		mineIcon.a(GameTextures.blacksmithIcon);
		mineIcon.g(1);
		mineIcon.h(1);
		mineIcon.i(1);
		mineIcon.alpha = 1;
		mineIcon.visible = false;
		// The two single icons start with bC false, while the nine tier markers start with it
		// true.
		mineIcon.bC = false;
		mineIcon.posX = home.posX - 59;
		mineIcon.posY = home.posY + 25;
		MainActivity.game.addToLayer(6, mineIcon);

		// spawn sprites for tavern
		tavernIcon = new CellSprite(24, 24);
		tavernIcon.a(GameTextures.churchIcon);
		tavernIcon.g(1);
		tavernIcon.h(1);
		tavernIcon.i(1);
		tavernIcon.alpha = 1;
		tavernIcon.visible = false;
		tavernIcon.bC = false;
		tavernIcon.posX = home.posX + 237;
		tavernIcon.posY = home.posY + 25;
		MainActivity.game.addToLayer(6, tavernIcon);

		// Replays saved tiers for the three slots: slot k takes savedSlots[k] and the tile at
		// sprite index 6 plus k. The tile's own type, not its position, decides which building
		// receives the value.
		if (MainActivity.hasSavedGame == true) {
			int saveIndex = 0;
			int index = 6;

			while (saveIndex < 3) {
				int value = MapGenerator.savedSlots[saveIndex];
				Tile currentUpgrade = (Tile) MapGenerator.sprites.get(index);
				int type = currentUpgrade.type;

				if (type == 2) {
					templeTier = value;

					// The steps add to the constructor's starting value, so they match what
					// applyUpgrade gives after the same number of purchases: temple starts at 3,
					// tier 1 gives 8, tier 2 gives 13 and tier 3 is set to the cap of 15. A value
					// of 0 or above 3 sets the tier but leaves the bonus unchanged.
					if (value == 1) {
						templeBonus = templeBonus + 5;
					} else if (templeTier == 2) {
						templeBonus = templeBonus + 10;
					} else if (templeTier == 3) {
						templeBonus = 15;
					}
				} else if (type == 3) {
					barracksTier = value;

					if (value == 1) {
						barracksBonus = barracksBonus + 5;
					} else if (barracksTier == 2) {
						barracksBonus = barracksBonus + 10;
					} else if (barracksTier == 3) {
						barracksBonus = 15;
					}
				} else if (type == 4) {
					blacksmithTier = value;

					if (value == 1) {
						armourBonus = 2;
					} else if (blacksmithTier == 2) {
						armourBonus = 3;
					} else if (blacksmithTier == 3) {
						armourBonus = 4;
					}
				} else if (type == 5) {
					churchTier = value;

					// From the starting 0.003, tier 1 gives 0.008, tier 2 gives 0.013 and tier 3
					// gives the cap of 0.015.
					if (value == 1) {
						churchSpeedBonus = churchSpeedBonus + 0.005f;
					} else if (churchTier == 2) {
						churchSpeedBonus = churchSpeedBonus + 0.010f;
					} else if (churchTier == 3) {
						churchSpeedBonus = 0.015f;
					}
				} else if (type == 6) {
					mineTier = value;

					// Tiers 2 and 3 both give 3, because applyUpgrade caps the mine bonus at 3.
					if (value == 1) {
						mineBonus = 2;
					} else if (mineTier == 2) {
						mineBonus = 3;
					} else if (mineTier == 3) {
						mineBonus = 3;
					}
				} else if (type == 7) {
					tavernTier = value;

					if (value == 1) {
						tavernAttackSpeed = 20;
					} else if (tavernTier == 2) {
						tavernAttackSpeed = 30;
					} else if (tavernTier == 3) {
						tavernAttackSpeed = 40;
					}
				} else if (type == 8) {
					sawmillTier = value;

					if (value == 1) {
						sawmillBonus = 2;
					} else if (sawmillTier == 2) {
						sawmillBonus = 3;
					} else if (sawmillTier == 3) {
						sawmillBonus = 3;
					}
				}

				// The tile depth mirrors the tier, so resetUpgradeState can show that many markers
				// and applyUpgrade can keep counting from it.
				currentUpgrade.depth = value;
				index++;
				saveIndex++;
			}
		}
		
		// load save game data for achievements
        if (FrontEnd.openFeintEnabled)
        {
			// Achievement data is read only when the online service flag is on and the player is
			// logged in; otherwise the constructor's zero values remain.
			if (OpenFeintCore.getInstance().isLoggedIn()) {
				Context context = Engine.activity.getBaseContext();
				// fileExists checks both locations, so true means the file is either on external
				// storage or in app-private storage.
				boolean fileExists = fileExists("openfeint.dat", Engine.activity.getBaseContext());

				if (fileExists == true) {
					try {
						File file = Environment.getExternalStorageDirectory();
						String fPath = file.getAbsolutePath() + "/solrirel/";
						FileReader rd = new FileReader(fPath + "openfeint.dat");
						BufferedReader brd = new BufferedReader(rd);

						// Each value is one character from Reader.read, read in the order
						// writeSaveData writes them. Read returns -1 at end of stream, so a short
						// file leaves -1 in the later fields.
						saveSlot0 = brd.read();
						saveSlot1 = brd.read();
						flagA = brd.read();
						flagB = brd.read();
						flagC = brd.read();
						flagD = brd.read();
						flagE = brd.read();
						flagF = brd.read();
						flagG = brd.read();
						flagH = brd.read();
						achievementA = brd.read();
						achievementB = brd.read();
						achievementC = brd.read();
						achievementD = brd.read();
						achievementE = brd.read();

						brd.close();
						rd.close();
					} catch (Exception e) {
						// Any exception from the external copy, including a missing file there,
						// falls back to the app-private copy, which reads again from the first
						// field. If that also fails, each field keeps whatever value was last
						// assigned.
						try {
							FileInputStream istream = context.openFileInput("openfeint.dat");
							InputStreamReader swr = new InputStreamReader(istream);
							saveSlot0 = swr.read();
							saveSlot1 = swr.read();
							flagA = swr.read();
							flagB = swr.read();
							flagC = swr.read();
							flagD = swr.read();
							flagE = swr.read();
							flagF = swr.read();
							flagG = swr.read();
							flagH = swr.read();
							achievementA = swr.read();
							achievementB = swr.read();
							achievementC = swr.read();
							achievementD = swr.read();
							achievementE = swr.read();

							istream.close();
							swr.close();
						} catch (Exception e2) {
						}
					}
				}

				System.gc();
			}
        }
	}

	/**
	 * Hit-tests a touch in world coordinates against the three upgradeable tiles. With checkOnly
	 * true it only reports a hit; otherwise it opens the upgrade dialog for the hit tile. Returns
	 * false when the game has ended or nothing was hit, and true otherwise. A hit leaves
	 * selectedBuilding set even when checkOnly is true.
	 */
	public static boolean handleTouch(float x, float y, MainActivity activity, Engine engine, boolean checkOnly) {
		if (Engine.gameEnded == false) {
            // Cleared first so that a miss leaves no earlier selection behind.
            selectedBuilding = -1;
            
            for (int i=0;i<3;i++)
            {
                    Tile upgrade = (Tile)MapGenerator.sprites.get(i+6);
    
                    if (upgrade.onScreen)
                    {
                        // Cell coordinates times 800 and 480 give the origin of the tile's cell,
                        // and the touch is made relative to it. For a tile at cell (1, 0), a touch
                        // at (1300, 200) becomes (500, 200), which is inside the box, while a
                        // touch at (1000, 200) becomes (200, 200), which is left of it. The int
                        // cast applies to cellX before the multiply.
                        int sX = (int)upgrade.cellX * 800;
                        int sY = (int)upgrade.cellY * 480;
                        int touchX = (int)x-sX;
                        int touchY = (int)y-sY;
        
                        boolean inside=true;
        
                        // The box is open: x must be strictly between 220 and 580 and y strictly
                        // between 100 and 310, so a touch exactly on an edge misses.
                        if (touchX<=220 || touchX>=580) inside = false;
                        if (touchY<=100 || touchY>=310) inside = false;
    
                        if (inside)
                        {
                        	// The first on-screen tile that is hit wins, in slot order 0 to 2.
                        	selectedBuilding = i;
                        	break;
                        }
                    }
            }

			if (selectedBuilding == -1) {
				return false;
			}
			
			// selectedBuilding is not -1 by here, so checkOnly returns true.
			if (checkOnly == true) {
				if (selectedBuilding == -1) {
					return false;
				} else {
					return true;
				}
			}
			
			if (MainActivity.featureEnabled) {
				SoundEffect sfx = SoundBank.heroDialogSound.obtain();
				if (sfx != null) {
					sfx.play(0.7f);
				}
			}

			Tile upgrade = (Tile)MapGenerator.sprites.get(selectedBuilding+6);
			int building_type = upgrade.type;
			int tier = 0;

            // tier is the level being bought, one above the stored tier; a type outside 2 to 8
            // leaves it at 0.
            if (building_type == 2) tier = templeTier+1;
            else if (building_type == 3) tier = barracksTier+1;
            else if (building_type == 4) tier = blacksmithTier+1;
            else if (building_type == 5) tier = churchTier+1;
            else if (building_type == 6) tier = mineTier+1;
            else if (building_type == 7) tier = tavernTier+1;
            else if (building_type == 8) tier = sawmillTier+1;

			boolean maxedOut = false;
			// With maxUpgradeLevel 4, a stored tier of 3 is maxed.
			if (tier >= maxUpgradeLevel) maxedOut = true;
			boolean insufficientGold = false;
			upgradeCost = -1;

			// A maxed building keeps upgradeCost at -1, because tier 4 has no price.
			if (tier==1) upgradeCost = costLevel1;
			else if (tier==2) upgradeCost = costLevel2;
			else if (tier==3) upgradeCost = costLevel3;
			int gr = ScreenBounds.playerGold;
			
            // Example: a stored tier of 1 means buying tier 2 for 100, so 99 gold sets
            // insufficientGold. A maxed building never sets it.
            if ((maxedOut == false) && (gr<upgradeCost)) insufficientGold = true;

            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog body comes from the herodialog layout; only its text view is changed
            // here.
            View layout = inflater.inflate(R.layout.herodialog,(ViewGroup) activity.findViewById(R.id.layout_root)); 
                     
            TextView text = (TextView) layout.findViewById(R.id.text);
            
			if (maxedOut == true) {
				if (building_type == 2) text.setText("The temple is fully upgraded.");
				else if (building_type == 3) text.setText("The barracks is fully upgraded.");
				else if (building_type == 4) text.setText("The blacksmith is fully upgraded.");
				else if (building_type == 5) text.setText("The church is fully upgraded.");
				else if (building_type == 6) text.setText("The mine is fully upgraded.");
				else if (building_type == 7) text.setText("The tavern is fully upgraded.");
				else if (building_type == 8) text.setText("The sawmill is fully upgraded.");
            }
            else {
            	if (insufficientGold == true) {
            		if (building_type == 2) text.setText("You need " + upgradeCost + " gold to upgrade the temple.");
            		else if (building_type == 3) text.setText("You need " + upgradeCost + " gold to upgrade the barracks.");
            		else if (building_type == 4) text.setText("You need " + upgradeCost + " gold to upgrade the blacksmith.");
            		else if (building_type == 5) text.setText("You need " + upgradeCost + " gold to upgrade the church.");
            		else if (building_type == 6) text.setText("You need " + upgradeCost + " gold to upgrade the mine.");
            		else if (building_type == 7) text.setText("You need " + upgradeCost + " gold to upgrade the tavern.");
            		else if (building_type == 8) text.setText("You need " + upgradeCost + " gold to upgrade the sawmills.");
            	}
            	else {
            		if (building_type == 2) {
        				// The prompt shows tier plus one more. A stored tier of 0 reads level 2
        				// for 50 gold, and a stored tier of 2 reads level 4 for 150 gold.
        				tier++;
    					text.setText("Upgrade temple to level " + tier + " for " + upgradeCost + " gold?");
            		}
            		else if (building_type == 3) {
        				tier++;
    					text.setText("Upgrade barracks to level " + tier + " for " + upgradeCost + " gold?");
            		}
            		else if (building_type == 4) {
        				tier++;
    					text.setText("Upgrade blacksmith to level " + tier + " for " + upgradeCost + " gold?");
            		}
            		else if (building_type == 5) {
        				tier++;
    					text.setText("Upgrade church to level " + tier + " for " + upgradeCost + " gold?");
            		}
            		else if (building_type == 6) {
        				tier++;
    					text.setText("Upgrade mine to level " + tier + " for " + upgradeCost + " gold?");
            		}
            		else if (building_type == 7) {
        				tier++;
    					text.setText("Upgrade tavern to level " + tier + " for " + upgradeCost + " gold?");
            		}
            		else if (building_type == 8) {
        				tier++;
    					text.setText("Upgrade sawmill to level " + tier + " for " + upgradeCost + " gold?");
            		}
            	}
            }
            
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(layout);
            
			if (building_type == 2) builder.setIcon(R.drawable.temple);
			else if (building_type == 3) builder.setIcon(R.drawable.barracks);
			else if (building_type == 4) builder.setIcon(R.drawable.blacksmith);
			else if (building_type == 5) builder.setIcon(R.drawable.church);
			else if (building_type == 6) builder.setIcon(R.drawable.mine);
			else if (building_type == 7) builder.setIcon(R.drawable.tavern);
			else if (building_type == 8) builder.setIcon(R.drawable.sawmill);
            
            // Cancelling dismisses the dialog and resumes the engine paused below. This runs on
            // the back key and also when a button handler calls dialog.cancel.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            	
				@Override
				public final void onCancel(DialogInterface dialog) {
                     dialog.dismiss();
                     Engine.resumeGame();
                }
            });
            
			if (building_type == 2) builder.setTitle("Temple - defence");
			else if (building_type == 3) builder.setTitle("Barracks - attack");
			else if (building_type == 4) builder.setTitle("Blacksmith - weapons");
			else if (building_type == 5) builder.setTitle("Church - movement speed");
			else if (building_type == 6) builder.setTitle("Mine - armour");
			else if (building_type == 7) builder.setTitle("Tavern - attack speed");
			else if (building_type == 8) builder.setTitle("Sawmill - shields");
            
            // Only an affordable upgrade that is not maxed gets Yes and No buttons; otherwise a
            // single OK closes the dialog.
            if ((maxedOut == false) && (insufficientGold == false)) {
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                             if (MainActivity.musicEnabled) {
                                     SoundEffect sfx = SoundBank.buttonSound.obtain();
                                     if (sfx != null) sfx.play(0.7f);
                             }

                             // applyUpgrade reads the selectedBuilding and upgradeCost stored
                             // above. The cancel that follows fires the cancel listener, which
                             // resumes the game.
                             applyUpgrade();
                             dialog.cancel();
                             dialog.dismiss();
                             System.gc();
                    }
                    });

                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                             @Override
                             public final void onClick(final DialogInterface dialog, final int which) {
                                     if (MainActivity.musicEnabled) {
                                             SoundEffect sfx = SoundBank.buttonSound.obtain();
                                             if (sfx != null) sfx.play(0.7f);
                                     }

                                     // Declining also goes through cancel, so the engine is
                                     // resumed.
                                     dialog.cancel();
                                     dialog.dismiss();
                                     System.gc();
                             }
                    });
            } else {
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                             @Override
                             public final void onClick(final DialogInterface dialog, final int which) {
                                     if (MainActivity.musicEnabled) {
                                             SoundEffect sfx = SoundBank.buttonSound.obtain();
                                             if (sfx != null) sfx.play(0.7f);
                                     }

                                     dialog.cancel();
                                     dialog.dismiss();
                                     System.gc();
                             }
                    });
            }
            
			// The engine is paused before the dialog shows and stays paused until the cancel
			// listener runs.
			Engine.pauseEngine();
            builder.create().show();
            System.gc();
			
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true if the named file exists in the game folder on external storage. Otherwise it
	 * tries to open the file from app-private storage; openFileInput throws when the file is
	 * missing, so a successful open alone counts as existing.
	 */
	private static boolean fileExists(String name, Context context) {
		boolean exists = false;
		File file = Environment.getExternalStorageDirectory();
		String fPath = file.getAbsolutePath() + "/solrirel/";
		File sdFile = new File(fPath + name);
		if (sdFile.exists()) exists = true;
		else {
			try {
				FileInputStream swr = context.openFileInput(name);
				if (swr != null) exists = true;
			} catch (Exception e) {
			}
		}
		return exists;
	}

	/**
	 * Recomputes the per-side values from the current bonuses and map ownership, then sets the
	 * tier markers' bC flags from each tile's depth. The markers must already exist from
	 * initUpgradeSprites, because they are used here without null checks.
	 */
	public static void resetUpgradeState() {
		goldBonus = 0;
		goldIncome = 0;
		woodBonus = 0;
		woodIncome = 0;
		armourLevel = 0;
		stoneIncome = 0;
		templeUnlocked = false;
		blacksmithUnlocked = false;
		attackBonus = 0;
		damageBonus = 0;
		barracksUnlocked = false;
		tavernUnlocked = false;

		// Each entry i below MapGenerator.waveCount pairs an owner from ControlTracker.owners with
		// a type from MapGenerator.waveTypes. Owner -1 is skipped, owner 0 feeds the first group
		// of fields and any other owner feeds the second.
		for (int i=0;i<MapGenerator.waveCount;i++) {
			int owner = ControlTracker.owners[i];
			
			if (owner != -1) {
				int upgradeType = MapGenerator.waveTypes[i];
				
				if (upgradeType == 2) {
					if (owner == 0) {
						// Types 2 to 4 assign rather than add, so several entries of one type give
						// the same value as a single entry.
						goldBonus = templeBonus;
					} else {
						goldIncome = templeBonus;
					}
				} else if (upgradeType == 3) {
					if (owner == 0) {
						woodBonus = barracksBonus;
					} else {
						woodIncome = barracksBonus;
					}
				} else if (upgradeType == 4) {
					if (owner == 0) {
						armourLevel = armourBonus;
					} else {
						stoneIncome = armourBonus;
					}
				} else if (upgradeType == 5) {
					if (owner == 0) {
						templeUnlocked = true;
					} else {
						blacksmithUnlocked = true;
					}
				} else if (upgradeType == 6) {
					if (owner == 0) {
						// Types 6 and 8 add up: with mineBonus 2 and sawmillBonus 1, two mine
						// entries and one sawmill entry owned by 0 give attackBonus 5.
						attackBonus += mineBonus;
					} else {
						damageBonus += mineBonus;
					}
				} else if (upgradeType == 7) {
					if (owner == 0) {
						barracksUnlocked = true;
					} else {
						tavernUnlocked = true;
					}
				} else if (upgradeType == 8) {
					if (owner == 0) {
						attackBonus += sawmillBonus;
					} else {
						damageBonus += sawmillBonus;
					}
				}
			}
		}

		Tile temple = (Tile)MapGenerator.sprites.get(6);
		Tile barracks = (Tile)MapGenerator.sprites.get(7);
		Tile blacksmith = (Tile)MapGenerator.sprites.get(8);
		
		if (temple != null) {
			// When the tile's bC is false, markers up to the tile's depth get bC false; for
			// example, depth 2 changes the first two. Depth 0 or above 3 changes none, and markers
			// beyond the depth keep their previous value. When bC is true, all three markers are
			// set true.
			if (temple.bC == false) {
				if (temple.depth == 1) {
					templeIcon1.bC = false;
				} else if (temple.depth == 2) {
					templeIcon1.bC = false;
					templeIcon2.bC = false;
				} else if (temple.depth == 3) {
					templeIcon1.bC = false;
					templeIcon2.bC = false;
					templeIcon3.bC = false;
				}
			} else {
				templeIcon1.bC = true;
				templeIcon2.bC = true;
				templeIcon3.bC = true;
			}
		}

		if (barracks != null) {
			if (barracks.bC == false) {
				if (barracks.depth == 1) {
					barracksIcon1.bC = false;
				} else if (barracks.depth == 2) {
					barracksIcon1.bC = false;
					barracksIcon2.bC = false;
				} else if (barracks.depth == 3) {
					barracksIcon1.bC = false;
					barracksIcon2.bC = false;
					barracksIcon3.bC = false;
				}
			} else {
				barracksIcon1.bC = true;
				barracksIcon2.bC = true;
				barracksIcon3.bC = true;
			}
		}

		if (blacksmith != null) {
			if (blacksmith.bC == false) {
				if (blacksmith.depth == 1) {
					blacksmithIcon1.bC = false;
				} else if (blacksmith.depth == 2) {
					blacksmithIcon1.bC = false;
					blacksmithIcon2.bC = false;
				} else if (blacksmith.depth == 3) {
					blacksmithIcon1.bC = false;
					blacksmithIcon2.bC = false;
					blacksmithIcon3.bC = false;
				}
			} else {
				blacksmithIcon1.bC = true;
				blacksmithIcon2.bC = true;
				blacksmithIcon3.bC = true;
			}
		}
	}
	
	/**
	 * Carries out the purchase chosen in handleTouch: it charges upgradeCost, raises the stored
	 * tier and its bonus up to the cap, advances the tile depth and unlocks achievements. It must
	 * run only after handleTouch has set selectedBuilding and upgradeCost, because it reads the
	 * tile at selectedBuilding plus 6.
	 */
	static void applyUpgrade() {
		Tile update = (Tile)MapGenerator.sprites.get(selectedBuilding+6);
	    int type = update.type;
		boolean maxedOut = false;

        // Gold is floored at 0 after paying.
        ScreenBounds.playerGold = ScreenBounds.playerGold - upgradeCost;
        if (ScreenBounds.playerGold < 0) ScreenBounds.playerGold = 0;
        
        HudLayout.refreshDisplays();
	    
        if (type == 2) {
			templeTier++;
			// The temple bonus steps from the starting 3 to 8, then 13, then 18 capped to 15.
			templeBonus += 5;
			if (templeBonus>15) templeBonus = 15;
        	Engine.showMessage(templeUpgradeText);
			if (templeTier==3) maxedOut = true;
	    } else if (type == 3) {
			barracksTier++;
			barracksBonus += 5;
			if (barracksBonus>15) barracksBonus = 15;
			Engine.showMessage(barracksUpgradeText);
			if (barracksTier==3) maxedOut = true;
        } else if (type == 4) {
			blacksmithTier++;
			armourBonus++;
			if (armourBonus>4) armourBonus = 4;
			Engine.showMessage(blacksmithUpgradeText);
			if (blacksmithTier==3) maxedOut = true;
        } else if (type == 5) {
			churchTier++;
			// From 0.003 the steps are 0.008, then 0.013, then 0.018 capped to 0.015.
			churchSpeedBonus = churchSpeedBonus + 0.005f;
			if (churchSpeedBonus>0.015f) churchSpeedBonus = 0.015f;
			Engine.showMessage(churchUpgradeText);
			if (churchTier==3) maxedOut = true;
        } else if (type == 6) {
			mineTier++;
			mineBonus++;
			if (mineBonus>3) mineBonus = 3;
			Engine.showMessage(mineUpgradeText);
			if (mineTier==3) maxedOut = true;
        } else if (type == 7) {
			tavernTier++;
			tavernAttackSpeed += 10;
			if (tavernAttackSpeed>40) tavernAttackSpeed = 40;
			Engine.showMessage(tavernUpgradeText);
			if (tavernTier==3) maxedOut = true;
        } else if (type == 8) {
			sawmillTier++;
			sawmillBonus++;
			if (sawmillBonus>3) sawmillBonus = 3;
			Engine.showMessage(sawmillUpgradeText);
			if (sawmillTier==3) maxedOut = true;
        }
        
        // The tile depth counts purchases and is what resetUpgradeState reads to show markers.
        int depth = update.depth;
        depth++;
		update.depth = depth;
		// Clearing the hand-off values ends this purchase.
		upgradeCost = -1;
		selectedBuilding = -1;

		if (MainActivity.musicEnabled) {
			SoundEffect sfx = SoundBank.heroRecruitedSound.obtain();
			if (sfx != null) sfx.play(0.4f);
		}
		
        // Achievement 8 is unlocked on every purchase, and achievement 19 when the stored tier
        // reaches 3.
        MainActivity.unlockAchievement(8);
        
        if (maxedOut == true) {
            MainActivity.unlockAchievement(19);
        }
        
        // Each purchase is worth 500 points in computeScore.
        upgradeCount++;
	}
	
	/**
	 * Unlocks achievement 21 when all five achievement fields equal 1; it writes nothing to
	 * storage itself.
	 */
	public static void save() {
		if ((achievementA == 1) && (achievementB == 1) && (achievementC == 1) && 
			(achievementD == 1) && (achievementE == 1)) {
            MainActivity.unlockAchievement(21);
		}
	}
	
	public static void checkAchievementB() {
		// A randomB of 0 to 3 marks flagE to flagH; any other value marks none. Once all four are
		// marked, every call unlocks achievement 22 again. The flags persist through
		// writeSaveData.
		if (MainActivity.randomB == 0) flagE = 1;
		else if (MainActivity.randomB == 1) flagF = 1;
		else if (MainActivity.randomB == 2) flagG = 1;
		else if (MainActivity.randomB == 3) flagH = 1;
		
		if ((flagE == 1) && (flagF == 1) && (flagG == 1) && (flagH == 1)) {
            MainActivity.unlockAchievement(22);
		}
	}
	
	public static void checkAchievementC() {
		// Uses the same scheme, with randomA marking flagA to flagD and leading to achievement 25.
		if (MainActivity.randomA == 0) flagA = 1;
		else if (MainActivity.randomA == 1) flagB = 1;
		else if (MainActivity.randomA == 2) flagC = 1;
		else if (MainActivity.randomA == 3) flagD = 1;
		
		if ((flagA == 1) && (flagB == 1) && (flagC == 1) && (flagD == 1)) {
            MainActivity.unlockAchievement(25);
		}
	}
	
	/**
	 * Saves achievement data, then for each icon that exists calls its o method and clears the
	 * reference, then saves again. A repeat call finds every icon null and only rewrites the file.
	 */
	public static void disposeUpgradeSprites() {
		writeSaveData();
		
		if (templeIcon1 != null) {
			templeIcon1.o();
			templeIcon1 = null;
		}

		if (templeIcon2 != null) {
			templeIcon2.o();
			templeIcon2 = null;
		}

		if (templeIcon3 != null) {
			templeIcon3.o();
			templeIcon3 = null;
		}

		if (barracksIcon1 != null) {
			barracksIcon1.o();
			barracksIcon1 = null;
		}

		if (barracksIcon2 != null) {
			barracksIcon2.o();
			barracksIcon2 = null;
		}

		if (barracksIcon3 != null) {
			barracksIcon3.o();
			barracksIcon3 = null;
		}

		if (blacksmithIcon1 != null) {
			blacksmithIcon1.o();
			blacksmithIcon1 = null;
		}

		if (blacksmithIcon2 != null) {
			blacksmithIcon2.o();
			blacksmithIcon2 = null;
		}

		if (blacksmithIcon3 != null) {
			blacksmithIcon3.o();
			blacksmithIcon3 = null;
		}

		if (mineIcon != null) {
			mineIcon.o();
			mineIcon = null;
		}

		if (tavernIcon != null) {
			tavernIcon.o();
			tavernIcon = null;
		}

		writeSaveData();
		System.gc();
	}
	
	public static int computeScore() {
        // Gains add 500 each and losses or recruits subtract 250 each, with the score floored at 0
        // after every subtraction, so the order of steps matters. Example: 1 enemy killed gives
        // 500, 4 soldiers lost bring it to 0 rather than -500, and a mine level of 1 then brings
        // it back to 500.
        int score = enemiesKilled * 500;
        
        score = score + (monstersKilled * 500);

        score = score - (playerSoldiersKilled * 250);
        if (score<0) score = 0;

        score = score - (playerClericsKilled * 250);
        if (score<0) score = 0;

        // mine
        score = score + (mineLevel * 500);

        // tavern
        score = score + (tavernLevel * 500);

        score = score - (soldiersRecruited * 250);
        if (score<0) score = 0;

        score = score - (clericsRecruited * 250);
        if (score<0) score = 0;

        score = score + (veteransPromoted * 500);
        score = score + (enemyRetreats * 500);
        score = score + (upgradeCount * 500);
        
        score = score + (heroesRecruited * 500);
        score = score + (coinGold * 500);
        score = score + (bountyGold * 500);
        score = score + (experienceGained * 500);
        
        // home
        Tile home = (Tile)MapGenerator.sprites.get(0);
        lastScoreA = home.health;
        // Home damage costs up to 10000 points in proportion to the health lost from 660; at 330
        // health the penalty is 5000.
        score = score - (int)(((660-home.health)/660.0f)*10000.0f);
        if (score<0) score = 0;

        // fortress
        Tile fortress = (Tile)MapGenerator.sprites.get(3);
        lastScoreB = fortress.health;
        // Fortress damage earns points on the same scale; at 165 health it adds 7500.
        score = score + (int)(((660-fortress.health)/660.0f)*10000.0f);

        // Each game minute costs 500, and the final result is floored at 0.
        score = score - (gameMinutes * 500);
        if (score<0) score = 0;
				
	    totalScore = score;
		return score;
	}
	
	/**
	 * Reads the 17 counters, one character each, from whichever save reader MapGenerator has open,
	 * preferring saveReader. It runs only when a saved game exists and MainActivity.state is above
	 * 6. The reader is shared, so this must be called at the point in the stream where these
	 * counters begin. An exception stops reading and keeps the values read so far, and end of
	 * stream gives -1.
	 */
	public static void loadSaveData() {
		if (MainActivity.hasSavedGame == true) {
			if (MainActivity.state > 6) {
				if (MapGenerator.saveReader != null) {
					try {
						enemiesKilled = MapGenerator.saveReader.read();
						monstersKilled = MapGenerator.saveReader.read();
						playerSoldiersKilled = MapGenerator.saveReader.read();
						playerClericsKilled = MapGenerator.saveReader.read();
						mineLevel = MapGenerator.saveReader.read();
						tavernLevel = MapGenerator.saveReader.read();
						soldiersRecruited = MapGenerator.saveReader.read();
						clericsRecruited = MapGenerator.saveReader.read();

				        veteransPromoted = MapGenerator.saveReader.read();
				        totalPurchases = MapGenerator.saveReader.read();
				        enemyRetreats = MapGenerator.saveReader.read();
				        upgradeCount = MapGenerator.saveReader.read();
				        heroesRecruited = MapGenerator.saveReader.read();
				        coinGold = MapGenerator.saveReader.read();
				        bountyGold = MapGenerator.saveReader.read();
				        experienceGained = MapGenerator.saveReader.read();
				        gameMinutes = MapGenerator.saveReader.read();
					} catch (Exception e) {
					}
				} else if (MapGenerator.saveStreamReader != null) {
					try {
						enemiesKilled = MapGenerator.saveStreamReader.read();
						monstersKilled = MapGenerator.saveStreamReader.read();
						playerSoldiersKilled = MapGenerator.saveStreamReader.read();
						playerClericsKilled = MapGenerator.saveStreamReader.read();
						mineLevel = MapGenerator.saveStreamReader.read();
						tavernLevel = MapGenerator.saveStreamReader.read();
						soldiersRecruited = MapGenerator.saveStreamReader.read();
						clericsRecruited = MapGenerator.saveStreamReader.read();

				        veteransPromoted = MapGenerator.saveStreamReader.read();
				        totalPurchases = MapGenerator.saveStreamReader.read();
				        enemyRetreats = MapGenerator.saveStreamReader.read();
				        upgradeCount = MapGenerator.saveStreamReader.read();
				        heroesRecruited = MapGenerator.saveStreamReader.read();
				        coinGold = MapGenerator.saveStreamReader.read();
				        bountyGold = MapGenerator.saveStreamReader.read();
				        experienceGained = MapGenerator.saveStreamReader.read();
				        gameMinutes = MapGenerator.saveStreamReader.read();
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	/**
	 * Writes the 15 achievement values as single characters, in the order initUpgradeSprites reads
	 * them, to the game folder on external storage. If anything there throws, it writes to
	 * app-private storage instead. Writer.write(int) keeps only the low 16 bits, so a value
	 * round-trips only within 0 to 65535. Nothing is written unless the online service flag is on
	 * and the player is logged in.
	 */
	private static void writeSaveData() {
        if (FrontEnd.openFeintEnabled) {
                if (OpenFeintCore.getInstance().isLoggedIn()) {
				Context context = Engine.activity.getBaseContext();
				try {
					File file = Environment.getExternalStorageDirectory();
					String fPath = file.getAbsolutePath() + "/solrirel/";
					File dirs = new File(fPath);

					// The folder is created on first save so that the FileWriter below can open
					// its file.
					if (!dirs.exists()) {
						dirs.mkdirs();
						dirs.createNewFile();
					}

					FileWriter wr = new FileWriter(fPath + "openfeint.dat");
					BufferedWriter bwr = new BufferedWriter(wr);

					bwr.write(saveSlot0);
					bwr.write(saveSlot1);
					bwr.write(flagA);
					bwr.write(flagB);
					bwr.write(flagC);
					bwr.write(flagD);
					bwr.write(flagE);
					bwr.write(flagF);
					bwr.write(flagG);
					bwr.write(flagH);
					bwr.write(achievementA);
					bwr.write(achievementB);
					bwr.write(achievementC);
					bwr.write(achievementD);
					bwr.write(achievementE);

					bwr.flush();
					bwr.close();
					wr.close();
				} catch (Exception e) {
					try {
						FileOutputStream ostream = context.openFileOutput("openfeint.dat", Context.MODE_PRIVATE);
						OutputStreamWriter swr = new OutputStreamWriter(ostream);
						swr.write(saveSlot0);
						swr.write(saveSlot1);
						swr.write(flagA);
						swr.write(flagB);
						swr.write(flagC);
						swr.write(flagD);
						swr.write(flagE);
						swr.write(flagF);
						swr.write(flagG);
						swr.write(flagH);
						swr.write(achievementA);
						swr.write(achievementB);
						swr.write(achievementC);
						swr.write(achievementD);
						swr.write(achievementE);

						swr.flush();
						// Syncing the descriptor forces the private copy onto storage before the
						// stream is closed.
						ostream.getFD().sync();
						ostream.close();
					} catch (Exception exc) {
					}
				}
	
				System.gc();
			}
        }
	}		
}
