package com.dorlebex.sdk.api.players.video_player;

import android.webkit.JavascriptInterface;

public class VideoJavaScriptInterface {

	private JavascriptListener mJavascriptListener;
	private IOnReadyLocalListener mOnReadyLocalListener;

	public interface JavascriptListener {
        void onViewReady();

		void onStateChange(int state);

		void onError(int errorCode);

		/** Heard by listeners that want it; the full-screen dialog does not. */
		default void onVideoReady() {
		}
	}

	/** The SDK's own listener (VideoManager): hears the page ready before the JavascriptListener does. */
	public interface IOnReadyLocalListener {
        void onLocalReady();
    }

	public void setJavascriptListener(JavascriptListener javascriptListener) {
		mJavascriptListener = javascriptListener;
	}

	public void setOnReadyLocalListener(IOnReadyLocalListener onReadyLocalListener) {
		mOnReadyLocalListener = onReadyLocalListener;
	}

	/**
	 * The player page is loaded and ready for a video: the local listener hears it first, then the
	 * JavascriptListener, if one is set yet.
	 */
	@JavascriptInterface
	public void onViewReady() {
		if (mOnReadyLocalListener != null) {
			mOnReadyLocalListener.onLocalReady();
		}
		if (mJavascriptListener != null) {
			mJavascriptListener.onViewReady();
		}
	}

	@JavascriptInterface
	public void onQualityChanged(final String qualityLevel) {

	}

	/**
	 * Events fired before setJavascriptListener are dropped.
	 */
	@JavascriptInterface
	public void onStateChange(int state) {
		if (mJavascriptListener != null) {
			mJavascriptListener.onStateChange(state);
		}
	}

	@JavascriptInterface
	public void onVideoReady() {
		if (mJavascriptListener != null) {
			mJavascriptListener.onVideoReady();
		}
	}

	@JavascriptInterface
	public void onError(int errorCode) {
		if (mJavascriptListener != null) {
			mJavascriptListener.onError(errorCode);
		}
	}

	@JavascriptInterface
	public void setVideoCurrentTime(final int currentTime) {

	}

	@JavascriptInterface
	public void setVideoTotalTime(final int totalTime) {

	}
}
