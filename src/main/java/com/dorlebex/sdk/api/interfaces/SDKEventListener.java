/*
 * Adds success and error callbacks to SDKInitializationListener, with the error arriving as a
 * message string.
 */
package com.dorlebex.sdk.api.interfaces;

import com.dorlebex.sdk.api.SDKInitializationListener;

/**
 * Hears the result of SDK initialization (set with DorlebexSDK.setSDKListener).
 */
public interface SDKEventListener extends SDKInitializationListener {

    void onInitSuccess();

    void onInitError(String error);
}
