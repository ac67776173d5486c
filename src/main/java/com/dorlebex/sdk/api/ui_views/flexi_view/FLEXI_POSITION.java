/*
 * Names the nine anchor cells of a three-by-three grid, listed row by row from top start to bottom
 * end.
 */
package com.dorlebex.sdk.api.ui_views.flexi_view;

/**
 * Where the flexi view first appears in its container: a row (top, middle, bottom) and a column
 * (start, center, end).
 */
public enum FLEXI_POSITION {
    TOP_START,
    TOP_CENTER,
    TOP_END,
    MIDDLE_START,
    MIDDLE_CENTER,
    MIDDLE_END,
    BOTTOM_START,
    BOTTOM_CENTER,
    BOTTOM_END
}
