/*
 * Plain interstitial ad, built with the INTERSTITIAL type and loaded through the
 * InterstitialManager singleton.
 */
package com.dorlebex.sdk.api.ads.fullscreen.interstitial;

import android.app.Activity;

import com.dorlebex.sdk.api.ads.fullscreen.FullScreenAd;
import com.dorlebex.sdk.api.ads.fullscreen.DorlebexInterstitial;

public class InterstitialAd extends FullScreenAd {


    public InterstitialAd(Activity activity, String instanceId){
        super(activity, instanceId, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
    }

    /**
     * Needs InterstitialManager.resetSession to have run first, since getInstance returns null
     * until then.
     */
    public static void load(Activity activity, InterstitialAdCallback callback){
        InterstitialManager.getInstance().loadAd(activity, DEFAULT_INSTANCE_ID, callback);
    }


}
