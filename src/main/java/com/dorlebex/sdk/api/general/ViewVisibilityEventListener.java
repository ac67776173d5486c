/*
 * Tracks whether a View is visible as a three-state value and reports each change to one listener
 * through onViewBecameVisible. On API 18 and above, an attach-state listener on the view adds
 * window focus and window attach listeners to the current ViewTreeObserver when the view attaches,
 * and removes them on detach. Each handler reports only a real change, into VISIBLE from UNKNOWN
 * or NOT_VISIBLE, or into NOT_VISIBLE from UNKNOWN or VISIBLE, so overlapping signals give one
 * notification. Below API 18 nothing is registered, state stays UNKNOWN and the listener is never
 * called.
 */
package com.dorlebex.sdk.api.general;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewVisibilityEventListener {

    public enum ViewState {
        UNKNOWN,
        NOT_VISIBLE,
        VISIBLE
    }

    /**
     * Starts as UNKNOWN so that the first signal in either direction is reported.
     */
    private ViewState state = ViewState.UNKNOWN;

    private View view;

    private IViewVisibilityEventListener listener;

    private ViewTreeObserver.OnWindowAttachListener attachListener;
    private ViewTreeObserver viewTreeObserver;
    private ViewTreeObserver.OnWindowFocusChangeListener focusChangeListener;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void registerAttachListener(ViewTreeObserver viewTreeObserver) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            attachListener = null;
            attachListener = new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                    if (state == ViewState.UNKNOWN || state == ViewState.NOT_VISIBLE) {
                        state = ViewState.VISIBLE;
                        if (listener != null) {
                            listener.onViewBecameVisible(true);
                        }
                    }
                }

                @Override
                public void onWindowDetached() {
                    if (state == ViewState.UNKNOWN || state == ViewState.VISIBLE) {
                        state = ViewState.NOT_VISIBLE;
                        if (listener != null) {
                            listener.onViewBecameVisible(false);
                        }
                    }
                }
            };
            // Added to the observer captured at attach time, which is the same one
            // unregisterListeners later uses.
            viewTreeObserver.addOnWindowAttachListener(attachListener);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void registerFocusChangeListener(ViewTreeObserver viewTreeObserver) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            focusChangeListener = null;
            focusChangeListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    //NOT_VISIBLE
                    if (!hasFocus) {
                        if (state == ViewState.UNKNOWN || state == ViewState.VISIBLE) {
                            state = ViewState.NOT_VISIBLE;
                            if (listener != null) {
                                listener.onViewBecameVisible(false);
                            }
                        }
                    } else { //VISIBLE
                        if (state == ViewState.UNKNOWN || state == ViewState.NOT_VISIBLE) {
                            state = ViewState.VISIBLE;
                            if (listener != null) {
                                listener.onViewBecameVisible(true);
                            }
                        }
                    }
                }
            };
            viewTreeObserver.addOnWindowFocusChangeListener(focusChangeListener);
        }
    }

    public ViewVisibilityEventListener(View view) {
        this.view = view;
        // The observer is read again on each attach because the view can return a different
        // observer once it is in a window.
        viewTreeObserver = this.view.getViewTreeObserver();
        addAttachStateListener();
    }

    private void registerListeners(ViewTreeObserver viewTreeObserver) {
        registerFocusChangeListener(viewTreeObserver);
        registerAttachListener(viewTreeObserver);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void unregisterListeners(ViewTreeObserver viewTreeObserver) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (attachListener != null) {
                viewTreeObserver.removeOnWindowAttachListener(attachListener);
            }

            if (focusChangeListener != null) {
                viewTreeObserver.removeOnWindowFocusChangeListener(focusChangeListener);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void addAttachStateListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    viewTreeObserver = ViewVisibilityEventListener.this.view.getViewTreeObserver();
                    // The tree listeners are registered before the visible report, and the state
                    // check stops the focus and attach signals from reporting visibility a second
                    // time.
                    registerListeners(viewTreeObserver);
                    if (state == ViewState.UNKNOWN || state == ViewState.NOT_VISIBLE) {
                        state = ViewState.VISIBLE;
                        if (listener != null) {
                            listener.onViewBecameVisible(true);
                        }
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    if (state == ViewState.UNKNOWN || state == ViewState.VISIBLE) {
                        state = ViewState.NOT_VISIBLE;
                        if (listener != null) {
                            listener.onViewBecameVisible(false);
                        }
                    }
                    // Unregistering happens after the hidden report and uses the observer saved at
                    // attach, the one the listeners were added to.
                    unregisterListeners(viewTreeObserver);
                }
            });
        }
    }

    /**
     * Can be set at any time and may be null; state keeps changing while no listener is set, and a
     * transition that happens then is not reported later.
     */
    public void setListener(IViewVisibilityEventListener listener) {
        this.listener = listener;
    }
}
