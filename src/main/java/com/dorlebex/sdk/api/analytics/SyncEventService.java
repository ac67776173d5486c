package com.dorlebex.sdk.api.analytics;

import android.app.IntentService;
import android.content.Intent;

import com.dorlebex.events.EventBulk;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * This service syncs stored event logs to the server.
 */

public class SyncEventService extends IntentService {

	public static final String TAG = SyncEventService.class.getSimpleName();

	private boolean running = false;
	private boolean keepSyncing;
	/**
	 * Allows one retry. It is reset to 1 only after a successful send, so two failures in a row
	 * end the run.
	 */
	private int retriesLeft = 1;
	private long syncStartTime;

	/**
	 * A constructor is required, and must call the super <code>IntentService(String)</code>
	 * constructor with a name for the worker thread.
	 */
	public SyncEventService() {
		super("LogIntentService");
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		SDKLogger.printDebugLog(TAG, ">>>> SyncEventService : onHandleIntent");
		if (intent != null && intent.hasExtra("STOP_SERVICE_EXTRA")) {
			// Stop service requested
			running = false;
			keepSyncing = false;
			return;
		}


		if (!running) {
			SDKLogger.printErrorLog(" ----------------------  ******************************  ----------------------");
			SDKLogger.printErrorLog(" -----------------  START SYNCHRONIZATION OF LOG EVENTS DATA  V3.0 ----------------------");
			SDKLogger.printErrorLog(" ----------------------  ******************************  ----------------------");
			running = true;
			keepSyncing = true;
			syncStartTime = System.currentTimeMillis();

			// Ends when the store is empty, 15 minutes have passed, or keepSyncing is cleared by a
			// stop extra or onDestroy.
			while (DorlebexEventManager.getIsCanSendLog(this) && isWithinSyncWindow() && keepSyncing) {
				SDKLogger.printDebugLog(TAG, ">>>> SyncEventService : sending logs");
				EventBulk bulk = DorlebexEventManager.getNextBulk(this);
				if (bulk != null) {
					String json = bulk.toString();
					// Stops the run without removing the bulk, so its events stay stored.
					if (json == null) {
						SDKLogger.printErrorLog(
								TAG,
								"Log Events Sync Error : Couldnt create JSON representation of an Events BULK !");
						break;
					}

					boolean sent = DorlebexSDK.getApiManager(this).sendEvents(json);

					if (sent) {
						// A bulk is removed only after a successful response; a failed one stays
						// in the store.
						DorlebexEventManager.removeBulkFromDB(this, bulk);
						retriesLeft = 1;
					} else {
						if (retriesLeft > 0) {
							SDKLogger.printInfoLog(TAG, "Log Events Sync Info : " +
									"Server responce failed ! " + "Trying again...");
							retriesLeft--;
						} else {
							break;
						}
					}
				} else {
					SDKLogger.printErrorLog(TAG,
							"Log Events Sync Error : Events BULK object is NULL !");
					break;
				}
			}
		}

		running = false;
	}

	public boolean isWithinSyncWindow() {
		// Syncing stops 15 minutes after it started
		boolean within = (System.currentTimeMillis() - syncStartTime) < (15 * 60 * 1000);
		return within;
	}

	@Override
	public void onDestroy() {
		// Asks the sync loop to stop at its next condition check.
		keepSyncing = false;
		super.onDestroy();
	}
}
