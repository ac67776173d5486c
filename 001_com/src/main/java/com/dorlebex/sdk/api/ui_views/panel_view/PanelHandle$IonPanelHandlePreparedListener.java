package com.dorlebex.sdk.api.ui_views.panel_view;

/**
 * Notified when the panel handle finishes preparing; the callback carries no arguments.
 */
public interface PanelHandle$IonPanelHandlePreparedListener {
	/**
	 * Called when the panel handle has been prepared
	 */
    public void onPanelPrepared();
}
