/*
 * Adobe AIR extension function that starts the SDK. It stores the calling FREContext and a new
 * AdobeAirUiManager in static fields of DorlebexAirBridgeExtension. It then initializes
 * DorlebexSDK with the activity and the first two call arguments as strings.
 */
package com.dorlebex.sdk.api.platforms;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

class initSdk implements FREFunction {
	public static final String TAG = initSdk.class.getSimpleName();

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

        SDKLogger.printDebugLog(TAG, "DorlebexAirBridgeExtension | initSdk called");
		// Both statics are set before initialization, so they are in place even if initialize
		// throws.
		DorlebexAirBridgeExtension.extensionContext = context;
		Activity currentActivity = context.getActivity();
		DorlebexAirBridgeExtension.mAdobeAirUiManager = new AdobeAirUiManager(currentActivity);
		try {
			// Any exception, including too few arguments, is swallowed, and the call returns null
			// either way.
			DorlebexSDK.initialize(currentActivity , args[0].getAsString()  , args[1].getAsString());
		} catch (Exception e)  {

		}
		return null;
	}

}
