/*
 * Records analytics events in a local database and hands them out in batches for syncing. A lazily
 * created single instance takes its log level, developer ID and session ID from an init
 * configuration or from SharedPreferences. Every public logging method goes through
 * internalLogEvent. That method drops events whose level is above the configured one and stamps
 * each kept event with the shared activity, session and widget fields. It then either inserts the
 * event into the events table or holds it in a temporary list until logAllTempStoredEvents flushes
 * it. Timed events wait in an open list and are stored, with a Duration, only when activityEnd or
 * a matching resource ID closes them; getNextBulk pairs device parameters with a size-limited
 * batch of stored events, and startEventsSync starts an EventSyncAsyncTask from the main thread.
 */
package com.dorlebex.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class EventManager {

    private static final String TAG = EventManager.class.getSimpleName();

    // Event Log Levels
    public static int LOG_CRITICAL_LEVEL = 0;
    /**
     * Levels are compared numerically in internalLogEvent: an event is kept when its level is at
     * most mLogLevel, so under the default mLogLevel of 0 only level 0 events are kept.
     */
    public static int LOG_NORMAL_LEVEL = 1;

    // Event should be closed when any other event opens event
    public static int LOG_CLOSE_ANY_EVENT_LEVEL = 0;

    // Event should be closed when the same resource attempts to send new event
    public static int LOG_CLOSE_RESOURCE_LEVEL = 1;

    // Event should be closed when activity ends
    public static int LOG_CLOSE_ACTIVITY_LEVEL = 2;

    // Event should be closed when session ends
    public static int LOG_CLOSE_SESSION_LEVEL = 3;

    // Bulk Size (Number of events) customization params:
    private static final int NIGHT_TIME_HOUR_VALUE_START = 21;
    /**
     * Night runs from hour 21 through hour 8 inclusive and wraps past midnight, because
     * calculateBulkSize joins the two tests with OR rather than AND.
     */
    private static final int NIGHT_TIME_HOUR_VALUE_END = 8;
    /**
     * The day, 3G and screen-on amounts are always added, which gives a base bulk of 30; each
     * _EXTRA amount used by calculateBulkSize is added on top only when its condition holds.
     */
    private static final int DAY_TIME_AMOUNT = 10;
    private static final int NIGHT_TIME_AMOUNT_EXTRA = 50;
    private static final int THREE_G_CONNECTON_TYPE_AMOUNT = 10;
    private static final int WIFI_CONNECTON_TYPE_AMOUNT_EXTRA = 20;
    private static final int SCREEN_STATE_ON_AMOUNT = 10;
    private static final int SCREEN_STATE_OFF_AMOUNT_EXTRA = 20;

    // OS type is set to ANDROID for all events: "Android"
    private static final String OS_TYPE = "Android";

    // Default Delta for new Session.
    private static final long DEFAULT_DELTA_TIME_BETWEEN_ACTIVITES_FOR_NEW_SESSION = 30000;

    // Shared Pref Keys
    public static final String EVENTS_SHARED_PREFERENCES_KEY = "events_shared_preferences";
    public static final String EVENTS_LAST_SESSION_ID_KEY = "last_session_id";
    private static final String EVENTS_LAST_ACTIVITY_ID_KEY = "last_activity_id";
    private static final String EVENT_SERVER_ADDRESS_KEY = "event_server_address";
    private static final String DELTA_FOR_NEW_SESSION_KEY = "delta_for_new_session_key";
    /**
     * Serves both as the key read from the init JSON and as the SharedPreferences key, so a level
     * passed once is restored by later inits that get no params.
     */
    public static final String LOG_LEVEL_KEY = "log_level";

    // SDK Style version
    public static int SDK_STYLE_VERSION_NUM = 0;

    /**
     * The one shared instance, created by getInstance; all the state below lives on it except the
     * static handler.
     */
    private static EventManager mEventManager = null;

    // The current active run level
    private int mLogLevel;

    // The current active session id
    private long mSessionID;

    // The current active activity id
    private long mActivityID;

    // The current active activity
    private String mActivityName;

    // The Last Event Time, used in order to check the delta between opening Event based on the last EVENT
    private Date mLastEventTimeStamp;

    // The Last Activity End Time
    private Date mLastActivityEndTime;

    /**
     * Set by init to the developer's value, the cached value or an empty string;
     * getBulkDeviceParamsJsonObject reloads it from preferences if it is still null.
     */
    private String mDeveloperID;

    // The Events that are opened and not yet closed
    private ArrayList<Event> mOpenedEventsList;

    // The local Database
    private EventLogDatabaseManager mDatabaseManager;

    /**
     * Static, so one main-looper handler is shared; getMyHandler creates it on first use.
     */
    private static Utils.StaticHandler mSyncEventHandler;
    /**
     * The most recent sync task; the startEventsSync runnables read and replace it only on the
     * main thread, so checking it and starting a new task cannot interleave.
     */
    private EventSyncAsyncTask mEventSyncAsyncTask;
    /**
     * Events logged with isStoreForSend set wait here instead of going to the database, until
     * logAllTempStoredEvents inserts them or clearAllTempStoredEvents discards them.
     */
    private ArrayList<Event> mTempStoredEventsList = new ArrayList<Event>();

    private EventManager() {
        mOpenedEventsList = new ArrayList<Event>();

    }

    /**
     * The first call creates the instance and runs init with null params, so settings come from
     * SharedPreferences and the session ID is -1; later calls ignore the context and return the
     * same instance, and a later init with params replaces those values.
     */
    public static EventManager getInstance(Context context) {
        if (mEventManager == null) {
            mEventManager = new EventManager();
            mEventManager.init(context, null);
        }
        return mEventManager;
    }

    /**
     * Creates the database manager with the given context on first use; init normally creates it
     * already, so this path matters when init threw before reaching that step.
     */
    private EventLogDatabaseManager getEventDB(Context context) {
        if (mDatabaseManager == null) {
            mDatabaseManager = new EventLogDatabaseManager(context);
        }
        return mDatabaseManager;
    }

    /**
     * handleMessage is empty on purpose; the handler exists only to post runnables onto the main
     * thread.
     */
    private Handler getMyHandler() {

        if (mSyncEventHandler == null)
            mSyncEventHandler = new Utils.StaticHandler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {

                }
            };

        return mSyncEventHandler;
    }


    public void init(Context context, JSONObject params) {
        SharedPreferences eventsPref = context.getSharedPreferences(EVENTS_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);

        // Any exception is only logged, and fields assigned before it keep their new values; every
        // successful pass also resets the activity counter to 0, so the next activityStart returns
        // 1.
        try {

            // With params, the developer's values win, and log level and developer ID are cached
            // for later param-less inits; the session ID is not cached, so a param-less init
            // always sets it to -1.
            if (params != null) {

                // Here we initialize the configuration that comes from the developer

                // The Log Level
                mLogLevel = params.optInt(LOG_LEVEL_KEY, LOG_CRITICAL_LEVEL);

                // The Developers Default Server Address
                params.optString("serveraddress", EVENT_SERVER_ADDRESS_KEY);

                // The Developer ID
                mDeveloperID = params.optString("DeveloperID", "");

                // The Session ID
                mSessionID = params.optInt("SessionID", 0);

                // Save Settings to SharedPreferences
                SharedPreferences.Editor editor = eventsPref.edit();
                editor.putInt(LOG_LEVEL_KEY, mLogLevel);
                editor.putString("DeveloperID", mDeveloperID);
                editor.apply();

            } else {

                // If there is no configuration from the developer... we try to get
                // Cached values from preferences, If we have values, we use them.

                // The Log Level
                mLogLevel = eventsPref.getInt(LOG_LEVEL_KEY, LOG_CRITICAL_LEVEL);

                // The Developers Default Server Address
                eventsPref.getString("serveraddress", EVENT_SERVER_ADDRESS_KEY);

                // Developers ID
                mDeveloperID = eventsPref.getString("DeveloperID", "");

                // The Session ID
                mSessionID = -1;
            }

            // Activity ID
            mActivityID = 0;

            // Init the Database connection
            if (mDatabaseManager == null) {
                mDatabaseManager = new EventLogDatabaseManager(context);
            }

            SDKLogger.printInfoLog("init Event manager");

        } catch (Exception ex) {
            SDKLogger.printErrorLog("Error on EventManager init " + ex.getMessage());
        }
    }

    /**
     * True when the events table holds at least one row; events still waiting in the temporary
     * list are not counted.
     */
    public boolean getIsNeedEventsSync(Context context) {
        boolean result = false;
        if (!getEventDB(context).getEventsTable().isDBempty())
            result = true;

        return result;
    }

    /**
     * Device parameters are rebuilt on every call, and the number of events requested comes from
     * calculateBulkSize, which is between 30 and 100.
     */
    public EventBulk getNextBulk(Context context) {
        EventBulk eventBulk = new EventBulk();
        eventBulk.setDeviceParamsJSONObject(getBulkDeviceParamsJsonObject(context));
        eventBulk.setEventArrayList(getEventDB(context).getEventsTable().getEvents(calculateBulkSize(context)));

        return eventBulk;
    }

    /**
     * Deletes exactly the events held in the given bulk, so a bulk taken by getNextBulk can be
     * removed from the table once it has been handled.
     */
    public void removeBulkFromDB(Context context, EventBulk eventBulk) {
        getEventDB(context).getEventsTable().removeLogEventsFromDB(eventBulk.getEventArrayList());
    }

    /**
     * calculate the bulk size (Number of events we want to send)
     * based on time of day and screen state.
     *
     * @return - bulk size
     */
    private int calculateBulkSize(Context context) {
        // Starts from 0 and adds fixed amounts, so the result is always one of 30, 50, 80 or 100.
        int result = 0;
        /*
         * The bulk size is according to the time of day, it would be small in the day time
		 * and large in the night hours. It is also larger while the screen is off.
		 */

        result += DAY_TIME_AMOUNT;
        result += THREE_G_CONNECTON_TYPE_AMOUNT;
        result += SCREEN_STATE_ON_AMOUNT;

        Calendar calendar = Calendar.getInstance();
        int dayTime = calendar.get(Calendar.HOUR_OF_DAY);

        // Example: at 22:00 or 07:00 the hour test passes and at 09:00 it fails; at 23:00 with the
        // screen off the size is 30 + 50 + 20 = 100, and at noon with the screen on it is 30.
        if (dayTime >= NIGHT_TIME_HOUR_VALUE_START || dayTime <= NIGHT_TIME_HOUR_VALUE_END) {
            result += NIGHT_TIME_AMOUNT_EXTRA;
        }

        if (ScreenUtils.getIsScreenOff(context))
            result += SCREEN_STATE_OFF_AMOUNT_EXTRA;

        return result;
    }

    /**
     * Opens an activity-scoped timed event and logs an Activity Start event. Returns the new
     * activity ID, or -1 when anything throws.
     */
    public long activityStart(Context context, String widgetType, String styleId, int loglevel, String activityName, boolean isStoreForSend) {

        try {
            mLastEventTimeStamp = new Date();

            // If it's first time opening activity...
            if (mLastActivityEndTime == null)
                mLastActivityEndTime = new Date(0);

            // Calculate the delta since the last activity end
            Date currEvent = mLastEventTimeStamp;
            mLastEventTimeStamp = new Date();
            Long difference = mLastEventTimeStamp.getTime() - mLastActivityEndTime.getTime();

            // The counter is raised before either event is filled, so both the pending end event
            // and the start event carry the new activity ID.
            mActivityID++;

            Event openEvent = new Event();
            // The pending event is built now with action Activity End but is only stored when
            // activityEnd closes it; at this point mActivityName still holds the previous
            // activity's name, and the activity fields are added again when the event is closed.
            fillBaseEventParameters(openEvent, "Activity", "Activity End", activityName, widgetType, styleId);

            // The end event gets level 0 whatever loglevel the caller passes, so it passes the
            // default filter. Its close level makes activityEnd close it.
            openEvent.setLogLevel(LOG_CRITICAL_LEVEL);
            openEvent.setCloseLevel(LOG_CLOSE_ACTIVITY_LEVEL);

            mOpenedEventsList.add(openEvent);

            mActivityName = activityName;

            // The start event uses the caller's loglevel and runs after mActivityName is updated,
            // so it carries the new name but may be filtered out while the end event is still
            // stored later.
            internalLogEvent(context, widgetType, styleId, loglevel, null, "Activity", "Activity Start", activityName, isStoreForSend);
            SDKLogger.printInfoLog("activity start event generated");
        } catch (Exception ex) {
            SDKLogger.printErrorLog("Error on EventManager activityStart " + ex.getMessage());
            return -1;
        }
        return mActivityID;
    }

    /**
     * Closes every open event whose close level is 0, 1 or 2 and logs each with its elapsed time;
     * events at session level 3 stay open.
     */
    public int activityEnd(Context context, String widgetType, String styleId, int loglevel, long activityID, boolean isStoreForSend) {

        try {

            for (Iterator<Event> iter = mOpenedEventsList.iterator(); iter.hasNext(); ) {
                Event opendEvent = iter.next();

                if (opendEvent.getCloseLevel() <= LOG_CLOSE_ACTIVITY_LEVEL) {

                    // Example: an event whose creation time is 1000 and that is closed when
                    // currentTimeMillis reads 4500 gets a Duration of 3500.
                    long duration = System.currentTimeMillis() - opendEvent.getEventCreationTime();

                    opendEvent.addParameterToJsonObject("Duration", duration);
                    // Because category, action and label are passed as null,
                    // fillBaseEventParameters skips them and the event keeps the values it was
                    // opened with; the event's own log level decides whether it is kept.
                    internalLogEvent(context, widgetType, styleId, opendEvent.getLogLevel(), opendEvent, null, null, null, isStoreForSend);

                    // Removing through the iterator is what allows deleting entries while looping
                    // over the same list.
                    iter.remove();
                }
            }

            SDKLogger.printInfoLog("activity end event called");

        } catch (Exception ex) {
            SDKLogger.printErrorLog("Error on EventManager activity end " + ex.getMessage());
        }

        // The end time is recorded even when closing the events threw.
        mLastActivityEndTime = new Date();

        return 0;
    }

    /**
     * Click events use the normal level, so under the default mLogLevel of 0 they are dropped; the
     * return value is always 0.
     */
    public int logClickEvent(Context context, String widgetType, String styleId, String action, String label, String itemID, int position, boolean isStoreForSend) {

        Event opendEvent = new Event();

        opendEvent.addParameterToJsonObject("ItemID", itemID);
        opendEvent.addParameterToJsonObject("ItemIndex", position);

        internalLogEvent(context, widgetType, styleId, LOG_NORMAL_LEVEL, opendEvent, "Content Click", action, label, isStoreForSend);
        return 0;
    }

    public int logEvent(Context context, String widgetType, String styleId, int logLevel, String category, String action, String label, boolean isStoreForSend) {

        internalLogEvent(context, widgetType, styleId, logLevel, null, category, action, label, isStoreForSend);

        return 0;
    }

    /**
     * First closes every open event that has the same resource ID, adding Duration and this call's
     * itemID to it. It then opens a fresh event for that resource, which is stored only when
     * something closes it later. Repeated calls with one resource ID therefore log one timed event
     * per call, each measured up to the next call.
     */
    public int logEventWithDuration(Context context, String widgetType, String styleId, int logLevel, int resourceID, int closeLevel, String category, String action, String label, String itemID, boolean isStoreForSend) {

        try {
            for (Iterator<Event> iter = mOpenedEventsList.iterator(); iter.hasNext(); ) {
                Event opendEvent = iter.next();

                if (opendEvent.getResourceID() == resourceID) {
                    long duration = System.currentTimeMillis() - opendEvent.getEventCreationTime();

                    opendEvent.addParameterToJsonObject("Duration", duration);
                    opendEvent.addParameterToJsonObject("ItemID", itemID);

                    internalLogEvent(context, widgetType, styleId, opendEvent.getLogLevel(), opendEvent, null, null, null, isStoreForSend);

                    iter.remove();
                }
            }
            SDKLogger.printInfoLog("activity end event called");

        } catch (Exception ex) {
            SDKLogger.printErrorLog("Error on EventManager logEventWithDuration " + ex.getMessage());
        }


        // The new event gets its category, action, label and the current activity and session
        // fields now; the level filter is applied only when it is closed.
        Event opendEvent = new Event();
        fillBaseEventParameters(opendEvent, category, action, label, widgetType, styleId);

        opendEvent.setLogLevel(logLevel);
        opendEvent.setCloseLevel(closeLevel);
        opendEvent.setResourceID(resourceID);

        mOpenedEventsList.add(opendEvent);

        return 0;
    }

    /**
     * Closes open events with this resource ID without opening a new one; if none match, nothing
     * is logged.
     */
    public int logEventWithDurationEnd(Context context, String widgetType, String styleId, int resourceID, boolean isStoreForSend) {

        try {
            for (Iterator<Event> iter = mOpenedEventsList.iterator(); iter.hasNext(); ) {
                Event opendEvent = iter.next();

                if (opendEvent.getResourceID() == resourceID) {
                    long duration = System.currentTimeMillis() - opendEvent.getEventCreationTime();

                    opendEvent.addParameterToJsonObject("Duration", duration);

                    internalLogEvent(context, widgetType, styleId, opendEvent.getLogLevel(), opendEvent, null, null, null, isStoreForSend);

                    iter.remove();
                }
            }
            SDKLogger.printInfoLog("activity end event called");

        } catch (Exception ex) {
            SDKLogger.printErrorLog("Error on EventManager logEventWithDuration " + ex.getMessage());
        }

        return 0;
    }

    /**
     * Sponsored events use the critical level, so they pass the default filter; an exception while
     * building or logging the event returns -1.
     */
    public int logSponsoredContentImpressionEvent(Context context, String widgetType, String styleId, String action, String label, String advertiserID, String itemID, int positionIndex, boolean isStoreForSend) {

        try {
            Event opendEvent = new Event();

            opendEvent.addParameterToJsonObject("ItemID", itemID);
            opendEvent.addParameterToJsonObject("AdvertiserID", advertiserID);
            opendEvent.addParameterToJsonObject("ItemIndex", positionIndex);

            internalLogEvent(context, widgetType, styleId, LOG_CRITICAL_LEVEL, opendEvent, "Sponsored Content", action, label, isStoreForSend);
            return 0;
        } catch (Exception ex) {
            SDKLogger.printErrorLog("Error on EventManager logImpressionEvent " + ex.getMessage());
            return -1;
        }
    }

    /**
     * Same as the impression event, but the action is always Click.
     */
    public int logSponsoredContentClickEvent(Context context, String widgetType, String styleId, String label, String advertiserID, String itemID, int positionIndex, boolean isStoreForSend) {

        try {
            Event opendEvent = new Event();

            opendEvent.addParameterToJsonObject("ItemID", itemID);
            opendEvent.addParameterToJsonObject("AdvertiserID", advertiserID);
            opendEvent.addParameterToJsonObject("ItemIndex", positionIndex);

            internalLogEvent(context, widgetType, styleId, LOG_CRITICAL_LEVEL, opendEvent, "Sponsored Content", "Click", label, isStoreForSend);
            return 0;
        } catch (Exception ex) {
            SDKLogger.printErrorLog("Error on EventManager logImpressionEvent " + ex.getMessage());
            return -1;
        }
    }

    /**
     * Same as the impression event, but the action is always Install Completed.
     */
    public int logSponsoredContentInstallEvent(Context context, String widgetType, String styleId, String label, String advertiserID, String itemID, int positionIndex, boolean isStoreForSend) {

        try {
            Event opendEvent = new Event();

            opendEvent.addParameterToJsonObject("ItemID", itemID);
            opendEvent.addParameterToJsonObject("AdvertiserID", advertiserID);
            opendEvent.addParameterToJsonObject("ItemIndex", positionIndex);

            internalLogEvent(context, widgetType, styleId, LOG_CRITICAL_LEVEL, opendEvent, "Sponsored Content", "Install Completed", label, isStoreForSend);
            return 0;
        } catch (Exception ex) {
            SDKLogger.printErrorLog("Error on EventManager logImpressionEvent " + ex.getMessage());
            return -1;
        }
    }

    /**
     * Adds intField as an extra parameter next to the usual fields and returns internalLogEvent's
     * result, which is 0.
     */
    public int LogEventWithIntField(Context context, String widgetType, String styleId, int logLevel, String category, String action, String label, int intField, boolean isStoreForSend) {

        Event opendEvent = new Event();

        opendEvent.addParameterToJsonObject("intField", intField);
        return internalLogEvent(context, widgetType, styleId, logLevel, opendEvent, category, action, label, isStoreForSend);
    }

    /**
     * Lets a caller supply an Event it has already filled; null is accepted and replaced with a
     * new event.
     */
    public int logEvent(Context context, String widgetType, String styleId, int logLevel, Event event, String category, String action, String label, boolean isStoreForSend) {
        return internalLogEvent(context, widgetType, styleId, logLevel, event, category, action, label, isStoreForSend);
    }

    /**
     * Example: with mLogLevel 0, a level 1 event fails the test 1 <= 0 and is discarded without
     * any message, while a level 0 event passes; with log_level 1 both are kept. It returns 0
     * whether or not the event was kept.
     */
    private int internalLogEvent(Context context, String widgetType, String styleId, int logLevel, Event opendEvent, String category, String action, String label, boolean isStoreForSend) {

        // There are 2 types of events: Regular (Normal) events and Critical events.
        // Regular events can be prevented from being saved on the local DB by not setting the Log Level to NORMAL.
        if (logLevel <= mLogLevel) {

            if (opendEvent == null)
                opendEvent = new Event();

            // Here we insert all the params we need to the event
            fillBaseEventParameters(opendEvent, category, action, label, widgetType, styleId);

            // The JSON is logged before the branch, so events held in the temporary list also
            // appear in the log.
            SDKLogger.printInfoLog("Event sent to DB: " + opendEvent.getJSONObject().toString());

            if (isStoreForSend) {
                mTempStoredEventsList.add(opendEvent);
            }
            else {
                getEventDB(context).getEventsTable().insertLogEventToDB(opendEvent);
            }
        }
        return 0;
    }

    /**
     * Category, action, label, widget type and style ID are added only when they are non-null;
     * activity name, activity ID and session ID are always added with the values current at the
     * time of the call.
     */
    private int fillBaseEventParameters(Event event, String category, String action, String label, String widgetType, String styleId) {
        if (category != null)
            event.addParameterToJsonObject("Category", category);

        if (action != null)
            event.addParameterToJsonObject("Action", action);

        if (label != null)
            event.addParameterToJsonObject("Label", label);

        // Activity Name from last activity start
        event.addParameterToJsonObject("ActivityName", mActivityName);

        // Last Activity ID
        event.addParameterToJsonObject("ActivityID", mActivityID);

        // Last Session ID
        event.addParameterToJsonObject("SessionID", mSessionID);

        if (widgetType != null)
            event.addParameterToJsonObject("WidgetType", widgetType);

        if (styleId != null)
            event.addParameterToJsonObject("StyleId", styleId);

        return 0;
    }

    /**
     * Create the "device_params" JSONObject for a specific {@link EventBulk}
     *
     * @param context
     * @return - "device_params" - JSONObject
     */
    private JSONObject getBulkDeviceParamsJsonObject(Context context) {

        // Returns an empty object when context is null; if any step throws, the fields already put
        // are kept and the rest are left out.
        JSONObject result = new JSONObject();

        if (context != null) {

            try {

                if (mDeveloperID == null) {

                    SharedPreferences eventsPref = context.getSharedPreferences(EVENTS_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
                    mDeveloperID = eventsPref.getString("DeveloperID", "");
                }

                // The hash is built from the package name together with the developer ID, so a
                // change of developer ID changes it.
                result.put("DeviceHash", Utils.generateUniqeDeviceID(context.getPackageName(), mDeveloperID));
                result.put("UserRefferal", DeviceUtils.getDeviceReferral(context));
                result.put("PackageID", context.getPackageName());

                // App Version:
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // A null versionName becomes the text null through String.valueOf.
                result.put("AppVersion", String.valueOf(pInfo.versionName));
                result.put("AppID", String.valueOf(pInfo.packageName));

                // Developer ID
                result.put("DeveloperID", mDeveloperID);

                // EVENT TYPE
                result.put("EventType", "Normal");

                // Event Version
                result.put("EventVersion", 0);

                // Build Details//
                /////////////////
                result.put("DeviceType", String.valueOf(Build.DEVICE));
                result.put("DeviceBrand", String.valueOf(Build.MANUFACTURER));
                result.put("DeviceModel", String.valueOf(Build.MODEL));

                // Device Details//
                //////////////////
                // Screen Size
                result.put("ScreenType", String.valueOf(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
                result.put("ScreenSize", String.valueOf(ScreenUtils.getDeviceScreenSizeInInches(context)));

                // Screen dpi
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // densityDpi is the display density in dots per inch, for example 160 on a
                // medium-density screen, read through the default display.
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                result.put("DpiFactor", String.valueOf(metrics.densityDpi));

                // Screen Dimensions
                result.put("ScreenW", String.valueOf(DeviceUtils.getScreenSize(context, true)));
                result.put("ScreenH", String.valueOf(DeviceUtils.getScreenSize(context, false)));

                //OS Details//
                ////////////
                // OS Type:
                result.put("OsType", String.valueOf(OS_TYPE));
                // OsVersion is the numeric API level, such as 21, written as a string.
                result.put("OsVersion", String.valueOf(Build.VERSION.SDK_INT));

                // User Details//
                ////////////////
                result.put("DeviceLang", String.valueOf(Locale.getDefault().getLanguage()));
                result.put("TimeZone", EventParameters.getCurrentTimezoneOffset());

                // Add by default country details
                result.put("Country", String.valueOf(Locale.getDefault().getCountry()));

                // EventType was put as Normal earlier; JSONObject.put replaces that value, so the
                // object carries Device Info.
                result.put("EventType", "Device Info");
                result.put("SdkVersion", "0.4.1");

            } catch (Exception ex) {

                SDKLogger.printErrorLog("Error when trying to create device params: " + ex.getMessage());

            }
        }

        return result;
    }

    /**
     * Posts the start check to the main looper, so it runs on the main thread after any work
     * already queued there.
     */
    public void startEventsSync(final Context context) {

        // We make sure that this code runs on UI Thread
        getMyHandler().post(new Runnable() {

            @Override
            public void run() {
                // A new task is started only when none exists or the last one was cancelled or
                // finished, so a call while a task is pending or running does nothing.
                if (mEventSyncAsyncTask == null || mEventSyncAsyncTask.isCancelled() || mEventSyncAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                    mEventSyncAsyncTask = new EventSyncAsyncTask(context);

                    // From Honeycomb on, plain execute runs tasks one at a time on a shared serial
                    // executor, so the thread pool executor is used to let this task run alongside
                    // others.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
                        mEventSyncAsyncTask.execute();
                    else
                        mEventSyncAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

    }

    /**
     * Same check and start as the method above, run on the main thread after posDelayMillis; the
     * check is made when the runnable runs, not when this method is called.
     */
    public void startEventsSync(final Context context, int posDelayMillis) {

        getMyHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mEventSyncAsyncTask == null || mEventSyncAsyncTask.isCancelled() || mEventSyncAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                    mEventSyncAsyncTask = new EventSyncAsyncTask(context);

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
                        mEventSyncAsyncTask.execute();
                    else
                        mEventSyncAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }, posDelayMillis);
    }

    /*
     * Logs to db all events that are stored in mTempStoredEventsList and clear mTempStoredEventsList
     * at the end.
     * */
    public boolean logAllTempStoredEvents(Context context)
    {
        // Returns true only if at least one event from the temporary list was inserted.
        boolean eventsSentToDB = false;

        //Move to DB temporary stored events and clear temporary stored events list.
        if(mTempStoredEventsList != null && !mTempStoredEventsList.isEmpty())
        {
            for (int i = 0; i < mTempStoredEventsList.size(); i++)
            {
                getEventDB(context).getEventsTable().insertLogEventToDB(mTempStoredEventsList.get(i));
                eventsSentToDB = true;
            }

            // The list is cleared only after every insert, so a later flush does not insert the
            // same events again.
            clearAllTempStoredEvents();
        }

        return eventsSentToDB;
    }

    /**
     * Discards all events in the temporary list without storing them.
     */
    public void clearAllTempStoredEvents()
    {
        if(mTempStoredEventsList != null) {
            mTempStoredEventsList.clear();
        }
    }
}
