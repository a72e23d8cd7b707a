package com.game.core.hud;

import com.android.storm.Engine;
import com.bravotix.sprites.CellSprite;
import java.util.ArrayList;

public final class SpriteManager {

//***************************** Members ********************************************//
	
	public static ArrayList sprites = null; // Animated sprites container
	private static ArrayList sourceSprites = null; // Source CellSprite container

	// Reference Objects
	private static Engine scene = null;
	private CellSprite backdrop = null;

	public static float referenceWidth = 685;
	public static float referenceHeight = 13;
	public static float scaleFactor = 49;
	
	private static int spriteCount = 0; // State tracking (stores id's of various items)
	private static int referenceOriginX = (int)referenceWidth;
	private static int referenceOriginY = (int)referenceHeight;
	private static int screenWidth = 800;
	private static int screenHeight = 480;

//*****************************************  Constructor *****************************************//
	
	public SpriteManager(Engine scene) { // Constructor
		
		// The constructor resets the static lists and the id counter, so ids restart at 0.
		SpriteManager.scene = scene; // Reference
		sprites = new ArrayList(); // Sprites container
		sourceSprites = new ArrayList(); // CellSprites container
		spriteCount = 0; // Set to 0
		
	}

//************************************* Public Static Methods ***********************************************//
	
	public static void setScaleFactor(float scaleFactor) {
		
		SpriteManager.scaleFactor = scaleFactor;
		// Every entry must be a FollowerSprite. Sizes are recomputed from baseX/baseY with the
		// constructor's formula, and positions pick up the new factor on their next c() call.
		for (int i = 0; i < sprites.size(); i++) {
			
			FollowerSprite spr = (FollowerSprite)sprites.get(i);
			spr.scaledWidth = spr.baseX;
			spr.scaledHeight = spr.baseY;
			spr.scaledWidth *= spr.scale;
			spr.scaledHeight *= spr.scale;
			spr.scaledWidth /= scaleFactor;
			spr.scaledHeight /= scaleFactor;
			spr.c(spr.scaledWidth);
			spr.d(spr.scaledHeight);
			
		}
		
	}
	
	public static void hideSprite(int sourceID) {
		
		FollowerSprite sprite = (FollowerSprite)sprites.get(sourceID);
		sprite.visible = false;
		// visible false is paired with bC true here, the same pairing updateFlashing uses.
		sprite.bC = true;
		
	}
	
	public static void setFlashing(int sourceID, boolean state) {
		
		FollowerSprite sprite = (FollowerSprite)sprites.get(sourceID);
		// This acts only on a change, so repeating true does not restart the timer. Stopping
		// leaves the sprite as its last toggle set it.
		if (sprite.locked != state) {
			sprite.locked = state;
			
			if (state) { // Start timing the flash
				sprite.flipped = true;
				sprite.alpha = Engine.time;
			}
			
		}
		
	}

	public static void addSprite(CellSprite source, boolean centered, boolean visible, boolean reset) {
		
		// state is set to the index the follower gets in sprites, which hideSprite and setFlashing
		// take as sourceID. This holds only while entries are appended and never removed one by
		// one.
		source.state = spriteCount; // Match the state of the source sprite with its id value
		sourceSprites.add(source); // The source sprite we pass to constructor is added to the mgr
		FollowerSprite follower;
		follower = new FollowerSprite(source, null); // Create the sprite which will follow the tracked sprite
		sprites.add(follower); // Now the follower sprite is added to the manager container
		if (reset) {
			follower.setBorderColor(1f, 1f, 1f, 1f);
		}
		
		follower.centered = centered;
		follower.g(source.scaleX);
		follower.h(source.scaleY);
		follower.i(source.scaleZ);
		follower.bz = source.speed;
		
		if (!visible) {
			follower.l(); // Hide it from view
		}
		scene.addToLayer(8, follower); // Now register with the scene so the follower sprite gets rendered
		spriteCount += 1; // Just a counter to track the amount of sprites added
		// HudLayout.markAllVisible reaches followers through the listener field.
		source.listener = follower; // Assign follower sprite to the source sprite
		
	}

	public static void markAllVisible() {
	
		for (int i = 0; i < sprites.size(); i++) { ((FollowerSprite)sprites.get(i)).bC = true; }
		
	}
	
//**************************************** Methods ***************************************************//
	
	public final void createBackdrop() { // Sets the backdrop...
		
		float xPos = Engine.window.bG;
		float yPos = Engine.window.bH;
		
		backdrop = new CellSprite(xPos, yPos, screenWidth, screenHeight);
		backdrop.speed = 0f; backdrop.scaleX = 0.4f; backdrop.scaleY = 0.4f; backdrop.scaleZ = 0.4f;
		addSprite(backdrop, false, true, true);

	}
	
	public final void updateFlashing() {
		
		float xPos = Engine.window.bG;
		float yPos = Engine.window.bH;
		
		// backdrop is null until createBackdrop runs, so createBackdrop must come first.
		backdrop.a(xPos, yPos);
		FollowerSprite sprite = null;
		for (int i = 0; i < sprites.size(); i++) {
			
			sprite = (FollowerSprite)sprites.get(i);
			if (sprite.locked) {
				// The sprite toggles once more than 250 Engine.time units have passed since the
				// last toggle. flipped starts true, so the first toggle after setFlashing(true)
				// sets visible to false.
				if (Engine.time - sprite.alpha > 250f) {
					if (sprite.flipped) {
						sprite.visible = false;
						sprite.bC = true;
						sprite.flipped = false;
					} else {
						sprite.visible = true;
						sprite.bC = false;
						sprite.flipped = true;
					}
					sprite.alpha = Engine.time; // Remember when the sprite was last toggled
				}	
			}
			
		}
		
	}
	
	public final void dispose() {
		
		for (int i = 0; i < sprites.size(); i++) {
			((FollowerSprite)sprites.get(i)).parent = null;
			System.gc();
		}
		backdrop = null;
		sprites.clear();
		sourceSprites.clear();
		// After this, addSprite throws NullPointerException until a new SpriteManager is built.
		// spriteCount is not reset here.
		sourceSprites = null;
		System.gc();
		
	}
	
}
