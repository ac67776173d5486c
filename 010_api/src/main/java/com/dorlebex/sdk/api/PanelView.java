/*
 * Builds a bottom-anchored sliding panel. A root layout holds a content strip sized to a quarter
 * of the larger screen dimension, with a handle area directly above it, and slide animations move
 * the whole root. After the first layout the panel is collapsed by a zero-duration slide-down.
 * Tapping the handle toggles the panel; when the horizontal content view is still empty, it first
 * asks ContentLogicLoader for items, and the loader's callback fills that view. Taps are ignored
 * while mIsAnimating is set, and expand or collapse act only from the opposite mPanelShown state.
 */
package com.dorlebex.sdk.api;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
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

public class PanelView extends RelativeLayout {

  private static final String TAG = PanelView.class.getSimpleName();
  /**
   * Share of the larger screen dimension used for the content height when none is set; a 1920x1080
   * screen gives 1920 * 0.25 = 480 px.
   */
  private static final float CONTENT_PANEL_DEFAULT_RATION = (1.0f / 4.0f);

  private Utils.StaticHandler mStaticHandler = new Utils.StaticHandler();

  // Root view and underlying container
  private RelativeLayout mRootView; // main container
  /**
   * Sits above mContentView inside mRootView, so it moves with the root when the panel slides; the
   * handle show and hide animations move this container.
   */
  private RelativeLayout mHandleVisibleContainer; // helper container contains all visibility from handle slider
  private LinearLayout mContentView;
  private LinearLayout mHandleView;
  // Animation and state
  private boolean mPanelShown = false; // if false is mean panel is
  // down, if true is mean panel
  // is up
  private boolean mIsAnimating = false; // if is animating, do not allow to
  // toggle the panel
  private boolean mIsHandleVisible = true;
  // Content container
  private ContentHorizontalPanelView mContentHorizontalPanelView;

  // Logic loaders
  private ContentLogicLoader mContentLogicLoader;

  // View attributes
  private int mHandleGravity = Gravity.LEFT;
  /**
   * A value of -1 in these fields means "not set". TRANSPARENT is 0, so the color check in
   * applyAttributesAndInitValues passes and a transparent background is applied.
   */
  private int mContentBackgroundColor = Color.TRANSPARENT;
  private int mContentBackgroundResource = -1;
  private int mContentViewHeight = -1;
  /**
   * With no resource id, applyAttributesAndInitValues creates a default TAP button as the handle.
   */
  private int mHandleViewResourceId = -1;


  public PanelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPanelView(attrs);
  }

  public PanelView(Context context) {
    super(context);
    initPanelView(null);
  }

  public PanelView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPanelView(attrs);
  }

  /**
   * Order matters here. The loader is created first, and its callback reads the horizontal panel
   * only later, when data arrives. The skeleton must exist before the horizontal panel is added to
   * mContentView and before applyAttributesAndInitValues styles mContentView and fills
   * mHandleView.
   */
  public void initPanelView(AttributeSet attrs) {

    initContentLogicLoader();

    // Instantiate
    createSliderViewStructure();

    // Ignition
    mContentHorizontalPanelView = new ContentHorizontalPanelView(getContext());
    mContentView.addView(mContentHorizontalPanelView, new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    applyAttributesAndInitValues();

    // Initial animation, after view is rendered without animation it is collapsed
    Utils.setOnGlobalLayoutFinishListener(getRootView(), new Utils.OnGlobalLayoutFinishedListener() {

      @Override
      public void onLayoutFinished() {
        // Duration 0 collapses the panel as soon as layout finishes, so it starts hidden with no
        // visible motion; mPanelShown is reset to match.
        GenAnimator.playSlideDownAnimation(mRootView, mContentViewHeight, 0, null, null);
        mPanelShown = false;
      }
    });

    // Add full screen container area, on it will be drawn the content view
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    // The panel fills its parent, so the bottom-aligned root sits at the parent's bottom edge.
    setLayoutParams(layoutParams);
  }

  private void applyAttributesAndInitValues() {

    if (mContentBackgroundColor != -1) {
      setSliderContentBackgroundColor(mContentBackgroundColor);
    }
    if (mHandleGravity != -1) {
      // Applies the handle gravity, LEFT by default, as the gravity of this RelativeLayout itself.
      setGravity(mHandleGravity);
    }
    if (mContentBackgroundResource != -1) {
      setSliderContentBackgroundResource(mContentBackgroundResource);
    }

    // If for some reason resource not set, default handle should be created
    if (mHandleViewResourceId != -1) {
      setCustomHandleView(findViewById(mHandleViewResourceId), mHandleGravity);
    } else {
      // in this case there is the need to create default handle buttom
      // TAP handle button at the end of all and make it at gravity that set
      Button tapButtom = new Button(getContext());
      tapButtom.setText("TAP");
      setCustomHandleView(tapButtom, mHandleGravity);
      initTapHandleClickListener(tapButtom);
    }
  }

  private void createSliderViewStructure() {

    // Calculate max dimension of device window
    Point screenDimension = Utils.getScreenSize(getContext());
    // Taking the larger dimension gives the same content height in portrait and landscape.
    int screenMaxDimension = Math.max(screenDimension.x, screenDimension.y);

    // if content view height hasn't initialiyed in attributes, calculate content view height to
    // default CONTENT_PANEL_DEFAULT_RATION from device screen
    if (mContentViewHeight == -1) {
      // Computed once at construction; a later rotation does not change it.
      mContentViewHeight = (int) (screenMaxDimension * CONTENT_PANEL_DEFAULT_RATION);
    }

    // Create      view skeleton
    mRootView = new RelativeLayout(getContext());
    mContentView = new LinearLayout(getContext());
    // Generated ids let mHandleVisibleContainer be positioned ABOVE mContentView by id.
    mContentView.setId(Utils.generateViewId());
    // Add container to slide from bottom to top - contentView
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, mContentViewHeight);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    mRootView.addView(mContentView, params);
    // Hidden until an expand animation starts; collapse hides it again when its animation ends.
    mContentView.setVisibility(View.INVISIBLE);

    // Create handle basis and add it to main root view
    mHandleVisibleContainer = new RelativeLayout(getContext());
    mHandleVisibleContainer.setId(Utils.generateViewId());
    params =
        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // Lays the handle area out directly above the content strip, so both move together with
    // mRootView.
    params.addRule(RelativeLayout.ABOVE, mContentView.getId());
    mRootView.addView(mHandleVisibleContainer, params);

    // Create handle container
    mHandleView = new LinearLayout(getContext());

    params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Any gravity other than LEFT puts the handle on the right here.
    if (mHandleGravity == Gravity.LEFT) {
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    } else {
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    // These params are replaced when setCustomHandleView runs with a non-null handle, as it does
    // on the default TAP button path.
    params.addRule(CENTER_VERTICAL);
    mHandleVisibleContainer.addView(mHandleView, params);

    // Add all to root container, that container should be as screen size for further animations
    params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    // Only mRootView is a direct child of this view; everything else is nested inside it.
    addView(mRootView, params);
  }

  private void initTapHandleClickListener(View view) {
    // setOnClickListener replaces any earlier listener on the view, so repeated calls leave a
    // single toggle.
    view.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Taps during an animation are dropped, so a slide in progress is never reversed or
        // restarted by the handle.
        if (!mIsAnimating) {
          if (mPanelShown) {
            collapseView();
          } else {
            loadContent();
            expandView();
          }
        }
      }
    });
  }

  private void initContentLogicLoader() {
    mContentLogicLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {

      @Override
      public void onDataReady(ContentData contentData) {
        // Data without content changes nothing, so an empty panel stays empty and the next expand
        // requests data again.
        if (contentData.isHasContentToShow()) {
          mContentHorizontalPanelView.setContent(contentData.getContentDataItems());
        }
      }
    });
  }

  /**
   * Requests data only while the panel is empty, so reopening keeps the items already shown.
   */
  private void loadContent() {
    if (mContentHorizontalPanelView != null && mContentHorizontalPanelView.isEmpty()) {
      mContentLogicLoader.loadContent(getContext(), UiStyleType.RELATED_PANEL_STYLE);
    }
  }

  public void expandView() {
    // A height of 0 leaves nothing to slide, and an already shown panel is left alone.
    if (mContentViewHeight != 0 && !mPanelShown) {
      GenAnimator.playSlideUpAnimation(mRootView, mContentViewHeight, 240,
          new DecelerateInterpolator(), new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
              mIsAnimating = true;
              // Content becomes visible at the start so it is drawn while sliding in.
              mContentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
              // mPanelShown flips only at the end; until then, taps are blocked by mIsAnimating.
              mPanelShown = true;
              mIsAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
          });
    }
  }

  private void collapseView() {
    if (mContentViewHeight != 0 && mPanelShown) {
      GenAnimator.playSlideDownAnimation(mRootView, mContentViewHeight, 210,
          new AccelerateInterpolator(), new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
              mIsAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
              mPanelShown = false;
              mIsAnimating = false;
              // Content is hidden only after the slide-down ends, so it stays visible while moving
              // out.
              mContentView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
          });
    }
  }

  /**
   * A LEFT handle slides out to the left and a RIGHT handle to the right; other gravities do
   * nothing. mIsHandleVisible becomes false only when the animation ends.
   */
  public void hideHandleView() {
    if (mIsHandleVisible) {
      if (mHandleGravity == Gravity.LEFT) {
        GenAnimator.playSlideOutLeftAnimation(mHandleVisibleContainer, new Animator.AnimatorListener() {

          @Override
          public void onAnimationStart(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            // Only mHandleView is set INVISIBLE; the animated container keeps its own visibility.
            mHandleView.setVisibility(View.INVISIBLE);
            mIsHandleVisible = false;
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }
        }, 500);
      }
      if (mHandleGravity == Gravity.RIGHT) {
        GenAnimator.playSlideOutRightAnimation(mHandleVisibleContainer, new Animator.AnimatorListener() {

          @Override
          public void onAnimationStart(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            mHandleView.setVisibility(View.INVISIBLE);
            mIsHandleVisible = false;
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }
        }, 500);
      }
    }
  }

  /**
   * For a LEFT handle this reverses hideHandleView: the handle becomes visible when the bounce-in
   * starts, and mIsHandleVisible is set when it ends.
   */
  public void showHandleView() {
    if (!mIsHandleVisible) {
      if (mHandleGravity == Gravity.LEFT) {
        GenAnimator.playBounceInRightAnimation(mHandleVisibleContainer, new Animator.AnimatorListener() {

          @Override
          public void onAnimationStart(Animator animation) {
            mHandleView.setVisibility(View.VISIBLE);
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            mIsHandleVisible = true;
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }
        }, 500);
      } else if (mHandleGravity == Gravity.LEFT) {
        GenAnimator.playBounceInLeftAnimation(mHandleVisibleContainer, new Animator.AnimatorListener() {

          @Override
          public void onAnimationStart(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            mHandleView.setVisibility(View.VISIBLE);
            mIsHandleVisible = true;
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }
        }, 500);
      }
    }
  }

  /**
   * Replaces any previous handle content with handleView and gives it the toggle click listener; a
   * null view is ignored. The new layout params replace those from createSliderViewStructure, so
   * the CENTER_VERTICAL rule no longer applies.
   */
  public void setCustomHandleView(View handleView, int handleGravity) {
    if (handleView != null) {
      mHandleView.removeAllViews();
      mHandleView.addView(handleView);

      // Layout definition
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

      // Any gravity other than RIGHT aligns left here. createSliderViewStructure uses the opposite
      // default: any gravity other than LEFT goes right.
      if (handleGravity == Gravity.RIGHT) {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      } else {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      }
      layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
      mHandleView.setLayoutParams(layoutParams);

      initTapHandleClickListener(handleView);
    }
  }

  public void setSliderContentBackgroundColor(int color) {
    // The null check covers calls made before createSliderViewStructure has created mContentView.
    if (mContentView != null) {
      mContentView.setBackgroundColor(color);
    }
  }

  public void setSliderContentBackgroundDrawable(Drawable background) {
    if (mContentView != null) {
      // setBackground exists only from API 16 (JELLY_BEAN); older versions need the deprecated
      // setBackgroundDrawable.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        mContentView.setBackgroundDrawable(background);
      } else {
        mContentView.setBackground(background);
      }
    }
  }

  public void setSliderContentBackgroundResource(int resid) {
    if (mContentView != null) {
      mContentView.setBackgroundResource(resid);
    }
  }
}
