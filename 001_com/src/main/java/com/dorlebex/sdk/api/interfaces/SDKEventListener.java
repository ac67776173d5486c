package com.dorlebex.sdk.api.interfaces;

/**
 * Hears the result of SDK initialization (set with DorlebexSDK.setSDKListener).
 */
public interface SDKEventListener {

    void onInitSuccess();

    void onInitError(String error);
}
