/*
 * Adapts the Dorlebex SDK to a host through the BasePlatformsBridge hooks. Construction tags the
 * SDK globally with the GMS extension type. initialize and isInitialised hand straight off to the
 * static DorlebexSDK methods. Every ad callback here has an empty body and does nothing, as do the
 * init success and error hooks.
 */
package com.dorlebex.sdk.api.platforms;

import android.app.Activity;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.utils.ConstantDef;

public class YoYoGmsBridge extends BasePlatformsBridge {

    public YoYoGmsBridge(Activity context) {
        super(context);
        // This writes a shared static field, so it affects all readers of
        // ConstantDef.SDK_EXTENSION_TYPE, and the last bridge constructed decides its value. It
        // runs after super(context), so the superclass constructor still sees the earlier value.
        ConstantDef.SDK_EXTENSION_TYPE = ConstantDef.EXTENSION_TYPE_GMS;
    }

    @Override
    public void onClbkFeedReadyToShow() {

    }

    @Override
    public void onClbkFeedDismissView() {

    }

    @Override
    public void onClbkFeedViewReady() {

    }

    //Panelview callbacks
    @Override
    public void onClbkPanelViewReady() {
    }

    @Override
    public void onClbkPanelViewExpanded() {
    }

    @Override
    public void onClbkPanelViewCollapsed() {
    }

    //Bannerview callbacks
    public void onClbkBannerViewReady() {

    }

    public void onClbkBannerViewShow() {

    }

    public void onClbkBannerViewHide() {

    }

    public void onClbkBannerContentLoaded() {
    }

    public void onClbkBannerContentLoadFailed() {
    }

    //Flexiview callbacks
    @Override
    public void onClbkFlexiViewReady() {

    }

    @Override
    public void onClbkFlexiViewHidden() {
    }

    @Override
    public void onClbkFlexiViewVisible() {
    }

    //Player callbacks
    @Override
    public void onClbkPlayerOpened() {
    }

    @Override
    public void onClbkPlayerClosed() {
    }

    //Interstitial
    @Override
    public void onClbkInterstitialOpened() {

    }

    @Override
    public void onClbkInterstitialClosed() {
    }

    @Override
    public void onClbkInterstitialReady() {
    }

    @Override
    public void onClbkInterstitialLoadFailed() {
    }

    @Override
    public void onClbkInterstitialNoOffers() {
    }

    //Rewarded
    @Override
    public void onClbkRewardedOpened() {
    }

    @Override
    public void onClbkRewardedClosed() {
    }

    @Override
    public void onClbkRewardedReady() {
    }

    @Override
    public void onClbkRewardedLoadFailed() {
    }

    @Override
    public void onClbkRewardedNoOffers() {
    }

    @Override
    public void onClbkRewarded() {
    }

    @Override
    public void onClbkRewardedVideoStarted() {
    }

    //Video unit
    @Override
    public void onClbkVideoUnitReady() {
    }

    @Override
    public void onClbkVideoUnitOpen() {
    }

    @Override
    public void onClbkVideoUnitClose() {
    }

    //SDK
    @Override
    public void initialize(Activity activity, String publisherId, String securityToken) {
        // The arguments are passed on unchanged, with no null or empty check in this method.
        DorlebexSDK.initialize(activity, publisherId, securityToken);
    }

    @Override
    public boolean isInitialised() {
        // This reports the SDK's process-wide state, not anything kept by this bridge instance.
        return DorlebexSDK.isInitialised();
    }

    /**
     * The empty body means this bridge takes no action when initialization succeeds.
     */
    @Override
    protected void onSDKInitSuccess() {
    }

    @Override
    protected void onSDKInitError(String errorMsg) {
    }
}
