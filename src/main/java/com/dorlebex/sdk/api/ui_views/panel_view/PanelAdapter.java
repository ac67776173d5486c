/*
 * Keeps its own list of items, filled by setContent and emptied by clearContent; each change is
 * followed by a full notifyDataSetChanged. Every bound card is a plain TextView sized from the
 * screen's scale factor and spaced according to the panel side. A tap on a card is passed on only
 * while clicks are enabled and a listener is set.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.ArrayList;

/**
 * The items of a PanelSliderView: one card per content item, with its title. A click on a card
 * goes to the PanelViewListener while clicks are allowed (toggleClick).
 */
public class PanelAdapter extends RecyclerView.Adapter<PanelAdapter.ItemHolder> {

    private final Context mContext;
    /**
     * The adapter's own list; setContent replaces its contents instead of keeping a reference to
     * the ContentData's list.
     */
    private final ArrayList<ContentItem> mContentItems = new ArrayList<ContentItem>();
    private PANEL_TYPE mPanelType;
    private PanelViewListener mPanelViewListener;
    private boolean mIsClickEnabled = true;

    public PanelAdapter(Context context, PANEL_TYPE panelType) {
        mContext = context;
        mPanelType = panelType;
    }

    public void setContent(ContentData contentData) {
        mContentItems.clear();
        // Replaces rather than appends: a second call with the same data leaves the same items,
        // not duplicates.
        mContentItems.addAll(contentData.getContentDataItems());
        notifyDataSetChanged();
    }

    public void clearContent() {
        mContentItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Read only when a card is tapped, so the change takes effect at once for cards already on
     * screen.
     */
    public void toggleClick(boolean isClickEnabled) {
        mIsClickEnabled = isClickEnabled;
    }

    /** The cards are spaced along the list: sideways for TOP and BOTTOM panels, downwards for LEFT and RIGHT. */
    public void setPanelType(PANEL_TYPE panelType) {
        mPanelType = panelType;
        // A full refresh rebinds every card, so the margins follow the new side.
        notifyDataSetChanged();
    }

    public void setPanelViewListener(PanelViewListener panelViewListener) {
        mPanelViewListener = panelViewListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No layout is inflated: the card itself is the holder's title view, and its size is set
        // later in onBindViewHolder.
        TextView card = new TextView(mContext);
        card.setBackgroundColor(Color.parseColor("#39b0c5"));
        card.setTextColor(Color.WHITE);
        card.setGravity(Gravity.CENTER);
        return new ItemHolder(card);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        final ContentItem contentItem = mContentItems.get(position);
        float scaleFactor = ScreenUtils.getScaleFactor(mContext);
        int spacing = Utils.dpToPx(mContext, 3);
        // Width and height are fixed pixel counts multiplied by the screen's factor and truncated:
        // with a factor of 1.5, a card is 775 by 603 px.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((int) (517 * scaleFactor), (int) (402 * scaleFactor));
        // Only the margin facing the next card is set: a LEFT or RIGHT panel gets 3 dp below each
        // card, a TOP or BOTTOM panel 3 dp to its right.
        if (mPanelType == PANEL_TYPE.LEFT || mPanelType == PANEL_TYPE.RIGHT) {
            params.bottomMargin = spacing;
        } else {
            params.rightMargin = spacing;
        }
        holder.mTitleView.setLayoutParams(params);
        holder.mTitleView.setText(contentItem.getTitle());
        // A new listener is set on every bind, capturing that binding's item and position.
        holder.mTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is dropped while clicks are disabled or no listener is set.
                if (mIsClickEnabled && mPanelViewListener != null) {
                    mPanelViewListener.onItemClick(contentItem, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mContentItems.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView mTitleView;

        ItemHolder(TextView titleView) {
            super(titleView);
            mTitleView = titleView;
        }
    }
}
