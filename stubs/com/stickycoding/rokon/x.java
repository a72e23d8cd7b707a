// Stand-in for the absent engine class `x` (TextureAtlas), package com.stickycoding.rokon.
// It holds only the members the game calls and draws nothing.
package com.stickycoding.rokon;

public class x {

	public x(int maxTextures) {
	}

	/** Adds a texture: nothing is uploaded. */
	public void a(n texture) {
	}

	/** Completes the atlas: no-op. */
	public void j() {
	}

	/** Frees the atlas: no-op. */
	public void c() {
	}
}
