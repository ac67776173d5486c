package com.dorlebex.sdk.api.ui_views.custom_drawables;

/**
* Panel Drawable type.
* In order to decide how to draw the PanelDrawable (Opened - closed)
*/
public enum DefaultPanelDrawable$PanelDrawableType {
OPEN_VIEW, CLOSE_VIEW
}
