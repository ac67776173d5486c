/*
 * Singleton manager that creates InterstitialAd objects for the shared load logic. The instance
 * exists only after resetSession, and each later call replaces it along with its map of tracked
 * ads.
 */
package com.dorlebex.sdk.api.ads.fullscreen.interstitial;

import android.app.Activity;

import com.dorlebex.sdk.api.ads.fullscreen.DorlebexFullScreenAdManager;

public class InterstitialManager extends DorlebexFullScreenAdManager {

    private static InterstitialManager instance;

    /**
     * The old manager's ads are not destroyed here; they are simply no longer tracked.
     */
    public static void resetSession() {
        InterstitialManager.instance = new InterstitialManager();
    }

    private InterstitialManager(){ }

    protected static InterstitialManager getInstance() {
        return instance;
    }

    @Override
    protected InterstitialAd getNewAdInstance(Activity activity, String instanceId) {
        return new InterstitialAd(activity, instanceId);
    }

    protected void loadAd(Activity activity, String instanceId, InterstitialAdCallback callback) {
        loadFullScreenAd(activity, instanceId, callback);
    }

    /**
     * Does nothing if resetSession has never been called.
     */
    public static void clearActivitySession(int activityHashCode) {
        if(instance != null){
            instance.clearActivitySession_(activityHashCode);
        }
    }
}
