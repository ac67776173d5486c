package com.dorlebex.sdk.api.ui_views.panel_view;

/**
 * Open or closed state of the panel; there is no intermediate animating state.
 */
public enum AbstractPanelView$PanelViewState {
	/**
	 * The abstract panel view is opened
	 */
	OPEN,
	
	/**
	 * The abstract panel view is closed
	 */
	CLOSED
}
