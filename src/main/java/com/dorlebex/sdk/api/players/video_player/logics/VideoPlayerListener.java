/*
 * Callback contract through which a video player reports playback state (playing, paused,
 * buffering, seeking, loading, errors, start and end of a video), playlist navigation, and user
 * actions such as back, like, info and the related panel opening or closing.
 */
package com.dorlebex.sdk.api.players.video_player.logics;

public interface VideoPlayerListener {

	public void onPaused();

	public void onPlaying();

	public void onBuffering(boolean pIsBuffering);

	public void onSeekTo(int pPositionPrecentage);

	public void onStopped();

	public void onError(String pError);

	public void onFinishedLoading();

	public void onLoading();

	public void onVideoEnded();

	public void onVideoStarted();

	public void onNext();

	public void onPlaylistEnded();

	public void onPrevious();

	public void onBackPressed();

	public void onLikeClicked();

	public void onInfoClicked();

	public void reloadRelatedContent();

	public void onRelatedPanelStateChanged(boolean pIsOpen);
}
