package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

/**
 * Placement of the banner web view; without LEFT or RIGHT it is centred horizontally. With no
 * position set, no vertical rule is applied.
 */
public enum BANNER_POSITION
{
    TOP,
    BOTTOM,
    CENTER,
    TOP_CENTER,
    BOTTOM_CENTER,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
