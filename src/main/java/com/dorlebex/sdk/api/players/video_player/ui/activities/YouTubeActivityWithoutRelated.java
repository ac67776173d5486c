/*
 * Plays one YouTube video, given by intent extras, in a YouTubePlayerSupportFragment under a
 * DorlebexTopBar, with the system bars hidden. onCreate reads the video id, adds the player
 * fragment and sets up the top bar. The video itself is loaded only in onInitializationSuccess,
 * once the player is ready. onResume and onPause resume or pause the player and log a timed
 * activity span through EventManager, and onDestroy releases the player.
 */
package com.dorlebex.sdk.api.players.video_player.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.R;
import com.dorlebex.sdk.api.general.custom_views.DorlebexTopBar;
import com.dorlebex.sdk.api.general.utils.DisplayUtils;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.players.video_player.ui.fragments.PlayerFragmentConstants;

public class YouTubeActivityWithoutRelated extends FragmentActivity implements YouTubePlayer.OnInitializedListener {

    private static final String TAG = YouTubePlayerActivity.class.getSimpleName();
    private DorlebexTopBar topBar;
    private String videoName;
    private YouTubePlayer playerController;
    private String videoId;

    /**
     * Set by activityStart in onResume and passed back to activityEnd in onPause, so the logged
     * span covers each visible period.
     */
    private long startTime;

    private YouTubePlayerSupportFragment youTubePlayer;

    /**
     * Hides the system bars again after a configuration change, such as the rotation the
     * fullscreen listener requests.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        DisplayUtils.hideSystemBars(getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_player_activity_without_related);

        initialize();
    }

    private void initialize() {
        // Start fullscreen
        applyFullscreen();
        // readVideoId runs before initPlayer, so videoId is already set when the initialization
        // callback loads the video.
        readVideoId();
        initPlayer();
        setupTopBar();
    }

    private void setupTopBar() {
        topBar = (DorlebexTopBar) findViewById(R.id.YoutubePlayerDorlebexTopBar);
        // Reset to null, so a missing top bar or missing name extra leaves the title empty and the
        // logged view event nameless.
        videoName = null;
        if (topBar != null) {
            // Set Top Bar title (if provided)
            Intent passedIntent = getIntent();
            if (passedIntent != null && passedIntent.hasExtra("INTENT_EXTRA_VIDEO_NAME")) {
                videoName = passedIntent.getStringExtra("INTENT_EXTRA_VIDEO_NAME");
            } else if (passedIntent != null && passedIntent.hasExtra("INTENT_EXTRA_TOP_BAR_COLOR")) {
            }
            // A null videoName still works here, since setTitle shows an empty string for null.
            topBar.setTitle(videoName);
            // The lock button is hidden on this screen; only the exit button is shown.
            topBar.setLockVisible(false);
            topBar.setDorlebexTopBarListener(new DorlebexTopBar.DorlebexTopBarListener() {

                @Override
                public void onBackClicked(View backButton) {
                    // The top bar calls this after its click animation ends, which closes the
                    // player screen.
                    finish();
                }

            });
        }
    }

    private void readVideoId() {
        // Read youtube video id from intent
        Intent passedIntent = getIntent();
        // Without the extra, videoId stays null and onInitializationSuccess loads nothing.
        if (passedIntent != null && passedIntent.hasExtra("INTENT_EXTRA_VIDEO_ID")) {
            videoId = passedIntent.getStringExtra("INTENT_EXTRA_VIDEO_ID");
        }
    }

    private void initPlayer() {
        // Create the youtube player
        youTubePlayer = YouTubePlayerSupportFragment.newInstance();
        youTubePlayer.initialize("YOUR_YOUTUBE_API_KEY", this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.FragmentContainerForYouTube, youTubePlayer,
                PlayerFragmentConstants.FRAGMENT_TAG);
        fragmentTransaction.commit();
    }

    private void applyFullscreen() {
        DisplayUtils.hideSystemBars(getWindow());
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean isRestored) {
        playerController = player;

        // Adjust player style and behavior
        playerController.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        // When the player switches fullscreen, the requested orientation is forced to match:
        // landscape for fullscreen, portrait otherwise.
        playerController.setFullscreenControlFlags(8);

        playerController.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {

            @Override
            public void onFullscreen(boolean isFullScreen) {
                if (isFullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        // If the player restored its own state, loading the video again would restart it, so the
        // load is skipped.
        if (!isRestored) {
            // Load video
            if (videoId != null) {
                // We send youtube id
                playerController.loadVideo(videoId);
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Not used
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the player is usually not yet initialized, so this is null and
        // playback starts from loadVideo instead.
        if (playerController != null) {
            playerController.play();
        }
        startTime = EventManager.getInstance(this).activityStart(this, EventManager.LOG_NORMAL_LEVEL, "YouTube Player");
        Event videoEvent = new Event();
        videoEvent.addParameterToJsonObject("ItemID", videoId);
        EventManager.getInstance(this).logEvent(this, null, null, EventManager.LOG_NORMAL_LEVEL, videoEvent
                , "Video Player", "Video Player View", videoName);
    }

    @Override
    public void onPause() {
        EventManager.getInstance(this).activityEnd(this, EventManager.LOG_NORMAL_LEVEL, startTime);
        // Events are synced only once a player exists, so a pause before initialization logs the
        // end but does not sync.
        if (playerController != null) {
            playerController.pause();
            EventManager.getInstance(this).startEventsSync(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerController != null) {
            // Release errors are logged rather than rethrown, so teardown continues; the field is
            // cleared so no later callback uses a released player.
            try {
                playerController.pause();
                playerController.release();
                playerController = null;
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error when trying to release youtube player: " + e.getMessage());
            }
        }
    }
}
