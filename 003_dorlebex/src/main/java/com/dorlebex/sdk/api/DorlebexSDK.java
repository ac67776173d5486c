/*
 * Validates the publisher id and security token, starts the video manager and a new events
 * session, stores the keys, then asks the server for the SDK configuration. The server answer
 * arrives in a callback that saves the configuration to the database, downloads resources when the
 * server's config version is newer, then sets isInitialized and posts INIT_SDK on EventBus. The
 * keys, the logging flag and isInitialized are static and shared by initialize, getApiManager and
 * the callback. setLoggingEnabled has to be called before initialize for its value to reach
 * SdkAPIManager.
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
import com.dorlebex.sdk.api.general.utils.FileUtils;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.players.video_player.VideoManager;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Entry point for initializing the Dorlebex SDK and validating its configuration against the server.
 */
public final class DorlebexSDK {
    static final String TAG = DorlebexSDK.class.getSimpleName();

    /**
     * Becomes true only inside the validation callback and is never reset, so it stays false until
     * the server has answered successfully with a PropertiesObj.
     */
    static boolean isInitialized = false;
    /**
     * Hold the values from the last initialize call; getApiManager re-inits SdkAPIManager with
     * them, so before initialize they are null.
     */
    private static String mPublisherKey = null;
    private static String mSecurityKey = null;
    /**
     * Read when initialize runs and on every getApiManager call, so a later change applies only to
     * those later calls.
     */
    private static boolean isDeveloperLoggingON = false;

    /**
     * Initializes the SDK with the given publisher id and security token.
     *
     * @param context The {@link android.content.Context} instance.
     */
    public static void initialize(final Context context, String publicher_id, String token) {

        // These checks run before the try block, so bad input reaches the caller as a
        // RuntimeException, while later failures are only logged.
        if (publicher_id == null || token == null) {
            throw new RuntimeException("Missing valid Publisher Id or security token!");
        }

        try {
            // The id must parse as a long: "12345" passes, while "12a45" or a value above
            // Long.MAX_VALUE throws and is rethrown as a RuntimeException.
            Long.parseLong(publicher_id);
        } catch (NumberFormatException e) {
            throw new RuntimeException("Invalid publisher id! Please check you publisher id..");
        }

        // Only an upper bound is checked: a 48-character token passes and a 49-character one is
        // rejected.
        if (token.length() > 48) {
            throw new RuntimeException("Invalid Security Token! Please recheck you security token..");
        }

        try {
            // With an Activity, VideoManager is created through runOnUiThread, which runs it at
            // once if already on the UI thread; any other context creates it on the calling
            // thread.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        VideoManager.getInstance(context);
                    }
                });
            } else {
                VideoManager.getInstance(context);
            }

            DeviceUtils.getGoogleAdvertisingID(context);

            // Each initialization starts a new events session
            SharedPreferences pref = context.getSharedPreferences("events_shared_preferences", Context.MODE_PRIVATE);
            // The counter defaults to 0, so the first initialize gives session 1; a stored 7
            // becomes 8. Every call, including a repeat one, starts a new session.
            long sessionID = pref.getLong("last_session_id", 0);
            sessionID++;

            SharedPreferences.Editor editor = pref.edit();
            editor.putLong("last_session_id", sessionID);
            editor.apply();


            // Configuration handed to EventManager: developer id, normal log level and the new
            // session id.
            JSONObject json = new JSONObject();
            json.put("DeveloperID", publicher_id);
            json.put("log_level", EventManager.LOG_NORMAL_LEVEL);
            json.put("SessionID", sessionID);


            // init has to come before logEvent and startEventsSync, which use the same
            // EventManager instance.
            EventManager.getInstance(context).init(context, json);
            EventManager.getInstance(context).logEvent(context, null, null, EventManager.LOG_CRITICAL_LEVEL, "Session", "Session Start", publicher_id, false);


            // isInitialized flips only in the server callback, so a second call made before the
            // first validation succeeds still takes the else branch; either way the full setup
            // below runs again.
            if (isInitialized) {
                SDKLogger.printWarningLog("@@@@@@  ALREADY INITIALIZED ");
                EventManager.getInstance(context).logEvent(context, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "SDK Already Initiated", publicher_id, false);
            } else {
                SDKLogger.printWarningLog("@@@@@@@ INIT SDK");
            }

            SharedPreferencesUtils.saveSharedPreferencesData(
                    context,
                    "PUBLISHER_ID",
                    publicher_id);

            // Stored before validation so that getApiManager, which the callback uses, re-inits
            // SdkAPIManager with these keys.
            mPublisherKey = publicher_id;
            mSecurityKey = token;
            SdkAPIManager.init(
                    context,
                    publicher_id,
                    token,
                    isDeveloperLoggingON);

            // Only starts the request; whether the callback runs before startEventsSync depends on
            // SdkAPIManager.
            validateSDKConfiguration(
                    context
            );

            EventManager.getInstance(context).startEventsSync(context);

        } catch (Exception ex) {
            // Any exception from the setup above, including a JSONException from json.put, is
            // logged and not rethrown.
            SDKLogger.printErrorLog("Error initiating " + ex.getMessage());
        }


        // Runs after the try block whatever its outcome.
        if (isDeveloperLoggingON) {
            Log.d("[DORLEBEX SDK]", "Dorlebex SDK has been successfully Initialized !");
        }
    }

    // returns an ApiManager instance preloaded with the initialization parameters
    static SdkAPIManager getApiManager(Context context) {
        // Re-inits SdkAPIManager on every call with the stored keys and the current logging flag,
        // then returns the instance for this context.
        SdkAPIManager.init(
                context,
                mPublisherKey,
                mSecurityKey,
                isDeveloperLoggingON);
        return SdkAPIManager.getSdkApiInstance(context);
    }



	/*
     * ########################### PUBLIC METHODS ########################
	 */


    public static boolean isInitialised() {
        return isInitialized;
    }



	/* #############################################
     *   Inner initialisation code
	 */

    /**
     * Triggers an API call to the server that validates the SDK configuration and stores the result.
     *
     * @param context {@link android.content.Context}
     */
    private static void validateSDKConfiguration(final Context context) {
        SDKLogger.printDebbugLog(TAG, ">>>>validateSDKConfiguration");
        // A null context skips validation, so isInitialized stays false and INIT_SDK is never
        // posted.
        if (context != null) {
            // read current properties from DB
            PropertiesObj prop = DatabaseManager.getInstance(context).getConfigTable().loadAppProperties();
            if (prop != null) {
                EventManager.SDK_STYLE_VERSION_NUM = prop.getSdkStyleVersion();
            }

            // API request for current configuration
            final ApiResultCallback<PropertiesObj> callback = new ApiResultCallback<PropertiesObj>() {

                @Override
                public void onServerResult(ResultData<?> data) {
                    PropertiesObj newProp;

                    if (data != null) {
                        // Data, a status that reports success, a non-null payload and a
                        // PropertiesObj type are all required; otherwise the callback does nothing
                        // and initialization stays incomplete.
                        if ((data.getResponseStatus() != null)
                                && (data.getResponseStatus().getIsSuccessful())
                                && (data.getData() != null)) {
                            if (data.getData() instanceof PropertiesObj) {
                                newProp = (PropertiesObj) data.getData();
                                PropertiesObj existProp = DatabaseManager.getInstance(context).getConfigTable().loadAppProperties();

                                if (newProp != null) {
                                    SDKLogger.printDebbugLog(TAG, ">>>>Server config version = " + newProp.getConfigVersion());
                                }
                                if (existProp != null) {
                                    SDKLogger.printDebbugLog(TAG, ">>>>App config version = " + (existProp == null ? "NULL" : existProp.getConfigVersion()));
                                }


                                if (existProp == null) {
                                    // no stored configuration yet: store the server one with version -1
                                    // so that the resources get downloaded below
                                    PropertiesObj prop = new PropertiesObj(newProp.getData());
                                    prop.setConfigVersion(-1);
                                    DatabaseManager.getInstance(context).getConfigTable().insertAppProperties(prop);
                                } else {
                                    // The merged stored row is saved, and the check below compares
                                    // its config version, as left by updateConfigFromData, with
                                    // the server's.
                                    existProp.updateConfigFromData(newProp);
                                    DatabaseManager.getInstance(context).getConfigTable().insertAppProperties(existProp);
                                }

                                if (newProp != null) {
                                    EventManager.SDK_STYLE_VERSION_NUM = newProp.getSdkStyleVersion();
                                }

                                // Stored version 3 and server version 5 download resources; 5 and
                                // 5 do not; with no stored row the download always runs.
                                if ((existProp == null || existProp.getConfigVersion() < newProp.getConfigVersion())) {
                                    SDKLogger.printDebbugLog(TAG, ">>>>Going to download resources...");
                                    // new configuration version
                                    getApiManager(context).getSDKResources(context, new ApiResultCallback<String>() {
                                        @Override
                                        public void onServerResult(ResultData<?> result) {
                                            ResultData<?> res = result;
                                            PropertiesObj prop;

                                            // Resources are processed only on a successful
                                            // response; otherwise nothing happens.
                                            if (res.getResponseStatus().getIsSuccessful() && newProp != null) {

                                                try {
                                                    // A failure clearing the temporary folder is logged
                                                    // and the steps below still run.
                                                    FileUtils.clearTemporaryDir();
                                                } catch (IOException e) {
                                                    SDKLogger.printErrorLog(e.getMessage());
                                                }

                                                // delete previous files
                                                int oldConfigVersion = FileUtils.deletePreviousFiles(context, newProp.getConfigVersion());

                                                prop = DatabaseManager.getInstance(context).getConfigTable().loadAppProperties();
                                                if (oldConfigVersion != -1 && prop != null) {
                                                    prop.setConfigVersion(oldConfigVersion);
                                                    DatabaseManager.getInstance(context).getConfigTable().insertAppProperties(prop);
                                                }

                                                FileUtils.unzipFileInServerAddress(context, false);


                                            }

                                        }

                                        // Empty: a failed download leaves the stored configuration
                                        // and files unchanged.
                                        @Override
                                        public void onFailed() {

                                        }

                                    });
                                }

                                // Set without waiting for the resource download, which may still
                                // be running.
                                isInitialized = true;
                                EventMessage m = new EventMessage(EventMessage.MessageType.INIT_SDK);
                                // Posted on the de.greenrobot EventBus default instance.
                                EventBus.getDefault().post(m);
                            }
                        }
                    }
                }

                // Empty: a failed validation leaves isInitialized false and posts nothing.
                @Override
                public void onFailed() {

                }
            };

            getApiManager(context).validateSDKConfiguration(context, callback);

        }
    }

    /**
     * Takes effect on the next initialize or getApiManager call.
     */
    public static void setLoggingEnabled(boolean isEnabled) {
        isDeveloperLoggingON = isEnabled;
    }


}
