/*
 * Robolectric tests that drive FeedView from a reset SDK state against a server started for each
 * test, find the FeedFamilyViewDialog through ShadowDialog, and read its private pager, adapter
 * and buttons by reflection. Each test first calls start(), then builds a FeedView with feed(),
 * which records listener events into heard. initialize() waits for the SDK, shownFeed() waits
 * until the dialog shows with loaded items, and idle() moves main-looper time forward so
 * animations, clicks and auto-scroll run.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.database.ConfigurationTable;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener;
import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.dorlebex.sdk.api.players.web_player.WebPlayerDialog;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;
import com.dorlebex.testing.Await;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedViewTest {

    /**
     * Started before each test and stopped after it. received(path) returns the requests it got,
     * so a test can check their parameters.
     */
    private AdServerStandIn server;
    private Activity activity;
    /**
     * Listener event names in the order they fired. JUnit makes a new test instance for each test,
     * so the list starts empty every time.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void start() throws Exception {
        // a fresh start: SDK not initialised, no feed style stored
        ReflectionHelpers.setStaticField(DorlebexSDK.class, "initialised", false);
        // These static fields outlive a single test, so they are reset here before each one.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mDatabaseManager", null);
        ContentExecutionHandler.lastClickTime = 0;
        server = AdServerStandIn.start();
        // setup() takes the activity through create, start and resume so views and dialogs can be
        // attached to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private FeedView feed() {
        FeedView feed = new FeedView.Builder(activity).build();
        feed.setOnFeedViewEventListener(new IOnFeedViewEventListener() {
            @Override public void onViewReady() { heard.add("onViewReady"); }
            @Override public void onReadyToShow() { heard.add("onReadyToShow"); }
            @Override public void onDismissView() { heard.add("onDismissView"); }
        });
        return feed;
    }

    private void initialize() {
        DorlebexSDK.initialize(activity, "5", "token");
        // Initialization finishes later, so this blocks until isInitialised returns true.
        Await.until("init", DorlebexSDK::isInitialised);
    }

    private static boolean feedShowing() {
        // Only the newest dialog is checked, so a player dialog opened over the feed makes this
        // false.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof FeedFamilyViewDialog && dialog.isShowing();
    }

    private static FeedFamilyViewDialog shownFeed() {
        Await.until("feed shown", FeedViewTest::feedShowing);
        FeedFamilyViewDialog dialog = (FeedFamilyViewDialog) ShadowDialog.getLatestDialog();
        // Waiting for a nonzero item count keeps shownTitle from taking a modulo by zero before
        // the items have loaded.
        Await.until("feed items", () -> pager(dialog).getAdapter() != null && pager(dialog).getAdapter().getCount() > 0);
        return dialog;
    }

    private static ViewPager pager(FeedFamilyViewDialog dialog) {
        return ReflectionHelpers.getField(dialog, "mViewPager");
    }

    private static String shownTitle(FeedFamilyViewDialog dialog) {
        ItemViewPagerAdapter items = ReflectionHelpers.getField(dialog, "mAdapter");
        // Pager positions can run past the item count, so the position is wrapped back to an item
        // index. For example, position 9 with 7 items reads item 2.
        return items.getContentItem(pager(dialog).getCurrentItem() % items.getCount()).getTitle();
    }

    private static void idle(int seconds) {
        // Runs every main-looper task due within the given number of seconds, including delayed
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theFeedWaitsForTheSdkAndItsStyleThenOpensWithItsButton() {
        // The button lets the test check that it stays GONE while no feed style is stored and
        // becomes VISIBLE afterwards.
        FeedButton button = new FeedButton(activity);
        activity.addContentView(button, button.getLayoutParams());
        FeedView feed = feed();
        feed.showView(); // before init
        idle(2);
        assertFalse(feedShowing());

        // The flag is forced to true without a real initialization, so no feed style is stored yet
        // and showView has to keep waiting.
        ReflectionHelpers.setStaticField(DorlebexSDK.class, "initialised", true);
        feed.showView(); // initialised, but no feed style stored
        idle(2);
        assertFalse(feedShowing());
        assertEquals(View.GONE, button.getVisibility());

        initialize();
        // showView is not called again here, so the feed appearing shows that the earlier request
        // was kept.
        shownFeed(); // the waiting show is honoured once the style is stored
        Await.until("feed button", () -> button.getVisibility() == View.VISIBLE);
        assertEquals("1", server.received("/LOAD_WATERFALL").get(0).params.get("widget_type"));
        // Only the first two events are compared, in order. Any later events are ignored.
        assertEquals("[onViewReady, onReadyToShow]", heard.subList(0, 2).toString());
    }

    @Test
    public void theNextAndPreviousButtonsTurnThePages() {
        initialize();
        feed().showView();
        FeedFamilyViewDialog dialog = shownFeed();
        assertEquals("Puzzle Land", shownTitle(dialog));

        View next = ReflectionHelpers.getField(dialog, "mNextButton");
        View previous = ReflectionHelpers.getField(dialog, "mPreviousButton");
        // Two steps forward and one back: Puzzle Land, then Tiny Racer, then Bubble Game, and back
        // to Tiny Racer. The idle after each click lets the page change settle.
        next.performClick();
        idle(1);
        next.performClick();
        idle(1);
        assertEquals("Bubble Game", shownTitle(dialog));
        previous.performClick();
        idle(1);
        assertEquals("Tiny Racer", shownTitle(dialog));

        dialog.closeDialog();
        idle(1);
        assertTrue(heard.contains("onDismissView"));
    }

    @Test
    public void theExitButtonClosesTheFeedAlsoWhenTheStyleNamesNoAnimationForIt() {
        initialize();
        // Waits until initialization has stored the feed style. It then writes the style back
        // without the exit-button animation key, so the dialog is built without it.
        ConfigurationTable styles = DatabaseManager.getInstance(activity).getConfigTable();
        Await.until("feed style", () -> styles.loadProperties(FeedView.TAG) != null);
        JSONObject style = styles.loadProperties(FeedView.TAG);
        style.remove(FeedFamilyViewDialog.X_BUTTON_ANIMATION);
        styles.insertProperties(FeedView.TAG, style);
        feed().showView();
        FeedFamilyViewDialog dialog = shownFeed();

        ((View) ReflectionHelpers.getField(dialog, "mExitButton")).performClick();
        idle(1);
        assertFalse(dialog.isShowing());
        assertTrue(heard.contains("onDismissView"));
    }

    @Test
    public void aPlayerOpenedFromTheFeedStopsItsAutoScrollUntilItCloses() {
        initialize();
        FeedView feed = feed();
        feed.setDorlebexPlayerListener(new DorlebexPlayerListener() {
            @Override public void onPlayerOpen() { heard.add("onPlayerOpen"); }
            @Override public void onPlayerClose() { heard.add("onPlayerClose"); }
        });
        feed.showView();
        FeedFamilyViewDialog dialog = shownFeed();
        // Page views are found by a tag equal to their position. Page 2 holds the web game.
        pager(dialog).setCurrentItem(2);
        idle(1);
        pager(dialog).findViewWithTag(2).performClick(); // a web game
        idle(1);
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player instanceof WebPlayerDialog && player.isShowing());

        // Eleven seconds with the player showing leave the page on Bubble Game. The same wait
        // after dismissal moves it on to Animal Facts.
        idle(11);
        assertEquals("Bubble Game", shownTitle(dialog)); // paused

        ((WebPlayerDialog) player).dismissDialog();
        idle(11);
        assertEquals("Animal Facts", shownTitle(dialog)); // moving again
        // The recorded events are passed as the failure message, so a failure shows what actually
        // fired.
        assertTrue(heard.toString(), heard.containsAll(List.of("onPlayerOpen", "onPlayerClose")));
        dialog.closeDialog();
    }
}
