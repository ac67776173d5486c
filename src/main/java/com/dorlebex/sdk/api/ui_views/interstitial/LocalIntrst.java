/*
 * Interstitial subclass that flags its ad wrapper's requests as local, both in the
 * configureWrapper hook and again before each load.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.app.Activity;

import com.dorlebex.sdk.api.DorlebexInterstitial;

/**
 * Local Interstitial - marks its requests as local.
 */
public class LocalIntrst extends DorlebexInterstitial {

    public LocalIntrst(final Activity activity, final AD_TYPE adType) {
        super(activity, adType);
    }

    public void loadAd() {
        adWrapper.setIsLocalRequest(true);
        if (null != adWrapper) {

            // Loads as INTERSTITIAL whatever adType was given to the constructor.
            adWrapper.loadAd(DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        }
    }

    @Override
    protected void configureWrapper() {

        adWrapper.setIsLocalRequest(true);
    }

}
