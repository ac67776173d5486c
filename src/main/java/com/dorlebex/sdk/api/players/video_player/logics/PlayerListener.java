/*
 * Fifteen callbacks with no default bodies, so an implementer must write them all. Of these,
 * VideoFragment calls onReadyChanged, onError, onPlayStarted, onPlayPaused and onVideoChanged.
 */
package com.dorlebex.sdk.api.players.video_player.logics;

/**
 * What a VideoFragment's player tells its screen: the video, its playback and the player's state.
 */
public interface PlayerListener {

	void onVideoChanged();

	void onStopped();

	void onSeekStarted();

	void onSeekEnded();

	void onReadyChanged(boolean isReady);

	void onProgress(int progress);

	void onPrevious();

	void onPlaylistEnded();

	void onPlayStarted();

	void onPlayPaused();

	void onPlayEnded();

	void onNext();

	void onFullscreenChanged(boolean isFullscreen);

	void onError(String error);

	void onBuffering();
}
