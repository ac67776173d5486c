/*
 * Loads and shows full-screen interstitial or rewarded-video ads inside an HTML web view, and
 * reports progress to the rest of the SDK as EventBus messages tagged with this instance's
 * placement id. The constructor registers for the SDK init event and builds a content loader. The
 * loader's callback picks a URL from the first content item, falling back to the app's default
 * interstitial link, and loads it into a web view that is created on first use. The web view
 * listener sets the shared flags mIsLoaded, mIsLoadRequested and mIsInitializationFinished, posts
 * READY or LOAD_FAILED, and on a failed VAST notification moves mCurrentIndex to the next content
 * item. Callers call load() with an ad type, wait for READY, then call show(); closing goes
 * through the inner helper, which clears the loaded and shown flags and resets widget storage.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.app.Activity;
import android.content.Intent;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.UniquePlacement.UniqueInterstitialListener;
import com.dorlebex.sdk.api.general.UniquePlacement.UniquePlacementHelper;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkCookieManager;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.html_view.IOnHtmlWebViewInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class IntrstWrapper {
    protected static final int REQUEST_FILTER_TIMEOUT = 5000;
    /**
     * Items from the latest waterfall result, tried in list order; each onDataReady replaces it
     * with a new list, and mCurrentIndex walks through it.
     */
    private ArrayList<ContentItem> mContentList = new ArrayList<>();
    /**
     * Position in mContentList of the item now loaded; set to 0 on new data and moved on by one
     * after each failed VAST notification, stopping at the last item.
     */
    private int mCurrentIndex;
    protected static IntrstWrapper mInstance = null;
    /**
     * Set once the web view reports view-ready, or ready in the prepareWebView listener; while
     * false, validateIfPrepared preloads the default HTML again.
     */
    protected boolean mIsInitializationFinished = false;
    /**
     * Gate for show(): true only after a ready notification with isReady true, and cleared on a
     * failed notification and on close.
     */
    protected boolean mIsLoaded = false;
    /**
     * Keeps show() from opening the same loaded ad twice; cleared by load() and onAdClose.
     */
    protected boolean mIsShowRequested = false;
    protected boolean mIsLoadRequested = false;
    protected long mLoadRequestTM = 0;
    /**
     * Read in the prepareWebView listener's onViewReady: when true there, the flag is cleared and
     * load() runs again with the current ad type.
     */
    protected boolean mIsLoadRequestedWhileNotReady;
    protected JSONObject mProperties;
    /**
     * openView takes this with tryLock, so a launch that overlaps another one returns without
     * starting a second activity.
     */
    protected Lock mLaunchLock;
    /**
     * Created by generateHtmlView on the first prepare call; the listener is attached only at
     * creation, so later prepare calls reuse the view and just load a new URL.
     */
    protected HtmlViewWrapper webView;
    protected ContentData mContentData;
    protected ContentLogicLoader mContentLogicLoader;
    protected Activity mActivity;
    protected String mStyleId;
    protected InnerHelperInterface mInnerHelperInterface;
    /**
     * Picks the widget type in most branches: REWARDED_VIDEO maps to the rewarded interstitial
     * widget type, and any other value, null included, maps to the plain interstitial type.
     */
    protected DorlebexInterstitial.AD_TYPE mAdRequestType = DorlebexInterstitial.AD_TYPE.INTERSTITIAL;
    /**
     * validateLayoutAndAssets takes this with tryLock, so a call that overlaps another one skips
     * starting a second style parse.
     */
    protected Lock raceConditionLock = new ReentrantLock();
    /**
     * adProperties from the last ready notification; openView reads its "interstitial_lock" flag.
     */
    protected JSONObject mAdProperties;
    /**
     * When true, READY, LOAD_FAILED, OPENED and CLOSED are not posted, and a ready ad is shown
     * straight away through show().
     */
    private boolean mIsLocal = false;
    /**
     * Supplies the unique id attached to every EventMessage here and passed to the ad activity;
     * its close listener forwards to onAdClose.
     */
    private UniquePlacementHelper mUniquePlacementHelper;

    /**
     * Returns the open/close hooks; calling onAdClose is what clears mIsLoaded and
     * mIsShowRequested so that a new load can be shown.
     */
    public InnerHelperInterface getHelperInterface() {
        return mInnerHelperInterface;
    }

    public interface InnerHelperInterface {
        void onAdOpen();

        void onAdClose();
    }

    /**
     * Order inside matters: the placement helper and mLaunchLock exist before asset validation can
     * start. If the SDK is not yet initialised, validation waits for the INIT_SDK event in
     * onHandleEvent.
     */
    public IntrstWrapper(Activity activity) {
        mActivity = activity;
        this.mUniquePlacementHelper = new UniquePlacementHelper();
        // Forwards to mInnerHelperInterface, which is assigned further down in this constructor.
        mUniquePlacementHelper.setInternalInterstitialListener(new UniqueInterstitialListener() {
            @Override
            public void onInterstitialClose() {
                mInnerHelperInterface.onAdClose();
            }
        });
        // EventBus throws when the same subscriber is registered twice, so the registration is
        // guarded; validateIfPrepared repeats the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mLaunchLock = new ReentrantLock();
        if (DorlebexSDK.isInitialised()) {
            validateLayoutAndAssets();
        }

        mInnerHelperInterface = new InnerHelperInterface() {
            @Override
            public void onAdOpen() {
                // OPENED carries the placement id so that listeners can tell instances of this
                // wrapper apart.
                if (!mIsLocal) {
                    EventMessage eventMessage = new EventMessage(EventMessage.MessageType.OPENED);
                    eventMessage.setAdditionalParam(getPlacementHelper().getUniqueId());
                    EventBus.getDefault().post(eventMessage);
                }
            }

            @Override
            public void onAdClose() {
                if (!mIsLocal) {//for local request, skip callbacks to dev. and only close internal
                    EventMessage eventMessage = new EventMessage(EventMessage.MessageType.CLOSED);
                    eventMessage.setAdditionalParam(getPlacementHelper().getUniqueId());
                    EventBus.getDefault().post(eventMessage);
                }
                // With both flags false, show() refuses until a new load() produces another ready
                // notification.
                mIsShowRequested = false;
                mIsLoaded = false;

                // Resets the stored widget data for the matching widget type: REWARDED_VIDEO
                // clears the rewarded interstitial storage, while INTERSTITIAL or null clears the
                // plain interstitial storage.
                if(mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                    SdkCookieManager.resetStorage(mActivity, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue(), StorageLife.WIDGET);
                } else {
                    SdkCookieManager.resetStorage(mActivity, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), StorageLife.WIDGET);
                }

            }
        };

        // Waterfall callbacks. onDataReady copies the items into a fresh list, so mContentList is
        // a different list object from the one the content data returns.
        mContentLogicLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData obj) {
                mContentData = obj;
                mContentList = new ArrayList<ContentItem>();
                mContentList.addAll(obj.getContentDataItems());

                // With an empty item list, nothing is loaded and this callback posts no event.
                if (mContentList.size() > 0) {
                    mCurrentIndex = 0;
                    ContentItem item = mContentList.get(mCurrentIndex);
                    //make sure display html view
                    String url = getUrlFromContent(item);

                    PropertiesObj properties = DatabaseManager.getInstance(mActivity)
                            .getConfigTable().loadAppProperties();

                    if(url == null) {
                        url = properties.getInterstitialHtmlLink();
                    }

                    if (url != null) {
                        prepareWebViewWithLink(url);
                    }
                }
            }

            @Override
            public void onLoadContentFailed() {
                // LOAD_FAILED and NO_OFFERS both carry the placement id, so listeners can tell a
                // failed request apart from an empty one.
                EventMessage eventMessage = new EventMessage(EventMessage.MessageType.LOAD_FAILED);
                eventMessage.setAdditionalParam(getPlacementHelper().getUniqueId());
                EventBus.getDefault().post(eventMessage);
            }

            @Override
            public void onNoContentOffers() {
                EventMessage eventMessage = new EventMessage(EventMessage.MessageType.NO_OFFERS);
                eventMessage.setAdditionalParam(getPlacementHelper().getUniqueId());
                EventBus.getDefault().post(eventMessage);
            }
        });
    }

    /**
     * Parses the interstitial style. On success it reads the interstitial properties to get
     * style_id, then preloads the app's default interstitial HTML through prepareWebViewWithLink.
     * On failure it posts LOAD_FAILED.
     */
    private void validateLayoutAndAssets() {
        // The lock covers only starting the parse and is released in finally; the parse callback
        // runs outside it.
        if (raceConditionLock.tryLock()) {
            //acquires the lock only if it is not held by another thread
            try {
                AssetUtil.parseStyleAsync(mActivity, AssetUtil.ParserAsyncTask.StyleType.INTERSTITIAL_STYLE, new AssetUtil.ParserAsyncTask.IOnStyleParseListener() {
                    @Override
                    public void onParseFinished(boolean isSuccess) {
                        if (isSuccess) {
                            mProperties = DatabaseManager.getInstance(mActivity).getConfigTable().loadProperties(DorlebexInterstitial.TAG);
                            if (mProperties != null) {
                                // mStyleId is later passed to loadWaterfall and put into the ad
                                // activity intent.
                                mStyleId = mProperties.optString("style_id");
                            }
                            PropertiesObj properties = DatabaseManager.getInstance(mActivity).getConfigTable().loadAppProperties();
                            if (properties != null) {
                                prepareWebViewWithLink(properties.getInterstitialHtmlLink());
                            }
                        } else {
                            EventMessage eventMessage = new EventMessage(EventMessage.MessageType.LOAD_FAILED);
                            eventMessage.setAdditionalParam(getPlacementHelper().getUniqueId());
                            EventBus.getDefault().post(eventMessage);
                        }
                    }
                });
            } finally {
                raceConditionLock.unlock();
            }
        }
    }

    /**
     * Builds the web view for the current ad type; it is protected, so a subclass can override how
     * the view is created.
     */
    protected void generateHtmlView() {
        webView = HtmlManager.initIntrstDefaultHtmlView(this.mActivity, mAdRequestType);
    }

    /**
     * Synchronized on this, like prepareWebViewWithLink, so both share one monitor and only one of
     * them can create webView. It loads the app's default interstitial link rather than a content
     * URL.
     */
    private synchronized void prepareWebView() {
        if (webView == null) {
            generateHtmlView();

            webView.setHtmlWebViewListener(new IOnHtmlWebViewInterface() {

                @Override
                public void onHtmlFinishedLoading() {
                    super.onHtmlFinishedLoading();
                }

                @Override
                public void onNotifyVastReady(boolean isReady, JSONObject adProperties) {
                    super.onNotifyVastReady(isReady, adProperties);
                    mAdProperties = adProperties;
                    // Cleared whatever the outcome, because a notification ends the pending
                    // request.
                    mIsLoadRequested = false;
                    if (isReady) {
                        mIsLoaded = true;
                        mIsInitializationFinished = true;
                        if (!mIsLocal) {//for local request, skip callbacks to dev. and show internally
                            EventMessage eventMessage = new EventMessage(EventMessage.MessageType.READY);
                            eventMessage.setAdditionalParam(getPlacementHelper().getUniqueId());
                            EventBus.getDefault().post(eventMessage);
                        } else {
                            show();
                        }
                    } else {
                        mIsLoaded = false;
                        if (!mIsLocal) {//for local request, skip error callbacks to dev.
                            EventMessage eventMessage = new EventMessage(EventMessage.MessageType.LOAD_FAILED);
                            eventMessage.setAdditionalParam(getPlacementHelper().getUniqueId());
                            EventBus.getDefault().post(eventMessage);
                        }
                    }

                    // The widget type is applied again after each notification, following the
                    // current mAdRequestType.
                    if(mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                        webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
                    } else {
                        webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
                    }
                }

                @Override
                public void onViewReady() {
                    super.onViewReady();
                    mIsInitializationFinished = true;
                    // Replays a load() that was requested before the view was ready, using the
                    // stored ad type.
                    if (mIsLoadRequestedWhileNotReady) {
                        mIsLoadRequestedWhileNotReady = false;
                        load(mAdRequestType);
                    }
                }

                @Override
                public void onClose() {
                    super.onClose();
                    // The close message is a WidgetEventMessage tagged by widget type; it carries
                    // no placement id.
                    WidgetEventMessage eventMessage = null;
                    if(mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                        eventMessage = new WidgetEventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED);
                    } else {
                        eventMessage = new WidgetEventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL);
                    }
                    EventBus.getDefault().post(eventMessage);

                }

                @Override
                public void onRewarded() {
                    super.onRewarded();
                    EventMessage eventMessage = new EventMessage(EventMessage.MessageType.REWARDED);
                    eventMessage.setAdditionalParam(getPlacementHelper().getUniqueId());
                    EventBus.getDefault().post(eventMessage);
                }

                @Override
                public void onRewardedVideoStarted() {
                    super.onRewardedVideoStarted();
                    EventMessage eventMessage = new EventMessage(EventMessage.MessageType.REWARDED_VIDEO_STARTED);
                    eventMessage.setAdditionalParam(getPlacementHelper().getUniqueId());
                    EventBus.getDefault().post(eventMessage);
                }
            });
        }

        if(mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
            webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
        } else {
            webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
        }

        PropertiesObj properties = DatabaseManager.getInstance(mActivity)
                .getConfigTable().loadAppProperties();
        if (properties != null) {
            webView.loadHtml(properties.getInterstitialHtmlLink());
        }

    }

    /**
     * Main loading path, used for content URLs and for the default preload. The listener is
     * attached only when the view is first created, but the given url is loaded on every call.
     */
    private synchronized void prepareWebViewWithLink(String url) {
        if (webView == null) {
            generateHtmlView();

            webView.setHtmlWebViewListener(new IOnHtmlWebViewInterface() {

                @Override
                public void onHtmlFinishedLoading() {
                    super.onHtmlFinishedLoading();
                }

                @Override
                public void onNotifyVastReady(boolean isReady, JSONObject adProperties) {
                    super.onNotifyVastReady(isReady, adProperties);
                    mAdProperties = adProperties;
                    mIsLoadRequested = false;

                    if (isReady) {
                        mIsLoaded = true;
                        if (!mIsLocal) {//for local request, skip callbacks to dev. and show internally
                            EventMessage eventMessage = new EventMessage(EventMessage.MessageType.READY);
                            eventMessage.setAdditionalParam(getPlacementHelper().getUniqueId());
                            EventBus.getDefault().post(eventMessage);
                        } else {
                            show();
                        }
                    } else {
                        // Fallback waterfall. With three items, a failure at index 0 loads index 1
                        // by calling this method again; the view already exists, so only the URL
                        // changes. After index 2 fails, 2 < 2 is false and LOAD_FAILED is posted.
                        // The nested call runs on the same thread, and Java monitors are
                        // reentrant, so it does not block.
                        if (mCurrentIndex < mContentList.size() - 1) {
                            mCurrentIndex += 1;
                            ContentItem item = mContentList.get(mCurrentIndex);
                            //make sure display html view
                            String urlToLoad = getUrlFromContent(item);
                            PropertiesObj properties = DatabaseManager.getInstance(mActivity)
                                    .getConfigTable().loadAppProperties();

                            if(urlToLoad == null) {
                                urlToLoad = properties.getInterstitialHtmlLink();
                            }

                            // If neither the item nor the app properties give a URL, the chain
                            // stops here: nothing is loaded and no event is posted.
                            if (urlToLoad != null) {
                                prepareWebViewWithLink(urlToLoad);
                            }

                        } else {
                            //no more urls in list -> show error state
                            mIsLoaded = false;
                            if (!mIsLocal) {//for local request, skip error callbacks to dev.
                                EventMessage eventMessage = new EventMessage(EventMessage.MessageType.LOAD_FAILED);
                                eventMessage.setAdditionalParam(getPlacementHelper().getUniqueId());
                                EventBus.getDefault().post(eventMessage);
                            }
                        }
                    }

                    if(mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                        webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
                    } else {
                        webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
                    }
                }

                @Override
                public void onViewReady() {
                    super.onViewReady();
                    // Pushes the current item's JSON and the content data's key map into the page
                    // as JSON strings. When no content has arrived, for example after the default
                    // preload, the list is empty and nothing is pushed. A non-empty list means
                    // onDataReady already set mContentData.
                    if (mContentList.size() > mCurrentIndex ) {
                        ContentItem item = mContentList.get(mCurrentIndex);
                        HashMap<String, Integer> mMap = mContentData.getmKeysMap();
                        org.json.JSONObject obj = item.getJSONitem();
                        String contentKeys = obj.toString();

                        org.json.JSONObject sendObj = new org.json.JSONObject(mMap);
                        String mapString = sendObj.toString();
                        webView.loadContent(mapString, contentKeys);
                    }
                    // Set even when no content was pushed, so validateIfPrepared will not preload
                    // again.
                    mIsInitializationFinished = true;
                }

                @Override
                public void onClose() {
                    super.onClose();
                    WidgetEventMessage eventMessage = null;
                    if(mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                        eventMessage = new WidgetEventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED);
                    } else {
                        eventMessage = new WidgetEventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL);
                    }
                    EventBus.getDefault().post(eventMessage);
                }

                @Override
                public void onRewarded() {
                    super.onRewarded();
                    EventMessage eventMessage = new EventMessage(EventMessage.MessageType.REWARDED);
                    eventMessage.setAdditionalParam(getPlacementHelper().getUniqueId());
                    EventBus.getDefault().post(eventMessage);
                }

                @Override
                public void onRewardedVideoStarted() {
                    super.onRewardedVideoStarted();
                    EventMessage eventMessage = new EventMessage(EventMessage.MessageType.REWARDED_VIDEO_STARTED);
                    eventMessage.setAdditionalParam(getPlacementHelper().getUniqueId());
                    EventBus.getDefault().post(eventMessage);
                }

                @Override
                public void onNotifyAdReady(boolean isReady, JSONObject adProperties) {
                    super.onNotifyAdReady(isReady, adProperties);
                    mAdProperties = adProperties;
                    mIsLoadRequested = false;
                    if (isReady) {
                        mIsLoaded = true;
                        if (!mIsLocal) {//for local request, skip callbacks to dev. and show internally
                            EventMessage eventMessage = new EventMessage(EventMessage.MessageType.READY);
                            eventMessage.setAdditionalParam(getPlacementHelper().getUniqueId());
                            EventBus.getDefault().post(eventMessage);
                        } else {
                            show();
                        }
                    } else {
                        mIsLoaded = false;
                        if (!mIsLocal) {//for local request, skip error callbacks to dev.
                            EventMessage eventMessage = new EventMessage(EventMessage.MessageType.LOAD_FAILED);
                            eventMessage.setAdditionalParam(getPlacementHelper().getUniqueId());
                            EventBus.getDefault().post(eventMessage);
                        }
                    }

                    if(mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                        webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
                    } else {
                        webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
                    }
                }
            });
        }

        if(mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
            webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
        } else {
            webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
        }

        webView.loadHtml(url);

    }

    /**
     * Only stores the type; load() overwrites it with its own argument.
     */
    public void setAdType(DorlebexInterstitial.AD_TYPE adType) {
        mAdRequestType = adType;
    }

    public DorlebexInterstitial.AD_TYPE getAdType() {
        return mAdRequestType;
    }

    /**
     * Clears the show flag and requests a waterfall. INTERSTITIAL uses the plain widget type with
     * "0"; any other value, REWARDED_VIDEO or null included, uses the rewarded widget type with
     * "1". Results arrive through the onDataReady callback set in the constructor.
     */
    public synchronized void load(DorlebexInterstitial.AD_TYPE type) {
        mIsShowRequested = false;
        mAdRequestType = type;

        if (mAdRequestType == DorlebexInterstitial.AD_TYPE.INTERSTITIAL) {
            mContentLogicLoader.loadWaterfall(mActivity, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), mStyleId, "0");
        } else {
            mContentLogicLoader.loadWaterfall(mActivity, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue(), mStyleId, "1");
        }

        // Reset after the request; onDataReady also sets the index to 0 when the results arrive.
        mCurrentIndex = 0;
    }

    /**
     * Opens the ad only when it is loaded and has not been opened yet; a second call is ignored
     * until close or load() clears mIsShowRequested. When nothing is loaded, it only logs a
     * warning.
     */
    public synchronized void show() {
        if (mIsLoaded) {
            if (!mIsShowRequested) {
                mIsShowRequested = true;
                openView();
            }
        } else {
            SDKLogger.printWarningLog("DorlebexInterstitial", "Interstitial Ad is not loaded! Please call loadAd() first.");
        }
    }

    public boolean isInterstitialLoaded() {
        return mIsLoaded;
    }

    /**
     * Synchronized and also guarded by mLaunchLock. onAdOpen runs before startActivity, and any
     * exception from building or starting the intent is caught here.
     */
    protected synchronized void openView() {

        if (mLaunchLock.tryLock()) {
            //acquires the lock only if it is not held by another thread
            try {
                Intent intent = new Intent(mActivity, DorlebexAdActivity.class);

                intent.putExtra("styleId", mStyleId);
                // The extras are keyed by these literal strings, so renaming a key here changes
                // what the receiving activity finds.
                intent.putExtra("unique_placement_id_key", mUniquePlacementHelper.getUniqueId());
                intent.putExtra("ad_type_key", mAdRequestType);
                if (mAdProperties != null) {
                    // disableBack defaults to false when the flag is absent; when there are no ad
                    // properties, the extra is not added at all.
                    boolean disableBack = mAdProperties.optBoolean("interstitial_lock", false);
                    intent.putExtra("disableBack", disableBack);
                }
                // SINGLE_TOP and REORDER_TO_FRONT bring an existing DorlebexAdActivity forward
                // instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (mInnerHelperInterface != null) {
                    mInnerHelperInterface.onAdOpen();
                }
                mActivity.startActivity(intent);
            } catch (Exception e) {
                // launch failures are ignored
            } finally {
                mLaunchLock.unlock();
            }
        }
    }

    /**
     * EventBus subscriber with the default posting thread mode, so it runs on whichever thread
     * posts the event; only INIT_SDK starts asset validation.
     */
    @Subscribe
    public void onHandleEvent(EventMessage event) {
        if (event.getMessageType() == EventMessage.MessageType.INIT_SDK) {
            validateLayoutAndAssets();
        }
    }

    /**
     * Makes sure this instance is still subscribed, then preloads the app's default interstitial
     * HTML if initialisation has not finished.
     */
    public void validateIfPrepared() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!mIsInitializationFinished) {
            //check if properties exists
            PropertiesObj properties = DatabaseManager.getInstance(mActivity)
                    .getConfigTable().loadAppProperties();
            if (properties != null) {
                prepareWebViewWithLink(properties.getInterstitialHtmlLink());
            }
        }
    }

    /**
     * Prefers the item's own HTML URL; otherwise it maps the HTML type to a default link. For
     * example, an item with no URL and type MRAID gets the default for "mraid". A type outside the
     * listed cases leaves the result null.
     */
    private String getUrlFromContent(ContentItem item) {
        String link = null;
        PropertiesObj properties = DatabaseManager.getInstance(mActivity)
                .getConfigTable().loadAppProperties();

        link = item.getHTMLUrl();
        if (link == null) {
            switch (item.getHtmlType()) {
                case VAST:
                    link = properties.getInterstitialDefaultLinkForType("vast");
                    break;
                case MRAID:
                    link = properties.getInterstitialDefaultLinkForType("mraid");
                    break;
                case DOUBLE_CLICK:
                    link = properties.getInterstitialDefaultLinkForType("double_click");
                    break;
                case SUPER_AWESOME:
                    link = properties.getInterstitialDefaultLinkForType("super_awesome");
                    break;
                case JAVASCRIPT:
                    link = properties.getInterstitialDefaultLinkForType("javascript");
                    break;
            }
        }

        return link;
    }

    /**
     * Must be set before the ready notification arrives to decide whether READY is posted or the
     * ad is shown straight away.
     */
    public void setIsLocalRequest(boolean isLocal) {
        mIsLocal = isLocal;
    }

    public boolean getIsLocal() {
        return mIsLocal;
    }

    public UniquePlacementHelper getPlacementHelper() {
        return mUniquePlacementHelper;
    }
}
