package com.dorlebex.sdk.api;

import android.app.Activity;

import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.sdk.api.ui_views.interstitial.IntrstWrapper;


/**
 * Public handle for an interstitial or rewarded-video ad. All work goes through the adWrapper
 * built in the constructor.
 */
public class DorlebexInterstitial extends BaseInterstitial {

    public static final String TAG = "DorlebexInterstitial";

    public enum AD_TYPE {
        /**
         * getValue() gives the numeric code of each type: INTERSTITIAL is 0 and REWARDED_VIDEO is
         * 1.
         */
        INTERSTITIAL(0), REWARDED_VIDEO(1);
        private int value;

        AD_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public DorlebexInterstitial(Activity activity, AD_TYPE adType) {
        // The wrapper must exist before configureWrapper runs, because configureWrapper calls into
        // adWrapper. Subclasses may override both hooks but must keep this order.
        createWrapper(activity, adType);
        configureWrapper();
    }

    protected void createWrapper(Activity activity, AD_TYPE adType) {
        adWrapper = new IntrstWrapper(activity);
        adWrapper.setAdType(adType);
    }

    protected void configureWrapper() {
        adWrapper.setDeferredShow(false);
    }

    /**
     * Loads & displays an interstitial
     */
    public synchronized void show() {
        if (null != adWrapper) {

            adWrapper.showAd();
        }
    }

    /**
     * Preloads an interstitial
     */
    public synchronized void createWebView() {
        adWrapper.setDeferredShow(false);
        if (null != adWrapper) {
            adWrapper.loadAd(adWrapper.getAdType());
        }
    }

    /**
     * Returns false instead of throwing when there is no wrapper.
     */
    public boolean isReady() {
        if (null != adWrapper) {
            return adWrapper.isLoaded();
        }
        return false;
    }

    /**
     * True while the ad is on screen.
     */
    public boolean isShowing() {
        return adWrapper.isShowing();
    }

    /**
     * The activity the ad loads and shows from; null keeps the current one.
     */
    public void setActivity(Activity activity) {
        if (null != activity) {
            adWrapper.setActivity(activity);
        }
    }

    /**
     * Drops the ad: it leaves the event bus, so its listeners hear nothing more, and its web view
     * is released.
     */
    public void destroy() {
        adWrapper.destroy();
    }

    /**
     * events listener for IOnInterstitialEventListener
     */
    public void setEventListener(IOnInterstitialEventListener listener) {
        // Both listener setters pass their listener to setListener on the same placement object.
        adWrapper.getUniquePlacement().setEventListener(listener);
    }

    /**
     * rewarded video events listener
     */
    public void setRewardedEventListener(IOnInterstitialRewardedEventListener rewardedVideoEventListener) {
        adWrapper.getUniquePlacement().setRewardedListener(rewardedVideoEventListener);
    }


}
