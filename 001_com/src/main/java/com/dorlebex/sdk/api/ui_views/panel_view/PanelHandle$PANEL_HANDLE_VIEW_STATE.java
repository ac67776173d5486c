/*
 * Two display states of a panel handle view: opened or closed.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

public enum PanelHandle$PANEL_HANDLE_VIEW_STATE {
	OPENED, CLOSED
}
