/*
 * Maps each view style to the WidgetType it loads; InterstitialLoader sends that type's string
 * value to the server.
 */
package com.dorlebex.sdk.api.general.enums;

/**
 * The style of view that loaded content is shown in; it names the widget whose content is loaded.
 */
public enum UiStyleType {

    FEED_VIEW_STYLE(WidgetType.WIDGET_TYPE_FEED),
    RELATED_PANEL_STYLE(WidgetType.WIDGET_TYPE_PANEL);

    private final WidgetType widgetType;

    UiStyleType(WidgetType widgetType) {
        this.widgetType = widgetType;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }
}
