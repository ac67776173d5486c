/*
 * Drives page changes with one self-repeating task on a main-thread handler: each run advances one
 * page and posts itself again after the current interval. Starting replaces any pending run, and
 * stopping removes it.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;

/**
 * A pager that moves to its next page every interval while auto scroll runs.
 */
public class AutoScrollViewPager extends ViewPager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval = 10000;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1);
            // Reading mInterval at each run lets setInterval change the pace of a scroll that is
            // already running.
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public void setInterval(long interval) {
        // Takes effect at the next scheduled run; a move already pending keeps its delay.
        mInterval = interval;
    }

    public void startAutoScroll() {
        startAutoScroll(mInterval);
    }

    /** The first move comes after delay ms, the next ones every interval. A running scroll restarts. */
    public void startAutoScroll(long delay) {
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, delay);
    }

    public void stopAutoScroll() {
        mHandler.removeCallbacks(mScrollTask);
    }
}
