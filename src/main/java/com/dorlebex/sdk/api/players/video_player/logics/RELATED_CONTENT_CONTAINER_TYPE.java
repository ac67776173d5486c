package com.dorlebex.sdk.api.players.video_player.logics;

/**
 * This enum define related content container type
 */
public enum RELATED_CONTENT_CONTAINER_TYPE {

	/**
	 * If set, related content container type will be grid
	 */
	VIDEO_GRID,
	/**
	 * If set, related content container type will be horizontal scroll type
	 */
	VIDEO_HORIZONTAL_SCROLL
}
