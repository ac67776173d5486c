/*
 * Tracks whether one view is on screen and, optionally, whether another visible view in the same
 * window is drawn over it, and reports each to a callback interface. The constructor hooks view
 * attach-state changes. On attach it fetches the current ViewTreeObserver and adds window-focus
 * and window-attach listeners, plus a global-layout listener if a covered listener is set; on
 * detach it removes them again. Every visibility source shares mViewState, so onViewBecameVisible
 * fires only when the state moves between VISIBLE and NOT_VISIBLE, with UNKNOWN counting as
 * either. Below API 18 only setViewCoveredListener registers anything.
 */
package com.dorlebex.sdk.api.general;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

public class ViewVisibilityEventListener {

	private IViewVisibilityEventListener mIViewVisibilityEventListener;
	private IViewCoveredListener mIViewCoveredListener;
	/**
	 * Observer the listeners are added to and removed from; read in the constructor and read again
	 * on every attach, so removal at detach uses the observer the listeners were added to.
	 */
	private ViewTreeObserver mViewTreeObserver;
	private View mView;

	/**
	 * Kept so removeViewTreeObserver can take them off again; each init call replaces the field
	 * with a new instance.
	 */
	private ViewTreeObserver.OnWindowAttachListener mOnWindowAttachListener;
	private ViewTreeObserver.OnWindowFocusChangeListener mOnWindowFocusChangeListener;
	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

	/**
	 * Each call replaces the layout listener previously added to this observer.
	 */
	private void initOnGlobalLayoutListener(ViewTreeObserver viewTreeObserver) {

		if (mOnGlobalLayoutListener != null) {
			viewTreeObserver.removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
		}
		mOnGlobalLayoutListener = null;

        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                	// isShown is false while the view or any ancestor is hidden or detached; in
                	// that case no check runs and onViewCovered is not called.
                	if (mView.isShown()) {

						boolean isOverlapping = false;

						// Searches the whole window from the decor view; a context that is not an
						// Activity throws ClassCastException, which the catch below swallows.
						View parentView = ((Activity) mView.getContext()).getWindow().getDecorView();

						List<View> allChildren = getAllChildren(parentView);
						for (View child : allChildren) {

							// Candidates are other views (compared by hashCode) that are shown,
							// have alpha above zero and whose window rectangle intersects this
							// view's; only these go through the ancestor walk.
							if (child.hashCode() != mView.hashCode() && child.isShown()
									&& (child.getAlpha() > 0.0) && isViewOverlapping(child, mView)) {

									// The first blocking candidate ends the loop; a candidate that
									// does not block leaves isOverlapping false for the next one.
									isOverlapping = isViewBlocked(mView, child);
									if (isOverlapping)
										break;
								}
						}

	                    // Reports on every layout pass rather than only on change, so the listener
	                    // may receive the same value many times.
	                    if (mIViewCoveredListener != null) {
	                    	if (isOverlapping)
	                    		mIViewCoveredListener.onViewCovered(true);
	                    	else
	                    		mIViewCoveredListener.onViewCovered(false);
	                    }
                	}

                } catch (Exception wre) {
                    // The view's context may not be an Activity
                }
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(mOnGlobalLayoutListener);

	}

	/**
	 * Builds each view's rectangle in window coordinates from its location and size and tests
	 * intersection. Example: a 100x50 view at (0,0) and a 20x20 view at (90,40) give (0,0,100,50)
	 * and (90,40,110,60), which overlap; a view starting at x=100 only touches the first and does
	 * not count.
	 */
	private boolean isViewOverlapping(View firstView, View secondView) {
	    int[] firstPosition = new int[2];
	    int[] secondPosition = new int[2];

	    firstView.getLocationInWindow(firstPosition);
	    Rect rectFirstViewView = new Rect(firstPosition[0], firstPosition[1],
		        firstPosition[0] + firstView.getWidth(), firstPosition[1] + firstView.getHeight());

	    secondView.getLocationInWindow(secondPosition);
	    Rect rectSecondView = new Rect(secondPosition[0], secondPosition[1],
		        secondPosition[0] + secondView.getWidth(), secondPosition[1] + secondView.getHeight());

	    return rectFirstViewView.intersect(rectSecondView);
	}

	/**
	 * A shown view counts as visible when its background reports a positive opacity value, or, on
	 * API 19 and up, when background alpha times view alpha is above zero; with no background,
	 * view alpha above zero decides. Example: background alpha 255 with view alpha 0.5 gives
	 * 127.5, so visible; view alpha 0 gives 0.
	 */
	private boolean isViewVisible(View view) {
		boolean isActive = false;

		if (view.isShown()) {

			if (view.getBackground() != null) {
				if (view.getBackground().getOpacity() > 0)
					isActive = true;

				if (Build.VERSION.SDK_INT >= 19) {
					if (((view.getBackground().getAlpha() * view.getAlpha()) > 0)) {
						isActive = true;
					}
				}
			} else {
				if (view.getAlpha() > 0)
					isActive = true;
			}
		}

		return isActive;
	}

	/**
	 * Walks the ancestor chains of both views, each starting at the view itself, looking for two
	 * different children of the same parent (matched by hashCode). The outer view counts as
	 * blocked when the inner branch has the higher child index and is visible. Example: A at index
	 * 0 and B at index 2 under one parent, B visible, gives true. Each chain stops at the first
	 * view whose parent is not a ViewGroup.
	 */
	private boolean isViewBlocked(View outerView, View innerView) {
	
		View outerViewCopy = outerView;
	
	
		while (outerViewCopy.getParent() != null && outerViewCopy.getParent() instanceof ViewGroup) {
	
			View innerViewCopy = innerView;
	
			while (innerViewCopy.getParent() != null && innerViewCopy.getParent() instanceof ViewGroup) {
	
				if (innerViewCopy.hashCode() != outerViewCopy.hashCode()
						&& innerViewCopy.getParent().hashCode() == outerViewCopy.getParent().hashCode()) {
	
	
					int sourceIndex = ((ViewGroup) outerViewCopy.getParent()).indexOfChild(outerViewCopy);
					int targetIndex = ((ViewGroup) outerViewCopy.getParent()).indexOfChild(innerViewCopy);
	
					// A sibling drawn after the view covers it
					if (sourceIndex < targetIndex) {
						// A later sibling that is hidden or fully transparent does not block, so
						// the search continues further up both chains.
						if (isViewVisible(innerViewCopy)) {
							return true;
						}
					}
				}
	
	
				innerViewCopy = (View) innerViewCopy.getParent();
			}
	
			outerViewCopy = (View) outerViewCopy.getParent();
		}
	
	
		return false;
	}

	/**
	 * Collects descendants depth first, each child followed by its own result. A non-group returns
	 * a list holding only itself and a group's own result leaves the group out, so a leaf child is
	 * added by the loop and again by the recursion: a group holding leaf A and subgroup G with
	 * leaf B yields A, A, G, B, B.
	 */
	private List<View> getAllChildren(View v) {

	    if (!(v instanceof ViewGroup)) {
	        ArrayList<View> viewArrayList = new ArrayList<View>();
	        viewArrayList.add(v);
	        return viewArrayList;
	    }

	    ArrayList<View> result = new ArrayList<View>();

	    ViewGroup viewGroup = (ViewGroup) v;
	    for (int i = 0; i < viewGroup.getChildCount(); i++) {

	        View child = viewGroup.getChildAt(i);

	        result.add(child);
	        result.addAll(getAllChildren(child));
	    }
	    return result;
	}

    /**
     * Shared by the focus, window-attach and view-attach callbacks; starting at UNKNOWN means the
     * first event of either kind is always reported.
     */
    private ViewState mViewState = ViewState.UNKNOWN;
	private void initOnWindowAttachListener(ViewTreeObserver viewTreeObserver) {
        if (Build.VERSION.SDK_INT >= 18) {
            mOnWindowAttachListener = null;

            mOnWindowAttachListener = new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                    // Only a move out of UNKNOWN or NOT_VISIBLE is reported, so an attach that
                    // follows a focus gain stays silent.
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
            viewTreeObserver.addOnWindowAttachListener(mOnWindowAttachListener);
        }

	}

	/**
	 * Treats window focus as visibility: losing focus reports not visible and regaining it reports
	 * visible, each only when mViewState changes. Example: attach sets VISIBLE, focus lost reports
	 * false, focus regained reports true.
	 */
	private void initOnWindowFocusChangeListener(ViewTreeObserver viewTreeObserver) {
        if (Build.VERSION.SDK_INT >= 18) {
            mOnWindowFocusChangeListener = null;

            mOnWindowFocusChangeListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {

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
            viewTreeObserver.addOnWindowFocusChangeListener(mOnWindowFocusChangeListener);
        }

	}

	/**
	 * Only stores the listener; it hears the next state change and gets no call for the current
	 * state.
	 */
	public void setViewVisibilityEventListener(IViewVisibilityEventListener iViewVisibilityEventListener) {
		mIViewVisibilityEventListener = iViewVisibilityEventListener;
	}
	
	public void setViewCoveredListener(IViewCoveredListener iViewCoveredListener) {
		mIViewCoveredListener = iViewCoveredListener;
		// Installs the layout listener on the observer held now, so checks start on the next
		// layout pass; each later attach installs it again on the newly fetched observer.
		initOnGlobalLayoutListener(mViewTreeObserver);
	}

    /**
     * Window listeners are only added from onViewAttachedToWindow, so a view that is already
     * attached when this is built gets no focus or window-attach tracking until it attaches again.
     */
    public ViewVisibilityEventListener(View view) {

            mView = view;
            mViewTreeObserver = view.getViewTreeObserver();

            initialiseListeners();
    }

    private void initWithViewTreeObserver(ViewTreeObserver viewTreeObserver) {

        initOnWindowFocusChangeListener(viewTreeObserver);
        initOnWindowAttachListener(viewTreeObserver);
    }

    private void removeViewTreeObserver(ViewTreeObserver viewTreeObserver) {
        // Each listener is removed only if it was created; the whole removal is skipped below API
        // 18.
        if (Build.VERSION.SDK_INT >= 18) {
            if (mOnWindowAttachListener != null) {

                viewTreeObserver.removeOnWindowAttachListener(mOnWindowAttachListener);
            }

            if (mOnWindowFocusChangeListener != null) {
                viewTreeObserver.removeOnWindowFocusChangeListener(mOnWindowFocusChangeListener);
            }

            if (mOnGlobalLayoutListener != null) {
                viewTreeObserver.removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
        }
    }

	private void initialiseListeners() {

        if (Build.VERSION.SDK_INT >= 18) {
            mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Read again because the observer taken in the constructor may not be the one
                    // the attached view uses.
                    mViewTreeObserver = mView.getViewTreeObserver();
                    initWithViewTreeObserver(mViewTreeObserver);
                    if (mIViewCoveredListener != null) {
                        initOnGlobalLayoutListener(mViewTreeObserver);
                    }
                    // Attaching the view itself also counts as becoming visible.
                    if (mViewState == ViewState.UNKNOWN || mViewState == ViewState.NOT_VISIBLE) {
                        mViewState = ViewState.VISIBLE;

	                    if (mIViewVisibilityEventListener != null) {
	                        mIViewVisibilityEventListener.onViewBecameVisible(true);
	                    }
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (mViewState == ViewState.UNKNOWN || mViewState == ViewState.VISIBLE) {

                        mViewState = ViewState.NOT_VISIBLE;

	                    if (mIViewVisibilityEventListener != null) {
	                        mIViewVisibilityEventListener.onViewBecameVisible(false);
	                    }
                    }

                    // Runs after the callback and uses the observer saved at attach, which is
                    // where the listeners were added.
                    removeViewTreeObserver(mViewTreeObserver);
                }
            });
        }
	}

    /**
     * UNKNOWN holds only until the first event; after that the state moves between the other two.
     */
    public enum ViewState {
        UNKNOWN,
        NOT_VISIBLE,
        VISIBLE
    }
}
