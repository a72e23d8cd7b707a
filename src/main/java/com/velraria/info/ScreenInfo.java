/*
 * Caches the display size, half-size, aspect ratio and a screen type in static fields, which
 * determineScreen fills from the Activity's default display metrics. Until determineScreen runs,
 * the getters return zero sizes. The fullscreen flag changes only through setFullscreen.
 */
package com.velraria.info;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.stickycoding.rokon.ac;

public final class ScreenInfo {

    private static int width;
    private static int height;
    private static boolean fullscreen;

    private static DisplayMetrics metrics;
    private static float aspectRatio;
    private static int TYPE_NARROW = 0; // aspect < 0.60
    private static int TYPE_NORMAL = 1; // aspect = 0.60
    private static int TYPE_WIDE = 2; // aspect > 0.60
    private static int screenType;

    private static int halfWidth;
    private static int halfHeight;

    public static float getAspectRatio() {
        return aspectRatio;
    }

    public ScreenInfo() {
    }

    public static void determineScreen(Activity activity) {
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // screen halved for convenience
        halfWidth = width / 2;
        halfHeight = height / 2;
        // The float cast keeps the fraction; plain int division would give 0 for any portrait
        // screen. For example, 480x800 gives 0.6.
        aspectRatio = (float) ScreenInfo.width / ScreenInfo.height;

        // The three tests compare against one threshold, and normal needs an exact float match. If
        // both sides are 0, the ratio is NaN, no test matches and screenType keeps its previous
        // value.
        if (aspectRatio == 0.60037524f) {
            screenType = TYPE_NORMAL;
        }

        if (aspectRatio < 0.60037524f) {
            screenType = TYPE_NARROW;

        }

        if (aspectRatio > 0.60037524f) {

            screenType = TYPE_WIDE;
        }

        ac.b("Graphics - determine : widthPixels - " + width);
        ac.b("Graphics - determine : heightPixels - " + height);
        ac.b("Graphics - determine : screenType - " + screenType);
        ac.b("Graphics - determine : aspectRatio - " + aspectRatio);
    }

    /**
     * Override fullscreen setting with this
     */
    public static void setFullscreen(boolean v){
        fullscreen = v;
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public static boolean isFullscreen() {
        return fullscreen;
    }
}
