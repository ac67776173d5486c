package com.dorlebex.example;

import android.app.Activity;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
