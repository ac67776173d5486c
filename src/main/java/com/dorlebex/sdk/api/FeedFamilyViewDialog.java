/*
 * Shows a full-screen dialog with a paged, auto-scrolling strip of content items placed over a
 * styled background image, plus lock, about, exit, next and previous buttons, a promotion
 * animation and a label, all taken from a style JSON. The constructor builds every view and starts
 * every asset load. Each load callback calls openDialog, which shows the dialog only once all
 * seven asset views report their asset loaded. Content arrives later through setContentData, which
 * builds a new adapter, starts auto-scroll and logs sponsored impressions at most once per item id
 * per content set. The static parseFamilyFeed prepares the asset files for a style JSON and stores
 * it as the feed's config.
 */
package com.dorlebex.sdk.api;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.family_feed.FamilyFeedViewPagerAdapter;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;
import com.dorlebex.sdk.api.ui_views.one_item_view.AutoScrollViewPager;
import com.dorlebex.sdk.api.ui_views.one_item_view.InfinitePagerAdapter;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Overrides BaseDialog's openDialog, closeDialog, getIsCanOpen and its window visibility and
 * orientation callbacks. Every layout size is derived from the decoded bounds of the background
 * image, so that asset drives the placement of the pager, buttons and animation.
 */
public class FeedFamilyViewDialog extends BaseDialog {

    public static final String TAG = FeedFamilyViewDialog.class.getSimpleName();

    /**
     * Passed both to setInterval in initViewPager and to startAutoScroll in setContent, so the two
     * stay in step; resumeAction and onDialogWindowVisibilityChange restart scrolling without
     * passing it.
     */
    private final int AUTO_SCROLL_DELAY = 10000;

    /**
     * The list last handed to setContent; the adapter built there receives the same list.
     */
    ArrayList<ContentItem> content;
    /**
     * The style JSON given to the constructor; every asset, label and animation key below is read
     * from it with optString.
     */
    protected JSONObject mProperties;
    /**
     * Set by setContentData and cleared by closeDialog.
     */
    private ContentData mContentData = null;
    private RelativeLayout mRootView;
    private AssetView mBackgroundImageAssetView;
    private AssetView mParentalLockButton;
    private AssetView mAboutButton;
    private AssetView mExitButton;
    private AssetView mAnimation;
    private AssetView mNextButton;
    private AssetView mPreviousButton;
    private TextView mDorlebexLabelTextView;
    private LoadingProgressView mLoadingProgressView;
    private AutoScrollViewPager mViewPager;
    private FamilyFeedViewPagerAdapter mAdapter;
    /**
     * Maps a promoted item's id to the position where its impression was first logged; cleared in
     * setContent, so each new content set logs each promoted item again once.
     */
    private HashMap<String, Integer> mSponsoredContentDisplayed = new HashMap<>();


    /**
     * Built in initViewPager and handed to every adapter made in setContent, so initViewPager has
     * to run before any content is set.
     */
    private ItemViewPagerAdapter.ViewPagerItemClickListener mViewPagerItemClickListener;
    private View.OnClickListener mCloseBtnClickListener = null;
    private IOnFeedViewEventListener mOnInterstitialViewEventListener;
    /**
     * Gates clicks on promoted items: set false for 3 seconds after a handled promoted click, and
     * set back to true on any window visibility change.
     */
    private boolean mAllowClickHandle = true;
    /**
     * Chooses the "Open Type" value, "0" or "1", logged when the dialog shows.
     */
    private boolean mIsAutomaticInvocation = false;
    /**
     * Set true on every openDialog call, even one that doesn't show, and false on closeDialog;
     * read through isWaitingToOpen.
     */
    private boolean mIsWaitingToOpen = false;
    /**
     * Created lazily by getMyHandlerInstance; shared by the 3-second click unlock and the 300 ms
     * pager refresh.
     */
    private Utils.StaticHandler mStaticHandler;
    /**
     * Status bar plus navigation bar height, subtracted from both the width and the height in
     * every size calculation below.
     */
    private int mSystemUIHeight;
    /**
     * Read from STYLE_ID in the constructor and sent with every click, impression and view event.
     */
    private String mStyleId = null;

    // json props KEYS
    public static final String STYLE_ID = "style_id";

    /**
     * FEED_BUTTON is used in parseFamilyFeed, where its asset file is prepared together with the
     * dialog's own assets.
     */
    public static final String FEED_BUTTON = "feedButton";
    public static final String FEED_BUTTON_SCALE = "feedButtonScale";

    public static final String ABOUT_DORLEBEX = "aboutDorlebex";
    /**
     * Each *Animation key holds a name compared against a GenAnimator constant; a button gets its
     * animated click handler only on an exact match.
     */
    public static final String ABOUT_DORLEBEX_ANIMATION = "aboutDorlebexAnimation";

    public static final String LOCK_ACTIVE = "parentalLockActive";
    public static final String LOCK_NOT_ACTIVE = "parentalLockNotActive";
    public static final String LOCK_ANIMATION = "parentalLockAnimation";

    /**
     * The background asset's decoded size is the base for the pager, next, previous and animation
     * sizes and margins.
     */
    public static final String BACKGROUND_IMAGE = "bgImage";

    public static final String NEXT_BUTTON = "nextBtn";
    public static final String NEXT_BUTTON_ANIMATION = "nextBtnAnimation";


    public static final String PREVIOUS_BUTTON = "previousBtn";
    public static final String PREVIOUS_BUTTON_ANIMATION = "previousBtnAnimation";

    public static final String PROMOTION_ANIMATION = "animationUrl";

    public static final String LABEL_TEXT = "labelText";
    public static final String LABEL_COLOR = "labelColor";

    public static final String X_BUTTON = "xBtn";
    public static final String X_BUTTON_ANIMATION = "XBtnAnimation";


    /**
     * @param context       - The context to use for the dialog
     * @param onInterstitialViewEventListener - listener for the feed view events
     * @param isAutomaticInvocation - true if the dialog was opened automatically
     * @param properties - the style properties of the feed
     */
    public FeedFamilyViewDialog(Context context,
                               IOnFeedViewEventListener onInterstitialViewEventListener,
                               boolean isAutomaticInvocation,
                               JSONObject properties) {

        // The translucent fullscreen theme lets the root view's partly transparent colour show
        // what lies beneath the dialog.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // properties must be non-null: it is dereferenced on the next line and throughout
        // initDialog.
        mProperties = properties;
        mStyleId = mProperties.optString(STYLE_ID);

        this.mIsAutomaticInvocation = isAutomaticInvocation;

        this.mOnInterstitialViewEventListener = onInterstitialViewEventListener;

        // Runs inside the constructor, so all views exist and all asset loads have started before
        // the caller can call setContentData or openDialog.
        initDialog();
    }

    /**
     * Init all the UI in the dialog
     */
    private void initDialog() {
        // Computed first because every init and apply method below subtracts it from the screen
        // size.
        mSystemUIHeight = ScreenUtils.getStatusBarHeight(getContext()) + ScreenUtils.getNavigationBarHeight(getContext());

        // Order matters: the root view must exist before any addView; the pager before the loading
        // view, which aligns to the pager's id; the about button before the label, which is placed
        // right of it; and the background view before the apply methods that align to its id.
        initDialogBehaviour();
        initRootView();
        initBackgroundImage();
        initViewPager();
        initParentalLockButton();
        initAboutDorlebexButton();
        initExitButton();
        initAnimation();
        initNextAndPreviousButtons();
        initDorlebexText();
        initLoadingProgressView();

        // Run after every view exists because they set params on the background, animation, pager
        // and buttons; onDialogOrientationChange reruns them in the same order.
        applyBackgroundLayoutParams();
        applyViewPagerLayoutParams();
        applyNextButtonLayoutParams();
        applyPreviousButtonLayoutParams();

        applyLoadingViewLayoutParams();

        // The spinner stays visible until setContentData hides it.
        showLoadingProgressView(true);
    }

    /**
     * The spinner sits in a centred LinearLayout that the four ALIGN rules stretch over the
     * pager's bounds, so it appears in the middle of the pager; its own size is set later by
     * applyLoadingViewLayoutParams.
     */
    private void initLoadingProgressView() {
        mLoadingProgressView = new LoadingProgressView(getContext());
        mLoadingProgressView.setVisibility(View.GONE);

        // Example with the true call giving 1920, the false call 1080 and mSystemUIHeight 200:
        // 1720 and 880, so screenMaxSize is 1720 and the circle width is 13.76.
        int screenWidth = ScreenUtils.getScreenSize(getContext(), true) - mSystemUIHeight;
        int screenHeight = ScreenUtils.getScreenSize(getContext(), false) - mSystemUIHeight;
        int screenMaxSize = Math.max(screenWidth, screenHeight);

        mLoadingProgressView.setCircleWidth(screenMaxSize * 0.008f);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER);

        linearLayout.addView(mLoadingProgressView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, mViewPager.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, mViewPager.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, mViewPager.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mViewPager.getId());

        mRootView.addView(linearLayout, layoutParams);
    }

    /**
     * Square side is 15% of the usable height only; with a usable height of 880 that is 132
     * pixels. LinearLayout params are used because the spinner's parent is the LinearLayout made
     * in initLoadingProgressView.
     */
    private void applyLoadingViewLayoutParams() {
        int screenHeight = ScreenUtils.getScreenSize(getContext(), false) - mSystemUIHeight;

        int newWidthAndHeight = (int) (screenHeight * 0.15f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(newWidthAndHeight, newWidthAndHeight);
        mLoadingProgressView.setLayoutParams(layoutParams);
    }

    /**
     * The label is placed 5 dp right of the about button with their bottoms aligned, so
     * initAboutDorlebexButton must have run first.
     */
    private void initDorlebexText() {
        mDorlebexLabelTextView = new TextView(getContext());
        mDorlebexLabelTextView.setGravity(Gravity.CENTER);

        mDorlebexLabelTextView.setTextSize(Utils.spTOpx(getContext(), (int) (2.5f * ScreenUtils.getTextScale(getContext()))));

        int margin = Utils.dpTOpx(getContext(), 5);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = margin;
        layoutParams.addRule(RelativeLayout.RIGHT_OF, mAboutButton.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mAboutButton.getId());

        mRootView.addView(mDorlebexLabelTextView, layoutParams);

        // Color.parseColor throws on a string it can't read, including an empty one when
        // LABEL_COLOR is absent; the text is set first, so it still shows with the default colour
        // and the error is only logged.
        try {
            mDorlebexLabelTextView.setText(mProperties.optString(LABEL_TEXT));
            mDorlebexLabelTextView.setTextColor(Color.parseColor(mProperties.optString(LABEL_COLOR).trim()));
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to load label: " + e.getMessage());
        }
    }

    private void initNextAndPreviousButtons() {
        mNextButton = new AssetView(getContext());
        mNextButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mNextButton.setId(Utils.generateViewId());

        /*************** Next Button On Click - with animation ******************/
        String animationName = mProperties.optString(NEXT_BUTTON_ANIMATION);

        // if the animation is not empty than this is the animation that we need to play
        if (animationName != null && animationName.equals(GenAnimator.PRESS_LEFT)) {
            // Without a PRESS_LEFT match no click listener is set, and the next button doesn't
            // move the pager.
            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the button during the animation stops repeated taps from queuing
                    // several page moves; it is re-enabled when the animation ends.
                    mNextButton.setClickable(false);
                    GenAnimator.playPressLeftAnimation(mNextButton, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mNextButton.setClickable(true);
                            // The page moves only after the press animation ends; onPageSelected
                            // reduces the new position modulo the real item count before logging.
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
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

        // Added without params here; applyNextButtonLayoutParams gives it its size and place after
        // all views exist.
        mRootView.addView(mNextButton);
        // The success flag is not checked: openDialog re-checks all seven views through
        // getIsCanOpen, so each callback is just one more chance to show.
        mNextButton.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString(NEXT_BUTTON)), new AssetView.IOnAssetLoadedListener() {
            @Override
            public void onAssetLoaded(boolean success) {
                openDialog();
            }
        });
        /***********************************************************************/

        mPreviousButton = new AssetView(getContext());
        // Built the same way as the next button, but matched against PRESS_RIGHT and moving the
        // pager back by one.
        mPreviousButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPreviousButton.setId(Utils.generateViewId());

        /*************** Previous Button On Click - with animation ******************/
        animationName = mProperties.optString(PREVIOUS_BUTTON_ANIMATION);

        // if the animation is not empty than this is the animation that we need to play
        if (animationName != null && animationName.equals(GenAnimator.PRESS_RIGHT)) {
            mPreviousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same double-tap guard as the next button.
                    mPreviousButton.setClickable(false);
                    GenAnimator.playPressRightAnimation(mPreviousButton, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mPreviousButton.setClickable(true);
                            // One page back, after the press animation ends.
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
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

        // Sized and placed later by applyPreviousButtonLayoutParams.
        mRootView.addView(mPreviousButton);
        mPreviousButton.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString(PREVIOUS_BUTTON)), new AssetView.IOnAssetLoadedListener() {
            @Override
            public void onAssetLoaded(boolean success) {
                openDialog();
            }
        });
        /***********************************************************************/
    }

    /**
     * FIT_XY stretches the animation to the box computed in applyBackgroundLayoutParams, which
     * already keeps the asset's own aspect ratio.
     */
    private void initAnimation() {
        mAnimation = new AssetView(getContext());
        mAnimation.setScaleType(ImageView.ScaleType.FIT_XY);
        mAnimation.setId(Utils.generateViewId());

        mRootView.addView(mAnimation);
        mAnimation.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString(PROMOTION_ANIMATION)), new AssetView.IOnAssetLoadedListener() {
            @Override
            public void onAssetLoaded(boolean success) {
                openDialog();
            }
        });
    }

    private void initExitButton() {
        mExitButton = new AssetView(getContext());
        mExitButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mExitButton.setId(Utils.generateViewId());

        /*************** Exit Button On Click - with animation ******************/
        String animationName = mProperties.optString(X_BUTTON_ANIMATION);

        // if the animation is not empty than this is the animation that we need to play
        if (animationName != null && animationName.equals(GenAnimator.PRESS_IN_OUT)) {
            // With PRESS_IN_OUT the dialog closes only after the press animation ends; the button
            // stays unclickable meanwhile.
            mExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mExitButton.setClickable(false);

                    GenAnimator.clickItemAnimation(mExitButton, 150, new GenAnimator.ViewAnimationListener() {
                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationEnd() {
                            mExitButton.setClickable(true);
                            closeDialog();
                        }
                    });
                }
            });
        } else {
            // Back and outside touches do not close this dialog, so the exit button always does.
            mExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeDialog();
                }
            });
        }

        // The exit button fits a square of 8% of the larger usable side; with 1720 that is 137
        // pixels, passed as both bounds to getScaledDimension together with the image's own size.
        int screenWidth = ScreenUtils.getScreenSize(getContext(), true) - mSystemUIHeight;
        int screenHeight = ScreenUtils.getScreenSize(getContext(), false) - mSystemUIHeight;
        int screenMaxSize = Math.max(screenWidth, screenHeight);

        File file = AssetUtil.getAssetFile(getContext(), mProperties.optString(X_BUTTON));

        // When the X_BUTTON file doesn't exist, the button is neither added to the root view nor
        // loaded.
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight, without
            // allocating the bitmap.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int[] imageNewSizes = ScreenUtils.getScaledDimension(options.outWidth, options.outHeight, (int) (screenMaxSize * 0.08f), (int) (screenMaxSize * 0.08f));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageNewSizes[0], imageNewSizes[1]);

            // Pinned to the top-right corner of the root view.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            mRootView.addView(mExitButton, layoutParams);

            // Reuses the file already checked above.
            mExitButton.loadAsset(file, new AssetView.IOnAssetLoadedListener() {
                @Override
                public void onAssetLoaded(boolean success) {
                    openDialog();
                }
            });
        }
    }

    /**
     * Configure locking behavior of the dialog
     */
    private void initDialogBehaviour() {
        // Together with the key listener set in onCreate, this leaves the exit button as the way
        // to close the dialog from the user's side.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Init the dialog root view
     */
    private void initRootView() {
        mRootView = new RelativeLayout(getContext());

        // parseColor reads this as #AARRGGBB, so the leading CC makes the backdrop partly
        // transparent.
        mRootView.setBackgroundColor(Color.parseColor("#CC261304"));

        // -1 is MATCH_PARENT, so the root view fills the dialog window.
        ViewGroup.MarginLayoutParams containerParmas = new ViewGroup.MarginLayoutParams(-1, -1);

        setContentView(mRootView, containerParmas);
    }

    /**
     * Init the background image
     */
    private void initBackgroundImage() {
        // Added first, so RelativeLayout draws it beneath every view added later.
        mBackgroundImageAssetView = new AssetView(getContext());
        mBackgroundImageAssetView.setId(Utils.generateViewId());
        mBackgroundImageAssetView.setScaleType(ImageView.ScaleType.FIT_XY);
        mRootView.addView(mBackgroundImageAssetView);

        // The view is added without params; applyBackgroundLayoutParams sizes and centres it.
        File file = AssetUtil.getAssetFile(getContext(), mProperties.optString(BACKGROUND_IMAGE));

        mBackgroundImageAssetView.loadAsset(file, new AssetView.IOnAssetLoadedListener() {
            @Override
            public void onAssetLoaded(boolean success) {
                openDialog();
            }
        });
    }

    /**
     * Init the parental lock button
     */
    private void initParentalLockButton() {
        // Sized like the exit button but pinned bottom-right; its image follows the stored lock
        // state through updateLockIcon.
        mParentalLockButton = new AssetView(getContext());
        mParentalLockButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mParentalLockButton.setId(Utils.generateViewId());

        /*************** Parental Lock Button On Click - with IN/OUT animation ******************/
        String animationName = mProperties.optString(LOCK_ANIMATION);

        // if the animation is not empty than this is the animation that we need to play
        if (animationName != null && animationName.equals(GenAnimator.PRESS_IN_OUT)) {
            // Without a PRESS_IN_OUT match no click listener is set on the lock button.
            mParentalLockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mParentalLockButton.setClickable(false);

                    GenAnimator.clickItemAnimation(mParentalLockButton, 150, new GenAnimator.ViewAnimationListener() {
                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationEnd() {
                            // The lock dialog opens only when
                            // ParentalLockDialog.getIsCanShowDialog allows it.
                            mParentalLockButton.setClickable(true);
                            // launch parental lock dialog
                            if (ParentalLockDialog.getIsCanShowDialog(getContext())) {
                                // The position passed is the centre of the full screen, without
                                // subtracting mSystemUIHeight; a 1920 by 1080 screen gives 960 and
                                // 540.
                                int screenWidth = ScreenUtils.getScreenSize(getContext(), true);
                                double posX = (double) screenWidth * 0.5f;

                                int screenHeight = ScreenUtils.getScreenSize(getContext(), false);
                                double posY = (double) screenHeight * 0.5f;

                                int[] locationOnScreen = new int[2];
                                locationOnScreen[0] = (int) posX;
                                locationOnScreen[1] = (int) posY;

                                final ParentalLockDialog parentalLockDialog = new ParentalLockDialog(getContext(), false, locationOnScreen);
                                // Both dismissal and a password entry reload the icon, so it
                                // reflects any change the lock dialog stored.
                                parentalLockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        updateLockIcon();
                                    }
                                });

                                parentalLockDialog.setParentLockDialogListener(new ParentalLockDialog.ParentLockDialogListener() {
                                    @Override
                                    public void onPasswordEntered(boolean isPasswordCorrect) {
                                        updateLockIcon();
                                    }
                                });

                                parentalLockDialog.show();
                            }
                        }
                    });
                }
            });
        }

        int screenWidth = ScreenUtils.getScreenSize(getContext(), true) - mSystemUIHeight;
        int screenHeight = ScreenUtils.getScreenSize(getContext(), false) - mSystemUIHeight;
        int screenMaxSize = Math.max(screenWidth, screenHeight);

        // Only the LOCK_ACTIVE file is checked and decoded for sizing, even when updateLockIcon
        // then shows the LOCK_NOT_ACTIVE image in the same box.
        File file = AssetUtil.getAssetFile(getContext(), mProperties.optString(LOCK_ACTIVE));

        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // Same 8% square as the exit button: 137 pixels for a larger usable side of 1720.
            int[] imageNewSizes = ScreenUtils.getScaledDimension(options.outWidth, options.outHeight, (int) (screenMaxSize * 0.08f), (int) (screenMaxSize * 0.08f));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageNewSizes[0], imageNewSizes[1]);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            mRootView.addView(mParentalLockButton, layoutParams);

            // The first load of this button happens here; without the LOCK_ACTIVE file the button
            // is never added or loaded.
            updateLockIcon();
        }
    }

    /**
     * Chooses the lock image from the stored state and reloads it; each reload calls openDialog
     * again, which shows nothing while the dialog is already showing because of its isShowing
     * check.
     */
    private void updateLockIcon() {
        try {
            // The lock counts as active when any value is stored under that key, whatever its
            // content.
            boolean isLockActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null;

            if (isLockActive) {
                mParentalLockButton.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString(LOCK_ACTIVE)), new AssetView.IOnAssetLoadedListener() {
                    @Override
                    public void onAssetLoaded(boolean success) {
                        openDialog();
                    }
                });
            } else {
                mParentalLockButton.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString(LOCK_NOT_ACTIVE)), new AssetView.IOnAssetLoadedListener() {
                    @Override
                    public void onAssetLoaded(boolean success) {
                        openDialog();
                    }
                });
            }
        }
        catch (Exception e){
            // On any failure the previous image stays and the error is only logged.
            SDKLogger.printErrorLog(TAG, "Error when trying to load parental lock image: " + e.getMessage());
        }
    }

    /**
     * Init the about dorlebex button
     */
    private void initAboutDorlebexButton() {
        // Pinned bottom-left with a 10 dp margin and a smaller box than the exit and lock buttons;
        // the label is laid out right of it.
        mAboutButton = new AssetView(getContext());
        mAboutButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mAboutButton.setId(Utils.generateViewId());

        /*************** About Dorlebex Button On Click - with IN/OUT animation ******************/
        String animationName = mProperties.optString(ABOUT_DORLEBEX_ANIMATION);

        // if the animation is not empty than this is the animation that we need to play
        if (animationName != null && animationName.equals(GenAnimator.PRESS_IN_OUT)) {
            // Without a PRESS_IN_OUT match no click listener is set on the about button.
            mAboutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAboutButton.setClickable(false);

                    GenAnimator.clickItemAnimation(mAboutButton, 150, new GenAnimator.ViewAnimationListener() {
                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationEnd() {
                            mAboutButton.setClickable(true);
                            // launch about dialog
                            int screenWidth = ScreenUtils.getScreenSize(getContext(), true);
                            // The about dialog is given the centre of the full screen, not of the
                            // usable area; a 1920 by 1080 screen gives 960 and 540.
                            double posX = (double) screenWidth * 0.5f;

                            int screenHeight = ScreenUtils.getScreenSize(getContext(), false);
                            double posY = (double) screenHeight * 0.5f;

                            int[] locationOnScreen = new int[2];
                            locationOnScreen[0] = (int) posX;
                            locationOnScreen[1] = (int) posY;

                            AboutDorlebexDialog aboutDorlebexDialog = new AboutDorlebexDialog(getContext(), locationOnScreen);
                            aboutDorlebexDialog.openDialog();
                        }

                    });
                }
            });
        }

        int screenWidth = ScreenUtils.getScreenSize(getContext(), true) - mSystemUIHeight;
        int screenHeight = ScreenUtils.getScreenSize(getContext(), false) - mSystemUIHeight;
        int screenMaxSize = Math.max(screenWidth, screenHeight);

        File file = AssetUtil.getAssetFile(getContext(), mProperties.optString(ABOUT_DORLEBEX));

        // As with the exit and lock buttons, a missing ABOUT_DORLEBEX file leaves the button
        // unadded and unloaded.
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // Converts 10 dp to pixels with the display density; at density 2 the margin is 20
            // pixels.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
            // 6% of the larger usable side; with 1720 the bounds are 103 by 103.
            int[] imageNewSizes = ScreenUtils.getScaledDimension(options.outWidth, options.outHeight, (int) (screenMaxSize * 0.06f), (int) (screenMaxSize * 0.06f));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageNewSizes[0], imageNewSizes[1]);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            layoutParams.leftMargin = margin;
            layoutParams.bottomMargin = margin;

            mRootView.addView(mAboutButton, layoutParams);

            mAboutButton.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString(ABOUT_DORLEBEX)), new AssetView.IOnAssetLoadedListener() {
                @Override
                public void onAssetLoaded(boolean success) {
                    openDialog();
                }
            });
        }
    }

    /**
     * Centres the background, scaled to fit the usable screen, then places the animation on it:
     * height 31.3% of the scaled background's height, width kept at the animation's own aspect
     * ratio, top-aligned, and shifted right by 39.4% of the background's width. Nothing changes
     * unless both files exist.
     */
    private void applyBackgroundLayoutParams() {
        int screenWidth = ScreenUtils.getScreenSize(getContext(), true) - mSystemUIHeight;
        int screenHeight = ScreenUtils.getScreenSize(getContext(), false) - mSystemUIHeight;

        File backgroundFile = AssetUtil.getAssetFile(getContext(), mProperties.optString(BACKGROUND_IMAGE));
        File animationFile = AssetUtil.getAssetFile(getContext(), mProperties.optString(PROMOTION_ANIMATION));

        if (backgroundFile.exists() && animationFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(backgroundFile.getAbsolutePath(), options);
            // The scaled background size is the base for every later ratio; the next two apply
            // methods compute and set the same params again.
            int[] imageNewSizes = ScreenUtils.getScaledDimension(options.outWidth, options.outHeight, screenWidth, screenHeight);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageNewSizes[0], imageNewSizes[1]);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mBackgroundImageAssetView.setLayoutParams(layoutParams);


            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(animationFile.getAbsolutePath(), options);
            int[] animationDimensions = new int[]{options.outWidth, options.outHeight};
            // Example: if the background scales to 1720 by 860 and the animation image is 400 by
            // 200, the height is 269, the width 269 times 400 divided by 200 is 538, and the left
            // margin is 677.
            int animationHeight = (int) (imageNewSizes[1] * (0.313f));
            int animationWidth = (animationHeight * animationDimensions[0]) / animationDimensions[1];

            layoutParams = new RelativeLayout.LayoutParams(animationWidth, animationHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, mBackgroundImageAssetView.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, mBackgroundImageAssetView.getId());

            layoutParams.leftMargin = (int) (imageNewSizes[0] * (0.394f));

            mAnimation.setLayoutParams(layoutParams);
        }
    }

    /**
     * Pages advance automatically at AUTO_SCROLL_DELAY, each newly selected page may log a
     * sponsored impression, and taps on items go through the listener built at the end of this
     * method.
     */
    private void initViewPager() {
        mViewPager = new AutoScrollViewPager(getContext());
        mViewPager.setInterval(AUTO_SCROLL_DELAY);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The infinite wrapper gives positions beyond the real list, so the index is
                // reduced to the real item; with 3 items, position 7 logs item 1.
                sendImpressionLog(position % mAdapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setId(Utils.generateViewId());

        // 6 dp gap between neighbouring pages.
        int margin = Utils.dpTOpx(getContext(), 6);

        mViewPager.setPageMargin(margin);
        mViewPager.setBackgroundColor(Color.TRANSPARENT);
        mRootView.addView(mViewPager);

        mViewPagerItemClickListener = new ItemViewPagerAdapter.ViewPagerItemClickListener() {
            @Override
            public void onClickEnd(final ContentItem contentItem, final int position) {

                // A promoted item is handled only while mAllowClickHandle is true; any later tap
                // on a promoted item within the next 3 seconds is dropped, while non-promoted
                // items are handled on every tap.
                if (contentItem.isPromoted() && mAllowClickHandle) {
                    ContentExecutionHandler.handleClick(getContext(),
                            contentItem,
                            WidgetType.WIDGET_TYPE_FEED.getStringValue(),
                            mStyleId,
                            position,
                            true,
                            null);

                    mAllowClickHandle = false;
                    // Removes every pending runnable on the shared handler before posting, so the
                    // 3-second window restarts from the latest handled promoted click.
                    getMyHandlerInstance().removeCallbacksAndMessages(null);
                    getMyHandlerInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mAllowClickHandle = true;
                                // After the 3 seconds the temporarily stored events are cleared;
                                // any exception here is ignored.
                                EventManager.getInstance(getContext()).clearAllTempStoredEvents();
                            } catch (Exception e) {
                            }
                        }
                    }, 3000);
                } else if (!contentItem.isPromoted()) {
                    ContentExecutionHandler.handleClick(getContext(),
                            contentItem,
                            WidgetType.WIDGET_TYPE_FEED.getStringValue(),
                            mStyleId,
                            position,
                            true,
                            null);
                }
            }
        };
    }

    /**
     * Lazily creates one handler on the main looper; its handleMessage does nothing, since it is
     * only used for posted runnables.
     */
    private Utils.StaticHandler getMyHandlerInstance() {
        if (mStaticHandler == null) {
            mStaticHandler = new Utils.StaticHandler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(final Message mesg) {
                }
            };
        }

        return mStaticHandler;
    }

    /**
     * position is the real index, already reduced by the caller. A promoted item is logged once
     * per content set: its id goes into mSponsoredContentDisplayed on the first log, so paging
     * back to it later logs nothing.
     */
    private void sendImpressionLog(int position) {
        ContentItem contentItem = mAdapter.getContentItem(position);

        if (contentItem != null && contentItem.isPromoted() && mSponsoredContentDisplayed != null) {

            if (!mSponsoredContentDisplayed.containsKey(contentItem.getId())) {
                mSponsoredContentDisplayed.put(contentItem.getId(), position);

                EventManager.getInstance(getContext()).logSponsoredContentImpressionEvent(
                        getContext(),
                        WidgetType.WIDGET_TYPE_FEED.getStringValue(),
                        mStyleId,
                        "Impression",
                        contentItem.getName(),
                        contentItem.getAdvertiserID(),
                        contentItem.getId(),
                        position,
                        false);
            }
        }
    }

    /**
     * Sizes the pager to 68.4% of the scaled background's width and 39.9% of its height, centred
     * horizontally, starting 42.3% of the background's height below its top. Unlike the other
     * apply methods it does not check that the file exists.
     */
    private void applyViewPagerLayoutParams() {
        int screenWidth = ScreenUtils.getScreenSize(getContext(), true) - mSystemUIHeight;
        int screenHeight = ScreenUtils.getScreenSize(getContext(), false) - mSystemUIHeight;

        File backgroundFile = AssetUtil.getAssetFile(getContext(), mProperties.optString(BACKGROUND_IMAGE));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(backgroundFile.getAbsolutePath(), options);
        int[] imageNewSizes = ScreenUtils.getScaledDimension(options.outWidth, options.outHeight, screenWidth, screenHeight);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) (imageNewSizes[0] * (0.684f)),
                (int) (imageNewSizes[1] * (0.399f)));

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, mBackgroundImageAssetView.getId());

        // Example with a background scaled to 1720 by 860: the pager is 1176 by 343 with a top
        // margin of 363.
        layoutParams.topMargin = (int) (imageNewSizes[1] * (0.423f));

        mViewPager.setLayoutParams(layoutParams);
    }

    /**
     * Places the next button against the background's right edge, half way down it, with a height
     * of 11.8% of the background's height and its own image's aspect ratio; nothing changes unless
     * both files exist.
     */
    private void applyNextButtonLayoutParams() {
        int screenWidth = ScreenUtils.getScreenSize(getContext(), true) - mSystemUIHeight;
        int screenHeight = ScreenUtils.getScreenSize(getContext(), false) - mSystemUIHeight;

        File backgroundFile = AssetUtil.getAssetFile(getContext(), mProperties.optString(BACKGROUND_IMAGE));
        File nextButtonFile = AssetUtil.getAssetFile(getContext(), mProperties.optString(NEXT_BUTTON));

        if (backgroundFile.exists() && nextButtonFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(backgroundFile.getAbsolutePath(), options);
            int[] backgroundImageNewSizes = ScreenUtils.getScaledDimension(options.outWidth, options.outHeight, screenWidth, screenHeight);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(backgroundImageNewSizes[0], backgroundImageNewSizes[1]);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mBackgroundImageAssetView.setLayoutParams(layoutParams);


            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(nextButtonFile.getAbsolutePath(), options);
            int[] newButtonImageDimensions = new int[]{options.outWidth, options.outHeight};
            int nextButtonHeight = (int) (backgroundImageNewSizes[1] * (0.118f));
            // Example: a background of height 860 gives a height of 101; an image 80 by 120 gives
            // a width of 101 times 80 divided by 120, truncated to 67, and a top margin of 430.
            int nextButtonWidth = (nextButtonHeight * newButtonImageDimensions[0]) / newButtonImageDimensions[1];

            layoutParams = new RelativeLayout.LayoutParams(nextButtonWidth, nextButtonHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, mBackgroundImageAssetView.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, mBackgroundImageAssetView.getId());

            layoutParams.topMargin = (int) (backgroundImageNewSizes[1] * (0.5f));

            mNextButton.setLayoutParams(layoutParams);
        }
    }

    /**
     * Mirror of the next button on the background's left edge, with a height of 12.2% and a top
     * margin of 55.7% of the background's height; nextButtonFile here holds the PREVIOUS_BUTTON
     * file.
     */
    private void applyPreviousButtonLayoutParams() {
        int screenWidth = ScreenUtils.getScreenSize(getContext(), true) - mSystemUIHeight;
        int screenHeight = ScreenUtils.getScreenSize(getContext(), false) - mSystemUIHeight;

        File backgroundFile = AssetUtil.getAssetFile(getContext(), mProperties.optString(BACKGROUND_IMAGE));
        File nextButtonFile = AssetUtil.getAssetFile(getContext(), mProperties.optString(PREVIOUS_BUTTON));

        if (backgroundFile.exists() && nextButtonFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(backgroundFile.getAbsolutePath(), options);
            int[] backgroundImageNewSizes = ScreenUtils.getScaledDimension(options.outWidth, options.outHeight, screenWidth, screenHeight);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(backgroundImageNewSizes[0], backgroundImageNewSizes[1]);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mBackgroundImageAssetView.setLayoutParams(layoutParams);


            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(nextButtonFile.getAbsolutePath(), options);
            int[] newButtonImageDimensions = new int[]{options.outWidth, options.outHeight};
            // Example: a background of height 860 gives a height of 104 and a top margin of 479.
            int previousButtonHeight = (int) (backgroundImageNewSizes[1] * (0.122f));
            int previousButtonWidth = (previousButtonHeight * newButtonImageDimensions[0]) / newButtonImageDimensions[1];

            layoutParams = new RelativeLayout.LayoutParams(previousButtonWidth, previousButtonHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, mBackgroundImageAssetView.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, mBackgroundImageAssetView.getId());

            layoutParams.topMargin = (int) (backgroundImageNewSizes[1] * (0.557f));

            mPreviousButton.setLayoutParams(layoutParams);
        }
    }


    /**
     * Replaces the pager's content with a fresh adapter, so the item click listener must already
     * exist.
     */
    private void setContent(ArrayList<ContentItem> content) {
        this.content = content;

        // Cleared first so the new list logs its promoted impressions from scratch.
        mSponsoredContentDisplayed.clear();

        mAdapter = new FamilyFeedViewPagerAdapter(true);
        mAdapter.setViewPagerItemClickListener(mViewPagerItemClickListener);
        mAdapter.setContent(content);

        // The InfinitePagerAdapter wraps the real adapter, which is why onPageSelected reduces
        // positions modulo mAdapter.getCount().
        InfinitePagerAdapter pagerAdapter = new InfinitePagerAdapter(mAdapter);

        mViewPager.setAdapter(pagerAdapter);
        mViewPager.startAutoScroll(AUTO_SCROLL_DELAY);

        if (content != null && !content.isEmpty()) {
            // Item 0 is logged directly rather than through the page listener; if the listener
            // also reports it, the id check in sendImpressionLog keeps it to one log.
            mViewPager.setCurrentItem(0);
            sendImpressionLog(0);
        }
    }

    /**
     * While open, the back button won't do anything
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning true consumes every key event, the back key included, so keys never reach the
        // dialog's default handling.
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                }

                return true;
            }
        });
    }

    /**
     * Updates the dialog using the content data
     */
    protected void setContentData(final ContentData contentData) {
        // contentData must be non-null. This may be called before the dialog shows, since all
        // views already exist from the constructor.
        mContentData = contentData;
        setContent(mContentData.getContentDataItems());

        // Hidden only after the adapter is in place.
        showLoadingProgressView(false);
    }

    /**
     * Sets the onclick listener for the close button
     */
    protected void setOnCloseButtonClickListener(final View.OnClickListener clickListenr) {
        mCloseBtnClickListener = clickListenr;

    }


    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();

        return bundle;
    }


    @Override
    public void closeDialog() {
        // Clearing the flag first keeps isWaitingToOpen false once the dialog is closing.
        mIsWaitingToOpen = false;
        mContentData = null;
        super.closeDialog();
    }


    @Override
    public void openDialog() {
        // Each asset callback calls this; with seven asset views, the calls made before the last
        // load finishes fail getIsCanOpen, and the first call after all seven report loaded shows
        // the dialog.
        mIsWaitingToOpen = true;

        // The isShowing check keeps later calls, such as lock icon reloads, from showing and
        // logging a second time.
        if (DorlebexSDK.isInitialised() && !isShowing() && mIsWaitingToOpen && getIsCanOpen()) {
            // show dialog
            super.openDialog();

            Event logEvent = new Event();

            if (mIsAutomaticInvocation) {
                // 0 = automatic
                logEvent.addParameterToJsonObject("Open Type", "0");
            }
            else {
                // 1 = "on demand"
                logEvent.addParameterToJsonObject("Open Type", "1");
            }


            // The view event is logged once per actual show, with the open type chosen above;
            // activity comes from BaseDialog.
            EventManager.getInstance(activity).logEvent(
                    activity,
                    WidgetType.WIDGET_TYPE_FEED.getStringValue(),
                    mStyleId,
                    EventManager.LOG_CRITICAL_LEVEL,
                    logEvent,
                    "Sponsored Content",
                    "Widget View",
                    "Feed View",
                    false);
        }
    }

    /**
     * True from openDialog until closeDialog: the dialog waits for its assets or shows.
     */
    public boolean isWaitingToOpen() {
        return mIsWaitingToOpen;
    }

    /**
     * A player opened over the feed: the pages stop moving until resumeAction.
     */
    public void pauseAction(boolean isPlayerInvocation) {
        mViewPager.stopAutoScroll();
    }

    public void resumeAction(boolean isPlayerInvocation) {
        // Restarts with the no-argument form, unlike setContent, which passes AUTO_SCROLL_DELAY.
        mViewPager.startAutoScroll();
    }

    /**
     * Sets the listener for the Feed View events
     *
     * @param onInterstitialViewEventListener - ignored if null
     */
    public void setOnInterstitialViewEventListener(final IOnFeedViewEventListener onInterstitialViewEventListener) {
        if (onInterstitialViewEventListener != null) {
            mOnInterstitialViewEventListener = onInterstitialViewEventListener;
        }
    }


    /**
     * Called when the dialog detaches from window. Stops the auto scroll and restores the orientation.
     */
    @Override
    public void onDetachedFromWindow() {
        // Null-checked because this callback can come while the pager may not exist yet.
        if (mViewPager != null) {
            mViewPager.stopAutoScroll();
        }

        super.onDetachedFromWindow();
        // Runs after the window has detached, restoring the orientation held by BaseDialog.
        restoreUserOriginalOrientation();
    }


    @Override
    protected void onDialogWindowVisibilityChange(final boolean isVisible) {
        super.onDialogWindowVisibilityChange(isVisible);

        // Both branches set mAllowClickHandle true, so showing or hiding the window ends a pending
        // 3-second click block early.
        if (isVisible) {
            mAllowClickHandle = true;
        }
        else {
            // When hidden, temporarily stored events are logged and an event sync starts.
            EventManager.getInstance(getContext()).logAllTempStoredEvents(getContext());
            EventManager.getInstance(getContext()).startEventsSync(getContext());

            mAllowClickHandle = true;
        }


        // Auto-scroll follows window visibility, so pages don't move while the dialog is hidden.
        if (mViewPager != null) {
            if (isVisible) {
                mViewPager.startAutoScroll();
            }
            else {
                mViewPager.stopAutoScroll();
            }
        }

    }

    @Override
    protected void onDialogOrientationChange(final boolean isPortrait) {
        super.onDialogOrientationChange(isPortrait);

        // Recomputes every size for the new screen shape in the same order as initDialog.
        applyBackgroundLayoutParams();
        applyViewPagerLayoutParams();
        applyNextButtonLayoutParams();
        applyPreviousButtonLayoutParams();

        applyLoadingViewLayoutParams();

        // The pages are rebuilt after the new sizes are set.
        refreshContentAdapter();
    }

    private void refreshContentAdapter() {
        // The pager stays invisible for 300 ms while the new params take effect, then its pages
        // are rebuilt and it shows again.
        mViewPager.setVisibility(View.INVISIBLE);

        getMyHandlerInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // mAdapter is set only in setContent, so before content arrives there is nothing
                // to refresh.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mViewPager.setVisibility(View.VISIBLE);
            }
        }, 300);
    }


    @Override
    public boolean getIsCanOpen() {
        // False while any of the seven asset views is still null, as during initDialog when early
        // load callbacks arrive, or while any of them hasn't loaded its asset; the exit, about and
        // lock buttons only start loading when their files exist.
        boolean isCanOpen = false;

        if (mBackgroundImageAssetView != null && mParentalLockButton != null && mAboutButton != null &&
                mExitButton != null && mAnimation != null && mNextButton != null && mPreviousButton != null) {

            isCanOpen = mBackgroundImageAssetView.getIsAssetLoaded() &&
                        mParentalLockButton.getIsAssetLoaded() &&
                        mAboutButton.getIsAssetLoaded() &&
                        mExitButton.getIsAssetLoaded() &&
                        mAnimation.getIsAssetLoaded() &&
                        mNextButton.getIsAssetLoaded() &&
                        mPreviousButton.getIsAssetLoaded();
        }
        
        return isCanOpen;
    }

    /**
     * Starts the animation when showing and stops it before hiding.
     */
    private void showLoadingProgressView(boolean show) {
        if (show) {
            mLoadingProgressView.setVisibility(View.VISIBLE);
            mLoadingProgressView.startLoadingAnimation();
        }
        else {
            mLoadingProgressView.stopLoadingAnimation();
            mLoadingProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares every asset file for a family feed style and stores the JSON as the feed config,
     * returning true only when the asset files were prepared. Without a stored config each asset
     * is created in a fixed order, stopping at the first failure; with one, only assets whose URL
     * changed or whose old file is missing are replaced. A null JSON returns false.
     */
    public static boolean parseFamilyFeed(Context context, JSONObject feedJson) {
        boolean result = false;

        if (feedJson != null) {
            try {
                // Mutates the caller's JSON, tagging it with this class's simple name under
                // FeedView.TAG before it is stored.
                feedJson.put(FeedView.TAG, FeedFamilyViewDialog.class.getSimpleName());

                String feedButton = feedJson.optString(FEED_BUTTON);
                String aboutDorlebex = feedJson.optString(ABOUT_DORLEBEX);
                String aboutDorlebexAnimation = feedJson.optString(ABOUT_DORLEBEX_ANIMATION);
                String parentalLockActive = feedJson.optString(LOCK_ACTIVE);
                String parentalLockNotActive = feedJson.optString(LOCK_NOT_ACTIVE);
                String parentalLockAnimation = feedJson.optString(LOCK_ANIMATION);
                String backgroundImage = feedJson.optString(BACKGROUND_IMAGE);
                String nexthButton = feedJson.optString(NEXT_BUTTON);
                String nextButtonAnimation = feedJson.optString(NEXT_BUTTON_ANIMATION);
                String previousButton = feedJson.optString(PREVIOUS_BUTTON);
                String previousButtonAnimation = feedJson.optString(PREVIOUS_BUTTON_ANIMATION);
                String animationURL = feedJson.optString(PROMOTION_ANIMATION);
                String labelText = feedJson.optString(LABEL_TEXT);
                String labelColor = feedJson.optString(LABEL_COLOR);
                String xButton = feedJson.optString(X_BUTTON);
                String xButtonAnimation = feedJson.optString(X_BUTTON_ANIMATION);

                // The previously stored config, keyed by FeedView.TAG, supplies the old URLs
                // compared below.
                JSONObject oldConfigJson = DatabaseManager.getInstance(context).getConfigTable().loadProperties(FeedView.TAG);
                if (oldConfigJson != null) {
                    result = true;

                    String oldUrl = oldConfigJson.optString(FeedFamilyViewDialog.LOCK_ACTIVE);
                    // The first asset is replaced when its URL changed or the old file is gone,
                    // and result is overwritten outright since nothing has failed yet.
                    if ((oldUrl == null || !oldUrl.equals(parentalLockActive)) || !AssetUtil.getAssetFile(context, oldUrl).exists()) {
                        AssetUtil.deleteAssetFile(context, oldUrl);
                        result = AssetUtil.createAssetFile(context, parentalLockActive);
                    }

                    oldUrl = oldConfigJson.optString(FeedFamilyViewDialog.LOCK_NOT_ACTIVE);
                    // From here on, a changed URL triggers a replace only while result is still
                    // true, but a missing old file always does. A replace never turns a false
                    // result back to true.
                    if ((result && (oldUrl == null || !oldUrl.equals(parentalLockNotActive))) || !AssetUtil.getAssetFile(context, oldUrl).exists()) {
                        AssetUtil.deleteAssetFile(context, oldUrl);
                        result = AssetUtil.createAssetFile(context, parentalLockNotActive) && result;
                    }

                    // Example: if the next-button creation below fails, result turns false, so a
                    // later changed background URL whose old file still exists is left unreplaced
                    // and the config isn't stored.
                    oldUrl = oldConfigJson.optString(FeedFamilyViewDialog.PROMOTION_ANIMATION);
                    if ((result && (oldUrl == null || !oldUrl.equals(animationURL))) || !AssetUtil.getAssetFile(context, oldUrl).exists()) {
                        AssetUtil.deleteAssetFile(context, oldUrl);
                        result = AssetUtil.createAssetFile(context, animationURL) && result;
                    }

                    oldUrl = oldConfigJson.optString(FeedFamilyViewDialog.NEXT_BUTTON);
                    if ((result && (oldUrl == null || !oldUrl.equals(nexthButton))) || !AssetUtil.getAssetFile(context, oldUrl).exists()) {
                        AssetUtil.deleteAssetFile(context, oldUrl);
                        result = AssetUtil.createAssetFile(context, nexthButton) && result;
                    }

                    oldUrl = oldConfigJson.optString(FeedFamilyViewDialog.PREVIOUS_BUTTON);
                    if ((result && (oldUrl == null || !oldUrl.equals(previousButton))) || !AssetUtil.getAssetFile(context, oldUrl).exists()) {
                        AssetUtil.deleteAssetFile(context, oldUrl);
                        result = AssetUtil.createAssetFile(context, previousButton) && result;
                    }

                    oldUrl = oldConfigJson.optString(FeedFamilyViewDialog.ABOUT_DORLEBEX);
                    if ((result && (oldUrl == null || !oldUrl.equals(aboutDorlebex))) || !AssetUtil.getAssetFile(context, oldUrl).exists()) {
                        AssetUtil.deleteAssetFile(context, oldUrl);
                        result = AssetUtil.createAssetFile(context, aboutDorlebex) && result;
                    }

                    oldUrl = oldConfigJson.optString(FeedFamilyViewDialog.BACKGROUND_IMAGE);
                    if ((result && (oldUrl == null || !oldUrl.equals(backgroundImage))) || !AssetUtil.getAssetFile(context, oldUrl).exists()) {
                        AssetUtil.deleteAssetFile(context, oldUrl);
                        result = AssetUtil.createAssetFile(context, backgroundImage) && result;
                    }

                    oldUrl = oldConfigJson.optString(FeedFamilyViewDialog.X_BUTTON);
                    if ((result && (oldUrl == null || !oldUrl.equals(xButton))) || !AssetUtil.getAssetFile(context, oldUrl).exists()) {
                        AssetUtil.deleteAssetFile(context, oldUrl);
                        result = AssetUtil.createAssetFile(context, xButton) && result;
                    }

                    oldUrl = oldConfigJson.optString(FeedFamilyViewDialog.FEED_BUTTON);
                    if ((result && (oldUrl == null || !oldUrl.equals(feedButton))) || !AssetUtil.getAssetFile(context, oldUrl).exists()) {
                        AssetUtil.deleteAssetFile(context, oldUrl);
                        result = AssetUtil.createAssetFile(context, feedButton) && result;
                    }
                }
                else {
                    // First-time path: the chain stops at the first failure; if the next button
                    // fails, the previous, about, background, exit and feed assets are never
                    // attempted.
                    result = AssetUtil.createAssetFile(context, parentalLockActive);

                    if (result) {
                        result = AssetUtil.createAssetFile(context, parentalLockNotActive);
                    }

                    if (result) {
                        result = AssetUtil.createAssetFile(context, animationURL);
                    }

                    if (result) {
                        result = AssetUtil.createAssetFile(context, nexthButton);
                    }

                    if (result) {
                        result = AssetUtil.createAssetFile(context, previousButton);
                    }

                    if (result) {
                        result = AssetUtil.createAssetFile(context, aboutDorlebex);
                    }

                    if (result) {
                        result = AssetUtil.createAssetFile(context, backgroundImage);
                    }

                    if (result) {
                        result = AssetUtil.createAssetFile(context, xButton);
                    }

                    if (result) {
                        result = AssetUtil.createAssetFile(context, feedButton);
                    }
                }

                // Storing only on success means the next call compares against the last config
                // whose assets were all prepared.
                if (result) {
                    DatabaseManager.getInstance(context).getConfigTable().insertProperties(FeedView.TAG, feedJson);
                }
            }
            catch (Exception e) {
                // Any exception, including one from put or the database, makes the result false
                // and is logged.
                result = false;
                SDKLogger.printErrorLog(DorlebexBanner.TAG, "Error when trying to parse family feed properties: " + e.getMessage());
            }
        }

        return result;
    }
}
