/*
 * Finishes SDK initialization once the style parse ends. Success sets DorlebexSDK.initialised,
 * logs an SDK Init event and posts INIT_SDK; failure posts INIT_SDK_FAIL_NO_SERVER_RESULT, the
 * same message as a bad server reply.
 */
package com.dorlebex.sdk.api;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;

import org.greenrobot.eventbus.EventBus;

class StyleParseCallback implements AssetUtil.ParserAsyncTask.IOnStyleParseListener {
    final InitResultCallback callback;

    StyleParseCallback(InitResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onParseFinished(boolean success) {
        EventMessage em;
        if (success) {
            // Set before INIT_SDK is posted, so isInitialised already returns true when listeners
            // receive it.
            DorlebexSDK.initialised = true;

            EventManager.getInstance(callback.context).logEvent(callback.context, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "SDK Init", callback.publisherId);

            em = new EventMessage(EventMessage.MessageType.INIT_SDK);
            EventBus.getDefault().post(em);
            DorlebexDebugSettings.log(DorlebexSDK.TAG, "CT validateSDK time = " +
                    (((double) (System.currentTimeMillis() - callback.startTime)) / 1000.0) + " seconds");

            // The success line is printed only when the host turned logging on through
            // setLoggingEnabled.
            if (DorlebexSDK.loggingEnabled) {
                DorlebexDebugSettings.log("Dorlebex SDK has been successfully Initialized !");
            }

        } else {
            // A failed parse leaves initialised as it was.
            em = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT);
            EventBus.getDefault().post(em);
        }
    }
}
