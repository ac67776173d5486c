package com.dorlebex.sdk.api.players.video_player.ui.fragments;

/**
 * Names the video player screens share.
 */
public class PlayerFragmentConstants {

	/** The tag of the YouTube player fragment in its screen. */
	public static final String FRAGMENT_TAG = "YouTubePlayerFragment";
}
