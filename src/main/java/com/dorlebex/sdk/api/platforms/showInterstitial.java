/*
 * Ignores any arguments, passes true to loadInterstitialAd and returns null, with no try block
 * around the call.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ActionScript's showInterstitial(): loads an interstitial, shown once it is ready.
 */
class showInterstitial implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        DorlebexAirBridgeExtension.mAdobeAirUiManager.loadInterstitialAd(true);
        return null;
    }
}
