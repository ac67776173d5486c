/*
 * Tests the Dorlebex mediation adapter against the AdServerStandIn. Setup builds an adapter from
 * AppID and Token settings, runs initMain and waits for its init result. Each agent the adapter
 * makes shares its context service and requests an ad. The test then answers as the ad page
 * through the JavaScript bridge or the banner's page wrapper and compares the agent's recorded
 * events as strings. The tests cover settings verification, success and failure reports, a second
 * failure in a row dropping the ad, and page errors after a load going unreported.
 */
package com.velvovik.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cleversolutions.ads.AdSize;
import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.ui_views.html_view.AdPage;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlJavaScriptInterafce;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.interstitial.DorlebexAdActivity;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;
import com.dorlebex.testing.Await;
import com.velvovik.mediation.ContextService;
import com.velvovik.mediation.MediationAgent;
import com.velvovik.mediation.MediationBannerAgent;
import com.velvovik.mediation.MediationInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DorlebexAdapterTest {

    /**
     * Exactly 48 characters, the longest token the adapter accepts, so one more character makes it
     * invalid.
     */
    private static final String TOKEN_48 = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuv";

    private AdServerStandIn server;
    private Activity activity;
    private DorlebexAdapter adapter;
    private final MediationInfo info = new MediationInfo(new JSONObject());

    @Before
    public void initialize() throws Exception {
        server = AdServerStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setStaticField(DorlebexSDK.class, "initialised", false); // as in a new process
        adapter = host("5", "token");
        adapter.initMain();
        // A non-null init result means initMain has finished, and an empty string means success,
        // as the first test checks.
        Await.until("init", () -> adapter.getInitResult() != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private DorlebexAdapter host(String appId, String token) throws Exception {
        DorlebexAdapter adapter = new DorlebexAdapter();
        adapter.contextService = new ContextService(activity.getApplicationContext(), activity);
        adapter.prepareSettings(new MediationInfo(new JSONObject().put("AppID", appId).put("Token", token)));
        return adapter;
    }

    private <T extends MediationAgent> T agent(T agent) {
        agent.contextService = adapter.contextService;
        return agent;
    }

    @Test
    public void initMainInitialisesTheSdkAndReportsSuccess() {
        assertEquals("", adapter.getInitResult());
        assertEquals("5", server.received("/VALIDATE_SDK").get(0).params.get("publisher_id"));
    }

    @Test
    public void verifyErrorNamesTheFirstBadSetting() throws Exception {
        // The checks run in order. An empty App Id is reported even though the token is empty too,
        // then the token's length of 1 to 48 is checked, then whether the App Id is an integer.
        assertEquals("App Id is empty", host("", "").getVerifyError());
        assertEquals("App Token must have 1-48 size", host("5", "").getVerifyError());
        assertEquals("App Token must have 1-48 size", host("5", TOKEN_48 + "w").getVerifyError());
        assertEquals("App Id must be an integer", host("five", TOKEN_48).getVerifyError());
        DorlebexAdapter valid = host("5", TOKEN_48);
        assertNull(valid.getVerifyError());
        // Preparing again with an empty AppID leaves the verify error null, so a second
        // prepareSettings does not undo settings that passed.
        valid.prepareSettings(new MediationInfo(new JSONObject().put("AppID", "")));
        assertNull(valid.getVerifyError());
    }

    @Test
    public void bannerAgentReportsLoadedThenDropsItsViewAfterTwoErrorsInARow() throws Exception {
        MediationBannerAgent banner = agent(adapter.initBanner(info, AdSize.BANNER));
        banner.requestAd();
        // Each request needs the banner's page brought to the loadBanner( call before the page's
        // answer is given.
        bannerPage(banner).invokeJavaBannerLoad(true, "");
        Await.until("loaded", () -> banner.getEvents().size() == 1);
        banner.requestAd();
        bannerPage(banner).invokeJavaBannerLoad(false, "no fill");
        Await.until("failed", () -> banner.getEvents().size() == 2);
        banner.requestAd();
        bannerPage(banner).invokeJavaBannerLoad(false, "no fill");
        Await.until("failed twice", () -> banner.getEvents().size() == 3);
        // The first failure carries the page's message. A second failure in a row is reported as
        // Session ignored, and the agent lets go of its view.
        assertEquals("[loaded, failed(no fill, 0, -1), failed(Session ignored, 0, 560000)]", banner.getEvents().toString());
        assertNull(banner.getView());
    }

    @Test
    public void bannerAgentReportsNoFailureForAPageErrorAfterItLoaded() throws Exception {
        MediationBannerAgent banner = agent(adapter.initBanner(info, AdSize.BANNER));
        banner.requestAd();
        HtmlViewWrapper page = bannerPage(banner);
        page.invokeJavaBannerLoad(true, "");
        Await.until("loaded", () -> banner.getEvents().size() == 1);
        // A failure from the same page after the loaded event adds no event.
        page.invokeJavaBannerLoad(false, "no fill");
        // With an always-true condition, until runs one 20 ms looper step, enough for a posted
        // report to arrive, and then returns.
        Await.until("idle", () -> true);
        assertEquals("[loaded]", banner.getEvents().toString());
    }

    @Test
    public void rewardedAgentLoadsShowsOnceCompletesAndCloses() {
        MediationAgent rewarded = agent(adapter.initRewarded(info));
        HtmlJavaScriptInterafce page = load(rewarded, DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO, true);
        Await.until("loaded", rewarded::isAdCached);
        rewarded.showAd(activity);
        // showAd only starts an intent, which Robolectric does not launch, so the test builds
        // DorlebexAdActivity from that intent itself.
        Robolectric.buildActivity(DorlebexAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // A second show while the ad is on screen is reported as showFailed(Already presented).
        rewarded.showAd(activity);
        // The page's reward started, rewarded and close calls produce completed and closed. Reward
        // started adds no event of its own.
        page.onRewardedVideoStarted();
        page.onRewarded();
        page.onInvokeCloseClick();
        Await.until("closed", () -> rewarded.getEvents().contains("closed"));
        assertEquals("[loaded, shown, showFailed(Already presented), completed, closed]", rewarded.getEvents().toString());
    }

    @Test
    public void interstitialAgentDropsItsAdAfterTwoFailedLoadsInARow() {
        MediationAgent interstitial = agent(adapter.initInterstitial(info));
        load(interstitial, DorlebexInterstitial.AD_TYPE.INTERSTITIAL, false);
        Await.until("failed", () -> interstitial.getEvents().size() == 1);
        interstitial.requestAd(); // the same ad: its backoff after the failure answers LOAD_FAILED
        Await.until("failed twice", () -> interstitial.getEvents().size() == 2);
        load(interstitial, DorlebexInterstitial.AD_TYPE.INTERSTITIAL, true); // a new ad, no backoff
        Await.until("loaded", () -> interstitial.getEvents().size() == 3);
        assertEquals("[failed(Load Failed, 0, -1), failed(Session ignored, 0, 560000), loaded]", interstitial.getEvents().toString());
    }

    @Test
    public void interstitialAgentReportsNoFailureForAPageErrorAfterItLoaded() {
        MediationAgent interstitial = agent(adapter.initInterstitial(info));
        HtmlJavaScriptInterafce page = load(interstitial, DorlebexInterstitial.AD_TYPE.INTERSTITIAL, true);
        Await.until("loaded", () -> interstitial.getEvents().size() == 1);
        page.notifyIsVastAdReady(false, "{}");
        Await.until("idle", () -> true);
        assertEquals("[loaded]", interstitial.getEvents().toString());
    }

    private static HtmlJavaScriptInterafce load(MediationAgent agent, DorlebexInterstitial.AD_TYPE type, boolean fill) {
        // AdPage is given the agent's requestAd to start the load and returns the page's bridge.
        // The page then reports ready and gives the fill result that decides between loaded and
        // failed.
        HtmlJavaScriptInterafce page = AdPage.load(type, agent::requestAd);
        page.onViewReady();
        page.notifyIsVastAdReady(fill, "{}");
        return page;
    }

    private static HtmlViewWrapper bannerPage(MediationBannerAgent banner) throws Exception {
        HtmlViewWrapper page = AdPage.bannerPage((DorlebexBannerView) banner.getView());
        page.onViewReady();
        // The banner's check is answered and the page is awaited until it is asked to load, so
        // invokeJavaBannerLoad arrives when the banner expects it.
        AdPage.answerCheck(page);
        AdPage.awaitCall(page, "loadBanner(");
        return page;
    }
}
