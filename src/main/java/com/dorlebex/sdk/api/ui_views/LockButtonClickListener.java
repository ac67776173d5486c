package com.dorlebex.sdk.api.ui_views;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;

/**
 * Handles the end of a lock button click for the top bar. When no exit or dialog is in progress,
 * it sets the bar's exitInProgress flag, logs the click with the current lock state as 1 or 0, and
 * opens the parental lock dialog. The flag stays set until
 * ParentalDialogCloseListener.onCloseDialog clears it, so further lock and exit clicks are ignored
 * while the dialog is open.
 */
class LockButtonClickListener implements ParentalLockButton.ParentalLockButtonListener {

    final DorlebexTopBar topBar;

    LockButtonClickListener(DorlebexTopBar topBar) {
        this.topBar = topBar;
    }

    @Override
    public void onClickStarted() {

    }

    @Override
    public void onClickEnd() {
        if (topBar.exitInProgress == false) {

            topBar.exitInProgress = true;

            boolean lockState = ParentalLockDialog.isParentalLockActive(topBar.getContext());

            EventManager.getInstance(topBar.getContext()).LogEventWithIntField(topBar.getContext(), topBar.logId, topBar.styleId,
                    EventManager.LOG_NORMAL_LEVEL, "Parental Lock", "Click", "Lock Button", lockState ? 1 : 0);

            ParentalLockDialog.showParentalDialog(topBar.getContext(), false, (float) 0.722, 0.04f, new ParentalDialogCloseListener(this));
        }
    }
}
