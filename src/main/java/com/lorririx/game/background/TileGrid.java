/*
 * Builds a grid of tiles from one texture covering about 5120 by 5120 units, then on each a(gl)
 * call invokes e() only on tiles overlapping an 800 by 480 window offset by GameScene.scrollX and
 * scrollY. The per-frame loop finds tiles by a running index, so it must walk the grid in the
 * constructor's column-then-row order.
 */
package com.lorririx.game.background;

import com.android.storm.GameScene;
import com.stickycoding.rokon.a;
import com.stickycoding.rokon.ah;
import com.stickycoding.rokon.n;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public final class TileGrid extends a {

	private float textureWidth = 0.0f;
	private float textureHeight = 0.0f;
	public ArrayList tiles = new ArrayList();
	private float viewWidth;
	private float viewHeight;
	private int intTextureWidth;
	private int intTextureHeight;

	public TileGrid(n texture) {
		float width = texture.f();
		float height = texture.g();
		
		// The added one extends coverage past 5120; width 100 gives 52.2, so x runs 0 to 52,
		// making 53 columns.
		float columns = (5120 / width) + 1;
		float rows = (5120 / height) + 1;

		textureWidth = width;
		textureHeight = height;
		
		//Create the grid
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				// Stepping by size minus one makes neighbouring tiles overlap by one unit.
				float left = (x * (width-1));
				float top = (y * (height-1));

				//Create the tile
				ah tile = new ah(left, top, width, height,
						texture);
				tiles.add(tile);
			}

		}
		
		viewWidth = 800;
		viewHeight = 480;
		
		intTextureWidth = (int)width;
		intTextureHeight = (int)height;

	}

	@Override
	public final void a(GL10 gl) {
		
		float x = GameScene.scrollX;
		float y = GameScene.scrollY;
		
		// This is the same formula and loop order as the constructor, so each index matches its
		// tile's list position.
		float columns = (5120 / textureWidth) + 1;
		float rows = (5120 / textureHeight) + 1;
		
		int asdf = 0;
		
		for(int i = 0; i < columns; i++)
		{
			int border = (int)(i * (intTextureWidth - 1));
			
			for(int j = 0; j < rows; j++)
			{
				int borderTop = (int)(j * (intTextureHeight - 1));
				
				// Only tiles overlapping the visible area are drawn
				boolean drawThis = false;
				drawThis = ((border > x && border < (x + viewWidth)));
				// This tests overlap of the span from border to border plus width, which covers
				// the case on the line above; with x 100 and width 64, column 1 at 63 passes since
				// 127 exceeds 100.
				drawThis = drawThis || (intTextureWidth+ border > x && border < (x + viewWidth));
				
				if(drawThis)
				{
					boolean drawThisY = false;
					
					drawThisY = (borderTop > y && borderTop < (y + viewHeight));
					drawThisY = drawThisY || intTextureHeight + borderTop > y  && borderTop < (y + viewHeight);
					
					if(drawThisY)
					{
						((ah)tiles.get(asdf)).e();
					}
				}
				// The index advances for skipped tiles too, keeping it aligned with list order.
				asdf++;
			}
		}
	}
}
