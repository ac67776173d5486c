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
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.enums.UiStyleType;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_BUTTON_TYPE;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelButton;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelSliderView;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelViewListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * DorlebexPanelView
 * Panel view for content display
 */
public class PanelView extends RelativeLayout {

    public static final String TAG = PanelView.class.getSimpleName();

    // Panel params
    private PANEL_TYPE mPanelType;
    private HANDLE_POSITION mHandlePosition;

    // ROOT VIEW
    private RelativeLayout mRootView;

    // ROOT CONTAINER
    private RelativeLayout mContainer;

    // PANEL SLIDER VIEW
    private PanelSliderView mPanelSliderView;

    // PANEL BUTTONS
    private PanelButton mHandleButton;
    private PanelButton mParentalLockButton;
    private PanelButton mAboutDorlebexButton;

    // Content logic class
    private ContentLogicLoader mContentLogicLoader;

    // Listeners
    private IOnPanelViewEventListener mIOnPanelViewEventListener;
    private DorlebexPlayerListener mDorlebexPlayerListener;

    // A custom handle view shown in the handle button's place
    private View mCustomHandle;

    // Flags
    private boolean mIsOpen;
    /**
     * This is true from construction until the first close sequence ends, and again during each
     * expand or collapse animation.
     */
    private boolean mIsAnimationRunning;
    /**
     * This is set only while the parental lock dialog is being opened or shown.
     */
    private boolean mIsClicksBlocked;

    /**
     * Constructor A
     *
     * @param context the activity context
     */
    public PanelView(Context context) {
        super(context);

        initView();
    }

    /**
     * Constructor B
     *
     * @param context the activity context
     * @param attrs
     */
    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    /**
     * Constructor C
     *
     * @param context  the activity context
     * @param attrs
     * @param defStyle
     */
    public PanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    /**
     * The order matters here. The panel type is read before any PanelButton is built, because each
     * button takes mPanelType in its constructor. The root view is built before the container, and
     * the container before its children. Every button and the slider must exist and hold an ID
     * before initPanelViewsRules, because the rules refer to those IDs.
     */
    private void initView() {
        // Init panel params
        initPanelTypeAndHandlePosition();

        // Init the root view
        initRootView();

        // Init the container
        initContainer();

        // Init the BUTTONS
        initHandleButton();
        initParentalLockButton();
        initAboutKidozkButton();

        // Init the slider view
        initPanelSliderView();

        // Init views rules ( layout params )
        initPanelViewsRules();

        // Init logic handlers
        initContentLogicLoader();

        // Prepare panel for first use
        preparePanel();
    }

    /**
     * Init root view method
     */
    private void initRootView() {
        // Create the root view
        mRootView = new RelativeLayout(getContext());
        // The root and container are transparent, so only the slider and the buttons paint over
        // the host screen.
        mRootView.setBackgroundColor(Color.TRANSPARENT);

        // Set layout params
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Add view to root view
        this.addView(mRootView, params);
    }

    /**
     * Init root container method
     */
    private void initContainer() {
        // Create the root view
        mContainer = new RelativeLayout(getContext());
        mContainer.setBackgroundColor(Color.TRANSPARENT);

        // Set layout params
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Add view to root view
        mRootView.addView(mContainer, params);
    }

    /**
     * Init handle button method
     */
    private void initHandleButton() {
        // Create the button
        mHandleButton = new PanelButton(getContext(), mPanelType, PANEL_BUTTON_TYPE.HANDLE_OPEN, new PanelButton.PanelButtonListener() {
            @Override
            public void onClickStarted() {
            }

            @Override
            public void onClickEnd() {
                // The handle only asks toggleAnimation to act, and the guards in expandPanelView
                // and collapsePanelView decide whether anything happens.
                toggleAnimation();
            }
        });

        // Set ID
        mHandleButton.setId(Utils.nextId());

        // Set layout params
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Add this view to container
        mContainer.addView(mHandleButton, params);
    }

    /**
     * Init parental lock button method
     */
    private void initParentalLockButton() {
        // Create the button
        mParentalLockButton = new PanelButton(getContext(), mPanelType, PANEL_BUTTON_TYPE.PARENTAL_LOCK, new PanelButton.PanelButtonListener() {
            @Override
            public void onClickStarted() {
            }

            @Override
            public void onClickEnd() {

                // This flag stops a second tap from opening a second parental lock dialog while
                // one is already showing. It is cleared only when the dialog is dismissed, or
                // right away when the dialog may not be shown. If the dialog is never dismissed,
                // every later tap on this button is ignored.
                if (!mIsClicksBlocked) {

                    mIsClicksBlocked = true;

                    // Get is dialog can be shown
                    if (ParentalLockDialog.getIsCanShowDialog(getContext())) {

                        // Get the center of the screen
                        int[] mScreenCenter = new int[2];
                        // Each entry is half of the size ScreenUtils returns, and the cast
                        // truncates it. For example, a size of 1080 gives 540, and 1079 gives 539
                        // instead of 539.5.
                        mScreenCenter[0] = (int) (ScreenUtils.getScreenSize(getContext(), true) * 0.5f);
                        mScreenCenter[1] = (int) (ScreenUtils.getScreenSize(getContext(), false) * 0.5f);

                        // Create the Parental Lock dialog
                        ParentalLockDialog parentalLockDialog = new ParentalLockDialog(getContext(), false, mScreenCenter);


                        parentalLockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Get isLockActive from shared preferences
                                boolean isLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null;

                                // Set lock state
                                mParentalLockButton.setIsLockActive(isLockActive);

                                mIsClicksBlocked = false;

                            }
                        });

                        // Set Parental Lock Dialog listener
                        parentalLockDialog.setParentLockDialogListener(new ParentalLockDialog.ParentLockDialogListener() {
                            // The button is refreshed whether or not the password was correct.
                            // Only the stored preference decides the lock icon.
                            @Override
                            public void onPasswordEntered(boolean isCorrectPassword) {
                                // Get isLockActive from shared preferences
                                boolean isLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null;

                                // Set lock state
                                mParentalLockButton.setIsLockActive(isLockActive);

                            }
                        });

                        // Show the dialog
                        parentalLockDialog.show();

                    } else {
                        mIsClicksBlocked = false;
                    }

                }

            }
        });

        // Set ID
        mParentalLockButton.setId(Utils.nextId());

        // Set layout params
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Add this view to container
        mContainer.addView(mParentalLockButton, params);

        // Get isLockActive from shared preferences
        boolean isLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null;

        // Set lock state
        mParentalLockButton.setIsLockActive(isLockActive);
    }

    /**
     * Init about dorlebex button method
     */
    private void initAboutKidozkButton() {
        // Create the button
        mAboutDorlebexButton = new PanelButton(getContext(), mPanelType, PANEL_BUTTON_TYPE.ABOUT_DORLEBEX, new PanelButton.PanelButtonListener() {
            @Override
            public void onClickStarted() {
            }

            @Override
            public void onClickEnd() {
                // Get the center of the screen
                int[] mScreenCenter = new int[2];
                // No click flag guards this button, so each tap creates and opens a new
                // AboutDorlebexDialog.
                mScreenCenter[0] = (int) (ScreenUtils.getScreenSize(getContext(), true) * 0.5f);
                mScreenCenter[1] = (int) (ScreenUtils.getScreenSize(getContext(), false) * 0.5f);

                // Create the dialog
                AboutDorlebexDialog aboutDorlebexDialog = new AboutDorlebexDialog(getContext(), mScreenCenter);

                // Open dialog
                aboutDorlebexDialog.openDialog();
            }
        });

        // Set ID
        mAboutDorlebexButton.setId(Utils.nextId());

        // Set layout params
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Add this view to container
        mContainer.addView(mAboutDorlebexButton, params);


    }

    /**
     * Init panel slider view method
     */
    private void initPanelSliderView() {
        // Create the panel slider view
        mPanelSliderView = new PanelSliderView(getContext());

        // Set ID
        mPanelSliderView.setId(Utils.nextId());

        // Set background color
        mPanelSliderView.setBackgroundColor(Color.WHITE);

        // Set layout params
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Add this view to container
        mContainer.addView(mPanelSliderView, params);

        // Create the listener
        final PanelViewListener mPanelViewListener = new PanelViewListener() {
            @Override
            public void onItemClick(ContentItem contentItem, int clickedViewType) {
                // Handle content item click
                ContentExecutionHandler.handleClick(getContext(), contentItem, WidgetType.WIDGET_TYPE_PANEL.getStringValue(), null, clickedViewType, true, null);
            }
        };

        // Set the Panel View Listener
        mPanelSliderView.setPanelViewListener(mPanelViewListener);
    }

    /**
     * Init Prepare panel ( before first use ) method
     */
    private void preparePanel() {
        // Set flags
        mIsOpen = true;
        // Both flags start true so that toggleAnimation, expandPanelView and collapsePanelView all
        // ignore calls until the first close sequence below has finished. The sequence that clears
        // them starts only after the first global layout, so the panel refuses to open until it
        // has been laid out and minimized once.
        mIsAnimationRunning = true;

        // Wait until root view is ready to avoid any problems
        Utils.whenLayoutFinished(mRootView, new Utils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {


                // Set HANDLE to start state
                GenAnimator.playShrinkAnimation(mHandleButton, 0, null);

                // Set PARENTAL_LOCK to start state
                GenAnimator.playShrinkAnimation(mParentalLockButton, 0, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // INVISIBLE keeps the button's layout space, so the sibling rules that
                        // anchor to it stay valid. It also stops the hidden button from receiving
                        // touches.
                        mParentalLockButton.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                // Set ABOUT_DORLEBEX to start state
                GenAnimator.playShrinkAnimation(mAboutDorlebexButton, 0, new Animator.AnimatorListener() {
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


                // Minimize the panel view,
                // This method call must be the last ( when animator ends he set flags back to false )
                GenAnimator.closePanelView(mContainer, 0, mPanelSliderView, mPanelType, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Animate panel handle close state
                        GenAnimator.animateHandleClose(mHandleButton, null);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {


                        // Make the handle open state visible
                        mHandleButton.setPanelButtonType(PANEL_BUTTON_TYPE.HANDLE_OPEN);

                        GenAnimator.playGrowAnimation(mHandleButton, 350, 500, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                // Set flags
                                mIsOpen = false;
                                // This is the only place where the start-up flags are cleared. It
                                // runs after the close animation and then the handle's grow
                                // animation have both ended. If either animation never reaches
                                // onAnimationEnd, the panel stays locked and no longer responds to
                                // the handle or to the public expand and collapse calls.
                                mIsAnimationRunning = false;

                                if (mIOnPanelViewEventListener != null) {
                                    mIOnPanelViewEventListener.onPanelReady();
                                }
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
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        });
    }

    /**
     * Init panel type and handle position method
     */
    private void initPanelTypeAndHandlePosition() {
        // Set defaults
        mPanelType = PANEL_TYPE.BOTTOM;
        // The handle position is never read from gravity. It stays START unless
        // setPanelConfiguration supplies another value.
        mHandlePosition = HANDLE_POSITION.START;

        // RelativeLayout.getGravity exists only from API 16, so older devices keep the BOTTOM
        // default. Constructors B and C let XML gravity reach this point, because super has
        // already parsed the attributes. Only the exact single values TOP, BOTTOM, LEFT and RIGHT
        // are matched. Any combined gravity, such as TOP|CENTER_HORIZONTAL, matches no case and
        // also leaves BOTTOM.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Get the container gravity
            int containerGravity = this.getGravity();

            switch (containerGravity) {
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
            }
        }

    }

    /**
     * Init panel views rules method
     */
    private void initPanelViewsRules() {
        //
        // ROOT CONTAINER, SLIDER AND HANDLE RULES
        //

        // Set layout params for container
        LayoutParams containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // New params objects are created on every call, and the addRule calls below change these
        // same objects after they have been set. This works because each view keeps a reference to
        // its params object, and the layout pass that follows reads the rules from it.
        mContainer.setLayoutParams(containerParams);

        // Set layout params for slider
        LayoutParams sliderParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPanelSliderView.setLayoutParams(sliderParams);

        // Set layout params for handle
        LayoutParams handleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mHandleButton.setLayoutParams(handleParams);

        // Set layout params for Parental Lock
        LayoutParams parentalLockParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mParentalLockButton.setLayoutParams(parentalLockParams);

        // Set layout params for About Dorlebex
        LayoutParams aboutDorlebexParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mAboutDorlebexButton.setLayoutParams(aboutDorlebexParams);

        // Set margin
        final int BUTTON_MARGIN = Utils.dpToPx(getContext(), 6);


        switch (mPanelType) {
            case TOP: {
                // Set the type on panel
                mPanelSliderView.setPanelType(PANEL_TYPE.TOP);

                // Set slider layout params
                sliderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                sliderParams.width = LayoutParams.MATCH_PARENT;
                sliderParams.height = LayoutParams.WRAP_CONTENT;

                // Handle rules
                handleParams.addRule(RelativeLayout.BELOW, mPanelSliderView.getId());
                aboutDorlebexParams.addRule(RelativeLayout.BELOW, mPanelSliderView.getId());
                parentalLockParams.addRule(RelativeLayout.BELOW, mPanelSliderView.getId());

                // Handle rules according to handle position
                switch (mHandlePosition) {
                    case START:
                        handleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        handleParams.leftMargin = BUTTON_MARGIN;

                        aboutDorlebexParams.addRule(RelativeLayout.ALIGN_RIGHT, mPanelSliderView.getId());
                        aboutDorlebexParams.rightMargin = BUTTON_MARGIN;

                        // For START, the about button is pinned to the slider's right edge and the
                        // parental lock button is chained to its left. With the 6 dp margin on
                        // each of them, they sit side by side at the end opposite the handle.
                        parentalLockParams.addRule(RelativeLayout.LEFT_OF, mAboutDorlebexButton.getId());
                        parentalLockParams.rightMargin = BUTTON_MARGIN;
                        break;

                    case CENTER:
                        handleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        // For CENTER, the chain is reversed. The parental lock button is pinned to
                        // the slider's left edge and the about button follows to its right.
                        parentalLockParams.addRule(RelativeLayout.ALIGN_LEFT, mPanelSliderView.getId());
                        parentalLockParams.leftMargin = BUTTON_MARGIN;

                        aboutDorlebexParams.addRule(RelativeLayout.RIGHT_OF, mParentalLockButton.getId());
                        aboutDorlebexParams.leftMargin = BUTTON_MARGIN;
                        break;

                    case END:
                        handleParams.addRule(RelativeLayout.ALIGN_RIGHT, mPanelSliderView.getId());
                        handleParams.rightMargin = BUTTON_MARGIN;

                        parentalLockParams.addRule(RelativeLayout.ALIGN_LEFT, mPanelSliderView.getId());
                        parentalLockParams.leftMargin = BUTTON_MARGIN;

                        aboutDorlebexParams.addRule(RelativeLayout.RIGHT_OF, mParentalLockButton.getId());
                        aboutDorlebexParams.leftMargin = BUTTON_MARGIN;
                        break;
                }

                // Container rules
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            break;

            case LEFT: {
                // Set the type on panel
                mPanelSliderView.setPanelType(PANEL_TYPE.LEFT);

                // Set slider layout params
                sliderParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                sliderParams.width = LayoutParams.WRAP_CONTENT;
                sliderParams.height = LayoutParams.MATCH_PARENT;

                // Handle rules
                handleParams.addRule(RelativeLayout.RIGHT_OF, mPanelSliderView.getId());
                aboutDorlebexParams.addRule(RelativeLayout.RIGHT_OF, mPanelSliderView.getId());
                parentalLockParams.addRule(RelativeLayout.RIGHT_OF, mPanelSliderView.getId());

                // Handle rules according to handle position
                switch (mHandlePosition) {
                    case START:
                        handleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        handleParams.topMargin = BUTTON_MARGIN;

                        aboutDorlebexParams.addRule(RelativeLayout.ALIGN_BOTTOM, mPanelSliderView.getId());
                        aboutDorlebexParams.bottomMargin = BUTTON_MARGIN;

                        // The parental lock button stacks above the about button, which is
                        // anchored to the slider's bottom.
                        parentalLockParams.addRule(RelativeLayout.ABOVE, mAboutDorlebexButton.getId());
                        parentalLockParams.bottomMargin = BUTTON_MARGIN;
                        break;

                    case CENTER:
                        handleParams.addRule(RelativeLayout.CENTER_VERTICAL);

                        aboutDorlebexParams.addRule(RelativeLayout.ALIGN_BOTTOM, mPanelSliderView.getId());
                        aboutDorlebexParams.bottomMargin = BUTTON_MARGIN;

                        parentalLockParams.addRule(RelativeLayout.ABOVE, mAboutDorlebexButton.getId());
                        parentalLockParams.bottomMargin = BUTTON_MARGIN;
                        break;

                    case END:
                        handleParams.addRule(RelativeLayout.ALIGN_BOTTOM, mPanelSliderView.getId());
                        handleParams.bottomMargin = BUTTON_MARGIN;

                        // For END, the handle is pinned to the slider's bottom. The parental lock
                        // button is pinned to the slider's top and the about button stacks below
                        // it.
                        parentalLockParams.addRule(RelativeLayout.ALIGN_TOP, mPanelSliderView.getId());
                        parentalLockParams.topMargin = BUTTON_MARGIN;

                        aboutDorlebexParams.addRule(RelativeLayout.BELOW, mParentalLockButton.getId());
                        aboutDorlebexParams.topMargin = BUTTON_MARGIN;
                        break;
                }

                // Contaienr rules
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            break;

            case BOTTOM: {
                // Set the type on panel
                mPanelSliderView.setPanelType(PANEL_TYPE.BOTTOM);

                // Set slider layout params
                sliderParams.addRule(RelativeLayout.BELOW, mHandleButton.getId());
                sliderParams.width = LayoutParams.MATCH_PARENT;
                sliderParams.height = LayoutParams.WRAP_CONTENT;

                // Handle rules
                handleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                aboutDorlebexParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                parentalLockParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                // Handle rules according to handle position
                switch (mHandlePosition) {
                    case START:
                        handleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        handleParams.leftMargin = BUTTON_MARGIN;

                        aboutDorlebexParams.addRule(RelativeLayout.ALIGN_RIGHT, mPanelSliderView.getId());
                        aboutDorlebexParams.rightMargin = BUTTON_MARGIN;

                        parentalLockParams.addRule(RelativeLayout.LEFT_OF, mAboutDorlebexButton.getId());
                        parentalLockParams.rightMargin = BUTTON_MARGIN;
                        break;

                    case CENTER:
                        handleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        aboutDorlebexParams.addRule(RelativeLayout.ALIGN_RIGHT, mPanelSliderView.getId());
                        aboutDorlebexParams.rightMargin = BUTTON_MARGIN;

                        parentalLockParams.addRule(RelativeLayout.LEFT_OF, mAboutDorlebexButton.getId());
                        parentalLockParams.rightMargin = BUTTON_MARGIN;
                        break;

                    case END:
                        handleParams.addRule(RelativeLayout.ALIGN_RIGHT, mPanelSliderView.getId());
                        handleParams.rightMargin = BUTTON_MARGIN;

                        parentalLockParams.addRule(RelativeLayout.ALIGN_LEFT, mPanelSliderView.getId());
                        parentalLockParams.leftMargin = BUTTON_MARGIN;

                        aboutDorlebexParams.addRule(RelativeLayout.RIGHT_OF, mParentalLockButton.getId());
                        aboutDorlebexParams.leftMargin = BUTTON_MARGIN;
                        break;
                }

                // Contaienr rules
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            break;

            case RIGHT: {
                // Set the type on panel
                mPanelSliderView.setPanelType(PANEL_TYPE.RIGHT);

                // Set slider layout params
                sliderParams.addRule(RelativeLayout.RIGHT_OF, mHandleButton.getId());
                sliderParams.width = LayoutParams.WRAP_CONTENT;
                sliderParams.height = LayoutParams.MATCH_PARENT;

                // Handle rules
                handleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                aboutDorlebexParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                parentalLockParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                // Handle rules according to handle position
                switch (mHandlePosition) {
                    case START:
                        handleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        handleParams.topMargin = BUTTON_MARGIN;

                        aboutDorlebexParams.addRule(RelativeLayout.ALIGN_BOTTOM, mPanelSliderView.getId());
                        aboutDorlebexParams.bottomMargin = BUTTON_MARGIN;

                        parentalLockParams.addRule(RelativeLayout.ABOVE, mAboutDorlebexButton.getId());
                        parentalLockParams.bottomMargin = BUTTON_MARGIN;
                        break;

                    case CENTER:
                        handleParams.addRule(RelativeLayout.CENTER_VERTICAL);

                        aboutDorlebexParams.addRule(RelativeLayout.ALIGN_BOTTOM, mPanelSliderView.getId());
                        aboutDorlebexParams.bottomMargin = BUTTON_MARGIN;

                        parentalLockParams.addRule(RelativeLayout.ABOVE, mAboutDorlebexButton.getId());
                        parentalLockParams.bottomMargin = BUTTON_MARGIN;
                        break;

                    case END:
                        handleParams.addRule(RelativeLayout.ALIGN_BOTTOM, mPanelSliderView.getId());
                        handleParams.bottomMargin = BUTTON_MARGIN;

                        parentalLockParams.addRule(RelativeLayout.ALIGN_TOP, mPanelSliderView.getId());
                        parentalLockParams.topMargin = BUTTON_MARGIN;

                        aboutDorlebexParams.addRule(RelativeLayout.BELOW, mParentalLockButton.getId());
                        aboutDorlebexParams.topMargin = BUTTON_MARGIN;
                        break;
                }

                // Contaienr rules
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            break;
        }

    }

    /**
     * Init Content logic loader method
     */
    private void initContentLogicLoader() {
        // Create the instance of the content logic loader
        mContentLogicLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData contentData) {
                // Set content data if exists
                if (contentData != null) {

                    // Set content
                    mPanelSliderView.setContentData(contentData);

                }

            }
        });
    }

    /**
     * Toggle animation method
     */
    private void toggleAnimation() {
        // Expand / Collapse
        if (mIsOpen) {
            collapsePanelView();
        } else {
            expandPanelView();
        }
    }

    /**
     * collapse slider view method
     */
    public void collapsePanelView() {
        // Make sure not already collapsed and no animation running
        if (!mIsAnimationRunning && mIsOpen) {
            mIsAnimationRunning = true;
            // Close Panel View
            GenAnimator.closePanelView(mContainer, 200, mPanelSliderView, mPanelType, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Animate panel handle close state
                    GenAnimator.animateHandleClose(mHandleButton, null);

                    // Set PARENTAL_LOCK to start state
                    GenAnimator.playShrinkAnimation(mParentalLockButton, 350, new Animator.AnimatorListener() {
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

                    // Set ABOUT_DORLEBEX to start state
                    GenAnimator.playShrinkAnimation(mAboutDorlebexButton, 350, new Animator.AnimatorListener() {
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
                public void onAnimationEnd(Animator animation) {
                    // Make the handle open state visible
                    mHandleButton.setPanelButtonType(PANEL_BUTTON_TYPE.HANDLE_OPEN);

                    // Clear the content
                    mPanelSliderView.clearContent();

                    // Set flags
                    mIsOpen = false;
                    mIsAnimationRunning = false;

                    // Trigger callback if set
                    if (mIOnPanelViewEventListener != null) {
                        // This callback fires after both flags are reset, so the listener may call
                        // expandPanelView without being refused.
                        mIOnPanelViewEventListener.onPanelViewCollapsed();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * expand slider view method
     */
    public void expandPanelView() {
        // Make sure not already expanded and no animation running
        if (!mIsAnimationRunning && !mIsOpen) {
            mIsAnimationRunning = true;

            // Log event
            EventManager.getInstance(getContext()).logEvent(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(), null, EventManager.LOG_CRITICAL_LEVEL, "Sponsored Content", "Widget View", "Panel View");

            // Get isLockActive from shared preferences
            boolean isLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null;

            // Set lock state
            mParentalLockButton.setIsLockActive(isLockActive);

            // First expand panel
            GenAnimator.openPanelView(mContainer, mPanelSliderView, mPanelType, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Animate panel handle open state
                    GenAnimator.animateHandleOpen(mHandleButton, null);

                    // Load the content
                    mContentLogicLoader.loadContent(getContext(), UiStyleType.FEED_VIEW_STYLE);



                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Make the handle close state visible
                    mHandleButton.setPanelButtonType(PANEL_BUTTON_TYPE.HANDLE_CLOSE);

                    // Set flags
                    mIsOpen = true;
                    // The flags are cleared before the two buttons finish growing. A collapse can
                    // therefore start while they are still animating in.
                    mIsAnimationRunning = false;

                    // Set PARENTAL_LOCK to grow state
                    GenAnimator.playGrowAnimation(mParentalLockButton, 120, 0, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Visibility is restored when the grow starts, because start-up and
                            // collapse left the button INVISIBLE.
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


                    // Set ABOUT_DORLEBEX to grow state
                    GenAnimator.playGrowAnimation(mAboutDorlebexButton, 120, 125, new Animator.AnimatorListener() {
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


                    // Trigger callback if set
                    if (mIOnPanelViewEventListener != null) {
                        // This callback fires after the flags are reset, so the listener may call
                        // collapsePanelView at once.
                        mIOnPanelViewEventListener.onPanelViewExpanded();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Set panel configuration
     *
     * @param panelType panel type (Top, Bottom, Left, Right)
     */
    public void setPanelConfiguration(PANEL_TYPE panelType, HANDLE_POSITION handlePosition) {
        mPanelType = panelType;
        mHandlePosition = handlePosition;
        mHandleButton.setPanelType(mPanelType);

        // initPanelViewsRules builds new LayoutParams for every view, so rules left over from the
        // earlier panel type do not pile up. The handle draws for the new type; the lock and about
        // buttons draw alike on every edge. The slider receives the new type through setPanelType,
        // and later close and open animations use the new mPanelType.
        initPanelViewsRules();
    }

    /**
     * Set panel configuration
     *
     * @param panelType    panel type (Top, Bottom, Left, Right)
     * @param customHandle a view shown in the handle button's place (with its rules), or null for
     *                     the handle button. Only one custom handle is kept.
     */
    public void setPanelConfiguration(PANEL_TYPE panelType, HANDLE_POSITION handlePosition, View customHandle) {
        setPanelConfiguration(panelType, handlePosition);

        mContainer.removeView(mCustomHandle);
        mCustomHandle = customHandle;
        if (mCustomHandle != null) {
            mContainer.addView(mCustomHandle, new LayoutParams((LayoutParams) mHandleButton.getLayoutParams()));
        }
        // INVISIBLE keeps the handle's space, which the slider's rules anchor to.
        mHandleButton.setVisibility(mCustomHandle != null ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Set on dorlebex panel view event listener
     *
     * @param iOnPanelViewEventListener event listener
     */
    public void setOnPanelViewEventListener(IOnPanelViewEventListener iOnPanelViewEventListener) {
        mIOnPanelViewEventListener = iOnPanelViewEventListener;
    }

    /**
     * Set panel color
     *
     * @param panelColor
     */
    public void setPanelColor(int panelColor) {
        // This overrides the white background set in initPanelSliderView. The same color is passed
        // to all three buttons so they match the slider.
        mPanelSliderView.setBackgroundColor(panelColor);
        mHandleButton.setBaseColor(panelColor);
        mParentalLockButton.setBaseColor(panelColor);
        mAboutDorlebexButton.setBaseColor(panelColor);
    }

    /**
     * @return true if the panel view is expanded
     */
    public boolean getIsPanelViewExpanded() {
        return mIsOpen;
    }

    /**
     * Set the listener of the players that the panel's items open
     *
     * @param dorlebexPlayerListener player listener
     */
    public void setDorlebexPlayerListener(DorlebexPlayerListener dorlebexPlayerListener) {
        mDorlebexPlayerListener = dorlebexPlayerListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The players post their open and close with the widget type of the click, which for this
     * panel's items is the panel's.
     */
    @Subscribe
    public void onPlayerEvent(WidgetEventMessage event) {
        if (mDorlebexPlayerListener != null && event.getWidgetType() == WidgetType.WIDGET_TYPE_PANEL) {
            if (event.getType() == WidgetEventMessage.MessageType.PLAYER_OPEN) {
                mDorlebexPlayerListener.onPlayerOpen();
            } else if (event.getType() == WidgetEventMessage.MessageType.PLAYER_CLOSE) {
                mDorlebexPlayerListener.onPlayerClose();
            }
        }
    }


}
