/*
 * Callback for an interstitial view becoming ready to show or being dismissed.
 */
package com.dorlebex.sdk.api.interfaces;

public interface IOnInterstitialViewEventListener {

    public abstract void onReadyToShow();

    public abstract void onDismissView();
}
