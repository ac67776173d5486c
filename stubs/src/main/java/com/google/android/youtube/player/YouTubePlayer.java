/* Stand-in for the YouTube Android Player API (com.google.android.youtube.player, not served by Maven Central):
 * only the members the SDK calls, under the short names its build of the library gave them. */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setPlayerStyle(PlayerStyle style);

    void setOnFullscreenListener(OnFullscreenListener listener);

    /** Loads the video of that id and plays it. */
    void a(String videoId);

    /** Releases the player: it plays nothing more. */
    void a();

    /** Plays. */
    void b();

    /** Sets the player's full-screen flags. */
    void b(int flags);

    /** Pauses. */
    void c();

    enum PlayerStyle {
        DEFAULT
    }

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }
}
