package com.dorlebex.sdk.api.ui_views.one_item_view;

/**
 * Implemented by the list owner so it can be asked to redraw on demand.
 */
public interface OneItemFamilyView$IOnRefreshListener {
	/**
	 * Call this method to indicate that the list should be refresh.
	 * This will cause the view's repaint.
	 */
	void onRefreshDrawRequest();
}
