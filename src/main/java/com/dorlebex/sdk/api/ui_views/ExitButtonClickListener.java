package com.dorlebex.sdk.api.ui_views;

import android.view.View;

import com.dorlebex.sdk.api.general.animations.GenAnimator;

/**
 * Click handler installed by ExitButton: it reports onClickStarted at once, then, only when
 * clickEnabled equals 1, plays a shake animation whose end reports onClickEnd through
 * ExitButtonAnimatorListener.
 */
class ExitButtonClickListener implements View.OnClickListener {

    final ExitButton exitButton;

    ExitButtonClickListener(ExitButton exitButton) {
        this.exitButton = exitButton;
    }

    @Override
    public void onClick(View v) {
        if (exitButton.listener != null)
            exitButton.listener.onClickStarted();

        if (exitButton.clickEnabled == 1) {
            GenAnimator.playShakeAnimation(v, new ExitButtonAnimatorListener(this));
        }
    }
}
