/*
 * Declares the one callback a GIF decoder view sends when it is ready.
 */
package com.dorlebex.sdk.api.gif.views;

public interface GifDecoderView$IGifDecoderViewCallback {
    void gifDecoderViewReady();
}
