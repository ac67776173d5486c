/*
 * Entry point that AIR calls: it makes a new DorlebexAdobeAirBridgeContext for each context
 * request and only logs on initialize and dispose. Its two static fields are shared with every
 * FREFunction in the package, and both stay null until something stores them.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * The Adobe AIR extension: the runtime creates it and asks it for its context, whose functions
 * ActionScript then calls. initSdk keeps the context and the bridge here for the other functions.
 */
public class DorlebexAirBridgeExtension implements FREExtension {

    public static final String TAG = DorlebexAirBridgeExtension.class.getSimpleName();

    /**
     * AdobeAirUiManager.dispatch reads this for every event.
     */
    public static FREContext extensionContext;

    public static AdobeAirUiManager mAdobeAirUiManager;

    @Override
    public void initialize() {
        SDKLogger.printDebugLog(TAG, "Extension initialized.");
    }

    @Override
    public FREContext createContext(String contextType) {
        return new DorlebexAdobeAirBridgeContext();
    }

    @Override
    public void dispose() {
        SDKLogger.printDebugLog(TAG, "Extension disposed.");
    }
}
