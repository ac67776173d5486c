/*
 * Static helpers that animate views for the player UI: a press-and-release click effect, alpha
 * fades, vertical slides of top bars and related-content containers, and an endless spin. Property
 * animations run through AnimatorSet or ViewPropertyAnimator and share the 100 ms enter and 150 ms
 * exit durations. Enter motions decelerate and exit motions accelerate. Callers pass listeners to
 * learn when a click or fade has finished.
 */
package com.dorlebex.sdk.api.players.video_player.util;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationsUtils {

	/**
	 * Duration in milliseconds of the press phase and of slide-in motions.
	 */
	public static final int ENTER_ANIMATION_TIME = 100;
	public static final int TOUCH_DELAY_ANIMATION_TIME = 2500;
	/**
	 * Duration in milliseconds of the release phase and of slide-out motions.
	 */
	public static final int EXIT_ANIMATION_TIME = 150;

	public static void animateClick(final View view,
			final AnimatorListener animatorListener) {

		// A view that has not been measured yet reports 0, so it is measured here with unspecified
		// specs before scaling; the MATCH_PARENT and WRAP_CONTENT constants are passed in as the
		// spec sizes.
		if (view.getMeasuredHeight() == 0 || view.getMeasuredWidth() == 0) {
			final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT,
					View.MeasureSpec.UNSPECIFIED);
			final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(widthMeasureSpec, heightMeasureSpec);
		}

		// Press phase: both axes shrink to 85% over 100 ms, and the release phase is started only
		// from this set's end callback.
		final AnimatorSet animatorSetScaleDown = new AnimatorSet();
		animatorSetScaleDown.playTogether(ObjectAnimator.ofFloat(view, "scaleY",
				1f, 0.85f), ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.85f));

		animatorSetScaleDown.setDuration(ENTER_ANIMATION_TIME);
		animatorSetScaleDown.setInterpolator(new DecelerateInterpolator());
		animatorSetScaleDown.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			// Release phase: scale goes back from 0.85 to 1 over 150 ms, so a full click takes
			// about 250 ms; the caller's listener is attached to this set, so it reports the
			// release and not the press.
			@Override
			public void onAnimationEnd(Animator animation) {
				final AnimatorSet animatorSetScaleUp = new AnimatorSet();
				animatorSetScaleUp
						.playTogether(ObjectAnimator.ofFloat(view, "scaleY",
								0.85f, 1f), ObjectAnimator.ofFloat(view,
								"scaleX", 0.85f, 1f));
				animatorSetScaleUp.setDuration(EXIT_ANIMATION_TIME);
				animatorSetScaleUp.setInterpolator(new AccelerateInterpolator());

				if (animatorListener != null)
					animatorSetScaleUp.addListener(animatorListener);

				animatorSetScaleUp.start();

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		animatorSetScaleDown.start();

	}

	/**
	 * Fades alpha from 0 to 1 with deceleration, or from 1 to 0 with acceleration, over the given
	 * milliseconds; because the start value is given explicitly, a view already at full alpha
	 * snaps to 0 before fading in.
	 */
	public static void animateFade(final View viewToAnimate,
			final boolean pIsFadeIn, final long pTimeToAnimate,
			final AnimatorListener pAnimatorListener) {

		final AnimatorSet animatorSet = new AnimatorSet();

		if (pIsFadeIn) {
			animatorSet.playTogether(ObjectAnimator.ofFloat(viewToAnimate,
					"alpha", 0f, 1f));
			animatorSet.setInterpolator(new DecelerateInterpolator());

			animatorSet.setDuration(pTimeToAnimate);
			animatorSet.addListener(pAnimatorListener);

			animatorSet.start();

		} else {
			animatorSet.playTogether(ObjectAnimator.ofFloat(viewToAnimate,
					"alpha", 1f, 0f));
			animatorSet.setInterpolator(new AccelerateInterpolator());

			animatorSet.setDuration(pTimeToAnimate);
			animatorSet.addListener(pAnimatorListener);

			animatorSet.start();

		}

	}

	/**
	 * Returns the view to its untranslated position over 100 ms, undoing animateTopBarSlideOut.
	 */
	public static void animateTopBarSlideIn(final View viewToAnimate) {
		viewToAnimate.animate()
		.translationY(0)
		.setDuration(AnimationsUtils.ENTER_ANIMATION_TIME)
		.setInterpolator(new DecelerateInterpolator());
	}

	public static void animateTopBarSlideOut(final View viewToAnimate) {
		// Moves the bar up by its own measured height, e.g. a 56 px bar ends at translationY -56,
		// just above its layout slot; a bar never measured has height 0 and does not move.
		viewToAnimate.animate()
		.translationY(- 1 * viewToAnimate.getMeasuredHeight())
		.setDuration(AnimationsUtils.EXIT_ANIMATION_TIME)
		.setInterpolator(new AccelerateInterpolator());
	}

	public static void animateRelatedContainerLandscapeSlideIn(
			final View viewToAnimate) {
		viewToAnimate.animate()
		.translationY(0)
		.setDuration(AnimationsUtils.ENTER_ANIMATION_TIME)
		.setInterpolator(new DecelerateInterpolator());
	}

	/**
	 * The caller chooses the distance; a positive value moves the container down, the opposite
	 * direction from the top bar.
	 */
	public static void animateRelatedContainerLandscapeSlideOut(
			final View viewToAnimate, final int pTranslateDistance) {
		viewToAnimate.animate()
		.translationY(pTranslateDistance)
		.setDuration(AnimationsUtils.EXIT_ANIMATION_TIME)
		.setInterpolator(new AccelerateInterpolator());
	}

	public static void animateRotate(final View rotateImage) {
		// The pivot is at 50% of the view's own width and height, so it spins about its centre;
		// each turn takes 450 ms and repeats until the animation is cleared or replaced.
		RotateAnimation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f); 
		rotate.setDuration(450);
		rotate.setRepeatCount(Animation.INFINITE); 
		rotate.setInterpolator(new LinearInterpolator());
		rotateImage.startAnimation(rotate); 
	}
}
