/*
 * Stand-in for the ad size of the com.velvovik mediation platform's SDK (not served by Maven
 * Central): only the members called. Sizes are in dp.
 */
package com.cleversolutions.ads;

import android.content.Context;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int widthPixels(Context context) {
        return (int) (width * context.getResources().getDisplayMetrics().density);
    }

    public int heightPixels(Context context) {
        return (int) (height * context.getResources().getDisplayMetrics().density);
    }
}
