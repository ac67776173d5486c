/*
 * Compares the item count between scroll reports to tell when a requested page has arrived and
 * when to ask for the next one through onLoadMore.
 */
package com.dorlebex.sdk.api.ui_views;

/**
 * Asks for the next page of a list once fewer than visibleThreshold items are left below the
 * visible ones. The list's owner reports each scroll with onScroll.
 */
public abstract class RecycleEndlessScrollListener {

    private final int mVisibleThreshold;
    private int mCurrentPage = 0;
    private int mPreviousTotalItemCount = 0;
    /**
     * Starts true, so nothing is requested until the first items arrive.
     */
    private boolean mIsLoading = true;

    public RecycleEndlessScrollListener(int visibleThreshold) {
        mVisibleThreshold = visibleThreshold;
    }

    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A shorter list than before was cleared: paging starts again.
        if (totalItemCount < mPreviousTotalItemCount) {
            mCurrentPage = 0;
            mPreviousTotalItemCount = totalItemCount;
            // A shorter but non-empty list is treated as loaded, so the next request asks for page
            // 1.
            mIsLoading = totalItemCount == 0;
        }
        // The list grew: the page asked for has come.
        if (mIsLoading && totalItemCount > mPreviousTotalItemCount) {
            mIsLoading = false;
            mPreviousTotalItemCount = totalItemCount;
            mCurrentPage++;
        }
        // Example with threshold 5: the first 10 items arrive (page 1); once firstVisible 0 + 5
        // visible + 5 >= 10, onLoadMore(2, 10) is called, only once until the list grows again.
        if (!mIsLoading && firstVisibleItem + visibleItemCount + mVisibleThreshold >= totalItemCount) {
            mIsLoading = true;
            onLoadMore(mCurrentPage + 1, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
