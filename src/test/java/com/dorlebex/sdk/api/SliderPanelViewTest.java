/*
 * Tests SliderPanelView inflated from R.layout.slider_panel_example: that its layout attributes
 * reach its private views, that its handle hides and comes back, and that clicking the handle
 * loads items once and toggles the panel. inflate makes the panel the content view and idles, so
 * size and the starting collapsed offset are settled before any test looks at them. field reads
 * private views by reflection, which makes the field names part of what these tests depend on. The
 * server-backed test starts AdServerStandIn before inflating, so the panel's request reaches it.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class SliderPanelViewTest {

    private SliderPanelView inflate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SliderPanelView panel = (SliderPanelView) LayoutInflater.from(activity).inflate(R.layout.slider_panel_example, null);
        activity.setContentView(panel);
        // Idling inside inflate means every test starts from a laid-out, collapsed panel.
        idle();
        return panel;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static View field(SliderPanelView panel, String name) {
        return ReflectionHelpers.getField(panel, name);
    }

    @Test
    public void theLayoutsAttributesSetHeightColourAndHandleSide() {
        SliderPanelView panel = inflate();
        View content = field(panel, "mContentView");
        View handle = field(panel, "mHandleView");
        assertEquals(240, content.getHeight()); // 120dp at density 2, scaled once
        assertEquals(0xffe0f2f1, ((ColorDrawable) content.getBackground()).getColor());
        // The handle's right edge equals its parent's width, so the layout put the handle on the
        // right side.
        assertEquals(((View) handle.getParent()).getWidth(), handle.getRight());
        assertEquals(240f, field(panel, "mRootView").getTranslationY(), 0f); // starts collapsed

        panel.expandView();
        idle();
        // Expanding moves the root from its collapsed offset (240, the full content height) back
        // to 0, so all of the content shows.
        assertEquals(0f, field(panel, "mRootView").getTranslationY(), 0f);
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void aRightHandleHidesAndComesBack() {
        SliderPanelView panel = inflate();
        View handle = field(panel, "mHandleView");
        panel.hideHandleView();
        idle();
        assertEquals(View.INVISIBLE, handle.getVisibility());
        panel.showHandleView();
        idle();
        assertEquals(View.VISIBLE, handle.getVisibility());
        // The 0.5 tolerance allows for pixel rounding of the animated translation.
        assertEquals(0f, field(panel, "mHandleVisibleContainer").getTranslationX(), 0.5f);
    }

    @Test
    public void theHandleLoadsItemsOnceAndTogglesThePanel() throws Exception {
        AdServerStandIn server = AdServerStandIn.start();
        try {
            SliderPanelView panel = inflate();
            // The click target is the handle group's first child, not the group itself.
            View tap = ((ViewGroup) field(panel, "mHandleView")).getChildAt(0);
            // The slider names its list fields differently from PanelView
            // ("mContentHorizontalPanelView", "recyclerView").
            RecyclerView items = ReflectionHelpers.getField(ReflectionHelpers.getField(panel, "mContentHorizontalPanelView"), "recyclerView");
            tap.performClick();
            Await.until("slider items", () -> items.getAdapter().getItemCount() > 0);
            idle();
            // widget_type "2" marks a slider request, where PanelView sends "1".
            assertEquals("2", server.received("/LOAD_WATERFALL").get(0).params.get("widget_type"));
            assertEquals(7, items.getAdapter().getItemCount());
            // The explicit Boolean type argument lets getField's generic result be unboxed for
            // assertTrue.
            assertTrue(ReflectionHelpers.<Boolean>getField(panel, "mPanelShown"));

            tap.performClick();
            idle();
            assertFalse(ReflectionHelpers.<Boolean>getField(panel, "mPanelShown"));
            tap.performClick(); // the items shown stay: no second request
            idle();
            assertTrue(ReflectionHelpers.<Boolean>getField(panel, "mPanelShown"));
            // Three clicks produced exactly one request, so reopening the panel reuses the items
            // it already has.
            assertEquals(1, server.received("/LOAD_WATERFALL").size());
        } finally {
            server.stop();
        }
    }
}
