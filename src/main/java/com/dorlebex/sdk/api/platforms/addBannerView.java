/*
 * Accepts the call with any arguments, logs a warning and returns null, so ActionScript gets no
 * value and no error.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * ActionScript's addBannerView(): BasePlatformsBridge has no banner unit, so nothing is called.
 */
class addBannerView implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        SDKLogger.printWarningLog("addBannerView: the bridge has no banner unit");
        return null;
    }
}
