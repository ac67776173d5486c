/*
 * Kinds of panel button, each selecting its asset and fallback drawing.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

public enum PANEL_BUTTON_TYPE {

    HANDLE,
    HANDLE_OPEN,
    HANDLE_CLOSE,
    EXIT,
    PARENTAL_LOCK,
    ABOUT_DORLEBEX
}
