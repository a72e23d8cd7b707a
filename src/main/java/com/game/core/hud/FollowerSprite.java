package com.game.core.hud;

import com.android.storm.Engine;
import com.bravotix.sprites.CellSprite;
import com.stickycoding.rokon.n;

/**
 * 
 *Class:	FollowerSprite
 *
 * Desc:  GAME - CellSprite implementation which "follows" (duplicates position/animation of)
 * the CellSprite passed into the constructor.		
 *
 */

//**********************************************************************************//
public final class FollowerSprite extends CellSprite {

//****************************** Members *******************************************//
	
	CellSprite parent = null; // The CellSprite we're following
		
	public boolean centered = true;
	
	public float baseX = 0;  // Original width
	public float baseY = 0;  // Original height
	
	public float scaledWidth = 0;
	public float scaledHeight = 0;
	
	public float scale = 0;

//***************************** Constructor *****************************************//
	
	public FollowerSprite(CellSprite cell, n texture) { // Constructor
		
		super(cell.posX, cell.posY, (int)cell.getWidth(), (int)cell.getHeight());		
		
		this.scaledWidth = cell.getWidth();
		this.scaledHeight = cell.getHeight();
		this.baseX = this.scaledWidth;
		this.baseY = this.scaledHeight;
		this.scale = cell.layer;
		
		// The size is base × layer ÷ scaleFactor, so a width of 98 with layer 2 and scaleFactor 49
		// gives 4. SpriteManager.setScaleFactor repeats this formula, so change both together.
		// With a scaleFactor of 0, the float division gives infinite sizes.
		this.scaledWidth *= this.scale;
		this.scaledHeight *= this.scale;
		this.scaledWidth /= SpriteManager.scaleFactor;
		this.scaledHeight /= SpriteManager.scaleFactor;
		c(this.scaledWidth);
		d(this.scaledHeight);
		
		this.parent = cell; // Set the CellSprite the instance will "follow"
		this.bz = this.parent.speed; // Sync animation speed
		
	}

//*************************************** Methods **************************************************///
	
	@Override
	public final void c() { // Position the sprite relative to the followed one
		
		// SpriteManager.dispose nulls parent, after which this method does nothing.
		if (this.parent != null) {
			
			// Only the parent's position is divided by scaleFactor. posX 490 at scaleFactor 49
			// gives xPos = bG + 685 + 10.
			float xPos = (Engine.window.bG + SpriteManager.referenceWidth) + (parent.posX) / SpriteManager.scaleFactor;
			float yPos = (Engine.window.bH + SpriteManager.referenceHeight) + (parent.posY) / SpriteManager.scaleFactor;
			
			if (this.centered) {
				xPos -= this.scaledWidth / 4;
				yPos -= this.scaledHeight / 4;
			}
			
			a(xPos, yPos);
			
		}
		
	}
	
}
