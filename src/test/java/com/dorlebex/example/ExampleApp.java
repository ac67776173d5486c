/*
 * Runs the SDK's public entry points one after another inside Robolectric activities, against an
 * AdServerStandIn started in run, and prints each step as "[step] text". Every step shares the
 * server and activity fields, collects callbacks into lists, waits on them with Await.until and
 * drives the ad page's side of each exchange through the AdPage helpers. The order in run matters:
 * initialize comes first because later steps load content and ads through the initialised SDK, and
 * initializeWithoutServer comes last, after the server has stopped.
 */
package com.dorlebex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.cleversolutions.ads.AdSize;
import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.mediation.admob.adapters.DorlebexMediationAdapter;
import com.dorlebex.sdk.api.Dorlebex;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexButtonView;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.FeedButton;
import com.dorlebex.sdk.api.FeedFamilyViewDialog;
import com.dorlebex.sdk.api.FeedView;
import com.dorlebex.sdk.api.FlexiView;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.R;
import com.dorlebex.sdk.api.SliderPanelView;
import com.dorlebex.sdk.api.SDKInitializationListener;
import com.dorlebex.sdk.api.ads.banner.BannerAdCallback;
import com.dorlebex.sdk.api.ads.fullscreen.FullScreenAd;
import com.dorlebex.sdk.api.ads.fullscreen.interstitial.InterstitialAd;
import com.dorlebex.sdk.api.ads.fullscreen.interstitial.InterstitialAdCallback;
import com.dorlebex.sdk.api.ads.fullscreen.rewarded.RewardedAd;
import com.dorlebex.sdk.api.ads.fullscreen.rewarded.RewardedAdCallback;
import com.dorlebex.sdk.api.analytics.DorlebexEventManager;
import com.dorlebex.sdk.api.analytics.LogParameters;
import com.dorlebex.sdk.api.analytics.SyncEventService;
import com.dorlebex.sdk.api.dialogs.ParentalGate;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.DorlebexError;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.database.IsEventTable;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerEventHelper;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener;
import com.dorlebex.sdk.api.interfaces.FlexiViewListener;
import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.dorlebex.sdk.api.interfaces.IOnInterstitialViewEventListener;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.platforms.DorlebexAirBridgeExtension;
import com.dorlebex.sdk.api.platforms.YoYoGmsBridge;
import com.dorlebex.sdk.api.players.FullScreenViewDialog;
import com.dorlebex.sdk.api.players.video_player.VideoJavaScriptInterface;
import com.dorlebex.sdk.api.players.video_player.VideoManager;
import com.dorlebex.sdk.api.players.video_player.ui.activities.YouTubeActivityWithoutRelated;
import com.dorlebex.sdk.api.players.video_player.ui.activities.YouTubePlayerActivity;
import com.dorlebex.sdk.api.players.video_player.ui.custom_views.PlayAndPauseButton;
import com.dorlebex.sdk.api.players.web_player.WebPlayerDialog;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.ContentPanelView;
import com.dorlebex.sdk.api.ui_views.FeedFullVeiw;
import com.dorlebex.sdk.api.ui_views.OnBoardingCloud;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;
import com.dorlebex.sdk.api.ui_views.flexi_view.FLEXI_POSITION;
import com.dorlebex.sdk.api.ui_views.html_view.AdPage;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlJavaScriptInterafce;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.sdk.api.ui_views.interstitial.DorlebexAdActivity;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.BANNER_POSITION;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;
import com.dorlebex.sdk.api.ui_views.one_item_view.OneItemView;
import com.dorlebex.sdk.api.ui_views.panel_view.FamilyPanelView;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.testing.Await;
import com.dorlebex.testing.ButtonGif;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.velvovik.adapters.DorlebexAdapter;
import com.velvovik.mediation.ContextService;
import com.velvovik.mediation.MediationAgent;
import com.velvovik.mediation.MediationBannerAgent;
import com.velvovik.mediation.MediationInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import pl.droidsonroids.gif.GifDrawable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The example app (README "Start"): an app that uses the SDK under Robolectric, against the
 * ad-server stand-in, printing what each call returned and what the server received.
 * Publisher id and token: -Dpublisher=... -Dtoken=...
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    /**
     * Started at the beginning of run and stopped in its finally block; the steps read the
     * requests it received to print what the SDK sent.
     */
    private AdServerStandIn server;
    /**
     * The default host activity, built and set up by Robolectric; steps that need a fresh screen
     * build their own.
     */
    private Activity activity;

    @Test
    public void run() throws Exception {
        server = AdServerStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            // The system properties override the publisher id and token; without them, "5" and
            // "example-token" are used.
            initialize(System.getProperty("publisher", "5"), System.getProperty("token", "example-token"));
            logEvent();
            loadWaterfall();
            showInterstitial(DorlebexInterstitial.AD_TYPE.INTERSTITIAL, 2);
            showInterstitial(DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO, 1);
            showBanner();
            clickContent();
            panel();
            mediationHosts();
            newApi();
            feed();
            installAndEventSync();
            contentPanels();
            flexi();
            familyPanel();
            moreButton();
            platformBridges();
            adobeAir();
            videoPlayers();
        } finally {
            // Stopped even when a step throws, so no server is left running.
            server.stop();
        }
        // Runs after the server has stopped, so the SDK's init request gets no answer; its wait is
        // given a longer limit.
        initializeWithoutServer();
    }

    private static void print(String step, Object line) {
        // Output format: print("init", "ok") writes "[init] ok".
        System.out.println("[" + step + "] " + line);
    }

    private void initialize(String publisherId, String token) {
        final List<String> results = new ArrayList<String>();
        // The listener is set before initialize, so the result cannot arrive unheard.
        DorlebexSDK.setSDKListener(listener(results));
        DorlebexSDK.initialize(activity, publisherId, token);
        // Waits for either onInitSuccess or onInitError; the list holds whichever came.
        Await.until("init result", () -> !results.isEmpty());
        print("init", "listener heard " + results + ", isInitialised() = " + DorlebexSDK.isInitialised());
        // The first VALIDATE_SDK request the server saw, which is the one this initialize sent.
        print("init", "server received " + server.received("/VALIDATE_SDK").get(0));
    }

    private void logEvent() {
        // No widget type or style id, so the event is logged the way an app logs its own button
        // click.
        EventManager.getInstance(activity).logEvent(activity, null, null, EventManager.LOG_CRITICAL_LEVEL, "Example", "Button Click", "play");
        // Checks the text of every SEND_EVENTS request so far and passes once any of them contains
        // the logged action.
        Await.until("event upload", () -> server.received("/SEND_EVENTS").toString().contains("Button Click"));
        for (AdServerStandIn.Received request : server.received("/SEND_EVENTS")) {
            String events = request.params.get("events");
            // Only the part from the "Entries" key onwards is printed, dropping what comes before
            // it in each upload.
            print("events", "server received " + events.substring(events.indexOf("\"Entries\"")));
        }
    }

    private void loadWaterfall() {
        final List<ContentData> loaded = new ArrayList<ContentData>();
        // Only onDataReady adds to the list; the other two callbacks just print, so the wait below
        // is met only by delivered data.
        new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData contentData) {
                loaded.add(contentData);
            }

            @Override
            public void onNoContentOffers() {
                print("waterfall", "no offers");
            }

            @Override
            public void onLoadContentFailed() {
                print("waterfall", "load failed");
            }
        }).loadContent(activity, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), "11", "0");
        Await.until("waterfall", () -> !loaded.isEmpty());
        // Only the first delivered ContentData is printed, one line per item: id, type, quoted
        // title and HTML URL.
        for (ContentItem item : loaded.get(0).getContentDataItems()) {
            print("waterfall", item.getId() + " " + item.getType() + " \"" + item.getTitle() + "\" " + item.getHtmlUrl());
        }
    }

    private void showInterstitial(DorlebexInterstitial.AD_TYPE type, int times) {
        // The lower-cased enum name labels each printed line, for example "interstitial" or
        // "rewarded_video".
        final String step = type.name().toLowerCase();
        DorlebexInterstitial ad = new DorlebexInterstitial(activity, type);
        ad.setEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
            @Override public void onLoadFailed() { print(step, "onLoadFailed"); }
            @Override public void onNoOffers() { print(step, "onNoOffers"); }
            @Override public void onReady() { print(step, "onReady"); }
            @Override public void onOpened() { print(step, "onOpened"); }
            @Override public void onClosed() { print(step, "onClosed"); }
        });
        // Set for both types, but the page reports reward events only in the rewarded branch
        // below.
        ad.setRewardedEventListener(new BaseInterstitial.IOnInterstitialRewardedEventListener() {
            @Override public void onRewardReceived() { print(step, "onRewardReceived"); }
            @Override public void onRewardedStarted() { print(step, "onRewardedStarted"); }
        });
        // Each round repeats the whole load, show and close cycle on the same DorlebexInterstitial
        // object.
        for (int i = 0; i < times; i++) {
            // AdPage.load is given the call that creates the ad's web view and returns the page
            // interface that the following lines drive.
            HtmlJavaScriptInterafce page = AdPage.load(type, ad::createWebView);
            // The page's part, in order: view ready, then an ad ready; after that, the SDK's
            // isReady is awaited.
            page.onViewReady();
            page.notifyIsVastAdReady(true, "{}");
            Await.until("ready", ad::isReady);
            print(step, "isReady() = " + ad.isReady() + ", showing");
            ad.show();
            // Robolectric only records the intent that show started; it is taken from the
            // activity's shadow, and the ad activity is built from it by hand.
            Activity adActivity = Robolectric.buildActivity(DorlebexAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            print(step, "shown in " + adActivity.getClass().getSimpleName());
            // Only a rewarded ad gets the video-started and rewarded calls before closing.
            if (type == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                page.onRewardedVideoStarted();
                page.onRewarded();
            }
            page.onInvokeCloseClick();
            // The close from the page is expected to finish the ad activity; the round waits for
            // that before checking readiness.
            Await.until("close", adActivity::isFinishing);
            // The round ends once the ad is no longer ready, so the next round starts from an
            // unloaded ad.
            Await.until("onClosed", () -> !ad.isReady());
            // Prints the OMID log lines written during this round, then resets the log so the next
            // round shows only its own.
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("OMID")) {
                print(step, "OMID " + log.msg);
            }
            ShadowLog.reset();
        }
    }

    private void showBanner() throws Exception {
        DorlebexBannerView banner = DorlebexSDK.getDorlebexBanner(activity);
        // The banner view spans the whole content area; printBannerPlace measures its first child
        // against it.
        activity.addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        banner.setBannerPosition(BANNER_POSITION.TOP);
        final List<String> heard = new ArrayList<String>();
        // Each callback is recorded by name, in order, and the list is printed after the close.
        banner.setDorlebexBannerListener(new DorlebexBannerListener() {
            @Override public void onBannerViewAdded() { heard.add("onBannerViewAdded"); }
            @Override public void onBannerReady() { heard.add("onBannerReady"); }
            @Override public void onBannerError(String errorMsg) { heard.add("onBannerError(" + errorMsg + ")"); }
            @Override public void onBannerNoOffers() { heard.add("onBannerNoOffers"); }
            @Override public void onBannerClose() { heard.add("onBannerClose"); }
        });
        // The banner page is fetched from the server, and the returned wrapper is what plays the
        // page's part below.
        HtmlViewWrapper page = AdPage.bannerPage(banner);
        print("banner", "page loaded from the stand-in: " + server.received("/pages/banner.html"));
        // Handshake order: page ready, loadBanner, AdPage.answerCheck, a wait until the page was
        // asked with "loadBanner(", then a successful load report.
        page.onViewReady();
        banner.loadBanner();
        AdPage.answerCheck(page);
        AdPage.awaitCall(page, "loadBanner(");
        page.invokeJavaBannerLoad(true, "");
        Await.until("banner ready", () -> heard.contains("onBannerReady"));
        // Showing follows the same pattern: the page is asked with "showBanner()", answers with
        // success, and isShowing becomes true.
        banner.showBanner();
        AdPage.awaitCall(page, "showBanner()");
        page.invokeJavaBannerShow(true, "");
        Await.until("banner shown", banner::isShowing);
        printBannerPlace("banner", banner, "TOP");
        // Moved while showing, so the second print shows the same container at its new place.
        banner.setBannerPosition(BANNER_POSITION.BOTTOM_RIGHT);
        printBannerPlace("banner", banner, "BOTTOM_RIGHT");
        // A close from the page should reach onBannerClose; the print then shows isShowing and how
        // many child views remain.
        page.onInvokeCloseClick();
        Await.until("banner close", () -> heard.contains("onBannerClose"));
        print("banner", "listener heard " + heard + "; after close isShowing() = " + banner.isShowing() + ", views on screen = " + banner.getChildCount());
        banner.destroy();
    }

    private void printBannerPlace(String step, ViewGroup banner, String position) {
        // The condition is already true; the call only pauses before the measured layout is read.
        Await.until("layout", () -> true);
        // The banner's first child is the container whose size and position are printed against
        // the banner's own size.
        View container = banner.getChildAt(0);
        print(step, "shown at " + position + ": " + container.getWidth() + "x" + container.getHeight()
                + " at (" + container.getLeft() + "," + container.getTop() + ") in a " + banner.getWidth() + "x" + banner.getHeight() + " screen");
    }

    private void clickContent() {
        // The feed widget's items for style id "13".
        List<ContentItem> items = feedItems();
        for (int i = 0; i < items.size(); i++) {
            // With the lock off, every item is clicked once, each click spaced by click().
            click(items.get(i), i);
        }
        // With the lock on, the first item is clicked again, and the gate is answered wrongly,
        // then rightly; each print shows what was started after that answer.
        ParentalLockDialog.setParentalLockActive(activity, true);
        print("click", "parental lock on; clicking " + items.get(0).getTitle());
        click(items.get(0), 0);
        ParentalGate.answer(false);
        print("click", "wrong answer: started " + shadowOf(activity).getNextStartedActivity() + ", lock dialog still shown " + ParentalGate.isShown());
        ParentalGate.answer(true);
        print("click", "right answer: started " + shadowOf(activity).getNextStartedActivity() + ", lock dialog shown " + ParentalGate.isShown());
        // Turned off again so the clicks in later steps are not held at the gate.
        ParentalLockDialog.setParentalLockActive(activity, false);
    }

    private List<ContentItem> feedItems() {
        return items(WidgetType.WIDGET_TYPE_FEED, "13");
    }

    /** The content items of that widget's waterfall from the stand-in. */
    private List<ContentItem> items(WidgetType widget, String styleId) {
        // Filled only from onDataReady; the wait below ends once the first data set has arrived.
        final List<ContentItem> items = new ArrayList<ContentItem>();
        new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override public void onDataReady(ContentData contentData) { items.addAll(contentData.getContentDataItems()); }
            @Override public void onNoContentOffers() { }
            @Override public void onLoadContentFailed() { }
        }).loadContent(activity, widget.getStringValue(), styleId, "0");
        Await.until(widget + " items", () -> !items.isEmpty());
        return items;
    }

    private void click(ContentItem item, int position) {
        final long lastClick = System.currentTimeMillis();
        // Waits until more than 1800 ms have passed since this call began, so consecutive clicks
        // here are spaced apart; other steps instead reset ContentExecutionHandler.lastClickTime
        // to 0.
        Await.until("click interval", () -> System.currentTimeMillis() - lastClick > 1800);
        // Handled as a feed click with style "13" at the item's position.
        ContentExecutionHandler.handleClick(activity, item, WidgetType.WIDGET_TYPE_FEED.getStringValue(), "13", position, false, null);
        // Another always-true pause before the click's outcome is read.
        Await.until("click", () -> true);
        // Outcomes are checked in order: a started activity, then a showing web player dialog,
        // then the parental gate; the first that holds is printed.
        Intent started = shadowOf(activity).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String what = "nothing opened yet";
        if (started != null) {
            what = "started " + started.getAction() + " " + started.getDataString();
        } else if (dialog instanceof WebPlayerDialog && dialog.isShowing()) {
            // The player's last loaded URL is read from the first WebView in its window; the
            // dialog is then closed through its own dismissDialog.
            what = "web player opened on " + shadowOf(findWebView(dialog.getWindow().getDecorView())).getLastLoadedUrl();
            ((WebPlayerDialog) dialog).dismissDialog();
            what += ", closed again: " + !dialog.isShowing();
        } else if (ParentalGate.isShown()) {
            what = "parental lock dialog shown first";
        }
        print("click", item.getType() + " \"" + item.getTitle() + "\": " + what);
    }

    /**
     * Depth-first search that returns the first WebView it meets, or null when the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void panel() {
        final List<String> heard = new ArrayList<String>();
        // Configured for the bottom with its handle at the start, coloured, and given both
        // listeners before it is attached.
        PanelView panel = new PanelView(activity);
        panel.setPanelConfiguration(PANEL_TYPE.BOTTOM, HANDLE_POSITION.START);
        panel.setPanelColor(Color.parseColor("#fff3e0"));
        panel.setOnPanelViewEventListener(new IOnPanelViewEventListener() {
            @Override public void onPanelViewExpanded() { heard.add("onPanelViewExpanded"); }
            @Override public void onPanelViewCollapsed() { heard.add("onPanelViewCollapsed"); }
            @Override public void onPanelReady() { heard.add("onPanelReady"); }
        });
        panel.setDorlebexPlayerListener(new DorlebexPlayerListener() {
            @Override public void onPlayerOpen() { heard.add("onPlayerOpen"); }
            @Override public void onPlayerClose() { heard.add("onPlayerClose"); }
        });
        // Attached full screen; the idle that follows lets its layout and first close run before
        // expandPanelView is called.
        activity.addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle();
        panel.expandPanelView();
        // The item list is reached through private fields of the panel's slider, and the wait
        // below holds until its adapter has items.
        RecyclerView items = ReflectionHelpers.getField(ReflectionHelpers.getField(panel, "mPanelSliderView"), "mCustomRecyclerView");
        Await.until("panel items", () -> items.getAdapter().getItemCount() > 0);
        idle(); // the items slide in, then take clicks
        List<String> shown = new ArrayList<String>();
        // Only laid-out cards are children, so this lists what is on screen, not every item.
        for (int i = 0; i < items.getChildCount(); i++) {
            shown.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        List<AdServerStandIn.Received> loads = server.received("/LOAD_WATERFALL");
        // The last LOAD_WATERFALL request is the one this panel made; its widget_type parameter is
        // printed.
        print("panel", "expanded = " + panel.getIsPanelViewExpanded() + ", " + items.getAdapter().getItemCount() + " items from the stand-in (widget_type "
                + loads.get(loads.size() - 1).params.get("widget_type") + "), on screen " + shown);
        // Scrolling first gives position 2 a laid-out holder; findViewHolderForAdapterPosition
        // returns null for positions that are not laid out.
        items.scrollToPosition(2);
        idle();
        View item = items.findViewHolderForAdapterPosition(2).itemView; // a web game
        ContentExecutionHandler.lastClickTime = 0; // the clicks above were moments ago in real time
        item.performClick();
        idle();
        // The latest dialog is taken as the player the click opened, and it is dismissed before
        // the next click.
        Dialog player = ShadowDialog.getLatestDialog();
        print("panel", "clicked \"" + ((TextView) item).getText() + "\": " + player.getClass().getSimpleName() + " showing = " + player.isShowing());
        player.dismiss();
        ((View) ReflectionHelpers.getField(panel, "mParentalLockButton")).performClick();
        idle();
        // The latest dialog is taken as the one the parental lock button opened.
        Dialog lock = ShadowDialog.getLatestDialog();
        print("panel", "parental lock button: " + lock.getClass().getSimpleName() + " showing = " + lock.isShowing());
        lock.dismiss();
        // Collapsed last, so the printed list shows every panel callback in order.
        panel.collapsePanelView();
        idle();
        print("panel", "collapsed, expanded = " + panel.getIsPanelViewExpanded() + "; listeners heard " + heard);
    }

    /** The hosts' part: AdMob creates its adapter; the com.velvovik platform its adapter and agents. */
    private void mediationHosts() throws Exception {
        DorlebexMediationAdapter admob = new DorlebexMediationAdapter();
        // Passes a callback that prints success, and an empty configuration list.
        admob.initialize(activity, () -> print("admob", "onInitializationSucceeded"), new ArrayList<MediationConfiguration>());
        print("admob", "getVersionInfo() = " + version(admob.getVersionInfo()) + ", getSDKVersionInfo() = " + version(admob.getSDKVersionInfo()));

        ContextService context = new ContextService(activity.getApplicationContext(), activity);
        // Four AppID and token pairs are checked in turn: an empty id, a non-numeric id, a
        // 49-character token and a valid pair; each is printed with getVerifyError.
        String[][] settings = {{"", "example-token"}, {"five", "example-token"}, {"5", "x".repeat(49)}, {"5", "example-token"}};
        DorlebexAdapter adapter = null;
        for (String[] appIdAndToken : settings) {
            // A new adapter for each pair, so no pair's result carries into the next; the last
            // one, built with the valid pair, is kept as host.
            adapter = new DorlebexAdapter();
            adapter.contextService = context;
            adapter.prepareSettings(new MediationInfo(new JSONObject().put("AppID", appIdAndToken[0]).put("Token", appIdAndToken[1])));
            print("velvovik", "AppID \"" + appIdAndToken[0] + "\", Token of " + appIdAndToken[1].length() + " chars: getVerifyError() = " + adapter.getVerifyError());
        }
        final DorlebexAdapter host = adapter;
        // Read before initMain, so the print shows whether earlier steps had already initialised
        // the SDK.
        boolean initialised = DorlebexSDK.isInitialised();
        host.initMain();
        Await.until("velvovik init", () -> host.getInitResult() != null);
        print("velvovik", "initMain() with the SDK initialised = " + initialised + ": onInitialized(" + host.getInitResult() + ")");
        MediationInfo info = new MediationInfo(new JSONObject());
        // A banner agent for AdSize.BANNER; its view is cast to DorlebexBannerView so its page can
        // be driven as in showBanner.
        MediationBannerAgent banner = host.initBanner(info, AdSize.BANNER);
        banner.contextService = context;
        banner.requestAd();
        HtmlViewWrapper page = AdPage.bannerPage((DorlebexBannerView) banner.getView());
        page.onViewReady();
        AdPage.answerCheck(page);
        AdPage.awaitCall(page, "loadBanner(");
        page.invokeJavaBannerLoad(true, "");
        // Waits until the agent has recorded at least one event, then prints them all.
        Await.until("velvovik banner", () -> !banner.getEvents().isEmpty());
        print("velvovik", "banner agent for 320x50 (" + banner.getView().getClass().getSimpleName() + "): " + banner.getEvents());
        showAgent("interstitial", host.initInterstitial(info), DorlebexInterstitial.AD_TYPE.INTERSTITIAL, context);
        showAgent("rewarded", host.initRewarded(info), DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO, context);
    }

    /**
     * The same page sequence as showInterstitial, run through a mediation agent: requestAd is the
     * call that creates the page, isAdCached is awaited, and showAd starts the ad activity.
     */
    private void showAgent(String name, MediationAgent agent, DorlebexInterstitial.AD_TYPE type, ContextService context) {
        agent.contextService = context;
        HtmlJavaScriptInterafce page = AdPage.load(type, agent::requestAd);
        page.onViewReady();
        page.notifyIsVastAdReady(true, "{}");
        Await.until(name + " loaded", agent::isAdCached);
        agent.showAd(activity);
        Activity adActivity = Robolectric.buildActivity(DorlebexAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        if (type == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
            page.onRewardedVideoStarted();
            page.onRewarded();
        }
        page.onInvokeCloseClick();
        // The agent's events must include "closed" before the print.
        Await.until(name + " closed", () -> agent.getEvents().contains("closed"));
        print("velvovik", name + " agent, shown in " + adActivity.getClass().getSimpleName() + ": " + agent.getEvents());
    }

    private static String version(VersionInfo version) {
        // Formats the version as major.minor.micro, for example 1.2.3.
        return version.getMajorVersion() + "." + version.getMinorVersion() + "." + version.getMicroVersion();
    }

    private void feed() {
        final List<String> buttonHeard = new ArrayList<String>();
        final List<String> feedHeard = new ArrayList<String>();
        // A new screen: its FeedButton waits for the SDK, which the screen initialises (as apps do in onCreate).
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Built before the SDK is initialised on this screen; the wait below shows it becoming
        // visible once initialize completes.
        FeedButton button = new FeedButton(screen);
        screen.addContentView(button, button.getLayoutParams());
        button.getFeedView().setOnFeedViewEventListener(feedListener(buttonHeard));
        FeedView feed = new FeedView.Builder(screen).build();
        feed.setOnFeedViewEventListener(feedListener(feedHeard));
        // Prints the button's visibility before init, then initialises the SDK with this screen.
        print("feed", "FeedButton added, shown = " + (button.getVisibility() == View.VISIBLE) + "; initializing the SDK on this screen");
        DorlebexSDK.initialize(screen, System.getProperty("publisher", "5"), System.getProperty("token", "example-token"));
        Await.until("feed button", () -> button.getVisibility() == View.VISIBLE);
        List<String> assets = new ArrayList<String>();
        // Collects the distinct /assets/feed_ paths among all requests, so an image fetched twice
        // counts once.
        for (AdServerStandIn.Received request : server.received()) {
            if (request.path.startsWith("/assets/feed_") && !assets.contains(request.path)) {
                assets.add(request.path);
            }
        }
        print("feed", "button shown = true, " + button.getWidth() + "x" + button.getHeight() + "; the feed style's " + assets.size() + " images came from the stand-in");

        button.performClick();
        // Waits for the feed dialog and its adapter.
        FeedFamilyViewDialog dialog = shownFeed();
        List<AdServerStandIn.Received> loads = server.received("/LOAD_WATERFALL");
        print("feed", "opened from the button: " + feedItems(dialog).getCount() + " items from the stand-in (widget_type "
                + loads.get(loads.size() - 1).params.get("widget_type") + "), showing \"" + shownTitle(dialog) + "\"");
        ((View) ReflectionHelpers.getField(dialog, "mNextButton")).performClick();
        idle();
        print("feed", "next page: showing \"" + shownTitle(dialog) + "\"");
        ViewPager pager = ReflectionHelpers.getField(dialog, "mViewPager");
        ContentExecutionHandler.lastClickTime = 0;
        // The pager's current item can exceed the item count, and pages are tagged by the
        // remainder: current item 7 with 5 items finds the view tagged 2.
        pager.findViewWithTag(pager.getCurrentItem() % feedItems(dialog).getCount()).performClick();
        idle();
        Intent started = shadowOf(screen).getNextStartedActivity();
        print("feed", "clicked it: started " + started.getAction() + " " + started.getDataString());
        ((View) ReflectionHelpers.getField(dialog, "mExitButton")).performClick();
        idle();
        print("feed", "exit button: feed showing = " + dialog.isShowing() + "; the button's FeedView heard " + buttonHeard);

        // The FeedView from the Builder is opened directly and then dismissed, and its own
        // listener's events are printed.
        feed.showView();
        dialog = shownFeed();
        print("feed", "opened from showView(): showing \"" + shownTitle(dialog) + "\"");
        feed.dismissView();
        idle();
        print("feed", "dismissView(): feed showing = " + dialog.isShowing() + "; the FeedView heard " + feedHeard);
    }

    /** A SliderPanelView from a layout, opened by its handle; a ContentPanelView with its items; the onboarding cloud. */
    private void contentPanels() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflated from the example layout; the idle that follows lets it measure before sizes are
        // read from its private fields.
        SliderPanelView slider = (SliderPanelView) LayoutInflater.from(screen).inflate(R.layout.slider_panel_example, null);
        screen.setContentView(slider);
        idle();
        ViewGroup handleView = ReflectionHelpers.getField(slider, "mHandleView");
        TextView handle = (TextView) handleView.getChildAt(0);
        print("slider", "inflated from layout slider_panel_example: panel " + ((View) ReflectionHelpers.getField(slider, "mContentView")).getHeight()
                + " px high, handle \"" + handle.getText() + "\" at x " + handleView.getLeft() + ".." + handleView.getRight() + " of " + slider.getWidth());
        // The handle's text view is tapped; the items are then read from the horizontal strip's
        // private list.
        handle.performClick();
        Object strip = ReflectionHelpers.getField(slider, "mContentHorizontalPanelView");
        ArrayList<ContentItem> items = ReflectionHelpers.getField(strip, "items");
        Await.until("slider items", () -> !items.isEmpty());
        idle();
        List<String> titles = new ArrayList<String>();
        for (ContentItem item : items) {
            titles.add(item.getTitle());
        }
        List<AdServerStandIn.Received> loads = server.received("/LOAD_WATERFALL");
        print("slider", "handle tapped: expanded = " + ReflectionHelpers.getField(slider, "mPanelShown") + ", " + items.size() + " items from the stand-in (widget_type "
                + loads.get(loads.size() - 1).params.get("widget_type") + "): " + titles);

        // The STAGGERED layout, fed directly with the slider's items rather than loading its own.
        ContentPanelView panel = new ContentPanelView(screen, ContentPanelView.LayoutViewType.STAGGERED);
        screen.setContentView(panel);
        // A new list is passed, so the panel does not share the slider's list.
        panel.addDatandRefreshView(new ArrayList<ContentItem>(items));
        idle();
        RecyclerView grid = ReflectionHelpers.getField(panel, "mRecyclerView");
        // The column count comes from the SDK's creative tools data for this screen.
        print("content panel", grid.getAdapter().getItemCount() + " items in " + DorlebexSDK.getCreativeToolsData().getNumberOfColumns(screen)
                + " columns, " + grid.getChildCount() + " cards on screen");

        final List<String> heard = new ArrayList<String>();
        OnBoardingCloud cloud = new OnBoardingCloud(screen);
        screen.addContentView(cloud, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The lambda records "onFinished" when the cloud's animation reports that it is done.
        cloud.animateView(() -> heard.add("onFinished"));
        idle();
        View cloudView = cloud.findViewById(R.id.AnimationView);
        print("onboarding", "cloud dropped in: shown = " + (cloudView.getVisibility() == View.VISIBLE) + " at y " + cloudView.getTop());
        // Two more idles, four seconds of looper time, before the cloud's visibility is read
        // again.
        idle();
        idle();
        print("onboarding", "then popped out: shown = " + (cloudView.getVisibility() == View.VISIBLE) + "; heard " + heard);
    }

    /**
     * The "more" button (018 DorlebexButtonView) on a FragmentActivity: its click opens InterstitialView, which shows
     * the feed screen (FeedVeiwFragmentDialog) with the stand-in's items; the screen's placeholders as they show.
     */
    private void moreButton() throws Exception {
        final List<String> heard = new ArrayList<String>();
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Runs before the button is created, so the animation is already in the file cache when
        // the button loads it.
        ButtonGif.cache(screen);
        DorlebexButtonView button = new DorlebexButtonView(screen);
        screen.setContentView(button);
        button.getInterstitialView().setOnInterstitialViewEventListener(new IOnInterstitialViewEventListener() {
            @Override public void onReadyToShow() { heard.add("onReadyToShow"); }
            @Override public void onDismissView() { heard.add("onDismissView"); }
        });
        ImageView gif = (ImageView) button.getChildAt(0);
        // Waits until the button's first child holds a GifDrawable, so the print sees the decoded
        // animation.
        Await.until("button gif", () -> gif.getDrawable() instanceof GifDrawable);
        print("more button", "DorlebexButtonView " + gif.getWidth() + "x" + gif.getHeight() + " px, its animation decoded from the file cache: "
                + looks(gif.getDrawable()) + ", playing = " + ((GifDrawable) gif.getDrawable()).isPlaying() + "; the " + looks(screen.getResources().getDrawable(R.drawable.more_btn_logo)) + " behind it cleared = " + (gif.getBackground() == null));

        button.performClick();
        // The click opens the feed screen as a DialogFragment, found by the tag
        // "FeedVeiwFragmentDialog".
        Await.until("feed screen", () -> screen.getSupportFragmentManager().findFragmentByTag("FeedVeiwFragmentDialog") != null);
        Dialog dialog = ((android.support.v4.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("FeedVeiwFragmentDialog")).getDialog();
        // Two idles let the fragment's dialog lay out and its items arrive before they are
        // counted.
        idle();
        idle();
        List<AdServerStandIn.Received> loads = server.received("/LOAD_WATERFALL");
        // The grid is the first RecyclerView found in the dialog's window.
        RecyclerView grid = (RecyclerView) findView(dialog.getWindow().getDecorView(), RecyclerView.class);
        print("more button", "clicked: the listener heard " + heard + "; FeedVeiwFragmentDialog shows " + grid.getAdapter().getItemCount()
                + " items from the stand-in (widget_type " + loads.get(loads.size() - 1).params.get("widget_type") + ")");
        TextView title = dialog.findViewById(R.id.TopBarTitleTextView);
        View bar = dialog.findViewById(R.id.MainBackground);
        print("feed screen", "top bar " + bar.getWidth() + "x" + bar.getHeight() + " px, " + looks(bar.getBackground()) + ": title \"" + title.getText()
                + "\", lock " + looks(((ImageView) dialog.findViewById(R.id.LockCloudButton)).getDrawable())
                + ", exit " + looks(((ImageView) dialog.findViewById(R.id.ExitCloudButton)).getDrawable()));
        print("feed screen", "grid: " + grid.getChildCount() + " cards on screen over the background " + looks(((ViewGroup) findView(dialog.getWindow().getDecorView(), FeedFullVeiw.class)).getChildAt(0).getBackground()));
        View bottom = dialog.findViewById(R.id.BottomBarBackground);
        ImageView logo = dialog.findViewById(R.id.DorlebexLogoImageView);
        View about = dialog.findViewById(R.id.AboutDorlebexContainer);
        print("feed screen", "bottom bar " + bottom.getWidth() + "x" + bottom.getHeight() + " px, " + looks(((ImageView) bottom).getDrawable()) + ", logo "
                + looks(logo.getDrawable()) + " shown " + logo.getWidth() + "x" + logo.getHeight() + " px; about page shown = " + (about.getVisibility() == View.VISIBLE));
        // Tapping the logo shows the about page; the print reads its size, its background and the
        // WebView's last loaded URL.
        logo.performClick();
        idle();
        WebView page = dialog.findViewById(R.id.AboutDorlebexWebView);
        print("feed screen", "logo tapped: about page shown = " + (about.getVisibility() == View.VISIBLE) + ", " + about.getWidth() + "x" + about.getHeight()
                + " px in a " + looks(about.getBackground()) + " with a close button " + looks(((ImageView) dialog.findViewById(R.id.ExitAboutDorlebexButtonImageView)).getDrawable())
                + ", its page " + shadowOf(page).getLastLoadedUrl());
        // A back key press on the dialog; the print after it shows which of the about page and the
        // feed are still shown.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        print("feed screen", "back: about page shown = " + (about.getVisibility() == View.VISIBLE) + ", feed showing = " + dialog.isShowing());
        // The top bar's exit button; the print then shows whether the feed is still showing and
        // what the listener heard.
        dialog.findViewById(R.id.ExitCloudButton).performClick();
        idle();
        print("more button", "the top bar's exit: feed showing = " + dialog.isShowing() + "; the listener heard " + heard);
    }

    /**
     * The video players: both YouTube activities started with a video id (the stand-in player gets it) and their
     * controls, and FullScreenViewDialog opened on the stand-in's video item, the player page's part done through
     * its JS bridge (VideoJavaScriptInterface), with the player listener's callbacks.
     */
    private void videoPlayers() {
        // Both extras describe the video: its id and a display name.
        Intent intent = new Intent(activity, YouTubePlayerActivity.class).putExtra("INTENT_EXTRA_VIDEO_ID", "pandaVideo1").putExtra("INTENT_EXTRA_VIDEO_NAME", "Panda swipes the bamboo");
        // The activity is built directly from the intent instead of being started from another
        // screen.
        YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup().get();
        idle();
        PlayAndPauseButton button = player.findViewById(R.id.PlayAndPauseButton);
        // standIn reads the text that the player container's first child shows.
        print("youtube", "YouTubePlayerActivity: " + standIn(player.findViewById(R.id.YouTubePlayerContainer)));
        print("youtube", "controls: top bar " + looks(player.findViewById(R.id.MainBackground).getBackground()) + ", play/pause "
                + looks(((ImageView) button.getChildAt(0)).getDrawable()) + ", seek bar " + ((TextView) player.findViewById(R.id.CurrentTimeTextView)).getText()
                + " / " + ((TextView) player.findViewById(R.id.TotalTimeTextView)).getText() + " with " + looks(((ImageView) player.findViewById(R.id.RotateVideoButton)).getDrawable())
                + "; related videos under the player: " + (player.findViewById(R.id.RelatedContentPortraitContainer).getVisibility() == View.VISIBLE));
        // A tap on play/pause; the print shows the button's status and image afterwards.
        button.performClick();
        idle();
        print("youtube", "play/pause tapped: " + button.getPlayAndPauseStatus() + ", " + looks(((ImageView) button.getChildAt(0)).getDrawable())
                + "; " + standIn(player.findViewById(R.id.YouTubePlayerContainer)));

        intent = new Intent(activity, YouTubeActivityWithoutRelated.class).putExtra("INTENT_EXTRA_VIDEO_ID", "pandaVideo2").putExtra("INTENT_EXTRA_VIDEO_NAME", "Panda learns to climb");
        YouTubeActivityWithoutRelated plain = Robolectric.buildActivity(YouTubeActivityWithoutRelated.class, intent).setup().get();
        idle();
        print("youtube", "YouTubeActivityWithoutRelated: " + standIn(plain.findViewById(R.id.FragmentContainerForYouTube))
                + "; top bar \"" + ((TextView) plain.findViewById(R.id.TopBarTitleTextView)).getText() + "\" with " + looks(((ImageView) plain.findViewById(R.id.ExitCloudButton)).getDrawable()));
        // The top bar's exit button; the print checks that the activity is finishing.
        plain.findViewById(R.id.ExitCloudButton).performClick();
        idle();
        print("youtube", "its back tapped: finishing = " + plain.isFinishing());

        final List<String> heard = new ArrayList<String>();
        // The video unit widget's items for style id "0".
        List<ContentItem> videos = items(WidgetType.WIDGET_TYPE_VIDEO_UNIT, "0");
        DorlebexPlayerEventHelper players = new DorlebexPlayerEventHelper(new DorlebexPlayerListener() {
            @Override public void onPlayerOpen() { heard.add("onPlayerOpen"); }
            @Override public void onPlayerClose() { heard.add("onPlayerClose"); }
        }, WidgetType.WIDGET_TYPE_VIDEO_UNIT);
        // Registered before the dialog opens so onPlayerOpen is heard.
        players.register();
        FullScreenViewDialog dialog = new FullScreenViewDialog(activity, WidgetType.WIDGET_TYPE_VIDEO_UNIT.getStringValue(), "0", true);
        dialog.openDialog(videos.get(0));
        // The dialog's page is the iframe WebView held by VideoManager.
        WebView page = VideoManager.getInstance(activity).getIFrameVideo();
        View spinner = findView(dialog.getWindow().getDecorView(), LoadingProgressView.class);
        print("video dialog", "opened on " + videos.get(0).getType() + " \"" + videos.get(0).getTitle() + "\" from the stand-in: page " + shadowOf(page).getLastLoadedUrl()
                + " loading, spinner shown = " + (spinner.getVisibility() == View.VISIBLE));
        // The bridge object registered on that WebView under
        // VideoManager.JAVASCRIPT_INTERFACE_NAME; calling its methods plays the page's side.
        VideoJavaScriptInterface bridge = (VideoJavaScriptInterface) shadowOf(page).getJavascriptInterface(VideoManager.JAVASCRIPT_INTERFACE_NAME);
        bridge.onViewReady();
        idle();
        // The last evaluated JavaScript shows what the SDK asked the page after onViewReady.
        print("video dialog", "page ready (onViewReady): the page is asked " + shadowOf(page).getLastEvaluatedJavascript());
        bridge.onStateChange(1);
        idle();
        print("video dialog", "playing (onStateChange(1)): spinner shown = " + (spinner.getVisibility() == View.VISIBLE) + ", top bar \""
                + ((TextView) findView(dialog.getWindow().getDecorView(), TextView.class)).getText() + "\"");
        dialog.closeDialog();
        idle();
        // Unregistered only after the close, so onPlayerClose is still heard.
        players.unRegister();
        print("video dialog", "closed: showing = " + dialog.isShowing() + "; the player listener heard " + heard);
    }

    /** What the stand-in YouTube player in that place shows. */
    private static CharSequence standIn(View place) {
        // Treats the place as a ViewGroup whose first child is a TextView, and returns that text.
        return ((TextView) ((ViewGroup) place).getChildAt(0)).getText();
    }

    /** What a placeholder looks like: its kind, colour or resource, and size. */
    private static String looks(Drawable drawable) {
        // A size suffix is added only when the drawable reports a positive intrinsic width: a 48
        // by 48 image gives " 48x48 px", while the colour branch never appends one.
        String size = drawable.getIntrinsicWidth() > 0 ? " " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight() + " px" : "";
        if (drawable instanceof GradientDrawable) {
            // Colours print as eight hex digits, alpha first: 0xff2196f3 prints as "#ff2196f3".
            return "shape " + String.format("#%08x", ((GradientDrawable) drawable).getColor().getDefaultColor()) + size;
        } else if (drawable instanceof ColorDrawable) {
            return "colour " + String.format("#%08x", ((ColorDrawable) drawable).getColor());
        } else if (drawable instanceof BitmapDrawable) {
            // A bitmap is named by the resource entry it was created from, found through its
            // shadow.
            return "image " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId()) + size;
        }
        // Any other drawable is named by its class.
        return drawable.getClass().getSimpleName() + size;
    }

    /**
     * Depth-first search for the first view of the given type, the root included; returns null
     * when there is none.
     */
    private static View findView(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Each listener records its callbacks by name into the given list.
     */
    private static IOnFeedViewEventListener feedListener(final List<String> heard) {
        return new IOnFeedViewEventListener() {
            @Override public void onViewReady() { heard.add("onViewReady"); }
            @Override public void onReadyToShow() { heard.add("onReadyToShow"); }
            @Override public void onDismissView() { heard.add("onDismissView"); }
        };
    }

    private static FeedFamilyViewDialog shownFeed() {
        // Waits until the latest dialog is a showing FeedFamilyViewDialog, then until its adapter
        // is set, so callers can read items at once.
        Await.until("feed shown", () -> ShadowDialog.getLatestDialog() instanceof FeedFamilyViewDialog && ShadowDialog.getLatestDialog().isShowing());
        FeedFamilyViewDialog dialog = (FeedFamilyViewDialog) ShadowDialog.getLatestDialog();
        Await.until("feed items", () -> ReflectionHelpers.getField(dialog, "mAdapter") != null);
        return dialog;
    }

    private static ItemViewPagerAdapter feedItems(FeedFamilyViewDialog dialog) {
        return ReflectionHelpers.getField(dialog, "mAdapter");
    }

    private static String shownTitle(FeedFamilyViewDialog dialog) {
        ViewPager pager = ReflectionHelpers.getField(dialog, "mViewPager");
        // Uses the same remainder as the page tags: the shown title belongs to item current %
        // count.
        return feedItems(dialog).getContentItem(pager.getCurrentItem() % feedItems(dialog).getCount()).getTitle();
    }

    private static void idle() {
        // Advances the main looper by two seconds of scheduled time, running the posted tasks and
        // animations due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void flexi() {
        final List<String> heard = new ArrayList<String>();
        // Robolectric leaves the window hidden: the window manager's part, show it (the flexi view moves only on a visible window)
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        FlexiView flexi = new FlexiView(activity);
        // With auto-show set, the listener hears onViewVisible without any show call.
        flexi.setAutoShow(true);
        flexi.setFlexiViewInitialPosition(FLEXI_POSITION.BOTTOM_END);
        flexi.setOnFlexiViewEventListener(new FlexiViewListener() {
            @Override public void onViewReady() { heard.add("onViewReady"); }
            @Override public void onViewVisible() { heard.add("onViewVisible"); }
            @Override public void onViewHidden() { heard.add("onViewHidden"); }
        });
        flexi.setDorlebexPlayerListener(new DorlebexPlayerListener() {
            @Override public void onPlayerOpen() { heard.add("onPlayerOpen"); }
            @Override public void onPlayerClose() { heard.add("onPlayerClose"); }
        });
        activity.addContentView(flexi, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Await.until("flexi shown", () -> heard.contains("onViewVisible"));
        View bubble = ReflectionHelpers.getField(flexi, "mMovableView");
        List<String> titles = new ArrayList<String>();
        // The promoted items come from a private field; the first title is the one printed as
        // showing.
        for (ContentItem item : ReflectionHelpers.<List<ContentItem>>getField(flexi, "mShowingListContentList")) {
            titles.add(item.getTitle());
        }
        // Prints the first GET_STYLE request's widget_type and the path of the first request for
        // the flexi thumb image.
        print("flexi", "style asked (GET_STYLE widget_type " + server.received("/GET_STYLE").get(0).params.get("widget_type")
                + "), auto-shown at BOTTOM_END: " + bubble.getWidth() + "x" + bubble.getHeight() + " at (" + (int) bubble.getTranslationX() + "," + (int) bubble.getTranslationY()
                + ") in " + flexi.getWidth() + "x" + flexi.getHeight() + "; promoted items from the stand-in " + titles + ", showing \"" + titles.get(0) + "\" (thumb "
                + server.received("/assets/flexi_thumb_1.png").get(0).path + ")");
        // Hide, then show, each followed by idle so the animation finishes before the visibility
        // is read.
        flexi.hideFlexiView();
        idle();
        print("flexi", "hideFlexiView(): visible = " + flexi.getIsFlexiViewVisible());
        flexi.showFlexiView();
        idle();
        print("flexi", "showFlexiView(): visible = " + flexi.getIsFlexiViewVisible() + "; listener heard " + heard);
        // Clears the click time so the tap below is not refused as too soon.
        ContentExecutionHandler.lastClickTime = 0;
        // The tap point is the bubble's centre within the flexi view: translation (800, 1500) and
        // a 200 by 200 size give (900, 1600); width and height are halved as ints.
        float x = bubble.getTranslationX() + bubble.getWidth() / 2, y = bubble.getTranslationY() + bubble.getHeight() / 2;
        // A down and an up at the same point 50 ms apart, with no movement between them, so it is
        // a tap rather than a drag.
        flexi.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        flexi.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // The latest dialog is taken as the player the tap opened.
        Dialog player = ShadowDialog.getLatestDialog();
        print("flexi", "tapped the bubble: " + player.getClass().getSimpleName() + " showing = " + player.isShowing()
                + " on " + shadowOf(findWebView(player.getWindow().getDecorView())).getLastLoadedUrl());
        player.dismiss();
        idle();
        print("flexi", "player closed; listener heard " + heard);
    }

    /** The older versions' family panel: its style (sent at init) parsed, then its items, paged. */
    private void familyPanel() throws Exception {
        final List<String> heard = new ArrayList<String>();
        // The panel style stored in the config table at init, a JSON text holding a "panel"
        // object.
        String panelStyle = DatabaseManager.getInstance(activity).getConfigTable().loadAppProperties().getPanelViewStyle();
        // parseFamilyPanelData reports whether parsing succeeded; the list built next holds every
        // /assets/panel_ path received so far.
        boolean parsed = FamilyPanelView.parseFamilyPanelData(activity, new JSONObject(panelStyle).getJSONObject("panel"));
        List<String> assets = new ArrayList<String>();
        for (AdServerStandIn.Received request : server.received()) {
            if (request.path.startsWith("/assets/panel_")) {
                assets.add(request.path);
            }
        }
        // The parsed style, stored under PanelView.TAG, is what the FamilyPanelView is built from.
        JSONObject stored = DatabaseManager.getInstance(activity).getConfigTable().loadProperties(PanelView.TAG);
        print("family panel", "style parsed = " + parsed + ", images from the stand-in " + assets + ", stored as " + stored.optString(PanelView.TAG));

        FamilyPanelView panel = new FamilyPanelView(activity, stored);
        panel.setOnPanelViewEventListener(new IOnPanelViewEventListener() {
            @Override public void onPanelViewExpanded() { heard.add("onPanelViewExpanded"); }
            @Override public void onPanelViewCollapsed() { heard.add("onPanelViewCollapsed"); }
            @Override public void onPanelReady() { heard.add("onPanelReady"); }
        });
        // The app places the panel: at the bottom of its screen.
        activity.addContentView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        idle();
        View handle = ReflectionHelpers.getField(panel, "mPanelHandle");
        // The first handle click expands the panel; the second one, at the end, collapses it.
        handle.performClick();
        OneItemView items = ReflectionHelpers.getField(panel, "mOneItemView");
        // Waits on the OneItemView's isEmpty until its items have arrived.
        Await.until("family panel items", () -> !items.isEmpty());
        idle();
        List<AdServerStandIn.Received> loads = server.received("/LOAD_WATERFALL");
        print("family panel", "handle clicked: expanded = " + panel.getIsPanelViewExpanded() + ", " + oneItemTitles(items).size()
                + " items from the stand-in (widget_type " + loads.get(loads.size() - 1).params.get("widget_type") + "), showing \"" + oneItemShown(items) + "\"");
        ((View) ReflectionHelpers.getField(items, "mNextButton")).performClick();
        idle();
        print("family panel", "next button: showing \"" + oneItemShown(items) + "\"");
        ViewPager pager = ReflectionHelpers.getField(items, "mViewPager");
        ContentExecutionHandler.lastClickTime = 0;
        // The same remainder tagging as the feed pager.
        pager.findViewWithTag(pager.getCurrentItem() % oneItemTitles(items).size()).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        print("family panel", "clicked it: started " + started.getAction() + " " + started.getDataString());
        handle.performClick();
        idle();
        print("family panel", "handle clicked: expanded = " + panel.getIsPanelViewExpanded() + "; the panel's listener heard " + heard);
    }

    /**
     * Reads the private content list and returns its titles in order.
     */
    private static List<String> oneItemTitles(OneItemView items) {
        List<String> titles = new ArrayList<String>();
        for (ContentItem item : ReflectionHelpers.<List<ContentItem>>getField(items, "mContent")) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private static String oneItemShown(OneItemView items) {
        ViewPager pager = ReflectionHelpers.getField(items, "mViewPager");
        // The current page's title, found by remainder; callers wait for items first, since an
        // empty list makes the remainder throw an ArithmeticException.
        return oneItemTitles(items).get(pager.getCurrentItem() % oneItemTitles(items).size());
    }

    /** The game engines' part: Unity's scripts call both Unity bridges in Unity's host activity; GameMaker's extension calls YoYoGmsBridge. */
    private void platformBridges() {
        String publisher = System.getProperty("publisher", "5"), token = System.getProperty("token", "example-token");
        // The bridges run inside UnityPlayerActivity, the host activity for Unity.
        Activity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        com.dorlebex.sdk.api.DorlebexUnityBridge unity = com.dorlebex.sdk.api.DorlebexUnityBridge.getInstance(host);
        // The object name and the two callback names that the bridge's feed events are sent to;
        // the messages received are printed below.
        unity.setFeedViewEventListeners("DorlebexGame", "OnFeedShow", "OnFeedDismiss");
        unity.setPanelViewEventListeners("DorlebexGame", "OnPanelExpand", "OnPanelCollapse");
        // The button goes at (20, 40), at half the default size.
        unity.addFeedButton(20, 40, unity.getFeedButtonDefaultSize(host) / 2);
        unity.addPanelToView(com.dorlebex.sdk.api.DorlebexUnityBridge.PANEL_TYPE_TOP, com.dorlebex.sdk.api.DorlebexUnityBridge.HANDLE_POSITION_CENTER);
        DorlebexSDK.initialize(host, publisher, token); // the game initialises the SDK
        FeedButton button = ReflectionHelpers.getField(unity, "mFeedButton");
        // Waits until the bridge's private feed button turns visible after init.
        Await.until("unity feed button", () -> button.getVisibility() == View.VISIBLE);
        unity.showFeedView();
        shownFeed();
        unity.dismissFeedView();
        idle();
        unity.expandPanelView();
        idle();
        unity.collapsePanelView();
        // Both are hidden at the end, and the print checks that both are INVISIBLE.
        unity.changeFeedButtonVisibility(false);
        unity.changePanelVisibility(false);
        idle();
        print("unity", host.getClass().getSimpleName() + " (" + ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0).getClass().getSimpleName()
                + "), sdk.api bridge: feed button shown at (" + button.getLeft() + "," + button.getTop() + "), feed shown and dismissed, panel expanded and collapsed, both hidden = "
                + (button.getVisibility() == View.INVISIBLE && ReflectionHelpers.<View>getField(unity, "mPanelView").getVisibility() == View.INVISIBLE) + "; UnitySendMessage received " + UnityPlayer.sentMessages);
        // Cleared so the second bridge's print lists only its own messages.
        UnityPlayer.sentMessages.clear();

        // The second bridge, from the platforms package, takes the same calls, except that
        // addFeedButton has no size argument.
        com.dorlebex.sdk.api.platforms.DorlebexUnityBridge platform = com.dorlebex.sdk.api.platforms.DorlebexUnityBridge.getInstance(host);
        platform.setFeedViewEventListeners("DorlebexGame", "OnFeedReady", "OnFeedDismiss");
        platform.setPanelViewEventListeners("DorlebexGame", "OnPanelExpand", "OnPanelCollapse");
        platform.addFeedButton(20, 40);
        platform.addPanelToView(com.dorlebex.sdk.api.platforms.DorlebexUnityBridge.PANEL_TYPE_LEFT, com.dorlebex.sdk.api.platforms.DorlebexUnityBridge.HANDLE_POSITION_END);
        idle();
        platform.showFeedView();
        shownFeed();
        platform.dismissFeedView();
        platform.expandPanelView();
        idle();
        platform.collapsePanelView();
        idle();
        print("unity", "platforms bridge: feed shown and dismissed, panel expanded and collapsed; UnitySendMessage received " + UnityPlayer.sentMessages);

        // Counted first, so the wait below sees the gms bridge's own VALIDATE_SDK request rather
        // than an earlier one.
        int inits = server.received("/VALIDATE_SDK").size();
        YoYoGmsBridge gms = new YoYoGmsBridge(activity);
        gms.initialize(activity, publisher, token);
        Await.until("gms init", () -> server.received("/VALIDATE_SDK").size() > inits);
        print("gamemaker", "YoYoGmsBridge.initialize(): the stand-in received VALIDATE_SDK, isInitialised() = " + gms.isInitialised());
        // The bridge's loadInterstitialAd is the call AdPage.load runs to create the page.
        HtmlJavaScriptInterafce page = AdPage.load(DorlebexInterstitial.AD_TYPE.INTERSTITIAL, () -> gms.loadInterstitialAd(false));
        page.onViewReady();
        page.notifyIsVastAdReady(true, "{}");
        Await.until("gms interstitial", gms::getIsInterstitialLoaded);
        gms.showInterstitial();
        Activity adActivity = Robolectric.buildActivity(DorlebexAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        print("gamemaker", "loadInterstitialAd(false): getIsInterstitialLoaded() = true; showInterstitial(): shown in " + adActivity.getClass().getSimpleName());
        page.onInvokeCloseClick();
        Await.until("gms close", adActivity::isFinishing);
        // getIsInterstitialLoaded is read again after the page's close.
        print("gamemaker", "closed by the page: getIsInterstitialLoaded() = " + gms.getIsInterstitialLoaded());
    }

    /** Adobe AIR's part: the runtime creates the extension and its context; ActionScript calls the context's functions. */
    private void adobeAir() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FREExtension extension = new DorlebexAirBridgeExtension();
        // The order the runtime uses: initialize the extension, create its context, give the
        // context an activity, then call functions from its map.
        extension.initialize();
        FREContext context = extension.createContext("");
        context.setActivity(host);
        Map<String, FREFunction> functions = context.getFunctions();
        print("adobe air", context.getClass().getSimpleName() + ": " + functions.size() + " functions");
        String publisher = System.getProperty("publisher", "5"), token = System.getProperty("token", "example-token");
        // Arguments are wrapped as FREObjects, publisher first, then token.
        functions.get("initSdk").call(context, new FREObject[] {FREObject.newObject(publisher), FREObject.newObject(token)});
        // Waits for the first status event dispatched by the context.
        Await.until("air init", () -> !context.dispatchedEvents.isEmpty());
        print("adobe air", "initSdk(\"" + publisher + "\", \"" + token + "\"): status events " + context.dispatchedEvents);
        // Cleared before each part, so each print shows only that part's events.
        context.dispatchedEvents.clear();
        // The showInterstitial function is the call AdPage.load runs; the wait below looks for the
        // ad activity it starts.
        HtmlJavaScriptInterafce page = AdPage.load(DorlebexInterstitial.AD_TYPE.INTERSTITIAL, () -> functions.get("showInterstitial").call(context, new FREObject[0]));
        page.onViewReady();
        page.notifyIsVastAdReady(true, "{}");
        // peek leaves the intent in place for getNextStartedActivity to take on the next line.
        Await.until("air interstitial shown", () -> shadowOf(host).peekNextStartedActivity() != null);
        Activity adActivity = Robolectric.buildActivity(DorlebexAdActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        print("adobe air", "showInterstitial(): loaded and shown in " + adActivity.getClass().getSimpleName());
        page.onInvokeCloseClick();
        Await.until("air interstitial closed", adActivity::isFinishing);
        print("adobe air", "closed by the page; status events " + context.dispatchedEvents);
        context.dispatchedEvents.clear();
        functions.get("addPanelView").call(context, new FREObject[] {FREObject.newObject(1), FREObject.newObject(1)});
        // Waits for the "PanelViewReady(status)" event before expanding.
        Await.until("air panel", () -> context.dispatchedEvents.contains("PanelViewReady(status)"));
        functions.get("expandPanelView").call(context, new FREObject[0]);
        idle();
        // isPanelExpanded is called through the map, and its result is read with getAsBool.
        print("adobe air", "addPanelView(1, 1) (top, handle centred), expandPanelView(): isPanelExpanded() = "
                + functions.get("isPanelExpanded").call(context, new FREObject[0]).getAsBool() + "; status events " + context.dispatchedEvents);
    }

    /** The newer API (005): Dorlebex.initialize, InterstitialAd, RewardedAd and the ads.banner view. */
    private void newApi() throws Exception {
        final List<String> heard = new ArrayList<String>();
        // The newer initialize takes its listener as an argument.
        Dorlebex.initialize(activity, "5", "example-token", new SDKInitializationListener() {
            @Override public void onInitSuccess() { heard.add("onInitSuccess"); }
            @Override public void onInitError(String errorReason) { heard.add("onInitError(" + errorReason + ")"); }
        });
        Await.until("Dorlebex init", () -> !heard.isEmpty());
        List<AdServerStandIn.Received> validations = server.received("/VALIDATE_SDK");
        print("new api", "Dorlebex.initialize: listener heard " + heard + ", isInitialised() = " + Dorlebex.isInitialised()
                + "; server received " + validations.get(validations.size() - 1));

        // Shared by the load callbacks and showFullScreen: each onAdLoaded adds its ad, and
        // showFullScreen removes it.
        final List<FullScreenAd> loaded = new ArrayList<FullScreenAd>();
        heard.clear();
        // The lambda is the load call that AdPage.load runs; the callbacks record their names into
        // heard.
        showFullScreen("InterstitialAd", DorlebexInterstitial.AD_TYPE.INTERSTITIAL, loaded, heard, () -> InterstitialAd.load(activity, new InterstitialAdCallback() {
            @Override public void onAdLoaded(InterstitialAd ad) { heard.add("onAdLoaded"); loaded.add(ad); }
            @Override public void onAdFailedToLoad(DorlebexError error) { heard.add("onAdFailedToLoad(" + error + ")"); }
            @Override public void onAdShown(InterstitialAd ad) { heard.add("onAdShown"); }
            @Override public void onAdFailedToShow(DorlebexError error) { heard.add("onAdFailedToShow(" + error + ")"); }
            @Override public void onAdImpression() { heard.add("onAdImpression"); }
            @Override public void onAdClosed(InterstitialAd ad) { heard.add("onAdClosed"); }
        }));
        showFullScreen("RewardedAd", DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO, loaded, heard, () -> RewardedAd.load(activity, new RewardedAdCallback() {
            @Override public void onAdLoaded(RewardedAd ad) { heard.add("onAdLoaded"); loaded.add(ad); }
            @Override public void onAdFailedToLoad(DorlebexError error) { heard.add("onAdFailedToLoad(" + error + ")"); }
            @Override public void onAdShown(RewardedAd ad) { heard.add("onAdShown"); }
            @Override public void onAdFailedToShow(DorlebexError error) { heard.add("onAdFailedToShow(" + error + ")"); }
            @Override public void onAdImpression() { heard.add("onAdImpression"); }
            @Override public void onAdClosed(RewardedAd ad) { heard.add("onAdClosed"); }
            @Override public void onRewardReceived() { heard.add("onRewardReceived"); }
            @Override public void onRewardedStarted() { heard.add("onRewardedStarted"); }
        }));

        com.dorlebex.sdk.api.ads.banner.DorlebexBannerView banner = new com.dorlebex.sdk.api.ads.banner.DorlebexBannerView(activity);
        banner.setDorlebexBannerListener(new BannerAdCallback() {
            @Override public void onAdLoaded() { heard.add("onAdLoaded"); }
            @Override public void onAdFailedToLoad(DorlebexError error) { heard.add("onAdFailedToLoad(" + error + ")"); }
            @Override public void onAdShown() { heard.add("onAdShown"); }
            @Override public void onAdFailedToShow(DorlebexError error) { heard.add("onAdFailedToShow(" + error + ")"); }
            @Override public void onAdImpression() { heard.add("onAdImpression"); }
            @Override public void onAdClosed() { heard.add("onAdClosed"); }
        });
        banner.setBannerPosition(com.dorlebex.sdk.api.ads.banner.DorlebexBannerView.Position.BOTTOM_CENTER);
        // The banner's private HtmlViewWrapper, wrapped by AdPage.page so the page's part can be
        // played.
        HtmlViewWrapper page = AdPage.page(ReflectionHelpers.getField(banner, "mHtmlViewWrapper"));
        page.onViewReady();
        // The same handshake as in showBanner, without the answerCheck step.
        banner.load();
        AdPage.awaitCall(page, "loadBanner(");
        page.invokeJavaBannerLoad(true, "");
        Await.until("banner loaded", () -> heard.contains("onAdLoaded"));
        banner.show();
        AdPage.awaitCall(page, "showBanner()");
        page.invokeJavaBannerShow(true, "");
        Await.until("banner shown", banner::isShowing);
        List<AdServerStandIn.Received> pages = server.received("/pages/banner.html");
        print("new api", "ads.banner: page from the stand-in " + pages.get(pages.size() - 1) + ", loaded and shown");
        printBannerPlace("new api", banner, "BOTTOM_CENTER");
        banner.hide();
        AdPage.awaitCall(page, "hideBanner()");
        page.onInvokeCloseClick(); // the page's answer to hideBanner()
        Await.until("banner closed", () -> heard.contains("onAdClosed"));
        // The print checks isShowing and whether the banner still has a parent.
        print("new api", "ads.banner: callbacks " + heard + "; hidden, isShowing() = " + banner.isShowing() + ", on screen = " + (banner.getParent() != null));
        banner.destroy();
    }

    /**
     * Runs one load, show and close cycle for a full screen ad of the newer API; load is the
     * caller's lambda that creates the page, and loaded and heard are the caller's lists.
     */
    private void showFullScreen(String name, DorlebexInterstitial.AD_TYPE type, List<FullScreenAd> loaded, List<String> heard, Runnable load) {
        HtmlJavaScriptInterafce page = AdPage.load(type, load);
        page.onViewReady();
        page.notifyIsVastAdReady(true, "{}");
        Await.until(name + " loaded", () -> !loaded.isEmpty());
        // Removed so that the list is empty again for the next call.
        FullScreenAd ad = loaded.remove(0);
        // Read before show, so the print reports the state at the moment of showing.
        boolean wasLoaded = ad.isLoaded();
        ad.show();
        Activity adActivity = Robolectric.buildActivity(DorlebexAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        if (type == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
            page.onRewardedVideoStarted();
            page.onRewarded();
        }
        page.onInvokeCloseClick();
        Await.until(name + " closed", () -> heard.contains("onAdClosed"));
        print("new api", name + ": isLoaded() = " + wasLoaded + ", shown in " + adActivity.getClass().getSimpleName() + "; callbacks " + heard);
        // Cleared so the next ad's print starts empty.
        heard.clear();
    }

    /**
     * A promoted app's click stores its install record; the system's PACKAGE_ADDED for that package
     * reports the install. Events logged through DorlebexEventManager wait in its store until the
     * sync alarm fires and the sync service sends them as one bulk.
     */
    private void installAndEventSync() throws Exception {
        List<ContentItem> items = feedItems();
        for (int i = 0; i < items.size(); i++) {
            // Every promoted play application item is clicked, each with lastClickTime reset so
            // none is refused as too soon.
            if (items.get(i).getType() == ContentType.PROMOTED_PLAY_APPLICATION) {
                ContentExecutionHandler.lastClickTime = 0;
                ContentExecutionHandler.handleClick(activity, items.get(i), WidgetType.WIDGET_TYPE_FEED.getStringValue(), "13", i, false, null);
            }
        }
        // The "id" query parameter of the next recorded started intent names the app whose install
        // is reported below.
        final String app = shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("id");
        final IsEventTable installs = DatabaseManager.getInstance(activity).getIsEventTable();
        print("install", "clicked the promoted " + app + ": install record stored = " + (installs.getRecord(app) != null));
        // The system's broadcast for a newly added package: a "package:" URI carrying the app id.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app));
        // Each receiver registered for this intent has onReceive called directly.
        for (BroadcastReceiver receiver : shadowOf(activity.getApplication()).getReceiversForIntent(added)) {
            print("install", "PACKAGE_ADDED for " + app + " delivered to " + receiver.getClass().getName());
            receiver.onReceive(activity.getApplication(), added);
        }
        // Waits until an uploaded event contains "Install Completed", then until the stored
        // install record is gone.
        Await.until("install event", () -> server.received("/SEND_EVENTS").toString().contains("Install Completed"));
        Await.until("record deleted", () -> installs.getRecord(app) == null);
        List<AdServerStandIn.Received> sent = server.received("/SEND_EVENTS");
        String install = sent.get(sent.size() - 1).params.get("events");
        print("install", "server received " + install.substring(install.indexOf("\"Entries\"")) + "; install record stored = false");

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device"); // the device's id
        // The alarm is set before the events are logged, and it is fired by hand below.
        DorlebexEventManager.setSyncAlarm(activity);
        for (String action : new String[] {"Open", "Play", "Close"}) {
            Event event = new Event();
            event.addParameterToJsonObject(LogParameters.CATEGORY, "Example");
            event.addParameterToJsonObject(LogParameters.ACTION, action);
            DorlebexEventManager.logEvent(activity, event);
        }
        // Waits until the store's next bulk holds all three events.
        Await.until("events stored", () -> DorlebexEventManager.getNextBulk(activity).getEventArrayList().size() == 3);
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // Whole minutes until the alarm, rounded down: 899000 ms gives 14.
        print("sync", "3 events logged and stored; sync alarm due in " + (alarm.triggerAtTime - System.currentTimeMillis()) / 60000 + " min, it fires");
        // Counted before firing, so the first new SEND_EVENTS request is the bulk.
        int before = server.received("/SEND_EVENTS").size();
        shadowOf(alarms).fireAlarm(alarm);
        Await.until("sync service started", () -> shadowOf(activity.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        // The print also checks that another alarm was scheduled after firing.
        print("sync", "the alarm's receiver started " + service.getComponent().getClassName() + "; alarm set again = " + (shadowOf(alarms).peekNextScheduledAlarm() != null));
        Robolectric.buildService(SyncEventService.class, service).create().startCommand(0, 1); // the system runs it
        Await.until("bulk", () -> server.received("/SEND_EVENTS").size() > before);
        // Index before is the first request after the count, the bulk the service sent.
        JSONObject bulk = new JSONObject(server.received("/SEND_EVENTS").get(before).params.get("events"));
        List<String> actions = new ArrayList<String>();
        for (int i = 0; i < bulk.getJSONArray("Entries").length(); i++) {
            // Each entry's Action from its EventParams, in order; the three logged events should
            // give Open, Play, Close.
            actions.add(bulk.getJSONArray("Entries").getJSONObject(i).getJSONObject("EventParams").getString("Action"));
        }
        // Waits until the store's next bulk is empty, which shows the sent events were removed.
        Await.until("bulk removed", () -> DorlebexEventManager.getNextBulk(activity).getEventArrayList().isEmpty());
        print("sync", "server received one bulk: DeviceParams (DeviceHash " + bulk.getJSONObject("DeviceParams").optString("DeviceHash")
                + ") and events " + actions + "; events still stored: 0");
    }

    private void initializeWithoutServer() {
        final List<String> results = new ArrayList<String>();
        DorlebexSDK.setSDKListener(listener(results));
        DorlebexSDK.initialize(activity, "5", "example-token");
        // The only wait here given its own limit, since the init request has to fail before the
        // listener hears anything.
        Await.until("init error", 20000, () -> !results.isEmpty());
        print("init, server down", "listener heard " + results);
    }

    private static SDKEventListener listener(final List<String> results) {
        // Records each init outcome as text, with onInitError including its reason.
        return new SDKEventListener() {
            @Override
            public void onInitSuccess() {
                results.add("onInitSuccess");
            }

            @Override
            public void onInitError(String error) {
                results.add("onInitError(" + error + ")");
            }
        };
    }
}
