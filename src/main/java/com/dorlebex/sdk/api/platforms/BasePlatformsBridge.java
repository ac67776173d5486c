/*
 * Exposes the SDK's feed button, feed view, panel, flexi view, interstitial, rewarded and video
 * units to a host platform through int constants and simple public calls, and relays each unit's
 * events to the abstract onClbk* methods that a subclass implements. The constructor caches the
 * Activity, creates one FrameLayout container and registers the SDK init listener. The add*
 * methods attach that container to the activity content before adding their view to it. Most
 * public methods post their work with runOnUiThread, and each unit is created once and reused
 * across calls. Interstitial and rewarded loads share mInterstitialAdType, which must be set
 * before the ad object is created.
 */
package com.dorlebex.sdk.api.platforms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorlebex.sdk.api.FeedButton;
import com.dorlebex.sdk.api.FeedView;
import com.dorlebex.sdk.api.FlexiView;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.interfaces.FlexiViewListener;
import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.ui_views.flexi_view.FLEXI_POSITION;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.sdk.api.ui_views.video_unit.VideoUnit;

/**
 * Bridges the Dorlebex SDK to a host platform. Subclasses receive SDK events through the abstract
 * onClbk* methods. The public methods post their view work to the activity's UI thread and place
 * every unit in one full-screen FrameLayout overlaid on the activity content.
 */
public abstract class BasePlatformsBridge {

    //////////////////////////////////////////////
    //// CONSTS
    /////////////////////////////////////////////
    // Panel view handle position TAGs
    public static final int HANDLE_POSITION_START = 0;
    /**
     * Ints 0 to 3 that addPanelToView accepts for the handle. Its switch maps each one to a
     * HANDLE_POSITION, and any other value keeps the default START.
     */
    public static final int HANDLE_POSITION_CENTER = 1;
    public static final int HANDLE_POSITION_END = 2;
    public static final int HANDLE_POSITION_NONE = 3;

    // Panel view position TAGs
    public static final int PANEL_TYPE_BOTTOM = 0;
    /**
     * Ints 0 to 3 that addPanelToView maps to PANEL_TYPE. A value that matches no case keeps
     * BOTTOM, so 7, for example, gives a bottom panel.
     */
    public static final int PANEL_TYPE_TOP = 1;
    public static final int PANEL_TYPE_LEFT = 2;
    public static final int PANEL_TYPE_RIGHT = 3;

    // Flexi View position TAGs
    public static final int FLEXI_VIEW_POSITION_TOP_START = 0;
    /**
     * Ints 0 to 8 that addFlexiView reads as a 3x3 grid, row first: value = 3 * row + column, so 5
     * is the middle row at the end column. A value with no case makes no
     * setFlexiViewInitialPosition call and leaves the FlexiView's own starting position.
     */
    public static final int FLEXI_VIEW_POSITION_TOP_CENTER = 1;
    public static final int FLEXI_VIEW_POSITION_TOP_END = 2;
    public static final int FLEXI_VIEW_POSITION_MID_START = 3;
    public static final int FLEXI_VIEW_POSITION_MID_CENTER = 4;
    public static final int FLEXI_VIEW_POSITION_MID_END = 5;
    public static final int FLEXI_VIEW_POSITION_BOTTOM_START = 6;
    public static final int FLEXI_VIEW_POSITION_BOTTOM_CENTER = 7;
    public static final int FLEXI_VIEW_POSITION_BOTTOM_END = 8;

    //////////////////////////////////////////////
    //// Members
    /////////////////////////////////////////////
    // Feed Button
    private FeedButton mFeedButton;

    // Feed View
    private FeedView mFeedView;

    // Flexi View
    private FlexiView mFlexiView;

    // Panel View
    private PanelView mPanelView;

    // Video Unit
    private VideoUnit mVideoUnit;

    // Interstitial Ads
    private DorlebexInterstitial mInterstitialAd;
    /**
     * Kept apart from mInterstitialAd, so the rewarded ad keeps its own listeners and its own
     * ready state.
     */
    private DorlebexInterstitial mRewardedAd;
    /**
     * Type of the latest load request. defineAdType writes it, and loadInterstitialMixedType and
     * createInterstitialAd both switch on it, so it must be set before either of them runs.
     */
    private DorlebexInterstitial.AD_TYPE mInterstitialAdType;

    // Container
    private FrameLayout mContainer;
    /**
     * Read and written only inside the UI-thread runnable of addContainerIfNeeded. It is never
     * reset, so the container is attached to the activity at most once per bridge.
     */
    private boolean isContainerAdded = false;

    //////////////////////////////////////////////
    //// SDK
    /////////////////////////////////////////////
    protected abstract void initialize(Activity activity, String publisherId, String securityToken);

    protected abstract boolean isInitialised();

    /**
     * Called when the SDK has initialised successfully.
     */
    protected abstract void onSDKInitSuccess();

    /**
     * Called when the SDK failed to initialise.
     */
    protected abstract void onSDKInitError(String errorMsg);


    //////////////////////////////////////////////
    //// Callback
    /////////////////////////////////////////////
    // FeedUnit
    public abstract void onClbkFeedDismissView();

    /**
     * Feed events reach these callbacks through identical listeners from two sources: the feed
     * button's inner feed view and the standalone feed view. A subclass therefore cannot tell the
     * two sources apart here.
     */
    public abstract void onClbkFeedReadyToShow();

    public abstract void onClbkFeedViewReady();

    // PanelUnit
    public abstract void onClbkPanelViewCollapsed();

    public abstract void onClbkPanelViewReady();

    public abstract void onClbkPanelViewExpanded();

    // FlexiUnit
    public abstract void onClbkFlexiViewReady();

    public abstract void onClbkFlexiViewHidden();

    public abstract void onClbkFlexiViewVisible();

    // Dorlebex Player
    public abstract void onClbkPlayerOpened();

    /**
     * Player open and close events from the feed button, feed view, panel and flexi view all
     * arrive at this one pair.
     */
    public abstract void onClbkPlayerClosed();

    // Interstitial
    public abstract void onClbkInterstitialOpened();

    public abstract void onClbkInterstitialClosed();

    /**
     * Fired from the interstitial listener's onReady, before any automatic show is started.
     */
    public abstract void onClbkInterstitialReady();

    public abstract void onClbkInterstitialLoadFailed();

    public abstract void onClbkInterstitialNoOffers();

    // Rewarded
    public abstract void onClbkRewardedOpened();

    public abstract void onClbkRewardedClosed();

    /**
     * Called from the rewarded listener's onReady, ahead of the automatic showRewarded when that
     * was requested.
     */
    public abstract void onClbkRewardedReady();

    public abstract void onClbkRewardedLoadFailed();

    public abstract void onClbkRewardedNoOffers();

    /**
     * Driven by the reward listener set in loadRewardedInternal, together with
     * onClbkRewardedVideoStarted.
     */
    public abstract void onClbkRewarded();

    public abstract void onClbkRewardedVideoStarted();

    // Video Unit
    public abstract void onClbkVideoUnitReady();

    public abstract void onClbkVideoUnitOpen();

    public abstract void onClbkVideoUnitClose();


    //////////////////////////////////////////////
    //// General
    /////////////////////////////////////////////
    protected Activity mActivity;
    /**
     * Logged by the constructor when it is given a context that is not an Activity.
     */
    protected static final String DORLEBEX_ERROR_ACTIVITY_REQUIRED = "Dorlebex requires an Activity context in order to function properly.";

    /**
     * Accepts any Context, but only an Activity is usable. The container is built from it, and
     * every later UI call goes through runOnUiThread on it.
     */
    public BasePlatformsBridge(Context context) {
        // Sanity Check
        if (!(context instanceof Activity)) {
            // Only logged; no exception is thrown, so the object is still constructed.
            SDKLogger.printErrorLog(DORLEBEX_ERROR_ACTIVITY_REQUIRED);
            // Returning here leaves mActivity, mContainer and the SDK listener unset.
            return;
        }

        //Cache the activity object
        mActivity = (Activity) context;

        // Create FrameLayout Container for DorleBex UI (Button, Panel)
        mContainer = new FrameLayout(mActivity);

        // Register SDK Listener
        DorlebexSDK.setSDKListener(new SDKEventListener() {
            // The super constructor finishes before any subclass constructor code runs, so this
            // listener is registered before a subclass can call initialize.
            @Override
            public void onInitSuccess() {
                onSDKInitSuccess();
            }

            @Override
            public void onInitError(String errorMsg) {
                onSDKInitError(errorMsg);
            }
        });
    }

    // Helper Method, check if a child view exists in a container
    private boolean isChildViewExistsInContainer(View childView) {
        // Scans the container's children and compares each one by reference, not by equals. It
        // returns false when the container is null or empty. Callers check it before addView,
        // because Android's addView throws IllegalStateException for a view that already has a
        // parent.
        boolean ans = false;
        if (mContainer != null && mContainer.getChildCount() > 0) {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                if (mContainer.getChildAt(i) == childView) {
                    ans = true;
                    break;
                }
            }
        }
        return ans;
    }

    /**
     * Posts the attach step to the UI thread, so isContainerAdded is only touched there.
     * runOnUiThread either runs the step at once on the UI thread or queues it in order. Either
     * way, a caller's own add runnable, posted afterwards, finds the container already attached.
     */
    private void addContainerIfNeeded() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isContainerAdded) {
                    // MATCH_PARENT on both axes makes the container cover the whole content area,
                    // so child margins are measured from its top-left corner.
                    mActivity.addContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    isContainerAdded = true;
                    // Moves the container to the end of its parent's child order, so it is drawn
                    // above the activity's existing content views.
                    mContainer.bringToFront();
                }
            }
        });

    }

    //////////////////////////////////////////////
    //// Feed Button Expose
    /////////////////////////////////////////////
    public void addFeedButton(final int x, final int y, final int size) {
        // Passes autoShow as true, so the button is visible as soon as it is added.
        addFeedButton(x, y, size, true);
    }

    /**
     * x and y become left and top margins in pixels inside the full-screen container, so (40, 100)
     * puts the button's top-left corner 40 px right and 100 px down. A size of -1 uses
     * FeedButton's default size. Only the first call that creates the button has an effect; later
     * calls, even with new coordinates, leave it as it is.
     */
    public void addFeedButton(final int x, final int y, final int size, final boolean autoShow) {
        // Check if container is added
        addContainerIfNeeded();

        // The null check runs on the calling thread and again on the UI thread, where the
        // assignment happens.
        if (mFeedButton == null) {
            // Two calls from a background thread can both pass the outer check before either
            // runnable runs. The inner check on the UI thread stops the second runnable from
            // building another button.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFeedButton != null) {
                        return;
                    }

                    if (size == -1) {
                        mFeedButton = new FeedButton(mActivity);
                    } else {
                        mFeedButton = new FeedButton(mActivity, size);
                    }

                    // Set Feed Button listeners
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

                    // Set Feed Button Player Listeners
                    mFeedButton.getFeedView().setDorlebexPlayerListener(new DorlebexPlayerListener() {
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

                    // The button was just created, so this check guards against adding the same
                    // instance twice rather than finding an older one.
                    if (!isChildViewExistsInContainer(mFeedButton)) {
                        // Add button to screen
                        FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                        );
                        buttonLayoutParams.setMargins(x, y, 0, 0);
                        mContainer.addView(mFeedButton, buttonLayoutParams);
                        // The container is raised first and the button second, so the button sits
                        // above the other activity content and above any panel or flexi view added
                        // before it.
                        mContainer.bringToFront();
                        mFeedButton.bringToFront();

                        // Hidden with INVISIBLE rather than GONE, so it keeps its place in the
                        // layout until changeFeedButtonVisibility reveals it.
                        if (!autoShow) {
                            mFeedButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Has no effect until addFeedButton's runnable has created the button. Both methods go through
     * the same UI-thread queue in call order, so a call made right after addFeedButton on the same
     * thread still finds the button.
     */
    public void changeFeedButtonVisibility(final boolean setVisible) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFeedButton != null) {
                    if (setVisible) {
                        mFeedButton.setVisibility(View.VISIBLE);
                    } else {
                        mFeedButton.setVisibility(View.INVISIBLE);
                    }

                    // Re-raises the button within the container, so a panel or flexi view added
                    // after it does not cover it.
                    mFeedButton.bringToFront();
                }
            }
        });
    }

    //////////////////////////////////////////////
    //// Feed View Expose
    /////////////////////////////////////////////
    public void showFeedView() {
        // Builds the standalone feed view lazily on the first call and reuses it afterwards.
        // Unlike the button, this class never adds it to mContainer; showView handles how it is
        // displayed.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Init Feed View
                if (mFeedView == null) {
                    mFeedView = new FeedView.Builder(mActivity).build();

                    // Set Feed View Listeners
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

                    // Set Feed View Player Listeners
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
                    mFeedView.showView();
                }
            }
        });
    }

    /**
     * Does nothing if showFeedView has never run.
     */
    public void dismissFeedView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFeedView != null) {
                    mFeedView.dismissView();
                }
            }
        });
    }


    //////////////////////////////////////////////
    //// Panel View Expose
    /////////////////////////////////////////////
    public void addPanelToView(final int panel_type, final int handle_position) {
        // Passes autoShow as true, so the panel is visible right after it is added.
        addPanelToView(panel_type, handle_position, true);
    }

    public void addPanelToView(final int panel_type, final int handle_position, final boolean autoShow) {
        addPanelToView(panel_type, handle_position, autoShow, -1, -1);
    }

    public void addPanelToView(final int panel_type, final int handle_position, final float startDelay, final float showPeriod) {
        addPanelToView(panel_type, handle_position, true, startDelay, showPeriod);
    }

    /**
     * Only the first call that finds mPanelView null builds a panel; later calls are ignored
     * whatever their arguments, so this method cannot change the type or handle afterwards. For
     * example, (PANEL_TYPE_TOP, HANDLE_POSITION_CENTER, false) builds a top panel with a centred
     * handle and leaves it INVISIBLE until changePanelVisibility(true) is called.
     */
    public void addPanelToView(final int panel_type, final int handle_position, final boolean autoShow, final float startDelay, final float showPeriod) {
        // Check if container is added
        addContainerIfNeeded();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check runs only on the UI thread; unlike addFeedButton, there is no
                // earlier check on the caller's thread.
                if (mPanelView == null) {

                    // Translate params
                    PANEL_TYPE mPanelType = PANEL_TYPE.BOTTOM;
                    // BOTTOM and START are the fallbacks kept when an int matches none of the
                    // cases below.
                    HANDLE_POSITION mHandlePos = HANDLE_POSITION.START;

                    int pType = panel_type;
                    int hType = handle_position;

                    switch (pType) {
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

                    switch (hType) {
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

                    // Create and configure the panel
                    mPanelView = new PanelView(mActivity);
                    // The configuration is applied before the listeners are set and before the
                    // panel is attached to the container.
                    mPanelView.setPanelConfiguration(mPanelType, mHandlePos);

                    // Set Panel View Listeners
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

                    // Set Panel View Player Listeners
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

                    if (!isChildViewExistsInContainer(mPanelView)) {
                        // Add panel to screen
                        FrameLayout.LayoutParams panelLayoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                        );
                        // Added with WRAP_CONTENT and no margins or gravity set here.
                        mContainer.addView(mPanelView, panelLayoutParams);
                        mPanelView.bringToFront();
                    }

                    // Applied after attaching, so the panel is already in the hierarchy but stays
                    // hidden until changePanelVisibility(true) is called.
                    if (!autoShow) {
                        mPanelView.setVisibility(View.INVISIBLE);
                    }
                }


            }
        });
    }


    /**
     * Raises the container and then the panel, so a shown panel sits above the activity content
     * and above the button and flexi view inside the container.
     */
    public void changePanelVisibility(final boolean setVisible) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPanelView != null) {
                    if (setVisible) {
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

    public void expandPanelView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checking the expanded state first turns repeated expand calls into no-ops.
                if (mPanelView != null && !mPanelView.getIsPanelViewExpanded()) {
                    mPanelView.expandPanelView();
                }
            }
        });
    }

    public void collapsePanelView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Mirror of expandPanelView: collapsing is requested only while the panel reports
                // that it is expanded.
                if (mPanelView != null && mPanelView.getIsPanelViewExpanded()) {
                    mPanelView.collapsePanelView();
                }
            }
        });
    }

    /**
     * Reads the panel state on the calling thread, not through runOnUiThread. It returns false
     * before any panel exists, including while a posted addPanelToView runnable has not yet run.
     */
    public boolean getIsPanelExpanded() {
        if (mPanelView != null)
            return mPanelView.getIsPanelViewExpanded();

        return false;
    }

    /**
     * The colour is "#RRGGBB" or "#AARRGGBB", parsed on the calling thread.
     */
    public void setPanelViewColor(final String colorHexa) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and that
        // happens here on the caller's thread before anything is posted. If no panel exists yet,
        // the colour is parsed but then dropped.
        final int color = Color.parseColor(colorHexa);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPanelView != null)
                    mPanelView.setPanelColor(color);
            }
        });
    }


    //////////////////////////////////////////////
    //// Flexi View Expose
    /////////////////////////////////////////////
    public void addFlexiView(final boolean isAutoShow, final int initialPosition) {
        // Follows the same lazy pattern as the panel: the container is attached first, and only
        // the first call creates the view. isAutoShow is passed to FlexiView rather than applied
        // here as a visibility.
        addContainerIfNeeded();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFlexiView == null) {
                    // Init Flexi Unit
                    mFlexiView = new FlexiView(mActivity);

                    //set auto show
                    mFlexiView.setAutoShow(isAutoShow);

                    //set listener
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

                    //set player listener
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

                    // Layout params for the flexi view
                    FrameLayout.LayoutParams flexiLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                    );

                    //set initial position
                    switch (initialPosition) {
                        // The position is set before the view is added to the container. Each case
                        // maps one grid constant to its FLEXI_POSITION, with the MID_* constants
                        // becoming MIDDLE_*.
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

                    //add flexi view
                    mContainer.addView(mFlexiView, flexiLayoutParams);
                    // The container is raised before the flexi view, so the new view ends up above
                    // the activity content and above the earlier units in the container.
                    mContainer.bringToFront();
                    mFlexiView.bringToFront();
                }
            }
        });
    }

    /**
     * Does nothing if addFlexiView has not yet created the view.
     */
    public void showFlexiView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFlexiView != null)
                    mFlexiView.showFlexiView();
            }
        });

    }

    /**
     * Like showFlexiView, this is ignored until the flexi view exists.
     */
    public void hideFlexiView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFlexiView != null)
                    mFlexiView.hideFlexiView();
            }
        });
    }

    /**
     * Read directly on the calling thread; returns false until the view exists.
     */
    public boolean getIsFlexiViewVisible() {
        if (mFlexiView != null)
            return mFlexiView.getIsFlexiViewVisible();

        return false;
    }

    //////////////////////////////////////////////
    //// Rewarded / Interstitial Video Expose
    /////////////////////////////////////////////
    public void loadInterstitialAd(final boolean autoShowOnLoad) {
        // The enum value is passed as an int, and defineAdType inside loadInterstitialMixedType
        // turns it back into an AD_TYPE.
        loadInterstitialMixedType(autoShowOnLoad, DorlebexInterstitial.AD_TYPE.INTERSTITIAL.getValue());
    }

    public void loadRewardedAd(final boolean autoShowOnLoad) {
        loadInterstitialMixedType(autoShowOnLoad, DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO.getValue());
    }

    //INTERNAL use for RewardedVideo and Interstitial loading
    private void loadInterstitialMixedType(boolean autoShowOnLoad, int adType) {
        //Define requested ADType
        defineAdType(adType);

        //Determine the ADType loading
        switch (mInterstitialAdType) {
            // Both branches first create the ad for the current type if it is missing, then post
            // the listener setup and the load. The instance is reused across loads.
            case INTERSTITIAL:
                //create interstitial ad
                createInterstitialAd(mActivity);
                loadInterstitialInternal(autoShowOnLoad);
                break;

            case REWARDED_VIDEO:
                //create rewarded ad
                createInterstitialAd(mActivity);
                loadRewardedInternal(autoShowOnLoad);
                break;
        }

    }

    /**
     * Each call attaches a new listener that captures this call's autoShowOnLoad, then starts the
     * load with createWebView.
     */
    private void loadInterstitialInternal(final boolean autoShowOnLoad) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitialAd.setEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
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
                        // The subclass hears that the ad is ready before showInterstitial is
                        // posted, so it learns of readiness before the ad opens.
                        onClbkInterstitialReady();

                        //check is need to auto play the unit
                        if (autoShowOnLoad) {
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

                //load the ad
                mInterstitialAd.createWebView();
            }
        });
    }

    /**
     * Same sequence as loadInterstitialInternal, applied to mRewardedAd, plus a second listener
     * for reward events. Both listeners are set before createWebView starts the load.
     */
    private void loadRewardedInternal(final boolean autoShowOnLoad) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mRewardedAd.setEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
                    @Override
                    public void onClosed() {
                        onClbkRewardedClosed();
                    }

                    @Override
                    public void onOpened() {
                        onClbkRewardedOpened();
                    }

                    @Override
                    public void onReady() {
                        onClbkRewardedReady();

                        //check is need to auto play the unit
                        if (autoShowOnLoad) {
                            showRewarded();
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        onClbkRewardedLoadFailed();
                    }

                    @Override
                    public void onNoOffers() {
                        onClbkRewardedNoOffers();
                    }
                });

                // The reward-received and rewarded-video-started events arrive here, separate from
                // the open, close and ready events above.
                mRewardedAd.setRewardedEventListener(new BaseInterstitial.IOnInterstitialRewardedEventListener() {
                    @Override
                    public void onRewardReceived() {
                        onClbkRewarded();
                    }

                    @Override
                    public void onRewardedStarted() {
                        onClbkRewardedVideoStarted();
                    }
                });

                //load the ad
                mRewardedAd.createWebView();

            }
        });
    }

    /**
     * Reads isReady directly on the calling thread; returns false until a load has created the
     * interstitial.
     */
    public boolean getIsInterstitialLoaded() {
        return getInterstitialLoadedMixed(mInterstitialAd);
    }

    public boolean getIsRewardedLoaded() {
        return getInterstitialLoadedMixed(mRewardedAd);
    }

    /**
     * Shared by both getters. A null argument means no load has yet been requested for that type.
     */
    private boolean getInterstitialLoadedMixed(final DorlebexInterstitial dorlebexInterstitialAd) {
        if (dorlebexInterstitialAd == null)
            return false;
        else
            return dorlebexInterstitialAd.isReady();
    }

    /**
     * Used by callers and by the auto-show path in the ready listener. Does nothing before the
     * first interstitial load has created the ad.
     */
    public void showInterstitial() {
        showInterstitialMixed(mInterstitialAd);
    }

    public void showRewarded() {
        showInterstitialMixed(mRewardedAd);
    }

    //INTERNAL use for RewardedVideo and Interstitial show
    private void showInterstitialMixed(final DorlebexInterstitial dorlebexInterstitialAd) {
        // The ad reference is captured when the method is called, so the null check inside the
        // runnable tests that captured value, not the field's value at run time.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dorlebexInterstitialAd != null)
                    dorlebexInterstitialAd.show();
            }
        });
    }

    /**
     * Runs on the calling thread and creates the ad for mInterstitialAdType only while its field
     * is still null, so repeated loads reuse one DorlebexInterstitial per type.
     */
    private void createInterstitialAd(final Activity activity) {
        //create fullscreen ad according to specific ad type
        switch (mInterstitialAdType) {
            case INTERSTITIAL:
                if (mInterstitialAd == null) {
                    mInterstitialAd = new DorlebexInterstitial(activity, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
                }
                break;

            case REWARDED_VIDEO:
                if (mRewardedAd == null) {
                    mRewardedAd = new DorlebexInterstitial(activity, DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO);
                }
                break;
        }
    }

    /**
     * Maps the int to an AD_TYPE by using it as an index into AD_TYPE.values(), with INTERSTITIAL
     * as the fallback. An index that is too large fails the length check and skips the assignment.
     * A negative index throws ArrayIndexOutOfBoundsException, which the empty catch swallows, so
     * -1 also ends up as INTERSTITIAL.
     */
    private void defineAdType(int adType) {
        //set default ad type
        mInterstitialAdType = DorlebexInterstitial.AD_TYPE.INTERSTITIAL;

        //try translate requested ad type to ad type
        try {
            if (DorlebexInterstitial.AD_TYPE.values().length > adType)
                mInterstitialAdType = DorlebexInterstitial.AD_TYPE.values()[adType];

        } catch (Exception e) {
        }
    }

    //////////////////////////////////////////////
    //// Video Unit expose
    /////////////////////////////////////////////
    public void showVideoUnit() {
        // Builds the video unit on the first call and shows it only if it already reports ready. A
        // call made before that shows nothing, so a later call, for example after
        // onClbkVideoUnitReady, is what displays it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVideoUnit == null) {
                    // Init Video Unit
                    mVideoUnit = new VideoUnit(mActivity);

                    //set listener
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

                //Show video unit if ready
                if (mVideoUnit.getIsReady())
                    mVideoUnit.show();
            }
        });

    }

    //////////////////////////////////////////////
    //// General expose
    /////////////////////////////////////////////
    public void printToastLog(final String log) {
        // Posts the toast to the UI thread, so this method may be called from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows a short toast bound to the activity context.
                Toast.makeText(mActivity, log, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
