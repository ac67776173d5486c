package com.dorlebex.sdk.api.general.utils;

import android.content.Context;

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
}
