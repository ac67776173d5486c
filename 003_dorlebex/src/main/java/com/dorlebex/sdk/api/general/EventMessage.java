package com.dorlebex.sdk.api.general;

/**
 * Carries one MessageType over EventBus. DorlebexSDK posts INIT_SDK once validation succeeds.
 */
public class EventMessage {
    public enum MessageType {
        INIT_SDK, INIT_FEED_BUTTON, PLAYER_OPEN, PLAYER_CLOSE
    }

    ;
    private MessageType mMessageType;

    public MessageType getMessageType() {
        return mMessageType;
    }

    public EventMessage(MessageType messageType) {
        mMessageType = messageType;
    }
}
