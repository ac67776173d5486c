/*
 * Static entry point that checks the publisher id and token, then sets up the video manager, event
 * logging with a stored session counter, and the server API manager before asking the server for
 * configuration. initialize keeps the keys in static fields, and getApiManager feeds them back
 * into SdkAPIManager.init on every use. Configuration validation is asynchronous. Only its
 * successful server callback sets isInitialized and posts INIT_SDK on the default EventBus.
 * resetSDK clears the asset flags, stored properties and keys so a later initialize starts over.
 */
package com.dorlebex.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorlebex.events.DeviceUtils;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.players.video_player.VideoManager;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Main APIs manager for the SDK modules, does all the internal start up logic
 * 
 */
public final class DorlebexSDK {

	// Static Members
	static final String TAG = DorlebexSDK.class.getSimpleName();

	/**
	 * Set only by the successful server configuration callback, so it stays false after initialize
	 * returns until the server answers; resetSDK sets it back to false.
	 */
	static boolean isInitialized = false;

	// SDK configurations
	private static String mPublisherKey = null;
	private static String mSecurityKey = null;
	private static boolean isDeveloperLoggingON = false;

	// //////////////// MAIN API's /////////////////////////

	/**
	 *
	 * Binds the application to the Dorlebex service, it's necessary to initialise
	 * with the publisher ID.
	 * 
	 * @param publicher_id the publisher id
	 * @param token the security token
	 */
	public static void initialize(final Context context, String publicher_id,
			String token) {
		// The null checks come first so the parse and length checks below never receive null.
		if (publicher_id == null || token == null) {
			throw new RuntimeException(
					"Missing valid Publisher Id or security token!");
		}
		
		try{
			// The id must parse as a long: "12345" passes, while "12a" throws. The parsed value
			// itself is not kept.
			Long.parseLong(publicher_id);
		}catch(NumberFormatException  e){
			throw new RuntimeException(
					"Invalid publisher id! Please check you publisher id..");
		}
		
		// Tokens of up to 48 characters pass, and a 49-character token throws.
		if(token.length()> 48){
			throw new RuntimeException(
					"Invalid Security Token! Please recheck you security token..");
		}

		// From here on, every exception is caught and only logged, so initialize throws only from
		// the checks above.
		try {
			// Create the video manager on the UI thread when possible

			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// This runs on the UI thread, so the video manager may be created after
						// initialize has returned.
						VideoManager.getInstance(context);
					}
				});
			} else {
				VideoManager.getInstance(context);
			}
			
			//Init event manager with info
			DeviceUtils.getGoogleAdvertisingID(context);
			SharedPreferences prefs = context.getSharedPreferences("events_shared_preferences", 0);
			// The counter persists across launches: a stored 4 becomes 5 and is written back. With
			// nothing stored, the first session is 1.
			long session_id = prefs.getLong("last_session_id", 0);
			session_id++;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("last_session_id", session_id);
			editor.apply();
			
			// These params go to EventManager.init before any event is logged, so the session
			// start event carries the new session id.
			JSONObject event_params = new JSONObject();
			event_params.put("DeveloperID", publicher_id);
			event_params.put("log_level", EventManager.LOG_NORMAL_LEVEL);
			event_params.put("SessionID", session_id);
			//Init event manager
			EventManager.getInstance(context).init(context, event_params);
			//Log start session event
			EventManager.getInstance(context).logEvent(context, null, null, EventManager.LOG_CRITICAL_LEVEL,
					"Session", "Session Start", publicher_id, false);
			//Init SDK
			if(isInitialized){
				// A repeated initialize still runs all of the setup below; the only difference is
				// an extra event that records the repeat.
				SDKLogger.printWarningLog("SDK REPEAT INIT");
				EventManager.getInstance(context).logEvent(context, null, null,
						EventManager.LOG_CRITICAL_LEVEL, "SDK",
						"SDK Already Initiated", publicher_id, false);
			}else{
				SDKLogger.printWarningLog("SDK INIT");
			}

			SharedPreferencesUtils.saveSharedPreferencesData(context,
					"PUBLISHER_ID", publicher_id);

			// The keys are kept so getApiManager can re-run SdkAPIManager.init later with the same
			// credentials.
			mPublisherKey = publicher_id;

			mSecurityKey = token;

			// init api connection manager
			SdkAPIManager.init(context, publicher_id, token,
					isDeveloperLoggingON);

			//validate sdk configuration will also download required resources
			validateSDKConfiguration(context, publicher_id);
			
			// Event sync starts right after validation is requested and does not wait for the
			// server reply.
			EventManager.getInstance(context).startEventsSync(context);
		} catch (Exception e) {
			SDKLogger.printErrorLog("Error initiating " + e.getMessage());
		}

		// This message is printed even if setup failed above, because the catch only logs the
		// error.
		if (isDeveloperLoggingON)
			Log.d("[DORLEBEX SDK]", "Dorlebex SDK has been successfully Initialized !");

	}

	//Get static api manager
	static SdkAPIManager getApiManager(final Context context) {

		// Init runs again on every call with the stored keys. After resetSDK those keys are null
		// until initialize runs again.
		SdkAPIManager.init(context, mPublisherKey, mSecurityKey,
				isDeveloperLoggingON);

		return SdkAPIManager.getSdkApiInstance(context);
	}

	//Return if the dorlebex sdk is initiated 
	public static boolean isInitialised() {
		return isInitialized;
	}

	//Get the publisher configuration version to validate the correct resource is used
	private static void validateSDKConfiguration(final Context context, final String publicher_id) {
		SDKLogger.printDebbugLog(TAG, ">>>>validateSDKConfiguration");
		if(context != null){
			// Cached properties set the style version right away, before the server replies.
			PropertiesObj local_properties = DatabaseManager.getInstance(
					context).getConfigTable().loadAppProperties();
			if(local_properties != null)
				EventManager.SDK_STYLE_VERSION_NUM = local_properties.getSdkStyleVersion(); 
			getApiManager(context).validateSDKConfiguration(context, new ApiResultCallback<PropertiesObj>() {

				@Override
				public void onServerResult(ResultData<?> result) {
					// Only a successful response whose data is a PropertiesObj goes further. Any
					// other result, like onFailed, leaves isInitialized unchanged.
					if(result != null && result.getResponseStatus() != null && result.getResponseStatus().getIsSuccessful() 
							&& result.getData() != null && result.getData() instanceof PropertiesObj){
						
						PropertiesObj serverConfig = (PropertiesObj) result.getData();
						PropertiesObj appConfig = DatabaseManager.getInstance(context).getConfigTable().loadAppProperties();
						if(serverConfig != null)
							SDKLogger.printDebbugLog(TAG, ">>>>Server config version = " + serverConfig.getConfigVersion());						
						if(appConfig != null)
							SDKLogger.printDebbugLog(TAG, ">>>>App config version = " + (appConfig == null ? "NULL": appConfig.getConfigVersion()));
						
						//Check if need to update config
						if(appConfig == null)
						{
							// On a first run, the server data is stored with config version -1.
							// Because appConfig is null, the resource download below also runs.
							PropertiesObj newProp = new PropertiesObj(serverConfig.getData());
							newProp.setConfigVersion(-1);
							DatabaseManager.getInstance(context).getConfigTable().insertAppProperties(newProp);
						}else
						{
							// Existing properties take the server values through
							// updateConfigFromData and are stored again.
							appConfig.updateConfigFromData(serverConfig);
							DatabaseManager.getInstance(context).getConfigTable().insertAppProperties(appConfig);
						}

						if(serverConfig != null)
							EventManager.SDK_STYLE_VERSION_NUM = serverConfig.getSdkStyleVersion(); 
						
						//Check if need to download
						if(appConfig==null || appConfig.getConfigVersion() < serverConfig.getConfigVersion()){
							//local config is outdated
							
							//download resources
							SDKLogger.printDebbugLog(TAG, ">>>>Going to download resources...");
							// This runs when there are no stored properties or the stored version
							// is lower, for example 3 against a server version of 4. The download
							// result is ignored.
							getApiManager(context).getSDKResources(context, new IResourceDownloadDelegate() {
								
								@Override
								public void onDownloadFinished(boolean isSuccessfull) {
								}
							});
						}
						// This flag is set once the download has only been started, so INIT_SDK
						// subscribers may run before the resources have arrived.
						isInitialized = true;
						//Send init sdk notification
						EventMessage eventMessage = new EventMessage(
								EventMessage.MessageType.INIT_SDK);
						EventBus.getDefault().post(eventMessage);
						
						EventManager.getInstance(context).logEvent(context, null, null,
								EventManager.LOG_CRITICAL_LEVEL, "SDK",
								"SDK Init", publicher_id, false);
					}
				}

				@Override
				public void onFailed() {
				}
			});
		
		}
	}


	/**
	 * Sets logging enabled for the Dorlebex SDK
	 * 
	 * @param enabled true for Logging, false to disable
	 */
	public static void setLoggingEnabled(boolean enabled) {
		// The flag is read at each SdkAPIManager.init call in initialize and getApiManager, and by
		// the success log in initialize.
		isDeveloperLoggingON = enabled;
	}

	/**
	 * Removes the three asset-synced flags and the stored properties. The PUBLISHER_ID preference
	 * and the logging flag are left as they are.
	 */
	public static void resetSDK(final Context context) {

		SharedPreferencesUtils.removeSharedPreferencesData(context,
				"IMAGE_ASSETS_SYNCED_FLAG");

		SharedPreferencesUtils.removeSharedPreferencesData(context,
				"PARENTAL_LOCK_ASSETS_SYNCED_FLAG");

		SharedPreferencesUtils.removeSharedPreferencesData(context,
				"SOUND_ASSETS_SYNCED_FLAG");

		// clean database
		DatabaseManager.getInstance(context).getConfigTable()
				.deleteProperties();

		// reset static variables
		isInitialized = false;
		// Until initialize runs again, getApiManager passes these null keys to SdkAPIManager.init.
		mPublisherKey = null;
		mSecurityKey = null;

	}
}
