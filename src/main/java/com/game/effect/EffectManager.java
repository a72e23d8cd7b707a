package com.game.effect;

import com.android.storm.GameScene;

import java.util.ArrayList;

/**
 * Manages effects drawn on the dynamic layer. Each effect duplicates a
 * source sprite and follows it relative to the current window scroll.
 */
public final class EffectManager {
	
	/**
	 * All created effects
	 */
	public static ArrayList effects = null;
	
	/**
	 * Source sprites of the created effects
	 */	
	private static ArrayList effectSources = null;	
	
	private static GameScene scene = null;
		
	/**
	 * Offset of the effects relative to the window.
	 */
	public static float originX = 685.0f;	
	public static float originY = 13.0f;	
	
	/**
	 * Divisor applied to the size and position of effects.
	 */
	public static float zoom = 49;
	
	/**
	 * Incremented every time an effect is added; the value is stored
	 * on the source sprite.
	 */
	private static int nextOrder = 0;
	
	private static int originXInt = (int) EffectManager.originX;
	private static int originYInt = (int) EffectManager.originY;
	private static int screenWidth = 800;
    private static int screenHeight = 480;
	        
    /**
     * Builds fresh effect lists and resets the order counter. Every static method relies on this
     * having run, and a second instance drops all earlier effects from the manager.
     */
    public EffectManager(GameScene scene) {
    	
    	EffectManager.scene = scene;
    	    	    
    	effects = new ArrayList();
        effectSources = new ArrayList();
        
        nextOrder = 0;        
    }
    
	/**
	 * Recomputes each size as base × scale ÷ zoom. With base 98, scale 1 and zoom 49 this gives 2.
	 * The size restarts from baseWidth so repeated calls do not compound the division. Positions
	 * follow on the next c() of each effect, since it reads zoom.
	 */
	public static void setZoom(float zoom) {
		EffectManager.zoom = zoom;
		for (int i = 0; i < effects.size(); i++) {
			TrackingSprite effect = (TrackingSprite)effects.get(i);
			effect.width = effect.baseWidth;
			effect.height = effect.baseHeight;
			effect.width *= effect.scale;
			effect.height *= effect.scale;
			effect.width /= EffectManager.zoom;
			effect.height /= EffectManager.zoom;				
			effect.c(effect.width);
			effect.d(effect.height);
		}							
	}    
    
	/**
	 * The index counts effects in creation order. It matches the state value given to the source
	 * sprite only while the list and nextOrder are reset together, as the constructor does.
	 */
	public static void hideEffect(int index) {
		TrackingSprite effect = (TrackingSprite) effects.get(index);
		
		effect.visible = false;
		effect.bE = true;
	}
	
	/**
	 * Acts only when the state changes. Turning blinking on marks the effect as shown and restarts
	 * its delay, so the first toggle hides it a little over 250 units later. Turning it off leaves
	 * the current visibility as it is.
	 */
	public static void setBlinking(int index, boolean blinking) {
		TrackingSprite effect = (TrackingSprite) effects.get(index);
		
		
		if (effect.locked != blinking) {
			effect.locked = blinking;
			if (blinking) {
				effect.pressed = true;
				effect.delay = GameScene.previousTime;
			}
		}
	}	

	/**
	 * Create an effect that follows the given sprite.
	 * 
	 * @param sprite - Source sprite; it receives a reference to the new effect
	 * @param centered - If true the effect is shifted by a quarter of its size
	 * @param visible - Whether or not to display this sprite
	 */
	public static void addEffect(com.game.sprite.ControlSprite sprite, boolean centered, boolean visible, boolean blinking) {
		// The source sprite takes the order value before the increment. Both lists grow in the
		// same call, so their indices stay in step.
		sprite.state = nextOrder;		
		effectSources.add(sprite);
			
		TrackingSprite trackingSprite = new TrackingSprite(sprite, null);
		effects.add(trackingSprite);
		if (blinking) {
			trackingSprite.a(1.0f, 1.0f, 1.0f, 1.0f);
		}
		trackingSprite.centered = centered;
		
		trackingSprite.g(sprite.scaleX);
		trackingSprite.h(sprite.scaleY);
		trackingSprite.i(sprite.angle);
		
		trackingSprite.bB = sprite.dimAlpha;
		
		if (!visible) {
			trackingSprite.disable();
		}		
		scene.a(8, trackingSprite);
		nextOrder++;
						
		// Reverse lookup from the source sprite to its effect
		sprite.effect = trackingSprite;
	}
	
	/**
	 * Hide all effects.
	 */	
	public static void hideAll() {
		for (int i = 0; i < effects.size(); i++) {
			((TrackingSprite) effects.get(i)).bE = true;
		}
	}
	
	/**
	 * Create a screen-sized backdrop effect placed at the window position.
	 */
	public final void createBackdrop() {

		// Starts at the window position with the full 800×480 screen size. It is added as a
		// visible, uncentered, blinking effect, so updateBlinking toggles it too.
		float originX = GameScene.window.bI;
		float originY = GameScene.window.bJ;
		int width = screenWidth;
		int height = screenHeight;

		backdrop = new com.game.sprite.ControlSprite (originX, originY, width, height);
		backdrop.dimAlpha = 0.0f;
		backdrop.scaleX = 0.4f;
		backdrop.scaleY = 0.4f;
		backdrop.angle = 0.4f;
		addEffect(backdrop, false, true, true);		
	}
	
	private com.game.sprite.ControlSprite backdrop = null;

	
	/**
	 * Move the backdrop to the window position and toggle the visibility
	 * of blinking effects once more than 250 time units have passed.
	 */
	public final void updateBlinking() {
		
		float originX = GameScene.window.bI;
		float originY = GameScene.window.bJ;
		
		// Must run after createBackdrop, because backdrop is used without a null check.
		backdrop.a(originX, originY);
					
		for (int i = 0; i < effects.size(); i++) {
			TrackingSprite link = (TrackingSprite) effects.get(i);
			
			if (link.locked) {
				// The effect flips once previousTime exceeds its delay by more than 250, and the
				// delay restarts at each flip. With a delay of 1000 it flips at 1251, then next at
				// 1502.
				if (GameScene.previousTime - link.delay > 250) {
					if (link.pressed) {
						link.visible = false;
						link.bE = true;
						link.pressed = false;
					}
					else {
						link.visible = true;
						link.bE = false;
						link.pressed = true;
					}
					link.delay = GameScene.previousTime;
				}
			}			
		}
	}
	
	/**
	 * Drop the references held by the effects and clear the lists.
	 */
	public final void release() {
				
		backdrop = null;
		// Clearing target makes each effect's c() return at once, so effects still held elsewhere
		// stop moving. Afterwards effectSources is null and addEffect fails until a new manager is
		// built.
		for (int i = 0; i < effects.size(); i++) {
			TrackingSprite link = (TrackingSprite) effects.get(i);
			link.target = null;
						
			System.gc();
		}
		effects.clear();
		effectSources.clear();
		effectSources = null;		
		
		System.gc();
	}
}
