/*
 * A WebView that works with FullScreenVideoEnabledWebChromeClient: it remembers that client when
 * it is set, and registers a script interface named "_VideoEnabledWebView" whose notifyVideoEnd
 * call asks the client to leave fullscreen. The interface is added lazily, once, on the first of
 * any load call, so it is present before page script runs. initWebViewSettings applies a fixed set
 * of WebSettings and view flags and must be called by the owner, since none of the constructors
 * call it.
 */
package com.dorlebex.sdk.api.fullscreen_video_layer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlebex.sdk.api.general.utils.SdkSettings;

import java.util.Map;

public class FullScreenVideoEnabledWebView extends WebView {

    private FullScreenVideoEnabledWebChromeClient videoEnabledWebChromeClient;
    /**
     * Guards addJavascriptInterface so that repeated loads register the interface only once.
     */
    private boolean addedJavascriptInterface = false;

    public FullScreenVideoEnabledWebView(Context context) {
        super(context);
    }

    public FullScreenVideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void addJavascriptInterface() {
        if (!addedJavascriptInterface) {
            this.addJavascriptInterface(new JavascriptInterface(), "_VideoEnabledWebView");
            addedJavascriptInterface = true;
        }
    }

    public class JavascriptInterface {
        @android.webkit.JavascriptInterface
        public void notifyVideoEnd() {
            // Methods marked @JavascriptInterface run on a WebView background thread, so the hide
            // is posted to the main looper, where view changes must happen.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Null until a FullScreenVideoEnabledWebChromeClient has been passed to
                    // setWebChromeClient; until then the end signal does nothing.
                    if (videoEnabledWebChromeClient != null) {
                        videoEnabledWebChromeClient.onHideCustomView();
                    }
                }
            });
        }
    }

    public void initWebViewSettings() {
        this.getSettings().setJavaScriptEnabled(true);
        // Mixed content mode exists from Lollipop on; compatibility mode lets a secure page load
        // some insecure content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        this.setDrawingCacheBackgroundColor(0x00000000);
        // An alpha of 1 out of 255 gives a black that is almost fully transparent.
        this.setBackgroundColor(Color.argb(1, 0, 0, 0));
        this.setFocusableInTouchMode(true);
        this.setFocusable(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.setAnimationCacheEnabled(true);
        }
        this.setDrawingCacheEnabled(true);


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.getSettings().setDatabasePath(getContext().getCacheDir() + "/databases");
        }
        // Overwritten by the LOAD_DEFAULT call further down, so pages load with the default cache
        // rule.
        this.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        this.getSettings().setDatabaseEnabled(true);
        this.getSettings().setBuiltInZoomControls(false);
        this.getSettings().setDisplayZoomControls(false);

        this.getSettings().setGeolocationDatabasePath(getContext().getFilesDir().toString());
        this.getSettings().setAllowContentAccess(false);

        this.getSettings().setDefaultTextEncodingName("utf-8");
        this.getSettings().setGeolocationEnabled(true);
        this.getSettings().setSupportMultipleWindows(false);

        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        this.getSettings().setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media play without a user gesture; the same call is made again at the end of
            // this method.
            this.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setAllowFileAccess(true);
        this.getSettings().setSupportZoom(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.getSettings().setAllowFileAccessFromFileURLs(false);
            this.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        this.getSettings().setSaveFormData(false);
        this.getSettings().setLoadWithOverviewMode(false);
        this.getSettings().setUseWideViewPort(false);
        this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //4.4
            // This switch is static and applies to every WebView in the process, following the SDK
            // debug setting.
            WebView.setWebContentsDebuggingEnabled(SdkSettings.debugEnabled);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }

    public boolean isVideoFullscreen() {
        return videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.isFullscreen();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // JavaScript is forced on because the chrome client injects its end listener as a
        // javascript: URL and checks this setting first.
        this.getSettings().setJavaScriptEnabled(true);
        // A client of any other type leaves the stored reference as it was.
        if (client instanceof FullScreenVideoEnabledWebChromeClient) {
            this.videoEnabledWebChromeClient = (FullScreenVideoEnabledWebChromeClient) client;
        }
        super.setWebChromeClient(client);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        addJavascriptInterface();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        addJavascriptInterface();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * The chrome client's javascript: injection also passes through here when its WebView is this
     * class.
     */
    @Override
    public void loadUrl(String url) {
        addJavascriptInterface();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        addJavascriptInterface();
        super.loadUrl(url, additionalHttpHeaders);
    }
}
