package com.dorlebex.sdk.api.general;

/**
 * Carries a fixed event type plus an optional string parameter. The type has no setter, and the
 * parameter stays null unless setAdditionalParam is called.
 */
public class EventMessage {
    public enum MessageType {
        VIDEO_UNIT_BUTTON_READY,
        INIT_SDK,
        INIT_SDK_FAIL_NO_SERVER_RESULT,
        INIT_SDK_FAIL_VALIDATION_EXCEPTION,
        INIT_FEED_BUTTON, PLAYER_OPEN,
        MAXIMIZED_PLAYER_OPEN,
        MAXIMIZED_PLAYER_CLOSE,
        PLAYER_CLOSE,
        HTML_FULL_VIEW_CLOSE,
        INTERSTITIAL_AD_CLOSE,
        PARENTAL_DIALOG_CLOSE,
        WEB_PLAYER_DIALOG_CLOSED,
        CLOSE_VIDEO_UNIT
    }

    private MessageType mMessageType;

    public MessageType getMessageType() {
        return mMessageType;
    }

    public EventMessage(MessageType messageType) {
        mMessageType = messageType;
    }

    private String mParam;

    public String getAdditionalParam() {
        return mParam;
    }

    /**
     * May be called any number of times; the last value set wins.
     */
    public void setAdditionalParam(String param) {
        mParam = param;
    }
}
