/*
 * Records analytics events into a local SQLite log and hands them out in bulks for upload, all
 * through static methods and lazily created static state. logEvent writes each event on a
 * background thread unless logging is disabled. logTimedEventView and
 * endTimedEventAndGetLastScreenLabel keep a stack of open screen views, each paired with a Google
 * Analytics builder, and log a view when the next one starts. getIsCanSendLog, getNextBulk and
 * removeBulkFromDB read and clear stored events in bulks sized by time of day, connection type and
 * screen state. setSyncAlarm schedules a one-shot broadcast to SyncReciever, while startSync and
 * stopSync control SyncEventService.
 */
package com.dorlebex.sdk.api.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dorlebex.events.Event;
import com.dorlebex.events.EventBulk;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlebex.sdk.api.general.utils.DisplayUtils;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkHelper;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.zip.CRC32;

import org.json.JSONObject;

public class DorlebexEventManager {

    private static final String TAG = DorlebexEventManager.class.getSimpleName();

    // Intent
    public static final String SYNC_ALARM_INTENT = "dorlebex.sync.alarm.event.action";
    public static final String STOP_SERVICE_EXTRA = "STOP_SERVICE_EXTRA";
    /**
     * Shared by setSyncAlarm and cancelSyncAlarm, which also use the same receiver and action, so
     * both address the same PendingIntent.
     */
    public static final int SYNC_ALARM_INTENT_REQUEST_CODE = 1982;
    private static final int SYNC_ALARM_INTERVAL_IN_MILLISECONDS = 60 * 5 * 1000; // 5 minutes

    // Bulk size calc
    private static final int NIGHT_TIME_HOUR_VALUE_START = 21;
    /**
     * With the start value, this bounds the night window used by calculateBulkSize: hours 21 to 23
     * and 0 to 8 inclusive.
     */
    private static final int NIGHT_TIME_HOUR_VALUE_END = 8;
    /**
     * The base bulk is DAY_TIME_AMOUNT + THREE_G_CONNECTON_TYPE_AMOUNT + SCREEN_STATE_ON_AMOUNT =
     * 30; each EXTRA value is added on top when its condition holds.
     */
    private static final int DAY_TIME_AMOUNT = 10;
    private static final int NIGHT_TIME_AMOUNT_EXTRA = 50;
    private static final int THREE_G_CONNECTON_TYPE_AMOUNT = 10;
    private static final int WIFI_CONNECTON_TYPE_AMOUNT_EXTRA = 20;
    private static final int SCREEN_STATE_ON_AMOUNT = 10;
    private static final int SCREEN_STATE_OFF_AMOUNT_EXTRA = 20;

    private static final String OS_TYPE = "Android";

    private static EventLogDatabaseManager sDatabaseManager;
    private static Utils.StaticHandler sStaticHandler;
    /**
     * Stack of open timed views whose last entry is the current screen. It stays index-aligned
     * with sTimedEventBuilderArrayList because each logTimedEventView adds one entry to both
     * lists, and each end removes one from both.
     */
    private static ArrayList<TimedEventParams> sTimedEventsArrayList;
    private static ArrayList<HitBuilders.EventBuilder> sTimedEventBuilderArrayList;

    /**
     * When true, logEvent drops events instead of storing them. Timed views still end and still
     * send their Google Analytics hit.
     */
    private static boolean isDisableEventLogging = false;

    public static void setDisableLoggingEvents(boolean isDisable) {

        isDisableEventLogging = isDisable;
    }

    private DorlebexEventManager() {

    }

    /**
     * Creates the shared lists, database helper and handler only when they are null, so repeated
     * calls are cheap. The first context passed is the one handed to the database helper.
     */
    public static void initDorlebexEventManager(Context context) {

        if (sTimedEventsArrayList == null) {

            sTimedEventsArrayList = new ArrayList<>();
        }

        if (sTimedEventBuilderArrayList == null) {

            sTimedEventBuilderArrayList = new ArrayList<>();
        }

        if (sDatabaseManager == null) {

            sDatabaseManager = new EventLogDatabaseManager(context);
        }

        if (sStaticHandler == null) {

            sStaticHandler = new Utils.StaticHandler();
        }
    }

    public static void setSyncAlarm(Context context) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, SyncReciever.class);
        i.setAction(SYNC_ALARM_INTENT);
        PendingIntent pi = PendingIntent.getBroadcast(context, SYNC_ALARM_INTENT_REQUEST_CODE, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Random r = new Random();
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Fires between 5 and 10 minutes from now: nextInt gives 0 to 299999 ms, added to the
        // 300000 ms base. The same request code and action with FLAG_UPDATE_CURRENT yield the same
        // PendingIntent, so a new call replaces any pending alarm instead of adding another.
        long timerTime = currentTime + r.nextInt(SYNC_ALARM_INTERVAL_IN_MILLISECONDS) + SYNC_ALARM_INTERVAL_IN_MILLISECONDS;
        am.set(AlarmManager.RTC_WAKEUP, timerTime, pi);
    }

    public static void cancelSyncAlarm(Context context) {

        Intent i = new Intent(context, SyncReciever.class);
        i.setAction(SYNC_ALARM_INTENT);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists; in that case there is
        // no alarm to cancel.
        PendingIntent recurringDownloads = PendingIntent.getBroadcast(context, SYNC_ALARM_INTENT_REQUEST_CODE, i,
                PendingIntent.FLAG_NO_CREATE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (recurringDownloads != null) {
            alarms.cancel(recurringDownloads);
        }
    }

    /**
     * First ends and logs the current timed view and stamps its Action on the new event as
     * CallingScreen, so each view records the screen it came from. Then it pushes the new view and
     * its builder, which may be null.
     */
    public static void logTimedEventView(Context context, Event dorlebexEvent, HitBuilders.EventBuilder eventBuilder) {

        initDorlebexEventManager(context);

        String lastScreen = endTimedEventAndGetLastScreenLabel(context);
        if (lastScreen != null) {
            dorlebexEvent.addParameterToJsonObject("CallingScreen", lastScreen);
        }

        TimedEventParams timedEventParams = new TimedEventParams();
        timedEventParams.setDorlebexEvent(dorlebexEvent);
        timedEventParams.setEventStartTimeInMilliseconds(System.currentTimeMillis());

        sTimedEventsArrayList.add(timedEventParams);
        sTimedEventBuilderArrayList.add(eventBuilder);
    }

    public static String endTimedEventAndGetLastScreenLabel(Context context) {

        String ret = null;
        String duration = null;

        if ((sTimedEventsArrayList != null) && (!sTimedEventsArrayList.isEmpty())) {

            // Only the newest timed view is ended; earlier entries stay on the stack until later
            // calls pop them.
            TimedEventParams timedEventParams = sTimedEventsArrayList.get(sTimedEventsArrayList.size() - 1);

            // The duration string is read before calculateAndAddEventDuration runs, and that
            // earlier value is the one sent to Google Analytics below.
            duration = timedEventParams.getDuration();

            timedEventParams.calculateAndAddEventDuration();
            // Goes through logEvent, so the ended event is stored asynchronously, or dropped when
            // event logging is disabled.
            logEvent(context, timedEventParams.getDorlebexEvent());
            sTimedEventsArrayList.remove(sTimedEventsArrayList.size() - 1);

            try {

                Event dorlebexEvent = timedEventParams.getDorlebexEvent();
                // ret stays null when the event has no Action, because getString throws and the
                // error is only logged.
                ret = dorlebexEvent.getJSONObject().getString("Action");

            } catch (Exception ex) {

                SDKLogger.printErrorLog(TAG, "Error when trying to get last screen value: " + ex.getMessage());
            }
        }

        // Google Analytics - update duration for last view
        if ((sTimedEventBuilderArrayList != null) && (!sTimedEventBuilderArrayList.isEmpty())) {

            HitBuilders.EventBuilder eventBuilder = sTimedEventBuilderArrayList.get(sTimedEventBuilderArrayList.size() - 1);

            if (eventBuilder != null) {
                // Custom dimension 10 carries the duration, which is null when the timed-event
                // list was empty.
                eventBuilder.setCustomDimension(10, duration);

                Tracker googleAnalyticsTracker = GoogleAnalyticsTracker.getGoogleAnalyticsTracker(context).getTracker();

                if (googleAnalyticsTracker != null) {
                    googleAnalyticsTracker.send(eventBuilder.build());
                }
            }

            // The entry is popped even when the builder is null, which keeps the two lists
            // aligned.
            sTimedEventBuilderArrayList.remove(sTimedEventBuilderArrayList.size() - 1);
        }

        return ret;
    }

    public static void logEvent(final Context context, final Event dorlebexEvent) {

        initDorlebexEventManager(context);

        if (!isDisableEventLogging) {

            // Each event is posted to the handler and then inserted on its own new thread, so the
            // caller never waits on SQLite. The threads run independently, so insert order across
            // rapid calls is not guaranteed.
            sStaticHandler.post(new Runnable() {

                @Override
                public void run() {

                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {

                            SDKLogger.printInfoLog(TAG, "*** DorlebexEventManager ***");
                            SDKLogger.printInfoLog(TAG, ">>Insert New Log:");
                            dorlebexEvent.printData();

                            sDatabaseManager.getDorlebexEventsTable().inserLogEventToDB(dorlebexEvent);
                        }
                    });

                    thread.start();
                }
            });
        }
    }

    /**
     * Collects device, app, screen, network and locale fields for the bulk header. Any exception
     * stops the filling and the partly filled object is returned; for example, if getPackageInfo
     * throws, only DeviceHash, UserRefferal and PackageID are present.
     */
    private static JSONObject getDeviceParamsJsonObject(Context context) {

        PackageInfo pInfo = null;
        JSONObject finalDeviceParamsJsonObject = new JSONObject();
        String deviceHash;
        String deviceID;

        try {
            deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            CRC32 crc = new CRC32();
            crc.update(deviceID.getBytes());
            // DeviceHash is the CRC32 of the ANDROID_ID bytes, written as an unsigned decimal
            // string from 0 to 4294967295; the raw id itself is not put into the object.
            deviceHash = String.valueOf(crc.getValue());

            finalDeviceParamsJsonObject.put("DeviceHash", deviceHash);
            finalDeviceParamsJsonObject.put("UserRefferal", SdkHelper.getReferralId(context));
            finalDeviceParamsJsonObject.put("PackageID", context.getPackageName());
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            finalDeviceParamsJsonObject.put("AppVersion", String.valueOf(pInfo.versionName));
            finalDeviceParamsJsonObject.put("DeviceType", String.valueOf(Build.DEVICE));
            finalDeviceParamsJsonObject.put("DeviceBrand", String.valueOf(Build.MANUFACTURER));
            finalDeviceParamsJsonObject.put("DeviceModel", String.valueOf(Build.MODEL));
            // The mask leaves only the size class: 1 small, 2 normal, 3 large, 4 xlarge, or 0
            // undefined.
            finalDeviceParamsJsonObject.put("ScreenType", String.valueOf((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)));
            finalDeviceParamsJsonObject.put("ScreenSize", String.valueOf(DisplayUtils.getScreenDiagonal(context)));

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            finalDeviceParamsJsonObject.put("DpiFactor", String.valueOf(metrics.densityDpi));
            finalDeviceParamsJsonObject.put("ScreenW", String.valueOf(Utils.getScreenSize(context, true)));
            finalDeviceParamsJsonObject.put("ScreenH", String.valueOf(Utils.getScreenSize(context, false)));
            finalDeviceParamsJsonObject.put("OsType", String.valueOf(OS_TYPE));
            finalDeviceParamsJsonObject.put("OsVersion", String.valueOf(Build.VERSION.SDK_INT));
            finalDeviceParamsJsonObject.put("ConnectionType", LogParameters.convertConnectionTypeToString(BaseConnectionClient.getConnectionType(context)));
            finalDeviceParamsJsonObject.put("DeviceLang", String.valueOf(Locale.getDefault().getLanguage()));
            finalDeviceParamsJsonObject.put("TimeZone", LogParameters.getCurrentTimezoneOffset());
            finalDeviceParamsJsonObject.put("Country", String.valueOf(Locale.getDefault().getCountry()));

        } catch (Exception ex) {

            SDKLogger.printErrorLog(TAG, "Error when trying to create device params: " + ex.getMessage());
        }

        return finalDeviceParamsJsonObject;
    }

    /**
     * True only when a network is available and the events table is not empty.
     */
    public static boolean getIsCanSendLog(Context context) {

        initDorlebexEventManager(context);

        boolean ret = false;

        if (BaseConnectionClient.isNetworkAvailable(context) && (!sDatabaseManager.getDorlebexEventsTable().isDBempty())) {
            ret = true;
        }

        return ret;
    }

    public static void startSync(Context context) {

        Intent i = new Intent(context, SyncEventService.class);
        context.startService(i);
    }

    public static Intent getSyncSericeIntent(Context context) {

        return new Intent(context, SyncEventService.class);
    }

    public static void stopSync(Context context) {

        Intent i = new Intent(context, SyncEventService.class);
        i.putExtra(STOP_SERVICE_EXTRA, true);
        context.stopService(i);
    }

    /**
     * The header is built fresh on each call. The event count comes from calculateBulkSize at that
     * moment, so two calls can request different sizes.
     */
    public static EventBulk getNextBulk(Context context) {

        initDorlebexEventManager(context);

        EventBulk eventsBulk = new EventBulk();
        eventsBulk.setDeviceParamsJSONObject(getDeviceParamsJsonObject(context));
        eventsBulk.setEventArrayList(sDatabaseManager.getDorlebexEventsTable().getEvents(calculateBulkSize(context)));

        return eventsBulk;
    }

    /**
     * Takes the event list from the given bulk, such as one returned by getNextBulk, and hands it
     * to the table for removal.
     */
    public static void removeBulkFromDB(Context context, EventBulk eventsBulk) {

        initDorlebexEventManager(context);
        sDatabaseManager.getDorlebexEventsTable().removeLogEventsFromDB(eventsBulk.getEventArrayList());
    }

    /**
     * The result ranges from 30 to 120. For example, at 23:00 on Wi-Fi with the screen on, 30 + 50
     * + 20 = 100; at 14:00 on mobile data with the screen off, 30 + 20 = 50.
     */
    private static int calculateBulkSize(Context context) {

        int ret = DAY_TIME_AMOUNT + THREE_G_CONNECTON_TYPE_AMOUNT + SCREEN_STATE_ON_AMOUNT;

        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);

        // hour <= 8 makes 08:00 to 08:59 count as night as well.
        if (hour >= NIGHT_TIME_HOUR_VALUE_START || hour <= NIGHT_TIME_HOUR_VALUE_END) {
            ret += NIGHT_TIME_AMOUNT_EXTRA;
        }

        if (BaseConnectionClient.getConnectionType(context) == ConnectivityManager.TYPE_WIFI) {
            ret += WIFI_CONNECTON_TYPE_AMOUNT_EXTRA;
        }

        if (ScreenUtils.getIsScreenOff(context)) {
            ret += SCREEN_STATE_OFF_AMOUNT_EXTRA;
        }

        return ret;
    }

    /**
     * Discards all open timed views without logging them or sending their Google Analytics hits.
     * Both lists become null and are recreated by initDorlebexEventManager on next use. Only the
     * first list is checked, because the two are always created and nulled together.
     */
    public static void resetEvents() {

        if (sTimedEventsArrayList != null) {
            sTimedEventsArrayList.clear();
            sTimedEventsArrayList = null;
            sTimedEventBuilderArrayList.clear();
            sTimedEventBuilderArrayList = null;
        }
    }
}
