/*
 * Holds a mutable 2D float vector; normalize scales it in place to unit length, so (3, 4) becomes
 * (0.6, 0.8), and returns the same instance for chaining.
 */
package com.game.core.geometry;

public class Vector2 {
   private static final Vector2 ZERO = new Vector2();
   public float vectorX;
   public float vectorY;

   public Vector2() {
   }

   public Vector2(float x, float y) {
      this.vectorX = x;
      this.vectorY = y;
   }

   public final Vector2 normalize() {
      float length = (float)Math.sqrt((double)(this.vectorX * this.vectorX + this.vectorY * this.vectorY));
      // A zero vector is left unchanged instead of dividing by zero.
      if(length != 0.0F) {
         this.vectorX /= length;
         this.vectorY /= length;
      }

      return this;
   }

   @Override
   public String toString() {
      return "[" + this.vectorX + ":" + this.vectorY + "]";
   }
}
