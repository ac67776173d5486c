/*
 * Robolectric tests for the two DorlebexUnityBridge classes and for YoYoGmsBridge. They open and
 * close the feed and panel through the bridge methods and compare the calls recorded in
 * UnityPlayer.sentMessages with an exact list. They also read private fields by reflection to see
 * which panel type, handle position and button size the bridges set up. start() gives each test a
 * new activity and an empty message list, so a list recorded by one test never holds another
 * test's messages.
 */
package com.dorlebex.sdk.api.platforms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.FeedButton;
import com.dorlebex.sdk.api.FeedFamilyViewDialog;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.testing.Await;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlatformBridgesTest {

    private Activity activity;

    @Before
    public void start() {
        // sentMessages is static and outlives each test, so it is cleared here; the exact-string
        // assertions depend on it starting empty.
        UnityPlayer.sentMessages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        // Runs every main-looper task due within the next two seconds, so posted or delayed UI
        // work has run before the test looks at views or messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static Dialog shownFeed() {
        // Checks both the type and isShowing, because an earlier dialog may still be the latest
        // one or the feed dialog may not be shown yet.
        Await.until("feed shown", () -> ShadowDialog.getLatestDialog() instanceof FeedFamilyViewDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void unityHearsTheFeedViewOpenAndCloseFromBothBridges() throws Exception {
        AdServerStandIn server = AdServerStandIn.start();
        try {
            // a fresh start: the feed style comes with this init
            ReflectionHelpers.setStaticField(DorlebexSDK.class, "initialised", false);
            // Drops the cached DatabaseManager so it is not carried over from an earlier test's
            // application.
            ReflectionHelpers.setStaticField(DatabaseManager.class, "mDatabaseManager", null);
            DorlebexSDK.initialize(activity, "5", "token");
            // initialize returns before initialisation is done, so the test waits until
            // isInitialised is true before it uses the feed.
            Await.until("init", DorlebexSDK::isInitialised);

            com.dorlebex.sdk.api.DorlebexUnityBridge unity = new com.dorlebex.sdk.api.DorlebexUnityBridge(activity);
            unity.setFeedViewEventListeners("Game", "OnShow", "OnDismiss");
            unity.showFeedView(); // the first call opens the feed
            shownFeed();
            unity.dismissFeedView();
            idle();

            // With no import, this name refers to the DorlebexUnityBridge in this package, the
            // second bridge under test. It gets its own object and method names so its messages
            // can be told apart.
            DorlebexUnityBridge platform = new DorlebexUnityBridge(activity);
            platform.setFeedViewEventListeners("Menu", "OnReady", "OnClosed");
            platform.showFeedView();
            Dialog feed = shownFeed();
            platform.dismissFeedView();
            idle();

            assertEquals(false, feed.isShowing());
            // Each listener is expected to receive its own object.method with the event word, in
            // call order: the Game pair first, then the Menu pair, with Show always before
            // Dismiss.
            assertEquals("[Game.OnShow(Show), Game.OnDismiss(Dismiss), Menu.OnReady(Show), Menu.OnClosed(Dismiss)]", UnityPlayer.sentMessages.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unityHearsThePanelExpandAndCollapseOnceEach() {
        com.dorlebex.sdk.api.DorlebexUnityBridge unity = new com.dorlebex.sdk.api.DorlebexUnityBridge(activity);
        unity.setPanelViewEventListeners("Game", "OnExpand", "OnCollapse");
        unity.addPanelToView(com.dorlebex.sdk.api.DorlebexUnityBridge.PANEL_TYPE_BOTTOM, com.dorlebex.sdk.api.DorlebexUnityBridge.HANDLE_POSITION_START);
        idle();
        unity.expandPanelView();
        idle();
        // The expected list has one Expand and one Collapse, so this repeated expand, and the
        // repeated collapse below, must send nothing.
        unity.expandPanelView(); // already expanded
        unity.collapsePanelView();
        idle();
        unity.collapsePanelView();
        idle();
        assertEquals("[Game.OnExpand(Expand), Game.OnCollapse(Collapse)]", UnityPlayer.sentMessages.toString());
    }

    @Test
    public void theIntCodesPickThePanelTypeAndHandlePosition() {
        // GameMaker (BasePlatformsBridge): 0-3 bottom, top, left, right; handle 0-3 start, center, end, none
        assertEquals("TOP CENTER", gmsPanel(1, 1));
        assertEquals("RIGHT NONE", gmsPanel(3, 3));
        // Code 7 is outside both ranges, and both values fall back to the first entry, BOTTOM
        // START.
        assertEquals("BOTTOM START", gmsPanel(7, 7)); // unknown codes
        // Unity: the same panel codes, handle 0-2 only
        assertEquals("LEFT END", unityPanel(2, 2));
        // Handle code 3 gives START on this bridge, where YoYoGmsBridge gives NONE for the same
        // code.
        assertEquals("RIGHT START", unityPanel(3, 3));
    }

    private String gmsPanel(int type, int handle) {
        YoYoGmsBridge bridge = new YoYoGmsBridge(activity);
        bridge.addPanelToView(type, handle);
        // mPanelView is private, so it is read by reflection after addPanelToView has built it.
        return configuration(ReflectionHelpers.getField(bridge, "mPanelView"));
    }

    private String unityPanel(int type, int handle) {
        com.dorlebex.sdk.api.DorlebexUnityBridge bridge = new com.dorlebex.sdk.api.DorlebexUnityBridge(activity);
        bridge.addPanelToView(type, handle);
        return configuration(ReflectionHelpers.getField(bridge, "mPanelView"));
    }

    private static String configuration(PanelView panel) {
        // Joins the panel's private type and handle fields with a space, for example "TOP CENTER",
        // so one assertion checks both.
        return ReflectionHelpers.getField(panel, "mPanelType") + " " + ReflectionHelpers.getField(panel, "mHandlePosition");
    }

    @Test
    public void aGameMakerFeedButtonTakesTheSizeAsked() {
        YoYoGmsBridge bridge = new YoYoGmsBridge(activity);
        // The test checks only the width and the visibility: the first child's layout width must
        // be the 80 asked for, and the button must be INVISIBLE.
        bridge.addFeedButton(10, 20, 80, false);
        idle();
        FeedButton button = ReflectionHelpers.getField(bridge, "mFeedButton");
        assertEquals(80, ((View) button.getChildAt(0)).getLayoutParams().width);
        assertEquals(View.INVISIBLE, button.getVisibility());
    }
}
