/*
 * Shows a VideoFragment full-screen that plays the YouTube video named in the intent extras, next
 * to a list of content items. The list comes from a JSON asset chosen by the app's package name.
 * It is loaded 500 ms after a delayed post, scheduled from onResume and again when the fragment
 * reports that its playlist has ended. Clicking a YouTube item in the list swaps the fragment's
 * video in place, while any other item goes to the general content handler. The caller's requested
 * orientation is saved in onCreate and restored in onDestroy, and any pending list load is
 * cancelled in onStop.
 */
package com.dorlebex.sdk.api.players.video_player.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.dorlebex.sdk.api.R;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.utils.DisplayUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.players.video_player.logics.PlayerListener;
import com.dorlebex.sdk.api.players.video_player.ui.fragments.VideoFragment;
import com.dorlebex.sdk.api.players.video_player.util.VideoUrlUtils;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.AbstractContentPanel;

import java.util.ArrayList;

public class YouTubePlayerActivity extends FragmentActivity {

    private static final String TAG = YouTubePlayerActivity.class.getSimpleName();
    private VideoFragment fragment;
    private String videoId;
    private String videoName;
    /**
     * Used only to post and cancel the delayed list load.
     */
    private Utils.ScrollState handler = new Utils.ScrollState();

    /**
     * Stays null until a load finds content, which is what allows loadVideoList to retry.
     */
    private ArrayList<ContentItem> videoList;
    private int originalOrientation;

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        DisplayUtils.setFullScreen(getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved before switching to sensor orientation, so onDestroy can hand back the orientation
        // the screen had before.
        originalOrientation = getRequestedOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.youtube_player_activity);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume but only schedules work while the list is still empty, so after one
        // successful load later resumes do nothing.
        loadVideoList();
    }

    private void init() {
        DisplayUtils.setFullScreen(getWindow());

        readIntentExtras();
        setupFragment();
    }

    /**
     * A missing extra leaves its field null, and that null is passed to the fragment as is.
     */
    private void readIntentExtras() {
        // Read youtube video id from intent
        Intent passedIntent = getIntent();
        if (passedIntent != null && passedIntent.hasExtra("INTENT_EXTRA_VIDEO_ID")) {
            videoId = passedIntent.getStringExtra("INTENT_EXTRA_VIDEO_ID");
        }
        if (passedIntent != null && passedIntent.hasExtra("INTENT_EXTRA_VIDEO_NAME")) {
            videoName = passedIntent.getStringExtra("INTENT_EXTRA_VIDEO_NAME");
        }
    }

    private void setupFragment() {

        fragment = new VideoFragment();
        fragment.setVideoId(videoId);
        fragment.setVideoTitle(videoName);
        // Of all these callbacks, only onPlaylistEnded does anything.
        fragment.setPlayerListener(new PlayerListener() {

            @Override
            public void onVideoChanged() {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onSeekStarted() {

            }

            @Override
            public void onSeekEnded() {

            }

            @Override
            public void onReadyChanged(boolean isReady) {

            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onPrevious() {

            }

            @Override
            public void onPlaylistEnded() {
                //Load more items from the list
                loadVideoList();
            }

            @Override
            public void onPlayStarted() {

            }

            @Override
            public void onPlayPaused() {

            }

            @Override
            public void onPlayEnded() {

            }

            @Override
            public void onNext() {

            }

            @Override
            public void onFullscreenChanged(boolean isFullscreen) {

            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onBuffering() {

            }

        });

        fragment.setContentPanelListener(new AbstractContentPanel.ContentPanelListener() {

            @Override
            public void onContentClicked(ContentItem item, int position) {
                // A null item falls through to the else branch and is passed to handleClick as
                // null.
                if (item != null && item.getContentType() == ContentType.YOUTUBE_VIDEO) {
                    // The activity fields are updated as well, so they track the video now
                    // playing.
                    videoId = VideoUrlUtils.extractVideoId(item.getData());
                    videoName = item.getName();
                    fragment.setVideoId(videoId);
                    fragment.setVideoTitle(videoName);
                } else {
                    // Not a youtube video - let the general content click handling present it
                    ContentExecutionHandler.handleClick(YouTubePlayerActivity.this, item, null, null, position, true, null);
                }
            }
        });

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.FragmentContainerForYouTube, fragment, VideoFragment.TAG);

        // Unlike commit, this does not throw if the activity state has already been saved; the
        // transaction may then be lost when the state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventConsumed = true;

        switch (keyCode) {
            // Back presses are consumed without calling super, so the back key does not close this
            // screen.
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                eventConsumed = super.onKeyDown(keyCode, event);
                break;
        }

        return eventConsumed;
    }

    private void loadVideoList() {
        // For example, if the first attempt found no matching asset, videoList stays null and the
        // next resume or playlist end tries again.
        if (!isFinishing() && (videoList == null || videoList.isEmpty())) {
            // The 500 ms delay runs through the handler, and onStop cancels it, so a load pending
            // when the screen stops never reaches the fragment.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    String jsonContent = null;

                    // Check json file by package name
                    String packageName = getPackageName();
                    // Only two package names map to an asset; for any other package jsonContent
                    // stays null and nothing is set.
                    if (packageName != null) {
                        if (packageName.equals("com.dorlebex.swipethepanda")) {
                            jsonContent = Utils.readAssetFile(YouTubePlayerActivity.this, "panda.json");
                        } else if (packageName.equals("com.dorlebex.painter")) {
                            jsonContent = Utils.readAssetFile(YouTubePlayerActivity.this, "painter.json");
                        }
                    }

                    // Parse json content
                    ContentData content = null;
                    if (jsonContent != null) {
                        content = new ContentData();
                        content.decodeResponse(jsonContent);
                    }

                    // When the decoded data has nothing to show, videoList is left unchanged, so a
                    // later call retries.
                    if (content != null && content.isHasContentToShow()) {
                        // The same item list is kept here and handed to the fragment, so a
                        // non-empty list stops further loads.
                        videoList = content.getContentDataItems();
                        fragment.setContentItems(content.getContentDataItems());
                    }
                }
            }, 500L);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Restores the orientation saved in onCreate.
        setRequestedOrientation(originalOrientation);
    }

}
