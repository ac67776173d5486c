/* Stand-in for the YouTube Android Player API (com.google.android.youtube.player, not served by Maven Central): the
 * player fragment. No video plays; its screen says which video it was given and whether it plays, and its player
 * starts when the fragment starts (the listener given to initialize hears it). */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener listener;
    private TextView screen;
    private String videoId;
    private String state = "no video";
    private YouTubePlayer.PlayerStyle style;

    private final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public void setPlayerStyle(PlayerStyle playerStyle) {
            style = playerStyle;
            show();
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener fullscreenListener) {
            // The stand-in never goes full screen by itself.
        }

        @Override
        public void loadVideo(String id) {
            videoId = id;
            show("playing");
        }

        @Override
        public void release() {
            // Later calls still work here and only change the screen text, whereas a released
            // library player throws IllegalStateException.
            show("released");
        }

        @Override
        public void play() {
            show("playing");
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        @Override
        public void pause() {
            show("paused");
        }
    };

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener onInitializedListener) {
        // The developer key is ignored, and the listener is answered only at the fragment's next
        // onStart, so a call made after the fragment has started gets no answer until it starts
        // again.
        listener = onInitializedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        show();
        return screen;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            YouTubePlayer.OnInitializedListener starting = listener;
            listener = null;
            starting.onInitializationSuccess(this, player, false);
        }
    }

    private void show(String playerState) {
        state = playerState;
        show();
    }

    private void show() {
        if (screen != null) {
            screen.setText("YouTube player (stand-in): " + state + (videoId != null ? " video " + videoId : "")
                    + (style != null ? ", controls " + style : ""));
        }
    }
}
