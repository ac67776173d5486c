/*
 * Holds one web view and its JS bridge for the whole process, built from the application context
 * on the first getInstance. The constructor registers the bridge and then loads the page. The
 * bridge's ready callback sets loaded, and reloadHtml clears it before loading again, so isLoaded
 * is true only after the page has reported ready.
 */
package com.dorlebex.sdk.api.players.video_player;

import android.content.Context;

import com.dorlebex.sdk.api.dialogs.WebDialog.VideoEnabledWebView;

/**
 * The SDK's one video player: a web view with the player page (assets/video_player.html), kept across the
 * full-screen dialogs that show it, and the page's JS bridge. The page is loaded when the manager is made and
 * counts as loaded once it calls onViewReady on the bridge.
 */
public class VideoManager {

	/** The name the page calls the bridge by. */
	public static final String JAVASCRIPT_INTERFACE_NAME = "DorlebexVideoPlayer";
	private static final String PLAYER_PAGE_URL = "file:///android_asset/video_player.html";

	private static VideoManager instance;

	private final VideoEnabledWebView iFrameVideo;
	private final VideoJavaScriptInterface videoJavaScriptInterface = new VideoJavaScriptInterface();
	/**
	 * Volatile because the JS bridge callback runs on a different thread from the callers of
	 * isLoaded.
	 */
	private volatile boolean loaded;

	/** Made on first use, on the main thread (it makes a web view). */
	public static synchronized VideoManager getInstance(Context context) {
		if (instance == null) {
			instance = new VideoManager(context.getApplicationContext());
		}
		return instance;
	}

	private VideoManager(Context context) {
		iFrameVideo = new VideoEnabledWebView(context);
		videoJavaScriptInterface.setOnReadyLocalListener(new VideoJavaScriptInterface.IOnReadyLocalListener() {
			@Override
			public void onLocalReady() {
				loaded = true;
			}
		});
		// Added before the first load so the page can find the bridge when it runs.
		iFrameVideo.addJavascriptInterface(videoJavaScriptInterface, JAVASCRIPT_INTERFACE_NAME);
		reloadHtml();
	}

	public VideoEnabledWebView getIFrameVideo() {
		return iFrameVideo;
	}

	public VideoJavaScriptInterface getVideoJavaScriptInterface() {
		return videoJavaScriptInterface;
	}

	/** Whether the player page is loaded and ready for a video. */
	public boolean isLoaded() {
		return loaded;
	}

	/** Loads the player page again; it is not loaded until it says it is ready. */
	public void reloadHtml() {
		// Cleared before loading so that isLoaded does not report the old page as ready during the
		// reload.
		loaded = false;
		iFrameVideo.loadUrl(PLAYER_PAGE_URL);
	}
}
