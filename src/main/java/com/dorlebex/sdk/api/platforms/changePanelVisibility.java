/*
 * Takes the Boolean in args[0] and passes it to the bridge. Any exception, such as a missing
 * argument or a null bridge, is logged instead of thrown.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * ActionScript's changePanelVisibility(visible).
 */
class changePanelVisibility implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            DorlebexAirBridgeExtension.mAdobeAirUiManager.changePanelVisibility(args[0].getAsBool());
        } catch (Exception e) {
            SDKLogger.printErrorLog("changePanelVisibility: " + e);
        }
        return null;
    }
}
