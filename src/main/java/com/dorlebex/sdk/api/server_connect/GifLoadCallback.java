/*
 * Single-method callback; null covers both a failed fetch and a failed decode.
 */
package com.dorlebex.sdk.api.server_connect;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Hears a DownloadManager GIF load on the main thread: the decoded GIF, or null when it could not be had.
 */
public interface GifLoadCallback {

    void onGifLoaded(GifDrawable gifDrawable);
}
