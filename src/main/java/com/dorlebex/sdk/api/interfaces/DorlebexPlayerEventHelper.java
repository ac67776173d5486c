/*
 * Relays player open and close events from the org.greenrobot EventBus to a listener, filtered by
 * widget type. The caller builds it with a DorlebexPlayerListener or an IPlayerListener, calls
 * register to start receiving WidgetEventMessage posts and unRegister to stop. Both methods check
 * registration first, so a second register or unRegister call does nothing.
 */
package com.dorlebex.sdk.api.interfaces;

import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.enums.WidgetType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DorlebexPlayerEventHelper {

    public interface IPlayerListener {

        void onOpen(boolean playAudioByDefault);

        void onClose(boolean isExitWithError);
    }

    /**
     * Only one of the two listeners is set, depending on which constructor was used; the other
     * stays null.
     */
    private DorlebexPlayerListener mDorlebexPlayerListener;
    private IPlayerListener mPlayerListener;
    private WidgetType mWidgetType;

    public DorlebexPlayerEventHelper(DorlebexPlayerListener dorlebexPlayerListener, WidgetType widgetType) {
        mDorlebexPlayerListener = dorlebexPlayerListener;
        mWidgetType = widgetType;
    }

    /**
     * The players post only that they opened or closed. FeedView reads the flag as "a player did
     * it", so both calls pass true.
     */
    public DorlebexPlayerEventHelper(IPlayerListener playerListener, WidgetType widgetType) {
        mPlayerListener = playerListener;
        mWidgetType = widgetType;
    }

    public void register() {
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

    @Subscribe
    public void onEvent(final WidgetEventMessage event) {
        if (event == null)
            return;

        // Events for another widget type are dropped, so several helpers can stay registered for
        // different widgets at once.
        if (event.getWidgetType() != mWidgetType)
            return;

        // Message types other than PLAYER_OPEN and PLAYER_CLOSE reach neither listener.
        if (mPlayerListener != null) {
            if (event.getMessageType() == EventMessage.MessageType.PLAYER_OPEN) {
                mPlayerListener.onOpen(true);
            } else if (event.getMessageType() == EventMessage.MessageType.PLAYER_CLOSE) {
                mPlayerListener.onClose(true);
            }
        }

        // With the IPlayerListener constructor this field is null, so the method returns here
        // after notifying that listener.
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
