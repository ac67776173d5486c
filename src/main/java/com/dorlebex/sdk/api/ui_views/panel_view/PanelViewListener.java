/*
 * Called by PanelAdapter with the tapped card's item and its adapter position, and only while
 * clicks are enabled.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import com.dorlebex.sdk.api.structure.ContentItem;

/**
 * Hears a click on an item of a panel.
 */
public interface PanelViewListener {

    void onItemClick(ContentItem contentItem, int position);
}
