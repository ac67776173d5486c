/*
 * Passes ad loading and showing on to the view inherited from BaseInterstitial, and does nothing
 * when that view is null.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.content.Context;

public class LocalIntrst extends BaseInterstitial {
    /**
     * Creates a local interstitial
     *
     * @param mContext
     */
    public LocalIntrst(Context mContext) {
        super(mContext);
    }

    public void loadAd() {
        // When no view is set, loadAd returns without loading or reporting anything.
        if (mInterstitialView != null) {
            mInterstitialView.load(false);
        }
    }

    public void show() {
        if (mInterstitialView != null)
            mInterstitialView.show();
    }
}
