/*
 * Declares the listener contracts for interstitial load, open and close events and for rewarded
 * events, and holds a protected ad wrapper.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

public class BaseInterstitial {

	protected IntrstWrapper adWrapper;
	
	public interface IOnInterstitialEventListener {
		void onLoadFailed();
		void onNoOffers();
		void onReady();
		void onOpened();
		void onClosed();
	}

    public interface IOnInterstitialRewardedEventListener {
        void onRewardReceived();
        void onRewardedStarted();
    }
}
