/*
 * Wraps one CrossIconDrawable, built with the given style, in a FIT_XY ImageView and adds it as
 * the only child. It uses the requested size, or a square size taken from the display when either
 * dimension is -1.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.utils.SdkHelper;
import com.dorlebex.sdk.api.ui_views.custom_drawables.CrossIconDrawable;

public class DrawableLayout extends RelativeLayout {

    private int style;

    public DrawableLayout(Context context, int width, int height, int style) {
        super(context);
        Color.parseColor("#ffffff");
        this.style = style;
        addDrawableView(context, width, height);
    }

    /**
     * Add drawable icon view; -1 for width or height picks a size from the display
     */
    private void addDrawableView(Context context, int width, int height) {
        if (width == -1 || height == -1) {
            Point displaySize = SdkHelper.getDisplaySize(context);
            int maxWidth = Math.min(displaySize.x, displaySize.y);
            // The side is 5.8% of the shorter display edge, truncated; a 1080 x 1920 display gives
            // (int)(0.058 * 1080) = 62 for both width and height.
            width = (int) (0.058 * maxWidth);
            height = width;
        }

        CrossIconDrawable iconDrawable = new CrossIconDrawable(getContext(), style);
        ImageView iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setImageDrawable(iconDrawable);

        // These are RelativeLayout params with no rules, so the icon sits at the top-left of this
        // layout.
        LayoutParams params = new LayoutParams(width, height);
        this.addView(iconView, params);
    }
}
