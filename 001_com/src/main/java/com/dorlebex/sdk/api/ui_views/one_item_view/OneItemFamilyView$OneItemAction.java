package com.dorlebex.sdk.api.ui_views.one_item_view;

/**
 * Commands passed through onAction to stop or restart animation or reset auto launch.
 */
public enum OneItemFamilyView$OneItemAction {
    STOP_ANY_ANIMATION, RESTART_ANY_ANIMATION, /**
     * This action indicate when auto launch should reset
     */
    ON_RESET_AUTO_LAUNCH
}
