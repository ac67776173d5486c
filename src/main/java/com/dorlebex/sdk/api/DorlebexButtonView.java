/*
 * Builds a clickable button whose width comes from the screen's shorter side and whose height
 * follows the aspect ratio of a drawable. A static logo background shows until an animated GIF
 * loads, and the load callback then clears that background. A click plays a 100 ms pulse and then
 * asks the InterstitialView to show. The interstitial exists only when the view's context is a
 * FragmentActivity, so clicks in any other context do nothing. In edit mode the GIF load,
 * interstitial creation and click wiring are all skipped.
 */
package com.dorlebex.sdk.api;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.custom_views.AnimatableGifImageView;
import com.dorlebex.sdk.api.general.utils.Utils;

public class DorlebexButtonView extends RelativeLayout {

    private static final String TAG = DorlebexButtonView.class.getSimpleName();

    private AnimatableGifImageView gifView;
    /**
     * Stays null when the context is not a FragmentActivity or in edit mode, and the click handler
     * checks for that.
     */
    InterstitialView interstitialView;
    View buttonView;

    public DorlebexButtonView(Context context) {
        super(context);
        initView();
    }

    public DorlebexButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DorlebexButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
		// Keeps a reference to this view so the anonymous click listener can pass it to the pulse
		// animation.
		buttonView = this;

        Point p = Utils.getScreenSize(getContext(), false);
        int shorterSide = Math.min(p.x, p.y);
        // For a 1080x1920 screen the shorter side is 1080, so the width is 291 (291.6 truncated).
        int size = (int) (shorterSide * 0.27f);

        Drawable b = ContextCompat.getDrawable(getContext(), R.drawable.more_btn_empty);
        // Height-to-width ratio of the drawable: a drawable 100 wide and 80 high gives 0.8, so a
        // 291-wide view becomes 232 high.
        float factor = (float) b.getMinimumHeight() / b.getMinimumWidth();

        gifView = new AnimatableGifImageView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, (int) (size * factor));
        addView(gifView, layoutParams);
        // Placeholder shown until the GIF finishes loading, when onLoaded removes it.
        gifView.setBackgroundResource(R.drawable.more_btn_logo);

        // True in the layout preview, where no network load or interstitial setup should happen.
        if (!isInEditMode()) {
			gifView.loadGif(Uri.parse("https://cdn.example/sdk/btn_animation.gif"), new AnimatableGifImageView.ImageLoadListener() {
				@Override
				public void onLoaded() {
					// setBackground exists only from API 16; older versions need
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						gifView.setBackground(null);
					} else {
						gifView.setBackgroundDrawable(null);
					}
				}
			});

			setupInterstitial();
            setupClick();
        }
    }

    private void setupClick() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	if (interstitialView != null) {
					GenAnimator.playPulseAnimation(buttonView, 100, new GenAnimator.ViewAnimationListener() {
						@Override
						public void onAnimationStart() {
						}

						@Override
						public void onAnimationEnd() {
							// Shown only after the 100 ms press animation ends.
							interstitialView.showView();
						}
					});
				}
            }
        });
    }
    
	private void setupInterstitial() {
		// The interstitial needs a support FragmentManager, and that is only reachable when the
		// context is a FragmentActivity.
		if (getContext() instanceof FragmentActivity) {
			interstitialView = new InterstitialView
					.Builder(getContext(), ((FragmentActivity) getContext()).getSupportFragmentManager())
					.build();
		}
	}

	/**
	 * Returns null when no interstitial was created.
	 */
	public InterstitialView getInterstitialView() {
		return interstitialView;
	}
}
