package com.dorlebex.sdk.api.ui_views;

import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;

/**
 * Receives the parental dialog's callbacks for the top bar: both re-read the stored lock state and
 * pass it to the lock button. Only closing the dialog also clears exitInProgress, which
 * LockButtonClickListener set when it opened the dialog, so button clicks work again.
 */
class ParentalDialogCloseListener implements ParentalLockDialog.IOnParentalDialogListener {
    final LockButtonClickListener clickListener;

    ParentalDialogCloseListener(LockButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCloseDialog() {
        clickListener.topBar.exitInProgress = false;
        boolean lockState = ParentalLockDialog.isParentalLockActive(clickListener.topBar.getContext());
        clickListener.topBar.lockButton.setIsLockActive(lockState);

    }

    @Override
    public void onInputPass(boolean success) {
        boolean lockState = ParentalLockDialog.isParentalLockActive(clickListener.topBar.getContext());
        clickListener.topBar.lockButton.setIsLockActive(lockState);
    }
}
