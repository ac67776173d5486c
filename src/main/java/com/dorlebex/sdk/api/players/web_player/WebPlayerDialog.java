/*
 * Shows a web content item in a full-screen dialog, using either a WebPlayerView or an
 * HtmlViewWrapper depending on the WebPlayerType. onCreate restores saved state and then calls
 * initDialog. initDialog stacks the content view, the top bar, a layer for full-screen chrome and
 * a ConfigurationView into one root layout, in that order. runJavascript posts scripts on the main
 * looper to whichever web view exists. The top bar, the JS bridge, the web view redirect and the
 * HTML wrapper all close the dialog through dismissDialog. openDialog and onDetachedFromWindow
 * bracket the analytics events and a duration timer, and mainHandler holds the pending work that
 * the hide and detach hooks cancel.
 */
package com.dorlebex.sdk.api.players.web_player;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.DorlebexTopBar;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewAdapter;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.web_unit_view.ConfigurationView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class WebPlayerDialog extends BaseDialog {

    private final static String LOG_TAG = WebPlayerDialog.class.getSimpleName();

    /**
     * Bundle keys that onCreate checks to restore the item and the player type.
     */
    private final static String CONTENT_ITEM_SAVE_STATE_KEY = "CONTENT_ITEM_SAVE_STATE_KEY_WP";
    private final static String WEB_PLAYER_TYPE_SAVE_STATE_KEY = "WEB_PLAYER_TYPE_SAVE_STATE_KEY_WP";

    /**
     * Background colour given to the top bar in initTopBar.
     */
    private static final int ACCENT_COLOR = Color.parseColor("#36a7ec");
    private String widgetId = null;
    private String zoneId = null;

    private DorlebexTopBar topBar;
    private RelativeLayout rootLayout;
    private WebPlayerView playerView;
    private WebPlayerType playerType;

    //The next lines are for the android HTML view
    private HtmlViewWrapper htmlWrapper;

    private ConfigurationView configView;

    private String analyticsTitle;
    private ContentItem contentItem;
    /**
     * Every scheduled job (scripts, the redirect timeout, bridge-driven closes) goes through this
     * main-looper handler, so removeCallbacksAndMessages(null) drops all of them in one call.
     */
    private Utils.MessageHandler mainHandler = new Utils.MessageHandler(Looper.getMainLooper());

    public WebPlayerDialog(Context context, ContentItem item, String widgetId, String zoneId, WebPlayerType type, boolean showTopBar) {

        super(context, 16973841, showTopBar);

        // EXTERNAL_LINK dialogs are not cancelable, so the back key does not close them; they
        // close through dismissDialog, for example from the redirect timeout.
        if (type != null && type == WebPlayerType.EXTERNAL_LINK) {
            this.setCancelable(false);
        } else {
            this.setCancelable(true);
        }

        contentItem = item;
        playerType = type;
        this.widgetId = widgetId;
        this.zoneId = zoneId;

        setOnKeyListener(
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // For ROVIO, releasing the back key steps back in the web view's history,
                        // and returning true consumes the key. With no history, or if goBack
                        // throws, false leaves the key to the dialog's own handling.
                        if (playerType != null && playerType == WebPlayerType.ROVIO &&
                                keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP &&
                                playerView.getDorlebexWebView().canGoBack()) {
                            try {
                                playerView.getDorlebexWebView().goBack();
                                return true;
                            } catch (Exception e) {
                            }
                        }

                        return false;
                    }
                });
    }

    private void addConfigView() {
        // When the ConfigurationView reports a visibility change, the page is told the app moved
        // to the foreground or background. It is added last, so it sits above every other child of
        // rootLayout.
        configView = new ConfigurationView(getContext(), new ConfigurationView.ConfigurationViewInterface() {
            @Override
            public void onViewVisibilityChanged(boolean isVisible) {
                try {
                    if (isVisible) {
                        runJavascript("javascript:toonsWebApi.appForeground()");
                    } else {
                        runJavascript("javascript:toonsWebApi.appBackground()");
                    }
                } catch (Exception ex) {

                }
            }
        });
        rootLayout.addView(configView);
    }

    /**
     * Order matters here: rootLayout must exist before any child is added, and topBar must be
     * built before the visibility and title lines below use it. chromeLayout is added after the
     * bar and the content, so full-screen views drawn into it cover both.
     */
    private void initDialog() {

        rootLayout = new RelativeLayout(getContext());
        LayoutParams rootLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setContentView(rootLayout, rootLayoutParams);

        // HTML_PLAYBACK uses the wrapper and leaves playerView null; every other type, null
        // included, gets a WebPlayerView, which is why later steps check playerView.
        if (playerType == WebPlayerType.HTML_PLAYBACK) {
            initHtmlView();
        } else {
            initWebPlayer();
            if (playerView != null) {
                playerView.setContentItem(this.contentItem);
            }
        }

        initTopBar();

        // Empty full-size layer handed to the player's chrome client as the parent for full-screen
        // content.
        RelativeLayout chromeLayout = new RelativeLayout(getContext());
        LayoutParams chromeLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        chromeLayout.setId(Utils.nextId());
        rootLayout.addView(chromeLayout, chromeLayoutParams);

        if (playerView != null) {
            playerView.setFullScreenWebChromeClient(chromeLayout);
        }

        if (playerType != null && playerType == WebPlayerType.EXTERNAL_LINK) {
            // External links get a translucent dark backdrop and no visible top bar.
            rootLayout.setBackgroundColor(Color.parseColor("#77000000"));
            topBar.setVisibility(View.INVISIBLE);
        } else {
            rootLayout.setBackgroundColor(Color.WHITE);
        }

        // A missing title becomes an empty string rather than being passed as null.
        if (contentItem.getTitle() != null) {
            topBar.setTitle(contentItem.getTitle());
        } else {
            topBar.setTitle("");
        }

        //The next lines enable cookies, including 3rd party cookies, for the Rovio player
        if (playerType != null && playerType == WebPlayerType.ROVIO) {
            CookieManager.getInstance().setAcceptCookie(true);
            if (playerView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(playerView.getDorlebexWebView(), true);
            }
        }

        // Java precedence makes this (ROVIO) OR (no native top bar), so the bar is hidden for
        // ROVIO and for any item that does not ask for a native bar.
        if (playerType != null && playerType == WebPlayerType.ROVIO || !contentItem.isNativeTopBar()) {
            topBar.setVisibility(View.GONE);
        }

        addConfigView();

    }

    /**
     * The listener shows the loading indicator on start, hides it on resume and closes the dialog
     * when the wrapper reports ready.
     */
    private void initHtmlView() {
        //Init Html view.
        htmlWrapper = new HtmlViewWrapper(activity, false);
        htmlWrapper.setInFocusActivityContext(activity);

        //Init and add listener
        htmlWrapper.setHtmlWebViewListener(new HtmlViewAdapter() {
            @Override
            public void onStart() {
                super.onStart();
                htmlWrapper.showLoading();
            }

            @Override
            public void onResume() {
                super.onResume();
                htmlWrapper.hideLoading();
            }

            @Override
            public void onReady() {
                super.onReady();
                WebPlayerDialog.this.dismissDialog();
            }
        });

        htmlWrapper.setData(contentItem);

        //Load the content
        htmlWrapper.loadCurrentUrl();

        // Below a native top bar the wrapper is offset by the same 6.15% of the longer screen side
        // used in WebPlayerView.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Leaves room for the native bar. Example: a 1080x1920 screen gives 1920 * 0.061458333333
        // ≈ 118 px of top margin.
        if (contentItem.isNativeTopBar()) {
            Point screenSize = Utils.getRealScreenSize(getContext());
            int loadingWidth = (int) (Math.max(screenSize.x, screenSize.y) * 0.061458333333f);
            params.topMargin = loadingWidth;
        }
        rootLayout.addView(htmlWrapper, params);
    }

    private void initWebPlayer() {

        // The same JsBridge class is exposed under two JavaScript names, so a page calling
        // closeWebView on either DorlebexAndroid or Bridge reaches the same code.
        playerView = new WebPlayerView(getWindow(), activity, playerType, contentItem.isNativeTopBar());
        playerView.getDorlebexWebView().addJavascriptInterface(new JsBridge(), "DorlebexAndroid");
        playerView.getDorlebexWebView().addJavascriptInterface(new JsBridge(), "Bridge");
        // The page receives focus() or blur() whenever the web view's visibility changes.
        playerView.getDorlebexWebView().setWebViewVisibilityListener(new WebViewVisibilityListener() {
            @Override
            public void onWebViewBecameVisible(boolean becameVisible) {
                if (becameVisible) {
                    runJavascript("javascript:focus()");
                } else {
                    runJavascript("javascript:blur()");
                }
            }
        });

        //Read the allowed domains list from the item's extra data
        if (contentItem != null) {
            // Copies the item's ext "allowed_domains" JSON array into a String array. If ext or
            // the array is absent, the value stays null. A failure part-way is logged, and the
            // slots not yet filled stay null.
            String[] allowedDomains = null;
            try {
                if (contentItem.getExt() != null) {
                    JSONArray tempArray = contentItem.getExt().optJSONArray("allowed_domains");
                    if (tempArray != null) {
                        allowedDomains = new String[tempArray.length()];
                        for (int i = 0; i < tempArray.length(); i++) {
                            allowedDomains[i] = tempArray.getString(i);
                        }
                    }
                }
            } catch (Exception ex) {
                DorlebexDebugSettings.logError(LOG_TAG, "Error when trying to gnerate website's allowed domains: " + ex.getMessage());
            }

            // The item's data is passed as the URL to load, together with the domain list and the
            // item id.
            playerView.loadContent(allowedDomains, contentItem.getData(), contentItem.getId());
        }

        // A redirect that launches an external app asks the view to be removed, which closes the
        // dialog.
        playerView.setOnRemoveViewRequestListener(new WebPlayerView.IOnRemoveViewRequestListener() {

            @Override
            public void onRemoveView() {
                WebPlayerDialog.this.dismissDialog();
            }
        });
        rootLayout.addView(playerView);
    }

    private void initTopBar() {
        // The exit button closes through dismissDialog, so the closed event is posted. Lock
        // visibility is switched off.
        topBar = new DorlebexTopBar(getContext(), true, widgetId, null);
        topBar.setId(Utils.nextId());
        topBar.setTopBarBackgroundColor(ACCENT_COLOR);
        topBar.setDorlebexTopBarListener(new DorlebexTopBar.DorlebexTopBarListener() {

            @Override
            public void onExitClicked(View v) {
                WebPlayerDialog.this.dismissDialog();
            }
        });
        topBar.setLockVisible(false);
        rootLayout.addView(topBar, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    //Schedules closing the Dialog after a timeout, logging a redirect error first.
    public void scheduleRedirectTimeout() {
        // Only EXTERNAL_LINK dialogs arm the timer. Clearing the handler first means a repeated
        // call restarts the 8000 ms countdown instead of stacking timers, and it also drops any
        // queued scripts.
        if (playerType != null && playerType == WebPlayerType.EXTERNAL_LINK) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When it fires, a critical event is logged with the item and advertiser
                        // ids and the web view's last overload URL. The dialog then closes.
                        if (playerView != null && playerView.getDorlebexWebView() != null) {
                            Event logEvent = new Event();
                            if (contentItem != null) {
                                logEvent.addParameterToJsonObject("ItemID", contentItem.getId());
                                logEvent.addParameterToJsonObject("AdvertiserID", contentItem.getAdvertiserId());
                            }
                            EventManager.getInstance(getContext()).logEvent(getContext(), widgetId, zoneId, EventManager.LOG_CRITICAL_LEVEL, logEvent, "WebView Error", "Error opening google start redirect", playerView.getDorlebexWebView().getLastOverloadUrl());
                        }
                    } catch (Exception e) {

                    }
                    // Sits outside the try, so the dialog closes even if building or logging the
                    // event throws.
                    WebPlayerDialog.this.dismissDialog();
                }
            }, 8000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type is read whether or not its key is present, so a bundle without it leaves
        // playerType null.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CONTENT_ITEM_SAVE_STATE_KEY)) {
                contentItem = (ContentItem) savedInstanceState.getSerializable(CONTENT_ITEM_SAVE_STATE_KEY);
            }
            playerType = (WebPlayerType) savedInstanceState.getSerializable(WEB_PLAYER_TYPE_SAVE_STATE_KEY);
        }

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // An init failure is only logged. The dialog stays open with whatever views were built
        // before the exception.
        try {
            initDialog();
        } catch (Exception ex) {
            DorlebexDebugSettings.logError(LOG_TAG, "Error initDialog: " + ex.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public Bundle onSaveInstanceState() {
        // Stores the player type in the bundle from the base class. A null bundle is returned
        // unchanged.
        Bundle bundle = super.onSaveInstanceState();
        if (bundle != null) {
            bundle.putSerializable(WEB_PLAYER_TYPE_SAVE_STATE_KEY, playerType);
        }
        return bundle;
    }

    @Override
    public void dismissDialog() {
        // After the base dismissal, every close path that goes through here posts
        // WEB_PLAYER_DIALOG_CLOSED on the default EventBus.
        super.dismissDialog();
        EventMessage message = new EventMessage(EventMessage.MessageType.WEB_PLAYER_DIALOG_CLOSED);
        EventBus.getDefault().post(message);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // PLAYER_CLOSE is posted only for ROVIO, ONLINE_GAME, WEB_BROWSER and HTML_PLAYBACK.
        // EXTERNAL_LINK and a null type post nothing.
        if (playerType != null && (playerType == WebPlayerType.ROVIO || playerType == WebPlayerType.ONLINE_GAME || playerType == WebPlayerType.WEB_BROWSER || playerType == WebPlayerType.HTML_PLAYBACK)) {
            WidgetEventMessage message = new WidgetEventMessage(EventMessage.MessageType.PLAYER_CLOSE, WidgetType.createFromString(widgetId));
            EventBus.getDefault().post(message);
        }
    }

    @Override
    public void openDialog() {
        super.openDialog();
        // PLAYER_OPEN is posted for every type except EXTERNAL_LINK, tagged with the widget type
        // parsed from widgetId.
        if (playerType != WebPlayerType.EXTERNAL_LINK) {
            WidgetEventMessage message = new WidgetEventMessage(EventMessage.MessageType.PLAYER_OPEN, WidgetType.createFromString(widgetId));
            EventBus.getDefault().post(message);
        }

        // Sets the title that both the open and the close analytics events use. The default branch
        // leaves any earlier value in place.
        switch (playerType) {
            case EXTERNAL_LINK:
                analyticsTitle = "Web External Link";
                break;
            case ONLINE_GAME:
                analyticsTitle = "Online Games Player";
                break;
            case WEB_BROWSER:
                analyticsTitle = "Website";
                break;
            case HTML_PLAYBACK:
                analyticsTitle = "Html";
                break;
            case ROVIO:
                analyticsTitle = "Rovio";
                break;
            default:
                break;
        }

        if (playerType != WebPlayerType.EXTERNAL_LINK) {
            EventManager.getInstance(getContext()).logEvent(getContext(), widgetId, zoneId, EventManager.LOG_CRITICAL_LEVEL, "Web Player", "Open Dialog", analyticsTitle);
            // Starts duration timer 1. onDetachedFromWindow ends the same id, so each open is
            // paired with one close.
            EventManager.getInstance(getContext()).logEventWithDurationStart(widgetId, zoneId, EventManager.LOG_NORMAL_LEVEL, 1, "Web Player", "View Duration", contentItem.getTitle(), contentItem.getId());
        }
    }

    @Override
    // Called when the window has been detached from the parent
    public void onDetachedFromWindow() {
        // Cancels all pending handler work, including the redirect timeout, before tearing down
        // whichever web view exists. For non-external types it then logs the close and ends
        // duration timer 1.
        super.onDetachedFromWindow();
        mainHandler.removeCallbacksAndMessages(null);

        if (playerView != null) {
            try {
                playerView.release();
            } catch (Exception ex) {
                DorlebexDebugSettings.logWarning(LOG_TAG, "Error when trying to onDetach: " + ex.getMessage());
            }
        }

        if (htmlWrapper != null) {
            try {
                htmlWrapper.webView.stopLoading();
                htmlWrapper.webView.destroy();
            } catch (Exception ex) {
                DorlebexDebugSettings.logWarning(LOG_TAG, "Error when trying to mHtmlViewWrapper.stopAndReleaseWebView(): " + ex.getMessage());
            }
        }
        if (playerType != WebPlayerType.EXTERNAL_LINK) {
            EventManager.getInstance(getContext()).logEvent(getContext(), widgetId, zoneId, EventManager.LOG_CRITICAL_LEVEL, "Web Player", "Close Dialog", analyticsTitle);
            EventManager.getInstance(getContext()).logEventWithDurationEnd(getContext(), widgetId, zoneId, 1);
        }
    }

    @Override
    protected void onViewVisibilityChanged(int visibility) {
        super.onViewVisibilityChanged(visibility);
        // Whenever the view stops being visible, queued scripts and the redirect timeout are
        // dropped.
        if(visibility != View.VISIBLE)
        {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onWindowShownChanged(boolean shown)
    {
        super.onWindowShownChanged(shown);
        // Hiding the window cancels pending handler work in the same way.
        if(!shown)
        {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Posts to the main looper because callers such as the JS bridge and listeners may be on other
     * threads. On KitKat and later it uses evaluateJavascript; on older versions, or if that
     * throws, it uses loadUrl, which works because scripts carry the "javascript:" prefix. If both
     * views exist, both receive the script.
     */
    public void runJavascript(final String script) {

        try {
            if (playerView != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                playerView.getDorlebexWebView().evaluateJavascript(script, null);
                            } else {
                                playerView.getDorlebexWebView().loadUrl(script);
                            }
                        } catch (Exception ex) {
                            playerView.getDorlebexWebView().loadUrl(script);
                        }
                    }
                });
            }
            if (htmlWrapper != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                htmlWrapper.webView.evaluateJavascript(script, null);
                            } else {
                                htmlWrapper.webView.loadUrl(script);
                            }
                        } catch (Exception ex) {
                            htmlWrapper.webView.loadUrl(script);
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    class JsBridge {
        final WebPlayerDialog dialog = WebPlayerDialog.this;
        @JavascriptInterface
        public void onInvokeCloseClick(){
            try {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismissDialog();
                    }
                });
            } catch (Exception ex) {
                DorlebexDebugSettings.logError(LOG_TAG, "Error when trying to close web dialog: " + ex.getMessage());
            }
        }

        @JavascriptInterface
        public void closeWebView() {
            try {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismissDialog();
                    }
                });
            } catch (Exception ex) {
                DorlebexDebugSettings.logError(LOG_TAG, "Error when trying to close web dialog: " + ex.getMessage());
            }
        }
    }
}
