/*
 * Tracks one full-screen ad per instance id for a concrete manager subclass, creating, loading and
 * destroying ads and passing their events on to a caller-supplied AdCallback. loadFullScreenAd
 * either builds a fresh ad through getNewAdInstance or answers from the live instance already
 * stored under that id. Each new ad gets an internal listener that turns wrapper events into
 * callback calls and drops the instance on close or failure. The map holds only weak references,
 * so an ad the caller no longer keeps can be garbage collected and is then rebuilt on the next
 * load.
 */
package com.dorlebex.sdk.api.ads.fullscreen;

import android.app.Activity;

import com.dorlebex.sdk.api.ads.AdCallback;
import com.dorlebex.sdk.api.ads.fullscreen.rewarded.RewardedAd;
import com.dorlebex.sdk.api.general.DorlebexError;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DorlebexFullScreenAdManager {

    /**
     * Keyed by instance id; a cleared reference counts as no instance, both at the start of
     * loadFullScreenAd and in isLoaded.
     */
    private final ConcurrentHashMap<String, WeakReference<FullScreenAd>> adInstances= new ConcurrentHashMap<>();

    protected abstract FullScreenAd getNewAdInstance(Activity activity, String instanceId);

    /**
     * Static, so every manager subclass shares one value; each constructor overwrites it with the
     * simple name of its own concrete class.
     */
    protected static String TAG = "";

    protected DorlebexFullScreenAdManager(){
        TAG = this.getClass().getSimpleName();
    }

    protected void loadFullScreenAd(Activity activity, String instanceId, final AdCallback callback){

        WeakReference<FullScreenAd> fullScreenAdWr = adInstances.get(instanceId);
        // A new ad is built when the id was never stored or its ad has been garbage collected;
        // otherwise the branch below answers from the existing instance.
        if(fullScreenAdWr ==null || fullScreenAdWr.get() == null){
            final FullScreenAd ad = getNewAdInstance(activity, instanceId);
            ad.setInternalFullScreenEventListener(new InternalFullScreenEventListener(instanceId) {

                @Override
                public void onClosed() {
                    // The instance is removed and destroyed before the callback runs, so the ad
                    // passed to onAdClosed already reports isLoaded false and its show does
                    // nothing.
                    removeAdInstance(instanceId);
                    callback.onAdClosed((FullScreenAd) ad);
                }

                @Override
                public void onAdShown() {
                    callback.onAdShown((FullScreenAd) ad);
                }

                @Override
                public void onAdLoaded() {
                    callback.onAdLoaded((FullScreenAd) ad);
                }

                @Override
                public void onFailedToLoad(DorlebexError error) {
                    removeAdInstance(instanceId);
                    callback.onAdFailedToLoad(error);
                }

                @Override
                public void onAdFailedToShow(DorlebexError error) {
                    removeAdInstance(instanceId);
                    callback.onAdFailedToShow(error);
                }

                @Override
                public void onAdImpression() {
                    callback.onAdImpression();
                }
            });

            // The cast needs the callback to also implement the rewarded listener, or it throws
            // ClassCastException; RewardedManager passes a RewardedAdCallback, which does.
            if(ad instanceof RewardedAd){
                ad.setRewardedEventListener((BaseInterstitial.IOnInterstitialRewardedEventListener) callback);
            }

            // Stored before load starts, so a second call for the same id during loading reaches
            // the else branch and gets instanceAlreadyLoading.
            adInstances.put(instanceId, new WeakReference<FullScreenAd>(ad));
            ad.load();

        } else {
            // The new callback is told only once here; later events of the existing ad still go to
            // the callback given when that ad was created.
            if (isLoaded(instanceId)){
                callback.onAdLoaded(adInstances.get(instanceId).get());
            }else {
                callback.onAdFailedToLoad(new DorlebexError(DorlebexError.Type.instanceAlreadyLoading));
            }

        }

    }

    /**
     * Package-private check, true only when a live ad is stored under the id and it reports
     * loaded.
     */
    boolean isLoaded(String instanceId){
        WeakReference<FullScreenAd> adWr = adInstances.get(instanceId);

        if (adWr != null && adWr.get() != null){
            FullScreenAd fullScreenAd = adWr.get();
            // get() is read a second time here, and the collector may clear the reference between
            // the two reads, so null is checked again.
            return fullScreenAd != null && fullScreenAd.isLoaded();
        } else {
            return false;
        }
    }

    /**
     * Works whether or not the id is present or its ad is still alive; a live ad is destroyed
     * after removal.
     */
    private void removeAdInstance(String instanceId){
        WeakReference<FullScreenAd> fsAdWr = adInstances.remove(instanceId);
        if (fsAdWr!=null){
            FullScreenAd fsAd = fsAdWr.get();
            if(fsAd!=null){
                fsAd.destroy();
            }
        }
    }

    /**
     * Destroys every live ad whose context id matches, meaning ads created with an Activity of
     * that hashCode. Iterating the ConcurrentHashMap key set while removing entries does not
     * throw, and entries whose reference is cleared are skipped and remain in the map.
     */
    public void clearActivitySession_(int activityContextId) {

        Set<String> keys = adInstances.keySet();
        for (String key : keys) {
            WeakReference<FullScreenAd> fullScreenAd = adInstances.get(key);
            if (fullScreenAd != null) {
                FullScreenAd ad = fullScreenAd.get();
                if(ad != null && ad.getContextId() == activityContextId) {
                    // getInstanceId equals the map key, because the ad was built with the same id
                    // it is stored under.
                    removeAdInstance(ad.getInstanceId());
                }
            }
        }
    }

    /**
     * Holds the instance id; the anonymous subclasses supply the event callbacks. The wrapper's
     * events (ready, opened, load failed, no offers) reach them under this layer's names.
     */
    private static abstract class InternalFullScreenEventListener implements BaseInterstitial.IOnInterstitialEventListener {
        private final String instanceId;

        InternalFullScreenEventListener(String instanceId) {
            this.instanceId = instanceId;
        }

        public abstract void onAdShown();

        public abstract void onAdLoaded();

        public abstract void onFailedToLoad(DorlebexError error);

        public abstract void onAdFailedToShow(DorlebexError error);

        public abstract void onAdImpression();

        @Override
        public void onReady() {
            onAdLoaded();
        }

        @Override
        public void onOpened() {
            onAdShown();
        }

        @Override
        public void onLoadFailed() {
            onFailedToLoad(new DorlebexError(DorlebexError.Type.loadFailed));
        }

        @Override
        public void onNoOffers() {
            onFailedToLoad(new DorlebexError(DorlebexError.Type.noOffer));
        }
    }
}
