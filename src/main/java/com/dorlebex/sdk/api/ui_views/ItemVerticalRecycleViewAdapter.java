/*
 * RecyclerView adapter for a grid of ContentItemView cards. Each bind sizes the thumb to one
 * column of the screen width, loads the image with Picasso, sets the title, wires the click to the
 * item listener and plays a grow animation. showItem and ItemHolder are package-level so that
 * ContentItemAdapter binds its cards the same way.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.picasso_related.PicassoProvider;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.ArrayList;

/**
 * The cards of a ContentPanelView: one ContentItemView per item of the panel's list (the adapter
 * shows that list itself, so items the panel adds show after notifyDataSetChanged). A card's thumb
 * is a square one column wide.
 */
public class ItemVerticalRecycleViewAdapter extends RecyclerView.Adapter<ItemVerticalRecycleViewAdapter.ItemHolder> {

    private final Context mContext;
    private final ArrayList<ContentItem> mContentItems;
    /**
     * Must be positive, since it divides the screen width in onBindViewHolder.
     */
    private int mSpanCount;
    /** False until the list is first scrolled: until then the cards grow in one after another. */
    private boolean mIsRegularAnimation = false;
    private AbstractContentPanel.IOnContentItemClickListener mOnItemClickListener;

    public ItemVerticalRecycleViewAdapter(Context context, ArrayList<ContentItem> contentItems, int spanCount) {
        mContext = context;
        mContentItems = contentItems;
        mSpanCount = spanCount;
    }

    public void setIsRegularAnimation(boolean isRegularAnimation) {
        mIsRegularAnimation = isRegularAnimation;
    }

    public void setOnItemClickListener(AbstractContentPanel.IOnContentItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Clears the list passed to the constructor, so the owning panel's list is emptied too.
     */
    public void clearContentDataWithNotify() {
        mContentItems.clear();
        notifyDataSetChanged();
    }

    /** The number of columns after a turn of the screen: the cards are sized again. */
    public void setSpanCount(int spanCount, int orientation) {
        mSpanCount = spanCount;
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(new ContentItemView(mContext));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        final ContentItem contentItem = mContentItems.get(position);
        ContentItemView itemView = holder.mItemView;
        // Example: a 1080 px screen, 3 columns and a 10 px margin give 1080 / 3 - 20 = 340 px, in
        // integer division.
        showItem(itemView, contentItem, Utils.getScreenSize(mContext, false).x / mSpanCount - 2 * ContentItemView.getViewMargin(mContext));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(contentItem, position);
                }
            }
        });
        // While the stagger is on, the third argument grows by 60 per position: 0 for card 0, 300
        // for card 5. Once setIsRegularAnimation(true) is called it is 0 for every card.
        GenAnimator.playGrowAnimation(itemView, 250, mIsRegularAnimation ? 0 : position * 60, null);
    }

    /** Shows the item's name, and its thumb thumbHeight px high (a plain colour until the image comes). */
    static void showItem(ContentItemView itemView, ContentItem contentItem, int thumbHeight) {
        // The thumb is full width and thumbHeight high, so with the column width passed in from
        // onBindViewHolder it is square.
        itemView.getMainThumbView().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, thumbHeight));
        itemView.getMainThumbView().setBackgroundColor(Color.parseColor("#b2dfdb"));
        // A recycled view may still have a load running for its previous item; cancelling that
        // load and clearing the drawable keeps the old image off this card.
        PicassoProvider.getPicasso(itemView.getContext()).cancelRequest(itemView.getMainThumbView());
        itemView.getMainThumbView().setImageDrawable(null);
        // With no thumb address, only the placeholder colour shows.
        if (!TextUtils.isEmpty(contentItem.getThumb())) {
            PicassoProvider.getPicasso(itemView.getContext()).load(contentItem.getThumb()).into(itemView.getMainThumbView());
        }
        itemView.getNameTextView().setText(contentItem.getTitle());
    }

    @Override
    public int getItemCount() {
        return mContentItems.size();
    }

    /**
     * Keeps the typed card so that binds need no cast of itemView.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final ContentItemView mItemView;

        ItemHolder(ContentItemView itemView) {
            super(itemView);
            mItemView = itemView;
        }
    }
}
