// Stand-in for the absent licence-server client (Android Market licensing library), package
// com.android.vending.licensing. There is no licence server: the check ALWAYS refuses. checkAccess() posts
// callback.dontAllow() to the main thread; no key, setting or date makes it allow.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context, ServerManagedPolicy policy, String base64PublicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.dontAllow();
			}
		});
	}

	/** Drops an answer not yet delivered. */
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
