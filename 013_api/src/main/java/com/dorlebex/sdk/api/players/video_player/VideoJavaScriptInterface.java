package com.dorlebex.sdk.api.players.video_player;

import android.webkit.JavascriptInterface;

public class VideoJavaScriptInterface {

	private JavascriptListener mJavascriptListener;

	public interface JavascriptListener {
		void onStateChange(int state);

		void onError(int errorCode);

		void onVideoReady();
	}

	public void setJavascriptListener(JavascriptListener javascriptListener) {
		mJavascriptListener = javascriptListener;
	}

	@JavascriptInterface
	public void onQualityChanged(final String qualityLevel) {

	}

	/**
	 * Requires setJavascriptListener before the page fires events.
	 */
	@JavascriptInterface
	public void onStateChange(int state) {
		mJavascriptListener.onStateChange(state);
	}

	@JavascriptInterface
	public void onVideoReady() {
		mJavascriptListener.onVideoReady();
	}

	@JavascriptInterface
	public void onError(int errorCode) {
		mJavascriptListener.onError(errorCode);
	}

	@JavascriptInterface
	public void setVideoCurrentTime(final int currentTime) {

	}

	@JavascriptInterface
	public void setVideoTotalTime(final int totalTime) {

	}
}
