/*
 * Passes the two int codes to addPanelToView in the same order. A bad argument or a bridge not yet
 * built is caught, logged and answered with null.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * ActionScript's addPanelView(panelType, handlePosition): the BasePlatformsBridge int codes.
 */
class addPanelView implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            DorlebexAirBridgeExtension.mAdobeAirUiManager.addPanelToView(args[0].getAsInt(), args[1].getAsInt());
        } catch (Exception e) {
            SDKLogger.printErrorLog("addPanelView: " + e);
        }
        return null;
    }
}
