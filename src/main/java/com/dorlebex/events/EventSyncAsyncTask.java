/*
 * Background task that serializes the first EventBulk it is given and hands the JSON to the SDK's
 * API manager for upload. It holds its context weakly and skips the upload when that context is
 * gone or is an Activity that is finishing or destroyed.
 */
package com.dorlebex.events;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;

import java.lang.ref.WeakReference;

public class EventSyncAsyncTask extends AsyncTask<EventBulk, Void, Void> {

    WeakReference<Context> contextRef = null;

    /**
	 * The Constructor.
	 *
	 * @param context the context
     */
    public EventSyncAsyncTask( Context context) {
        // The weak reference keeps a queued task from holding an Activity alive.
        this.contextRef = new WeakReference<Context>(context);
    }

    /**
     * Do in background.
     *
     * @param bulks
     *            the bulks
     * @return the void
     */
    @Override
    protected Void doInBackground(EventBulk... bulks) {
        try {
            DorlebexDebugSettings.logDebug(" ----------------------  ********************* ----------------------");
            DorlebexDebugSettings.logDebug(" -----------------    START EVENTS SYNCING THREAD ---------------------");
            DorlebexDebugSettings.logDebug(" ----------------------  ******************** ----------------------");

            if (contextRef != null){
                Context context = contextRef.get();
                if (context != null && bulks != null && bulks.length > 0) {
                    if (context instanceof Activity) {
                        // isDestroyed exists from API 17, so older platforms get only the
                        // isFinishing check below.
                        if (Build.VERSION.SDK_INT >= 17 && ((Activity) context).isDestroyed()) {
                            return null;
                        }

                        if (((Activity) context).isFinishing()) {
                            return null;
                        }
                    }

                    // Only the first bulk is sent; any others passed in are ignored.
                    EventBulk bulk = bulks[0];
                    if (bulk != null) {
                        String jsonStr = bulk.toString();
                        DorlebexDebugSettings.logDebug("Log Events Sync info : bulk value:" + jsonStr);

                        // toString returns null for an empty or incomplete bulk, and then nothing
                        // is sent.
                        if (jsonStr != null) {
                            SdkAPIManager.getInstance(context).sendEvents(jsonStr);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        if ( contextRef != null ) {
            // Drops the reference once done, whether the upload ran, was skipped or threw.
            contextRef.clear();
        }
        return null;
    }
}
