/*
 * Adds an animation view and a next button to the inherited pager layout and places the three
 * views with relative rules. fixParams measures everything from the screen's scale factor: a
 * length of 517 scaled, a depth of half that, and a 30 dp button. It chains the views with
 * RIGHT_OF in a row or BELOW in a column. The constructor lays the view out as a row, and
 * setContent with a panel type lays it out again for that side before handing the items to the
 * inherited setContent.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.content.Context;
import android.view.View;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.custom_drawables.DefaultPanelDrawable;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

import java.util.ArrayList;
import java.util.List;

/**
 * The family panel's item view: the one-item pager between the panel's animation and its next
 * button, which moves the pager one item on. In a TOP or BOTTOM panel the three stand in a row,
 * in a LEFT or RIGHT panel in a column. The animation and the pager are each 517 (scaled to the
 * screen) long, the item half as deep; the next button is 30 dp.
 */
public class OneItemView extends OneItemFamilyView {

    private AssetView mAnimationView;
    private AssetView mNextButton;

    public OneItemView(Context context) {
        this(context, WidgetType.WIDGET_TYPE_FAMILY_PANEL.getStringValue(), null, null, null);
    }

    /**
     * The next button and the animation show the stored assets of their URLs; without them the
     * next button draws itself and the animation stays empty.
     */
    public OneItemView(Context context, String widgetType, String styleId, String nextBtnUrl, String animationUrl) {
        // The parent builds the pager container that fixParams positions; the two new views are
        // added after it.
        super(context, widgetType, styleId, null, null);
        mAnimationView = new AssetView(context);
        // Generated ids let the layout rules point at these views.
        mAnimationView.setId(Utils.generateViewId());
        addView(mAnimationView);
        // No listener is passed, so nothing waits for the animation to load.
        mAnimationView.loadAsset(AssetUtil.getAssetFile(context, animationUrl), null);

        mNextButton = new AssetView(context);
        mNextButton.setId(Utils.generateViewId());
        addView(mNextButton);
        mNextButton.loadAsset(AssetUtil.getAssetFile(context, nextBtnUrl),
                new DefaultPanelDrawable(context, PANEL_TYPE.LEFT, DefaultPanelDrawable.PanelDrawableType.CLOSE_VIEW), null);
        mNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager moves only after the click animation finishes.
                GenAnimator.playClickAnimation(v, new GenAnimator.IOnClickAnimFinishListener() {
                    @Override
                    public void onClickFinished() {
                        nextPagerItem();
                    }
                });
            }
        });
        // Runs last, once both new views exist, because the rules refer to their ids.
        fixParams();
    }

    /** Lays the view out for a TOP or BOTTOM panel. */
    public void fixParams() {
        fixParams(PANEL_TYPE.BOTTOM);
    }

    public void fixParams(PANEL_TYPE panelType) {
        boolean inRow = panelType == PANEL_TYPE.TOP || panelType == PANEL_TYPE.BOTTOM;
        // With a scale factor of 1, the length is 517 and the depth is 517 / 2 = 258 in integer
        // division.
        int length = (int) (517.0F * ScreenUtils.getScaleFactor(getContext()));
        int depth = length / 2;
        int buttonSize = Utils.dpTOpx(getContext(), 30);

        // In a row a view is length wide and depth high; in a column the two are swapped.
        LayoutParams animationParams = inRow ? new LayoutParams(length, depth) : new LayoutParams(depth, length);
        mAnimationView.setLayoutParams(animationParams);

        LayoutParams cardParams = inRow ? new LayoutParams(length, depth) : new LayoutParams(depth, length);
        cardParams.addRule(inRow ? RIGHT_OF : BELOW, mAnimationView.getId());
        mViewPagerCardContainerView.setLayoutParams(cardParams);

        // The button spans the depth across the chain and 30 dp along it, so it lines up with the
        // other two views.
        LayoutParams buttonParams = inRow ? new LayoutParams(buttonSize, depth) : new LayoutParams(depth, buttonSize);
        buttonParams.addRule(inRow ? RIGHT_OF : BELOW, mViewPagerCardContainerView.getId());
        mNextButton.setLayoutParams(buttonParams);
    }

    /** Lays the view out for the panel's side and shows the items from the first. */
    public void setContent(List<ContentItem> content, PANEL_TYPE panelType) {
        fixParams(panelType);
        // The list is copied here, so a null list throws NullPointerException.
        setContent(new ArrayList<ContentItem>(content));
    }
}
