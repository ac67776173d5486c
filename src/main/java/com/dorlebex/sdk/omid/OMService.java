/*
 * Implementations take an ad's WebView and return an OMSessionAdapter for it.
 */
package com.dorlebex.sdk.omid;

import android.webkit.WebView;

/**
 * Creates the measurement session of an ad web view.
 */
public interface OMService {

    OMSessionAdapter createSession(WebView webView);
}
