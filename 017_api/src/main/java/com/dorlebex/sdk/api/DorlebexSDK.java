/*
 * Starts an SDK session on Android and reports whether the server accepted it. initialize stores
 * the publisher id and token, checks them, warns about demo ids and a missing manifest receiver,
 * then increments a persisted session counter, starts event logging, clears session storage and
 * hands off to validateSDK. validateSDK first applies locally saved properties, then asks the
 * server for fresh ones; on success it updates domains and styles, reloads the HTML loader, saves
 * the properties and sets the shared isInitialized flag. Results reach callers as EventMessage
 * posts on the default EventBus, which setSDKListener subscribes to through one wrapper object.
 * All state is held in static fields shared by every call in the process.
 */
package com.dorlebex.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.dorlebex.events.EventManager;
import com.dorlebex.events.SDKGeneralEventSignObj;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.ConstantDef;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkCookieManager;
import com.dorlebex.sdk.api.general.utils.SdkDeviceUtils;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.receivers.SdkReceiver;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.server_connect.StreamToStringConverter;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.video_unit.VideoUnitActivity;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Every member is static, so a second initialize call overwrites the stored id and token for all
 * later callers.
 */
public final class DorlebexSDK {
    public static final String TAG = DorlebexSDK.class.getSimpleName();
    /**
     * Becomes true only in the successful server callback inside validateSDK, and no shown code
     * sets it back to false.
     */
    private static boolean isInitialized = false;
    /**
     * Assigned in initialize before validateParameters runs, so a value that then fails validation
     * is still stored and returned by getPublisherID.
     */
    private static String mPublisherId = null;
    /**
     * Assigned together with mPublisherId and before validation, so getAuthToken can return a
     * token that was rejected.
     */
    private static String mSecurityKey = null;
    /**
     * Passed to SdkAPIManager.init by initialize and getApiManager, so setLoggingEnabled must be
     * called before initialize for that init to see it.
     */
    private static boolean isDeveloperLoggingON = false;
    /**
     * The EventBus subscriber that forwards posted events to the listener; it stays null until the
     * first setSDKListener call.
     */
    private static SDKGeneralEventSignObj sGeneralSDKEventObj = null;

    // Reads the extension type bundled with the build, falling back to Android on failure
    static {
        // Runs once when the class loads. If the resource is absent, SDK_EXTENSION_TYPE keeps
        // whatever value ConstantDef gave it. Any read or parse error, for example contents of
        // "abc" or a trailing newline, falls back to the Android type, while contents of "4" give
        // 4.
        try {
            ClassLoader contextClassLoader = DorlebexSDK.class.getClassLoader();
            InputStream is = contextClassLoader.getResourceAsStream("build_properties.txt");
            if (is != null) {
                InputStream inputStream = is;
                BufferedInputStream is2 = new BufferedInputStream(inputStream);
                String stringTypeData = StreamToStringConverter.readStream(is2, null, false);
                ConstantDef.SDK_EXTENSION_TYPE = Integer.parseInt(stringTypeData);
            }
        } catch (Exception e) {
            ConstantDef.SDK_EXTENSION_TYPE = ConstantDef.EXTENSION_TYPE_ANDROID;
        }
    }

    /**
     * Checks run in order: context, then token, then publisher id. A token of up to 48 characters
     * passes, even an empty one, but 49 characters fail. The id must parse as a long, so "12345"
     * and "-3" pass while "12a" and "" throw. initialize calls this outside its try block, so
     * these RuntimeExceptions reach the caller.
     */
    private static void validateParameters(Context context, String publisher_id, String token) {
        SDKLogger.printDebugLog(TAG, "validateParameters");
        if (context == null) {
            throw new RuntimeException("Context can't be null!");
        }
        if (token == null || token.length() > 48) {
            throw new RuntimeException("Invalid Security Token! Please recheck you security token..");
        }
        if (publisher_id == null) {
            throw new RuntimeException("Invalid publisher id! Please check you publisher id..");
        }
        try {
            Long.parseLong(publisher_id);
        } catch (NumberFormatException e) {
            throw new RuntimeException("Invalid publisher id! Please check you publisher id..");
        }
    }

    /**
     * Uses exact string matching, so "05" is not treated as a demo id. Null was already rejected
     * by validateParameters.
     */
    private static void notifyUserUsingDemoPublisherID(final Context context, String publisher_id) {
        SDKLogger.printDebugLog(TAG, "notifyUserUsingDemoPublisherID");
        if (publisher_id.equals("5") || publisher_id.equals("7") || publisher_id.equals("8")) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Notice ! You are using Demo PUBLISHER ID ! " + context.getPackageName(), 1).show();
                    }
                });
            } else {
                SDKLogger.printErrorLog("Notice ! You are using Demo PUBLISHER ID ! , Package Name :" + context.getPackageName());
            }
        }
    }

    /**
     * The steps before the try block can throw to the caller. These are validation, the demo
     * notice and the manifest check. Failures after that point are only logged, so the caller gets
     * no exception and learns the outcome through EventBus messages. Every timing log subtracts
     * the same time1, so each one reports the total time since validation started, not the time
     * for its own step.
     */
    public static void initialize(Activity parent, String publisher_id, String token) {
        SharedPreferencesUtils.saveSharedPreferencesData(parent, "PUBLISHER_ID", publisher_id);
        mPublisherId = publisher_id;
        mSecurityKey = token;
        SDKLogger.printDebugLog(TAG, "initialize : " + isInitialized);
        long time1 = System.currentTimeMillis();
        validateParameters(parent, publisher_id, token);
        long time2 = System.currentTimeMillis();
        SDKLogger.printDebugLog(TAG, "CT validateParameters time = " + ((time2 - time1) / 1000.0d) + " seconds");
        notifyUserUsingDemoPublisherID(parent, publisher_id);
        long time1_1 = System.currentTimeMillis();
        SDKLogger.printDebugLog(TAG, "CT notifyUserUsingDemoPublisherID time = " + ((time1_1 - time1) / 1000.0d) + " seconds");
        checkManifestDeclarations(parent);
        long time1_2 = System.currentTimeMillis();
        SDKLogger.printDebugLog(TAG, "CT checkManifestDeclarations time = " + ((time1_2 - time1) / 1000.0d) + " seconds");
        long time1_3 = System.currentTimeMillis();
        SDKLogger.printDebugLog(TAG, "CT VideoManager.getInstance time = " + ((time1_3 - time1) / 1000.0d) + " seconds");
        try {
            SdkDeviceUtils.getGoogleAdvertisingID(parent);
            long time1_4 = System.currentTimeMillis();
            SDKLogger.printDebugLog(TAG, "CT getGoogleAdvertisingID time = " + ((time1_4 - time1) / 1000.0d) + " seconds");
            Utils.preInitiate(parent);
            long time1_5 = System.currentTimeMillis();
            SDKLogger.printDebugLog(TAG, "CT preInitiate time = " + ((time1_5 - time1) / 1000.0d) + " seconds");
            // Mode 0 opens the private preferences file used to count sessions.
            SharedPreferences sp = parent.getSharedPreferences("events_shared_preferences", 0);
            long sessionID = sp.getLong("last_session_id", 0L);
            // A stored value of 41 becomes 42. On the first run the default of 0 gives 1. apply()
            // writes to disk asynchronously.
            long sessionID2 = sessionID + 1;
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("last_session_id", sessionID2);
            editor.apply();
            long time1_6 = System.currentTimeMillis();
            SDKLogger.printDebugLog(TAG, "CT SharedPreferences time = " + ((time1_6 - time1) / 1000.0d) + " seconds");
            JSONObject params = new JSONObject();
            params.put("DeveloperID", publisher_id);
            params.put("log_level", EventManager.LOG_NORMAL_LEVEL);
            params.put("SessionID", sessionID2);
            // EventManager is initialised with the id, log level and new session id before any
            // logEvent call that uses them.
            EventManager.getInstance(parent).init(parent, params);
            EventManager.getInstance(parent).logEvent(parent, null, null, EventManager.LOG_CRITICAL_LEVEL, "Session", "Session Start", publisher_id);
            // This is checked before validateSDK runs in this call, so it reflects an earlier
            // successful initialization.
            if (isInitialized) {
                EventManager.getInstance(parent).logEvent(parent, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "SDK Already Initiated", publisher_id);
            }
            long time1_7 = System.currentTimeMillis();
            SDKLogger.printDebugLog(TAG, "CT EventManager time = " + ((time1_7 - time1) / 1000.0d) + " seconds");
            // Clears storage with SESSION lifetime, which matches the new session id assigned
            // above.
            SdkCookieManager.resetStorage(parent, null, StorageLife.SESSION);
            SdkAPIManager.init(parent, publisher_id, token, isDeveloperLoggingON);
            // validateSDK returns before the server answers, so isInitialized is usually still
            // false when initialize returns.
            validateSDK(parent, publisher_id);
            long time1_8 = System.currentTimeMillis();
            SDKLogger.printDebugLog(TAG, "CT initialize time = " + ((time1_8 - time1) / 1000.0d) + " seconds");
        } catch (Exception ex) {
            SDKLogger.printErrorLog(TAG, "Error when trying to init SDK: " + ex.getMessage());
        }
    }

    /**
     * If parent is null, nothing is requested and no EventMessage is posted. An exception thrown
     * while this block runs is posted as INIT_SDK_FAIL_VALIDATION_EXCEPTION.
     */
    private static void validateSDK(final Activity parent, final String publisher_id) {
        SDKLogger.printDebugLog(TAG, "validateSDK");
        final long time1 = System.currentTimeMillis();
        try {
            if (parent != null) {
                DatabaseManager dbManager = DatabaseManager.getInstance(parent);
                // Locally saved properties set the style version before the server replies, so a
                // cached value is in use even when the request fails.
                PropertiesObj applicationProperties = dbManager.getConfigTable().loadAppProperties();
                if (applicationProperties != null) {
                    EventManager.SDK_STYLE_VERSION_NUM = applicationProperties.getSdkStyleVersion();
                }
                // getApiManager re-runs SdkAPIManager.init with the stored id, token and logging
                // flag before returning the instance.
                SdkAPIManager sdkApiInstance = getApiManager(parent);
                sdkApiInstance.initSdk(parent, new ApiResultCallback<PropertiesObj>() {
                    @Override
                    public void onServerResult(ResultData<?> resultData) {
                        // An unsuccessful, empty or non-PropertiesObj result leaves isInitialized
                        // false and is reported to listeners as a no-server-result failure.
                        if (resultData != null && resultData.getResponseStatus() != null && resultData.getResponseStatus().getIsSuccessful() && resultData.getData() != null && (resultData.getData() instanceof PropertiesObj)) {
                            PropertiesObj serverApplicationProperties = (PropertiesObj) resultData.getData();
                            // The server values below replace the debugging flag, style version
                            // and both API domains for the rest of the process.
                            ConstantDef.setDGM(serverApplicationProperties.getShouldEnableChromeDebug());
                            EventManager.SDK_STYLE_VERSION_NUM = serverApplicationProperties.getSdkStyleVersion();
                            SdkAPIManager.updateDomain(serverApplicationProperties.getGPSFeedApiDomain());
                            SdkAPIManager.updateWaterfallDomain(serverApplicationProperties.getWaterfallDomain());
                            // These properties are read before insertAppProperties below
                            // overwrites them, so the link comparison is against the previously
                            // saved properties.
                            PropertiesObj savedApplicationProperties = DatabaseManager.getInstance(parent).getConfigTable().loadAppProperties();
                            // Keep the HTML cache only if the loader link hasn't changed
                            boolean clearHtmlCache = true;
                            if (savedApplicationProperties != null) {
                                String savedHtmlLink = savedApplicationProperties.getHtmlLoaderDefaultLink();
                                String serverHtmlLink = serverApplicationProperties.getHtmlLoaderDefaultLink();
                                if (savedApplicationProperties != null && savedHtmlLink != null && savedHtmlLink.equals(serverHtmlLink)) {
                                    clearHtmlCache = false;
                                }
                            }
                            DorlebexSDK.initHtmlWrapper(parent, serverApplicationProperties, clearHtmlCache);
                            // The properties are saved only after the comparison, so the next run
                            // compares against this server response.
                            DatabaseManager.getInstance(parent).getConfigTable().insertAppProperties(serverApplicationProperties);
                            VideoUnitActivity.parseVideoUnitStyle(parent, serverApplicationProperties.getProperties());
                            AssetUtil.parseStyleAsync(parent, AssetUtil.ParserAsyncTask.StyleType.GLOBAL_PARAMS_STYLE, null);
                            // The flag is set before INIT_SDK is posted, so listeners that call
                            // isInitialised see true.
                            DorlebexSDK.isInitialized = true;
                            EventManager.getInstance(parent).logEvent(parent, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "SDK Init", publisher_id);
                            EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK);
                            EventBus.getDefault().post(eventMessage);
                            long time2 = System.currentTimeMillis();
                            SDKLogger.printDebugLog(DorlebexSDK.TAG, "CT validateSDK time = " + ((time2 - time1) / 1000.0d) + " seconds");
                            if (DorlebexSDK.isDeveloperLoggingON) {
                                SDKLogger.printDebugLog("Dorlebex SDK has been successfully Initialized !");
                            }
                        } else {
                            EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT);
                            EventBus.getDefault().post(eventMessage);
                        }
                    }

                    @Override
                    public void onFailed() {
                        EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT);
                        EventBus.getDefault().post(eventMessage);
                    }
                });
            }
        } catch (Exception ex) {
            SDKLogger.printErrorLog(TAG, "Error when trying to validateSDK: " + ex.getMessage());
            EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION);
            EventBus.getDefault().post(eventMessage);
        }
    }

    /**
     * The wrapper is created and registered only when the current one is not registered. After
     * that, later calls return without replacing the listener, so the first listener stays in
     * effect.
     */
    public static void setSDKListener(SDKEventListener sdkListener) {
        if (!EventBus.getDefault().isRegistered(sGeneralSDKEventObj)) {
            SDKGeneralEventSignObj sDKGeneralEventSignObj = new SDKGeneralEventSignObj();
            sGeneralSDKEventObj = sDKGeneralEventSignObj;
            sDKGeneralEventSignObj.setSDKListener(sdkListener);
            EventBus.getDefault().register(sGeneralSDKEventObj);
        }
    }

    /**
     * The finish listener is attached before loadHtml so that completion is timed from the start
     * of this method. clearHtmlCache comes from the link comparison in validateSDK.
     */
    private static void initHtmlWrapper(Activity parent, PropertiesObj applicationProperties, boolean clearHtmlCache) {
        SDKLogger.printDebugLog(TAG, "initHtmlWrapper");
        final long time1 = System.currentTimeMillis();
        HtmlViewWrapper htmlWrapper = HtmlManager.initDefaultHtmlView(parent, clearHtmlCache);
        htmlWrapper.setSdkInitListener(new HtmlViewWrapper.IOnInitFinishedListener() {
            @Override
            public void onInitFinished() {
                long time2 = System.currentTimeMillis();
                SDKLogger.printDebugLog(DorlebexSDK.TAG, "CT initHtmlWrapper time = " + ((time2 - time1) / 1000.0d) + " seconds");
            }
        });
        htmlWrapper.loadHtml(applicationProperties.getHtmlLoaderDefaultLink());
    }

    /**
     * The SDK is re-initialised from the static fields on every call, so it uses whatever id,
     * token and logging flag were stored last.
     */
    private static SdkAPIManager getApiManager(Context context) {
        SdkAPIManager.init(context, mPublisherId, mSecurityKey, isDeveloperLoggingON);
        return SdkAPIManager.getSdkApiInstance(context);
    }

    public static boolean isInitialised() {
        return isInitialized;
    }

    /**
     * Runs only for the Android, Eclipse and Cocos extension types. A missing receiver is only
     * logged and never thrown, so initialization goes on without it.
     */
    private static void checkManifestDeclarations(Context context) {
        SDKLogger.printDebugLog(TAG, "checkManifestDeclarations");
        if (ConstantDef.SDK_EXTENSION_TYPE == ConstantDef.EXTENSION_TYPE_ANDROID || ConstantDef.SDK_EXTENSION_TYPE == ConstantDef.EXTENSION_TYPE_ECLIPSE || ConstantDef.SDK_EXTENSION_TYPE == ConstantDef.EXTENSION_TYPE_COCOS_DX) {
            boolean isReceiverExist = false;
            try {
                PackageManager pm = context.getPackageManager();
                // Flag 2 is PackageManager.GET_RECEIVERS, which fills the receivers array that is
                // scanned below.
                PackageInfo myPackageInfo = pm.getPackageInfo(context.getPackageName(), 2);
                ActivityInfo[] receiversInfo = myPackageInfo.receivers;
                String className = SdkReceiver.class.getName();
                if (receiversInfo != null) {
                    for (ActivityInfo activityInfo : receiversInfo) {
                        // Compares against the fully qualified class name, so the manifest entry
                        // must name the receiver in full.
                        if (activityInfo.name.equals(className)) {
                            isReceiverExist = true;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                isReceiverExist = false;
            }
            if (!isReceiverExist) {
                SDKLogger.printErrorLog("DORLEBEX SDK", "IMPORTANT !!! Missing Android Manifest declaration !!! \nPlease add the following lines to your Manifest.xml file..\n...\n\n<receiver android:name=\"com.dorlebex.sdk.api.receivers.SdkReceiver\">\n    <intent-filter>\n         <action android:name=\"android.intent.action.PACKAGE_ADDED\" />\n         <data android:scheme=\"package\" />\n    </intent-filter>\n</receiver> \n...\n");
            }
        }
    }

    public static void setLoggingEnabled(boolean value) {
        isDeveloperLoggingON = value;
    }

    public static String getPublisherID() {
        return mPublisherId;
    }

    public static String getAuthToken() {
        return mSecurityKey;
    }

    /**
     * Returns a fixed literal that currently matches BuildConfig.VERSION_NAME, so the two have to
     * be changed together.
     */
    public static String getSDKVersion() {
        return "0.8.0.5";
    }
}
