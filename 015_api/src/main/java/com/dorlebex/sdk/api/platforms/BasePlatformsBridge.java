/*
 * Wraps the SDK's ad views (feed button, feed view, slide-out panel, flexi view, interstitial and
 * rewarded ads, video unit) behind int-coded calls that a host platform layer can make, and
 * forwards their events to abstract onClbk methods that a subclass implements. The constructor
 * creates one FrameLayout overlay and registers an EventBus subscriber that turns init-result
 * messages into onSDKInitSuccess or onSDKInitError. Methods that place views first call
 * addContainerIfNeeded, which attaches the overlay to the Activity's content once, then build each
 * view lazily on the UI thread and keep it in a field so later show, hide, expand or visibility
 * calls reach that same instance. Every UI action runs only when the Context is an Activity; with
 * any other Context the call does nothing. Because runOnUiThread runs its task at once on the UI
 * thread and queues it in order from other threads, the overlay is always attached before the
 * view-creating runnable that follows it.
 */
package com.dorlebex.sdk.api.platforms;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorlebex.sdk.api.FeedButton;
import com.dorlebex.sdk.api.FeedView;
import com.dorlebex.sdk.api.FlexiView;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.interfaces.FlexiViewListener;
import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener;
import com.dorlebex.sdk.api.ui_views.flexi_view.FLEXI_POSITION;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.sdk.api.ui_views.video_unit.VideoUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Subclasses supply the init hooks and every onClbk target; this class calls the onClbk methods
 * only from listeners it sets on the views it creates, and never calls initialize or isInitialised
 * itself.
 */
public abstract class BasePlatformsBridge {

    /**
     * Codes for addPanelToView's handlePositionPos, mapped by a switch to HANDLE_POSITION; any
     * other int leaves the default START.
     */
    public static final int HANDLE_POSITION_START = 0;
    public static final int HANDLE_POSITION_CENTER = 1;
    public static final int HANDLE_POSITION_END = 2;
    public static final int HANDLE_POSITION_NONE = 3;

    /**
     * Codes for addPanelToView's panelTypePos, mapped to PANEL_TYPE; any other int leaves the
     * default BOTTOM.
     */
    public static final int PANEL_TYPE_BOTTOM = 0;
    public static final int PANEL_TYPE_TOP = 1;
    public static final int PANEL_TYPE_LEFT = 2;
    public static final int PANEL_TYPE_RIGHT = 3;

    /**
     * Codes for addFlexiView's flexiInitialPositionPos, a 3x3 grid read row by row, so value = row
     * * 3 + column; for example MID_END is 1 * 3 + 2 = 5. An int outside 0..8 sets no initial
     * position at all.
     */
    public static final int FLEXI_VIEW_POSITION_TOP_START = 0;
    public static final int FLEXI_VIEW_POSITION_TOP_CENTER = 1;
    public static final int FLEXI_VIEW_POSITION_TOP_END = 2;
    public static final int FLEXI_VIEW_POSITION_MID_START = 3;
    public static final int FLEXI_VIEW_POSITION_MID_CENTER = 4;
    public static final int FLEXI_VIEW_POSITION_MID_END = 5;
    public static final int FLEXI_VIEW_POSITION_BOTTOM_START = 6;
    public static final int FLEXI_VIEW_POSITION_BOTTOM_CENTER = 7;
    public static final int FLEXI_VIEW_POSITION_BOTTOM_END = 8;

    /**
     * Every public UI method checks that this is an Activity before it posts any work, so a
     * non-Activity context makes them all no-ops.
     */
    protected Context                   mContext;
    /**
     * This view and the ones below are created at most once per bridge and never cleared here, so
     * each creation block runs only on its first successful call.
     */
    private FeedView                    mFeedView;
    private PanelView                   mPanelView;
    private FeedButton                  mFeedButton;
    private FlexiView                   mFlexiView;
    private DorlebexInterstitial           mInterstitial;
    private VideoUnit                   mVideoUnit;
    /**
     * Full-screen overlay that holds the feed button, panel and flexi view; it is created in the
     * constructor but attached to the Activity only by addContainerIfNeeded.
     */
    private FrameLayout                 mContainer;
    /**
     * Read and written only inside UI-thread runnables, so the attach-once check never races with
     * itself.
     */
    private boolean                     isContainerAdded = false;
    /**
     * EventBus subscriber owned by this bridge; it is the only route by which init results reach
     * onSDKInitSuccess and onSDKInitError.
     */
    private EventSignObj                mEventObj;

    protected abstract void initialize(Context context, String appID, String apiKey);

    protected abstract boolean isInitialised();

    protected abstract void onSDKInitSuccess();

    protected abstract void onSDKInitError(String errorMsg);

    /**
     * Fired by both the feed button's inner feed view and the standalone feed view, so the
     * subclass gets the same call from either source.
     */
    public abstract void onClbkFeedDismissView();

    public abstract void onClbkFeedReadyToShow();
    
    public abstract void onClbkFeedViewReady();

    public abstract void onClbkPanelViewCollapsed();

    public abstract void onClbkPanelViewReady();
    
    public abstract void onClbkPanelViewExpanded();

    public abstract void onClbkFlexiViewReady();

    public abstract void onClbkFlexiViewHidden();

    public abstract void onClbkFlexiViewVisible();

    /**
     * Fired by the player listeners of the feed button, feed view, panel and flexi view alike, so
     * the caller can't tell which view opened the player.
     */
    public abstract void onClbkPlayerOpened();

    public abstract void onClbkPlayerClosed();

    public abstract void onClbkInterstitialOpened();

    public abstract void onClbkInterstitialClosed();

    /**
     * Fired from the interstitial's onReady before showInterstitial is queued when the load asked
     * for auto-show.
     */
    public abstract void onClbkInterstitialReady();

    public abstract void onClbkInterstitialLoadFailed();

    public abstract void onClbkInterstitialNoOffers();

    /**
     * Both rewarded callbacks come from the rewarded listener on the one shared interstitial
     * instance.
     */
    public abstract void onClbkRewarded();

    public abstract void onClbkRewardedVideoStarted();

    public abstract void onClbkVideoUnitReady();

    public abstract void onClbkVideoUnitOpen();

    public abstract void onClbkVideoUnitClose();

    /**
     * Lets EventSignObj reach this bridge's abstract init hooks without the subscriber holding its
     * own reference to the bridge's methods.
     */
    private interface SDKEventListener{

        void onInitSuccess();

        void onInitError(String errorMsg);
    }

    /**
     * Builds the overlay and the init subscriber; no view is added to the screen and no ad is
     * requested until a public method is called.
     */
    public BasePlatformsBridge(Context context) {

        mContext = context;

        // init ad_container
        mContainer = new FrameLayout(mContext);
        if (!EventBus.getDefault().isRegistered(mEventObj)){
            // The listener is set before register is called, so the first event EventBus delivers
            // already has a target.
            mEventObj = new EventSignObj();
            mEventObj.setSDKListener(new SDKEventListener() {
                @Override
                public void onInitSuccess() {
                    onSDKInitSuccess();
                }

                @Override
                public void onInitError(String errorMsg) {
                    onSDKInitError(errorMsg);
                }
            });
            // Nothing in this class unregisters the subscriber, so it keeps receiving EventMessage
            // posts for as long as the default EventBus holds it.
            EventBus.getDefault().register(mEventObj);
        }
    }

    /**
     * Receives every EventMessage posted on the default bus and maps the three init message types
     * to success or to a fixed error string.
     */
    private final class EventSignObj{

        private SDKEventListener        mSDKEventListener;

        /**
         * Fixed texts passed to onSDKInitError, one per failure message type.
         */
        private static final String     ERROR_MSG_NO_SERVER_RESULT          = "SDK init failed: No server result.";
        private static final String     ERROR_MSG_VALIDATION_FAILED         = "SDK init failed: Validation exception.";

        /**
         * No threadMode is given, so EventBus uses its default and calls this on the thread that
         * posted the event.
         */
        @Subscribe
        public void onHandleEvent(EventMessage event) {

            // An event that arrives while no listener is set is dropped rather than kept for
            // later.
            if (mSDKEventListener != null){
                // Message types other than the three init cases match no case and are ignored.
                switch (event.getMessageType()){
                    case INIT_SDK:{
                        mSDKEventListener.onInitSuccess();
                    }
                    break;

                    case INIT_SDK_FAIL_NO_SERVER_RESULT:{
                        mSDKEventListener.onInitError(ERROR_MSG_NO_SERVER_RESULT);
                    }
                    break;

                    case INIT_SDK_FAIL_VALIDATION_EXCEPTION:{
                        mSDKEventListener.onInitError(ERROR_MSG_VALIDATION_FAILED);
                    }
                    break;
                }
            }

        }

        /**
         * Called once from the bridge constructor; a second call would replace the target.
         */
        public void setSDKListener(SDKEventListener listener){
            mSDKEventListener = listener;
        }
    }

    /**
     * Compares children by identity (==) in a linear scan; returns false when the overlay is null
     * or has no children.
     */
    private boolean isChildViewExistsInContainer(View v) {
        boolean isExists = false;

        if (mContainer != null && mContainer.getChildCount() > 0) {
            for (int childIndex = 0; childIndex < mContainer.getChildCount(); childIndex++) {
                if (mContainer.getChildAt(childIndex) == v) {
                    isExists = true;
                    break;
                }
            }
        }

        return isExists;
    }

    /**
     * Attaches the overlay once with MATCH_PARENT in both directions, so margins on its children
     * count from the top-left of the content area.
     */
    private void addContainerIfNeeded() {

        if (mContext instanceof Activity) {

            Activity currActivity = (Activity) mContext;

            currActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // The check sits inside the runnable, so several calls queued before the first
                    // one runs still attach the overlay only once.
                    if (! isContainerAdded) {

                        // add ad_container to decor
                        ((Activity) mContext).addContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        // Set right after addContentView so that every later runnable sees the
                        // overlay as attached.
                        isContainerAdded = true;
                        // Raises the overlay above the views the Activity has already placed in
                        // its content area.
                        mContainer.bringToFront();
                    }
                }
            });
        }
    }

    // region Floating Button Methods

    public void addFeedButton(int xPos, int yPos, int btnSize) {
        addFeedButton(xPos, yPos, btnSize, true);
    }

    /**
     * xPos and yPos become the button's left and top margins in pixels; only the first call builds
     * the button, and later calls ignore new position, size and isAutoShow values.
     */
    public void addFeedButton(int xPos, int yPos, int btnSize, boolean isAutoShow) {

        // Queued ahead of the creation runnable, so the overlay is attached before the button is
        // added to it.
        addContainerIfNeeded();

        // check if ad created

        if (mFeedButton == null) {

            // With a non-Activity context nothing is created, so mFeedButton stays null and
            // changeFeedButtonVisibility does nothing.
            if (mContext instanceof Activity) {

                Activity currActivity = (Activity) mContext;

                currActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        // -1 builds a FeedButton of the default size; any other value is its size.
                        // The listener calls below expect mFeedButton to be set.
                        if (btnSize == -1) {
                            mFeedButton = new FeedButton(mContext);
                        } else {
                            mFeedButton = new FeedButton(mContext, btnSize);
                        }

                        // set event interface
                        mFeedButton.getFeedView().setOnFeedViewEventListener(new IOnFeedViewEventListener() {

                            @Override
                            public void onDismissView() {
                             onClbkFeedDismissView();
                            }

                            @Override
                            public void onReadyToShow() {
                            onClbkFeedReadyToShow();
                            }

                            @Override
                            public void onViewReady() {
                            onClbkFeedViewReady();
                            }
                        });

                        // Player events from the button's inner feed view go to the same
                        // onClbkPlayer methods used by the other views.
                        mFeedButton.getFeedView().setDorlebexPlayerListener(new DorlebexPlayerListener() {
                            @Override
                            public void onPlayerOpen() {
                                // The base listener's behavior runs first, then the event is
                                // forwarded to the subclass.
                                super.onPlayerOpen();
                                onClbkPlayerOpened();
                            }

                            @Override
                            public void onPlayerClose() {
                                super.onPlayerClose();
                                onClbkPlayerClosed();
                            }
                        });

                        // add button to decor
                        if (!isChildViewExistsInContainer(mFeedButton)) {

                            // WRAP_CONTENT keeps the button at its own size; for example xPos 40
                            // and yPos 120 put its top-left corner 40 px from the left and 120 px
                            // from the top of the overlay.
                            FrameLayout.LayoutParams feedBtnParams = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            feedBtnParams.setMargins(xPos, yPos, 0, 0);

                            mContainer.addView(mFeedButton, feedBtnParams);
                            // Both calls are needed: the first raises the overlay above the
                            // Activity's content, the second raises the button above the panel and
                            // flexi view.
                            mContainer.bringToFront();
                            mFeedButton.bringToFront();

                            // if auto - show = false then hide the view
                            if (!isAutoShow) {
                                // INVISIBLE keeps the button's size and place in the layout, so a
                                // later changeFeedButtonVisibility(true) shows it where it was
                                // added.
                                mFeedButton.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing until addFeedButton has created the button; each call also brings the button to
     * the front of the overlay.
     */
    public void changeFeedButtonVisibility(boolean show) {
        if (mContext instanceof Activity) {

            Activity currActivity = (Activity) mContext;

            currActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mFeedButton != null) {
                        if (show) {
                            mFeedButton.setVisibility(View.VISIBLE);
                        } else {
                            mFeedButton.setVisibility(View.INVISIBLE);
                        }
                        mFeedButton.bringToFront();
                    }
                }
            });
        }
    }

    // endregion

    // region FeedView Methods

    public void showFeedView() {
        // Builds the feed view on the first call only and calls showView on every call; this view
        // is not placed in the overlay by this method.
        if (mContext instanceof Activity) {

            Activity currActivity = (Activity) mContext;

            currActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // instantiate feed view
                    if (mFeedView == null) {

                        // The Builder is used with no options, so the feed view gets the builder's
                        // defaults.
                        FeedView.Builder feedview_builder = new FeedView.Builder(mContext);
                        mFeedView = feedview_builder.build();

                        // set event interface
                        mFeedView.setOnFeedViewEventListener(new IOnFeedViewEventListener() {

                            @Override
                            public void onDismissView() {

                                onClbkFeedDismissView();
                            }

                            @Override
                            public void onReadyToShow() {
                                onClbkFeedReadyToShow();
                            }
                            
                            @Override
                            public void onViewReady() {
                                onClbkFeedViewReady();
                            }
                        });

                        mFeedView.setDorlebexPlayerListener(new DorlebexPlayerListener() {
                            @Override
                            public void onPlayerOpen() {
                                super.onPlayerOpen();

                                onClbkPlayerOpened();
                            }

                            @Override
                            public void onPlayerClose() {
                                super.onPlayerClose();

                                onClbkPlayerClosed();
                            }
                        });
                    }

                    if (mFeedView != null) {
                        // show view
                        mFeedView.showView();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when showFeedView has never created the feed view.
     */
    public void dismissFeedView() {
        if (mContext instanceof Activity) {

            Activity currActivity = (Activity) mContext;

            currActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mFeedView != null) {
                        mFeedView.dismissView();
                    }
                }
            });
        }
    }

    // endregion

    // region Panel Methods

    public void addPanelToView(int panelTypePos, int handlePositionPos) {
        // Shows the panel at once; this and the two overloads below all end in the five-argument
        // method.
        addPanelToView(panelTypePos, handlePositionPos, true);
    }

    public void addPanelToView(int panelTypePos, int handlePositionPos, boolean isAutoShow) {
        // Passes -1 for both timing arguments when the caller gives none.
        addPanelToView(panelTypePos, handlePositionPos, isAutoShow, -1, -1);
    }

    public void addPanelToView(int panelTypePos, int handlePositionPos, float startDelaySeconds, float showPeriodSeconds) {
        addPanelToView(panelTypePos, handlePositionPos, true, startDelaySeconds, showPeriodSeconds);
    }

    /**
     * Only the first call creates the panel; later calls ignore new type, handle and auto-show
     * values.
     */
    public void addPanelToView(final int panelTypePos, final int handlePositionPos, final boolean isAutoShow, final float startDelaySeconds, final float showPeriodSeconds) {

        addContainerIfNeeded();

        if (mContext instanceof Activity) {

            Activity currActivity = (Activity) mContext;

            currActivity.runOnUiThread(new Runnable() {
                public void run() {

                    if (mPanelView == null) {
                        // Defaults used when a code is unmatched; for example panelTypePos 7 with
                        // handlePositionPos 9 gives a BOTTOM panel with a START handle.
                        PANEL_TYPE mPanelType = PANEL_TYPE.BOTTOM;
                        HANDLE_POSITION mHandlePos = HANDLE_POSITION.START;

                        switch (panelTypePos) {
                            case PANEL_TYPE_BOTTOM:
                                mPanelType = PANEL_TYPE.BOTTOM;
                                break;
                            case PANEL_TYPE_TOP:
                                mPanelType = PANEL_TYPE.TOP;
                                break;
                            case PANEL_TYPE_LEFT:
                                mPanelType = PANEL_TYPE.LEFT;
                                break;
                            case PANEL_TYPE_RIGHT:
                                mPanelType = PANEL_TYPE.RIGHT;
                                break;
                        }

                        switch (handlePositionPos) {
                            case HANDLE_POSITION_START:
                                mHandlePos = HANDLE_POSITION.START;
                                break;
                            case HANDLE_POSITION_CENTER:
                                mHandlePos = HANDLE_POSITION.CENTER;
                                break;
                            case HANDLE_POSITION_END:
                                mHandlePos = HANDLE_POSITION.END;
                                break;
                            case HANDLE_POSITION_NONE:
                                mHandlePos = HANDLE_POSITION.NONE;
                                break;
                        }

                        // Configured right after construction, before its listeners are set and
                        // before it is added to the overlay.
                        mPanelView = new PanelView(mContext);
                        mPanelView.setPanelConfiguration(mPanelType, mHandlePos);

                        // set event interface
                        mPanelView.setOnPanelViewEventListener(new IOnPanelViewEventListener() {

                            @Override
                            public void onPanelViewCollapsed() {

                                onClbkPanelViewCollapsed();
                            }

                            @Override
                            public void onPanelViewExpanded() {

                                onClbkPanelViewExpanded();
                            }
                            
                            @Override
                            public void onPanelReady() {

                                onClbkPanelViewReady();
                            }

                        });

                        // Player events from the panel are forwarded to the same shared player
                        // callbacks.
                        mPanelView.setDorlebexPlayerListener(new DorlebexPlayerListener() {
                            @Override
                            public void onPlayerOpen() {
                                super.onPlayerOpen();

                                onClbkPlayerOpened();
                            }

                            @Override
                            public void onPlayerClose() {
                                super.onPlayerClose();

                                onClbkPlayerClosed();
                            }
                        });

                        // add panel view to decor
                        if (!isChildViewExistsInContainer(mPanelView)) {
                            // No margins are set, so the panel's place inside the overlay depends
                            // only on the panel view itself.
                            FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            mContainer.addView(mPanelView, panelParams);
                            // Only the panel is raised here; changePanelVisibility raises the
                            // overlay as well.
                            mPanelView.bringToFront();
                        }

                        // if auto - show = false then hide the view
                        if (!isAutoShow) {
                            // Hidden only after it is added, so it is laid out and can be shown
                            // later by changePanelVisibility(true).
                            mPanelView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing until addPanelToView has created the panel; each call raises the overlay and
     * then the panel.
     */
    public void changePanelVisibility(boolean show) {
        if (mContext instanceof Activity) {

            Activity currActivity = (Activity) mContext;

            currActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mPanelView != null) {
                        if (show) {
                            mPanelView.setVisibility(View.VISIBLE);
                        } else {
                            mPanelView.setVisibility(View.INVISIBLE);
                        }
                        mContainer.bringToFront();
                        mPanelView.bringToFront();
                    }
                }
            });
        }
    }

    /**
     * Calls expandPanelView only when the panel reports it is collapsed, so repeated calls don't
     * trigger expansion again.
     */
    public void expandPanelView() {
        if (mContext instanceof Activity) {

            Activity currActivity = (Activity) mContext;

            currActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mPanelView != null && (!mPanelView.getIsPanelViewExpanded())) {
                        mPanelView.expandPanelView();
                    }
                }
            });
        }
    }

    /**
     * Calls collapsePanelView only when the panel reports it is expanded.
     */
    public void collapsePanelView() {
        if (mContext instanceof Activity) {

            Activity currActivity = (Activity) mContext;

            currActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mPanelView != null && (mPanelView.getIsPanelViewExpanded())) {
                        mPanelView.collapsePanelView();
                    }
                }
            });
        }
    }

    /**
     * Reads the state on the calling thread without posting; returns false before the panel exists
     * or when the context is not an Activity.
     */
    public boolean getIsPanelExpanded() {
        if (mPanelView != null) {
            return mPanelView.getIsPanelViewExpanded();
        }

        return false;
    }

    // endregion

    // region Flexi Methods

    public void addFlexiView(boolean isAutoShow, int flexiInitialPositionPos) {

        // Only the first call creates the flexi view; auto-show is passed to the view itself
        // instead of being applied with INVISIBLE as the button and panel are.
        addContainerIfNeeded();

        if (mContext instanceof Activity) {

            Activity currActivity = (Activity) mContext;

            currActivity.runOnUiThread(new Runnable() {
                public void run() {

                    if (mFlexiView == null) {

                        mFlexiView = new FlexiView(mContext);
                        mFlexiView.setAutoShow(isAutoShow);

                        // Hidden, ready and visible events from the flexi view each go to their
                        // own onClbkFlexi method after the base listener runs.
                        mFlexiView.setOnFlexiViewEventListener(new FlexiViewListener() {
                            @Override
                            public void onViewHidden() {
                                super.onViewHidden();

                                onClbkFlexiViewHidden();
                            }

                            @Override
                            public void onViewReady() {
                                super.onViewReady();

                                onClbkFlexiViewReady();
                            }

                            @Override
                            public void onViewVisible() {
                                super.onViewVisible();

                                onClbkFlexiViewVisible();
                            }
                        });

                        mFlexiView.setDorlebexPlayerListener(new DorlebexPlayerListener() {
                            @Override
                            public void onPlayerOpen() {
                                super.onPlayerOpen();

                                onClbkPlayerOpened();
                            }

                            @Override
                            public void onPlayerClose() {
                                super.onPlayerClose();

                                onClbkPlayerClosed();
                            }
                        });

                        // WRAP_CONTENT with no margins; placement comes from the initial position
                        // given to the view below.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        // For example code 7 calls setFlexiViewInitialPosition(BOTTOM_CENTER); an
                        // unmatched code skips the call and leaves the view's own default.
                        switch(flexiInitialPositionPos){
                            case FLEXI_VIEW_POSITION_TOP_START:
                                mFlexiView.setFlexiViewInitialPosition(FLEXI_POSITION.TOP_START);
                                break;
                            case FLEXI_VIEW_POSITION_TOP_CENTER:
                                mFlexiView.setFlexiViewInitialPosition(FLEXI_POSITION.TOP_CENTER);
                                break;
                            case FLEXI_VIEW_POSITION_TOP_END:
                                mFlexiView.setFlexiViewInitialPosition(FLEXI_POSITION.TOP_END);
                                break;
                            case FLEXI_VIEW_POSITION_MID_START:
                                mFlexiView.setFlexiViewInitialPosition(FLEXI_POSITION.MIDDLE_START);
                                break;
                            case FLEXI_VIEW_POSITION_MID_CENTER:
                                mFlexiView.setFlexiViewInitialPosition(FLEXI_POSITION.MIDDLE_CENTER);
                                break;
                            case FLEXI_VIEW_POSITION_MID_END:
                                mFlexiView.setFlexiViewInitialPosition(FLEXI_POSITION.MIDDLE_END);
                                break;
                            case FLEXI_VIEW_POSITION_BOTTOM_START:
                                mFlexiView.setFlexiViewInitialPosition(FLEXI_POSITION.BOTTOM_START);
                                break;
                            case FLEXI_VIEW_POSITION_BOTTOM_CENTER:
                                mFlexiView.setFlexiViewInitialPosition(FLEXI_POSITION.BOTTOM_CENTER);
                                break;
                            case FLEXI_VIEW_POSITION_BOTTOM_END:
                                mFlexiView.setFlexiViewInitialPosition(FLEXI_POSITION.BOTTOM_END);
                                break;
                        }

                        // Added without the identity check used for the button and panel; the null
                        // check on mFlexiView keeps it to one add.
                        mContainer.addView(mFlexiView, params);
                        mContainer.bringToFront();
                        mFlexiView.bringToFront();
                    }
                }
            });
        }
    }

    /**
     * Does nothing until addFlexiView has created the view.
     */
    public void showFlexiView() {
        if (mContext instanceof Activity) {

            Activity currActivity = (Activity) mContext;

            currActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mFlexiView != null) {
                        mFlexiView.showFlexiView();
                    }
                }
            });
        }
    }

    /**
     * Does nothing until addFlexiView has created the view.
     */
    public void hideFlexiView() {
        if (mContext instanceof Activity) {

            Activity currActivity = (Activity) mContext;

            currActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mFlexiView != null) {
                        mFlexiView.hideFlexiView();
                    }
                }
            });
        }
    }

    /**
     * Read on the calling thread; false when no flexi view exists.
     */
    public boolean getIsFlexiViewVisible() {
        if (mFlexiView != null) {
            return mFlexiView.getIsFlexiViewVisible();
        }

        return false;
    }

    // endregion

    // region Interstitial Methods

    public void loadInterstitialAd(boolean automatonShowOnLoad) {

        // The AD_TYPE's getValue is passed as ad_type, which the load later uses as an index into
        // AD_TYPE.values().
        loadInterstitialAd(automatonShowOnLoad, DorlebexInterstitial.AD_TYPE.INTERSTITIAL.getValue());
    }

    /**
     * Same path as loadInterstitialAd, with only the ad type changed. Both share one
     * DorlebexInterstitial instance.
     */
    public void loadRewardedAd(boolean automatonShowOnLoad) {
        loadInterstitialAd(automatonShowOnLoad, DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO.getValue());
    }

    /**
     * Creates the shared interstitial on its first call and sets both listeners again on every
     * call, with this call's showOnLoad captured in them.
     */
    public void loadInterstitialAd(boolean _showOnLoad, int ad_type) {

        // Final copy so the anonymous onReady listener can read it.
        final boolean showOnLoad = _showOnLoad;

        if (mContext instanceof Activity) {

            Activity currActivity = (Activity) mContext;

            currActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // Must run before the setters below, since mInterstitial is null until the
                    // first call creates it.
                    createInterstitial(mContext);
                    mInterstitial.setOnInterstitialEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
                        @Override
                        public void onClosed() {

                            onClbkInterstitialClosed();
                        }

                        @Override
                        public void onOpened() {

                            onClbkInterstitialOpened();
                        }

                        @Override
                        public void onReady() {

                            // The subclass hears of readiness before the optional auto-show is
                            // queued.
                            onClbkInterstitialReady();

                            if (showOnLoad) {
                                // Posts another UI-thread runnable, so the show runs after this
                                // callback returns.
                                showInterstitial();
                            }
                        }

                        @Override
                        public void onLoadFailed() {

                            onClbkInterstitialLoadFailed();
                        }

                        @Override
                        public void onNoOffers() {

                            onClbkInterstitialNoOffers();
                        }
                    });

                    mInterstitial.setOnInterstitialRewardedEventListener(new BaseInterstitial.IOnInterstitialRewardedEventListener() {
                        @Override
                        public void onRewarded() {

                            onClbkRewarded();
                        }

                        @Override
                        public void onRewardedVideoStarted() {

                            onClbkRewardedVideoStarted();
                        }
                    });

                    // INTERSTITIAL stays when ad_type is past the last constant; a negative
                    // ad_type throws ArrayIndexOutOfBoundsException, which the empty catch
                    // swallows, so -1 also loads INTERSTITIAL.
                    DorlebexInterstitial.AD_TYPE type = DorlebexInterstitial.AD_TYPE.INTERSTITIAL;

                    try {
                        if (DorlebexInterstitial.AD_TYPE.values().length > ad_type) {
                            type = DorlebexInterstitial.AD_TYPE.values()[ad_type];
                        }
                    } catch (Exception e) {

                    }

                    if (type != null) {
                        // One instance serves both ad kinds, so a rewarded load and an
                        // interstitial load share the same listeners and loaded state.
                        mInterstitial.loadAd(type);
                    }
                }
            });
        }
    }

    /**
     * Calls show whenever the instance exists, without checking getIsInterstitialLoaded first.
     */
    public void showInterstitial() {
        if (mContext instanceof Activity) {

            Activity currActivity = (Activity) mContext;

            currActivity.runOnUiThread(new Runnable() {
                public void run() {

                    if (mInterstitial != null) {
                        mInterstitial.show();
                    }
                }
            });
        }
    }

    /**
     * Called only from the UI-thread runnable in loadInterstitialAd, with mContext as the context.
     */
    private void createInterstitial(Context context) {
        if (mInterstitial == null) {
            mInterstitial = new DorlebexInterstitial(context);
        }
    }

    // endregion

    // region VideoUnit Methods

    public void showVideoUnit() {
        // Creates the video unit and its listener on the first call, then shows it only when
        // getIsReady is true; a call before it is ready shows nothing, and the caller can call
        // again after onClbkVideoUnitReady.
        if (mContext instanceof Activity) {

            Activity currActivity = (Activity) mContext;

            currActivity.runOnUiThread(new Runnable() {
                public void run() {

                    if (mVideoUnit == null) {

                        mVideoUnit = new VideoUnit(mContext);

                        mVideoUnit.setVideoUnitListener(new VideoUnit.VideoUnitListener() {
                            @Override
                            public void onReady() {

                                onClbkVideoUnitReady();
                            }

                            @Override
                            public void onClose() {

                                onClbkVideoUnitClose();
                            }

                            @Override
                            public void onOpen() {

                                onClbkVideoUnitOpen();
                            }
                        });
                    }

                    // Runs on every call, including the first one that just created the unit.
                    if (mVideoUnit.getIsReady()) {
                        mVideoUnit.show();
                    }
                }
            });
        }
    }

    // endregion

    // region Helper Methods

    /** Check if Interstitial Ad is Loaded*/
    public boolean getIsInterstitialLoaded() {

        // Read on the calling thread; false before any interstitial load has been requested.
        if (mInterstitial != null) {
            return mInterstitial.isLoaded();
        }

        return false;
    }

    /**
     * Shows a short toast on the UI thread; does nothing when the context is not an Activity.
     */
    public void printToastLog(String msg) {
        if (mContext instanceof Activity) {

            Activity currActivity = (Activity) mContext;

            currActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // endregion

}
