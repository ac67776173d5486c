/*
 * Creates at most one Google Analytics tracker per process, from the app's string resource
 * ga_trackingId, and hands it out through a lazily made singleton.
 */
package com.dorlebex.sdk.api.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Google Analytics tracker: the one its string resource "ga_trackingId" names, or none
 * (getTracker() null) when the app has no such string.
 */
class GoogleAnalyticsTracker {

    private static GoogleAnalyticsTracker sInstance;

    private Tracker mTracker;

    private GoogleAnalyticsTracker(Context context) {
        int trackingId = context.getResources().getIdentifier("ga_trackingId", "string", context.getPackageName());
        // getIdentifier returns 0 when the app defines no such string, which leaves mTracker null.
        if (trackingId != 0) {
            mTracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(trackingId));
        }
    }

    /**
     * Synchronized so that two threads cannot build two instances; the first caller's context is
     * the one used, and later contexts are ignored.
     */
    static synchronized GoogleAnalyticsTracker getGoogleAnalyticsTracker(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalyticsTracker(context);
        }
        return sInstance;
    }

    Tracker getTracker() {
        return mTracker;
    }
}
