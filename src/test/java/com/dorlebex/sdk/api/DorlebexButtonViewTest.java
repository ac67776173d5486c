/*
 * Drives DorlebexButtonView and the feed screen it opens, against AdServerStandIn under
 * Robolectric. Before each test the SDK init flag is cleared, the server is started, a
 * FragmentActivity is built and the SDK is initialised and awaited. openFeed then clicks the
 * button and waits until the FeedVeiwFragmentDialog found by its tag is showing. Private views
 * such as the grid are read through ReflectionHelpers, and idle advances the main looper so posted
 * and delayed steps finish before each assertion.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.interfaces.IOnInterstitialViewEventListener;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.ui_views.FeedFullVeiw;
import com.dorlebex.testing.Await;
import com.dorlebex.testing.ButtonGif;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DorlebexButtonViewTest {

    private AdServerStandIn server;
    private FragmentActivity activity;
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void start() throws Exception {
        // Clears the static flag an earlier test may have left true; otherwise the await below
        // could pass before this test's initialize has finished.
        ReflectionHelpers.setStaticField(DorlebexSDK.class, "initialised", false);
        server = AdServerStandIn.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ButtonGif.cache(activity);
        DorlebexSDK.initialize(activity, "5", "token");
        Await.until("init", DorlebexSDK::isInitialised);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A click on the button opens the feed screen with the stand-in's feed items. */
    private Dialog openFeed() {
        DorlebexButtonView button = new DorlebexButtonView(activity);
        activity.setContentView(button);
        // The listener is set before the click, so the onReadyToShow fired while the feed opens is
        // recorded.
        button.getInterstitialView().setOnInterstitialViewEventListener(new IOnInterstitialViewEventListener() {
            @Override public void onReadyToShow() { heard.add("onReadyToShow"); }
            @Override public void onDismissView() { heard.add("onDismissView"); }
        });
        button.performClick();
        // The clauses run left to right, so the fragment and its dialog are null-checked before
        // isShowing is called.
        Await.until("feed shown", () -> feed() != null && feed().getDialog() != null && feed().getDialog().isShowing());
        // Four seconds of fake time covers the 3.2 s onboarding wait described below, so the grid
        // already holds its items when a test reads it.
        idle();
        return feed().getDialog();
    }

    private FeedVeiwFragmentDialog feed() {
        // Returns null once the fragment has been removed, which the tests use as proof that the
        // feed has closed.
        return (FeedVeiwFragmentDialog) activity.getSupportFragmentManager().findFragmentByTag(FeedVeiwFragmentDialog.TAG);
    }

    private static void idle() {
        // idleFor runs every main-looper task that falls due within 4 seconds of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private static void back(Dialog dialog) {
        // Only ACTION_DOWN is sent; the assertions show that this alone is enough for the dialog
        // to handle back.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void clickOpensTheFeedWithTheStandInsItemsAndItsExitClosesIt() {
        Dialog dialog = openFeed();

        // The first waterfall request the server received must carry widget_type "1".
        assertEquals("1", server.received("/LOAD_WATERFALL").get(0).params.get("widget_type"));
        // Walks the private fields mFeedFullVeiw, then mContentPanelView, then mRecyclerView, so
        // renaming any of them breaks this test.
        RecyclerView grid = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(feed(), "mFeedFullVeiw"), "mContentPanelView"), "mRecyclerView");
        assertTrue(grid.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("onReadyToShow"), heard);

        // Exit must both dismiss the dialog and remove the fragment; only then does onDismissView
        // follow onReadyToShow.
        dialog.findViewById(R.id.ExitCloudButton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(feed());
        assertEquals(Arrays.asList("onReadyToShow", "onDismissView"), heard);
    }

    @Test
    public void theAboutPageOpensFromTheLogoAndBackClosesItBeforeTheFeed() {
        Dialog dialog = openFeed();
        View about = dialog.findViewById(R.id.AboutDorlebexContainer);
        // The about page starts INVISIBLE rather than GONE, and every check below compares against
        // that exact value.
        assertEquals(View.INVISIBLE, about.getVisibility());

        dialog.findViewById(R.id.DorlebexLogoImageView).performClick();
        idle();
        assertEquals(View.VISIBLE, about.getVisibility());
        dialog.findViewById(R.id.ExitAboutDorlebexButtonImageView).performClick();
        idle();
        assertEquals(View.INVISIBLE, about.getVisibility());

        dialog.findViewById(R.id.DorlebexLogoImageView).performClick();
        idle();
        // The first back closes only the about page and leaves the dialog up; the second back
        // closes the whole feed.
        back(dialog);
        assertEquals(View.INVISIBLE, about.getVisibility());
        assertTrue(dialog.isShowing());

        back(dialog);
        assertFalse(dialog.isShowing());
        assertNull(feed());
    }

    /** The first feed shown adds its items after the onboarding wait (3.2 s); data taken away meanwhile adds none. */
    @Test
    public void dataTakenAwayDuringTheFirstFeedsWaitLeavesItsGridEmpty() {
        // The view is built directly in the activity, with no button or server round trip, so only
        // its own delayed adding of items is tested.
        FeedFullVeiw view = new FeedFullVeiw(activity);
        activity.setContentView(view);
        ContentData data = new ContentData();
        data.decodeResponse("{\"success\":true,\"data\":{\"content_items\":[[\"title\",\"id\",\"type\"],[\"Game\",\"7\",\"3\"]]}}");
        view.setContentDataAndRefresh(data);
        // The null replaces the data while the first feed's wait is still pending, so when the
        // wait ends nothing is added and the count stays 0.
        view.setContentDataAndRefresh(null);
        idle();
        RecyclerView grid = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mContentPanelView"), "mRecyclerView");
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void outsideAFragmentActivityTheButtonOpensNothing() {
        // A plain Activity is not a FragmentActivity, so the button has no interstitial view and
        // its click must send no waterfall request.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        DorlebexButtonView button = new DorlebexButtonView(plain);
        plain.setContentView(button);

        assertNull(button.getInterstitialView());
        button.performClick();
        idle();
        assertTrue(server.received("/LOAD_WATERFALL").isEmpty());
    }
}
