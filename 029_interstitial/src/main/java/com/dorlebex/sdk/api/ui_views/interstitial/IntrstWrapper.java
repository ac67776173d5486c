package com.dorlebex.sdk.api.ui_views.interstitial;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.CookieManager;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.html_view.IOnHtmlWebViewInterface;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Class to wrap the HTMLWebView used for Interstitial MANAGER
 * <p/>
 */
public class IntrstWrapper {
    /**
     * How to use:
     * 1. call init to prepare webview
     * 2. after init finished you can call load to start requesting vast ads
     * 3. once loaded call show to start the player
     */

    /**
     * Events enum
     */
    public enum InterstitialEvents {
        /**
         * Posted on the default EventBus; only style-check failures ignore mIsInvokeEvents.
         */
        OPENED, CLOSED, READY, LOAD_FAILED
    }

    private final String TAG = IntrstWrapper.class.getSimpleName();

    private static IntrstWrapper mInstance = null;
    public Context mContext;

    /**
     * class helper members
     */
    private String mStyleId;
    private boolean mIsInitializationFinished = false;
    private JSONObject mProperties;
    private HtmlViewWrapper webView;
    private boolean mIsLoadRequestedWhileNotReady;
    private boolean mIsInvokeEvents = true;
    private Lock mLaunchLock;
    private InnerHelperInterface mInnerHelperInterface;

    private boolean mIsLoaded = false;

    /**
     * Gets singleton instance of this class
     *
     * @return IntrstWrapper instance
     */
    public static IntrstWrapper initInstance(Context context) {
        // Only the first call uses its context; later calls keep the original one and just
        // re-check preparation.
        if (mInstance == null) {
            mInstance = new IntrstWrapper(context);
            return mInstance;
        } else {
            mInstance.validateIfPrepared();
        }

        return mInstance;
    }

    /**
     * Helper Interface, that mimic methods passed to the listener
     */
    public interface InnerHelperInterface {
        void onAdOpen();

        void onAdClose();
    }

    /**
     * Constructor Inits the interstitial and Looks for cache layout and assets
     *
     * @param context - Context
     */
    protected IntrstWrapper(Context context) {
        mContext = context;

        //register bus
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        mLaunchLock = new ReentrantLock();

        // Before SDK init, the style check is left to the INIT_SDK event handled in onHandleEvent.
        if (DorlebexSDK.isInitialised()) {
            validateLayoutAndAssets();
        }

        mInnerHelperInterface = new InnerHelperInterface() {
            @Override
            public void onAdOpen() {
                if (mIsInvokeEvents) {
                    //create and send event
                    EventBus.getDefault().post(InterstitialEvents.OPENED);
                }
            }

            @Override
            public void onAdClose() {
                //send close event
                if (mIsInvokeEvents) {
                    EventBus.getDefault().post(InterstitialEvents.CLOSED);
                }

                // After a close, show() refuses until a new load succeeds.
                mIsLoaded = false;

                CookieManager.resetStorage(mContext, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), StorageLife.WIDGET);

            }
        };
    }

    /**
     * Callbacks that post OPENED or CLOSED; closing also clears the loaded flag and the
     * interstitial cookie storage.
     */
    public InnerHelperInterface getHelperInterface() {
        return mInnerHelperInterface;
    }

    /**
     * private Methods
     */
    private void validateLayoutAndAssets() {

        SdkAPIManager.getSdkApiInstance(mContext).getStyle(mContext, WidgetType.WIDGET_TYPE_INTERSTITIAL.getValue(),
                new ApiResultCallback<Boolean>() {
                    @Override
                    public void onServerResult(ResultData<?> result) {
                        // A null or unsuccessful result posts LOAD_FAILED; a successful one with
                        // null data posts nothing.
                        if (result != null && result.getResponseStatus() != null && result.getResponseStatus().getIsSuccessful()) {
                            if (result.getData() != null) {
                                boolean isResultReady = (Boolean) result.getData();
                                if (isResultReady) {
                                    mProperties = DatabaseManager.getInstance(mContext).getConfigTable().loadProperties(DorlebexInterstitial.TAG);
                                    if (mProperties != null) {
                                        mStyleId = mProperties.optString("style_id");
                                    }

                                    //Init and prepare Webview through HtmlManager
                                    prepareWebView();

                                } else {
                                    onFailed();
                                }
                            }
                        } else {
                            onFailed();
                        }
                    }

                    // Posts LOAD_FAILED regardless of mIsInvokeEvents, unlike the failures
                    // reported by the view listener.
                    @Override
                    public void onFailed() {
                        //return error
                        EventBus.getDefault().post(InterstitialEvents.LOAD_FAILED);
                    }
                }
        );


    }

    /**
     * method sets the webView
     */
    private synchronized void prepareWebView() {
        //prepare webview and then call
        if (webView == null) {
            // The view and its listener are created once; later calls only reset the widget type
            // and reload the HTML.
            webView = HtmlManager.initIntrstDefaultHtmlView(mContext);

            webView.setHtmlWebViewListener(new IOnHtmlWebViewInterface() {
                @Override
                public void onHtmlFinishedLoading() {
                    super.onHtmlFinishedLoading();
                }



                @Override
                public void onNotifyVastReady(boolean vastReady) {
                    super.onNotifyVastReady(vastReady);
                    if (vastReady) {
                        // This is the only place the ad becomes showable; a later load or close
                        // clears it again.
                        mIsLoaded = true;
                        if (mIsInvokeEvents) {
                            //create ready and send
                            EventBus.getDefault().post(InterstitialEvents.READY);
                        }
                    } else {
                        //create and send failed to load
                        mIsLoaded = false;
                        if (mIsInvokeEvents) {
                            EventBus.getDefault().post(InterstitialEvents.LOAD_FAILED);
                        }
                    }

                    //update widget type key

                    webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
                }

                @Override
                public void onViewReady() {
                    super.onViewReady();

                    // This is the only place initialization is marked finished; load() defers its
                    // request until then.
                    mIsInitializationFinished = true;
                    //check if load was carried out before, so need to call it now as well
                    if (mIsLoadRequestedWhileNotReady) {
                        mIsLoadRequestedWhileNotReady = false;
                        load(true);
                    }
                }

                @Override
                public void onClose() {
                    super.onClose();
                    WidgetEventMessage eventMessage = new WidgetEventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL);
                    EventBus.getDefault().post(eventMessage);
                }
            });
        }

        webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());

        PropertiesObj propertiesObj = DatabaseManager.getInstance(mContext).getConfigTable().loadAppProperties();
        // Without app properties no HTML is loaded, and initialization stays unfinished.
        if (propertiesObj != null) {
            webView.loadHtml(propertiesObj.getInterstitialHtmlLink());
        }
    }


    /**
     * Public Methods
     */

    /**
     * Loads vast data in html
     *
     * @param invoke_events not used; ready/failed events are always returned to the user
     */
    public void load(boolean invoke_events) {
        mIsInvokeEvents = true;
        //if not ready, then set flag, do not request again
        if (!mIsInitializationFinished) {
            // Until onViewReady fires, the request is only remembered, so several early calls
            // collapse into one request that is replayed later.
            mIsLoadRequestedWhileNotReady = true;
        } else {
            // Cleared so that show() refuses until onNotifyVastReady(true) answers this new
            // request.
            mIsLoaded = false;
            if (webView != null) {
                webView.requestVastAds();
            }

        }
    }

    /**
     * Starts activity holding interstitial view
     */
    public void show() {
        //if vast is ready to be played

        if (mIsLoaded) {

            webView.startVastAd();
            openActivity();

        } else {
            // Showing without a ready ad only logs a warning; no event is posted.
            Log.w("DorlebexInterstitial", "Interstitial Ad is not loaded! Please call loadAd() first.");
        }
    }

    public boolean isInterstitialLoaded() {
        return mIsLoaded;
    }

    /**
     * Opens Activity, if not busy
     */
    synchronized private void openActivity() {
        // If the lock is already held, the launch is skipped rather than queued.
        if (mLaunchLock.tryLock()) {
            try {
                Intent i = new Intent(mContext, DorlebexAdActivity.class);
                // Null until a successful style result with stored properties arrives; empty when
                // those properties lack style_id.
                i.putExtra("styleId", mStyleId);
                // NEW_TASK lets the activity start from a non-Activity context; the other flags
                // reuse an existing instance instead of stacking another.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(i);
            } catch (Exception e) {
            } finally {
                // Released in every case, so a failed start does not block later launches.
                mLaunchLock.unlock();
            }
        }
    }

    /**
     * EventBus handler
     *
     * @param messageReceived - EventMessage
     */
    @Subscribe
    public void onHandleEvent(EventMessage messageReceived) {
        // Every INIT_SDK message repeats the style check and the view preparation.
        if (messageReceived.getMessageType() == EventMessage.MessageType.INIT_SDK) {
            validateLayoutAndAssets();
        }
    }

    /**
     * re-register on the bus and prepare the view if not yet initialized
     */
    protected void validateIfPrepared() {
        // The guard keeps EventBus from rejecting a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        //check if prepared, if not call
        if (!mIsInitializationFinished) {
            // prepareWebView keeps an existing view and only reloads its HTML.
            prepareWebView();
        }
    }

}
