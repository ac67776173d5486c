/*
 * Process-wide singleton that turns SDK calls into analytics events and uploads each one as soon
 * as it is logged. init fixes the filter level, developer id and session id, taking them from a
 * config object or from shared preferences. Every log method builds an Event and passes it to
 * logEventInternal, which drops it when its level is above the filter, stamps the common keys,
 * pairs it with freshly read device parameters in an EventBulk, and posts a runnable to the main
 * thread that starts an EventSyncAsyncTask. Duration events wait in a SparseArray keyed by caller
 * id between start and end, and store-for-send events wait in a list until they are flushed or
 * cleared.
 */
package com.dorlebex.events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.WindowManager;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.analytics.SyncEventService;
import com.dorlebex.sdk.api.general.utils.DisplayUtils;
import com.dorlebex.sdk.api.general.utils.SdkHelper;
import com.dorlebex.sdk.api.general.utils.SdkSettings;
import com.dorlebex.sdk.api.general.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class EventManager {
	/**
	 * Lower numbers are more important. An event passes the filter when its level is at most
	 * maxLogLevel, so with the default filter of 0 only critical events are sent.
	 */
	public static int LOG_CRITICAL_LEVEL = 0;
	public static int LOG_NORMAL_LEVEL = 1;

    public static int SDK_STYLE_VERSION_NUM = 0;
    /**
     * Name of the shared-preferences file that holds log_level and DeveloperID.
     */
    public static final String EVENTS_SHARED_PREFERENCES_KEY = "events_shared_preferences";

	public static final String EVENTS_LAST_SESSION_ID_KEY = "last_session_id";
	public static final String LOG_LEVEL_KEY = "log_level";
	
	/**
	 * Created by the first getInstance call and never replaced.
	 */
	private static EventManager instance = null;

	/**
	 * Upper bound for sent levels: 1 lets both critical (0) and normal (1) events through, while a
	 * negative value blocks every event.
	 */
	private int maxLogLevel;
	/**
	 * Open duration events keyed by caller id; putting a second event under the same id replaces
	 * the first.
	 */
	private SparseArray<Event> durationEvents = new SparseArray<Event>();
	/**
	 * Filled only by the store-for-send logEvent overload.
	 */
	private ArrayList<Event> tempStoredEvents = new ArrayList<Event>();

	/**
	 * Sent as SessionID with every event; it is -1 when init ran without a config object.
	 */
	private long sessionId;

	/**
	 * Set in init, and if still null, loaded from shared preferences when device params are built.
	 */
	private String developerId;

    /**
     * Sent as UserRefferal in the device params. init fills it from SdkHelper and may replace it
     * with a string resource.
     */
    private String referral;

	/**
	 * Static, so it outlives the instance; created lazily on the main looper.
	 */
	private static Utils.MessageHandler handler;

	/**
	 * The Constructor.
	 */
	private EventManager() {

	}

	/**
	 * Gets the single instance of EventManager.
	 * 
	 * @param context
	 *            the context.
	 * @return single instance of EventManager
	 */
	public static EventManager getInstance(Context context) {
		// Only the first call runs init, so a configInfo passed to a later call is ignored.
		if (instance == null) {
			instance = new EventManager();
			instance.init(context, null);
		}
		return instance;
	}

	/**
	 * Gets the single instance of EventManager.
	 *
	 * @param context     the context.
     * @param configInfo  the event config info
	 * @return single instance of EventManager
	 */
	public static EventManager getInstance(Context context, JSONObject configInfo) {
		if (instance == null) {
			instance = new EventManager();
			instance.init(context, configInfo);
		}
		return instance;
	}

	private Handler getHandler() {
		if (handler == null) {
			// Bound to the main looper, so runnables posted through it run on the main thread. No
			// messages are sent through it, hence the empty handleMessage.
			handler = new Utils.MessageHandler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message message) {
				}
			};
		}
		return handler;
	}

	// ================================================
	// ================================================
	// logEventInternal
	// ================================================
	// ================================================
	private synchronized int logEventInternal(Context context,
			String widgetType, String styleId, int logLevel, Event event, String category, String action, String label) {
		// Example: with maxLogLevel 0, a normal-level click (1) is dropped here while a critical
		// impression (0) continues; the method returns 0 in both cases.
		if (logLevel <= maxLogLevel)
        {
			if (event == null)
			{
                // A null event is still sent, carrying only the timestamps and the common keys.
                event = new Event();
            }

			// Mutates the caller's event in place, so an event passed in keeps these keys
			// afterwards.
			addCommonParameters(event, category, action, label, widgetType, styleId);

			try {
				EventBulk bulk = new EventBulk();
				// Device params are read again for every event, so a change of locale or screen
				// shows up in the next upload.
				bulk.setDeviceParamsJSONObject(createDeviceParams(context));
				// Each upload carries exactly one event.
				ArrayList<Event> events = new ArrayList<Event>(
						Collections.singletonList(event));
				bulk.setEventArrayList(events);
                // Only queues the upload; network errors surface in the task, not here.
                sendBulk(context, bulk);
			} catch (Exception e) {
				// sending events is best effort
			}
		}

		return 0;
	}
	

	// ================================================
	// ================================================
	// addCommonParameters
	// ================================================
	// ================================================
	private int addCommonParameters(Event event, String category, String action, String label, String widgetType, String styleId) {
		
		// Each null argument is skipped, so it does not overwrite a value already on the event.
		// For example, the category stored at duration start survives the end call that passes
		// null.
		if (category != null)
    		event.addParameterToJsonObject("Category", category);

    	if (action != null)
    		event.addParameterToJsonObject("Action", action);
    	
		if (label != null)
			event.addParameterToJsonObject("Label", label);
		
		// Always added, even when it holds the -1 marker from init.
		event.addParameterToJsonObject("SessionID", sessionId);

		if (widgetType != null)
			event.addParameterToJsonObject("WidgetType", widgetType);
		
		if (styleId != null)
			event.addParameterToJsonObject("StyleId", styleId);

        // Same literal as the SdkVersion in the device params, so the two stay equal only if both
        // are changed together.
        event.addParameterToJsonObject("SdkVersion", "8.9.9");

    	return 0;
	}

	// ================================================
	// ================================================
	// createDeviceParams
	// ================================================
	// ================================================
	private JSONObject createDeviceParams(Context context) {
		JSONObject json = new JSONObject();
		String osType = "Android";

        // With a null context the returned object is empty. If a step fails midway, the keys put
        // before the failure are still returned.
        if (context != null) {
            try {
                // Falls back to the stored DeveloperID, or the empty string, only when the field
                // is still null.
                if (developerId == null)
                {
                    SharedPreferences sp = context.getSharedPreferences( EVENTS_SHARED_PREFERENCES_KEY , 0);
                    developerId = sp.getString("DeveloperID", "");
                }

                json.put("UserRefferal", referral);
                // The SDK's app id, when set, takes the place of the package name here and for
                // AppID.
                json.put("PackageID", (DorlebexSDK.getAppId() != null ? DorlebexSDK.getAppId() : context
                        .getPackageName()));

                PackageInfo pInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                // String.valueOf turns a missing versionName into the text "null".
                String strVersionName = String.valueOf( pInfo.versionName );
                json.put("AppVersion", strVersionName );
                json.put("AppID", (DorlebexSDK.getAppId() != null ? DorlebexSDK.getAppId() : String
                        .valueOf(pInfo.packageName)));

                json.put("DeveloperID", developerId);

                json.put("EventVersion", 0);

                String deviceType = String.valueOf(android.os.Build.DEVICE);
                json.put("DeviceType", deviceType);

                String deviceManufacturer = String
                        .valueOf(android.os.Build.MANUFACTURER);
                json.put("DeviceBrand", deviceManufacturer);

                String deviceModel = String.valueOf(android.os.Build.MODEL);
                json.put("DeviceModel", deviceModel);

                // Masks out the screen size class as a small integer, such as 2 for
                // SCREENLAYOUT_SIZE_NORMAL or 3 for SCREENLAYOUT_SIZE_LARGE.
                String screenType = String.valueOf(context.getResources()
                        .getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK);
                json.put("ScreenType", screenType);

                json.put("ScreenSize", String.valueOf(DisplayUtils.getScreenDiagonal(context)));

                WindowManager wm = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                // Fills metrics from the default display; densityDpi is, for example, 160 for a
                // medium-density screen.
                wm.getDefaultDisplay().getMetrics(metrics);
                int densityDpi = metrics.densityDpi;
                json.put("DpiFactor", String.valueOf(densityDpi));

                json.put("ScreenW", String.valueOf(SdkHelper.getDisplayDimension(context, true)));

                json.put("ScreenH", String.valueOf(SdkHelper.getDisplayDimension(context, false)));

                json.put("OsType", osType);

                // The API level as a number string, such as "30", not the release name.
                int osSDKIntVersion = android.os.Build.VERSION.SDK_INT;
                String osVersion = String.valueOf(osSDKIntVersion);
                json.put("OsVersion", osVersion);

                String deviceLang = String.valueOf(Locale.getDefault()
                        .getLanguage());
                json.put("DeviceLang", deviceLang);

                json.put("TimeZone", EventParameters.getCurrentTimezoneOffset());

                String country = String.valueOf(Locale.getDefault().getCountry());
                json.put("Country", country);

                String eventType = "Device Info";
                json.put("EventType", eventType);

                json.put("SdkVersion", "8.9.9");
                json.put("ExtensionType", SdkSettings.traceLevel);
            } catch (Exception e) {
                DorlebexDebugSettings.logError("Error when trying to create device params: "+ e.getMessage());
            }
        }

		return json;
	}

	// ================================================
	// ================================================
	// sendBulk
	// ================================================
	// ================================================
	private void sendBulk(final Context context ,final EventBulk bulk) {
		// Posting to the main-looper handler starts the AsyncTask on the main thread, whatever
		// thread logged the event.
		this.getHandler().post(new Runnable() {
			@Override
			public void run() {
				EventSyncAsyncTask adsPrisPicAsyncTask = new EventSyncAsyncTask(context);
				try {
					// Below API 11 execute is used. From 11 on, executeOnExecutor with the thread
					// pool lets several uploads run in parallel instead of queuing on the default
					// serial executor.
					if (Build.VERSION.SDK_INT < 11) {
						adsPrisPicAsyncTask.execute(new EventBulk[] {bulk});
					} else {
						adsPrisPicAsyncTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new EventBulk[] {bulk});
					}
				} catch ( OutOfMemoryError e ) {
					// Failures to start the task, out-of-memory included, are only logged, and the
					// bulk is then lost.
					DorlebexDebugSettings.logError("Failed server syncing event.");
				} catch (Exception e) {
					DorlebexDebugSettings.logError("Failed server syncing event.");
				}
			}
		});
	}
	
	// ================================================
	// ================================================
	// init
	// ================================================
	// ================================================
	public void init(Context context, JSONObject configInfo)
	{
        // Default referral, replaced below when the app ships a PROPERTY_APPLICATION_REFFERAL
        // string resource.
        referral = SdkHelper.getReferralId( context );

        try {
            String packageName = DorlebexSDK.getAppId() != null ? DorlebexSDK.getAppId() : context.getPackageName();

            int assetRefId = context.getResources().getIdentifier( "PROPERTY_APPLICATION_REFFERAL", "string", packageName );
            // getIdentifier returns 0 when no such resource exists in that package.
            if ( assetRefId != 0 ) {
                referral = context.getString( assetRefId );
            }
        } catch ( Exception e ) {
            // do nothing
        }

        // Mode 0 keeps the file private to the app; createDeviceParams reads the same file.
        SharedPreferences sp = context.getSharedPreferences( EVENTS_SHARED_PREFERENCES_KEY , 0);

		try 
        {
            // With a config object, its values win, and the log level and developer id are saved
            // for later starts without a config; the session id is taken from it but not saved.
            if( configInfo != null )
            {
                // Example: a config of {"log_level":1} lets normal-level events through, while a
                // missing key falls back to critical only.
                maxLogLevel = configInfo.optInt( LOG_LEVEL_KEY, LOG_CRITICAL_LEVEL );
            	developerId = configInfo.optString( "DeveloperID" , "");
            	// Defaults to 0 when the key is missing.
            	sessionId = configInfo.optInt( "SessionID" , 0 );
                
            	// update preferences
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(  LOG_LEVEL_KEY, maxLogLevel);
				editor.putString( "DeveloperID", developerId );
				
				// apply writes in the background; the in-memory fields are already set, so nothing
				// here waits for the write.
				editor.apply();
            }
            else
            {
            	// Without a config, the last saved values are used, or critical-only and an empty
            	// developer id on a first run.
            	maxLogLevel = sp.getInt( LOG_LEVEL_KEY, LOG_CRITICAL_LEVEL );
            	developerId = sp.getString("DeveloperID", "");
				// -1 marks that no session id was supplied.
				sessionId = -1;
            }
			DorlebexDebugSettings.logInfo("init Event manager");
		} catch (Exception e) 
		{
			DorlebexDebugSettings.logError( "Error on EventManager init " + e.getMessage());
		}
	}

	/**
	 * Log click event.
	 *
	 * @param context     the context.
	 * @param widgetType  the ad unit type.
	 * @param styleId     the ad unit style id.
	 * @param action      the events bulk action.
	 * @param label	      the events bulk label. 
     * @param itemId	  the item Id.
     * @param itemIndex	  the item index.
     * @return always `0`
	 */
	public int logClickEvent(Context context, String widgetType, String styleId, String action, String label, String itemId, int itemIndex)
	{
        Event event = new Event();
        // A null itemId is skipped by the String overload, while ItemIndex is always put.
        event.addParameterToJsonObject("ItemID", itemId);
        event.addParameterToJsonObject("ItemIndex", itemIndex);

        // Clicks are logged at the normal level, so they are sent only when maxLogLevel is at
        // least 1.
        return logEventInternal(context, widgetType, styleId, LOG_NORMAL_LEVEL, event, "Content Click", action, label);
	}

	// ================================================
	// ================================================
	// logEvent
	// ================================================
	// ================================================
	public int logEvent(Context context, String widgetType, String styleId, int logLevel, String category, String action, String label) {

		// Passing null lets logEventInternal create the event.
		return logEventInternal(context, widgetType, styleId, logLevel, null, category, action, label);

	}

	// ================================================
	// ================================================
	// logEventWithDurationStart
	// ================================================
	// ================================================
	public int logEventWithDurationStart(String widgetType, String styleId, int logLevel, int id, String category, String action, String label, String itemId) {

		try {
    		// The start time is this event's creation time, which logEventWithDurationEnd reads
    		// back.
    		Event event = new Event();

            // Common keys are fixed now, with the session id current at start; nothing is sent
            // until the end call.
            addCommonParameters(event, category, action, label, widgetType, styleId);

            event.addParameterToJsonObject("ItemID", itemId);

            // Keep the Log Level in order to send it with the end event
    		event.setLogLevel(logLevel);
    		// No context is needed here because nothing is sent yet; reusing an open id drops the
    		// earlier event.
    		durationEvents.put(id, event);
    		
		} catch (Exception e) 
		{
			DorlebexDebugSettings.logError("Error on EventManager logEventWithDuration " + e.getMessage());
		}
		
		return 0;
	}
	
	// ================================================
	// ================================================
	// logEventWithDurationEnd
	// ================================================
	// ================================================
	public int logEventWithDurationEnd(Context context, String widgetType, String styleId, int id) {
		
		try {
    		// An unknown or already ended id finds nothing, so the call sends nothing and still
    		// returns 0.
    		Event event = durationEvents.get(id);
    		if (event != null)
    		{    	
				// Duration in milliseconds: an event created at T and ended at T+1500 gets
				// Duration 1500.
				event.addParameterToJsonObject("Duration",
                        (int) (System.currentTimeMillis() - event
                                .getEventCreationTime()));
                // The level saved at start, not a new one, decides whether the finished event
                // passes the filter.
                int level = event.getLogLevel();
                // Null category, action and label leave the values stored at start in place, while
                // a non-null widgetType or styleId here replaces the start values.
                logEventInternal(context, widgetType, styleId, level, event,
                        null, null, null);
    			
    			// Remove the event from the durationEvents array
    			durationEvents.remove(id);
    		}

            DorlebexDebugSettings.logInfo("activity end event called");
		} catch (Exception e) 
		{
			DorlebexDebugSettings.logError("Error on EventManager logEventWithDuration " + e.getMessage());
		}
		
		return 0;
	}
	
	// ================================================
	// ================================================
	// logSponsoredContentImpressionEvent
	// ================================================
	// ================================================
	public int logSponsoredContentImpressionEvent(Context context, String widgetType, String styleId, String action,String label, String advertiserId, String itemId, int itemIndex) {
		try {
			Event event = new Event();
			event.addParameterToJsonObject("ItemID", itemId);
			event.addParameterToJsonObject("AdvertiserID", advertiserId);
			event.addParameterToJsonObject("ItemIndex", itemIndex);

			// Impressions are critical, so they pass whenever maxLogLevel is 0 or more.
			int logLevel = LOG_CRITICAL_LEVEL;

			return logEventInternal(context, widgetType, styleId, logLevel, event ,"Sponsored Content", action, label);

		} catch (Exception e) 
		{
			DorlebexDebugSettings.logError("Error on EventManager logImpressionEvent " + e.getMessage());
		}
		
		// -1 is reached only when an exception escapes before logEventInternal, which itself
		// always returns 0; the other -1 returns below work the same way.
		return -1;
	}
	
	// ================================================
	// ================================================
	// logOrganicContentImpressionEvent
	// ================================================
	// ================================================
	public int logOrganicContentImpressionEvent(Context context, String widgetType, String styleId, String action,String label,String itemId, int itemIndex) {
		try {
			Event event = new Event();
			event.addParameterToJsonObject("ItemID", itemId);
			event.addParameterToJsonObject("ItemIndex", itemIndex);

			int logLevel = LOG_CRITICAL_LEVEL;

			return logEventInternal(context, widgetType, styleId, logLevel, event, "Organic Content", action, label);

		} catch (Exception e) 
		{
			DorlebexDebugSettings.logError("Error on EventManager logImpressionEvent " + e.getMessage());
		}
		
		return -1;
	}
	
	// ================================================
	// ================================================
	// logSponsoredContentClickEvent
	// ================================================
	// ================================================
	public int logSponsoredContentClickEvent(Context context, String widgetType, String styleId,String label, String advertiserId, String itemId, int itemIndex) {
		try {
			Event event = new Event();
			event.addParameterToJsonObject("ItemID", itemId);
			event.addParameterToJsonObject("AdvertiserID", advertiserId);
			event.addParameterToJsonObject("ItemIndex", itemIndex);

			int logLevel = LOG_CRITICAL_LEVEL;

			// The action is fixed to Click; the caller supplies only the label.
			return logEventInternal(context, widgetType, styleId, logLevel, event ,"Sponsored Content", "Click", label);

		} catch (Exception e) 
		{
			DorlebexDebugSettings.logError("Error on EventManager logImpressionEvent " + e.getMessage());
		}
		
		return -1;
	}
	
	// ================================================
	// ================================================
	// logSponsoredConversionEvent
	// ================================================
	// ================================================
	public int logSponsoredConversionEvent(Context context, String widgetType, String styleId, Event event, String label, String advertiserId, String itemId,int itemIndex,int intField, int intField2) {
		
		try {
			// A caller-supplied event is reused and receives these keys in place, overwriting any
			// it already had under the same names.
			if (event == null)
				event = new Event();
			
			event.addParameterToJsonObject("ItemID", itemId);
			event.addParameterToJsonObject("AdvertiserID", advertiserId);
			event.addParameterToJsonObject("ItemIndex", itemIndex);
			// Both ints are stored under the literal key names intField and intField2.
			event.addParameterToJsonObject("intField",  intField);
			event.addParameterToJsonObject("intField2", intField2);

			int logLevel = LOG_CRITICAL_LEVEL;
			
			return logEventInternal(context, widgetType, styleId, logLevel, event ,"Sponsored Content", "Conversion", label);
			
		} catch (Exception e) 
		{
			DorlebexDebugSettings.logError("Error on EventManager logSponsoredConversionEvent " + e.getMessage());
		}
		
		return -1;
	}

	// ================================================
	// ================================================
	// logSponsoredContentInstallEvent
	// ================================================
	// ================================================
	public int logSponsoredContentInstallEvent(Context context, String widgetType, String styleId, String label, String advertiserId, String itemId,int itemIndex) {
		try {
			Event event = new Event();
			event.addParameterToJsonObject("ItemID", itemId);
			event.addParameterToJsonObject("AdvertiserID", advertiserId);
			event.addParameterToJsonObject("ItemIndex", itemIndex);

			int logLevel = LOG_CRITICAL_LEVEL;

			// Same shape as the sponsored click, with the action fixed to Install Completed.
			return logEventInternal(context, widgetType, styleId, logLevel, event ,"Sponsored Content", "Install Completed", label);

		} catch (Exception e) 
		{
			DorlebexDebugSettings.logError("Error on EventManager logImpressionEvent " + e.getMessage());
		}
		
		return -1;
	}

	// ================================================
	// ================================================
	// LogEventWithIntField
	// ================================================
	// ================================================
	public int LogEventWithIntField(Context context,String widgetType, String styleId, int logLevel,String category, String action, String label, int intField) {
		Event event = new Event();
		// The int is stored under the literal key intField.
		event.addParameterToJsonObject("intField", intField);
		return logEventInternal(context,widgetType,styleId,logLevel,event,category,action,label);
	}

	public int logEvent(Context context, String widgetType, String styleId, int logLevel, Event event, String category, String action, String label) {
			// Same as the seven-argument logEvent but with a caller-built event, which the common
			// keys mutate.
			return logEventInternal(context,widgetType,styleId,logLevel,event,category,action,label);
	}

	// ================================================
	// Older versions' forms. An event logged with isStoreForSend waits in memory until
	// logAllTempStoredEvents sends it or clearAllTempStoredEvents drops it.
	// ================================================
	public int logEvent(Context context, String widgetType, String styleId, int logLevel, Event event, String category, String action, String label, boolean isStoreForSend) {
		// Without storing, this behaves exactly like the previous overload.
		if (!isStoreForSend) {
			return logEventInternal(context, widgetType, styleId, logLevel, event, category, action, label);
		}
		if (event == null) {
			event = new Event();
		}
		// Common keys are stamped now, so the stored event keeps the session id and labels of the
		// moment it was logged; the level is saved for the flush.
		addCommonParameters(event, category, action, label, widgetType, styleId);
		event.setLogLevel(logLevel);
		tempStoredEvents.add(event);
		return 0;
	}

	public int logSponsoredContentImpressionEvent(Context context, String widgetType, String styleId, String action, String label, String advertiserId, String itemId, int itemIndex, boolean isStoreForSend) {
		Event event = new Event();
		event.addParameterToJsonObject("ItemID", itemId);
		event.addParameterToJsonObject("AdvertiserID", advertiserId);
		event.addParameterToJsonObject("ItemIndex", itemIndex);
		return logEvent(context, widgetType, styleId, LOG_CRITICAL_LEVEL, event, "Sponsored Content", action, label, isStoreForSend);
	}

	/** Sends the events waiting in memory; true when there were any. */
	public boolean logAllTempStoredEvents(Context context) {
		// Flushes in insertion order. Each event is still filtered against the maxLogLevel in
		// force at flush time, with device params read then rather than when stored, and the list
		// is cleared even of events the filter drops.
		boolean hadEvents = !tempStoredEvents.isEmpty();
		for (Event event : tempStoredEvents) {
			// Null arguments keep the keys stamped at store time.
			logEventInternal(context, null, null, event.getLogLevel(), event, null, null, null);
		}
		clearAllTempStoredEvents();
		return hadEvents;
	}

	public void clearAllTempStoredEvents() {
		tempStoredEvents.clear();
	}

	/** Events go to the server as they are logged, so none wait for a sync here. */
	public void startEventsSync(Context context) {
	}

	// ================================================
	// The older versions' sync alarm: SyncReciever starts the events sync service
	// (analytics.SyncEventService, which sends the stored events) and sets the alarm again.
	// ================================================
	public static final String SYNC_ALARM_INTENT = "dorlebex.sync.alarm.event.action";										/** Intent action - sync alarm */
	public static final int SYNC_ALARM_INTENT_REQUEST_CODE = 1982; 														/** Alarm manager request code */
	/**
	 * 1000 ms × 60 × 5 gives 300000 ms.
	 */
	private static final int SYNC_ALARM_INTERVAL_IN_MILLISECONDS =1000*60*5; 											/** Alarm manager interval in milli */

	/**
	 * Set sync alarm for sending the logged events
	 * @param context
	 */
	public void setSyncAlarm(Context context){
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		// Explicit broadcast to SyncReciever; the action and the request code together identify
		// the PendingIntent.
		Intent intent = new Intent(context,  SyncReciever.class);
		intent.setAction(SYNC_ALARM_INTENT);
		
        // Because the PendingIntent is reused, set() replaces the pending alarm instead of adding
        // a second one.
        PendingIntent  pendingIntent =  PendingIntent.getBroadcast(context, SYNC_ALARM_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        	
        Random rn = new Random();
        
        // nextInt gives 0 to 299999 ms, so next falls between 5 and just under 10 minutes from
        // now; for example, a draw of 120000 gives now + 420000 ms.
        long now = Calendar.getInstance().getTimeInMillis();
        
        //We add to the interval rand time Max 5 min in addition to 5 min regular interval
        long next = now + rn.nextInt(SYNC_ALARM_INTERVAL_IN_MILLISECONDS) + SYNC_ALARM_INTERVAL_IN_MILLISECONDS;
        
        // set an alarm manager - this assumes only one, if no alarm existed before, one will get created if its existed we schedule from now
        alarmManager.set(AlarmManager.RTC_WAKEUP, next, pendingIntent);
	}

	// Older versions' screen spans (018 FeedVeiwFragmentDialog): activityStart logs "Activity Start" and opens
	// an "Activity End" event that activityEnd logs with its duration. Negative ids keep these spans apart from
	// the callers' own duration ids.
	private int activityCount;

	/**
	 * Example: the first call returns -1 and the second -2. The start event uses the caller's
	 * level, while the end span is always opened at critical level.
	 */
	public long activityStart(Context context, int logLevel, String activityName) {
		int id = -(++activityCount);
		// The start event is sent at once, subject to the filter.
		logEvent(context, null, null, logLevel, "Activity", "Activity Start", activityName);
		logEventWithDurationStart(null, null, LOG_CRITICAL_LEVEL, id, "Activity", "Activity End", activityName, null);
		return id;
	}

	public int activityEnd(Context context, int logLevel, long activityID) {
		// The logLevel argument is not used: the span's stored critical level applies, and the
		// long id is narrowed back to the int key.
		return logEventWithDurationEnd(context, null, null, (int) activityID);
	}

	/**
	 * Only builds the explicit service intent with SYNC_TYPE_KEY set to 1; starting the service is
	 * left to the caller.
	 */
	public Intent getSyncServiceIntent(Context context){
		Intent serviceIntent = new Intent(context, SyncEventService.class);
		serviceIntent.putExtra("SYNC_TYPE_KEY", 1);
		return serviceIntent;
	}
}
