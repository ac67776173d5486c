/*
 * Chosen per panel: it sets the slide direction and, in PanelAdapter, whether cards are spaced
 * downwards or sideways.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

/**
 * The screen side a panel slides in from.
 */
public enum PANEL_TYPE {

    TOP,
    BOTTOM,
    LEFT,
    RIGHT
}
