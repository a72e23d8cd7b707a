// Stand-in for the absent engine class `ak` (Scene), package com.stickycoding.rokon.
// It holds only the members the game calls and draws nothing.
package com.stickycoding.rokon;

import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class ak {

	public ae[] a_3;
	public ap b_3;

	/** One layer per entry; the capacities are ignored. */
	public ak(int[] layerCapacities) {
		a_3 = new ae[layerCapacities.length];
		for (int i = 0; i < a_3.length; i++) {
			a_3[i] = new ae(this);
		}
	}

	public ae a(int index) {
		return a_3[index];
	}

	/** Unknown scene flag: nothing reads it. */
	public void a(boolean value) {
	}

	public void addToLayer(int layer, ah obj) {
		if (obj.heldBy != null) {
			obj.heldBy.remove(obj);
		}
		a_3[layer].add(obj);
	}

	/** Sets the background: it is never drawn. */
	public void a(a background) {
	}

	/** On-screen message: logged. */
	public static void b(String msg) {
		Log.i("Rokon", msg);
	}

	/** onPause hook. */
	public void a() {
	}

	/** onResume hook. */
	public void b() {
	}

	/** Stops the engine's threads: the stand-in runs none. */
	public void stopThreads() {
	}

	/** Per-frame hook. */
	public void c() {
	}

	/** onReady hook. */
	public void d() {
	}

	/** Touch down, world coordinates. */
	public void a(float x, float y) {
	}

	/** Touch move, world coordinates. */
	public void b(float x, float y) {
	}

	/** Touch up, world coordinates. */
	public void c(float x, float y) {
	}

	/** Pre-draw hook: never called. */
	public void a(GL10 gl) {
	}

	/** Post-draw hook: never called. */
	public void b(GL10 gl) {
	}

	/** One frame: the scene's hook, then every layer by index. */
	void frame() {
		c();
		for (int i = 0; i < a_3.length; i++) {
			a_3[i].frame();
		}
	}
}
