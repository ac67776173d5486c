/*
 * Builds a top bar: a colored background strip sized by the screen scale factor, an exit button
 * pinned right, a parental-lock button placed left of it, and a title view. On first layout both
 * buttons are hidden and then drop in from the top after short delays. A shared mIsClicksBlocked
 * flag stops repeated button handling and makes the bar consume touches while a click is in
 * progress. Tapping the lock button logs an event, may open a ParentalLockDialog, and refreshes
 * the lock icon from shared preferences when the dialog reports a password or is dismissed.
 */
package com.dorlebex.sdk.api.general.custom_views;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.ExitButton;
import com.dorlebex.sdk.api.ui_views.ParentalLockButton;
import com.dorlebex.sdk.api.ui_views.TitleView;

public class DorlebexTopBar extends RelativeLayout {

    // Members
    private DorlebexTopBarListener mDorlebexTopBarListener;
    private TitleView mTitleView;
    private ExitButton mExitButton;
    private ParentalLockButton mParentalLockButton;
    /**
     * Set when the exit or lock button starts handling a click. For the lock button it is cleared
     * again on dialog dismiss or when the dialog cannot be shown; while set, button clicks are
     * ignored and the bar consumes touches.
     */
    private boolean mIsClicksBlocked;
    /**
     * Read once, in the first layout pass, to decide whether the lock button gets its drop
     * animation; it is also written by showParentalLockIcon.
     */
    private boolean mIsParentalLockVisible;

    public static final String BACKGROUND_COLOR = "BACKGROUND_COLOR";
    /**
     * Equals the 118-unit bar height against a 1920-unit reference, so 1920 times this ratio gives
     * back 118.
     */
    public static final float BACKGROUND_RATIO = (118f / 1920f);

    public DorlebexTopBar(Context context, boolean isUseBackButton) {
        super(context);

        initView(isUseBackButton);
    }

    /**
     * Inflation path with no back-button option: it always passes false to initView.
     */
    public DorlebexTopBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initView(false);
    }

    /**
     * Order matters: the exit button must exist and have its id before the lock button is laid out
     * LEFT_OF it, and the background is added first so later children draw above it.
     */
    private void initView(boolean isUseBackButton) {

        initRootView();

        addBackground();

        initExitButton(isUseBackButton);

        initLockButton();

        initTitle();
    }

    private void initRootView() {
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes touches that reach the bar itself, so nothing behind it
                // reacts while a click is being handled.
                return mIsClicksBlocked;
            }
        });

        //Animation when loading top bar
        ViewTreeObserver vto = this.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call so the drop animations run only once.
                // removeOnGlobalLayoutListener exists only from API 16, so older versions use the
                // deprecated name.
                if (Build.VERSION.SDK_INT < 16) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Hidden even when mIsParentalLockVisible is false, so a hidden lock stays
                // invisible after the first layout.
                mParentalLockButton.setVisibility(View.INVISIBLE);		//Hidden until the drop animation starts
                if (mIsParentalLockVisible) {
                    // The 370 ms delay starts the lock drop 80 ms after the exit button's 290 ms
                    // delay.
                    mParentalLockButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Animate button to drop from top
                            GenAnimator.playDropAnimation(mParentalLockButton, new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // Shown only when the animation starts, so the button never
                                    // appears at rest before dropping.
                                    mParentalLockButton.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }
                            });
                        }
                    }, 370);
                }
                mExitButton.setVisibility(View.INVISIBLE);
                mExitButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Animate button to drop from top
                        GenAnimator.playDropAnimation(mExitButton, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                mExitButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        });
                    }
                }, 290);
            }
        });
    }

    private void addBackground() {
        final float STANDART_SIZE_HEIGHT = 118;
        float scaleFactor = ScreenUtils.getScaleFactor(getContext());
        // Falls back to "#04a0e1" when no color is stored. Color.parseColor throws
        // IllegalArgumentException for a stored string it cannot parse.
        String colorString = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), BACKGROUND_COLOR, "#04a0e1", 0);

        //Background
        View backgroundView = new View(getContext());
        backgroundView.setBackgroundColor(Color.parseColor(colorString));
        // The height scales 118 by the factor; for example, a factor of 0.5 gives (int) 59.0 = 59
        // pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) (STANDART_SIZE_HEIGHT * scaleFactor));

        addView(backgroundView, params);
    }

    private void initTitle() {

        // Create view
        mTitleView = new TitleView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        addView(mTitleView, params);
    }

    private void initLockButton() {

        // Defaults to visible so the first layout pass animates the lock in unless
        // showParentalLockIcon(false) runs before that pass.
        mIsParentalLockVisible = true;

        // Create view
        mParentalLockButton = new ParentalLockButton(getContext(), new ParentalLockButton.ParentalLockButtonListener() {

            @Override
            public void onClickStarted() {

            }

            @Override
            public void onClickEnd() {
                if (!mIsClicksBlocked) {

                    // Blocked before anything else so a second tap during logging or dialog setup
                    // is ignored.
                    mIsClicksBlocked = true;

                    // Check if parental lock is active
                    int logInt = 0;
                    // The lock counts as active whenever this key has any stored value. Only a
                    // null result means inactive, and the event field carries that as 1 or 0.
                    String isParentalLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PARENTAL_LOCK_ACTIVE_KEY");
                    if (isParentalLockActive == null) {
                        logInt = 0;
                    } else {
                        logInt = 1;
                    }
                    EventManager.getInstance().LogEventWithIntField(getContext(), EventManager.LOG_NORMAL_LEVEL, "Parental Lock", "Click", "Lock Button", logInt);

                    //Check if can show parental dialog
                    boolean isToShow = ParentalLockDialog.getIsCanShowDialog(getContext());

                    // When the dialog cannot be shown, the flag is cleared at once; otherwise it
                    // is cleared only in the dismiss listener below.
                    if (isToShow) {
                        //Get parent location
                        int[] parentXY = new int[2];
                        // The dialog is anchored by fractions of the screen size. For example,
                        // 1920 times 0.722 gives 1386 for the first coordinate, and 1080 times
                        // 0.04 gives 43 for the second.
                        parentXY[0] = (int) (ScreenUtils.getScreenSize(getContext(), true) * 0.722f);
                        parentXY[1] = (int) (ScreenUtils.getScreenSize(getContext(), false) * 0.04f);

                        ParentalLockDialog parentalDialog = new ParentalLockDialog(getContext(), false, parentXY);

                        //Set on dismiss listener
                        parentalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                //Allow clicks on top bar
                                mIsClicksBlocked = false;
                                // The key is read again because the dialog may have changed the
                                // lock state.
                                String isParentalLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PARENTAL_LOCK_ACTIVE_KEY");
                                boolean isLockActive = (isParentalLockActive != null);
                                mParentalLockButton.setIsLockActive(isLockActive);
                            }
                        });

                        //Set parental dialog task listener
                        parentalDialog.setParentLockDialogListener(new ParentalLockDialog.ParentLockDialogListener() {

                            @Override
                            public void onPasswordEntered(boolean isCorrect) {
                                //Set if is lock active
                                String isParentalLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PARENTAL_LOCK_ACTIVE_KEY");
                                boolean isLockActive = (isParentalLockActive != null);
                                // The icon is updated as soon as a password is entered, whether or
                                // not it is correct, by re-reading the stored key.
                                mParentalLockButton.setIsLockActive(isLockActive);
                            }
                        });

                        //Show the parental dialog
                        parentalDialog.show();

                    } else {
                        //Allow clicks on top bar
                        mIsClicksBlocked = false;
                    }
                }
            }
        });

        //Give id
        mParentalLockButton.setId(Utils.generateViewId());

        //Set if the parental lock is active or not
        String isParentalLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PARENTAL_LOCK_ACTIVE_KEY");
        boolean isLockActive = (isParentalLockActive != null);
        // Sets the starting icon state from the same key test the dialog listeners use.
        mParentalLockButton.setIsLockActive(isLockActive);

        // Create params
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Needs mExitButton's generated id, which initExitButton set before this runs.
        params.addRule(RelativeLayout.LEFT_OF, mExitButton.getId());
        float scaleFactor = ScreenUtils.getScaleFactor(getContext());

        //Side padding
        params.rightMargin = (int) (5 * scaleFactor);

        addView(mParentalLockButton, params);
    }

    private void initExitButton(boolean isUseBackButton) {

        // Create view
        mExitButton = new ExitButton(getContext(),
                new ExitButton.ExitButtonListener() {

                    @Override
                    public void onClickStarted() {

                    }

                    @Override
                    public void onClickEnd() {

                        // Sets the shared block flag, so the bar also consumes touches after an
                        // exit click.
                        if (!mIsClicksBlocked) {
                            mIsClicksBlocked = true;

                            // Log
                            EventManager.getInstance().LogEvent(getContext(),
                                    EventManager.LOG_NORMAL_LEVEL, null, "SDK",
                                    "Click", "Back Button");

                            if (mDorlebexTopBarListener != null) {
                                // Passes null rather than the button, so listeners must not rely
                                // on the View argument.
                                mDorlebexTopBarListener.onExitClicked(null);
                            }
                        }
                    }
                }, isUseBackButton);

        //Give id
        mExitButton.setId(Utils.generateViewId());
        // Create params
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the right edge, which gives the lock button its anchor.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        float scaleFactor = ScreenUtils.getScaleFactor(getContext());
        //Side padding
        params.rightMargin = (int) (5 * scaleFactor);

        addView(mExitButton, params);
    }

    public void setDorlebexTopBarListener(
            DorlebexTopBarListener dorlebexTopBarListener) {
        mDorlebexTopBarListener = dorlebexTopBarListener;
    }

    public void setTitle(String text) {
        // The null check only matters if this is called before initTitle; both constructors create
        // the title view.
        if (mTitleView != null) {
            mTitleView.setTitle(text);
            // Redraws the bar after the title text changes.
            invalidate();
        }
    }

    public void setTopBarBackgroundColor(int colorResID) {
    }

    public interface DorlebexTopBarListener {
        void onExitClicked(View v);
    }

    private static int getTitleTextSizeByScreenLayout(Context context) {
        int textSize = 20;
        // Masks out the size bits of screenLayout. Small maps to 18, normal to 21, large to 26, 4
        // to 30, and any other value keeps the default of 20.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                textSize = 18;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                textSize = 21;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                textSize = 26;
                break;
            case 4:
                textSize = 30;
        }
        return textSize;
    }

    public void showParentalLockIcon(boolean isVisible) {
        // After the first layout this only toggles visibility. Before it, the value also decides
        // whether the drop animation is scheduled.
        mIsParentalLockVisible = isVisible;

        if (mIsParentalLockVisible) {
            mParentalLockButton.setVisibility(VISIBLE);
        } else {
            mParentalLockButton.setVisibility(INVISIBLE);
        }
    }
}
