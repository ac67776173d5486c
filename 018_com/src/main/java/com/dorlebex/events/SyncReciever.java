/*
 * Answers every broadcast it receives by logging the call and starting the service described by
 * the intent that SyncServiceHelper builds for the receiving context.
 */
package com.dorlebex.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlebex.sdk.api.general.utils.Logger;

/**
 * Handles Sync Stuff callbacks
 */
public class SyncReciever extends BroadcastReceiver {
	
	private final String tag = SyncReciever.class.getSimpleName();
	
	@Override
    public void onReceive(Context context, Intent intent) {
		
		Logger.d(">>>> SyncReciever : onReceive");
		
		Intent service = SyncServiceHelper.getInstance().createIntent(context);
		context.startService(service);
	}	
}
