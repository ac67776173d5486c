/*
 * A deprecated layout that shows a tappable feed button image and opens the feed dialog when it is
 * clicked. It starts hidden and registers on the default EventBus. When INIT_FEED_BUTTON arrives,
 * it reads the stored feed config, sizes itself from "feedButtonScale", loads the button image and
 * grows into view. A click plays a short click animation and then asks the inner ExtendedFeedView
 * to open the dialog, loading an interstitial if the config asked for one. Any call that hides the
 * button turns off auto-show, so a button the host hides before its image loads stays hidden.
 */
package com.dorlebex.sdk.api;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.DorlebexLogoDrawable;
import com.dorlebex.sdk.api.ui_views.interstitial.LocalIntrst;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

@Deprecated
public class FeedButton extends RelativeLayout {
    //----------------------------------------------------------------------------------------------
    // Private Fields
    //----------------------------------------------------------------------------------------------
    private static final String TAG = FeedButton.class.getSimpleName();

    /**
     * Default fraction of the shorter screen side used as the button's edge; on a 1080x1920 screen
     * this gives (int)(1080 * 0.2) = 216 px.
     */
    private static final float BUTTON_SIZE_AS_SCREEN_PORTION = 0.2f;

    /**
     * Set only at the end of the grow animation, after that animation has logged its own view
     * event. It gates the extra "Button View" log in setVisibility, so showing the button for the
     * first time logs once, not twice.
     */
    private boolean mIsFeedButtonReady;
    /**
     * Set once INIT_FEED_BUTTON has been handled, so onAttachedToWindow does not register again
     * for an init that has already happened.
     */
    private boolean mIsInitEventHandled;

    /**
     * Created only when the stored config has "lounchInterstitialOnOpen" equal to 1, and at most
     * once. Each click loads it after opening the feed.
     */
    protected LocalIntrst mInterstitial;
    private AssetView mAssetView;

    /**
     * The same objects are passed to addView and setLayoutParams in initView. The size constructor
     * and loadButtonStyle then change their width and height in place.
     */
    private RelativeLayout.LayoutParams mAssetViewParams;
    private RelativeLayout.LayoutParams mContainerParams;

    /**
     * Dialog controller for this button. It is built in initView outside edit mode, or lazily in
     * getFeedView. Clicks do nothing while it is null.
     */
    private ExtendedFeedView mFeedView;
    /**
     * Always this view; it is the target of the click animation.
     */
    private View mRootView;
    /**
     * Starts true and is cleared by any non-VISIBLE setVisibility call. It is checked both when
     * the image finishes loading and when the grow animation starts.
     */
    private boolean mIsAutoShowFeedButton;

    //----------------------------------------------------------------------------------------------
    // C'TORS & Initialization
    //----------------------------------------------------------------------------------------------

    public FeedButton(Context context) {
        super(context);
        mIsFeedButtonReady = false;
        mIsAutoShowFeedButton = true;
        initView(context);
    }

    /**
     * A button of the given size in pixels instead of the default one. A stored config's
     * "feedButtonScale" still resizes it when the style loads.
     */
    public FeedButton(Context context, int size) {
        super(context);
        mIsFeedButtonReady = false;
        mIsAutoShowFeedButton = true;
        initView(context);
        // Overrides the default size that initView computed; image and container get the same edge
        // so the image fills the button.
        mAssetViewParams.width = mAssetViewParams.height = size;
        mContainerParams.width = mContainerParams.height = size;
    }

    public FeedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsFeedButtonReady = false;
        mIsAutoShowFeedButton = true;
        initView(context);
    }

    public FeedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsFeedButtonReady = false;
        mIsAutoShowFeedButton = true;
        initView(context);
    }

    /**
     * Builds the image child at the default size and registers for the init event. Inside the
     * layout editor it shows the logo drawable instead of creating a FeedView.
     */
    private void initView(Context context) {

        // Set FeedButton default visibility to GONE.
        // It'll be visible after the button's image asset will load up.
        setVisibility(GONE);
        // The setVisibility(GONE) call above runs through the override, which clears this flag. It
        // is restored here; without this the button would never show itself after loading.
        mIsAutoShowFeedButton = true;

        // EventBus throws when an object registers twice, hence the check.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Set default style
        mRootView = this;
        final int size = getDefaultButtonSize(context);
        mAssetView = new AssetView(context);
        mAssetView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mAssetViewParams = new LayoutParams(size, size);
        this.addView(mAssetView, mAssetViewParams);
        mContainerParams = new LayoutParams(size, size);
        setLayoutParams(mContainerParams);


        // isInEditMode is true only in a layout preview, where the SDK does not run, so only the
        // fallback logo is loaded there with no listener.
        if (!isInEditMode()) {

            // Initiate FeedView instance.
            initFeedView(getContext());

        } else {
            mAssetView.loadAsset(new File(""), new DorlebexLogoDrawable(), null);
        }
    }

    //----------------------------------------------------------------------------------------------
    // EventBus
    //----------------------------------------------------------------------------------------------
    @Subscribe
    public void onHandleEvent(EventMessage event) {

        // Init runs once: the flag blocks re-registration on attach, the stored style is applied,
        // and the view unregisters so later posts are ignored.
        if(event.getMessageType() == EventMessage.MessageType.INIT_FEED_BUTTON) {
            mIsInitEventHandled = true;
            loadExistingAssetsIfExists();
            if(EventBus.getDefault().isRegistered(FeedButton.this)) {
                EventBus.getDefault().unregister(FeedButton.this);
            }
        }
    }


    /**
     * Registers again after a detach, but only while init is still pending.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!mIsInitEventHandled && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Paired with onAttachedToWindow: a detached view gets no events, and the default bus no
     * longer holds it.
     */
    @Override
    protected void onDetachedFromWindow() {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    //----------------------------------------------------------------------------------------------
    // Private Methods
    //----------------------------------------------------------------------------------------------
    private void loadButtonStyle(final JSONObject externalData) {
        // Get and set button size
        float feedButtonScale = (float) externalData.optDouble("feedButtonScale", BUTTON_SIZE_AS_SCREEN_PORTION);
        // With a scale of 0.25 on a 720x1280 screen, min(720, 1280) * 0.25 = 180 px. A missing key
        // falls back to 0.2.
        Point screenSize = Utils.getScreenSize(getContext(), false);
        int buttonSize = (int) (Math.min(screenSize.x, screenSize.y) * feedButtonScale);
        mAssetViewParams.width = mAssetViewParams.height = buttonSize;
        mContainerParams.width = mContainerParams.height = buttonSize;
        // Get and load image
        String fileKEy = externalData.optString(FeedView.DORLEBEX_FEED_BUTTON);
        // Loads the file named by the "feedButton" key, with the logo drawable as a fallback. The
        // listener does not check isDownloadingSuccessful, so the button grows in either way
        // unless it was hidden meanwhile.
        mAssetView.loadAsset(AssetUtil.getAssetFile(getContext(), fileKEy),
                new DorlebexLogoDrawable(),
                new AssetView.IOnAssetLoadedListener() {
                    @Override
                    public void onAssetLoaded(boolean isDownloadingSuccessful) {
                        if (mIsAutoShowFeedButton) {
                            showFeedButton();
                        }
                    }
                });
    }

    /**
     * Only runs from a non-visible state, so repeated loads do not replay the animation.
     */
    private void showFeedButton() {
        if(getVisibility() != VISIBLE) {

            GenAnimator.playGrowAnimation(
                    this,
                    300,
                    0,
                    new AccelerateDecelerateInterpolator(),
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // This setVisibility goes through the override while
                            // mIsFeedButtonReady is still false, so it logs nothing. The flag is
                            // checked again because the host may have hidden the button before the
                            // animation began.
                            if (mIsAutoShowFeedButton) {
                                FeedButton.this.setVisibility(VISIBLE);
                            }
                            FeedButton.this.requestFocus();
                            FeedButton.this.bringToFront();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Request active focus
                            FeedButton.this.requestFocus();
                            FeedButton.this.bringToFront();

                            // Log event button view
                            EventManager.getInstance(getContext()).logEvent(
                                    getContext(),
                                    WidgetType.WIDGET_TYPE_FEED.getStringValue(),
                                    null,
                                    EventManager.LOG_CRITICAL_LEVEL,
                                    "SDK",
                                    "Button View",
                                    "Feed Button View");

                            // Set after the log above, so later VISIBLE calls log through
                            // setVisibility.
                            mIsFeedButtonReady = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    }
            );
        }
    }

    /**
     * Any hide disables auto-show; nothing outside initView turns it back on. Showing the button
     * again after it first appeared logs another view event.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            mIsAutoShowFeedButton = false;
        } else {
            if (mIsFeedButtonReady) {
                EventManager.getInstance(getContext()).logEvent(
                        getContext(),
                        WidgetType.WIDGET_TYPE_FEED.getStringValue(),
                        null,
                        EventManager.LOG_CRITICAL_LEVEL,
                        "SDK",
                        "Button View",
                        "Feed Button View");
            }
        }
    }

    /**
     * Does nothing until the SDK is initialised and a config for FeedView.TAG is stored. If an
     * interstitial is requested but the context is not an Activity, it returns before styling, so
     * the button stays hidden.
     */
    private void loadExistingAssetsIfExists() {
        if(DorlebexSDK.isInitialised()) {
            JSONObject externalData = DatabaseManager.getInstance(getContext()).getConfigTable().loadProperties(FeedView.TAG);
            if(externalData != null) {
                if(externalData.optInt("lounchInterstitialOnOpen", 0) == 1 && mInterstitial == null) {
                    Context c = getContext();
                    if(c != null && c instanceof Activity) {
                        mInterstitial = new LocalIntrst((Activity)c, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
                    } else {
                        SDKLogger.printErrorLog("Context is null or not an Activity");
                        return;
                    }
                }
                loadButtonStyle(externalData);
            }
        }
    }

    /**
     * After the click animation finishes, the feed dialog opens first and then the interstitial,
     * if any, loads.
     */
    private void initClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mFeedView != null) {
                    GenAnimator.clickItemAnimation(mRootView, 70, new GenAnimator.ViewAnimationListener() {
                        @Override
                        public void onAnimationStart() {}

                        @Override
                        public void onAnimationEnd() {
                            mFeedView.showView();
                            if(mInterstitial!=null){
                                mInterstitial.loadAd();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The click listener is attached together with the controller, so a button that has a FeedView
     * is always clickable.
     */
    private void initFeedView(Context context) {
        mFeedView = new ExtendedFeedView(context);
        initClickListener();
    }

    /**
     * Opens the feed dialog for the button. It overrides FeedView.showView, so FeedView's
     * pending-show path calls this version too.
     */
    class ExtendedFeedView extends FeedView {

        public ExtendedFeedView(Context context) {
            super(context);
        }

        public void showView() {
            // Marks the open as not automatic and clears any earlier pending request. Before SDK
            // init it sets the pending flag instead, and validateLayoutAndAssets opens the dialog
            // later.
            mIsAutomaticInvocation = false;
            mShowWhenInitiated = false;
            if (DorlebexSDK.isInitialised()) {
                super.openSimpleDialog();
            } else {
                mShowWhenInitiated = true;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------------------------------------
    public FeedView getFeedView() {
        // Lazy creation also attaches the click listener.
        if(mFeedView==null){
            initFeedView(getContext());
        }

        return mFeedView;
    }

    /**
     * Kept for callers and does nothing; the size comes from the constructor or the stored config.
     */
    @Deprecated
    public void setFeedButtonSize(int sizePx) {}

    @Deprecated
    public void setFeedButtonSizeDp(int sizeDp) {}

    /**
     * Always returns 0, whatever the button's real size.
     */
    @Deprecated
    public int getButtonSize() {
        return 0;
    }

    /**
     * Same formula as loadButtonStyle with the default fraction; used by initView before any
     * config is known.
     */
    @Deprecated
    public static int getDefaultButtonSize(Context context) {
        Point screenSize = Utils.getScreenSize(context, false);
        return (int)(Math.min(screenSize.x, screenSize.y) * BUTTON_SIZE_AS_SCREEN_PORTION);
    }
}
