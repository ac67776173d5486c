/*
 * Only onViewReady has a default body, so every implementer must supply onReadyToShow and
 * onDismissView.
 */
package com.dorlebex.sdk.api.interfaces;

/**
 * Hears a FeedView (set with FeedView.setOnFeedViewEventListener): its style is ready, its dialog
 * is about to open, its dialog closed.
 */
public interface IOnFeedViewEventListener {

    default void onViewReady() {
    }

    void onReadyToShow();

    void onDismissView();
}
