/*
 * Groups two FrameLayout cards that draw their look with a GradientDrawable. CardLayout fixes its
 * style in the constructor, while DorlebexCardView is styled afterwards through setters.
 */
package com.dorlebex.sdk.api.general.custom_views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

import com.dorlebex.sdk.api.general.utils.Utils;

/**
 * Card containers of the SDK's dialogs.
 */
public class CustomCardView {

    /**
     * A rounded dark-blue card that holds the dialog's content.
     */
    public static class CardLayout extends FrameLayout {

        public CardLayout(Context context) {
            super(context);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#1b3a6b"));
            // The corner radius, border and padding are given in dp and turned into pixels, so the
            // card looks the same at any density: 12 dp corners, a 2 dp border and 8 dp padding.
            background.setCornerRadius(Utils.dpToPx(context, 12));
            background.setStroke(Utils.dpToPx(context, 2), Color.parseColor("#86e6fc"));
            setBackground(background);
            int padding = Utils.dpToPx(context, 8);
            setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * A card with rounded corners in one colour, its content inset by the content padding.
     */
    public static class DorlebexCardView extends FrameLayout {

        /**
         * This drawable is the view's background, so each setter changes what this view draws
         * behind its content.
         */
        private final GradientDrawable background = new GradientDrawable();

        public DorlebexCardView(Context context) {
            super(context);
            setBackground(background);
        }

        public void setRadius(float radius) {
            background.setCornerRadius(radius);
        }

        public void setCardBackgroundColor(int color) {
            background.setColor(color);
        }

        public void setContentPadding(int left, int top, int right, int bottom) {
            // This is plain view padding; the background still covers the whole view.
            setPadding(left, top, right, bottom);
        }
    }
}
