/*
 * Exercises paging in the one-item views under Robolectric, reading their private pager, content
 * list and buttons by reflection. Time is moved with idle, which advances the main looper's clock
 * without waiting. Await is used only where the AdServerStandIn must answer from another thread.
 * The tests cover the next button wrapping round, cleared content staying cleared, the family
 * panel's timer moving items only while the panel is expanded, and an HTML page moving into a
 * MaximizedViewDialog and back.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.html_view.MaximizedViewDialog;
import com.dorlebex.sdk.api.ui_views.panel_view.FamilyPanelView;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.testing.Await;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Paging state of the one-item views: the next button, the timer, the open panel, the maximized page. */
@RunWith(RobolectricTestRunner.class)
public class OneItemViewTest {

    private Activity activity;

    @Before
    public void start() {
        // Clears the database manager's static instance so one built under an earlier test's
        // activity is not carried into this test.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mDatabaseManager", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static ContentItem item(String title, ContentType type) {
        ContentItem item = new ContentItem();
        item.setId(title);
        item.setTitle(title);
        item.setType(type);
        item.setData("https://127.0.0.1/" + title);
        return item;
    }

    private <T extends View> T attached(T view) {
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Half a second of looper time lets attachment and the work it posts finish before the
        // test inspects the view.
        idle(Duration.ofMillis(500));
        return view;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String shown(OneItemFamilyView view) {
        ViewPager pager = ReflectionHelpers.getField(view, "mViewPager");
        List<ContentItem> content = ReflectionHelpers.getField(view, "mContent");
        // The pager position can run past the list, so it is reduced modulo the list size:
        // position 4 with three items shows index 1, "b".
        return content.get(pager.getCurrentItem() % content.size()).getTitle();
    }

    @Test
    public void theNextButtonPagesOnAndRoundAgain() {
        OneItemView view = attached(new OneItemView(activity));
        assertTrue(view.isEmpty());
        view.setContent(Arrays.asList(item("a", ContentType.WEB_GAME_URL), item("b", ContentType.WEBSITE_URL), item("c", ContentType.WEB_GAME_URL)), PANEL_TYPE.BOTTOM);
        idle(Duration.ofMillis(500));
        assertFalse(view.isEmpty());
        assertEquals("a", shown(view));

        // Three clicks over three items must show b, then c, then wrap back to a.
        View next = ReflectionHelpers.getField(view, "mNextButton");
        List<String> seen = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            next.performClick();
            idle(Duration.ofMillis(500));
            seen.add(shown(view));
        }
        assertEquals(Arrays.asList("b", "c", "a"), seen);
        // previousItem is checked without idling, so it moves the pager at once; from a it wraps
        // back to c.
        view.previousItem();
        assertEquals("c", shown(view));
    }

    @Test
    public void clearedItemsStayEmptyWhenTheWindowShowsAgain() {
        OneItemView view = attached(new OneItemView(activity));
        view.setContent(Arrays.asList(item("a", ContentType.WEB_GAME_URL), item("b", ContentType.WEBSITE_URL)), PANEL_TYPE.BOTTOM);
        idle(Duration.ofMillis(500));
        // Hiding and reshowing the window after clearContent must not bring the old items back.
        view.clearContent();
        view.dispatchWindowVisibilityChanged(View.GONE);
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        idle(Duration.ofMillis(500));
        assertTrue(view.isEmpty());
    }

    @Test
    public void inTheFamilyPanelTheItemsMoveOnByThemselvesOnlyWhileItIsOpen() throws Exception {
        AdServerStandIn server = AdServerStandIn.start();
        try {
            FamilyPanelView panel = attached(new FamilyPanelView(activity, new JSONObject()));
            View handle = ReflectionHelpers.getField(panel, "mPanelHandle");
            // Clicking the handle expands the panel, which requests its items from the server with
            // the panel widget type.
            handle.performClick();
            OneItemView items = ReflectionHelpers.getField(panel, "mOneItemView");
            Await.until("items", () -> !items.isEmpty());
            idle(Duration.ofMillis(500));
            assertEquals(WidgetType.WIDGET_TYPE_PANEL.getStringValue(), server.received("/LOAD_WATERFALL").get(0).params.get("widget_type"));
            // The titles are the ones the server serves. After 12 seconds of looper time, the
            // timer has moved on to Tiny Racer.
            assertEquals("Puzzle Land", shown(items));
            idle(Duration.ofSeconds(12));
            assertEquals("Tiny Racer", shown(items));

            // A second click collapses the panel. Thirty further seconds then leave the shown item
            // unchanged, so the timer runs only while the panel is expanded.
            handle.performClick();
            idle(Duration.ofSeconds(1));
            assertFalse(panel.getIsPanelViewExpanded());
            idle(Duration.ofSeconds(30));
            assertEquals("Tiny Racer", shown(items));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aMaximizedPageGoesBackToItsItemWhenTheDialogCloses() {
        final List<OneItemFamilyView.OneItemAction> actions = new ArrayList<OneItemFamilyView.OneItemAction>();
        // The listener records each animation action the view sends, in order.
        OneItemFamilyView view = attached(new OneItemFamilyView(activity, WidgetType.WIDGET_TYPE_PANEL.getStringValue(), null, null,
                new OneItemFamilyView.IOnOneItemActionListener() {
                    @Override
                    public void onAction(OneItemFamilyView.OneItemAction action) {
                        actions.add(action);
                    }
                }));
        view.setContent(new ArrayList<ContentItem>(Arrays.asList(item("story", ContentType.HTML), item("game", ContentType.WEB_GAME_URL))));
        idle(Duration.ofMillis(500));
        HtmlViewWrapper page = ReflectionHelpers.getField(view, "mHtmlDefaultView");
        // Page 0 of the pager is found by its Integer tag 0, and the default HTML view must sit
        // directly in it.
        View item = ((ViewPager) ReflectionHelpers.getField(view, "mViewPager")).findViewWithTag(0);
        assertSame(item, page.getParent());

        ((View) ReflectionHelpers.getField(view, "mMaximizeBtn")).performClick();
        idle(Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaximizedViewDialog && dialog.isShowing());
        assertSame(dialog.getWindow().getDecorView(), page.getRootView());

        // Dismissing returns the page to its item. Across maximize and close, the listener
        // receives two STOP_ANY_ANIMATION actions and then one RESTART_ANY_ANIMATION.
        dialog.dismiss();
        idle(Duration.ofMillis(500));
        assertSame(item, page.getParent());
        assertEquals(Arrays.asList(OneItemFamilyView.OneItemAction.STOP_ANY_ANIMATION, OneItemFamilyView.OneItemAction.STOP_ANY_ANIMATION,
                OneItemFamilyView.OneItemAction.RESTART_ANY_ANIMATION), actions);
    }
}
