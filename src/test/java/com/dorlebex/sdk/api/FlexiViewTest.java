/*
 * Tests FlexiView, a movable view added to the activity content. It does nothing until the SDK is
 * initialised; then it requests its style and a waterfall, reports onViewReady, and toggles
 * between visible and hidden, firing onViewVisible or onViewHidden only on a real change. Setup
 * resets the init flag and the DatabaseManager singleton and makes the window visible. The last
 * test places the bubble at each FLEXI_POSITION and checks its translation against a
 * three-by-three grid of the container.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.interfaces.FlexiViewListener;
import com.dorlebex.sdk.api.ui_views.flexi_view.FLEXI_POSITION;
import com.dorlebex.sdk.api.ui_views.flexi_view.MovableView;
import com.dorlebex.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlexiViewTest {

    private AdServerStandIn server;
    private Activity activity;
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void start() throws Exception {
        // a fresh start: SDK not initialised, no flexi style stored
        ReflectionHelpers.setStaticField(DorlebexSDK.class, "initialised", false);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mDatabaseManager", null);
        server = AdServerStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric leaves the window hidden; the window manager's part: show it
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
    }

    @After
    public void stop() {
        server.stop();
    }

    private FlexiView flexi(boolean autoShow) {
        FlexiView flexi = new FlexiView(activity);
        // autoShow decides whether reaching ready shows the view at once: the first and third
        // tests pass false, the second passes true.
        flexi.setAutoShow(autoShow);
        flexi.setOnFlexiViewEventListener(new FlexiViewListener() {
            @Override public void onViewReady() { heard.add("onViewReady"); }
            @Override public void onViewVisible() { heard.add("onViewVisible"); }
            @Override public void onViewHidden() { heard.add("onViewHidden"); }
        });
        activity.addContentView(flexi, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return flexi;
    }

    private void initialize() {
        DorlebexSDK.initialize(activity, "5", "token");
        Await.until("init", DorlebexSDK::isInitialised);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void itWaitsForTheSdkThenShowsAndHidesOnlyFromTheOtherState() {
        FlexiView flexi = flexi(false);
        // Before init, show must not even request the style, so no /GET_STYLE request may be
        // recorded.
        flexi.showFlexiView(); // nothing loaded yet
        idle();
        assertFalse(flexi.getIsFlexiViewVisible());
        assertTrue(server.received("/GET_STYLE").isEmpty());

        initialize();
        Await.until("ready", () -> heard.contains("onViewReady"));
        // The style request and the waterfall request must both carry widget_type "4".
        assertEquals("4", server.received("/GET_STYLE").get(0).params.get("widget_type"));
        assertEquals("4", server.received("/LOAD_WATERFALL").get(0).params.get("widget_type"));
        assertFalse(flexi.getIsFlexiViewVisible()); // no auto show
        // A hide while hidden fires no event; the final list has no onViewHidden before the first
        // onViewVisible.
        flexi.hideFlexiView(); // not shown: nothing happens
        idle();

        flexi.showFlexiView();
        idle();
        assertTrue(flexi.getIsFlexiViewVisible());
        // A second show while already shown adds no event, as the final list proves.
        flexi.showFlexiView(); // already shown: nothing happens
        idle();
        flexi.hideFlexiView();
        idle();
        assertFalse(flexi.getIsFlexiViewVisible());
        flexi.showFlexiView();
        idle();
        assertTrue(flexi.getIsFlexiViewVisible());
        assertEquals("[onViewReady, onViewVisible, onViewHidden, onViewVisible]", heard.toString());
    }

    @Test
    public void anAutoShownViewClosesWithItsCloseButton() {
        initialize();
        FlexiView flexi = flexi(true);
        Await.until("shown", () -> heard.contains("onViewVisible"));
        assertTrue(flexi.getIsFlexiViewVisible());

        MovableView bubble = ReflectionHelpers.getField(flexi, "mMovableView");
        // The close button is reached by child index, so reordering MovableView's children breaks
        // this line.
        bubble.getChildAt(2).performClick(); // the close button
        idle();
        assertFalse(flexi.getIsFlexiViewVisible());
        assertEquals("[onViewReady, onViewVisible, onViewHidden]", heard.toString());
    }

    @Test
    public void eachStartPositionPlacesTheViewAtThatRowAndColumnOfTheContainer() {
        initialize();
        FlexiView flexi = flexi(false);
        Await.until("ready", () -> heard.contains("onViewReady"));
        MovableView bubble = ReflectionHelpers.getField(flexi, "mMovableView");
        // freeX is the largest left offset that keeps the bubble inside the container, and it is
        // the expected x for the right column.
        int freeX = flexi.getWidth() - bubble.getWidth();
        int freeY = flexi.getHeight() - bubble.getWidth();
        // Both must be positive so that the three columns and the three rows give distinct
        // offsets.
        assertTrue(freeX > 0 && freeY > 0);
        for (FLEXI_POSITION position : FLEXI_POSITION.values()) {
            flexi.setFlexiViewInitialPosition(position);
            flexi.showFlexiView();
            idle();
            // Ordinals fill a three-by-three grid row by row; e.g. ordinal 5 gives row 1 and
            // column 2, so x must be freeX and y the vertical centre.
            int column = position.ordinal() % 3;
            int row = position.ordinal() / 3;
            // For the centre column, x is half the container width minus half the bubble width;
            // e.g. 1080 and 200 give 440.
            assertEquals(position.name(), column == 0 ? 0 : column == 1 ? flexi.getWidth() / 2 - bubble.getWidth() / 2 : freeX, (int) bubble.getTranslationX());
            assertEquals(position.name(), row == 0 ? 0 : row == 1 ? flexi.getHeight() / 2 - bubble.getWidth() / 2 : freeY, (int) bubble.getTranslationY());
            // Hiding after each position is needed because a show while shown does nothing, so
            // without it the next position would never be applied.
            flexi.hideFlexiView();
            idle();
        }
    }
}
