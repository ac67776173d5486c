/*
 * On each broadcast it receives, logs a debug line, starts the service described by the intent
 * SyncManager builds, then calls SyncManager.schedule with the same context.
 */
package com.dorlebex.sdk.api.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlebex.sdk.api.general.utils.LogUtils;

public class SyncReciever extends BroadcastReceiver {

    private final String TAG = SyncReciever.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.debug(TAG, ">>>> SyncReciever : onReceive");
        Intent intent2 = SyncManager.buildSyncIntent(context);
        context.startService(intent2);
        SyncManager.schedule(context);
    }

}
