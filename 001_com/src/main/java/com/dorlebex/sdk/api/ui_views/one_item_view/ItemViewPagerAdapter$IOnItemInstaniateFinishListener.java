package com.dorlebex.sdk.api.ui_views.one_item_view;

/**
 * Single-callback listener the pager adapter uses to report that its first item is ready.
 */
public interface ItemViewPagerAdapter$IOnItemInstaniateFinishListener {

	/**
	 * Should be called when the first view in the adapter is loaded and visible
	 */
	public void onFirstItemReady();
}
