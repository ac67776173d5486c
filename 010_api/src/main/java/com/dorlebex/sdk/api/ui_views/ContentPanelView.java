/*
 * Shows content items in a recycler view arranged as one of four layout types: staggered grid,
 * grid, vertical list or horizontal list. Setup runs in a fixed order: the recycler view is
 * created with screen-scaled top and bottom padding, then the adapter and a scroll listener are
 * attached, then the layout manager for the current type is built. Grid span counts come from the
 * SDK's column setting. The scroll listener records the first visible position, and a
 * configuration change scrolls back to it after rebuilding the span count and layout manager.
 * addDatandRefreshView refills the list the adapter was built with.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.custom_recycler_view.CustomGridLayoutManager;
import com.custom_recycler_view.CustomLinearLayoutManager;
import com.custom_recycler_view.CustomRecyclerView;
import com.custom_recycler_view.CustomStaggeredGridLayoutManager;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.ArrayList;

/**
 * Panel view that displays content items in a recycler view.
 */
public class ContentPanelView extends AbstractContentPanel {
    /**
     * The type defaults to STAGGERED for the AttributeSet constructors, and the type constructor
     * overwrites it before setup runs.
     */
    private LayoutViewType mLayoutViewType = LayoutViewType.STAGGERED;
    private CustomRecyclerView mCustomRecyclerView;
    private ItemVerticalRecycleViewAdapter mAdapter;
    private CustomStaggeredGridLayoutManager mStaggaredLayoutManager;
    private CustomGridLayoutManager mCustomGridLayoutManager;
    private CustomLinearLayoutManager mLinearLayoutManager;

    /**
     * On each scroll it receives the first visible position, a visible count and the total item
     * count.
     */
    private RecycleEndlessScrollListener endlesScollPaginghandler;
    private ArrayList<ContentItem> mItemsList = new ArrayList<ContentItem>();

    /**
     * The arrays are sized for the staggered manager, which writes one position per span. The list
     * and grid managers use only index 0, and only index 0 is read afterwards.
     */
    private int[] fPos = new int[3];
    private int[] lPos = new int[3];
    /**
     * This is updated on every scroll and used to restore the position after a configuration
     * change.
     */
    private int mCurrentVisiblePosition = 0;

    public ContentPanelView(Context context, LayoutViewType layoutViewType) {
        super(context);
        mLayoutViewType = layoutViewType;
        initPanelView(context);
    }

    public ContentPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanelView(context);
    }


    public ContentPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPanelView(context);
    }

    @Override
    public void initPanelView(Context context) {
        // The recycler view must exist before the adapter, listener and layout manager are
        // attached to it.
        initRecyclerView(context);
        initAdaper();
        initLaoutManager();
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mCustomRecyclerView, relParams);
    }

    private void initRecyclerView(Context context) {
        mCustomRecyclerView = new CustomRecyclerView(context);
        mCustomRecyclerView.setClipToPadding(false);
        Point point = Utils.getScreenSize(getContext());
        // Example: on a 1080 x 1920 screen the larger side is 1920, so (int)(1920 * 0.061458334) =
        // 118 px of padding at top and bottom. With clipToPadding off, items scroll through this
        // padding instead of being cut at its edge.
        int paddingBottom = (int) (Math.max(point.x, point.y) * 0.061458334f);
        int paddingTop = (int) (Math.max(point.x, point.y) * 0.061458334f);
        mCustomRecyclerView.setPadding(0, paddingTop, 0, paddingBottom);
    }

    private void initLaoutManager() {
        setLayoutManagerView(mLayoutViewType);
    }

    private void initAdaper() {
        Context context = getContext();
        mAdapter = new ItemVerticalRecycleViewAdapter(context, mItemsList, getCurrentSpanCount());
        endlesScollPaginghandler = new RecycleEndlessScrollListener(4) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

            }
        };
        mCustomRecyclerView.setOnScrollListener(new CustomRecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(CustomRecyclerView customRecyclerView, int dx, int dy) {
                super.onScrolled(customRecyclerView, dx, dy);
                // Every scroll switches the adapter to its regular animation mode.
                mAdapter.setIsRegularAnimation(true);
                // The layout managers are created only after this listener is attached. The catch
                // stops a failed manager or position lookup from crashing the scroll.
                try {
                    if (mLayoutViewType == LayoutViewType.GRID
                            || mLayoutViewType == LayoutViewType.LINEAR_HORIZONTAL
                            || mLayoutViewType == LayoutViewType.LINEAR_VERTICAL) {
                        fPos[0] = mLayoutViewType == LayoutViewType.GRID ? mCustomGridLayoutManager.findFirstVisibleItemPosition() : mLinearLayoutManager.findFirstVisibleItemPosition();
                        lPos[0] = mLayoutViewType == LayoutViewType.GRID ? mCustomGridLayoutManager.findLastVisibleItemPosition() : mLinearLayoutManager.findLastVisibleItemPosition();
                        // The visible count is last minus first. For example, first 10 and last 15
                        // pass 5, along with the total item count.
                        endlesScollPaginghandler.onScroll(fPos[0], lPos[0] - fPos[0], mItemsList.size());
                    } else if (mLayoutViewType == LayoutViewType.STAGGERED) {
                        // The staggered manager fills an entry per span, and only the first span's
                        // entries are compared.
                        mStaggaredLayoutManager.findFirstVisibleItemPositions(fPos);
                        mStaggaredLayoutManager.findLastVisibleItemPositions(lPos);
                        endlesScollPaginghandler.onScroll(fPos[0], lPos[0] - fPos[0], mItemsList.size());
                    }
                } catch (Exception ex) {
                }
                // This sits outside the try, so it takes whatever fPos[0] last held even when the
                // lookup failed.
                mCurrentVisiblePosition = fPos[0];
            }

            @Override
            public void onScrollStateChanged(CustomRecyclerView customRecyclerView, int newState) {
                try {
                    super.onScrollStateChanged(customRecyclerView, newState);
                } catch (Exception ex) {
                }
            }
        });
        mCustomRecyclerView.setAdapter(mAdapter);
        // During construction this is still 0, so no scroll happens.
        if (mCurrentVisiblePosition != 0) {
            mCustomRecyclerView.scrollToPosition(mCurrentVisiblePosition);
        }
    }

    /**
     * This method will return grid layout column number according to current default rotation
     **/
    private int getCurrentSpanCount() {
        // The result feeds both the adapter and the staggered and grid managers, and it is
        // recomputed on each configuration change.
        return DorlebexSDK.getCreativeToolsData().getNumberOfColumns(getContext());
    }

    /**
     * Each call builds a new manager of the chosen type, which drops the previous scroll position.
     * It also records the type so that scroll tracking and configuration changes use the matching
     * manager. The linear types ignore the span count.
     */
    public void setLayoutManagerView(LayoutViewType viewType) {
        mLayoutViewType = viewType;
        switch (viewType) {
            case STAGGERED:
                mStaggaredLayoutManager = new CustomStaggeredGridLayoutManager(getCurrentSpanCount(), LinearLayout.VERTICAL);
                mCustomRecyclerView.setLayoutManager(mStaggaredLayoutManager);
                break;
            case GRID:
                mCustomGridLayoutManager = new CustomGridLayoutManager(getContext(), getCurrentSpanCount());
                mCustomRecyclerView.setLayoutManager(mCustomGridLayoutManager);
                break;
            case LINEAR_VERTICAL:
                mLinearLayoutManager = new CustomLinearLayoutManager(getContext(), LinearLayout.VERTICAL, false);
                mCustomRecyclerView.setLayoutManager(mLinearLayoutManager);
                break;
            case LINEAR_HORIZONTAL:
                mLinearLayoutManager = new CustomLinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
                mCustomRecyclerView.setLayoutManager(mLinearLayoutManager);
                break;
            default:
                break;
        }
    }

    public void setRoundingCorenrsValue(int rounding) {
        // Currently can't be set
    }

    /**
     * The listener is forwarded to the adapter only, and the panel does not store it.
     */
    public void setOnContentItemClickListener(IOnContentItemClickListener listener) {
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(listener);
        }
    }

    /**
     * Clear data at adapter by interface
     */
    public void clearDataFromView() {
        // The panel's list is cleared first, then the adapter clears its own data and notifies.
        mItemsList.clear();
        mAdapter.clearContentDataWithNotify();
    }

    /**
     * Set data at adapter
     **/
    public void addDatandRefreshView(ArrayList<ContentItem> list) {
        // A null list is ignored. Otherwise the contents of the list the adapter was constructed
        // with are replaced in place, and the adapter redraws everything.
        if (list != null) {
            mItemsList.clear();
            mItemsList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void screenStatusChanged(boolean isScreenOn) {
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The span count is recomputed first, so the adapter and the rebuilt layout manager both
        // use the value for the new configuration.
        int spanCount = getCurrentSpanCount();
        mAdapter.setSpanCount(spanCount, newConfig.orientation);
        setLayoutManagerView(mLayoutViewType);
        /// Current visible position will be different since there's change at layout scale -> make correction.
        mCustomRecyclerView.scrollToPosition(mCurrentVisiblePosition);
    }

    /**
     * STAGGERED and GRID use the SDK column count as their span count, while the linear types use
     * a single row or column.
     */
    public enum LayoutViewType {
        STAGGERED, GRID, LINEAR_VERTICAL, LINEAR_HORIZONTAL
    }

}
