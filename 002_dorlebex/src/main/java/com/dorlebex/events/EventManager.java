/*
 * Collects analytics events through one shared instance, filters them by log level, stamps each
 * with the current activity name, activity ID and session ID, and stores them in a local events
 * table. Events with a duration wait in an in-memory open list from the moment they start. They
 * are logged with an elapsed Duration when their activity ends or when their resource ID is
 * closed. Sending is driven by an alarm whose broadcast fires 5 to 10 minutes after it is set. The
 * sync side reads a bulk whose size depends on the hour and screen state, attaches device and app
 * parameters, and removes the bulk's events from the table in a separate call. Several public
 * methods run init without params first when it has not run yet, falling back to values saved in
 * shared preferences.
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

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.zip.CRC32;

import org.json.JSONObject;

/**
 * Event manager class
 */
public class EventManager {
	
	/* Log levels */
	public static int LOG_CRITICAL_LEVEL = 0;
	/**
	 * An event is stored only when its level is at most the configured level. With the configured
	 * level at 1, both critical (0) and normal (1) events are stored; at 0, only critical ones
	 * are.
	 */
	public static int LOG_NORMAL_LEVEL = 1;
	

	/* Log close levels */
	public static int LOG_CLOSE_ANY_EVENT_LEVEL = 0;
	public static int LOG_CLOSE_RESOURCE_LEVEL = 1;
	public static int LOG_CLOSE_ACTIVITY_LEVEL = 2;
	/**
	 * activityEnd closes only opened events with close level 0 to 2. A session-level event leaves
	 * the open list only through logEventWithDuration or logEventWithDurationEnd with its resource
	 * ID.
	 */
	public static int LOG_CLOSE_SESSION_LEVEL = 3;
	
	private static final String TAG = EventManager.class.getSimpleName();
	
	public static final String SYNC_ALARM_INTENT = "dorlebex.sync.alarm.event.action";										/** Intent action - sync alarm */
	public static final String STOP_SERVICE_EXTRA = "STOP_SERVICE_EXTRA";													/** extra to command service to stop */
	public static final int SYNC_ALARM_INTENT_REQUEST_CODE = 1982; 														/** Alarm manager request code */
	/**
	 * 300000 ms. setSyncAlarm uses it both as the fixed delay and as the bound of the random
	 * extra, so the next alarm lands 5 to just under 10 minutes ahead.
	 */
	private static final int SYNC_ALARM_INTERVAL_IN_MILLISECONDS =1000*60*5; 											/** Alarm manager interval in milli */
	
	
	/*Bulk params*/
	private static final int NIGHT_TIME_HOUR_VALUE_START = 21;
	/**
	 * calculateBulkSize tests hour >= 21 or hour <= 8, so night covers hours 21 to 23 and 0 to 8
	 * inclusive; 8:59 still counts as night.
	 */
	private static final int NIGHT_TIME_HOUR_VALUE_END = 8;
	
	private static final int DAY_TIME_AMOUNT = 10;
	private static final int NIGHT_TIME_AMOUNT_EXTRA = 50;
	
	/**
	 * Together with the screen-on and daytime amounts, this forms the base of 10 + 10 + 10 = 30
	 * events per bulk.
	 */
	private static final int THREE_G_CONNECTON_TYPE_AMOUNT = 10;
	private static final int WIFI_CONNECTON_TYPE_AMOUNT_EXTRA = 20;

	private static final int SCREEN_STATE_ON_AMOUNT = 10;
	private static final int SCREEN_STATE_OFF_AMOUNT_EXTRA = 20;
	
	
	/*Device params*/
	private static final String OS_TYPE = "Android"; 
	
	/** default time for new session - 30 sec */	
	private static final long DEFAULT_DELTA_TIME_BETWEEN_ACTIVITES_FOR_NEW_SESSION = 30*1000;
	
	/**
	 * local shared preferences key
	 * values
	 */	
	public static final String EVENTS_SHARED_PREFERENCES_KEY = "events_shared_preferences";
	public static final String EVENTS_LAST_SESSION_ID_KEY = "last_session_id"; 					/** Last session ID key */
	private static final String EVENTS_LAST_ACTIVITY_ID_KEY = "last_activity_id"; 						/** Last session Event ID */
	private static final String EVENT_SERVER_ADDRESS_KEY = "event_server_address";						/** Event's server address */
	private static final String DELTA_FOR_NEW_SESSION_KEY = "delta_for_new_session_key";				/** Delta without any activity needed for new session */	
	public static final String LOG_LEVEL_KEY = "log_level";												/** Log level key */
	
	/** Singleton instance */
	private static EventManager mEventManager;
	
	private String mServerAdress;
	private String mDeveloperID;
	
	/**
	 * Threshold compared in internalLogEvent. It stays 0 (critical only) until init sets it.
	 */
	private int mLogLevel;
	/**
	 * Comes from the init params (0 when the key is absent), or is -1 when init runs without
	 * params. It is stamped on every event.
	 */
	private long mSessionID;
	/**
	 * Reset to 0 by each init and incremented by each activityStart, so the first activity after
	 * init gets ID 1.
	 */
	private long mActivityID;	
	private String mActivityName;
	
	private Date mLastEventTimeStamp; //time stamp of last event in ms
	/**
	 * Written by activityEnd and read by activityStart to measure the gap since the last activity
	 * ended. It is null until the first activity ends.
	 */
	private Date mLastActivityEndTime; //time stamp of last activity in ms
	
	/**
	 * Events that have started but are not yet logged. Each waits here until activityEnd or a
	 * matching resource ID closes it; it is then logged with its Duration and removed.
	 */
	private ArrayList<Event> mOpenedEventsList;
	
	/**
	 * Created on demand by getEventDB or init, then reused for the life of the instance.
	 */
	private EventLogDatabaseManager  mDatabaseManager;
	
	

	/**
	 * EventManager - private constructor 
	 */
	private EventManager()
	{
		mOpenedEventsList = new ArrayList<Event>();
	}
	
	/**
	 * Set at the end of init even when init failed inside its try block, so the guards in other
	 * methods do not retry a failed init.
	 */
	private boolean initialized = false;
	
	/**
	 * Returns the instance of the event log EventManager.
	 * Generates the instance if not created
	 * @return EventManager - event log EventManager instance.
	 */
	public static EventManager getInstance()
	{
		// Creates the instance on the first call; every later call returns the same object, whose
		// fields carry the session and activity state between calls.
		if ( mEventManager == null )
		{
			mEventManager = new EventManager();
		}
		
		return mEventManager;
	}


	/**
	 * internalLogEvent can reach this before init has run, so the database manager is created here
	 * on demand.
	 */
	private EventLogDatabaseManager getEventDB(Context context) {
		if(mDatabaseManager == null){
		mDatabaseManager = new EventLogDatabaseManager(context);
		} 
		return mDatabaseManager;
	}
	
	/**
	 * Loads configuration from the given JSON, or from shared preferences when it is null. With
	 * JSON, the log level and developer ID are also saved, so a later init without params can
	 * recover them.
	 */
	public void init(Context context, JSONObject jsonParams) {
		SharedPreferences eventsPref = context.getSharedPreferences(EVENTS_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		try {
			if (jsonParams != null) {
				// Missing keys fall back to critical level 0, an empty developer ID and session ID
				// 0.
				mLogLevel = jsonParams.optInt(LOG_LEVEL_KEY, LOG_CRITICAL_LEVEL);
				mServerAdress = jsonParams.optString("serveraddress", EVENT_SERVER_ADDRESS_KEY);
				mDeveloperID = jsonParams.optString("DeveloperID", "");
				mSessionID = jsonParams.optInt("SessionID", 0);						
				
				SharedPreferences.Editor editor = eventsPref.edit();
				editor.putInt(LOG_LEVEL_KEY, mLogLevel);
				editor.putString("DeveloperID", mDeveloperID);
				// commit writes synchronously, so the values are in preferences before init
				// returns.
				editor.commit();
				
			} else {
				mLogLevel = eventsPref.getInt(LOG_LEVEL_KEY, LOG_CRITICAL_LEVEL);
				mServerAdress = eventsPref.getString("serveraddress", EVENT_SERVER_ADDRESS_KEY);
				mDeveloperID = eventsPref.getString("DeveloperID", "");
				mSessionID = -1; //no session ID when initialized without params
			}

			// Each init restarts activity numbering.
			mActivityID = 0;
			if(mDatabaseManager == null){
				mDatabaseManager = new EventLogDatabaseManager(context);
			}
		    SDKLogger.printInfoLog("init Event manager");

		} catch (Exception e) {
			 SDKLogger.printErrorLog("Error on EventManager init "+e.getMessage());
		}

		
		initialized = true;
	}
	
	
	
	
	/**
	 * Set sync alarm for sending the logged events
	 * @param context
	 */
	public void setSyncAlarm(Context context){
		if(!initialized){
			init(context,null);	
		}
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		// The receiver class and action, together with the request code, must match those in
		// cancelSyncAlarm so that both calls refer to the same PendingIntent.
		Intent intent = new Intent(context,  SyncReciever.class);
		intent.setAction(SYNC_ALARM_INTENT);
		
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so setting the alarm again replaces
        // the pending one instead of adding a second.
        PendingIntent  pendingIntent =  PendingIntent.getBroadcast(context, SYNC_ALARM_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        	
        Random rn = new Random();
        
        Calendar c = Calendar.getInstance();
        // Example: a random draw of 120000 gives 120000 + 300000 = 420000 ms, so the alarm fires 7
        // minutes from now.
        long now = c.getTimeInMillis();
        
        //We add to the interval rand time Max 5 min in addition to 5 min regular interval
        long next = now + rn.nextInt(SYNC_ALARM_INTERVAL_IN_MILLISECONDS) + SYNC_ALARM_INTERVAL_IN_MILLISECONDS;
        
        // set an alarm manager - this assumes only one, if no alarm existed before, one will get created if its existed we schedule from now
        alarmManager.set(AlarmManager.RTC_WAKEUP, next, pendingIntent);
	}
	
	public void cancelSyncAlarm(Context context){
		if(!initialized){
			init(context,null);	
		}
		Intent intent = new Intent(context,  SyncReciever.class);
		intent.setAction(SYNC_ALARM_INTENT);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when no matching one
        // exists.
        PendingIntent  pendingIntent =  PendingIntent.getBroadcast(context, SYNC_ALARM_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
        AlarmManager alarmManager =  (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // no pending intent means no alarm is scheduled
        if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
		}
	}


	/**
	 * Starts the sync service right away, with the same intent that the alarm's broadcast receiver
	 * uses.
	 */
	public void startSync(Context context) {
		Intent serviceIntent = getSyncServiceIntent(context);
		context.startService(serviceIntent);

	}
	
	public Intent getSyncServiceIntent(Context context){
		if(!initialized){
			init(context,null);
		}
		Intent serviceIntent = new Intent(context, SyncEventService.class);
		serviceIntent.putExtra("SYNC_TYPE_KEY", 1);
		return serviceIntent;
	}
	
	
	
	
	
	/**
	 * True exactly when the events table holds at least one event, so callers can skip building a
	 * bulk for an empty table.
	 */
	public boolean getIsCanSendLog(Context context){
		if(!initialized){
			init(context,null);	
		}
		boolean canSendLog = false;
		EventLogDatabaseManager mDB = getEventDB(context);
		boolean isDbEmpty = mDB.getEventsTable().isDBempty();
		if (!isDbEmpty) {
			canSendLog = true;
		}
		return canSendLog;
	}
	

	/*Getting the next bulk and removing it from the DB are done in two separate methods */
	public EventBulk getNextBulk(Context context) {
		if(!initialized){
			init(context,null);	
		}
		// Reads up to calculateBulkSize events without deleting them. After sending, the caller
		// must pass this same bulk to removeBulkFromDB, or the events stay in the table.
		EventBulk nextBulk = new EventBulk();
		nextBulk.setDeviceParamsJSONObject(getBulkDeviceParamsJsonObject(context));
		nextBulk.setEventArrayList(getEventDB(context).getEventsTable().getEvents(calculateBulkSize(context)));
		return nextBulk;
	}
	
	public void removeBulkFromDB(Context context,EventBulk bulk){
		if(!initialized){
			init(context,null);	
		}
		// Only the events in the bulk's own list are passed for removal.
		getEventDB(context).getEventsTable().removeLogEventsFromDB(bulk.getEventArrayList());
	}
	 
	// Bulk size grows at night and while the screen is off
	private int calculateBulkSize(Context context){
		if(!initialized){
			init(context,null);	
		}
		// Base is 10 + 10 + 10 = 30.
		int bulkSize = THREE_G_CONNECTON_TYPE_AMOUNT + SCREEN_STATE_ON_AMOUNT + DAY_TIME_AMOUNT; //base amount
		
		Calendar calendar = Calendar.getInstance();
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		boolean isNight = hourOfDay >= NIGHT_TIME_HOUR_VALUE_START ||  hourOfDay <= NIGHT_TIME_HOUR_VALUE_END;
		if(isNight){
			bulkSize = bulkSize + NIGHT_TIME_AMOUNT_EXTRA;
		}
		
		// Example: at 22:00 with the screen off, the size is 30 + 50 + 20 = 100; at noon with the
		// screen on, it stays 30.
		boolean isScreenOff = ScreenUtils.getIsScreenOff(context);
		if(isScreenOff){
			bulkSize = bulkSize + SCREEN_STATE_OFF_AMOUNT_EXTRA;
		}
		
		return bulkSize;
	}


	
	
	/**
	 * Activity start event - new session or new activity in the same session
	 * @param context
	 * @param logLevel
	 * @param activityName
	 * @return long - the new activity ID, -1 on error
	 */
	public long activityStart(Context context, int logLevel, String activityName)
	{	
		try {
			if(!initialized){
				init(context,null);	
			}
			long deltaFromLastActivityPause = DEFAULT_DELTA_TIME_BETWEEN_ACTIVITES_FOR_NEW_SESSION + 1000;
			
			mLastEventTimeStamp = new Date();
			
			// Before any activity has ended, the end time is the epoch, so the gap below is the
			// whole time since the epoch.
			if ( mLastActivityEndTime == null ){
				mLastActivityEndTime = new Date(0);
			}
			
			mLastEventTimeStamp = new Date();
			
			// Gap in ms between now and the last activityEnd, e.g. 45000 when the previous
			// activity ended 45 s ago.
			deltaFromLastActivityPause = mLastEventTimeStamp.getTime() - mLastActivityEndTime.getTime(); 	
			
			Long.valueOf(deltaFromLastActivityPause);
		
			// Activity creation event
			mActivityID++;
			//open the activity end event, logged with its duration when the activity ends
			Event event = new Event(); 
			// The end event is opened now, so its creation time marks the start of the activity;
			// activityEnd subtracts that time to get Duration. Its base parameters are filled
			// before mActivityName is updated below.
			fillBaseEventParameters(event, "Activity", "Activity End", activityName);
			// It is logged at critical level when closed, whatever logLevel the caller passed, so
			// it is kept for any configured level of 0 or more.
			event.setLogLevel(LOG_CRITICAL_LEVEL);
			event.setCloseLevel(LOG_CLOSE_ACTIVITY_LEVEL);
			this.mOpenedEventsList.add(event);
		
			mActivityName = activityName;
			// Logged after mActivityName is set, so the start event carries the new name and the
			// incremented ID.
			internalLogEvent(context, logLevel, null, "Activity", "Activity Start", activityName);
			SDKLogger.printInfoLog("activity start event generated");
			
		} catch (Exception e) {
			 SDKLogger.printErrorLog("Error on EventManager activityStart "+e.getMessage());
			 // On error the caller gets -1, though mActivityID may already have been incremented.
			 return -1;
		}
		
		return mActivityID;
	}


	/**
	 * Activity end event
	 * @param context
	 * @param logLevel
	 * @param serialIndex
	 * @return int operationResult - 0 if succeeded
	 */
	public int activityEnd(Context context, int logLevel, long serialIndex)
	{	
		// Closes every opened event with close level 0 to 2 and logs each at its own stored level,
		// with Duration in ms as a string. An event created at 10000 and closed at 70000 gets
		// "60000".
		try {
			Date currentDate = new Date();
			// The iterator's remove is used because removing from the list inside a for-each loop
			// would throw ConcurrentModificationException.
			for(Iterator<Event> i = mOpenedEventsList.iterator(); i.hasNext();) {
			   Event openedEvent = i.next();
			   if ( openedEvent.getCloseLevel() <= LOG_CLOSE_ACTIVITY_LEVEL ){
					   long durationValue = currentDate.getTime() - openedEvent.getEventCreationTime();
					   openedEvent.addParameterToJsonObject("Duration", String.valueOf(durationValue));
					   internalLogEvent(context, openedEvent.getLogLevel(), openedEvent, null,null,null);
					   i.remove();
				   }
			}
			SDKLogger.printInfoLog("activity end event called");
		} catch (Exception e) {
			 SDKLogger.printErrorLog("Error on EventManager activity end "+e.getMessage());
		}
		
		// Set even when closing failed, so the next activityStart measures its gap from this
		// moment.
		mLastActivityEndTime = new Date();
		return 0;
	}
	

	
	/**
	 * Logged at normal level, so it is dropped unless the configured level is at least 1. The
	 * result is internalLogEvent's, which is 0.
	 */
	public int logClickEvent( Context context, String action, String label, String itemID, int index )
	{	
		int operationResult = -1;
		
		Event event = new Event();
		
		event.addParameterToJsonObject("ItemID", itemID);
		event.addParameterToJsonObject("ItemIndex", index);
		
		operationResult = internalLogEvent(context, LOG_NORMAL_LEVEL, event, "Content Click", action, label);
		
		return operationResult;
	}

	/**
	 * General log event 
	 * @param context
	 * @param logLevel
	 * @param category
	 * @param action
	 * @param label
	 * @return int operationResult
	 */
	public int logEvent( Context context, int logLevel, String category, String action, String label )
	{	
		// in case we have simple log
		internalLogEvent(context, logLevel, null, category, action, label );
		
		return 0;
	}
	
	
	/**
	 * Log event with state event 
	 * @param context
	 * @param logLevel
	 * @param resourceID
	 * @param eventCloseLevel
	 * @param category
	 * @param action
	 * @param label
	 * @param itemID
	 * @return int operationResult
	 */
	public int logEventWithDuration( Context context, int logLevel, int resourceID, int eventCloseLevel, String category, String action, String label, String itemID )
	{	
		// First closes and logs any opened event with the same resource ID, adding the elapsed
		// Duration as a number and the new itemID. A new event is then opened for that resource,
		// so two calls with resource 7 log the first with its duration and leave the second open.
		try {
			
			
			Date currentDate = new Date();
			for(Iterator<Event> i = mOpenedEventsList.iterator(); i.hasNext();) {
			   Event openedEvent = i.next();
			   if ( openedEvent.getResourceID() == resourceID ){
					   long durationValue = currentDate.getTime() - openedEvent.getEventCreationTime();
					   openedEvent.addParameterToJsonObject("Duration", durationValue);
					   openedEvent.addParameterToJsonObject("ItemID", itemID);
					   internalLogEvent(context, openedEvent.getLogLevel(), openedEvent, null,null,null);
					   i.remove();
				   }
			}
			SDKLogger.printInfoLog("activity end event called");
		} catch (Exception e) {
			 SDKLogger.printErrorLog("Error on EventManager logEventWithDuration "+e.getMessage());
		}
		
		// The new event is opened outside the try, so it is added even when closing the old ones
		// failed.
		Event event = new Event();
		fillBaseEventParameters(event, category, action, label);
		event.setLogLevel(logLevel);
		event.setCloseLevel(eventCloseLevel);
		// This ID is the key by which logEventWithDurationEnd, or the next call here, finds the
		// event.
		event.setResourceID(resourceID);
		this.mOpenedEventsList.add(event);
		
		
		return 0;
	}
	
	/**
	 * Close the opened events of the resource and log them with their duration
	 * @param context
	 * @param resourceID
	 * @return int operationResult
	 */
	public int logEventWithDurationEnd( Context context, int resourceID )
	{	
		// Closes every opened event of the resource with Duration as a string and opens nothing.
		// An unknown resource ID logs nothing and still returns 0.
		try {
			
			Date currentDate = new Date();
			for(Iterator<Event> i = mOpenedEventsList.iterator(); i.hasNext();) {
			   Event openedEvent = i.next();
			   if ( openedEvent.getResourceID() == resourceID ){
					   long durationValue = currentDate.getTime() - openedEvent.getEventCreationTime();
					   openedEvent.addParameterToJsonObject("Duration", String.valueOf(durationValue));
					   internalLogEvent(context, openedEvent.getLogLevel(), openedEvent, null,null,null);
					   i.remove();
				   }
			}
			SDKLogger.printInfoLog("activity end event called");
		} catch (Exception e) {
			 SDKLogger.printErrorLog("Error on EventManager logEventWithDuration "+e.getMessage());
		}
		
		return 0;
	}
	

	
	/**
	 * sponsored content Impression event
	 * @param context
	 * @param eventName
	 * @param label
	 * @param advertiserID
	 * @param itemID
	 * @param index
	 * @return
	 */
	public int logSponsoredContentImpressionEvent( Context context, String eventName, String label, String advertiserID, String itemID, int index )
	{	
		// Logged at critical level, so it passes the level filter for any configured level of 0 or
		// more. -1 is returned only if building or storing the event throws.
		int operationResult = -1;
		try {
			Event event = new Event();
			
			/* add standard sponsored event parameters */
			event.addParameterToJsonObject("ItemID", itemID);
			event.addParameterToJsonObject("AdvertiserID", advertiserID);
			event.addParameterToJsonObject("ItemIndex", index);
			
			operationResult = internalLogEvent(context, LOG_CRITICAL_LEVEL, event, "Sponsored Content", eventName, label);
			
		} catch (Exception e) {
			 SDKLogger.printErrorLog("Error on EventManager logImpressionEvent "+e.getMessage());
			 return -1;
		}
		
		return operationResult;
	}
	
	
	/**
	 * sponsored content Click event
	 * @param context
	 * @param label
	 * @param advertiserID
	 * @param itemID
	 * @param index
	 * @return
	 */
	public int logSponsoredContentClickEvent( Context context, String label, String advertiserID, String itemID, int index )
	{	
		// Same parameters and level as the impression event, with the action fixed to "Click".
		int operationResult = -1;
		try {
			Event event = new Event();
			
			/* add standard sponsored event parameters */
			event.addParameterToJsonObject("ItemID", itemID);
			event.addParameterToJsonObject("AdvertiserID", advertiserID);
			event.addParameterToJsonObject("ItemIndex", index);
			
			operationResult = internalLogEvent(context, LOG_CRITICAL_LEVEL, event, "Sponsored Content", "Click", label);
			
		} catch (Exception e) {
			 SDKLogger.printErrorLog("Error on EventManager logImpressionEvent "+e.getMessage());
			 return -1;
		}
		
		return operationResult;
	}
	
	public int logSponsoredContentInstallEvent( Context context, String label, String advertiserID, String itemID, int index )
	{	
		// Same parameters and level as the impression event, with the action fixed to "Install
		// Completed".
		int operationResult = -1;
		try {
			Event event = new Event();
			
			/* add standard sponsored event parameters */
			event.addParameterToJsonObject("ItemID", itemID);
			event.addParameterToJsonObject("AdvertiserID", advertiserID);
			event.addParameterToJsonObject("ItemIndex", index);
			
			operationResult = internalLogEvent(context, LOG_CRITICAL_LEVEL, event, "Sponsored Content", "Install Completed", label);
			
		} catch (Exception e) {
			 SDKLogger.printErrorLog("Error on EventManager logImpressionEvent "+e.getMessage());
			 return -1;
		}
		
		return operationResult;
	}
	
	public int LogEventWithIntField(Context context, int logLevel, String category, String action, String label, int intField){
		Event event = new Event();
		// The integer is attached under "intField" before the shared logging path adds the base
		// parameters.
		event.addParameterToJsonObject("intField", intField);
		return internalLogEvent(context, logLevel, event, category, action, label);
	}

	
	public int LogEvent(Context context, int logLevel, Event event, String category, String action, String label){
		// The caller's Event is used as is, and the category, action and label are added to it.
		return internalLogEvent(context, logLevel, event, category, action, label);
	}
	
	
	
	
	/**
	 * Log event internal 
	 * @param context
	 * @param logLevel
	 * @param event
	 * @param category
	 * @param action
	 * @param label
	 * @return
	 */
		private int internalLogEvent( Context context, int logLevel, Event event, String category, String action, String label )
		{	
		
			// Example: with mLogLevel 0, a normal event fails 1 <= 0 and is dropped, while a
			// critical one passes and is stored. Both cases return 0.
			if ( logLevel <= mLogLevel )
			{
				Event tempEvent = event;
				// A null event becomes a fresh one, so simple logs need no Event from the caller.
				if ( event == null )
				{
					tempEvent = new Event();
				}
				
				fillBaseEventParameters( tempEvent, category, action, label );
				
				SDKLogger.printInfoLog("Event sent to DB: "+tempEvent.getJSONObject().toString());
				
				EventLogDatabaseManager mDB = getEventDB(context);
				// Stored at once; sending happens later through getNextBulk.
				mDB.getEventsTable().inserLogEventToDB(tempEvent);
			}
			
			return 0;
		}
		
	
	/**
	 * fill base event parameters
	 * @param event
	 * @param category
	 * @param action
	 * @param label
	 * @return
	 */
	private int fillBaseEventParameters( Event event, String category, String action, String label )
	{
		// Null category, action or label are skipped, so closing calls that pass nulls add nothing
		// under these keys.
		if ( category != null )
		{
			event.addParameterToJsonObject("Category", category);
		}
		
		if ( action != null )
		{
			event.addParameterToJsonObject("Action", action);
		}
		
		if ( label != null )
		{
			event.addParameterToJsonObject("Label", label);
		}
		
		// adding context parameters
		event.addParameterToJsonObject("ActivityName", mActivityName);		
		// Activity name, activity ID and session ID are added on every call with their current
		// values, including when an opened event is closed.
		event.addParameterToJsonObject("ActivityID", mActivityID);	
		event.addParameterToJsonObject("SessionID", mSessionID);

		
		return 0;
	}
	
	
	
	/**
	 *  Static device params
	 * @param context
	 * @return
	 */
	private JSONObject getStaticDeviceParamsJsonObject( Context context)
	{
		// An exception leaves only the fields added before it, possibly an empty object.
		JSONObject result = new JSONObject();
		try {
			String secureDeviceID = Settings.Secure.getString(context.getContentResolver(),
	                Settings.Secure.ANDROID_ID);
			
			// The device ID is reduced to a CRC32 checksum, an unsigned 32-bit value written as a
			// decimal string between 0 and 4294967295.
			CRC32 crc = new CRC32();
			crc.update(secureDeviceID.getBytes());
			String deviceHash = String.valueOf(crc.getValue());
					
			result.put("DeviceHash", String.valueOf(deviceHash));
			result.put("DeviceType", String.valueOf(Build.DEVICE));
			result.put("DeviceBrand", String.valueOf(Build.MANUFACTURER));
			result.put("DeviceModel", String.valueOf(Build.MODEL));
			// Masking keeps only the size-class bits of screenLayout: 1 to 4 for small to xlarge,
			// or 0 when undefined.
			result.put("ScreenType", String.valueOf(context.getResources().getConfiguration().screenLayout
			        & Configuration.SCREENLAYOUT_SIZE_MASK));
			result.put("ScreenSize", String.valueOf(ScreenUtils.getDeviceScreenSizeInInches(context)));
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		  
			DisplayMetrics metrics = new DisplayMetrics();
		    wm.getDefaultDisplay().getMetrics(metrics);
			// densityDpi is dots per inch, e.g. 480 on an xxhdpi screen.
			result.put("DpiFactor", String.valueOf(metrics.densityDpi ));
			result.put("ScreenW", String.valueOf(DeviceUtils.getScreenSize(context, true )));
			result.put("ScreenH", String.valueOf(DeviceUtils.getScreenSize(context, false )));
			result.put("OsType", String.valueOf(OS_TYPE));
			result.put("OsVersion", String.valueOf(Build.VERSION.SDK_INT));
			result.put("DeviceLang", String.valueOf(Locale.getDefault().getLanguage()));
			result.put("TimeZone", EventParameters.getCurrentTimezoneOffset());
			result.put("Country", String.valueOf(Locale.getDefault().getCountry()));
			result.put("EventType", "Device Info"); 
			
		} catch (Exception e) {
			 SDKLogger.printErrorLog(TAG, "Error when trying to create device params: "+e.getMessage());
		}
		
		 return result;
	}
	
	
	
	/**
	 * Get Bulk device params
	 * @param context
	 * @return
	 */
	private JSONObject getBulkDeviceParamsJsonObject( Context context)
	{
		// Builds the header attached to each EventBulk. It holds the device hash, referral,
		// package and app version, and developer ID, plus the same device fields as the static
		// set.
		JSONObject result = new JSONObject();
		try {
			String secureDeviceID = Settings.Secure.getString(context.getContentResolver(),
	                Settings.Secure.ANDROID_ID);
			
			CRC32 crc = new CRC32();
			crc.update(secureDeviceID.getBytes());
			String deviceHash = String.valueOf(crc.getValue());
					
			result.put("DeviceHash", String.valueOf(deviceHash));
			String deviceReferral = DeviceUtils.getDeviceReferral(context);
			result.put("UserRefferal", deviceReferral);
			
		    String PackageID = context.getPackageName();
		    result.put("PackageID", PackageID);

		    // getPackageInfo throws when the package is not found; the catch then returns the
		    // fields added so far.
		    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			result.put("AppVersion", String.valueOf(pInfo.versionName));

			result.put("AppID", String.valueOf(pInfo.packageName));
			
			
			// When mDeveloperID is still unset, it is loaded from preferences saved by an earlier
			// init with params, defaulting to empty.
			if (mDeveloperID == null){
				SharedPreferences eventsPref = context.getSharedPreferences(EVENTS_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
			mDeveloperID = eventsPref.getString("DeveloperID", "");
		}
		    result.put("DeveloperID", mDeveloperID); //getting the developerID from previously saved activity or sdk init
		    
		    result.put("EventType", "Normal"); 
		    result.put("EventVersion", 0);
		
			result.put("DeviceType", String.valueOf(Build.DEVICE));
			result.put("DeviceBrand", String.valueOf(Build.MANUFACTURER));
			result.put("DeviceModel", String.valueOf(Build.MODEL));
			result.put("ScreenType", String.valueOf(context.getResources().getConfiguration().screenLayout
			        & Configuration.SCREENLAYOUT_SIZE_MASK));
			result.put("ScreenSize", String.valueOf(ScreenUtils.getDeviceScreenSizeInInches(context)));
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		  
			DisplayMetrics metrics = new DisplayMetrics();
		    wm.getDefaultDisplay().getMetrics(metrics);
			result.put("DpiFactor", String.valueOf(metrics.densityDpi ));
			result.put("ScreenW", String.valueOf(DeviceUtils.getScreenSize(context, true )));
			result.put("ScreenH", String.valueOf(DeviceUtils.getScreenSize(context, false )));
			result.put("OsType", String.valueOf(OS_TYPE));
			result.put("OsVersion", String.valueOf(Build.VERSION.SDK_INT));
			result.put("DeviceLang", String.valueOf(Locale.getDefault().getLanguage()));
			result.put("TimeZone", EventParameters.getCurrentTimezoneOffset());
			result.put("Country", String.valueOf(Locale.getDefault().getCountry()));
			result.put("EventType", "Device Info"); 
			
		} catch (Exception e) {
			 SDKLogger.printErrorLog("Error when trying to create device params: "+e.getMessage());
		}
		
		 return result;
	}
	
	
	
	
}
