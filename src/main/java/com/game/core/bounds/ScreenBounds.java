package com.game.core.bounds;

import com.android.storm.MainActivity;

public final class ScreenBounds {
   public static int maxX = 0;
   public static int maxY = 0;

   public static void computeBounds() {
      maxX = com.lorririx.game.army.ArmyManager.soldierCount * 3;
      maxY = com.lorririx.game.army.ArmyManager.clericCount * 3;
      maxX += 4;
      maxY += 4;
      if(MainActivity.difficulty == 0) {
         maxY += 800;
      } else if(MainActivity.difficulty == 1) {
         maxY += 1200;
      } else if(MainActivity.difficulty == 2) {
         maxY += 1600;
      }

      if(com.grid.model.MapGenerator.waveTypes[3] == 12) {
         maxY += 300;
      }

      if(MainActivity.hasSavedGame) {
         maxX = com.grid.model.MapGenerator.savedLives;
         maxY = com.grid.model.MapGenerator.savedGold;
      }

   }

   public static void collectGarbage() {
      System.gc();
   }
}
