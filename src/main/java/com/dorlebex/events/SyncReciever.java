/*
 * Receives the sync alarm broadcast and starts the event sync service with the intent the event
 * manager builds. It then sets the next alarm, so each firing schedules the following one 5 to 10
 * minutes later.
 */
package com.dorlebex.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

public class SyncReciever extends BroadcastReceiver {

	
	private final String TAG = SyncReciever.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		SDKLogger.printDebbugLog(">>>> SyncReciever : onReceive");
		Intent serviceIntent = EventManager.getInstance(context).getSyncServiceIntent(context);
		context.startService(serviceIntent);
		EventManager.getInstance(context).setSyncAlarm(context);
		
	}

}
