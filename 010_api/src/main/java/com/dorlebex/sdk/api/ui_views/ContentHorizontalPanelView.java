/*
 * Shows content items in a single horizontally scrolling row, using a recycler view inside a
 * vertically centered linear layout that fills this panel. initPanelView builds that hierarchy. It
 * then creates an adapter from the panel's item list, the current item height and any stored click
 * listener, and reinstaniateAdapter repeats that step whenever the height changes. While the
 * height is still -1, a one-shot global layout listener measures the panel after layout, derives
 * the item height and rebuilds the adapter. setContent pushes data into the current adapter and
 * installs a fresh layout manager.
 */
package com.dorlebex.sdk.api.ui_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.custom_recycler_view.CustomLinearLayoutManager;
import com.custom_recycler_view.CustomRecyclerView;
import com.custom_recycler_view.DefaultItemAnimator;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.ArrayList;

/**Horizontal content panel view with a horizontal linear layout manager**/
public class ContentHorizontalPanelView extends AbstractContentPanel {

    /**
     * Both dp values become pixels in initPanelView, and the height derivation subtracts each of
     * them twice, once per side.
     */
    public static final int INNER_RECYCLER_VIEW_MARGIN_DP = 2;
    public static final int INNER_RECYCLER_VIEW_PADDING_DP = 2;
    private int mMargin;
    private int mPadding;
    /**
     * Height passed to every new adapter, where -1 means the panel has not been measured yet.
     */
    private int mViewRealHeight = -1;
    private CustomRecyclerView mCustomRecyclerView;
    private ItemHorizontalRecycleViewAdapter mAdapter;
    private CustomLinearLayoutManager mLayoutManager;
    private IOnContentItemClickListener mClickListener;

    private ArrayList<ContentItem> mContentItems = new ArrayList<ContentItem>();


    public ContentHorizontalPanelView(Context context, int realHeight) {
        super(context);
        initPanelView(context);
        mViewRealHeight = realHeight;
    }

    public ContentHorizontalPanelView(Context context) {
        super(context);
        initPanelView(context);
    }

    public ContentHorizontalPanelView(Context context,
                                      AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentHorizontalPanelView(Context context,
                                      AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void initPanelView(Context context) {
        mPadding = Utils.dpTOpx(context, INNER_RECYCLER_VIEW_PADDING_DP);
        mMargin = Utils.dpTOpx(context, INNER_RECYCLER_VIEW_MARGIN_DP);

        mCustomRecyclerView = new CustomRecyclerView(getContext());

        mLayoutManager = new CustomLinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);

        mCustomRecyclerView.setLayoutManager(mLayoutManager);
        mCustomRecyclerView.setHasFixedSize(true);
        mCustomRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mCustomRecyclerView.setPadding(mPadding, mPadding, mPadding, mPadding);

        reinstaniateAdapter();


        LinearLayout mLinearLayout = new LinearLayout(context);
        mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The recycler view fills the linear layout except for a top and bottom margin, which the
        // measured height later removes again.
        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linParams.setMargins(0, mMargin, 0, mMargin);
        mLinearLayout.addView(mCustomRecyclerView, linParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mLinearLayout, params);

        // The listener is registered only while no height is known, and it replaces -1 with the
        // measured value.
        if (mViewRealHeight == -1) {
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                                // The listener removes itself first so it runs once. The
                                // pre-API-16 branch uses the older, deprecated name of the same
                                // call.
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            // Example: a 200 px panel at density 2 has a 4 px margin and 4 px
                            // padding, giving 200 - 8 - 8 = 184 px for the items.
                            mViewRealHeight = getHeight() - mMargin * 2 - mPadding * 2;
                            // The height reaches the adapter only through its constructor, so a
                            // new adapter is built to apply it.
                            reinstaniateAdapter();
                        }

                    }

            );
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A fresh horizontal layout manager discards the old one's layout and scroll state after a
        // configuration change.
        mLayoutManager = new CustomLinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
        mCustomRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void reinstaniateAdapter() {
        mAdapter = new ItemHorizontalRecycleViewAdapter(getContext(), mContentItems, mViewRealHeight);
        // This reapplies a listener set earlier, so the click handler carries over to every
        // rebuilt adapter.
        if (mClickListener != null) {
            mAdapter.setOnItemClickListener(mClickListener);
        }
        mCustomRecyclerView.setAdapter(mAdapter);
    }

    public void setOnContentItemClickListener(IOnContentItemClickListener contentListener) {
        // The listener is stored even when no adapter exists yet, so the next adapter built picks
        // it up.
        mClickListener = contentListener;
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(mClickListener);
        }
    }

    public void setContent(ArrayList<ContentItem> content) {
        // Before an adapter exists this does nothing. Once one exists, the new layout manager
        // returns the row to its start after the data is replaced.
        if (mAdapter != null) {
            mAdapter.setContentData(content, false);
            mLayoutManager = new CustomLinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
            mCustomRecyclerView.setLayoutManager(mLayoutManager);
        }
    }

    public boolean isEmpty() {
        // This checks the panel's own list, which each adapter is constructed with. setContent
        // does not modify that list directly.
        return mContentItems.isEmpty();
    }
}
