package com.dorlebex.sdk.api.ui_views;

import android.animation.Animator;

/**
 * Turns the end of the shake animation into the button listener's onClickEnd.
 */
class ParentalLockButton$ClickListener$ClickAnimatorListener implements
		android.animation.Animator.AnimatorListener {
	final ParentalLockButton$ClickListener clickListener;

	ParentalLockButton$ClickListener$ClickAnimatorListener(
			ParentalLockButton$ClickListener clicklistener) {
		clickListener = clicklistener;
	}

	/**
	 * A standard Animator also calls onAnimationEnd after a cancel, so onClickEnd still fires.
	 */
	public void onAnimationCancel(Animator animator) {
	}

	public void onAnimationEnd(Animator animator) {
		// The listener is optional, so it is checked again when the animation ends.
		if (clickListener.parentalLockButton.listener != null) {
			clickListener.parentalLockButton.listener.onClickEnd();
		}
	}

	public void onAnimationRepeat(Animator animator) {
	}

	public void onAnimationStart(Animator animator) {
	}
}
