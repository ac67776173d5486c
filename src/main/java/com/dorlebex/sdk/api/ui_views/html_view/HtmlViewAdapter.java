/*
 * Gives empty default handlers for HTML view events, so a listener can extend it and override only
 * the callbacks it cares about.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import org.json.JSONObject;

/**
* HtmlView Adapter to listen to specific view events
*/
@SuppressWarnings("unused")
public class HtmlViewAdapter {
    public void onResume() {
    }

    public void onStop() {
    }

    public void onDismiss() {
    }

    public void onStart() {
    }

    public void onReady() {
    }

    public void onError() {
    }

    public void onMessage(boolean isCustomMsg, JSONObject msgJson) {
    }

    public void onEvent(boolean isCustomEvent, JSONObject extraParams) {
    }

    public void onVisibilityChanged(boolean isVisible) {
    }

    public void onFinish() {
    }

    public void onRewardClaimed() {
    }

    public void onClose() {
    }

    public void onClick() {
    }

    /**
     * Receives the wrapper's AdState value; like every method here, the default does nothing.
     */
    public void onAdStateChanged(HtmlViewWrapper.AdState adState) {
    }
}
