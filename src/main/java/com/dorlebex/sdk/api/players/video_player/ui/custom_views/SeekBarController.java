/*
 * Player control strip with a 0–100 seek bar, current and total time labels, and a rotate button.
 * While the strip is shown, an internal Handler calls the listener's onTick about once a second;
 * hide and stopUpdates end that loop. updateProgress sets the bar and both labels from times in
 * milliseconds. A click on the rotate button plays a click animation and then asks the activity
 * from setActivity for landscape or portrait, following the button's flag; with no activity set,
 * only the animation runs.
 */
package com.dorlebex.sdk.api.players.video_player.ui.custom_views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlebex.sdk.api.R;
import com.dorlebex.sdk.api.players.video_player.util.AnimationsUtils;

import java.util.Formatter;
import java.util.Locale;

public class SeekBarController extends RelativeLayout {

    public interface SeekBarControllerListener {
        void onTick();
    }

    private final String tag = SeekBarController.class.getSimpleName();

    /**
     * The only message code UpdateHandler acts on. Being a final int constant lets it serve as a
     * switch case label.
     */
    private final int updateMessage = 1;

    private View controlsView;

    private SeekBar seekBar;

    private TextView currentTimeView;

    private TextView totalTimeView;

    /**
     * The formatter writes into this builder, so formatTime empties it before each format; without
     * that, each call would append to the previous text.
     */
    private StringBuilder timeBuilder;

    private Formatter timeFormatter;

    private SeekBarControllerListener controllerListener;

    private UpdateHandler updateHandler;

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;

    RotateVideoButton rotateButton;

    Activity activity;

    public SeekBarController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The init steps look up views inside controlsView, so they must run after the layout is
     * inflated and added.
     */
    private void init() {
        updateHandler = new UpdateHandler();
        this.timeBuilder = new StringBuilder();
        this.timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

        // The layout is inflated without a parent, so its layout params are set by hand.
        controlsView = inflate(getContext(), R.layout.seek_bar_layout, null);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        controlsView.setLayoutParams(layoutParams);
        addView(controlsView);

        // initialize seek bar
        initSeekBar();

        // initialize current and total time views
        initTimeViews();

        // initialize rotate button
        initRotateButton();
    }

    private void initTimeViews() {
        currentTimeView = (TextView) controlsView.findViewById(R.id.CurrentTimeTextView);
        totalTimeView = (TextView) controlsView.findViewById(R.id.TotalTimeTextView);

        // set default start and end times
        currentTimeView.setText(formatTime(0));
        totalTimeView.setText(formatTime(0));
    }

    private void initRotateButton() {
        rotateButton = (RotateVideoButton) controlsView.findViewById(R.id.RotateVideoButton);
        rotateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                AnimationsUtils.animateClick(v, new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        if (activity != null) {

                            // The flag reflects the orientation from the last updateIcon call:
                            // portrait leads to a landscape request, anything else to portrait.
                            if (rotateButton.getIsOpenInFullScreen()) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                            } else {

                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });

            }
        });
    }

    private void initSeekBar() {
        seekBar = (SeekBar) controlsView.findViewById(R.id.SeekBarController);
        // Progress is a percentage, which matches the scale used by updateProgress.
        seekBar.setMax(100);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekBarChangeListener = listener;
        this.seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    public void updateProgress(long currentTime, long totalTime) {

        // With a total of 0 or less the bar keeps its last position, but the labels still update.
        // Example: 30,000 of 120,000 ms gives a progress of 25.
        if (totalTime > 0) {
            seekBar.setProgress((int) (((float) currentTime / (float) totalTime) * 100));
        }

        currentTimeView.setText(formatTime(currentTime));
        totalTimeView.setText(formatTime(totalTime));
    }

    public void show() {
        // Sending the message starts the tick loop at once, before the slide-in animation.
        updateHandler.sendEmptyMessage(updateMessage);
        AnimationsUtils.animateRelatedContainerLandscapeSlideIn(this);
    }

    public void hide() {
        // Slides out by the view's measured height, then stops the tick loop by removing every
        // pending message.
        AnimationsUtils.animateRelatedContainerLandscapeSlideOut(this, getMeasuredHeight());
        updateHandler.removeCallbacksAndMessages(null);
    }

    public void stopUpdates() {
        updateHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns "00:00" for zero or negative times. Example: 3,725,000 ms is 3725 s, which gives
     * 1:02:05; 65,000 ms gives 01:05.
     */
    private String formatTime(long timeMs) {
        String time = "00:00";

        if (timeMs > 0) {
            try {
                int totalSeconds = (int) timeMs / 1000;
                int seconds = totalSeconds % 60;
                int minutes = (totalSeconds / 60) % 60;
                int hours = totalSeconds / 3600;

                timeBuilder.setLength(0);

                if (hours > 0) {
                    time = timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
                } else {
                    time = timeFormatter.format("%02d:%02d", minutes, seconds).toString();
                }
            } catch (Exception e) {

            }
        }
        return time;
    }

    public void setSeekBarControllerListener(SeekBarControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    public void refreshRotateButton() {
        rotateButton.updateIcon();
    }

    /**
     * Created in init on the constructing thread, so ticks run on that thread's looper. Each
     * update message calls onTick and then queues the next one 1000 ms later, so one tick follows
     * the end of the previous one after a second.
     */
    private class UpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case updateMessage:

                        if (controllerListener != null) {
                            controllerListener.onTick();
                        }

                        updateHandler.sendEmptyMessageDelayed(updateMessage, 1000);
                        break;
                }
            }
        }
    }
}
