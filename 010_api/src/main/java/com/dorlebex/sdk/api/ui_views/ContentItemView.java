/*
 * Builds the card for one content item: a rounded, elevated card with fixed margins and padding
 * that holds a relative layout. Inside it, a full-size main image, a 30 dp secondary image pinned
 * to the right and hanging below the main image, and a two-line name label under the main image
 * are arranged. Both constructors run card styling before child creation, because
 * initCardViewGeneral creates the inner container that initView fills. Callers fill the views
 * through the getters and set the card color through setItemBgColor.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.dorlebex.sdk.api.general.utils.Utils;

/**
 * ContentItemView represents the card view of a single content item
 **/
/* package */class ContentItemView extends DorlebexCardView {

    /**
     * These sizes are all converted with Utils.dpTOpx, so they act as dp values, including the
     * corner radius despite its name.
     */
    public static final int DEFAULT_SHADOW_ELEVATION_RADIUS_DP = 4;
    public static final int CARD_OUTER_MARGIN = 4;
    public static final int MAIN_THUMB_FADE_DURATION = 120;

    public static final int DEFAULT_CORNER_RADIUS_PIXELS = 6;
    public static final int VIEW_CONTENT_PADDING = 2;
    private int mOuterMargin;
    private ImageView mMainIconThumb;
    private ImageView mSecondaryThumb;
    private RelativeLayout mInnerContainer;
    private TextView mNameView;

    public ContentItemView(Context context) {
        super(context);
        initCardViewGeneral(context);
        initView(context);
    }

    public ContentItemView(Context context, int roundingCorenrs) {
        super(context);
        initCardViewGeneral(context);
        initView(context);
    }

    private void initCardViewGeneral(Context context) {
        // These params give a 4 dp margin on every side, and getViewMargin computes the same pixel
        // value.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mOuterMargin = Utils.dpTOpx(context, CARD_OUTER_MARGIN);
        params.setMargins(mOuterMargin, mOuterMargin, mOuterMargin, mOuterMargin);
        setLayoutParams(params);
        int pad = Utils.dpTOpx(context, VIEW_CONTENT_PADDING);
        // The 2 dp content padding keeps children away from the card's rounded edges.
        setContentPadding(pad, pad, pad, pad);

        mInnerContainer = new RelativeLayout(context);

        setRadius(Utils.dpTOpx(context, DEFAULT_CORNER_RADIUS_PIXELS));
        setCardElevation(Utils.dpTOpx(context, DEFAULT_SHADOW_ELEVATION_RADIUS_DP));
    }

    private void initView(Context context) {


        // The same full-size params serve both the inner container and the main image, so the
        // image fills the card's content area.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mInnerContainer, layoutParams);

        mMainIconThumb = new ImageView(context);
        // Each child gets a generated ID before any RelativeLayout rule refers to it, because the
        // rules below anchor on these IDs.
        mMainIconThumb.setId(Utils.generateViewId());
        mMainIconThumb.setScaleType(ScaleType.FIT_XY);
        mInnerContainer.addView(mMainIconThumb, layoutParams);

        mSecondaryThumb = new ImageView(context);
        mSecondaryThumb.setId(Utils.generateViewId());
        mSecondaryThumb.setScaleType(ScaleType.FIT_CENTER);
        layoutParams = new RelativeLayout.LayoutParams(Utils.dpTOpx(context, 30), Utils.dpTOpx(context, 30));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mMainIconThumb.getId());
        // ALIGN_BOTTOM with a -25 dp bottom margin moves the icon's bottom 25 dp below the main
        // image. The 30 dp icon therefore overlaps the image by 5 dp and overhangs into the name
        // area.
        layoutParams.setMargins(0, 0, Utils.dpTOpx(context, 10), Utils.dpTOpx(context, -25));

        mInnerContainer.addView(mSecondaryThumb, layoutParams);

        mNameView = new TextView(context);
        mNameView.setId(Utils.generateViewId());
        mNameView.setTextColor(Color.parseColor("#484848"));
        // The size comes from the screen size class and is given in sp, so it also follows the
        // user's font scale.
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getNameTextSizeByScreenLayout(getContext()));
        // Two fixed lines with an end ellipsis give every card's label the same height, whatever
        // the name length.
        mNameView.setLines(2);
        mNameView.setEllipsize(TruncateAt.END);
        mNameView.setGravity(Gravity.CENTER_VERTICAL);

        mNameView.setPadding(0, Utils.dpTOpx(context, 4), 0, Utils.dpTOpx(context, 4));

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, mMainIconThumb.getId());
        // Staying left of the secondary icon keeps the text from running underneath it.
        layoutParams.addRule(RelativeLayout.LEFT_OF, mSecondaryThumb.getId());
        layoutParams.setMargins(Utils.dpTOpx(context, 6), Utils.dpTOpx(context, 0), Utils.dpTOpx(context, 6), 0);

        mInnerContainer.addView(mNameView, layoutParams);
    }

    public ImageView getMainThumbView() {
        return mMainIconThumb;
    }

    public ImageView getSecondaryThumbView() {
        return mSecondaryThumb;
    }

    public TextView getNameTextView() {
        return mNameView;
    }

    /**
     * This sets the card's background rather than the inner container's, so the color shows behind
     * the content padding too.
     */
    public void setItemBgColor(int color) {
        setCardBackgroundColor(color);
    }

    /**
     * Return name text size according to the device screen layout size
     **/
    private static int getNameTextSizeByScreenLayout(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // The mask keeps only the size bits of screenLayout. Example: a normal-size screen yields
        // 15 sp, while an undefined size matches no case and keeps 16 sp.
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int textSize = 16;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                textSize = 13;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                textSize = 15;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                textSize = 17;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                textSize = 21;
                break;
        }
        return textSize;
    }

    /**
     * This returns the same margin in pixels that initCardViewGeneral applies on each side of the
     * card.
     */
    public static int getViewMargin(Context context) {
        return Utils.dpTOpx(context, CARD_OUTER_MARGIN);
    }




}
