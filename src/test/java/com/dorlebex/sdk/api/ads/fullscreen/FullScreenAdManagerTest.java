/*
 * Tests the interstitial lifecycle through InterstitialAd.load and the ad page's JavaScript
 * interface, with the SDK initialised against AdServerStandIn. Each test starts the server,
 * initialises Dorlebex with publisher id "5", waits for it to finish, and resets MemoryManager so
 * no ad survives from an earlier test. AdPage.load runs the given loader and returns the page's
 * HtmlJavaScriptInterafce. The test then plays the page's part by hand through onViewReady,
 * notifyIsVastAdReady and onInvokeCloseClick. Heard records callbacks in order, so the assertions
 * cover both which events arrive and in what sequence.
 */
package com.dorlebex.sdk.api.ads.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.Dorlebex;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.ads.fullscreen.interstitial.InterstitialAd;
import com.dorlebex.sdk.api.ads.fullscreen.interstitial.InterstitialAdCallback;
import com.dorlebex.sdk.api.general.DorlebexError;
import com.dorlebex.sdk.api.general.MemoryManager;
import com.dorlebex.sdk.api.ui_views.html_view.AdPage;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlJavaScriptInterafce;
import com.dorlebex.sdk.api.ui_views.interstitial.DorlebexAdActivity;
import com.dorlebex.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdManagerTest {

    private static final DorlebexInterstitial.AD_TYPE INTERSTITIAL = DorlebexInterstitial.AD_TYPE.INTERSTITIAL;

    private AdServerStandIn server;
    private Activity activity;

    @Before
    public void initialize() throws Exception {
        server = AdServerStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dorlebex.initialize(activity, "5", "token", null);
        Await.until("init", Dorlebex::isInitialised);
        MemoryManager.init(); // a new session: no ad of an earlier test is kept
    }

    @After
    public void stopServer() {
        // Runs after each test, including failed ones, so the next test's @Before can start a
        // server.
        server.stop();
    }

    /**
     * Keeps the last loaded ad so a test can call show on it and compare instances.
     */
    private static class Heard implements InterstitialAdCallback {
        final List<String> events = new ArrayList<String>();
        InterstitialAd ad;

        @Override public void onAdLoaded(InterstitialAd ad) { this.ad = ad; events.add("loaded"); }
        /**
         * The error code is recorded so tests can tell INSTANCE_ALREADY_LOADING from LOAD_ERROR.
         */
        @Override public void onAdFailedToLoad(DorlebexError error) { events.add("failedToLoad " + error.getErrorCode()); }
        @Override public void onAdShown(InterstitialAd ad) { events.add("shown"); }
        @Override public void onAdFailedToShow(DorlebexError error) { events.add("failedToShow " + error.getErrorCode()); }
        @Override public void onAdImpression() { events.add("impression"); }
        @Override public void onAdClosed(InterstitialAd ad) { events.add("closed"); }
    }

    @Test
    public void oneLoadingInstancePerId() {
        Heard first = new Heard(), second = new Heard(), third = new Heard(), fourth = new Heard();
        // Both loads run inside the loader, before the page reports ready, so the second finds the
        // first still loading.
        HtmlJavaScriptInterafce page = AdPage.load(INTERSTITIAL, () -> {
            InterstitialAd.load(activity, first);
            InterstitialAd.load(activity, second);
        });
        // The second load is rejected at once: its events are checked before the page is ready.
        assertEquals("[failedToLoad " + DorlebexError.INSTANCE_ALREADY_LOADING + "]", second.events.toString());

        page.onViewReady();
        // Reporting true with an empty JSON object marks the ad ready; the last test reports false
        // instead to force a failure.
        page.notifyIsVastAdReady(true, "{}");
        Await.until("loaded", () -> first.ad != null);
        InterstitialAd.load(activity, third);
        // Checked right after the call, with no wait: while the first ad is loaded, a new load
        // hands back that same ad synchronously.
        assertSame(first.ad, third.ad); // the loaded ad, at once

        first.ad.show();
        // show only records an intent for DorlebexAdActivity; the test builds that activity from
        // the recorded intent so the ad can actually be displayed.
        Robolectric.buildActivity(DorlebexAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // The close comes through the page, as a tap on the ad's close button would.
        page.onInvokeCloseClick();
        Await.until("closed", () -> first.events.contains("closed"));
        assertEquals("[loaded, shown, closed]", first.events.toString());

        page = AdPage.load(INTERSTITIAL, () -> InterstitialAd.load(activity, fourth)); // a closed ad frees the id
        page.onViewReady();
        page.notifyIsVastAdReady(true, "{}");
        Await.until("loaded again", () -> fourth.ad != null);
        // A distinct instance, so the load really ran again instead of returning the closed ad.
        assertNotSame(first.ad, fourth.ad);
    }

    @Test
    public void aClosedAdIsNoLongerLoadedAndShowsNothing() {
        Heard heard = new Heard();
        HtmlJavaScriptInterafce page = AdPage.load(INTERSTITIAL, () -> InterstitialAd.load(activity, heard));
        page.onViewReady();
        page.notifyIsVastAdReady(true, "{}");
        Await.until("loaded", () -> heard.ad != null);
        heard.ad.show();
        Robolectric.buildActivity(DorlebexAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        page.onInvokeCloseClick();
        Await.until("closed", () -> heard.events.contains("closed"));
        // After closing, the ad reports not loaded.
        assertFalse(heard.ad.isLoaded());
        heard.ad.show();
        // A second show starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void initializeWithABadPublisherIdLeavesALaterInitializeFree() throws Exception {
        // SDKState is a nested enum this test cannot name, so its notInitialized constant is
        // fetched by reflection through valueOf.
        Object notInitialized = ReflectionHelpers.callStaticMethod(Class.forName(Dorlebex.class.getName() + "$SDKState"),
                "valueOf", ReflectionHelpers.ClassParameter.from(String.class, "notInitialized"));
        ReflectionHelpers.setStaticField(Dorlebex.class, "state", notInitialized); // as in a new process
        // A non-numeric publisher id makes initialize throw. The next call must still succeed,
        // which shows the failure did not leave the SDK stuck in a half-initialised state.
        assertThrows(RuntimeException.class, () -> Dorlebex.initialize(activity, "five", "token", null));
        Dorlebex.initialize(activity, "5", "token", null);
        Await.until("init", Dorlebex::isInitialised);
    }

    @Test
    public void aFailedLoadReportsLoadFailedAndFreesTheId() {
        Heard first = new Heard(), second = new Heard();
        HtmlJavaScriptInterafce page = AdPage.load(INTERSTITIAL, () -> InterstitialAd.load(activity, first));
        page.onViewReady();
        // Reporting false makes the load fail with LOAD_ERROR.
        page.notifyIsVastAdReady(false, "{}");
        Await.until("failed", () -> !first.events.isEmpty());
        assertEquals("[failedToLoad " + DorlebexError.LOAD_ERROR + "]", first.events.toString());

        // The count is taken first, so the wait below passes only when a new request arrives.
        int waterfalls = server.received("/LOAD_WATERFALL").size();
        InterstitialAd.load(activity, second);
        Await.until("new load", () -> server.received("/LOAD_WATERFALL").size() > waterfalls);
        // The second caller has heard nothing, so its load is running instead of being rejected as
        // already loading; the failed load released the id.
        assertEquals("[]", second.events.toString());
    }
}
