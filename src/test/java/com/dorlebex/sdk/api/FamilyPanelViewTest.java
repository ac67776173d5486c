/*
 * Tests FamilyPanelView added straight into an activity, as a host's layout would add it. The
 * handle toggles the panel: opening fetches a waterfall and fills its OneItemView, each transition
 * reports to IOnPanelViewEventListener, and a tap during opening is ignored. The first test swaps
 * the StyleConfig held by the JsonCache singleton to check that the inner container takes the
 * style's panelBgClr, and restores the old store in finally so later tests see the original.
 * Private views are read through ReflectionHelpers.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.database.JsonCache;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.StyleConfig;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.ui_views.one_item_view.OneItemView;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.testing.Await;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The family panel of com.dorlebex.sdk.api (a host's layout makes it): opened and closed by its handle. */
@RunWith(RobolectricTestRunner.class)
public class FamilyPanelViewTest {

    @Test
    public void theHandleOpensThePanelWithFamilyPanelItemsInTheServersColourAndClosesIt() throws Exception {
        // Nulls the static DatabaseManager instance so that this test does not reuse one an
        // earlier test created.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mDatabaseManager", null);
        StyleConfig initialStore = JsonCache.getInstance().getStore();
        // The store is set before the panel is created and laid out, so the colour check after
        // idling sees #ff8800.
        JsonCache.getInstance().setStore(new StyleConfig(new JSONObject().put("panelBgClr", "#ff8800")));
        AdServerStandIn server = AdServerStandIn.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final List<String> heard = new ArrayList<String>();
            FamilyPanelView panel = new FamilyPanelView(activity);
            panel.setOnPanelViewEventListener(new IOnPanelViewEventListener() {
                @Override public void onPanelViewExpanded() { heard.add("onPanelViewExpanded"); }
                @Override public void onPanelViewCollapsed() { heard.add("onPanelViewCollapsed"); }
            });
            activity.addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Two seconds of fake time let layout and the panel's posted setup run before the
            // colour is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The cast requires the background to be a plain ColorDrawable, and its colour must
            // equal the parsed style value.
            assertEquals(Color.parseColor("#ff8800"), ((ColorDrawable) ((View) ReflectionHelpers.getField(panel, "mInnerContainer")).getBackground()).getColor());

            View handle = ReflectionHelpers.getField(panel, "mHandleButton");
            handle.performClick();
            OneItemView items = ReflectionHelpers.getField(panel, "mOneItemView");
            // Items arrive from the server asynchronously; waiting for them first means the
            // expanded check follows a filled list.
            Await.until("items", () -> !items.isEmpty());
            // One second lets the opening finish, so getIsPanelViewExpanded reflects the end
            // state.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(panel.getIsPanelViewExpanded());
            // The first waterfall request must carry the family panel widget type's string value.
            assertEquals(WidgetType.WIDGET_TYPE_FAMILY_PANEL.getStringValue(), server.received("/LOAD_WATERFALL").get(0).params.get("widget_type"));

            handle.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(panel.getIsPanelViewExpanded());
            // Exactly one event must be recorded per transition, in open-then-close order.
            assertEquals(Arrays.asList("onPanelViewExpanded", "onPanelViewCollapsed"), heard);
        } finally {
            server.stop();
            JsonCache.getInstance().setStore(initialStore);
        }
    }

    @Test
    public void aSecondTapOnTheHandleWhileThePanelOpensOpensItOnlyOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<String>();
        FamilyPanelView panel = new FamilyPanelView(activity);
        panel.setOnPanelViewEventListener(new IOnPanelViewEventListener() {
            @Override public void onPanelViewExpanded() { heard.add("onPanelViewExpanded"); }
            @Override public void onPanelViewCollapsed() { heard.add("onPanelViewCollapsed"); }
        });
        activity.addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View handle = ReflectionHelpers.getField(panel, "mHandleButton");
        handle.performClick();
        // With no idle between the clicks, the second one lands mid-opening; the panel must still
        // end expanded with a single event, so that tap neither collapses the panel nor repeats
        // onPanelViewExpanded.
        handle.performClick(); // the second tap ends while the panel opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(panel.getIsPanelViewExpanded());
        assertEquals(Arrays.asList("onPanelViewExpanded"), heard);
    }

    @Test
    public void theSameCustomHandleGivenAgainStaysTheOnlyCustomHandle() {
        // No listener and no server are set up, because only the handle's placement is checked.
        FamilyPanelView panel = new FamilyPanelView(Robolectric.buildActivity(Activity.class).setup().get());
        View handle = new View(panel.getContext());
        panel.setPanelConfiguration(PANEL_TYPE.BOTTOM, HANDLE_POSITION.CENTER, handle);
        // The same handle view is given again with another type and position; afterwards its
        // parent must hold exactly one child, the handle itself, not a second copy.
        panel.setPanelConfiguration(PANEL_TYPE.TOP, HANDLE_POSITION.START, handle);
        assertEquals(1, ((ViewGroup) handle.getParent()).getChildCount());
    }
}
