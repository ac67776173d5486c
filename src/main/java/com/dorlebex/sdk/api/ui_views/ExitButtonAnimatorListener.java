package com.dorlebex.sdk.api.ui_views;

import android.animation.Animator;

/**
 * Receives the end of the shake animation started by ExitButtonClickListener and forwards it as
 * onClickEnd to the exit button's listener, if one is set; the top bar runs its exit handling in
 * that callback. Cancel, repeat and start are ignored.
 */
class ExitButtonAnimatorListener implements Animator.AnimatorListener {

    final ExitButtonClickListener clickListener;

    ExitButtonAnimatorListener(ExitButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (clickListener.exitButton.listener != null)
            clickListener.exitButton.listener.onClickEnd();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }
}
