package com.dorlebex.sdk.api.ui_views.panel_view;

/**
 * Single-method listener so the panel owner can react to handle taps.
 */
public interface PanelHandle$IOnPanelHandleClickListener {
	/**
	 * Called when user has clicked on the panel handle view
	 */
    public void onHandleClick();
}
