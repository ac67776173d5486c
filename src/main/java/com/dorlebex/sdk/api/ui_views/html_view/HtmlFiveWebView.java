/*
 * Builds a WebView preset for showing HTML content. The constructor applies a long list of
 * settings, each checked against the running SDK version, and reads two stored preferences that
 * choose the plugin state and the text layout. Scrolling is switched off by overriding the scroll
 * methods. A visibility helper reports when the view becomes visible to whatever listener was set
 * through setWebViewVisibilityListener. applySettings lets a JSON object change a chosen group of
 * settings later, and destroyView clears the page and its children.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlebex.sdk.api.general.IViewVisibilityEventListener;
import com.dorlebex.sdk.api.general.ViewVisibilityEventListener;
import com.dorlebex.sdk.api.general.utils.SdkSettings;
import com.dorlebex.sdk.api.players.web_player.WebViewVisibilityListener;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("ALL")
public class HtmlFiveWebView extends WebView {

    private final static String TAG = "a";
    /**
     * May stay null; the forwarding callback checks it each time it fires, so it can be set or
     * replaced after construction.
     */
    private WebViewVisibilityListener visibilityListener;
    private ViewVisibilityEventListener visibilityEventListener;

    public HtmlFiveWebView(final Context context) {
        super(context);
        try {
            // Any exception from setup is logged and swallowed, so the view is still built even if
            // configuration stopped partway.
            setupWebView(context);
        } catch (Exception e) {
            Log.d(TAG, "HtmlFiveWebView | Constructor | Exception: " + e.getLocalizedMessage());
        }
        // Block active mixed content (scripts) for webview.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set again here so the mixed content mode holds even when setup threw before reaching
            // its own call.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }


    /**
     * Setups the WebView for usage.
     *
     * @param context the context.
     */
    private void setupWebView(final Context context) {
        // Created only once; its callback reads visibilityListener when it fires rather than when
        // it is built.
        if (visibilityEventListener == null) {
            visibilityEventListener = new ViewVisibilityEventListener(this);
            visibilityEventListener.setListener(new IViewVisibilityEventListener() {
                @Override
                public void onViewBecameVisible(boolean isVisible) {
                    if (visibilityListener != null) {
                        visibilityListener.onWebViewBecameVisible(isVisible);
                    }
                }
            });
        }
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // This layout choice is temporary, because the reflow block at the end of setup always
        // sets the algorithm again.
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(SdkSettings.debugEnabled);
        }

        setDrawingCacheBackgroundColor(0);
        // Alpha 1 out of 255 leaves the background almost, but not fully, transparent.
        setBackgroundColor(Color.argb(1, 0, 0, 0));
        setFocusableInTouchMode(true);
        setFocusable(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setAnimationCacheEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(null);
            // During construction the view has no parent yet, so getRootView returns this view
            // itself and both calls clear the same background.
            getRootView().setBackground(null);
        } else {
            getRootView().setBackgroundDrawable(null);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getSettings().setDatabasePath(context.getDir("database", Context.MODE_PRIVATE).getPath());
        }

        this.getSettings().setDatabaseEnabled(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setEnableSmoothTransition(true);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        // Zoom & scale.
        this.getSettings().setBuiltInZoomControls(false);
        this.getSettings().setDisplayZoomControls(false);
        getSettings().setGeolocationDatabasePath(context.getFilesDir().toString());

        getSettings().setAllowContentAccess(false);
        this.getSettings().setDefaultTextEncodingName("utf-8");
        this.getSettings().setGeolocationEnabled(true);
        // Disable multiple windows

        this.getSettings().setSupportMultipleWindows(false);
        // Enable javascript.
        this.getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setBlockNetworkImage(false);
        // Two keys are read from the private settings preferences: enableflash picks the plugin
        // state and textreflow picks the layout algorithm below.
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int pluginState = sp.getInt("enableflash", 0);
            // 0 turns plugins off, 1 sets on-demand and 2 turns them on; any other stored value
            // leaves the plugin state unchanged.
            switch (pluginState) {
                case 0:
                    getSettings().setPluginState(WebSettings.PluginState.OFF);
                    break;
                case 1:
                    getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
                    break;
                case 2:
                    getSettings().setPluginState(WebSettings.PluginState.ON);
                    break;
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getSettings().setSavePassword(false);
        }

        // An empty object makes applySettings fall back to each key's default. The calls after it
        // set many of the same values again, so those later lines decide the values the view ends
        // up with.
        applySettings(new JSONObject());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Local storage enabled.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // Block active mixed content (scripts) for webview.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // With textreflow true the layout is NARROW_COLUMNS. Otherwise KitKat and later try
        // TEXT_AUTOSIZING and fall back to NORMAL if the platform rejects it with
        // IllegalArgumentException, while older versions use NORMAL.
        boolean reflow = sp.getBoolean("textreflow", false);
        if (reflow) {
            getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                } catch (IllegalArgumentException e) {
                    getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                }
            } else {
                getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
        }
    }
    
    public void setWebViewVisibilityListener(WebViewVisibilityListener listener) {
        visibilityListener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Returning false without calling super means no overscroll is applied for any delta.
     */
    @SuppressLint("NewApi")
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
    {
        return false;
    }


    /**
     * Left empty, so requests to move the scroll position leave it unchanged.
     */
    public void scrollTo(int x, int y) {
    }

    /**
     * Left empty, so scroll positions computed for animated scrolling are not applied here.
     */
    public void computeScroll() {
    }

    /**
     * Loads an empty URL, stops loading, clears back-forward history, removes child views and
     * frees the drawing cache, in that order. It is synchronized so two callers cannot interleave
     * these steps.
     */
    public synchronized void destroyView() {
        loadUrl("");
        stopLoading();
        clearHistory();
        removeAllViews();
        destroyDrawingCache();
    }

    /**
     * Applies a JSON object of settings, using each key's default when it is missing. For example,
     * {"setHardwareAcceleration": false} switches to a software layer on Jelly Bean and later,
     * while every other listed setting goes to its default. A null argument skips all keys but
     * still sets the background color.
     */
    public void applySettings(JSONObject settings) {
        if (settings != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                getSettings().setMediaPlaybackRequiresUserGesture(settings.optBoolean("setMediaPlaybackRequiersGesture", false));
            }
            getSettings().setDomStorageEnabled(settings.optBoolean("setDomStorageEnabled", true));
            getSettings().setAllowFileAccess(settings.optBoolean("setAllowFileAccess", true));
            getSettings().setSupportZoom(settings.optBoolean("setZoomSupport", false));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getSettings().setAllowFileAccessFromFileURLs(settings.optBoolean("setAllowFileAccessFromFileUrls", false));
                getSettings().setAllowUniversalAccessFromFileURLs(settings.optBoolean("setAllowUniversalAccessFromFileURLs", false));
                if (settings.optBoolean("setHardwareAcceleration", true)) {
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }

            getSettings().setSaveFormData(settings.optBoolean("setSaveFormData", false));
            getSettings().setLoadWithOverviewMode(settings.optBoolean("setLoadWithOverviewMode", false));
            getSettings().setUseWideViewPort(settings.optBoolean("setUseWideViewPort", false));

            // The int is passed straight to setCacheMode; without the key the cache is bypassed
            // with LOAD_NO_CACHE.
            getSettings().setCacheMode(settings.optInt("setCacheMode", WebSettings.LOAD_NO_CACHE));
            // Only the key's presence matters: its value is never read, and the same
            // near-transparent color is used.
            if (settings.has("setBackgroundColor")) {
                try {
                    int color = Color.argb(1, 0, 0, 0);
                    setBackgroundColor(color);
                } catch (Exception ex) {

                }
            }
        }
        // Runs on every call, including with null settings, so the background always ends up black
        // at alpha 1.
        int color2 = Color.argb(1, 0, 0, 0);
        setBackgroundColor(color2);

    }


}
