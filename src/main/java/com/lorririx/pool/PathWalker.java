/*
 * A sprite that owns a UnitAi cursor, sends it along paths found between map tiles, and keeps
 * three optional icon sprites placed relative to itself each frame. moveToTile turns a pixel
 * position into a tile in MapGenerator.tiles and uses that tile's width and height as the target
 * cell. It then asks PathFinder for a route from this sprite's cell and fills in the cursor's path
 * fields before starting its first step. The frame method c moves the icons, then updates the
 * cursor and the base sprite once MainActivity.started is set. The cursor field must be assigned
 * before moveToTile, centerCursor or halt is called, since none of them check it for null.
 */
package com.lorririx.pool;

import com.android.storm.MainActivity;
import com.game.core.behavior.UnitAi;
import com.a.a.pathing.PathFinder;
import com.grid.model.Grid;
import com.grid.model.MapGenerator;
import com.bravotix.sprites.CellSprite;
import com.stickycoding.rokon.n;

public final class PathWalker extends CellSprite {
	
	public UnitAi cursor = null;
	public int id = 0;
	public int startX = -1;
	public int startY = -1;
	public int heroId = -1;
	
	public boolean moving = false;
	public boolean haloStarted = false;
	public boolean finished = false;
	public boolean visible2 = false;
	public boolean busy = false;
	public boolean retargetDelayFlag = false;
	public boolean repositioned = false;
	
	public boolean cleric = false;
	public int lastX = -1;
	public int lastY = -1;
	public int lastIndex = -1;
	public int walkFrames = 0;
	
	public n topLeftSprite = null;
	public n topCenterSprite = null;
	public n walkTex6 = null;
	public n middleLeftSprite = null;
	public n middleSprite = null;
	public n middleRightSprite = null;
	public n bottomLeftSprite = null;
	public n bottomCenterSprite = null;
	public int frameCount = 0;
	
	public n bottomRightSprite = null;
	public n upArrowSprite = null;
	public n downArrowSprite = null;
	public n leftArrowSprite = null;
	public n rightArrowSprite = null;
	public n pellet1Sprite = null;
	public n pellet2Sprite = null;
	public n pellet3Sprite = null;
	public int deathFrame = 0;
	
	public n ghostSprite1 = null;
	public n ghostSprite2 = null;
	public n ghostSprite3 = null;
	public n ghostSprite4 = null;
	public n eyesSprite1 = null;
	public n eyesSprite2 = null;
	public n eyesSprite3 = null;
	public n eyesSprite4 = null;
	public int attackFrames = 0;
	
	public n scaredSprite1 = null;
	public n scaredSprite2 = null;
	public n scaredSprite3 = null;
	public n scaredSprite4 = null;

	public n fruitSprite = null;
	public n bonusSprite = null;
	public n readySprite = null;
	public n gameOverSprite = null;
	public int hurtFrames = 0;
	
	public n digit1Sprite = null;
	public n digit2Sprite = null;
	public n digit3Sprite = null;
	public n digit4Sprite = null;
	public n digit5Sprite = null;
	public n digit6Sprite = null;
	public n digit7Sprite = null;
	public n digit8Sprite = null;
	public int deathFrames = 0;
	
	public n labelSprite1 = null;
	public n labelSprite2 = null;
	public n labelSprite3 = null;
	public n labelSprite4 = null;
	public n labelSprite5 = null;
	public n labelSprite6 = null;
	public n labelSprite7 = null;
	public n labelSprite8 = null;
	public int healFrames = 0;
	
	public n healTex0 = null;
	public n healTex1 = null;
	public n healTex2 = null;
	public n healTex3 = null;
	public n healTex4 = null;
	public n healTex5 = null;
	public n healTex6 = null;
	public n healTex7 = null;
	
	public CellSprite leftIcon;
	public CellSprite rightIcon;
	public CellSprite tailIcon;
	
	public int maxSpeed = 100;
	public int minSpeed = 0;
	public int experience = 0;
	public int frameDelay = 180;
	
	public int turnLimit = 180;
	public float turnChance = 0.022f;
	public int chaseRange = 160;
	public float scatterChance = 0.035f;
	public float fleeChance = 0.025f;
	
	public int scatterDelay = 120;
	public int chaseDelay = 120;
	public int stateIndex = 0;
	public int nextState = 0;
	public int prevState = 0;
	
	public int stateLimit = 180;
	public int stateRange = 160;
	public long lastHealTime = 0L;
	
	// Icon offsets relative to this sprite
	public float leftIconOffsetX;
	public float leftIconOffsetY;
	public float rightIconOffsetX;
	public float rightIconOffsetY;
	public float tailIconOffsetX;
	public float tailIconOffsetY;

	/**
	 * Starts at cell 0,0 with fixed icon offsets; c subtracts leftIconOffsetY while adding the
	 * other offsets, so the left icon sits 20 right of and 14 above posX,posY.
	 */
	public PathWalker() {
		super(0, 0);
		this.moving = false;
		this.leftIconOffsetX = 20.0f;
		this.leftIconOffsetY = 14.0f;
		this.rightIconOffsetX = 3.0f;
		this.rightIconOffsetY = 1.0f;
		this.tailIconOffsetX = -2.0f;
		this.tailIconOffsetY = 14.0f;
	}
	
	/**
	 * Returns true when the request is handled or cannot be routed (tile not won, no path found),
	 * and false when the target is the current cell or, without allowAdjacent, one cell away in a
	 * straight line; the destination is stored on the cursor in every case.
	 */
	public final boolean moveToTile(int x, int y, boolean allowAdjacent) {
		// Remember the requested position
		this.cursor.destX = x;
		this.cursor.destY = y;
		
		// Each tile covers 800x480 pixels, stored row by row
		int tileIndex = x/800 + y/480 * MapGenerator.columns;
		// Example: x=1700, y=500 with 4 columns gives 1700/800=2 plus 500/480=1 times 4, index 6;
		// integer division drops the remainders.
		Grid tile = (Grid) MapGenerator.tiles.get(tileIndex);
		
		// A tile whose won flag is false ends the call with true and sets no path.
		if(!tile.won) return true;
		if(tile.width == this.cellX && tile.height == this.cellY) return false;
			
		int fromX = this.cellX; 
		int fromY = this.cellY;
		int toX = tile.width; 
		int toY = tile.height;
		int dx, dy;
		
		dx = toX - fromX; dy = toY - fromY;
		if(dx < 0) dx = -dx;
		if(dy < 0) dy = -dy;
		// Diagonal neighbours (dx=1, dy=1) still go through path finding.
		if(!allowAdjacent) {
			// Neighbouring cells are not path-found
			if(dx <= 1 && dy == 0) return false;
			if(dx == 0 && dy <= 1) return false;
		}
		// Set next path
		this.cursor.path = PathFinder.findPath(fromX, fromY, toX, toY);	// Grid x1 y1 Goal x2 y2
		// On failure cursor.path is left null.
		if(this.cursor.path == null) return true;
		this.cursor.routeX = toX;
		this.cursor.routeY = toY;
		this.cursor.pathDirection = this.cursor.path.direction;
		// The first step index is one away from startIndex: back one when direction is nonzero,
		// forward one when it is zero; for startIndex 5 that gives 4 or 6.
		if(this.cursor.pathDirection != 0) {
			this.cursor.pathIndex = this.cursor.path.startIndex - 1;
		}
		else {
			this.cursor.pathIndex = this.cursor.path.startIndex + 1;
		}
		// Start moving cursor to next path
		this.cursor.fallbackX = x;
		this.cursor.fallbackY = y;
		this.cursor.moveToNeighbour(this.cursor.pathIndex, this.cursor.path.startIndex);
		return true;
	}
	
	/**
	 * Offsets by half this sprite's size so x,y becomes the centre of a sprite-sized area; for
	 * example, width 32 and x=100 moves the cursor to x=84.
	 */
	public final void centerCursor(int x, int y) {
		int cX = (int)getWidth() / 2;
		int cY = (int)getHeight() / 2;
		this.cursor.moveTo(x - cX, y - cY); 
	}

	/**
	 * Icons follow only while visible; tailIcon also gets its own c call here, while the left and
	 * right icons are only moved.
	 */
	@Override
	public final void c()
	{
		if(visible)
		{
			if(leftIcon != null) {
				leftIcon.posX = posX + (leftIconOffsetX);
				leftIcon.posY = posY - (leftIconOffsetY);
			}
			if(rightIcon != null) {
				rightIcon.posX = posX + (rightIconOffsetX);
				rightIcon.posY = posY + (rightIconOffsetY);
			}
			if(tailIcon != null) {
				tailIcon.posX = posX + (tailIconOffsetX);
				tailIcon.posY = posY + (tailIconOffsetY);
				tailIcon.c();
			}
			
			// The cursor and base sprite are not advanced until MainActivity.started is set,
			// though icons still track posX,posY.
			if(MainActivity.started) {
				this.cursor.update();
				super.c();
			}
		}
	}

	/**
	 * Puts the cursor into state 0.
	 */
	public final void halt() { this.cursor.setState(0); }

}
