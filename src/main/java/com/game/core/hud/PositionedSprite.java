package com.game.core.hud;

import com.android.storm.Engine;
import com.bravotix.sprites.CellSprite;

/**
 * 
 *Class:	PositionedSprite
 *
 * Desc:  Sprite kept at a fixed screen position: on each update it is placed at
 * the camera position plus its own x/y offset, regardless of camera movement.
 *
 */

//***************************************************************************//
public final class PositionedSprite extends CellSprite {
	
//**************************** Members ********************************//
	
	public int x = 0;
	public int y = 0;
	
//**************************** Constructor ********************************//
	
	public PositionedSprite(int x, int y, int width, int height) {
		super(width, height);
		this.x = x;
		this.y = y;
		this.a((float) this.x, (float) this.y);
		this.a(-1, -1);
	}
	
	/**
	 * This only stores the offset; the sprite moves on the next c() call.
	 */
	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public final void c() {
		// This runs again on every call, so x and y act as offsets from Engine.window.bG/bH rather
		// than fixed coordinates.
		this.a(Engine.window.bG + x, Engine.window.bH + y);
		if (A > 0) {
			B[0].a(this);
		}
	}

}
