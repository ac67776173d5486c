/*
 * Bridges Unity calls to native Android feed views. A lazily created singleton owns a full-screen
 * FrameLayout overlay. The overlay is attached once to the host Activity's content, and a feed
 * button is placed in it at given pixel margins. The bridge can also open or close a separate feed
 * view. Changes to the view tree are posted to the UI thread through the Activity. Show and
 * dismiss events from either feed view are forwarded to a Unity GameObject with UnitySendMessage,
 * using the names stored by setFeedViewEventListeners; until those names are set, events are
 * dropped.
 */
package com.dorlebex.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.unity3d.player.UnityPlayer;

public final class DorlebexUnityBridge {

    /**
     * Single shared instance; the Context passed on the first getInstance call is kept for all
     * later calls.
     */
    private static DorlebexUnityBridge mDorlebexUnity;
    /**
     * Checked and set on the UI thread, so the container is added to the Activity content at most
     * once.
     */
    private boolean isContianerAdded = false;

    private Context mContext;
    /**
     * Overlay that hosts the feed button; created in the constructor but attached to the Activity
     * only on first use.
     */
    private FrameLayout mContainer;

    private FeedButton mFeedButton;
    private FeedView mFeedView;

    private PanelView mPanelView;

    /**
     * Unity receiver object and method names; while any needed one is null, the matching event
     * sends no message.
     */
    private String mGameObject;
    private String mShowMethodName;
    private String mDismissMethodName;

    public DorlebexUnityBridge(Context context) {
        mContext = context;
        mContainer = new FrameLayout(mContext);
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static DorlebexUnityBridge getInstance(Context context) {
        if (mDorlebexUnity == null) {
            mDorlebexUnity = new DorlebexUnityBridge(context);
        }
        return mDorlebexUnity;
    }

    /**
     * x and y become the left and top margins, in pixels, inside the full-screen container. The
     * button is created and placed once: addFeedButton(40, 100) followed by addFeedButton(0, 0)
     * leaves it at 40, 100.
     */
    public void addFeedButton(final int x, final int y) {
        addContainerIfNedded();
        if (mFeedButton == null) {
            mFeedButton = new FeedButton(mContext);
            // Both callbacks forward the button's feed view events to Unity with the fixed
            // payloads "Dismiss" and "Show".
            mFeedButton.getFeedView().setOnFeedViewEventListener(new IOnFeedViewEventListener() {

                @Override
                public void onDismissView() {
                    if (mGameObject != null && mDismissMethodName != null) {
                        UnityPlayer.UnitySendMessage(mGameObject, mDismissMethodName, "Dismiss");
                    }
                }

                @Override
                public void onReadyToShow() {
                    if (mGameObject != null && mShowMethodName != null) {
                        UnityPlayer.UnitySendMessage(mGameObject, mShowMethodName, "Show");
                    }
                }
            });
        }
        // This add is queued after the one in addContainerIfNedded, so the container is attached
        // before the button joins it.
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Skips the add when the button is already a child; addView on a view that
                    // already has a parent throws.
                    if (!isChildViewExistsInContainer(mFeedButton)) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(x, y, 0, 0);
                        mContainer.addView(mFeedButton, lp);
                    }
                }
            });
        }
    }

    /**
     * @param visible true or false
     */
    public void changeFeedButtonVisibility(final boolean visible) {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Does nothing if addFeedButton has not created the button yet.
                if (mFeedButton != null) {
                    if (visible) {
                        mFeedButton.setVisibility(FrameLayout.VISIBLE);
                    } else {
                        // INVISIBLE hides the button but keeps its space and position in the
                        // container.
                        mFeedButton.setVisibility(FrameLayout.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Identity scan of the container's direct children; returns false when the container is
     * missing or empty.
     */
    private boolean isChildViewExistsInContainer(View v) {
        boolean isExistInContianer = false;
        if (mContainer != null && mContainer.getChildCount() > 0) {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                if (mContainer.getChildAt(i) == v) {
                    isExistInContianer = true;
                    break;
                }
            }
        }
        return isExistInContianer;
    }

    /**
     * Runs on the UI thread so it is ordered with the posted view changes that follow it.
     */
    private void addContainerIfNedded() {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isContianerAdded) {
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).addContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        isContianerAdded = true;
                    }
                }
            }
        });
    }

    /**
     * The feed view is built once and reused; its events go to Unity the same way as the button's,
     * then showView runs on the UI thread.
     */
    public void showFeedView() {
        if (mFeedView == null) {
            mFeedView = new FeedView.Builder(mContext).build();
            mFeedView.setOnFeedViewEventListener(new IOnFeedViewEventListener() {

                @Override
                public void onDismissView() {
                    if (mGameObject != null && mDismissMethodName != null) {
                        UnityPlayer.UnitySendMessage(mGameObject, mDismissMethodName, "Dismiss");
                    }
                }

                @Override
                public void onReadyToShow() {
                    if (mGameObject != null && mShowMethodName != null) {
                        UnityPlayer.UnitySendMessage(mGameObject, mShowMethodName, "Show");
                    }
                }
            });
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mFeedView != null) {
                    mFeedView.showView();
                }
            }
        });
    }

    /**
     * No-op if showFeedView has never run.
     */
    public void dismissFeedView() {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mFeedView != null) {
                    mFeedView.dismissView();
                }
            }
        });
    }

    /**
     * May be called before or after the views exist, because the listeners read these fields only
     * when an event fires.
     */
    public void setFeedViewEventListeners(String gameObject, String showMethodName, String dismissMethodName) {
        mGameObject = gameObject;
        mShowMethodName = showMethodName;
        mDismissMethodName = dismissMethodName;
    }

    public void addPanelView() {
        addContainerIfNedded();

    }
}
