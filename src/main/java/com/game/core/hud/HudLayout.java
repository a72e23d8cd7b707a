package com.game.core.hud;

import com.android.storm.Engine;
import com.android.storm.GameTextures;
import com.lorririx.game.army.ArmyManager;
import com.game.core.cache.TextureCache;
import com.game.hero.HeroManager;
import com.lorririx.pool.EntityPool;
import com.lorririx.pool.PathWalker;
import com.game.core.bounds.ScreenBounds;
import com.stickycoding.rokon.n;

/**
 * 
 *Class:	HudLayout
 *
 *Desc:		Instantiates, updates and releases the heads-up display
 *			sprites.
 *
 **/

//*********************************************************************************************//
public final class HudLayout {
	
//********************************* Members ***************************************************//

	private Engine scene = null;
	private ArmyManager font = null;	
	private static TextureCache cache = null; // Bitmap cache
	private static TextureCache bitmapCacheA = null;
	private static TextureCache bitmapCacheB = null;
	private static TextureCache bitmapCacheC = null;
	private static boolean flashShown = false;
	
	//SPRITES
	private static PositionedSprite topBar = null;
	/**
	 * All HUD sprites are static, so createSprites on a second HudLayout replaces the references
	 * held for the first.
	 */
	public static PositionedSprite leftPanel = null;
	public static PositionedSprite rightPanel = null;
	public static PositionedSprite centerPanel = null;
	public static PositionedSprite bottomPanel = null;
	private static PositionedSprite tensDisplay = null;
	private static PositionedSprite onesDisplay = null;
	private static PositionedSprite lifeIcon1 = null, lifeIcon2 = null, lifeIcon3 = null;
	private static PositionedSprite bestDisplay = null;
	private static PositionedSprite scoreDigitHundreds = null;
	private static PositionedSprite scoreDigitTens = null;
	private static PositionedSprite scoreDigitOnes = null;
	public static  PositionedSprite iconOne = null, iconTwo = null, iconThree = null;
	public static PositionedSprite bonusIcon = null;
	public static PositionedSprite helpButton = null;
	public static PositionedSprite dialogBox = null, dialogFrame = null; // Dialog for game over etc..
	public static PositionedSprite exitButton = null;


//***************************************** Constructor *****************************************************//
	
	public HudLayout(Engine scene, ArmyManager font) {
		
		this.scene = scene; 
		this.font = font;	
		// Make bitmap cache
		cache = new TextureCache(500);
		bitmapCacheA = new TextureCache(250);
		bitmapCacheB = new TextureCache(250);
		bitmapCacheC = new TextureCache(250);
		
	}
	
//************************************************ Static Methods *********************************************************//

	/* Updates the soldier count, score and hero life displays using references to corresponding items
	 * and attributes from other classes in the application
	 * */
	public static void refreshDisplays() {
		
		// This needs createSprites to have run, because every digit and life sprite is used
		// without a null check. Once Engine.gameEnded is set, the displays keep their last values.
		if (Engine.gameEnded) { return; }
		
		// Soldiers routine
		
		// Get the value of the soldier count and store in integer display (numeric digit)
		
		int tensCount = ArmyManager.soldierCount / 10;
		int onesCount = ArmyManager.soldierCount % 10;
		int mcVal = 0; // Being used to set frames on the digit sprites (init value = default)

		// Tens
		n tensFrame = null;
		// Ones
		n onesFrame = null;
		n tensHeld = null; // Keeps the tens frame while the loop reuses tensFrame
		
		// Pick the digit frames for the tens and ones positions
		
		for (int s = 0; s < 2; s++) {
		
			// One frame lookup serves both digits, with tensFrame used as scratch: pass 0 picks
			// the tens frame and pass 1 the ones frame. Only values 0–9 select a frame, and any
			// other value leaves tensFrame as it was. So a soldierCount of 100 or more leaves the
			// tens frame null.
			mcVal = (s == 0) ? tensCount : (s == 1) ? onesCount : 0;
			
			// Switch for frames of tens   	
    		if (mcVal == 0) { tensFrame = GameTextures.digitZero;	}
    		else if (mcVal == 1) { tensFrame = GameTextures.digitOne; }
    		else if (mcVal == 2) { tensFrame = GameTextures.digitTwo; }
    		else if (mcVal == 3) { tensFrame = GameTextures.digitThree; }
    		else if (mcVal == 4) { tensFrame = GameTextures.digitFour;	}
    		else if (mcVal == 5) { tensFrame = GameTextures.digitFive; }
    		else if (mcVal == 6) { tensFrame = GameTextures.digitSix; }
    		else if (mcVal == 7) { tensFrame = GameTextures.digitSeven; }
    		else if (mcVal == 8) { tensFrame = GameTextures.digitEight; }
    		else if (mcVal == 9) { tensFrame = GameTextures.digitNine; }
    		
    		// Get the value of the ones digit
    		if (s == 0) { tensHeld = tensFrame; if (onesCount == 0) { onesFrame = GameTextures.digitZero; break;  } } 
    		else if (s == 1) { onesFrame = tensFrame; }
    		
		}
		// This restores the tens frame saved on pass 0, because pass 1 overwrote tensFrame with
		// the ones frame. A ones digit of 0 breaks the loop after pass 0 with onesFrame set to
		// digitZero, so 40 gives tens digitFour and ones digitZero.
		tensFrame = tensHeld;
		
		boolean hideTens = (tensCount == 0) ? true : false;	
		boolean hideOnes = (onesCount == 0) && (ArmyManager.soldierCount < 9) ? true : false;
		
		tensDisplay.k();
		// c() calls a() again from the x/y fields plus Engine.window.bG/bH, so the fields, not
		// this a() call, decide where the sprite ends up. Keep the two in step.
		tensDisplay.x = 60; // Actual position as calculated from pixel space
		tensDisplay.y = 15;
		tensDisplay.a(60f, 15f);
    	tensDisplay.a(tensFrame);
    	if (hideTens) { tensDisplay.l(); }	
    	
    	// With no tens digit, the ones digit moves left into the tens slot at x 60. Otherwise it
    	// sits 25 further right, at 85.
    	int xPos = (hideTens) ? 60 : 85;
    	
    	// Change layout if low soldier count
    	
    	if (hideTens) {
    		xPos = 60;
    		// flashShown is static and only ever set to true in this class. This call therefore
    		// runs at most once per class load, the first time the count is between 0 and 5.
    		if (onesCount <= 5 && !flashShown) {
    			onesDisplay.a(cache);
    			flashShown = true;
    		}
    	}
    	
    	onesDisplay.k();
    	onesDisplay.x = xPos; // Actual position as calculated from pixel space
    	onesDisplay.y = 15;
    	onesDisplay.a(xPos, 15f);
    	onesDisplay.a(onesFrame);
    	
    	if (hideOnes) { onesDisplay.l(); }
    	
		// Update the score display
        scoreDigitHundreds.l();
        scoreDigitTens.l();
        scoreDigitOnes.l();
        int maxWaves = ScreenBounds.playerGold;
        // A negative playerGold is clamped to 0 and written back, so the digit split below never
        // sees a negative value.
        if (maxWaves < 0) { maxWaves = 0; ScreenBounds.playerGold = maxWaves;  }

        // Split the value into its decimal digits
        int[] numeric = {-1, -1, -1};
        int ctr = 0;
        int mod = 0;
        
		// Digits are peeled off least significant first: 305 gives numeric = {5, 0, 3} and ctr =
		// 3. There are only three slots, so a playerGold of 1000 or more throws
		// ArrayIndexOutOfBoundsException. A value of 0 leaves ctr at 0, and this loop draws
		// nothing.
		while (maxWaves > 0) {
			numeric[ctr] = maxWaves % 10;
			mod = maxWaves / 10;
			maxWaves = mod;
			ctr++;
		}
		
		int digitCount = ctr;
		ctr = ctr - 1;
		n scoreSprite = null;
        // This walks numeric from the most significant digit down, and depth 0 always goes to
        // scoreDigitHundreds. So 305 fills the hundreds, tens and ones slots with 3, 0 and 5, but
        // 42 puts 4 in the hundreds slot and 2 in the tens slot. scoreDigitOnes then gets only the
        // l() call made above.
        for (int depth = 0; depth < digitCount; depth++) {
        	
        	mcVal = numeric[ctr];
        	
        	if (mcVal == 0) { scoreSprite = GameTextures.digitZero;	}
    		else if (mcVal == 1) { scoreSprite = GameTextures.digitOne; }
    		else if (mcVal == 2) { scoreSprite = GameTextures.digitTwo; }
    		else if (mcVal == 3) { scoreSprite = GameTextures.digitThree; }
    		else if (mcVal == 4) { scoreSprite = GameTextures.digitFour;	}
    		else if (mcVal == 5) { scoreSprite = GameTextures.digitFive; }
    		else if (mcVal == 6) { scoreSprite = GameTextures.digitSix; }
    		else if (mcVal == 7) { scoreSprite = GameTextures.digitSeven; }
    		else if (mcVal == 8) { scoreSprite = GameTextures.digitEight; }
    		else if (mcVal == 9) { scoreSprite = GameTextures.digitNine; }
    		
    		if (depth == 0) {
    			
    			// Hundreds
    			scoreDigitHundreds.k();
    			scoreDigitHundreds.a(scoreSprite);
    			
    		} else if (depth == 1) {
    			
    			// Tens
    			scoreDigitTens.k();
    			scoreDigitTens.a(scoreSprite);
    			
    		} else if (depth == 2) {
    			
    			// Ones
    			scoreDigitOnes.k();
    			scoreDigitOnes.a(scoreSprite);
    			
    		}
    		
    		ctr -= 1;
    		
        }
        
	   // Set initial value if no score
	   if (ScreenBounds.playerGold == 0) {
		   	// Hundreds
		   	scoreDigitHundreds.k();
			scoreDigitHundreds.a(GameTextures.digitZero);
	   }
	   
	   // Reset the soldier digits if there are no soldiers
	   if (ArmyManager.soldierCount == 0) {
		   tensDisplay.k();
		   tensDisplay.a(60f, 15f);
		   tensDisplay.x = 60;
		   tensDisplay.y = 15;
		   onesDisplay.a(GameTextures.digitZero);
	   }
	  
    	// Set default pos of life icon to far right
    	float lifeX = 620;
    	lifeIcon1.l(); lifeIcon2.l(); lifeIcon3.l(); // Hide all, then show the living heroes
    	
    	// Loop through icons and set position for each as necessary
    	for (int livesLoop = 0; livesLoop < HeroManager.heroCount; livesLoop++) {
    		
    		// HeroManager.recruitedAs and HeroManager.killed must hold at least heroCount entries.
    		// Only indices 0–2 have an icon; later heroes are checked but draw nothing.
    		if ((HeroManager.recruitedAs[livesLoop] == 0) && !HeroManager.killed[livesLoop]) {
    		
            	// If the hero is alive, set its icon on the screen in the next location and
            	// shift by 50 pixels to the left for each successive icon.
    			
            	if (livesLoop == 0) {
            		
	    			lifeIcon1.a(lifeX, 10);
	    			lifeIcon1.x = (int)lifeX; // Actual position as calculated from pixel space
	    			lifeIcon1.y = 10;
	    			lifeIcon1.k();
	    			
	    		} else if (livesLoop == 1) {
	    			
	    			lifeIcon2.a(lifeX, 10);
	    			lifeIcon2.x = (int)lifeX; // Actual position as calculated from pixel space
	    			lifeIcon2.y = 10;
	    			lifeIcon2.k();
	    			
	    		} else if (livesLoop == 2) {
	    			
	    			lifeIcon3.a(lifeX, 10);
	    			lifeIcon3.x = (int)lifeX; // Actual position as calculated from pixel space
	    			lifeIcon3.y = 10;
	    			lifeIcon3.k();
	    			
	    		}
	    		
	    		// lifeX moves 50 left only for each hero shown, so the icons pack from x 620 with
	    		// no gaps. For example, if heroes 0 and 2 are alive, lifeIcon1 sits at 620 and
	    		// lifeIcon3 at 570.
	    		lifeX -= 50;
    			
    		}
    		
    	}

	} // End refresh method

	/**
	 * Sets the bC flag on every HUD sprite and on each entity's follower sprite
	 */
	public static void markAllVisible() { 
	
		// This needs createSprites to have run and releaseSprites not yet, since most of these
		// fields are nulled on release and would throw NullPointerException.
		topBar.bC = true;
		tensDisplay.bC = true;
		onesDisplay.bC = true;
		bestDisplay.bC = true;
		scoreDigitHundreds.bC = true;
		scoreDigitTens.bC = true;
		scoreDigitOnes.bC = true;
		iconOne.bC = true;
		iconTwo.bC = true;
		iconThree.bC = true;
		leftPanel.bC = true;
		rightPanel.bC = true;
		centerPanel.bC = true;
		bottomPanel.bC = true;
		lifeIcon1.bC = true;
		lifeIcon2.bC = true;
		lifeIcon3.bC = true;
		bonusIcon.bC = true;
		rightPanel.bC = true;
		centerPanel.bC = true;
		bottomPanel.bC = true;
		
		// Every entry of EntityPool.entities must be a PathWalker, or the cast throws. Null
		// entries and entities without a listener are skipped.
		for (int i = 0; i < EntityPool.entities.size(); i++) {
			PathWalker e = (PathWalker)EntityPool.entities.get(i);
			if (e != null) { if (e.listener != null) { e.listener.bC = true; } }
		}
		
	}
	
//*********************************************  Methods ************************************************//
	
	public final void createSprites() {
		
        // Hud Backdrop
		n hudSprite = GameTextures.hudSoldiers;
		// Every HUD sprite goes on layer 7; SpriteManager puts its followers on layer 8.
		topBar = new PositionedSprite(10, 10, hudSprite.f() + 8, hudSprite.g() + 8);
		topBar.a(hudSprite);
		this.scene.addToLayer(7, topBar);
        
		// Soldier Count based on values of tens and ones position digits (0/0)
        
		// Get the value of the soldier count and store in integer display (numeric digit)
		
		int tensCount = ArmyManager.soldierCount / 10;
		int onesCount = ArmyManager.soldierCount % 10;
		int mcVal = 0; // Being used to set frames on the digit sprites (init value = default)

		// Tens
		n tensFrame = null;
		// Ones
		n onesFrame = null;
		n tensHeld = null; // Keeps the tens frame while the loop reuses tensFrame
		
		// Pick the digit frames for the tens and ones positions
		
		for (int s = 0; s < 2; s++) {
		
			mcVal = (s == 0) ? tensCount : (s == 1) ? onesCount : 0;
			
			// Switch for frames of tens   	
    		if (mcVal == 0) { tensFrame = GameTextures.digitZero;	}
    		else if (mcVal == 1) { tensFrame = GameTextures.digitOne; }
    		else if (mcVal == 2) { tensFrame = GameTextures.digitTwo; }
    		else if (mcVal == 3) { tensFrame = GameTextures.digitThree; }
    		else if (mcVal == 4) { tensFrame = GameTextures.digitFour;	}
    		else if (mcVal == 5) { tensFrame = GameTextures.digitFive; }
    		else if (mcVal == 6) { tensFrame = GameTextures.digitSix; }
    		else if (mcVal == 7) { tensFrame = GameTextures.digitSeven; }
    		else if (mcVal == 8) { tensFrame = GameTextures.digitEight; }
    		else if (mcVal == 9) { tensFrame = GameTextures.digitNine; }
    		
    		// Get the value of the ones digit
    		if (s == 0) { tensHeld = tensFrame; if (onesCount == 0) { onesFrame = GameTextures.digitZero; break; } }
    		else if (s == 1) { onesFrame = tensFrame; }
    		
		}
		tensFrame = tensHeld;
		
		boolean hideTens = (tensCount == 0) ? true : false;	
		boolean hideOnes = (onesCount == 0) && (ArmyManager.soldierCount < 9) ? true : false;
		
		// tensFrame and onesFrame also size the score digits and the centre and bottom panels
		// below. With a soldierCount of 100 or more, tensFrame is null and tensFrame.f() throws
		// NullPointerException.
		tensDisplay = new PositionedSprite(60, 18, tensFrame.f() - 8, tensFrame.g() - 8);
    	tensDisplay.a(tensFrame);
    	tensDisplay.bz = 1f;
    	this.scene.addToLayer(7, tensDisplay);
    	if (hideTens) { tensDisplay.l(); }	
    	
    	int xPos = (hideTens) ? 60 : 85;
						
		/*
		 * OnesDisplay, a numerical digit sprite
		 * for display of the onesCount
		 **/
		onesDisplay = new PositionedSprite(xPos, 18, onesFrame.f() - 8, onesFrame.g() - 8);
    	onesDisplay.a(onesFrame);
    	onesDisplay.bz = 1f;
    	this.scene.addToLayer(7, onesDisplay);
    	if (hideOnes) { onesDisplay.l(); }
        
		// Best Score
    	hudSprite = GameTextures.hudGold;
		bestDisplay = new PositionedSprite(140, 10, hudSprite.f() + 8, hudSprite.g() + 8);
    	bestDisplay.a(hudSprite);
    	this.scene.addToLayer(7, bestDisplay);
        
		/**
		 * ScoreDisplayHundreds, a numerical digit sprite
		 */
		scoreDigitHundreds =  new PositionedSprite(190, 15, tensFrame.f() - 8, tensFrame.g() - 8);
		scoreDigitHundreds.bz = 1f;
		scoreDigitHundreds.x = 190; // Actual position as calculated from pixel space
		scoreDigitHundreds.y = 15;
		this.scene.addToLayer(7, scoreDigitHundreds);

		/**
		 * ScoreDisplayTens, a numerical digit sprite
		 */
		scoreDigitTens =  new PositionedSprite(215, 18, onesFrame.f() - 8, onesFrame.g() - 8);
    	scoreDigitTens.bz = 1f;
		scoreDigitTens.x = 215; // Actual position as calculated from pixel space
		scoreDigitTens.y = 15;
		this.scene.addToLayer(7, scoreDigitTens);
		
		/**
		 * ScoreDisplayOnes, a numerical digit sprite
		 **/
		scoreDigitOnes =  new PositionedSprite(240, 18, onesFrame.f() - 8, onesFrame.g() - 8);
    	scoreDigitOnes.bz = 1f;
		// As with the tens digit, the y field of 15 applies from the first c() call, not the 18
		// passed in.
		scoreDigitOnes.x = 240; // Actual position as calculated from pixel space
		scoreDigitOnes.y = 15;
		this.scene.addToLayer(7, scoreDigitOnes);
    	
    	hudSprite = GameTextures.hudBuilding0;
		iconOne = new PositionedSprite(10, 65, hudSprite.f() + 8, hudSprite.g() + 8);
    	iconOne.a(hudSprite);
    	this.scene.addToLayer(7, iconOne);
    	
    	hudSprite = GameTextures.hudBuilding1;
		iconTwo = new PositionedSprite(60, 65, hudSprite.f() + 8, hudSprite.g() + 8);
		iconTwo.a(hudSprite);
		this.scene.addToLayer(7, iconTwo);
    	
		hudSprite = GameTextures.hudBuilding2;
		iconThree = new PositionedSprite(110, 65, hudSprite.f() + 8, hudSprite.g() + 8);
		iconThree.a(hudSprite);
		this.scene.addToLayer(7, iconThree);
		iconOne.l(); iconTwo.l(); iconThree.l(); // Turn off

		hudSprite = GameTextures.hudHero;
		lifeIcon1 = new PositionedSprite(480, 10, hudSprite.f() + 8, hudSprite.g() + 8);
		lifeIcon1.a(hudSprite);
		lifeIcon1.l();
		this.scene.addToLayer(7, lifeIcon1);

		lifeIcon2 = new PositionedSprite(540, 10, hudSprite.f() + 8, hudSprite.g() + 8);
		lifeIcon2.a(hudSprite);
		lifeIcon2.l();
		this.scene.addToLayer(7, lifeIcon2);

		lifeIcon3 = new PositionedSprite(600, 10, hudSprite.f() + 8, hudSprite.g() + 8);
		lifeIcon3.a(hudSprite);
		lifeIcon3.l();
		this.scene.addToLayer(7, lifeIcon3);
		
		hudSprite = GameTextures.hudSpecial;
		bonusIcon = new PositionedSprite(620, 85, hudSprite.f(), hudSprite.g());
		bonusIcon.a(hudSprite);
		bonusIcon.l();
		this.scene.addToLayer(7, bonusIcon);
		
		hudSprite = GameTextures.spell;
		helpButton = new PositionedSprite(750, 144, hudSprite.f(), hudSprite.g());
		helpButton.a(hudSprite);
		helpButton.l();
		this.scene.addToLayer(7, helpButton);
		
		hudSprite = GameTextures.minimap;
		leftPanel = new PositionedSprite(672, 0, hudSprite.f(), hudSprite.g() + 5);
		leftPanel.a(hudSprite);
		leftPanel.bz = 0.5f;
		this.scene.addToLayer(7, leftPanel);
		
		// Selected soldiers icon
		hudSprite = GameTextures.soldiersSelected;
		rightPanel = new PositionedSprite(10, 430, hudSprite.f() + 8, hudSprite.g() + 8);
		rightPanel.a(hudSprite);
		this.scene.addToLayer(7, rightPanel);
		rightPanel.l();
		
		// The frame and size are taken from the soldier tens digit at creation time.
		centerPanel = new PositionedSprite(60, 438, tensFrame.f() - 8, tensFrame.g() - 8);
    	centerPanel.a(tensFrame);
    	centerPanel.bz = 1f;
    	centerPanel.g(0.4f); centerPanel.h(0.4f); centerPanel.i(1f);
    	this.scene.addToLayer(7, centerPanel);
    	centerPanel.l();
		
		bottomPanel = new PositionedSprite(85, 438, tensFrame.f() - 8, tensFrame.g() - 8);
    	bottomPanel.a(tensFrame);
    	bottomPanel.bz = 1f;
    	bottomPanel.g(0.4f); bottomPanel.h(0.4f); bottomPanel.i(1f);
    	this.scene.addToLayer(7, bottomPanel);
    	bottomPanel.l();
    	
		// Dialog box victory
		int width = GameTextures.victory.f();
		int height = GameTextures.victory.g();
		// This centres the dialog in an 800×480 area: a 300×200 image gets xVal 250 and yVal 140.
		// Integer division rounds odd sizes down.
		int xVal = 400 - (width / 2);
		int yVal = 240 - (height / 2);
		dialogBox = new PositionedSprite(xVal, yVal, width, height);
		dialogBox.a(GameTextures.victory);
		dialogBox.l();
		this.scene.addToLayer(7, dialogBox);
		
		// Dialog box defeat
		dialogFrame = new PositionedSprite(xVal, yVal, width, height);
		dialogFrame.a(GameTextures.defeat);
		dialogFrame.l();
		this.scene.addToLayer(7, dialogFrame);
		
		hudSprite = GameTextures.hudTower;
		exitButton = new PositionedSprite(750, 430, hudSprite.f(), hudSprite.g());
		exitButton.a(hudSprite);
		this.scene.addToLayer(7, exitButton);
		exitButton.l();
			
	}
	
	/**
	 * The fields are nulled here, so refreshDisplays and markAllVisible throw NullPointerException
	 * afterwards until createSprites runs again.
	 */
	public final void releaseSprites() {
		
		exitButton.o();
		exitButton = null;
		dialogBox.o();
		dialogBox = null;
		dialogFrame.o();
		dialogFrame = null;
		helpButton.o();
		helpButton = null;
		bonusIcon.o();
		bonusIcon = null;
		rightPanel.o();
		rightPanel = null;
		
		cache = null;
		bitmapCacheA = null;
		bitmapCacheB = null;
		bitmapCacheC = null;
		lifeIcon3.o();
		lifeIcon3 = null;
		lifeIcon2.o();
		lifeIcon2 = null;
		lifeIcon1.o();
		lifeIcon1 = null;
		iconThree.o();
		iconThree = null;
		iconTwo.o();
		iconTwo = null;
		iconOne.o();
		iconOne = null;
		scoreDigitTens.o();
		scoreDigitTens = null;
		scoreDigitHundreds.o();
		scoreDigitHundreds = null;
		bestDisplay.o();
		bestDisplay = null;
		onesDisplay.o();
		onesDisplay = null;
		tensDisplay.o();
		tensDisplay = null;
		topBar.o();
		topBar = null;
		font = null;		
		System.gc();

	}

}
