package com.dorlebex.sdk.api.ui_views.one_item_view;

/**
 * Two-valued playback state; any value other than PLAYING is STOPED.
 */
public enum OneItemFamilyView$PlaybackState {
    PLAYING, STOPED
}
