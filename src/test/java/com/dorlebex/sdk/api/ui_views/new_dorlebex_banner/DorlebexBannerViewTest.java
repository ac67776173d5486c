/*
 * Checks the banner view's life cycle against a page that it drives. Setup starts the
 * AdServerStandIn, initialises the SDK and attaches a bottom-positioned banner with a recording
 * listener. It then brings the page to the point where the banner has called loadBanner( on it.
 * Each test answers as the page through invokeJavaBannerLoad and invokeJavaBannerShow, then checks
 * what the listener heard and which child views the banner holds.
 */
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;
import com.dorlebex.sdk.api.ui_views.html_view.AdPage;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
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
public class DorlebexBannerViewTest {

    private AdServerStandIn server;
    /**
     * Listener events in arrival order. JUnit makes a new test instance per test, so the list
     * starts empty each time.
     */
    private final List<String> heard = new ArrayList<String>();
    private DorlebexBannerView banner;
    private HtmlViewWrapper page;

    @Before
    public void loadBannerPage() throws Exception {
        server = AdServerStandIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Await.initialized(activity);

        banner = DorlebexSDK.getDorlebexBanner(activity);
        activity.addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        banner.setBannerPosition(BANNER_POSITION.BOTTOM);
        banner.setDorlebexBannerListener(new DorlebexBannerListener() {
            @Override public void onBannerViewAdded() { heard.add("viewAdded"); }
            @Override public void onBannerReady() { heard.add("ready"); }
            @Override public void onBannerError(String errorMsg) { heard.add("error " + errorMsg); }
            @Override public void onBannerNoOffers() { heard.add("noOffers"); }
            @Override public void onBannerClose() { heard.add("close"); }
        });
        // The order follows what a page would do. It reports ready first, then the banner's load
        // is started and its check answered. The test then waits until the page has been asked to
        // load.
        page = AdPage.bannerPage(banner);
        page.onViewReady();
        banner.loadBanner();
        AdPage.answerCheck(page);
        AdPage.awaitCall(page, "loadBanner(");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loadReadyShowAtItsPositionAndClose() {
        page.invokeJavaBannerLoad(true, "");
        Await.until("ready", () -> heard.contains("ready"));
        banner.showBanner();
        AdPage.awaitCall(page, "showBanner()");
        page.invokeJavaBannerShow(true, "");
        Await.until("shown", banner::isShowing);
        // The shown ad is the banner's first child, and the BOTTOM position puts an
        // ALIGN_PARENT_BOTTOM rule on it.
        RelativeLayout.LayoutParams position = (RelativeLayout.LayoutParams) banner.getChildAt(0).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, position.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

        page.onInvokeCloseClick();
        Await.until("close", () -> heard.contains("close"));
        // viewAdded arrives with the show, after ready, so the order shows it is not sent on load.
        assertEquals("[ready, viewAdded, close]", heard.toString());
        assertFalse(banner.isShowing());
        // Closing removes the ad view as well as clearing isShowing.
        assertEquals(0, banner.getChildCount());
        banner.dispatchConfigurationChanged(new Configuration()); // a closed banner stays off the screen
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void failedLoadReportsTheErrorAndNoOffers() {
        page.invokeJavaBannerLoad(false, "no fill");
        // A failed load gives two events, the error with the page's message and then noOffers, so
        // the wait is for both.
        Await.until("error", () -> heard.size() == 2);
        assertEquals("[error no fill, noOffers]", heard.toString());
        banner.showBanner();
        // With a condition that is already true, until runs one 20 ms looper step and returns,
        // giving any posted show a chance to add a view.
        Await.until("idle", () -> true);
        assertTrue(banner.getChildCount() == 0);
    }
}
