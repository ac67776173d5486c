package com.dorlebex.sdk.api.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

/*
 * Receiver for the sync alarm: starts the event sync service and schedules the alarm again.
 */
public class SyncReciever extends BroadcastReceiver {

	private final String TAG = SyncReciever.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		SDKLogger.printDebbugLog(TAG, ">>>> SyncReciever : onReceive");
		// Each receive schedules the next alarm, so syncing keeps repeating for as long as the
		// alarm fires.
		Intent sync = DorlebexEventManager.getSyncSericeIntent(context);
		context.startService(sync);
		DorlebexEventManager.setSyncAlarm(context);
	}
}
