package com.game.core.effects;

import com.android.storm.Engine;
import com.android.storm.GameTextures;
import com.bravotix.sprites.CellSprite;

public final class SplatPool {
   private static CellSprite[] sprites = new CellSprite[24];
   private static boolean[] active;
   private static int poolSize;
   private static Engine game = null;

   static {
      int size = sprites.length;
      active = new boolean[size];
      poolSize = size;
   }

   public SplatPool(Engine engine) {
      game = engine;
   }

   public static void init() {
      for(int slot = 0; slot < poolSize; ++slot) {
         sprites[slot] = new CellSprite(0.0F, 0.0F, 42, 42);
         sprites[slot].setColor(1.0F, 0.8F, 0.8F, 1.0F);
         sprites[slot].setTexture(GameTextures.bloodEffect);
         game.addToLayer(6, sprites[slot]);
         sprites[slot].hide();
         active[slot] = false;
      }

   }

   public static void spawn(float x, float y) {
      for(int slot = 0; slot < poolSize; ++slot) {
         if(!active[slot]) {
            sprites[slot].vectorX = x - 32.0F;
            sprites[slot].vectorY = y - 32.0F;
            sprites[slot].setWidth(64.0F);
            sprites[slot].setHeight(64.0F);
            sprites[slot].animate(5, 100L, false);
            sprites[slot].hidden = false;
            active[slot] = true;
            return;
         }
      }

   }

   public static void update() {
      for(int slot = 0; slot < poolSize; ++slot) {
         if(active[slot]) {
            sprites[slot].updateAnimation();
            if(!sprites[slot].animating) {
               sprites[slot].hidden = true;
               active[slot] = false;
            }
         }
      }

   }

   public static void release() {
      for(int slot = 0; slot < poolSize; ++slot) {
         if(sprites[slot] != null) {
            sprites[slot].remove();
            sprites[slot] = null;
         }
      }

      game = null;
      System.gc();
   }
}
