/*
 * Builds, refreshes, hides and releases the heads-up display sprites that are added to scene layer
 * 7: soldier count digits, a three-digit score, resource and hero icons, option buttons and a
 * victory/defeat dialog. The constructor stores the scene and creates the caches. buildLayout then
 * creates every sprite into static fields, and only after that can the static refreshDigits and
 * hideAll run, since both dereference those fields. refreshDigits is called repeatedly: each time
 * it recomputes digit textures from ArmyManager.soldierCount and Difficulty.maxWidth and
 * repositions the sprites. releaseSprites nulls the sprites and caches, so buildLayout must run
 * again before any further refresh.
 */
package com.game.effect;

import com.android.storm.GameScene;
import com.android.storm.GameTextures;
import com.game.core.army.ArmyManager;
import com.game.core.board.BoardScreen;
import com.game.core.board.SpritePool;
import com.game.cache.SpriteCache;
import com.lorririx.game.effects.Combat;
import com.lorririx.game.difficulty.Difficulty;
import com.game.hero.HeroRecruit;
import com.stickycoding.rokon.n;

/**
 * UI elements for drawing the hud.
 */
public final class Hud {

	// UI elements	
	private static PositionedSprite background = null;
	/**
	 * Two-digit soldier count. The ones sprite slides left into the tens slot when the tens digit
	 * is hidden.
	 */
	private static PositionedSprite countTens = null;
	private static PositionedSprite countOnes = null;	
	private static PositionedSprite levelIcon = null;
	/**
	 * Score digits are filled left to right starting from scoreHundreds, whatever the number of
	 * digits.
	 */
	private static PositionedSprite scoreHundreds = null;
	private static PositionedSprite scoreTens = null;
	private static PositionedSprite scoreOnes = null;	
	public static PositionedSprite coinIcon = null;
	public static PositionedSprite gemIcon = null;
	public static PositionedSprite keyIcon = null;
	private static PositionedSprite itemIcon1 = null;
	private static PositionedSprite itemIcon2 = null;
	private static PositionedSprite itemIcon3 = null;
	public static PositionedSprite bonusIcon = null;
	public static PositionedSprite rightIcon = null;
	public static PositionedSprite dialogBox = null;
	public static PositionedSprite dialogText = null;
    
	/**
	 * Scene into which buildLayout adds every sprite at layer 7.
	 */
	private GameScene layer = null;
    private ArmyManager assets = null;
	
    // Caches created with the hud
	private static SpriteCache cacheLarge = null;
	private static SpriteCache cacheSmall1 = null;
	private static SpriteCache cacheSmall2 = null;
	private static SpriteCache cacheSmall3 = null;
	/**
	 * Set the first time refreshDigits hands cacheLarge to countOnes. Nothing in this class clears
	 * it, so that hand-off happens at most once.
	 */
	private static boolean cacheWarmed = false;
	
	public static PositionedSprite menuButton = null;
	public static PositionedSprite backButton = null;
	public static PositionedSprite helpButton = null;
	public static PositionedSprite infoButton = null;
	public static PositionedSprite pauseButton = null;
	public static PositionedSprite pauseHighlightA = null;
	public static PositionedSprite pauseHighlightB = null;
	public static PositionedSprite soundButton = null;
	public static PositionedSprite soundHighlightA = null;
	public static PositionedSprite soundHighlightB = null;
	public static PositionedSprite musicButton = null;
	public static PositionedSprite musicHighlightA = null;
	public static PositionedSprite musicHighlightB = null;
	public static PositionedSprite hintIcon = null;
	
	/**
	 * The static caches are replaced by each new instance. No sprites exist until buildLayout is
	 * called on that instance.
	 */
	public Hud(GameScene layer, ArmyManager assets) {
		this.layer = layer;
		this.assets = assets;
        
        cacheLarge = new SpriteCache(500);
        cacheSmall1 = new SpriteCache(250);
        cacheSmall2 = new SpriteCache(250);
        cacheSmall3 = new SpriteCache(250);        
	}
	
	/**
	 * Update the digit sprites and icons of the hud.
	 */
	public static void refreshDigits() {
		    	
		// A paused scene leaves every hud sprite exactly as the last refresh set it.
		if (GameScene.paused) {
			return;
		}
						
		int value = 0;
		int ones = 0;
		int tens = 0;
    	n atlas = null;            
    	n tensAtlas = null;
    	n onesAtlas = null;
    	boolean skipTens = false;
		boolean skipOnes = false;
		int posX = 0;
		
		// Highlight the special power icon once the score reaches the goal
		if (Difficulty.maxWidth >= Combat.goalScore) {
			// Once the score meets Combat.goalScore the icon's bB is raised to 1.0. This method
			// never lowers it again.
			rightIcon.bB = 1.0f;
		}
		    
		// Soldier count
		value = ArmyManager.soldierCount;
		// Splits the count into tens and ones: for example, 23 gives tens 2 and ones 3. The
		// texture chain below covers the digits 0 to 9.
		tens = value / 10;
		ones = value % 10;
    	for (int i = 0; i < 2; i++) {
			int digit = 0;
			if (i == 0) {
				digit = tens;			
			}
			else if (i == 1) {
				digit = ones;
			}
	
        	if (digit == 0) {
        		atlas = GameTextures.digitZero;
        	}
        	else if (digit == 1) {
        		atlas = GameTextures.digitOne;
        	}
        	else if (digit == 2) {
        		atlas = GameTextures.digitTwo;
        	}
        	else if (digit == 3) {
        		atlas = GameTextures.digitThree;
        	}
        	else if (digit == 4) {
        		atlas = GameTextures.digitFour;
        	}
        	else if (digit == 5) {
        		atlas = GameTextures.digitFive;
        	}
        	else if (digit == 6) {
        		atlas = GameTextures.digitSix;
        	}
        	else if (digit == 7) {
        		atlas = GameTextures.digitSeven;
        	}
        	else if (digit == 8) {
        		atlas = GameTextures.digitEight;
        	}
        	else if (digit == 9) {
        		atlas = GameTextures.digitNine;
        	}        	
        	
        	// When ones is 0, the loop stops after the tens pass with onesAtlas already set to the
        	// zero texture, so 10 is drawn as "1" then "0".
        	if (i == 0) {          
        		tensAtlas = atlas;
                if (ones == 0) {  
                	onesAtlas = GameTextures.digitZero;
                	break;   
                }    	
        	}
        	
        	if (i == 1) {  
        		onesAtlas = atlas;
        	}
    	}
    	      
    	if (tens == 0) {
    		skipTens = true;
    	}
    	
    	// ones is 0 and value is below 9 only when value is 0, so the ones sprite is hidden only
    	// for an empty count. A count of 10 or 20 keeps its trailing zero.
    	if (ones == 0 && value < 9) {
    		skipOnes = true;
    	}
    	    	
    	countTens.enable();
		// a() places the sprite immediately, while posX and posY are what PositionedSprite.c()
		// adds to the window position on each update, so both must carry the same offset.
		countTens.a((60), 15);
		countTens.posX = 60;
		countTens.posY = 15;	
    	countTens.a(tensAtlas);
    	
    	if (skipTens) {
    		countTens.disable();
    	}
    		        
		// With no tens digit, the ones sprite takes the tens slot at 60; otherwise it sits 25 to
		// the right at 85. For 7 the single digit is at 60; for 23, "2" is at 60 and "3" at 85.
		if (skipTens) {
			posX = 60;
		}
    	else {
    		posX = 85;
    	}    	
    	
		if (skipTens) {
			if (ones <= 5) {
				// countOnes receives cacheLarge on the first single-digit count of 5 or less that
				// reaches here. cacheWarmed stops later calls from passing it again.
				if (!cacheWarmed) {
					countOnes.a(cacheLarge);
					cacheWarmed = true;
				}
			}
		}
		
		countOnes.enable();
		countOnes.a(posX, 15);
		countOnes.posX = posX;
		countOnes.posY = 15;		
		countOnes.a(onesAtlas);
    	    	    	
    	if (skipOnes) {
    		countOnes.disable();
    	}
        
    	// All three score sprites start each call hidden, and only those that receive a digit
    	// below are re-enabled, so a shorter score leaves no stale digits behind.
    	scoreHundreds.disable();
    	scoreTens.disable();
    	scoreOnes.disable();
    	
		// Score, clamped to 0..900 and split into digits
    	value = Difficulty.maxWidth;
    	// Out-of-range scores are clamped and written back to Difficulty.maxWidth, so the stored
    	// score also stays within 0..900 and never needs more than the three slots in holder.
    	if (value < 0) {
    		value = 0;
    		Difficulty.maxWidth = 0;
    	}
    	if (value > 900) {
    		value = 900;
    		Difficulty.maxWidth = 900;
    	}
		int[] holder = { -1, -1, -1 };
		int index = 0;
		// Digits are collected least significant first: 345 fills holder with 5, 4, 3 and leaves
		// index at 3.
		while (value > 0) {
			int digit = value % 10;
			value /= 10;
			holder[index] = digit;
			index++;
		}
		// value is reused as the digit count, and index now points at the most significant digit,
		// so the loop below reads holder backwards.
		value = index;
		index--;
		
		for (int i = 0; i < value; i++) {
			int digit = holder[index];
        	if (digit == 0) {
        		atlas = GameTextures.digitZero;
        	}
        	else if (digit == 1) {
        		atlas = GameTextures.digitOne;
        	}
        	else if (digit == 2) {
        		atlas = GameTextures.digitTwo;
        	}
        	else if (digit == 3) {
        		atlas = GameTextures.digitThree;
        	}
        	else if (digit == 4) {
        		atlas = GameTextures.digitFour;
        	}
        	else if (digit == 5) {
        		atlas = GameTextures.digitFive;
        	}
        	else if (digit == 6) {
        		atlas = GameTextures.digitSix;
        	}
        	else if (digit == 7) {
        		atlas = GameTextures.digitSeven;
        	}
        	else if (digit == 8) {
        		atlas = GameTextures.digitEight;
        	}
        	else if (digit == 9) {
        		atlas = GameTextures.digitNine;
        	}
        	else {
        		atlas = null;
        	}
			
			// The first printed digit always goes to scoreHundreds at 190, so the score is
			// left-aligned: 45 shows "4" at 190 and "5" at 215, and scoreOnes stays hidden.
			if (i == 0) {
				scoreHundreds.enable();
				scoreHundreds.a(atlas);
			}
			else if (i == 1) {
				scoreTens.enable();
				scoreTens.a(atlas);
			}
			else if (i == 2) {
				scoreOnes.enable();
				scoreOnes.a(atlas);
			}		
			index--;
		}
	         	        	        	
    	// A score of 0 produces no digits in the loop above, so a single zero is shown in the
    	// first slot.
    	if (value == 0) {
    		scoreHundreds.enable();
    		scoreHundreds.a(GameTextures.digitZero);
    	}
    	
    	// Special case when no soldiers are left
    	if (ArmyManager.soldierCount == 0) {    		
    		// With no soldiers, both count flags were set above and both sprites were hidden. This
    		// step re-enables countTens, whose texture is already the zero digit because tens is
    		// 0, so one "0" appears at 60 while countOnes stays hidden.
    		countTens.enable();
    		countTens.a((60), 15);
    		countTens.posX = 60;
    		countTens.posY = 15;	    		    	
        	atlas = GameTextures.digitZero;
        	countOnes.a(atlas);
    	}
    	
    	// Hero icons
		itemIcon1.disable();
		itemIcon2.disable();
		itemIcon3.disable();
		// Hero icons fill from the right: each hero with heroState 0 that is not hidden takes
		// slotX and moves the next slot 50 to the left. A first such hero therefore lands at 620
		// and a second at 570. Hidden heroes are skipped without using up a slot.
		float slotX = 620;
		
		for (int i = 0; i < HeroRecruit.heroCount; i++) {
			if (HeroRecruit.heroState[i] == 0) {
				
				if (HeroRecruit.hidden[i]) {
					continue;
				}
								
				// Each icon is tied to a hero index, not to a slot, so only heroes 0 to 2 get an
				// icon. A higher index still moves slotX.
				if (i == 0) {		
					itemIcon1.a(slotX, 10);
					itemIcon1.posX = (int) slotX;
					itemIcon1.posY = 10;
					itemIcon1.enable();	
				}
				if (i == 1) {
					itemIcon2.a(slotX, 10);
					itemIcon2.posX = (int) slotX;
					itemIcon2.posY = 10;
					itemIcon2.enable();	
				}
				if (i == 2) {
					itemIcon3.a(slotX, 10);
					itemIcon3.posX = (int) slotX;
					itemIcon3.posY = 10;
					itemIcon3.enable();	
				}
				
				slotX -= 50;
			}
		}
	}
	
	/**
	 * Hide the HUD elements and the effects attached to pooled sprites.
	 */
	public static void hideAll() {
		// hideAll only sets bE to true. Nothing in this class sets it back to false, so showing
		// the sprites again depends on other code.
		background.bE = true;
		countTens.bE = true;
		countOnes.bE = true;
		levelIcon.bE = true;
		scoreHundreds.bE = true;
		scoreTens.bE = true;
		scoreOnes.bE = true;
		coinIcon.bE = true;
		gemIcon.bE = true;
		keyIcon.bE = true;
		menuButton.bE = true;
		pauseButton.bE = true;
		pauseHighlightA.bE = true;
		pauseHighlightB.bE = true;
		soundButton.bE = true;
		soundHighlightA.bE = true;
		soundHighlightB.bE = true;
		musicButton.bE = true;
		musicHighlightA.bE = true;
		musicHighlightB.bE = true;
		itemIcon1.bE = true;
		itemIcon2.bE = true;
		itemIcon3.bE = true;
		bonusIcon.bE = true;
		pauseButton.bE = true;
		pauseHighlightA.bE = true;
		pauseHighlightB.bE = true;
		soundButton.bE = true;
		soundHighlightA.bE = true;
		soundHighlightB.bE = true;
		musicButton.bE = true;
		musicHighlightA.bE = true;
		musicHighlightB.bE = true;
		rightIcon.bE = true;
		backButton.bE = true;
		helpButton.bE = true;
		infoButton.bE = true;
		hintIcon.bE = true;

		// Hide the effects attached to pooled sprites
		for (int i = 0; i < SpritePool.sprites.size(); i++) {
			// Every entry in SpritePool.sprites is cast to BoardScreen, so the pool may hold only
			// that type or null.
			BoardScreen bs = (BoardScreen) SpritePool.sprites.get(i);
			if (bs != null) {
				if (bs.effect != null) {
					bs.effect.bE = true;
				}
			}
		}
	}
    
	/**
	 * Create sprites which will handle drawing for the HUD. The hud doesn't
	 * provide specific interfaces for updating these elements -- the manager
	 * has access to these sprites when appropriate.
	 */	
	public final void buildLayout() {	
		
		// Start with the soldiers header		
		n atlas = null;
		
		// The background is sized from the texture's f() and g() plus 8, the pattern used for
		// icons here. Digit sprites use minus 8 instead.
		atlas = GameTextures.soldiersIcon;
		background = new PositionedSprite (10, 10, 
				atlas.f() + 8, atlas.g() + 8);
		background.a(atlas);
		
		atlas = null;
		layer.a(7, background);
		
		boolean skipTens = false;
		boolean skipOnes = false;
		n tensAtlas = null;
		n onesAtlas = null;
		
		// Uses the same texture and visibility choice as refreshDigits, so the first frame matches
		// what a refresh would draw.
		int value = ArmyManager.soldierCount;
		int tens = value / 10;
		int ones = value % 10;
    	for (int i = 0; i < 2; i++) {
			int digit = 0;
			if (i == 0) {
				digit = tens;			
			}
			else if (i == 1) {
				digit = ones;
			}
	
        	if (digit == 0) {
        		atlas = GameTextures.digitZero;
        	}
        	else if (digit == 1) {
        		atlas = GameTextures.digitOne;
        	}
        	else if (digit == 2) {
        		atlas = GameTextures.digitTwo;
        	}
        	else if (digit == 3) {
        		atlas = GameTextures.digitThree;
        	}
        	else if (digit == 4) {
        		atlas = GameTextures.digitFour;
        	}
        	else if (digit == 5) {
        		atlas = GameTextures.digitFive;
        	}
        	else if (digit == 6) {
        		atlas = GameTextures.digitSix;
        	}
        	else if (digit == 7) {
        		atlas = GameTextures.digitSeven;
        	}
        	else if (digit == 8) {
        		atlas = GameTextures.digitEight;
        	}
        	else if (digit == 9) {
        		atlas = GameTextures.digitNine;
        	}        	
        	
        	if (i == 0) {          
        		tensAtlas = atlas;
                if (ones == 0) {  
                	onesAtlas = GameTextures.digitZero;
                	break;   
                }    	
        	}
        	
        	if (i == 1) {  
        		onesAtlas = atlas;
        	}
    	}
    	      
    	if (tens == 0) {
    		skipTens = true;
    	}
    	
    	if (ones == 0 && value < 9) {
    		skipOnes = true;
    	}
    	
    	// Create sprite for the tens of the soldier count
		countTens = new PositionedSprite((60), 18, 
				tensAtlas.f() - 8, tensAtlas.g() - 8);
		countTens.a(tensAtlas);
		countTens.bB = 1.0f;
		layer.a(7, countTens);
    	
    	if (skipTens) {
    		countTens.disable();
    	}

    	// Create sprite for the ones of the soldier count
    	int posX = 0;
		if (skipTens) {
			posX = 60;
		}
    	else {
    		posX = 85;
    	}
		countOnes = new PositionedSprite((posX), 18, 
				onesAtlas.f() - 8, onesAtlas.g() - 8);
		countOnes.a(onesAtlas);
		countOnes.bB = 1.0f;
		layer.a(7, countOnes);
		
    	if (skipOnes) {
    		countOnes.disable();
    	}
    	    	
    	atlas = GameTextures.goldIcon;
    	levelIcon = new PositionedSprite (140, 10, 
				atlas.f() + 8, atlas.g() + 8);
    	levelIcon.a(atlas);
    	layer.a(7, levelIcon);    	
    	
    	// Score
		scoreHundreds = new PositionedSprite((190), 15, 
				tensAtlas.f() - 8, tensAtlas.g() - 8);
		scoreHundreds.bB = 1.0f;
		scoreHundreds.posX = 190;
		scoreHundreds.posY = 15;
		layer.a(7, scoreHundreds);
		
		// Constructed with y 18, but posY is then overwritten with 15, so PositionedSprite.c()
		// places the sprite at 15 on the next update.
		scoreTens = new PositionedSprite((215), 18, 
				onesAtlas.f() - 8, onesAtlas.g() - 8);		
		scoreTens.bB = 1.0f;
		scoreTens.posX = 215;
		scoreTens.posY = 15;
		layer.a(7, scoreTens);

		scoreOnes = new PositionedSprite((240), 18, 
				onesAtlas.f() - 8, onesAtlas.g() - 8);
		scoreOnes.bB = 1.0f;
		scoreOnes.posX = 240;
		scoreOnes.posY = 15;
		layer.a(7, scoreOnes);
    	
    	atlas = GameTextures.buildingSlot0;
    	coinIcon = new PositionedSprite (10, 65, 
				atlas.f() + 8, atlas.g() + 8);
    	coinIcon.a(atlas);
    	layer.a(7, coinIcon);
    	
    	atlas = GameTextures.buildingSlot1;
    	gemIcon = new PositionedSprite (60, 65,
				atlas.f() + 8, atlas.g() + 8);
    	gemIcon.a(atlas);
    	layer.a(7, gemIcon);
    	
    	atlas = GameTextures.buildingSlot2;
    	keyIcon = new PositionedSprite (110, 65,
				atlas.f() + 8, atlas.g() + 8);
    	keyIcon.a(atlas);
    	layer.a(7, keyIcon);
    	
    	// The three building-slot icons start hidden, and nothing in this class enables them.
    	coinIcon.disable();
    	gemIcon.disable();
    	keyIcon.disable();
    	
    	// Hero icons, positioned by refreshDigits
    	atlas = GameTextures.heroIcon;
    	// These positions hold only until refreshDigits moves each visible hero icon to its slot,
    	// starting at 620.
    	itemIcon1 = new PositionedSprite (480, 10,
				atlas.f() + 8, atlas.g() + 8);
    	itemIcon1.a(atlas);
    	itemIcon1.disable();
    	layer.a(7, itemIcon1);
    	
    	itemIcon2 = new PositionedSprite (540, 10,
				atlas.f() + 8, atlas.g() + 8);
    	itemIcon2.a(atlas);
    	itemIcon2.disable();
    	layer.a(7, itemIcon2);
    	
    	itemIcon3 = new PositionedSprite (600, 10,
				atlas.f() + 8, atlas.g() + 8);
    	itemIcon3.a(atlas);
    	itemIcon3.disable();
    	layer.a(7, itemIcon3);
    	
    	atlas = GameTextures.bonusIcon;
    	bonusIcon = new PositionedSprite (620, 85,
    			atlas.f(), 
    			atlas.g());
    	bonusIcon.a(atlas);
    	bonusIcon.disable();
    	layer.a(7, bonusIcon);
    	
		// Create buttons for activating the special power
    	atlas = GameTextures.handOfGodIcon;
    	rightIcon = new PositionedSprite (750, 144,
    			atlas.f(), 
    			atlas.g());
    	rightIcon.a(atlas);
    	layer.a(7, rightIcon);    	
    	
    	// Hint icon
		atlas = GameTextures.notificationIcon;
		hintIcon = new PositionedSprite (682, 144,
    			atlas.f(), 
    			atlas.g());
		hintIcon.a(atlas);
		hintIcon.bB = 0.30f;
    	layer.a(7, hintIcon);
    	hintIcon.enable();
    	
		// Build the minimap transparent sprite
    	atlas = GameTextures.minimapIcon;
    	menuButton = new PositionedSprite (672, 0,
				atlas.f(), atlas.g() + 5);
    	menuButton.a(atlas);
    	menuButton.bB = 0.5f;
    	layer.a(7, menuButton);    	    

    	// Add pause option
    	atlas = GameTextures.soldiersSelectedIcon;
    	// pauseButton and soundButton share the offset (10, 430), and both start disabled.
    	pauseButton = new PositionedSprite (10, 430,
				atlas.f() + 8, atlas.g() + 8);
    	pauseButton.a(atlas);    	
    	layer.a(7, pauseButton);
    	pauseButton.disable();
    	    	
    	// Each highlight pair takes the soldier count's tens-digit texture as it is at build time,
    	// and sits at 60 and 85, the same x offsets as the two count digits.
    	atlas = tensAtlas;
    	pauseHighlightA = new PositionedSprite (60, 438,
				atlas.f() - 8, atlas.g() - 8);
    	pauseHighlightA.a(atlas);
    	pauseHighlightA.bB = 1.0f;
    	pauseHighlightA.g(0.4f);
    	pauseHighlightA.h(0.4f);
    	pauseHighlightA.i(1.0f);
    	layer.a(7, pauseHighlightA);
    	pauseHighlightA.disable();

    	pauseHighlightB = new PositionedSprite (85, 438,
				atlas.f() - 8, atlas.g() - 8);
    	pauseHighlightB.a(atlas);
    	pauseHighlightB.bB = 1.0f;
    	pauseHighlightB.g(0.4f);
    	pauseHighlightB.h(0.4f);
    	pauseHighlightB.i(1.0f);
    	layer.a(7, pauseHighlightB);
    	pauseHighlightB.disable();
    	
    	// Add sound option
    	atlas = GameTextures.eliteSelectedIcon;
    	soundButton = new PositionedSprite (10, 430,
				atlas.f() + 8, atlas.g() + 8);
    	soundButton.a(atlas);
    	layer.a(7, soundButton);
    	soundButton.disable();

    	atlas = tensAtlas;
    	soundHighlightA = new PositionedSprite (60, 438, 
				atlas.f() - 8, atlas.g() - 8);
    	soundHighlightA.a(atlas);
    	soundHighlightA.bB = 1.0f;
    	soundHighlightA.g(0.4f);
    	soundHighlightA.h(0.4f);
    	soundHighlightA.i(1.0f);
    	layer.a(7, soundHighlightA);
    	soundHighlightA.disable();

    	soundHighlightB = new PositionedSprite (85, 438, 
				atlas.f() - 8, atlas.g() - 8);
    	soundHighlightB.a(atlas);
    	soundHighlightB.bB = 1.0f;
    	soundHighlightB.g(0.4f);
    	soundHighlightB.h(0.4f);
    	soundHighlightB.i(1.0f);
    	layer.a(7, soundHighlightB);
    	soundHighlightB.disable();
    	
    	// Add music option
    	atlas = GameTextures.clericsSelectedIcon;
    	musicButton = new PositionedSprite (130, 430, 
				atlas.f() + 8, atlas.g() + 8);
    	musicButton.a(atlas);
    	layer.a(7, musicButton);
    	musicButton.disable();

    	atlas = tensAtlas;
    	musicHighlightA = new PositionedSprite (60, 438, 
				atlas.f() - 8, atlas.g() - 8);    	
    	musicHighlightA.a(atlas);
    	musicHighlightA.bB = 1.0f;
    	musicHighlightA.g(0.4f);
    	musicHighlightA.h(0.4f);
    	musicHighlightA.i(1.0f);
    	layer.a(7, musicHighlightA);
    	musicHighlightA.disable();

    	musicHighlightB = new PositionedSprite (85, 438, 
				atlas.f() - 8, atlas.g() - 8);
    	musicHighlightB.a(atlas);
    	musicHighlightB.bB = 1.0f;
    	musicHighlightB.g(0.4f);
    	musicHighlightB.h(0.4f);
    	musicHighlightB.i(1.0f);
    	layer.a(7, musicHighlightB);
    	musicHighlightB.disable();
    	
		// Victory and defeat sprites, centered on the screen
    	atlas = GameTextures.victoryIcon;
    	int width = atlas.f();
    	int height = atlas.g();
    	// Centered on 400, 240, half of the 800 by 480 screen size used in EffectManager. For
    	// example, a 300 by 200 texture gives a corner at 250, 140.
    	int dialogX = 400;
    	int dialogY = 240;
    	dialogX -= (width / 2);
    	dialogY -= (height / 2);
    	
    	dialogBox = new PositionedSprite (dialogX, dialogY,
    			width, height);
    	
    	dialogBox.a(atlas);
    	dialogBox.disable();
    	layer.a(7, dialogBox);
    	
    	// dialogText uses the victory texture's size but the defeat texture as its image, so both
    	// dialogs occupy the same rectangle.
    	dialogText = new PositionedSprite (dialogX, dialogY,
    			        	                           width, height);
    	dialogText.a(GameTextures.defeatIcon);
    	dialogText.disable();
    	layer.a(7, dialogText);
    	
		// Tower button
    	atlas = GameTextures.towerIcon;
    	backButton = new PositionedSprite (750, 430,
    			atlas.f(), 
    			atlas.g());
    	backButton.a(atlas);
    	layer.a(7, backButton);
    	backButton.disable();
    	
		// Create buttons for controlling the squad unit types
    	atlas = GameTextures.squadIcon;
    	// The two squad buttons share a texture and an x offset, and differ only in y: 205 and
    	// 315.
    	helpButton = new PositionedSprite (10, 205,
    			atlas.f(), 
    			atlas.g());
    	helpButton.a(atlas);
    	helpButton.bB = 0.5f;
    	layer.a(7, helpButton);
    	helpButton.enable();
    	
    	atlas = GameTextures.squadIcon;
    	infoButton = new PositionedSprite (10, 315,
    			atlas.f(), 
    			atlas.g());
    	infoButton.a(atlas);
    	infoButton.bB = 0.5f;
    	layer.a(7, infoButton);
    	infoButton.enable();
	}
		
	/**
	 * Release the hud sprites and caches.
	 */
	public final void releaseSprites() {
		
		// Each sprite is released with o() and its static field is nulled. After this,
		// refreshDigits and hideAll would dereference null, so buildLayout must run again first.
		infoButton.o();
		infoButton = null;
		helpButton.o();
		helpButton = null;
		backButton.o();
		backButton = null;
		dialogBox.o();
		dialogBox = null;
		dialogText.o();
		dialogText = null;
		rightIcon.o();
		rightIcon = null;
		bonusIcon.o();
		bonusIcon = null;
		pauseButton.o();
		pauseButton = null;
		soundButton.o();
		soundButton = null;
		musicButton.o();
		musicButton = null;
		// Only the references to the caches are dropped; nothing here empties them.
		cacheLarge = null;
		cacheSmall1 = null;
		cacheSmall2 = null;
		cacheSmall3 = null;
		itemIcon3.o();
		itemIcon3 = null;
		itemIcon2.o();
		itemIcon2 = null;
		itemIcon1.o();
		itemIcon1 = null;
		keyIcon.o();
		keyIcon = null;
		gemIcon.o();
		gemIcon = null;
		coinIcon.o();
		coinIcon = null;
		scoreOnes.o();
		scoreOnes = null;
		scoreTens.o();
		scoreTens = null;
		scoreHundreds.o();
		scoreHundreds = null;
		levelIcon.o();
		levelIcon = null;
		countOnes.o();
		countOnes = null;
		countTens.o();
		countTens = null;
		background.o();
		background = null;
		assets = null;
		
		// A collection is requested once, after every reference above has been cleared.
		System.gc();
	}
}
