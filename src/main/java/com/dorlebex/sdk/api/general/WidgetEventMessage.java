/*
 * An EventMessage that also carries the WidgetType it concerns, fixed at construction.
 */
package com.dorlebex.sdk.api.general;

import com.dorlebex.sdk.api.general.enums.WidgetType;

public class WidgetEventMessage extends EventMessage {

	private WidgetType widgetType;

	public WidgetEventMessage(MessageType type, WidgetType widgetType) {
		super(type);
		this.widgetType=widgetType;
	}

	public WidgetType getWidgetType() {
		return widgetType;
	}
}
