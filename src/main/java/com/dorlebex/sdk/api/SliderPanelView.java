/*
 * Builds a view that keeps a content panel at the bottom of its area, with a small handle row just
 * above it. Tapping the handle loads content if the panel is still empty and slides the panel up.
 * Tapping it again slides the panel back down. Construction reads optional XML attributes, builds
 * the nested layouts in code, adds a horizontal content panel and a handle (a custom view or a
 * default "TAP" button), then registers a layout listener that hides the panel. The flags
 * mPanelShown and mIsAnimating are shared by the tap listener and the animation callbacks, and
 * they change only as those animations start or end. The handle row can also be slid out and back
 * in on its own side.
 */
package com.dorlebex.sdk.api;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.enums.UiStyleType;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.ui_views.ContentHorizontalPanelView;

/*
 * Container model that can contains, show content panel and the tap-handle view.
 * Comprises the external panel view which contains most of the panel elements and the drawer view which has the tap handle to open the drawer.
 * Can be set by XML or code.
 */
public class SliderPanelView extends RelativeLayout {

    private static final String TAG = SliderPanelView.class.getSimpleName();

    private ContentLogicLoader mContentLogicLoader;

    /* Handles the UI swipe panel */
    private ContentHorizontalPanelView mContentHorizontalPanelView;

    private int mHandleGravity = Gravity.LEFT;
    private int mContentBackgroundColor = Color.TRANSPARENT;
    private int mContentBackgroundResource = -1;

    /**
     * -1 means no height came from XML, and createSliderViewStructure then replaces it with a
     * computed default. A height of 0 makes expandView and collapseView return without animating.
     */
    private int mContentViewHeight = -1;
    /**
     * Id of a child view named in XML to serve as the handle; -1 means none, and the default "TAP"
     * button is used instead.
     */
    private int mHandleViewResourceId = -1;

    private Utils.StaticHandler mStaticHandler = new Utils.StaticHandler();

    /* elements */
    private RelativeLayout mRootView;
    /**
     * Row stacked directly above the content panel; it holds mHandleView and is what
     * hideHandleView and showHandleView slide.
     */
    private RelativeLayout mHandleVisibleContainer;
    private LinearLayout mContentView;
    private LinearLayout mHandleView;

    /* views states */
    private boolean mPanelShown = false;
    /**
     * True only between an animation's start and end callbacks; the tap listener ignores taps
     * while it is set.
     */
    private boolean mIsAnimating = false;
    private boolean mIsHandleVisible = true;

    /* CONST */
    private static final float CONTENT_PANEL_DEFAULT_RATION = 0.25f;

    /**
     * Every constructor ends in initPanelView, so instances built in code and from XML get the
     * same structure; without attributes the field defaults stay in force.
     */
    public SliderPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanelView(attrs);
    }

    public SliderPanelView(Context context) {
        super(context);
        initPanelView(null);
    }

    public SliderPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPanelView(attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views declared in XML exist only once inflation has finished.
        if(mHandleViewResourceId != -1){
            View handle = findViewById(mHandleViewResourceId);
            if(handle != null){
                ((ViewGroup) handle.getParent()).removeView(handle);
                setCustomHandleView(handle, mHandleGravity);
            }
        }
    }

    /**
     * Order matters: attributes must be read before createSliderViewStructure uses the height and
     * gravity, and the structure must exist before the panel is added and before
     * applyAttributesAndInitValues touches mContentView and mHandleView.
     */
    public void initPanelView(AttributeSet attrs) {

        checkAndSetAttributesIfExists(attrs);

        initContentLogicLoader();

        createSliderViewStructure();

        mContentHorizontalPanelView = new ContentHorizontalPanelView(getContext());
        mContentView.addView(mContentHorizontalPanelView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        applyAttributesAndInitValues();

        // During construction the view has no parent, so getRootView() returns this view itself.
        // The callback slides mRootView down by the panel height, passing 0 where expandView
        // passes 240, so only the handle row stays in sight, and mPanelShown is set to match.
        Utils.setOnGlobalLayoutFinishListener(getRootView(), new Utils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                GenAnimator.playSlideDownAnimation(mRootView, mContentViewHeight, 0, null,null);
                mPanelShown = false;
            }
        });

        // Replaces the view's layout params with MATCH_PARENT in both directions, as a
        // RelativeLayout.LayoutParams whatever the parent's type.
        LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);

    }

    private void checkAndSetAttributesIfExists(AttributeSet attrs) {

        // Attributes are skipped in the layout editor preview, where isInEditMode() is true, and
        // when no attribute set was given.
        if(!isInEditMode() && attrs != null){

            TypedArray ta;
            if(attrs != null) {
                ta = getContext().obtainStyledAttributes(attrs, R.styleable.SlidePanelView);
                if(ta != null) {
                    // getDimensionPixelSize converts units such as dp into pixels; -1 marks an
                    // absent value for this and the two resource ids.
                    mContentViewHeight      = ta.getDimensionPixelSize(R.styleable.SlidePanelView_panelHeight, -1);
                    mContentBackgroundColor = ta.getInt(R.styleable.SlidePanelView_panelBackgroundColor, Color.TRANSPARENT);
                    mContentBackgroundResource = ta.getResourceId(R.styleable.SlidePanelView_panelBackgroundResource, -1);
                    mHandleViewResourceId   = ta.getResourceId(R.styleable.SlidePanelView_panelHandleView, -1);

                    // Only "left" and "right" are recognised; any other or missing value keeps the
                    // field default Gravity.LEFT.
                    String gavityStr = ta.getString(R.styleable.SlidePanelView_panelHandleGravity);
                    if(gavityStr != null){
                        if(gavityStr.equals("left"))        mHandleGravity = Gravity.LEFT;
                        else if(gavityStr.equals("right"))  mHandleGravity = Gravity.RIGHT;
                    }
                }
                // The TypedArray is returned to the shared pool here and must not be read
                // afterwards.
                ta.recycle();
            }
        }
    }

    private void applyAttributesAndInitValues() {

        // Transparent is both the default and the "unset" marker, so an XML color equal to
        // Color.TRANSPARENT is skipped.
        if(mContentBackgroundColor != Color.TRANSPARENT) this.setSliderContentBackgroundColor(mContentBackgroundColor);

        // mHandleGravity only ever holds Gravity.LEFT or Gravity.RIGHT, so this check always
        // passes and sets this layout's gravity.
        if(mHandleGravity != -1) 					this.setGravity(mHandleGravity);

        if(mContentBackgroundResource != -1)  		this.setSliderContentBackgroundResource(mContentBackgroundResource);

        // While the constructor runs, the inflater has not yet added XML children, so findViewById
        // finds none and setCustomHandleView returns on the null; onFinishInflate retries once
        // inflation is done.
        if(mHandleViewResourceId != -1) 			setCustomHandleView(findViewById(mHandleViewResourceId), mHandleGravity);
        else{
            Button tapButton = new Button(getContext());
            tapButton.setText("TAP");
            setCustomHandleView(tapButton, mHandleGravity);
            initTapHandleClickListener(tapButton);
        }
    }

    private void createSliderViewStructure(){

        Point screenSizeAsPoint = Utils.getScreenSize(getContext(), false);
        int screenMaxSize = Math.max(screenSizeAsPoint.x, screenSizeAsPoint.y);

        // Example: on a 1080 x 1920 screen the larger side is 1920, and 1920 * 0.25 gives a 480 px
        // panel.
        if(mContentViewHeight == -1) mContentViewHeight = (int)(screenMaxSize * CONTENT_PANEL_DEFAULT_RATION);

        mRootView = new RelativeLayout(getContext());

        mContentView = new LinearLayout(getContext());
        // A generated id is needed so the ABOVE rule for the handle row can refer to this view.
        mContentView.setId(Utils.generateViewId());
        LayoutParams contentViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContentViewHeight);
        contentViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRootView.addView(mContentView, contentViewLp);
        // The panel starts invisible; expandView shows it as its animation starts and collapseView
        // hides it after its animation ends.
        mContentView.setVisibility(View.INVISIBLE);

        mHandleVisibleContainer = new RelativeLayout(getContext());
        mHandleVisibleContainer.setId(Utils.generateViewId());
        contentViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentViewLp.addRule(RelativeLayout.ABOVE, mContentView.getId());
        mRootView.addView(mHandleVisibleContainer, contentViewLp);

        mHandleView = new LinearLayout(getContext());

        RelativeLayout.LayoutParams handleViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        if(mHandleGravity == Gravity.LEFT)      handleViewLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        else                                    handleViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        handleViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // These params are later replaced by setCustomHandleView, which does not add
        // CENTER_VERTICAL.
        mHandleVisibleContainer.addView(mHandleView, handleViewLp);

        contentViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mRootView, contentViewLp);
    }

    /* allow the user to tap on handle to open or close the drawer view */
    private void initTapHandleClickListener(View tapButton) {
        tapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mIsAnimating){
                    if(mPanelShown){
                        collapseView();
                    }
                    else{
                        // loadContent runs before expandView, and expandView does not wait for any
                        // content to arrive.
                        loadContent();
                        expandView();
                    }
                }
            }
        });
    }

    private void initContentLogicLoader(){

        mContentLogicLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData contentData) {
                // Content reaches the panel only when the data reports something to show;
                // otherwise the panel keeps what it had.
                if(contentData.isHasContentToShow()) mContentHorizontalPanelView.setContent(contentData.getContentDataItems());
            }
        });
    }

    private void loadContent(){

        if(mContentHorizontalPanelView != null){
            // Content is requested only while the panel is empty, so after content is set, later
            // openings show it again without another load.
            if(mContentHorizontalPanelView.isEmpty()){
                mContentLogicLoader.loadContent(this.getContext(), UiStyleType.RELATED_PANEL_STYLE);
            }
        }

    }

    /**
     * Guards only on the height and mPanelShown; mPanelShown turns true only at the animation's
     * end, so callers that must not start a second slide need to check mIsAnimating as the tap
     * listener does.
     */
    public void expandView() {

        if(mContentViewHeight == 0) return;

        if (!mPanelShown) {
            GenAnimator.playSlideUpAnimation(mRootView, mContentViewHeight, 240, new DecelerateInterpolator(), new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {
                    mIsAnimating = true;
                    // The panel is made visible at the start so it can be seen sliding in.
                    mContentView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    mPanelShown = true;
                    mIsAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });

        }
    }

    /**
     * Mirrors expandView with an accelerating slide, passing 210 where expandView passes 240.
     */
    private void collapseView() {

        if(mContentViewHeight == 0) return;

        if (mPanelShown) {

            GenAnimator.playSlideDownAnimation(mRootView, mContentViewHeight, 210, new AccelerateInterpolator(), new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {
                    mIsAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    mPanelShown = false;
                    mIsAnimating = false;
                    // The panel is hidden only after it has slid out, so it stays visible during
                    // the motion.
                    mContentView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });

        }
    }

    /**
     * The row slides out toward the handle's own side; the flag changes only at the animation's
     * end, so a call made during the slide starts another one.
     */
    public void hideHandleView() {

        if(!mIsHandleVisible) return;

        if(mHandleGravity == Gravity.LEFT){

            GenAnimator.playSlideOutLeftAnimation(mHandleVisibleContainer, new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {}
                @Override public void onAnimationRepeat(Animator animation) {}
                @Override public void onAnimationCancel(Animator animation) {}

                @Override public void onAnimationEnd(Animator animation) {
                    mHandleView.setVisibility(View.INVISIBLE);
                    mIsHandleVisible = false;
                }
            }, 500);

        }

        // Because mHandleGravity is always LEFT or RIGHT, exactly one of these two branches runs.
        if(mHandleGravity == Gravity.RIGHT){

            GenAnimator.playSlideOutRightAnimation(mHandleVisibleContainer, new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {}
                @Override public void onAnimationRepeat(Animator animation) {}
                @Override public void onAnimationCancel(Animator animation) {}

                @Override public void onAnimationEnd(Animator animation) {
                    mHandleView.setVisibility(View.INVISIBLE);
                    mIsHandleVisible = false;
                }
            }, 500);
        }
    }

    /**
     * A left handle plays playBounceInRightAnimation and becomes visible as it starts; a right
     * handle plays playBounceInLeftAnimation and becomes visible only when it ends.
     */
    public void showHandleView(){

        if(mIsHandleVisible) return;

        if(mHandleGravity == Gravity.LEFT){
            GenAnimator.playBounceInRightAnimation(mHandleVisibleContainer, new Animator.AnimatorListener() {

                @Override public void onAnimationStart(Animator animation) {
                    mHandleView.setVisibility(View.VISIBLE);
                }
                @Override public void onAnimationRepeat(Animator animation) {}
                @Override public void onAnimationCancel(Animator animation) {}

                @Override public void onAnimationEnd(Animator animation) {
                    mIsHandleVisible = true;
                }
            }, 500);
        }
        else if(mHandleGravity == Gravity.RIGHT){
            GenAnimator.playBounceInLeftAnimation(mHandleVisibleContainer, new Animator.AnimatorListener() {

                @Override public void onAnimationStart(Animator animation) {}
                @Override public void onAnimationRepeat(Animator animation) {}
                @Override public void onAnimationCancel(Animator animation) {}

                @Override public void onAnimationEnd(Animator animation) {
                    mHandleView.setVisibility(View.VISIBLE);
                    mIsHandleVisible = true;
                }
            }, 500);
        }

    }


    /**
     * mHandleView holds at most one child, so any earlier handle is removed. The side comes from
     * the argument, while hideHandleView and showHandleView still use mHandleGravity.
     */
    public void setCustomHandleView(View customHandleView, int handleViewAlignRule){

        if(customHandleView == null) return;

        mHandleView.removeAllViews();
        mHandleView.addView(customHandleView);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Any value other than Gravity.RIGHT aligns the handle to the left.
        if(handleViewAlignRule == Gravity.RIGHT)    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        else                                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        lp.addRule(RelativeLayout.ALIGN_BOTTOM);
        mHandleView.setLayoutParams(lp);

        // The open/close click listener is set on the custom view itself and replaces any click
        // listener it already had.
        initTapHandleClickListener(customHandleView);
    }

    public void setSliderContentBackgroundColor(int backgroundColor){
        if(mContentView != null){
            mContentView.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * setBackground exists only from API 16, so older versions use the deprecated
     * setBackgroundDrawable, which is why the warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    public void setSliderContentBackgroundDrawable(Drawable drawable){
        if(mContentView != null){
            if(Build.VERSION.SDK_INT < 16) 	mContentView.setBackgroundDrawable(drawable);
            else                            mContentView.setBackground(drawable);
        }
    }
    public void setSliderContentBackgroundResource(int resId){
        if(mContentView != null){
            mContentView.setBackgroundResource(resId);
        }
    }

}
