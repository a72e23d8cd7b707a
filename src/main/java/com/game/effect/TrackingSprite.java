package com.game.effect;

import com.android.storm.GameScene;
import com.stickycoding.rokon.n;

/**
 * Effect sprite that mirrors an existing sprite. It keeps a reference to
 * its target and follows it relative to the scrolled window, scaled by the
 * current zoom.
 */
public final class TrackingSprite extends com.game.sprite.ControlSprite {
		    
    /**
     * The sprite this effect follows.
     */
    com.game.sprite.ControlSprite target = null;
    
    /**
     * If true this sprite is shifted up and left by a quarter of its size,
     * otherwise it is anchored in the upper left corner.
     */
    public boolean centered = true;
    
    public float baseWidth = 0;
    public float baseHeight = 0;
    public float width = 0;
    public float height = 0;
    public float scale = 0;

    /**
     * Build a new effect for an existing sprite
     */
    public TrackingSprite(com.game.sprite.ControlSprite sprite, n image) {
                
        // Size is source size × layer ÷ zoom, so 98 wide at layer 1 and zoom 49 gives 2. The base
        // size is kept so setZoom can recompute it.
        super(sprite.bI, sprite.bJ, (int) sprite.h(), (int) sprite.i());
        
        width = sprite.h();
        height = sprite.i();
        
        baseWidth = width;
        baseHeight = height;
        scale = sprite.layer;
               
        width *= sprite.layer;
        height *= sprite.layer;                    
        
        width /= EffectManager.zoom;
        height /= EffectManager.zoom;
        
        c(width);
        d(height);                        
                
        target = sprite;        
        
        bB = target.dimAlpha;
    }
            
    /**
     * Update this sprite, dependent on where the map is currently scrolled.
     */
    @Override
    public final void c() {
    	// After release clears target, the effect stays where it last was.
    	if (target == null) {
    		return;
    	}

        // Position is window + origin + target ÷ zoom. A target at (490, 98) with zoom 49 and the
        // window at 0 gives (695, 15), before the quarter-size shift.
        float newX = GameScene.window.bI + EffectManager.originX;
        float newY = GameScene.window.bJ + EffectManager.originY;        
        float targetX = target.bI;
        float targetY = target.bJ;
        newX += targetX / EffectManager.zoom;
        newY += targetY / EffectManager.zoom;
                
        if (centered) {
        	newX -= width/4;
        	newY -= height/4;
        }
                                
        a(newX, newY);
    }               
}
