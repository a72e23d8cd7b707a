// Stand-in for the absent engine class `x` (TextureAtlas), package com.stickycoding.rokon.
// It holds only the members the game calls and draws nothing.
package com.stickycoding.rokon;

import java.util.ArrayList;

public class x {

	private final ArrayList<n> textures;

	public x(int maxTextures) {
		textures = new ArrayList<n>(maxTextures);
	}

	public void a(n texture) {
		textures.add(texture);
	}

	/** Completes the atlas: no-op. */
	public void j() {
	}

	/** Frees the atlas. */
	public void c() {
		textures.clear();
	}
}
