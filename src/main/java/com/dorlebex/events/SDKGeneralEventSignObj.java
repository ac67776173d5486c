/*
 * Receives one EventMessage from the default EventBus, turns its type into an init success or
 * error callback on each listener, and then unregisters itself.
 */
package com.dorlebex.events;

import com.dorlebex.sdk.api.SDKInitializationListener;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-use bridge that forwards SDK init results from EventBus to an SDKEventListener and to the
 * listeners added by the newer API (Dorlebex).
 */
public final class SDKGeneralEventSignObj {

    private SDKEventListener listener;
    private final List<SDKInitializationListener> addedListeners = new ArrayList<SDKInitializationListener>();

    @Subscribe
    public void onHandleEvent(EventMessage eventMessage) {
        // Works on a copy, so listeners added during a callback are not called this time; the set
        // listener, if any, is called first.
        List<SDKInitializationListener> listeners = new ArrayList<SDKInitializationListener>(addedListeners);
        if (listener != null) {
            listeners.add(0, listener);
        }
        for (SDKInitializationListener initListener : listeners) {
            // Event types other than these four are ignored.
            switch (eventMessage.getType()) {
                case INIT_SDK: initListener.onInitSuccess(); break;
                case INIT_SDK_FAIL_NO_SERVER_RESULT: initListener.onInitError("SDK init failed: No server result."); break;
                case INIT_SDK_FAIL_VALIDATION_EXCEPTION: initListener.onInitError("SDK init failed: Validation exception."); break;
                case INIT_SDK_FAIL_STYLE_PARSER: initListener.onInitError("SDK init failed: Style parsing failed."); break;
            }
        }

        // Unregisters after the first event of any type, the ignored types included, so later
        // messages reach no listener.
        EventBus.getDefault().unregister(this);
    }

    public void setSDKListener(SDKEventListener sdkEventListener) {
        this.listener = sdkEventListener;
    }

    public void addSDKListener(SDKInitializationListener sdkListener) {
        addedListeners.add(sdkListener);
    }

}
