/*
 * Keeps a fixed pool of 24 heal-effect sprites on layer 6 that are reused instead of allocated per
 * effect. All state is static and shared, so the constructor must store the engine before init
 * builds and hides the sprites. handleChange claims the first free slot and plays a one-shot
 * animation there, update advances running animations and frees their slots, and release drops
 * every sprite and the engine.
 */
package com.game.core.effects;

import com.android.storm.Engine;
import com.android.storm.GameTextures;
import com.bravotix.sprites.CellSprite;

public final class FlashPool {
   private static int poolSize;
   private static boolean[] active;
   private static Engine game = null;
   private static CellSprite[] sprites = new CellSprite[24];

   static {
      int size = sprites.length;
      active = new boolean[size];
      poolSize = size;
   }

   public FlashPool(Engine engine) {
      game = engine;
   }

   public static void init() {
      for(int slot = 0; slot < poolSize; ++slot) {
         sprites[slot] = new CellSprite(0.0F, 0.0F, 42, 42);
         sprites[slot].setColor(1.0F, 1.0F, 1.0F, 1.0F);
         sprites[slot].a(GameTextures.healEffect);
         game.addToLayer(6, sprites[slot]);
         sprites[slot].hide();
         active[slot] = false;
      }

   }

   /**
    * If all 24 slots are busy, the request is silently dropped.
    */
   public static void handleChange(float x, float y) {
      for(int slot = 0; slot < poolSize; ++slot) {
         if(!active[slot]) {
            // Subtracting 32 centres the 64-by-64 sprite on (x, y): a point at (100, 100) puts the
            // corner at (68, 68).
            sprites[slot].posX = x - 32.0F;
            sprites[slot].posY = y - 32.0F;
            sprites[slot].c(64.0F);
            sprites[slot].d(64.0F);
            sprites[slot].animate(5, 200L, false);
            sprites[slot].bC = false;
            active[slot] = true;
            return;
         }
      }

   }

   public static void update() {
      for(int slot = 0; slot < poolSize; ++slot) {
         if(active[slot]) {
            sprites[slot].updateAnimation();
            // Once dirty is false the animation is over and the slot returns to the pool.
            if(!sprites[slot].dirty) {
               sprites[slot].bC = true;
               active[slot] = false;
            }
         }
      }

   }

   /**
    * After this, init needs the constructor to run again, since it uses the stored engine.
    */
   public static void release() {
      for(int slot = 0; slot < poolSize; ++slot) {
         if(sprites[slot] != null) {
            sprites[slot].o();
            sprites[slot] = null;
         }
      }

      game = null;
      System.gc();
   }
}
