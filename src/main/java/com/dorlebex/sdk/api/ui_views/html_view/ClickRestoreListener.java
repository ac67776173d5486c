/*
 * Re-enables simulated clicks on the owning wrapper when the click handler reports it is done, by
 * setting the clickAllowed flag that SimulatedClickTask cleared back to true.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import com.dorlebex.sdk.api.general.ContentExecutionHandler;

/**
 * Listener to restore click state after simulated click. 
 */
class ClickRestoreListener implements ContentExecutionHandler.IOnHandleClickListener {

    private final SimulatedClickTask task;

    ClickRestoreListener(SimulatedClickTask task) {
        this.task = task;
    }

    @Override
    public void onRestoreClick() {
        task.owner.clickAllowed = true;
    }

}
