// Stand-in for the absent engine class `s` (GL buffer object, owner of vertex data), package com.stickycoding.rokon.
// It holds only the members the game calls; nothing touches GL.
package com.stickycoding.rokon;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class s {

	/** Vertex data: empty. */
	public Buffer c() {
		return ByteBuffer.allocateDirect(0);
	}
}
