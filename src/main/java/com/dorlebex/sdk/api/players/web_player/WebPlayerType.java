/*
 * Defines five fixed web player kinds as enum constants, declared in this order.
 */
package com.dorlebex.sdk.api.players.web_player;

public enum WebPlayerType {

	EXTERNAL_LINK,
	ONLINE_GAME,
	WEB_BROWSER,
	ROVIO,
	HTML_PLAYBACK;

}
