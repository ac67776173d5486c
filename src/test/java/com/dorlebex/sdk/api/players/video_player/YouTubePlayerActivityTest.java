/*
 * Robolectric tests that launch the player activity with video id abc123 and then check four
 * things: the play and pause button, where related videos appear as the screen turns, what happens
 * when a related video is tapped, and the orientation the activity asks for before and after it
 * closes. Every test launches through start, which leaves the activity resumed with queued
 * main-thread work run. The player helper reads what the player shows by walking from the
 * activity's video fragment to its child player fragment.
 */
package com.dorlebex.sdk.api.players.video_player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.sdk.api.R;
import com.dorlebex.sdk.api.players.video_player.ui.activities.YouTubePlayerActivity;
import com.dorlebex.sdk.api.players.video_player.ui.custom_views.PlayAndPauseButton;
import com.dorlebex.sdk.api.players.video_player.ui.fragments.PlayerFragmentConstants;
import com.dorlebex.sdk.api.players.video_player.ui.fragments.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class YouTubePlayerActivityTest {

    /** The player as the panda app runs it (its related videos come from panda.json), declared as the SDK declares it. */
    public static class PandaPlayer extends YouTubePlayerActivity {
        @Override
        public String getPackageName() {
            return "com.dorlebex.swipethepanda";
        }
    }

    /**
     * Builds the activity with a video id extra and drives it through create, start and resume,
     * then returns the controller so a test can change its configuration or end it.
     */
    private static ActivityController<? extends YouTubePlayerActivity> start(Class<? extends YouTubePlayerActivity> type) {
        // Only PandaPlayer gets its ActivityInfo registered here, under the test application's
        // package, so the package manager can resolve that nested class.
        if (type == PandaPlayer.class) {
            ActivityInfo declared = new ActivityInfo();
            declared.name = type.getName();
            declared.packageName = RuntimeEnvironment.getApplication().getPackageName();
            // These configChanges flags make configurationChange call onConfigurationChanged on
            // the same activity instead of recreating it; turn depends on this.
            declared.configChanges = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE | ActivityInfo.CONFIG_KEYBOARD_HIDDEN;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(declared);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("INTENT_EXTRA_VIDEO_ID", "abc123");
        ActivityController<? extends YouTubePlayerActivity> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs main-looper tasks posted for up to one second, so work that setup queued has
        // finished before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    /** What the stand-in player's screen says. */
    private static String player(YouTubePlayerActivity activity) {
        VideoFragment fragment = (VideoFragment) activity.getSupportFragmentManager().findFragmentByTag(VideoFragment.TAG);
        // Casts the player fragment's root view to TextView, so the player fragment must use a
        // TextView as its view; a missing tag in either fragment manager gives a
        // NullPointerException here.
        return ((TextView) fragment.getChildFragmentManager().findFragmentByTag(PlayerFragmentConstants.FRAGMENT_TAG).getView()).getText().toString();
    }

    @Test
    public void thePlayButtonPausesAndPlays() {
        YouTubePlayerActivity activity = start(YouTubePlayerActivity.class).get();
        PlayAndPauseButton button = activity.findViewById(R.id.PlayAndPauseButton);
        assertEquals("YouTube player (stand-in): playing video abc123", player(activity));
        assertEquals(PlayAndPauseButton.PlayAndPauseStatus.PLAYING, button.getPlayAndPauseStatus());

        // Each click switches the button state and the player text, from playing to paused and
        // back again.
        button.performClick();
        assertEquals(PlayAndPauseButton.PlayAndPauseStatus.PAUSING, button.getPlayAndPauseStatus());
        assertEquals("YouTube player (stand-in): paused video abc123", player(activity));
        button.performClick();
        assertEquals(PlayAndPauseButton.PlayAndPauseStatus.PLAYING, button.getPlayAndPauseStatus());
        assertEquals("YouTube player (stand-in): playing video abc123", player(activity));
    }

    @Test
    public void relatedVideosShowAsAGridInPortraitAndARowInLandscape() {
        ActivityController<? extends YouTubePlayerActivity> controller = start(PandaPlayer.class);
        YouTubePlayerActivity activity = controller.get();
        View portrait = activity.findViewById(R.id.RelatedContentPortraitContainer);
        View landscape = activity.findViewById(R.id.RelatedContentLandscapeContainer);
        assertEquals(View.VISIBLE, portrait.getVisibility());
        assertEquals(View.GONE, landscape.getVisibility());
        // Expects four related items in the portrait grid.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.RelatedContentRecyclerViewPortrait)).getAdapter().getItemCount());

        // portrait and landscape still refer to the views captured before the turn, which only
        // works because the activity is not recreated.
        turn(controller, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.GONE, portrait.getVisibility());
        assertEquals(View.VISIBLE, landscape.getVisibility());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.RelatedContentRecyclerViewLandscape)).getAdapter().getItemCount());
        turn(controller, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, portrait.getVisibility());
        assertEquals(View.GONE, landscape.getVisibility());
    }

    /** A turn of the screen that the activity handles itself (its manifest's configChanges): the screen stays, told of it. */
    private static void turn(ActivityController<? extends YouTubePlayerActivity> controller, int orientation) {
        // Copies the current configuration so that orientation is the only field that changes.
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = orientation;
        controller.configurationChange(turned);
    }

    @Test
    public void aRelatedVideoPlaysInThePlayer() {
        YouTubePlayerActivity activity = start(PandaPlayer.class).get();
        RecyclerView grid = activity.findViewById(R.id.RelatedContentRecyclerViewPortrait);
        // Without a measure and a layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Position 1 is the second related item; tapping it should switch the player to
        // pandaVideo2 and set the top bar title.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("YouTube player (stand-in): playing video pandaVideo2", player(activity));
        assertEquals("Panda learns to climb", ((TextView) activity.findViewById(R.id.TopBarTitleTextView)).getText().toString());
    }

    @Test
    public void closingPutsBackTheOrientationAskedBefore() {
        ActivityController<? extends YouTubePlayerActivity> controller = start(YouTubePlayerActivity.class);
        // While the activity runs it asks for sensor-driven orientation; after it is destroyed the
        // request reads as unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, controller.get().getRequestedOrientation());
        controller.pause().stop().destroy();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, controller.get().getRequestedOrientation());
    }
}
