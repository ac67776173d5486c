/*
 * Hosts an HTML banner ad inside an Activity by nesting a web view wrapper in a FrameLayout and
 * handing control to a presenter that receives this view at construction. Building with an
 * Activity context creates the presenter first, then the wrapper, which takes its web listener
 * from the presenter, and then calls the presenter's init. The public load, show, hide and
 * listener calls go to the presenter, while nativeShow, hideInternal, startBannerWebLogic and
 * invokeUrlInWebView are not called within this class. The FrameLayout's RelativeLayout parameters
 * fix the banner's size and position: either 320x50 dp or a smart size derived from density,
 * diagonal and orientation. By default the view adds itself to the Activity content at full size,
 * and setLayoutWithoutShowing leaves placement to the host layout instead.
 */
package com.dorlebex.sdk.api.ads.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dorlebex.sdk.api.general.DorlebexError;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.DisplayUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;

public class DorlebexBannerView extends RelativeLayout {

	private static final String ACTIVITY_CONTEXT_REQUIRED = "DorlebexBanner | Dorlebex requires Activity context to show a banner.";
	private static final String ERROR_REQUESTED_LOAD_EMPTY_URL = "DorlebexBanner | Dorlebex banner requested to load empty url.";
	private static final String VIEW_HIERARCHY_MODE_WITHOUT_FLAG = "Unable to add overlay banner. If you're trying to add this banner to your view hierarchy, " +
			"please call setLayoutWithoutShowing() first.";

	// Used to identify log messages from this class
	private static final String TAG = DorlebexBannerView.class.getSimpleName();

	/**
	 * Width-to-height ratio; for example, a width of 1080 px gives (int)(1080 / 6.4) = 168 px.
	 */
	private static final float BANNER_RATIO = 6.4f;
	/**
	 * Colour int 0 is fully transparent, so the banner shows no background of its own.
	 */
	private static final int BANNER_BACKGROUND_COLOR = 0;

	/**
	 * Created in init before the wrapper, because createBannerWebView asks it for the web
	 * listener.
	 */
	private DorlebexBannerPresenter mDorlebexBannerPresenter;
	private HtmlViewWrapper mHtmlViewWrapper;
	private Activity mActivity;
	private Position mBannerPosition;
	/**
	 * When true, nativeShow and hideInternal leave the view's parent alone and only rearrange its
	 * children.
	 */
	private boolean mLayoutWithoutShowing;
	/**
	 * Direct child of this RelativeLayout; its layout params carry the banner's size and position
	 * rules, and it holds the wrapper at full size.
	 */
	private FrameLayout frameLayout;
	private boolean mSmartBanner;
	/**
	 * Kept so load can report a web view init failure without going through the presenter.
	 */
	private BannerAdCallback mCallback;

	public DorlebexBannerView(Context context) {
		super(context);
		init(context);
	}

	public DorlebexBannerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DorlebexBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@SuppressLint("NewApi")
	public DorlebexBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}


	/**
	 * With a non-Activity context the method logs an error and returns, leaving the presenter,
	 * wrapper and FrameLayout unset. The order of steps matters: the wrapper setup reads the
	 * presenter's web interface, and the presenter's init runs last, after both exist.
	 */
	private void init(Context context) {
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		} else {
			SDKLogger.printErrorLog(ACTIVITY_CONTEXT_REQUIRED);
			return;
		}

		mLayoutWithoutShowing = false;

		createBannerPresenter();
		createBannerWebView();

		mDorlebexBannerPresenter.init();
	}

	public enum Position {
		// Position of the banner within the bounds of its parent RelativeLayout
		CENTER,
		TOP_LEFT,
		TOP_CENTER,
		TOP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT,
		BOTTOM_CENTER
	}


	/**
	 * Loads through the presenter only when the wrapper reports it is initialized; otherwise it
	 * sends loadFailedWebViewInit straight to the stored callback, and does nothing if no callback
	 * is set.
	 */
	public synchronized void load() {
		if (mHtmlViewWrapper.initialized) {
			mDorlebexBannerPresenter.load(mHtmlViewWrapper);
		}
		else {
			if (mCallback != null) {
				mCallback.onAdFailedToLoad(new DorlebexError(DorlebexError.Type.loadFailedWebViewInit));
			}
		}
	}

	public synchronized void stopLoading() {
		mHtmlViewWrapper.webView.stopLoading();
	}


	public synchronized boolean isShowing() {
		return mDorlebexBannerPresenter.isShowing();
	}


	public synchronized void show() {
		mDorlebexBannerPresenter.show(mHtmlViewWrapper);
	}


	/**
	 * Moves the views first, then tells the presenter that the hide came from the developer.
	 */
	public synchronized void hide() {
		hideInternal();
		mDorlebexBannerPresenter.developerCalledHide(mHtmlViewWrapper);
	}


	public synchronized void destroy() {
		mHtmlViewWrapper.destroyWebView();
	}


	/**
	 * Stores the callback for load's direct failure path and wraps it in a presenter listener that
	 * forwards each banner event one-to-one to the matching ad callback method.
	 */
	public synchronized void setDorlebexBannerListener(BannerAdCallback callback) {
		mCallback = callback;

		mDorlebexBannerPresenter.setBannerListener(new DorlebexBannerListener() {

			@Override
			public void onBannerShowSuccess() {
				callback.onAdShown();
			}

			@Override
			public void onBannerShowFailed(DorlebexError error) {
				callback.onAdFailedToShow(error);
			}

			@Override
			public void onBannerReady() {
				callback.onAdLoaded();
			}

			@Override
			public void onBannerError(DorlebexError error) {
				callback.onAdFailedToLoad(error);
			}

			@Override
			public void onBannerClose() {
				callback.onAdClosed();
			}

			@Override
			public void onBannerImpression() {
				callback.onAdImpression();
			}
		});
	}

	/**
	 * Applies at once by rebuilding the FrameLayout params with the current smart-banner flag.
	 */
	public synchronized void setBannerPosition(Position bannerPosition) {
		// Set the Layout parameters to use the position that the developer requested
		mBannerPosition = bannerPosition;

		setHtmlViewWrapperLPs();
	}

	/**
	 * Has no layout effect of its own; new dimensions come from the next setBannerPosition call or
	 * from a layout change of this view.
	 */
	public synchronized void setSmartBanner(boolean smart) {
		mSmartBanner = smart;
	}

	/**
	 * Must be called before the banner is shown if the host adds this view to its own hierarchy;
	 * otherwise nativeShow tries to add it to the content view as well.
	 */
	public void setLayoutWithoutShowing() {
		mLayoutWithoutShowing = true;
	}



	// ****************************************************************
	// ** protected Methods
	// ****************************************************************

	protected void hideInternal() {
		SDKLogger.printDebugLog("DorlebexBannerPresenter | hideInternal() 0");
		if(!mLayoutWithoutShowing) {
			SDKLogger.printDebugLog("DorlebexBannerPresenter | hideInternal() 1");
			// Detach the highest level container when hiding
			ViewParent parentView = this.getParent();
			if (parentView != null) {
				SDKLogger.printDebugLog("DorlebexBannerPresenter | hideInternal() 2");
				((ViewGroup) parentView).removeView(this);
			}
			// Also removing the HtmlViewWrapper from the banner container
			ViewGroup group = (ViewGroup) mHtmlViewWrapper.getParent();
			if (group != null) {
				group.removeView(mHtmlViewWrapper);
			}
			// Adding the HtmlViewWrapper to the content view with layout parameters of 0,0 dimensions
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0,0);
			mActivity.addContentView(mHtmlViewWrapper, layoutParams);
		}
	}


	/**
	 * Adds this view to the Activity content at full size unless the host lays it out itself. The
	 * platform throws IllegalStateException when the view already has a parent, which happens when
	 * the host added the banner without setting the flag; in that case the error is only logged.
	 * In both cases layout() then puts the wrapper back inside the FrameLayout.
	 */
	protected void nativeShow() {
		SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 0");
		if(!mLayoutWithoutShowing) {
			SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 1");
			try {
				SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 2");
				ViewGroup.LayoutParams generalBannerLPs = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				mActivity.addContentView(this, generalBannerLPs);
			} catch (IllegalStateException ise) {
				SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 3");
				SDKLogger.printErrorLog(TAG, VIEW_HIERARCHY_MODE_WITHOUT_FLAG);
			    }
		}
		layout();
	}


	/**
	 * Rebuilds the child chain this -> FrameLayout -> wrapper. addView without params keeps the
	 * FrameLayout's existing RelativeLayout params set by setHtmlViewWrapperLPs. The wrapper is
	 * detached from any earlier parent, such as the content view after hideInternal, because
	 * adding a child that still has a parent throws.
	 */
	private void layout() {
		removeAllViews();
		addView(frameLayout);
		ViewGroup group = (ViewGroup) mHtmlViewWrapper.getParent();
		if (group != null) {
			group.removeView(mHtmlViewWrapper);
		}
		frameLayout.addView(mHtmlViewWrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void setBannerBackground() {
		mHtmlViewWrapper.setBackgroundColor(BANNER_BACKGROUND_COLOR);
	}


	private void createBannerWebView() {
		// Create a Banner HtmlViewWrapper Object
		mHtmlViewWrapper = new HtmlViewWrapper(mActivity, true);
		frameLayout = new FrameLayout(mActivity);

		mHtmlViewWrapper.setInFocusActivityContext(mActivity);
		mHtmlViewWrapper.setAllowJSResize(false);
		setHtmlViewWrapperLPs();
		mHtmlViewWrapper.setHtmlWebViewListener(mDorlebexBannerPresenter.getHtmlWebViewInterface());
		setBannerBackground();


		// Smart banners depend on the current screen size, so each layout change recomputes their
		// params; fixed banners keep their dp size.
		addOnLayoutChangeListener(new OnLayoutChangeListener() {
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if(mSmartBanner) {
					setHtmlViewWrapperLPs();
				}
			}
		});
	}

	// Set Banner Web Container params according to position and desired dimensions
	private void setHtmlViewWrapperLPs() {
		Point bannerDimensions;
		if(mSmartBanner) {
			bannerDimensions = getSmartBannerDimensions();
		}
		else {
			bannerDimensions = getRealBannerDimensions();
		}

		int width = bannerDimensions.x;
		int height = bannerDimensions.y;
		RelativeLayout.LayoutParams bannerWebViewLayoutParams;
		if((RelativeLayout.LayoutParams)frameLayout.getLayoutParams() != null) {
			bannerWebViewLayoutParams = (RelativeLayout.LayoutParams)frameLayout.getLayoutParams();

			bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			bannerWebViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

			bannerWebViewLayoutParams.width = width;
			bannerWebViewLayoutParams.height = height;
		}
		else {
			bannerWebViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
		}

		// Setting the container in the center horizontally
		bannerWebViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Sets alignment rules based on the position of the container
		if (mBannerPosition != null) {
			switch (mBannerPosition) {
				case CENTER:
					bannerWebViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					break;
				case TOP_CENTER:
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					break;
				case BOTTOM_CENTER:
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					break;
				case TOP_LEFT:
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					break;
				case TOP_RIGHT:
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					break;
				case BOTTOM_LEFT:
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					break;
				case BOTTOM_RIGHT:
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					break;
			}
		}

		// Set the Layout parameters to use the position that the developer requested
		frameLayout.setLayoutParams(bannerWebViewLayoutParams);
	}

	// Set Banner Web Container params according to position and desired dimensions
	private void setHtmlViewWrapperLPs2() {
		Point bannerDimensions;
		if(mSmartBanner) {
			bannerDimensions = getSmartBannerDimensions();

		}
		else {
			bannerDimensions = getRealBannerDimensions();
		}

		int width = bannerDimensions.x;
		int height = bannerDimensions.y;
		RelativeLayout.LayoutParams bannerWebViewLayoutParams;
		if((RelativeLayout.LayoutParams) mHtmlViewWrapper.getLayoutParams() != null) {
			bannerWebViewLayoutParams = (RelativeLayout.LayoutParams) mHtmlViewWrapper.getLayoutParams();

			bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			bannerWebViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

			bannerWebViewLayoutParams.width = width;
			bannerWebViewLayoutParams.height = height;
		}
		else {
			bannerWebViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
		}

		// Setting the container in the center horizontally
		bannerWebViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Sets alignment rules based on the position of the container
		if (mBannerPosition != null) {
			switch (mBannerPosition) {
				case CENTER:
					bannerWebViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					break;
				case TOP_CENTER:
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					break;
				case BOTTOM_CENTER:
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					break;
				case TOP_LEFT:
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					break;
				case TOP_RIGHT:
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					break;
				case BOTTOM_LEFT:
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					break;
				case BOTTOM_RIGHT:
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					bannerWebViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					break;
			}
		}

		// Set the Layout parameters to use the position that the developer requested
		mHtmlViewWrapper.setLayoutParams(bannerWebViewLayoutParams);
	}

	// Returns the dimensions of the banner container, based on the set ratio of the banner
	private Point getBannerDimensions() {
		Point screenSize = Utils.getScreenSize(mActivity, true);
		int width = Math.min(screenSize.x, screenSize.y);
		int height = (int)(width / BANNER_RATIO);
		return new Point(width, height);
	}


	/**
	 * Fixed 320x50 dp size converted to pixels.
	 */
	private Point getRealBannerDimensions() {
		int width = (int)DisplayUtils.dpToPx(320);
		int height = (int)DisplayUtils.dpToPx(50);
		return new Point(width, height);
	}

	// *************************
    // Smart Banner
    // *************************
    private Point getSmartBannerDimensions(){
    	Point screenSize = Utils.getScreenSize(mActivity, true);
		int width = screenSize.x;
		// This is a provisional height only, because the three density checks below cover every
		// int and so always replace it.
		int height = (int)(width / BANNER_RATIO);

        // Density buckets: up to 400 gives 32 dp, 401 to 720 gives 50 dp, and above 720 gives 90
        // dp.
        int screenDpi = (int)DisplayUtils.getDpiValue(getContext());
        // Base height chosen by screen density
        if( screenDpi <= 400)
            height = 32;

        if( screenDpi > 400 && screenDpi <= 720 )
            height = 50;

        if( screenDpi > 720 )
            height = 90;


        // The minimums below can only raise the height. For example, a phone in portrait at
        // density 300 starts at 32 and rises to max(50, 32) = 50 dp. A tablet in portrait with an
        // 8 inch diagonal reaches 90 dp. A tablet under 7 inches, or in any other orientation,
        // keeps its density height.
        double size_inch = DisplayUtils.getScreenDiagonal(getContext());
        // Casts the context to Activity, which holds when init accepted it.
        int screenOrientation = DisplayUtils.getOrientation((Activity) getContext());

        // Minimum height depends on device type, orientation and screen size
		boolean isTablet = DisplayUtils.isNotSmallScreen(getContext());
        if( isTablet ){
            //Tablet Ad
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if( size_inch >= 7.0 && size_inch < 10.0)
                {
                    height = Math.max( 90 , height);
                }
                if( size_inch >= 10.0)
                {
                    height = Math.max( 90 , height);
                }

            } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if( size_inch >= 7.0 && size_inch < 10.0)
                {
                    height = Math.max( 50 , height);
                }
                if( size_inch >= 10.0)
                {
                    height = Math.max( 90 , height);
                }
            }
        } else
        { // Phone Ad
            // Phone Portrait

            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                height = Math.max( 50 , height );
            }
            /// Phone landscape
            else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = Math.max( 32 , height );
            }
        }

		return new Point(width, (int)DisplayUtils.dpToPx(height));
    }


	private void createBannerPresenter() {
		mDorlebexBannerPresenter = new DorlebexBannerPresenter(this);
	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * For a null or empty url, the method only logs an error and loads nothing. The widget type is
	 * set on the wrapper before the url is loaded.
	 */
	public void startBannerWebLogic(String url) {
		if (!TextUtils.isEmpty(url)) {
			mHtmlViewWrapper.setWidgetType(WidgetType.WIDGET_TYPE_BANNER.getStringValue());
			mHtmlViewWrapper.loadUrl(url);
		} else {
			SDKLogger.printErrorLog(ERROR_REQUESTED_LOAD_EMPTY_URL);
		}
	}

	public void invokeUrlInWebView(String url, HtmlViewWrapper.BannerInvokeUrlInterface bannerInvokeUrlInterface) {
		mHtmlViewWrapper.invokeJsWithCallback(url, bannerInvokeUrlInterface);
	}

	/**
	 * The null check covers a view built without an Activity, which has no wrapper. The layout()
	 * call re-nests the children but keeps the existing size params.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mHtmlViewWrapper != null)
			layout();
	}
}
