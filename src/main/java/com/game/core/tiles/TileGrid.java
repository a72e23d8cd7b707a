/*
 * Builds a grid of tiles sharing one texture over a 5120-unit square, then on each draw call e()
 * only on tiles whose span meets an 800 by 480 window offset by Engine.viewX and viewY. Both
 * methods walk columns then rows with the same bounds, so the list order matches grid positions.
 */
package com.game.core.tiles;

import com.android.storm.Engine;
import com.stickycoding.rokon.a;
import com.stickycoding.rokon.ah;
import com.stickycoding.rokon.n;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public final class TileGrid extends a {
   private float screenWidth;
   private float screenHeight;
   private float sectionWidth = 0.0F;
   private float sectionHeight = 0.0F;
   private int tileCols;
   private int tileRows;
   public ArrayList sprites = new ArrayList();

   public TileGrid(n texture) {
      float tileWidth = texture.f();
      float tileHeight = texture.g();
      // The +1 adds an extra column or row; with a 64-wide texture, 5120/64+1 = 81, so columns 0
      // to 80.
      float columns = 5120.0F / tileWidth + 1.0F;
      float rows = 5120.0F / tileHeight + 1.0F;
      this.sectionWidth = tileWidth;
      this.sectionHeight = tileHeight;
      int col = 0;

      while((float)col < columns) {
         int row = 0;

         while((float)row < rows) {
            // Each step is one unit less than the tile size, so neighbours overlap by one unit,
            // e.g. x = 0, 63, 126 for width 64.
            ah tile = new ah((tileWidth - 1.0F) * (float)col, (float)row * (tileHeight - 1.0F), tileWidth, tileHeight, texture);
            this.sprites.add(tile);
            ++row;
         }

         ++col;
      }

      this.screenWidth = 800.0F;
      this.screenHeight = 480.0F;
      // These are truncated to int and reused by the draw method to recompute tile positions.
      this.tileCols = (int)tileWidth;
      this.tileRows = (int)tileHeight;
   }

   // Draws only the tiles that overlap the visible area around the camera.
   @Override
   public final void a(GL10 gl) {
      float cameraX = Engine.viewX;
      float cameraY = Engine.viewY;
      float columns = 5120.0F / this.sectionWidth;
      float rows = 5120.0F / this.sectionHeight;
      // These limits must equal the constructor's or tileIndex would point at the wrong sprite.
      float columnLimit = columns + 1.0F;
      float rowLimit = rows + 1.0F;
      int tileIndex = 0;

      for(int col = 0; (float)col < columnLimit; ++col) {
         int tileX = (this.tileCols - 1) * col;
         int row = 0;

         while((float)row < rowLimit) {
            int tileY = (this.tileRows - 1) * row;
            // Either clause counts a tile whose right end passes the left edge; cameraX 100, tileX
            // 63, width 64 gives 127 > 100 and 63 < 900, so it is visible.
            boolean visibleX = tileX > cameraX && tileX < this.screenWidth + cameraX || this.tileCols + tileX > cameraX && tileX < this.screenWidth + cameraX;
            if(visibleX) {
               boolean visibleY = tileY > cameraY && tileY < this.screenHeight + cameraY || this.tileRows + tileY > cameraY && tileY < this.screenHeight + cameraY;
               if(visibleY) {
                  ((ah)this.sprites.get(tileIndex)).e();
               }
            }

            ++row;
            // Advances for skipped tiles too, keeping the index aligned with the list.
            ++tileIndex;
         }
      }

   }
}
