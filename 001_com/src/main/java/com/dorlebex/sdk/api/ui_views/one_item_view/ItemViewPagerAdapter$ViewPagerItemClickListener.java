package com.dorlebex.sdk.api.ui_views.one_item_view;

import com.dorlebex.sdk.api.structure.ContentItem;

/**
 * Receives the clicked content item together with its position in the adapter.
 */
public interface ItemViewPagerAdapter$ViewPagerItemClickListener {
    void onClickEnd(ContentItem APIItem, int position);
}
