/*
 * Binds one DorlebexInterstitial to the instance id and Activity it was built with and forwards
 * load, show and listener setup to it. The manager stores these objects and matches their context
 * id against an Activity hashCode when clearing a session.
 */
package com.dorlebex.sdk.api.ads.fullscreen;

import android.app.Activity;

import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

/**
 * Wraps one DorlebexInterstitial for a single instance id and records which Activity created it.
 */
public class FullScreenAd {

    private DorlebexInterstitial dorlebexInterstitial;

    private int contextId;

    private String instanceId;

    /**
     * Both static load entry points pass this id, so each manager holds at most one ad at a time
     * for them.
     */
    protected static String DEFAULT_INSTANCE_ID = "defaultInstanceId";


    protected FullScreenAd(Activity activity, String instanceId, DorlebexInterstitial.AD_TYPE fullScreenType){
        dorlebexInterstitial = new DorlebexInterstitial(activity,instanceId, fullScreenType);
        this.instanceId = instanceId;
        // Only the Activity's hashCode is kept, and clearActivitySession_ compares against it, so
        // no reference to the Activity is held here.
        this.contextId = activity.hashCode();

    }

    protected void setRewardedEventListener(BaseInterstitial.IOnInterstitialRewardedEventListener callback){
        dorlebexInterstitial.setOnInterstitialRewardedEventListener(callback);
    }

    protected void setInternalFullScreenEventListener(BaseInterstitial.IOnInterstitialEventListener callback){
        dorlebexInterstitial.setOnInterstitialEventListener(callback);
    }

    protected void load(){
        dorlebexInterstitial.loadAd();
    }

    public void show(){
        if( dorlebexInterstitial != null) dorlebexInterstitial.show();
    }

    public boolean isLoaded() {
        return dorlebexInterstitial != null && dorlebexInterstitial.isLoaded();
    }

    public int getContextId(){
        return contextId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    /**
     * Can be called more than once; after the first call show does nothing and isLoaded returns
     * false.
     */
    protected void destroy() {
        if( dorlebexInterstitial != null){
            dorlebexInterstitial.destroy();
            dorlebexInterstitial = null;
        }
    }

}
