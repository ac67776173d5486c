/*
 * Adapts one full-screen ad unit to an IntrstWrapper, which does the real load and show work. The
 * constructor creates the wrapper for the requested ad type, and the other methods forward to it.
 * After destroy the wrapper field is null, so show does nothing and isLoaded returns false.
 */
package com.dorlebex.sdk.api.ads.fullscreen;

import android.app.Activity;

import com.dorlebex.sdk.api.general.UniquePlacement.PlacementEventRouter;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.sdk.api.ui_views.interstitial.IntrstWrapper;

 public class DorlebexInterstitial extends BaseInterstitial {

    public static final String TAG = DorlebexInterstitial.class.getSimpleName();

    /**
     * Each value's number is used as an index into the other AD_TYPE enum in initInnerWrapper.
     */
    public enum AD_TYPE{
        INTERSTITIAL(0),
        REWARDED_VIDEO(1);

        private int value;

        AD_TYPE(int Value) {
            this.value = Value;
        }

        public int getValue() {
            return value;
        }
    }

    protected DorlebexInterstitial(Activity activity, String unitId, AD_TYPE adType) {
        super();
        // Must run before setRequestType, which dereferences the wrapper this call creates.
        initInnerWrapper(activity, unitId, adType);
        setRequestType();

    }

    protected void initInnerWrapper(Activity activity, String unitId, AD_TYPE adType){
        adWrapper = new IntrstWrapper(activity, unitId);
        // Converts by position: INTERSTITIAL value 0 selects values()[0] of the other enum and
        // REWARDED_VIDEO selects values()[1], so the two enums must keep the same order.
        adWrapper.setAdType(com.dorlebex.sdk.api.DorlebexInterstitial.AD_TYPE.values()[adType.getValue()]);
    }

    protected void setRequestType(){
        adWrapper.setIsLocalRequest(false);
    }

    /**
     * Synchronized on this object together with loadAd, so a show and a load on one instance never
     * run at the same time.
     */
    public synchronized void show(){
        if (adWrapper!=null){
            adWrapper.showAd();
        }
    }

    synchronized void loadAd(){
        adWrapper.setIsLocalRequest(false);
        if (adWrapper!=null){
            adWrapper.loadAd(adWrapper.getAdType());
        }
    }

    protected boolean isLoaded() {
        if (adWrapper!=null){
            return adWrapper.isLoaded();
        }
        return false;
    }

    /**
     * Both listener setters attach only when the wrapper has a unique placement; otherwise the
     * listener is dropped without notice.
     */
    protected void setOnInterstitialEventListener(IOnInterstitialEventListener listener) {
        PlacementEventRouter placementHelper = adWrapper.getUniquePlacement();
        if (placementHelper != null){
            placementHelper.setEventListener(listener);
        }
    }

    public void setOnInterstitialRewardedEventListener(IOnInterstitialRewardedEventListener listener){
        PlacementEventRouter placementHelper = adWrapper.getUniquePlacement();
        if (placementHelper != null){
            placementHelper.setRewardedListener(listener);
        }
    }

    public void destroy(){
        adWrapper.destroy();
        adWrapper = null;
    }
 }
