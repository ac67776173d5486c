/*
 * Tests the video screens. YouTubeActivityWithoutRelated shows the player fragment and title from
 * its intent extras and finishes on its exit button. FullScreenViewDialog loads the player page
 * into VideoManager's WebView and moves on as the page's JavaScript bridge reports that it is
 * ready and which state it is in. Reports that arrive while no dialog is listening are ignored.
 * VideoManager is a static singleton that owns the WebView, so it is reset around every test.
 */
package com.dorlebex.sdk.api.players.video_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.sdk.api.R;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.players.FullScreenViewDialog;
import com.dorlebex.sdk.api.players.video_player.ui.activities.YouTubeActivityWithoutRelated;
import com.dorlebex.sdk.api.players.video_player.ui.fragments.PlayerFragmentConstants;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    /** The SDK's one video player, made afresh for each test and not left to later ones. */
    @Before
    @After
    public void forgetThePlayer() {
        // Clearing the static instance before and after each test means getInstance builds a new
        // manager with a new WebView, and no interface or load from another test remains.
        ReflectionHelpers.setStaticField(VideoManager.class, "instance", null);
    }

    private static void idle() {
        // Runs main-looper work due within one second, such as fragment transactions and posted UI
        // changes, before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void thePlayerWithoutRelatedPlaysTheVideoAndItsBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubeActivityWithoutRelated.class)
                .putExtra("INTENT_EXTRA_VIDEO_ID", "abc123").putExtra("INTENT_EXTRA_VIDEO_NAME", "A video");
        YouTubeActivityWithoutRelated activity = Robolectric.buildActivity(YouTubeActivityWithoutRelated.class, intent).setup().get();
        idle();
        // In this test setup the player fragment's view is a TextView whose text reports the video
        // id and the controls mode.
        TextView player = (TextView) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragmentConstants.FRAGMENT_TAG).getView();
        assertEquals("YouTube player (stand-in): playing video abc123, controls DEFAULT", player.getText().toString());
        assertEquals("A video", ((TextView) activity.findViewById(R.id.TopBarTitleTextView)).getText().toString());

        // Clicking ExitCloudButton must finish the activity; the test idles first so that any
        // posted finish has run.
        activity.findViewById(R.id.ExitCloudButton).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** The dialog loads the player page, asks it for the video once it is ready, and uncovers the video once it plays. */
    @Test
    public void theVideoDialogPlaysTheItemOnceThePageIsReady() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentItem item = new ContentItem();
        item.setType(ContentType.YOUTUBE_VIDEO);
        item.setData("abc123");
        item.setTitle("A video");
        new FullScreenViewDialog(activity, "6", "0", true).openDialog(item);
        // getInstance returns the singleton the dialog used, so this shadow shows what the dialog
        // loaded into that WebView.
        ShadowWebView page = shadowOf(VideoManager.getInstance(activity).getIFrameVideo());
        // The spinner has no handle in the test, so it is found by searching the views below the
        // WebView's root view.
        LoadingProgressView spinner = (LoadingProgressView) find(VideoManager.getInstance(activity).getIFrameVideo().getRootView(), LoadingProgressView.class);
        assertEquals("file:///android_asset/video_player.html", page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, spinner.getVisibility());

        // ShadowWebView keeps the objects registered with addJavascriptInterface, so the test can
        // call the bridge methods the way the page would.
        VideoJavaScriptInterface bridge = (VideoJavaScriptInterface) page.getJavascriptInterface(VideoManager.JAVASCRIPT_INTERFACE_NAME);
        bridge.onViewReady();
        idle();
        // loadVideo is evaluated only after onViewReady, with the item's data "abc123" as its
        // second argument.
        assertEquals("loadVideo(\"0\",\"abc123\")", page.getLastEvaluatedJavascript());
        // Reporting state 1 must hide the spinner, which stays VISIBLE until then.
        bridge.onStateChange(1);
        idle();
        assertEquals(View.GONE, spinner.getVisibility());
    }

    /** The player page may report its state before any dialog listens to it; those reports are dropped. */
    @Test
    public void reportsFromThePageBeforeAnyDialogListensAreDropped() {
        VideoManager manager = VideoManager.getInstance(RuntimeEnvironment.getApplication());
        VideoJavaScriptInterface bridge = (VideoJavaScriptInterface) shadowOf(manager.getIFrameVideo()).getJavascriptInterface(VideoManager.JAVASCRIPT_INTERFACE_NAME);
        bridge.onStateChange(-1);
        bridge.onVideoReady();
        bridge.onError(2);
        bridge.onViewReady();
        // No dialog is attached, so each of these calls must return without effect or exception;
        // onViewReady still marks the manager as loaded.
        assertTrue(manager.isLoaded());
    }

    /**
     * Depth-first search that returns the first view of the given type in child order, or null. A
     * view that is not a ViewGroup fails the loop condition at once.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
