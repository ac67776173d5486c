package com.dorlebex.sdk.api.general.custom_views;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.R;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.DisplayUtils;
import com.dorlebex.sdk.api.general.utils.FontManagerUtil;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.players.video_player.util.AnimationsUtils;

public class DorlebexTopBar extends LinearLayout {

    /**
     * The Dorlebex Top Bar listener.
     */
    DorlebexTopBarListener listener;
    /**
     * The Top Bar Layout
     */
    RelativeLayout topBarLayout;
    /**
     * The Lock button.
     */
    ImageView lockButton;
    /**
     * The Exit button.
     */
    ImageView exitButton;
    /**
     * The Title view.
     */
    private TextView titleView;
    private BarButtonType buttonType = BarButtonType.BACK_BUTTON;
    /**
     * Is lock visible?
     */
    boolean lockVisible;

    /**
     * The XML constructor leaves buttonType at BACK_BUTTON, so only this constructor can select
     * the close image.
     */
    public DorlebexTopBar(Context context, BarButtonType type) {
        super(context);
        buttonType = type;
        init();
    }

    public DorlebexTopBar(Context context, AttributeSet attributeSettings) {
        super(context, attributeSettings);
        init();
    }

    /**
     * Order matters: every later step looks its views up inside topBarLayout, so inflateLayout
     * must run first. The layout listener registered there only runs on a later layout pass, after
     * lockButton and exitButton have been assigned.
     */
    private void init() {
        inflateLayout();
        adjustHeight();
        setupTitle();
        setupExitButton();
        setupLockButton();
    }

    /**
     * Inflate the top bar layout
     */
    private void inflateLayout() {
        topBarLayout = (RelativeLayout) inflate(getContext(), R.layout.video_player_top_bar, null);
        ViewGroup.LayoutParams layoutParameters = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(topBarLayout, layoutParameters);

        // The listener removes itself on its first call, so the appear animation runs once per
        // bar. Below API 16 only the older removeGlobalOnLayoutListener exists.
        topBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    topBarLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    topBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Hide lock button until it appears
                lockButton.setVisibility(INVISIBLE);
                // lockVisible is read at first layout, not at construction. A
                // setLockVisible(false) made before then leaves the lock invisible and skips its
                // animation. The exit button appears at 290 ms and the lock at 370 ms, 80 ms
                // later.
                if (lockVisible) {
                    // Let lock appear (with animation)
                    lockButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GenAnimator.animateAppear(lockButton);
                        }
                    }, 370L);
                }

                // Hide exit button until it appears
                exitButton.setVisibility(INVISIBLE);
                // Let exit button appear (with animation)
                exitButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GenAnimator.animateAppear(exitButton);
                    }
                }, 290L);
            }
        });
    }

    /**
     * Adjust the top bar height
     */
    private void adjustHeight() {

        // Get the height for screen percentage - do that is safely
        int screenHeight = Math.max(DisplayUtils.getDisplayDimension(getContext(), true),
                DisplayUtils.getDisplayDimension(getContext(), false));

        // The top bar height (according to percentage)
        float heightFactor = 0.061458334f;
        // The longer screen side is used, so the bar has the same height in portrait and
        // landscape. For example, 1920 px * 0.061458334 gives a height of 118 px.
        int barHeight = (int) (screenHeight * heightFactor);

        // Set the top bar layout height
        View childLayout = topBarLayout.findViewById(R.id.MainBackground);
        // The height is changed in place without setLayoutParams. It is picked up because the bar
        // has not been measured yet.
        ViewGroup.LayoutParams layoutParameters = childLayout.getLayoutParams();
        layoutParameters.height = barHeight;
    }

    /**
     * Setup the title representation
     */
    private void setupTitle() {
        titleView = (TextView) topBarLayout.findViewById(R.id.TopBarTitleTextView);

        titleView.setTextColor(getResources().getColor(R.color.TopBarTitle));
        titleView.setShadowLayer(2f,
                1f,
                1f,
                getResources().getColor(R.color.TopBarTitleShadow));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTitleTextSize(getContext()));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTypeface(FontManagerUtil.getFont(getContext(), FontManagerUtil.FONT_TYPE.BARIO_BOLD.getValue()));
    }

    /**
     * Gets the title text size.
     *
     * @param context The context.
     * @return The size
     */
    private static int getTitleTextSize(Context context) {
        // Default is 20
        int textSize = 20;
        // Only the size bits of screenLayout are compared. Undefined or unknown sizes keep 20 sp.
        switch (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                // For small size screens - text size is 18
                textSize = 18;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                // For normal size screens - text size is 21
                textSize = 21;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                // For large size screens - text size is 26
                textSize = 26;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                // For extra large size screens - text size is 30
                textSize = 30;
                break;
            default:
                break;
        }
        return textSize;
    }

    /**
     * Here we setup the behavior of the Lock button - and how we handle clicks over it.
     *
     */
    private void setupLockButton() {

        // Is Lock visible?
        lockVisible = true;

        // Setup lock image (according to parental lock state)
        lockButton = (ImageView) topBarLayout.findViewById(R.id.LockCloudButton);
        // Any stored value, non-empty or empty, counts as an active lock. Only a missing key
        // (null) shows the open lock.
        String currentPin = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PARENTAL_LOCK_ACTIVE_KEY");

        boolean isLockActive = false;
        if (currentPin != null) {
            isLockActive = true;
        }
        if (isLockActive) {
            // Set closed lock (because parental lock set)
            lockButton.setImageResource(R.drawable.lock_cloud);
        } else {
            // Set opened lock (because parental lock is OFF)
            lockButton.setImageResource(R.drawable.lock_cloud_open);
        }

        lockButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AnimationsUtils.animateClick(v, new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        //Not used
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        //Not used
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        //Not used
                    }
                });
            }
        });
    }

    /**
     * Here we setup the behavior of the Exit button - and how we handle clicks over it. Behavior is to
     * notify the top bar listener (if set).
     *
     */
    private void setupExitButton() {

        exitButton = (ImageView) topBarLayout.findViewById(R.id.ExitCloudButton);
        exitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The exit action waits for the click animation to end. It logs the click, then
                // passes null as the button to the listener.
                AnimationsUtils.animateClick(v, new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        //Not used
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        //Not used
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Exit button clicked
                        EventManager.getInstance(getContext()).logEvent(getContext(), null, null, EventManager.LOG_NORMAL_LEVEL, null, "SDK", "Click", "Back Button");
                        if (listener != null) {
                            listener.onBackClicked(null);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        //Not used
                    }
                });
            }
        });

        // Set cloud exit image according to button type
        switch (buttonType) {
            // BACK_BUTTON shows the back cloud and CLOSE_BUTTON shows the exit cloud.
            case BACK_BUTTON:
                exitButton.setImageResource(R.drawable.back_cloud);
                break;
            case CLOSE_BUTTON:
                exitButton.setImageResource(R.drawable.exit_cloud);
            default:
                break;
        }
    }

    /**
     * The listener may be null. Exit clicks are then only logged.
     */
    public void setDorlebexTopBarListener(DorlebexTopBarListener listener) {
        this.listener = listener;
    }

    /**
     * Set the title. Add bold style to it
     *
     * @param title The title
     */
    public void setTitle(String title) {
        if (titleView != null) {
            // A null title becomes empty text. The bold span always covers the whole string.
            SpannableString spanString = new SpannableString(title != null ? title : "");
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
            titleView.setText(spanString);
            invalidate();
        }
    }

    public void setTopBarBackgroundColor(int color) {
    }

    public enum BarButtonType {
        CLOSE_BUTTON, BACK_BUTTON
    }

    /**
     * Set if the Lock is visible
     *
     * @param lockVisible - boolean indicating if the lock is visible
     */
    public void setLockVisible(boolean lockVisible) {
        // Before the first layout pass, the layout listener will still hide the lock again and, if
        // lockVisible is true, fade it in. After that pass, this call shows it at once without
        // animation.
        this.lockVisible = lockVisible;
        if (this.lockVisible) {
            lockButton.setVisibility(VISIBLE);
        } else {
            lockButton.setVisibility(INVISIBLE);
        }
    }

    public interface DorlebexTopBarListener {
        void onBackClicked(View backButton);
    }

}
