// Stand-in for the absent engine class `ap` (Window / camera, 800 x 480), package com.stickycoding.rokon.
// It holds only the members the game calls and draws nothing.
package com.stickycoding.rokon;

import javax.microedition.khronos.opengles.GL10;

public class ap {

	public float bG;
	public float bH;

	public ap(float x, float y) {
		bG = x;
		bH = y;
	}

	public void a(float x, float y) {
		bG = x;
		bH = y;
	}

	/** GL projection: no-op. */
	public static void a(GL10 gl) {
	}

	/** GL projection: no-op. */
	public void b(GL10 gl) {
	}
}
