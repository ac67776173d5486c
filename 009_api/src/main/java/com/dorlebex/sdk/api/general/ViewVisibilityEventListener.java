package com.dorlebex.sdk.api.general;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;

/**
 * Utility class to detect visibility of views.
 */
public class ViewVisibilityEventListener {

    /**
     * View current state enumeration class.
     */
    public enum ViewState {
        /**
         * UNKNOWN is the starting state. Every transition check accepts it for both directions, so
         * the first event of either kind always notifies the listener.
         */
        UNKNOWN,
        NOT_VISIBLE,
        VISIBLE
    }

    /**
     * Current state of the corresponding view.
     */
    private ViewState mViewState = ViewState.UNKNOWN;

    /**
     * Corresponding view.
     */
    private View mView;

    /**
     * View tree observer to listen for corresponding view events.
     */
    private ViewTreeObserver mViewTreeObserver;

    /**
     * Callback class to be called on view event.
     */
    private IViewVisibilityEventListener mIViewVisibilityEventListener;

    /**
     * Callback to be called when corresponding view is attached to the window.
     */
    private ViewTreeObserver.OnWindowAttachListener mOnWindowAttachListener;

    /**
     * Callback to be called when corresponding view focus state is changed.
     */
    private ViewTreeObserver.OnWindowFocusChangeListener mOnWindowFocusChangeListener;

    /**
     * Initialize the callback to be called when corresponding view is attached to the window on the fly.
     *
     * @param viewTreeObserver View tree observer to listen for corresponding view events.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initOnWindowAttachListener(final ViewTreeObserver viewTreeObserver) {
        // Window attach listeners exist only from API 18. On older versions nothing is registered
        // here, and the state changes only through invalidate().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mOnWindowAttachListener = null;
            // Initialise on window attach listener.
            mOnWindowAttachListener = new ViewTreeObserver.OnWindowAttachListener() {

                @Override
                public void onWindowAttached() {
                    // The listener is notified only on an actual state change, so repeated attach
                    // events do not report visibility twice.
                    if (mViewState == ViewState.UNKNOWN || mViewState == ViewState.NOT_VISIBLE) {
                        mViewState = ViewState.VISIBLE;
                        if (mIViewVisibilityEventListener != null) {
                            mIViewVisibilityEventListener.onViewBecameVisible(true);
                        }
                    }
                }

                @Override
                public void onWindowDetached() {
                    if (mViewState == ViewState.UNKNOWN || mViewState == ViewState.VISIBLE) {
                        mViewState = ViewState.NOT_VISIBLE;
                        if (mIViewVisibilityEventListener != null) {
                            mIViewVisibilityEventListener.onViewBecameVisible(false);
                        }
                    }
                }
            };

            // Start listening for on window attach events.
            viewTreeObserver.addOnWindowAttachListener(mOnWindowAttachListener);
        }
    }

    /**
     * Initialize the callback to be called when corresponding view window focus state is changed.
     *
     * @param viewTreeObserver View tree observer to listen for corresponding view events.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initOnWindowFocusChangeListener(final ViewTreeObserver viewTreeObserver) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mOnWindowFocusChangeListener = null;
            // Initialise on window focus change listener.
            mOnWindowFocusChangeListener = new ViewTreeObserver.OnWindowFocusChangeListener() {

                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    // Losing window focus counts as not visible, and regaining it counts as
                    // visible. The same state guard suppresses duplicate reports.
                    if (!hasFocus) {
                        if (mViewState == ViewState.UNKNOWN || mViewState == ViewState.VISIBLE) {
                            mViewState = ViewState.NOT_VISIBLE;
                            if (mIViewVisibilityEventListener != null) {
                                mIViewVisibilityEventListener.onViewBecameVisible(false);
                            }
                        }
                    } else {
                        if (mViewState == ViewState.UNKNOWN || mViewState == ViewState.NOT_VISIBLE) {
                            mViewState = ViewState.VISIBLE;
                            if (mIViewVisibilityEventListener != null) {
                                mIViewVisibilityEventListener.onViewBecameVisible(true);
                            }
                        }
                    }
                }
            };

            // Start listening for on window focus events.
            viewTreeObserver.addOnWindowFocusChangeListener(mOnWindowFocusChangeListener);
        }
    }

    /**
     * ViewVisibilityEventListener constructor.
     *
     * @param view Corresponding view.
     */
    public ViewVisibilityEventListener(View view) {
        mView = view;
        // This observer may be replaced once the view attaches to a window, because the attach
        // callback fetches it again.
        mViewTreeObserver = view.getViewTreeObserver();
        initialiseListeners();
    }

    /**
     * Sets view visibility events listener.
     *
     * @param iViewVisibilityEventListener View visibility event listener.
     */
    public void setViewVisibilityEventListener(IViewVisibilityEventListener iViewVisibilityEventListener) {
        mIViewVisibilityEventListener = iViewVisibilityEventListener;
    }

    /**
     * Initializes corresponding listeners based on provided view tree observer.
     *
     * @param viewTreeObserver View tree observer to listen for corresponding view events.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initWithViewTreeObserver(final ViewTreeObserver viewTreeObserver) {
        initOnWindowFocusChangeListener(viewTreeObserver);
        initOnWindowAttachListener(viewTreeObserver);
    }

    /**
     * Disables corresponding listeners based on provided view tree observer.
     *
     * @param viewTreeObserver View tree observer to listen for corresponding view events.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void removeViewTreeObserver(final ViewTreeObserver viewTreeObserver) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mOnWindowAttachListener != null) {
                viewTreeObserver.removeOnWindowAttachListener(mOnWindowAttachListener);
            }

            if (mOnWindowFocusChangeListener != null) {
                viewTreeObserver.removeOnWindowFocusChangeListener(mOnWindowFocusChangeListener);
            }
        }
    }

    /**
     * Initializes corresponding on attach state change listener. This listener only works on API_18 and higher.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initialiseListeners() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Fetch the observer again on attach. Listeners added to the one taken before
                    // attachment would be on a different observer than the window's.
                    mViewTreeObserver = mView.getViewTreeObserver();
                    // New listeners are added on every attach and removed on detach using the
                    // saved fields. This keeps repeated attach/detach cycles from piling them up.
                    initWithViewTreeObserver(mViewTreeObserver);

                    if (mViewState == ViewState.UNKNOWN || mViewState == ViewState.NOT_VISIBLE) {
                        mViewState = ViewState.VISIBLE;
                        if (mIViewVisibilityEventListener != null) {
                            mIViewVisibilityEventListener.onViewBecameVisible(true);
                        }
                    }
                }

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (mViewState == ViewState.UNKNOWN || mViewState == ViewState.VISIBLE) {
                        mViewState = ViewState.NOT_VISIBLE;
                        if (mIViewVisibilityEventListener != null) {
                            mIViewVisibilityEventListener.onViewBecameVisible(false);
                        }
                    }
                    // Listeners are removed after the listener has been told about the detach. The
                    // observer saved at attach time is used, so the same listeners registered
                    // there are the ones removed.
                    removeViewTreeObserver(mViewTreeObserver);
                }
            });
        }
    }

    /**
     * Re-evaluates the visibility state of the corresponding view and notifies the listener on change.
     */
    public void invalidate() {
        // The background check takes priority over geometry. When another package's activity is on
        // top, the view is reported not visible however it is laid out.
        if (isApplicationBroughtToBackground(mView)) {
            if (mViewState == ViewState.UNKNOWN || mViewState == ViewState.VISIBLE) {
                mViewState = ViewState.NOT_VISIBLE;
                if (mIViewVisibilityEventListener != null) {
                    mIViewVisibilityEventListener.onViewBecameVisible(false);
                }
            }
        } else if (mViewState == ViewState.UNKNOWN || mViewState == ViewState.NOT_VISIBLE) {
            if (isVisible(mView)) {
                mViewState = ViewState.VISIBLE;
                if (mIViewVisibilityEventListener != null) {
                    mIViewVisibilityEventListener.onViewBecameVisible(true);
                }
            }
        } else if (!isVisible(mView)) {
            mViewState = ViewState.NOT_VISIBLE;
            if (mIViewVisibilityEventListener != null) {
                mIViewVisibilityEventListener.onViewBecameVisible(false);
            }
        }
    }

    /**
     * Check if the view is visible.
     */
    private boolean isVisible(View view) {

        if (view == null) {
            return false;
        }

        // isShown is false when the view or any ancestor is not VISIBLE, or when the view is not
        // attached to a window.
        if (!view.isShown()) {
            return false;
        }

        final Rect actualPosition = new Rect();
        view.getGlobalVisibleRect(actualPosition);

        final Rect screen = new Rect(0, 0, view.getRootView().getWidth(), view.getRootView().getHeight());


        // intersect returns true only when the two rectangles overlap. It also shrinks
        // actualPosition to the overlap, which is not read afterwards.
        return actualPosition.intersect(screen);
    }

    /**
     * Check if application in the background.
     */
    private boolean isApplicationBroughtToBackground(View view) {

        ActivityManager am = (ActivityManager) view.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is queried. An empty list is treated as foreground, so the
        // method then returns false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(view.getContext().getPackageName())) {
                return true;
            }
        }

        return false;
    }
}
