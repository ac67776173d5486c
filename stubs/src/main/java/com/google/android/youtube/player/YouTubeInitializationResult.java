/* Stand-in for the YouTube Android Player API (com.google.android.youtube.player, not served by Maven Central):
 * why a player could not start; the stand-in player always starts, so it names no reason. */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
