/*
 * Plays a press-and-release bounce on a view: it shrinks both axes to 85% over 100 ms, then the
 * press set's end callback starts a second set that grows it back to full size over 150 ms, and
 * only that second set carries the caller's listener.
 */
package com.dorlebex.sdk.api.general.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class ButtonAnimator {

    /**
     * The listener, if non-null, is attached to the release set, so its onAnimationEnd fires after
     * the whole 250 ms bounce rather than after the press.
     */
    public static void playClickAnimation(final View view, final Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[]{ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 0.85f}), ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 0.85f})});
        set.setDuration(100);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animator) {
            }

            // Android also calls onAnimationEnd after a cancel, so a cancelled press still plays
            // the release.
            public void onAnimationEnd(Animator animator) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(new Animator[]{ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.85f, 1.0f}), ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.85f, 1.0f})});
                set.setDuration(150);
                set.setInterpolator(new AccelerateInterpolator());
                Animator.AnimatorListener animatorListener = listener;
                if (animatorListener != null) {
                    set.addListener(animatorListener);
                }
                set.start();
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        });
        set.start();
    }
}
