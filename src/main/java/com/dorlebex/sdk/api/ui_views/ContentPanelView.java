/*
 * Shows content items in a RecyclerView wrapped in a SwipeRefreshLayout that is added to this
 * panel, with one of four layout modes chosen by LayoutViewType, staggered grid by default. Setup
 * runs in a fixed order: the refresh wrapper, the RecyclerView, the adapter and scroll listener,
 * then the layout manager, since the last two both act on the RecyclerView. Data enters through
 * addDatandRefreshView and clearDataFromView, which update mItemsList and the adapter. A scroll
 * listener records the first visible position, and onConfigurationChanged uses it to restore the
 * scroll after rebuilding the layout manager with a fresh column count.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.ArrayList;

/**
 * This class is responsible on the UI screen of the Dorlebex app / content items.
 * Using StaggaredLayout whether your orientation is portrait or Landscape
 *
 */

public class ContentPanelView extends AbstractContentPanel {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggaredLayoutManager;
    private LinearLayoutManager mLinearLayoutManager;
    private GridLayoutManager mGridLayoutManager;
    private ItemVerticalRecycleViewAdapter mAdapter;
    private RecycleEndlessScrollListener endlesScollPaginghandler;
    /**
     * STAGGERED unless the first constructor supplies another type; setLayoutManagerView
     * overwrites it on every call.
     */
    private LayoutViewType mLayoutViewType = LayoutViewType.STAGGERED;
    private ArrayList<ContentItem> mItemsList = new ArrayList<>();
    /**
     * Scratch arrays for visible positions; the staggered lookups fill one slot per span, so these
     * three slots cover up to three columns. Only index 0 is read.
     */
    private int[] fPos = new int[3];
    private int[] lPos = new int[3];
    /**
     * First visible adapter position from the latest scroll, used to restore the scroll after a
     * configuration change.
     */
    private int mCurrentVisiblePosition = 0;

    public ContentPanelView(Context context, LayoutViewType layoutViewType) {
        super(context);
        this.mLayoutViewType = layoutViewType;
        initPanelView(context);
    }

    public ContentPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanelView(context);
    }

    public ContentPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPanelView(context);
    }

    @Override
    public void initPanelView(Context context) {

        initSwipeRefreshLayout(context);
        initRecyclerView(context);
        initAdaper();
        initLaoutManager();

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The RecyclerView lives inside the refresh wrapper, and only the wrapper is added to this
        // panel directly.
        swipeRefreshLayout.addView(mRecyclerView, layoutParams);

        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(swipeRefreshLayout,relParams);
    }

    private void initSwipeRefreshLayout(Context context){
        swipeRefreshLayout=new SwipeRefreshLayout(context);
        swipeRefreshLayout.setOnRefreshListener(null);
        // Disabled with no listener, so pull-to-refresh gestures are ignored; only the colour
        // scheme is prepared.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeColors(new int[]{Color.RED,Color.GRAY,Color.CYAN});


    }

    private void initRecyclerView(Context context) {
        mRecyclerView = new RecyclerView(context);
        // With clipping off, items scroll through the top and bottom padding instead of being cut
        // at its edge.
        mRecyclerView.setClipToPadding(false);
        Point point = Utils.getScreenSize(getContext(), false);
        // Top and bottom padding are each the longer screen side times 0.061458333, truncated; a
        // 1000 px longer side gives 61 px. Using the longer side gives the same value whichever
        // orientation the panel is built in.
        int paddingBottom =  (int)((float)Math.max(point.x, point.y)*0.061458333f);
        int paddingTop = (int)((float)Math.max(point.x, point.y)*0.061458333f);
        mRecyclerView.setPadding(0, paddingTop, 0, paddingBottom);
    }

    private void initLaoutManager() {
        setLayoutManagerView(mLayoutViewType);
    }

    private void initAdaper() {
        // The adapter gets the panel's list and the span count as read now; onConfigurationChanged
        // updates the span count later.
        mAdapter = new ItemVerticalRecycleViewAdapter(getContext(), mItemsList, getCurrentSpanCount());
        // Built with 4 and an empty onLoadMore, so its paging callback does nothing here; it is
        // not attached to the RecyclerView but driven by hand from onScrolled.
        endlesScollPaginghandler = new RecycleEndlessScrollListener(4) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
            }
        };

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mAdapter.setIsRegularAnimation(true);

				try {

					if (mLayoutViewType == LayoutViewType.GRID || mLayoutViewType == LayoutViewType.LINEAR_HORIZONTAL || mLayoutViewType == LayoutViewType.LINEAR_VERTICAL) {

                        // GridLayoutManager extends LinearLayoutManager, so one variable serves
                        // both; the manager picked matches the mode because setLayoutManagerView
                        // assigns the field for that mode.
                        LinearLayoutManager layoutManager = mLayoutViewType == LayoutViewType.GRID ? mGridLayoutManager : mLinearLayoutManager;
                        fPos[0] = layoutManager.findFirstVisibleItemPosition();
                        lPos[0] = layoutManager.findLastVisibleItemPosition();
                        // The visible count passed is last minus first, e.g. positions 4 to 9 give
                        // 5, with the list size as the total.
                        endlesScollPaginghandler.onScroll(fPos[0], lPos[0] - fPos[0], mItemsList.size());

                    } else if (mLayoutViewType == LayoutViewType.STAGGERED) {
                        // Only the first span's entry, index 0, is used from these results.
                        mStaggaredLayoutManager.findFirstVisibleItemPositions(fPos);
                        mStaggaredLayoutManager.findLastVisibleItemPositions(lPos);
                        endlesScollPaginghandler.onScroll(fPos[0], lPos[0] - fPos[0], mItemsList.size());
                    }
                }catch (Exception e){}

                // Runs after the try block, so if a lookup throws, the previously stored fPos[0]
                // is kept.
                mCurrentVisiblePosition = fPos[0];
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    super.onScrollStateChanged(recyclerView, newState);
                }catch (Exception e){}
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // At construction the field is still 0, so this scroll only happens if the adapter setup
        // runs again after the user has scrolled.
        if (mCurrentVisiblePosition!=0) {
            mRecyclerView.scrollToPosition(mCurrentVisiblePosition);
        }

    }

    /**
     * The column count comes from the DorlebexSDK creative tools data. It is read again on every
     * layout change, so it can differ by orientation.
     */
    private int getCurrentSpanCount() {
        return DorlebexSDK.getCreativeToolsData().getNumberOfColumns(getContext());
    }

    /**
     * Stores the mode and installs a new layout manager built with the current span count; each
     * call replaces the previous manager, and only the field for the chosen mode is reassigned.
     * Both linear modes share mLinearLayoutManager. LINEAR_VERTICAL continues into default, which
     * only breaks.
     */
    public void setLayoutManagerView(LayoutViewType viewType) {
        this.mLayoutViewType = viewType;

        switch (viewType) {

            case STAGGERED:
                mStaggaredLayoutManager = new StaggeredGridLayoutManager(getCurrentSpanCount(), StaggeredGridLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(mStaggaredLayoutManager);
                break;
            case GRID:
                mGridLayoutManager = new GridLayoutManager(getContext(), getCurrentSpanCount());
                mRecyclerView.setLayoutManager(mGridLayoutManager);
                break;
            case LINEAR_HORIZONTAL:
                mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                mRecyclerView.setLayoutManager(mLinearLayoutManager);

                break;
            case LINEAR_VERTICAL:
                mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                mRecyclerView.setLayoutManager(mLinearLayoutManager);
            default:
                break;
        }
    }

    public void setRoundingCorenrsValue(int value) {

    }

    public void setOnContentItemClickListener(AbstractContentPanel.IOnContentItemClickListener onContentItemClickListener) {

        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(onContentItemClickListener);
        }

    }


    public void clearDataFromView() {
        // Clears the panel's own list, then the adapter's data; the adapter call also handles the
        // notify.
        mItemsList.clear();
        mAdapter.clearContentDataWithNotify();

    }

    public void addDatandRefreshView(ArrayList<ContentItem> contentItemsList) {
        // Items are appended, not replaced. A null list is ignored; an empty one still triggers a
        // full notifyDataSetChanged.
        if(contentItemsList != null) {
            mItemsList.addAll(contentItemsList);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void screenStatusChanged(boolean isScreenOn) {

    }



    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The column count is re-read because it can differ by orientation. The adapter is told
        // first, then a fresh layout manager is installed for the same mode, and the saved first
        // visible position is scrolled to last, since a newly set manager starts from the top.
        int spanCount = getCurrentSpanCount();
        mAdapter.setSpanCount(spanCount,newConfig.orientation);
        setLayoutManagerView(mLayoutViewType);
        mRecyclerView.scrollToPosition(mCurrentVisiblePosition);

    }

    /**
     * Chooses the layout manager: staggered or plain grid with the SDK column count, or a single
     * vertical or horizontal list.
     */
    public enum LayoutViewType {
        STAGGERED, GRID, LINEAR_VERTICAL, LINEAR_HORIZONTAL
    }
}
