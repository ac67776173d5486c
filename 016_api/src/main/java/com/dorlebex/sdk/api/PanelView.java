/*
 * Builds a sliding content panel entirely in code: a handle button, or a view the caller supplies,
 * toggles an animated container that holds a content slider and a bottom bar with a parental lock
 * button and an about button. The constructors run initView, which creates the view tree in a
 * fixed order. initPanelViewsRules then positions every piece according to the panel side and
 * handle position, and preparePanel plays an instant close once layout finishes. The flags mIsOpen
 * and mIsAnimationRunning gate expandPanelView and collapsePanelView. Each expand logs an event
 * and loads fresh content through ContentLogicLoader, and each collapse clears it. Two main-looper
 * handlers are used: one throttles clicks on promoted items, the other retries loading the handle
 * style while the app config is not yet available.
 */
package com.dorlebex.sdk.api;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.custom_drawables.DefaultPanelDrawable;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_BUTTON_TYPE;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelButton;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelSliderView;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelStyleableButtonView;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelViewListener;

/**
 *
 * PanelView
 *
 * View responsible for displaying the DORLEBEX Panel Component to the user.<br><br>
 *
 */
public class PanelView extends RelativeLayout {

    private final String TAG = PanelView.class.getSimpleName();
    private final static int DEFAULT_PANEL_BG_COLOR = Color.WHITE;
    /**
     * Maximum number of delayed retries in loadButtonStyleView when the app config is not loaded
     * yet. With the 1200 ms delay, that is at most 7 retries, spread over roughly 8.4 seconds
     * after the first attempt.
     */
    private final static int BUTTON_STYLE_RESOURCE_NOT_READY_REPEAT_COUNT = 7;
    /**
     * Thickness of the shadow strip in dp. It is converted to pixels with Utils.dpTOpx, both when
     * the strip is created and each time the layout rules are rebuilt.
     */
    private final static int DEFAULT_SHADOW_LINE_SIZE = 3;

    // panel UI elements
    private RelativeLayout mInnerContainer;
    /**
     * Scrollable content area. It receives ContentData from the loader on expand and is cleared on
     * collapse.
     */
    private PanelSliderView mPanelSliderView;
    /**
     * Built-in handle. Its click end calls toggleAnimation, and its open/closed look is driven
     * only while no custom handle is set.
     */
    private PanelStyleableButtonView mHandleButton;
    private PanelButton mParentalLockButton;
    private PanelButton mAboutDorlebexButton;
    /**
     * Holder for a caller-supplied handle view. It gets the same position rules as mHandleButton,
     * so a custom view appears where the built-in handle would be.
     */
    private RelativeLayout mCustomUserHandleButton;
    private TextView mPoweredByTextView;
    /**
     * Gradient strip along the open edge of the inner container. It is made visible when an expand
     * starts and hidden when a collapse ends.
     */
    private LinearLayout mShadowLine;

    // other layout elements
    private RelativeLayout mRootView;
    /**
     * Wrap-content container that GenAnimator moves to open or close the panel. It holds the inner
     * container, both handles and the shadow strip, so they all move together.
     */
    private RelativeLayout mContainer;
    /**
     * Bar under the slider, stretched between the about button and the lock button. It holds the
     * powered-by text.
     */
    private RelativeLayout mBottomBarContainer;

    /**
     * True while expanded. preparePanel sets it to true before the initial close animation and to
     * false when that animation finishes, so toggling during start-up is refused.
     */
    private boolean mIsOpen;
    /**
     * Guard that makes expandPanelView and collapsePanelView do nothing while an animation is in
     * progress. It is cleared only in the end callbacks of the animations.
     */
    private boolean mIsAnimationRunning;
    /**
     * Set while the parental lock dialog is open, so repeated taps on the lock button do not open
     * a second dialog.
     */
    private boolean mIsClicksBlocked;
    /**
     * Gate for promoted items. After one promoted click, further promoted clicks are ignored until
     * the 3 second runnable or a window visibility change sets it back to true.
     */
    private boolean mAllowClickHandle = true;
    /**
     * When true, the handle animations, handle state changes, handle coloring and style loading
     * all skip mHandleButton.
     */
    private boolean mIsCustomHandleSet = false;
    /**
     * Panel color. While it still equals white, applyPanelMainBgColor tries to replace it with the
     * color from the app config.
     */
    private int mPanelBgColor = DEFAULT_PANEL_BG_COLOR;

    private PANEL_TYPE mPanelType;
    /**
     * Default START is set in initPanelTypeAndHandlePosition. Only setPanelConfiguration changes
     * it.
     */
    private HANDLE_POSITION mHandlePosition;

    /**
     * Optional listener. It is null-checked before each expanded or collapsed callback.
     */
    private IOnPanelViewEventListener mIOnPanelViewEventListener;

    /**
     * Created once in initContentLogicLoader. loadContent is called at the start of every expand
     * animation.
     */
    private ContentLogicLoader mContentLogicLoader;

    // regular handler
    private Utils.StaticHandler mStaticHandler;

    // ui handler
    private Utils.StaticHandler mUiLoaderStaticHandler;
    /**
     * Number of style-load retries already scheduled. It is incremented inside each retry runnable
     * and compared against BUTTON_STYLE_RESOURCE_NOT_READY_REPEAT_COUNT.
     */
    private int mNotReadyRepeatCount = 0;


    /**
     * All three constructors go through initView, so code construction and XML inflation build the
     * same view tree.
     */
    public PanelView(Context context) {
        super(context);
        initView();
    }

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * initView
     *
     * initView function, responsible to init PanelView UI
     *
     */
    private void initView() {

        // Must run first. The handle button, the shadow gradient and the default handle drawables
        // all read mPanelType while they are being created.
        this.initPanelTypeAndHandlePosition();

        // Order matters here: the root must exist before the container is added to it, and the
        // containers must exist before the other pieces are added to them.
        this.initRootView();
        this.initContainer();
        this.initShadowLineView();
        this.initHandleButton();
        this.initPanelSliderView();
        this.initBottomTitleBar();
        this.initParentalLockButton();
        this.initAboutKidozkButton();
        // Runs only after every view exists, because it reads their generated ids and replaces all
        // their layout params.
        this.initPanelViewsRules();
        this.initContentLogicLoader();
        // Runs last, so the initial close animation works on a fully built and positioned tree.
        this.preparePanel();

    }

    /**
     * initRootView
     *
     * initRootView function, responsible to init the root view of the PanelView UI
     * All UI elements under this root view.
     *
     */
    private void initRootView() {

        // create the panel view root view
        mRootView = new RelativeLayout(getContext());
        // Transparent, so only the panel pieces are visible and the rest of the area shows what is
        // behind it.
        mRootView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams rLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The root fills this view. The container is then placed inside it by the ALIGN_PARENT
        // rules set in initPanelViewsRules.
        this.addView(mRootView, rLp);

    }

    /**
     * initContainer
     *
     * initContainer function, responsible to init the container view of the PanelView UI
     * All UI other elements under this container view.
     *
     */
    private void initContainer() {

        // init container
        mContainer = new RelativeLayout(getContext());
        mContainer.setBackgroundColor(Color.TRANSPARENT);
        // Ids are required because the RelativeLayout rules refer to siblings by id.
        mContainer.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRootView.addView(mContainer, rlp);

        // init inner container
        mInnerContainer = new RelativeLayout(getContext());
        mInnerContainer.setId(Utils.generateViewId());
        // Starts white. setPanelColor later repaints it with the configured or caller-chosen
        // color.
        mInnerContainer.setBackgroundColor(DEFAULT_PANEL_BG_COLOR);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mContainer.addView(mInnerContainer, rlp);

    }

    /**
     * initHandleButton
     *
     * initHandleButton function, responsible to init the handle button component
     *
     */
    private void initHandleButton() {

        // create handle button
        mHandleButton = new PanelStyleableButtonView(getContext(), mPanelType, new PanelStyleableButtonView.PanelButtonListener() {
            @Override
            public void onClickStarted() {
            }

            @Override
            public void onClickEnd() {
                // Both expand and collapse check the animation flag again, so a tap during an
                // animation has no effect.
                toggleAnimation();
            }
        });
        mHandleButton.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These params are temporary. initPanelViewsRules replaces them with rules for the chosen
        // side.
        mContainer.addView(mHandleButton, rlp);

        // create custom user handle container
        mCustomUserHandleButton = new RelativeLayout(getContext());
        mCustomUserHandleButton.setId(Utils.generateViewId());
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mContainer.addView(mCustomUserHandleButton, rlp);
        // Hidden until setPanelConfiguration supplies a custom view.
        mCustomUserHandleButton.setVisibility(View.INVISIBLE);

        // load button style resource
        this.loadButtonStyleView();

    }

    /**
     * initBottomTitleBar
     *
     * initBottomTitleBar function, responsible to init bottom bar component
     *
     */
    private void initBottomTitleBar() {

        // bottom title bar container
        mBottomBarContainer = new RelativeLayout(getContext());
        // mPanelBgColor is still the white default at this point. applyPanelMainBgColor repaints
        // the bar at the end of preparePanel.
        mBottomBarContainer.setBackgroundColor(mPanelBgColor);
        mBottomBarContainer.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mInnerContainer.addView(mBottomBarContainer, rlp);

        mPoweredByTextView = new TextView(getContext());
        mPoweredByTextView.setText("Powered By DORLEBEX");
        mPoweredByTextView.setTextColor(Color.BLACK);
        mPoweredByTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12); // 12sp
        mPoweredByTextView.setLines(1);
        // The bar is constrained between the about and lock buttons. If the text does not fit, it
        // stays on one line and is cut with an ellipsis.
        mPoweredByTextView.setEllipsize(TextUtils.TruncateAt.END);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The text gets 4 dp margins on the sides and 5 dp above and below. The vertical margins
        // set the bar's height, since the bar wraps its content.
        rlp.setMargins(Utils.dpTOpx(getContext(), 4), Utils.dpTOpx(getContext(), 5), Utils.dpTOpx(getContext(), 4), Utils.dpTOpx(getContext(), 5));
        mBottomBarContainer.addView(mPoweredByTextView, rlp);

    }


    /**
     * initParentalLockButton
     *
     * initParentalLockButton function, responsible to init parental lock button component
     *
     */
    private void initParentalLockButton() {

        // The bottom-bar buttons always use the BOTTOM type, whatever side the panel is on.
        // setPanelConfiguration sets BOTTOM again for the same reason.
        mParentalLockButton = new PanelButton(getContext(), PANEL_TYPE.BOTTOM, PANEL_BUTTON_TYPE.PARENTAL_LOCK, new PanelButton.PanelButtonListener() {
            @Override
            public void onClickStarted() {
            }

            @Override
            public void onClickEnd() {
                // The flag is set before the dialog is created. It is cleared either on dismiss or
                // right away when the dialog may not be shown.
                if (!mIsClicksBlocked) {
                    mIsClicksBlocked = true;
                    if (ParentalLockDialog.getIsCanShowDialog(getContext())) {
                        // Passes the screen center. For example, a 1080 by 1920 screen gives {540,
                        // 960}.
                        int[] popLocation = new int[]{
                                (int) (ScreenUtils.getScreenSize(getContext(), true) * 0.50f), // width
                                (int) (ScreenUtils.getScreenSize(getContext(), false) * 0.50f) // height
                        };
                        ParentalLockDialog parentalLockDialog = new ParentalLockDialog(getContext(), false, popLocation);
                        parentalLockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The lock counts as active whenever any value is stored under
                                // that key. The stored value itself is not examined.
                                boolean isLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null;
                                mParentalLockButton.setIsLockActive(isLockActive);
                                // Taps are accepted again only after the dialog closes, so at most
                                // one lock dialog is open at a time.
                                mIsClicksBlocked = false;
                            }
                        });
                        parentalLockDialog.setParentLockDialogListener(new ParentalLockDialog.ParentLockDialogListener() {
                            @Override
                            public void onPasswordEntered(boolean isPasswordCorrect) {
                                // Updates the lock icon as soon as a password is entered, whether
                                // or not it was correct, without waiting for the dismiss.
                                boolean isLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null;
                                mParentalLockButton.setIsLockActive(isLockActive);
                            }
                        });
                        parentalLockDialog.show();
                    } else {
                        // Without this reset, the lock button would ignore every later tap when
                        // the dialog is not allowed to show.
                        mIsClicksBlocked = false;
                    }
                }
            }
        });
        mParentalLockButton.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams rLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Left rounded corner. The about button gets the right one, which mirrors their placement
        // at the two ends of the bar.
        mParentalLockButton.setRoundedCornerDirection(PanelButton.RoundedCornerDirection.LEFT);
        mInnerContainer.addView(mParentalLockButton, rLp);

        // check parent lock state based on active password
        boolean isLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null;
        // Initial icon state comes from the stored preference. expandPanelView reads it again on
        // every expand.
        mParentalLockButton.setIsLockActive(isLockActive);

    }

    /**
     * initAboutKidozkButton
     *
     * initAboutKidozkButton function, responsible to init about dorlebex button component
     *
     */
    private void initAboutKidozkButton() {

        mAboutDorlebexButton = new PanelButton(getContext(), PANEL_TYPE.BOTTOM, PANEL_BUTTON_TYPE.ABOUT_DORLEBEX, new PanelButton.PanelButtonListener() {
            @Override
            public void onClickStarted() {
            }

            @Override
            public void onClickEnd() {
                // Centers the about dialog the same way as the lock dialog. This button uses no
                // click blocking, so each tap creates a new dialog.
                int[] popLocation = new int[]{
                        (int) (ScreenUtils.getScreenSize(getContext(), true) * 0.50f), // width
                        (int) (ScreenUtils.getScreenSize(getContext(), false) * 0.50f) // height
                };
                AboutDorlebexDialog aboutDorlebexDialog = new AboutDorlebexDialog(getContext(), popLocation);
                aboutDorlebexDialog.openDialog();

            }
        });
        mAboutDorlebexButton.setId(Utils.generateViewId());
        mAboutDorlebexButton.setRoundedCornerDirection(PanelButton.RoundedCornerDirection.RIGHT);
        RelativeLayout.LayoutParams rLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mInnerContainer.addView(mAboutDorlebexButton, rLp);

    }

    /**
     * initShadowLineView
     *
     * initShadowLineView function, responsible to init handle shadow line when panel is opened
     *
     */
    private void initShadowLineView() {

        mShadowLine = new LinearLayout(getContext());
        // These params are replaced in initPanelViewsRules, which also switches the strip to a
        // vertical shape for side panels.
        RelativeLayout.LayoutParams rLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpTOpx(getContext(), DEFAULT_SHADOW_LINE_SIZE));
        mContainer.addView(mShadowLine, rLp);
        mShadowLine.setAlpha(0.17f); // set 17% opacity
        // Kept invisible while the panel is closed. Expand shows it at the start of the open
        // animation.
        mShadowLine.setVisibility(View.INVISIBLE);

    }

    /**
     * createShadowLineBg
     *
     * createShadowLineBg function, responsible to create new shadow line drawable
     *
     */
    private void createShadowLineBg() {

        // Each gradient starts dark at the edge that touches the inner container and fades out.
        // For example, TOP puts the strip below the content and uses TOP_BOTTOM, so the dark end
        // sits against the content.
        GradientDrawable background = null;
        int[] colors = new int[]{Color.parseColor("#dd000000"), Color.TRANSPARENT};
        if (mPanelType == PANEL_TYPE.TOP) {
            background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        } else if (mPanelType == PANEL_TYPE.LEFT) {
            background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        } else if (mPanelType == PANEL_TYPE.RIGHT) {
            background = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        } else if (mPanelType == PANEL_TYPE.BOTTOM) {
            background = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        }
        // View.setBackground exists only from API 16. Older devices fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            mShadowLine.setBackground(background);
        } else {
            mShadowLine.setBackgroundDrawable(background);
        }

    }

    /**
     * initPanelSliderView
     *
     * initPanelSliderView function, responsible to init the panel slider component
     *
     */
    private void initPanelSliderView() {

        mPanelSliderView = new PanelSliderView(getContext());
        mPanelSliderView.setId(Utils.generateViewId());
        // Still the white default here. applyPanelMainBgColor recolors it later.
        mPanelSliderView.setBackgroundColor(mPanelBgColor);
        RelativeLayout.LayoutParams rLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mInnerContainer.addView(mPanelSliderView, rLp);

        PanelViewListener mPanelViewListener = new PanelViewListener() {
            @Override
            public void onItemClick(ContentItem contentItem, int position) {

                // promoted content: handle the click and block further promoted clicks for a while
                if (contentItem.isPromoted() && mAllowClickHandle) {
                    // Differs from the regular-content call only in the last argument, which is
                    // true for promoted items.
                    ContentExecutionHandler.handleContentItemClick(getContext(), contentItem, WidgetType.WIDGET_TYPE_PANEL, position, true, true);
                    mAllowClickHandle = false;
                    // Passing a null token removes every pending runnable. A new promoted click
                    // therefore restarts the 3 second window instead of stacking timers.
                    getMyHandlerInstance().removeCallbacksAndMessages(null);
                    // After 3000 ms, promoted clicks are allowed again and the event manager's
                    // temporarily stored events are cleared.
                    getMyHandlerInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception from the reset is swallowed, so the delayed runnable
                            // cannot crash the main thread.
                            try {
                                mAllowClickHandle = true;
                                EventManager.getInstance(getContext()).clearAllTempStoredEvents();
                            } catch (Exception e) {
                            }
                        }
                    }, 3000);
                }
                // run regular content
                else if (!contentItem.isPromoted()) {
                    // Regular items are never throttled. Every click runs.
                    ContentExecutionHandler.handleContentItemClick(getContext(), contentItem, WidgetType.WIDGET_TYPE_PANEL, position, true, false);
                }
            }
        };
        mPanelSliderView.setPanelViewListener(mPanelViewListener);

    }

    /**
     * preparePanel
     *
     * preparePanel function, responsible to prepare the panel to its initial state.
     *
     */
    private void preparePanel() {

        // Starts in the state "open and animating", so calls to expand or collapse made before the
        // initial close finishes are ignored by their guards.
        this.mIsOpen = true;
        this.mIsAnimationRunning = true;

        // The initial close waits until the utility reports that layout of the root has finished,
        // instead of running inside the constructor.
        Utils.setOnGlobalLayoutFinishListener(mRootView, new Utils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                // A zero duration shrinks the handle instantly. It is grown back only after the
                // panel has closed.
                GenAnimator.playShrinkAnimation(mHandleButton, 0, null); // initial shrink

                // A zero duration hides the panel immediately, so it is never seen open on first
                // display.
                GenAnimator.closePanelView(mContainer, 0, mInnerContainer, mPanelType, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        GenAnimator.animateHandleClose(mHandleButton, null);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        mHandleButton.setPanelButtonState(PanelStyleableButtonView.PANEL_BUTTON_STATE.CLOSED);
                        // Brings the handle back in after the close. Only when this grow animation
                        // ends does the panel accept toggles.
                        GenAnimator.playGrowAnimation(mHandleButton, 350, 500, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Clearing both flags here is what first enables expandPanelView
                                // and the handle taps.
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
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });


            }
        });

        // Runs at once, before the deferred close, so the first visible frame already uses the
        // configured color if it is available.
        this.applyPanelMainBgColor();

    }

    /**
     * initPanelTypeAndHandlePosition
     *
     * initPanelTypeAndHandlePosition function, responsible to init the default values for
     * panel type and handle position.
     *
     */
    private void initPanelTypeAndHandlePosition() {

        // Defaults used when gravity gives no match or when the API level is below 16.
        this.mPanelType = PANEL_TYPE.BOTTOM;
        this.mHandlePosition = HANDLE_POSITION.START;

        // RelativeLayout.getGravity exists only from API 16. Older devices always get a bottom
        // panel.
        if (Build.VERSION.SDK_INT >= 16) {
            int gravity = this.getGravity();
            // An exact match is required. Combined gravities such as LEFT|CENTER_VERTICAL match no
            // case and keep BOTTOM. The handle position is never taken from XML.
            switch (gravity) {
                case Gravity.LEFT:
                    mPanelType = PANEL_TYPE.LEFT;
                    break;
                case Gravity.RIGHT:
                    mPanelType = PANEL_TYPE.RIGHT;
                    break;
                case Gravity.TOP:
                    mPanelType = PANEL_TYPE.TOP;
                    break;
                case Gravity.BOTTOM:
                    mPanelType = PANEL_TYPE.BOTTOM;
                    break;
                default:
                    // keep as is (BOTTOM)
                    break;
            }
        }

    }

    /**
     * initPanelViewsRules
     *
     * initPanelViewsRules function, responsible to create layout rules based on @panelType and @handlePosition
     *
     */
    private void initPanelViewsRules() {

        // The gradient is rebuilt on every call because its direction depends on mPanelType, which
        // setPanelConfiguration may have changed.
        this.createShadowLineBg();

        // prepare parent view as wrap content
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.mContainer.setLayoutParams(containerParams);

        // prepare inner parent view as MATCH_PARENT width
        RelativeLayout.LayoutParams innerContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.mInnerContainer.setLayoutParams(innerContainerParams);

        // prepare panel slider view as WRAP_CONTENT
        RelativeLayout.LayoutParams panelSliderViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.mPanelSliderView.setLayoutParams(panelSliderViewParams);

        // prepare bottom bar as MATCH_PARENT width
        RelativeLayout.LayoutParams bottomTileBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.mBottomBarContainer.setLayoutParams(bottomTileBarParams);

        // prepare handle button as WRAP_CONTENT
        RelativeLayout.LayoutParams handleButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.mHandleButton.setLayoutParams(handleButtonParams);

        // prepare custom user handle button as WRAP_CONTENT
        RelativeLayout.LayoutParams customUserHandleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.mCustomUserHandleButton.setLayoutParams(customUserHandleLayoutParams);

        // prepare shadow line view as MATCH_PARENT
        RelativeLayout.LayoutParams shadowLineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpTOpx(getContext(), DEFAULT_SHADOW_LINE_SIZE));
        this.mShadowLine.setLayoutParams(shadowLineParams);

        // parental lock button params as WRAP_CONTENT
        RelativeLayout.LayoutParams parentalLockParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.mParentalLockButton.setLayoutParams(parentalLockParams);

        // about dorlebex button params as WRAP_CONTENT
        RelativeLayout.LayoutParams aboutDorlebexButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.mAboutDorlebexButton.setLayoutParams(aboutDorlebexButtonParams);

        // 6 dp inset from the panel edge, used for the handle only in the START and END positions.
        int DEFAULT_MARGIN_SIZE = Utils.dpTOpx(getContext(), 6);

        switch (mPanelType) {

            // panel located on top side of the screen
            case TOP: {

                mPanelSliderView.setPanelType(PANEL_TYPE.TOP);

                // TOP: the content is pinned to the top and the handle, custom handle and shadow
                // hang below it.
                innerContainerParams.addRule(ALIGN_PARENT_TOP);
                innerContainerParams.width = LayoutParams.MATCH_PARENT;
                innerContainerParams.height = LayoutParams.WRAP_CONTENT;

                // The bar sits below the slider and is stretched between the about button on its
                // left and the lock button on its right.
                bottomTileBarParams.addRule(BELOW, mPanelSliderView.getId());
                aboutDorlebexButtonParams.addRule(ALIGN_BOTTOM, mBottomBarContainer.getId());
                parentalLockParams.addRule(ALIGN_BOTTOM, mBottomBarContainer.getId());
                // Pins the lock button to the right. RelativeLayout treats any non-zero value of
                // an ALIGN_PARENT rule as set.
                parentalLockParams.addRule(ALIGN_PARENT_RIGHT, mBottomBarContainer.getId());
                bottomTileBarParams.addRule(RIGHT_OF, mAboutDorlebexButton.getId());
                bottomTileBarParams.addRule(LEFT_OF, mParentalLockButton.getId());

                handleButtonParams.addRule(BELOW, mInnerContainer.getId());
                customUserHandleLayoutParams.addRule(BELOW, mInnerContainer.getId());
                shadowLineParams.addRule(BELOW, mInnerContainer.getId());
                shadowLineParams.width = LayoutParams.MATCH_PARENT;
                shadowLineParams.height = Utils.dpTOpx(getContext(), DEFAULT_SHADOW_LINE_SIZE);

                // The powered-by text is shown only for horizontal panels. LEFT and RIGHT hide it.
                mPoweredByTextView.setVisibility(VISIBLE);

                // check handle position
                switch (mHandlePosition) {

                    case START: {
                        handleButtonParams.addRule(ALIGN_PARENT_LEFT);
                        customUserHandleLayoutParams.addRule(ALIGN_PARENT_LEFT);
                        // Only the built-in handle gets the margin. A custom handle sits flush
                        // against the edge.
                        handleButtonParams.leftMargin = DEFAULT_MARGIN_SIZE;
                        break;
                    }

                    case CENTER: {
                        // Centered along the panel width, without a margin.
                        handleButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        customUserHandleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    }

                    case END: {
                        // The right edges line up with the content area, with the margin pulling
                        // the built-in handle inward.
                        handleButtonParams.addRule(ALIGN_RIGHT, mInnerContainer.getId());
                        customUserHandleLayoutParams.addRule(ALIGN_RIGHT, mInnerContainer.getId());
                        handleButtonParams.rightMargin = DEFAULT_MARGIN_SIZE;
                        break;
                    }
                }

                // The whole container moves to the top of the root view.
                containerParams.addRule(ALIGN_PARENT_TOP);
                break;
            }

            // panel located on left side of the screen
            case LEFT: {

                mPanelSliderView.setPanelType(PANEL_TYPE.LEFT);

                // LEFT: the content runs the full height on the left, and the handle and shadow
                // sit to its right.
                innerContainerParams.addRule(ALIGN_PARENT_LEFT);
                innerContainerParams.width = LayoutParams.WRAP_CONTENT;
                innerContainerParams.height = LayoutParams.MATCH_PARENT;

                handleButtonParams.addRule(RIGHT_OF, mInnerContainer.getId());
                customUserHandleLayoutParams.addRule(RIGHT_OF, mInnerContainer.getId());

                // Both bottom buttons drop to the bottom of the content. The lock button's right
                // edge lines up with the slider.
                aboutDorlebexButtonParams.addRule(ALIGN_PARENT_BOTTOM);
                parentalLockParams.addRule(ALIGN_PARENT_BOTTOM);
                parentalLockParams.addRule(ALIGN_RIGHT, mPanelSliderView.getId());

                // Wrap content here, because the vertical panel's width is set by the slider
                // rather than by the screen.
                bottomTileBarParams.width = LayoutParams.WRAP_CONTENT;
                bottomTileBarParams.height = LayoutParams.WRAP_CONTENT;
                bottomTileBarParams.addRule(ALIGN_PARENT_BOTTOM);
                bottomTileBarParams.addRule(RIGHT_OF, mAboutDorlebexButton.getId());
                bottomTileBarParams.addRule(LEFT_OF, mParentalLockButton.getId());

                // The slider stacks above the bar, so the bar stays at the bottom of the side
                // panel.
                panelSliderViewParams.addRule(ABOVE, mBottomBarContainer.getId());
                shadowLineParams.addRule(RIGHT_OF, mInnerContainer.getId());
                // For side panels, the strip turns vertical: 3 dp wide and full height.
                shadowLineParams.width = Utils.dpTOpx(getContext(), DEFAULT_SHADOW_LINE_SIZE);
                shadowLineParams.height = LayoutParams.MATCH_PARENT;

                mPoweredByTextView.setVisibility(INVISIBLE);

                // check handle position
                switch (mHandlePosition) {

                    case START: {
                        // START means the top for side panels. END aligns the bottoms with the
                        // content instead.
                        handleButtonParams.addRule(ALIGN_PARENT_TOP);
                        customUserHandleLayoutParams.addRule(ALIGN_PARENT_TOP);
                        handleButtonParams.topMargin = DEFAULT_MARGIN_SIZE;
                        break;
                    }

                    case CENTER: {
                        handleButtonParams.addRule(CENTER_VERTICAL);
                        customUserHandleLayoutParams.addRule(CENTER_VERTICAL);
                        break;
                    }

                    case END: {
                        handleButtonParams.addRule(ALIGN_BOTTOM, mInnerContainer.getId());
                        customUserHandleLayoutParams.addRule(ALIGN_BOTTOM, mInnerContainer.getId());
                        handleButtonParams.bottomMargin = DEFAULT_MARGIN_SIZE;
                        break;
                    }

                }

                // The whole container sits on the left edge of the root view.
                containerParams.addRule(ALIGN_PARENT_LEFT);
                break;
            }

            // panel located on right side of the screen
            case RIGHT: {

                // RIGHT mirrors LEFT. The handle and shadow move to the left of the content, and
                // the container is pinned to the right edge.
                mPanelSliderView.setPanelType(PANEL_TYPE.RIGHT);

                innerContainerParams.addRule(ALIGN_PARENT_RIGHT);
                innerContainerParams.width = LayoutParams.WRAP_CONTENT;
                innerContainerParams.height = LayoutParams.MATCH_PARENT;

                aboutDorlebexButtonParams.addRule(ALIGN_PARENT_BOTTOM);
                parentalLockParams.addRule(ALIGN_PARENT_BOTTOM);
                // Same bottom-button placement as LEFT. The lock button lines up with the slider's
                // right edge.
                parentalLockParams.addRule(ALIGN_RIGHT, mPanelSliderView.getId());

                bottomTileBarParams.width = LayoutParams.WRAP_CONTENT;
                bottomTileBarParams.height = LayoutParams.WRAP_CONTENT;
                bottomTileBarParams.addRule(ALIGN_PARENT_BOTTOM);
                bottomTileBarParams.addRule(RIGHT_OF, mAboutDorlebexButton.getId());
                bottomTileBarParams.addRule(LEFT_OF, mParentalLockButton.getId());

                panelSliderViewParams.addRule(ABOVE, mBottomBarContainer.getId());
                shadowLineParams.addRule(LEFT_OF, mInnerContainer.getId());
                shadowLineParams.width = Utils.dpTOpx(getContext(), DEFAULT_SHADOW_LINE_SIZE);
                shadowLineParams.height = LayoutParams.MATCH_PARENT;

                handleButtonParams.addRule(LEFT_OF, mInnerContainer.getId());
                customUserHandleLayoutParams.addRule(LEFT_OF, mInnerContainer.getId());

                mPoweredByTextView.setVisibility(INVISIBLE);

                // check handle position
                switch (mHandlePosition) {

                    case START: {
                        handleButtonParams.addRule(ALIGN_PARENT_TOP);
                        customUserHandleLayoutParams.addRule(ALIGN_PARENT_TOP);
                        handleButtonParams.topMargin = DEFAULT_MARGIN_SIZE;
                        break;
                    }

                    case CENTER: {
                        handleButtonParams.addRule(CENTER_VERTICAL);
                        customUserHandleLayoutParams.addRule(CENTER_VERTICAL);
                        break;
                    }

                    case END: {
                        handleButtonParams.addRule(ALIGN_BOTTOM, mInnerContainer.getId());
                        customUserHandleLayoutParams.addRule(ALIGN_BOTTOM, mInnerContainer.getId());
                        handleButtonParams.bottomMargin = DEFAULT_MARGIN_SIZE;
                        break;
                    }

                }

                containerParams.addRule(ALIGN_PARENT_RIGHT);
                break;
            }

            // panel located on bottom side of the screen
            case BOTTOM: {

                mPanelSliderView.setPanelType(PANEL_TYPE.BOTTOM);

                // BOTTOM: the content sits below the handle. The handle keeps no vertical rule, so
                // it stays at the top of the container, above the panel body.
                innerContainerParams.addRule(BELOW, mHandleButton.getId());
                innerContainerParams.width = LayoutParams.MATCH_PARENT;
                innerContainerParams.height = LayoutParams.WRAP_CONTENT;

                // The custom handle's bottom edge lines up with the built-in handle's bottom edge,
                // so it rests on the content's top edge even if it is a different height.
                customUserHandleLayoutParams.addRule(ALIGN_BOTTOM, mHandleButton.getId());

                // The shadow sits directly above the content, on the edge that faces the screen.
                shadowLineParams.addRule(ABOVE, mInnerContainer.getId());
                shadowLineParams.width = LayoutParams.MATCH_PARENT;
                shadowLineParams.height = Utils.dpTOpx(getContext(), DEFAULT_SHADOW_LINE_SIZE);

                bottomTileBarParams.addRule(BELOW, mPanelSliderView.getId());
                bottomTileBarParams.addRule(RIGHT_OF, mAboutDorlebexButton.getId());
                bottomTileBarParams.addRule(LEFT_OF, mParentalLockButton.getId());
                aboutDorlebexButtonParams.addRule(ALIGN_BOTTOM, mBottomBarContainer.getId());
                parentalLockParams.addRule(ALIGN_BOTTOM, mBottomBarContainer.getId());
                // Pins the lock button to the right end of the bar's row.
                parentalLockParams.addRule(ALIGN_PARENT_RIGHT);

                mPoweredByTextView.setVisibility(VISIBLE);

                // check handle position
                switch (mHandlePosition) {

                    case START: {
                        handleButtonParams.addRule(ALIGN_PARENT_LEFT);
                        customUserHandleLayoutParams.addRule(ALIGN_PARENT_LEFT);
                        handleButtonParams.leftMargin = DEFAULT_MARGIN_SIZE;
                        break;
                    }

                    case CENTER: {
                        // Centers both handles horizontally across the container.
                        handleButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        customUserHandleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    }

                    case END: {
                        handleButtonParams.addRule(ALIGN_RIGHT, mInnerContainer.getId());
                        customUserHandleLayoutParams.addRule(ALIGN_RIGHT, mInnerContainer.getId());
                        handleButtonParams.rightMargin = DEFAULT_MARGIN_SIZE;
                        break;
                    }
                }

                // The whole container moves to the bottom of the root view.
                containerParams.addRule(ALIGN_PARENT_BOTTOM);
                break;
            }
        }
    }

    /**
     * initContentLogicLoader
     *
     * initContentLogicLoader function, responsible to init content logic loader
     *
     */
    private void initContentLogicLoader() {

        // Hides the spinner even when the data is null. Null data leaves the slider as it was,
        // which after a collapse is empty.
        this.mContentLogicLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData contentData) {
                mPanelSliderView.showLoadingProgressView(false);
                if (contentData != null) {
                    mPanelSliderView.setContentData(contentData);
                }
            }
        });
    }


    /**
     * toggleAnimation
     *
     * toggleAnimation function, responsible to toggle the state of the panel.
     */
    private void toggleAnimation() {

        // Chooses the direction from mIsOpen alone. The called methods apply the animation guard
        // themselves.
        if (this.mIsOpen) {
            this.collapsePanelView();
        } else {
            // Re-reads the color before each expand, so a config that arrives after construction
            // still takes effect.
            this.applyPanelMainBgColor();
            this.expandPanelView();
        }
    }


    /**
     * collapsePanelView
     *
     * collapsePanelView function, responsible to collapse the panel view if needed.
     */
    public void collapsePanelView() {

        // Public, so callers may collapse directly. It does nothing when already closed or while
        // an animation is running.
        if (!this.mIsAnimationRunning && this.mIsOpen) {
            this.mIsAnimationRunning = true;
            // A 200 ms close, compared with the zero-duration close used at start-up.
            GenAnimator.closePanelView(mContainer, 200, mInnerContainer, mPanelType, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // A custom handle is left alone. Only the built-in handle animates and changes
                    // state.
                    if (!mIsCustomHandleSet) {
                        GenAnimator.animateHandleClose(mHandleButton, null);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The shadow is hidden only after the slide-out, so it moves along with the
                    // panel.
                    mShadowLine.setVisibility(View.INVISIBLE);
                    if (!mIsCustomHandleSet) {
                        mHandleButton.setPanelButtonState(PanelStyleableButtonView.PANEL_BUTTON_STATE.CLOSED);
                    }
                    // Clearing the content means every expand starts empty and shows the loading
                    // view until the new data arrives.
                    mPanelSliderView.clearContent();
                    mIsOpen = false;
                    mIsAnimationRunning = false;
                    // The listener runs after the flags are reset. From inside the callback,
                    // getIsPanelViewExpanded returns false and expandPanelView is accepted.
                    if (mIOnPanelViewEventListener != null) {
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
     * expandPanelView
     *
     * expandPanelView function, responsible to expand the panel view if needed.
     */
    public void expandPanelView() {

        // Public counterpart of collapsePanelView. It is ignored while open or animating.
        if (!this.mIsAnimationRunning && !this.mIsOpen) {
            this.mIsAnimationRunning = true;

            // log panel view event
            EventManager.getInstance(getContext()).logEvent(getContext(), WidgetType.WIDGET_TYPE_PANEL, EventManager.LOG_CRITICAL_LEVEL, "Sponsored Content", "Widget View", "Panel View", false);
            // check parent lock state based on active password
            boolean isLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null;
            // Re-read on every expand, so a lock set or cleared elsewhere shows correctly.
            mParentalLockButton.setIsLockActive(isLockActive);

            GenAnimator.openPanelView(this.mContainer, mPanelSliderView, this.mPanelType, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Shown at the start so the strip travels with the opening panel.
                    mShadowLine.setVisibility(View.VISIBLE);
                    if (!mIsCustomHandleSet) {
                        GenAnimator.animateHandleOpen(mHandleButton, null);
                    }
                    // Loading starts together with the animation. The data can arrive before or
                    // after the animation ends, and onDataReady hides the spinner either way.
                    mPanelSliderView.showLoadingProgressView(true);
                    mContentLogicLoader.loadContent(getContext(), WidgetType.WIDGET_TYPE_PANEL);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mIsCustomHandleSet) {
                        mHandleButton.setPanelButtonState(PanelStyleableButtonView.PANEL_BUTTON_STATE.OPENED);
                    }
                    // Set only at the end of the animation. getIsPanelViewExpanded returns false
                    // while the panel is still opening.
                    mIsOpen = true;
                    mIsAnimationRunning = false;
                    if (mIOnPanelViewEventListener != null) {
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
     * setPanelConfiguration
     *
     * @param panelType:     which panel type to apply:
     *                       <p>
     *                       1. TOP - Panel located on the top screen side.
     *                       2. BOTTOM - Panel located on the bottom screen side.
     *                       3. LEFT - Panel located on the left screen side.
     *                       4. RIGHT - Panel located on the right screen side.
     *                       <p>
     * @param handlePosition - define which side to display handle button
     *                       <p>
     *                       1. START - Display button on the start zone
     *                       2. CENTER - Display button on the center zone
     *                       3. END - Display button on the end zone.
     *                       <p>
     *                       This function configure the panelType that will be used.
     */
    public void setPanelConfiguration(PANEL_TYPE panelType, HANDLE_POSITION handlePosition) {
        // A null custom handle selects the built-in handle.
        this.setPanelConfiguration(panelType, handlePosition, null);
    }

    /**
     * setPanelConfiguration
     *
     * @param panelType:     which panel type to apply:
     *                       <p>
     *                       1. TOP - Panel located on the top screen side.
     *                       2. BOTTOM - Panel located on the bottom screen side.
     *                       3. LEFT - Panel located on the left screen side.
     *                       4. RIGHT - Panel located on the right screen side.
     *                       <p>
     * @param handlePosition - define which side to display handle button
     *                       <p>
     *                       1. START - Display button on the start zone
     *                       2. CENTER - Display button on the center zone
     *                       3. END - Display button on the end zone.
     *                       <p>
     * @param customHandle   - set custom handle button view
     *                       This function configure the panelType that will be used.
     */
    public void setPanelConfiguration(PANEL_TYPE panelType, HANDLE_POSITION handlePosition, View customHandle) {

        // Neither argument may be null: the switch statements in initPanelViewsRules would throw a
        // NullPointerException.
        this.mPanelType = panelType;
        this.mHandlePosition = handlePosition;

        // The handle follows the new side. The bottom-bar buttons stay BOTTOM because they always
        // sit in a horizontal bar.
        this.mHandleButton.setPanelType(this.mPanelType);
        this.mParentalLockButton.setPanelType(PANEL_TYPE.BOTTOM);
        this.mAboutDorlebexButton.setPanelType(PANEL_TYPE.BOTTOM);

        if (customHandle != null) { // custom handle set

            // prepare layout params
            LayoutParams relLayParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            // Made visible here because the holder starts INVISIBLE and the else branch sets it to
            // GONE.
            this.mCustomUserHandleButton.setVisibility(VISIBLE);
            // Only one custom view is kept at a time. Adding a view that already has a parent
            // makes addView throw IllegalStateException.
            this.mCustomUserHandleButton.removeAllViews();
            this.mCustomUserHandleButton.addView(customHandle, relLayParams);

            this.mIsCustomHandleSet = true;
            // INVISIBLE keeps the built-in handle's space in the layout. For BOTTOM, the content
            // is placed below it and the custom handle is aligned to its bottom edge.
            this.mHandleButton.setVisibility(INVISIBLE);

        } else {

            this.mCustomUserHandleButton.removeAllViews();
            // GONE here removes the empty holder from the layout entirely.
            this.mCustomUserHandleButton.setVisibility(GONE);

            this.mIsCustomHandleSet = false;
            this.mHandleButton.setVisibility(VISIBLE);
        }

        // Rebuilds every rule for the new side and handle position. The button style loaded at
        // construction is not reloaded here.
        this.initPanelViewsRules();

    }

    /**
     * setOnPanelViewEventListener
     *
     * @param iOnPanelViewEventListener responsible to set panel view callback
     */
    public void setOnPanelViewEventListener(IOnPanelViewEventListener iOnPanelViewEventListener) {
        this.mIOnPanelViewEventListener = iOnPanelViewEventListener;
    }

    /**
     * getIsPanelViewExpanded
     *
     * @return: true - if panel view expanded. otherwise false
     */
    public boolean getIsPanelViewExpanded() {
        // Reflects mIsOpen only. It returns true during the start-up close and false throughout an
        // expand animation.
        return this.mIsOpen;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skipped in the layout editor preview, where event logging and syncing cannot run.
        if (!isInEditMode()) {
            // log panel button view event
            EventManager.getInstance(getContext()).logEvent(getContext(), WidgetType.WIDGET_TYPE_PANEL, EventManager.LOG_CRITICAL_LEVEL, "SDK", "Button View", "Panel Button View", false);
            // Logs that the panel was shown, then starts an event sync with a 1500 value.
            EventManager.getInstance(getContext()).startEventsSync(getContext(), 1500);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any pending style-load retries. loadButtonStyleView is called only from
        // initHandleButton and from its own retry, so the retries do not resume after a reattach.
        getUiHandlerInstance().removeCallbacksAndMessages(null);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Drops any pending promoted-click reset, including its temp-event clear. Both branches
        // below reopen the gate directly instead.
        getMyHandlerInstance().removeCallbacksAndMessages(null);

        if (visibility == View.VISIBLE) {
            // override content handler default state.
            mAllowClickHandle = true;

        } else if ((visibility == View.GONE || visibility == View.INVISIBLE)) {
            // force sync events
            if (EventManager.getInstance(getContext()).logAllTempStoredEvents(getContext())) {
                EventManager.getInstance(getContext()).startEventsSync(getContext(), 1000);
            }
            mAllowClickHandle = true;
        }
    }

    /**
     * loadButtonStyleView
     *
     * This function is responsible to load the button style drawable from database (if not ready yet, it will repeat it few time)
     * It will be updated ONLY if user didn't set other handle.
     *
     */

    private void loadButtonStyleView() {

        // Reads the config again on every attempt. A null result means it is not loaded yet.
        PropertiesObj appConfig = DatabaseManager.getInstance(getContext()).getConfigTable().loadAppProperties();

        // check if app config resource loaded
        if (appConfig != null) {

            // The style is applied only to the built-in handle. Both drawables are built with the
            // current mPanelType as the fallback for each state.
            if (mHandleButton != null && !mIsCustomHandleSet) {
                mHandleButton.loadPanelButtonStyle(
                        appConfig.getPanelButtonUrl(),
                        new DefaultPanelDrawable(getContext(), mPanelType, DefaultPanelDrawable.PanelDrawableType.CLOSED_VIEW),
                        appConfig.getPanelButtonCloseUrl(),
                        new DefaultPanelDrawable(getContext(), mPanelType, DefaultPanelDrawable.PanelDrawableType.OPENED_VIEW));
            }

        } else {

            // app config not ready yet, retry later
            if (mNotReadyRepeatCount < BUTTON_STYLE_RESOURCE_NOT_READY_REPEAT_COUNT && !mIsCustomHandleSet) {

                // Posted on the UI handler, so onDetachedFromWindow can cancel the retry.
                getUiHandlerInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNotReadyRepeatCount++;
                        loadButtonStyleView();
                    }
                }, 1200);
            }
        }
    }

    private void applyPanelMainBgColor() {

        // check if need to set our app config color
        if (this.mPanelBgColor == DEFAULT_PANEL_BG_COLOR) {
            PropertiesObj appConfig = DatabaseManager.getInstance(getContext()).getConfigTable().loadAppProperties();
            if (appConfig != null && appConfig.getPanelBackGroundColor() != null) {
                try {
                    // Color.parseColor throws IllegalArgumentException for text it cannot parse.
                    // The error is ignored and the color stays white.
                    mPanelBgColor = Color.parseColor(appConfig.getPanelBackGroundColor());
                } catch (Exception ignored) {
                }
            }
        }
        // Applied in every case, so the views are repainted even when the color did not change.
        setPanelColor(mPanelBgColor);
    }

    /**
     * setPanelColor
     *
     * @param color Set the color of the panel views.
     */
    public void setPanelColor(int color) {

        // A caller's color other than white is kept, because applyPanelMainBgColor replaces only
        // white.
        this.mPanelBgColor = color;

        if (mPanelSliderView != null) {
            mPanelSliderView.setBackgroundColor(this.mPanelBgColor);
        }

        if (mParentalLockButton != null) {
            mParentalLockButton.setBaseColor(this.mPanelBgColor);
        }

        if (mAboutDorlebexButton != null) {
            mAboutDorlebexButton.setBaseColor(this.mPanelBgColor);
        }

        if (mBottomBarContainer != null) {
            mBottomBarContainer.setBackgroundColor(this.mPanelBgColor);
        }

        if (mInnerContainer != null) {
            mInnerContainer.setBackgroundColor(this.mPanelBgColor);
        }

        // A custom handle is never recolored. Its look is left to the caller.
        if (mHandleButton != null && !mIsCustomHandleSet) {
            mHandleButton.setBaseColor(this.mPanelBgColor);
        }

    }


    /**
     * Lazily created handler on the main looper, used only for the promoted-click reset. Its
     * handleMessage is empty because only Runnables are posted to it.
     */
    private Utils.StaticHandler getMyHandlerInstance() {

        if (mStaticHandler == null) {
            mStaticHandler = new Utils.StaticHandler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                }
            };
        }
        return mStaticHandler;
    }

    /**
     * Kept separate from the click handler. Detaching then cancels the style retries without
     * touching the click reset, and visibility changes cancel the click reset without touching the
     * retries.
     */
    private Utils.StaticHandler getUiHandlerInstance() {

        if (mUiLoaderStaticHandler == null) {
            mUiLoaderStaticHandler = new Utils.StaticHandler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                }
            };
        }
        return mUiLoaderStaticHandler;
    }


}
