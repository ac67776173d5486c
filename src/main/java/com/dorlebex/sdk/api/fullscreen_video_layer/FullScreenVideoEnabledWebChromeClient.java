/*
 * Bridges the WebView's fullscreen (custom view) callbacks to an app layout. When the page asks
 * for fullscreen, it hides the normal content view, adds the supplied FrameLayout to a container
 * and shows the container; hiding reverses this. Playback end is caught in one of two ways:
 * through MediaPlayer listeners when the focused child is a VideoView, or, when it is a
 * SurfaceView, by injecting script that calls notifyVideoEnd on the "_VideoEnabledWebView"
 * interface that FullScreenVideoEnabledWebView registers. Both ways lead to onHideCustomView. The
 * fullscreen flag, the shown frame and the platform callback are held between the show and hide
 * calls, and the optional listener hears each toggle.
 */
package com.dorlebex.sdk.api.fullscreen_video_layer;

import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class FullScreenVideoEnabledWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }


    private View contentView;
    private FrameLayout fullscreenView;
    private ViewGroup viewContainer;

    private View loadingProgressView;
    private CustomViewCallback customViewCallback;
    /**
     * True between a handled onShowCustomView and the next onHideCustomView; onHideCustomView does
     * nothing while it is false, so a second hide call is ignored.
     */
    private boolean fullscreen;

    private ToggledFullscreenCallback fullscreenCallback;
    private WebView webView;

    public FullScreenVideoEnabledWebChromeClient() {
    }

    public FullScreenVideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, WebView webView) {
        this.contentView = activityNonVideoView;
        this.viewContainer = activityVideoView;
        this.loadingProgressView = loadingView;
        this.webView = webView;
        this.fullscreen = false;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreenCallback(ToggledFullscreenCallback callback) {
        this.fullscreenCallback = callback;
    }

    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only a FrameLayout is handled; any other view is ignored, so no state changes and the
        // listener is not told.
        if (view instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout) view;
            // The focused child is read before the frame is moved into the container, and its type
            // picks the end-of-video path below.
            View focusedChild = frame.getFocusedChild();
            this.fullscreen = true;
            this.fullscreenView = frame;
            this.customViewCallback = callback;
            contentView.setVisibility(View.INVISIBLE);
            viewContainer.addView(fullscreenView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewContainer.setVisibility(View.VISIBLE);


            if (focusedChild instanceof VideoView) {
                // android video handling
                VideoView videoView = (VideoView) focusedChild;
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            } else {
                // other video handling
                if (webView != null && webView.getSettings().getJavaScriptEnabled()) {
                    // JavaScript must be on because the end signal comes from page script; without
                    // it a SurfaceView video gets no end listener and stays fullscreen until the
                    // platform calls onHideCustomView.
                    if (focusedChild instanceof SurfaceView) {

                        String js = "javascript:";
                        js += "var _ytrp_html5_video_last;";
                        js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                        // The last-seen element is kept in a page global, so a repeat show for the
                        // same video element does not add a second 'ended' listener.
                        js += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
                        {
                            js += "_ytrp_html5_video_last = _ytrp_html5_video;";
                            js += "function _ytrp_html5_video_ended() {";
                            {
                                js += "_VideoEnabledWebView.notifyVideoEnd();";
                            }
                            js += "}";
                            js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                        }
                        js += "}";

                        // Loading a javascript: URL runs the script in the current page instead of
                        // navigating away.
                        webView.loadUrl(js);
                    }

                }
            }

            if (this.fullscreenCallback != null) {
                this.fullscreenCallback.toggledFullscreen(true);
            }
        }
    }

    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        onShowCustomView(view, callback);
    }

    public void onHideCustomView() {
        if (fullscreen) {

            viewContainer.setVisibility(View.INVISIBLE);
            viewContainer.removeView(fullscreenView);
            contentView.setVisibility(View.VISIBLE);

            // The platform callback is skipped when its class name contains ".chromium."; any
            // other callback is told that the view is hidden.
            if (customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium.")) {
                customViewCallback.onCustomViewHidden();
            }

            fullscreen = false;
            fullscreenView = null;
            customViewCallback = null;
            if (fullscreenCallback != null) {
                fullscreenCallback.toggledFullscreen(false);
            }
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Shown here and hidden again in onPrepared once a VideoView's player is ready.
        if (loadingProgressView != null) {
            loadingProgressView.setVisibility(View.VISIBLE);
            return loadingProgressView;
        } else {
            return super.getVideoLoadingProgressView();
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        if (loadingProgressView != null) {
            loadingProgressView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        onHideCustomView();
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it goes on to call
     * onCompletion, which leaves fullscreen.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

}
