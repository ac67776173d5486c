/*
 * Builds one card tile in code: a full-width image, a 30dp badge image pinned to its lower right,
 * and a two-line name label under the image and to the left of the badge. The constructors run
 * initCardViewGeneral before initView, because the first creates the inner RelativeLayout that the
 * second fills. Sizes are converted from dp to pixels with Utils.dpTOpx. Callers fill the image
 * and text through the three getters and set the card colour with setItemBgColor.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.utils.FontManagerUtil;
import com.dorlebex.sdk.api.general.utils.Utils;

/**
 * This class is responsible of the Dorlebex item (App or Content item)
 */
class ContentItemView extends CardView {

	/**
	 * Apart from MAIN_THUMB_FADE_DURATION, which this class does not read, these constants are
	 * passed through Utils.dpTOpx wherever they are used, so each acts as a dp size.
	 */
	public static final int DEFAULT_CORNER_RADIUS_PIXELS = 6;
	public static final int DEFAULT_SHADOW_ELEVATION_RADIUS_DP = 4;
	public static final int MAIN_THUMB_FADE_DURATION = 120;
	public final static int CARD_OUTER_MARGIN = 4;
	public final static int VIEW_CONTENT_PADDING = 2;

	private ImageView mMainIconThumb;
	private ImageView mSecondaryThumb;
	private TextView mNameView;
	private RelativeLayout mInnerContainer;
	/**
	 * Pixel value of CARD_OUTER_MARGIN, applied on all four sides of the card; getViewMargin
	 * computes the same number without an instance.
	 */
	private int mOuterMargin;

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

	/* Init General view properties. */
	private void initCardViewGeneral(Context context) {

		FrameLayout.LayoutParams cardLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mOuterMargin= Utils.dpTOpx(context, CARD_OUTER_MARGIN);
		cardLayoutParams.setMargins(mOuterMargin, mOuterMargin, mOuterMargin, mOuterMargin);
		setLayoutParams(cardLayoutParams);

		int pad=Utils.dpTOpx(context, VIEW_CONTENT_PADDING);
		setContentPadding(pad ,pad,pad,pad);
		mInnerContainer = new RelativeLayout(context);
		setRadius(Utils.dpTOpx(context, DEFAULT_CORNER_RADIUS_PIXELS));
		setCardElevation(Utils.dpTOpx(context, DEFAULT_SHADOW_ELEVATION_RADIUS_DP));

	}

	/* Init view components. */
	private void initView(Context context) {

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The inner container and the main image both fill the card; this params object is used
		// for both before it is replaced for the badge.
		addView(mInnerContainer, layoutParams);

		mMainIconThumb = new ImageView(context);
		mMainIconThumb.setId(Utils.generateViewId());
		mMainIconThumb.setScaleType(ImageView.ScaleType.FIT_XY);
		mInnerContainer.addView(mMainIconThumb, layoutParams);

		mSecondaryThumb = new ImageView(context);
		mSecondaryThumb.setId(Utils.generateViewId());
		mSecondaryThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int secondaryLogoSize = Utils.dpTOpx(context, 30);
		layoutParams = new RelativeLayout.LayoutParams(secondaryLogoSize, secondaryLogoSize);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mMainIconThumb.getId());
		// ALIGN_BOTTOM ties the badge's bottom edge to the main image's, and the negative 25dp
		// bottom margin pushes it 25dp lower, so the 30dp badge overlaps the image by 5dp and
		// reaches down into the name row.
		layoutParams.setMargins(0, 0, Utils.dpTOpx(context, 10), Utils.dpTOpx(context, -25));

		mInnerContainer.addView(mSecondaryThumb, layoutParams);

		mNameView = new TextView(context);
		mNameView.setId(Utils.generateViewId());
		mNameView.setTextColor(Color.parseColor("#484848"));
		// The size is chosen once at construction from the screen size class, so a later
		// configuration change does not resize the text.
		mNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getNameTextSizeByScreenLayout(getContext()));
		mNameView.setLines(2);
		mNameView.setEllipsize(TextUtils.TruncateAt.END);
		mNameView.setGravity(Gravity.CENTER_VERTICAL);
		mNameView.setPadding(0, Utils.dpTOpx(context, CARD_OUTER_MARGIN), 0, Utils.dpTOpx(context, CARD_OUTER_MARGIN));
		mNameView.setTypeface(FontManagerUtil.getFont(getContext(), FontManagerUtil.FONT_TYPE.BARIO_BOLD.getValue()));
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Placing the label below the image and left of the badge keeps two-line names from
		// running under the badge.
		layoutParams.addRule(RelativeLayout.BELOW, mMainIconThumb.getId());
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

	public void setItemBgColor(int colorOrResourceId) {
		setCardBackgroundColor(colorOrResourceId);
	}

	/**
	 * Picks an sp size from the size bits of screenLayout: small 13, normal 15, large 17, extra
	 * large 21, and 16 for an undefined or other value. For example, a normal phone yields
	 * SCREENLAYOUT_SIZE_NORMAL and 15sp. The extra-large case continues into default, which only
	 * breaks, so it keeps 21.
	 */
	private static int getNameTextSizeByScreenLayout(Context context) {

		int textSize = 16;

		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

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
			default:
				break;
		}

		return textSize;
	}

	/**
	 * Static form of mOuterMargin: the 4dp per-side card margin in pixels, available without
	 * creating a card.
	 */
	public static int getViewMargin(Context context) {
		return Utils.dpTOpx(context, CARD_OUTER_MARGIN);
	}
}
