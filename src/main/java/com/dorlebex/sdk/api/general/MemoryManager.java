/*
 * Resets and clears per-activity ad sessions for the interstitial and rewarded managers: init
 * resets both sessions, and onActivityDestroyed clears the destroyed activity's entries in both,
 * keyed by the activity's hashCode.
 */
package com.dorlebex.sdk.api.general;

import android.app.Activity;
import android.util.Log;

import com.dorlebex.sdk.api.ads.fullscreen.interstitial.InterstitialManager;
import com.dorlebex.sdk.api.ads.fullscreen.rewarded.RewardedManager;

public class MemoryManager {

        public static void init() {
         InterstitialManager.resetSession();
         RewardedManager.resetSession();
        }

    public static void onActivityDestroyed(Activity activity) {
        try {
            // A null activity throws here, and like any other failure in this block it is caught
            // and only logged.
            int contextId = (activity).hashCode();
            InterstitialManager.clearActivitySession(contextId);
            RewardedManager.clearActivitySession(contextId);
        } catch (Throwable t) {
            Log.e(MemoryManager.class.getSimpleName(), t.getMessage());
        }
    }
}
