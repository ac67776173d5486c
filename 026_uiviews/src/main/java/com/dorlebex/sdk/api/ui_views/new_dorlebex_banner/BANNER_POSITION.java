package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

/**
 * Vertical placement of the banner web view; it is always centred horizontally. With no position
 * set, no vertical rule is applied.
 */
public enum BANNER_POSITION
{
    TOP,
    BOTTOM,
    CENTER
}
