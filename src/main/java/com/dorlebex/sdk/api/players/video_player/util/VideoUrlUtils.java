/*
 * Pulls a YouTube video id out of an address with android.net.Uri, preferring the v query
 * parameter over the last path segment.
 */
package com.dorlebex.sdk.api.players.video_player.util;

import android.net.Uri;

/**
 * YouTube video addresses.
 */
public class VideoUrlUtils {

	/**
	 * The video id in a YouTube address: "v" of a watch page (youtube.com/watch?v=ID), or the last part of a
	 * short or embed address (youtu.be/ID, youtube.com/embed/ID). Anything else is taken to be the id itself.
	 */
	public static String extractVideoId(String url) {
		// A null or slash-free value is returned as given.
		if (url == null || !url.contains("/")) {
			return url;
		}
		Uri uri = Uri.parse(url);
		String id = uri.getQueryParameter("v");
		return id != null ? id : uri.getLastPathSegment();
	}
}
