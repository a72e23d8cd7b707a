// Stand-in for the absent engine class `af` (GL buffer binding), package com.stickycoding.rokon.
// It holds only the members the game calls; nothing touches GL.
package com.stickycoding.rokon;

public class af {

	/** Binds a GL buffer: no-op. */
	public static void a(int bufferId, boolean force) {
	}
}
