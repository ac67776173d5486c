package com.dorlebex.sdk.api.players.video_player.logics;

/**
 * This enum define video player type
 */
public enum VIDEO_PLAYER_TYPE {
	
	/**
	 * If set, video player type will be Youtube
	 */
	YOUTUBE;
}
