/*
 * RecyclerView adapter that binds ContentItems into ContentItemView cards, reusing
 * ItemVerticalRecycleViewAdapter's ItemHolder and its static showItem for the thumb and the title.
 * A card's size comes from cardParams, which subclasses such as RelatedContentPortraitAdapter
 * override. onBindViewHolder applies that size at every bind, so a size change takes effect after
 * notifyDataSetChanged.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.ArrayList;

/**
 * The cards of a ContentHorizontalPanelView, in a row: one ContentItemView per item of the panel's
 * list, itemHeight px high and as wide (-1: height not known yet, a 100 dp card).
 */
public class ContentItemAdapter extends RecyclerView.Adapter<ItemVerticalRecycleViewAdapter.ItemHolder> {

    protected final Context mContext;
    /**
     * With the first constructor this is the caller's own list, not a copy, so setContent changes
     * that list too.
     */
    private final ArrayList<ContentItem> mContentItems;
    private final int mItemHeight;
    private AbstractContentPanel.ContentPanelListener mClickListener;

    public ContentItemAdapter(Context context, ArrayList<ContentItem> contentItems, int itemHeight) {
        mContext = context;
        mContentItems = contentItems;
        mItemHeight = itemHeight;
    }

    /** An adapter with a list of its own, for setContent (the video player's related row). */
    public ContentItemAdapter(Context context, int itemHeight) {
        this(context, new ArrayList<ContentItem>(), itemHeight);
    }

    public void setClickListener(AbstractContentPanel.ContentPanelListener clickListener) {
        mClickListener = clickListener;
    }

    /** The items to show: added after the ones shown (append) or in their place. */
    public void setContent(ArrayList<ContentItem> contentItems, boolean append) {
        if (!append) {
            mContentItems.clear();
        }
        // An empty list with append false clears the row.
        mContentItems.addAll(contentItems);
        notifyDataSetChanged();
    }

    @Override
    public ItemVerticalRecycleViewAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemVerticalRecycleViewAdapter.ItemHolder(new ContentItemView(mContext));
    }

    @Override
    public void onBindViewHolder(ItemVerticalRecycleViewAdapter.ItemHolder holder, final int position) {
        final ContentItem contentItem = mContentItems.get(position);
        ContentItemView itemView = holder.mItemView;
        // Built fresh at each bind so the card follows the current cardParams settings.
        RecyclerView.LayoutParams params = cardParams();
        // For a 300 px card the thumb below is 300 * 3 / 5 = 180 px high, leaving 120 px for the
        // name.
        itemView.setLayoutParams(params);
        // The thumb leaves room for the name's two lines below it.
        ItemVerticalRecycleViewAdapter.showItem(itemView, contentItem, params.height * 3 / 5);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setClickListener are ignored.
                if (mClickListener != null) {
                    mClickListener.onContentClicked(contentItem, position);
                }
            }
        });
    }

    /** A card's size and margins: itemHeight px square (100 dp while not known), a margin left and right. */
    protected RecyclerView.LayoutParams cardParams() {
        // Example: itemHeight 240 gives a 240 x 240 px card; -1 or 0 falls back to 100 dp
        // converted to px.
        int size = mItemHeight > 0 ? mItemHeight : Utils.dpToPx(mContext, 100);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        int margin = ContentItemView.getViewMargin(mContext);
        params.setMargins(margin, 0, margin, 0);
        return params;
    }

    @Override
    public int getItemCount() {
        return mContentItems.size();
    }
}
