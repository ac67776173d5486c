package com.dorlebex.sdk.api.ui_views;

import android.view.View;

import com.dorlebex.sdk.api.general.utils.Utils;

/**
 * Runs when the top bar's layout finishes: hides both buttons, then drops the exit button in after
 * 240 ms and, if lockEnabled is true, the lock button after 320 ms, so the exit button appears 80
 * ms before the lock button.
 */
class TopBarLayoutListener implements Utils.OnGlobalLayoutFinishedListener {

    final DorlebexTopBar topBar;

    TopBarLayoutListener(DorlebexTopBar topBar) {
        this.topBar = topBar;
    }

    @Override
    public void onLayoutFinished() {
        topBar.lockButton.setVisibility(View.INVISIBLE);

        if (topBar.lockEnabled) {
            topBar.lockButton.postDelayed(new LockButtonShowRunnable(this), 320);
        }

        topBar.exitButton.setVisibility(View.INVISIBLE);

        topBar.exitButton.postDelayed(new ExitButtonShowRunnable(this), 240);

    }
}
