/*
 * Keeps one HTML view per ad type in static fields, plus a shared default view. createView builds
 * a fresh wrapper for interstitial or rewarded video and stores it, replacing any earlier one.
 * reclaimView later hands back that stored wrapper after detaching it from its current parent, so
 * it can be added to a new layout. The stored views live until replaced, so reclaimView must
 * follow createView for the same type or it returns null.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.dorlebex.sdk.api.DorlebexInterstitial;

@SuppressWarnings("ALL")
public class HtmlManager {

    static HtmlViewWrapper interstitialView;
    static HtmlViewWrapper rewardedVideoView;
    static HtmlViewWrapper defaultHtmlView;

    /**
     * The one web view of the SDK's default HTML page, which the one-item views share: made on
     * the first call.
     */
    public static HtmlViewWrapper getDefaultHtmlView(final Context context) {
        // The context matters only on the first call; later calls return the existing view
        // whatever context they pass.
        if (defaultHtmlView == null) {
            defaultHtmlView = new HtmlViewWrapper(context, false);
        }
        return defaultHtmlView;
    }

    /**
     * @return The desired HTML view.
     */
    public static HtmlViewWrapper createView(final Context context, DorlebexInterstitial.AD_TYPE adType) {
        HtmlViewWrapper returnValue = null;
        switch (adType) {
            case INTERSTITIAL:
                returnValue = interstitialView = new HtmlViewWrapper(context, false);
                break;
            case REWARDED_VIDEO:
                returnValue = rewardedVideoView = new HtmlViewWrapper(context, false);
                break;
            // Any other ad type logs an error and returns null without touching the stored views.
            default:
                Log.e("DorlebexHtmlManager", "Error: Dorlebex HtmlManager got an unknown adType.");
                break;
        }
        return returnValue;
    }

    public static HtmlViewWrapper reclaimView(final Context appContext, DorlebexInterstitial.AD_TYPE adType) {
        HtmlViewWrapper returnValue = null;
        ViewGroup vg;
        switch (adType) {
            case INTERSTITIAL:
                if (interstitialView != null) {
                    vg = (ViewGroup) interstitialView.getParent();
                    // Removal from the old parent is needed because a view can have only one
                    // parent at a time.
                    if (vg != null) {
                        vg.removeView(interstitialView);
                    }
                }
                returnValue = interstitialView;
                break;
            case REWARDED_VIDEO:
                if (rewardedVideoView != null) {
                    vg = (ViewGroup) rewardedVideoView.getParent();
                    if (vg != null) {
                        vg.removeView(rewardedVideoView);
                    }
                }
                returnValue = rewardedVideoView;
                break;
            default:
                break;
        }
        return returnValue;
    }
}
