/*
 * Drives the banner's life cycle for DorlebexBannerView: it parses the banner style, fetches the
 * banner HTML, then loads, shows and hides the banner through HtmlViewWrapper JavaScript
 * callbacks. init() starts an asynchronous style parse. On success it reads the config properties,
 * takes the style id and HTML url from them and asks the view to load that url; the web view
 * listener from getHtmlWebViewInterface() then marks initialisation complete. load(), show() and
 * developerCalledHide() are developer requests checked against mViewState, which every callback
 * updates, and each step is reported through BannerReportHelper. A load() requested while
 * initialisation is still running is parked and replayed once the HTML finishes loading.
 */
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import android.app.Activity;
import android.text.TextUtils;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.html_view.IOnHtmlWebViewInterface;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class DorlebexBannerPresenter
{
    //region Fields
    public static final String TAG = "DorlebexBannerPresenter";

    // strings
    private static final String BANNER_LOAD_FAILED_EMPTY_URL = "DorlebexBanner | Dorlebex cannot load banner content. Configuration url is empty.";
    private static final String BANNER_LOAD_FAILED_STYLE_ERROR = "DorlebexBanner | Dorlebex cannot load banner content. Style parsing failed.";
    private static final String VIEW_ALREADY_LOADING = "DorlebexBanner | Dorlebex banner already loading, please wait.";
    private static final String VIEW_ALREADY_LOADED = "DorlebexBanner | Dorlebex banner already loaded, no need to load again.";
    private static final String VIEW_NOT_LOADED_PLEASE_LOAD = "DorlebexBanner | Dorlebex banner not loaded, please load before showing.";
    private static final String VIEW_STILL_LOADING_PLEASE_WAIT = "DorlebexBanner | Dorlebex banner is still loading, please wait for load to finish.";
    private static final String VIEW_ALREADY_SHOWING = "DorlebexBanner | Dorlebex banner is showing, please close banner before loading another one.";
    private static final String SDK_NOT_INIT = "DorlebexBanner | Dorlebex banner not loaded, please call method only after sdk init.";
    private static final String VIEW_NOTHING_TO_HIDE = "DorlebexBanner | Dorlebex banner not shown, there is nothing to hide.";

    // members
    private Activity mActivity;
    /**
     * Config properties read from the database after a successful style parse. They are the source
     * of the style id and HTML url, and are passed unchanged to loadBanner().
     */
    private JSONObject mProperties;
    private String mStyleId;
    private String mBannerHtmlUrl;
    private DorlebexBannerView mDorlebexBannerView;
    /**
     * Null until init() runs. Moves from INIT_STARTED to INIT_READY when the HTML finishes
     * loading, then to LOADING, LOADED and SHOWING, and back to INIT_READY on hide or close; any
     * callback error sets ERROR.
     */
    private VIEW_STATE mViewState;
    private IOnHtmlWebViewInterface mHtmlWebViewListener;
    private DorlebexBannerListener mDorlebexBannerListener;
    private BannerReportHelper mBannerReporterHelper;

    /**
     * Only guards the call that starts the style parse; validateAndLoadAssets() skips the parse
     * entirely when tryLock() fails.
     */
    protected Lock raceConditionLock = new ReentrantLock();

    /**
     * Holds a load() request made while the state is INIT_STARTED. Both of its callbacks clear it,
     * so it fires at most once.
     */
    private BannerInternalInitListener mBannerInternalInitListener;
    //endregion

    //region Ctor
    public DorlebexBannerPresenter(final DorlebexBannerView dorlebexBannerView)
    {
        mDorlebexBannerView = dorlebexBannerView;
        // The view builds this presenter from its own init after storing its Activity, so
        // getActivity() is already set here. The report helper is tagged with the banner widget
        // type.
        mActivity = mDorlebexBannerView.getActivity();
        mBannerReporterHelper = new BannerReportHelper(mDorlebexBannerView.getActivity(), WidgetType.WIDGET_TYPE_BANNER.toString());
    }
    //endregion

    //region Public Methods
    public void init()
    {
        SDKLogger.printDebugLog(TAG, "init()");

        // Set before the asynchronous parse starts, so a load() arriving in the meantime is
        // deferred rather than run against missing properties.
        mViewState = VIEW_STATE.INIT_STARTED;
        mBannerReporterHelper.logEvent("Banner Init");

        validateAndLoadAssets(new BannerStyleListener()
        {
            @Override
            public void onStyleSuccess()
            {
                extractParamsFromConfig();
                mBannerReporterHelper.setStyleId(mStyleId);
                // optString() returns an empty string for a missing key, and the url stays null if
                // no properties were read, so both cases end in ERROR without loading any HTML.
                if (TextUtils.isEmpty(mBannerHtmlUrl))
                {
                    SDKLogger.printErrorLog(BANNER_LOAD_FAILED_EMPTY_URL);
                    mViewState = VIEW_STATE.ERROR;
                    return;
                }

                final String finalUrl = mBannerHtmlUrl;
                SDKLogger.printDebugLog(TAG, "view.load(" + finalUrl + ")");
                // Starts loading the HTML. Completion arrives later through onHtmlFinishedLoading
                // in getHtmlWebViewInterface(), which moves the state to INIT_READY.
                mDorlebexBannerView.startBannerWebLogic(finalUrl);
            }

            @Override
            public void onStyleError()
            {
                mBannerReporterHelper.logEvent("Load Error | Style Error");
                SDKLogger.printErrorLog(BANNER_LOAD_FAILED_STYLE_ERROR);
                mViewState = VIEW_STATE.ERROR;

                // Lets a load() that was parked during init drop its pending request.
                if (DorlebexBannerPresenter.this.mBannerInternalInitListener != null)
                {
                    DorlebexBannerPresenter.this.mBannerInternalInitListener.onInitFail();
                }
            }
        });
    }

    public void load(final HtmlViewWrapper htmlViewWrapper)
    {
        // Each rejection below is logged and reported but leaves mViewState unchanged. INIT_READY
        // and ERROR are not rejected and load immediately, while INIT_STARTED is deferred.
        mBannerReporterHelper.logEvent("Dev Request | Load ");

        //region Validation
        if (!DorlebexSDK.isInitialised())
        {
            SDKLogger.printDebugLog(SDK_NOT_INIT);
            mBannerReporterHelper.logEvent("Load Error | Sdk Not Init");
            return;
        }

        if (mViewState == VIEW_STATE.SHOWING)
        {
            SDKLogger.printDebugLog(VIEW_ALREADY_SHOWING);
            mBannerReporterHelper.logEvent("Load Error | Already Showing");
            return;
        }

        if (mViewState == VIEW_STATE.LOADING)
        {
            SDKLogger.printDebugLog(VIEW_ALREADY_LOADING);
            mBannerReporterHelper.logEvent("Load Error | Already Loading");
            return;
        }

        if (mViewState == VIEW_STATE.LOADED)
        {
            SDKLogger.printDebugLog(VIEW_ALREADY_LOADED);
            mBannerReporterHelper.logEvent("Load Error | Already Loaded");
            return;
        }
        //endregion

        // region Banner Internal Listener
        if (mViewState == VIEW_STATE.INIT_STARTED)
        {
            // Init is still running, so this wrapper is stored to be loaded when
            // onHtmlFinishedLoading fires. The assignment replaces any earlier parked request, so
            // only the latest deferred load survives.
            mBannerInternalInitListener = new BannerInternalInitListener()
            {
                @Override
                public void onInitSuccess()
                {
                    internalLoad(htmlViewWrapper);
                    // Cleared after loading so a later onHtmlFinishedLoading does not trigger a
                    // second load.
                    mBannerInternalInitListener = null;
                }

                @Override
                public void onInitFail()
                {
                    mBannerInternalInitListener = null;
                }
            };

            // Returns without loading; this request reaches internalLoad() only through
            // onInitSuccess.
            return;
        }
        //endregion

        internalLoad(htmlViewWrapper);
    }

    public void show(final HtmlViewWrapper htmlViewWrapper)
    {
        mBannerReporterHelper.logEvent("Dev Request | Show");

        //region Validation
        // Sdk not init
        if (!DorlebexSDK.isInitialised())
        {
            SDKLogger.printDebugLog(SDK_NOT_INIT);
            mBannerReporterHelper.logEvent("Show Error | Sdk Not Init");
            return;
        }

        // Leaving ERROR needs a new load(), which does not reject that state.
        if (mViewState == VIEW_STATE.ERROR)
        {
            SDKLogger.printDebugLog("Cannot show, banner is in error state.");
            mBannerReporterHelper.logEvent("Cannot show, banner is in error state.");
            return;
        }

        // not loaded yet
        if (mViewState == VIEW_STATE.INIT_STARTED || mViewState == VIEW_STATE.INIT_READY)
        {
            // INIT_READY is also the state after a hide or close, so the banner has to be loaded
            // again before each show.
            SDKLogger.printDebugLog(VIEW_NOT_LOADED_PLEASE_LOAD);
            mBannerReporterHelper.logEvent("Show Error | Not Loaded");
            return;
        }

        // now its loading
        if (mViewState == VIEW_STATE.LOADING)
        {
            SDKLogger.printDebugLog(VIEW_STILL_LOADING_PLEASE_WAIT);
            mBannerReporterHelper.logEvent("Show Error | Still Loading");
            return;
        }

        // already showing
        if (mViewState == VIEW_STATE.SHOWING)
        {
            SDKLogger.printDebugLog(VIEW_ALREADY_SHOWING);
            mBannerReporterHelper.logEvent("Show Error | Already Showing");
            return;
        }
        //endregion

        htmlViewWrapper.showBanner(new HtmlViewWrapper.BannerShowJSInterface()
        {
            @Override
            public void onSuccess()
            {
                mBannerReporterHelper.logEvent("Show Success");
                // Tells the web content the banner widget opened before the native view is
                // attached.
                htmlViewWrapper.requestWidgetOpen(WidgetType.WIDGET_TYPE_BANNER.getStringValue());

                // Set before nativeShow(), which attaches the view and fires onBannerViewAdded, so
                // listeners already see SHOWING. After the checks above, LOADED is the only named
                // state that reaches this callback.
                mViewState = VIEW_STATE.SHOWING;
                mDorlebexBannerView.nativeShow();
            }

            @Override
            public void onError(final String errorMsg)
            {
                mBannerReporterHelper.logEvent("JS Error - Show | " + errorMsg);
                SDKLogger.printErrorLog(TAG + " | Showing error: " + errorMsg);
                // The view stays detached; the banner must be loaded again before it can be shown.
                mViewState = VIEW_STATE.ERROR;
            }
        });
    }

    public void developerCalledHide(final HtmlViewWrapper htmlViewWrapper)
    {
        mBannerReporterHelper.logEvent("Dev Request | Hide");

        if (!DorlebexSDK.isInitialised())
        {
            SDKLogger.printDebugLog(SDK_NOT_INIT);
            mBannerReporterHelper.logEvent("Hide Error | Sdk Not Init");
            return;
        }

        // nothing to hide
        if (mViewState != VIEW_STATE.SHOWING)
        {
            // Anything but SHOWING is rejected, including LOADED.
            SDKLogger.printDebugLog(VIEW_NOTHING_TO_HIDE);
            mBannerReporterHelper.logEvent("Hide Error | Nothing To Hide");
            return;
        }

        // The web content is told of the close and the listener notified before the banner is
        // hidden. The state then returns to INIT_READY, so the next show needs a fresh load(). The
        // view's hide() detaches the view before calling this.
        htmlViewWrapper.requestWidgetClose(WidgetType.WIDGET_TYPE_BANNER.getStringValue());
        if (mDorlebexBannerListener != null)
        {
            mDorlebexBannerListener.onBannerClose();
        }
        htmlViewWrapper.hideBanner();
        mViewState = VIEW_STATE.INIT_READY;
    }
    //endregion

    //region Private Methods
    private void internalLoad(final HtmlViewWrapper htmlViewWrapper)
    {
        // Set before the asynchronous load, so a repeated load() or a show() arriving meanwhile is
        // rejected by their LOADING checks.
        mViewState = VIEW_STATE.LOADING;

        SDKLogger.printDebugLog(TAG, "load()");

        // Hands the config properties to the web content; the JS callbacks below settle the state
        // as LOADED or ERROR.
        htmlViewWrapper.loadBanner(mProperties, new HtmlViewWrapper.BannerLoadJSInterface()
        {
            @Override
            public void onSuccess()
            {
                mViewState = VIEW_STATE.LOADED;
                mBannerReporterHelper.logEvent("Load Success");

                if (mDorlebexBannerListener != null)
                {
                    mDorlebexBannerListener.onBannerReady();
                }
            }

            @Override
            public void onError(final String errorMsg)
            {
                mBannerReporterHelper.logEvent("JS Error - Load | " + errorMsg);
                SDKLogger.printErrorLog(TAG + " | Loading error: = " + errorMsg);
                mViewState = VIEW_STATE.ERROR;

                if (mDorlebexBannerListener != null)
                {
                    mDorlebexBannerListener.onBannerError();
                }
            }
        });
    }

    private void validateAndLoadAssets(final BannerStyleListener bannerStyleListener)
    {
        SDKLogger.printDebugLog(TAG, "validateAndLoadAssets() | start");

        // If another thread holds the lock, the parse is skipped and neither listener callback
        // runs, leaving the state at INIT_STARTED.
        if (raceConditionLock.tryLock())
        {
            try
            {
                // The parse runs asynchronously, and the lock is released in finally as soon as
                // parseStyleAsync returns, which may be before onParseFinished is called.
                AssetUtil.parseStyleAsync(mActivity, AssetUtil.ParserAsyncTask.StyleType.BANNER_STYLE, new AssetUtil.ParserAsyncTask.IOnStyleParseListener()
                {
                    @Override
                    public void onParseFinished(boolean success)
                    {
                        if (success)
                        {
                            // Properties are read from the config table under this class's TAG
                            // only after the style parsed successfully, so onStyleSuccess sees
                            // values loaded for this parse.
                            mProperties = DatabaseManager.getInstance(mActivity).getConfigTable().loadProperties(TAG);
                            SDKLogger.printDebugLog(TAG + " | mProperties = " + mProperties.toString());

                            SDKLogger.printDebugLog(TAG, "validateAndLoadAssets() | parse success");
                            if (bannerStyleListener != null)
                            {
                                bannerStyleListener.onStyleSuccess();
                            }
                        }
                        else
                        {
                            SDKLogger.printDebugLog(TAG, "validateAndLoadAssets() | parse failed");
                            if (bannerStyleListener != null)
                            {
                                bannerStyleListener.onStyleError();
                            }
                        }
                    }
                });
            }
            finally
            {
                raceConditionLock.unlock();
            }
        }
    }

    private void extractParamsFromConfig()
    {
        // With no properties, the style id and url keep their previous values, which are null on
        // the first init.
        if (mProperties != null)
        {
            mStyleId = mProperties.optString("style_id");
            mBannerHtmlUrl = mProperties.optString("html_url");
        }
    }

    /**
     * Called by the view's layout() after it re-adds the web view, both on show and on a
     * configuration change.
     */
    protected void notifyViewAdded()
    {
        if (mDorlebexBannerListener != null)
        {
            mDorlebexBannerListener.onBannerViewAdded();
        }
    }
    //endregion

    //region Web view Listener for events

    public IOnHtmlWebViewInterface getHtmlWebViewInterface()
    {
        // Created once and cached, so the web view and any later caller share one listener bound
        // to this presenter's state.
        if (mHtmlWebViewListener == null)
        {
            mHtmlWebViewListener = new IOnHtmlWebViewInterface()
            {
                @Override
                public void onHtmlFinishedLoading()
                {
                    super.onHtmlFinishedLoading();

                    SDKLogger.printDebugLog(TAG, "changed state to init_end");
                    // Initialisation ends here, and a load() parked during INIT_STARTED runs now.
                    mViewState = VIEW_STATE.INIT_READY;

                    if (mBannerInternalInitListener != null)
                    {
                        mBannerInternalInitListener.onInitSuccess();
                    }
                }

                @Override
                public void onErrorReceived()
                {
                    super.onErrorReceived();
                    // Errors reported by the web view go straight to ERROR whatever the current
                    // state.
                    mViewState = VIEW_STATE.ERROR;
                    mBannerReporterHelper.logEvent("JS Error | Unknown");

                    if (mDorlebexBannerListener != null)
                    {
                        mDorlebexBannerListener.onBannerError();
                    }
                }

                @Override
                public void onClose()
                {
                    super.onClose();
                    mBannerReporterHelper.logEvent("Banner Init");
                    // A close raised from the web content mirrors developerCalledHide(): the state
                    // goes back to INIT_READY and the view is detached, so a new load() is needed
                    // before showing. It is reported under the same event name as init.
                    mViewState = VIEW_STATE.INIT_READY;
                    mDorlebexBannerView.hideInternal();

                    if (mDorlebexBannerListener != null)
                    {
                        mDorlebexBannerListener.onBannerClose();
                    }
                }
            };
        }

        return mHtmlWebViewListener;
    }
    //endregion

    //region Setters
    public void setBannerListener(final DorlebexBannerListener dorlebexBannerListener)
    {
        // May be null; every notification checks for null first.
        mDorlebexBannerListener = dorlebexBannerListener;
    }
    //endregion

    //region Inner Types
    public enum VIEW_STATE
    {
        /**
         * Declared in life-cycle order; load() does not reject ERROR, so a new load can start from
         * it.
         */
        INIT_STARTED,
        INIT_READY,
        LOADING,
        LOADED,
        SHOWING,
        ERROR
    }

    /**
     * Outcome of the style parse started by init().
     */
    private interface BannerStyleListener
    {
        void onStyleSuccess();

        void onStyleError();
    }

    /**
     * Outcome of initialisation for a load() deferred during INIT_STARTED.
     */
    private interface BannerInternalInitListener
    {
        void onInitSuccess();

        void onInitFail();
    }
    //endregion
}
