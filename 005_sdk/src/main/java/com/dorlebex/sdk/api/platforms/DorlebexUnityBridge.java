/*
 * Forwards SDK events to a Unity scene by calling UnityPlayer.UnitySendMessage on the game object
 * named in initialize, passing one of the method-name strings below and a short text payload.
 * initialize stores that name, tags the SDK with the Unity version and then starts the SDK, while
 * isInitialised only asks DorlebexSDK. Each on* override is a callback for an init, interstitial,
 * rewarded or banner event, and none of them sends anything while no game object name is set.
 * Error callbacks pass the error's message as the payload, and impression events and banner shown
 * pass an empty string.
 */
package com.dorlebex.sdk.api.platforms;

import android.app.Activity;
import android.content.Context;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.DorlebexError;
import com.unity3d.player.UnityPlayer;

public final class DorlebexUnityBridge extends BasePlatformsBridge {


    /**
     * Callback methods
     */
    private String ON_SDK_INIT_SUCCESS = "initSuccessCallback";
    private String ON_SDK_INIT_ERROR = "initErrorCallback";


    /**
     * Interstitial
     */
    private String ON_INTERSTITIAL_LOADED = "interstitialLoadedCallBack";
    private String ON_INTERSTITIAL_FAILED_TO_LOAD = "interstitialFailedToLoadCallBack";
    private String ON_INTERSTITIAL_SHOWN = "interstitialShownCallBack";
    private String ON_INTERSTITIAL_FAILED_TO_SHOW = "interstitialFailedToShowCallBack";
    private String ON_INTERSTITIAL_IMPRESSION = "interstitialImpressionCallBack";
    private String ON_INTERSTITIAL_CLOSED = "interstitialClosedCallBack";

    /**
     * Rewarded
     */
    private String ON_REWARDED_LOADED = "rewardedLoadedCallBack";
    private String ON_REWARDED_FAILED_TO_LOAD = "rewardedFailedToLoadCallBack";
    private String ON_REWARDED_SHOWN = "rewardedShownCallBack";
    private String ON_REWARDED_FAILED_TO_SHOW = "rewardedFailedToShowCallBack";
    private String ON_REWARDED_IMPRESSION = "rewardedImpressionCallBack";
    private String ON_REWARDED_RECEIVED = "rewardedReceivedCallBack";
    private String ON_REWARDED_CLOSED = "rewardedClosedCallBack";

    /**
     * Banner
     */
    private String ON_BANNER_LOADED = "bannerLoadedCallBack";
    private String ON_BANNER_FAILED_TO_LOAD = "bannerFailedToLoadCallBack";
    private String ON_BANNER_SHOWN = "bannerShownCallBack";
    private String ON_BANNER_FAILED_TO_SHOW = "bannerFailedToShowCallBack";
    private String ON_BANNER_IMPRESSION = "bannerImpressionCallBack";
    private String ON_BANNER_CLOSED = "bannerClosedCallBack";

    /**
     * Name of the Unity game object that receives every callback; it stays null until initialize
     * runs on this instance, and while it is null every callback is dropped without error.
     */
    private String mGameObject;

    public DorlebexUnityBridge(Context context) {
        super(context);
    }

    /**
     * Builds a new bridge on each call rather than returning a shared one, so the game object name
     * set by initialize exists only on the instance it was called on, and callbacks reaching any
     * other instance are dropped.
     */
    public static DorlebexUnityBridge getInstance(Context context) {
        return new DorlebexUnityBridge(context);
    }

    /**
     * uuid and settingsString go straight to DorlebexSDK.initialize, and unitySdkVersion is
     * recorded under the "unity" extension key before initialization starts.
     */
    public void initialize(Activity activity, String uuid, String settingsString, String unitySdkVersion, String gCallbackGameObjectName) {
        // Set before DorlebexSDK.initialize so that an init callback fired during that call is not
        // dropped.
        mGameObject = gCallbackGameObjectName;
        DorlebexSDK.setExtension("unity", unitySdkVersion);
        DorlebexSDK.initialize(activity, uuid, settingsString);
    }

    @Override
    public boolean isInitialised() {
        return DorlebexSDK.isInitialised();
    }


    /**
     * Callback methods
     */
    @Override
    public void onSDKInitSuccess() {
        // The payload is fixed text; the Unity method receives it as its single string argument.
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_SDK_INIT_SUCCESS, "Init Success");
        }
    }

    @Override
    protected void onSDKInitError(String errorMsg) {
        if (mGameObject != null) {
            // The error text is appended to a fixed prefix, so an errorMsg of "timeout" arrives in
            // Unity as "Init Error: timeout".
            UnityPlayer.UnitySendMessage(mGameObject, ON_SDK_INIT_ERROR, "Init Error: " + errorMsg);
        }
    }


    /**
     * Interstitial
     */


    @Override
    public void onInterstitialLoaded() {
        if( mGameObject != null ) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_INTERSTITIAL_LOADED, "Interstitial loaded");
        }
    }

    @Override
    public void onInterstitialFailedToLoad(DorlebexError error) {
        if (mGameObject != null) {
            // Only the error's message is sent, not its code, and error must be non-null because
            // getMessage is called without a check.
            UnityPlayer.UnitySendMessage(mGameObject, ON_INTERSTITIAL_FAILED_TO_LOAD, error.getMessage());
        }
    }

    @Override
    public void onInterstitialShown() {
        if( mGameObject != null ) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_INTERSTITIAL_SHOWN, "Interstitial Opened");
        }
    }

    @Override
    public void onInterstitialFailedToShow(DorlebexError error) {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_INTERSTITIAL_FAILED_TO_SHOW, error.getMessage());
        }
    }

    @Override
    public void onInterstitialImpression() {
        if( mGameObject != null ) {
            // Impression events carry an empty payload, so the Unity side can tell them apart only
            // by the method name.
            UnityPlayer.UnitySendMessage(mGameObject, ON_INTERSTITIAL_IMPRESSION, "");
        }
    }

    @Override
    public void onInterstitialClosed() {
        if( mGameObject != null ) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_INTERSTITIAL_CLOSED, "Interstitial Closed");
        }
    }

    /**
     * Rewarded
     */

    @Override
    public void onRewardedLoaded() {
        if( mGameObject != null ) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_REWARDED_LOADED, "Rewarded loaded");
        }
    }

    @Override
    public void onRewardedFailedToLoad(DorlebexError error) {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_REWARDED_FAILED_TO_LOAD, error.getMessage());
        }
    }

    @Override
    public void onRewardedShown() {
        if( mGameObject != null ) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_REWARDED_SHOWN, "Rewarded Opened");
        }
    }

    @Override
    public void onRewardedFailedToShow(DorlebexError error) {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_REWARDED_FAILED_TO_SHOW, error.getMessage());
        }
    }

    /**
     * The reward grant and the close arrive as two separate messages, ON_REWARDED_RECEIVED from
     * here and ON_REWARDED_CLOSED from onRewardedClosed.
     */
    @Override
    public void onRewarded() {
        if( mGameObject != null ) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_REWARDED_RECEIVED, "Rewarded Video");
        }
    }

    @Override
    public void onRewardedImpression() {
        if( mGameObject != null ) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_REWARDED_IMPRESSION, "");
        }
    }

    @Override
    public void onRewardedClosed() {
        if( mGameObject != null ) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_REWARDED_CLOSED, "Rewarded Closed");
        }
    }

    /**
     * Banner
     */
    @Override
    public void onBannerLoaded() {
        if( mGameObject != null ) {
            UnityPlayer.UnitySendMessage(mGameObject,ON_BANNER_LOADED, "Banner loaded");
        }
    }

    @Override
    public void onBannerFailedToLoad(DorlebexError error) {
        if (mGameObject != null) {
        UnityPlayer.UnitySendMessage(mGameObject,ON_BANNER_FAILED_TO_LOAD, error.getMessage());
        }
    }

    @Override
    public void onBannerShown() {
        if (mGameObject != null) {
        // Unlike the interstitial and rewarded shown callbacks, banner shown sends an empty
        // payload.
        UnityPlayer.UnitySendMessage(mGameObject,ON_BANNER_SHOWN, "");
        }
    }

    @Override
    public void onBannerFailedToShow(DorlebexError error) {
        if (mGameObject != null) {
        UnityPlayer.UnitySendMessage(mGameObject,ON_BANNER_FAILED_TO_SHOW, error.getMessage());
        }
    }

    @Override
    public void onBannerImpression() {
        if (mGameObject != null) {
        UnityPlayer.UnitySendMessage(mGameObject,ON_BANNER_IMPRESSION, "");
        }
    }

    @Override
    public void onBannerClosed() {
        if (mGameObject != null) {
        UnityPlayer.UnitySendMessage(mGameObject,ON_BANNER_CLOSED, "Banner Close");
        }
    }
}
