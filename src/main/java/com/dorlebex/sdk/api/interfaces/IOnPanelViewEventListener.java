/*
 * Implementers must handle expand and collapse; onPanelReady has an empty default body, so it is
 * optional.
 */
package com.dorlebex.sdk.api.interfaces;

/**
 * Hears a PanelView open and close (set with PanelView.setOnPanelViewEventListener).
 */
public interface IOnPanelViewEventListener {

    void onPanelViewExpanded();

    void onPanelViewCollapsed();

    /** The panel has been laid out and minimized once and now answers expand calls. */
    default void onPanelReady() {
    }
}
