/*
 * Stores the platform API level in a static, then clears ScreenInfo's enabled flag for builds
 * whose product name contains any listed substring; apiLevel stays 0 until init runs.
 */
package com.game.device;

import com.stickycoding.rokon.ac;

public final class DeviceInfo
{
    public DeviceInfo()
    {
    	
    }

    public static int apiLevel = 0;

    public static void init()
    {
       // Throws NumberFormatException if the SDK string is not numeric.
       apiLevel = Integer.parseInt(android.os.Build.VERSION.SDK);
       ac.b("API LEVEL " + android.os.Build.VERSION.SDK + " int=" + apiLevel);
       detectEmulator();
    }
    
    public static void detectEmulator()
    {
    	if (
    			(android.os.Build.PRODUCT.contains("morrison"))
    			||
    			(android.os.Build.PRODUCT.contains("voles"))
    			||
    			(android.os.Build.PRODUCT.contains("umts_sholes"))
    			||
    			(android.os.Build.PRODUCT.contains("sdk"))
    	)
    	{
    		// Clear the screen flag for these products and the emulator
    		ScreenInfo.setEnabled(false);
    	}
    }
}
