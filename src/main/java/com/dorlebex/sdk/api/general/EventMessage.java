/*
 * Holds one event: a MessageType fixed at construction, plus optional string data and a
 * DorlebexError that are set afterwards. getMessageType returns the same value as getType.
 */
package com.dorlebex.sdk.api.general;

public class EventMessage {

	/**
	 * Kinds of event covering SDK init and its failure causes, player and dialog open and close,
	 * and load, offer and reward outcomes.
	 */
	public enum MessageType {
		VIDEO_UNIT_BUTTON_READY,
		INIT_SDK,
		INIT_SDK_FAIL_NO_SERVER_RESULT,
		INIT_SDK_FAIL_VALIDATION_EXCEPTION,
		INIT_SDK_FAIL_STYLE_PARSER,
		INIT_FEED_BUTTON,
		PLAYER_OPEN,
		MAXIMIZED_PLAYER_OPEN,
		MAXIMIZED_PLAYER_CLOSE,
		PLAYER_CLOSE,
		HTML_FULL_VIEW_CLOSE,
		INTERSTITIAL_AD_CLOSE,
		PARENTAL_DIALOG_CLOSE,
		WEB_PLAYER_DIALOG_CLOSED,
		CLOSE_VIDEO_UNIT,
		OPENED,
		CLOSED,
		READY,
		LOAD_FAILED,
		NO_OFFERS,
		REWARDED,
		REWARDED_VIDEO_STARTED
	}

	private MessageType type;
	private String data;
	private DorlebexError error;

	public EventMessage(MessageType type) {
		this.type = type;
	}

	public MessageType getType() {
		return type;
	}

	/** Older versions' name of getType(). */
	public MessageType getMessageType() {
		return getType();
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/** The error behind a failure event (the newer API's init failure). */
	public void setError(DorlebexError error) {
		this.error = error;
	}
}
