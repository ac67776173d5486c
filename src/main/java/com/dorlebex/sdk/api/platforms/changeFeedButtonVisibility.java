/*
 * Reads args[0] as a Boolean and passes it on. A missing or non-Boolean argument, or a null
 * bridge, is caught and logged, and null is returned either way.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * ActionScript's changeFeedButtonVisibility(visible).
 */
class changeFeedButtonVisibility implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            DorlebexAirBridgeExtension.mAdobeAirUiManager.changeFeedButtonVisibility(args[0].getAsBool());
        } catch (Exception e) {
            SDKLogger.printErrorLog("changeFeedButtonVisibility: " + e);
        }
        return null;
    }
}
