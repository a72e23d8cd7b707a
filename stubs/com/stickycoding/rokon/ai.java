// Stand-in for the absent engine class `ai` (engine-global statics), package com.stickycoding.rokon.
// It holds only the members the game calls and draws nothing.
package com.stickycoding.rokon;

public class ai {

	/** Default blend. */
	public static Object a = new Object();

	/** Engine pause: the loop keeps running. */
	public static void c() {
	}

	/** Engine resume. */
	public static void d() {
	}
}
