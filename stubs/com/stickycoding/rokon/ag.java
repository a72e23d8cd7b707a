// Stand-in for the absent engine class `ag` (Texture manager), package com.stickycoding.rokon.
// It holds only the members the game calls; nothing touches GL.
package com.stickycoding.rokon;

public class ag {

	/** Clears the texture manager: no-op. */
	public static void a() {
	}
}
