package com.dorlebex.sdk.api.ui_views.html_view;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.testing.Await;

import org.robolectric.shadows.ShadowWebView;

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
        String before = pageState(type);
        load.run();
        Await.until("ad page load", () -> !pageState(type).equals(before));
        WebView webView = view(type).webView;
        String url = view(type).contentUrl;
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        return (HtmlJavaScriptInterafce) shadowOf(webView).getJavascriptInterface("DorlebexAndroid");
    }

    private static HtmlViewWrapper view(DorlebexInterstitial.AD_TYPE type) {
        return type == DorlebexInterstitial.AD_TYPE.INTERSTITIAL ? HtmlManager.interstitialView : HtmlManager.rewardedVideoView;
    }

    private static String pageState(DorlebexInterstitial.AD_TYPE type) {
        HtmlViewWrapper view = view(type);
        if (view == null) {
            return "none";
        }
        ShadowWebView webView = shadowOf(view.webView);
        return webView.getLastLoadedUrl() + "|" + System.identityHashCode(webView.getLastLoadDataWithBaseURL());
    }
}
