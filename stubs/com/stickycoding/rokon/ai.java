// Stand-in for the absent engine class `ai` (engine-global statics), package com.stickycoding.rokon.
// It holds only the members the game calls and draws nothing.
package com.stickycoding.rokon;

public class ai {

	/** Default blend. */
	public static Object a = new Object();

	private static boolean paused;

	/** Engine pause: a flag only; the loop keeps running. */
	public static void c() {
		paused = true;
	}

	/** Engine resume. */
	public static void d() {
		paused = false;
	}
}
