/*
 * Builds a sliding content panel in code. A transparent root holds a wrap-content container, and
 * the container holds a handle button, a parental-lock button, an about button and a slider view
 * that lists content items. Construction runs a fixed chain of init steps. These place the four
 * children with RelativeLayout rules chosen by panel type and handle position, then schedule a
 * closing sequence after the first layout, so the panel starts collapsed with only the handle
 * showing. Tapping the handle toggles between expandPanelView and collapsePanelView, which drive
 * GenAnimator and share the mIsOpen and mIsAnimationRunning flags to refuse overlapping
 * animations. Expanding loads content into the slider through ContentLogicLoader and collapsing
 * clears it, and each finished transition is reported to an optional IOnPanelViewEventListener.
 */
package com.dorlebex.sdk.api;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.enums.UiStyleType;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_BUTTON_TYPE;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelButton;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelSliderView;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelViewListener;

public class PanelView extends RelativeLayout {

    private final String TAG = PanelView.class.getSimpleName();

    // Default
    private PANEL_TYPE mPanelType;
    /**
     * Together with mPanelType above, this decides which branch of initPanelViewsRules places the
     * buttons. It starts as START and changes only through setPanelConfiguration, which re-applies
     * the layout rules.
     */
    private HANDLE_POSITION mHandlePosition;
    // UI Views
    private RelativeLayout mRootView;
    /**
     * The one view GenAnimator opens and closes. Its parent-alignment rule from
     * initPanelViewsRules pins it to the matching edge of mRootView.
     */
    private RelativeLayout mContainer;
    private PanelButton mHandleButton;
    private PanelButton mParentalLockButton;
    private PanelButton mAboutDorlebexButton;
    /**
     * Shows the loaded content items. It is filled by the ContentLogicLoader callback and emptied
     * at the end of each collapse, and its id anchors most of the button rules.
     */
    private PanelSliderView mPanelSliderView;
    // Controllers
    private PanelViewListener mPanelViewListener;
    /**
     * Optional outside listener told when an expand or collapse animation ends. It may be null,
     * and each call site checks for that.
     */
    private IOnPanelViewEventListener mIOnPanelViewEventListener;
    /**
     * Asked for content on every accepted expand; its ready callback passes non-null data to the
     * slider.
     */
    private ContentLogicLoader mContentLogicLoader;
    // Flags
    private boolean mIsOpen;
    /**
     * True from the start of any open or close sequence, including the first one from
     * preparePanel, until that sequence's end callback. Expand and collapse both return early
     * while it is set.
     */
    private boolean mIsAnimationRunning;
    /**
     * Set when the parental-lock button is tapped and cleared when its dialog is dismissed or
     * cannot be shown. While it is set, further taps on that button do nothing, so only one lock
     * dialog is opened at a time.
     */
    private boolean mIsClicksBlocked;

    /**
     * Each constructor lets the superclass apply its attributes first and only then calls
     * initView, so any gravity set in XML is already in place when initPanelTypeAndHandlePosition
     * reads it.
     */
    public PanelView(Context context) {
        super(context);
        initView();
    }

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Initialize the panel views and logic
     */
    private void initView() {
        // The order matters. The panel type must be known before rules are built, and the
        // container must exist before the buttons and slider are added to it. Every child needs
        // its generated id before initPanelViewsRules refers to it, and preparePanel comes last
        // because it animates all of them.
        initPanelTypeAndHandlePosition();
        initRootView();
        initContainer();
        initHandleButton();
        initParentalLockButton();
        initAboutKidozkButton();
        initPanelSliderView();
        initPanelViewsRules();
        initContentLogicLoader();
        preparePanel();
    }

    /**
     * Full-size transparent child of this view, so the container can be aligned to any of its four
     * edges. preparePanel waits on this view's layout before closing the panel.
     */
    private void initRootView() {
        mRootView = new RelativeLayout(getContext());
        mRootView.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams rootViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(mRootView, rootViewLayoutParams);
    }

    /**
     * The wrap-content params given here are replaced in initPanelViewsRules, which adds the edge
     * alignment.
     */
    private void initContainer() {
        mContainer = new RelativeLayout(getContext());
        mContainer.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mRootView.addView(mContainer, containerLayoutParams);
    }

    private void initHandleButton() {
        mHandleButton = new PanelButton(getContext(), PANEL_BUTTON_TYPE.HANDLE,
                new PanelButton.PanelButtonListener() {
                    @Override
                    public void onClickStarted() {
                        // Do nothing
                    }

                    @Override
                    public void onClickEnd() {
                        // Whichever of expand or collapse toggleAnimation picks still refuses
                        // while an animation runs, so taps during a transition have no effect.
                        toggleAnimation();
                    }
                });
        // A generated id is required because the RIGHT and BOTTOM slider rules position the slider
        // relative to the handle.
        mHandleButton.setId(Utils.generateViewId());
        LayoutParams handleButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mContainer.addView(mHandleButton, handleButtonLayoutParams);
    }

    /**
     * Builds the lock button and sets its icon from the stored preference at construction. The
     * same presence check is repeated after a password entry, on dialog dismissal and before every
     * expand.
     */
    private void initParentalLockButton() {

        mParentalLockButton = new PanelButton(getContext(), PANEL_BUTTON_TYPE.PARENTAL_LOCK,
                new PanelButton.PanelButtonListener() {
                    @Override
                    public void onClickStarted() {
                        // Do nothing
                    }

                    @Override
                    public void onClickEnd() {
                        // Don't allow double click for multiple parent dialogs issue
                        if (!mIsClicksBlocked) {
                            // Blocked before the dialog is built, so a second tap that arrives
                            // before dismissal is dropped by the check above.
                            mIsClicksBlocked = true;
                            // When getIsCanShowDialog refuses, the else branch releases the block
                            // at once. Otherwise only the dismiss listener releases it.
                            if (ParentalLockDialog.getIsCanShowDialog(getContext())) {
                                // The dialog anchor is half of each getScreenSize result, the
                                // first call with true and the second with false. For example,
                                // 1080 and 1920 give {540, 960}, and an odd size such as 1081
                                // gives 540.5, which the int cast truncates to 540.
                                int[] popDialogPosition = {(int) (ScreenUtils.getScreenSize(getContext(),
                                        true) * 0.5f), (int) (ScreenUtils.getScreenSize(getContext(),
                                        false) * 0.5f)};
                                ParentalLockDialog parentalLockDialog =
                                        new ParentalLockDialog(getContext(), false, popDialogPosition);
                                parentalLockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        // The lock counts as active whenever any value is stored
                                        // under PARENTAL_LOCK_ACTIVE_KEY, whatever that value is.
                                        // The icon is refreshed before the tap block is released.
                                        boolean isParentalLockActive = SharedPreferencesUtils.loadSharedPreferencesData
                                                (getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null;
                                        mParentalLockButton.setIsLockActive(isParentalLockActive);
                                        mIsClicksBlocked = false;
                                    }
                                });

                                parentalLockDialog.setParentLockDialogListener(new ParentalLockDialog.ParentLockDialogListener() {
                                    @Override
                                    public void onPasswordEntered(boolean isPasswordCorrect) {

                                        // Refreshed here whether or not the password was correct,
                                        // so the icon follows the stored state as soon as an entry
                                        // is made, without waiting for dismissal.
                                        boolean isParentalLockActive = SharedPreferencesUtils.loadSharedPreferencesData
                                                (getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null;
                                        mParentalLockButton.setIsLockActive(isParentalLockActive);
                                    }
                                });
                                parentalLockDialog.show();
                            } else {
                                mIsClicksBlocked = false;
                            }
                        }
                    }
                });
        mParentalLockButton.setId(Utils.generateViewId());
        LayoutParams parentalLockButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mContainer.addView(mParentalLockButton, parentalLockButtonLayoutParams);
        // The initial icon comes from the same presence test on PARENTAL_LOCK_ACTIVE_KEY.
        boolean isParentalLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(),
                "PARENTAL_LOCK_ACTIVE_KEY") != null;
        mParentalLockButton.setIsLockActive(isParentalLockActive);
    }

    /**
     * Each click-end builds and shows a new about dialog, anchored at the same half-size point as
     * the lock dialog. No tap guard is kept here, so every click-end shows its own dialog.
     */
    private void initAboutKidozkButton() {
        mAboutDorlebexButton = new PanelButton(getContext(), PANEL_BUTTON_TYPE.ABOUT_DORLEBEX,
                new PanelButton.PanelButtonListener() {
                    @Override
                    public void onClickStarted() {
                        // Do nothing
                    }

                    @Override
                    public void onClickEnd() {
                        int[] popDialogPosition = {(int) (ScreenUtils.getScreenSize(getContext(),
                                true) * 0.5f), (int) (ScreenUtils.getScreenSize(getContext(), false) * 0.5f)};
                        AboutDorlebexDialog aboutDorlebexDialog = new AboutDorlebexDialog(getContext(), popDialogPosition);
                        aboutDorlebexDialog.show();
                    }
                });
        mAboutDorlebexButton.setId(Utils.generateViewId());
        LayoutParams helpButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mContainer.addView(mAboutDorlebexButton, helpButtonLayoutParams);
    }

    /**
     * The slider is added with wrap-content params that initPanelViewsRules later replaces. The
     * listener is stored in mPanelViewListener as well as handed to the slider.
     */
    private void initPanelSliderView() {
        mPanelSliderView = new PanelSliderView(getContext());
        mPanelSliderView.setId(Utils.generateViewId());
        mPanelSliderView.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams panelSliderViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mContainer.addView(mPanelSliderView, panelSliderViewLayoutParams);

        // Slider View Item Click Listener
        mPanelViewListener = new PanelViewListener() {

            @Override
            public void onItemClick(ContentItem item, int position) {
                // Each item click is forwarded with its position and this view's context; this
                // class keeps no record of it.
                ContentExecutionHandler.handleContentItemClick(getContext(),
                        item, position);
            }
        };
        mPanelSliderView.setPanelViewListener(mPanelViewListener);
    }

    /**
     * Marks the panel open and busy, so expand and collapse both refuse to run until the first
     * close finishes. The close itself is deferred to the root's layout-finished callback, so it
     * runs against laid-out children rather than during construction. Unlike collapsePanelView,
     * this path neither clears the slider nor notifies the outside listener.
     */
    private void preparePanel() {
        mIsOpen = true;
        mIsAnimationRunning = true;
        Utils.setOnGlobalLayoutFinishListener(mRootView, new Utils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {

                // Set up the slide panel to be closed
                // Handle Button
                GenAnimator.playShrinkAnimation(mHandleButton, 0,
                        null);
                // The side buttons shrink with duration 0 and only turn INVISIBLE in the end
                // callback. INVISIBLE, unlike GONE, keeps their layout space, so the rules that
                // place one button ABOVE, LEFT_OF, BELOW or RIGHT_OF the other by id keep working.
                GenAnimator.playShrinkAnimation(mParentalLockButton, 0,
                        new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mParentalLockButton.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                GenAnimator.playShrinkAnimation(mAboutDorlebexButton, 0,
                        new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mAboutDorlebexButton.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                // Uses the same container close, with 200L, as collapsePanelView, so the first
                // close looks like a normal collapse.
                GenAnimator.closePanelView(mContainer,
                        200L, mPanelSliderView, mPanelType,
                        new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                // The handle's close animation starts together with the
                                // container's, not after it.
                                GenAnimator.animateHandleClose(mHandleButton, null);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Chained from the container's end callback, so the handle grows
                                // back only after the panel is shut; on first display the handle
                                // is the only button that reappears.
                                GenAnimator.playGrowAnimation(mHandleButton, 350, 500,
                                        new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Only here does the first sequence release the
                                                // flags, leaving the panel closed and idle; until
                                                // then every toggle is refused.
                                                mIsOpen = false;
                                                mIsAnimationRunning = false;
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {
                                            }
                                        });
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
            }
        });

    }

    /**
     * Defaults to BOTTOM with the handle at START. On API levels from JELLY_BEAN up, a gravity
     * exactly equal to TOP, BOTTOM, LEFT or RIGHT picks the matching type. A combined gravity such
     * as TOP|LEFT matches no case and keeps BOTTOM, and the handle position is never taken from
     * gravity.
     */
    private void initPanelTypeAndHandlePosition() {
        //Default - PANEL_TYPE.BOTTOM
        //Default - HANDLE_POSITION.START
        mPanelType = PANEL_TYPE.BOTTOM;
        mHandlePosition = HANDLE_POSITION.START;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int panelTypeAttr = getGravity();
            switch (panelTypeAttr) {
                case Gravity.TOP:
                    mPanelType = PANEL_TYPE.TOP;
                    break;
                case Gravity.BOTTOM:
                    mPanelType = PANEL_TYPE.BOTTOM;
                    break;
                case Gravity.LEFT:
                    mPanelType = PANEL_TYPE.LEFT;
                    break;
                case Gravity.RIGHT:
                    mPanelType = PANEL_TYPE.RIGHT;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds fresh LayoutParams for the container and all four children on every call. Rules from
     * an earlier configuration are therefore dropped rather than stacked when
     * setPanelConfiguration calls this again. Each branch tells the slider its panel type, places
     * the buttons relative to the slider or to each other by id, and pins the container to the
     * matching edge of the root.
     */
    private void initPanelViewsRules() {
        LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mContainer.setLayoutParams(containerLayoutParams);

        LayoutParams sliderViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mPanelSliderView.setLayoutParams(sliderViewLayoutParams);

        LayoutParams handleButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mHandleButton.setLayoutParams(handleButtonLayoutParams);

        LayoutParams parentalLockButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mParentalLockButton.setLayoutParams(parentalLockButtonLayoutParams);

        LayoutParams helpButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mAboutDorlebexButton.setLayoutParams(helpButtonLayoutParams);

        // A single 6 dp margin, converted to pixels, used for every button offset below.
        int buttonMargin = Utils.dpTOpx(getContext(), 6);

        // LEFT and TOP put the slider first and the buttons after it, while RIGHT and BOTTOM put
        // the button row first and the slider after the handle. In every case the buttons end up
        // on the side of the slider that faces the interior of mRootView.
        switch (mPanelType) {
            case LEFT:
                mPanelSliderView.setPanelType(PANEL_TYPE.LEFT);
                // Panel Slider View LayoutParams for LEFT
                sliderViewLayoutParams.addRule(ALIGN_PARENT_LEFT);
                // Vertical strip: full container height and natural width, with all three buttons
                // to its right.
                sliderViewLayoutParams.width = LayoutParams.WRAP_CONTENT;
                sliderViewLayoutParams.height = LayoutParams.MATCH_PARENT;
                // Buttons layout rules according to Panel type
                handleButtonLayoutParams.addRule(RelativeLayout.RIGHT_OF,
                        mPanelSliderView.getId());
                helpButtonLayoutParams.addRule(RelativeLayout.RIGHT_OF,
                        mPanelSliderView.getId());
                parentalLockButtonLayoutParams.addRule(RelativeLayout.RIGHT_OF,
                        mPanelSliderView.getId());
                // Buttons layout rules according to Handle position
                switch (mHandlePosition) {
                    // Handle at the top. The about button sits on the slider's bottom edge with
                    // the lock stacked just above it.
                    case START:
                        handleButtonLayoutParams.addRule(ALIGN_PARENT_TOP);
                        handleButtonLayoutParams.topMargin = buttonMargin;
                        handleButtonLayoutParams.leftMargin = buttonMargin;
                        // Parental Lock Button
                        parentalLockButtonLayoutParams.addRule(RelativeLayout.ABOVE,
                                mAboutDorlebexButton.getId());
                        parentalLockButtonLayoutParams.leftMargin = buttonMargin;
                        parentalLockButtonLayoutParams.bottomMargin = buttonMargin;
                        // Help Button
                        helpButtonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
                                mPanelSliderView.getId());
                        helpButtonLayoutParams.leftMargin = buttonMargin;
                        helpButtonLayoutParams.bottomMargin = buttonMargin;
                        break;
                    // The handle is centred vertically; the lock and about buttons keep the START
                    // arrangement.
                    case CENTER:
                        handleButtonLayoutParams.addRule(CENTER_VERTICAL);
                        handleButtonLayoutParams.leftMargin = buttonMargin;
                        // Parental Lock Button
                        parentalLockButtonLayoutParams.addRule(RelativeLayout.ABOVE,
                                mAboutDorlebexButton.getId());
                        parentalLockButtonLayoutParams.leftMargin = buttonMargin;
                        parentalLockButtonLayoutParams.bottomMargin = buttonMargin;
                        // Help Button
                        helpButtonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
                                mPanelSliderView.getId());
                        helpButtonLayoutParams.leftMargin = buttonMargin;
                        helpButtonLayoutParams.bottomMargin = buttonMargin;
                        break;
                    // Reversed from START: the handle sits on the slider's bottom edge, the lock
                    // on its top edge, and the about button directly below the lock.
                    case END:
                        handleButtonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
                                mPanelSliderView.getId());
                        handleButtonLayoutParams.bottomMargin = buttonMargin;
                        handleButtonLayoutParams.leftMargin = buttonMargin;
                        // Parental Lock Button
                        parentalLockButtonLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
                                mPanelSliderView.getId());
                        parentalLockButtonLayoutParams.leftMargin = buttonMargin;
                        parentalLockButtonLayoutParams.topMargin = buttonMargin;
                        // Help Button
                        helpButtonLayoutParams.addRule(RelativeLayout.BELOW,
                                mParentalLockButton.getId());
                        helpButtonLayoutParams.leftMargin = buttonMargin;
                        helpButtonLayoutParams.topMargin = buttonMargin;
                        break;
                }
                // Container Rules
                containerLayoutParams.addRule(ALIGN_PARENT_LEFT);
                break;
            case TOP:
                // Horizontal strip across the full width, with all three buttons in a row below
                // it.
                mPanelSliderView.setPanelType(PANEL_TYPE.TOP);
                // Panel Slider View LayoutParams for TOP
                sliderViewLayoutParams.addRule(ALIGN_PARENT_TOP);
                sliderViewLayoutParams.width = LayoutParams.MATCH_PARENT;
                sliderViewLayoutParams.height = LayoutParams.WRAP_CONTENT;
                // Buttons layout rules according to Panel type
                handleButtonLayoutParams.addRule(RelativeLayout.BELOW,
                        mPanelSliderView.getId());
                helpButtonLayoutParams.addRule(RelativeLayout.BELOW,
                        mPanelSliderView.getId());
                parentalLockButtonLayoutParams.addRule(RelativeLayout.BELOW,
                        mPanelSliderView.getId());
                // Buttons layout rules according to Handle position
                switch (mHandlePosition) {
                    // Handle at the left. The about button sits at the slider's right edge with
                    // the lock to its left.
                    case START:
                        handleButtonLayoutParams.addRule(ALIGN_PARENT_LEFT);
                        handleButtonLayoutParams.leftMargin = buttonMargin;
                        handleButtonLayoutParams.topMargin = buttonMargin;
                        // Parental Lock Button
                        parentalLockButtonLayoutParams.addRule(RelativeLayout.LEFT_OF,
                                mAboutDorlebexButton.getId());
                        parentalLockButtonLayoutParams.rightMargin = buttonMargin;
                        parentalLockButtonLayoutParams.topMargin = buttonMargin;
                        // Help Button
                        helpButtonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT,
                                mPanelSliderView.getId());
                        helpButtonLayoutParams.rightMargin = buttonMargin;
                        helpButtonLayoutParams.topMargin = buttonMargin;
                        break;
                    // The handle is centred horizontally. The lock moves to the slider's left edge
                    // with the about button to its right, the same pair arrangement as END.
                    case CENTER:
                        handleButtonLayoutParams.addRule(CENTER_HORIZONTAL);
                        handleButtonLayoutParams.topMargin = buttonMargin;
                        // Parental Lock Button
                        parentalLockButtonLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
                                mPanelSliderView.getId());
                        parentalLockButtonLayoutParams.leftMargin = buttonMargin;
                        parentalLockButtonLayoutParams.topMargin = buttonMargin;
                        // Help Button
                        helpButtonLayoutParams.addRule(RelativeLayout.RIGHT_OF,
                                mParentalLockButton.getId());
                        helpButtonLayoutParams.leftMargin = buttonMargin;
                        helpButtonLayoutParams.topMargin = buttonMargin;
                        break;
                    // The handle sits at the slider's right edge while the other two buttons move
                    // to the left edge.
                    case END:
                        handleButtonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT,
                                mPanelSliderView.getId());
                        handleButtonLayoutParams.topMargin = buttonMargin;
                        handleButtonLayoutParams.rightMargin = buttonMargin;
                        // Parental Lock Button
                        parentalLockButtonLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
                                mPanelSliderView.getId());
                        parentalLockButtonLayoutParams.leftMargin = buttonMargin;
                        parentalLockButtonLayoutParams.topMargin = buttonMargin;
                        // Help Button
                        helpButtonLayoutParams.addRule(RelativeLayout.RIGHT_OF,
                                mParentalLockButton.getId());
                        helpButtonLayoutParams.leftMargin = buttonMargin;
                        helpButtonLayoutParams.topMargin = buttonMargin;
                        break;
                }
                // Container Rules
                containerLayoutParams.addRule(ALIGN_PARENT_TOP);
                break;
            case RIGHT:
                // Mirror of LEFT: the button column sits at the container's left, the slider is
                // placed right of the handle, and the container aligns to the root's right edge.
                mPanelSliderView.setPanelType(PANEL_TYPE.RIGHT);
                // Panel Slider View LayoutParams for RIGHT
                sliderViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, mHandleButton.getId());
                sliderViewLayoutParams.width = LayoutParams.WRAP_CONTENT;
                sliderViewLayoutParams.height = LayoutParams.MATCH_PARENT;
                // Buttons layout rules according to Panel type
                handleButtonLayoutParams.addRule(ALIGN_PARENT_LEFT);
                helpButtonLayoutParams.addRule(ALIGN_PARENT_LEFT);
                parentalLockButtonLayoutParams.addRule(ALIGN_PARENT_LEFT);
                // Buttons layout rules according to Handle position
                switch (mHandlePosition) {
                    // The same vertical arrangement as LEFT START, but with right margins, since
                    // here the slider lies to the buttons' right.
                    case START:
                        handleButtonLayoutParams.addRule(ALIGN_PARENT_TOP);
                        handleButtonLayoutParams.topMargin = buttonMargin;
                        handleButtonLayoutParams.rightMargin = buttonMargin;
                        // Parental Lock Button
                        parentalLockButtonLayoutParams.addRule(RelativeLayout.ABOVE,
                                mAboutDorlebexButton.getId());
                        parentalLockButtonLayoutParams.rightMargin = buttonMargin;
                        parentalLockButtonLayoutParams.bottomMargin = buttonMargin;
                        // Help Button
                        helpButtonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
                                mPanelSliderView.getId());
                        helpButtonLayoutParams.rightMargin = buttonMargin;
                        helpButtonLayoutParams.bottomMargin = buttonMargin;
                        break;
                    case CENTER:
                        handleButtonLayoutParams.addRule(CENTER_VERTICAL);
                        handleButtonLayoutParams.rightMargin = buttonMargin;
                        // Parental Lock Button
                        parentalLockButtonLayoutParams.addRule(RelativeLayout.ABOVE,
                                mAboutDorlebexButton.getId());
                        parentalLockButtonLayoutParams.rightMargin = buttonMargin;
                        parentalLockButtonLayoutParams.bottomMargin = buttonMargin;
                        // Help Button
                        helpButtonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
                                mPanelSliderView.getId());
                        helpButtonLayoutParams.rightMargin = buttonMargin;
                        helpButtonLayoutParams.bottomMargin = buttonMargin;
                        break;
                    // The same reversal as LEFT END: the handle sits on the slider's bottom edge,
                    // the lock on its top edge and the about button below the lock.
                    case END:
                        handleButtonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
                                mPanelSliderView.getId());
                        handleButtonLayoutParams.bottomMargin = buttonMargin;
                        handleButtonLayoutParams.rightMargin = buttonMargin;
                        // Parental Lock Button
                        parentalLockButtonLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
                                mPanelSliderView.getId());
                        parentalLockButtonLayoutParams.rightMargin = buttonMargin;
                        parentalLockButtonLayoutParams.topMargin = buttonMargin;
                        // Help Button
                        helpButtonLayoutParams.addRule(RelativeLayout.BELOW,
                                mParentalLockButton.getId());
                        helpButtonLayoutParams.rightMargin = buttonMargin;
                        helpButtonLayoutParams.topMargin = buttonMargin;
                        break;
                }
                // Container Rules
                containerLayoutParams.addRule(ALIGN_PARENT_RIGHT);
                break;
            case BOTTOM:
                // Mirror of TOP: the buttons form a row at the container's top, the slider goes
                // below the handle, and the container aligns to the root's bottom edge.
                mPanelSliderView.setPanelType(PANEL_TYPE.BOTTOM);
                // Panel Slider View LayoutParams for BOTTOM
                sliderViewLayoutParams.addRule(RelativeLayout.BELOW, mHandleButton.getId());
                sliderViewLayoutParams.width = LayoutParams.MATCH_PARENT;
                sliderViewLayoutParams.height = LayoutParams.WRAP_CONTENT;
                // Buttons layout rules according to Panel type
                handleButtonLayoutParams.addRule(ALIGN_PARENT_TOP);
                helpButtonLayoutParams.addRule(ALIGN_PARENT_TOP);
                parentalLockButtonLayoutParams.addRule(ALIGN_PARENT_TOP);
                // Buttons layout rules according to Handle position
                switch (mHandlePosition) {
                    // Handle at the left. The about button sits at the slider's right edge with
                    // the lock to its left, with bottom margins toward the slider.
                    case START:
                        handleButtonLayoutParams.addRule(ALIGN_PARENT_LEFT);
                        handleButtonLayoutParams.leftMargin = buttonMargin;
                        handleButtonLayoutParams.bottomMargin = buttonMargin;
                        // Parental Lock Button
                        parentalLockButtonLayoutParams.addRule(RelativeLayout.LEFT_OF,
                                mAboutDorlebexButton.getId());
                        parentalLockButtonLayoutParams.rightMargin = buttonMargin;
                        parentalLockButtonLayoutParams.bottomMargin = buttonMargin;
                        // Help Button
                        helpButtonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT,
                                mPanelSliderView.getId());
                        helpButtonLayoutParams.rightMargin = buttonMargin;
                        helpButtonLayoutParams.bottomMargin = buttonMargin;
                        break;
                    // The handle is centred. Unlike TOP CENTER, the lock and about buttons keep
                    // the START arrangement at the right edge.
                    case CENTER:
                        handleButtonLayoutParams.addRule(CENTER_HORIZONTAL);
                        handleButtonLayoutParams.bottomMargin = buttonMargin;
                        // Parental Lock Button
                        parentalLockButtonLayoutParams.addRule(RelativeLayout.LEFT_OF,
                                mAboutDorlebexButton.getId());
                        parentalLockButtonLayoutParams.rightMargin = buttonMargin;
                        parentalLockButtonLayoutParams.bottomMargin = buttonMargin;
                        // Help Button
                        helpButtonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT,
                                mPanelSliderView.getId());
                        helpButtonLayoutParams.rightMargin = buttonMargin;
                        helpButtonLayoutParams.bottomMargin = buttonMargin;
                        break;
                    // The handle moves to the slider's right edge and the lock-then-about pair to
                    // its left edge.
                    case END:
                        handleButtonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT,
                                mPanelSliderView.getId());
                        handleButtonLayoutParams.bottomMargin = buttonMargin;
                        handleButtonLayoutParams.rightMargin = buttonMargin;
                        // Parental Lock Button
                        parentalLockButtonLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
                                mPanelSliderView.getId());
                        parentalLockButtonLayoutParams.leftMargin = buttonMargin;
                        parentalLockButtonLayoutParams.bottomMargin = buttonMargin;
                        // Help Button
                        helpButtonLayoutParams.addRule(RelativeLayout.RIGHT_OF,
                                mParentalLockButton.getId());
                        helpButtonLayoutParams.leftMargin = buttonMargin;
                        helpButtonLayoutParams.bottomMargin = buttonMargin;
                        break;
                }
                // Container Rules
                containerLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
                break;
            // Any other value leaves every child's params without rules, so all of them stack at
            // the container's top-left corner.
            default:
                break;
        }
    }

    /**
     * The callback ignores null data and leaves the slider as it was. Otherwise the slider
     * receives the data's item list.
     */
    private void initContentLogicLoader() {
        mContentLogicLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData data) {
                if (data != null) {
                    mPanelSliderView.setContent(data.getContentDataItems());
                }
            }
        });
    }

    /**
     * Toggle the panel between expanded and collapsed
     */
    private void toggleAnimation() {
        // Chooses by mIsOpen alone. During a collapse mIsOpen stays true until the animation ends,
        // so repeated taps keep reaching the same method, which refuses them while the running
        // flag is set.
        if (mIsOpen) {
            collapsePanelView();
        } else {
            expandPanelView();
        }
    }

    /**
     * Collapse the panel
     */
    public void collapsePanelView() {
        // mIsAnimationRunning is set true by preparePanel and by each open or close, so this guard
        // holds calls off while any of those animations runs. mIsOpen stays true until the close
        // animation ends.
        if (!mIsAnimationRunning && mIsOpen) {
            // Raised before the close starts, so toggles that arrive mid-animation are dropped.
            mIsAnimationRunning = true;
            GenAnimator.closePanelView(mContainer,
                    200L, mPanelSliderView, mPanelType,
                    new Animator.AnimatorListener() {
                        // The handle and both side buttons begin animating as soon as the
                        // container starts closing. The side buttons shrink over 350 and then turn
                        // INVISIBLE, which keeps their layout space for the id-based rules.
                        @Override
                        public void onAnimationStart(Animator animator) {

                            // Handle Button
                            GenAnimator.animateHandleClose(mHandleButton, null);

                            // Parental Lock Button
                            GenAnimator.playShrinkAnimation(mParentalLockButton, 350,
                                    new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            mParentalLockButton.setVisibility(View.INVISIBLE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    });

                            // About Dorlebex Button
                            GenAnimator.playShrinkAnimation(mAboutDorlebexButton, 350,
                                    new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            mAboutDorlebexButton.setVisibility(View.INVISIBLE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    });

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Clearing the content here means each expand shows freshly loaded
                            // items. The flags are reset before the listener runs, so a listener
                            // that immediately calls expandPanelView is not refused.
                            mPanelSliderView.clearContent();
                            mIsOpen = false;
                            mIsAnimationRunning = false;
                            if (mIOnPanelViewEventListener != null) {
                                mIOnPanelViewEventListener.onPanelViewCollapsed();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
        }
    }

    /**
     * Expand the panel
     */
    public void expandPanelView() {
        // Requires the panel to be idle and closed. The running flag is raised at once to block
        // re-entry from a second tap.
        if (!mIsAnimationRunning && !mIsOpen) {
            mIsAnimationRunning = true;

            // Log the panel view event
            EventManager.getInstance().logEvent(getContext(), EventManager.LOG_CRITICAL_LEVEL,
                    "Sponsored Content", "Widget View", "Panel View");

            // Always check if we need to change the Parent Lock icon
            boolean isParentalLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(),
                    "PARENTAL_LOCK_ACTIVE_KEY") != null;
            // The same presence test on PARENTAL_LOCK_ACTIVE_KEY as at construction, applied
            // before the lock button becomes visible again.
            mParentalLockButton.setIsLockActive(isParentalLockActive);

            GenAnimator.openPanelView(mContainer, mPanelSliderView, mPanelType,
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                            // Handle Button
                            GenAnimator.animateHandleOpen(mHandleButton, null);
                            // Loading starts in the start callback, so content may arrive while
                            // the container is still opening. The loader's callback fills the
                            // slider whenever it fires.
                            mContentLogicLoader.loadContent(getContext(), UiStyleType.FEED_VIEW_STYLE);

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // State switches to open and idle before the side buttons grow, so a
                            // collapse may begin while they are still growing.
                            mIsOpen = true;
                            mIsAnimationRunning = false;

                            // Parental Lock Button
                            GenAnimator.playGrowAnimation(mParentalLockButton, 120, 0,
                                    new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            mParentalLockButton.setVisibility(View.VISIBLE);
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

                            // About Dorlebex Button
                            GenAnimator.playGrowAnimation(mAboutDorlebexButton, 120, 125,
                                    new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            mAboutDorlebexButton.setVisibility(View.VISIBLE);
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

                            // Notified after the flags are updated, so the listener sees an open,
                            // idle panel.
                            if (mIOnPanelViewEventListener != null) {
                                mIOnPanelViewEventListener.onPanelViewExpanded();
                            }

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
        }
    }

    /**
     * Replaces both settings and rebuilds all layout rules in one call. It runs no animation and
     * leaves mIsOpen and mIsAnimationRunning as they were.
     */
    public void setPanelConfiguration(PANEL_TYPE panelType, HANDLE_POSITION handlePosition) {
        mPanelType = panelType;
        mHandlePosition = handlePosition;
        initPanelViewsRules();
    }

    /**
     * A later call replaces the earlier listener. Passing null stops notifications, since both
     * call sites check for null.
     */
    public void setOnPanelViewEventListener(IOnPanelViewEventListener iOnPanelViewEventListener) {
        mIOnPanelViewEventListener = iOnPanelViewEventListener;
    }

}
