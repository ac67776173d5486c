/*
 * Receives the sync alarm, starts the sync service under a wake lock, then schedules the next
 * alarm, which keeps syncs repeating.
 */
package com.dorlebex.events;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class SyncReciever extends WakefulBroadcastReceiver{
	
	private final String TAG = SyncReciever.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
	
		EventLogger.printDebbugLog(">>>> SyncReciever : onReceive");
		
		startWakefulService(context, EventManager.getInstance().getSyncServiceIntent(context));
		
		//Set alarm again
		EventManager.getInstance().setSyncAlarm(context);
		
	}
}
