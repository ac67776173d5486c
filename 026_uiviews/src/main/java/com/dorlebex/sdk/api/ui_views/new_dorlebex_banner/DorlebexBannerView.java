package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;

/**
 * Container for the banner HTML web view. It needs an Activity context and leaves the state logic
 * to DorlebexBannerPresenter.
 */
public class DorlebexBannerView extends RelativeLayout
{
    //region Fields
    private static final String TAG = DorlebexBannerView.class.getSimpleName();

    // Strings
    private static final String ACTIVITY_CONTEXT_REQUIRED = "DorlebexBanner | Dorlebex requires Activity context to show a banner.";
    private static final String ERROR_REQUESTED_LOAD_EMPTY_URL = "DorlebexBanner | Dorlebex banner requested to load empty url.";
    private static final String VIEW_HIERARCHY_MODE_WITHOUT_FLAG = "Unable to add overlay banner. If you're trying to add this banner to your view hierarchy, please call setLayoutWithoutShowing() first.";

    // Values
    private static final float BANNER_RATIO = 6.4f;
    private static final int BANNER_BACKGROUND_COLOR = Color.TRANSPARENT;

    // Members
    private boolean mLayoutWithoutShowing;
    private HtmlViewWrapper mHtmlViewWrapper;
    private Activity mActivity;
    private DorlebexBannerPresenter mDorlebexBannerPresenter;
    private BANNER_POSITION mBannerPosition;

    //endregion

    //region Ctor
    public DorlebexBannerView(Context context)
    {
        super(context);
        init(context);
    }

    public DorlebexBannerView(Context context, @Nullable final AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public DorlebexBannerView(Context context, @Nullable final AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public DorlebexBannerView(Context context, final AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    //endregion

    //region Initialisation
    private void init(final Context context)
    {
        // For a non-Activity context nothing is created, and the presenter and web view stay null.
        if (!(context instanceof Activity))
        {
            SDKLogger.printErrorLog(ACTIVITY_CONTEXT_REQUIRED);
            return;
        }

        mActivity = (Activity) context;

        mLayoutWithoutShowing = false;

        // Order matters here. createBannerWebView registers the presenter's web view interface,
        // and the presenter's init() needs mHtmlViewWrapper to exist.
        createBannerPresenter();
        createBannerWebView();
        setBannerBackground();

        mDorlebexBannerPresenter.init();
    }
    //endregion

    //region Public Methods

    /**
     * Actual loading of the banner assets begins here. Banner must be loaded before it can be shown
     */
    public synchronized void load()
    {
        mDorlebexBannerPresenter.load(mHtmlViewWrapper);
    }

    /**
     * Showing the banner in the position set by {@link #setBannerPosition(BANNER_POSITION)}.
     * The banner should be at least {@link DorlebexBannerPresenter.VIEW_STATE#LOADED} at the time of showing
     */
    public synchronized void show()
    {
        mDorlebexBannerPresenter.show(mHtmlViewWrapper);
    }

    /**
     * Hides the banner manually.
     */
    public synchronized void hide()
    {
        // The view is detached before the presenter checks the state, so it is removed even when
        // the presenter rejects the hide.
        hideInternal();
        mDorlebexBannerPresenter.developerCalledHide(mHtmlViewWrapper);
    }

    /**
     * Sets a DorlebexBannerListener for the banner
     *
     * @param dorlebexBannerListener
     */
    public synchronized void setDorlebexBannerListener(final DorlebexBannerListener dorlebexBannerListener)
    {
        mDorlebexBannerPresenter.setBannerListener(dorlebexBannerListener);
    }

    /**
     * Sets the banner position into {@link BANNER_POSITION} specified values
     *
     * @param bannerPosition
     */
    public synchronized void setBannerPosition(BANNER_POSITION bannerPosition)
    {
        mBannerPosition = bannerPosition;
        // Layout params are rebuilt at once, so the new position applies to the web view that
        // already exists.
        setHtmlViewWrapperLPs();
    }

    /**
     * Marks the banner as placed in the view hierarchy by the app, so showing it does not call
     * addContentView and hiding it does not remove it from its parent.
     */
    public void setLayoutWithoutShowing()
    {
        mLayoutWithoutShowing = true;
    }

    protected void hideInternal()
    {
        // In layout-without-showing mode the app owns the view's placement, so it is never removed
        // here.
        if (!mLayoutWithoutShowing)
        {
            ViewParent parentView = getParent();
            if (parentView != null)
            {
                ((ViewGroup) parentView).removeView(DorlebexBannerView.this);
            }
        }
    }

    protected void nativeShow()
    {
        if (!mLayoutWithoutShowing)
        {
            try
            {
                // This is a full-screen overlay; the web view inside is placed by its own layout
                // params.
                ViewGroup.LayoutParams generalBannerLPs = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mActivity.addContentView(DorlebexBannerView.this, generalBannerLPs);
            }
            catch (IllegalStateException ise)
            {
                SDKLogger.printErrorLog(TAG, VIEW_HIERARCHY_MODE_WITHOUT_FLAG);
            }
        }

        layout();
    }
    //endregion

    //region Private Methods
    private void layout()
    {
        // re-adding the banner web view
        removeAllViews();
        // Removing all views first keeps a single child when this runs again, as it does on each
        // show and each configuration change.
        addView(mHtmlViewWrapper);
        mDorlebexBannerPresenter.notifyViewAdded();
    }

    private void setBannerBackground()
    {
        mHtmlViewWrapper.setBackgroundColor(BANNER_BACKGROUND_COLOR);
    }

    private void createBannerWebView()
    {
        mHtmlViewWrapper = new HtmlViewWrapper(mActivity, true);
        mHtmlViewWrapper.setInFocusActivityContext(mActivity);
        mHtmlViewWrapper.setAllowJSResize(true);

        setHtmlViewWrapperLPs();

        mHtmlViewWrapper.setHtmlWebViewListener(mDorlebexBannerPresenter.getHtmlWebViewInterface());
    }

    private void setHtmlViewWrapperLPs()
    {
        Point bannerDimensions = getBannerDimensions();
        int width = bannerDimensions.x;
        int height = bannerDimensions.y;

        RelativeLayout.LayoutParams bannerWebViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
        // Only the vertical rule depends on the position; a null position adds none.
        bannerWebViewLayoutParams.addRule(CENTER_HORIZONTAL);

        if (mBannerPosition != null)
        {
            switch (mBannerPosition)
            {
                case TOP:
                    bannerWebViewLayoutParams.addRule(ALIGN_PARENT_TOP);
                    break;

                case BOTTOM:
                    bannerWebViewLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
                    break;

                case CENTER:
                    bannerWebViewLayoutParams.addRule(CENTER_VERTICAL);
                    break;
            }
        }

        mHtmlViewWrapper.setLayoutParams(bannerWebViewLayoutParams);
    }

    /**
     * Width is the shorter screen side, so the banner fits in both orientations. Height is width /
     * 6.4 truncated, e.g. a width of 1080 px gives a height of 168 px.
     */
    private Point getBannerDimensions()
    {
        Point screenSize = Utils.getScreenSizeTemp(mActivity, true);
        int width = Math.min(screenSize.x, screenSize.y);
        int height = (int) ((float) width / BANNER_RATIO);
        return new Point(width, height);
    }

    /**
     * Creates the Presenter object to which business logic is shifted
     */
    private void createBannerPresenter()
    {
        mDorlebexBannerPresenter = new DorlebexBannerPresenter(this);
    }

    public Activity getActivity()
    {
        return mActivity;
    }

    //endregion

    //region Public Methods

    public void startBannerWebLogic(final String url)
    {
        // An empty url is logged and ignored, and the web view is not touched.
        if(TextUtils.isEmpty(url))
        {
            SDKLogger.printErrorLog(ERROR_REQUESTED_LOAD_EMPTY_URL);
            return;
        }

        mHtmlViewWrapper.loadHtml(url);
    }
    //endregion


    //region Overrides for re layouting
    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Re-adds the web view after a configuration change. The layout params are not recomputed
        // here.
        if (mHtmlViewWrapper != null)
        {
            layout();
        }
    }
    //endregion
}
