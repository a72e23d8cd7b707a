// Stand-in for the absent OpenFeint social-service client: the dashboard UI, package com.openfeint.api.ui
// (obfuscated method names). Local, no server: there is no dashboard to show; both calls only log.
package com.openfeint.api.ui;

import android.util.Log;

public class Dashboard {

	/** Opens the dashboard. */
	public static void a() {
		Log.i("OpenFeint", "dashboard: local player, nothing to show");
	}

	/** Closes the dashboard. */
	public static void c() {
		Log.i("OpenFeint", "dashboard closed");
	}
}
