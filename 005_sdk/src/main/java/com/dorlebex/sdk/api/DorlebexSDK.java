/*
 * Sets up the SDK once per host activity and exposes its settings through static state. initialize
 * stores the publisher ID, token and activity, validates them, raises a persisted session counter,
 * starts event logging and the API manager, then hands off to validateSDK to fetch the server
 * configuration. On a good response the code updates the domains, rebuilds the default HTML view,
 * stores the config and parses the global style. Only a successful parse sets isInitialized and
 * posts INIT_SDK on the default EventBus, where the subscriber made by setSDKListener receives it.
 * Destroying the activity passed to initialize clears the flag again.
 */
package com.dorlebex.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.dorlebex.events.EventManager;
import com.dorlebex.events.SDKGeneralEventSignObj;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.ServerConfigStorage;
import com.dorlebex.sdk.api.general.utils.ConstantDef;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkCookieManager;
import com.dorlebex.sdk.api.general.utils.SdkDeviceUtils;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.server_connect.StreamToStringConverter;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@SuppressWarnings({"unchecked", "RedundantIfStatement", "WeakerAccess"})
public final class DorlebexSDK {

    public static final String TAG = DorlebexSDK.class.getSimpleName();

    // Set true only in the global style parse callback inside validateSDK, and set false when the
    // initializing activity is destroyed; initialize itself reads it only to log a repeat call.
    private static boolean isInitialized = false;
    private static String mPublisherId = null;
    private static String mSecurityKey = null;
    // Holds the activity last passed to initialize so onActivityDestroyed can tell whether the
    // destroyed activity is the one that started the SDK.
    private static Context mContext;
    // Read whenever SdkAPIManager.init runs, in initialize and in getApiManager, so
    // setLoggingEnabled must run before initialize to reach the API manager on the first call.
    private static boolean isDeveloperLoggingON = false;
    private static String mAppId = null;

    // Stays null until setSDKListener creates it; it is the object registered on the default
    // EventBus to receive the EventMessage posts made here.
    private static SDKGeneralEventSignObj sGeneralSDKEventObj;

    static {

        // Reads build_properties.txt from the classpath and parses its text as an int extension
        // type; if the resource is absent, SDK_EXTENSION_TYPE keeps whatever value ConstantDef
        // gave it.
        InputStream is = null;
        try {

            is = DorlebexSDK.class.getClassLoader().getResourceAsStream("build_properties.txt");
            if (is != null) {
                BufferedInputStream bin = new BufferedInputStream(is);

                String value = StreamToStringConverter.readStream(bin, null, false);
                ConstantDef.SDK_EXTENSION_TYPE = Integer.parseInt(value);
            }

        } catch (Exception e) {
            // Any failure while reading or parsing, such as non-numeric text throwing
            // NumberFormatException, falls back to the Android extension type.
            ConstantDef.SDK_EXTENSION_TYPE = ConstantDef.EXTENSION_TYPE_ANDROID;
        }

    }

    /**
     * Check valid params
     *
     * @param context      - Context
     * @param publisher_id - Publisher ID
     * @param token        - User token
     */
    private static void validateParameters(Context context, String publisher_id, String token) {

        SDKLogger.printDebugLog(TAG, "validateParameters");
        // The exceptions thrown here are unchecked, and initialize calls this method before its
        // try block, so they reach the app that called initialize.
        if (context == null) {
            throw new RuntimeException("Context can't be null!");
        }

        // The token must be non-null and at most 48 characters; an empty token passes this check.
        if (token == null || token.length() > 48) {
            throw new RuntimeException("Invalid Security Token! Please recheck you security token..");
        }

        if (publisher_id == null) {
            throw new RuntimeException("Invalid publisher id! Please check you publisher id..");
        } else {

            try {
                // The publisher ID only has to parse as a long: "123" and "-5" pass, while "12a"
                // or an empty string throw.
                Long.parseLong(publisher_id);
            } catch (NumberFormatException e) {
                throw new RuntimeException("Invalid publisher id! Please check you publisher id..");
            }
        }
    }

    /**
     * Notify the user when a demo publisher ID is used
     *
     * @param context      - Context
     * @param publisher_id - Publisher ID
     */
    private static void notifyUserUsingDemoPublisherID(final Context context, String publisher_id) {

        SDKLogger.printDebugLog(TAG, "notifyUserUsingDemoPublisherID");
        final String publisherId = publisher_id;

        // publisherId is not null here, because validateParameters has already rejected null; the
        // IDs "5", "7" and "8" trigger the demo notice.
        if (publisherId.equals("5") || publisherId.equals("7") || publisherId.equals("8")) {

            // A Toast needs the UI thread, so an Activity context posts one through runOnUiThread;
            // any other context gets an error log line instead.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // Shows the app ID when one is set and falls back to the package name
                        // otherwise.
                        Toast.makeText(context, "Notice ! You are using Demo PUBLISHER ID ! "
                                + (DorlebexSDK.getAppId() != null ? DorlebexSDK.getAppId() : context.getPackageName()), Toast.LENGTH_LONG).show();

                    }
                });
            }

            else {
                SDKLogger.printErrorLog("Notice ! You are using Demo PUBLISHER ID ! "
                        + ", Package Name :" + (DorlebexSDK.getAppId() != null ? DorlebexSDK.getAppId() : context.getPackageName()));
            }
        }
    }

    /**
     * Init SDK
     *
     * @param activity     - Activity
     * @param publisher_id - Publisher ID
     * @param token        - User token
     */
    public static void initialize(Activity activity, String publisher_id, String token) {

        // These assignments and the saved preference happen before validateParameters, so a call
        // that is then rejected still leaves its values in the static fields and in storage.
        mContext = activity;

        // Each call registers a further lifecycle callback on the Application, so repeated
        // initialize calls add one callback per call.
        registerActivityLifecycleCallbacks(activity);
        SharedPreferencesUtils.saveSharedPreferencesData(activity, "PUBLISHER_ID", publisher_id);
        mPublisherId = publisher_id;
        mSecurityKey = token;
        SDKLogger.printDebugLog(TAG, "initialize : " + isInitialized);
        final long startTime = System.currentTimeMillis();
        // Runs outside the try below, so invalid input throws to the caller, while any later
        // failure is only logged.
        validateParameters(activity, publisher_id, token);

        SDKLogger.printDebugLog(TAG, "CT validateParameters time = " + (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");

        notifyUserUsingDemoPublisherID(activity, publisher_id);

        SDKLogger.printDebugLog(TAG, "CT notifyUserUsingDemoPublisherID time = " + (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");

        SDKLogger.printDebugLog(TAG, "CT checkManifestDeclarations time = " + (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");

        try {
            SdkDeviceUtils.getGoogleAdvertisingID(activity);
            SDKLogger.printDebugLog(TAG, "CT getGoogleAdvertisingID time = " + (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");

            Utils.preInitiate(activity);
            SDKLogger.printDebugLog(TAG, "CT preInitiate time = " + (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");
            SharedPreferences eventsPref = activity.getSharedPreferences("events_shared_preferences", Context.MODE_PRIVATE);

            // A missing key reads as 0, so the first run stores session 1, the next run 2, and so
            // on; apply writes the new value asynchronously.
            long sessionID = eventsPref.getLong("last_session_id", 0L);
            sessionID++;

            SharedPreferences.Editor editor = eventsPref.edit();
            editor.putLong("last_session_id", sessionID);
            editor.apply();
            SDKLogger.printDebugLog(TAG, "CT SharedPreferences time = " + (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");

            JSONObject eventParams = new JSONObject();

            eventParams.put("DeveloperID", publisher_id);
            eventParams.put("log_level", EventManager.LOG_NORMAL_LEVEL);
            eventParams.put("SessionID", sessionID);

            EventManager.getInstance(activity).init(activity, eventParams);

            // A session start is logged on every call. A repeat call while still initialized also
            // logs "SDK Already Initiated", but setup still runs in full.
            EventManager.getInstance(activity).logEvent(activity, null, null, EventManager.LOG_CRITICAL_LEVEL, "Session", "Session Start", publisher_id);

            if (isInitialized) {
                EventManager.getInstance(activity).logEvent(activity, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "SDK Already Initiated", publisher_id);
            }

            SDKLogger.printDebugLog(TAG, "CT EventManager time = " + (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");
            // Clears only the cookie storage that lives for the session before the API manager
            // starts.
            SdkCookieManager.resetStorage(activity, null, StorageLife.SESSION);

            SdkAPIManager.init(activity, publisher_id, token, isDeveloperLoggingON);

            // Returns before the server answers, so success is reported later through the INIT_SDK
            // event, not when this method returns.
            validateSDK(activity, publisher_id);
            SDKLogger.printDebugLog(TAG, "CT initialize time = " + (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");

        } catch (Exception ex) {
            SDKLogger.printErrorLog(TAG, "Error when trying to init SDK: " + ex.getMessage());
        }

    }

    // Sets the app ID before delegating, so the demo notice and later getAppId calls already see
    // it.
    public static void initialize(Activity activity, String publisher_id, String token, String appId) {

        mAppId = appId;
        initialize(activity, publisher_id, token);

    }

    public static void registerActivityLifecycleCallbacks(Activity activity) {
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {


            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Compares hash codes, not references, to find the activity given to initialize;
                // the other callbacks do nothing.
                if (mContext != null && activity != null && mContext.hashCode() == (activity.hashCode())) {
                    // The activity used for initialization is gone, so the SDK needs a new initialization.
                    isInitialized = false;

                }
            }
        });

    }

    /**
     * Set new app ID
     *
     * @param appId - App ID
     */
    public static void setAppId(String appId) {
        // Changes only what later reads of getAppId return; values already sent elsewhere are not
        // updated.
        mAppId = appId;
    }

    /**
     * Get app ID
     *
     * @return App ID
     */
    public static String getAppId() {
        return mAppId;
    }

    /**
     * Validate SDK
     *
     * @param activity     - Activity
     * @param publisher_id - Publisher ID
     */
    private static void validateSDK(final Activity activity, final String publisher_id) {
        SDKLogger.printDebugLog(TAG, "validateSDK");
        final long startTime = System.currentTimeMillis();
        try {
            // A null activity skips all work and posts no event, so a listener hears neither
            // success nor failure.
            if (activity != null) {

                // Applies the style version cached from an earlier run first, so it is in effect
                // until the server answer replaces it.
                PropertiesObj appConfig = ServerConfigStorage.getInstance().loadAppProperties();
                if (appConfig != null) {
                    EventManager.SDK_STYLE_VERSION_NUM = appConfig.getSdkStyleVersion();
                }

                // getApiManager runs SdkAPIManager.init again with the static fields before
                // returning the instance.
                getApiManager(activity).initSdk(activity, new ApiResultCallback<PropertiesObj>() {
                    public void onServerResult(ResultData<?> result) {
                        // An unsuccessful result is reported as onFailed. A null result, or data
                        // that is not a PropertiesObj, posts no event.
                        if (result != null && result.getResponseStatus() != null) {
                            if (result.getResponseStatus().getIsSuccessful()) {
                                if (result.getData() != null && result.getData() instanceof PropertiesObj) {

                                    PropertiesObj serverConfig = (PropertiesObj) result.getData();

                                    ConstantDef.setDGM(serverConfig.getShouldEnableChromeDebug());

                                    EventManager.SDK_STYLE_VERSION_NUM = serverConfig.getSdkStyleVersion();

                                    // The feed and waterfall domains are switched before the HTML
                                    // view loads and before the config is stored.
                                    SdkAPIManager.updateDomain(serverConfig.getGPSFeedApiDomain());
                                    SdkAPIManager.updateWaterfallDomain(serverConfig.getWaterfallDomain());
                                    // Loaded before insertAppProperties below, so this still holds
                                    // the previous run's config for the link comparison.
                                    PropertiesObj savedConfig = ServerConfigStorage.getInstance().loadAppProperties();
                                    boolean clearHtmlCache = true;
                                    if (savedConfig != null) {
                                        String savedUrl = savedConfig.getHtmlLoaderDefaultLink();
                                        String newServerUrl = serverConfig.getHtmlLoaderDefaultLink();
                                        if (savedConfig == null || savedUrl == null || !savedUrl.equals(newServerUrl)) {
                                            clearHtmlCache = true;
                                        } else {
                                            clearHtmlCache = false;
                                        }
                                    }
                                    // The HTML cache is always cleared, whatever the comparison above found
                                    clearHtmlCache = true;
                                    initHtmlWrapper(activity, serverConfig, clearHtmlCache);
                                    // Stored only after the HTML view has started loading the new
                                    // link.
                                    ServerConfigStorage.getInstance().insertAppProperties(serverConfig);

                                    // Only a successful parse completes initialization; a failed
                                    // parse leaves isInitialized unchanged and posts no event.
                                    AssetUtil.parseStyleAsync(activity, AssetUtil.ParserAsyncTask.StyleType.GLOBAL_PARAMS_STYLE, new AssetUtil.ParserAsyncTask.IOnStyleParseListener() {
                                        @Override
                                        public void onParseFinished(boolean success) {
                                            if (success) {
                                                isInitialized = true;

                                                EventManager.getInstance(activity).logEvent(activity, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "SDK Init", publisher_id);
                                                EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK);
                                                EventBus.getDefault().post(eventMessage);

                                                SDKLogger.printDebugLog(TAG, "CT validateSDK time = " + (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");


                                                if (isDeveloperLoggingON) {
                                                    SDKLogger.printDebugLog("Dorlebex SDK has been successfully Initialized !");
                                                }
                                            }
                                        }
                                    });
                                }                            } else {
                                // An unsuccessful response status ends here and posts the
                                // no-server-result failure.
                                onFailed();
                            }
                        }
                    }

                    public void onFailed() {
                        EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT);
                        EventBus.getDefault().post(eventMessage);
                    }
                });
            }
        } catch (Exception ex) {
            // Catches exceptions thrown while validateSDK runs, such as from loading the stored
            // config or starting the request, and reports them as a validation failure.
            SDKLogger.printErrorLog(TAG, "Error when trying to validateSDK: " + ex.getMessage());
            EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION);
            EventBus.getDefault().post(eventMessage);
        }
    }

    /**
     * Register to all SDK events
     *
     * @param sdkEventListener - SDKEventListener
     */
    public static void setSDKListener(SDKEventListener sdkEventListener) {

        // Once the subscriber is registered, later calls skip this block, so the listener passed
        // first stays in place.
        if (!EventBus.getDefault().isRegistered(sGeneralSDKEventObj)) {
            // The subscriber wraps the app listener and receives the messages this class posts on
            // the default EventBus.
            sGeneralSDKEventObj = new SDKGeneralEventSignObj();
            sGeneralSDKEventObj.setSDKListener(sdkEventListener);
            EventBus.getDefault().register(sGeneralSDKEventObj);
        }
    }

    /**
     * Initiate HTML Wrapper
     *
     * @param activity       - Activity
     * @param serverConfig   - PropertiesObj object
     * @param clearHtmlCache - Whether to clear the HTML cache
     */
    private static void initHtmlWrapper(final Activity activity, final PropertiesObj serverConfig, boolean clearHtmlCache) {
        SDKLogger.printDebugLog(TAG, "initHtmlWrapper");
        final long startTime = System.currentTimeMillis();
        // The clearHtmlCache flag is passed on to HtmlManager, which creates the default HTML
        // view.
        HtmlViewWrapper viewWrapper = HtmlManager.initDefaultHtmlView(activity, clearHtmlCache);
        // This listener only logs the elapsed time; init success does not wait for it.
        viewWrapper.setSdkInitListener(new HtmlViewWrapper.IOnInitFinishedListener() {
            @Override
            public void onInitFinished() {
                SDKLogger.printDebugLog(TAG, "CT initHtmlWrapper time = " + (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");
            }
        });
        // Loads the default loader link from the fresh server config.
        viewWrapper.loadHtml(serverConfig.getHtmlLoaderDefaultLink());
    }

    /**
     * Get API Manager
     *
     * @param context - Context
     *
     * @return SdkAPIManager Object
     */
    private static SdkAPIManager getApiManager(Context context) {
        // Reinitializes with the publisher ID, token and logging flag from the most recent
        // initialize call each time an instance is requested.
        SdkAPIManager.init(context, mPublisherId, mSecurityKey, isDeveloperLoggingON);
        return SdkAPIManager.getSdkApiInstance(context);
    }

    /**
     * Check if SDK is initialized
     *
     * @return Boolean
     */
    public static boolean isInitialised() {
        // True only after a successful style parse, and only until the activity used for
        // initialize is destroyed.
        return isInitialized;
    }

    /**
     * Get new dorlebex banner view
     *
     * @param activity - Activity
     *
     * @return new DorlebexBannerView Object
     */
    public static DorlebexBannerView getDorlebexBanner(Activity activity) {
        // Builds a new banner view on every call; no instance is cached.
        return new DorlebexBannerView(activity);
    }

    /**
     * Disable / Enable the SDK logging
     *
     * @param logging - Boolean flag
     */
    public static void setLoggingEnabled(boolean logging) {
        // Applies from the next SdkAPIManager.init onward; an API manager already set up keeps its
        // earlier setting.
        isDeveloperLoggingON = logging;
    }

    /**
     * Get Publisher ID
     *
     * @return Publisher ID
     */
    public static String getPublisherID() {
        // Null until initialize has run.
        return mPublisherId;
    }

    /**
     * Get auth token
     *
     * @return Security Key
     */
    public static String getAuthToken() {
        // Returns the token as given to initialize, null before it has run.
        return mSecurityKey;
    }

    @SuppressWarnings("WeakerAccess")
    /**
     * Get SDK version
     *
     * @return Version name
     */
    public static String getSDKVersion() {

        // Taken from the generated BuildConfig of this library module.
        return BuildConfig.VERSION_NAME;

    }
}
