/*
 * Builds a panel that shows content items in a RecyclerView and plays an intro animation when
 * content arrives, with a centered loading indicator stacked on top. setPanelType must come before
 * setContentData, because it sets the layout, the scroll axis and the scroll offset.
 * setContentData then locks touches and clicks, jumps the list forward by the offset, and
 * smooth-scrolls it back after 1000 ms. It unlocks interaction at 1500 ms, using a lazily created
 * main-looper handler.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;

public class PanelSliderView extends RelativeLayout {
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTANT
    private static final float LOADING_PROGRESS_DEFAULT_RATIO = 0.12f; // 12 percent from the screen size ( Min value from Height of Width ).
    //
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private RecyclerView mCustomRecyclerView;
    private PanelAdapter mPanelAdapter;
    private LoadingProgressView mLoadingProgressView;

    /**
     * Drives the adapter's type, the layout orientation and padding, and the axis used by both
     * scroll methods; it is read only after setPanelType assigns it.
     */
    private PANEL_TYPE mPanelType;
    /**
     * Offset in pixels that is applied forward and then reversed, so the list ends where it
     * started; it is set only for a non-null panel type.
     */
    private int mScrollingValue;

    /**
     * Created on first use and kept, so both delayed runnables of setContentData are posted to the
     * same handler.
     */
    private Utils.MessageHandler mStaticHandler;

    public PanelSliderView(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        // Init recycler view
        initRecyclerView();

        // Init progress bar
        initProgressBar();
    }

    /**
     * When called from the constructor, mPanelType is still unset, so the adapter receives the
     * real type later through setPanelType.
     */
    public void initRecyclerView() {
        mCustomRecyclerView = new RecyclerView(getContext());
        mCustomRecyclerView.setHasFixedSize(true);
        mCustomRecyclerView.setClipToPadding(false);
        // Init layout manager
        LinearLayoutManager customLinearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        mCustomRecyclerView.setLayoutManager(customLinearLayoutManager);
        // Init adapter
        mPanelAdapter = new PanelAdapter(getContext(), mPanelType);
        mCustomRecyclerView.setAdapter(mPanelAdapter);

        // These wrap-content params are temporary; preparePanelSlider replaces them with size
        // rules for the chosen side.
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mCustomRecyclerView, params);
    }

    private void initProgressBar() {
        mLoadingProgressView = new LoadingProgressView(getContext());
        mLoadingProgressView.setVisibility(View.GONE);

        Point point = Utils.getScreenSize(getContext(), true);

        // For example, a 1080 by 1920 screen gives min 1080 times 0.12 = 129.6, truncated to a 129
        // px square.
        int size = (int) (Math.min(point.x, point.y) * LOADING_PROGRESS_DEFAULT_RATIO);
        LayoutParams prParams = new RelativeLayout.LayoutParams(size, size);
        prParams.addRule(CENTER_IN_PARENT);

        addView(mLoadingProgressView, prParams);
    }

    /**
     * Must run after mPanelType is set, since it switches on it; each call replaces the list's
     * layout params and layout manager.
     */
    private void preparePanelSlider() {
        float SCALE_FACTOR = ScreenUtils.getScaleFactor(getContext());

        // Both sizes scale with the screen factor, so a factor of 2 gives 1034 by 804 px.
        int itemWidth = (int) (517 * SCALE_FACTOR);
        int itemHeight = (int) (402 * SCALE_FACTOR);
        int padding = Utils.dpToPx(getContext(), 3);

        // Prepare the recycler view parameter
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Prepare linear layout manager
        LinearLayoutManager customLinearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);

        // Prepare the scaling for the panel
        switch (mPanelType) {
            case TOP:
                params.width = LayoutParams.MATCH_PARENT;
                // The height is the item height plus three paddings; with a factor of 1 and a 3 px
                // padding it is 402 + 9 = 411 px.
                params.height = itemHeight + (padding * 3); // Max content height
                // Adding padding in order to create space for the scaled item
                mCustomRecyclerView.setPadding(padding, padding, padding, 0);
                customLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                break;

            case LEFT:
                // Side panels fix the width instead, adding four paddings: with a factor of 1 and
                // a 3 px padding it is 517 + 12 = 529 px.
                params.width = itemWidth + (padding * 4);
                params.height = LayoutParams.MATCH_PARENT;
                // Adding padding in order to create space for the scaled item
                mCustomRecyclerView.setPadding(padding, padding, 0, padding);
                customLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                break;

            case RIGHT:
                params.width = itemWidth + (padding * 4);
                params.height = LayoutParams.MATCH_PARENT;
                // Adding padding in order to create space for the scaled item
                mCustomRecyclerView.setPadding(0, padding, padding, padding);
                customLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                break;

            case BOTTOM:
                params.width = LayoutParams.MATCH_PARENT;
                params.height = itemHeight + (padding * 3);
                // Adding padding in order to create space for the scaled item
                mCustomRecyclerView.setPadding(0, padding, padding, padding);
                customLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                break;
        }

        // The list becomes horizontal for TOP and BOTTOM and vertical for LEFT and RIGHT.
        mCustomRecyclerView.setLayoutParams(params);
        // Set the custom linear layout
        mCustomRecyclerView.setLayoutManager(customLinearLayoutManager);
    }

    /**
     * The adapter is updated first, then the scroll offset is chosen, and only then is the layout
     * rebuilt for the new side.
     */
    public void setPanelType(PANEL_TYPE panelType) {
        this.mPanelType = panelType;
        mPanelAdapter.setPanelType(mPanelType);

        // Set the scrolling offset value in order
        // to start the creative from outside the screen.
        if (mPanelType != null) {
            switch (mPanelType) {
                case TOP:
                    // TOP and BOTTOM scroll along x, so their offset comes from the same
                    // ScreenUtils call, made with true.
                    mScrollingValue = ScreenUtils.getScreenSize(getContext(), true);
                    break;

                case LEFT:
                    // LEFT and RIGHT scroll along y and share the call made with false.
                    mScrollingValue = ScreenUtils.getScreenSize(getContext(), false);
                    break;

                case RIGHT:
                    mScrollingValue = ScreenUtils.getScreenSize(getContext(), false);
                    break;

                case BOTTOM:
                    mScrollingValue = ScreenUtils.getScreenSize(getContext(), true);
                    break;
            }
        }

        // Set Panel slider presentation
        preparePanelSlider();
    }

    /**
     * The sequence runs as follows: load the content, block touches and clicks, jump forward,
     * animate back at 1000 ms, and restore interaction at 1500 ms. That leaves about 500 ms for
     * the smooth scroll to finish before the user can act.
     */
    public void setContentData(final ContentData contentData) {

        this.mPanelAdapter.setContent(contentData);
        // Prevent item from view click
        mPanelAdapter.toggleClick(false);
        // Prevent from user scrolling the list
        mCustomRecyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event, so the list cannot be dragged while
                // the intro runs.
                return true;
            }
        });

        // Scroll the list to invisible position ( outside or half of the screen )
        setScrollingStartPosition();

        // Start smooth scrolling to "visible" position.
        getMyHandlerInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This smooth-scrolls back by the same offset that setScrollingStartPosition
                // applied instantly.
                animateScrollingToStartPosition();
            }
        }, 1000);

        // UnLock the ui layout in order to provide user interaction.
        getMyHandlerInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the listener hands touches back to the RecyclerView, and clicks are
                // re-enabled in the adapter.
                mCustomRecyclerView.setOnTouchListener(null);
                mPanelAdapter.toggleClick(true);
            }
        }, 1500);
    }

    public void clearContent() {
        this.mPanelAdapter.clearContent();
    }

    public void setPanelViewListener(PanelViewListener panelViewListener) {
        this.mPanelAdapter.setPanelViewListener(panelViewListener);
    }

    /**
     * Scrolls instantly by mScrollingValue on the x axis for TOP and BOTTOM and on the y axis for
     * LEFT and RIGHT; with no panel type it does nothing.
     */
    private void setScrollingStartPosition() {
        if (mPanelType != null) {
            switch (mPanelType) {
                case TOP:
                    mCustomRecyclerView.scrollBy(mScrollingValue, 0);
                    break;

                case LEFT:
                    mCustomRecyclerView.scrollBy(0, mScrollingValue);
                    break;

                case RIGHT:
                    mCustomRecyclerView.scrollBy(0, mScrollingValue);
                    break;

                case BOTTOM:
                    mCustomRecyclerView.scrollBy(mScrollingValue, 0);
                    break;
            }
        }
    }

    /**
     * Uses the negated offset, so after the animation the total scroll on that axis returns to
     * zero.
     */
    private void animateScrollingToStartPosition() {
        if (mPanelType != null) {
            switch (mPanelType) {
                case TOP:
                    mCustomRecyclerView.smoothScrollBy(-mScrollingValue, 0);
                    break;

                case LEFT:
                    mCustomRecyclerView.smoothScrollBy(0, -mScrollingValue);
                    break;

                case RIGHT:
                    mCustomRecyclerView.smoothScrollBy(0, -mScrollingValue);
                    break;

                case BOTTOM:
                    mCustomRecyclerView.smoothScrollBy(-mScrollingValue, 0);
                    break;
            }
        }
    }

    /**
     * The view is made visible before showProgress starts the indicator, and hideProgress runs
     * before the view is set to GONE.
     */
    public void showLoadingProgressView(boolean showProgressView) {
        if (showProgressView) {
            mLoadingProgressView.setVisibility(VISIBLE);
            mLoadingProgressView.showProgress();
        } else {
            mLoadingProgressView.hideProgress();
            mLoadingProgressView.setVisibility(GONE);
        }
    }

    /**
     * Bound to the main looper, so the posted runnables run on the UI thread. handleMessage is
     * empty because only Runnables are posted.
     */
    private Utils.MessageHandler getMyHandlerInstance() {
        if (mStaticHandler == null) {
            mStaticHandler = new Utils.MessageHandler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                }
            };
        }

        return this.mStaticHandler;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
