/*
 * Loads and shows one full-screen ad, plain or rewarded, and reports what happens to it as
 * EventBus messages tagged with the placement id. loadAd asks the ContentLogicLoader for content,
 * and its callback picks the first item's HTML URL, which prepareWebViewWithLink loads in an
 * HtmlViewWrapper. The web view's listener then moves the state to LOADED and posts READY, tries
 * the next item, or posts LOAD_FAILED. showAd starts DorlebexAdActivity, and the placement's close
 * callback returns the state to CLOSED and puts the web view back on the activity. Failures feed
 * an exponential back-off that makes loadAd refuse and report the last error again, and an OM
 * measurement session runs from web view resume until it is finished before the next load or on
 * close.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.UniquePlacement.PlacementEventRouter;
import com.dorlebex.sdk.api.general.UniquePlacement.UniqueInterstitialListener;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.database.JsonCache;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.CookieStorage;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.general.utils.StyleConfig;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewAdapter;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.omid.OMServiceImpl;
import com.dorlebex.sdk.omid.OMSessionAdapter;
import com.dorlebex.sdk.omid.TimerGuard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * One wrapper serves one placement; the public load and show methods and the back-off bookkeeping
 * are synchronized on the instance.
 */
public class IntrstWrapper {

    /**
     * CLOSED until loadAd moves it to LOADING, LOADED once the page reports success, SHOWING after
     * the ad activity starts, and back to CLOSED on close or failure. loadAd refuses every state
     * except CLOSED.
     */
    public enum VIEW_STATE {
        CLOSED,
        LOADING,
        LOADED,
        SHOWING
    }

    /**
     * Set true once onDismiss has passed the current item's content to the page.
     */
    protected boolean htmlLoaded = false;
    /**
     * True only after the page's onEvent reports a successful rewarded fill; cleared on failure
     * and on close.
     */
    protected boolean rewardedReady = false;

    /**
     * Keeps showAd from launching the ad activity twice for one load; loadAd and onAdClose clear
     * it.
     */
    protected boolean showRequested = false;
    /**
     * Cleared whenever the page answers through onMessage or onEvent.
     */
    protected boolean waitingForHtml = false;

    /**
     * Interstitial config read by loadConfig; its style_id goes with every content request and
     * with the launch intent.
     */
    protected JSONObject configJson;
    /**
     * Last result object from the page; launchAdActivity reads its interstitial_lock flag to
     * decide whether Back is disabled.
     */
    protected JSONObject htmlResultJson;
    protected HtmlViewWrapper webView;

    /**
     * At most one live OM session; null between finishOMSession and the next startOMSession, which
     * refuses to create a second.
     */
    private  OMSessionAdapter omSession;

    /**
     * Items from the last content response, tried in order through currentIndex; replaced on each
     * onDataReady.
     */
    private ArrayList<ContentItem> contentItems = new ArrayList<>();;

    protected InnerHelperInterface innerListener;
    protected ContentLogicLoader contentLoader;

    private int currentIndex;
    protected String styleId;

    protected Activity activity;

    protected long lastEventTime = 0;
    protected DorlebexInterstitial.AD_TYPE adType = DorlebexInterstitial.AD_TYPE.INTERSTITIAL;
    private VIEW_STATE viewState;
    protected Lock stateLock = new ReentrantLock();
    
    /**
     * When true, the wrapper shows the ad itself as soon as it loads and holds back READY, OPENED
     * and CLOSED, and the LOAD_FAILED that a failing page result would post.
     */
    private boolean deferredShow = false;
    private PlacementEventRouter uniquePlacement;

    /**
     * Cap in seconds on the back-off wait; it is refreshed from the style config on every
     * isWaterfallBlocked call, and zero or less turns blocking off.
     */
    private int maxBlockSeconds = 30;
    /**
     * Back-off record: errorCount counts failures since the last reset, lastErrorTime is the
     * latest one in epoch seconds, and lastError is its kind. Only a READY via resetBlocking, or
     * an exception inside isWaterfallBlocked, zeroes the count.
     */
    private long lastErrorTime = 0;
    private long errorCount = 0;
    private LastError lastError;

    private enum LastError {
        LOAD_FAILED,
        NO_OFFERS
    }

    /**
     * finishOMSession locks this guard with 1000 after ending a session, and
     * prepareWebViewWithLink posts its URL load through it.
     */
    private TimerGuard omTimerGuard = new TimerGuard();

    protected ContentData contentData;

    /**
     * Hooks that launchAdActivity and the placement close callback call around the ad activity;
     * the constructor's implementation posts OPENED and CLOSED and clears widget storage.
     */
    public interface InnerHelperInterface {
        void onAdOpen();
        void onAdClose();
    }

    /**
     * Epoch time truncated to whole seconds, the unit of lastErrorTime and of the back-off
     * arithmetic.
     */
    private long nowSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    /**
     * Posts the last recorded failure 500 ms later, so the listener hears of it after loadAd has
     * returned. new Handler() binds to the calling thread's Looper, so this must run on a Looper
     * thread. A null error is reported as LOAD_FAILED.
     */
    private void reportBlockingError(final LastError lastError) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            if (lastError != null) {
                switch (lastError) {
                    case LOAD_FAILED:
                        postEvent(EventMessage.MessageType.LOAD_FAILED);
                        DorlebexDebugSettings.debug("blocking waterfall LOAD_FAILED try = " + errorCount);
                        break;
                    case NO_OFFERS:
                        postEvent(EventMessage.MessageType.NO_OFFERS);
                        DorlebexDebugSettings.debug("blocking waterfall NO_OFFERS try = " + errorCount);
                        break;
                } // switch(lastError)
            } else {
                postEvent(EventMessage.MessageType.LOAD_FAILED);
                DorlebexDebugSettings.debug("blocking waterfall LOAD_FAILED try = " + errorCount);
            }
            } // run
        }, 500);
    }
    /**
     * Decides whether loadAd must refuse: after n failures the wait is 2^n seconds, capped at
     * maxBlockSeconds and measured from the latest failure. While blocked, the last error is
     * posted again through reportBlockingError, so a refused call still gets an answer.
     */
    private synchronized boolean isWaterfallBlocked() {
        maxBlockSeconds = fetchMaxBlockSeconds();
        if (maxBlockSeconds <= 0) {
            return false; // never blocks
        }

        boolean locked = false;
        try {
            long currentTime = nowSeconds();
            if (errorCount == 0 || lastErrorTime == 0) {
                DorlebexDebugSettings.debug("not blocking waterfall");
                locked = false;
            } else {
                long timeSinceError = currentTime - lastErrorTime;
                // Example: errorCount 3 gives 8 s, and errorCount 5 gives 32, cut to 30 with the
                // default cap. With 8 s due and 5 s elapsed, 8 - 5 = 3 > 0, so the call is
                // blocked.
                long nextTime = (long) Math.pow((double) 2, (double) errorCount);
                if (nextTime > maxBlockSeconds) {
                    nextTime = (long) maxBlockSeconds;
                }
                if ((nextTime - timeSinceError) > 0) {
                    locked = true;
                    reportBlockingError(lastError);
                }
            }
        } catch (Exception e) {
            // Any exception here clears the back-off instead of leaving the wrapper blocked.
            errorCount = lastErrorTime = 0;
            DorlebexDebugSettings.debug(e.toString());
            locked = false;
        }
        return locked;
    }

    /**
     * Called on every failure path; each call doubles the next wait until the cap is reached.
     */
    private synchronized void recordError(LastError newLastError) {
        errorCount++;
        lastErrorTime = nowSeconds();
        lastError = newLastError;
    }

    /**
     * lastError is left as it is; it is only read while errorCount is non-zero.
     */
    private synchronized void resetBlocking() {
        errorCount = lastErrorTime = 0;
    }

    /**
     * Class constructor
     * 
     * @param activity
     *            the activity that creates the interstitial
     */
    public IntrstWrapper(Activity activity) {
        // Set first, so viewState is never null when loadAd checks it.
        setStateClosed();
        this.activity = activity;
        uniquePlacement = new PlacementEventRouter();
        // Runs when the placement reports the interstitial closed: it ends measurement, resets the
        // state, fires the close hook, then detaches the web view from any parent and adds it back
        // to this activity at zero size.
        uniquePlacement.setInterstitialListener(new UniqueInterstitialListener(){
            @Override
            public void onInterstitialClose() {
                finishOMSession();
                setStateClosed();
                if (innerListener != null) {
                    innerListener.onAdClose();
                }

                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }

                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);
                IntrstWrapper.this.activity.addContentView(webView, layoutParams);
            }
        });

        // Before SDK init the config cannot be read yet, so the wrapper listens on the bus and
        // onHandleEvent loads it on INIT_SDK; once initialised, the config is loaded right away.
        if (!DorlebexSDK.isInitialised() && !EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // launchAdActivity needs this lock from the first show onward.
        showLock = new ReentrantLock();

        if (DorlebexSDK.isInitialised()) {
            loadConfig();
        }

        innerListener = new InnerHelperInterface() {
            @Override
            public void onAdOpen() {
                if (!deferredShow) postEvent(EventMessage.MessageType.OPENED);
            }

            @Override
            public void onAdClose() {
                if (!deferredShow) postEvent(EventMessage.MessageType.CLOSED);
                // Close clears both flags so the next load starts fresh, and it wipes the
                // WIDGET-life cookie storage of whichever widget type was shown.
                showRequested = rewardedReady = false;

                if (adType != null && adType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                    CookieStorage.clearStorage(IntrstWrapper.this.activity, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue(), StorageLife.WIDGET);
                } else {
                    CookieStorage.clearStorage(IntrstWrapper.this.activity, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), StorageLife.WIDGET);
                }
            }
        };

        // Receives the response to loadAd's content request. Data starts a page load from the
        // first item, while a load failure or an empty offer list is recorded for back-off and
        // closes the state.
        contentLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData contentData) {
                IntrstWrapper.this.contentData = contentData;
                contentItems = new ArrayList<>();
                contentItems.addAll(contentData.getContentDataItems());
                // With no items, nothing is loaded here.
                if (contentItems.size() > 0) {
                    currentIndex = 0;
                    ContentItem item = contentItems.get(currentIndex);
                    String htmlUrl = getContentUrl(item);
                    StyleConfig config = JsonCache.getInstance().getStore();
                    // The item's own or type-specific URL comes from getContentUrl; the config's
                    // general interstitial URL is the last fallback.
                    if (htmlUrl == null && config != null) {
                        htmlUrl = config.getInterstitialHtmlUrl();
                    }
                    if (htmlUrl != null) {
                        // A web view that did not initialise counts as a load failure.
                        if (!prepareWebViewWithLink(htmlUrl)) {
                            failLoad();
                        }
                    }
                }
            }

            @Override
            public void onLoadContentFailed() {
                failLoad();
            }

            @Override
            public void onNoContentOffers() {
                recordError(LastError.NO_OFFERS);
                postEvent(EventMessage.MessageType.NO_OFFERS);
                setStateClosed();
            }
        });
    }

    /**
     * For the newer API's ads (ads.fullscreen), which name each ad by a unit id. The id stays with
     * the ad that holds this wrapper; the wrapper loads and shows the same way for every id.
     */
    public IntrstWrapper(Activity activity, String unitId) {
        this(activity);
    }

    /**
     * Shared failure path: it counts toward back-off, notifies listeners and frees the wrapper for
     * another loadAd.
     */
    private void failLoad() {
        recordError(LastError.LOAD_FAILED);
        postEvent(EventMessage.MessageType.LOAD_FAILED);
        setStateClosed();
    }

    /**
     * Defaults to 30 s when there is no activity or no cached style config; otherwise it returns
     * the config's max throttle time.
     */
    private int fetchMaxBlockSeconds() {
        int maxBlock = 30; // if unable to retrieve from config
        if (activity == null) {
            return maxBlock;
        }
        StyleConfig config = JsonCache.getInstance().getStore();
        if (config != null) {
            maxBlock = config.getMaxThrottleTime();
        }
        return maxBlock;
    }

    /**
     * Only style_id is taken from the config here. A missing config is recorded as a load failure
     * and enters back-off even though no load was requested.
     */
    private void loadConfig() {
        JSONObject config = JsonCache.getInstance().getJson(DorlebexInterstitial.TAG);
        configJson = config;
        if (config != null) {
            styleId = config.optString("style_id");

        } else {
            recordError(LastError.LOAD_FAILED);
            postEvent(EventMessage.MessageType.LOAD_FAILED);
        }
    }

    /**
     * Creates the web view on first use, or when the old one is not initialised, and wires its
     * listener only then. It then sets the widget type and queues the URL load. It returns whether
     * the view is initialised; on false nothing was loaded, and callers treat that as failure.
     */
    private synchronized boolean prepareWebViewWithLink(final String link) {
        if (webView == null || !webView.initialized) {
            createWebView();
            webView.setHtmlWebViewListener(new HtmlViewAdapter() {
                @Override
                public void onReady() {
                    finishOMSession();
                    super.onReady();
                    WidgetEventMessage msg;
                    if (adType != null && adType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                        msg = new WidgetEventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED);
                    } else {
                        msg = new WidgetEventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL);
                    }
                    setStateClosed();
                    EventBus.getDefault().post(msg);
                }

                @Override
                public void onResume() {
                    startOMSession();
                    super.onResume();
                }

                @Override
                public void onMessage(boolean success, JSONObject result) { // interstitial
                    super.onMessage(success, result);
                    htmlResultJson = result;
                    waitingForHtml = false;
                    if (success) {
                        setStateLoaded();
                        if (!deferredShow) {
                            resetBlocking();
                            postEvent(EventMessage.MessageType.READY);
                        } else {
                            showAd();
                        }
                    } else {
                        finishOMSession();
                        if (hasMoreContent()) {
                            loadNextContent();
                        } else {
                            rewardedReady = false;
                            if (!deferredShow) {
                                failLoad();
                            } else {
                                setStateClosed();
                            }
                        }
                    }

            // Re-applies the widget type from the current adType, since this listener lives as
            // long as the web view while adType can change between loads.
            if (adType != null && adType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
            } else {
                webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
            }
                }

                @Override
                public void onEvent(boolean success, JSONObject result) {
                    // rewarded response handler
                    super.onEvent(success, result);
                    // Rewarded result. Success sets rewardedReady and the loaded state.
                    htmlResultJson = result;
                    waitingForHtml = false;
                    if (success) {
                        rewardedReady = true;
                        setStateLoaded();
                        if (!deferredShow) {
                            resetBlocking();
                            postEvent(EventMessage.MessageType.READY);
                        } else {
                            showAd();
                        }
                    } else {
                        rewardedReady = false;
                        if (!deferredShow) {
                            failLoad();
                        } else {
                            setStateClosed();
                        }
                    }

            if (adType != null && adType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
            } else {
                webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
            }
                }

                @Override
                public void onClose() {
                    super.onClose();
                    postEvent(EventMessage.MessageType.REWARDED_VIDEO_STARTED);
                }

                @Override
                public void onRewardClaimed() {
                    super.onRewardClaimed();
                    postEvent(EventMessage.MessageType.REWARDED);
                }

                @Override
                public void onDismiss() {
                    super.onDismiss();
                    if (contentItems.size() > currentIndex) {
                        ContentItem item = contentItems.get(currentIndex);
                        HashMap placementKeys = contentData.getmKeysMap();

                        String jStr = item.getRawItems().toString();

                        JSONObject jPlacementKeys = new JSONObject(placementKeys);
                        String jKeysStr = jPlacementKeys.toString();
                        webView.loadContent(jKeysStr, jStr);
                    }
                    htmlLoaded = true;
                }
            });
        }
        // Runs on every call, including for an existing view, so a reused view takes the widget
        // type of the current adType.
        if (adType != null && adType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
            webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
        } else {
            webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
        }

        if (webView.initialized) {

            // A session still open here is logged as an error and ended, so the new URL never
            // loads under the old session.
            if (omSession != null) {
                DorlebexDebugSettings.errorWithTag("DorlebexInterstitial", "OMSDK implementation: safeFinishOMSession is not called before a call to prepareWebViewWithLink, ");
                finishOMSession();
            }

            DorlebexDebugSettings.info("omSessionTimerGuard.postWhenReleased");
            // The load waits on omTimerGuard, which finishOMSession locks whenever it ends a
            // session; the null check covers a view that is gone by the time the runnable runs.
            omTimerGuard.postWhenReleased(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        DorlebexDebugSettings.info("omSessionTimerGuard.complete: webView.loadHtml(url)");
                        webView.loadUrl(link);
                    } else {
                        DorlebexDebugSettings.error("omSessionTimerGuard.complete: webView == null, skipping");
                    }
                }
            });
        }
        return webView.initialized;
    }

    /**
     * Each event carries this wrapper's placement id as its data.
     */
    private void postEvent(EventMessage.MessageType type) {
        EventMessage msg = new EventMessage(type);
        msg.setData(getUniquePlacement().getPlacementId());
        EventBus.getDefault().post(msg);
    }

    /**
     * Loads the next item with the same URL fallbacks as onDataReady; the index is not
     * range-checked, so callers check hasMoreContent first.
     */
    private void loadNextContent() {
        currentIndex++;
        ContentItem item = contentItems.get(currentIndex);
        String htmlUrl = getContentUrl(item);
        StyleConfig config = JsonCache.getInstance().getStore();
        if (htmlUrl == null && config != null) {
            htmlUrl = config.getInterstitialHtmlUrl();
        }
        if (htmlUrl != null) {
            if (!prepareWebViewWithLink(htmlUrl)) {
                failLoad();
            }
        }
    }

    /**
     * Example: three items with currentIndex 1 gives 1 < 2, true; at index 2 it gives false, and
     * the load fails.
     */
    private boolean hasMoreContent() {
        return (currentIndex < contentItems.size() - 1);
    }

    /**
     * Each state check logs its result on every call.
     */
    private boolean isStateLoaded() {
        boolean ret = viewState == VIEW_STATE.LOADED;
        if (ret) {
            DorlebexDebugSettings.debugWithTag("DorlebexInterstitial", "isStateLoaded = true");
        } else DorlebexDebugSettings.debugWithTag("DorlebexInterstitial", "isStateLoaded = false");
        return ret;
    }

    private boolean isStateLoading() {
        boolean ret = viewState == VIEW_STATE.LOADING;
        if (ret) {
            DorlebexDebugSettings.debugWithTag("DorlebexInterstitial", "isStateLoading = true");
        } else DorlebexDebugSettings.debugWithTag("DorlebexInterstitial", "isStateLoading = false");
        return ret;
    }

    private boolean isStateShowing() {
        boolean ret = viewState == VIEW_STATE.SHOWING;
        if (ret) {
            DorlebexDebugSettings.debugWithTag("DorlebexInterstitial", "isStateShowing = true");
        } else DorlebexDebugSettings.debugWithTag("DorlebexInterstitial", "isStateShowing = false");
        return ret;
    }

    private void setStateClosed() {
        DorlebexDebugSettings.debugWithTag("DorlebexInterstitial", "setStateClosed");
        viewState = VIEW_STATE.CLOSED;
    }

    private void setStateShowing() {
        DorlebexDebugSettings.debugWithTag("DorlebexInterstitial", "setStateShowing");
        viewState = VIEW_STATE.SHOWING;
    }

    private void setStateLoaded() {
        DorlebexDebugSettings.debugWithTag("DorlebexInterstitial", "setStateLoaded");
        viewState = VIEW_STATE.LOADED;
    }

    private void setStateLoading() {
        DorlebexDebugSettings.debugWithTag("DorlebexInterstitial", "setStateLoading");
        viewState = VIEW_STATE.LOADING;
    }

    /**
     * Uses the item's own URL, or else a config URL keyed by the item's HTML type. A type outside
     * the five listed leaves the URL null, and a null type throws in the switch, which is caught
     * and also yields null.
     */
    private String getContentUrl(ContentItem item) {
        String url = null;
        try {
            StyleConfig config = JsonCache.getInstance().getStore();
            url = item.getHtmlUrl();
            if (url == null && config != null) {
                String key = null;

                switch (item.getHtmlType()) {
                    case JAVASCRIPT:
                        key = "javascript";
                        break;
                    case DOUBLE_CLICK:
                        key = "double_click";
                        break;
                    case MRAID:
                        key = "mraid";
                        break;
                    case VAST:
                        key = "vast";
                        break;
                    case SUPER_AWESOME:
                        key = "super_awesome";
                        break;
                }
                if (key != null)
                {
                    url = config.getInterstitialValue(key);
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return url;
    }


    /**
     * createSession may return null; then no session is held, and a later resume tries again.
     */
    private void startOMSession() {
        if (omSession != null) {
            DorlebexDebugSettings.errorWithTag("DorlebexInterstitial", "OMSDK implementation: safeStartOMSession() called twice without safeFinishOMSession(), ignoring the call");
            return;
        }

        omSession = OMServiceImpl.instance.createSession(webView.webView);
        if (omSession != null) {
            omSession.start();
        }
    }

    /**
     * Ends the session, locks the timer guard before the next page load, and clears the field so a
     * new session can start.
     */
    private void finishOMSession() {
        if (omSession != null) {
            omSession.finish();
            omTimerGuard.lock(1000);
            omSession = null;
        }
    }

    /**
     * Builds a new view for the current adType; prepareWebViewWithLink calls it before wiring the
     * listener.
     */
    protected void createWebView() {
        webView = HtmlManager.createView(activity, adType);
    }

    /**
     * Sets the ad type, standard or rewarded.
     */
    public void setAdType(DorlebexInterstitial.AD_TYPE adType) {
        this.adType = adType;
    }

    public DorlebexInterstitial.AD_TYPE getAdType() {
        return adType;
    }

    /**
     * Preloads an interstitial or rewarded ad; a READY event is posted once it is filled.
     */
    public synchronized void loadAd(DorlebexInterstitial.AD_TYPE type) {
        // Refused while an ad is showing, loading or loaded, or while back-off is in effect; in
        // the last case the previous error is posted again.
        if (isStateShowing() || isStateLoading() || isStateLoaded() || isWaterfallBlocked()) return;

        showRequested = false;
        // The requested type replaces adType and picks which widget type the content loader is
        // asked for.
        adType = type;
        if (adType == DorlebexInterstitial.AD_TYPE.INTERSTITIAL) {
            contentLoader.loadContent(activity, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), styleId, "0");
        } else {
            contentLoader.loadContent(activity, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue(), styleId, "1");
        }
        currentIndex = 0;
        setStateLoading();
    }

    /**
     * Shows only a LOADED ad, and at most once per load through showRequested; otherwise it only
     * logs.
     */
    public synchronized void showAd() {
        if (isStateLoaded()) {
            if (!showRequested) {
                showRequested = true;
                launchAdActivity();
            }
        } else {
            DorlebexDebugSettings.debugWithTag("DorlebexInterstitial",
                    "Interstitial Ad is not loaded! Please call loadAd() first.");
        }
    }

    public boolean isLoaded() {
        return isStateLoaded();
    }

    public boolean isShowing() {
        return isStateShowing();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Launches an activity to be shown
     */
    protected synchronized void launchAdActivity() {
        // The lock is always released in finally, even when the launch throws.
        if (showLock.tryLock()) {
            try {
                Intent intent = new Intent(activity, DorlebexAdActivity.class);
                intent.putExtra("styleId", styleId);
                intent.putExtra("unique_placement_id_key", uniquePlacement.getPlacementId());
                intent.putExtra("ad_type_key", adType);
                JSONObject msgContent = htmlResultJson;
                if (msgContent != null) {
                    // The page's interstitial_lock flag, default false, becomes the activity's
                    // disableBack extra.
                    intent.putExtra("disableBack", msgContent.optBoolean("interstitial_lock", false));
                }
                // SINGLE_TOP and REORDER_TO_FRONT bring an existing ad activity forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (innerListener != null) {
                    // OPENED is posted before the activity starts, so it goes out even if
                    // startActivity then throws.
                    innerListener.onAdOpen();
                }
                activity.startActivity(intent);
                setStateShowing();
            } catch (Exception exception) {
                setStateClosed();
                throw exception;
            } finally {
                showLock.unlock();
            }
        }
    }

    protected Lock showLock;

    @Subscribe
    public void onHandleEvent(EventMessage msg) {
        if (msg.getType() == EventMessage.MessageType.INIT_SDK) {
            loadConfig();
        }
    }

    /**
     * Read when results, opens and closes arrive, so a change affects any later event of the
     * current load.
     */
    public void setDeferredShow(boolean b) {
        deferredShow = b;
    }

    /** Older versions' name of setDeferredShow: a local request shows itself once loaded. */
    public void setIsLocalRequest(boolean isLocal) {
        setDeferredShow(isLocal);
    }

    public boolean getIsLocal() {
        return deferredShow;
    }

    public PlacementEventRouter getUniquePlacement() {
        return uniquePlacement;
    }

    /**
     * Releases the wrapper for good: it and its placement leave the event bus, a running OM session
     * ends, and the web view is destroyed and taken off the screen.
     */
    public void destroy() {
        EventBus.getDefault().unregister(uniquePlacement);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        finishOMSession();
        if (webView != null) {
            webView.destroyWebView();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
        }
    }
}
