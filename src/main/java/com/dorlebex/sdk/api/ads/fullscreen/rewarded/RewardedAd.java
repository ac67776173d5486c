/*
 * Rewarded-video ad, built with the REWARDED_VIDEO type and loaded through the RewardedManager
 * singleton.
 */
package com.dorlebex.sdk.api.ads.fullscreen.rewarded;

import android.app.Activity;

import com.dorlebex.sdk.api.ads.fullscreen.FullScreenAd;
import com.dorlebex.sdk.api.ads.fullscreen.DorlebexInterstitial;

public class RewardedAd extends FullScreenAd {

    /**
     * Package-private, so outside this package only RewardedManager creates these.
     */
    RewardedAd(Activity activity, String instanceId) {
        super(activity, instanceId, DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO);
    }

    public static void load(Activity activity, RewardedAdCallback callback){
        RewardedManager.getInstance().loadAd(activity, DEFAULT_INSTANCE_ID,callback);
    }

}
