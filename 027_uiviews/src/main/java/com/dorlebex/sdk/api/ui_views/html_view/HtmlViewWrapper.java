/*
 * Shows an HTML page inside a full-size web view with a centered loading spinner on top, and
 * connects the page and the app in both directions. setData takes the page URL and extra
 * parameters from a content item; loadHtml appends device and SDK query parameters and loads the
 * page. Page lifecycle callbacks and page-to-app bridge calls are moved onto the main thread and
 * turned into listener callbacks, event logging, dialogs or store launches. App-to-page calls go
 * through invokeJSfunction, and mCustomFunctionsMap can replace them. setData must run before
 * loadHtml() with no argument and before the focus calls, or they do nothing.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.CookieManager;
import com.dorlebex.sdk.api.general.utils.OnSwipeTouchListener;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RelativeLayout with two children: the web view fills it and the loading spinner sits centered
 * above it. The spinner is drawn on top because it is added after the web view.
 */
public class HtmlViewWrapper extends RelativeLayout {
    /**
     * Fraction of the smaller side used for the spinner's square size. For example, a 1080x1920
     * screen gives min 1080 * 0.25 = 270 px.
     */
    private static final float LOADING_PROGRESS_DEFAULT_RATIO = 0.25f;

    // Used by JavaScript. should not be changed
    private static final String JS_FUNC_ON_FOCUS_ON_KEY = "dorlebexOnFocusOn";
    // Used by JavaScript. should not be changed

    private static final String JS_FUNC_ON_FOCUS_OFF_KEY = "dorlebexOnFocusOff";
    // Used by JavaScript. should not be changed

    private static final String JS_FUNC_ON_MAXIMIZE_KEY = "dorlebexOnMaximize";

    /**
     * Log tag for every error this class prints through SDKLogger.
     */
    private static final String TAG = HtmlViewWrapper.class.getSimpleName();

    /**
     * Message codes handled by mEventHandler. They only need to differ from each other within this
     * handler.
     */
    private static final int ON_LOAD_FINISHED = 0;
    private static final int ON_LOAD_STARTED = 1;
    private static final int ON_VIEW_READY = 2;
    private static final int ON_CLOSE = 3;

    /**
     * Created once in initView and never replaced. Many public methods use it without a null
     * check.
     */
    private HtmlFiveWebView mWebView;
    private HtmlAndroidJavaScriptInterface mHtmlAndroidWebInterface;
    /**
     * Lets only one content click be handled at a time. The click runnable clears it, and only the
     * onRestoreClick callback sets it back. Clicks that arrive in between are dropped.
     */
    private boolean mAllowClickHandling = true;
    /**
     * Set only by the three-argument constructor. It reaches the page as the full_screen query
     * parameter.
     */
    private boolean mIsFullScreen = false;
    /**
     * Set by setData. The focus calls and the incorrect-password log in shouldOverrideUrlLoading
     * read it.
     */
    private ContentItem mContentItem;
    /**
     * Holds the URL as passed to loadHtml, without the appended query parameters. CookieManager
     * also uses it to scope local parameters per page.
     */
    private String mHtmlPageUrl;
    /**
     * Receives page lifecycle and close/maximize/done callbacks. Every use checks for null, so
     * leaving it unset just skips them.
     */
    private IOnHtmlWebViewInterface mHtmlWeViewListener;
    /**
     * Maps the page function keys to full replacement call strings. It starts as an empty object
     * so lookups work before setData supplies customFunctions.
     */
    private JSONObject mCustomFunctionsMap = new JSONObject();
    private boolean mShowMaximize = false;
    /**
     * True until setData runs. After that it holds the showClose flag from the extra parameters,
     * which is false when the key is absent.
     */
    private boolean mIsShowClose = true;
    /**
     * Copied from the avoidAutoImpression extra parameter and only exposed through
     * isAvoidAutoImpression.
     */
    private boolean mIsAvoidAutoImpression = false;

    /**
     * Created in initProgressLoadingView and resized in onSizeChanged. Its animation is started
     * and stopped only through the show/hide methods.
     */
    protected LoadingProgressView mLoadingProgressView;

    /**
     * Bound to the main looper, so messages sent from web view client callbacks or bridge threads
     * reach the listener on the UI thread.
     */
    private Utils.StaticHandler mEventHandler;

    /**
     * Empty until a constructor or setWidgetType sets it. It goes into the page URL, event logs,
     * local-parameter storage and the focus call.
     */
    private String mWidgetType = "";
    private String mStyleId;

    /**
     * When set, forwardToGooglePlay hands its item to this listener instead of running the default
     * click handling.
     */
    private ItemViewPagerAdapter.ViewPagerItemClickListener mViewPagerItemClickListener;

    /**
     * Stores the full-screen flag and widget type before building the child views. The
     * one-argument constructor leaves them false and empty.
     */
    public HtmlViewWrapper(Context context, String widgetType, boolean isFullScreen) {
        super(context);
        mIsFullScreen = isFullScreen;
        mWidgetType = widgetType;
        initView();
    }

    /**
     * Builds the same child views, with full screen off and an empty widget type.
     */
    public HtmlViewWrapper(Context context) {
        super(context);
        initView();
    }

    /**
     * Affects only later URL building, logging and storage. A page that is already loaded is not
     * reloaded.
     */
    public void setWidgetType(String widgetType){
        mWidgetType = widgetType;
    }
    /**
     * contentItem must not be null. Its data becomes the page URL, but nothing loads until
     * loadHtml is called.
     */
    public void setData(ContentItem contentItem) {
        mContentItem = contentItem;
        mHtmlPageUrl = mContentItem.getData();
        setAndApplyExternalProperties(contentItem.getExtraParameters());

    }
    /**
     * A null object changes nothing. Otherwise, web view properties are applied at once, and
     * customFunctions replaces the map only when present and non-null.
     */
    private void setAndApplyExternalProperties(JSONObject jsonObject) {
        if (jsonObject != null) {

            if(jsonObject.has("webview_properties") && !jsonObject.isNull("webview_properties")) {
                JSONObject mwbViewPropertiesMap = jsonObject.optJSONObject("webview_properties");

                if (mwbViewPropertiesMap != null) {
                    mWebView.applyProperties(mwbViewPropertiesMap);
                }
            }

            if(jsonObject.has("customFunctions") && !jsonObject.isNull("customFunctions")) {
                mCustomFunctionsMap = jsonObject.optJSONObject("customFunctions");
            }
            // These three flags are reassigned on every call. A key missing from a later item
            // resets its flag to false.
            mShowMaximize = jsonObject.optBoolean("showMaximize", false);
            mIsShowClose = jsonObject.optBoolean("showClose", false);
            mIsAvoidAutoImpression = jsonObject.optBoolean("avoidAutoImpression",false);

        }
    }

    /**
     * Loads the URL stored by setData. If setData has not run, the URL is null and nothing loads.
     */
    public void loadHtml() {
        loadHtml(mHtmlPageUrl);
    }

    /**
     * Stores the bare link first, then loads a copy with query parameters added. A null link
     * stores null and loads nothing.
     */
    public void loadHtml(String link) {
        mHtmlPageUrl = link;
        if (mHtmlPageUrl != null) {


            StringBuilder stringBuilder = new StringBuilder(mHtmlPageUrl);
            // Chooses the first separator. For example, page.html becomes
            // page.html?publisher_id=…, while page.html?a=1 becomes page.html?a=1&publisher_id=….
            // Any "?" in the link counts.
            if (!mHtmlPageUrl.contains("?")) {
                stringBuilder.append("?");
            } else {
                stringBuilder.append("&");
            }

            stringBuilder.append("publisher_id=" + DorlebexSDK.getPublisherID());
            stringBuilder.append("&package_id=" + getContext().getPackageName());
            stringBuilder.append("&sdk_version=3");
            stringBuilder.append("&os_version=" + Build.VERSION.SDK_INT);
            stringBuilder.append("&os_type=" + "android");
            stringBuilder.append("&full_screen=" + mIsFullScreen);
            /* Checking the DefaultUserAgent to know which chromewebview version we are using */
            String webviewVersion = "w";
            // The default user agent is used to report the web view engine. It stays "w" when
            // there is no Chrome token.
            String useragent = Utils.getDefaultUserAgent();
            if (useragent != null && useragent.contains("Chrome")) {
                // Takes the text from the Chrome token onward, keeps the part before the first
                // space, and takes what follows its "/". A token like Chrome/<ver> therefore
                // becomes c_<ver>.
                int index = useragent.indexOf("Chrome");
                String sub = useragent.substring(index, useragent.length());
                String[] res = sub.split(" ");
                if (res != null && res.length > 0) {
                    String[] tempVal = res[0].split("/");
                    if (tempVal != null && tempVal.length > 1) {
                        webviewVersion = "c_" + tempVal[1];
                    }
                }
            }

            stringBuilder.append("&webview_version=" + webviewVersion);
            // The device identifier is derived from the package name and the publisher ID, the
            // same inputs used in the parameters above.
            stringBuilder.append("&device_hash=" + Utils.generateUniqeDeviceID(getContext().getPackageName(),
                    DorlebexSDK.getPublisherID()));
            stringBuilder.append("&widget_type=" + mWidgetType);
            /*append auth token*/
            stringBuilder.append("&auth_token=" + DorlebexSDK.getAuthToken());
            // The web view client's onPageStarted and onPageFinished fire for this load and reach
            // the listener through mEventHandler.
            mWebView.loadUrl(stringBuilder.toString());
        }
    }

    /**
     * The handler must exist before the web view client can post to it. The web view is added
     * before the spinner so the spinner is drawn above it.
     */
    private void initView() {
        initHandler();
        initWebView();
        initProgressLoadingView();
    }


    private void initHandler() {
        // Each message code maps to one listener method. Codes not listed are ignored.
        mEventHandler = new Utils.StaticHandler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case ON_LOAD_FINISHED:
                        if (mHtmlWeViewListener != null) {
                            mHtmlWeViewListener.onHtmlFinishedLoading();
                        }
                        break;
                    case ON_LOAD_STARTED:
                        if (mHtmlWeViewListener != null) {
                            mHtmlWeViewListener.onHtmlStartLoading();
                        }
                        break;
                    case ON_VIEW_READY:
                        if (mHtmlWeViewListener != null) {
                            mHtmlWeViewListener.onViewReady();
                        }
                        break;
                    // Besides notifying the listener, a close always posts an interstitial-close
                    // message on the default EventBus, whatever the widget type and even without a
                    // listener.
                    case ON_CLOSE:
                        if (mHtmlWeViewListener != null) {
                            mHtmlWeViewListener.onClose();
                        }

                        WidgetEventMessage eventMessage = new WidgetEventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL);
                        EventBus.getDefault().post(eventMessage);
                        break;
                }
            }
        };
    }

    private void initWebView() {
        // Wraps the bridge callbacks in the page-facing object and registers it before any page is
        // loaded.
        mWebView = new HtmlFiveWebView(getContext());

        mHtmlAndroidWebInterface = initJavaScriptInterface();
        // Pages reach the bridge through this global name. Renaming it breaks every page that
        // calls it.
        mWebView.addJavascriptInterface(mHtmlAndroidWebInterface, "DorlebexAndroid");

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Forwards page start through the main-thread handler instead of calling the
                // listener directly.
                mEventHandler.sendEmptyMessage(ON_LOAD_STARTED);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                mEventHandler.sendEmptyMessage(ON_LOAD_FINISHED);
            }

            // Returning true keeps the web view from navigating. Store links go through the
            // parental-lock check and open outside the web view. YouTube page links are swallowed.
            // Every other URL returns false and loads normally.
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                final boolean[] result = new boolean[1];
                if (url.contains("market://") || url.contains("play.google.com")) {

                    // The lock check may answer later through these callbacks. The store link is
                    // opened only when there is no lock or the password is correct.
                    ContentExecutionHandler.checkForParentalLock(getContext(), new ContentExecutionHandler.IOnParentalLockStatusListener() {

                        @Override
                        public void onLockActive(boolean isPasswordCorrect) {

                            if (isPasswordCorrect) {
                                openGooglePlayStore(url);
                            } else {
                                // A wrong password is only logged with the current item's ID, so
                                // setData must have supplied mContentItem.
                                EventManager.getInstance(getContext()).logEvent(getContext(), mWidgetType, mStyleId, EventManager.LOG_NORMAL_LEVEL, null, "Sponsored Content", "Incorrect Password", mContentItem.getId(), false);
                            }
                            result[0] = true;
                        }

                        @Override
                        public void onLockNotActive() {
                            openGooglePlayStore(url);
                            result[0] = true;
                        }
                    });
                    // Set here unconditionally, so a store link always returns true even if the
                    // lock callbacks have not run yet.
                    result[0] = true;

                } else if (url.startsWith("https://m.youtube") || url.startsWith("http://m.youtube") ||
                        url.startsWith("https://www.youtube") || url.startsWith("http://www.youtube")) {
                    result[0] = true;
                }
                return result[0];
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // The web view fills this layout, so it takes the layout's size.
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }


    /**
     * Opens the link with an ACTION_VIEW intent so the store app or browser handles it. Any
     * failure to start the activity is logged and swallowed.
     */
    private void openGooglePlayStore(String url) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getContext().startActivity(intent);
        } catch (Exception ex) {
            SDKLogger.printErrorLog(TAG, "Error when trying to open google play for promoted app: \n" + ex.getMessage());
        }
    }

    /**
     * Sizes the spinner from the screen at creation. onSizeChanged later resizes it from this
     * view's own size.
     */
    private void initProgressLoadingView() {

        mLoadingProgressView = new LoadingProgressView(getContext());
        Point point = Utils.getScreenSize(getContext());

        // For example, a 720x1280 screen gives (int)(720 * 0.25) = 180 px per side.
        final int size = (int) (Math.min(point.x, point.y) * LOADING_PROGRESS_DEFAULT_RATIO);

        RelativeLayout.LayoutParams prParams = new RelativeLayout.LayoutParams(size, size);
        prParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        addView(mLoadingProgressView, prParams);
    }

    /**
     * Bridge calls arrive on a web view background thread. Almost every callback here therefore
     * posts its work to the main thread through mWebView or mEventHandler before touching views,
     * dialogs or listeners.
     */
    private HtmlAndroidJavaScriptInterface initJavaScriptInterface() {
        return new HtmlAndroidJavaScriptInterface(new AndroidJSLocalInterface() {

            @Override
            public void onViewReady() {
                mEventHandler.sendEmptyMessage(ON_VIEW_READY);
            }

            @Override
            public void onImpressionServed(final String item_id, final String item_name, final String ad_id, final String view_index) {
                mWebView.post(new Runnable() {

                    @Override
                    public void run() {

                        // If the index cannot be parsed, for example "abc" or null, the error is
                        // logged and position 0 is used.
                        int positionIndexAsInteger = 0;

                        try {
                            positionIndexAsInteger = Integer.parseInt(view_index);
                        } catch (Exception ex) {
                            SDKLogger.printErrorLog(TAG, "Error when trying to parse positionIndex: " + ex.getMessage());
                        }

                        // Logs a sponsored impression under this wrapper's widget type. The page
                        // supplies the item fields.
                        EventManager.getInstance(getContext()).logSponsoredContentImpressionEvent(getContext(), mWidgetType, mStyleId, "Impression", item_name, ad_id, item_id, positionIndexAsInteger, false);
                    }
                });
            }

            @Override
            public void onInvokeContentClick(final String item_id, final String item_name, final String ad_id, final String content_type, final String content_data, final String view_index, final boolean sponsored) {

                mWebView.post(new Runnable() {

                    @Override
                    public void run() {

                        ContentItem contentItem;
                        int positionIndexAsInteger = 0;

                        // An unparseable content type is logged and falls back to 0, which then
                        // goes through ContentType.getTypeByValue.
                        int contentTypeAsInteger = 0;

                        try {
                            positionIndexAsInteger = Integer.parseInt(view_index);
                        } catch (Exception ex) {
                            SDKLogger.printErrorLog(TAG, "Error when trying to parse positionIndex: " + ex.getMessage());
                        }

                        try {
                            contentTypeAsInteger = Integer.parseInt(content_type);
                        } catch (Exception ex) {
                            SDKLogger.printErrorLog(TAG, "Error when trying to parse contentTypeAsInteger: " + ex.getMessage());
                        }

                        // Builds a fresh item from the page's strings instead of using
                        // mContentItem, so page-driven clicks can describe any item.
                        contentItem = new ContentItem();
                        contentItem.setContentType(ContentType.getTypeByValue(contentTypeAsInteger));
                        contentItem.setName(item_name);
                        contentItem.setId(item_id);
                        contentItem.setAdvertiserID(ad_id);
                        contentItem.setData(content_data);
                        contentItem.setIsPromoted(sponsored);

                        if (contentItem != null && mAllowClickHandling) {

                            // Cleared before handling starts, and these runnables all run on the
                            // main thread. A second click queued behind this one sees false and is
                            // dropped until onRestoreClick.
                            mAllowClickHandling = false;
                            ContentExecutionHandler.handleContentItemClick(getContext(), contentItem, mWidgetType, mStyleId, positionIndexAsInteger, true, false, new ContentExecutionHandler.IOnHandleClickListener() {

                                @Override
                                public void onRestoreClick() {
                                    mAllowClickHandling = true;
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onAboutClick() {
                mWebView.post(new Runnable() {

                    @Override
                    public void run() {
                        startAboutDorlebexDialog();
                    }
                });
            }

            @Override
            public void onParentalClick() {
                mWebView.post(new Runnable() {

                    @Override
                    public void run() {
                        startParentalLockDialog();
                    }
                });
            }

            @Override
            public void onCloseClick() {
                // Uses the handler so a close also triggers the interstitial-close EventBus post.
                mEventHandler.sendEmptyMessage(ON_CLOSE);
            }

            @Override
            public void onMaximize() {

                mWebView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mHtmlWeViewListener != null) {
                            mHtmlWeViewListener.onOpenMaximized();
                        }
                    }
                });
            }

            @Override
            public void onInitWebViewWithProperties(final String properties) {
                mWebView.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Malformed property JSON is ignored without logging, and the web view
                            // keeps its current properties.
                            mWebView.applyProperties(new JSONObject(properties));
                        } catch (JSONException e) {
                        }
                    }
                });
            }

            @Override
            public void onConversionServed(final String item_id, final String item_name, final String ad_id, final String view_index, final String rewardKey, final String rewardValue) {
                mWebView.post(new Runnable() {

                    @Override
                    public void run() {

                        // Each of the three numbers is parsed on its own and falls back to 0, so
                        // one bad value does not discard the others.
                        int positionIndexAsInteger = 0;
                        int rewardKeyAsInteger = 0;
                        int rewardValueAsInteger = 0;

                        try {
                            positionIndexAsInteger = Integer.parseInt(view_index);
                        } catch (Exception ex) {
                            SDKLogger.printErrorLog(TAG, "Error when trying to parse positionIndex: " + ex.getMessage());
                        }

                        try {
                            rewardKeyAsInteger = Integer.parseInt(rewardKey);
                        } catch (Exception ex) {
                            SDKLogger.printErrorLog(TAG, "Error when trying to parse rewardKey: " + ex.getMessage());
                        }

                        try {
                            rewardValueAsInteger = Integer.parseInt(rewardValue);
                        } catch (Exception ex) {
                            SDKLogger.printErrorLog(TAG, "Error when trying to parse rewardValue: " + ex.getMessage());
                        }

                        // A new, empty Event object is passed to the conversion logger.
                        Event event = new Event();

                        EventManager.getInstance(getContext()).logSponsoredConversionEvent(getContext(), mWidgetType, mStyleId, event, item_name, ad_id, item_id, positionIndexAsInteger, false, rewardKeyAsInteger, rewardValueAsInteger);
                    }
                });
            }

            @Override
            public void onStoreLocalParam(final String key, final String value, final String scope_type) {
                mWebView.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // StorageLife.valueOf throws on an unknown or null scope name. That is
                            // logged, and nothing is saved.
                            CookieManager.saveData(getContext(), mWidgetType, mHtmlPageUrl, key, value, StorageLife.valueOf(scope_type));
                        } catch (Exception ex) {
                            SDKLogger.printErrorLog(TAG, "Error when trying to store local parameter: " + ex.getMessage());
                        }
                    }
                });
            }

            @Override
            public void getLocalParam(final String function, final String key) {
                // Reads on the bridge thread before posting. Values are scoped by widget type, the
                // bare page URL and the key.
                final String value = CookieManager.loadData(getContext(), mWidgetType, mHtmlPageUrl, key);
                // Without a callback name, the value is returned to the default global function.
                // For example, key k with stored value v runs that function('k','v').
                String defaultName = "dorlebexReturnedValue";
                if (function != null) {
                    defaultName = function;
                }
                final String finalDefaultName = defaultName;
                mWebView.post(new Runnable() {

                    @Override
                    public void run() {
                        invokeJSfunction("javascript:" + finalDefaultName + "('" + key + "','" + value + "'  );");
                    }
                });
            }

            @Override
            public void getDonePlayback() {
                mWebView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mHtmlWeViewListener != null) {
                            mHtmlWeViewListener.onDonePlayBack();
                        }
                    }
                });

            }

            @Override
            public void getParentalLockStatus(final String function) {
                // The lock counts as active whenever any value is stored under the lock key,
                // whatever that value is.
                final boolean isLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null;

                mWebView.post(new Runnable() {

                    @Override
                    public void run() {
                        // The boolean reaches the page as the quoted string 'true' or 'false', not
                        // as a JS boolean.
                        invokeJSfunction("javascript:" + function + "('" + isLockActive + "'  );");
                    }
                });
            }

            @Override
            public void forwardToGooglePlay(final String advertiserID, final String appID, final String googlePlayLink, final String widgetType, final String styleID, final String itemIndex) {

                // Posts through mEventHandler, which is also on the main thread. The widget type
                // and style ID come from the page, not from this wrapper's fields.
                mEventHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        int itemIndexAsInteger = 0;
                        try {
                            itemIndexAsInteger = Integer.parseInt(itemIndex);
                        } catch (Exception ex) {
                            SDKLogger.printErrorLog(TAG, "Error when trying to parse item index: " + ex.getMessage());
                        }

                        // A promoted store item built only from page values. Its name is always
                        // empty.
                        ContentItem contentItem = new ContentItem();
                        contentItem.setId(appID);
                        contentItem.setName("");
                        contentItem.setData(googlePlayLink);
                        contentItem.setContentType(ContentType.PROMOTED_PLAY_APPLICATION);
                        contentItem.setAdvertiserID(advertiserID);
                        contentItem.setIsPromoted(true);

                        // A registered view-pager listener takes priority. Otherwise the default
                        // click handling runs with no restore callback, so it does not touch
                        // mAllowClickHandling.
                        if(mViewPagerItemClickListener != null){
                            mViewPagerItemClickListener.onClickEnd(contentItem, itemIndexAsInteger);
                        } else {
                            ContentExecutionHandler.handleContentItemClick(getContext(), contentItem, widgetType, styleID, itemIndexAsInteger, false, true, null);
                        }

                    }
                });
            }
        });
    }

    /**
     * Tells the page the current lock state, as the string 'true' or 'false'.
     */
    private void setParentalLockState(final boolean locked) {
        invokeJSfunction("javascript:dorlebexOnParentalLockStateChanged('" + locked + "');");
    }

    /**
     * Centers the dialog by passing half the screen width and height. The lock state is pushed to
     * the page right after show, after a password is entered, and on dismiss, so the page always
     * reflects the stored state.
     */
    private void startParentalLockDialog() {

        int[] popLocation = new int[2];
        popLocation[0] = (int) (ScreenUtils.getScreenSize(getContext(), true) * .5f);
        popLocation[1] = (int) (ScreenUtils.getScreenSize(getContext(), false) * .5f);
        ParentalLockDialog parentalLockDialog = new ParentalLockDialog(getContext(), false, popLocation);
        parentalLockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                updateLockIcon();
            }
        });
        parentalLockDialog.setParentLockDialogListener(new ParentalLockDialog.ParentLockDialogListener() {

            @Override
            public void onPasswordEntered(boolean isPasswordCorrect) {
                updateLockIcon();
            }
        });
        parentalLockDialog.show();

        updateLockIcon();
    }

    /**
     * Opens the about dialog centered the same way as the parental-lock dialog.
     */
    private void startAboutDorlebexDialog() {
        int[] popLocation = new int[2];
        popLocation[0] = (int) (ScreenUtils.getScreenSize(getContext(), true) * .5f);
        popLocation[1] = (int) (ScreenUtils.getScreenSize(getContext(), false) * .5f);
        AboutDorlebexDialog aboutDorlebexDialog = new AboutDorlebexDialog(getContext(), popLocation);
        aboutDorlebexDialog.openDialog();

    }

    /**
     * Reads the same stored lock key as getParentalLockStatus and pushes the result to the page.
     * Read errors are logged, and the page is left unchanged.
     */
    private void updateLockIcon() {
        try {
            final boolean isLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null;
            if (isLockActive) {
                setParentalLockState(true);
            } else {
                setParentalLockState(false);
            }
        } catch (Exception ex) {
            SDKLogger.printErrorLog(TAG, "Error when trying to load parental lock image: " + ex.getMessage());
        }
    }

    /**
     * Does nothing before setData. The ID, widget type and view index are made into string
     * literals with JSONObject.quote. The item JSON is single-quoted with its apostrophes escaped.
     * The flag is sent as 'true' or 'false'.
     */
    public void requestFocusOn(boolean isFullScreen) {

        if (mContentItem != null) {

            String JSONitemAsString = mContentItem.getJSONitem().toString();

            String func = "javascript:dorlebexOnFocusOn(" + JSONObject.quote(String.valueOf(mContentItem.getId())) + ",'" + JSONitemAsString.replace("'", "\\'") + "','" + isFullScreen + "'," + JSONObject.quote(String.valueOf(mWidgetType)) + "," + JSONObject.quote(String.valueOf(mContentItem.getRealViewIndex())) + ");";

            // A custom string replaces the whole call, so it is run as is and receives none of the
            // arguments built above.
            if (mCustomFunctionsMap != null && mCustomFunctionsMap.has(JS_FUNC_ON_FOCUS_ON_KEY)) {
                func = mCustomFunctionsMap.optString(JS_FUNC_ON_FOCUS_ON_KEY, func);
            }

            invokeJSfunction(func);
        }
    }

    /**
     * Sends only the item ID, quoted. Like focus-on, a custom string replaces the entire call, and
     * nothing is sent before setData.
     */
    public void requestFocusOff() {
        if (mContentItem != null) {
            String func = "javascript:dorlebexOnFocusOff(" + JSONObject.quote(String.valueOf(mContentItem.getId())) + ");";
            if (mCustomFunctionsMap != null && mCustomFunctionsMap.has(JS_FUNC_ON_FOCUS_OFF_KEY)) {
                func = mCustomFunctionsMap.optString(JS_FUNC_ON_FOCUS_OFF_KEY, func);
            }
            invokeJSfunction(func);
        }
    }

    /**
     * Needs no content item, and mCustomFunctionsMap starts as an empty object, so this works
     * before setData.
     */
    public void requestMaximize() {
        String func = "javascript:dorlebexOnMaximize();";
        if (mCustomFunctionsMap.has(JS_FUNC_ON_MAXIMIZE_KEY)) {
            func = mCustomFunctionsMap.optString(JS_FUNC_ON_MAXIMIZE_KEY, func);
        }

        invokeJSfunction(func);
    }

    /**
     * Calls a global pause function on the page. This has no effect if the page defines none.
     */
    public void requestPause() {
        invokeJSfunction("javascript:pause();");
    }

    /**
     * Passes the widget type to the page's widget-open function inside single quotes. A null type
     * sends nothing.
     */
    public void requestWidgetOpen(String widgetType) {

        if (widgetType != null) {
            invokeJSfunction("javascript:dorlebexOnWidgetOpen('" + widgetType + "');");

        }

    }

    /**
     * The close counterpart of requestWidgetOpen, with the same null rule.
     */
    public void requestWidgetClose(String widgetType) {
        if (widgetType != null) {
            invokeJSfunction("javascript:dorlebexOnWidgetClose('" + widgetType + "');");
        }
    }

    /**
     * Used to free the resources of the current htmlView,
     * For example in case of playing a video in the banner , clear the webview of the banner can stop playing the video
     **/
    public void clearHtmlView() {
        // Load blank page
        mWebView.loadUrl("");
        // Stop loading
        mWebView.stopLoading();
    }


    /**
     * Java-side form of the bridge calls. Its only implementation is built in
     * initJavaScriptInterface, and HtmlAndroidJavaScriptInterface forwards to it.
     */
    private interface AndroidJSLocalInterface {

        public void onViewReady();

        public void onInvokeContentClick(String item_id, String item_name, String ad_id, String content_type, String content_data, String view_index, boolean sponsored);

        public void onImpressionServed(String item_id, String item_name, String ad_id, String view_index);

        public void onAboutClick();

        public void onParentalClick();

        public void onCloseClick();

        public void onMaximize();

        public void onInitWebViewWithProperties(String properties);

        public void onConversionServed(String item_id, String item_name, String ad_id, String view_index, String rewardKey, String rewardValue);

        public void onStoreLocalParam(String key, String value, String scope_type);

        public void getLocalParam(String function, String key);

        public void getDonePlayback();

        public void getParentalLockStatus(String function);

        public void forwardToGooglePlay(String advertiserID, String appID, String googlePlayLink, String widgetType, String styleID, String itemIndex);
    }

    class HtmlAndroidJavaScriptInterface {

        /**
         * Target of every forwarded call. It is set once in the constructor.
         */
        private AndroidJSLocalInterface mScriptInterface;

        HtmlAndroidJavaScriptInterface(AndroidJSLocalInterface scriptInterface) {
            mScriptInterface = scriptInterface;
        }

        @JavascriptInterface
        public void onViewReady() {
            mScriptInterface.onViewReady();
        }

        /**
         * Any exception from the callback is swallowed, so a bad call never reaches the page. The
         * same holds for every wrapped method below. onViewReady, the about, parental, close and
         * maximize calls, and forwardToGooglePlay have no such wrapping.
         */
        @JavascriptInterface
        public void onInvokeClick(String item_id, String item_name, String ad_id, String content_type, String content_data, String view_index, boolean sponsored) {
            try {
                mScriptInterface.onInvokeContentClick(item_id, item_name, ad_id, content_type, content_data, view_index, sponsored);
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void onSendImpressionEvent(String item_id, String item_name, String ad_id, String view_index) {
            try {
                mScriptInterface.onImpressionServed(item_id, item_name, ad_id, view_index);
            } catch (Exception e) {

            }
        }

        @JavascriptInterface
        public void onInvokeAboutClick() {
            mScriptInterface.onAboutClick();
        }

        @JavascriptInterface
        public void onInvokeParentalClick() {
            mScriptInterface.onParentalClick();
        }

        @JavascriptInterface
        public void onInvokeCloseClick() {
            mScriptInterface.onCloseClick();
        }

        @JavascriptInterface
        public void onInvokeMaximize() {
            mScriptInterface.onMaximize();
        }

        @JavascriptInterface
        public void onInitWebViewWithProperties(String properties) {
            try {
                mScriptInterface.onInitWebViewWithProperties(properties);
            } catch (Exception e) {

            }
        }

        @JavascriptInterface
        public void onSendConversionEvent(String item_id, String item_name, String ad_id, String view_index, String rewardKey, String rewardValue) {
            try {
                mScriptInterface.onConversionServed(item_id, item_name, ad_id, view_index, rewardKey, rewardValue);
            } catch (Exception e) {

            }
        }

        @JavascriptInterface
        public void onStoreLocalParameter(String key, String value, String scope_type) {
            try {
                mScriptInterface.onStoreLocalParam(key, value, scope_type);
            } catch (Exception e) {

            }
        }

        @JavascriptInterface
        public void getLocalParameter(String function, String key) {
            try {
                mScriptInterface.getLocalParam(function, key);
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void onDone() {
            try {
                mScriptInterface.getDonePlayback();
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void getParentalLockStatus(String function) {
            try {
                mScriptInterface.getParentalLockStatus(function);
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void forwardToGooglePlay(String advertiserID, String appID, String googlePlayLink, String widgetType, String styleID, String itemIndex) {
            mScriptInterface.forwardToGooglePlay(advertiserID, appID, googlePlayLink, widgetType, styleID, itemIndex);
        }
    }

    /**
     * Passing null turns off listener callbacks, since every use checks for null.
     */
    public void setHtmlWebViewListener(IOnHtmlWebViewInterface htmlWeViewListener) {
        mHtmlWeViewListener = htmlWeViewListener;
    }

    /**
     * On KitKat and later, the script is evaluated with no result callback. Earlier versions load
     * it as a javascript: URL. The javascript: prefix in callers' strings parses as a harmless
     * label under evaluateJavascript. Exceptions are swallowed.
     */
    public void invokeJSfunction(String function) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript(function, null);
            } else {
                mWebView.loadUrl(function);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Replaces any touch listener on the inner web view, not on this layout.
     */
    public void setOnSwipeGestureListener(OnSwipeTouchListener onSwipeGEstureListener) {
        mWebView.setOnTouchListener(onSwipeGEstureListener);
    }

    /**
     * Gives callers direct access to the inner web view, bypassing this wrapper's bookkeeping.
     */
    public HtmlFiveWebView getInnerWebView() {
        return mWebView;
    }

    public boolean isAvoidAutoImpression() {
        return mIsAvoidAutoImpression;
    }

    public boolean isShowClose() {
        return mIsShowClose;
    }

    /**
     * Only starts the spinner animation. Nothing in this class calls it during page loads.
     */
    public void showLoadingProgressView() {

        if (mLoadingProgressView != null) {
            mLoadingProgressView.startLoadingAnimation();
        }
    }

    public void hideLoadingProgressView() {

        if (mLoadingProgressView != null) {
            mLoadingProgressView.stopLoadingAnimation();
        }
    }

    /**
     * Changes only the web view's alpha, so the spinner stays fully visible.
     */
    public void setWebViewAlpha(float alpha) {
        mWebView.setAlpha(alpha);
    }

    /**
     * Delegates release to the inner web view. Later calls here still reach that same instance.
     */
    public void stopAndReleaseWebView() {
        if (mWebView != null) {
            mWebView.stopAndReleaseWebView();
        }
    }

    public void stopLoading() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    /**
     * Resizes the spinner from this view's own size. For example, a 400x300 view gives 75 px. The
     * circle width is based on the width alone.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final int size = (int) (Math.min(w, h) * LOADING_PROGRESS_DEFAULT_RATIO);
        mLoadingProgressView.getLayoutParams().height = size;
        mLoadingProgressView.getLayoutParams().width = size;

        mLoadingProgressView.setCircleWidthRelativeToSize(w);
    }

    /**
     * Once set, pages calling forwardToGooglePlay reach this listener instead of the default click
     * handler.
     */
    public void setViewPagerItemClickListener(ItemViewPagerAdapter.ViewPagerItemClickListener viewPagerItemClickListener) {
        mViewPagerItemClickListener = viewPagerItemClickListener;
    }

    /**
     * Returns the item given to setData, or null before that.
     */
    public ContentItem getInnerContentData() {
        return mContentItem;
    }

}
