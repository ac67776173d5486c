/*
 * Singleton manager that creates RewardedAd objects for the shared load logic. As with
 * interstitials, the instance exists only after resetSession, which replaces it and forgets
 * earlier ads.
 */
package com.dorlebex.sdk.api.ads.fullscreen.rewarded;

import android.app.Activity;

import com.dorlebex.sdk.api.ads.fullscreen.DorlebexFullScreenAdManager;

public class RewardedManager extends DorlebexFullScreenAdManager {

    private static RewardedManager instance;

    public static void resetSession() {
        RewardedManager.instance = new RewardedManager();
    }

    private RewardedManager(){ }

    protected static RewardedManager getInstance() {
        return instance;
    }

    @Override
    protected RewardedAd getNewAdInstance(Activity activity, String instanceId) {
        return new RewardedAd(activity, instanceId);
    }

    /**
     * Public, unlike the interstitial manager's protected loadAd, so callers can choose their own
     * instance id.
     */
    public void loadAd(Activity activity, String instanceId, RewardedAdCallback callback) {
        loadFullScreenAd(activity, instanceId, callback);
    }

    /**
     * Safe to call before resetSession; it then does nothing.
     */
    public static void clearActivitySession(int activityHashCode) {
        if(instance != null){
            instance.clearActivitySession_(activityHashCode);
        }
    }
}
