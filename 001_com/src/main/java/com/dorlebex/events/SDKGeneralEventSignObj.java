package com.dorlebex.events;

import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Single-use bridge that forwards SDK init results from EventBus to an SDKEventListener.
 */
public final class SDKGeneralEventSignObj {

    private SDKEventListener listener;

    @Subscribe
    public void onHandleEvent(EventMessage eventMessage) {
        if (listener != null) {
            // Event types other than these three are ignored.
            switch (eventMessage.getType()) {
                case INIT_SDK: listener.onInitSuccess(); break;
                case INIT_SDK_FAIL_NO_SERVER_RESULT: listener.onInitError("SDK init failed: No server result."); break;
                case INIT_SDK_FAIL_VALIDATION_EXCEPTION: listener.onInitError("SDK init failed: Validation exception."); break;
            }
        }

        // Unregisters after the first event of any type, even if no listener is set or the type is
        // not handled.
        EventBus.getDefault().unregister(this);
    }

    public void setSDKListener(SDKEventListener sdkEventListener) {
        this.listener = sdkEventListener;
    }

}
