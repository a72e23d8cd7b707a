// Stand-in for the absent engine class `ah` (drawable object; base of the Sprite `r`), package com.stickycoding.rokon.
// It holds only the members the game calls and draws nothing.
package com.stickycoding.rokon;

public class ah {

	/** World x, y of the top-left. */
	public float posX;
	public float posY;
	/** True = not drawn. */
	public boolean bC;
	/** Alpha 0..1. */
	public float bz = 1f;
	/** Written each frame by the scene pass: the rectangle intersects the window. */
	public boolean onScreen;
	/** Blend: stored only. */
	public Object bE;

	private float sizeW;
	private float sizeH;

	// Removal mark (set by o()) and the layer holding the object: the scene pass uses them.
	volatile boolean dropMark;
	ae heldBy;

	public ah(float x, float y, float width, float height, n texture) {
		posX = x;
		posY = y;
		sizeW = width;
		sizeH = height;
	}

	/** Per-frame update, called by the scene pass. */
	public void c() {
	}

	public void a(float x, float y) {
		posX = x;
		posY = y;
	}

	/** Places the object centred on (x, y). */
	public void b(float x, float y) {
		posX = x - sizeW / 2f;
		posY = y - sizeH / 2f;
	}

	public void c(float width) {
		sizeW = width;
	}

	public void d(float height) {
		sizeH = height;
	}

	public float getWidth() {
		return sizeW;
	}

	public float getHeight() {
		return sizeH;
	}

	/** Show. */
	public void k() {
		bC = false;
	}

	/** Hide. */
	public void l() {
		bC = true;
	}

	/** Tint red. */
	public void g(float red) {
	}

	/** Tint green. */
	public void h(float green) {
	}

	/** Tint blue. */
	public void i(float blue) {
	}

	/** Only the alpha is kept: nothing is drawn. */
	public void setColor(float red, float green, float blue, float alpha) {
		bz = alpha;
	}

	public void setBorderColor(float red, float green, float blue, float alpha) {
	}

	public void setLineWidth(float width) {
	}

	public void setRotation(float degrees) {
	}

	public void a(n texture) {
	}

	/** Marks the object removed; its layer drops it on the next pass. */
	public void o() {
		dropMark = true;
	}

	/** Draw call: no-op. */
	public void e() {
	}

	/** Should draw. */
	public boolean f() {
		return !bC && onScreen;
	}

	/** True if the rectangle intersects the 800 x 480 area whose top-left is (left, top). */
	boolean within(float left, float top) {
		return overlaps(posX, sizeW, left, 800f) && overlaps(posY, sizeH, top, 480f);
	}

	private static boolean overlaps(float start, float size, float from, float length) {
		float lo = Math.min(start, start + size);
		float hi = Math.max(start, start + size);
		return lo < from + length && (hi > from || lo >= from);
	}
}
