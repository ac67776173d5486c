/*
 * Drives one banner view from setup to close through the viewState field. init waits for SDK start
 * through EventBus if needed, then reads cached JSON, takes html_url from it, polls the page with
 * check() and loads that page into the view. A banner load needs two signals: a non-empty check()
 * reply sets callbackAlive, and the web view adapter's onDismiss sets viewReady. load parks a
 * pending callback that checkBannerReady fires once both are set, which calls internalLoad. show
 * then asks the page to show, opens the banner widget and attaches the view, while the adapter's
 * callbacks move the state to ERROR or CLOSED.
 */
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.database.JsonCache;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewAdapter;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class DorlebexBannerPresenter {

    /**
     * An interface for when the banner style has been parsed/failed to parse
     */
    private interface StyleParseCallback {
        /**
         * Called when the style was parsed successfully
         */
        void onStyleParsed();

        /**
         * Called when the style parsing could not be completed due to an error
         */
        void onStyleParseFailed();
    }

    /**
     * An interface for when we detect an ERROR while loading the banner OR when it's ready
     */
    private interface BannerReadyCallback {
        /**
         * Called when the banner view is ready and the banner can be loaded
         */
        void onReady();

        /**
         * Called when there was an error loading the banner
         */
        void onError();
    }

    /**
     * load and show read this value to refuse, repeat or proceed. The JS callbacks in
     * internalLoad, show and the web view adapter write it.
     */
    public enum VIEW_STATE {
        LOADING,
        LOADED,
        SHOWING,
        CLOSED,
        ERROR,
        HIDDEN
    }

    /**
     * Starts as CLOSED, which load accepts and show refuses; init also resets it to CLOSED.
     */
    private VIEW_STATE viewState = VIEW_STATE.CLOSED;

    public boolean isShowing() {
        return viewState == VIEW_STATE.SHOWING;
    }


    /**
     * May stay null; every call on it is guarded by a null check.
     */
    private DorlebexBannerListener listener;
    private Context context;

    DorlebexBannerView bannerView;

    private HtmlViewAdapter webViewCallback;

    protected Lock lock = new ReentrantLock();

    private JSONObject properties;

    /**
     * Set by load and consumed by checkBannerReady or by a style-parse failure. A second load
     * before it fires simply replaces it.
     */
    private BannerReadyCallback pendingReadyCallback;

    private String styleId;
    private String htmlUrl;

    // views are not ready unless both conditions are met:
    // 1: callback is alive, banner.check() == OK
    // 2: onViewReady event comes from js.
    boolean callbackAlive;
    private boolean viewReady;

    /**
     * Counts check() calls sent by scheduleCheck; polling stops once it reaches 5.
     */
    int checkAttempts;

    /**
     * Only captures the view and its context and clears the readiness flags. Nothing loads until
     * init runs; the view calls init right after building this presenter.
     */
    public DorlebexBannerPresenter(DorlebexBannerView bannerView) {
        this.bannerView = bannerView;

        this.bannerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                DorlebexDebugSettings.logDebug("TAG", "********************************");
            }
        });

        context = this.bannerView.getContext();
        viewReady = false;
        callbackAlive = false;
        checkAttempts = 0;
    }


    /**
     * When the cache entry is missing or html_url is empty, the state becomes ERROR and no page is
     * loaded or polled.
     */
    private void loadBannerContent() {
        validateAndLoadAssets(new StyleParseCallback() {
            private void loadView() {

                String url = htmlUrl;

                DorlebexDebugSettings.logDebug("DorlebexBannerPresenter", "view.load("+url+")");

                bannerView.loadUrl(url);
            }

            @Override
            public void onStyleParsed() {
                parseStyle();

                // optString yields an empty string for a missing key, so a cache entry without
                // html_url also lands here.
                if (TextUtils.isEmpty(htmlUrl)) {
                    DorlebexDebugSettings.logError("DorlebexBanner | Dorlebex cannot load banner content. Configuration url is empty.");
                    // set load banner state to error
                    viewState = VIEW_STATE.ERROR;
                } else {
                    // start the check process
                    scheduleCheck();
                    // load the banner url into the view
                    loadView();
                }
            }

            @Override
            public void onStyleParseFailed() {
                DorlebexDebugSettings.logError("DorlebexBanner | Dorlebex cannot load banner content. Style parsing failed.");
                // set load banner state to error
                viewState = VIEW_STATE.ERROR;


                // check if there is a pending "ready or fail" callback to respond
                // then send it an error callback
                if (pendingReadyCallback != null) {
                    // load's error branch then tells the listener that style parsing failed; if
                    // load has not run yet, nothing is pending and only the ERROR state remains.
                    pendingReadyCallback.onError();
                    pendingReadyCallback = null;
                }


            }
        });
    }


    /**
     * Polls the page's check() every 2000 ms on a Handler bound to the calling thread's Looper,
     * and each run reschedules itself. Trace: the runs at 2, 4, 6, 8 and 10 s send checks with
     * checkAttempts 0 to 4, and the run at 12 s sees 5 and stops. A non-empty reply sets
     * callbackAlive so the next run returns early, but replies are asynchronous and a check
     * already sent still completes.
     */
    final void scheduleCheck() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            if (callbackAlive || checkAttempts >= 5) {
                return;
            }

            DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | calling check, try no. " + checkAttempts);

            bannerView.invokeUrl("check()", new HtmlViewWrapper.BannerInvokeUrlInterface() {
                @Override
                public void onResponse(String response) {
                    // An empty or null reply counts as no answer, and the attempt is still spent.
                    if (!TextUtils.isEmpty(response)) {
                        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | mDidGetCallbackAliveSignal = true");
                        callbackAlive = true;
                        checkBannerReady();
                    }
                }
            });
            checkAttempts++;
            scheduleCheck();
            }
        }, 2000);
    }

    /**
     * Called from three places: a check() reply, the adapter's onDismiss and load. Only the call
     * that finds both flags true and a pending callback set starts the load; earlier calls do
     * nothing, so the three may arrive in any order.
     */
    final void checkBannerReady() {
        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | checkConditionsForBannerReady..");

        if (callbackAlive && viewReady) {
            DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | checkConditionsForBannerReady 1");
            if (pendingReadyCallback != null) {
                DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | checkConditionsForBannerReady 2");
                pendingReadyCallback.onReady();
                pendingReadyCallback = null;
            }
        }
    }

    /**
     * Marks LOADING before the JS call, so load refuses repeats and show refuses until loadBanner
     * answers. Each outcome sets LOADED or ERROR and tells the listener.
     */
    private void internalLoad(HtmlViewWrapper htmlView) {
        viewState = VIEW_STATE.LOADING;

        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter", "internalLoad() | calling html.loadBanner, mProperties = " + properties);


        htmlView.loadBanner(properties, new HtmlViewWrapper.BannerLoadJSInterface() {
            @Override
            public void onSuccess() {
                DorlebexDebugSettings.logDebug("DorlebexBannerPresenter", "internalLoad() | onSuccess()");
                viewState = VIEW_STATE.LOADED;
                if (null != listener) {
                    listener.onBannerReady();
                }
            }

            @Override
            public void onError(String error) {
                DorlebexDebugSettings.logError("DorlebexBannerPresenter", "internalLoad() | error: = " + error);
                viewState = VIEW_STATE.ERROR;
                if (null != listener) {
                    listener.onBannerError(error);
                }
            }

            @Override
            public void onNoOffers() {
                DorlebexDebugSettings.logError("DorlebexBannerPresenter", "internalLoad() | error: = onNoOffers");
                viewState = VIEW_STATE.ERROR;
                if (null != listener) {
                    listener.onBannerNoOffers();
                }
            }
        });
    }

    /**
     * Validate we have a valid "DorlebexBannerPresenter" from cache and parse the style from it
     */
    private void validateAndLoadAssets(StyleParseCallback callback) {
        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter", "validateAndLoadAssets() | start");

        // The cache key is this class's name. Only a null result counts as failure; any non-null
        // object goes on to parsing.
        properties = JsonCache.getInstance().getJson("DorlebexBannerPresenter");
        if (properties != null) {
            // cache is valid, parse the styles
            if (callback != null) {
                DorlebexDebugSettings.logDebug("DorlebexBannerPresenter", "validateAndLoadAssets() | parse success");
                callback.onStyleParsed();
            }
        } else {
            // cache is invalid
            DorlebexDebugSettings.logDebug("DorlebexBannerPresenter", "validateAndLoadAssets() | parse failed");
            if (callback != null) {
                callback.onStyleParseFailed();
            }
        }
    }

    /**
     * optString returns an empty string rather than null for an absent key, which the caller's
     * isEmpty check relies on.
     */
    private void parseStyle(){

        if (null!=properties) {
            styleId = properties.optString("style_id");
            htmlUrl = properties.optString("html_url");
        }
    }


    /**
     * May run before the SDK is started: it then subscribes to EventBus, and onHandleEvent calls
     * init again after INIT_SDK. The isRegistered check keeps repeated calls from registering the
     * same subscriber twice.
     */
    public void init() {
        viewState = VIEW_STATE.CLOSED;

        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | banner init()");

        if (!DorlebexSDK.isInitialised()) {
            DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | sdk not init yet, registering event.");
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            loadBannerContent();
        }
    }

    /**
     * Unregisters before calling init, so the subscriber handles INIT_SDK only once and init
     * goes straight to loading content.
     */
    @Subscribe
    public void onHandleEvent(EventMessage eventMessage) {
        // Other message types are ignored and leave the subscription in place.
        if (eventMessage.getType() == EventMessage.MessageType.INIT_SDK) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            DorlebexDebugSettings.logDebug("DorlebexBanner | Dorlebex wasn't init when presenter was built. calling init() from eventbus after sdk init");
            init();
        }
    }

    /**
     * The SDK must be started. SHOWING and LOADING only log and return, and LOADED repeats
     * onBannerReady without reloading. Every other state installs a new pending callback and tries
     * checkBannerReady. So a banner closed through the adapter can be loaded again, and because
     * both readiness flags stay set from the first page load, internalLoad then starts at once.
     */
    public void load(HtmlViewWrapper htmlView) {
        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | Load 3");

        if (!DorlebexSDK.isInitialised()) {
            DorlebexDebugSettings.logDebug("DorlebexBanner | Dorlebex banner not loaded, please call method only after sdk init.");
            return;
        }


        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | Load 4");

        if (viewState == VIEW_STATE.SHOWING) {
            DorlebexDebugSettings.logDebug(
                    "DorlebexBanner | Dorlebex banner is showing, please close banner before loading another one.");
            return;
        }

        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | Load 5");


        if (viewState == VIEW_STATE.LOADING) {
            DorlebexDebugSettings.logDebug("DorlebexBanner | Dorlebex banner already loading, please wait.");
            return;
        }


        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | Load 6");

        if (viewState == VIEW_STATE.LOADED) {
            DorlebexDebugSettings.logDebug("DorlebexBanner | Dorlebex banner already loaded, no need to load again.");
            if (null != listener) {
                listener.onBannerReady();
            }
            return;
        }

        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | Load 0");

        // Runs once both readiness signals are in. It starts internalLoad at that point, or
        // reports the style failure.
        pendingReadyCallback = new BannerReadyCallback() {
            @Override
            public void onReady() {
                DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | Load 1");

                // htmlView is captured from this load call, so a later load with another view
                // replaces this callback rather than adding a second one.
                internalLoad(htmlView);
            }

            @Override
            public void onError() {
                DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | Load 2");

                if (listener != null) {
                    listener.onBannerError("DorlebexBanner | Dorlebex cannot load banner content. Style parsing failed.");
                }
            }
        };

        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | Load 7");

        // Loading starts right away only if both readiness signals are already in; otherwise the
        // pending readiness callback above starts it later.
        checkBannerReady();
    }

    /**
     * Refuses ERROR, CLOSED, LOADING and SHOWING. Only a LOADED or HIDDEN banner reaches
     * showBanner.
     */
    public void show(HtmlViewWrapper htmlView) {

        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | Show 0");

        if (!DorlebexSDK.isInitialised()) {
            DorlebexDebugSettings.logDebug("DorlebexBanner | Dorlebex banner not loaded, please call method only after sdk init.");
            return;
        }

        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | Show 1");

        if (viewState == VIEW_STATE.ERROR) {
            DorlebexDebugSettings.logDebug("Cannot show banner, banner is in ERROR state.");
            return;
        }

        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | Show 2");

        if (viewState == VIEW_STATE.CLOSED) {
            DorlebexDebugSettings.logDebug("DorlebexBanner | Dorlebex banner not loaded, please load before showing.");
            return;
        }

        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | Show 3");

        if (viewState == VIEW_STATE.LOADING) {
            DorlebexDebugSettings.logDebug("DorlebexBanner | Dorlebex banner is still loading, please wait for load to finish.");
            return;
        }

        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | Show 4");

        if (viewState == VIEW_STATE.SHOWING) {
            DorlebexDebugSettings.logDebug(
                    "DorlebexBanner | Dorlebex banner is showing, please close banner before loading another one.");
            return;
        }

        DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | Show 5");

        // Only a successful JS show opens the widget, sets SHOWING and attaches the view. On
        // failure the state becomes ERROR, which show refuses from then on.
        htmlView.showBanner(new HtmlViewWrapper.BannerShowJSInterface() {
            @Override
            public void onSuccess() {
                DorlebexDebugSettings.logDebug("DorlebexBannerPresenter | Show onSuccess()");
                htmlView.openWidget(WidgetType.WIDGET_TYPE_BANNER.getStringValue());
                viewState = VIEW_STATE.SHOWING;

                bannerView.nativeShow();
            }

            @Override
            public void onError(String error) {
                DorlebexDebugSettings.logError("DorlebexBannerPresenter | Show onError: "+error);
                viewState = VIEW_STATE.ERROR;
            }
        });

    }

    /**
     * Called by the view's nativeShow just before updateLayout attaches the container, so the
     * listener hears of the view before it is laid out.
     */
    protected void notifyViewAdded() {

        if (null != listener) {
            listener.onBannerViewAdded();
        }
    }

    /**
     * Builds the adapter once and caches it, so every caller shares one instance. The view
     * installs it on the HtmlViewWrapper during setup. Its onDismiss supplies the viewReady half
     * of the readiness check, onClick moves the state to ERROR, and onReady closes the banner.
     */
    public HtmlViewAdapter getWebViewCallback() {

        if (null != webViewCallback) {
            return webViewCallback;
        }
        webViewCallback = new HtmlViewAdapter() {

            // banner loaded

            @Override
            public void onResume() {
                super.onResume();

                DorlebexDebugSettings.logDebug("DorlebexBanner | IOnHtmlWebViewInterface | onHtmlFinishedLoading()");
            }


            @Override
            public void onDismiss() {
                super.onDismiss();

                DorlebexDebugSettings.logDebug("DorlebexBanner | IOnHtmlWebViewInterface | onViewReady()");

                // Set before checkBannerReady so that the check sees both flags when the check()
                // reply came first.
                viewReady = true;
                checkBannerReady();
            }

            @Override
            public void onClick() {
                super.onClick();

                viewState = VIEW_STATE.ERROR;

                if (null != listener) {
                    listener.onBannerError("Unknown JS Error.");
                }

                DorlebexDebugSettings.logDebug("DorlebexBanner | IOnHtmlWebViewInterface | onErrorReceived()");
            }

            @Override
            public void onReady() {
                super.onReady();

                // CLOSED lets load run again. hideInternal removes the container from the view,
                // and the next successful show re-adds it through nativeShow.
                viewState = VIEW_STATE.CLOSED;

                bannerView.hideInternal();

                if (null != listener) {
                    listener.onBannerClose();
                }
            }
        };

        return webViewCallback;
    }


    public DorlebexBannerListener getListener() {
        return listener;
    }

    public void setListener(DorlebexBannerListener mListener) {
        this.listener = mListener;
    }
}
