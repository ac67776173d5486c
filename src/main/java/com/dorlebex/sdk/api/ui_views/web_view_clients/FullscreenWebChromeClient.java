/*
 * Adds window handling to a full-screen-video chrome client. The constructor passes the views to
 * the superclass, then registers a callback. When video enters full screen, the callback sets
 * window flags and hides the system bars. When it leaves, it clears keep-screen-on and restores
 * the bars. Progress updates are ignored.
 */
package com.dorlebex.sdk.api.ui_views.web_view_clients;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dorlebex.sdk.api.fullscreen_video_layer.FullScreenVideoEnabledWebChromeClient;

public class FullscreenWebChromeClient extends
		FullScreenVideoEnabledWebChromeClient {

	/**
	 * May be null; the toggle callback then does nothing.
	 */
	private final Window window;

	public FullscreenWebChromeClient(View activityNonVideoView,
			ViewGroup activityVideoView, View loadingVideoView,
			WebView webView, Window window) {
		super(activityNonVideoView, activityVideoView, loadingVideoView, webView);

		this.window = window;

		// Registered in the constructor, so the callback is in place before any video can toggle
		// full screen.
		registerFullscreenCallback();
	}

	/**
	 * Empty and without a super call, so progress events are dropped.
	 */
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
	}

	private void registerFullscreenCallback() {
		setFullscreenCallback(new FullScreenVideoEnabledWebChromeClient.ToggledFullscreenCallback() {
			@Override
			public void toggledFullscreen(boolean fullscreen) {
				if (window == null) {
					return;
				}
				if (fullscreen) {
					WindowManager.LayoutParams attrs = window.getAttributes();
					// Window flags are read, changed and written back with setAttributes, because
					// changing the fetched params alone has no effect until they are set again.
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					window.setAttributes(attrs);

					// Before Jelly Bean, only the navigation bar is hidden.
					int f = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						// The layout flags let content lay out as if the bars were hidden, so the
						// video does not jump when the bars hide or show.
						f = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							// Immersive mode keeps the bars hidden while the user touches the
							// screen; a swipe from the edge brings them back.
							f |= View.SYSTEM_UI_FLAG_IMMERSIVE;
						}
					}
					window.getDecorView().setSystemUiVisibility(f);
				} else {
					WindowManager.LayoutParams attrs = window.getAttributes();
					// Only keep-screen-on is cleared; FLAG_FULLSCREEN set on entry stays in the
					// window attributes.
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					window.setAttributes(attrs);

					// SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every system UI flag set on
					// entry.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						window.getDecorView().setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_VISIBLE);
					}
				}

			}
		});
	}
}
