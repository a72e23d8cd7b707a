/*
 * Sets the starting gold of player and enemy from unit counts, a difficulty bonus and one
 * wave-type bonus, then lets saved values replace both; collectGarbage only requests a JVM
 * collection.
 */
package com.game.core.bounds;

import com.android.storm.MainActivity;

public final class ScreenBounds {
   public static int playerGold = 0;
   public static int enemyGold = 0;

   public static void setStartingGold() {
      playerGold = com.lorririx.game.army.ArmyManager.soldierCount * 3;
      enemyGold = com.lorririx.game.army.ArmyManager.clericCount * 3;
      // With 10 soldiers, player gold becomes 10*3+4 = 34.
      playerGold += 4;
      enemyGold += 4;
      // A difficulty other than 0, 1 or 2 adds no bonus.
      if(MainActivity.difficulty == 0) {
         enemyGold += 800;
      } else if(MainActivity.difficulty == 1) {
         enemyGold += 1200;
      } else if(MainActivity.difficulty == 2) {
         enemyGold += 1600;
      }

      if(com.grid.model.MapGenerator.waveTypes[3] == 12) {
         enemyGold += 300;
      }

      // Saved values replace everything computed above.
      if(MainActivity.hasSavedGame) {
         playerGold = com.grid.model.MapGenerator.savedPlayerGold;
         enemyGold = com.grid.model.MapGenerator.savedEnemyGold;
      }

   }

   public static void collectGarbage() {
      System.gc();
   }
}
