package com.bravotix.sprites;

import com.game.core.hud.FollowerSprite;
import com.stickycoding.rokon.r;

/**
 * 
 * Sprite placed on a grid cell that can be shown or hidden.
 * 
 */
public class CellSprite extends r {

	/**
	 * Sprite visible state
	 */
	public boolean visible;

	/**
	 * Sprite cell X and Y
	 */
	public int cellX;
	public int cellY;

	/**
	 * Sprite is locked
	 */
	public boolean locked;

	/**
	 * Cell alpha
	 */
	public float alpha;

	/**
	 * Sprite is flipped
	 */
	public boolean flipped;

	/**
	 * Sprite State variable
	 */
	public int state;

	public float scaleX;
	public float scaleY;
	public float scaleZ;

	/**
	 * Layer variable
	 */
	public int layer;

	/**
	 * Animation speed parameter
	 */
	public float speed;

	public FollowerSprite listener = null;

	/**
	 * Construct a sprite at the origin defined by [width]x[height]
	 * 
	 * @param width
	 *            The width of the sprite
	 * @param height
	 *            The height of the sprite
	 */
	public CellSprite(int width, int height) {
		// Both constructors set the same defaults, so keep them in step when adding a field.
		super(0f, 0f, (float) width, (float) height);
		visible = true;

		// Cell coordinates stay -1 until setCell is called.
		cellX = -1;
		cellY = -1;
		locked = false;
		alpha = -1f;
		flipped = false;
		state = 0;
		scaleX = 1f;
		scaleY = 1f;
		scaleZ = 1f;
		layer = 1;
		speed = 0.7f;
		listener = null;

	}

	public CellSprite(float x, float y, int width, int height) {

		super(x, y, (float) width, (float) height);
		visible = true;

		cellX = -1;
		cellY = -1;
		locked = false;
		alpha = -1f;
		flipped = false;
		state = 0;
		scaleX = 1f;
		scaleY = 1f;
		scaleZ = 1f;
		layer = 1;
		speed = 0.7f;
		listener = null;

	}

	/**
	 * Set the cell's location of the sprite
	 */
	public final void setCell(int col, int row) {
		// No range check; any column and row, including negatives, are stored as given.
		cellX = col;
		cellY = row;
	}

	/**
	 * Only passes on to the parent while visible
	 */
	@Override
	public void c() {

		// Hidden sprites skip the parent's c() entirely.
		if(!visible) return;

		super.c();
	}

	/**
	 * Enable drawing of the sprite.
	 */
	public final void show() {
		visible = true;
		// bC is always set to the inverse of visible here and in hide(), so change both together.
		bC = false;
	}

	/**
	 * Disable drawing of the sprite
	 */
	public final void hide() {
		visible = false;
		bC = true;
	}

}
