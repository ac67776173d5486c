/*
 * Reads x and y as ints and passes -1 as the third value. A missing or non-int argument, or a null
 * bridge, throws inside the try and is only logged.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * ActionScript's addFeedButton(x, y): the feed button at its default size.
 */
class addFeedButton implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            DorlebexAirBridgeExtension.mAdobeAirUiManager.addFeedButton(args[0].getAsInt(), args[1].getAsInt(), -1);
        } catch (Exception e) {
            SDKLogger.printErrorLog("addFeedButton: " + e);
        }
        return null;
    }
}
