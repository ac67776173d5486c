/*
 * Presents any wrapped adapter as effectively endless. It reports Integer.MAX_VALUE pages and maps
 * each position to position modulo the wrapped count when making and destroying pages. It forwards
 * the wrapped adapter's change notices and tells a listener once, after its first page has been
 * made.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter so the pager never reaches an end: page n shows the wrapped adapter's item n
 * modulo its count. With 5 items, page 12 shows item 2. A change of the wrapped adapter's items
 * is a change of this adapter's.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    private final PagerAdapter mAdapter;
    private ItemViewPagerAdapter.IOnItemInstaniateFinishListener mFirstItemListener;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        // Forwarding keeps the pager's view of the count in step when the wrapped items are
        // replaced.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /** Hears once, after the first page has been made. */
    public void setOnFirstItemListener(ItemViewPagerAdapter.IOnItemInstaniateFinishListener listener) {
        mFirstItemListener = listener;
    }

    /** No pages while the wrapped adapter is empty. */
    @Override
    public int getCount() {
        // Returning 0 when the wrapped adapter is empty means the pager asks for no pages, so
        // instantiateItem and destroyItem never divide by zero.
        return mAdapter.getCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The wrapped adapter only sees positions 0 to count-1; with 3 items, pages 3, 6 and 9 all
        // build item 0.
        Object item = mAdapter.instantiateItem(container, position % mAdapter.getCount());
        if (mFirstItemListener != null) {
            final ItemViewPagerAdapter.IOnItemInstaniateFinishListener listener = mFirstItemListener;
            // Cleared before posting, so later pages never notify again.
            mFirstItemListener = null;
            // The pager adds its pages as it lays them out: the listener hears once they are in.
            container.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFirstItemReady();
                }
            });
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Uses the same mapping as instantiateItem, so the wrapped adapter removes the page it
        // made.
        mAdapter.destroyItem(container, position % mAdapter.getCount(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mAdapter.isViewFromObject(view, object);
    }
}
