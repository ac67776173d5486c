/*
 * Each router makes a random id when built and subscribes itself to the default EventBus, so every
 * posted EventMessage reaches onHandleEvent. A message is acted on only when its data equals that
 * id. A matching message can then go to up to three listeners, the close listener, the general
 * event listener and the rewarded listener. Each is set on its own and may be left null. To reach
 * a router, a sender must put getPlacementId() into the message data.
 */
package com.dorlebex.sdk.api.general.UniquePlacement;

import android.text.TextUtils;

import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlacementEventRouter {

    /**
     * Created once per router and never replaced, so each router answers only to its own id.
     */
    private PlacementId placementId = new PlacementId();
    private UniqueInterstitialListener interstitialListener;
    private BaseInterstitial.IOnInterstitialEventListener eventListener;
    private BaseInterstitial.IOnInterstitialRewardedEventListener rewardedListener;

    public PlacementEventRouter() {
        // EventBus throws if an object is registered twice, so registration happens only when this
        // instance is not yet subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    // Forwards bus events addressed to this placement to the registered listeners
    @Subscribe
    public void onHandleEvent(EventMessage eventMessage) {
        String data = eventMessage.getData();

        // Null or empty data is dropped here, before it is compared with the id.
        if (!TextUtils.isEmpty(data)) {
            if (data.equals(placementId.getValue())){
                if (interstitialListener != null) {
                    if (eventMessage.getType() == EventMessage.MessageType.INTERSTITIAL_AD_CLOSE){
                        interstitialListener.onInterstitialClose();
                    }
                }
                // Types this switch does not list, such as INTERSTITIAL_AD_CLOSE, fall to default
                // and are ignored by this listener.
                if (eventListener != null){
                    switch (eventMessage.getType()){
                        case OPENED:
                            eventListener.onOpened();
                            break;
                        case CLOSED:
                            eventListener.onClosed();
                            break;
                        case READY:
                            eventListener.onReady();
                            break;
                        case LOAD_FAILED:
                            eventListener.onLoadFailed();
                            break;
                        case NO_OFFERS:
                            eventListener.onNoOffers();
                            break;
                        default:
                            break;
                    }
                }
                // Checked apart from the blocks above, so a message may reach more than one
                // listener.
                if (rewardedListener != null){
                    switch (eventMessage.getType()){
                        case REWARDED:
                            rewardedListener.onRewardReceived();
                            break;
                        case REWARDED_VIDEO_STARTED:
                            rewardedListener.onRewardedStarted();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The same value for the router's whole life.
     */
    public String getPlacementId(){
        return placementId.getValue();
    }

    public void setInterstitialListener(UniqueInterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    public void setEventListener(BaseInterstitial.IOnInterstitialEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setRewardedListener(BaseInterstitial.IOnInterstitialRewardedEventListener rewardedListener) {
        this.rewardedListener = rewardedListener;
    }
}
