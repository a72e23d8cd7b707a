/*
 * A cell sprite that carries per-tile arrays, a type index, health and left and right links; both
 * constructors set type to -1, health to 660 and depth to 0, and c() does nothing.
 */
package com.bravotix.sprites;

public final class Tile extends CellSprite {

	public Tile[] children;

	public boolean[] filled;
	
	public int[] xs;
	public int[] ys;
	
	public boolean[] walls;
	
	public int type;
	public int health;
	
	public Tile left;
	public Tile right;
	
	public int depth;

	public Tile(int width, int height) {
		super(width, height);

		type = -1;
		health = 660;
		
		left = null;
		right = null;
		
		depth = 0;
	}

	public Tile(float x, float y, int width, int height) {
		super(x, y, width, height);

		left = null;
		right = null;
		type = -1;
		health = 660;
		
		depth = 0;

	}

	/**
	 * Stores val in type as given, with no range check.
	 */
	final public void setIndex(int val) {
		type = val;
	}
	
	@Override
	public final void c() {
	}

}
