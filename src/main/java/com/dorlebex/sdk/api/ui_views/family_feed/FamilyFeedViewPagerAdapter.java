/*
 * Fixes the inherited one-item pager adapter's press-animation choice at construction and leaves
 * all page and click behaviour to ItemViewPagerAdapter.
 */
package com.dorlebex.sdk.api.ui_views.family_feed;

import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;

/**
 * The feed dialog's pages: the one-item pages, optionally pressed in and out before a click is
 * reported.
 */
public class FamilyFeedViewPagerAdapter extends ItemViewPagerAdapter {

    public FamilyFeedViewPagerAdapter(boolean isClickAnimated) {
        mIsClickAnimated = isClickAnimated;
    }
}
