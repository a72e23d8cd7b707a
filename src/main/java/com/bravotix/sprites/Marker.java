/*
 * A cell sprite that overrides c() with an empty body.
 */
package com.bravotix.sprites;

public final class Marker extends CellSprite {

	public Marker(int width, int height) {
		super(width, height);
	}

	@Override
	public final void c() {
	}


}
