package com.dorlebex.sdk.api.ui_views;

import android.animation.Animator;
import android.view.View;

/**
 * Makes the top bar's exit button visible as the bounce-drop animation from ExitButtonShowRunnable
 * starts, undoing the INVISIBLE state set by TopBarLayoutListener, and sets it again when the
 * animation ends. It reaches the button through the runnable and its layout listener.
 */
class ExitButtonShowAnimatorListener implements Animator.AnimatorListener {

    final ExitButtonShowRunnable showRunnable;

    ExitButtonShowAnimatorListener(ExitButtonShowRunnable showRunnable) {
        this.showRunnable = showRunnable;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        showRunnable.layoutListener.topBar.exitButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
        showRunnable.layoutListener.topBar.exitButton.setVisibility(View.VISIBLE);
    }
}
