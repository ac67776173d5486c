/*
 * Collects screen helpers. Sizes and scale come from DisplayUtils, bar heights from the system's
 * own dimension resources, and screen state from PowerManager; two further methods are pure
 * calculations.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.PowerManager;
import android.util.DisplayMetrics;

/**
 * The screen measures under the names the older views use (see DisplayUtils).
 */
public class ScreenUtils {

    /** The screen's width (isWidth true) or height in pixels. */
    public static int getScreenSize(Context context, boolean isWidth) {
        return DisplayUtils.getDisplayDimension(context, isWidth);
    }

    public static float getScaleFactor(Context context) {
        return DisplayUtils.getScaleFactor(context);
    }

    /**
     * The size of a width x height image scaled, keeping its shape, to just fit a maxWidth x
     * maxHeight box: 400 x 200 in 300 x 300 gives 300 x 150.
     */
    public static int[] getScaledDimension(int width, int height, int maxWidth, int maxHeight) {
        // The smaller ratio is the one that fits both sides, and the int cast then truncates: 333
        // x 500 in 200 x 200 gives a scale of 0.4 and a size of 133 x 200.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return new int[]{(int) (width * scale), (int) (height * scale)};
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    /** Pixels of the system's dimension of that name, 0 when the system has none. */
    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the name is unknown, so that case gives 0 instead of a
        // failed resource lookup.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** True while the device is not interactive (screen off). */
    public static boolean getIsScreenOff(Context context) {
        return !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    /** Text grows with the screen: the shorter side in dp over 100 (3.6 on a 360 dp phone). */
    public static float getTextScale(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 1080 x 2340 pixels at density 3 gives 1080 / 3 / 100 = 3.6.
        return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density / 100f;
    }
}
