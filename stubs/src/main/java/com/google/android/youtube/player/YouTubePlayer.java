/* Stand-in for the YouTube Android Player API (com.google.android.youtube.player, not served by Maven Central):
 * only the members the SDK calls. */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setPlayerStyle(PlayerStyle style);

    void setOnFullscreenListener(OnFullscreenListener listener);

    /** Loads the video of that id and plays it. */
    void loadVideo(String videoId);

    /** Releases the player: it plays nothing more. */
    void release();

    /** Plays. */
    void play();

    /** Sets the player's full-screen flags. */
    void setFullscreenControlFlags(int flags);

    /** Pauses. */
    void pause();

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
