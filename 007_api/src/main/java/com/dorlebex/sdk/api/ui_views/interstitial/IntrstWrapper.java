/*
 * Drives a single interstitial ad through one shared instance: it fetches the interstitial style
 * from the server, prepares a shared HTML web view, loads content through a ContentLogicLoader and
 * launches DorlebexAdActivity to show it. Control is asynchronous. The style callback calls
 * prepareWebView, whose onViewReady sets mIsInitialLoadFinished, and load() either requests
 * content at once or sets mIsAutoLoadOnHtmlReady so a later step requests it. Content arrives in
 * onDataReady, which stores mAdItem for show() and isInterstitialLoaded(). Outcomes go out as
 * InterstitialEvents on the default EventBus, and the instance itself subscribes to SDK-init and
 * ad-close messages.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.content.Context;
import android.content.Intent;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.CookieManager;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.html_view.IOnHtmlWebViewInterface;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class IntrstWrapper
{

    /**
     * Posted as bare enum values on the default EventBus, so listeners subscribe to this type.
     */
    public static enum InterstitialEvents
    {
        OPENED,
        CLOSED,
        READY,
        LOAD_FAILED,
    }

    private ContentLogicLoader mContentLogicLoader;
    /**
     * Set by the web view's onViewReady; until it is set, load() defers the content request
     * instead of sending it.
     */
    private boolean mIsInitialLoadFinished = false;
    /**
     * Set by load() while the view is not ready, and reset by whichever of onViewReady or
     * prepareWebView sends the deferred request, so it is sent once.
     */
    private boolean mIsAutoLoadOnHtmlReady = false;
    /**
     * When true, onDataReady opens the ad at once instead of preloading it into the shared web
     * view.
     */
    private boolean mAutoShowOnLoad = false;

    private JSONObject mProperties;
    public Context mContext;

    private String mStyleId;
    /**
     * Taken with tryLock in openActivity; if it cannot be acquired, the launch is skipped rather
     * than queued.
     */
    private Lock mLaunchLock;
    /**
     * Latest HTML item from onDataReady; non-null makes isInterstitialLoaded true, and this class
     * never clears it.
     */
    private ContentItem mAdItem;

    /**
     * Copied from the last load() call; gates every post except the style-failure LOAD_FAILED in
     * validateLayoutAndAssets.
     */
    private boolean mIsInvokeEvents = false;

    private HtmlViewWrapper webView;

    private static IntrstWrapper mInstance = null;

    /**
     * Later calls ignore the Context passed in; they only re-register with the bus and refresh the
     * view through validateIfPrepared.
     */
    public static IntrstWrapper initInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new IntrstWrapper(context);
            return mInstance;
        } else
        {
            mInstance.validateIfPrepared();
            return mInstance;
        }
    }

    /**
     * Registering first lets a later INIT_SDK message run the style check when the SDK is not yet
     * initialised here.
     */
    protected IntrstWrapper(Context context)
    {
        mContext = context;

        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        mLaunchLock = new ReentrantLock();

        if (DorlebexSDK.isInitialised())
        {
            validateLayoutAndAssets();
        }
        initContentLogicLoader();
    }

    private void validateLayoutAndAssets()
    {
        // A successful true result loads the stored properties and prepares the view; a failed or
        // false result posts LOAD_FAILED, and a successful result with null data does nothing.
        SdkAPIManager.getSdkApiInstance(mContext).getStyle(mContext, WidgetType.WIDGET_TYPE_INTERSTITIAL.getValue(), new ApiResultCallback<Boolean>()
        {
            @Override
            public void onServerResult(ResultData<?> newServerResult) {
                if (newServerResult == null || newServerResult.getResponseStatus() == null
                        || !newServerResult.getResponseStatus().getIsSuccessful()) {
                    onFailed();
                    return;
                }
                if (newServerResult.getData() != null) {
                    boolean isResultReady = (Boolean) newServerResult.getData();
                    if (isResultReady) {
                        // style_id goes with every content request and into the ad activity's
                        // Intent; with no stored properties, mStyleId keeps its previous value,
                        // which is null at first.
                        mProperties = DatabaseManager.getInstance(mContext).getConfigTable().loadProperties(DorlebexInterstitial.TAG);
                        if (mProperties != null) {
                            mStyleId = mProperties.optString("style_id");
                        }
                        prepareWebView();
                    } else {
                        onFailed();
                    }
                }

            }

            @Override
            public void onFailed() {
                EventBus.getDefault().post(InterstitialEvents.LOAD_FAILED);
            }
        });
    }

    /**
     * Reuses HtmlManager's shared interstitial view when it exists; otherwise it creates the view,
     * attaches the ready listener and loads the loader page.
     */
    private synchronized void prepareWebView()
    {
        webView = HtmlManager.getIntrstDefaultHtmlView(mContext);
        if (webView == null)
        {
            webView = HtmlManager.initIntrstDefaultHtmlView(mContext);
            webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
            // The listener is attached only to a newly created view; a reused view keeps whatever
            // listener it already has.
            webView.setHtmlWebViewListener(new IOnHtmlWebViewInterface()
            {
                @Override
                public void onViewReady()
                {
                    super.onViewReady();
                    mIsInitialLoadFinished = true;

                    if (mIsAutoLoadOnHtmlReady)
                    {
                        mIsAutoLoadOnHtmlReady = false;
                        mContentLogicLoader.loadContent(mContext, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), mStyleId);
                    }
                }
            });
            PropertiesObj appConfig = DatabaseManager.getInstance(mContext).getConfigTable().loadAppProperties();
            if (appConfig != null)
            {
                // With no app properties no page load starts here, so a deferred load() keeps
                // waiting.
                webView.loadHtml(appConfig.getHtmlLoaderDefaultLink());
            }
        } else
        {
            webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());

            if (!mIsInitialLoadFinished)// initial HTML load has not finished yet, so load it again
            {

                PropertiesObj appConfig = DatabaseManager.getInstance(mContext).getConfigTable().loadAppProperties();
                if (appConfig != null)
                {
                    webView.loadHtml(appConfig.getHtmlLoaderDefaultLink());
                }
            } else
            {
                // The view is already ready, so any request that load() deferred is sent now.
                if (mIsAutoLoadOnHtmlReady)
                {
                    mIsAutoLoadOnHtmlReady = false;
                    mContentLogicLoader.loadContent(mContext, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), mStyleId);
                }
            }
        }
    }

    /**
     * If load() is called twice before the view is ready, the one flag still yields a single
     * request; the last call's event and auto-show settings apply.
     */
    public void load(boolean invokeEvents, boolean autoShowOnLoad)
    {
        mIsInvokeEvents = invokeEvents;
        mAutoShowOnLoad = autoShowOnLoad;

        if (mIsInitialLoadFinished)
        {
            mContentLogicLoader.loadContent(mContext, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), mStyleId);
        } else
        {
            mIsAutoLoadOnHtmlReady = true;
        }
    }

    /**
     * Does nothing without a loaded item that has data; the item is kept, so repeated calls can
     * launch it again.
     */
    public void show()
    {
        if (mAdItem != null && mAdItem.getData() != null)
        {
            openActivity(mAdItem);
        }
    }

    public boolean isInterstitialLoaded()
    {
        if (mAdItem != null)
        {
            return true;
        }

        return false;
    }

    private void initContentLogicLoader()
    {
        mContentLogicLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback()
        {

            @Override
            public void onDataReady(ContentData contentData)
            {
                // Only the first item is used, and only HTML content counts as loaded; anything
                // else ends as LOAD_FAILED when events are on.
                if (contentData != null && contentData.isHasContentToShow())
                {
                    ContentItem contentItem = null;
                    contentItem = (ContentItem) contentData.getContentDataItems().get(0);

                    if (contentItem.getContentType() == ContentType.HTML)
                    {
                        mAdItem = contentItem;
                        if (mIsInvokeEvents)
                        {
                            EventBus.getDefault().post(InterstitialEvents.READY);
                        }

                        if (mAutoShowOnLoad)
                        {
                            show();
                        } else
                        {
                            // Preloads only items not marked non-default HTML into the shared
                            // view, then requests focus preparation.
                            if (webView != null && !contentItem.getIsNonDefaultHtml())
                            {
                                webView.setData(mAdItem);
                                webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
                                webView.requestPrepareFocusOn(true);
                            }


                        }


                    } else
                    {
                        if (mIsInvokeEvents)
                        {
                            EventBus.getDefault().post(InterstitialEvents.LOAD_FAILED);
                        }
                    }
                } else
                {
                    if (mIsInvokeEvents)
                    {
                        EventBus.getDefault().post(InterstitialEvents.LOAD_FAILED);
                    }
                }
            }

            @Override
            public void onLoadContentFailed()
            {
                // Like a failed onDataReady, this path posts LOAD_FAILED when events are on.
                SDKLogger.printErrorLog("Failed to load content for Interstitial !!!");
                if (mIsInvokeEvents)
                {
                    EventBus.getDefault().post(InterstitialEvents.LOAD_FAILED);
                }
            }
        });
    }

    private synchronized void openActivity(ContentItem contentItem)
    {
        // A failed tryLock drops the launch silently, and finally unlocks only after the lock was
        // acquired.
        if (mLaunchLock.tryLock())
        {
            try
            {
                if (mIsInvokeEvents)
                {
                    EventBus.getDefault().post(InterstitialEvents.OPENED);
                }

                // The item reaches the activity through this static field, not through the Intent.
                DorlebexAdActivity.itm = contentItem;
                Intent intent = new Intent(mContext, DorlebexAdActivity.class);
                intent.putExtra("styleId", mStyleId);
                // NEW_TASK is required when mContext is not an Activity; SINGLE_TOP and
                // REORDER_TO_FRONT bring an existing ad activity forward instead of stacking a new
                // one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(intent);
            } catch (Exception exc)
            {
            } finally
            {
                mLaunchLock.unlock();
            }
        }
    }

    /**
     * On ad close, posts CLOSED if events are on and clears widget-lifetime cookie storage for the
     * interstitial type.
     */
    @Subscribe
    public void onHandleEvent(WidgetEventMessage msg)
    {

        if (msg.getMessageType() == EventMessage.MessageType.INTERSTITIAL_AD_CLOSE)
        {

            if (mIsInvokeEvents)
            {
                EventBus.getDefault().post(InterstitialEvents.CLOSED);
            }

            CookieManager.resetStorage(mContext, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), StorageLife.WIDGET);
        }

    }

    /**
     * Re-runs the style check for an instance created before the SDK finished initialising.
     */
    @Subscribe
    public void onHandleEvent(EventMessage msg)
    {
        if (msg.getMessageType() == EventMessage.MessageType.INIT_SDK) {
            validateLayoutAndAssets();
        }
    }

    /**
     * Re-registers if another part has unregistered the instance; once the first HTML load has
     * finished, it re-binds the shared view and sends any deferred request.
     */
    protected void validateIfPrepared()
    {
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        if (mIsInitialLoadFinished)
        {
            prepareWebView();
        }
    }
}
