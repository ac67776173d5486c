/*
 * Takes no arguments and has no try block, unlike the functions that read arguments, so any
 * exception reaches the caller.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ActionScript's collapsePanelView().
 */
class collapsePanelView implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        DorlebexAirBridgeExtension.mAdobeAirUiManager.collapsePanelView();
        return null;
    }
}
