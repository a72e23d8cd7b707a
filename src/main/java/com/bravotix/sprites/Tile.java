package com.bravotix.sprites;

public final class Tile extends CellSprite {

	public Tile[] children;

	public boolean[] filled;
	
	public int[] xs;
	public int[] ys;
	
	public boolean[] walls;
	
	public int index;
	public int timeLimit;
	
	public Tile left;
	public Tile right;
	
	public int depth;

	public Tile(int width, int height) {
		super(width, height);

		index = -1;
		timeLimit = 660;
		
		left = null;
		right = null;
		
		depth = 0;
	}

	public Tile(float x, float y, int width, int height) {
		super(x, y, width, height);

		left = null;
		right = null;
		index = -1;
		timeLimit = 660;
		
		depth = 0;

	}

	final public void setIndex(int val) {
		index = val;
	}
	
	@Override
	public final void c() {
	}

}
