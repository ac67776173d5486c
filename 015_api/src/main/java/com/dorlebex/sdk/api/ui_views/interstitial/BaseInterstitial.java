package com.dorlebex.sdk.api.ui_views.interstitial;

/**
 * Base Interstitial.
 */
public class BaseInterstitial {

    /**
     * Interstitial Wrapper
     */
    protected IntrstWrapper mInterstitialView;

    /**
     * Interstitial event listener
     */
    public interface IOnInterstitialEventListener {
        /**
         * Interstitial Ad Opened event
         */
        void onOpened();

        /**
         * Interstitial Ad Closed event
         */
        void onClosed();

        /**
         * Interstitial Ad Load Failed event
         */
        void onLoadFailed();

        /**
         * Interstitial Ad Ready event
         */
        void onReady();

        /**
         * Interstitial no offers event
         */
        void onNoOffers();
    }

    /**
     * Interstitial Rewarded event listener
     */
    public interface IOnInterstitialRewardedEventListener {
        /**
         * Interstitial Rewaded video started event
         */
        void onRewardedVideoStarted();

        /**
         * Interstitial Rewaded event
         */
        void onRewarded();
    }

}
