// Stand-in for the absent OpenFeint social-service client (the game's wrapper OpenFeintCore), package
// com.game.engine.core. Local, no server: initialize() creates the one instance, login() signs the local
// player in. It holds only the members the game calls.
package com.game.engine.core;

import android.content.Context;
import android.util.Log;

import com.jalnolix.events.ServiceBase;
import com.jalnolix.events.ServiceEvent;

public class OpenFeintCore {

	private static OpenFeintCore instance = null;

	private boolean loggedIn = false;

	private OpenFeintCore() {
	}

	/** Creates the instance (once); getInstance() is non-null afterwards. */
	public static void initialize(Context context, ServiceEvent settings, ServiceBase delegate) {
		if (instance == null) {
			instance = new OpenFeintCore();
		}
	}

	public static OpenFeintCore getInstance() {
		return instance;
	}

	/** The service is up (initialized); it is local, so always available. */
	public boolean isEnabled() {
		return true;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/** Signs the local player in. */
	public void login() {
		loggedIn = true;
		Log.i("OpenFeint", "local player signed in");
	}

	/** Nothing reads it: the stand-in never signs in by itself. */
	public void setAutoLogin(boolean enabled) {
	}
}
