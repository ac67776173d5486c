/*
 * Stores analytics events in a local SQLite table and schedules their upload in bulks. getInstance
 * lazily creates one shared instance. That instance holds the log level, the session and activity
 * IDs, and a list of open events. activityStart and logEventWithDuration add events to that list.
 * activityEnd and logEventWithDurationEnd close them by adding a Duration and writing them through
 * internalLogEvent, which applies the log-level filter and the base parameters from
 * fillBaseEventParameters. The sync, bulk and activityStart methods call init(context, null) first
 * when init has not run yet.
 */
package com.dorlebex.events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dorlebex.sdk.api.players.video_player.util.ScreenUtils;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.zip.CRC32;

import org.json.JSONObject;

public class EventManager {

	/**
	 * Log levels compared in internalLogEvent: an event is stored only when its level is at most
	 * mLogLevel. So with the default mLogLevel of 0, LOG_CRITICAL_LEVEL (0) events are kept and
	 * LOG_NORMAL_LEVEL (1) events are dropped.
	 */
	public static int LOG_CRITICAL_LEVEL = 0;

	public static int LOG_NORMAL_LEVEL = 1;

	/**
	 * Close levels for open events. activityEnd closes every open event whose close level is at
	 * most LOG_CLOSE_ACTIVITY_LEVEL (2), so events with a higher level, such as
	 * LOG_CLOSE_SESSION_LEVEL (3), stay open.
	 */
	public static int LOG_CLOSE_ANY_EVENT_LEVEL = 0;

	public static int LOG_CLOSE_RESOURCE_LEVEL = 1;

	public static int LOG_CLOSE_ACTIVITY_LEVEL = 2;

	public static int LOG_CLOSE_SESSION_LEVEL = 3;

	private static final String TAG = EventManager.class.getSimpleName();
	
	/**
	 * setSyncAlarm and cancelSyncAlarm both use this action with SYNC_ALARM_INTENT_REQUEST_CODE,
	 * so both resolve to the same PendingIntent.
	 */
	public static final String SYNC_ALARM_INTENT = "dorlebex.sync.alarm.event.action";
	
	public static final String STOP_SERVICE_EXTRA = "STOP_SERVICE_EXTRA";
	
	public static final int SYNC_ALARM_INTENT_REQUEST_CODE = 1982;

	/**
	 * Base sync delay of 300000 ms; setSyncAlarm adds a random extra of 0 to 299999 ms on top.
	 */
	private static final int SYNC_ALARM_INTERVAL_IN_MILLISECONDS = 5*1000*60; //5 minutes
	
	/**
	 * calculateBulkSize treats hours 21 through 23 and 0 through 8 as night.
	 */
	private static final int NIGHT_TIME_HOUR_VALUE_START = 21;

	private static final int NIGHT_TIME_HOUR_VALUE_END = 8;
	
	private static final int DAY_TIME_AMOUNT = 10;
	
	private static final int NIGHT_TIME_AMOUNT_EXTRA = 50;
	
	private static final int THREE_G_CONNECTON_TYPE_AMOUNT = 10;
	
	private static final int WIFI_CONNECTON_TYPE_AMOUNT_EXTRA = 20;
	
	private static final int SCREEN_STATE_ON_AMOUNT = 10;
	
	private static final int SCREEN_STATE_OFF_AMOUNT_EXTRA = 20;

	private static final String OS_TYPE = "Android";
	
	private static final long DEFAULT_DELTA_TIME_BETWEEN_ACTIVITES_FOR_NEW_SESSION = 30 * 1000;

	/**
	 * Name of the private shared preferences file in which init saves and restores the log level
	 * and developer ID.
	 */
	public static final String EVENTS_SHARED_PREFERENCES_KEY = "events_shared_preferences";
	
	public static final String EVENTS_LAST_SESSION_ID_KEY = "last_session_id";
	
	private static final String EVENTS_LAST_ACTIVITY_ID_KEY = "last_activity_id";
	
	private static final String EVENT_SERVER_ADDRESS_KEY = "event_server_address";
	
	private static final String DELTA_FOR_NEW_SESSION_KEY = "delta_for_new_session_key";
	
	public static final String LOG_LEVEL_KEY = "log_level";
	
	private static EventManager mEventManager;
	
	/**
	 * Highest log level that internalLogEvent writes. init sets it from the JSON parameter or from
	 * shared preferences.
	 */
	private int mLogLevel;
	
	private  String mServerAdress;
	
	/**
	 * Taken from the init JSON (0 when the key is absent there), or -1 when init runs without a
	 * JSON object.
	 */
	private long mSessionID;
	
	/**
	 * init resets it to 0 and each activityStart increments it; it is attached to every stored
	 * event as ActivityID.
	 */
	private long mActivityID;
	
	private String mActivityName;

	private Date mLastEventTimeStamp;

	/**
	 * Set by activityEnd. activityStart replaces null with the epoch.
	 */
	private Date mLastActivityEndTime;
	
	private String mDeveloperID;

	/**
	 * Events opened by activityStart and logEventWithDuration. They wait here until activityEnd or
	 * logEventWithDurationEnd closes them with a Duration.
	 */
	private ArrayList<Event> mOpenedEventsList;
	
	/**
	 * Created by the first init and kept by later init calls.
	 */
	private EventLogDatabaseManager mDatabaseManager;
	
	private EventManager() {
		
		mOpenedEventsList = new ArrayList<Event> ();
	}
	
	/**
	 * Set by init. Methods that check it call init(context, null) while it is still false.
	 */
	private boolean initialized = false;
	
	public static EventManager getInstance() {		
		if (mEventManager == null) {
			mEventManager = new EventManager();
		}

		return mEventManager;	
	}
	
	/**
	 * Given a JSON object, reads the settings from it and saves the log level and developer ID to
	 * shared preferences. Given null, it restores those two values, so later calls made without
	 * the JSON object keep them.
	 */
	public void init(Context c, JSONObject dorlebexParam) {
		
		SharedPreferences eventsPref = c.getSharedPreferences(EventManager.EVENTS_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		
		try {
			if (dorlebexParam != null) {
				mLogLevel = dorlebexParam.optInt(LOG_LEVEL_KEY, EventManager.LOG_CRITICAL_LEVEL);
				mServerAdress = dorlebexParam.optString("serveraddress", EVENT_SERVER_ADDRESS_KEY);
				mDeveloperID = dorlebexParam.optString("DeveloperID","");
				mSessionID = dorlebexParam.optInt("SessionID", 0);
				
				SharedPreferences.Editor editor = eventsPref.edit();
				editor.putInt(LOG_LEVEL_KEY, mLogLevel);
				editor.putString("DeveloperID", mDeveloperID);
				editor.commit();
				
			} else {
				// Restores the values saved by the branch above. The session ID is never saved, so
				// here it becomes -1.
				mLogLevel = eventsPref.getInt(LOG_LEVEL_KEY, EventManager.LOG_CRITICAL_LEVEL);
				mServerAdress = eventsPref.getString("serveraddress", EVENT_SERVER_ADDRESS_KEY);
				mDeveloperID = eventsPref.getString("DeveloperID","");
				mSessionID = -1;
			}

			// Each init restarts activity numbering; the next activityStart returns 1.
			mActivityID = 0;

			if (mDatabaseManager == null) {
				mDatabaseManager = new EventLogDatabaseManager(c);	
			}

			EventLogger.printInfoLog("init Event manager");
		} catch (Exception ex) {
			EventLogger.printErrorLog("Error on EventManager init " + ex.getMessage());
		}
		
		initialized = true;
	}

	/**
	 * Schedules a single RTC_WAKEUP alarm that broadcasts to SyncReciever. The receiver calls this
	 * method again each time it fires, so the alarm repeats.
	 */
	public void setSyncAlarm(Context c) {
		if (!initialized) {
			init(c, null);
		}
		
		AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(c, SyncReciever.class);
		intent.setAction(SYNC_ALARM_INTENT);
		// FLAG_UPDATE_CURRENT with the fixed request code and action reuses one PendingIntent.
		// AlarmManager.set then replaces any sync alarm already scheduled instead of adding a
		// second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(c, SYNC_ALARM_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Random random = new Random();
		
		long currentTimeInMilliseconds = Calendar.getInstance().getTimeInMillis();
		int randomAmount = random.nextInt(SYNC_ALARM_INTERVAL_IN_MILLISECONDS);
		
		// Example: a randomAmount of 120000 gives 300000 + 120000 = 420000 ms, seven minutes from
		// now. Every delay falls between five minutes and just under ten.
		long delay = (int) SYNC_ALARM_INTERVAL_IN_MILLISECONDS + randomAmount;
		
		long triggerAtMillisec = currentTimeInMilliseconds + delay;
		
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillisec, pendingIntent);
	}
	
	public void cancelSyncAlarm(Context c) {
		if (!initialized) {
			init(c, null);
		}
		
		Intent intent = new Intent(c, SyncReciever.class);
		// Must match the intent used in setSyncAlarm for the pending intent to be found
		intent.setAction(SYNC_ALARM_INTENT);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, which means no alarm
		// is scheduled and there is nothing to cancel.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(c, EventManager.SYNC_ALARM_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
		
		AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
		}
	}
	
	/**
	 * Starts SyncEventService directly. SyncReciever instead gets the intent from
	 * getSyncServiceIntent and starts it under a wake lock.
	 */
	public void startSync(Context c) {

		if (!initialized) {
			init(c, null);
		}
		 
		Intent i = new Intent(c, SyncEventService.class);
		c.startService(i);
	}
	
	public Intent getSyncServiceIntent(Context c) {
		if (!initialized) {
			init(c, null);
	}

		return new Intent(c, SyncEventService.class);
	}

	/**
	 * True only when the network is available and the events table is not empty.
	 */
	public boolean getIsCanSendLog(Context c) {

		boolean canSendLog = false;

		if (!initialized) {
			init(c, null);
		}

		if (BaseConnectionClient.isNetworkAvailable(c) && !mDatabaseManager.getEventsTable().isDBempty()) {
			canSendLog = true;	
		}

		return canSendLog;
	}
	
	/**
	 * Builds one upload bulk: the device parameters from getBulkDeviceParamsJsonObject plus the
	 * events the table returns for a request of calculateBulkSize(context) events.
	 */
	public EventBulk getNextBulk(Context context) {

		if (!initialized) {
			init(context, null);
		}
		
		EventBulk eventBulk = new EventBulk();
		
		eventBulk.setDeviceParamsJSONObject(getBulkDeviceParamsJsonObject(context));
		eventBulk.setEventArrayList(mDatabaseManager.getEventsTable().getEvents(calculateBulkSize(context)));
		
		return eventBulk;
	}


	/**
	 * Deletes from the events table the events this bulk carries.
	 */
	public void removeBulkFromDB(Context context, EventBulk eventBulk) {

		if (!initialized) {
			init(context, null);
		}

		mDatabaseManager.getEventsTable().removeLogEventsFromDB(eventBulk.getEventArrayList());
	}

	/**
	 * Starts at 30 and adds 50 at night, 20 when getConnectionType returns 1 and 20 when the
	 * screen is off. Example: at 22:00 on connection type 1 with the screen off, 30 + 50 + 20 + 20
	 * = 120. At noon with another connection type and the screen on, it stays 30.
	 */
	private int calculateBulkSize(Context context) {

		if (!initialized) {
			init(context, null);
		}

		int bulkSize = 30;
		
		//Add night time extra points
		Calendar calendar = Calendar.getInstance();
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		
		// Night spans midnight, so the test uses OR. Hour 23 passes the first check, hours 3 and 8
		// pass the second, and hours 9 through 20 pass neither.
		if (currentHour >= NIGHT_TIME_HOUR_VALUE_START || currentHour <= NIGHT_TIME_HOUR_VALUE_END) {
			bulkSize += NIGHT_TIME_AMOUNT_EXTRA; 
		}
		
		//Add if connection type is wi-fi
		int connectionType = BaseConnectionClient.getConnectionType(context);
		if (connectionType == 1) {
			bulkSize += WIFI_CONNECTON_TYPE_AMOUNT_EXTRA;
		}

		//Add if screen off
		if (ScreenUtils.getIsScreenOff(context)) {
			bulkSize += SCREEN_STATE_OFF_AMOUNT_EXTRA;
		}
		
		return bulkSize;
	}
	
	/**
	 * Starts a new activity and returns its ID, or -1 if anything throws.
	 */
	public long activityStart(Context context, int logLevel, String activityName) {

		try {
			//Init Event manager
			if(!initialized) {
				init(context, null);	
			}
			
			/*
			 * This function handles:
			 *  a.opening the Activity End event, which is closed by activityEnd
			 *  b.handling Activity Start event
			 */
			
			mLastEventTimeStamp = new Date();

			// Before any activityEnd has run, the previous end time counts as the epoch.
			if (mLastActivityEndTime == null) {
				mLastActivityEndTime = new Date(0);
			}

			Date JulyFirst,nowDate;
			
			JulyFirst = mLastEventTimeStamp;
			
			mLastEventTimeStamp = new Date();
			nowDate = mLastEventTimeStamp;
			
			Long dateDiff = nowDate.getTime()-mLastActivityEndTime.getTime();
			
			// Incremented before either event is built, so the pending Activity End and the
			// Activity Start both carry the new ID.
			mActivityID ++;
			
			Event event = new Event();			
			// At this point mActivityName still holds the previous activity. internalLogEvent adds
			// the then-current name again when activityEnd writes this event.
			fillBaseEventParameters(event, "Activity", "Activity End", activityName);
			// The pending end event is always critical, so it is stored under any configured log
			// level; its activity close level makes activityEnd close it.
			event.setLogLevel(EventManager.LOG_CRITICAL_LEVEL);
			event.setCloseLevel(EventManager.LOG_CLOSE_ACTIVITY_LEVEL);
			mOpenedEventsList.add(event);
			
			mActivityName = activityName;

			// Logged after mActivityName is updated, so it carries the new name. Unlike the
			// pending end event, it is filtered by the caller's logLevel.
			internalLogEvent(context, logLevel, null, "Activity", "Activity Start", activityName);
			
			EventLogger.printInfoLog("activity start event generated");

			return mActivityID;
		} catch (Exception ex) {
			EventLogger.printErrorLog("Error on EventManager activityStart " + ex.getMessage());
			return -1;
		}
	}
	
	/**
	 * Closes every open event whose close level is at most LOG_CLOSE_ACTIVITY_LEVEL. Each one gets
	 * a Duration, is written at its own stored log level and leaves the list. The method returns 0
	 * in every case.
	 */
	public int activityEnd(Context context, int logLevel, long activityID) {
		
		try {

		Date now = new Date();
		
		
		/*
		 *This function responsible for "closing" all the events that were loged and are according to the logging policy.
		 *	that means that any event that was opened and has a close level of CLOSE_LEVEL_ACTIVITY or lower, will also be 
		 *	closed by this function. 
		 *	 
		 */	
		for (Iterator<Event> iterator = mOpenedEventsList.iterator(); iterator.hasNext();) {
			Event openedEvent = iterator.next();
			
			if(openedEvent.getCloseLevel() <= EventManager.LOG_CLOSE_ACTIVITY_LEVEL){
				
				// Duration is the milliseconds since the event was created, stored as a string.
				// Example: created at 10000 and closed at 25000 gives "15000".
				long duration = now.getTime() - openedEvent.getEventCreationTime();
				openedEvent.addParameterToJsonObject("Duration", String.valueOf(duration));
				
				internalLogEvent(context, openedEvent.getLogLevel(), openedEvent, null, null, null);
				
				// Removing through the iterator avoids a ConcurrentModificationException while the
				// list is being walked.
				iterator.remove();
			}
		}
		
		EventLogger.printInfoLog("activity end event called");
		} catch (Exception ex) {
			EventLogger.printErrorLog("Error on EventManager activity end " + ex.getMessage());
		}

		
		// Recorded even when closing threw, because this line sits outside the try.
		mLastActivityEndTime = new Date();

		return 0;
	}
	
	/**
	 * Logged at LOG_NORMAL_LEVEL, so it is stored only when the configured log level is at least
	 * 1.
	 */
	public int logClickEvent(Context context, String action, String label, String resourceItemID,int resourceItemIndex) {
		String category = "Content Click";
		
		final Event event = new Event();
		
		//Add Click parameters
		event.addParameterToJsonObject("ItemID", resourceItemID);
		event.addParameterToJsonObject("ItemIndex", resourceItemIndex);
		
		return internalLogEvent(context, EventManager.LOG_NORMAL_LEVEL, event, category, action, label);
	}
	

	/**
	 * First closes every open event whose resource ID equals eventIdentifier, adding its Duration
	 * and this call's itemId. Then it opens a new event under the same identifier. So two calls
	 * with identifier 7 write the first event with its duration and leave the second open until
	 * the next closing call.
	 */
	public int logEventWithDuration(Context context, int logLevel, int eventIdentifier, int closeLevel, String category, String action, String label, String itemId) {
		/*
		 * This function responsible for "closing" all EVENTWITHDURATION events that were loged and are according to the logging policy.
		 *	that means that any event that was opened and has a Event identifier which matches the event identifier, will also be 
		 *	closed by this function. 
		 *	 
		 */	
		
		try {
			Date now = new Date();
			
			for (Iterator<Event> iterator = mOpenedEventsList.iterator(); iterator.hasNext();) {
				Event openedEvent = iterator.next();

				if (openedEvent.getResourceID() == eventIdentifier) {

					long duration = now.getTime() - openedEvent.getEventCreationTime();
					openedEvent.addParameterToJsonObject("Duration", duration);
					openedEvent.addParameterToJsonObject("ItemID", itemId);
					internalLogEvent(context, openedEvent.getLogLevel(), openedEvent, null, null, null);
					iterator.remove();
				}
			}

			EventLogger.printInfoLog("activity end event called");
		} catch (Exception ex) {
			EventLogger.printErrorLog("Error on EventManager logEventWithDuration " + ex.getMessage());
		}

		// The new event is opened even if closing threw, because this code runs after the try. Its
		// close level decides whether activityEnd also closes it.
		Event event = new Event();
		fillBaseEventParameters(event, category, action, label); //Open event
		event.setLogLevel(logLevel);
		event.setCloseLevel(closeLevel);
		event.setResourceID(eventIdentifier);
		mOpenedEventsList.add(event);
		
		return 0;
	}
	/**
	 * Uses the same matching as logEventWithDuration but only closes events. It opens nothing, and
	 * when no open event matches, nothing is written.
	 */
	public int logEventWithDurationEnd(Context context, int eventIdentifier) {
		/*
		 * This function responsible for "closing" all EVENTWITHDURATION events that were loged and are according to the logging policy.
		 *	that means that any event that was opened and has a Event identifier which matches the event identifier, will also be 
		 *	closed by this function. 
		 *	 
		 */	

		try {
			Date now = new Date();

			for (Iterator<Event> iterator = mOpenedEventsList.iterator(); iterator.hasNext();) {
				Event openedEvent = iterator.next();

				if (openedEvent.getResourceID() == eventIdentifier) {

					long duration = now.getTime() - openedEvent.getEventCreationTime();
					openedEvent.addParameterToJsonObject("Duration", String.valueOf(duration));

					internalLogEvent(context, openedEvent.getLogLevel(), openedEvent, null, null, null);

					iterator.remove();
				}
			}

			EventLogger.printInfoLog("activity end event called");
		} catch (Exception ex) {
			EventLogger.printErrorLog("Error on EventManager logEventWithDuration " + ex.getMessage());
		}

		return 0;
	}

	/**
	 * Sponsored content events use LOG_CRITICAL_LEVEL, so they are stored under the default log
	 * level of 0. Returns 0, or -1 if building the event throws; the two methods below follow the
	 * same rules.
	 */
	public int logSponsoredContentImpressionEvent(Context context, String action, String label, String advertiserId,String itemId,int index) {
		try {

			String category = "Sponsored Content";

			final Event event = new Event();
			
			//Add impression parameters
			event.addParameterToJsonObject("ItemID", itemId);
			event.addParameterToJsonObject("advertiser_id", advertiserId);
			event.addParameterToJsonObject("ItemIndex", index);
			
			return internalLogEvent(context, EventManager.LOG_CRITICAL_LEVEL, event, category, action, label);
		} catch (Exception ex) {
			EventLogger.printErrorLog("Error on EventManager logImpressionEvent " + ex.getMessage());
			return -1;
		}
	}
	
	public int logSponsoredContentClickEvent(Context context, String label, String advertiserId,String itemId,int index) {
		try {

			String category = "Sponsored Content";
			String action = "Click";
			

			final Event event = new Event();
			
			//Add click parameters
			event.addParameterToJsonObject("ItemID", itemId);
			event.addParameterToJsonObject("advertiser_id", advertiserId);
			event.addParameterToJsonObject("ItemIndex", index);
			
			return internalLogEvent(context, EventManager.LOG_CRITICAL_LEVEL, event, category, action, label);
		} catch (Exception ex) {
			EventLogger.printErrorLog("Error on EventManager logImpressionEvent " + ex.getMessage());
			return -1;
		}
	}

	public int logSponsoredContentInstallEvent(Context context, String label, String advertiserId,String itemId, int index) {
		try {

			String category = "Sponsored Content";
			String action = "Install Completed";
			
			final Event event = new Event();
			
			//Add install parameters
			event.addParameterToJsonObject("ItemID", itemId);
			event.addParameterToJsonObject("advertiser_id", advertiserId);
			event.addParameterToJsonObject("ItemIndex", index);
			
			return internalLogEvent(context, EventManager.LOG_CRITICAL_LEVEL, event, category, action, label);
		} catch (Exception ex) {
			EventLogger.printErrorLog("Error on EventManager logImpressionEvent " + ex.getMessage());
			return -1;
		}
	}
	public int logEvent(Context context, int logLevel, String category, String action, String label) {
		return internalLogEvent(context, logLevel, null, category, action, label);
	}
	
	/**
	 * Puts intField under the key "intField" before the base parameters are added.
	 */
	public int LogEventWithIntField(Context context, int logLevel , String category, String action, String label, int intField) {
		final Event event = new Event();		
		event.addParameterToJsonObject("intField", intField);
		return internalLogEvent(context, logLevel, event, category, action, label);
	}
	
	/**
	 * Lets callers pass a prebuilt Event. Its own parameters stay, and the base parameters are
	 * added to it.
	 */
	public int LogEvent(Context context, int logLevel, Event event, String category, String action, String label) {
		return internalLogEvent(context, logLevel, event, category, action, label);
	}
	
	/**
	 * Writes one event to the events table when logLevel is at most mLogLevel and otherwise does
	 * nothing. It returns 0 in both cases. A null inputedEvent means a fresh Event is created.
	 */
	private int internalLogEvent(Context context, int logLevel, Event inputedEvent, String category , String action, String label) {

		if (logLevel <= mLogLevel) {
			
			Event event = null;
			
			if (inputedEvent == null){
				event = new Event();
			} else {
				event = inputedEvent;
			}
			
			// Closed events pass through here a second time. Null category, action and label leave
			// the values set at opening untouched, while the activity name, activity ID and
			// session ID are added again with their current values.
			fillBaseEventParameters(event, category, action, label);
			EventLogger.printInfoLog("Event sent to DB: " + event.getJSONObject().toString());
			mDatabaseManager.getEventsTable().inserLogEventToDB(event);
		}
		
		return 0;
	}
	
	private int fillBaseEventParameters(Event event, String category ,String action, String label) {
		
		if (category != null){
			event.addParameterToJsonObject("Category", category);
		}
		
		if (action != null){
			event.addParameterToJsonObject("Action", action);
		}
		
		if (label != null){
			event.addParameterToJsonObject("Label", label);
		}
		event.addParameterToJsonObject("ActivityName", mActivityName);
		event.addParameterToJsonObject("ActivityID", mActivityID);
		event.addParameterToJsonObject("SessionID", mSessionID);
		
		return 0;
	}
	
	/**
	 * Builds the device, screen, OS, connection and locale fields, without the app and developer
	 * fields of getBulkDeviceParamsJsonObject. Any exception stops the filling and returns the
	 * fields put so far.
	 */
	private JSONObject getStaticDeviceParamsJsonObject(Context context) {
		
		JSONObject jsonObject = new JSONObject();
		
		try {
			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
			
			// DeviceHash is the CRC32 of the ANDROID_ID bytes, written as a decimal string. A null
			// ANDROID_ID throws here and leaves the object empty.
			CRC32 crc32 = new CRC32();
		    crc32.update(android_id.getBytes());
			
		    jsonObject.put("DeviceHash", String.valueOf(crc32.getValue()));
			jsonObject.put("DeviceType", String.valueOf(Build.DEVICE));
			jsonObject.put("DeviceBrand", String.valueOf(Build.MANUFACTURER));
			jsonObject.put("DeviceModel", String.valueOf(Build.MODEL));
			// Masks screenLayout down to its size bits, giving one of the SCREENLAYOUT_SIZE
			// values.
			jsonObject.put("ScreenType", String.valueOf(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
			jsonObject.put("ScreenSize", String.valueOf(ScreenUtils.getDeviceScreenSizeInInches(context)));
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			jsonObject.put("DpiFactor", String.valueOf(metrics.densityDpi));
			jsonObject.put("ScreenW", String.valueOf(DeviceUtils.getScreenSize(context, true)));
			jsonObject.put("ScreenH", String.valueOf(DeviceUtils.getScreenSize(context, false)));
			jsonObject.put("OsType", String.valueOf(OS_TYPE));
			jsonObject.put("OsVersion", String.valueOf(Build.VERSION.SDK_INT));
			jsonObject.put("ConnectionType", EventParameters.convertConnectionTypeToString(BaseConnectionClient.getConnectionType(context)));
			jsonObject.put("DeviceLang", String.valueOf(Locale.getDefault().getLanguage()));	
			jsonObject.put("TimeZone", EventParameters.getCurrentTimezoneOffset());
			jsonObject.put("Country", String.valueOf(Locale.getDefault().getCountry()));
			
			jsonObject.put("EventType", "Device Info");

		} catch (Exception ex) {
			EventLogger.printErrorLog(TAG, "Error when trying to create device params: " + ex.getMessage());
		}
	
		return jsonObject;
	}

	/**
	 * Device parameters attached to each bulk: the same device fields as
	 * getStaticDeviceParamsJsonObject plus referral, package, app version, developer ID and event
	 * version.
	 */
	private JSONObject getBulkDeviceParamsJsonObject(Context context) {

		JSONObject jsonObject = new JSONObject();

		try {
			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			CRC32 crc32 = new CRC32();
			crc32.update(android_id.getBytes());

			jsonObject.put("DeviceHash", String.valueOf(crc32.getValue()));

			jsonObject.put("UserRefferal", DeviceUtils.getDeviceReferral(context));
			jsonObject.put("PackageID", context.getPackageName());
			PackageInfo pinfo;
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			jsonObject.put("AppVersion", String.valueOf(pinfo.versionName));
			jsonObject.put("AppID", String.valueOf(pinfo.packageName));
			// When the field is null, falls back to the developer ID that init saved in
			// preferences.
			if(mDeveloperID==null){
				SharedPreferences eventsPref = context.getSharedPreferences(EventManager.EVENTS_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
				mDeveloperID = eventsPref.getString("DeveloperID","");
			}
			jsonObject.put("DeveloperID", mDeveloperID);
			jsonObject.put("EventType", "Normal");
			jsonObject.put("EventVersion", 0);

			jsonObject.put("DeviceType", String.valueOf(Build.DEVICE));
			jsonObject.put("DeviceBrand", String.valueOf(Build.MANUFACTURER));
			jsonObject.put("DeviceModel", String.valueOf(Build.MODEL));
			jsonObject.put("ScreenType", String.valueOf(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
			jsonObject.put("ScreenSize", String.valueOf(ScreenUtils.getDeviceScreenSizeInInches(context)));
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			jsonObject.put("DpiFactor", String.valueOf(metrics.densityDpi));
			jsonObject.put("ScreenW", String.valueOf(DeviceUtils.getScreenSize(context, true)));
			jsonObject.put("ScreenH", String.valueOf(DeviceUtils.getScreenSize(context, false)));
			jsonObject.put("OsType", String.valueOf(OS_TYPE));
			jsonObject.put("OsVersion", String.valueOf(Build.VERSION.SDK_INT));
			jsonObject.put("ConnectionType", EventParameters.convertConnectionTypeToString(BaseConnectionClient.getConnectionType(context)));
			jsonObject.put("DeviceLang", String.valueOf(Locale.getDefault().getLanguage()));	
			jsonObject.put("TimeZone", EventParameters.getCurrentTimezoneOffset());
			jsonObject.put("Country", String.valueOf(Locale.getDefault().getCountry()));

			jsonObject.put("EventType", "Device Info");

		} catch (Exception ex) {
			EventLogger.printErrorLog("Error when trying to create device params: " + ex.getMessage());
		}

		return jsonObject;	
	}
}
