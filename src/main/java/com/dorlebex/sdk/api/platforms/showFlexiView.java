/*
 * Ignores any arguments and returns null after calling the bridge; with no try block, exceptions
 * reach the caller.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ActionScript's showFlexiView().
 */
class showFlexiView implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        DorlebexAirBridgeExtension.mAdobeAirUiManager.showFlexiView();
        return null;
    }
}
