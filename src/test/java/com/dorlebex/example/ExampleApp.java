package com.dorlebex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The example app (README "Start"): an app that uses the SDK under Robolectric, against the
 * ad-server stand-in, printing what each call returned and what the server received.
 * Publisher id and token: -Dpublisher=... -Dtoken=...
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    private AdServerStandIn server;
    private Activity activity;

    @Test
    public void run() throws Exception {
        server = AdServerStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            initialize(System.getProperty("publisher", "5"), System.getProperty("token", "example-token"));
            logEvent();
            loadWaterfall();
            panel();
        } finally {
            server.stop();
        }
        initializeWithoutServer();
    }

    private static void print(String step, Object line) {
        System.out.println("[" + step + "] " + line);
    }

    private void initialize(String publisherId, String token) {
        final List<String> results = new ArrayList<String>();
        DorlebexSDK.setSDKListener(listener(results));
        DorlebexSDK.initialize(activity, publisherId, token);
        Await.until("init result", () -> !results.isEmpty());
        print("init", "listener heard " + results + ", isInitialised() = " + DorlebexSDK.isInitialised());
        print("init", "server received " + server.received("/VALIDATE_SDK").get(0));
    }

    private void logEvent() {
        int before = server.received("/SEND_EVENTS").size();
        EventManager.getInstance(activity).logEvent(activity, null, null, EventManager.LOG_CRITICAL_LEVEL, "Example", "Button Click", "play");
        Await.until("event upload", () -> server.received("/SEND_EVENTS").size() > before);
        String events = server.received("/SEND_EVENTS").get(before).params.get("events");
        print("events", "server received " + events.substring(events.indexOf("\"Entries\"")));
    }

    private void loadWaterfall() {
        final List<ContentData> loaded = new ArrayList<ContentData>();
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
        for (ContentItem item : loaded.get(0).getContentDataItems()) {
            print("waterfall", item.getId() + " " + item.getType() + " \"" + item.getTitle() + "\" " + item.getHtmlUrl());
        }
    }

    private void panel() {
        final List<String> heard = new ArrayList<String>();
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
        activity.addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle();
        panel.expandPanelView();
        RecyclerView items = ReflectionHelpers.getField(ReflectionHelpers.getField(panel, "mPanelSliderView"), "mCustomRecyclerView");
        Await.until("panel items", () -> items.getAdapter().getItemCount() > 0);
        idle(); // the items slide in, then take clicks
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < items.getChildCount(); i++) {
            shown.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        List<AdServerStandIn.Received> loads = server.received("/LOAD_WATERFALL");
        print("panel", "expanded = " + panel.getIsPanelViewExpanded() + ", " + items.getAdapter().getItemCount() + " items from the stand-in (widget_type "
                + loads.get(loads.size() - 1).params.get("widget_type") + "), on screen " + shown);
        items.scrollToPosition(2);
        idle();
        View item = items.findViewHolderForAdapterPosition(2).itemView; // a web game
        item.performClick();
        idle();
        Dialog player = ShadowDialog.getLatestDialog();
        print("panel", "clicked \"" + ((TextView) item).getText() + "\": " + player.getClass().getSimpleName() + " showing = " + player.isShowing());
        player.dismiss();
        ((View) ReflectionHelpers.getField(panel, "mParentalLockButton")).performClick();
        idle();
        Dialog lock = ShadowDialog.getLatestDialog();
        print("panel", "parental lock button: " + lock.getClass().getSimpleName() + " showing = " + lock.isShowing());
        lock.dismiss();
        panel.collapsePanelView();
        idle();
        print("panel", "collapsed, expanded = " + panel.getIsPanelViewExpanded() + "; listeners heard " + heard);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void initializeWithoutServer() {
        final List<String> results = new ArrayList<String>();
        DorlebexSDK.setSDKListener(listener(results));
        DorlebexSDK.initialize(activity, "5", "example-token");
        Await.until("init error", 20000, () -> !results.isEmpty());
        print("init, server down", "listener heard " + results);
    }

    private static SDKEventListener listener(final List<String> results) {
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
