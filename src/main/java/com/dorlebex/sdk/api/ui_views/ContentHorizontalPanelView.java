/*
 * Shows content items in a horizontally scrolling RecyclerView, wrapped in a vertically centred
 * LinearLayout that fills this panel. initPanelView builds that view tree and installs an adapter
 * before the item height is known. It then waits for the first global layout, derives the item
 * height from the panel's height and installs a fresh adapter. The click listener is kept on this
 * view so that whichever adapter is current receives it. Both setContent and configuration changes
 * install a new horizontal layout manager.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.ArrayList;

public class ContentHorizontalPanelView extends AbstractContentPanel {
    private ArrayList<ContentItem> items;
    private RecyclerView recyclerView;
    private ContentItemAdapter adapter;
    private AbstractContentPanel.ContentPanelListener clickListener;
    /**
     * The same Utils.dpToPx(context, 2) value is used on all four sides of the recycler view. It
     * is also subtracted twice when the item height is derived.
     */
    private int padding;
    private int margin;
    /**
     * Stays -1 until the first layout pass has measured the panel, so the adapter built first in
     * initPanelView receives -1.
     */
    private int itemHeight = -1;
    private LinearLayoutManager layoutManager;

    /**
     * initPanelView is not called here, so it must run before content, listeners or configuration
     * changes reach the recycler view.
     */
    public ContentHorizontalPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new ArrayList<ContentItem>();
    }

    public ContentHorizontalPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        items = new ArrayList<ContentItem>();
    }

    public ContentHorizontalPanelView(Context context) {
        super(context);
        items = new ArrayList<ContentItem>();
        initPanelView(context);
    }

    @Override
    public void initPanelView(Context context) {
        padding = Utils.dpToPx(context, 2);
        margin = Utils.dpToPx(context, 2);
        recyclerView = new RecyclerView(getContext());
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setPadding(padding, padding, padding, padding);

        // This runs before the view is attached and measured, so the adapter gets the -1 height.
        // It is replaced once the layout listener fires.
        updateAdapter();

        LinearLayout parent = new LinearLayout(context);
        parent.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams childParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        childParams.setMargins(0,margin,0,margin);
        parent.addView(recyclerView, childParams);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        addView(parent, layoutParams);

        if (itemHeight == -1) {
            // Item height is known only after the first layout pass
            final ViewTreeObserver observer = getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // API 16 introduced removeOnGlobalLayoutListener, and older releases only
                    // offer removeGlobalOnLayoutListener. Removing the listener makes the height
                    // calculation run just once.
                    if (Build.VERSION.SDK_INT >= 16) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else{
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // Subtracts the margin and padding above and below the recycler view from the
                    // panel height. For example, a 100 px panel with margin and padding of 4 px
                    // each gives 100 - 8 - 8 = 84 px.
                    itemHeight = getHeight() - margin * 2 - padding * 2;
                    updateAdapter();
                }
            });
        }
    }

    private void updateAdapter() {
        // Creates a new adapter each time instead of changing the height on the old one, so the
        // field now refers to a different adapter than before.
        adapter = new ContentItemAdapter(getContext(), items, itemHeight);
        // A listener set before this point exists only in the field, so it has to be applied again
        // to each new adapter.
        if (clickListener != null) {
            adapter.setClickListener(clickListener);
        }
        recyclerView.setAdapter(adapter);
    }

    public void setOnContentItemClickListener(ContentPanelListener clickListener) {
        this.clickListener = clickListener;
        // Before initPanelView runs, the listener is only stored, and updateAdapter applies it
        // later.
        if (adapter != null) {
            adapter.setClickListener(clickListener);
        }
    }

    /**
     * Does nothing until initPanelView has created the adapter. The new layout manager starts from the
     * first item.
     */
    public void setContent(ArrayList<ContentItem> items) {
        if (adapter != null) {
            adapter.setContent(items, false);
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Swapping in a new layout manager after a rotation or other configuration change lays the
        // items out again from the start.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    public boolean isContentEmpty() {
        // Checks the list this view created and passed to each adapter, not the list given to
        // setContent.
        return items.isEmpty();
    }

    /** isContentEmpty under the name older callers use. */
    public boolean isEmpty() {
        return isContentEmpty();
    }
}
