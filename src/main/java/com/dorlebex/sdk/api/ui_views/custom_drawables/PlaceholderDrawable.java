/*
 * Supplies a ready-made solid light-grey ColorDrawable, so callers can fill an image slot without
 * choosing a colour.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * A plain grey fill that stands where an image will go (the layout editor's preview).
 */
public class PlaceholderDrawable extends ColorDrawable {

    public PlaceholderDrawable() {
        super(Color.LTGRAY);
    }
}
