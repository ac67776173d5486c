package com.dorlebex.sdk.api.ui_views;

import com.dorlebex.sdk.api.general.animations.GenAnimator;

/**
 * Posted by TopBarLayoutListener with a 240 ms delay; it plays the bounce-drop animation on the
 * top bar's exit button, and ExitButtonShowAnimatorListener makes the button visible.
 */
class ExitButtonShowRunnable implements Runnable {

    final TopBarLayoutListener layoutListener;

    ExitButtonShowRunnable(TopBarLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void run() {
        GenAnimator.playBounceDropAnimation(layoutListener.topBar.exitButton, new ExitButtonShowAnimatorListener(this));
    }
}
