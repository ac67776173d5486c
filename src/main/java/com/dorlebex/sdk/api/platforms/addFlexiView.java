/*
 * Reads args[0] as a Boolean and args[1] as an int and passes them on. Any read error or a null
 * bridge is logged, and the call returns null.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * ActionScript's addFlexiView(autoShow, position): a BasePlatformsBridge int code.
 */
class addFlexiView implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            DorlebexAirBridgeExtension.mAdobeAirUiManager.addFlexiView(args[0].getAsBool(), args[1].getAsInt());
        } catch (Exception e) {
            SDKLogger.printErrorLog("addFlexiView: " + e);
        }
        return null;
    }
}
