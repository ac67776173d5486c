package com.dorlebex.sdk.api.general.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

/**
 * Each helper builds an AnimatorSet on the view, starts it and returns it so the caller can cancel
 * it.
 */
public class GenAnimator {

    /** Animation names a style gives its buttons (the feed's "nextBtnAnimation" and the like). */
    public static final String PRESS_LEFT = "pressLeft";
    public static final String PRESS_RIGHT = "pressRight";
    public static final String PRESS_IN_OUT = "pressInOut";


    /**
     * delay is the duration of each half, because setDuration on a set is passed down to every
     * child. For example, delay 300 gives 300 ms down to 80%, 300 ms back, 600 ms in total.
     */
    public static AnimatorSet playPulseAnimation(final View viewTarget, int delay, final ViewAnimationListener viewAnimationListener)
    {
        AnimatorSet finalAnimation, set1, set2;

        finalAnimation = new AnimatorSet();
        set1 = new AnimatorSet();
        set1.playTogether(
                ObjectAnimator.ofFloat(viewTarget, "scaleX", 1f, 0.8f),
                ObjectAnimator.ofFloat(viewTarget, "scaleY", 1f, 0.8f));

        set2 = new AnimatorSet();
        set2.playTogether(
                ObjectAnimator.ofFloat(viewTarget, "scaleX", 0.8f, 1f),
                ObjectAnimator.ofFloat(viewTarget, "scaleY", 0.8f, 1f));

        finalAnimation.playSequentially(set1, set2);
        finalAnimation.setDuration(delay);
        // The outer interpolator is handed down to each child, so each half eases in and out on
        // its own.
        finalAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        finalAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if(viewAnimationListener!=null)
                {
                    viewAnimationListener.onAnimationStart();
                }
            }

            // Android animators also call onAnimationEnd after a cancel, so the listener's end
            // callback fires on cancel as well.
            @Override
            public void onAnimationEnd(Animator animator) {
                if(viewAnimationListener!=null)
                {
                    viewAnimationListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        finalAnimation.start();

        return finalAnimation;
    }

    public static AnimatorSet playShakeAnimation(final View viewTarget, Animator.AnimatorListener listener)
    {
        // clearAnimation stops only view Animations; property animators already running on this
        // view keep going.
        viewTarget.clearAnimation();
        AnimatorSet animatorSet = new AnimatorSet();
        // The halving is integer division. For example, width 101 with padding 10 and 10 gives
        // 81/2 = 40, plus 10 = 50.
        float px = ((viewTarget.getWidth() - viewTarget.getPaddingLeft() - viewTarget.getPaddingRight()) / 2) + viewTarget.getPaddingLeft();
        // Pivot Y is measured from the view's top edge, so the pivot sits paddingBottom px below
        // the top.
        float py = viewTarget.getPaddingBottom();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(viewTarget, "pivotX", px),
                ObjectAnimator.ofFloat(viewTarget, "pivotY", py, py),
                ObjectAnimator.ofFloat(viewTarget, "rotationX", -15f, -30f, -15f, 0f, 15f, 0f, -15f, 0f, 10f, 0f, -10f, 0f, 5f, 0f, -5f, 0f));

        animatorSet.setDuration(750);
        if(listener!=null)
        {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
        return animatorSet;
    }

    public static AnimatorSet playBounceDropAnimation(final View viewTarget, Animator.AnimatorListener listener)
    {
        viewTarget.clearAnimation();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new BounceInterpolator());
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(viewTarget, "translationY", -viewTarget.getHeight(), 0f));
        animatorSet.setDuration(800);
        if(listener!=null)
        {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
        return animatorSet;
    }

    public static AnimatorSet playZoomInAnimation(final View viewTarget, final int[] location, Animator.AnimatorListener listener)
    {
        viewTarget.clearAnimation();
        AnimatorSet animatorSet = new AnimatorSet();
        // location is read as [x, y] in the same space as getLeft/getTop. For example, left 100
        // and location[0] 150 put the pivot 50 px in from the view's left edge.
        int deltaX = -viewTarget.getLeft() + location[0];
        int deltaY = -viewTarget.getTop() + location[1];
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(viewTarget, "pivotX", deltaX, deltaX),
                ObjectAnimator.ofFloat(viewTarget, "pivotY",  deltaY, deltaY),
                ObjectAnimator.ofFloat(viewTarget, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(viewTarget, "scaleY", 0f, 1f));
        animatorSet.setDuration(270);
        if(listener!=null)
        {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
        return animatorSet;
    }

    /**
     * This mirrors zoom in, using the same pivot math, and leaves the view at scale 0 after 320
     * ms.
     */
    public static AnimatorSet playZoomOutAnimation(final View viewTarget, int[] location, Animator.AnimatorListener listener)
    {
        viewTarget.clearAnimation();
        AnimatorSet animatorSet = new AnimatorSet();
        int deltaX = -viewTarget.getLeft() + location[0];
        int deltaY = -viewTarget.getTop() + location[1];
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(viewTarget, "pivotX", deltaX, deltaX),
                ObjectAnimator.ofFloat(viewTarget, "pivotY", deltaY, deltaY),
                ObjectAnimator.ofFloat(viewTarget, "scaleX", 1f, 0f),
                ObjectAnimator.ofFloat(viewTarget, "scaleY", 1f, 0f));
        animatorSet.setDuration(320);
        if(listener!=null)
        {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
        return animatorSet;
    }

    /**
     * listener must be non-null because it is called without a check. It also runs when the set is
     * cancelled, since cancel ends the set.
     */
    public static AnimatorSet playClickAnimation(final View viewTarget, final IOnClickAnimFinishListener listener)
    {
        viewTarget.clearAnimation();
        AnimatorSet finalAniSet = new AnimatorSet();
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(
                ObjectAnimator.ofFloat(viewTarget, "scaleX", 1f, 0.8f),
                ObjectAnimator.ofFloat(viewTarget, "scaleY", 1f, 0.8f));
        set.setDuration(90);

        AnimatorSet set2 = new AnimatorSet();
        set2.setInterpolator(new AccelerateInterpolator());
        set2.playTogether(
                ObjectAnimator.ofFloat(viewTarget, "scaleX", 0.8f, 1f),
                ObjectAnimator.ofFloat(viewTarget, "scaleY", 0.8f, 1f));

        set2.setDuration(90);

        // Durations and interpolators are set on each child, not the outer set, so each half keeps
        // 90 ms and its own easing.
        finalAniSet.playSequentially(set, set2);
        finalAniSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onClickFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        finalAniSet.start();
        return finalAniSet;
    }

    /** Slides the view up by distance px to its place (translationY distance to 0) in duration ms. */
    public static AnimatorSet playSlideUpAnimation(final View viewTarget, int distance, int duration, TimeInterpolator interpolator, Animator.AnimatorListener listener)
    {
        return translateView(viewTarget, "translationY", distance, 0f, duration, interpolator, listener);
    }

    /** Slides the view down by distance px from its place (translationY 0 to distance); 0 ms = at once. */
    public static AnimatorSet playSlideDownAnimation(final View viewTarget, int distance, int duration, TimeInterpolator interpolator, Animator.AnimatorListener listener)
    {
        return translateView(viewTarget, "translationY", 0f, distance, duration, interpolator, listener);
    }

    /** Slides the view out over its left edge, by its own width. */
    public static AnimatorSet playSlideOutLeftAnimation(final View viewTarget, Animator.AnimatorListener listener, int duration)
    {
        return translateView(viewTarget, "translationX", 0f, -viewTarget.getWidth(), duration, new AccelerateInterpolator(), listener);
    }

    /** Slides the view out over its right edge, by its own width. */
    public static AnimatorSet playSlideOutRightAnimation(final View viewTarget, Animator.AnimatorListener listener, int duration)
    {
        return translateView(viewTarget, "translationX", 0f, viewTarget.getWidth(), duration, new AccelerateInterpolator(), listener);
    }

    /** Brings back a view slid out to the left: it moves right into its place and bounces. */
    public static AnimatorSet playBounceInRightAnimation(final View viewTarget, Animator.AnimatorListener listener, int duration)
    {
        return translateView(viewTarget, "translationX", -viewTarget.getWidth(), 0f, duration, new BounceInterpolator(), listener);
    }

    /** Brings back a view slid out to the right: it moves left into its place and bounces. */
    public static AnimatorSet playBounceInLeftAnimation(final View viewTarget, Animator.AnimatorListener listener, int duration)
    {
        return translateView(viewTarget, "translationX", viewTarget.getWidth(), 0f, duration, new BounceInterpolator(), listener);
    }

    /** The onboarding cloud falls from above its parent's top into its place and bounces (1 s). */
    public static AnimatorSet playOnBoardingCloudDropAnimation(final View viewTarget, Animator.AnimatorListener listener)
    {
        return translateView(viewTarget, "translationY", -viewTarget.getBottom(), 0f, 1000, new BounceInterpolator(), listener);
    }

    /** Swells the view a little, then shrinks and fades it to nothing (400 ms). */
    public static AnimatorSet playPopOutAnimation(final View viewTarget, Animator.AnimatorListener listener)
    {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(viewTarget, "scaleX", 1f, 1.2f, 0f),
                ObjectAnimator.ofFloat(viewTarget, "scaleY", 1f, 1.2f, 0f),
                ObjectAnimator.ofFloat(viewTarget, "alpha", 1f, 1f, 0f));
        animatorSet.setDuration(400);
        if(listener!=null)
        {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
        return animatorSet;
    }

    private static AnimatorSet translateView(final View viewTarget, String property, float from, float to, int duration, TimeInterpolator interpolator, Animator.AnimatorListener listener)
    {
        AnimatorSet animatorSet = new AnimatorSet();
        if(interpolator!=null)
        {
            animatorSet.setInterpolator(interpolator);
        }
        animatorSet.play(ObjectAnimator.ofFloat(viewTarget, property, from, to));
        animatorSet.setDuration(duration);
        if(listener!=null)
        {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
        return animatorSet;
    }


    /**
     * Slides the panel's container back to its place, so the slider shows.
     */
    public static AnimatorSet openPanelView(final View container, final View slider, PANEL_TYPE panelType, Animator.AnimatorListener listener)
    {
        return slidePanel(container, 0, 0f, panelType, listener);
    }

    /**
     * Slides the panel's container off the screen's side by the slider's size, so only the handle
     * stays in sight. The slide starts after delay ms.
     */
    public static AnimatorSet closePanelView(final View container, int delay, final View slider, PANEL_TYPE panelType, Animator.AnimatorListener listener)
    {
        float distance = panelType == PANEL_TYPE.LEFT || panelType == PANEL_TYPE.RIGHT ? slider.getWidth() : slider.getHeight();
        // TOP and LEFT panels leave towards the screen's start, BOTTOM and RIGHT towards its end.
        if (panelType == PANEL_TYPE.TOP || panelType == PANEL_TYPE.LEFT) {
            distance = -distance;
        }
        return slidePanel(container, delay, distance, panelType, listener);
    }

    private static AnimatorSet slidePanel(final View container, int delay, float translation, PANEL_TYPE panelType, Animator.AnimatorListener listener)
    {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(ObjectAnimator.ofFloat(container,
                panelType == PANEL_TYPE.LEFT || panelType == PANEL_TYPE.RIGHT ? "translationX" : "translationY", translation));
        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(400);
        if(listener!=null)
        {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
        return animatorSet;
    }

    /** Turns the handle half a turn as the panel opens. */
    public static AnimatorSet animateHandleOpen(final View handle, Animator.AnimatorListener listener)
    {
        return turnHandle(handle, 180f, listener);
    }

    /** Turns the handle back as the panel closes. */
    public static AnimatorSet animateHandleClose(final View handle, Animator.AnimatorListener listener)
    {
        return turnHandle(handle, 0f, listener);
    }

    private static AnimatorSet turnHandle(final View handle, float rotation, Animator.AnimatorListener listener)
    {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(handle, "rotation", rotation));
        animatorSet.setDuration(400);
        if(listener!=null)
        {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
        return animatorSet;
    }

    /** Grows the view from nothing to full size in duration ms, after delay ms. */
    public static AnimatorSet playGrowAnimation(final View viewTarget, int duration, int delay, Animator.AnimatorListener listener)
    {
        return scaleView(viewTarget, 0f, 1f, duration, delay, new DecelerateInterpolator(), listener);
    }

    /** Shrinks the view to nothing in duration ms (0 = at once). */
    public static AnimatorSet playShrinkAnimation(final View viewTarget, int duration, Animator.AnimatorListener listener)
    {
        return scaleView(viewTarget, 1f, 0f, duration, 0, new AccelerateInterpolator(), listener);
    }

    private static AnimatorSet scaleView(final View viewTarget, float from, float to, int duration, int delay, TimeInterpolator interpolator, Animator.AnimatorListener listener)
    {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(interpolator);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(viewTarget, "scaleX", from, to),
                ObjectAnimator.ofFloat(viewTarget, "scaleY", from, to));
        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(duration);
        if(listener!=null)
        {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
        return animatorSet;
    }


    /** Grows the view as playGrowAnimation does, with the given easing. */
    public static AnimatorSet playGrowAnimation(final View viewTarget, int duration, int delay, TimeInterpolator interpolator, Animator.AnimatorListener listener)
    {
        return scaleView(viewTarget, 0f, 1f, duration, delay, interpolator, listener);
    }

    /** The older name of playPulseAnimation: pressed in and out, duration ms each way. */
    public static AnimatorSet clickItemAnimation(final View viewTarget, int duration, final ViewAnimationListener viewAnimationListener)
    {
        return playPulseAnimation(viewTarget, duration, viewAnimationListener);
    }

    /** Pushes the view a fifth of its width to the left and back. */
    public static AnimatorSet playPressLeftAnimation(final View viewTarget, Animator.AnimatorListener listener)
    {
        return pushView(viewTarget, -0.2f, listener);
    }

    /** Pushes the view a fifth of its width to the right and back. */
    public static AnimatorSet playPressRightAnimation(final View viewTarget, Animator.AnimatorListener listener)
    {
        return pushView(viewTarget, 0.2f, listener);
    }

    private static AnimatorSet pushView(final View viewTarget, float widthPart, Animator.AnimatorListener listener)
    {
        float distance = viewTarget.getWidth() * widthPart;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(viewTarget, "translationX", 0f, distance, 0f));
        animatorSet.setDuration(200);
        if(listener!=null)
        {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
        return animatorSet;
    }

    /** Shrinks the view as playShrinkAnimation does, with the given easing. */
    public static AnimatorSet playShrinkAnimation(final View viewTarget, int duration, TimeInterpolator interpolator, Animator.AnimatorListener listener)
    {
        return scaleView(viewTarget, 1f, 0f, duration, 0, interpolator, listener);
    }

    // The flexi view's "notice me" animations: built, not started (the caller starts them), with
    // the given easing or the default one when it is null.

    /** Grows the view by a tenth and back. */
    public static AnimatorSet flexiPulseAnimation(final View viewTarget, int duration, TimeInterpolator interpolator)
    {
        return flexiSet(duration, interpolator,
                ObjectAnimator.ofFloat(viewTarget, "scaleX", 1f, 1.1f, 1f),
                ObjectAnimator.ofFloat(viewTarget, "scaleY", 1f, 1.1f, 1f));
    }

    /** Swings the view about its centre, less each time. */
    public static AnimatorSet flexiSwingAnimation(final View viewTarget, int duration, TimeInterpolator interpolator)
    {
        return flexiSet(duration, interpolator, ObjectAnimator.ofFloat(viewTarget, "rotation", 0f, 15f, -10f, 5f, -5f, 0f));
    }

    /** Bounces the view up twice from where it stands now. */
    public static AnimatorSet flexiBounceAnimation(final View viewTarget, int duration, TimeInterpolator interpolator)
    {
        float y = viewTarget.getTranslationY();
        float height = viewTarget.getHeight();
        return flexiSet(duration, interpolator, ObjectAnimator.ofFloat(viewTarget, "translationY", y, y - height / 4, y, y - height / 8, y));
    }

    /** Blinks the view out and in twice. */
    public static AnimatorSet flexiFlashAnimation(final View viewTarget, int duration, TimeInterpolator interpolator)
    {
        return flexiSet(duration, interpolator, ObjectAnimator.ofFloat(viewTarget, "alpha", 1f, 0f, 1f, 0f, 1f));
    }

    /** Shrinks the view a little, then shakes it grown and lets it go back. */
    public static AnimatorSet flexiTadaAnimation(final View viewTarget, int duration, TimeInterpolator interpolator)
    {
        return flexiSet(duration, interpolator,
                ObjectAnimator.ofFloat(viewTarget, "scaleX", 1f, 0.9f, 1.1f, 1.1f, 1.1f, 1f),
                ObjectAnimator.ofFloat(viewTarget, "scaleY", 1f, 0.9f, 1.1f, 1.1f, 1.1f, 1f),
                ObjectAnimator.ofFloat(viewTarget, "rotation", 0f, -3f, 3f, -3f, 3f, 0f));
    }

    private static AnimatorSet flexiSet(int duration, TimeInterpolator interpolator, Animator... animators)
    {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(duration);
        if(interpolator!=null)
        {
            animatorSet.setInterpolator(interpolator);
        }
        return animatorSet;
    }

    /**
     * Pushes a panel's handle a fifth of its size towards the panel's edge and back (down for a
     * BOTTOM panel).
     */
    public static AnimatorSet playPanelButtonClickAnimation(final View viewTarget, PANEL_TYPE panelType, Animator.AnimatorListener listener)
    {
        boolean sidePanel = panelType == PANEL_TYPE.LEFT || panelType == PANEL_TYPE.RIGHT;
        float distance = (sidePanel ? viewTarget.getWidth() : viewTarget.getHeight()) * 0.2f;
        if (panelType == PANEL_TYPE.TOP || panelType == PANEL_TYPE.LEFT) {
            distance = -distance;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(viewTarget, sidePanel ? "translationX" : "translationY", 0f, distance, 0f));
        animatorSet.setDuration(200);
        if(listener!=null)
        {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
        return animatorSet;
    }

    /** Shows a hidden view, growing it from nothing to its full size (300 ms). */
    public static AnimatorSet animateAppear(final View viewTarget)
    {
        viewTarget.setVisibility(View.VISIBLE);
        return playGrowAnimation(viewTarget, 300, 0, null);
    }

    public interface ViewAnimationListener
    {
        void onAnimationStart();
        void onAnimationEnd();
    }

    public interface IOnClickAnimFinishListener
    {
        void onClickFinished();
    }
}
