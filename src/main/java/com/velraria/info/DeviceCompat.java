package com.velraria.info;

import android.os.Build;

import com.stickycoding.rokon.ac;

/**
 * 
 *         Helper class that provides access to api levels and checks specific
 *         commands.
 */
public final class DeviceCompat {

	/**
	 * API level
	 */
	public static int apiLevel = 0;

	/**
	 * Detects what API level we are running on.
	 */
	public static void detectApiLevel() {
		// Build.VERSION.SDK is a string; a non-numeric value makes parseInt throw before the
		// product check runs.
		apiLevel = Integer.parseInt(Build.VERSION.SDK);
		ac.b("API LEVEL " + Build.VERSION.SDK + " int="+apiLevel);
		
		detectEmulator();
	}

	/**
	 * Turns fullscreen mode off for the listed products
	 */
	public static void detectEmulator() {

		// Substring match, so any product containing one of these turns fullscreen off; nothing
		// here turns it back on.
		if (
				Build.PRODUCT.contains("morrison")
				|| Build.PRODUCT.contains("voles")
				|| Build.PRODUCT.contains("umts_sholes")
				|| Build.PRODUCT.contains("sdk")
			) {

			// no fullscreen
			ScreenInfo.setFullscreen(false);
		}
	}

}
