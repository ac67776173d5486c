/*
 * Builds a sliding content panel from plain views: a transparent root holds a container with a
 * handle button, a shadow strip, a holder for a custom handle and an inner container with a
 * one-item pager, two small buttons and a bottom text bar. The constructors build the views in a
 * fixed order, set layout rules for the chosen side (TOP, LEFT, RIGHT or BOTTOM), and then snap
 * the panel closed after the first layout. The handle toggles between collapse and expand.
 * Expanding logs a view event and asks ContentLogicLoader for content, which is then pushed into
 * the pager. The shared flags mIsOpen and mIsAnimationRunning gate every animation, and two
 * main-looper handlers time the block on promoted-item clicks and the retries for loading the
 * handle style.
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
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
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
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;
import com.dorlebex.sdk.api.ui_views.one_item_view.OneItemView;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_BUTTON_TYPE;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelButton;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelStyleableButtonView;

/**
 * <br />
 *
 * Built in Panel manager view<br />
 * <p>
 * Contains built in button, one item view, popup dialogs
 *
 */

class FamilyPanelView extends RelativeLayout{


    /******************************* Fields *************************************************************/
    //default panel bg color
    private static final int DEFAULT_PANEL_BG_COLOR = Color.WHITE;

    //static handler
    private Utils.StaticHandler mStaticHandler;
    /**
     * Main-looper handler used only for the delayed retries of loadButtonStyleView;
     * onDetachedFromWindow drops its pending runnables, while mStaticHandler holds the
     * promoted-click timer.
     */
    private Utils.StaticHandler mUiLoaderStaticHandler;
    private final String TAG = FamilyPanelView.class.getSimpleName();

    //component members
    private RelativeLayout mRootView;
    /**
     * Holds the handle, the shadow strip, the custom handle holder and the inner container;
     * GenAnimator moves this view to open and close the panel, and its rules pin it to the chosen
     * side of mRootView.
     */
    private RelativeLayout mContainer;
    /**
     * Built-in handle whose click end toggles the panel; it is made INVISIBLE when a custom handle
     * view is supplied.
     */
    private PanelStyleableButtonView mHandleButton;
    /**
     * Panel body carrying the pager, the two small buttons and the bottom bar; its background
     * follows mPanelBgColor.
     */
    private RelativeLayout mInnerContainer;
    /**
     * Its lock icon mirrors whether the parental lock preference key holds any value; it is
     * refreshed on creation, on each expand, after a password attempt and when the dialog is
     * dismissed.
     */
    private PanelButton mParentalLockButton;
    private PanelButton mAboutDorlebexButton;
    /**
     * Holder for a caller-supplied handle view; it starts INVISIBLE and becomes VISIBLE only
     * through setPanelConfiguration with a non-null view.
     */
    private RelativeLayout mCustomUserHandleButton;
    /**
     * Single-line text in the bottom bar, shown only for TOP and BOTTOM panels and hidden for LEFT
     * and RIGHT.
     */
    private TextView mPoweredByTextView;
    /**
     * Thin gradient strip beside the inner container, shown while the panel is open or opening.
     */
    private LinearLayout mShadowLine;
    /**
     * Pager for content items; it is filled from ContentLogicLoader results and reports item
     * clicks back here.
     */
    private OneItemView mOneItemView;
    /**
     * Side the panel slides from; it drives the layout rules, the shadow gradient direction, the
     * handle drawables and the animations, and defaults to BOTTOM.
     */
    private PANEL_TYPE mPanelType;
    /**
     * Where the handle sits along the panel edge; initPanelViewsRules handles START, CENTER and
     * END.
     */
    private HANDLE_POSITION mHandlePosition;
    /**
     * Optional listener, told after each finished collapse or expand; it may stay null.
     */
    private IOnPanelViewEventListener mIOnPanelViewEventListener;
    /**
     * Created once in initContentLogicLoader and asked for content at the start of each expand.
     */
    private ContentLogicLoader mContentLogicLoader;
    /**
     * Bar under the pager that holds the text between the two small buttons; it is created after
     * both buttons because its text rules read their ids.
     */
    private RelativeLayout mBottomBarContainer;
    /**
     * Cap on the delayed retries of loadButtonStyleView while the app properties are missing.
     */
    private final static int BUTTON_STYLE_RESOURCE_NOT_READY_REPEAT_COUNT = 7;

    //state members
    private boolean mIsOpen;
    /**
     * True while an open, a close or the initial preparation sequence runs; collapsePanelView and
     * expandPanelView return at once while it is set.
     */
    private boolean mIsAnimationRunning;
    /**
     * Set while the parental lock flow is open, so repeated taps cannot open a second dialog.
     */
    private boolean mIsClicksBlocked;
    /**
     * False for 3000 ms after a promoted item click is handled; any window visibility change sets
     * it back to true.
     */
    private boolean mAllowClickHandle = true;
    /**
     * True while a caller-supplied handle replaces the built-in one; the handle animations, state
     * changes, color and style loading on mHandleButton are then skipped.
     */
    private boolean mIsCustomHandleSet = false;
    /**
     * Current panel color; applyPanelMainBgColor reads the app properties only while this still
     * equals the default white.
     */
    private int mPanelBgColor = DEFAULT_PANEL_BG_COLOR;

    //member for handle state
    private int mNotReadyRepeatCount = 0;

    /**
     * All three constructors run the same initView after the superclass constructor, so getGravity
     * in initPanelTypeAndHandlePosition sees any gravity the superclass has already applied.
     */
    public FamilyPanelView(Context context) {
        super(context);
        initView();
    }

    public FamilyPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FamilyPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The order matters. The panel type must exist before the handle loads its side-specific
     * drawables. mContainer and mInnerContainer must exist before children are added to them, and
     * both small buttons must exist before the bottom bar reads their ids. initPanelViewsRules
     * must come after every builder because it replaces the layout params of each view.
     * preparePanel then starts the initial close.
     */
    private void initView(){
        //set default panel type and default handle position
        initPanelTypeAndHandlePosition();
        //initialize root view (use full layout params)
        initRootView();
        //initialize slider container
        initContainer();
        //initialize shadow line
        initShadowLineView();
        //initialize handle button
        initHandleButton();
        //initialize one item view (view pager)
        initOneItemView();
        //initialize parental lock button
        initParentalLockButton();
        //initialize about dorlebex info button
        initAboutKidozkButton();
        //initialize bottom bar container
        initBottomTitleBar();
        //set default views rules
        initPanelViewsRules();
        //initialize content loader logic handler
        initContentLogicLoader();
        //prepare panel (close view)
        preparePanel();
    }

    /**
     * Full-size transparent layer added directly to this view; everything else hangs off it, and
     * its first finished layout triggers the initial close in preparePanel.
     */
    private void initRootView(){
        mRootView = new RelativeLayout(getContext());
        mRootView.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams relLayParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );

        this.addView(mRootView,relLayParams);
    }

    /**
     * Creates mContainer inside the root and mInnerContainer inside it, each with a generated id
     * because the RelativeLayout rules set later refer to them by id; the layout params given here
     * are replaced in initPanelViewsRules.
     */
    private void initContainer(){

        mContainer = new RelativeLayout(getContext());
        mContainer.setBackgroundColor(Color.TRANSPARENT);
        mContainer.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams relLayParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        mRootView.addView(mContainer,relLayParams);

        //init inner container (which will get the view pager and bottom bar)
        mInnerContainer = new RelativeLayout(getContext());
        mInnerContainer.setId(Utils.generateViewId());
        mInnerContainer.setBackgroundColor(DEFAULT_PANEL_BG_COLOR);

        relLayParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        mContainer.addView(mInnerContainer,relLayParams);
    }

    /**
     * The handle toggles the panel only on click end, and click start does nothing; the custom
     * handle holder is added to the same container so it can take the same position rules as the
     * built-in handle.
     */
    private void initHandleButton(){
        //initialize handle button with the current panel type
        mHandleButton = new PanelStyleableButtonView(getContext(), mPanelType, new PanelStyleableButtonView.PanelButtonListener() {
            @Override
            public void onClickStarted() {

            }

            @Override
            public void onClickEnd() {
                toggleAnimation();
            }
        });
        // The id is needed because the BOTTOM layout places the inner container below the handle
        // and aligns the custom handle to the handle's bottom.
        mHandleButton.setId(Utils.generateViewId());

        RelativeLayout.LayoutParams relLayParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        //add to container
        mContainer.addView(mHandleButton,relLayParams);

        //add custom user handle button - default not visible !!!
        mCustomUserHandleButton = new RelativeLayout(getContext());
        mCustomUserHandleButton.setId(Utils.generateViewId());

        relLayParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        //add to container
        mContainer.addView(mCustomUserHandleButton,relLayParams);
        mCustomUserHandleButton.setVisibility(INVISIBLE);

        //load handle style
        loadButtonStyleView();
    }

    /**
     * Builds the bar with a single-line, ellipsized, centered text placed right of the about
     * button and left of the parental lock button; these rules read both button ids, so the
     * buttons must already exist.
     */
    private void initBottomTitleBar(){
        mBottomBarContainer = new RelativeLayout(getContext());
        mBottomBarContainer.setBackgroundColor(mPanelBgColor);
        mBottomBarContainer.setId(Utils.generateViewId());

        RelativeLayout.LayoutParams relLayParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        mInnerContainer.addView(mBottomBarContainer,relLayParams);

        // create text view
        mPoweredByTextView = new TextView(getContext());
        mPoweredByTextView.setText("Recommended Content by DORLEBEX");
        mPoweredByTextView.setTextColor(Color.WHITE);
        mPoweredByTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mPoweredByTextView.setLines(1);
        mPoweredByTextView.setEllipsize(TextUtils.TruncateAt.END);
        mPoweredByTextView.setGravity(Gravity.CENTER);

        relLayParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        relLayParams.setMargins(Utils.dpTOpx(getContext(),4),Utils.dpTOpx(getContext(),5),Utils.dpTOpx(getContext(),4),Utils.dpTOpx(getContext(),5));
        relLayParams.addRule(RelativeLayout.LEFT_OF,mParentalLockButton.getId());
        relLayParams.addRule(RelativeLayout.RIGHT_OF,mAboutDorlebexButton.getId());
        mBottomBarContainer.addView(mPoweredByTextView,relLayParams);
    }

    /**
     * On click end, mIsClicksBlocked allows only one dialog flow at a time. It is set before the
     * show check and cleared either right away, when the dialog may not be shown, or in the
     * dismiss listener of the shown dialog.
     */
    private void initParentalLockButton(){
        mParentalLockButton = new PanelButton(getContext(), PANEL_TYPE.BOTTOM, PANEL_BUTTON_TYPE.PARENTAL_LOCK, new PanelButton.PanelButtonListener() {
            @Override
            public void onClickStarted() {

            }

            @Override
            public void onClickEnd() {
                if(!mIsClicksBlocked){
                    mIsClicksBlocked = true;

                    // When ParentalLockDialog.getIsCanShowDialog returns false, the click only
                    // releases the block again.
                    if(ParentalLockDialog.getIsCanShowDialog(getContext())){
                        //create popup
                        int [] pointToPopup = new int[2];
                        // The popup point is half of each value from ScreenUtils.getScreenSize,
                        // with the result for true in index 0 and the one for false in index 1;
                        // for values 1080 and 1920 that gives 540 and 960 after the cast to int.
                        pointToPopup[0] = (int) (ScreenUtils.getScreenSize(getContext(),true) * 0.5f);
                        pointToPopup[1] = (int) (ScreenUtils.getScreenSize(getContext(),false) * 0.5f);

                        ParentalLockDialog parentalLockDialog = new ParentalLockDialog(getContext(),false,pointToPopup);

                        //set on dismiss listener
                        parentalLockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The lock counts as active whenever the stored preference under
                                // this key is non-null, whatever its content; the same test runs
                                // on creation, on password entry and on expand.
                                boolean isLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(),"PARENTAL_LOCK_ACTIVE_KEY") != null;
                                mParentalLockButton.setIsLockActive(isLockActive);
                                mIsClicksBlocked = false;
                            }
                        });

                        //set parent lock listener
                        parentalLockDialog.setParentLockDialogListener(new ParentalLockDialog.ParentLockDialogListener() {
                            @Override
                            public void onPasswordEntered(boolean isCorrect) {
                                // Refreshes the icon right after each password attempt, correct or
                                // not, so it follows the stored lock state while the dialog is
                                // still open.
                                boolean isLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(),"PARENTAL_LOCK_ACTIVE_KEY") != null;
                                mParentalLockButton.setIsLockActive(isLockActive);
                            }
                        });

                        //show dialog
                        parentalLockDialog.show();
                    }else {
                        mIsClicksBlocked = false;
                    }
                }
            }
        });

        //add parental lock button to inner container
        mParentalLockButton.setId(Utils.generateViewId());

        RelativeLayout.LayoutParams relLayParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        // The left rounded corner goes on this button and the right one on the about button,
        // giving the two outer ends of the bottom bar.
        mParentalLockButton.setRoundedCornerDirection(PanelButton.RoundedCornerDirection.LEFT);
        mInnerContainer.addView(mParentalLockButton,relLayParams);
        // The initial icon state comes from stored preferences, so a lock set in an earlier
        // session shows at once.
        boolean isLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(),"PARENTAL_LOCK_ACTIVE_KEY") != null;
        mParentalLockButton.setIsLockActive(isLockActive);
    }

    /**
     * Each click end opens a new AboutDorlebexDialog at the same half-screen point; unlike the
     * parental lock button, nothing blocks repeated taps here.
     */
    private void initAboutKidozkButton(){
        mAboutDorlebexButton = new PanelButton(getContext(), PANEL_TYPE.BOTTOM, PANEL_BUTTON_TYPE.ABOUT_DORLEBEX, new PanelButton.PanelButtonListener() {
            @Override
            public void onClickStarted() {

            }

            @Override
            public void onClickEnd() {
                //create popup point to about dorlebex dialog
                int [] pointToPopup = new int[2];
                pointToPopup[0] = (int) (ScreenUtils.getScreenSize(getContext(),true) * 0.5f);
                pointToPopup[1] = (int) (ScreenUtils.getScreenSize(getContext(),false) * 0.5f);

                AboutDorlebexDialog aboutDorlebexDialog = new AboutDorlebexDialog(getContext(), pointToPopup);
                aboutDorlebexDialog.openDialog();
            }
        });

        //add about dorlebex button to inner container
        mAboutDorlebexButton.setId(Utils.generateViewId());
        mAboutDorlebexButton.setRoundedCornerDirection(PanelButton.RoundedCornerDirection.RIGHT);

        RelativeLayout.LayoutParams relLayParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        mInnerContainer.addView(mAboutDorlebexButton,relLayParams);
    }

    /**
     * The shadow strip sits inside mContainer at 17 percent alpha and stays INVISIBLE until an
     * expand starts; initPanelViewsRules resets its size and position for each side.
     */
    private void initShadowLineView(){
        mShadowLine = new LinearLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,Utils.dpTOpx(getContext(),DEFAULT_SHADOW_LINE_SIZE));
        mContainer.addView(mShadowLine,layoutParams);

        mShadowLine.setAlpha(0.17f);
        mShadowLine.setVisibility(INVISIBLE);
    }

    /**
     * The gradient runs from a dark color to transparent, with the dark end touching the inner
     * container. TOP uses top to bottom because the strip sits below the body, and BOTTOM uses
     * bottom to top because it sits above it. LEFT and RIGHT fade away from the body on their own
     * side.
     */
    private void createShadowLineBg(){

        int [] shadowColors = new int[2];
        shadowColors[0] = Color.parseColor("#dd000000");
        shadowColors[1] = Color.TRANSPARENT;

        //set shadow direction
        GradientDrawable gradientDrawable = null;
        switch (mPanelType){
            case TOP:
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
                break;
            case LEFT:
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
                break;
            case RIGHT:
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, shadowColors);
                break;
            case BOTTOM:
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
                break;
        }


        // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= 16){
            mShadowLine.setBackground(gradientDrawable);
        }else {
            mShadowLine.setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * The pager goes into the inner container, and its item clicks go to ContentExecutionHandler
     * with the family panel widget type and the item position.
     */
    private void initOneItemView(){
        mOneItemView = new OneItemView(getContext());
        mOneItemView.setId(Utils.generateViewId());

        RelativeLayout.LayoutParams relLayParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        mInnerContainer.addView(mOneItemView,relLayParams);
        mOneItemView.setViewPagerItemClickListener(new ItemViewPagerAdapter.ViewPagerItemClickListener() {
            @Override
            public void onClickEnd(final ContentItem contentItem, final int position) {

                // A promoted item clicked during the 3000 ms block is dropped. Non-promoted items
                // always take the else branch.
                if(contentItem.isPromoted()  && mAllowClickHandle){
                    ContentExecutionHandler.handleClick(getContext(),contentItem, WidgetType.WIDGET_TYPE_FAMILY_PANEL.getStringValue(),null,position,true,null);
                    //block click handling of promoted items for a short period
                    mAllowClickHandle = false;

                    //clear existing call backs
                    getMyHandlerInstance().removeCallbacksAndMessages(null);
                    // Together with the removal just above, at most one re-enable is pending. For
                    // example, a promoted click at 0 ms blocks further promoted clicks until about
                    // 3000 ms, when this runnable restores the flag and clears the temp stored
                    // events.
                    getMyHandlerInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Exceptions from the EventManager call are caught, so the timer
                            // runnable cannot throw on the main thread; the flag is already
                            // restored before that call.
                            try{
                                //re-enable click handling and clear temp stored events
                                mAllowClickHandle = true;
                                EventManager.getInstance(getContext()).clearAllTempStoredEvents();
                            }catch (Exception e){}
                        }
                    },3000);

                }else if(!contentItem.isPromoted()){
                    // Non-promoted items are handled on every click and never start or reset the
                    // block.
                    ContentExecutionHandler.handleClick(getContext(),contentItem, WidgetType.WIDGET_TYPE_FAMILY_PANEL.getStringValue(),null,position,true,null);
                }

            }
        });
    }

    /**
     * Both flags are set to true first, so toggles and public expand or collapse calls are ignored
     * until the initial close finishes. After mRootView is laid out, the handle is shrunk and the
     * container is moved off screen with zero duration. The handle is then marked CLOSED and grown
     * back, and mIsOpen and mIsAnimationRunning clear only when that grow ends.
     */
    private void preparePanel(){
        //set members flags
        mIsOpen = true;
        mIsAnimationRunning = true;

        //post for view available
        Utils.setOnGlobalLayoutFinishListener(mRootView, new Utils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {

                //set shrunk state to the button itself
                GenAnimator.playShrinkAnimation(mHandleButton,0,null);
                //move panel outside the screen
                GenAnimator.closePanelView(mContainer, 0, mInnerContainer, mPanelType, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        //set handle button close state
                        GenAnimator.animateHandleClose(mHandleButton,null);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mHandleButton.setPanelButtonState(PanelStyleableButtonView.PANEL_BUTTON_STATE.CLOSED);
                        // The grow starts only after the instant close ends, so the handle
                        // reappears on an already hidden panel; the numeric arguments go to
                        // GenAnimator unchanged.
                        GenAnimator.playGrowAnimation(mHandleButton,350,500,new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Clearing both flags here is what first lets the handle and the
                                // public calls expand or collapse the panel.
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
        // Runs right away, before the layout callback, so the configured color is set before the
        // initial close starts.
        applyPanelMainBgColor();
    }

    /**
     * Starts from BOTTOM and START. From API 16, the view's gravity can pick another side, but
     * only an exact LEFT, RIGHT, TOP or BOTTOM value matches. A combined gravity value therefore
     * leaves BOTTOM, and the handle position is never taken from gravity.
     */
    private void initPanelTypeAndHandlePosition(){
        //set default panel type and default handle position
        mPanelType = PANEL_TYPE.BOTTOM;
        mHandlePosition = HANDLE_POSITION.START;

        // RelativeLayout.getGravity is available only from API 16.
        if(Build.VERSION.SDK_INT >= 16){
            //get gravity
            int gravity = getGravity();
            switch (gravity){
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
                    break;
            }
        }
    }

    /**
     * Builds new layout params for every child, so rules from a previous panel side never carry
     * over, and recreates the shadow background for the current side first. Each params object is
     * assigned before the switch, and the switch then adds rules to those same objects, which
     * apply at the next layout pass.
     */
    private void initPanelViewsRules(){
        //shadow line background
        createShadowLineBg();

        //container params
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        mContainer.setLayoutParams(containerParams);

        //inner container params
        RelativeLayout.LayoutParams innerContainerParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        mInnerContainer.setLayoutParams(innerContainerParams);

        //view pager params
        RelativeLayout.LayoutParams sliderParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        //bottom bar container
        RelativeLayout.LayoutParams bottomLineLayParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        mBottomBarContainer.setLayoutParams(bottomLineLayParams);

        //handle button view params
        RelativeLayout.LayoutParams handleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        mHandleButton.setLayoutParams(handleParams);

        //custom handle button view params
        RelativeLayout.LayoutParams customHandleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        mCustomUserHandleButton.setLayoutParams(customHandleParams);

        //shadow line view params
        RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                Utils.dpTOpx(getContext(),DEFAULT_SHADOW_LINE_SIZE)
        );
        mShadowLine.setLayoutParams(shadowParams);

        //parental lock button params
        RelativeLayout.LayoutParams parentalLockParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        mParentalLockButton.setLayoutParams(parentalLockParams);

        //about dorlebex button params params
        RelativeLayout.LayoutParams aboutDorlebexParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        mAboutDorlebexButton.setLayoutParams(aboutDorlebexParams);

        // This 6 dp gap applies only to the built-in handle, on the edge it is pinned to for START
        // and END; CENTER and the custom handle get no margin.
        int defaultMargin = Utils.dpTOpx(getContext(), 6);

        // TOP and BOTTOM lay the body across the full width, with the text bar visible under the
        // pager. LEFT and RIGHT make the body full height and hide the text, and the shadow strip
        // becomes a vertical strip of the same thickness.
        switch (mPanelType){
            case TOP:
                sliderParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mOneItemView.setLayoutParams(sliderParams);

                //add rules for slider
                mOneItemView.fixParams(PANEL_TYPE.TOP);

                //add rules for inner container
                innerContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Width and height are set explicitly so the body spans the width and takes its
                // height from the pager and bar.
                innerContainerParams.width = LayoutParams.MATCH_PARENT;
                innerContainerParams.height = LayoutParams.WRAP_CONTENT;

                //set logic for bottom line
                bottomLineLayParams.addRule(RelativeLayout.BELOW,mOneItemView.getId());
                //about dorlebex button rules
                aboutDorlebexParams.addRule(RelativeLayout.ALIGN_BOTTOM,mBottomBarContainer.getId());
                //parental button rules
                parentalLockParams.addRule(RelativeLayout.ALIGN_BOTTOM,mBottomBarContainer.getId());
                parentalLockParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,mBottomBarContainer.getId());
                bottomLineLayParams.addRule(RelativeLayout.RIGHT_OF,mAboutDorlebexButton.getId());
                bottomLineLayParams.addRule(RelativeLayout.LEFT_OF,mParentalLockButton.getId());
                //set logic for handle button
                handleParams.addRule(RelativeLayout.BELOW,mInnerContainer.getId());
                //set logic for custom handle button
                customHandleParams.addRule(RelativeLayout.BELOW,mInnerContainer.getId());

                //set logic for shadow line
                shadowParams.addRule(RelativeLayout.BELOW,mInnerContainer.getId());
                shadowParams.width = LayoutParams.MATCH_PARENT;
                shadowParams.height = Utils.dpTOpx(getContext(),DEFAULT_SHADOW_LINE_SIZE);

                //make powered by visible
                mPoweredByTextView.setVisibility(VISIBLE);

                //update handle position rule accordingly
                switch (mHandlePosition){
                    case START:
                        // For TOP and BOTTOM, START pins the handle to the left edge and END to
                        // the right edge of the inner container, regardless of layout direction.
                        handleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        customHandleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        handleParams.leftMargin = defaultMargin;
                        break;
                    case CENTER:
                        handleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        customHandleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    case END:
                        handleParams.addRule(RelativeLayout.ALIGN_RIGHT,mInnerContainer.getId());
                        customHandleParams.addRule(RelativeLayout.ALIGN_RIGHT,mInnerContainer.getId());
                        handleParams.rightMargin = defaultMargin;
                        break;
                }
                // Pins the whole container to the top of the root, so the body hangs from the top
                // edge with the handle and shadow below it.
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case LEFT:
                sliderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mOneItemView.setLayoutParams(sliderParams);

                //add rules for slider
                mOneItemView.fixParams(PANEL_TYPE.LEFT);

                //add rules for inner container
                innerContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // The body spans the full height and takes its width from the pager.
                innerContainerParams.width = LayoutParams.WRAP_CONTENT;
                innerContainerParams.height = LayoutParams.MATCH_PARENT;

                //set logic for handle button
                handleParams.addRule(RelativeLayout.RIGHT_OF,mInnerContainer.getId());
                //set logic for custom handle button
                customHandleParams.addRule(RelativeLayout.RIGHT_OF,mInnerContainer.getId());

                //about dorlebex button rules
                aboutDorlebexParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                //parental button rules
                parentalLockParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                parentalLockParams.addRule(RelativeLayout.ALIGN_RIGHT,mOneItemView.getId());


                //bottom bar aligned to parent bottom between the buttons
                bottomLineLayParams.width = LayoutParams.WRAP_CONTENT;
                bottomLineLayParams.height = LayoutParams.WRAP_CONTENT;
                // In side panels the bar sits at the parent bottom between the two buttons, and
                // the pager is placed above it.
                bottomLineLayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLineLayParams.addRule(RelativeLayout.RIGHT_OF,mAboutDorlebexButton.getId());
                bottomLineLayParams.addRule(RelativeLayout.LEFT_OF,mParentalLockButton.getId());

                //slider should be above bottom bar
                sliderParams.addRule(RelativeLayout.ABOVE,mBottomBarContainer.getId());

                //set logic for shadow line
                shadowParams.addRule(RelativeLayout.RIGHT_OF,mInnerContainer.getId());
                // A vertical strip DEFAULT_SHADOW_LINE_SIZE dp wide, placed right of the body on
                // the same side as the handle.
                shadowParams.width = Utils.dpTOpx(getContext(),DEFAULT_SHADOW_LINE_SIZE);
                shadowParams.height = LayoutParams.MATCH_PARENT;

                //make powered by invisible
                mPoweredByTextView.setVisibility(INVISIBLE);

                //update handle position relation to inner container
                switch (mHandlePosition){
                    case START:
                        // For side panels, START means the top edge and END the bottom edge of the
                        // inner container.
                        handleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        customHandleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        handleParams.topMargin = defaultMargin;
                        break;
                    case CENTER:
                        handleParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        customHandleParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        break;
                    case END:
                        handleParams.addRule(RelativeLayout.ALIGN_BOTTOM,mInnerContainer.getId());
                        customHandleParams.addRule(RelativeLayout.ALIGN_BOTTOM,mInnerContainer.getId());
                        handleParams.bottomMargin = defaultMargin;
                        break;
                }
                // Pins the container to the root's left edge, so the handle sticks out to the
                // right of the body.
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case RIGHT:
                sliderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mOneItemView.setLayoutParams(sliderParams);

                //add rules for slider
                mOneItemView.fixParams(PANEL_TYPE.RIGHT);

                //add rules for inner container
                innerContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The body is full height here as well, and the shadow strip and handle are placed
                // on its left.
                innerContainerParams.width = LayoutParams.WRAP_CONTENT;
                innerContainerParams.height = LayoutParams.MATCH_PARENT;

                //about dorlebex button rules
                aboutDorlebexParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                //parental button rules
                parentalLockParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                parentalLockParams.addRule(RelativeLayout.ALIGN_RIGHT,mOneItemView.getId());

                //bottom bar aligned to parent bottom between the buttons
                bottomLineLayParams.width = LayoutParams.WRAP_CONTENT;
                bottomLineLayParams.height = LayoutParams.WRAP_CONTENT;
                bottomLineLayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLineLayParams.addRule(RelativeLayout.RIGHT_OF,mAboutDorlebexButton.getId());
                bottomLineLayParams.addRule(RelativeLayout.LEFT_OF,mParentalLockButton.getId());

                //slider should be above bottom bar
                sliderParams.addRule(RelativeLayout.ABOVE,mBottomBarContainer.getId());

                //set logic for shadow line
                shadowParams.addRule(RelativeLayout.LEFT_OF,mInnerContainer.getId());
                shadowParams.width = Utils.dpTOpx(getContext(),DEFAULT_SHADOW_LINE_SIZE);
                shadowParams.height = LayoutParams.MATCH_PARENT;

                //set logic for handle button
                handleParams.addRule(RelativeLayout.LEFT_OF,mInnerContainer.getId());
                //set logic for custom handle button
                customHandleParams.addRule(RelativeLayout.LEFT_OF,mInnerContainer.getId());

                //make powered by invisible
                mPoweredByTextView.setVisibility(INVISIBLE);

                //config handle position relative to right panel type
                switch (mHandlePosition){
                    case START:
                        handleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        customHandleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        handleParams.topMargin = defaultMargin;
                        break;
                    case CENTER:
                        handleParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        customHandleParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        break;
                    case END:
                        handleParams.addRule(RelativeLayout.ALIGN_BOTTOM,mInnerContainer.getId());
                        customHandleParams.addRule(RelativeLayout.ALIGN_BOTTOM,mInnerContainer.getId());
                        handleParams.bottomMargin = defaultMargin;
                        break;
                }
                // Pins the container to the root's right edge, so the handle sticks out to the
                // left of the body.
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            // Only BOTTOM places the body relative to the handle: the inner container goes below
            // the handle, the shadow strip above the inner container, and the whole container
            // aligns to the root's bottom.
            case BOTTOM:
                sliderParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mOneItemView.setLayoutParams(sliderParams);

                //add rules for slider
                mOneItemView.fixParams(PANEL_TYPE.BOTTOM);

                //add rules for inner container
                innerContainerParams.addRule(RelativeLayout.BELOW,mHandleButton.getId());
                innerContainerParams.width = LayoutParams.MATCH_PARENT;
                innerContainerParams.height = LayoutParams.WRAP_CONTENT;

                //align custom handle bottom with the handle button
                customHandleParams.addRule(RelativeLayout.ALIGN_BOTTOM, mHandleButton.getId());

                //set logic for shadow line
                shadowParams.addRule(RelativeLayout.ABOVE,mInnerContainer.getId());
                shadowParams.width = LayoutParams.MATCH_PARENT;
                shadowParams.height = Utils.dpTOpx(getContext(),DEFAULT_SHADOW_LINE_SIZE);

                //set logic for bottom line
                bottomLineLayParams.addRule(RelativeLayout.BELOW,mOneItemView.getId());
                bottomLineLayParams.addRule(RelativeLayout.RIGHT_OF,mAboutDorlebexButton.getId());
                bottomLineLayParams.addRule(RelativeLayout.LEFT_OF,mParentalLockButton.getId());

                //about dorlebex button rules
                aboutDorlebexParams.addRule(RelativeLayout.ALIGN_BOTTOM,mBottomBarContainer.getId());
                //parental button rules
                parentalLockParams.addRule(RelativeLayout.ALIGN_BOTTOM,mBottomBarContainer.getId());
                parentalLockParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                //make powered by visible
                mPoweredByTextView.setVisibility(VISIBLE);

                //update handle position rule accordingly
                switch (mHandlePosition){
                    case START:
                        handleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        customHandleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        handleParams.leftMargin = defaultMargin;
                        break;
                    case CENTER:
                        handleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        customHandleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    case END:
                        handleParams.addRule(RelativeLayout.ALIGN_RIGHT,mInnerContainer.getId());
                        customHandleParams.addRule(RelativeLayout.ALIGN_RIGHT,mInnerContainer.getId());
                        handleParams.rightMargin = defaultMargin;
                        break;
                }
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }
    }

    /**
     * The callback ignores a null result, which leaves the pager showing whatever it had before.
     */
    private void initContentLogicLoader(){
        mContentLogicLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData contentData) {
                if(contentData != null){
                    mOneItemView.setContent(contentData.getContentDataItems(),mPanelType);
                }
            }
        });
    }

    /**
     * use this to toggle panel state (collapse or expand)
     */
    private void toggleAnimation(){
        // mIsOpen stays false during an opening animation, so a tap then goes to expandPanelView,
        // which returns at once because mIsAnimationRunning is set.
        if(mIsOpen) {
            collapsePanelView();
        } else {
            // The color is applied again before each expand, so app properties stored after
            // construction can still recolor a panel that has the default color.
            applyPanelMainBgColor();
            expandPanelView();
        }
    }

    /**
     * use this to collapse panel view
     */
    public void collapsePanelView(){
        //collapse only when no animation is running and panel is expanded
        if(!mIsAnimationRunning && mIsOpen){
            // Setting the flag before the 200 ms close starts makes repeated calls during it
            // return immediately.
            mIsAnimationRunning = true;
            //collapsing panel view
            GenAnimator.closePanelView(mContainer, 200, mInnerContainer, mPanelType, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    //set handle button close state
                    if(!mIsCustomHandleSet){
                        // The built-in handle animation is skipped while a custom handle is set,
                        // since the built-in one is hidden then.
                        GenAnimator.animateHandleClose(mHandleButton,null);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //update panel state flags
                    mShadowLine.setVisibility(INVISIBLE);
                    if(!mIsCustomHandleSet){
                        mHandleButton.setPanelButtonState(PanelStyleableButtonView.PANEL_BUTTON_STATE.CLOSED);
                    }
                    // The flags change before the listener is called, so the listener already sees
                    // the panel as collapsed and idle.
                    mIsOpen = false;
                    mIsAnimationRunning = false;

                    if(mIOnPanelViewEventListener != null){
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
     * use this to load content and expand panel view
     */
    public void expandPanelView(){
        //expand only when no animation is running and panel is collapsed
        if(!mIsAnimationRunning && !mIsOpen){
            mIsAnimationRunning = true;

            // Each accepted expand logs one panel view event before the animation starts; calls
            // rejected by the guard log nothing.
            EventManager.getInstance(getContext()).logEvent(getContext(), WidgetType.WIDGET_TYPE_FAMILY_PANEL.getStringValue(), null, EventManager.LOG_CRITICAL_LEVEL, null, "Sponsored Content", "Widget View", "Panel View",false);

            //init parental lock button logic
            boolean isLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(),"PARENTAL_LOCK_ACTIVE_KEY") != null;
            // The lock state is refreshed on every expand in case it changed while the panel was
            // closed.
            mParentalLockButton.setIsLockActive(isLockActive);

            //expand panel view
            GenAnimator.openPanelView(mContainer, mContainer, mPanelType, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    //update panel state flags
                    mShadowLine.setVisibility(VISIBLE);

                    //set handle button open state
                    if(!mIsCustomHandleSet){
                        GenAnimator.animateHandleOpen(mHandleButton,null);
                    }

                    // Content is requested as the opening animation starts, so the pager can fill
                    // while the panel slides in; the result arrives through the callback set in
                    // initContentLogicLoader.
                    mContentLogicLoader.loadContent(getContext(), WidgetType.WIDGET_TYPE_FAMILY_PANEL);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(!mIsCustomHandleSet){
                        mHandleButton.setPanelButtonState(PanelStyleableButtonView.PANEL_BUTTON_STATE.OPENED);
                    }
                    // mIsOpen changes only here, so the panel counts as collapsed for the whole
                    // opening animation.
                    mIsOpen = true;
                    mIsAnimationRunning = false;

                    // As with collapse, the flags are set before the listener is told about the
                    // expand.
                    if(mIOnPanelViewEventListener != null){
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
     * use this to change panel type and handle position
     * @param panelType
     * @param handlePosition
     */
    public void setPanelConfiguration(PANEL_TYPE panelType, HANDLE_POSITION handlePosition){
        // Passing null selects the built-in handle, so this overload also removes any custom
        // handle set earlier.
        setPanelConfiguration(panelType,handlePosition,null);
    }

    /**
     * use this to change panel type, handle position and optional custom handle view
     * @param panelType
     * @param handlePosition
     */
    public void setPanelConfiguration(PANEL_TYPE panelType, HANDLE_POSITION handlePosition,View customHandleButton){
        // The two small buttons always keep the BOTTOM style, whatever side the panel uses; only
        // the handle takes the new panel type.
        mPanelType = panelType;
        mHandlePosition = handlePosition;
        mHandleButton.setPanelType(mPanelType);
        mParentalLockButton.setPanelType(PANEL_TYPE.BOTTOM);
        mAboutDorlebexButton.setPanelType(PANEL_TYPE.BOTTOM);

        // A non-null view replaces any earlier content of the holder and hides the built-in
        // handle. The handle stays in the layout as INVISIBLE, so it keeps its size and the rules
        // that refer to its id still resolve.
        if(customHandleButton != null){
            RelativeLayout.LayoutParams relLayParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            mCustomUserHandleButton.setVisibility(VISIBLE);
            mCustomUserHandleButton.removeAllViews();
            mCustomUserHandleButton.addView(customHandleButton,relLayParams);
            mIsCustomHandleSet = true;

            //set inner handle to invisible
            mHandleButton.setVisibility(INVISIBLE);
        }else {
            //remove custom button and set default handle button
            mCustomUserHandleButton.removeAllViews();
            // Without a custom view the holder becomes GONE, unlike its INVISIBLE start, and the
            // built-in handle is shown again.
            mCustomUserHandleButton.setVisibility(GONE);
            mIsCustomHandleSet = false;

            //set inner handle to visible
            mHandleButton.setVisibility(VISIBLE);
        }

        // The layout rules and shadow direction are read from mPanelType and mHandlePosition, so
        // they are rebuilt after both fields change.
        initPanelViewsRules();
    }

    /**
     * Use this to set IOnPanelViewEventListener
     */
    public void setOnPanelViewEventListener(IOnPanelViewEventListener iOnPanelViewEventListener){
        // Only one listener is kept; a later call replaces it, and null clears it.
        this.mIOnPanelViewEventListener = iOnPanelViewEventListener;
    }

    /**
     * indicates if panel view in expanded state
     */
    public boolean getIsPanelViewExpanded(){
        // Returns mIsOpen, which is true from construction until the initial close sequence ends
        // and stays true throughout a collapse animation.
        return mIsOpen;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // isInEditMode is true in layout editor previews, where nothing is logged or synced;
        // otherwise each attach logs one button view event and starts the event sync.
        if(!isInEditMode()){
            //log first SDK event
            EventManager.getInstance(getContext()).logEvent(getContext(), WidgetType.WIDGET_TYPE_FAMILY_PANEL.getStringValue(), null, EventManager.LOG_CRITICAL_LEVEL, null, "SDK","Button View","Panel Button View",false);
            //start sending stored events
            EventManager.getInstance(getContext()).startEventsSync(getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending handle style retries; the promoted-click timer lives on the other handler
        // and is cleared in onWindowVisibilityChanged.
        getUiHandlerInstance().removeCallbacksAndMessages(null);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        //cancel waiting for on visible call backs
        getMyHandlerInstance().removeCallbacksAndMessages(null);
        // Any visibility change first cancels a pending promoted-click timer, so its temp-event
        // clearing does not run. mAllowClickHandle is then set true directly for VISIBLE, GONE and
        // INVISIBLE.
        if(visibility == View.VISIBLE){
            mAllowClickHandle = true;
        }else if(visibility == View.GONE || visibility == View.INVISIBLE){
            // Sync starts only when logging reports true.
            if(EventManager.getInstance(getContext()).logAllTempStoredEvents(getContext())){
                EventManager.getInstance(getContext()).startEventsSync(getContext());
            }
            mAllowClickHandle = true;
        }
    }

    /*******************************************************************************
     *  load button style (background drawables)
     * ******************************************************************************/

    private void loadButtonStyleView(){
        // The style needs the stored app properties. When they exist, the built-in handle gets the
        // two URLs for its closed and open looks, plus default drawables built for the current
        // mPanelType.
        PropertiesObj appPropertiesObj = DatabaseManager.getInstance(getContext()).getConfigTable().loadAppProperties();
        if(appPropertiesObj != null){
            //load handle button style from app properties
            if(mHandleButton != null && !mIsCustomHandleSet){
                mHandleButton.loadPanelButtonStyle(
                        appPropertiesObj.getPanelButtonUrl(),
                        new DefaultPanelDrawable(getContext(),mPanelType, DefaultPanelDrawable.PanelDrawableType.CLOSE_VIEW),
                        appPropertiesObj.getPanelButtonCloseUrl(),
                        new DefaultPanelDrawable(getContext(),mPanelType, DefaultPanelDrawable.PanelDrawableType.OPEN_VIEW));
            }
        }else{
            //app properties not ready yet, retry in 1200 ms
            if(mNotReadyRepeatCount < BUTTON_STYLE_RESOURCE_NOT_READY_REPEAT_COUNT && !mIsCustomHandleSet){
                // The count rises inside the runnable before the next attempt, so attempts run at
                // counts 0 through 7: eight loads in all, 1200 ms apart, the last about 8400 ms
                // after the first. A custom handle set in between stops further retries.
                getUiHandlerInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNotReadyRepeatCount++;
                        loadButtonStyleView();
                    }
                },1200);
            }
        }
    }

    private void applyPanelMainBgColor(){
        // The properties are read only while the color still equals the default white, so any
        // other color set earlier is kept; a color string that fails to parse leaves white.
        if(mPanelBgColor == DEFAULT_PANEL_BG_COLOR){
            //try to find requested color
            PropertiesObj appPropertiesObj = DatabaseManager.getInstance(getContext()).getConfigTable().loadAppProperties();
            if(appPropertiesObj != null && appPropertiesObj.getPanelBackGroundColor() != null){
                try{
                    mPanelBgColor = Color.parseColor(appPropertiesObj.getPanelBackGroundColor());
                }catch (Exception e){
                    //cannot load - use default
                }
            }
        }

        // setPanelColor runs in every case, so all parts get the current color even when nothing
        // changed.
        setPanelColor(mPanelBgColor);
    }

    /**
     * set panel color
     * @param color
     */
    public void setPanelColor(int color){
        //set new bg color
        mPanelBgColor = color;

        //update all existing views around
        if(mParentalLockButton != null){
            // Each part is updated only if it exists; the built-in handle is skipped while a
            // custom handle is set.
            mParentalLockButton.setBaseColor(mPanelBgColor);
        }
        if(mAboutDorlebexButton != null){
            mAboutDorlebexButton.setBaseColor(mPanelBgColor);
        }
        if(mBottomBarContainer != null){
            mBottomBarContainer.setBackgroundColor(mPanelBgColor);
        }
        if(mInnerContainer != null){
            mInnerContainer.setBackgroundColor(mPanelBgColor);
        }
        if(mHandleButton != null && !mIsCustomHandleSet){
            mHandleButton.setBaseColor(mPanelBgColor);
        }
    }

    /************************************************ handler Instance ****************************************/

    /**
     * handler instance
     */
    private Utils.StaticHandler getMyHandlerInstance(){
        // Created lazily on the main looper with an empty handleMessage; it serves only posted
        // runnables, namely the promoted-click timer.
        if(mStaticHandler == null){
            mStaticHandler = new Utils.StaticHandler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {

                }
            };
        }
        return mStaticHandler;
    }

    /************************************************ UI loader handler ****************************************/

    private Utils.StaticHandler getUiHandlerInstance(){
        // Same lazy pattern on the main looper; because it is separate, detaching can drop style
        // retries without touching the click timer, and a visibility change does the reverse.
        if(mUiLoaderStaticHandler == null){
            mUiLoaderStaticHandler = new Utils.StaticHandler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {

                }
            };
        }
        return mUiLoaderStaticHandler;
    }

    /************************************ Panel Button Const Values *********************************************/
    private static final int DEFAULT_SHADOW_LINE_SIZE = 3;

}
