/*
 * Shows the player state with a single ImageView child and with this layout's own background.
 * setStatus cancels any running icon animation and any pending post on the shared Handler before
 * it applies a new state, so the latest call always wins. PLAYING applies its images only after a
 * delay. show and hide fade the whole view over 1500 ms, and hide leaves the view in place while
 * the status is ERROR.
 */
package com.dorlebex.sdk.api.players.video_player.ui.custom_views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.R;
import com.dorlebex.sdk.api.players.video_player.util.AnimationsUtils;

public class PlayAndPauseButton extends RelativeLayout {

    public interface InterceptTouchEventListener {
    }

    public enum PlayAndPauseStatus {
        PLAYING, PAUSING, ERROR, LOADING;
    }

    /**
     * Created on the constructing thread, so its posts run on that thread's looper. setStatus
     * empties it on every call.
     */
    private Handler animationHandler;

    private ImageView statusIcon;

    /**
     * Stays null until setStatus is first called, so getPlayAndPauseStatus returns null before
     * then and hide still fades the view out.
     */
    private PlayAndPauseStatus status;

    private InterceptTouchEventListener interceptListener;

    public PlayAndPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The view starts with the refresh background and the animatable refresh image, while status
     * is still null.
     */
    private void init() {
        setBackgroundResource(R.drawable.youtube_refresh_video_icon);
        animationHandler = new Handler();
        statusIcon = new ImageView(getContext());
        statusIcon.setImageResource(R.drawable.animateable_refresh_icon);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(statusIcon, layoutParams);
    }

    public void setStatus(PlayAndPauseStatus status) {
        statusIcon.clearAnimation();
        // Passing null removes every pending post, including a PLAYING switch that has not run
        // yet.
        animationHandler.removeCallbacksAndMessages(null);
        this.status = status;
        // A null status throws NullPointerException here. ERROR matches no case, so the current
        // images stay.
        switch (this.status) {
            case PAUSING:
                // Resource id 0 removes the background drawable, which leaves only the play icon
                // showing.
                setBackgroundResource(0);
                statusIcon.setImageResource(R.drawable.youtube_play_video_icon);
                break;
            case PLAYING:
                // The switch to the pause icon waits 300 ms. A later setStatus call cancels this
                // post, so it does not run if the status changes again within that window.
                animationHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setBackgroundResource(0);
                        statusIcon.setImageResource(R.drawable.youtube_pause_video_icon);

                    }
                }, 300);
                break;
            case LOADING:
                setBackgroundResource(R.drawable.youtube_refresh_video_icon);
                statusIcon.setImageResource(R.drawable.animateable_refresh_icon);
                break;
        }
    }

    public void stopLoadingAnimation() {
        if (status == PlayAndPauseStatus.LOADING)
            AnimationsUtils.animateRotate(statusIcon);
    }

    public PlayAndPauseStatus getPlayAndPauseStatus() {
        return status;
    }

    public void show() {
        AnimationsUtils.animateFade(this, true, 1500, null);
    }

    public void hide() {
        // While the status is ERROR this is skipped, so the button stays visible.
        if (status != PlayAndPauseStatus.ERROR)
            AnimationsUtils.animateFade(this, false, 1500, null);
    }

    public void setInterceptTouchEventListener(InterceptTouchEventListener interceptListener) {
        this.interceptListener = interceptListener;
    }
}
