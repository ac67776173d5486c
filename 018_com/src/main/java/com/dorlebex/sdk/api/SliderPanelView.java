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

import com.dorlebex.sdk.api.general.animations.AnimationHelper;
import com.dorlebex.sdk.api.general.enums.ViewStyle;
import com.dorlebex.sdk.api.general.utils.AssetUtils;
import com.dorlebex.sdk.api.general.utils.AssetUtils.RootLayoutCallback;
import com.dorlebex.sdk.api.general.utils.AssetUtils.ScrollState;
import com.dorlebex.sdk.api.structure.ContentList;
import com.dorlebex.sdk.api.ui_views.ContentHorizontalPanelView;

/**
 * Slide panel View (showing as panel on the bottom of the screen, contains the content views)
 */

@SuppressWarnings("unused")
public class SliderPanelView extends RelativeLayout {

    /**
     * The panel starts collapsed: isExpanded is false and sliderContent is INVISIBLE until an
     * expand animation starts.
     */
    private final static String TAG = SliderPanelView.class.getSimpleName();
    private ScrollState viewState = new ScrollState();
    private RelativeLayout contentContainer;                                 /* holds the slide content view group */
    private LinearLayout sliderContent;                                      /* the group of views (contentView , resources usually) */
    private RelativeLayout handleContainer;                                  /* holds the hanlde  */
    private LinearLayout handleView;                                         /* the group for the handle part */
    private boolean isExpanded = false;
    private boolean isAnimating = false;
    private boolean isHandleShown = true;
    private ContentHorizontalPanelView contentView;                      /* the actual content's view */
    private InterstitialLoader contentLoader;                               /* loads the content (to put inside the slide content) */
    /**
     * Only Gravity.LEFT and Gravity.RIGHT are ever assigned. Any other layout attribute value
     * keeps LEFT.
     */
    private int handleGravity = Gravity.LEFT; // default                      /* handle gravity (left or right , currently ) */
    /**
     * Stays 0 when no attributes are given, so applyAttributes then sets a transparent background
     * on the slider content.
     */
    private int backgroundColor = 0;
    private int backgroundResource = -1;
    private int panelHeight = -1;
    private int handleViewId = -1;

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
        if (handleViewId != -1) {
            View handle = findViewById(handleViewId);
            if (handle != null) {
                ((ViewGroup) handle.getParent()).removeView(handle);
                setCustomHandleView(handle, handleGravity);
            }
        }
    }

    /**
     * Initialize the SliderPanelView completely
     *
     * @param attrs - the attribute set (used to fill parameters such as color, resources etc.)
     */
    public void initPanelView(AttributeSet attrs) {

        // The order matters. readAttributes must fill panelHeight and handleGravity before
        // buildLayout sizes and places the views. buildLayout must create sliderContent and
        // handleView before contentView is added and before applyAttributes installs the handle.
        readAttributes(attrs);
        initContentLoader();
        buildLayout();

        contentView = new ContentHorizontalPanelView(getContext());
        sliderContent.addView(contentView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        applyAttributes();
        // Once the root has laid out, the panel collapses with a 0 duration, so it starts closed
        // without a visible animation.
        AssetUtils.registerRootLayoutListener(getRootView(), new RootLayoutCallback() {

            @Override
            public void onRootLayoutReady() {

                AnimationHelper.animateCollapse(contentContainer, panelHeight, 0, null, null);
                isExpanded = false;
            }
        });

        LayoutParams thisParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(thisParams);
    }

    /**
     * Reads attributes into fields for later use in applying attributes
     *
     * @param attrs
     */
    private void readAttributes(AttributeSet attrs) {

        // In the layout editor no styled attributes are read, so the field defaults are kept.
        if (isInEditMode()) {
            return;
        }

        if (attrs == null) {
            return;
        }

        if (attrs != null) {

            TypedArray handle = getContext().obtainStyledAttributes(attrs, R.styleable.SlidePanelView);

            if (handle != null) {

                //get Height
                panelHeight = handle.getDimensionPixelSize(R.styleable.SlidePanelView_panelHeight, -1);

                // get background color
                backgroundColor = handle.getInt(R.styleable.SlidePanelView_panelBackgroundColor, Color.TRANSPARENT);

                //get background resource
                backgroundResource = handle.getResourceId(R.styleable.SlidePanelView_panelBackgroundResource, -1);

                // get handle ID
                handleViewId = handle.getResourceId(R.styleable.SlidePanelView_panelHandleView, -1);

                //get gravity
                String gravity = handle.getString(R.styleable.SlidePanelView_panelHandleGravity);
                // Only the exact strings "left" and "right" are recognised. Anything else leaves
                // the default LEFT.
                if (gravity != null) {
                    if (gravity.equals("left")) {
                        handleGravity = Gravity.LEFT;
                    } else if (gravity.equals("right")) {
                        handleGravity = Gravity.RIGHT;
                    }
                }
            }
            handle.recycle();
        }

    }

    /**
     * Applies the attribute values (assumes all of them pre-read)
     */
    private void applyAttributes() {

        // set background color
        if (backgroundColor != Color.TRANSPARENT) {
            // The color is applied before the resource, so when both are set, the background
            // resource wins.
            setSliderContentBackgroundColor(backgroundColor);
        }

        // set gravity
        if (handleGravity != -1) {
            setGravity(handleGravity);
        }

        // set bacground Resource
        if (backgroundResource != -1) {
            setSliderContentBackgroundResource(backgroundResource);
        }

        // set handle view
        if (handleViewId != -1) {
            // setCustomHandleView ignores a null view. A child declared in the layout does not
            // exist yet here; onFinishInflate installs it.
            setCustomHandleView(findViewById(handleViewId), handleGravity);
        } else {
            // no handle, create default handle
            Button defaultHandle = new Button(getContext());
            defaultHandle.setText("TAP");
            setCustomHandleView(defaultHandle, handleGravity);
            // setOnClickListener replaces the listener set inside setCustomHandleView, so the
            // button keeps a single listener.
            attachHandleClick(defaultHandle);
        }

    }

    /**
     * Builds the layout (empty) for the view
     */
    private void buildLayout() {

        // Example: on a 1080x1920 screen, the longer side is 1920, so the default panelHeight is
        // 480 px.
        Point screenSize = AssetUtils.getScreenSize(getContext());
        int maxScreenLength = Math.max(screenSize.x, screenSize.y);

        if (panelHeight == -1) {
            panelHeight = (int) (maxScreenLength * 0.25f);
        }

        contentContainer = new RelativeLayout(getContext());

        // Slider content (holds actual content views and layouts)
        sliderContent = new LinearLayout(getContext());
        // Generated ids let the handle container be placed ABOVE sliderContent through a
        // RelativeLayout rule.
        sliderContent.setId(AssetUtils.generateViewId());
        LayoutParams sliderContentParams = new LayoutParams(LayoutParams.MATCH_PARENT, panelHeight);
        sliderContentParams.addRule(ALIGN_PARENT_BOTTOM);
        contentContainer.addView(sliderContent, sliderContentParams);
        // Hidden until expandView's animation starts. collapseView hides it again when its
        // animation ends.
        sliderContent.setVisibility(INVISIBLE);

        // handle
        // - should be same style width as the View
        handleContainer = new RelativeLayout(getContext());
        handleContainer.setId(AssetUtils.generateViewId());

        int handleHeight = LayoutParams.WRAP_CONTENT;
        LayoutParams handleContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, handleHeight);
        handleContainerParams.addRule(ABOVE, sliderContent.getId());
        contentContainer.addView(handleContainer, handleContainerParams);
        handleView = new LinearLayout(getContext());

        // Place the handle either on the left or right
        LayoutParams handleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This relies on handleGravity already being read, which is why readAttributes runs before
        // buildLayout.
        if (handleGravity == Gravity.LEFT) {
            handleParams.addRule(ALIGN_PARENT_LEFT);
        } else {
            handleParams.addRule(ALIGN_PARENT_RIGHT);
        }
        handleParams.addRule(CENTER_VERTICAL);
        handleContainer.addView(handleView, handleParams);

        // Add the entire container view
        LayoutParams thisParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        thisParams.addRule(ALIGN_PARENT_BOTTOM);
        // The whole container sits at the bottom of this view, so the handle rests just above the
        // content strip.
        addView(contentContainer, thisParams);
    }

    /**
     * Attach click event for expandView , collapse etc.
     *
     * @param view the button / view we should click on to expand or collapse
     */
    private void attachHandleClick(View view) {

        // Attaches the on click listener (for expanding the slide view)
        // the corresponding expandView/collapse will be called accordingly
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps are ignored while an expand or collapse animation runs. This keeps
                // isExpanded in step with the animation.
                if (!isAnimating) {
                    if (isExpanded) {
                        collapseView();
                    } else {
                        // Content is requested only on the way to expanding, and only if the view
                        // has none yet.
                        loadContentIfNeeded();
                        expandView();
                    }
                }
            }
        });
    }

    /**
     * Initialize the InterstitialLoader to get the content within the slide view
     */
    private void initContentLoader() {
        // The callback fills contentView later, after initPanelView has created it. Results that
        // are not loaded are dropped, and the current content stays.
        contentLoader = new InterstitialLoader(new InterstitialLoader.LoaderCallback() {

            @Override
            public void onContentLoaded(ContentList data) {

                if (data.isLoaded()) {
                    contentView.setContent(data.getContent());
                }
            }
        });
    }

    /**
     * Loads the content if needed
     */
    private void loadContentIfNeeded() {

        if (contentView != null) { // valid content wrapper
            if (contentView.isContentEmpty()) { // empty content
                // Repeated expands do not reload once content is present.
                contentLoader.load(getContext(), ViewStyle.RELATED_PANEL_STYLE);
            }
        }
    }

    /**
     * Expand the slide view (where the actual content and handle should be)
     */
    public void expandView() {

        // A zero height gives nothing to animate, and an already expanded panel is left as it is.
        if (panelHeight != 0 && !isExpanded) {
            AnimationHelper.animateExpand(contentContainer, panelHeight, 240, new DecelerateInterpolator(), new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimating = true;
                    // The content is made visible at the start so it can be seen while it slides
                    // in.
                    sliderContent.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isExpanded = true;
                    isAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        }
    }

    /**
     * Collapse the slide view (will only be visible the handle )
     */
    private void collapseView() {

        if (panelHeight != 0 && isExpanded) {

            // A slightly shorter 210 ms accelerating collapse, against the 240 ms decelerating
            // expand.
            AnimationHelper.animateCollapse(contentContainer, panelHeight, 210, new AccelerateInterpolator(), new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isExpanded = false;
                    isAnimating = false;
                    // The content stays visible until the collapse finishes, so it is seen while
                    // sliding out.
                    sliderContent.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        }
    }

    /**
     * Hide the handle view (animate it till it's hidden)
     */
    public void hideHandleView() {

        // isHandleShown flips only when the 500 ms hide animation ends.
        if (isHandleShown) {

            if (handleGravity == Gravity.LEFT) {
                AnimationHelper.hideLeftHandle(handleContainer, new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        handleView.setVisibility(INVISIBLE);
                        isHandleShown = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                }, 500);
            }

            if (handleGravity == Gravity.RIGHT) {
                AnimationHelper.hideRightHandle(handleContainer, new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        handleView.setVisibility(INVISIBLE);
                        isHandleShown = false;

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                }, 500);
            }
        }
    }

    /**
     * Show the handle view (animate it till it's fully shown)
     */
    public void showHandleView() {

        // isHandleShown becomes true only when the 500 ms show animation ends.
        if (!isHandleShown) {

            if (handleGravity == Gravity.LEFT) {
                AnimationHelper.showLeftHandle(handleContainer, new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        handleView.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isHandleShown = true;

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                }, 500);
            } else if (handleGravity == Gravity.RIGHT) {
                AnimationHelper.showRightHandle(handleContainer, new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        handleView.setVisibility(VISIBLE);
                        isHandleShown = true;

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                }, 500);
            }
        }
    }

    /**
     * Set's a custom handle for the View
     *
     * @param view    - the custom View from the parent Layout
     * @param gravity - should be on the left or right ?
     */
    public void setCustomHandleView(View view, int gravity) {

        if (view != null) {
            // Clears any earlier handle so only one handle view is held at a time.
            handleView.removeAllViews();
            handleView.addView(view);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Any gravity other than Gravity.RIGHT places the handle on the left.
            if (gravity == Gravity.RIGHT) {
                params.addRule(ALIGN_PARENT_RIGHT);
            } else {
                params.addRule(ALIGN_PARENT_LEFT);
            }
            params.addRule(ALIGN_BOTTOM);
            // Replaces the params set in buildLayout, including the CENTER_VERTICAL rule there.
            handleView.setLayoutParams(params);
            attachHandleClick(view);
        }

    }

    /**
     * Sets the slider content background color
     *
     * @param color background color (see Color)
     */
    public void setSliderContentBackgroundColor(int color) {

        if (sliderContent != null) {
            sliderContent.setBackgroundColor(color);
        }
    }

    /**
     * Sets the slider content background drawable
     *
     * @param d a drawable object to be used as the background.
     */
    public void setSliderContentBackgroundDrawable(Drawable d) {

        if (sliderContent != null) {
            // View.setBackground exists only from API 16 (JELLY_BEAN). Older versions need
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                sliderContent.setBackgroundDrawable(d);
            } else {
                sliderContent.setBackground(d);
            }
        }
    }

    /**
     * Sets the slider content background resource
     *
     * @param resid identifier of a resource to be used as the background. The resource may be a Drawable, which will be drawn repeatedly to fill the background view, or Color.
     */
    public void setSliderContentBackgroundResource(int resid) {

        if (sliderContent != null) {
            sliderContent.setBackgroundResource(resid);
        }
    }
}
