/*
 * Replaces ContentItemAdapter's cardParams with a grid size worked out from the screen width, the
 * column count and the size ratio. updateLayout changes the column count and rebinds at once;
 * setSizeRatio takes effect at the next bind.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.dorlebex.sdk.api.general.utils.Utils;

/**
 * The related videos under the video player in portrait (RelatedContentPortraitContainer): the cards of a
 * ContentItemAdapter in a grid, each a column of the screen's width wide and the size ratio of that width high
 * (2 columns at 0.5: square cards), with a margin all round.
 */
public class RelatedContentPortraitAdapter extends ContentItemAdapter {

    private int mColumns;
    private float mSizeRatio = 1f;

    public RelatedContentPortraitAdapter(Context context, int columns) {
        // The -1 item height is never used, because cardParams below replaces the base sizing.
        super(context, -1);
        // Must be positive, since it divides the screen width.
        mColumns = columns;
    }

    public void setSizeRatio(float sizeRatio) {
        mSizeRatio = sizeRatio;
    }

    /** The space around each card, px. */
    public int getItemOffset() {
        return ContentItemView.getViewMargin(mContext);
    }

    public void setContentPanelListener(AbstractContentPanel.ContentPanelListener contentPanelListener) {
        setClickListener(contentPanelListener);
    }

    /** After a turn of the screen: the cards are sized again for its new width. */
    public void updateLayout(int columns, int orientation) {
        mColumns = columns;
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.LayoutParams cardParams() {
        int screenWidth = Utils.getScreenSize(mContext, false).x;
        int offset = getItemOffset();
        // The height scales the whole screen width, not the column width. Example: 1080 px, 2
        // columns, ratio 0.5 and offset 10 give a width of 540 - 20 = 520 and a height of 540 - 20
        // = 520.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(screenWidth / mColumns - 2 * offset, (int) (screenWidth * mSizeRatio) - 2 * offset);
        params.setMargins(offset, offset, offset, offset);
        return params;
    }
}
