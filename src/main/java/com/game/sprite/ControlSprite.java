package com.game.sprite;

import com.game.effect.TrackingSprite;
import com.stickycoding.rokon.r;

public class ControlSprite extends r {
    public boolean visible = true;

    // Current ControlSprite grid position   
    public int gridX = -1;
    /**
     * -1 means no grid position has been set yet via setGridPosition.
     */
    public int gridY = -1;

    // ControlSprite interaction is locked
    public boolean locked = false;

    public float delay = -1;

    // ControlSprite has been pressed
    public boolean pressed = false;

    // Current Control Sprite State
    public int state = 0;

    public float scaleX = 1, scaleY = 1, angle = 1;

    // Layer to draw sprite in
    public int layer = 1;

    // Intensity used to dim a ControlSprite
    public float dimAlpha = 0.7f;

    // Tracking effect for ControlSprite
    public TrackingSprite effect = null;

    /**
     * Create a control sprite of a given size and screen position
     * 
     * @param pPositionX
     * @param pPositionY
     * @param pWidth
     * @param pHeight
     */
    public ControlSprite(float pPositionX, float pPositionY, int pWidth, int pHeight) {
        super(pPositionX, pPositionY, pWidth, pHeight);
    }

    /**
     * Create a control sprite of a given size
     * 
     * @param pWidth
     * @param pHeight
     */
    public ControlSprite(int pWidth, int pHeight) {
        // Places the sprite at 0,0.
        super(0.0f, 0.0f, pWidth, pHeight);
    }

    /**
     * Set the current sprite / GridScreen position
     * 
     * @param pX
     * @param pY
     */
    public final void setGridPosition(int pX, int pY) {
        gridX = pX;
        gridY = pY;
    }

    @Override
    public void c()
    {
    	// While hidden, the base c() is skipped entirely.
    	if (visible)
    	{
    		super.c();
    	}
    }
    
    /**
     * Make the sprite visible and clear bE
     */
    public final void enable() {
        visible = true;
        // enable and disable keep visible and bE opposite. Assigning either field directly breaks
        // that pairing.
        bE = false;
    }

    /**
     * Hide the sprite and set bE
     */
    public final void disable() {
        visible = false;
        bE = true;
    }
}
