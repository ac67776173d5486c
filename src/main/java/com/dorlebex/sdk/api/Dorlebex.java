/*
 * Starts the SDK once per process and tracks its readiness through a three-state machine kept in
 * static fields that all methods share. initialize checks the credentials and stores them. It then
 * bumps a persisted session counter, sets up event logging, the API manager, the memory manager
 * and an activity lifecycle hook. Finally it calls validateSDK, which asks the server for a
 * StyleConfig and parses its styles. The state becomes initialized only when that parse succeeds.
 * Every failure after setup begins resets the state to notInitialized and posts an EventBus
 * message, and setSDKListener hands listeners to an EventBus-registered SDKGeneralEventSignObj.
 */
package com.dorlebex.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dorlebex.events.EventManager;
import com.dorlebex.events.SDKGeneralEventSignObj;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.DorlebexError;
import com.dorlebex.sdk.api.general.MemoryManager;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.JsonCache;
import com.dorlebex.sdk.api.general.utils.ConstantDef;
import com.dorlebex.sdk.api.general.utils.CookieStorage;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SharedPrefs;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.general.utils.StyleConfig;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class Dorlebex {

    /**
     * notInitialized moves to initializing on the first initialize call, and to initialized only
     * inside the style-parse callback. Every failure path sets notInitialized again, so initialize
     * can be retried.
     */
    private enum SDKState {
        initialized,
        initializing,
        notInitialized;
    }

    /**
     * Read and written by the synchronized initialize and isInitialised, and also written from the
     * server and style-parse callbacks in validateSDK.
     */
    private static SDKState state = SDKState.notInitialized;

    public final static String TAG = Dorlebex.class.getSimpleName();

    private static String mPublisherId = null;
    private static String mSecurityKey = null;

    /**
     * Application context kept for the process lifetime; registerActivityLifecycleCallbacks casts
     * it to Application.
     */
    private static Context mContext = null;
    private static boolean isDeveloperLoggingON = false;
    private static SDKGeneralEventSignObj sGeneralSDKEventObj;

    /**
     * Initialize the SDK and validate the user's credentials.
     * At any time you can receive the initial callback state from the listener.
     *
     * @param context        - required param to start the SDK.
     * @param publisher_id   - publisher identification number.
     * @param token          - security token of the publisher.
     * @param sdkListener    - listener interface to receive the success state of the onInitialised.
     */
    public static synchronized void initialize(final Context context, final String publisher_id, final String token, final SDKInitializationListener sdkListener) {
        // The listener is added before the state check, so a caller that arrives while
        // initializing is still registered for the later result event. A caller that arrives after
        // initialization is both registered and called back directly.
        setSDKListener(sdkListener);
        switch (state) {
            case notInitialized:
                state = Dorlebex.SDKState.initializing;
                break;
            // A repeat call during initialization does nothing more; its listener was already
            // attached above.
            case initializing:
                return;
            case initialized:
                if (sdkListener != null) {
                    sdkListener.onInitSuccess();
                }
                return;
        }

        long stTime;
        try {
            // A null context throws NullPointerException here, before validateParameters runs.
            // That is a RuntimeException, so the catch below resets the state and rethrows it.
            mContext = context.getApplicationContext();
            // The publisher id is persisted before it is validated.
            SharedPrefs.putString(context, "PUBLISHER_ID", publisher_id);

            mPublisherId = publisher_id;
            mSecurityKey = token;

            // Every "CT" log below prints the seconds elapsed since this point, not per step; for
            // example, 1250 ms after this line logs "1.25 seconds".
            stTime = System.currentTimeMillis();
            // validating the provided publisher parameters,
            validateParameters(context, publisher_id, token);
        } catch (RuntimeException e) {
            // Bad arguments reset the state and are rethrown to the caller. Later setup failures
            // are reported as EventBus messages instead.
            state = SDKState.notInitialized;
            throw e;
        }
        SDKLogger.printDebugLog(TAG, "CT validateParameters time = " + ((System.currentTimeMillis() - stTime) / 1000.0) + " seconds");

        notifyUserUsingDemoPublisherID(context, publisher_id);
        SDKLogger.printDebugLog(TAG, "CT notifyUserUsingDemoPublisherID time = " + ((System.currentTimeMillis() - stTime) / 1000.0) + " seconds");

        SDKLogger.printDebugLog(TAG, "CT checkManifestDeclarations time = " + ((System.currentTimeMillis() - stTime) / 1000.0) + " seconds");
        try {
            SDKLogger.printDebugLog(TAG, "CT getGoogleAdvertisingID time = " + ((System.currentTimeMillis() - stTime) / 1000.0) + " seconds");
            Utils.initChromeCheck(context);
            SDKLogger.printDebugLog(TAG, "CT preInitiate time = " + ((System.currentTimeMillis() - stTime) / 1000.0) + " seconds");

            SharedPreferences preferences = context.getSharedPreferences("events_shared_preferences", Context.MODE_PRIVATE);

            // Session counter persisted across launches: the first run reads the default 0 and
            // stores 1, and each later initialize adds one. apply writes asynchronously.
            long sessionID = preferences.getLong("last_session_id", 0);
            sessionID++;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("last_session_id", sessionID);
            editor.apply();
            SDKLogger.printDebugLog(TAG, "CT SharedPreferences time = " + ((System.currentTimeMillis() - stTime) / 1000.0) + " seconds");

            JSONObject eventParams = new JSONObject();
            eventParams.put("DeveloperID", publisher_id);
            eventParams.put("log_level", EventManager.LOG_NORMAL_LEVEL);
            eventParams.put("SessionID", sessionID);
            // EventManager must be initialized with these parameters before the "Session Start"
            // event is logged on the next line.
            EventManager.getInstance(context).init(context, eventParams);
            EventManager.getInstance(context).logEvent(context, null, null, EventManager.LOG_CRITICAL_LEVEL, "Session", "Session Start", publisher_id);
            SDKLogger.printDebugLog(TAG, "CT EventManager time = " + ((System.currentTimeMillis() - stTime) / 1000.0) + " seconds");

            // Clears cookies stored with session lifetime at every initialization.
            CookieStorage.clearStorage(context, null, StorageLife.SESSION);

            SdkAPIManager.initialize(context, publisher_id, token, isDeveloperLoggingON);


            MemoryManager.init();
            // The cast relies on getApplicationContext returning an Application. If it fails, the
            // ClassCastException is handled by the catch below.
            registerActivityLifecycleCallbacks((Application) mContext);

            //get preference presets and validate the SDK functionality
            validateSDK(context, publisher_id);
            // The time is measured when validateSDK returns. The state stays initializing until
            // one of its callbacks changes it.
            SDKLogger.printDebugLog(TAG, "CT initialize time = " + ((System.currentTimeMillis() - stTime) / 1000.0) + " seconds");

        } catch (Exception ex) {
            // Setup exceptions reset the state and post a failure event. Failures inside
            // validateSDK post their own events.
            SDKLogger.printErrorLog(TAG, "Error when trying to init SDK: " + ex.getMessage());
            // Any checked or runtime exception from the steps above lands here, for example
            // JSONException from eventParams.put.
            state = SDKState.notInitialized;
            EventBus.getDefault().post(new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION));
        }
    }

    /**
     * Sets the SDK initialization listener
     *
     * @param sdkListener
     */
    static synchronized void setSDKListener(SDKInitializationListener sdkListener) {
        // A new holder is created and registered only when the current one is not registered.
        // Listeners therefore accumulate on one object across calls, and replacing the holder
        // leaves earlier listeners on the old object.
        if (!EventBus.getDefault().isRegistered(sGeneralSDKEventObj)) {
            sGeneralSDKEventObj = new SDKGeneralEventSignObj();
            EventBus.getDefault().register(sGeneralSDKEventObj);
        }
        // A null listener still triggers the registration above but adds nothing.
        if (sdkListener != null) {
            sGeneralSDKEventObj.addSDKListener(sdkListener);
        }
    }

    /**
     * This method returns the SDK initialization state.
     *
     * @return True if SDK initialized and false otherwise.
     */
    public static synchronized boolean isInitialised() {
        // True only after the style parse in validateSDK has succeeded.
        return SDKState.initialized.equals(state);
    }

    public static void setExtension(String extensionType, String extensionVersion) {
        // "unity" is kept as given and every other value gets a prefix; for example "flutter"
        // becomes "android_flutter", and null becomes "android_null" through string concatenation.
        ConstantDef.EXTENSION_TYPE = "unity".equals(extensionType) ? extensionType : "android_" + extensionType;
        ConstantDef.EXTENSION_VERSION = extensionVersion;
    }

    /**
     * Null until initialize reaches the assignment after its parameter checks' setup; the same
     * applies to getAuthToken.
     */
    public static String getPublisherID() {
        return mPublisherId;
    }

    public static String getAuthToken() {
        return mSecurityKey;
    }

    public static String getSDKVersion() {
        // Fixed version string compiled into the SDK.
        return "9.1.2";
    }

    /**
     * Rules enforced in order: the context must be non-null; the token must be non-null and at
     * most 48 characters (an empty token passes); the publisher id must parse as a long. For
     * example, "12345" and "-5" pass, while "12a" or "" fail.
     */
    private static void validateParameters(Context ctx, String publisher_id, String token) {
        SDKLogger.printDebugLog(TAG, "validateParameters");
        if (ctx == null) {
            throw new RuntimeException("Context can't be" + " null!");
        }

        if (token == null || token.length() > 48) {
            throw new RuntimeException("Invalid Security Token! Please" + " recheck you security token..");
        }

        if (publisher_id == null) {
            throw new RuntimeException("Invalid publisher id! Please check" + " you publisher id..");
        } else {
            try {
                Long.parseLong(publisher_id);
            } catch (NumberFormatException e) {
                throw new RuntimeException("Invalid publisher id! Please check" + " you publisher id..");
            }
        }
    }

    /**
     * Called only after validateParameters, so publisher_id is non-null. Any of the four fixed ids
     * triggers the notice. It shows as a Toast posted to the UI thread when ctx is an Activity,
     * and is written to the error log otherwise.
     */
    private static void notifyUserUsingDemoPublisherID(Context ctx, String publisher_id) {
        SDKLogger.printDebugLog(TAG, "notifyUserUsingDemoPublisherID");
        if (publisher_id.equals("5") || publisher_id.equals("7") || publisher_id.equals("8") || publisher_id.equals("14428")) {
            if (ctx instanceof Activity) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ctx, "Notice ! You are using Demo PUBLISHER ID ! " + ctx.getPackageName(), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                SDKLogger.printErrorLog("Notice" + " ! You are using Demo " + "PUBLISHER ID ! " + ", Package Name :" + ctx.getPackageName());
            }
        }
    }

    /**
     * Of these callbacks, only onActivityDestroyed does work, passing each destroyed activity to
     * MemoryManager.
     */
    private static void registerActivityLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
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
                MemoryManager.onActivityDestroyed(activity);
            }
        });
    }

    // Validate SDK
    private static void validateSDK(final Context ctx, final String publisher_id) {
        SDKLogger.printDebugLog(TAG, "validateSDK");
        // Separate timer for this method, captured by the parse callback so its log covers the
        // server round trip and the parse.
        final long stTime = System.currentTimeMillis();
        try {
            // When called from initialize, ctx has already passed validateParameters, so this
            // branch runs.
            if (ctx != null) {
                //init style version before SDK fully load for load creative before that style has load
                StyleConfig properties = JsonCache.getInstance().getStore();
                // A StyleConfig cached from an earlier run sets the style version before the
                // server answers. A null cache leaves it unchanged.
                if (properties != null) {
                    EventManager.SDK_STYLE_VERSION_NUM = properties.getStyleId();
                }

                // Re-initializes SdkAPIManager with the stored publisher id, token and logging
                // flag before fetching the instance.
                SdkAPIManager sdkAPIManager = getApiManager(ctx);
                sdkAPIManager.initSdk(ctx, new ApiResultCallback<StyleConfig>() {
                    @Override
                    public void onServerResult(@NonNull ResultData<?> resultData) {
                        // A missing or unsuccessful status, missing data, or data of the wrong
                        // type all go to onFailed.
                        if (resultData.getResponseStatus() == null || !resultData.getResponseStatus().getIsSuccessful() || resultData.getData() == null || !(resultData.getData() instanceof StyleConfig)) {
                            this.onFailed();
                            return;
                        }

                        StyleConfig properties = (StyleConfig)resultData.getData();
                        // Server settings are applied in this order: debug flag, style version,
                        // feed and waterfall hosts. Then the cache is updated and parsing starts,
                        // so the cache holds the new config even if the parse fails.
                        ConstantDef.setDGM(properties.isChromeDebugEnabled());
                        EventManager.SDK_STYLE_VERSION_NUM = properties.getStyleId();
                        //update domain
                        BaseConnectionClient.setHost(properties.getFeedApiDomain());
                        BaseConnectionClient.setWaterfallHost(properties.getWaterfallApiDomain());

                        // update last properties downloaded
                        JsonCache.getInstance().setStore(properties);
                        AssetUtil.parseStylesAsync(ctx, new AssetUtil.ParserAsyncTask.IOnStyleParseListener() {
                            @Override
                            public void onParseFinished(boolean isSuccess) {
                                // The only place the state becomes initialized; the DorlebexSDK
                                // flag is set alongside it, then the "SDK Init" event is logged
                                // and INIT_SDK is posted.
                                if (isSuccess) {
                                    state = SDKState.initialized;
                                    DorlebexSDK.initialised = true;
                                    // send init event
                                    EventManager.getInstance(ctx).logEvent(ctx, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "SDK Init", publisher_id);
                                    EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK);
                                    EventBus.getDefault().post(eventMessage);
                                    SDKLogger.printDebugLog(TAG, "CT validateSDK time = " + ((System.currentTimeMillis() - stTime) / 1000.0) + " seconds");
                                    // Printed only if setLoggingEnabled(true) was called before
                                    // this callback runs.
                                    if (isDeveloperLoggingON) {
                                        SDKLogger.printDebugLog("Dorlebex SDK has been successfully Initialized !");
                                    }
                                } else {
                                    // A parse failure resets the state and posts a style-parser
                                    // failure; no error object is attached, unlike onFailed.
                                    state = SDKState.notInitialized;
                                    EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_STYLE_PARSER);
                                    EventBus.getDefault().post(eventMessage);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        // Error code 100. The server layer gives no response code, so the message
                        // only says that no valid answer came.
                        state = SDKState.notInitialized;
                        // send init failure event
                        EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT);
                        eventMessage.setError(new DorlebexError(100, "No server result"));
                        EventBus.getDefault().post(eventMessage);
                    }
                });
            }
        } catch (Exception ex) {
            // Exceptions raised while reading the cache or starting the request are reported with
            // the same message type that initialize uses.
            SDKLogger.printErrorLog(TAG, "Error when trying to validateSDK: " + ex.getMessage());
            state = SDKState.notInitialized;
            EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION);
            EventBus.getDefault().post(eventMessage);
        }
    }

    /**
     * Called on each validateSDK run, so SdkAPIManager.initialize runs a second time per
     * initialize call, with the same values passed earlier.
     */
    private static SdkAPIManager getApiManager(Context ctx) {
        SdkAPIManager.initialize(ctx, mPublisherId, mSecurityKey, isDeveloperLoggingON);
        return SdkAPIManager.getInstance(ctx);
    }

    /**
     * Read only when initialize or validateSDK run, so it must be set before initialize to reach
     * SdkAPIManager.
     */
    public static void setLoggingEnabled(boolean enabled) {
        isDeveloperLoggingON = enabled;
    }
}
