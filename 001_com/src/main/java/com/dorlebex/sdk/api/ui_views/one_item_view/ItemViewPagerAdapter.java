package com.dorlebex.sdk.api.ui_views.one_item_view;

import com.dorlebex.sdk.api.structure.ContentItem;

/**
 * Pager adapter of the one-item views.
 */
public class ItemViewPagerAdapter {

	/**
	 * Single-callback listener the pager adapter uses to report that its first item is ready.
	 */
	public interface IOnItemInstaniateFinishListener {

		/**
		 * Should be called when the first view in the adapter is loaded and visible
		 */
		public void onFirstItemReady();
	}

	/**
	 * Receives the clicked content item together with its position in the adapter.
	 */
	public interface ViewPagerItemClickListener {
	    void onClickEnd(ContentItem APIItem, int position);
	}
}
