/*
 * Helpers that find out when a preloaded ad view has loaded its page and then finish that load by
 * hand. A load is detected by a change in a state string made of the WebView's last loaded URL and
 * the identity hash of its last loadDataWithBaseURL data. The helpers then call the view's
 * WebViewClient onPageStarted and onPageFinished themselves. They return the JavaScript interface
 * object so a test can answer as the page. Tests wait for the load first, then finish it, then
 * await or answer the page calls the SDK makes.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;
import com.dorlebex.testing.Await;

import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

/**
 * Plays the web engine's and the ad page's part for the SDK's preloaded ad views, since WebView
 * loads nothing and runs no JavaScript under Robolectric.
 */
public final class AdPage {

    private AdPage() {
    }

    /**
     * Runs load, waits until the preloaded view of this type loads its page, finishes that page
     * load, and returns the page's side of the JS bridge the SDK registered.
     */
    public static HtmlJavaScriptInterafce load(DorlebexInterstitial.AD_TYPE type, Runnable load) {
        // Takes the state before running load, so a view that had already loaded earlier does not
        // count as this load.
        String before = pageState(type);
        load.run();
        Await.until("ad page load", () -> !pageState(type).equals(before));
        // The view is looked up again after the wait, because before the load it may have been
        // absent from HtmlManager.
        return loaded(view(type));
    }

    /**
     * Finishes the page load of a view that has loaded its page, and returns the page's side of
     * the JS bridge (the view itself).
     */
    public static HtmlViewWrapper loaded(HtmlViewWrapper view) {
        WebView webView = view.webView;
        String url = view.contentUrl;
        // Started comes before Finished, the order a real engine follows; the favicon argument is
        // null.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // The object registered as the page's JavaScript interface is the wrapper itself, so it is
        // cast back to HtmlViewWrapper.
        return (HtmlViewWrapper) shadowOf(webView).getJavascriptInterface("DorlebexAndroid");
    }

    /** Waits until the banner has loaded its page, then finishes that load (see loaded). */
    public static HtmlViewWrapper bannerPage(DorlebexBannerView banner) throws Exception {
        // htmlView is a private field of DorlebexBannerView, so it is read by reflection.
        Field field = DorlebexBannerView.class.getDeclaredField("htmlView");
        field.setAccessible(true);
        return page((HtmlViewWrapper) field.get(banner));
    }

    /** Waits until the view has loaded its page, then finishes that load (see loaded). */
    public static HtmlViewWrapper page(HtmlViewWrapper view) {
        // "null|0" is the state of a WebView that has loaded nothing: no loaded URL, which
        // concatenates as "null", and identityHashCode(null), which is 0.
        Await.until("page load", () -> !pageState(view).equals("null|0"));
        return loaded(view);
    }

    /** Waits until the SDK calls the page's function (a script starting with this text). */
    public static void awaitCall(HtmlViewWrapper view, String function) {
        // String.valueOf turns a null result from a WebView that has run no script yet into
        // "null", so the check stays false instead of throwing. The SDK's calls start with
        // "javascript:".
        Await.until(function, () -> String.valueOf(shadowOf(view.webView).getLastEvaluatedJavascript()).startsWith("javascript:" + function));
    }

    /** Answers the banner's check() poll as a live page does, which a banner waits for to load. */
    public static void answerCheck(HtmlViewWrapper view) {
        awaitCall(view, "check()");
        // Answers the poll with "OK" through the wrapper's response callback, as a live page
        // would.
        view.onInvokeUrlResponse("OK");
    }

    private static HtmlViewWrapper view(DorlebexInterstitial.AD_TYPE type) {
        // Any type other than INTERSTITIAL maps to the rewarded video view.
        return type == DorlebexInterstitial.AD_TYPE.INTERSTITIAL ? HtmlManager.interstitialView : HtmlManager.rewardedVideoView;
    }

    private static String pageState(DorlebexInterstitial.AD_TYPE type) {
        // Returns "none" while the view or its WebView does not exist yet, so the before-and-after
        // comparison also works ahead of preloading.
        return view(type) == null || view(type).webView == null ? "none" : pageState(view(type));
    }

    private static String pageState(HtmlViewWrapper view) {
        ShadowWebView webView = shadowOf(view.webView);
        // The identity hash changes whenever a different data object is loaded, even under the
        // same URL; with nothing loaded it is 0.
        return webView.getLastLoadedUrl() + "|" + System.identityHashCode(webView.getLastLoadDataWithBaseURL());
    }
}
