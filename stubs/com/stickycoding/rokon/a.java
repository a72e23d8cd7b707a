// Stand-in for the absent engine class `a` (Background), package com.stickycoding.rokon.
// It holds only the members the game calls and draws nothing.
package com.stickycoding.rokon;

import javax.microedition.khronos.opengles.GL10;

public class a {

	/** Draw hook: never called. */
	public void a(GL10 gl) {
	}
}
