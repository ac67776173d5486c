package com.dorlebex.sdk.api.interfaces;

import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.enums.WidgetType;

import de.greenrobot.event.EventBus;

/**
 * Forwards player open and close events for a single widget type to one listener through EventBus.
 */
public class DorlebexPlayerEventHelper {
    private DorlebexPlayerListener mDorlebexPlayerListener;
    private WidgetType mWidgetType;

    public DorlebexPlayerEventHelper(DorlebexPlayerListener dorlebexPlayerListener, WidgetType widgetType) {
        mDorlebexPlayerListener = dorlebexPlayerListener;
        mWidgetType = widgetType;
    }

    public void register() {
        // The isRegistered check makes repeated register calls harmless, since EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    ;

    public void unRegister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    ;

    @SuppressWarnings("unused")
    public void onEvent(final WidgetEventMessage event) {
        if (event == null)
            return;

        // Null events, other widget types and a null listener are ignored. Message types other
        // than the two player ones fall through the switch.
        if (event.getWidgetType() != mWidgetType)
            return;

        if (mDorlebexPlayerListener == null) {
            return;
        }

        switch (event.getMessageType()) {
            case PLAYER_OPEN:
                mDorlebexPlayerListener.onPlayerOpen();
                break;
            case PLAYER_CLOSE:
                mDorlebexPlayerListener.onPlayerClose();
                break;
        }
    }

}
