/*
 * Hosts the banner as a RelativeLayout: a FrameLayout container holds an HtmlViewWrapper, and a
 * presenter drives loading and showing. The constructor builds the presenter, then the web view
 * and container, then starts init. Public methods are synchronized and mostly hand off to the
 * presenter. updateLayoutParams sizes and positions the container from the smart-banner flag and
 * BANNER_POSITION, while nativeShow and hideInternal attach and remove it when the presenter shows
 * or closes the banner.
 */
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.DisplayUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;

public class DorlebexBannerView extends RelativeLayout {

    private Context context;
    private DorlebexBannerPresenter presenter;

    private HtmlViewWrapper htmlView;
    private FrameLayout container;

    /**
     * When true, the container takes the full screen width and is resized on layout changes;
     * otherwise it is a fixed 320x50 dp.
     */
    private boolean smartBanner;
    /**
     * Null means only horizontal centering is applied.
     */
    private BANNER_POSITION bannerPosition;
    private boolean layoutDirty;
    private boolean pendingLayout = false;

    public DorlebexBannerView(Context context) {
        super(context);
        initView(context);

    }

    /**
     * Order matters here. setupWebView needs the presenter's web-view callback. init runs last
     * because it may call loadUrl on htmlView at once.
     */
    private void initView(Context context) {

        this.context = context;
        this.layoutDirty = false;
        createPresenter();
        setupWebView();
        presenter.init();
    }



    /**
     * Rebuilds the children so that the container is the only child and the web view fills it. The
     * web view is first removed from any current parent, because Android throws
     * IllegalStateException when adding a View that already has one. Repeated calls, as from
     * onConfigurationChanged, leave the same single container.
     */
    private void updateLayout() {
        // remove all views
        this.removeAllViews();

        // add the container to the layout
        this.addView(container);

        // detach the html view from it's current parent if it has one
        ViewGroup parent = (ViewGroup) htmlView.getParent();

        if (parent != null) {
            parent.removeView(htmlView);
        }

        container.addView(htmlView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void resetBackground(){

        htmlView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The container has no layout params yet, so the first updateLayoutParams builds new ones. The
     * presenter must already exist because its adapter is installed here.
     */
    private void setupWebView() {

        //build HtmlViewWrapper using the banner constructor
        htmlView = new HtmlViewWrapper(context, true);

        container = new FrameLayout(context);

        // set proper active activity
        htmlView.setInFocusActivityContext(context);

        htmlView.setAllowJSResize(false);

        updateLayoutParams();

        // set webView callback
        htmlView.setHtmlWebViewListener(presenter.getWebViewCallback());

        resetBackground();

        this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {

                // Smart sizing follows the screen width, so it is recomputed after every layout
                // change; fixed banners keep their size.
                if (smartBanner) {
                    updateLayoutParams();
                }
            }
        });
    }

    /**
     * Builds or reuses the container's RelativeLayout params. Reused params first have their
     * position rules cleared, since addRule with 0 removes a rule and a rule from an older
     * position would otherwise stay. CENTER_HORIZONTAL is always added, so TOP and TOP_CENTER give
     * the same result, as do BOTTOM and BOTTOM_CENTER. The corner positions add a parent-edge rule
     * alongside it.
     */
    private void updateLayoutParams() {

        // get the dimensions of the banner
        Point dimensions;
        if (smartBanner) {
             dimensions = getSmartBannerDimensions();
        } else {
            dimensions = getRealBannerDimensions();
        }
        int width = dimensions.x;
        int height = dimensions.y;

        RelativeLayout.LayoutParams layoutParams;


        if (((RelativeLayout.LayoutParams) container.getLayoutParams()) != null) {
            layoutParams = ((RelativeLayout.LayoutParams) container.getLayoutParams());
        } else {
            layoutParams = null;
        }

        // clear the position rules left from a previous call
        if (layoutParams != null) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.width = width;
            layoutParams.height = height;
        } else {
            layoutParams = new RelativeLayout.LayoutParams(width, height);
        }

        // center horizontally by default
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // position the banner according to the banner position
        if (bannerPosition != null) {
            switch (bannerPosition) {
                case TOP:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case TOP_CENTER:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;

                case CENTER:
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;

                case BOTTOM_CENTER:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case BOTTOM:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;

                case TOP_LEFT:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case TOP_RIGHT:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case BOTTOM_LEFT:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case BOTTOM_RIGHT:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;

                default:
                    break;
            }
        }

        container.setLayoutParams(layoutParams);

    }

    /**
     * Applies the 320:50 ratio to the shorter screen side. A 1080x1920 screen gives width 1080 and
     * height 1080 / 6.4 = 168.75, truncated to 168 px.
     */
    private Point getBannerDimensions() {
        Point screenSize = Utils.getScreenSize(context, true);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;
        int min = Math.min(screenWidth, screenHeight);

        // banner ratio 320x50
        int height = (int) (min / 6.4f);

        return new Point(min, height);
    }

    /**
     * Fixed 320x50 dp, converted to pixels for the current density.
     */
    private Point getRealBannerDimensions() {

        int width = (int) DisplayUtils.dpToPx(320.0f);
        int height = (int) DisplayUtils.dpToPx(50.0f);
        return new Point(width, height);

    }

    /**
     * Width is the full screen width in pixels; height is chosen in dp and converted only at the
     * end. The ratio-based start value is always overwritten, since every DPI value falls into
     * exactly one of the three bands below, and the screen checks after that only raise it.
     * Example: DPI 420 gives 50, and on a not-small screen in portrait with an 8-inch diagonal,
     * Math.max(90, 50) makes it 90 dp. The view's context must be an Activity, or the orientation
     * cast throws ClassCastException.
     */
    private Point getSmartBannerDimensions() {
        Point screenSize = Utils.getScreenSize(context, true);

        int screenWidth = screenSize.x;

        // give a default height according to: iPhone size ratio
        // Portrait size (320 x 50) 320/50 = 6.4
        int height = (int) (screenWidth / 6.4f);

        int screenDpi = (int) DisplayUtils.getDpiValue(this.getContext());

        // overriding height in specific ranges
        if (screenDpi <= 400) {
            height = 32;
        }
        if (screenDpi > 400 && screenDpi <= 720) {
            height = 50; // iPhone portrait size (320 x 50)
        }

        if (screenDpi > 720) {
            height = 90; // iPad 768 x 90
        }

        // tweak it a bit for both portrait and landscape
        // do not take go lower than the defaults set above
        double screenDiagonal = DisplayUtils.getScreenDiagonal(this.getContext());
        // 1 - Portrait
        // 2 - Landscape
        int orientationType = DisplayUtils.getOrientation((Activity) this.getContext());
        if (DisplayUtils.isNotSmallScreen(this.getContext())) {
            if (orientationType == 1) {
                if (screenDiagonal < 7.0) { // iPhone portrait size (320 x50)
                } else if (screenDiagonal >= 7.0 && screenDiagonal < 10.0) {
                    // 7 inch tablet
                    height = Math.max(90, height);
                } else if (screenDiagonal >= 10.0) {
                    // 10 inch tablet
                    height = Math.max(90, height);
                }
            } else if (orientationType == 2) {
                if (screenDiagonal < 7.0) {
                    // iPhone landscape size (480 x 32)
                } else if (screenDiagonal >= 7.0 && screenDiagonal < 10.0) {
                    // 7 inch tablet
                    height = Math.max(50, height);
                } else if (screenDiagonal >= 10.0) {
                    // 10 inch tablet
                    height = Math.max(90, height);
                }
            }
        } else {
            // Small screens get at least 50 dp in portrait and 32 dp in landscape, so a low-DPI
            // portrait phone goes from 32 to 50.
            if (orientationType == 1) {
                // small screen in portrait - (320 x 50)
                height = Math.max(50, height);
            } else if (orientationType == 2) {
                // small screen in landscape - (480 x 32)
                height = Math.max(32, height);
            }
        }

        return new Point(screenWidth, (int) DisplayUtils.dpToPx(height));
    }

    private void createPresenter() {
        presenter = new DorlebexBannerPresenter(this);
    }

    public void setFocusActivity(Activity focusActivityContext) {

        if (null != htmlView) {
            htmlView.setInFocusActivityContext(focusActivityContext);
        }

    }

    /**
     * Starts a load only when the web view reports initialized. Otherwise the listener, if set,
     * gets onBannerError at once and the presenter is not called.
     */
    public synchronized void loadBanner() {

        if (htmlView.initialized) {
            presenter.load(htmlView);
        } else {
            DorlebexBannerListener listener = presenter.getListener();
            if (null != listener)
                listener.onBannerError("Banner init failed");
        }
    }

    public synchronized boolean isShowing() {
        return presenter.isShowing();
    }

    /**
     * Show a loaded banner,
     */
    synchronized public void showBanner() {
        presenter.show(htmlView);
    }


    synchronized public void destroy() {
        // Only tears down the web view; presenter state is left unchanged.
        htmlView.destroyWebView();
    }

    synchronized public void setDorlebexBannerListener(DorlebexBannerListener listener) {
        presenter.setListener(listener);
    }

    synchronized public void setBannerPosition(BANNER_POSITION bannerPosition) {
        this.bannerPosition = bannerPosition;
        // always update positions when the position is set
        updateLayoutParams();
    }

    /**
     * Does not resize by itself. Switching the flag on takes effect at the next layout change, and
     * switching it off only at the next setBannerPosition call.
     */
    synchronized public void setSmartBanner(boolean smartBanner) {
        this.smartBanner = smartBanner;
    }

    public void markLayoutDirty() {layoutDirty=true;}

    /**
     * Removes the container, with the web view inside it, from this layout. updateLayout re-adds
     * both on the next show.
     */
    protected void hideInternal() {
        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | hideInternal() 0");
        removeAllViews();
    }

    /**
     * Notifies the listener first, then makes the container this view's child. From then on,
     * onConfigurationChanged also relays it out.
     */
    protected void nativeShow() {
        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | nativeShow() 0");
        presenter.notifyViewAdded();
        updateLayout();
    }

    /**
     * Sets the banner widget type on the wrapper before every load. Empty or null URLs are logged
     * and ignored.
     */
    public void loadUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            DorlebexDebugSettings.logError("DorlebexBanner | Dorlebex banner requested to load empty url.");
            return;
        }

        htmlView.setWidgetType(WidgetType.WIDGET_TYPE_BANNER.getStringValue());
        htmlView.loadUrl(url);

    }

    /**
     * Runs a JavaScript expression in the web view and passes its reply to the callback; the
     * presenter uses it for check().
     */
    public void invokeUrl(String url, HtmlViewWrapper.BannerInvokeUrlInterface webViewJavascriptInterface) {
        htmlView.invokeJsWithCallback(url, webViewJavascriptInterface);
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The container has a parent only between nativeShow and hideInternal, so a configuration
        // change relays out only a shown banner.
        if (container.getParent() != null) {
            updateLayout();
        }
    }
}
