/*
 * Shows a video full screen in a shared web view taken from VideoManager, layered with a black
 * curtain, a title top bar, a loading spinner and a transparent touch layer. The constructor sets
 * a full-screen theme, and onCreate restores saved state, builds every view through initDialog and
 * sets the root container as content. openDialog(item) then stores the item, starts loading, logs
 * an open event and posts PLAYER_OPEN on EventBus; it uses views built in onCreate, so those must
 * exist first. Player state callbacks from the JavaScript interface drive the curtain and spinner,
 * while in landscape the top bar slides away three seconds after showing and comes back on touch.
 */
package com.dorlebex.sdk.api.players;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.dialogs.WebDialog.ConfigurationChangeListener;
import com.dorlebex.sdk.api.dialogs.WebDialog.VideoEnabledWebView;
import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.players.video_player.VideoJavaScriptInterface;
import com.dorlebex.sdk.api.players.video_player.VideoManager;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.DorlebexTopBar;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;

import org.greenrobot.eventbus.EventBus;

public class FullScreenViewDialog extends BaseDialog {

    /**
     * Id shared by logEventWithDurationStart in openDialog and logEventWithDurationEnd in
     * onDetachedFromWindow, so the two calls refer to the same timed event.
     */
    private static final int FULL_SCREEN_RESOURCE_ID = 2;

    /**
     * onSaveInstanceState writes the orientation and top-bar keys, while onCreate reads back the
     * content-item and top-bar keys.
     */
    private static final String ORIENTATION_STATE_SAVE_STATE_KEY = "ORIENTATION_STATE_SAVE_STATE_KEY_FS";
    private static final String ORIENTATION_MODIFY_SAVE_STATE_KEY = "ORIENTATION_MODIFY_SAVE_STATE_KEY_FS";
    private static final String CONTENT_ITEM_SAVE_STATE_KEY = "CONTENT_ITEM_SAVE_STATE_KEY_FS";
    private static final String TOP_BAR_HIDDEN_SAVE_STATE_KEY = "TOP_BAR_HIDDEN_SAVE_STATE_KEY_FS";

    private final String TAG = FullScreenViewDialog.class.getSimpleName();

    /**
     * Delays in milliseconds as passed to postDelayed: 50 before the curtain lifts once playback
     * starts, 3000 before the top bar auto-hides; 500 is handed to GenAnimator as the slide
     * duration.
     */
    private final int BLACK_CURTAIN_HIDE_DELAY = 50;
    private final int TOP_BAR_ANIMATION_DURATION = 500;
    private final int TOP_BAR_ANIMATION_DELAY = 3000;

    /**
     * Main-looper handler through which all delayed and cross-thread work is posted, so the
     * dismiss listener can drop every pending task in one call.
     */
    private Utils.StaticHandler mStaticHandler;

    // Views
    private FrameLayout mCustomViewContainer;
    /**
     * Opaque black view stacked above the video; shown for any player state other than playing or
     * paused, hidden shortly after playback starts.
     */
    private View mBlackCurtain;
    private DorlebexTopBar mDorlebexTopBar;

    private VideoEnabledWebView mVideoEnabledWebView;
    private LoadingProgressView mLoadingProgressView;

    private ContentItem mContentItem;

    /**
     * True once the exit animation has finished, false after an enter or reset animation ends;
     * saved and restored so a recreated dialog remembers it.
     */
    private boolean mIsTopBarHidden;

    private boolean mUseNativeTopBar = true;

    /**
     * Blocks a second enter or exit animation from starting while one is still playing.
     */
    private boolean mIsAnimationRunning;
    private FrameLayout mContentView;
    private String mWidgetType;
    private String mStyleId;

    /**
     * Cancelable, so back dismisses the dialog; the widget type and style id are passed to every
     * event log call and the widget type is also sent in EventBus messages.
     */
    public FullScreenViewDialog(Context context, String widgetType, String StyleId, boolean allowModifyOrientation) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen, allowModifyOrientation);
        mWidgetType = widgetType;
        mStyleId = StyleId;
        setCancelable(true);

        if (getWindow() != null) {
            // Enable hardware acceleration for the dialog window
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getBoolean yields false when the key is absent, so with no saved flag the bar starts as
        // shown.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CONTENT_ITEM_SAVE_STATE_KEY)) {
                mContentItem = (ContentItem) savedInstanceState.getSerializable(CONTENT_ITEM_SAVE_STATE_KEY);
            }

            mIsTopBarHidden = savedInstanceState.getBoolean(TOP_BAR_HIDDEN_SAVE_STATE_KEY);
        }

        initDialog();

        // Clearing the content view detaches the shared web view, which can have only one parent
        // and is added again the next time initVideoWebView runs; clearing the handler stops
        // pending loadVideo or top-bar tasks from running after dismissal.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mContentView != null) {
                    mContentView.removeAllViews();
                }

                mStaticHandler.removeCallbacksAndMessages(null);
            }
        });

        // The root container already holds all layers at this point because initDialog ran above.
        setContentView(mCustomViewContainer);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Close and duration-end logging run when the window detaches, mirroring the open and
        // duration-start logging in openDialog.
        EventManager.getInstance(getContext()).logEvent(getContext(), mWidgetType, mStyleId, EventManager.LOG_CRITICAL_LEVEL, "Video Player", "Close Dialog", mContentItem.getName());
        EventManager.getInstance(getContext()).logEventWithDurationEnd(getContext(), mWidgetType, mStyleId, FULL_SCREEN_RESOURCE_ID);
    }


    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();

        // Extra state is added only when the superclass returned a bundle.
        if (bundle != null) {
            bundle.putSerializable(ORIENTATION_STATE_SAVE_STATE_KEY, savedOrientation);
            bundle.putBoolean(TOP_BAR_HIDDEN_SAVE_STATE_KEY, mIsTopBarHidden);
        }

        return bundle;
    }


    private void initDialog() {

        mStaticHandler = new Utils.StaticHandler(Looper.getMainLooper());

        // FrameLayout draws later children on top, so this order stacks the video at the bottom,
        // then the transparent touch layer, the black curtain, the top bar and the spinner last.
        initRootView();
        initVideoWebView();
        initBlackCurtain();
        initTopBar();
        initLoadingView();
    }


    private void initBlackCurtain() {
        mBlackCurtain = new View(getContext());
        mBlackCurtain.setBackgroundColor(Color.BLACK);


        ViewGroup.LayoutParams curtainParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mCustomViewContainer.addView(mBlackCurtain, curtainParams);
    }


    private void initLoadingView() {

        mLoadingProgressView = new LoadingProgressView(getContext());
        mLoadingProgressView.setCircleColor(Color.parseColor("#ffffff"));
        // Starts idle; loadVideo turns it on and the playing or error callbacks turn it off.
        mLoadingProgressView.stopLoadingAnimation();


        // Side is 35% of the smaller screen dimension, e.g. on a 1080 by 1920 screen min is 1080
        // and 1080 * 0.35 gives 378 px, used for both width and height.
        Point screenSize = Utils.getScreenSize(getContext(), false);
        final int progressSize = (int) (Math.min(screenSize.x, screenSize.y) * 0.35);


        ViewGroup.LayoutParams params =
                new FrameLayout.LayoutParams(progressSize, progressSize);

        mLoadingProgressView.setCircleWidthRelativeToSize(progressSize);

        ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;

        mCustomViewContainer.addView(mLoadingProgressView, params);
    }


    private void initRootView() {
        mCustomViewContainer = new FrameLayout(getContext());
        // Generated ids give the root and content frames distinct view ids.
        mCustomViewContainer.setId(Utils.generateViewId());
        mCustomViewContainer.setLayoutParams(new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mContentView = new FrameLayout(getContext());
        mContentView.setId(Utils.generateViewId());
        mContentView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCustomViewContainer.addView(mContentView);
    }


    private void initTopBar() {
        // The exit button closes the dialog; the "Video Player" title is a placeholder replaced by
        // the item name in openDialog.
        mDorlebexTopBar = new DorlebexTopBar(getContext(), true, mWidgetType, null);

        ViewGroup.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mDorlebexTopBar.setDorlebexTopBarListener(new DorlebexTopBar.DorlebexTopBarListener() {

            @Override
            public void onExitClicked(View btn) {
                closeDialog();
            }
        });

        mDorlebexTopBar.setTitle("Video Player");
        mDorlebexTopBar.setLockVisible(false);
        mCustomViewContainer.addView(mDorlebexTopBar, params);
    }


    /**
     * Initialize the VideoWebView
     */
    private void initVideoWebView() {

        // Empty full-size layer placed above the content frame and below the touch layer.
        RelativeLayout mVideoLayer = new RelativeLayout(this.getContext());
        mVideoLayer.setId(Utils.generateViewId());
        final FrameLayout.LayoutParams videoLayerLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mVideoLayer.setLayoutParams(videoLayerLayoutParams);
        mCustomViewContainer.addView(mVideoLayer);


        // The web view and its JavaScript interface come from the VideoManager singleton, so the
        // same instances are reused across dialogs.
        mVideoEnabledWebView = VideoManager.getInstance(getContext()).getIFrameVideo();

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVideoEnabledWebView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        } else {
            mVideoEnabledWebView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }

        // Obtain the JavaScript Interface
        VideoJavaScriptInterface mVideoJavaScriptInterface = VideoManager.getInstance(getContext()).getVideoJavaScriptInterface();

        mVideoJavaScriptInterface
                .setJavascriptListener(new VideoJavaScriptInterface.JavascriptListener() {
                    @Override
                    public void onViewReady() {

                        // When the player page reports ready and VideoManager says it is loaded,
                        // the current item is loaded on the main thread; this retries a load that
                        // loadVideo could only turn into a page reload.
                        if (VideoManager.getInstance(getContext()).isLoaded()) {
                            // Start loading the requested video
                            mStaticHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadVideo();
                                }
                            }, 0);
                        }
                    }


                    @Override
                    public void onStateChange(final int state) {
                        SDKLogger.printDebugLog(TAG, ">>>State = " + state);

                        // State 1 is treated as playing and 2 as paused; every other value,
                        // including unknown ones, brings the curtain back over the video.
                        switch (state) {
                            // Playing
                            case 1:
                                // Waits 50 ms after playback starts before stopping the spinner
                                // and lifting the curtain.
                                mStaticHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoadingProgressView.stopLoadingAnimation();
                                        mBlackCurtain.setVisibility(View.GONE);
                                    }
                                }, BLACK_CURTAIN_HIDE_DELAY);
                                break;

                            // Paused
                            case 2:
                                // Paused leaves the curtain and spinner as they are, so the paused
                                // frame stays visible.
                                break;

                            default:
                                // Cover the video with the black curtain on any other playback state
                                mStaticHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBlackCurtain.setVisibility(View.VISIBLE);
                                    }
                                });
                                break;
                        }
                    }


                    @Override
                    public void onError(final int errorCode) {
                        // On error only the spinner stops; the curtain stays in whatever state it
                        // had, and the code is written to the debug log.
                        mStaticHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingProgressView.stopLoadingAnimation();

                                SDKLogger.printDebugLog(TAG, ">>>>Error loading video, errorCode = " + String.valueOf(errorCode));
                            }
                        });
                    }
                });

        // Register VideoWebView listeners
        mVideoEnabledWebView.setOnConfigurationChangeListener(new ConfigurationChangeListener() {
            @Override
            public void onConfigChange() {
            }
        });

        // Removes whatever an earlier setup left in the content frame before the shared web view
        // is added.
        if (mContentView.getChildCount() > 0) {
            mContentView.removeAllViews();
        }
        mContentView.addView(mVideoEnabledWebView);


        // Touching the video brings the top bar back
        View mTransparentView = new View(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTransparentView.setLayoutParams(lp);
        // Full-size invisible layer over the video; a press on it tries to slide the top bar back
        // in.
        mTransparentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animateTopBarEnter();
                }
                // Returning false leaves the touch unhandled, so it still reaches the views
                // beneath, including the web view.
                return false;
            }
        });

        mCustomViewContainer.addView(mTransparentView);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mVideoEnabledWebView != null) {
            // Playback is paused whenever the dialog stops.
            mVideoEnabledWebView.pauseVideo();
        }
    }


    /**
     * Views must already be built by onCreate, because the top bar and spinner are used directly
     * here.
     */
    public void openDialog(ContentItem item) {
        super.openDialog();


        mContentItem = item;

        // A GONE top bar makes animateTopBarEnter, animateTopBarExit and resetTopBarAnimation all
        // do nothing, since each checks for GONE.
        if (!mContentItem.isNativeTopBar()) {
            // Hide native video player top bar
            mDorlebexTopBar.setVisibility(View.GONE);
        }

        // Make sure to load the desired video.
        loadVideo();

        // Update the title in the top bar (since the content item is not null)
        mDorlebexTopBar.setTitle(mContentItem.getName());

        // Logs the open event and starts a timed event keyed by FULL_SCREEN_RESOURCE_ID, carrying
        // the item's name and id.
        EventManager.getInstance(getContext()).logEvent(getContext(), mWidgetType, mStyleId, EventManager.LOG_CRITICAL_LEVEL, "Video Player", "Open Dialog", mContentItem.getName());
        EventManager.getInstance(getContext()).logEventWithDurationStart(mWidgetType, mStyleId, EventManager.LOG_NORMAL_LEVEL, FULL_SCREEN_RESOURCE_ID, "Video Player", "Video Player View", mContentItem.getName(), mContentItem.getId());

        // Paired with the PLAYER_CLOSE message posted in dismiss.
        WidgetEventMessage message = new WidgetEventMessage(EventMessage.MessageType.PLAYER_OPEN, WidgetType.createFromString(mWidgetType));
        EventBus.getDefault().post(message);
    }


    private void loadVideo() {

        // Spinner runs until the playing state or an error arrives.
        mLoadingProgressView.startLoadingAnimation();

        if (mVideoEnabledWebView != null) {

            // YOUTUBE_VIDEO maps to "0", STREAMING_VIDEO to "5", and any other content type falls
            // back to "0".
            String type = "0";
            if (mContentItem.getContentType() == ContentType.YOUTUBE_VIDEO) {
                type = "0";
            } else if (mContentItem.getContentType() == ContentType.STREAMING_VIDEO) {
                type = "5";
            }

            SDKLogger.printDebugLog(TAG, ">>>>loadVideo: Domain = " + mContentItem.getContentType().name() + "\nURL = " + mContentItem.getData() + "\nType = " + type);

            String videoID = mContentItem.getData();


            // If the player page is not loaded, only a reload is requested and the video is not
            // passed now; onViewReady calls loadVideo again once the page reports ready.
            if (!VideoManager.getInstance(getContext()).isLoaded()) {

                // Player page is not loaded yet, reload it
                VideoManager.getInstance(getContext()).reloadHtml();
            } else {
                mVideoEnabledWebView.loadVideo(type, videoID);
            }

        }

        // Schedules auto-hide of the top bar 3000 ms later even when the web view is null; the
        // hide itself runs only in landscape.
        mStaticHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTopBarExit();
            }
        }, TOP_BAR_ANIMATION_DELAY);
    }


    private void animateTopBarEnter() {
        // Enters only when no animation runs, the bar is marked hidden, it is not GONE and the
        // screen is landscape, so portrait touches never animate.
        if (!mIsAnimationRunning && mIsTopBarHidden && mDorlebexTopBar.getVisibility() != View.GONE
                && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            mIsAnimationRunning = true;
            mStaticHandler.removeCallbacks(null);

            // Slides the bar with an offset of minus its own height over 500 with deceleration.
            GenAnimator.playSlideUpAnimation(mDorlebexTopBar, -mDorlebexTopBar.getHeight(),
                    TOP_BAR_ANIMATION_DURATION, new DecelerateInterpolator(), new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Once shown, the bar schedules its own exit 3000 ms later, giving the
                            // show-then-hide cycle on each touch.
                            mIsAnimationRunning = false;
                            mIsTopBarHidden = false;

                            mStaticHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animateTopBarExit();
                                }
                            }, TOP_BAR_ANIMATION_DELAY);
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


    private void animateTopBarExit() {
        // Same guards as entering, but requires the bar to be marked shown.
        if (!mIsAnimationRunning && !mIsTopBarHidden && mDorlebexTopBar.getVisibility() != View.GONE
                && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            mIsAnimationRunning = true;
            mStaticHandler.removeCallbacks(null);

            GenAnimator.playSlideDownAnimation(mDorlebexTopBar, -mDorlebexTopBar.getHeight(),
                    TOP_BAR_ANIMATION_DURATION, new AccelerateInterpolator(), new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mIsAnimationRunning = false;
                            // Marking hidden here is what lets the next touch slide the bar back
                            // in.
                            mIsTopBarHidden = true;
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


    private void resetTopBarAnimation() {
        // Show a hidden top bar again right away
        if (mIsTopBarHidden && mDorlebexTopBar.getVisibility() != View.GONE) {
            mStaticHandler.removeCallbacks(null);
            // Zero duration shows the bar at once; this path ignores orientation and does not set
            // mIsAnimationRunning.
            GenAnimator
                    .playSlideUpAnimation(mDorlebexTopBar, -mDorlebexTopBar.getHeight(),
                            0, new DecelerateInterpolator(), new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }


                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Clears the hidden flag only when the instant animation ends.
                                    mIsTopBarHidden = false;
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


    @Override
    protected void onDialogOrientationChange(boolean isPortrait) {

        // In portrait the bar is brought back and kept, since the timed exit skips non-landscape
        // orientations.
        if (isPortrait) {
            mVideoEnabledWebView.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            resetTopBarAnimation();

        } else {
            mVideoEnabledWebView.setLayoutParams(
                    new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, Gravity.CENTER));
            // Switching to landscape restarts the auto-hide timer of 3000 ms.
            mStaticHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateTopBarExit();
                }
            }, TOP_BAR_ANIMATION_DELAY);
        }

        // Requests a redraw of the web view after its layout params change.
        mVideoEnabledWebView.invalidate();
    }

    @Override
    protected void onFocusChanged(boolean isInFocus) {

        // Playback resumes on gaining focus and pauses on losing it.
        if (isInFocus) {
            mVideoEnabledWebView.resumeVideo();
        } else {
            mVideoEnabledWebView.pauseVideo();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Posted after the superclass dismiss, announcing the close with the same widget type used
        // for PLAYER_OPEN.
        WidgetEventMessage message = new WidgetEventMessage(EventMessage.MessageType.PLAYER_CLOSE, WidgetType.createFromString(mWidgetType));
        EventBus.getDefault().post(message);
    }
}
