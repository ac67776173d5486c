package com.dorlebex.sdk.api.platforms;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorlebex.sdk.api.FeedButton;
import com.dorlebex.sdk.api.FeedView;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.unity3d.player.UnityPlayer;

/**
 * Bridges the SDK views to a Unity plugin. There is no new business logic here, just simplified
 * integration.
 */

@SuppressWarnings({"unused", "WeakerAccess"})
public final class DorlebexUnityBridge {
    // Process-wide instance created by the first getInstance call; the Context from that first
    // call is kept for the life of the process.
    private static DorlebexUnityBridge instance;
    // Every UI call is posted through this Context, and only when it is an Activity; with any
    // other Context the public methods do nothing.
    Context context;
    // Set on the UI thread once the container is in the Activity content, so the container is
    // attached at most once.
    private boolean contentAdded = false;

    /**
     * Feed view.
     */
    FeedView feedView;

    /**
     * Feed button.
     */
    FeedButton feedButton;

    /**
     * Panel view.
     */
    PanelView panelView;

    /**
     * Container.
     */
    FrameLayout container;

    /**
     * Unity game object name that receives the event callbacks.
     */
    String unityObjectName;
    /**
     * Feed view ready to show callback method.
     */
    String readyCallbackMethod;
    /**
     * Feed view dismissed callback method.
     */
    String dismissCallbackMethod;
    /**
     * Panel view expanded method.
     */
    String expandCallbackMethod;
    /**
     * Panel view collapsed method.
     */
    String collapseCallbackMethod;

    /**
     * Constructor for UnityBridge.
     *
     * @param context The activity context
     */
    public DorlebexUnityBridge(Context context) {
        // The container is built here but only attached to the Activity by attachContainer, the
        // first time a button or panel is added.
        this.context = context;
        container = new FrameLayout(this.context);
    }

    /**
     * Gets instance.
     *
     * @param context The activity context
     * @return the instance
     */
    static public DorlebexUnityBridge getInstance(Context context) {
        // Later calls return the existing instance and ignore their context argument.
        if (instance == null) {
            instance = new DorlebexUnityBridge(context);
        }
        return instance;
    }

    // region FeedButton

    /**
     * Adds feed button to the given location.
     *
     * @param offsetX x offset where the feed button needs to be attached
     * @param offsetY y offset where the feed button need to be attached
     */
    public void addFeedButton(int offsetX, int offsetY) {
        addFeedButton(offsetX, offsetY, -1);
    }

    /**
     * Adds feed button to the given location.
     *
     * @param offsetX    x offset where the feed button needs to be attached
     * @param offsetY    y offset where the feed button need to be attached
     * @param assetResId Android image resource to use as the feed button, or -1 for the default
     */
    public void addFeedButton(final int offsetX, final int offsetY, final int assetResId) {
        // Posted before the button is added, so the container is already in the Activity content
        // when the button goes into it.
        attachContainer();
        // Only the first successful call creates a button; later calls, even with other offsets or
        // a resource, change nothing.
        if (feedButton == null && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (feedButton != null) {
                        return;
                    }
                    // -1 means no custom resource, so the FeedButton default image is used.
                    if (assetResId == -1) {
                        feedButton = new FeedButton(context);
                    } else {
                        feedButton = new FeedButton(context, assetResId);
                    }
                    feedButton.getFeedView().setOnFeedViewEventListener(new IOnFeedViewEventListener() {
                        @Override
                        public void onReadyToShow() {
                            if (unityObjectName != null && readyCallbackMethod != null) {
                                // The Unity method receives this fixed string as its single
                                // argument, as for the feed view below.
                                UnityPlayer.UnitySendMessage(unityObjectName, readyCallbackMethod, "Show");
                            }
                        }

                        @Override
                        public void onDismissView() {
                            if (unityObjectName != null && dismissCallbackMethod != null) {
                                UnityPlayer.UnitySendMessage(unityObjectName, dismissCallbackMethod, "Dismiss");
                            }
                        }
                    });
                    // Guards against adding the same view twice, which the framework rejects when
                    // the view already has a parent.
                    if (!containsView(feedButton)) {
                        FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        // Offsets become left and top margins in the full-screen container, so
                        // they are measured from its top-left corner.
                        frameLayout.setMargins(offsetX, offsetY, 0, 0);
                        container.addView(feedButton, frameLayout);
                    }
                }
            });
        }
    }

    /**
     * Change the visibility of a feed button in case one was already added.
     *
     * @param isVisible new visibility state
     */
    public void changeFeedButtonVisibility(final boolean isVisible) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Does nothing until addFeedButton has created the button.
                    if (feedButton != null) {
                        if (isVisible) {
                            feedButton.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE keeps the button's layout space, so it reappears at the
                            // same offsets.
                            feedButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Contains view.
     *
     * @param view The view to search for
     * @return Boolean value whether the container already has the view
     */
    final boolean containsView(View view) {
        // Compares by identity and checks only direct children of the container; false when the
        // container is empty.
        boolean hasView = false;
        if (container != null && container.getChildCount() > 0) {
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) == view) {
                    hasView = true;
                    break;
                }
            }
        }
        return hasView;
    }

    // endregion

    // Adds the container to the activity content once
    private void attachContainer() {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Re-checked on the UI thread because several posted runnables may run before
                    // the flag is set.
                    if (!contentAdded && context instanceof Activity) {
                        ((Activity) context).addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        contentAdded = true;
                    }
                }
            });
        }
    }

    // region FeedView

    /**
     * Shows the feed view, creating it on first use.
     */
    public void showFeedView() {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Builds the feed view and its listener on first use, then shows it; later
                    // calls only show.
                    if (feedView == null) {
                        feedView = new FeedView.Builder(context).build();
                        feedView.setOnFeedViewEventListener(new IOnFeedViewEventListener() {
                            @Override
                            public void onReadyToShow() {
                                if (unityObjectName != null && readyCallbackMethod != null) {
                                    // The Unity method receives this fixed string as its single
                                    // argument; the Unity side may depend on the exact text.
                                    UnityPlayer.UnitySendMessage(unityObjectName, readyCallbackMethod, "Show");
                                }
                            }

                            @Override
                            public void onDismissView() {
                                if (unityObjectName != null && dismissCallbackMethod != null) {
                                    UnityPlayer.UnitySendMessage(unityObjectName, dismissCallbackMethod, "Dismiss");
                                }
                            }
                        });
                    }
                    if (feedView != null) {
                        feedView.showView();
                    }
                }
            });
        }
    }

    /**
     * Dismisses a feed view in case it is currently open.
     */
    public void dismissFeedView() {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (feedView != null) {
                        feedView.dismissView();
                    }
                }
            });
        }
    }

    /**
     * Optionally sign up to receive events callback.
     *
     * @param unityObjectName  The Unity GameObject name that is used to receive the events
     * @param readyCallback    The method for the ready to show callback
     * @param dismissCallback  The method for the dismiss callback
     */
    public void setFeedViewEventListeners(String unityObjectName, String readyCallback, String dismissCallback) {
        // The GameObject name is shared with the panel callbacks; whichever listener setter runs
        // last picks the object for all four events.
        this.unityObjectName = unityObjectName;
        this.readyCallbackMethod = readyCallback;
        this.dismissCallbackMethod = dismissCallback;
    }

    // endregion

    // region PanelView

    /**
     * Adds panel to view.
     *
     * @param viewPosition The position of the view ie: PANEL_TYPE_TOP top, PANEL_TYPE_RIGHT right, PANEL_TYPE_BOTTOM bottom, PANEL_TYPE_LEFT left
     * @param viewHandlePosition The position of the handle, ie: HANDLE_POSITION_START start, HANDLE_POSITION_CENTER center, HANDLE_POSITION_END end
     */
    public void addPanelToView(int viewPosition, int viewHandlePosition) {
        // null means the panel is configured without an overlay view.
        addPanelToView(viewPosition, viewHandlePosition, null);
    }

    /**
     * Adds panel to view with an optional overlay view.
     *
     * @param viewPosition The position of the view ie: PANEL_TYPE_TOP top, PANEL_TYPE_RIGHT right, PANEL_TYPE_BOTTOM bottom, PANEL_TYPE_LEFT left
     * @param viewHandlePosition The position of the handle, ie: HANDLE_POSITION_START start, HANDLE_POSITION_CENTER center, HANDLE_POSITION_END end
     * @param panelOverlay The optional overlay view passed to the panel configuration
     */
    public void addPanelToView(final int viewPosition, final int viewHandlePosition, final View panelOverlay) {
        attachContainer();
        // Only the first successful call creates a panel; later calls with other positions are
        // ignored.
        if (panelView == null && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (panelView != null) {
                        return;
                    }
                    // Values outside PANEL_TYPE_BOTTOM..PANEL_TYPE_RIGHT (0..3) leave the panel at
                    // the bottom.
                    PANEL_TYPE panelType = PANEL_TYPE.BOTTOM;
                    switch (viewPosition) {
                        case PANEL_TYPE_BOTTOM:
                            panelType = PANEL_TYPE.BOTTOM;
                            break;
                        case PANEL_TYPE_TOP:
                            panelType = PANEL_TYPE.TOP;
                            break;
                        case PANEL_TYPE_LEFT:
                            panelType = PANEL_TYPE.LEFT;
                            break;
                        case PANEL_TYPE_RIGHT:
                            panelType = PANEL_TYPE.RIGHT;
                            break;
                    }
                    // Values outside HANDLE_POSITION_START..HANDLE_POSITION_END (0..2) leave the
                    // handle at the start.
                    HANDLE_POSITION handelPosition = HANDLE_POSITION.START;
                    switch (viewHandlePosition) {
                        case HANDLE_POSITION_START:
                            handelPosition = HANDLE_POSITION.START;
                            break;
                        case HANDLE_POSITION_CENTER:
                            handelPosition = HANDLE_POSITION.CENTER;
                            break;
                        case HANDLE_POSITION_END:
                            handelPosition = HANDLE_POSITION.END;
                            break;
                    }
                    panelView = new PanelView(context);
                    // Configuration is set before the panel is added to the container.
                    panelView.setPanelConfiguration(panelType, handelPosition, panelOverlay);
                    panelView.setOnPanelViewEventListener(new IOnPanelViewEventListener() {

                        @Override
                        public void onPanelViewExpanded() {
                            if (unityObjectName != null && expandCallbackMethod != null) {
                                UnityPlayer.UnitySendMessage(unityObjectName, expandCallbackMethod, "Expand");
                            }
                        }

                        @Override
                        public void onPanelViewCollapsed() {
                            if (unityObjectName != null && collapseCallbackMethod != null) {
                                UnityPlayer.UnitySendMessage(unityObjectName, collapseCallbackMethod, "Collapse");
                            }
                        }
                    });
                    if (!containsView(panelView)) {
                        // The panel fills the whole container so it can sit along any edge.
                        FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        container.addView(panelView, frameLayout);
                    }
                }
            });
        }
    }

    /**
     * Changes the visibility of the panel view.
     *
     * @param isVisible The visibility state
     */
    public void changePanelVisibility(final boolean isVisible) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (panelView != null) {
                        if (isVisible) {
                            panelView.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE keeps the panel's layout space, so showing it again does
                            // not shift other views.
                            panelView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Expands the panel view.
     */
    public void expandPanelView() {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Expands only when collapsed, so repeated calls do nothing.
                    if (panelView != null && !panelView.getIsPanelViewExpanded()) {
                        panelView.expandPanelView();
                    }
                }
            });
        }
    }

    /**
     * Collapses panel view.
     */
    public void collapsePanelView() {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Collapses only when expanded, so repeated calls do nothing.
                    if (panelView != null && panelView.getIsPanelViewExpanded()) {
                        panelView.collapsePanelView();
                    }
                }
            });
        }
    }

    /**
     * Set up the panel view event listener.
     *
     * @param unityObjectName The GameObject that receives the callback
     * @param methodOnExpand The method to use on expand
     * @param methodOnCollapse The method to use on collapse
     */
    public void setPanelViewEventListeners(String unityObjectName, String methodOnExpand, String methodOnCollapse) {
        // Overwrites the GameObject name set by setFeedViewEventListeners as well, since the field
        // is shared.
        this.unityObjectName = unityObjectName;
        this.expandCallbackMethod = methodOnExpand;
        this.collapseCallbackMethod = methodOnCollapse;
    }

    // endregion

    /**
     * Provides recommended size of feed button
     *
     * @param context The activity context
     * @return the feed button default size
     */
    public int getFeedButtonDefaultSize(Context context) {
        // Uses the given context, not the one held by the bridge.
        return FeedButton.getDefaultButtonSize(context);
    }

    // region Fields

    /** The constant HANDLE_POSITION_START. */
    // handle position
     public static final int HANDLE_POSITION_START = 0;
    /** The constant HANDLE_POSITION_CENTER. */
     public static final int HANDLE_POSITION_CENTER = 1;
    /** The constant HANDLE_POSITION_END. */
     public static final int HANDLE_POSITION_END = 2;

    /** The constant PANEL_TYPE_BOTTOM. */
// panel type
     public static final int PANEL_TYPE_BOTTOM = 0;
    /** The constant PANEL_TYPE_TOP. */
     public static final int PANEL_TYPE_TOP = 1;
    /** The constant PANEL_TYPE_LEFT. */
     public static final int PANEL_TYPE_LEFT = 2;
    /** The constant PANEL_TYPE_RIGHT. */
     public static final int PANEL_TYPE_RIGHT = 3;

    // endregion
}
