package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter so the pager never reaches an end: page n shows the wrapped adapter's item n
 * modulo its count. With 5 items, page 12 shows item 2.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    private final PagerAdapter mAdapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
    }

    /** No pages while the wrapped adapter is empty. */
    @Override
    public int getCount() {
        return mAdapter.getCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return mAdapter.instantiateItem(container, position % mAdapter.getCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mAdapter.destroyItem(container, position % mAdapter.getCount(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mAdapter.isViewFromObject(view, object);
    }
}
