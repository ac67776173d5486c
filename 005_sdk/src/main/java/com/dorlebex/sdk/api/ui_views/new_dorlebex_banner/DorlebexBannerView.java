/*
 * A RelativeLayout that shows an HTML banner: an inner FrameLayout is sized and anchored by layout
 * rules, and the HtmlViewWrapper fills that frame. Loading, showing and hiding go through a
 * DorlebexBannerPresenter, which is built in init with this view. nativeShow lays the banner over
 * the whole activity content, unless setLayoutWithoutShowing was called, and then moves the web
 * view into the frame. hideInternal undoes this and keeps the web view attached to the activity at
 * zero size. Size and anchoring are recomputed when the position is set and, for smart banners, on
 * every layout change of this view.
 */
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;

public class DorlebexBannerView extends RelativeLayout {
	
	private final static String TAG = DorlebexBannerView.class.getSimpleName();

	/**
	 * Holds the RelativeLayout.LayoutParams that set the banner's size and anchoring; the web view
	 * fills it with MATCH_PARENT.
	 */
	private FrameLayout frameLayout;
	
	// ************************ CONTEXT
	private Activity mActivity; // banners are always created with an activity context
	
	// ************************ PRESENTER
	private DorlebexBannerPresenter mDorlebexBannerPresenter;

	private static final String ACTIVITY_CONTEXT_REQUIRED = "DorlebexBanner | Dorlebex requires Activity context to show a banner.";
	private static final String ERROR_REQUESTED_LOAD_EMPTY_URL = "DorlebexBanner | Dorlebex banner requested to load empty url.";
	private static final String VIEW_HIERARCHY_MODE_WITHOUT_FLAG = "Unable to add overlay banner. If you're trying to add this banner to your view hierarchy, please call setLayoutWithoutShowing() first.";

	// ************************ WEB-VIEW
	private HtmlViewWrapper mHtmlViewWrapper;
	/**
	 * When true, the width is the full screen width and the height comes from a density bucket.
	 * When false, the banner is a fixed 320x50 dp. Changing it alone does not resize anything; it
	 * takes effect on the next setHtmlViewWrapperLPs run.
	 */
	private boolean mSmartBanner;
	/**
	 * Width divided by this gives a height; for example 1080 px / 6.4 = 168.75, truncated to 168.
	 */
	private static final float BANNER_RATIO = 6.4f;
	/**
	 * ARGB with zero alpha, so the web view background is fully transparent.
	 */
	private static final int BANNER_BACKGROUND_COLOR = 0x00000000;

	// ************************ VISIBILITY
	private boolean mLayoutWithoutShowing;

	// ************************ POSITION
	private BANNER_POSITION mBannerPosition;

	public DorlebexBannerView(Context context) {
		super(context);
		init(context);
	}

	public DorlebexBannerView(Context context,
						   @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DorlebexBannerView(Context context,
						   @Nullable AttributeSet attrs,
						   int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@SuppressLint("NewApi")
	public DorlebexBannerView(Context context,
						   AttributeSet attrs,
						   int defStyleAttr,
						   int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * With a non-Activity context this logs and returns, leaving the activity, presenter, web view
	 * and frame unset.
	 */
	private void init(Context context) {
		if (!(context instanceof Activity)) {
			SDKLogger.printErrorLog(ACTIVITY_CONTEXT_REQUIRED);
			return;
		}
		mActivity = (Activity) context;
		mLayoutWithoutShowing = false;
		// initialize the presenter
		createBannerPresenter();
		// create the internal web-view
		createBannerWebView();

		// Runs only after both the presenter and the web view exist.
		mDorlebexBannerPresenter.init();
	}

	/*
	 * ###############################################################
	 * PUBLIC GENERAL METHODS
	 * ###############################################################
	 */

	public synchronized void load() {
		mDorlebexBannerPresenter.load(mHtmlViewWrapper);
	}

	public synchronized void stopLoading() {
		mHtmlViewWrapper.mWebView.stopLoading();
	}

	public synchronized boolean isShowing() {
		return mDorlebexBannerPresenter.isShowing();
	}

	public synchronized void show() {
		mDorlebexBannerPresenter.show(mHtmlViewWrapper);
	}

	/**
	 * The view is detached first, then the presenter is told that the hide came from the
	 * developer.
	 */
	public synchronized void hide() {
		hideInternal();

		mDorlebexBannerPresenter.developerCalledHide(mHtmlViewWrapper);
	}

	public synchronized void destroy() {
		mHtmlViewWrapper.destroy();
	}

	public synchronized void setDorlebexBannerListener(
			DorlebexBannerListener dorlebexBannerListener) {
		mDorlebexBannerPresenter.setBannerListener(dorlebexBannerListener);
	}

	/**
	 * Reapplies the frame's layout params right away, so the new anchoring shows at once.
	 */
	public synchronized void setBannerPosition(BANNER_POSITION bannerPosition) {
		mBannerPosition = bannerPosition;
		setHtmlViewWrapperLPs();
	}

	public synchronized void setSmartBanner(boolean smart) {
		mSmartBanner = smart;
	}

	/**
	 * Call this before showing if the banner is placed in the host's own view hierarchy. Otherwise
	 * nativeShow tries addContentView on a view that already has a parent.
	 */
	public void setLayoutWithoutShowing() {
		mLayoutWithoutShowing = true;
	}

	/* PROTECTED */

	protected void hideInternal() {
		SDKLogger.printDebugLog("DorlebexBannerPresenter | hideInternal() 0");
		if (!mLayoutWithoutShowing) {
			SDKLogger.printDebugLog("DorlebexBannerPresenter | hideInternal() 1");
			ViewParent parentView = getParent();

			if (parentView != null) {
				SDKLogger.printDebugLog("DorlebexBannerPresenter | hideInternal() 2");
				((ViewGroup) parentView).removeView(this);
			}

			// The web view must leave its current parent, normally the frame, because
			// addContentView throws if the child already has a parent.
			ViewGroup group = (ViewGroup) mHtmlViewWrapper.getParent();
			if(group != null)
				group.removeView(mHtmlViewWrapper);

			// keep the web-view attached to the activity with a zero size
			final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);

			mActivity.addContentView(mHtmlViewWrapper, layoutParams);

		}
	}

	/**
	 * Attaches this view at full size over the activity content, then moves the web view into the
	 * frame through layout().
	 */
	protected void nativeShow() {
		SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 0");

		if (!mLayoutWithoutShowing) {
			SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 1");
			try {
				SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 2");
					final ViewGroup.LayoutParams generalBannerLPs = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					mActivity.addContentView(this, generalBannerLPs);
				}

			catch (IllegalStateException ise) {
				SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 3");
				SDKLogger.printErrorLog(TAG, VIEW_HIERARCHY_MODE_WITHOUT_FLAG);
			}
		}

		// Runs in both modes, so a host-placed banner still gets its web view moved into the
		// frame.
		layout();
	}

	/**
	 * Rebuilds the children as this view, then frame, then web view. The web view is pulled from
	 * wherever it sits, such as the zero-size slot left by hideInternal, before the presenter is
	 * notified.
	 */
	private void layout() {
		// Clears any earlier children so the frame is the only child and is not added twice on
		// repeated calls.
		DorlebexBannerView.this.removeAllViews();
		DorlebexBannerView.this.addView(frameLayout);


		ViewGroup group = (ViewGroup) mHtmlViewWrapper.getParent();
		if(group != null)
			group.removeView(mHtmlViewWrapper);

		frameLayout.addView(mHtmlViewWrapper,  LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		 mDorlebexBannerPresenter.notifyViewAdded();
	}

	private void setBannerBackground() {
		mHtmlViewWrapper.setBackgroundColor(BANNER_BACKGROUND_COLOR);
	}

	/**
	 * Builds the web view and frame, applies the first layout params, and wires the presenter's
	 * listener.
	 */
	private void createBannerWebView() {
		mHtmlViewWrapper = new HtmlViewWrapper(mActivity, true);

		// The frame must exist before setHtmlViewWrapperLPs, which reads and writes its layout
		// params.
		frameLayout = new FrameLayout(mActivity);

		mHtmlViewWrapper.setInFocusActivityContext(mActivity);
		mHtmlViewWrapper.setAllowJSResize(false);

		setHtmlViewWrapperLPs();
		mHtmlViewWrapper.setHtmlWebViewListener(mDorlebexBannerPresenter
				.getHtmlWebViewInterface());

		setBannerBackground();

		addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// Only smart banners track the view's size changes; fixed banners keep 320x50 dp.
				if (mSmartBanner)
					setHtmlViewWrapperLPs();
			}
		});
	}

	/**
	 * Computes the banner size and anchoring rules and applies them to the frame.
	 */
	private void setHtmlViewWrapperLPs() {
		Point bannerDimensions;
		if (mSmartBanner)
			bannerDimensions = getSmartBannerDimensions();
		else
			bannerDimensions = getRealBannerDimensions();

		int width = bannerDimensions.x;
		int height = bannerDimensions.y;

		LayoutParams bannerWebViewLayoutParams;
		// On the first call, from createBannerWebView, the frame has no params yet, so new ones
		// are made. Later calls reuse them.
		if ((LayoutParams) frameLayout.getLayoutParams() != null) {
			bannerWebViewLayoutParams = (LayoutParams) frameLayout
					.getLayoutParams();
			// Setting each rule to 0 clears the anchors from an earlier position, so switching
			// from TOP to BOTTOM does not leave both rules set.
			bannerWebViewLayoutParams.addRule(LayoutParams.ALIGN_PARENT_TOP, 0);
			bannerWebViewLayoutParams.addRule(LayoutParams.ALIGN_PARENT_BOTTOM,
					0);
			bannerWebViewLayoutParams.addRule(
					LayoutParams.CENTER_VERTICAL, 0);
			bannerWebViewLayoutParams.addRule(LayoutParams.ALIGN_PARENT_LEFT,
					0);
			bannerWebViewLayoutParams.addRule(
					LayoutParams.ALIGN_PARENT_RIGHT, 0);
			bannerWebViewLayoutParams.width = width;
			bannerWebViewLayoutParams.height = height;
		} else {
			bannerWebViewLayoutParams = new LayoutParams(width, height);
		}

		// Added on every call and never cleared, so every position keeps horizontal centering.
		bannerWebViewLayoutParams.addRule(LayoutParams.CENTER_HORIZONTAL);

		if (mBannerPosition != null) {
			switch (mBannerPosition) {
			case TOP:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_TOP);
				break;
			case BOTTOM:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_BOTTOM);
				break;
			case CENTER:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.CENTER_VERTICAL);
				break;
			case TOP_CENTER:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_TOP);
				break;
			case BOTTOM_CENTER:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_BOTTOM);
				break;
			case TOP_LEFT:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_TOP);
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_LEFT);
				break;
			case TOP_RIGHT:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_TOP);
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_RIGHT);
				break;
			case BOTTOM_LEFT:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_BOTTOM);
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_LEFT);
				break;
			case BOTTOM_RIGHT:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_BOTTOM);
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_RIGHT);
				break;
			default:
				break;
			}
		}
		frameLayout.setLayoutParams(bannerWebViewLayoutParams);
	}

	/**
	 * Uses the same size and rule logic as setHtmlViewWrapperLPs, but applies the params to the
	 * web view itself instead of the frame.
	 */
	private void setHtmlViewWrapperLPs2() {
		Point bannerDimensions;
		if (mSmartBanner)
			bannerDimensions = getSmartBannerDimensions();
		else
			bannerDimensions = getRealBannerDimensions();

		int width = bannerDimensions.x;
		int height = bannerDimensions.y;

		LayoutParams bannerWebViewLayoutParams;
		if ((LayoutParams) mHtmlViewWrapper
				.getLayoutParams() != null) {
			bannerWebViewLayoutParams = (LayoutParams) mHtmlViewWrapper
					.getLayoutParams();
			bannerWebViewLayoutParams.addRule(LayoutParams.ALIGN_PARENT_TOP, 0);
			bannerWebViewLayoutParams.addRule(LayoutParams.ALIGN_PARENT_BOTTOM,
					0);
			bannerWebViewLayoutParams.addRule(
					LayoutParams.CENTER_VERTICAL, 0);
			bannerWebViewLayoutParams.addRule(LayoutParams.ALIGN_PARENT_LEFT,
					0);
			bannerWebViewLayoutParams.addRule(
					LayoutParams.ALIGN_PARENT_RIGHT, 0);
			bannerWebViewLayoutParams.width = width;
			bannerWebViewLayoutParams.height = height;
		} else {
			bannerWebViewLayoutParams = new LayoutParams(width, height);
		}

		bannerWebViewLayoutParams.addRule(LayoutParams.CENTER_HORIZONTAL);

		if (mBannerPosition != null) {
			switch (mBannerPosition) {
			case TOP:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_TOP);
				break;
			case BOTTOM:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_BOTTOM);
				break;
			case CENTER:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.CENTER_VERTICAL);
				break;
			case TOP_CENTER:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_TOP);
				break;
			case BOTTOM_CENTER:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_BOTTOM);
				break;
			case TOP_LEFT:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_TOP);
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_LEFT);
				break;
			case TOP_RIGHT:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_TOP);
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_RIGHT);
				break;
			case BOTTOM_LEFT:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_BOTTOM);
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_LEFT);
				break;
			case BOTTOM_RIGHT:
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_BOTTOM);
				bannerWebViewLayoutParams
						.addRule(LayoutParams.ALIGN_PARENT_RIGHT);
				break;
			default:
				break;
			}
		}
		mHtmlViewWrapper.setLayoutParams(bannerWebViewLayoutParams);
	}

	/**
	 * Takes the shorter screen side, so the size matches portrait in either orientation. For
	 * example, 1920x1080 gives 1080 x 168.
	 */
	private Point getBannerDimensions() {
		Point screen = Utils.getScreenSizeTemp(mActivity, true);

		int screenWidth = Math.min(screen.x, screen.y);

		int screenHeight = (int) (screenWidth / BANNER_RATIO);

		return new Point(screenWidth, screenHeight);
	}

	/**
	 * A fixed 320x50 dp, converted to pixels at the current density.
	 */
	private Point getRealBannerDimensions() {
		int width = (int) ScreenUtils.convertDpToPixel(320);
		int height = (int) ScreenUtils.convertDpToPixel(50);
		return new Point(width, height);
	}

	/**
	 * The width is the raw screen width in pixels. The height is picked in dp, raised to minimums
	 * by device class, size and orientation, then converted to pixels.
	 */
	private Point getSmartBannerDimensions() {

		Point screen = Utils.getScreenSizeTemp(mActivity, true);

		int screenWidth = screen.x;

		// This value never survives: the three density checks below cover every integer and always
		// overwrite it.
		int screenHeight = (int) (screenWidth / BANNER_RATIO);

		int density = (int) ScreenUtils.getDensityDpi(getContext());

		// Density buckets give 32 dp up to 400 dpi, 50 dp from 401 to 720, and 90 dp above 720.
		if (density <= 400)
			screenHeight = 32;

		if (density > 400 && density <= 720)
			screenHeight = 50;

		if (density > 720)
			screenHeight = 90;

		double size_inch = ScreenUtils.getDeviceScreenSizeInInches(getContext());

		// This cast holds because init only continues when the context is an Activity.
		int orientation = ScreenUtils.getScreenOrientation((Activity) getContext());

		// height is in dp here, converted to pixels at the end
		if (ScreenUtils.getIsTablet(getContext())) {

			if (orientation == Configuration.ORIENTATION_PORTRAIT) {

				if (size_inch >= 7.0 && size_inch < 10.0)
					screenHeight = Math.max(90, screenHeight);
				else if (size_inch >= 10.0)
					screenHeight = Math.max(90, screenHeight);


			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

				if (size_inch >= 7.0 && size_inch < 10.0)
					screenHeight = Math.max(50, screenHeight);
				else if (size_inch >= 10.0)
					screenHeight = Math.max(90, screenHeight);

			}
		}
		else
			{
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
				screenHeight =  Math.max(50, screenHeight);
			else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				screenHeight = Math.max(32, screenHeight);
		}

		screenHeight =(int) ScreenUtils.convertDpToPixel(screenHeight);

		return new Point(screenWidth, screenHeight);
	}

	private void createBannerPresenter() {
		mDorlebexBannerPresenter = new DorlebexBannerPresenter(this);
	}

	/*
	 * ###############################################################
	 * ACCESSORS
	 * ###############################################################
	 */

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * A null or empty url is logged and ignored. The widget type is set before loading so the web
	 * view knows it is a banner.
	 */
	public void startBannerWebLogic(String url) {

		if (TextUtils.isEmpty(url)) {
			SDKLogger.printErrorLog(ERROR_REQUESTED_LOAD_EMPTY_URL);
			return;
		}

		mHtmlViewWrapper.setWidgetType(WidgetType.WIDGET_TYPE_BANNER
				.getStringValue());
		mHtmlViewWrapper.loadHtml(url);
	}

	public void invokeUrlInWebView(String url,
			HtmlViewWrapper.BannerInvokeUrlInterface bannerInvokeUrlInterface) {
		mHtmlViewWrapper.invokeUrl(url, bannerInvokeUrlInterface);
	}

	/*
	 * ###############################################################
	 * BEHAVIORAL CALLBACKS
	 * ###############################################################
	 */

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The web view is unset when init returned early for a non-Activity context. layout()
		// rebuilds the children, while smart sizing is refreshed by the layout-change listener.
		if (mHtmlViewWrapper != null)
			layout();
	}
}
