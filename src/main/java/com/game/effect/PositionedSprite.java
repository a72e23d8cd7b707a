package com.game.effect;

import com.android.storm.GameScene;

/**
 * Extends a basic sprite to keep a fixed offset from the scrolled window.
 */
public final class PositionedSprite extends com.game.sprite.ControlSprite {
	
	/**
	 * Offset from the window's position.
	 */	
	public int posX = 0;
	public int posY = 0;
	
	public PositionedSprite (int xPosition, int yPosition,
							 int atlasWidth, int atlasHeight) {
		super(atlasWidth, atlasHeight);
		posX = xPosition;
		posY = yPosition;		
		// The offset is applied at once, so the sprite is placed before the first scroll update.
		a(posX, posY);
		setGridPosition(-1, -1);
	}
	
	/**
	 * Store a new offset; it is applied on the next update.
	 * @param x - The desired horizontal offset
	 * @param y - The desired vertical offset
	 */
	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}
	
	/**
	 * Shift this sprite's position to match the current scroll
	 */
	@Override
	public final void c() {
		// The position is window plus offset. A window at (100, 40) with offset (60, 15) gives
		// (160, 55).
		a(GameScene.window.bI + posX, 
				  GameScene.window.bJ + posY);
		
		if (A > 0) {			
			B[0].a(this);
		}
	}
}
