package com.dorlebex.sdk.api.ui_views.interstitial;

import android.content.Context;

import com.dorlebex.sdk.api.DorlebexInterstitial;

/**
 * Local Interstitial - marks its requests as local.
 */
public class LocalIntrst extends DorlebexInterstitial {

    public LocalIntrst(final Context context) {
        super(context);
    }

    @Override
    public void loadAd() {
        // The local flag is set before load, so this request goes out marked local.
        mInterstitialView.setIsLocalRequest(true);
        if (null != mInterstitialView) {

            mInterstitialView.load(DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        }
    }

    @Override
    protected void setRequestType() {

        // This override always marks the request as local.
        mInterstitialView.setIsLocalRequest(true);
    }

}
