/* Stand-in for the YouTube Android Player API (com.google.android.youtube.player, not served by Maven Central):
 * the thumbnail loader a YouTubeThumbnailView holds (018's copy of that view), under its short name; c() releases it. */
package com.google.android.youtube.player.internal;

public interface a {
    void c();
}
