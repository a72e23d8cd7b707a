// Stand-in for the absent engine class `ac` (Debug log), package com.stickycoding.rokon.
// It holds only the members the game calls.
package com.stickycoding.rokon;

import android.util.Log;

public class ac {

	public static void a(String source, String msg) {
		Log.w(source, msg);
	}

	public static void b(String msg) {
		Log.i("Rokon", msg);
	}
}
