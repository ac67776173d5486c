/*
 * Plays short property animations on Android views: a two-phase press effect, alpha fades,
 * vertical slides and an endless spin. The press effect chains two AnimatorSets. The regrow is
 * started from the shrink's end callback, and the caller's listener is given only to the regrow,
 * so it hears the press finish. Slides use the view's own ViewPropertyAnimator, which starts by
 * itself on the next frame without a start call.
 */
package com.dorlebex.sdk.api.general.utils;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationsUtils {

	// ************************************************************************************************************************
	// Constants
	// ************************************************************************************************************************
	
	public static final int ENTER_ANIMATION_TIME = 100;
	/**
	 * Durations in milliseconds: the enter time drives the shrink and the slide-ins, the exit time
	 * drives the regrow and the slide-outs.
	 */
	public static final int EXIT_ANIMATION_TIME = 150;
	public static final int TOUCH_DELAY_ANIMATION_TIME = 2500;
	
	// ************************************************************************************************************************
	// Animations Area
	// ************************************************************************************************************************
	
	public static void animateClick(final View view, final Animator.AnimatorListener listener) {
		
		//  check if view wasn't measured yet and if yes measure view
		if (view.getMeasuredHeight() == 0 || view.getMeasuredWidth() == 0) {
			// Runs only while either measured size is zero; UNSPECIFIED mode lets the view pick
			// its own size, and views that are already measured are left as they are.
			int Width = MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED);
			int Height = MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);
			view.measure(Width, Height);
		}
		
		AnimatorSet animationDown = new AnimatorSet();
		// Both axes scale together from full size to 0.85, so a 200 px wide view appears 170 px
		// wide at the bottom of the press.
		animationDown.playTogether(ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.85f), ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.85f));
		animationDown.setDuration(ENTER_ANIMATION_TIME);
		animationDown.setInterpolator(new DecelerateInterpolator());
		
		// Animator calls onAnimationEnd after onAnimationCancel too, so cancelling the shrink
		// still starts the regrow.
		animationDown.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				
				AnimatorSet animationUp = new AnimatorSet();

				animationUp.playTogether(ObjectAnimator.ofFloat(view, "scaleY", 0.85f, 1f), ObjectAnimator.ofFloat(view, "scaleX", 0.85f, 1f));
				animationUp.setDuration(EXIT_ANIMATION_TIME);
				animationUp.setInterpolator(new AccelerateInterpolator());
				
				// A null listener just skips attaching; otherwise its start callback fires about
				// ENTER_ANIMATION_TIME after the call.
				if (listener != null) {
					animationUp.addListener(listener);
				}
				animationUp.start();
				
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		animationDown.start();
	}
	
	/**
	 * Same press effect with caller-chosen millisecond durations; passing 100 and 150 reproduces
	 * the two-argument overload.
	 */
	public static void animateClick(final android.view.View view, final Animator.AnimatorListener listener, int animationDown, int animationUp) {

		//  check if view wasn't measured yet and if yes measure view
		if (view.getMeasuredHeight() == 0 || view.getMeasuredWidth() == 0) {
			int Width = MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED);
			int Height = MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);
			view.measure(Width, Height);
		}
		
		AnimatorSet animationD = new AnimatorSet();
		animationD.playTogether(ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.85f), ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.85f));
		animationD.setDuration(animationDown);
		animationD.setInterpolator(new DecelerateInterpolator());

		// The parameter is not final, so it is copied into a final local that the anonymous
		// listener can capture.
		final int exitDuration = animationUp;
		animationD.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				
				AnimatorSet animationU = new AnimatorSet();

				animationU.playTogether(ObjectAnimator.ofFloat(view, "scaleY", 0.85f, 1f), ObjectAnimator.ofFloat(view, "scaleX", 0.85f, 1f));
				animationU.setDuration(exitDuration);
				animationU.setInterpolator(new AccelerateInterpolator());
				
				if (listener != null) {
					animationU.addListener(listener);
				}
				animationU.start();
				
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		animationD.start();
	}

	public static void animateFade(android.view.View view, boolean fadeIn, long duration, Animator.AnimatorListener listener) {

		AnimatorSet animation = new AnimatorSet();

		// The start alpha is forced, so a view at 0.5 alpha jumps to 0 before fading in, or to 1
		// before fading out.
		if (fadeIn) {

			animation.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setDuration(duration);
			animation.addListener(listener);

			animation.start();

		} else {

			animation.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setDuration(duration);
			animation.addListener(listener);

			animation.start();

		}
	}

	
	public static void animateTopBarSlideIn(android.view.View topBar) {
		topBar.animate().translationY(0).setDuration(ENTER_ANIMATION_TIME).setInterpolator(new DecelerateInterpolator());
	}

	public static void animateTopBarSlideOut(android.view.View topBar) {
		// Moves the bar up by its own measured height, so a 56 px bar goes to -56 and hides above
		// its layout position; an unmeasured bar has height 0 and stays put.
		topBar.animate().translationY(-1 * topBar.getMeasuredHeight()).setDuration(EXIT_ANIMATION_TIME).setInterpolator(new AccelerateInterpolator());
	}
	
	public static void animateRelatedContainerLandscapeSlideIn(android.view.View relatedBar) {
		relatedBar.animate().translationY(0).setDuration(ENTER_ANIMATION_TIME).setInterpolator(new DecelerateInterpolator());
	}

	public static void animateRelatedContainerLandscapeSlideOut(android.view.View relatedBar, int height) {
		// The caller supplies the offset; a positive height pushes the container down out of view,
		// and the slide-in brings it back to 0.
		relatedBar.animate().translationY(height).setDuration(EXIT_ANIMATION_TIME).setInterpolator(new AccelerateInterpolator());
	}
	
	public static void animateRotate(android.view.View view) {
		// Pivots on the view's centre, 0.5 of its own size on each axis; one full turn takes 450
		// ms and it repeats until the view's animation is cleared or replaced.
		RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    anim.setDuration(450);
	    anim.setRepeatCount(Animation.INFINITE);
	    anim.setInterpolator(new LinearInterpolator());
	    view.startAnimation(anim); 
	}
	
}
