/*
 * Stand-in for the OMID measurement SDK: only the members the SDK calls. A session logs its
 * start and finish (tag "OMID") and measures nothing.
 */
package com.iab.omid.library.kidoznet.adsession;

import android.util.Log;
import android.view.View;

public final class AdSession {

    private final AdSessionContext context;

    private AdSession(AdSessionContext context) {
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        // Nothing is checked here, while OMID throws IllegalStateException before activation and
        // rejects null arguments.
        return new AdSession(context);
    }

    public void registerAdView(View adView) {
    }

    public void start() {
        Log.i("OMID", "session started for partner " + context.partner.version);
    }

    public void finish() {
        Log.i("OMID", "session finished for partner " + context.partner.version);
    }
}
