/*
 * Drives one banner view through loading, showing and hiding by tracking a VIEW_STATE and
 * reporting each outcome to an optional DorlebexBannerListener. init() reads the banner's JSON
 * from JsonCache and asks the view to start its web logic with the configured html_url. If the SDK
 * is not yet initialised, init() defers itself through EventBus instead. load() and show() check
 * SDK state and the current VIEW_STATE before handing off to the HtmlViewWrapper, then set the
 * state from its JS callbacks. The adapter from getHtmlWebViewInterface feeds readiness, errors
 * and closes back in, and load() waits on the readiness flag that adapter sets.
 */
package com.dorlebex.sdk.api.ads.banner;

import android.os.Handler;
import android.text.TextUtils;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.DorlebexError;
import com.dorlebex.sdk.api.general.database.JsonCache;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Moves a banner through VIEW_STATE. init() reads config and starts the html logic, load and show
 * go through the html view wrapper, and results reach the DorlebexBannerListener. Load errors use
 * code 10400 and show errors use 10500.
 */
public class DorlebexBannerPresenter {
    public static final String TAG = "DorlebexBannerPresenter";

    // strings
    private static final String BANNER_LOAD_FAILED_EMPTY_URL =
            "Dorlebex cannot load banner content. Configuration url is empty.";
    private static final String BANNER_LOAD_FAILED_STYLE_ERROR =
            "Dorlebex cannot load banner content. Style parsing failed.";
    private static final String VIEW_ALREADY_LOADING = "Dorlebex banner already loading, please wait.";
    private static final String VIEW_ALREADY_LOADED = "Dorlebex banner already loaded, no need to load again.";
    private static final String VIEW_NOT_LOADED_PLEASE_LOAD =
            "Dorlebex banner not loaded, please load before showing.";
    private static final String VIEW_STILL_LOADING_PLEASE_WAIT =
            "Dorlebex banner is still loading, please wait for load to finish.";
    private static final String VIEW_ALREADY_SHOWING = "Dorlebex banner is already showing";
    private static final String SDK_NOT_INIT = "SDK not initialized";
    private static final String VIEW_NOTHING_TO_HIDE = "Dorlebex banner not shown, there is nothing to hide.";
    private static final String VIEW_IN_ERROR_STATE_CANNOT_SHOW =
            "Cannot show banner, banner is in ERROR state.";
    private static final String VIEW_INIT_FAILED = "Banner init timeout";

    /**
     * The view that owns this presenter; it supplies the Activity for the Handler and receives
     * startBannerWebLogic, nativeShow and hideInternal calls.
     */
    private DorlebexBannerView mDorlebexBannerView;
    /**
     * May be null; every notification below checks it first, so a missing listener silently drops
     * results.
     */
    private DorlebexBannerListener mDorlebexBannerListener;
    private String mBannerHtmlUrl;
    /**
     * Banner config read from JsonCache under TAG; it stays null until init() has run
     * validateAndLoadAssets, and load passes it as is to loadBanner.
     */
    private JSONObject mProperties;
    // Dynamic html web view related
    private HtmlViewAdapter mHtmlWebViewListener;
    /**
     * Starts as CLOSED, so show() before any load reports VIEW_NOT_LOADED_PLEASE_LOAD.
     */
    private VIEW_STATE mViewState = VIEW_STATE.CLOSED;
    /**
     * Set to true only by the adapter's onDismiss and never cleared in this class, so once the
     * view has reported ready, later loads go straight to internalLoad.
     */
    private boolean mDidGetOnViewReady;
    /**
     * Bound to the Activity's main looper, so the delayed retry checks in waitForViewReady run on
     * the UI thread.
     */
    Handler mHandler;

    public enum VIEW_STATE {
        LOADING, LOADED, SHOWING, CLOSED, ERROR, HIDDEN
    }

    public DorlebexBannerPresenter(DorlebexBannerView view) {
        this.mDorlebexBannerView = view;
        mDidGetOnViewReady = false;
        // Requires the view to already have an Activity at construction time.
        mHandler = new Handler(mDorlebexBannerView.getActivity().getMainLooper());
    }

    // Public API
    public boolean isShowing() {
        return mViewState == VIEW_STATE.SHOWING;
    }

    public void init() {
        // Resets to CLOSED on every init, including the repeat call made from onHandleEvent after
        // SDK init.
        this.mViewState = VIEW_STATE.CLOSED;

        SDKLogger.printDebugLog(TAG + " | banner init()");

        if (!DorlebexSDK.isInitialised()) {
            SDKLogger.printDebugLog(TAG + " | sdk not init yet, registering event.");

            // sdk not init, wait for sdk to init, then call init again
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            return;
        }
        // sdk is init, init can go on
        validateSDKAndStartBannerWebLogic();
    }

    private void validateSDKAndStartBannerWebLogic() {
        // The listener runs synchronously inside validateAndLoadAssets, so the state is already
        // set by the time init() returns.
        validateAndLoadAssets(new BannerStyleListener() {
            @Override
            public void onStyleSuccess() {
                extractParamsFromConfig();
                // optString returns an empty string when html_url is missing, so a missing key and
                // an empty value both end here in ERROR, without any listener callback.
                if (TextUtils.isEmpty(mBannerHtmlUrl)) {
                    SDKLogger.printErrorLog(BANNER_LOAD_FAILED_EMPTY_URL);

                    mViewState = VIEW_STATE.ERROR;
                } else {
                    startBannerWebLogic();
                }
            }

            private void startBannerWebLogic() {
                String finalUrl = mBannerHtmlUrl;

                SDKLogger.printDebugLog(TAG, "view.load(" + finalUrl + ")");

                mDorlebexBannerView.startBannerWebLogic(finalUrl);
            }

            @Override
            public void onStyleError() {
                SDKLogger.printErrorLog(BANNER_LOAD_FAILED_STYLE_ERROR);

                mViewState = VIEW_STATE.ERROR;

                if (mDorlebexBannerListener != null) {
                    mDorlebexBannerListener.onBannerError(new DorlebexError(
                            DorlebexError.LOAD_ERROR, BANNER_LOAD_FAILED_STYLE_ERROR));
                }
            }
        });
    }

    /**
     * Only CLOSED, ERROR and HIDDEN fall through to an actual load; the other states are answered
     * early as below.
     */
    public void load(final HtmlViewWrapper htmlViewWrapper) {
        if (!DorlebexSDK.isInitialised()) {
            SDKLogger.printDebugLog(SDK_NOT_INIT);

            if (mDorlebexBannerListener != null) {
                mDorlebexBannerListener.onBannerError(
                        new DorlebexError(
                                DorlebexError.LOAD_ERROR, SDK_NOT_INIT));
            }
            return;
        }

        if (mViewState == VIEW_STATE.SHOWING) {
            SDKLogger.printDebugLog(VIEW_ALREADY_SHOWING);

            if (mDorlebexBannerListener != null) {
                mDorlebexBannerListener.onBannerError(
                        new DorlebexError(
                                DorlebexError.LOAD_ERROR, VIEW_ALREADY_SHOWING));
            }
            return;
        }

        // A second load while one is in flight is ignored without a callback, so the listener
        // hears only the outcome of the first.
        if (mViewState == VIEW_STATE.LOADING) {
            SDKLogger.printDebugLog(VIEW_ALREADY_LOADING);

            return;
        }

        SDKLogger.printDebugLog(TAG + " | Load 6");

        // Repeating load on an already loaded banner re-sends onBannerReady instead of loading
        // again.
        if (mViewState == VIEW_STATE.LOADED) {
            SDKLogger.printDebugLog(VIEW_ALREADY_LOADED);

            if (mDorlebexBannerListener != null) {
                mDorlebexBannerListener.onBannerReady();
            }
            return;
        }

        if (mDidGetOnViewReady) {
            internalLoad(htmlViewWrapper);
        } else {
            // With 10 retries spaced 1000 ms apart, the view has about ten seconds to report ready
            // before VIEW_INIT_FAILED is sent.
            waitForViewReady(htmlViewWrapper, 10);
        }
    }

    // Polls once a second until the html view reports ready, then loads
    private void waitForViewReady(final HtmlViewWrapper htmlViewWrapper, final int numOfRetries) {
        // Worked trace: a call with 10 posts a check for one second later; each failed check
        // recurses with one fewer retry, and the call that receives 0 sends the error at once, so
        // the last check happens at about 10 s.
        if (numOfRetries > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is checked again inside the runnable because the adapter can set it
                    // at any time during the delay.
                    if (mDidGetOnViewReady) {
                        internalLoad(htmlViewWrapper);
                    } else {
                        waitForViewReady(htmlViewWrapper, numOfRetries - 1);
                    }
                }
            }, 1000);
        } else if (mDorlebexBannerListener != null) {
            mDorlebexBannerListener.onBannerError(new DorlebexError(DorlebexError.LOAD_ERROR, VIEW_INIT_FAILED));
        }
    }

    private boolean isSDKConfigRelevantParsingDone() {
        return mProperties != null;
    }

    public void show(final HtmlViewWrapper htmlViewWrapper) {
        if (!DorlebexSDK.isInitialised()) {
            SDKLogger.printDebugLog(SDK_NOT_INIT);

            if (mDorlebexBannerListener != null) {
                mDorlebexBannerListener.onBannerShowFailed(
                        new DorlebexError(
                                DorlebexError.SHOW_ERROR, SDK_NOT_INIT));
            }
            return;
        }

        // ERROR blocks show but not load, so the way out of ERROR is to call load again.
        if (mViewState == VIEW_STATE.ERROR) {
            SDKLogger.printDebugLog(VIEW_IN_ERROR_STATE_CANNOT_SHOW);

            if (mDorlebexBannerListener != null) {
                mDorlebexBannerListener.onBannerShowFailed(
                        new DorlebexError(
                                DorlebexError.SHOW_ERROR,
                                VIEW_IN_ERROR_STATE_CANNOT_SHOW));
            }
            return;
        }

        if (mViewState == VIEW_STATE.CLOSED) {
            SDKLogger.printDebugLog(VIEW_NOT_LOADED_PLEASE_LOAD);

            if (mDorlebexBannerListener != null) {
                mDorlebexBannerListener.onBannerShowFailed(
                        new DorlebexError(
                                DorlebexError.SHOW_ERROR, VIEW_NOT_LOADED_PLEASE_LOAD));
            }
            return;
        }

        if (mViewState == VIEW_STATE.LOADING) {
            SDKLogger.printDebugLog(VIEW_STILL_LOADING_PLEASE_WAIT);

            if (mDorlebexBannerListener != null) {
                mDorlebexBannerListener.onBannerShowFailed(
                        new DorlebexError(
                                DorlebexError.SHOW_ERROR, VIEW_STILL_LOADING_PLEASE_WAIT));
            }
            return;
        }

        // A repeated show while showing is ignored without a callback, unlike a repeated load,
        // which reports VIEW_ALREADY_SHOWING as a load error.
        if (mViewState == VIEW_STATE.SHOWING) {
            SDKLogger.printDebugLog(VIEW_ALREADY_SHOWING);

            return;
        }

        // LOADED and HIDDEN reach this point; the state changes only when the JS side answers.
        HtmlViewWrapper.BannerShowJSInterface listener = new HtmlViewWrapper.BannerShowJSInterface() {
            @Override
            public void onSuccess() {
                SDKLogger.printDebugLog(TAG + " | Show onSuccess()");

                htmlViewWrapper.openWidget(WidgetType.WIDGET_TYPE_BANNER.getStringValue());
                // SHOWING is set before the listener is notified, so a listener calling
                // isShowing() from onBannerShowSuccess sees true.
                mViewState = VIEW_STATE.SHOWING;
                mDorlebexBannerView.nativeShow();
                notifyBannerShown();
            }

            @Override
            public void onError(String errorMsg) {
                SDKLogger.printErrorLog(TAG + " | Show onError: " + errorMsg);
                // A failed show moves the banner to ERROR, so a further show() is refused until a
                // new load succeeds.
                mViewState = VIEW_STATE.ERROR;
                notifyBannerShowFailed(DorlebexError.SHOW_ERROR, errorMsg);
            }
        };

        htmlViewWrapper.showBanner(listener);
    }

    public void developerCalledHide(HtmlViewWrapper htmlViewWrapper) {
        if (!DorlebexSDK.isInitialised()) {
            SDKLogger.printDebugLog(SDK_NOT_INIT);

            return;
        }

        // Hide only sends the close and hide requests to the html view and leaves mViewState
        // alone; in the shown code the state returns to CLOSED when the adapter's onReady fires.
        if (mViewState != VIEW_STATE.SHOWING) {
            SDKLogger.printDebugLog(VIEW_NOTHING_TO_HIDE);

            return;
        }

        htmlViewWrapper.requestWidgetClose(WidgetType.WIDGET_TYPE_BANNER.getStringValue());
        htmlViewWrapper.hideBanner();
    }

    // Private methods
    private void internalLoad(final HtmlViewWrapper htmlViewWrapper) {
        // LOADING is set before the async loadBanner call so that a load() arriving before the
        // answer is turned away by the LOADING check.
        mViewState = VIEW_STATE.LOADING;

        SDKLogger.printDebugLog(TAG, "internalLoad() | calling html.loadBanner, mProperties = " + mProperties);

        HtmlViewWrapper.BannerLoadJSInterface listener = new HtmlViewWrapper.BannerLoadJSInterface() {
            @Override
            public void onSuccess() {
                SDKLogger.printDebugLog(TAG, "internalLoad() | onSuccess()");
                // Moving to LOADED lets show() proceed and makes a further load() re-send
                // onBannerReady.
                mViewState = VIEW_STATE.LOADED;

                if (mDorlebexBannerListener != null) {
                    mDorlebexBannerListener.onBannerReady();
                }
            }

            @Override
            public void onError(String errorMsg) {
                DorlebexError error = new DorlebexError(DorlebexError.LOAD_ERROR, errorMsg);
                SDKLogger.printErrorLog(TAG, "internalLoad() | error: = " + error);
                // ERROR here blocks show() but still lets load() try again.
                mViewState = VIEW_STATE.ERROR;

                if (mDorlebexBannerListener != null) {
                    mDorlebexBannerListener.onBannerError(error);
                }
            }

            @Override
            public void onNoOffers() {
                // The page's load failure has come to onError just before.
            }
        };

        htmlViewWrapper.loadBanner(mProperties, listener);
    }

    /**
     * Reads the config synchronously and calls exactly one of the two listener methods, chosen by
     * whether JsonCache returned a JSON object for TAG.
     */
    private void validateAndLoadAssets(BannerStyleListener listener) {
        SDKLogger.printDebugLog(TAG, "validateAndLoadAssets() | start");
        // Get properties
        mProperties = JsonCache.getInstance().getJson(TAG);

        if (mProperties != null) {
            if (listener != null) {
                SDKLogger.printDebugLog(TAG, "validateAndLoadAssets() | parse success");
                listener.onStyleSuccess();
            }
        } else {
            SDKLogger.printDebugLog(TAG, "validateAndLoadAssets() | parse failed");
            if (listener != null) {
                listener.onStyleError();
            }
        }
    }

    private void extractParamsFromConfig() {
        if (mProperties != null) {
            mBannerHtmlUrl = mProperties.optString("html_url");
        }
    }

    /**
     * Called from the show success path after the state is SHOWING.
     */
    protected void notifyBannerShown() {
        if (mDorlebexBannerListener != null) {
            mDorlebexBannerListener.onBannerShowSuccess();
        }
    }

    protected void notifyBannerImpression() {
        if (mDorlebexBannerListener != null) {
            mDorlebexBannerListener.onBannerImpression();
        }
    }

    /**
     * Logs the error as "code::message" before forwarding it, so the failure is recorded even when
     * no listener is set.
     */
    protected void notifyBannerShowFailed(int errorCode, String errorMessage) {
        SDKLogger.printErrorLog(errorCode + "::" + errorMessage);

        if (mDorlebexBannerListener != null) {
            mDorlebexBannerListener.onBannerShowFailed(new DorlebexError(errorCode, errorMessage));
        }
    }

    /**
     * Reports the outcome of the JsonCache lookup in validateAndLoadAssets back to the init flow.
     */
    private interface BannerStyleListener {
        void onStyleSuccess();

        void onStyleError();
    }

    // Banner html view listener - handles view readiness, errors and close
    public HtmlViewAdapter getHtmlWebViewInterface() {
        // The adapter is created once and the same instance is returned on every later call, so
        // callbacks always act on this presenter's state.
        if (mHtmlWebViewListener == null) {
            mHtmlWebViewListener = new HtmlViewAdapter() {
                @Override
                public void onResume() {
                    super.onResume();

                    SDKLogger.printDebugLog("DorlebexBanner | IOnHtmlWebViewInterface | onHtmlFinishedLoading()");
                }

                @Override
                public void onDismiss() {
                    super.onDismiss();

                    SDKLogger.printDebugLog("DorlebexBanner | IOnHtmlWebViewInterface | onViewReady()");
                    // This is the readiness flag that load() and waitForViewReady poll before
                    // calling internalLoad.
                    mDidGetOnViewReady = true;
                }

                @Override
                public void onClick() {
                    super.onClick();

                    // Any error reported here puts the banner in ERROR and reports it to the
                    // listener as a load error, whatever state it was in.
                    mViewState = VIEW_STATE.ERROR;

                    if (mDorlebexBannerListener != null) {
                        mDorlebexBannerListener.onBannerError(new DorlebexError(DorlebexError.LOAD_ERROR, "Error received"));
                    }

                    SDKLogger.printDebugLog("DorlebexBanner | IOnHtmlWebViewInterface | onErrorReceived()");
                }

                @Override
                public void onReady() {
                    super.onReady();
                    // Returning to CLOSED means a later show() asks for a new load, and load()
                    // performs a full reload.
                    mViewState = VIEW_STATE.CLOSED;
                    mDorlebexBannerView.hideInternal();
                    if (mDorlebexBannerListener != null) {
                        mDorlebexBannerListener.onBannerClose();
                    }
                }
            };
        }

        return mHtmlWebViewListener;
    }

    public DorlebexBannerListener getBannerListener() {
        return mDorlebexBannerListener;
    }

    public void setBannerListener(DorlebexBannerListener listener) {
        mDorlebexBannerListener = listener;
    }

    @Subscribe
    public void onHandleEvent(EventMessage event) {
        // Only the INIT_SDK message is handled; unregistering first means each deferred init()
        // runs once per registration.
        if (event.getMessageType() == EventMessage.MessageType.INIT_SDK) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            SDKLogger.printDebugLog("DorlebexBanner | Dorlebex wasn't init when presenter was built. calling init() from eventbus after sdk init");
            init();
        }
    }
}
