/*
 * Drives an HTML ad view end to end under Robolectric. Pages come from the AdServerStandIn. The
 * test calls the web engine's callbacks by hand on the view's installed WebViewClient. It makes
 * the page's JavaScript calls directly on the bridge object registered on the web view. Await runs
 * the main looper between steps so callbacks the SDK posts arrive before the assertions. Two
 * further tests cover preloading through CacheWebViewFactory and which storage durations a stored
 * page parameter keeps.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.general.cache.CacheWebViewFactory;
import com.dorlebex.sdk.api.general.utils.CookieStorage;
import com.dorlebex.testing.Await;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HtmlViewWrapperTest {

    @Test
    public void pageMessagesReachTheAdapterInOrder() throws Exception {
        AdServerStandIn server = AdServerStandIn.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            HtmlViewWrapper view = HtmlManager.createView(activity, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
            final List<String> heard = new ArrayList<String>();
            // Each callback records the label of the page event the final assertion expects it to
            // follow, not its own name: onStart after onPageStarted, onResume after
            // onPageFinished, onDismiss after onViewReady, and so on down to onReady after
            // onInvokeCloseClick.
            view.setHtmlWebViewListener(new HtmlViewAdapter() {
                @Override public void onStart() { heard.add("start"); }
                @Override public void onResume() { heard.add("finished"); }
                @Override public void onDismiss() { heard.add("viewReady"); }
                @Override public void onMessage(boolean ok, JSONObject json) { heard.add("vastReady " + ok); }
                @Override public void onEvent(boolean ok, JSONObject json) { heard.add("adReady " + ok); }
                @Override public void onClose() { heard.add("rewardedStarted"); }
                @Override public void onRewardClaimed() { heard.add("rewarded"); }
                @Override public void onReady() { heard.add("close"); }
            });
            String url = server.baseUrl() + "pages/interstitial.html";
            view.loadUrl(url);
            // loadUrl returns before the page is fetched. The page counts as cached under its URL
            // once the download ends, and exactly one request for it must reach the server.
            Await.until("page cached", () -> CacheWebViewFactory.getInstance().isCached(url));
            assertEquals(1, server.received("/pages/interstitial.html").size());

            // The web engine's part: the page starts and finishes loading.
            WebView webView = view.webView;
            // Robolectric's WebView does not load pages, so the test fetches the client the
            // wrapper installed from the shadow and calls it in the order an engine would.
            WebViewClient client = shadowOf(webView).getWebViewClient();
            client.onPageStarted(webView, url, null);
            client.onPageFinished(webView, url);
            // The page's part, through the bridge registered on the web view.
            HtmlJavaScriptInterafce page = (HtmlJavaScriptInterafce) shadowOf(webView).getJavascriptInterface("DorlebexAndroid");
            page.onViewReady();
            page.notifyIsVastAdReady(true, "{}");
            page.notifyIsAdReady(false, "{}");
            page.onRewardedVideoStarted();
            page.onRewarded();
            page.onInvokeCloseClick();
            // The bridge callbacks may be delivered through the main looper, so the order is
            // checked only after the last one, close, has been heard.
            Await.until("close", () -> heard.contains("close"));

            assertEquals("[start, finished, viewReady, vastReady true, adReady false, rewardedStarted, rewarded, close]", heard.toString());
            // reclaimView hands back the very instance that createView made for this activity and
            // ad type.
            assertTrue(HtmlManager.reclaimView(activity, DorlebexInterstitial.AD_TYPE.INTERSTITIAL) == view);
        } finally {
            server.stop();
        }
    }

    @Test
    public void preloadingAPageReportsReadySoonAfterItsDownload() throws Exception {
        AdServerStandIn server = AdServerStandIn.start();
        try {
            final List<Boolean> ready = new ArrayList<Boolean>();
            // Preloading stores the page under the given key rather than its URL, which is why
            // isCached below is asked about "banner page".
            CacheWebViewFactory.getInstance().preloadAsync("banner page", server.baseUrl() + "pages/banner.html",
                    new CacheWebViewFactory.CacheWebViewFactoryCallBack() {
                        @Override public void onReady(boolean isSuccess) { ready.add(isSuccess); }
                        @Override public void onError(String errorMsg) { }
                    });
            Await.until("preload", () -> !ready.isEmpty());

            assertEquals("[true]", ready.toString());
            assertTrue(CacheWebViewFactory.getInstance().isCached("banner page"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aParameterStoredForAnUnknownDurationIsDroppedWhileOthersAreKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HtmlViewWrapper page = HtmlManager.createView(activity, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        // A duration of "forever" is not one the wrapper keeps, while "APP" is. Idling the main
        // looper lets any store posted to it run before the reads.
        page.onStoreLocalParameter("level", "3", "forever");
        page.onStoreLocalParameter("coins", "7", "APP");
        shadowOf(Looper.getMainLooper()).idle();

        // Values are looked up by the page's widget type, content URL and name. The unknown
        // duration leaves level with no value at all.
        assertNull(CookieStorage.loadValue(activity, page.widgetType, page.contentUrl, "level"));
        assertEquals("7", CookieStorage.loadValue(activity, page.widgetType, page.contentUrl, "coins"));
    }
}
