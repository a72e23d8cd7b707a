// Stand-in for the absent engine class `ab` (VBO manager), package com.stickycoding.rokon.
// It holds only the members the game calls; nothing touches GL.
package com.stickycoding.rokon;

public class ab {

	/** Clears the VBO registry: no-op. */
	public static void a() {
	}

	/** Registers an uploaded buffer: no-op. */
	public static void a(Object vbo) {
	}
}
