package com.dorlebex.sdk.api.ui_views;

import android.view.View;

import com.dorlebex.sdk.api.general.animations.GenAnimator;

/**
 * Reports onClickStarted at once, then shakes the view. The animator listener reports the end.
 */
class ParentalLockButton$ClickListener implements android.view.View.OnClickListener {
	final ParentalLockButton parentalLockButton;

	ParentalLockButton$ClickListener(ParentalLockButton parentallockbutton1) {
		parentalLockButton = parentallockbutton1;
	}

	public void onClick(View view) {
		if (parentalLockButton.listener != null) {
			parentalLockButton.listener.onClickStarted();
		}
		// onClickEnd is reported only through the animation. With any other value, listeners get
		// onClickStarted alone.
		if (parentalLockButton.animateOnClick == 1) {

			GenAnimator.playShakeAnimation(view,
					new ParentalLockButton$ClickListener$ClickAnimatorListener(this));
		}
	}
}
