/*
 * Forwards SDK events from the BasePlatformsBridge callbacks to ActionScript: each callback calls
 * dispatch, which sends a status event with a fixed code. Initialization and its state check go
 * straight to DorlebexSDK. dispatch reads the extension's static context, so that context must be
 * set before any event fires.
 */
package com.dorlebex.sdk.api.platforms;

import android.app.Activity;

import com.dorlebex.sdk.api.DorlebexSDK;

/**
 * The bridge for Adobe AIR (built by initSdk): each SDK event goes back to ActionScript as a
 * status event on the extension's context, its code the event's name.
 */
public class AdobeAirUiManager extends BasePlatformsBridge {

    /**
     * This is the level sent with every event except an init error, whose level holds the message
     * instead.
     */
    private static final String STATUS = "status";

    public AdobeAirUiManager(Activity activity) {
        super(activity);
    }

    private void dispatch(String code, String level) {
        // The event is sent asynchronously, so the ActionScript listener runs later and not inside
        // the SDK callback that called this. DorlebexAirBridgeExtension.extensionContext must
        // already be set.
        DorlebexAirBridgeExtension.extensionContext.dispatchStatusEventAsync(code, level);
    }

    //SDK
    @Override
    public void initialize(Activity activity, String publisherId, String securityToken) {
        // Hands the publisher id and token straight to DorlebexSDK, using the activity given here
        // rather than the one the bridge was built with.
        DorlebexSDK.initialize(activity, publisherId, securityToken);
    }

    @Override
    public boolean isInitialised() {
        return DorlebexSDK.isInitialised();
    }

    @Override
    protected void onSDKInitSuccess() {
        // ActionScript matches on this exact code string, so renaming it breaks listeners there.
        dispatch("SDKInitSuccess", STATUS);
    }

    /** The level carries the error message. */
    @Override
    protected void onSDKInitError(String errorMsg) {
        dispatch("SDKInitError", errorMsg);
    }

    /**
     * Each callback from here on sends its event name, without the onClbk prefix, as the code and
     * STATUS as the level; ActionScript tells the events apart by the code alone.
     */
    @Override
    public void onClbkFeedDismissView() {
        dispatch("FeedDismissView", STATUS);
    }

    @Override
    public void onClbkFeedReadyToShow() {
        dispatch("FeedReadyToShow", STATUS);
    }

    @Override
    public void onClbkFeedViewReady() {
        dispatch("FeedViewReady", STATUS);
    }

    @Override
    public void onClbkPanelViewCollapsed() {
        dispatch("PanelViewCollapsed", STATUS);
    }

    @Override
    public void onClbkPanelViewReady() {
        dispatch("PanelViewReady", STATUS);
    }

    @Override
    public void onClbkPanelViewExpanded() {
        dispatch("PanelViewExpanded", STATUS);
    }

    @Override
    public void onClbkFlexiViewReady() {
        dispatch("FlexiViewReady", STATUS);
    }

    @Override
    public void onClbkFlexiViewHidden() {
        dispatch("FlexiViewHidden", STATUS);
    }

    @Override
    public void onClbkFlexiViewVisible() {
        dispatch("FlexiViewVisible", STATUS);
    }

    @Override
    public void onClbkPlayerOpened() {
        dispatch("PlayerOpened", STATUS);
    }

    @Override
    public void onClbkPlayerClosed() {
        dispatch("PlayerClosed", STATUS);
    }

    @Override
    public void onClbkInterstitialOpened() {
        dispatch("InterstitialOpened", STATUS);
    }

    @Override
    public void onClbkInterstitialClosed() {
        dispatch("InterstitialClosed", STATUS);
    }

    @Override
    public void onClbkInterstitialReady() {
        dispatch("InterstitialReady", STATUS);
    }

    @Override
    public void onClbkInterstitialLoadFailed() {
        dispatch("InterstitialLoadFailed", STATUS);
    }

    @Override
    public void onClbkInterstitialNoOffers() {
        dispatch("InterstitialNoOffers", STATUS);
    }

    @Override
    public void onClbkRewardedOpened() {
        dispatch("RewardedOpened", STATUS);
    }

    @Override
    public void onClbkRewardedClosed() {
        dispatch("RewardedClosed", STATUS);
    }

    @Override
    public void onClbkRewardedReady() {
        dispatch("RewardedReady", STATUS);
    }

    @Override
    public void onClbkRewardedLoadFailed() {
        dispatch("RewardedLoadFailed", STATUS);
    }

    @Override
    public void onClbkRewardedNoOffers() {
        dispatch("RewardedNoOffers", STATUS);
    }

    @Override
    public void onClbkRewarded() {
        // Sent for each reward callback with no amount or item attached, so ActionScript gets only
        // the event's name.
        dispatch("Rewarded", STATUS);
    }

    @Override
    public void onClbkRewardedVideoStarted() {
        dispatch("RewardedVideoStarted", STATUS);
    }

    @Override
    public void onClbkVideoUnitReady() {
        dispatch("VideoUnitReady", STATUS);
    }

    @Override
    public void onClbkVideoUnitOpen() {
        dispatch("VideoUnitOpen", STATUS);
    }

    @Override
    public void onClbkVideoUnitClose() {
        dispatch("VideoUnitClose", STATUS);
    }
}
