/*
 * Tests paging in ContentPanelView. addDatandRefreshView appends each page after the items already
 * shown and ignores a null page. A click reports the item and its adapter position.
 * clearDataFromView empties the panel, so the next page starts again at position 0. The panel is
 * made the activity's content view so its RecyclerView is laid out and binds view holders.
 */
package com.dorlebex.sdk.api.ui_views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dorlebex.sdk.api.structure.ContentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentPanelViewTest {

    private static ArrayList<ContentItem> page(int first, int count) {
        ArrayList<ContentItem> items = new ArrayList<ContentItem>();
        // Titles run from "Item first" up to first plus count minus one; for example, page(4, 4)
        // gives Item 4 to Item 7.
        for (int i = first; i < first + count; i++) {
            ContentItem item = new ContentItem();
            item.setTitle("Item " + i);
            items.add(item);
        }
        return items;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String shown(RecyclerView list, int position) {
        // Each row's item view is a ContentItemView. Reading its name text needs a bound holder,
        // so the position must have been laid out, or the lookup returns null.
        return ((ContentItemView) list.findViewHolderForAdapterPosition(position).itemView).getNameTextView().getText().toString();
    }

    @Test
    public void pagesAddUpAfterTheShownItemsAndClearEmptiesThePanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentPanelView panel = new ContentPanelView(activity, ContentPanelView.LayoutViewType.STAGGERED);
        final List<String> clicked = new ArrayList<String>();
        panel.setOnContentItemClickListener(new AbstractContentPanel.IOnContentItemClickListener() {
            @Override
            public void onItemClick(ContentItem contentItem, int position) {
                clicked.add(contentItem.getTitle() + "@" + position);
            }
        });
        // Filling the window gives the RecyclerView a size, which it needs before it lays out rows
        // and creates holders.
        activity.setContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RecyclerView list = ReflectionHelpers.getField(panel, "mRecyclerView");

        panel.addDatandRefreshView(page(0, 4));
        idle();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Item 1", shown(list, 1));

        panel.addDatandRefreshView(page(4, 4));
        // A null page must add nothing, so the count stays at 8, the 4 items of each page.
        panel.addDatandRefreshView(null);
        idle();
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Item 0", shown(list, 0));
        // Position 5 may be off screen, so the list scrolls there and idles until its holder is
        // bound.
        list.scrollToPosition(5);
        idle();
        assertEquals("Item 5", shown(list, 5));
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        // The listener gets the item and its adapter position, here Item 5 at 5.
        assertEquals("[Item 5@5]", clicked.toString());

        panel.clearDataFromView();
        panel.addDatandRefreshView(page(10, 2));
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // After the clear, the count is 2, not 10, and the new page starts at position 0.
        assertEquals("Item 10", shown(list, 0));
    }
}
