/*
 * Takes DorlebexInterstitial and LocalIntrst through load, ready, show and close against
 * AdServerStandIn. AdPage.load builds the ad's web view through the given factory and returns the
 * HtmlJavaScriptInterafce, so each test plays the page's part: onViewReady, then a ready notice,
 * then reward or close calls. Listener callbacks are recorded as strings in heard, and their order
 * is the main assertion. show() starts DorlebexAdActivity by intent; the test takes that intent
 * and builds the activity itself.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.ui_views.html_view.AdPage;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlJavaScriptInterafce;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.sdk.api.ui_views.interstitial.DorlebexAdActivity;
import com.dorlebex.sdk.api.ui_views.interstitial.LocalIntrst;
import com.dorlebex.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DorlebexInterstitialTest {

    private AdServerStandIn server;
    private Activity activity;
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void initialize() throws Exception {
        server = AdServerStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Await.initialized(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Both listeners are attached to every ad, including non-rewarded ones, so any unexpected
     * reward callback would also appear in heard.
     */
    private DorlebexInterstitial create(DorlebexInterstitial.AD_TYPE type) {
        DorlebexInterstitial ad = new DorlebexInterstitial(activity, type);
        ad.setEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
            @Override public void onLoadFailed() { heard.add("loadFailed"); }
            @Override public void onNoOffers() { heard.add("noOffers"); }
            @Override public void onReady() { heard.add("ready"); }
            @Override public void onOpened() { heard.add("opened"); }
            @Override public void onClosed() { heard.add("closed"); }
        });
        ad.setRewardedEventListener(new BaseInterstitial.IOnInterstitialRewardedEventListener() {
            @Override public void onRewardReceived() { heard.add("rewardReceived"); }
            @Override public void onRewardedStarted() { heard.add("rewardedStarted"); }
        });
        return ad;
    }

    private HtmlJavaScriptInterafce loadUntilReady(DorlebexInterstitial ad, DorlebexInterstitial.AD_TYPE type) {
        // The method reference makes the page get built through the ad's own createWebView.
        HtmlJavaScriptInterafce page = AdPage.load(type, ad::createWebView);
        page.onViewReady();
        // The VAST ready notice with true is what makes the ad ready here; the helper then waits
        // on isReady instead of on a callback.
        page.notifyIsVastAdReady(true, "{}");
        Await.until("ready", ad::isReady);
        return page;
    }

    private Activity showInAdActivity(DorlebexInterstitial ad) {
        ad.show();
        // getNextStartedActivity removes and returns the next started intent, or null if none was
        // started, which the refusal test relies on.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DorlebexAdActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent gives the activity whatever extras show() put into it.
        return Robolectric.buildActivity(DorlebexAdActivity.class, intent).setup().get();
    }

    @Test
    public void loadReadyShowCloseAndAgain() {
        DorlebexInterstitial ad = create(DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        // Two rounds on the same ad object prove that it can load again after closing; heard is
        // cleared so that each round must produce ready, opened and closed afresh.
        for (int round = 0; round < 2; round++) {
            HtmlJavaScriptInterafce page = loadUntilReady(ad, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
            Activity adActivity = showInAdActivity(ad);
            page.onInvokeCloseClick();
            // Three entries means ready, opened and closed have all arrived; closed is awaited
            // because it can arrive after the close call returns.
            Await.until("closed", () -> heard.size() == 3);
            assertTrue(adActivity.isFinishing());
            // After closing, the ad is no longer ready, so a second show needs a fresh load.
            assertFalse(ad.isReady());
            assertEquals("[ready, opened, closed]", heard.toString());
            heard.clear();
        }
    }

    @Test
    public void showIsRefusedUntilTheAdIsLoaded() {
        DorlebexInterstitial ad = create(DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        // With no load, show must start no activity and fire no callback.
        ad.show();
        Await.until("idle", () -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void adReadyResultLoadsTheAdSoItShows() {
        DorlebexInterstitial ad = create(DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO);
        HtmlJavaScriptInterafce page = AdPage.load(DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO, ad::createWebView);
        page.onViewReady();
        // The plain ad-ready notice, not only the VAST one, must also make the ad ready so that
        // show opens the ad activity.
        page.notifyIsAdReady(true, "{}");
        Await.until("ready", () -> heard.contains("ready"));
        assertTrue(ad.isReady());
        showInAdActivity(ad);
        // There is no closed entry because the page never calls close in this test.
        assertEquals("[ready, opened]", heard.toString());
    }

    @Test
    public void localAdRefusedByThePageCanLoadAgain() {
        // LocalIntrst is given its own loadAd as the page factory.
        LocalIntrst ad = new LocalIntrst(activity, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        HtmlJavaScriptInterafce page = AdPage.load(DorlebexInterstitial.AD_TYPE.INTERSTITIAL, ad::loadAd);
        page.onViewReady();
        // false means the page refuses the ad.
        page.notifyIsVastAdReady(false, "{}");
        Await.until("idle", () -> true);
        // Counts the waterfall requests so far; a second loadAd after the refusal must raise that
        // count, so the refused load does not block later loads.
        int waterfalls = server.received("/LOAD_WATERFALL").size();
        ad.loadAd();
        Await.until("new load", () -> server.received("/LOAD_WATERFALL").size() > waterfalls);
    }

    @Test
    public void rewardedAdReportsStartAndReward() {
        DorlebexInterstitial ad = create(DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO);
        HtmlJavaScriptInterafce page = loadUntilReady(ad, DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO);
        showInAdActivity(ad);
        // Started, then rewarded, then close: these must land in heard in this order, between
        // opened and closed.
        page.onRewardedVideoStarted();
        page.onRewarded();
        page.onInvokeCloseClick();
        Await.until("closed", () -> heard.contains("closed"));
        assertEquals("[ready, opened, rewardedStarted, rewardReceived, closed]", heard.toString());
        // The last waterfall request, not the first, must carry widget_type "7".
        assertEquals("7", server.received("/LOAD_WATERFALL").get(server.received("/LOAD_WATERFALL").size() - 1).params.get("widget_type"));
    }
}
