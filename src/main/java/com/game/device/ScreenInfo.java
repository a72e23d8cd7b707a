/*
 * Queries the display metrics of an activity's window and keeps width, height, their halves,
 * width-to-height ratio and a three-way type code in statics that the getters return. determine
 * must run first; until then getters return zero. The enabled flag is independent and starts
 * false.
 */
package com.game.device;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.stickycoding.rokon.ac;

public final class ScreenInfo {
	  //Helper class for determining and holding static elements of the screen resolution.

          private static DisplayMetrics metrics;

	  private static int screenWidth;
	  private static int screenHeight;
	  private static int halfWidth;
	  private static int halfHeight;
          private static float aspectRatio = 0;
          private static int screenType = 0;

	  private static int SCREEN_NARROW = 0;
	  private static int SCREEN_NORMAL = 1;
	  private static int SCREEN_WIDE = 2;
          
	  /**
	   * Cleared by DeviceInfo.detectEmulator for matching products.
	   */
	  private static boolean enabled;
	  
	  public static int getScreenWidth()
	  {
	    return screenWidth;
	  }

	  public static int getScreenHeight()
	  {
	    return screenHeight;
	  }

	  public static float getAspectRatio()
	  {
	    return aspectRatio;
	  }
	  
	  public static void determine(Activity activity)
	  {
		  metrics = new DisplayMetrics();
	      activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	      screenWidth = metrics.widthPixels;
	      screenHeight = metrics.heightPixels;
	      halfWidth = screenWidth/2;
	      halfHeight = screenHeight/2;
          // Float casts avoid integer division: 480x800 gives 0.6, not 0.
          aspectRatio = (float) screenWidth / (float) screenHeight;

	      // Exact float equality; if no branch matches, screenType keeps its previous value, e.g.
	      // 800x480 gives about 1.667, which is neither below the narrow bound nor above 2.
	      if (aspectRatio == 0.60037524f) {
	          screenType = SCREEN_NORMAL;
	      }
	      if (aspectRatio < 0.60037524f) {
	          screenType = SCREEN_NARROW;
	      }
	      if (aspectRatio > SCREEN_WIDE) {
	          screenType = SCREEN_WIDE;
	      }
              
	      
	    ac.b("Graphics - determine : widthPixels - " + screenWidth);
	    ac.b("Graphics - determine : heightPixels - " + screenHeight);
	    ac.b("Graphics - determine : screenType - " + screenType);
	    ac.b("Graphics - determine : aspectRatio - " + aspectRatio);
	  }

	  public static void setEnabled(boolean enabled)
	  {
		  ScreenInfo.enabled = enabled;
	  }
 
	  public static boolean isEnabled()
	  {
		return enabled;
	  }
}
