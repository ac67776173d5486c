package com.dorlebex.sdk.api.ui_views;

import android.animation.Animator;
import android.view.View;

/**
 * Makes the top bar's lock button visible as the bounce-drop animation from LockButtonShowRunnable
 * starts, undoing the INVISIBLE state set by TopBarLayoutListener, and sets it again when the
 * animation ends. It reaches the button through the runnable and its layout listener.
 */
class LockButtonShowAnimatorListener implements Animator.AnimatorListener {

    final LockButtonShowRunnable showRunnable;

    LockButtonShowAnimatorListener(LockButtonShowRunnable showRunnable) {
        this.showRunnable = showRunnable;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        showRunnable.layoutListener.topBar.lockButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
        showRunnable.layoutListener.topBar.lockButton.setVisibility(View.VISIBLE);
    }
}
