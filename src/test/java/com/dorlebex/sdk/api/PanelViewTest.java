/*
 * Robolectric tests that check PanelView's expanded state, its listener callbacks, how it passes
 * edge configuration to its handle button, and the items it loads from a server when expanded.
 * attachPanel() builds a fresh activity for each test and attaches a full-screen panel whose
 * listener records events into heard. idle() moves main-looper time forward so layout passes and
 * expand or collapse animations run before each assertion.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelViewTest {

    /**
     * Event names in the order they fired. The expected strings below compare the whole list, so
     * an extra or repeated event fails them.
     */
    private final List<String> heard = new ArrayList<String>();

    private PanelView attachPanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PanelView panel = new PanelView(activity);
        panel.setOnPanelViewEventListener(new IOnPanelViewEventListener() {
            @Override
            public void onPanelViewExpanded() {
                heard.add("expanded");
            }

            @Override
            public void onPanelViewCollapsed() {
                heard.add("collapsed");
            }

            @Override
            public void onPanelReady() {
                heard.add("ready");
            }
        });
        // The panel fills the content view. Layout happens only when the looper runs, which is why
        // the first expand in the state test is refused.
        activity.addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return panel;
    }

    private static void idle() {
        // Two seconds of main-looper time is enough here for posted layout and the expand or
        // collapse animations to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void expandAndCollapseChangeTheStateAndTellTheListenerOnce() {
        PanelView panel = attachPanel();
        // Only the ready event follows, and the state stays collapsed.
        panel.expandPanelView(); // refused: the panel is not yet laid out and minimized
        idle();
        assertEquals("[ready]", heard.toString());
        assertFalse(panel.getIsPanelViewExpanded());

        panel.expandPanelView();
        // The second call comes while the first is still animating. It adds no event, so expanded
        // is heard only once.
        panel.expandPanelView(); // refused while the first one animates
        idle();
        assertTrue(panel.getIsPanelViewExpanded());

        panel.collapsePanelView();
        // The repeated collapse likewise adds nothing, which the final list of exactly three
        // events confirms.
        panel.collapsePanelView();
        idle();
        assertFalse(panel.getIsPanelViewExpanded());
        assertEquals("[ready, expanded, collapsed]", heard.toString());
    }

    @Test
    public void aPanelMovedToAnotherEdgeDrawsItsHandleForThatEdge() {
        PanelView panel = attachPanel();
        panel.setPanelConfiguration(PANEL_TYPE.LEFT, HANDLE_POSITION.START);
        // The panel type is read from the handle button's private field, showing that
        // setPanelConfiguration passed the new edge on to it.
        assertEquals(PANEL_TYPE.LEFT, ReflectionHelpers.getField(ReflectionHelpers.getField(panel, "mHandleButton"), "mPanelType"));
    }

    @Test
    public void expandingShowsTheItemsLoadedFromTheServer() throws Exception {
        // Started inside the test and stopped in finally, so a failed assertion does not leave it
        // running.
        AdServerStandIn server = AdServerStandIn.start();
        try {
            PanelView panel = attachPanel();
            // Idling first lets the panel lay out, so this expand is not refused as the first one
            // after attach is.
            idle();
            panel.expandPanelView();
            // The slider's RecyclerView is private, so it is reached by reflection through
            // mPanelSliderView.
            RecyclerView items = ReflectionHelpers.getField(ReflectionHelpers.getField(panel, "mPanelSliderView"), "mCustomRecyclerView");
            Await.until("panel items", () -> items.getAdapter().getItemCount() > 0);
            idle();

            assertEquals("1", server.received("/LOAD_WATERFALL").get(0).params.get("widget_type"));
            // The server data gives seven items, and the first child shows the first item's title.
            assertEquals(7, items.getAdapter().getItemCount());
            assertEquals("Puzzle Land", ((TextView) items.getChildAt(0)).getText().toString());

            panel.collapsePanelView();
            idle();
            // Collapsing clears the adapter, so a later expand has to load the items again.
            assertEquals(0, items.getAdapter().getItemCount());
        } finally {
            server.stop();
        }
    }
}
