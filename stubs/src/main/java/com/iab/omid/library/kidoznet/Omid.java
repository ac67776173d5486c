/*
 * Stand-in for the OMID measurement SDK (not served by any registry): only the members the SDK
 * calls. Activation always succeeds; sessions log their start and finish and measure nothing.
 */
package com.iab.omid.library.kidoznet;

import android.content.Context;

public final class Omid {

    private static boolean active;

    public static void activate(Context context) {
        // A null context just leaves it inactive here, where OMID's activate throws
        // IllegalArgumentException.
        active = context != null;
    }

    public static boolean isActive() {
        return active;
    }
}
