/*
 * Wraps the bridge's boolean in an FREObject. If the bridge is null or the wrap fails, the error
 * is logged and ActionScript gets null rather than false.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * ActionScript's getIsFlexiViewVisible(): a Boolean.
 */
class getIsFlexiViewVisible implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            return FREObject.newObject(DorlebexAirBridgeExtension.mAdobeAirUiManager.getIsFlexiViewVisible());
        } catch (Exception e) {
            SDKLogger.printErrorLog("getIsFlexiViewVisible: " + e);
            return null;
        }
    }
}
