/*
 * Reads getIsPanelExpanded and wraps it as an FREObject. On any exception it logs under the
 * ActionScript name isPanelExpanded and returns null, not false.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * ActionScript's isPanelExpanded(): a Boolean.
 */
class getPanelState implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            return FREObject.newObject(DorlebexAirBridgeExtension.mAdobeAirUiManager.getIsPanelExpanded());
        } catch (Exception e) {
            SDKLogger.printErrorLog("isPanelExpanded: " + e);
            return null;
        }
    }
}
