/*
 * The panel code shown keeps START as its default handle position.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

/**
 * Where the handle sits along the panel's edge.
 */
public enum HANDLE_POSITION {

    START,
    CENTER,
    END,
    NONE
}
