/*
 * Plays a one-shot onboarding overlay from the on_boarding_cloud layout: a touch-blocking
 * background and an animated view, both hidden until animateView runs. The sequence is chained
 * with delays and animator callbacks. After 500 ms the background fades in over 1000 ms while the
 * drop animation plays. When the drop ends, a 2200 ms wait precedes a 700 ms background fade-out
 * that runs alongside a pop-out animation. Both views end GONE, and the stored
 * OnBoardingCloudInterface gets onFinished when the background fade-out ends or is cancelled.
 */
package com.dorlebex.sdk.api.ui_views;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.R;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.players.video_player.util.AnimationsUtils;

public class OnBoardingCloud extends RelativeLayout {

	public final static String ON_BOARDING_SHARED_PREFERENCES_KEY= "ON_BOARDING_SHARED_PREFERENCES_KEY";

	private final long ON_BOARDING_ENTER_DELAY_ANIMATION= 500L;
	private final long ON_BOARDING_EXIT_DELAY_ANIMATION= 2200L;
	private final long FADE_IN_ANIMATION_DURATION= 1000L;
	private final long FADE_OUT_ANIMATION_DURATION= 700;

	private View mRootView;
	private View mBackgroundView;
	private View mAnimationView;
	private OnBoardingCloudInterface mOnBoardingCloudInterface;

	public OnBoardingCloud(Context context){
		super(context);
		initView();
	}

	/**
	 * The root must be inflated first, since the other two views are looked up inside it.
	 */
	private void initView() {
		initRootView();
		initBackgroundView();
		initAnimationView();
	}

	private void initBackgroundView(){
		mBackgroundView= mRootView.findViewById(R.id.BackgroundView);
		mBackgroundView.setClickable(true); // to block touches
		// Starts invisible, so it neither shows nor takes touches until the fade-in starts and
		// makes it visible.
		mBackgroundView.setVisibility(INVISIBLE);
	}

	private void initAnimationView() {
		mAnimationView= mRootView.findViewById(R.id.AnimationView);
		mAnimationView.setVisibility(View.INVISIBLE);
	}

	private void initRootView() {
		// Inflated without a parent, then attached with MATCH_PARENT params so the overlay fills
		// this layout.
		mRootView= LayoutInflater.from(getContext()).inflate(R.layout.on_boarding_cloud, null);
		LayoutParams layoutParams= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mRootView, layoutParams);
	}

	public void animateView(final OnBoardingCloudInterface onBoardingCloudInterface) {

		// Kept in a field that the exit callbacks read; calling animateView again replaces it, so
		// every pending run reports to the latest listener.
		mOnBoardingCloudInterface= onBoardingCloudInterface;

		postDelayed(new Runnable() {
			@Override
			public void run() {

				//animate Fade In background
				AnimationsUtils.animateFade(mBackgroundView, true, FADE_IN_ANIMATION_DURATION, new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						// Made visible at fade start, so the fade-in and the touch blocking begin
						// together.
						mBackgroundView.setVisibility(VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});

				//animate cloud drop animation
				GenAnimator.playOnBoardingCloudDropAnimation(mAnimationView, new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						mAnimationView.setVisibility(VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animation) {

						// The exit is scheduled only from the drop animation's end; if the drop is
						// cancelled instead, no exit runs and onFinished is not called.
						postDelayed(new Runnable() {
							@Override
							public void run() {

								//animate fade out background
								AnimationsUtils.animateFade(mBackgroundView, false, FADE_OUT_ANIMATION_DURATION,
										new Animator.AnimatorListener() {
											@Override
											public void onAnimationStart(Animator animation) {

											}

											@Override
											public void onAnimationEnd(Animator animation) {
												// Removed from layout rather than only hidden, which
												// also stops it taking touches; the cancel path
												// below does the same, so the listener is notified
												// either way.
												mBackgroundView.setVisibility(GONE);
												if(mOnBoardingCloudInterface!=null){
													mOnBoardingCloudInterface.onFinished();
												}
											}

											@Override
											public void onAnimationCancel(Animator animation) {
												mBackgroundView.setVisibility(GONE);
												if(mOnBoardingCloudInterface!=null){
													mOnBoardingCloudInterface.onFinished();
												}
											}

											@Override
											public void onAnimationRepeat(Animator animation) {

											}
										});



								//animate Pop Out animation
								GenAnimator.playPopOutAnimation(mAnimationView, new Animator.AnimatorListener() {
									@Override
									public void onAnimationStart(Animator animation) {

									}

									@Override
									public void onAnimationEnd(Animator animation) {
										// The animation view is hidden only when its pop-out ends;
										// this is separate from onFinished, which follows the
										// background fade.
										mAnimationView.setVisibility(GONE);
									}

									@Override
									public void onAnimationCancel(Animator animation) {

									}

									@Override
									public void onAnimationRepeat(Animator animation) {

									}
								});


							}
						}, ON_BOARDING_EXIT_DELAY_ANIMATION);

					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});

			}
		}, ON_BOARDING_ENTER_DELAY_ANIMATION);

	}


	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Callback for the end of the sequence; onFinished is called from the background fade-out's
	 * end or cancel handler.
	 */
	public interface OnBoardingCloudInterface{
		void onFinished();
	}
}
