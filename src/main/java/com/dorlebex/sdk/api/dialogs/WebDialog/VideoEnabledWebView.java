/*
 * Configures a WebView for script-driven playback and wraps calls into the loaded page's
 * functions. Each call is sent with evaluateJavascript, and its result is ignored. A listener can
 * be set to hear configuration changes, such as rotation, after the view has handled them.
 */
package com.dorlebex.sdk.api.dialogs.WebDialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The web view of the SDK's video player page (VideoManager): scripts on, videos play without a tap, and the
 * page's player is driven through its functions loadVideo(type, id), pauseVideo() and resumeVideo().
 */
public class VideoEnabledWebView extends WebView {

    private ConfigurationChangeListener configurationChangeListener;

    @SuppressLint("SetJavaScriptEnabled")
    public VideoEnabledWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // Without this, the page's player could not start a video from script without a tap.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setWebChromeClient(new WebChromeClient());
        setBackgroundColor(Color.BLACK);
    }

    /** Plays the video: type "0" a YouTube video id, "5" a streaming video's address. */
    public void loadVideo(String type, String videoId) {
        // JSONObject.quote turns each argument into a quoted, escaped JavaScript string, so quotes
        // or backslashes in an id cannot break the call.
        evaluateJavascript("loadVideo(" + JSONObject.quote(type) + "," + JSONObject.quote(videoId) + ")", null);
    }

    public void pauseVideo() {
        evaluateJavascript("pauseVideo()", null);
    }

    public void resumeVideo() {
        evaluateJavascript("resumeVideo()", null);
    }

    public void setOnConfigurationChangeListener(ConfigurationChangeListener listener) {
        configurationChangeListener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (configurationChangeListener != null) {
            configurationChangeListener.onConfigChange();
        }
    }
}
