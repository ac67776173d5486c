/*
 * Works like addFeedButton, but the third argument sets the size. Too few arguments, a non-int
 * value or a null bridge end in the catch, which logs and returns null.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * ActionScript's addFeedButtonWithSize(x, y, size).
 */
class addFeedButtonWithSize implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            DorlebexAirBridgeExtension.mAdobeAirUiManager.addFeedButton(args[0].getAsInt(), args[1].getAsInt(), args[2].getAsInt());
        } catch (Exception e) {
            SDKLogger.printErrorLog("addFeedButtonWithSize: " + e);
        }
        return null;
    }
}
