/*
 * Starts the SDK for a host app. initialize keeps the context and publisher credentials in static
 * fields, bumps a persisted session counter and starts the event log. It then clears session
 * cookies, sets up the API manager and asks the server for the style configuration. The outcome
 * arrives through InitResultCallback and then StyleParseCallback, which sets initialised and posts
 * INIT_SDK or a failure message on the EventBus. All state is static and shared by every caller,
 * and a destroy callback on the initializing activity clears initialised again.
 */
package com.dorlebex.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.events.EventManager;
import com.dorlebex.events.SDKGeneralEventSignObj;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.database.JsonCache;
import com.dorlebex.sdk.api.general.utils.CookieStorage;
import com.dorlebex.sdk.api.general.utils.SdkSettings;
import com.dorlebex.sdk.api.general.utils.SharedPrefs;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.general.utils.StyleConfig;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.server_connect.StreamUtils;
import com.dorlebex.sdk.api.structure.CreativeToolsData;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * This class is the initialization mechanism of Dorlebex sdk.
 */
public final class DorlebexSDK {

    final static String TAG = "DorlebexSDK";

    /**
     * Set true only by StyleParseCallback after a successful style parse, and reset to false when
     * the initializing activity is destroyed; it is package-private so that callback can write it.
     */
    static boolean initialised = false;
    private static String publisherId;
    private static String authToken;
    private static Context appContext;
    /**
     * Read at each SdkAPIManager setup and by StyleParseCallback, so it must be set before
     * initialize to affect the first API manager setup.
     */
    static boolean loggingEnabled = false; // default value
    private static String appId;
    /**
     * The sign object registered on the EventBus to forward SDK events to the listener; see
     * setSDKListener.
     */
    private static SDKGeneralEventSignObj sdkEventSign;

    static {
        // Reads a trace level from a classpath resource once, at class load. A missing resource
        // leaves SdkSettings.traceLevel unchanged, while content that Integer.parseInt rejects
        // falls back to SdkSettings.logLevel.
        try {

            InputStream inputStream = DorlebexSDK.class.getClassLoader().getResourceAsStream("build_properties.txt");
            if (null != inputStream) {
                String value = StreamUtils.readStream(new BufferedInputStream(inputStream), null, false);
                SdkSettings.traceLevel = Integer.parseInt(value);
            }

        } catch (Exception e) {
            SdkSettings.traceLevel = SdkSettings.logLevel;
        }
    }


    /**
     * Initializes the sdk.
     *
     * @param publisherId   developer's publisher id
     * @param authToken     developer's authentication token
     */
    public static void initialize(Context context, String publisherId, String authToken) {

        // The context is kept even if later steps throw; if it is an Activity, its destruction
        // later resets initialised.
        appContext = context;
        if(context instanceof Activity) {
        registerLifecycleCallbacks((Activity) context);
        }
        // The publisher id is persisted under PUBLISHER_ID as well as held in memory.
        SharedPrefs.putString(context, "PUBLISHER_ID", publisherId);
        DorlebexSDK.publisherId = publisherId;
        DorlebexSDK.authToken = authToken;

        DorlebexDebugSettings.log(TAG, "initialize : " + initialised);

        // Every CT log below measures from this one start time, so each figure is the total
        // elapsed so far, not the cost of one step; 1250 ms after start prints 1.25 seconds.
        long currentTime = System.currentTimeMillis();


            DorlebexDebugSettings.log(TAG, "CT notifyUserUsingDemoPublisherID time = " +
                    (((double) (System.currentTimeMillis() - currentTime)) / 1000.0) + " seconds");

            DorlebexDebugSettings.log(TAG, "CT checkManifestDeclarations time = " +
                    (((double) (System.currentTimeMillis() - currentTime)) / 1000.0) + " seconds");

            // Any exception from here on, including the checked JSONException that JSONObject.put
            // can throw, is logged and rethrown.
            try {
                DorlebexDebugSettings.log(TAG, "CT getGoogleAdvertisingID time = " +
                        (((double) (System.currentTimeMillis() - currentTime)) / 1000.0) + " seconds");

                Utils.initChromeCheck(context);

                DorlebexDebugSettings.log(TAG, "CT preInitiate time = " +
                        (((double) (System.currentTimeMillis() - currentTime)) / 1000.0) + " seconds");

             // The session counter persists across launches: a missing key reads as 0, so the
             // first initialize stores and uses 1, the next one 2.
             SharedPreferences prefs = context.getSharedPreferences("events_shared_preferences", 0);
             long sessionID = prefs.getLong("last_session_id", 0);
             sessionID++;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_session_id", sessionID);
            editor.apply();

            DorlebexDebugSettings.log(TAG, "CT SharedPreferences time = " +
                    (((double) (System.currentTimeMillis() - currentTime)) / 1000.0) + " seconds");

            // Seeds the event manager with the publisher, log level and session id before the
            // Session Start event is logged.
            JSONObject data = new JSONObject();
            data.put("DeveloperID", publisherId);
            data.put("log_level", EventManager.LOG_NORMAL_LEVEL);
            data.put("SessionID", sessionID);
            EventManager.getInstance(context).init(context, data);
            EventManager.getInstance(context).logEvent(context, null, null, EventManager.LOG_CRITICAL_LEVEL, "Session", "Session Start", publisherId);
            // A repeated initialize after success is logged but not stopped; all the steps below
            // run again.
            if (initialised) {
                EventManager.getInstance(context).logEvent(context, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "SDK Already Initiated", publisherId);
            }
            DorlebexDebugSettings.log(TAG, "CT EventManager time = " +
                    (((double) (System.currentTimeMillis() - currentTime)) / 1000.0) + " seconds");

            //Clear the stored session cookies.
            CookieStorage.clearStorage(context, null, StorageLife.SESSION);

            // initializing ApiManger
            SdkAPIManager.initialize(context, publisherId, authToken, loggingEnabled);
            //calling dorlebex server
            validateSdk(context, publisherId);
            DorlebexDebugSettings.log(TAG, "CT initialize time = " +
                    (((double) (System.currentTimeMillis() - currentTime)) / 1000.0) + " seconds");

        } catch (Exception e) {
            DorlebexDebugSettings.logError(TAG, "Error when trying to init SDK: " + e.getMessage());
            // Rethrows the original exception as is; the RuntimeException type argument only lets
            // it pass without a throws clause on initialize.
            DorlebexSDK.<RuntimeException>rethrow(e);
        }
    }

    // Rethrows the given exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable throwable) throws T {
        // Erasure makes the cast to T unchecked at run time, so the thrown object keeps its real
        // type even when it is a checked exception.
        throw (T) throwable;
    }

    /**
     * Stores appId first, then runs the same initialization as the three-argument form.
     */
    public static void initialize(Activity context, String publisherId, String authToken, String appId) {
        DorlebexSDK.appId = appId;
        initialize((Context)context, publisherId, authToken);
    }
    private static void registerLifecycleCallbacks(Activity context) {
        // Each initialize with an Activity adds one more callback to the application; only
        // onActivityDestroyed acts.
        context.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                @Override
                public void onActivityStarted(Activity activity) {}

                @Override
                public void onActivityResumed(Activity activity) {}

                @Override
                public void onActivityPaused(Activity activity) {}

                @Override
                public void onActivityStopped(Activity activity) {}

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (appContext != null && activity != null) {
                        // The destroyed activity counts as the initializing one when the hash
                        // codes match; initialised then stays false until another successful
                        // initialization.
                        if (appContext.hashCode() == activity.hashCode()) {
                            initialised = false;
                        }
                    }
                }

        });
    }

    public static void setAppId(String appId) {
        DorlebexSDK.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * Validates the SDK with the server and loads the style configuration.
     *
     * @param context     of the app.
     * @param publisherId publisher ID
     */
    private static void validateSdk(final Context context, final String publisherId) {
        DorlebexDebugSettings.log(TAG, "validateSDK");
        final long startTime = System.currentTimeMillis();

        // With a null context nothing is validated and no message is posted.
        if (context != null) {
            try {

                // use the stored style version if one exists
                StyleConfig styleConfig =  JsonCache.getInstance().getStore();
                // Gives SDK_STYLE_VERSION_NUM the cached style id until a server reply replaces it
                // in InitResultCallback.
                if (styleConfig != null) {
                    EventManager.SDK_STYLE_VERSION_NUM = styleConfig.getStyleId();
                }

                // init sdk on server
                getApiManager(context).initSdk(context, new InitResultCallback(context,publisherId,startTime));


            } catch (Exception e) {
                // Only exceptions thrown while starting the request land here; a failed or
                // unusable server reply is reported by InitResultCallback instead.
                DorlebexDebugSettings.logError(TAG, "Error when trying to validateSDK: " + e.getMessage());
                EventMessage em = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION);
                EventBus.getDefault().post(em);
            }
        }
    }

    /**
     * Set SDK listener with {@link SDKEventListener} Interface
     *
     * @param sdkEvent of type SDKEventListener
     */

    public static void setSDKListener(SDKEventListener sdkEvent) {
        // Once a sign object is registered, later calls keep the first listener and ignore the new
        // one.
        if (!EventBus.getDefault().isRegistered(sdkEventSign)) {
            sdkEventSign = new SDKGeneralEventSignObj();
            sdkEventSign.setSDKListener(sdkEvent);
            EventBus.getDefault().register(sdkEventSign);
        }
    }

    /**
     * Initializes the api manager and returns it.
     *
     * @param context of the app
     * @return SdkAPIManager instance
     */
    public static SdkAPIManager getApiManager(Context context) {
        // Re-runs SdkAPIManager setup with the stored credentials and the current loggingEnabled
        // on every call; before initialize, both credentials are null.
        SdkAPIManager.initialize(context, DorlebexSDK.publisherId, DorlebexSDK.authToken, loggingEnabled);
        return SdkAPIManager.getInstance(context);
    }

    /**
     * Did SDK initialization finish?
     *
     * @return true if SDK initialization successfully finished, else false.
     */
    public static boolean isInitialised() {
        return initialised;
    }


    /**
     * Builds a new banner view on each call; nothing is cached.
     */
    public static DorlebexBannerView getDorlebexBanner(Activity activity) {
        DorlebexBannerView result = null;
        result = new DorlebexBannerView(activity);
        return result;
    }

    /**
     * A single instance created at class load; every caller of the getter gets this same object
     * and sees any change made to it.
     */
    private static final CreativeToolsData creativeToolsData = new CreativeToolsData();

    /** The content grid's column counts, per device kind and orientation (ContentPanelView reads them). */
    public static CreativeToolsData getCreativeToolsData() {
        return creativeToolsData;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    /** The platform wrapping the SDK and its version (see Dorlebex.setExtension). */
    public static void setExtension(String extensionType, String extensionVersion) {
        Dorlebex.setExtension(extensionType, extensionVersion);
    }

    public static String getPublisherID() {
        return publisherId;
    }

    /**
     * @return the authToken for the publisher
     */
    public static String getAuthToken() {
        return authToken;
    }

    /**
     * Get Dorlebex SDK version
     *
     * @return KIDOZSDK version asString.
     */
    public static String getSDKVersion() {
        // Hard-coded version string.
        return "8.9.9";
    }

}
