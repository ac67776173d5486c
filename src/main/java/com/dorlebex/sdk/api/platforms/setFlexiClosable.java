/*
 * Ignores its arguments, logs a warning and returns null, leaving the flexi view as it was.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * ActionScript's setFlexiClosable(): BasePlatformsBridge has no closable setting for the flexi view, so nothing is called.
 */
class setFlexiClosable implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        SDKLogger.printWarningLog("setFlexiClosable: the bridge has no closable setting for the flexi view");
        return null;
    }
}
