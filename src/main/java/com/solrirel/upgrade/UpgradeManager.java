/*
 * Tracks building upgrades for the three building units at positions 6, 7 and 8 of
 * LevelBuilder.units, keeping every level, stat value, score counter and achievement flag in
 * static fields that all methods share. The expected order of calls is: constructing an instance
 * to reset that state, then initialize to create the upgrade icons, restore saved levels and read
 * achievement flags from a small file. During play, handleUpgradeTap hit-tests a tap, prices the
 * next level and opens a dialog whose Yes button calls applyUpgrade to spend gold and raise the
 * level. applyUnitUpgrades copies the current stats into two per-side bonus sets and computeScore
 * turns the counters into a score. releaseSprites writes the flags back and frees the icons.
 */
package com.solrirel.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.storm.FrontEnd;
import com.android.storm.GameScene;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;
import com.solrirel.R;
import com.game.engine.audio.SoundEffect;
import com.lorririx.game.difficulty.Difficulty;
import com.game.effect.Hud;
import com.game.grid.LevelBuilder;
import com.game.engine.network.Network;
import com.game.core.sounds.SoundBank;
import com.game.sprite.ControlSprite;
import com.game.sprite.LinkedSprite;
import com.android.storm.territory.TerritoryState;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class UpgradeManager {
  /**
   * Icon sprites created by initialize: three per building slot 6, 7 and 8, shown side by side,
   * plus two on layer 5 placed around unit 0; applyUnitUpgrades dereferences the slot 6 to 8 icons
   * without null checks, so it needs initialize to have run.
   */
  private static ControlSprite slot0Sprite2, slot6Sprite1, slot6Sprite2,
      slot6Sprite3, slot7Sprite1, slot7Sprite2, slot7Sprite3, slot8Sprite1,
      slot8Sprite2, slot8Sprite3, slot0Sprite1;

  public static int startingGold = 10;
  public static int startingFood = 10;
  public static int startingWood = 5;
  public static int unitCost = 2;

  /**
   * Each building keeps a level from 0 to 3 beside a stat value; the constructor overwrites these
   * initial values with lower base values, and applyUpgrade raises and clamps them.
   */
  private static int templeDefence = 15;
  private static int templeLevel = 0;
  private static int barracksAttack = 15;
  private static int barracksLevel = 0;
  private static int blacksmithWeapons = 4;
  private static int blacksmithLevel = 0;
  private static int churchLevel = 0;
  private static int mineArmour = 2;
  public static float churchSpeed = 0.015f;
  private static int mineLevel = 0;
  private static int tavernLevel = 0;
  public static int tavernAttackSpeed = 40;
  private static int sawmillShields = 2;
  private static int sawmillLevel = 0;

  public static int templeDefence0 = 0;
  public static int barracksAttack0 = 0;
  public static int blacksmithWeapons0 = 0;
  public static int armourAndShields0 = 0;
  public static boolean speedBonus0 = false;
  public static boolean attackSpeedBonus0 = false;

  public static int templeDefence1 = 0;
  public static int barracksAttack1 = 0;
  public static int blacksmithWeapons1 = 0;
  public static int armourAndShields1 = 0;
  public static boolean speedBonus1 = false;
  public static boolean attackSpeedBonus1 = false;

  /**
   * Price of the pending upgrade, set by handleUpgradeTap and read by applyUpgrade; -1 means no
   * price, which is also what the dialog logic leaves for a building that is already at the top
   * level.
   */
  private static int upgradeCost = -1;
  /**
   * Index 0 to 2 of the tapped building, added to 6 to get its position in LevelBuilder.units; -1
   * means nothing is selected, and applyUpgrade resets it to -1 after each upgrade.
   */
  public static int selectedSlot = -1;
  /**
   * A next level at or above this value counts as fully upgraded, so levels 1 to 3 can be bought
   * and a building at level 3 shows the fully-upgraded text.
   */
  private static int maxLevel = 4;
  /**
   * Prices for the next level 1, 2 and 3 in turn, compared with and subtracted from
   * Difficulty.maxWidth, which the dialog text calls gold.
   */
  private static int cost1 = 50;
  private static int cost2 = 100;
  private static int cost3 = 150;
  /**
   * Messages passed to GameScene.tryShowMessage only when applyUpgrade runs with actualUpgrade
   * set.
   */
  private static String templeUpgradeMessage = new String(
      "You upgraded the temple!");
  private static String barracksUpgradeMessage = new String(
      "You upgraded the barracks!");
  private static String blacksmithUpgradeMessage = new String(
      "You upgraded the blacksmith!");
  private static String churchUpgradeMessage = new String(
      "You upgraded the church!");
  private static String mineUpgradeMessage = new String(
      "You upgraded the mine!");
  private static String tavernUpgradeMessage = new String(
      "You upgraded the tavern!");
  private static String sawmillUpgradeMessage = new String(
      "You upgraded the sawmill!");

  /**
   * Score counters, each weighted in computeScore at 500 points for a count and 250 points off for
   * a discount; loadProgress restores them from a save file when the stage is above 6, and
   * applyUpgrade increments tierEightCount once per paid upgrade.
   */
  public static int tierOneCount = 0;
  public static int tierTwoCount = 0;
  public static int tierOneDiscount = 0;
  public static int tierTwoDiscount = 0;
  public static int tierThreeCount = 0;
  public static int tierFourCount = 0;
  public static int tierThreeDiscount = 0;
  public static int tierFourDiscount = 0;
  public static int tierFiveCount = 0;
  public static int tierSixCount = 0;
  public static int tierSevenCount = 0;
  public static int tierEightCount = 0;
  public static int tierNineCount = 0;
  public static int tierTenCount = 0;
  public static int tierElevenCount = 0;
  public static int tierTwelveCount = 0;

  /**
   * Copies of the durations of units 0 and 3 taken the last time computeScore ran.
   */
  private static int keepHealth0 = 0;
  private static int keepHealth3 = 0;

  /**
   * Each unit counted here takes 500 points off the score.
   */
  public static int penaltyUnits = 0;
  public static int scoreTotal = 0;

  /**
   * Fifteen values that initialize reads from and saveProgress writes to the achievement file, one
   * character each and always in this order: two save values, four X flags, four Y flags, then
   * five bonus flags.
   */
  public static int saveByte0 = 0;
  public static int saveByte1 = 0;
  /**
   * Flags for variantA values 0 to 3, set by checkAchievementX; all four at 1 unlock achievement
   * 25.
   */
  private static int achievementX0 = 0;
  private static int achievementX1 = 0;
  private static int achievementX2 = 0;
  private static int achievementX3 = 0;
  /**
   * Flags for variantB values 0 to 3, set by checkAchievementY; all four at 1 unlock achievement
   * 22.
   */
  private static int achievementY0 = 0;
  private static int achievementY1 = 0;
  private static int achievementY2 = 0;
  private static int achievementY3 = 0;
  /**
   * Public flags that checkBonusFlags tests; achievement 21 is requested only when all five equal
   * 1.
   */
  public static int bonusFlag0 = 0;
  public static int bonusFlag1 = 0;
  public static int bonusFlag2 = 0;
  public static int bonusFlag3 = 0;
  public static int bonusFlag4 = 0;

  /**
   * Building an instance is the way to reset the static state; it nulls the icon references
   * without releasing them, so releaseSprites has to run first if icons are live.
   */
  public UpgradeManager() {
    templeLevel = 0;
    barracksLevel = 0;
    blacksmithLevel = 0;
    churchLevel = 0;
    mineLevel = 0;
    tavernLevel = 0;
    sawmillLevel = 0;
    upgradeCost = -1;
    selectedSlot = -1;

    slot6Sprite1 = null;
    slot6Sprite2 = null;
    slot6Sprite3 = null;
    slot7Sprite1 = null;
    slot7Sprite2 = null;
    slot7Sprite3 = null;
    slot8Sprite1 = null;
    slot8Sprite2 = null;
    slot8Sprite3 = null;
    slot0Sprite1 = null;
    slot0Sprite2 = null;

    // Base stat values that the upgrade steps build on, for example temple defence 3 rising by 5 a
    // level to 8, 13 and then 15 after the clamp; initialize's load step adds to whatever these
    // fields hold, so it expects these base values to be in place.
    templeDefence = 3;
    barracksAttack = 3;
    blacksmithWeapons = 1;
    churchSpeed = 0.003f;
    mineArmour = 1;
    tavernAttackSpeed = 10;
    sawmillShields = 1;

    tierOneCount = 0;
    tierTwoCount = 0;
    tierOneDiscount = 0;
    tierTwoDiscount = 0;
    tierThreeCount = 0;
    tierFourCount = 0;
    tierThreeDiscount = 0;
    tierFourDiscount = 0;
    tierFiveCount = 0;
    tierSixCount = 0;
    tierSevenCount = 0;
    tierEightCount = 0;
    tierNineCount = 0;
    tierTenCount = 0;
    tierElevenCount = 0;
    tierTwelveCount = 0;

    keepHealth0 = 0;
    keepHealth3 = 0;

    penaltyUnits = 0;
    scoreTotal = 0;

    saveByte0 = 0;
    saveByte1 = 0;

    achievementX0 = 0;
    achievementX1 = 0;
    achievementX2 = 0;
    achievementX3 = 0;

    achievementY0 = 0;
    achievementY1 = 0;
    achievementY2 = 0;
    achievementY3 = 0;

    bonusFlag0 = 0;
    bonusFlag1 = 0;
    bonusFlag2 = 0;
    bonusFlag3 = 0;
    bonusFlag4 = 0;
  }

  /**
   * Needs LevelBuilder.units to hold linked sprites at positions 0, 6, 7 and 8 before it is
   * called, because their screen positions anchor the icons and their index fields select the
   * building type when saved levels are restored.
   */
  public static void initialize() {
    LinkedSprite templeSprite = (LinkedSprite) LevelBuilder.units.get(6);
    final LinkedSprite barracksSprite = (LinkedSprite) LevelBuilder.units.get(7);
    LinkedSprite blacksmithSprite = (LinkedSprite) LevelBuilder.units.get(8);
    LinkedSprite centerSprite = (LinkedSprite) LevelBuilder.units.get(0);

    ControlSprite sprite;

    // Each upgrade icon is 24 by 24, fully opaque and hidden at creation; the three icons per
    // building sit 100, 130 and 160 pixels to the right of the building and 5 pixels below it.
    sprite = new ControlSprite(24, 24);
    sprite.setTexture(GameTextures.buildingIconSlot0);
    sprite.setScaleX(1.0f);
    sprite.setScaleY(1.0f);
    sprite.setAlpha(1.0f);
    sprite.alpha = 1.0f;
    sprite.visible = false;
    sprite.enabled = true;

    sprite.screenX = templeSprite.screenX + 100.0f;
    sprite.screenY = templeSprite.screenY + 5.0f;

    // Upgrade icons go on layer 6, while the two icons placed around unit 0 go on layer 5.
    MainActivity.game.addToLayer(6, sprite);
    slot6Sprite1 = sprite;

    sprite = new ControlSprite(24, 24);
    sprite.setTexture(GameTextures.buildingIconSlot0);
    sprite.setScaleX(1.0f);
    sprite.setScaleY(1.0f);
    sprite.setAlpha(1.0f);
    sprite.alpha = 1.0f;
    sprite.visible = false;
    sprite.enabled = true;

    sprite.screenX = templeSprite.screenX + 130.0f;
    sprite.screenY = templeSprite.screenY + 5.0f;

    MainActivity.game.addToLayer(6, sprite);
    slot6Sprite2 = sprite;

    sprite = new ControlSprite(24, 24);
    sprite.setTexture(GameTextures.buildingIconSlot0);
    sprite.setScaleX(1.0f);
    sprite.setScaleY(1.0f);
    sprite.setAlpha(1.0f);
    sprite.alpha = 1.0f;
    sprite.visible = false;
    sprite.enabled = true;

    sprite.screenX = templeSprite.screenX + 160.0f;
    sprite.screenY = templeSprite.screenY + 5.0f;

    MainActivity.game.addToLayer(6, sprite);
    slot6Sprite3 = sprite;

    sprite = new ControlSprite(24, 24);
    sprite.setTexture(GameTextures.buildingIconSlot1);
    sprite.setScaleX(1.0f);
    sprite.setScaleY(1.0f);
    sprite.setAlpha(1.0f);
    sprite.alpha = 1.0f;
    sprite.visible = false;
    sprite.enabled = true;

    sprite.screenX = barracksSprite.screenX + 100.0f;
    sprite.screenY = barracksSprite.screenY + 5.0f;

    MainActivity.game.addToLayer(6, sprite);
    slot7Sprite1 = sprite;

    sprite = new ControlSprite(24, 24);
    sprite.setTexture(GameTextures.buildingIconSlot1);
    sprite.setScaleX(1.0f);
    sprite.setScaleY(1.0f);
    sprite.setAlpha(1.0f);
    sprite.alpha = 1.0f;
    sprite.visible = false;
    sprite.enabled = true;

    sprite.screenX = barracksSprite.screenX + 130.0f;
    sprite.screenY = barracksSprite.screenY + 5.0f;

    MainActivity.game.addToLayer(6, sprite);
    slot7Sprite2 = sprite;

    sprite = new ControlSprite(24, 24);
    sprite.setTexture(GameTextures.buildingIconSlot1);
    sprite.setScaleX(1.0f);
    sprite.setScaleY(1.0f);
    sprite.setAlpha(1.0f);
    sprite.alpha = 1.0f;
    sprite.visible = false;
    sprite.enabled = true;

    sprite.screenX = barracksSprite.screenX + 160.0f;
    sprite.screenY = barracksSprite.screenY + 5.0f;

    MainActivity.game.addToLayer(6, sprite);
    slot7Sprite3 = sprite;

    sprite = new ControlSprite(24, 24);
    sprite.setTexture(GameTextures.buildingIconSlot2);
    sprite.setScaleX(1.0f);
    sprite.setScaleY(1.0f);
    sprite.setAlpha(1.0f);
    sprite.alpha = 1.0f;
    sprite.visible = false;
    sprite.enabled = true;

    sprite.screenX = blacksmithSprite.screenX + 100.0f;
    sprite.screenY = blacksmithSprite.screenY + 5.0f;

    MainActivity.game.addToLayer(6, sprite);
    slot8Sprite1 = sprite;

    sprite = new ControlSprite(24, 24);
    sprite.setTexture(GameTextures.buildingIconSlot2);
    sprite.setScaleX(1.0f);
    sprite.setScaleY(1.0f);
    sprite.setAlpha(1.0f);
    sprite.alpha = 1.0f;
    sprite.visible = false;
    sprite.enabled = true;

    sprite.screenX = blacksmithSprite.screenX + 130.0f;
    sprite.screenY = blacksmithSprite.screenY + 5.0f;

    MainActivity.game.addToLayer(6, sprite);
    slot8Sprite2 = sprite;

    sprite = new ControlSprite(24, 24);
    sprite.setTexture(GameTextures.buildingIconSlot2);
    sprite.setScaleX(1.0f);
    sprite.setScaleY(1.0f);
    sprite.setAlpha(1.0f);
    sprite.alpha = 1.0f;
    sprite.visible = false;
    sprite.enabled = true;

    sprite.screenX = blacksmithSprite.screenX + 160.0f;
    sprite.screenY = blacksmithSprite.screenY + 5.0f;

    MainActivity.game.addToLayer(6, sprite);
    slot8Sprite3 = sprite;

    // Unlike the upgrade icons this one starts disabled, 59 pixels to the left of unit 0; its
    // partner below sits 237 pixels to the right.
    sprite = new ControlSprite(24, 24);
    sprite.setTexture(GameTextures.blacksmithIcon);
    sprite.setScaleX(1.0f);
    sprite.setScaleY(1.0f);
    sprite.setAlpha(1.0f);
    sprite.alpha = 1.0f;
    sprite.visible = false;
    sprite.enabled = false;

    sprite.screenX = centerSprite.screenX - 59.0f;
    sprite.screenY = centerSprite.screenY + 25.0f;

    MainActivity.game.addToLayer(5, sprite);
    slot0Sprite1 = sprite;

    sprite = new ControlSprite(24, 24);
    sprite.setTexture(GameTextures.churchIcon);
    sprite.setScaleX(1.0f);
    sprite.setScaleY(1.0f);
    sprite.setAlpha(1.0f);
    sprite.alpha = 1.0f;
    sprite.visible = false;
    sprite.enabled = false;

    sprite.screenX = centerSprite.screenX + 237.0f;
    sprite.screenY = centerSprite.screenY + 25.0f;

    MainActivity.game.addToLayer(5, sprite);
    slot0Sprite2 = sprite;

    // Load building upgrade progress
    if (MainActivity.loadSavedGame) {
      // upgradeTest starts at -1 so that upgradeTest + 1 reads savedCounts[0], [1] and [2] for
      // slots 6, 7 and 8 in turn.
      int upgradeLine = 0;
      int upgradeTest = -1;
      int buildingIndex = 0;

      // For each slot the saved count becomes the level of whatever building type that slot holds,
      // so a slot holding the church restores churchLevel even though it is the slot-6 icons it
      // owns.
      for (int s = 6; s < 9; s++) {
        upgradeLine = LevelBuilder.savedCounts[upgradeTest + 1];
        final LinkedSprite newUpgrade = (LinkedSprite) LevelBuilder.units.get(s);
        buildingIndex = newUpgrade.index;

        // Types 2 to 8 map to temple, barracks, blacksmith, church, mine, tavern and sawmill; any
        // other index restores no level but still sets the sprite's count below.
        if (buildingIndex == 2) {
          // TEMPLE DEFENCE
          templeLevel = upgradeLine;

          // Starting from the base 3, level 1 gives 8 and level 2 gives 13, matching the values
          // that one or two applyUpgrade calls produce, while level 3 is set straight to the cap
          // of 15.
          if (templeLevel == 1) {
            templeDefence = templeDefence + 5;
          } else if (templeLevel == 2) {
            templeDefence = templeDefence + 10;
          } else if (templeLevel == 3) {
            templeDefence = 15;
          }
        } else if (buildingIndex == 3) {
          // BARRACKS
          barracksLevel = upgradeLine;

          if (barracksLevel == 1) {
            barracksAttack = barracksAttack + 5;
          } else if (barracksLevel == 2) {
            barracksAttack = barracksAttack + 10;
          } else if (barracksLevel == 3) {
            barracksAttack = 15;
          }
        } else if (buildingIndex == 4) {
          // BLACKSMITH
          blacksmithLevel = upgradeLine;

          // Blacksmith, mine, tavern and sawmill levels are set to absolute values rather than
          // added, so they do not depend on the base values; mine and sawmill stay at 3 for both
          // level 2 and level 3, matching applyUpgrade's clamp at 3.
          if (blacksmithLevel == 1) {
            blacksmithWeapons = 2;
          } else if (blacksmithLevel == 2) {
            blacksmithWeapons = 3;
          } else if (blacksmithLevel == 3) {
            blacksmithWeapons = 4;
          }
        } else if (buildingIndex == 5) {
          // CHURCH
          churchLevel = upgradeLine;

          if (churchLevel == 1) {
            // From the base 0.003, level 1 gives 0.008 and level 2 gives 0.013, and level 3 is set
            // to the cap of 0.015.
            churchSpeed = churchSpeed + 0.005f;
          } else if (churchLevel == 2) {
            churchSpeed = churchSpeed + 0.01f;
          } else if (churchLevel == 3) {
            churchSpeed = 0.015f;
          }
        } else if (buildingIndex == 6) {
          // MINE
          mineLevel = upgradeLine;

          if (mineLevel == 1) {
            mineArmour = 2;
          } else if (mineLevel == 2) {
            mineArmour = 3;
          } else if (mineLevel == 3) {
            mineArmour = 3;
          }
        } else if (buildingIndex == 7) {
          // TAVERN
          tavernLevel = upgradeLine;

          if (tavernLevel == 1) {
            tavernAttackSpeed = 20;
          } else if (tavernLevel == 2) {
            tavernAttackSpeed = 30;
          } else if (tavernLevel == 3) {
            tavernAttackSpeed = 40;
          }
        } else if (buildingIndex == 8) {
          // SAWMILL
          sawmillLevel = upgradeLine;

          if (sawmillLevel == 1) {
            sawmillShields = 2;
          } else if (sawmillLevel == 2) {
            sawmillShields = 3;
          } else if (sawmillLevel == 3) {
            sawmillShields = 3;
          }
        }

        // Keeps the sprite's count in step with the restored level, since applyUpgrade increments
        // the same count and applyUnitUpgrades uses it to choose how many icons to disable.
        newUpgrade.count = upgradeLine;
        upgradeTest = upgradeTest + 1;
      }
    }

    // Achievement flags are read only when the front-end flag is set and the network reports it is
    // available; otherwise the fields keep their constructor zeros.
    if (FrontEnd.openFeintEnabled && Network.getInstance().isAvailable()) {
      final Context c = GameScene.activity.getBaseContext();
      boolean filePresent = false;
      // fileExists returns true when the file is either in the external storage folder or in
      // app-private storage; the reads below still try the external copy first.
      filePresent = UpgradeManager.fileExists("openfeint.dat",
          GameScene.activity.getBaseContext());

      if (filePresent) {
        try {
          // If the sdcard is available
          File path = Environment.getExternalStorageDirectory();
          // The file lives in the solrirel folder at the root of external storage; if it is absent
          // there the FileReader throws and control moves to the private-storage fallback.
          path = new File(path.getAbsolutePath() + "/solrirel/");
          final FileReader fread = new FileReader(path.toString() + "/"
              + "openfeint.dat");
          final BufferedReader read = new BufferedReader(fread);

          // Reader.read returns one character as an int or -1 at the end of the stream, so a file
          // shorter than fifteen characters leaves -1 in the remaining fields.
          UpgradeManager.saveByte0 = read.read();
          UpgradeManager.saveByte1 = read.read();

          UpgradeManager.achievementX0 = read.read();
          UpgradeManager.achievementX1 = read.read();
          UpgradeManager.achievementX2 = read.read();
          UpgradeManager.achievementX3 = read.read();

          UpgradeManager.achievementY0 = read.read();
          UpgradeManager.achievementY1 = read.read();
          UpgradeManager.achievementY2 = read.read();
          UpgradeManager.achievementY3 = read.read();

          UpgradeManager.bonusFlag0 = read.read();
          UpgradeManager.bonusFlag1 = read.read();
          UpgradeManager.bonusFlag2 = read.read();
          UpgradeManager.bonusFlag3 = read.read();
          UpgradeManager.bonusFlag4 = read.read();

          read.close();
          fread.close();
        } catch (Exception e) {
          // If there is no sdcard
          try {
            // Fallback to the app-private copy with the same fifteen-value layout; if this also
            // fails the error is swallowed and the fields keep the values they had before, which
            // may include some already read from the external file.
            final FileInputStream fin = c.openFileInput("openfeint.dat");
            final InputStreamReader fread = new InputStreamReader(fin);

            UpgradeManager.saveByte0 = fread.read();
            UpgradeManager.saveByte1 = fread.read();

            UpgradeManager.achievementX0 = fread.read();
            UpgradeManager.achievementX1 = fread.read();
            UpgradeManager.achievementX2 = fread.read();
            UpgradeManager.achievementX3 = fread.read();

            UpgradeManager.achievementY0 = fread.read();
            UpgradeManager.achievementY1 = fread.read();
            UpgradeManager.achievementY2 = fread.read();
            UpgradeManager.achievementY3 = fread.read();

            UpgradeManager.bonusFlag0 = fread.read();
            UpgradeManager.bonusFlag1 = fread.read();
            UpgradeManager.bonusFlag2 = fread.read();
            UpgradeManager.bonusFlag3 = fread.read();
            UpgradeManager.bonusFlag4 = fread.read();

            fin.close();
            fread.close();
          } catch (final Exception e2) {

          }
        }
      }

      System.gc();
    }
  }

  /**
   * Reads the pending selection that handleUpgradeTap stored, so selectedSlot must be 0 to 2 on
   * entry; with actualUpgrade false it raises the level and stat without charging gold, showing a
   * message, playing a sound or touching achievements.
   */
  public static void applyUpgrade(boolean actualUpgrade) {
    LinkedSprite newUpgrade = (LinkedSprite) LevelBuilder.units.get(UpgradeManager.selectedSlot + (6));
    final int upgradeType = newUpgrade.index;
    boolean isMax = false;

    if (actualUpgrade) {
      // Charges the price worked out when the dialog was built; the floor at 0 keeps the balance
      // from going negative, for example 40 minus 50 leaves 0.
      Difficulty.maxWidth = Difficulty.maxWidth
          - UpgradeManager.upgradeCost;

      if (Difficulty.maxWidth < 0) {
        Difficulty.maxWidth = 0;
      }

      // Redraws the HUD digits so the new balance shows at once.
      Hud.refreshDigits();
    }

    // Each branch adds one level and one step to the stat, then clamps it at the cap; reaching
    // level 3 marks the building as maxed for achievement 19.
    if (upgradeType == 2) {
      // TEMPLE DEFENCE

      templeLevel = templeLevel + 1;
      // From base 3 this gives 8, 13 and then 18, which the clamp turns into 15 on the third
      // upgrade.
      templeDefence = templeDefence + 5;

      if (templeDefence > 15) {
        templeDefence = 15;
      }

      if (actualUpgrade) {
        GameScene
            .tryShowMessage(UpgradeManager.templeUpgradeMessage);
      }

      if (UpgradeManager.templeLevel == 3) {
        isMax = true;
      }
    } else if (upgradeType == 3) {
      // BARRACKS

      barracksLevel = barracksLevel + 1;
      barracksAttack = barracksAttack + 5;

      if (barracksAttack > 15) {
        barracksAttack = 15;
      }

      if (actualUpgrade) {
        GameScene.tryShowMessage(barracksUpgradeMessage);
      }

      if (barracksLevel == 3) {
        isMax = true;
      }
    } else if (upgradeType == 4) {
      // BLACKSMITH

      blacksmithLevel = blacksmithLevel + 1;
      blacksmithWeapons = blacksmithWeapons + 1;

      if (blacksmithWeapons > 4) {
        blacksmithWeapons = 4;
      }

      if (actualUpgrade) {
        GameScene.tryShowMessage(blacksmithUpgradeMessage);
      }

      if (blacksmithLevel == 3) {
        isMax = true;
      }
    } else if (upgradeType == 5) {
      // CHURCH

      churchLevel = churchLevel + 1;
      // From base 0.003 this gives about 0.008, 0.013 and 0.018, clamped to 0.015 on the third
      // upgrade.
      churchSpeed = churchSpeed + 0.005f;

      if (churchSpeed > 0.015f) {
        churchSpeed = 0.015f;
      }

      if (actualUpgrade) {
        GameScene.tryShowMessage(UpgradeManager.churchUpgradeMessage);
      }

      if (churchLevel == 3) {
        isMax = true;
      }
    } else if (upgradeType == 6) {
      // MINE

      mineLevel = mineLevel + 1;
      // From base 1 this gives 2, 3 and then 4, clamped to 3, so the third mine upgrade raises the
      // level but leaves the armour unchanged.
      mineArmour = mineArmour + 1;

      if (mineArmour > 3) {
        mineArmour = 3;
      }

      if (actualUpgrade) {
        GameScene.tryShowMessage(UpgradeManager.mineUpgradeMessage);
      }

      if (mineLevel == 3) {
        isMax = true;
      }
    } else if (upgradeType == 7) {
      // TAVERN

      tavernLevel = tavernLevel + 1;
      // From base 10 this gives 20, 30 and 40, so the cap of 40 is reached exactly on the third
      // upgrade.
      tavernAttackSpeed = tavernAttackSpeed + 10;

      if (tavernAttackSpeed > 40) {
        tavernAttackSpeed = 40;
      }

      if (actualUpgrade) {
        GameScene.tryShowMessage(UpgradeManager.tavernUpgradeMessage);
      }

      if (tavernLevel == 3) {
        isMax = true;
      }
    } else if (upgradeType == 8) {
      // SAWMILL

      sawmillLevel = sawmillLevel + 1;
      sawmillShields = sawmillShields + 1;

      if (sawmillShields > 3) {
        sawmillShields = 3;
      }

      if (actualUpgrade) {
        GameScene.tryShowMessage(UpgradeManager.sawmillUpgradeMessage);
      }

      if (sawmillLevel == 3) {
        isMax = true;
      }
    }

    // The building sprite's count rises in step with its level, whatever type it is.
    newUpgrade.count = newUpgrade.count + 1;
    // Clearing both values marks the selection as used, so a later applyUpgrade call without a new
    // tap reads slot -1 + 6, which is unit 5.
    UpgradeManager.upgradeCost = -1;
    UpgradeManager.selectedSlot = -1;

    if (actualUpgrade) {
      if (MainActivity.autoSaveEnabled) {
        SoundEffect effect = SoundBank.heroRecruited.obtain();

        if (effect != null) {
          effect.play(0.4f);
        }
      }

      // Achievement 8 is requested for every paid upgrade and achievement 19 only for the upgrade
      // that reaches level 3.
      MainActivity.requestAchievement(8);

      if (isMax) {
        MainActivity.requestAchievement(19);
      }

      // One paid upgrade adds 500 points through computeScore.
      UpgradeManager.tierEightCount = UpgradeManager.tierEightCount + 1;
    }
  }

  /**
   * Returns false when the game is paused or the tap misses every selectable building; with
   * justCheck set it only reports a hit, and otherwise it stores the selection and price, pauses
   * the game and shows the upgrade dialog.
   */
  public static boolean handleUpgradeTap(float tapX, float tapY,
      final MainActivity activity, final GameScene scene, boolean justCheck) {
    int offsetX = 0;
    int offsetY = 0;

    if (GameScene.paused) {
      return false;
    }

    // Clearing the selection first means a miss leaves selectedSlot at -1 even if an earlier tap
    // set it.
    UpgradeManager.selectedSlot = -1;

    // Slots 6, 7 and 8 are tried in order and the first selectable one whose box holds the tap
    // wins.
    for (int s = 0; s < 3; s++) {
      LinkedSprite upgradeLoop = (LinkedSprite) LevelBuilder.units.get(6 + s);

      if (!upgradeLoop.selectable) {
        continue;
      }

      // Grid coordinates are scaled by 800 and 480 to give each building's screen origin; for
      // example gridX 1 and gridY 0 put the origin at 800, 0.
      offsetX = (int) (upgradeLoop.gridX * 800);
      offsetY = (int) (upgradeLoop.gridY * 480);
      // Tap position relative to the building's screen
      final int localX = (int) tapX - offsetX;
      final int localY = (int) tapY - offsetY;

      // The hit box is open on all sides, from 221 to 579 across and 101 to 309 down; with the
      // origin above, a tap at 1300, 200 gives 500, 200 and hits, while 1000, 200 gives 200, 200
      // and misses.
      if ((localX > 220) && (localX < 580) && (localY > 100) && (localY < 310)) {
        UpgradeManager.selectedSlot = s;
        break;
      }
    }

    // A miss returns before any sound plays, so the justCheck branch below is reached only with a
    // valid slot and returns true.
    if (UpgradeManager.selectedSlot == -1) {
      return false;
    }

    if (justCheck) {
      if (UpgradeManager.selectedSlot == -1) {
        return false;
      } else {
        return true;
      }
    }

    // The tap sound plays only when the options have been loaded, and only if the sound bank hands
    // out a free effect.
    if (MainActivity.optionsLoaded) {
      SoundEffect effect = SoundBank.tapSound
          .obtain();

      if (effect != null) {
        effect.play(0.7f);
      }
    }

    LinkedSprite upgradeCheck = (LinkedSprite) LevelBuilder.units
        .get(UpgradeManager.selectedSlot + (6));

    final int upgradeType = upgradeCheck.index;
    int nextLevel = 0;

    // The next level is the current level plus one; a slot whose index is outside 2 to 8 leaves it
    // at 0, which has no price and sets no text, icon or title below.
    if (upgradeType == 2) {
      // TEMPLE
      nextLevel = UpgradeManager.templeLevel + 1;
    } else if (upgradeType == 3) {
      // BARRACKS
      nextLevel = UpgradeManager.barracksLevel + 1;
    } else if (upgradeType == 4) {
      // BLACKSMITH
      nextLevel = UpgradeManager.blacksmithLevel + 1;
    } else if (upgradeType == 5) {
      // CHURCH
      nextLevel = UpgradeManager.churchLevel + 1;
    } else if (upgradeType == 6) {
      // MINE
      nextLevel = UpgradeManager.mineLevel + 1;
    } else if (upgradeType == 7) {
      // TAVERN
      nextLevel = UpgradeManager.tavernLevel + 1;
    } else if (upgradeType == 8) {
      // SAWMILL
      nextLevel = UpgradeManager.sawmillLevel + 1;
    }

    boolean maxTier = false;

    // A building at level 3 has a next level of 4, which reaches maxLevel, so it shows the
    // fully-upgraded text and only an OK button.
    if (nextLevel >= UpgradeManager.maxLevel) {
      maxTier = true;
    }

    boolean enough = true;
    UpgradeManager.upgradeCost = -1;

    // Prices by next level: 1 costs 50, 2 costs 100 and 3 costs 150; for a maxed building the
    // price stays -1 and the gold check below is skipped.
    if (nextLevel == 1) {
      UpgradeManager.upgradeCost = UpgradeManager.cost1;
    } else if (nextLevel == 2) {
      UpgradeManager.upgradeCost = UpgradeManager.cost2;
    } else if (nextLevel == 3) {
      UpgradeManager.upgradeCost = UpgradeManager.cost3;
    }

    // The balance must be at least the price, so 99 is short of a 100 price while exactly 100 is
    // enough.
    if (!maxTier && (Difficulty.maxWidth < UpgradeManager.upgradeCost)) {
      enough = false;
    }

    // The message view is inflated from the herodialog layout and placed in an AlertDialog below,
    // rather than using the dialog's own message text.
    final LayoutInflater inflater = (LayoutInflater) activity
        .getApplicationContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);

    final View layout = inflater.inflate(R.layout.herodialog,
        (ViewGroup) activity.findViewById(R.id.layout_root));

    TextView text = (TextView) layout.findViewById(R.id.text);

    if (maxTier) {
      // TEMPLE
      if (upgradeType == 2) {
        text.setText("The temple is fully upgraded.");
      }
      // BARRACKS
      else if (upgradeType == 3) {
        text.setText("The barracks is fully upgraded.");
      }
      // BLACKSMITH
      else if (upgradeType == 4) {
        text.setText("The blacksmith is fully upgraded.");
      }
      // CHURCH
      else if (upgradeType == 5) {
        text.setText("The church is fully upgraded.");
      }
      // MINE
      else if (upgradeType == 6) {
        text.setText("The mine is fully upgraded.");
      }
      // TAVERN
      else if (upgradeType == 7) {
        text.setText("The tavern is fully upgraded.");
      }
      // SAWMILL
      else if (upgradeType == 8) {
        text.setText("The sawmill is fully upgraded.");
      }
    } else if (!enough) {
      // The shortfall text states the full price, not the missing amount.
      final String costMessage = "You need " + UpgradeManager.upgradeCost
          + " gold to upgrade the ";

      // TEMPLE
      if (upgradeType == 2) {
        text.setText(costMessage + "temple.");
      }
      // BARRACKS
      else if (upgradeType == 3) {
        text.setText(costMessage + "barracks.");
      }
      // BLACKSMITH
      else if (upgradeType == 4) {
        text.setText(costMessage + "blacksmith.");
      }
      // CHURCH
      else if (upgradeType == 5) {
        text.setText(costMessage + "church.");
      }
      // MINE
      else if (upgradeType == 6) {
        text.setText(costMessage + "mine.");
      }
      // TAVERN
      else if (upgradeType == 7) {
        text.setText(costMessage + "tavern.");
      }
      // SAWMILL
      else if (upgradeType == 8) {
        text.setText(costMessage + "sawmills.");
      }
    } else {
      // The number shown in the offer is one above nextLevel, so a building at level 0 with a
      // price of 50 is offered as level 2.
      nextLevel = nextLevel + 1;

      // TEMPLE
      if (upgradeType == 2) {
        text.setText("Upgrade temple to level " + nextLevel + " for "
            + UpgradeManager.upgradeCost + " gold?");
      }
      // BARRACKS
      else if (upgradeType == 3) {
        text.setText("Upgrade barracks to level " + nextLevel + " for "
            + UpgradeManager.upgradeCost + " gold?");
      }
      // BLACKSMITH
      else if (upgradeType == 4) {
        text.setText("Upgrade blacksmith to level " + nextLevel + " for "
            + UpgradeManager.upgradeCost + " gold?");
      }
      // CHURCH
      else if (upgradeType == 5) {
        text.setText("Upgrade church to level " + nextLevel + " for "
            + UpgradeManager.upgradeCost + " gold?");
      }
      // MINE
      else if (upgradeType == 6) {
        text.setText("Upgrade mine to level " + nextLevel + " for "
            + UpgradeManager.upgradeCost + " gold?");
      }
      // TAVERN
      else if (upgradeType == 7) {
        text.setText("Upgrade tavern to level " + nextLevel + " for "
            + UpgradeManager.upgradeCost + " gold?");
      }
      // SAWMILL
      else if (upgradeType == 8) {
        text.setText("Upgrade sawmill to level " + nextLevel + " for "
            + UpgradeManager.upgradeCost + " gold?");
      }
    }

    final AlertDialog.Builder build = new AlertDialog.Builder(activity);
    build.setView(layout);

    // TEMPLE
    if (upgradeType == 2) {
      build.setIcon(R.drawable.temple);
    }
    // BARRACKS
    else if (upgradeType == 3) {
      build.setIcon(R.drawable.barracks);
    }
    // BLACKSMITH
    else if (upgradeType == 4) {
      build.setIcon(R.drawable.blacksmith);
    }
    // CHURCH
    else if (upgradeType == 5) {
      build.setIcon(R.drawable.church);
    }
    // MINE
    else if (upgradeType == 6) {
      build.setIcon(R.drawable.mine);
    }
    // TAVERN
    else if (upgradeType == 7) {
      build.setIcon(R.drawable.tavern);
    }
    // SAWMILL
    else if (upgradeType == 8) {
      build.setIcon(R.drawable.sawmill);
    }

    // Every exit path ends by cancelling the dialog, and Dialog.cancel invokes this listener, so
    // the game paused below resumes after OK, Yes, No or the back button alike.
    build.setOnCancelListener(new OnCancelListener() {
      @Override
      public void onCancel(final DialogInterface dialog) {
        dialog.dismiss();
        GameScene.resumeGame();
      }
    });

    // TEMPLE
    if (upgradeType == 2) {
      build.setTitle("Temple - defence");
    }
    // BARRACKS
    else if (upgradeType == 3) {
      build.setTitle("Barracks - attack");
    }
    // BLACKSMITH
    else if (upgradeType == 4) {
      build.setTitle("Blacksmith - weapons");
    }
    // CHURCH
    else if (upgradeType == 5) {
      build.setTitle("Church - movement speed");
    }
    // MINE
    else if (upgradeType == 6) {
      build.setTitle("Mine - armour");
    }
    // TAVERN
    else if (upgradeType == 7) {
      build.setTitle("Tavern - attack speed");
    }
    // SAWMILL
    else if (upgradeType == 8) {
      build.setTitle("Sawmill - shields");
    }

    // Maxed or unaffordable buildings get only an OK button, so applyUpgrade cannot be reached
    // from those dialogs.
    if (maxTier || !enough) {
      build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int whichButton) {
          if (MainActivity.autoSaveEnabled) {
            SoundEffect effect = SoundBank.clickSound
                .obtain();

            if (effect != null) {
              effect.play(0.7f);
            }
          }

          dialog.cancel();
          dialog.dismiss();

          System.gc();
        }
      });
    } else {
      build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int whichButton) {
          if (MainActivity.autoSaveEnabled) {
            SoundEffect effect = SoundBank.clickSound
                .obtain();

            if (effect != null) {
              effect.play(0.7f);
            }
          }

          // applyUpgrade runs before the dialog is cancelled, so it still sees the selectedSlot
          // and upgradeCost that this call stored; a later tap would overwrite both.
          UpgradeManager.applyUpgrade(true);
          dialog.cancel();
          dialog.dismiss();

          System.gc();
        }
      });

      build.setNegativeButton("No", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int whichButton) {
          if (MainActivity.autoSaveEnabled) {
            SoundEffect effect = SoundBank.clickSound
                .obtain();

            if (effect != null) {
              effect.play(0.7f);
            }
          }

          dialog.cancel();
          dialog.dismiss();

          System.gc();
        }
      });
    }

    // Pause game and show dialog
    GameScene.pauseGame();
    // The game is paused just before the dialog is shown, and the cancel listener is what resumes
    // it.
    build.create().show();

    System.gc();
    return true;
  }

  /**
   * Returns true when the named file exists in the solrirel folder on external storage or can be
   * opened from app-private storage; any failure to open the private copy counts as absent.
   */
  private static boolean fileExists(final String filename,
      final Context context) {
    boolean result = false;

    File path = Environment.getExternalStorageDirectory();
    path = new File(path.getAbsolutePath() + "/solrirel/");
    final File checkFile = new File(path.toString() + "/" + filename);

    // Check for the file on the sdcard
    if (checkFile.exists()) {
      // The private-storage check runs only when the external file is absent.
      result = true;
    } else {
      // Check for the file in phone memory
      try {
        final FileInputStream fIn = context.openFileInput(filename);

        if (fIn != null) {
          result = true;
        }
      } catch (final Exception e) {
      }
    }

    return result;
  }

  /**
   * Clears both bonus sets, rebuilds them from the territory and wave data, then updates which
   * upgrade icons are enabled; the icon step needs initialize to have created the icons first.
   */
  public static void applyUnitUpgrades() {
    int barracksSlot = 0;
    int templeSlot = 0;
    int blacksmithSlot = 0;

    // Every bonus is cleared first so a building that no longer counts for a side stops giving its
    // bonus.
    UpgradeManager.templeDefence0 = 0;
    UpgradeManager.barracksAttack0 = 0;
    UpgradeManager.blacksmithWeapons0 = 0;
    UpgradeManager.armourAndShields0 = 0;
    UpgradeManager.speedBonus0 = false;
    UpgradeManager.attackSpeedBonus0 = false;

    UpgradeManager.templeDefence1 = 0;
    UpgradeManager.barracksAttack1 = 0;
    UpgradeManager.blacksmithWeapons1 = 0;
    UpgradeManager.armourAndShields1 = 0;
    UpgradeManager.speedBonus1 = false;
    UpgradeManager.attackSpeedBonus1 = false;

    // For each wave, an alert state of -1 skips it, 0 credits side 0 and any other value credits
    // side 1, and waveTypes gives the building type using the same 2 to 8 codes as the upgrade
    // methods.
    for (int s = 0; s < LevelBuilder.waveCount; s++) {
      final int buildCheck = TerritoryState.alertState[s];

      if (buildCheck != -1) {
        final int buildingKilled = LevelBuilder.waveTypes[s];

        // Temple, barracks and blacksmith copy the current stat, so several such buildings on one
        // side still give the value once, while church and tavern only switch a flag on.
        if (buildingKilled == 2) {
          // TEMPLE
          if (buildCheck == 0) {
            UpgradeManager.templeDefence0 = UpgradeManager.templeDefence;
          } else {
            UpgradeManager.templeDefence1 = UpgradeManager.templeDefence;
          }
        } else if (buildingKilled == 3) {
          // BARRACKS
          if (buildCheck == 0) {
            UpgradeManager.barracksAttack0 = UpgradeManager.barracksAttack;
          } else {
            UpgradeManager.barracksAttack1 = UpgradeManager.barracksAttack;
          }
        } else if (buildingKilled == 4) {
          // BLACKSMITH
          if (buildCheck == 0) {
            UpgradeManager.blacksmithWeapons0 = UpgradeManager.blacksmithWeapons;
          } else {
            UpgradeManager.blacksmithWeapons1 = UpgradeManager.blacksmithWeapons;
          }
        } else if (buildingKilled == 5) {
          // CHURCH
          if (buildCheck == 0) {
            UpgradeManager.speedBonus0 = true;
          } else {
            UpgradeManager.speedBonus1 = true;
          }
        } else if (buildingKilled == 6) {
          // MINE
          if (buildCheck == 0) {
            // Mine armour and sawmill shields add into one shared total, so side 0 with a mine at
            // 2 and a sawmill at 3 ends with 5, and a second mine on that side adds another 2.
            UpgradeManager.armourAndShields0 = UpgradeManager.armourAndShields0
                + UpgradeManager.mineArmour;
          } else {
            UpgradeManager.armourAndShields1 = UpgradeManager.armourAndShields1
                + UpgradeManager.mineArmour;
          }
        } else if (buildingKilled == 7) {
          // TAVERN
          if (buildCheck == 0) {
            UpgradeManager.attackSpeedBonus0 = true;
          } else {
            UpgradeManager.attackSpeedBonus1 = true;
          }
        } else if (buildingKilled == 8) {
          // SAWMILL
          if (buildCheck == 0) {
            UpgradeManager.armourAndShields0 = UpgradeManager.armourAndShields0
                + UpgradeManager.sawmillShields;
          } else {
            UpgradeManager.armourAndShields1 = UpgradeManager.armourAndShields1
                + UpgradeManager.sawmillShields;
          }
        }
      }
    }

    // The icon update below is done by slot position 6, 7 and 8, not by building type.
    final LinkedSprite slot6Building = (LinkedSprite) LevelBuilder.units.get(6);
    final LinkedSprite slot7Building = (LinkedSprite) LevelBuilder.units.get(7);
    final LinkedSprite slot8Building = (LinkedSprite) LevelBuilder.units.get(8);

    if (slot6Building != null) {
      // While a slot's building is disabled, as many of its icons are disabled as its count says;
      // a count of 0 or above 3 leaves them untouched, and an enabled building turns all three
      // back on.
      if (!slot6Building.enabled) {
        templeSlot = slot6Building.count;

        if (templeSlot == 1) {
          UpgradeManager.slot6Sprite1.enabled = false;
        } else if (templeSlot == 2) {
          UpgradeManager.slot6Sprite1.enabled = false;
          UpgradeManager.slot6Sprite2.enabled = false;
        } else if (templeSlot == 3) {
          UpgradeManager.slot6Sprite1.enabled = false;
          UpgradeManager.slot6Sprite2.enabled = false;
          UpgradeManager.slot6Sprite3.enabled = false;
        }
      } else {
        UpgradeManager.slot6Sprite1.enabled = true;
        UpgradeManager.slot6Sprite2.enabled = true;
        UpgradeManager.slot6Sprite3.enabled = true;
      }
    }

    if (slot7Building != null) {
      if (!slot7Building.enabled) {
        barracksSlot = slot7Building.count;

        if (barracksSlot == 1) {
          UpgradeManager.slot7Sprite1.enabled = false;
        } else if (barracksSlot == 2) {
          UpgradeManager.slot7Sprite1.enabled = false;
          UpgradeManager.slot7Sprite2.enabled = false;
        } else if (barracksSlot == 3) {
          UpgradeManager.slot7Sprite1.enabled = false;
          UpgradeManager.slot7Sprite2.enabled = false;
          UpgradeManager.slot7Sprite3.enabled = false;
        }
      } else {
        UpgradeManager.slot7Sprite1.enabled = true;
        UpgradeManager.slot7Sprite2.enabled = true;
        UpgradeManager.slot7Sprite3.enabled = true;
      }
    }

    if (slot8Building != null) {
      if (!slot8Building.enabled) {
        blacksmithSlot = slot8Building.count;

        if (blacksmithSlot == 1) {
          UpgradeManager.slot8Sprite1.enabled = false;
        } else if (blacksmithSlot == 2) {
          UpgradeManager.slot8Sprite1.enabled = false;
          UpgradeManager.slot8Sprite2.enabled = false;
        } else if (blacksmithSlot == 3) {
          UpgradeManager.slot8Sprite1.enabled = false;
          UpgradeManager.slot8Sprite2.enabled = false;
          UpgradeManager.slot8Sprite3.enabled = false;
        }
      } else {
        UpgradeManager.slot8Sprite1.enabled = true;
        UpgradeManager.slot8Sprite2.enabled = true;
        UpgradeManager.slot8Sprite3.enabled = true;
      }
    }
  }

  /**
   * Requests achievement 21 each time it is called while all five bonus flags equal 1.
   */
  public static void checkBonusFlags() {
    if (UpgradeManager.bonusFlag0 == 1 && UpgradeManager.bonusFlag1 == 1
        && UpgradeManager.bonusFlag2 == 1 && UpgradeManager.bonusFlag3 == 1
        && UpgradeManager.bonusFlag4 == 1) {
      MainActivity.requestAchievement(21);
    }
  }

  /**
   * Marks the current variantB value from 0 to 3 as seen, other values mark nothing, and
   * achievement 22 is requested on every call once all four are seen.
   */
  public static void checkAchievementY() {
    if (MainActivity.variantB == 0) {
      UpgradeManager.achievementY0 = 1;
    } else if (MainActivity.variantB == 1) {
      UpgradeManager.achievementY1 = 1;
    } else if (MainActivity.variantB == 2) {
      UpgradeManager.achievementY2 = 1;
    } else if (MainActivity.variantB == 3) {
      UpgradeManager.achievementY3 = 1;
    }

    if (UpgradeManager.achievementY0 == 1
        && UpgradeManager.achievementY1 == 1
        && UpgradeManager.achievementY2 == 1
        && UpgradeManager.achievementY3 == 1) {
      MainActivity.requestAchievement(22);
    }
  }

  /**
   * Same as checkAchievementY but for variantA, unlocking achievement 25 once all four values have
   * been seen.
   */
  public static void checkAchievementX() {
    if (MainActivity.variantA == 0) {
      UpgradeManager.achievementX0 = 1;
    } else if (MainActivity.variantA == 1) {
      UpgradeManager.achievementX1 = 1;
    } else if (MainActivity.variantA == 2) {
      UpgradeManager.achievementX2 = 1;
    } else if (MainActivity.variantA == 3) {
      UpgradeManager.achievementX3 = 1;
    }

    if (UpgradeManager.achievementX0 == 1
        && UpgradeManager.achievementX1 == 1
        && UpgradeManager.achievementX2 == 1
        && UpgradeManager.achievementX3 == 1) {
      MainActivity.requestAchievement(25);
    }
  }

  /**
   * Writes the achievement flags, releases each icon that exists and nulls its reference, then
   * writes the flags again; the null checks let this run safely twice or before initialize.
   */
  public static void releaseSprites() {
    UpgradeManager.saveProgress();

    if (UpgradeManager.slot6Sprite1 != null) {
      UpgradeManager.slot6Sprite1.release();
      UpgradeManager.slot6Sprite1 = null;
    }

    if (UpgradeManager.slot6Sprite2 != null) {
      UpgradeManager.slot6Sprite2.release();
      UpgradeManager.slot6Sprite2 = null;
    }

    if (UpgradeManager.slot6Sprite3 != null) {
      UpgradeManager.slot6Sprite3.release();
      UpgradeManager.slot6Sprite3 = null;
    }

    if (UpgradeManager.slot7Sprite1 != null) {
      UpgradeManager.slot7Sprite1.release();
      UpgradeManager.slot7Sprite1 = null;
    }

    if (UpgradeManager.slot7Sprite2 != null) {
      UpgradeManager.slot7Sprite2.release();
      UpgradeManager.slot7Sprite2 = null;
    }

    if (UpgradeManager.slot7Sprite3 != null) {
      UpgradeManager.slot7Sprite3.release();
      UpgradeManager.slot7Sprite3 = null;
    }

    if (UpgradeManager.slot8Sprite1 != null) {
      UpgradeManager.slot8Sprite1.release();
      UpgradeManager.slot8Sprite1 = null;
    }

    if (UpgradeManager.slot8Sprite2 != null) {
      UpgradeManager.slot8Sprite2.release();
      UpgradeManager.slot8Sprite2 = null;
    }

    if (UpgradeManager.slot8Sprite3 != null) {
      UpgradeManager.slot8Sprite3.release();
      UpgradeManager.slot8Sprite3 = null;
    }

    if (UpgradeManager.slot0Sprite1 != null) {
      UpgradeManager.slot0Sprite1.release();
      UpgradeManager.slot0Sprite1 = null;
    }

    if (UpgradeManager.slot0Sprite2 != null) {
      UpgradeManager.slot0Sprite2.release();
      UpgradeManager.slot0Sprite2 = null;
    }

    UpgradeManager.saveProgress();

    System.gc();
  }

  /**
   * Sums the counters at 500 points each, takes 250 off for each discount, takes off a penalty
   * from unit 0's duration and adds a bonus from unit 3's, then takes 500 off for each penalty
   * unit; it stores the result in scoreTotal and returns it.
   */
  public static int computeScore() {
    int total = 0;

    total = total + (UpgradeManager.tierOneCount * 500);
    total = total + (UpgradeManager.tierTwoCount * 500);
    // The total is floored at zero after each discount, so a large discount cannot cancel points
    // added later; with one count of 500 and three discounts of 250, the total drops to 0 rather
    // than to -250.
    total = total - (UpgradeManager.tierOneDiscount * 250);

    if (total < 0) {
      total = 0;
    }

    total = total - (UpgradeManager.tierTwoDiscount * 250);

    if (total < 0) {
      total = 0;
    }

    total = total + (UpgradeManager.tierThreeCount * 500);
    total = total + (UpgradeManager.tierFourCount * 500);
    total = total - (UpgradeManager.tierThreeDiscount * 250);

    if (total < 0) {
      total = 0;
    }

    total = total - (UpgradeManager.tierFourDiscount * 250);

    if (total < 0) {
      total = 0;
    }

    // tierSixCount does not enter this sum.
    total = total + (UpgradeManager.tierFiveCount * 500);
    total = total + (UpgradeManager.tierSevenCount * 500);
    total = total + (UpgradeManager.tierEightCount * 500);
    total = total + (UpgradeManager.tierNineCount * 500);
    total = total + (UpgradeManager.tierTenCount * 500);
    total = total + (UpgradeManager.tierElevenCount * 500);
    total = total + (UpgradeManager.tierTwelveCount * 500);

    final LinkedSprite template = (LinkedSprite) LevelBuilder.units.get(0);
    UpgradeManager.keepHealth0 = template.duration;
    // The shortfall of unit 0's duration below 660 costs up to 10000 points in proportion; a
    // duration of 330 costs 5000, and a duration above 660 adds points.
    total = total
        - (int) ((660 - template.duration) / (660F) * (10000F));

    if (total < 0) {
      total = 0;
    }

    final LinkedSprite barracks = (LinkedSprite) LevelBuilder.units.get(3);
    UpgradeManager.keepHealth3 = barracks.duration;
    // Unit 3's shortfall below 660 adds the same proportion, so a duration of 165 adds 7500; this
    // result is not floored until after the penalty units are taken off.
    total = total
        + (int) ((660 - barracks.duration) / (660F) * (10000F));
    total = total - (UpgradeManager.penaltyUnits * 500);

    if (total < 0) {
      total = 0;
    }

    UpgradeManager.scoreTotal = total;
    return total;
  }

  /**
   * Reads the seventeen score values from whichever save reader LevelBuilder has open, only when a
   * saved game is loading and the stage is above 6; the read order sets the file layout, and any
   * read error is swallowed, keeping the fields read so far.
   */
  public static void loadProgress() {
    if (MainActivity.loadSavedGame && MainActivity.stage > 6) {
      // The buffered reader is used when present, and the plain stream reader only when it is
      // null.
      if (LevelBuilder.saveBufferedReader != null) {
        try {
          // Each value is one character, so a count round-trips only while it stays within 0 to
          // 65535, and the end of the stream leaves -1.
          UpgradeManager.tierOneCount = LevelBuilder.saveBufferedReader
              .read();
          UpgradeManager.tierTwoCount = LevelBuilder.saveBufferedReader
              .read();
          UpgradeManager.tierOneDiscount = LevelBuilder.saveBufferedReader
              .read();
          UpgradeManager.tierTwoDiscount = LevelBuilder.saveBufferedReader
              .read();
          UpgradeManager.tierThreeCount = LevelBuilder.saveBufferedReader
              .read();
          UpgradeManager.tierFourCount = LevelBuilder.saveBufferedReader
              .read();
          UpgradeManager.tierThreeDiscount = LevelBuilder.saveBufferedReader
              .read();
          UpgradeManager.tierFourDiscount = LevelBuilder.saveBufferedReader
              .read();
          UpgradeManager.tierFiveCount = LevelBuilder.saveBufferedReader
              .read();
          UpgradeManager.tierSixCount = LevelBuilder.saveBufferedReader
              .read();
          UpgradeManager.tierSevenCount = LevelBuilder.saveBufferedReader
              .read();
          UpgradeManager.tierEightCount = LevelBuilder.saveBufferedReader
              .read();
          UpgradeManager.tierNineCount = LevelBuilder.saveBufferedReader
              .read();
          UpgradeManager.tierTenCount = LevelBuilder.saveBufferedReader
              .read();
          UpgradeManager.tierElevenCount = LevelBuilder.saveBufferedReader
              .read();
          UpgradeManager.tierTwelveCount = LevelBuilder.saveBufferedReader
              .read();

          UpgradeManager.penaltyUnits = LevelBuilder.saveBufferedReader
              .read();
        } catch (final Exception e) {

        }
      } else if (LevelBuilder.saveStreamReader != null) {
        try {
          UpgradeManager.tierOneCount = LevelBuilder.saveStreamReader.read();
          UpgradeManager.tierTwoCount = LevelBuilder.saveStreamReader.read();
          UpgradeManager.tierOneDiscount = LevelBuilder.saveStreamReader.read();
          UpgradeManager.tierTwoDiscount = LevelBuilder.saveStreamReader.read();
          UpgradeManager.tierThreeCount = LevelBuilder.saveStreamReader.read();
          UpgradeManager.tierFourCount = LevelBuilder.saveStreamReader.read();
          UpgradeManager.tierThreeDiscount = LevelBuilder.saveStreamReader
              .read();
          UpgradeManager.tierFourDiscount = LevelBuilder.saveStreamReader
              .read();
          UpgradeManager.tierFiveCount = LevelBuilder.saveStreamReader.read();
          UpgradeManager.tierSixCount = LevelBuilder.saveStreamReader.read();
          UpgradeManager.tierSevenCount = LevelBuilder.saveStreamReader.read();
          UpgradeManager.tierEightCount = LevelBuilder.saveStreamReader.read();
          UpgradeManager.tierNineCount = LevelBuilder.saveStreamReader.read();
          UpgradeManager.tierTenCount = LevelBuilder.saveStreamReader.read();
          UpgradeManager.tierElevenCount = LevelBuilder.saveStreamReader
              .read();
          UpgradeManager.tierTwelveCount = LevelBuilder.saveStreamReader
              .read();

          UpgradeManager.penaltyUnits = LevelBuilder.saveStreamReader.read();
        } catch (final Exception e) {

        }
      }
    }
  }

  /**
   * Runs only under the same front-end flag and network check as the read in initialize, and
   * writes the fifteen values in the exact order initialize reads them back.
   */
  private static void saveProgress() {
    if (FrontEnd.openFeintEnabled && Network.getInstance().isAvailable()) {
      final Context c = GameScene.activity.getBaseContext();

      try {
        // The external copy is tried first; any exception in this block, such as missing or
        // unwritable storage, moves the write to app-private storage.
        File path = Environment.getExternalStorageDirectory();
        path = new File(path.getAbsolutePath() + "/solrirel/");

        // Creates the solrirel folder when it does not exist yet, so the FileWriter below can open
        // the file inside it.
        if (!path.exists()) {
          path.mkdirs();
          path.createNewFile();
        }

        final FileWriter write = new FileWriter(path.toString() + "/"
            + "openfeint.dat");
        final BufferedWriter write2 = new BufferedWriter(write);

        // Writer.write(int) stores only the low 16 bits as one character, which matches the single
        // read() used for each value when loading.
        write2.write(UpgradeManager.saveByte0);
        write2.write(UpgradeManager.saveByte1);

        write2.write(UpgradeManager.achievementX0);
        write2.write(UpgradeManager.achievementX1);
        write2.write(UpgradeManager.achievementX2);
        write2.write(UpgradeManager.achievementX3);

        write2.write(UpgradeManager.achievementY0);
        write2.write(UpgradeManager.achievementY1);
        write2.write(UpgradeManager.achievementY2);
        write2.write(UpgradeManager.achievementY3);

        write2.write(UpgradeManager.bonusFlag0);
        write2.write(UpgradeManager.bonusFlag1);
        write2.write(UpgradeManager.bonusFlag2);
        write2.write(UpgradeManager.bonusFlag3);
        write2.write(UpgradeManager.bonusFlag4);

        // Flushing before closing pushes the buffered characters out to the file.
        write2.flush();
        write2.close();
        write.close();
      } catch (final Exception e) {
        // The private copy is written in MODE_PRIVATE, which replaces any older contents, and any
        // failure here is swallowed, leaving the flags unsaved.
        try {
          final FileOutputStream fOut = c.openFileOutput("openfeint.dat",
              Context.MODE_PRIVATE);
          final OutputStreamWriter writer = new OutputStreamWriter(fOut);

          writer.write(UpgradeManager.saveByte0);
          writer.write(UpgradeManager.saveByte1);

          writer.write(UpgradeManager.achievementX0);
          writer.write(UpgradeManager.achievementX1);
          writer.write(UpgradeManager.achievementX2);
          writer.write(UpgradeManager.achievementX3);

          writer.write(UpgradeManager.achievementY0);
          writer.write(UpgradeManager.achievementY1);
          writer.write(UpgradeManager.achievementY2);
          writer.write(UpgradeManager.achievementY3);

          writer.write(UpgradeManager.bonusFlag0);
          writer.write(UpgradeManager.bonusFlag1);
          writer.write(UpgradeManager.bonusFlag2);
          writer.write(UpgradeManager.bonusFlag3);
          writer.write(UpgradeManager.bonusFlag4);

          writer.flush();
          // Syncing the file descriptor asks the system to push the data to the device before the
          // stream is closed.
          fOut.getFD().sync();
          fOut.close();
        } catch (Exception e2) {
        }
      }

      System.gc();
    }
  }
}
