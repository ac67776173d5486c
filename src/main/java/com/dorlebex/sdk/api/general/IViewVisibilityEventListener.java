/*
 * One callback, passed true when the view is shown and false when it is hidden.
 */
package com.dorlebex.sdk.api.general;

/**
 * Told by ViewVisibilityEventListener when the watched view becomes visible or hidden.
 */
public interface IViewVisibilityEventListener {

    void onViewBecameVisible(boolean isVisible);
}
