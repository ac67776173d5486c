/*
 * Ignores its arguments, logs a warning and returns null, so dragging of the flexi view stays as
 * it was.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * ActionScript's setFlexiDraggable(): BasePlatformsBridge has no draggable setting for the flexi view, so nothing is called.
 */
class setFlexiDraggable implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        SDKLogger.printWarningLog("setFlexiDraggable: the bridge has no draggable setting for the flexi view");
        return null;
    }
}
