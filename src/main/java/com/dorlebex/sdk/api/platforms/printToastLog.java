/*
 * Reads args[0] as a String and hands it to the bridge's printToastLog. A missing or non-String
 * argument is caught and logged, and null is returned.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * ActionScript's printToastLog(text).
 */
class printToastLog implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            DorlebexAirBridgeExtension.mAdobeAirUiManager.printToastLog(args[0].getAsString());
        } catch (Exception e) {
            SDKLogger.printErrorLog("printToastLog: " + e);
        }
        return null;
    }
}
