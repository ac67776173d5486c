/*
 * Starts the SDK from a host Activity and holds its global state in static fields. initialize
 * stores the publisher id, token and context, validates them and checks the manifest. It then
 * raises a stored session counter, sets up the event manager, resets session storage and calls
 * validateSDK, which asks the API manager for the app properties through a callback. Only a
 * successful server result sets isInitialized, stores the properties, loads the default HTML view
 * and posts INIT_SDK on the default EventBus; failures post a failure message instead, which
 * reaches a listener set through setSDKListener. On Android O and later the package receiver is
 * registered in code and unregistered when the initializing Activity is destroyed.
 */
package com.dorlebex.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.dorlebex.events.EventManager;
import com.dorlebex.events.SDKGeneralEventSignObj;
import com.dorlebex.sdk.api.anr_handler.ANRBuster;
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
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Dorlebex main SDK class
 */
public final class DorlebexSDK {
    /**
     * Log tag used by the debug and error logs of this class.
     */
    public final static String TAG = DorlebexSDK.class.getSimpleName();

    /**
     * Created lazily on API 26 and later and reused across repeated initialize calls, so that the
     * instance that was registered is the one unRegister receives.
     */
    private static SdkReceiver mSdkReceiver;


    /**
     * Is SDK Initialized ?
     */
    private static boolean isInitialized = false;


    /**
     * Da PubID
     */
    private static String mPublisherId = null;


    /**
     * The developer secret 
     */
    private static String mSecurityKey = null;


    /**
     * Given Activity Context
     */
    private static Context mContext;


    /**
     * Developer logging ON
     */
    private static boolean isDeveloperLoggingON = false;


    /**
     * Given Dorlebex app id
     */
    private static String mAppId = null;


    /**
     * EventBus subscriber that forwards SDK messages such as INIT_SDK to the developer's listener;
     * null until setSDKListener runs.
     */
    private static SDKGeneralEventSignObj sGeneralSDKEventObj;

    static {
        // Load extension type from properties file (on error fall back to the Android extension type)
        try {
            // Runs once when the class loads, before any initialize call. If the resource is
            // missing, the current ConstantDef.SDK_EXTENSION_TYPE is kept; if its content is not
            // an integer, parseInt throws and the catch falls back to the Android type.
            InputStream is = DorlebexSDK.class.getClassLoader().getResourceAsStream("build_properties.txt");
            if (is != null) {
                String value = StreamToStringConverter.readStream(new BufferedInputStream(is), null, false);
                ConstantDef.SDK_EXTENSION_TYPE = Integer.parseInt(value);
            }
        } catch (Exception e) {
            ConstantDef.SDK_EXTENSION_TYPE = ConstantDef.EXTENSION_TYPE_ANDROID;
        }
    }


	/**
	 * Only on API 26 and later: disables a manifest-declared SdkReceiver if the package manager
	 * resolves one, then registers an instance at runtime with the receiver's own intent filter.
	 * On older versions the method does nothing and the manifest declaration is relied on.
	 */
	private static void registerPackageChangeReceiver(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				String SdkReceiver1 = SdkReceiver.class.getName();

				// disable receiver in manifest
				PackageManager pm = context.getPackageManager();
				String receiverName = SdkReceiver.class.getName();
				Intent intent = new Intent();
				intent.setClassName(context, receiverName);

                int flag = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    flag = PackageManager.MATCH_DISABLED_COMPONENTS;
                } else {
                    flag = PackageManager.GET_DISABLED_COMPONENTS;
                }

                // if intent-filter and receiver exists then disable it, the receiver is registered programmatically instead
				List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_RESOLVED_FILTER | flag);
				// The query targets the receiver class explicitly, so any resolved entry means the
				// component is declared in the manifest.
				if ((receivers != null) && (receivers.size() >= 1)) {
					ComponentName componentName = new ComponentName(context, receiverName);
					// DONT_KILL_APP keeps the running process alive; changing a component's
					// enabled state without it can cause the app to be killed.
					pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				}
			} catch (Exception ignored) {
			}

			// Any exception while disabling the manifest receiver is ignored, so the runtime
			// registration below still happens.
			if (mSdkReceiver == null) {
				mSdkReceiver = new SdkReceiver();
			}
			mSdkReceiver.register(context, mSdkReceiver.getIntentFilter());
		}
	}

    /**
     * Uses the same API check as registration and unregisters against mContext, the Activity from
     * the most recent initialize call.
     */
    private static void unregisterPackageChangeReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mSdkReceiver != null && mContext != null) {
                mSdkReceiver.unRegister(mContext);
            }
        }
    }


    /**
     * Signals invalid input by throwing a RuntimeException rather than returning a status.
     * initialize calls it outside its try block, so the exception propagates to the SDK's caller.
     */
    private static void validateParameters(final Context context, final String publisher_id, final String token) {
        SDKLogger.printDebugLog(TAG, "validateParameters");


        if (context == null)
            throw new RuntimeException("Context can't be null!");


        // The token must be non-null and at most 48 characters long; for example, a 49-character
        // token throws.
        if (token == null || token.length() > 48)
            throw new RuntimeException("Invalid Security Token! Please recheck you security token..");


        // The publisher id must parse as a long: "12345" passes, and so does "-5" because
        // parseLong accepts a sign, while "12a" or null throws.
        if (publisher_id != null) {
            try {
                Long.parseLong(publisher_id);
                return;
            } catch (NumberFormatException e) {
                throw new RuntimeException("Invalid publisher id! Please check you publisher id..");
            }
        } else {
            throw new RuntimeException("Invalid publisher id! Please check you publisher id..");
        }
    }


    /**
     * Check if given publisher id is one of dorlebex publisher ids,
     * and if it is, notify developer that he is using dorlebex test publisher id.
     */
    private static void notifyUserUsingDemoPublisherID(final Context context, String publisher_id) {
        SDKLogger.printDebugLog(TAG, "notifyUserUsingDemoPublisherID");

        // publisher_id is non-null here because initialize runs validateParameters first; the id
        // is compared with three fixed demo ids.
        if (publisher_id.equals("5") || publisher_id.equals("7") || publisher_id.equals("8")) {
            // A Toast has to be shown on the UI thread, so for an Activity it is posted through
            // runOnUiThread; any other context only gets an error log.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the app id when one was set through setAppId or the four-argument
                        // initialize; otherwise it shows the package name.
                        Toast.makeText(context, "Notice ! You are using Demo PUBLISHER ID ! " + (getAppId() != null ? getAppId() : context.getPackageName()), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                SDKLogger.printErrorLog("Notice ! You are using Demo PUBLISHER ID ! , Package Name :" + (getAppId() != null ? getAppId() : context.getPackageName()));
            }

        }
    }


    /**
     * Can be called more than once. Every call increments the session id and logs a Session Start
     * event, and a call made after a successful validation also logs "SDK Already Initiated".
     */
    public static void initialize(Activity activity, String publisher_id, String token) {
		registerPackageChangeReceiver(activity);

        mContext = activity;
		registerActivityLifecycleCallbacks(activity);
        SharedPreferencesUtils.saveSharedPreferencesData(activity, "PUBLISHER_ID", publisher_id);
        mPublisherId = publisher_id;
        mSecurityKey = token;

        SDKLogger.printDebugLog(TAG, "initialize : " + isInitialized);


        // Each "CT" log prints the seconds elapsed since this timestamp; for example, 1530 ms
        // prints 1.53 seconds.
        long STime = System.currentTimeMillis();
        validateParameters(activity, publisher_id, token);
        SDKLogger.printDebugLog(TAG, "CT validateParameters time = " + ((double) (System.currentTimeMillis() - STime) / 1000) + " seconds");

        notifyUserUsingDemoPublisherID(activity, publisher_id);
        SDKLogger.printDebugLog(TAG, "CT notifyUserUsingDemoPublisherID time = " + ((double) (System.currentTimeMillis() - STime) / 1000) + " seconds");


        //check manifest declarations
        checkManifestDeclarations(activity);
        SDKLogger.printDebugLog(TAG, "CT checkManifestDeclarations time = " + ((double) (System.currentTimeMillis() - STime) / 1000) + " seconds");


        // From here on an exception is only written to the error log and initialize returns
        // normally. No failure message is posted for these errors; outcomes are reported only
        // through the EventBus messages from validateSDK.
        try {
            // get and initialize Google advertising ID
            SdkDeviceUtils.getGoogleAdvertisingID(activity);
            SDKLogger.printDebugLog(TAG, "CT getGoogleAdvertisingID time = " + ((double) (System.currentTimeMillis() - STime) / 1000) + " seconds");


            // start pre initialize
            Utils.preInitiate(activity);
            SDKLogger.printDebugLog(TAG, "CT preInitiate time = " + ((double) (System.currentTimeMillis() - STime) / 1000) + " seconds");


            //init Event Manager
            SharedPreferences mEventsSharedPreferences = activity.getSharedPreferences("events_shared_preferences", Context.MODE_PRIVATE);
            // Session counter kept across launches: it defaults to 0, so the first run stores 1
            // and the next stores 2. apply writes to disk asynchronously.
            long mainStoredSessionID = mEventsSharedPreferences.getLong("last_session_id", 0);
            mainStoredSessionID++;
            SharedPreferences.Editor mEventSharedPreferencesEditor = mEventsSharedPreferences.edit();
            mEventSharedPreferencesEditor.putLong("last_session_id", mainStoredSessionID);
            mEventSharedPreferencesEditor.apply();
            SDKLogger.printDebugLog(TAG, "CT SharedPreferences time = " + ((double) (System.currentTimeMillis() - STime) / 1000) + " seconds");



            // Custom parameters passed to EventManager.init: the developer id, the normal log
            // level and the new session id.
            JSONObject eventParams = new JSONObject();
            eventParams.put("DeveloperID", publisher_id);
            eventParams.put("log_level", EventManager.LOG_NORMAL_LEVEL);
            eventParams.put("SessionID", mainStoredSessionID);

            //init the EventManager with our custom parameters
            EventManager.getInstance(activity).init(activity, eventParams);

            //log session start event
            EventManager.getInstance(activity).logEvent(activity, null, null, EventManager.LOG_CRITICAL_LEVEL, "Session", "Session Start", publisher_id);

            // isInitialized still reflects an earlier successful validateSDK, so this event is
            // logged only when the SDK is initialized again after that success.
            if (isInitialized) {
                //log sdk already initialized event
                EventManager.getInstance(activity).logEvent(activity, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "SDK Already Initiated", publisher_id);
            }

            SDKLogger.printDebugLog(TAG, "CT EventManager time = " + ((double) (System.currentTimeMillis() - STime) / 1000) + " seconds");


            // clear session shared preferences
            SdkCookieManager.resetStorage(activity, null, StorageLife.SESSION);


            //init SdkApiManger
            SdkAPIManager.init(activity, publisher_id, token, isDeveloperLoggingON);


            // validate SDK credentials
            validateSDK(activity, publisher_id);
            SDKLogger.printDebugLog(TAG, "CT initialize time = " + ((double) (System.currentTimeMillis() - STime) / 1000) + " seconds");

        } catch (Exception ex) {

            SDKLogger.printErrorLog(TAG, "Error when trying to init SDK: " + ex.getMessage());
        }

    }


    /**
     * Stores appId before delegating, so the demo-id notice and later getAppId callers see it.
     */
    public static void initialize(Activity activity, String publisher_id, String token, String appId) {
        mAppId = appId;
        initialize(activity, publisher_id, token);
    }


	/**
	 * Adds a new callback on every call, so repeated initialize calls stack callbacks on the
	 * Application. Only onActivityDestroyed does any work.
	 */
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
				// Unregisters the receiver only when the destroyed Activity has the same hash code
				// as the stored context, which is normally the Activity passed to initialize.
				if ((mContext != null) && (activity != null) && (mContext.hashCode() == activity.hashCode())) {
					unregisterPackageChangeReceiver();
				}
			}
		});

	}


    /**
     * In the shown code, the app id is only read by the demo publisher id notice.
     */
    public static void setAppId(String appId) {
        DorlebexSDK.mAppId = appId;
    }


    public static String getAppId() {
        return mAppId;
    }


    /**
     * Starts validation and returns; the outcome arrives later in the callback. Exceptions thrown
     * while setting up the request are caught here and reported through the EventBus.
     */
    private static void validateSDK(final Activity activity, final String publisher_id) {
        SDKLogger.printDebugLog(TAG, "validateSDK");
        final long STime = System.currentTimeMillis();

        try {
            if (activity != null) {

                // Properties cached by an earlier run are applied first, so EventManager has a
                // style version before the server answers.
                PropertiesObj configTableObj = DatabaseManager.getInstance(activity).getConfigTable().loadAppProperties();
                if (configTableObj != null) {
                    EventManager.SDK_STYLE_VERSION_NUM = configTableObj.getSdkStyleVersion();
                }
                // getApiManager re-initializes SdkAPIManager with the stored publisher id, token
                // and logging flag before returning the instance.
                getApiManager(activity).initSdk(activity, new ApiResultCallback<PropertiesObj>() {
                    @Override
                    public void onServerResult(final ResultData<?> result) {
                        // A result that is unsuccessful, has no data, or whose data is not a
                        // PropertiesObj is reported as onFailed and leaves isInitialized unchanged.
                        if (result != null && result.getResponseStatus() != null && result.getResponseStatus().getIsSuccessful() && result.getData() != null && result.getData() instanceof PropertiesObj) {
                            // Applies the fresh server properties: the debug flag, the style
                            // version and the feed and waterfall domains that later API calls use.
                            PropertiesObj appProperties = (PropertiesObj) result.getData();
                            ConstantDef.setDGM(appProperties.getShouldEnableChromeDebug());
                            EventManager.SDK_STYLE_VERSION_NUM = appProperties.getSdkStyleVersion();
                            SdkAPIManager.updateDomain(appProperties.getGPSFeedApiDomain());
                            SdkAPIManager.updateWaterfallDomain(appProperties.getWaterfallDomain());

                            // clear html default link cache
                            boolean isClearCache = true;
                            PropertiesObj prevProps = DatabaseManager.getInstance(activity).getConfigTable().loadAppProperties();
                            if (prevProps != null) {
                                String link = prevProps.getHtmlLoaderDefaultLink();
                                String newLink = appProperties.getHtmlLoaderDefaultLink();
                                if ((prevProps != null) && (link != null) && link.equals(newLink)) {
                                    isClearCache = false;
                                }
                            }
                            isClearCache = true;

                            // init html default view (including cache clearing)
                            initHtmlWrapper(activity, appProperties, isClearCache);

                            // keep new SDK properties in DB
                            DatabaseManager.getInstance(activity).getConfigTable().insertAppProperties(appProperties);


                            //Init assets folders sync
                            ANRBuster anrBuster = new ANRBuster() {

                                @Override
                                public Object onStart(Object data) {
                                    AssetUtil.parseStyleAsync(activity, AssetUtil.ParserAsyncTask.StyleType.GLOBAL_PARAMS_STYLE, null);
                                    return null;
                                }

                                @Override
                                public void onANRDetected() {

                                }

                                @Override
                                public void onSuccess() {

                                }
                            };
                            // Starts the global style parsing through ANRBuster. The empty
                            // onANRDetected and onSuccess hooks mean its outcome is not acted on
                            // here.
                            anrBuster.start();


                            //SDK is initialized
                            isInitialized = true;


                            //log event
                            ANRBuster eventAnrBuster = new ANRBuster() {

                                @Override
                                public Object onStart(Object data) {
                                    EventManager.getInstance(activity).logEvent(activity, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "SDK Init", publisher_id);
                                    return null;
                                }

                                @Override
                                public void onANRDetected() {

                                }

                                @Override
                                public void onSuccess() {

                                }
                            };
                            // The SDK Init event is logged from an ANRBuster task rather than
                            // directly in the callback.
                            eventAnrBuster.start();


                            //update sdk initiated !
                            EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK);
                            // isInitialized was set before this post, so a listener that reacts to
                            // INIT_SDK already sees isInitialised() return true.
                            EventBus.getDefault().post(eventMessage);

                            SDKLogger.printDebugLog(TAG, "CT validateSDK time = " + ((double) (System.currentTimeMillis() - STime) / 1000) + " seconds");

                            // Printed only after setLoggingEnabled(true).
                            if (isDeveloperLoggingON) {
                                SDKLogger.printDebugLog("Dorlebex SDK has been successfully Initialized !");
                            }

                        } else {
                            // A null result, a failed status, missing data or data that is not a
                            // PropertiesObj all end here and leave isInitialized unchanged.
                            onFailed();
                        }
                    }

                    @Override
                    public void onFailed() {
                        //update SDK failed init with error!
                        EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT);
                        // Posted for a bad or missing server result, as distinct from the
                        // validation-exception message below.
                        EventBus.getDefault().post(eventMessage);
                    }
                });

            }

        } catch (Exception ex) {
            //update SDK failed init with error!
            SDKLogger.printErrorLog(TAG, "Error when trying to validateSDK: " + ex.getMessage());

            // Exceptions raised while starting validation, such as in the database read or the API
            // manager setup, post their own failure type. This lets listeners tell them apart from
            // a bad server result.
            EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION);
            EventBus.getDefault().post(eventMessage);
        }
    }


    /**
     * A subscriber is created and registered only when the current one is not registered. Later
     * calls while it is registered leave the first listener in place.
     */
    public static void setSDKListener(SDKEventListener SDKListener) {
        if (!EventBus.getDefault().isRegistered(sGeneralSDKEventObj)) {
            sGeneralSDKEventObj = new SDKGeneralEventSignObj();
            sGeneralSDKEventObj.setSDKListener(SDKListener);
            EventBus.getDefault().register(sGeneralSDKEventObj);
        }
    }


    /**
     * Creates the default HTML view, passing on the cache-clearing choice, and attaches a listener
     * that logs the elapsed time when loading finishes. It then loads the default link taken from
     * the server properties.
     */
    private static void initHtmlWrapper(final Activity activity, PropertiesObj appProperties, boolean isClearCache) {
        SDKLogger.printDebugLog(TAG, "initHtmlWrapper");
        final long STime = System.currentTimeMillis();

        HtmlViewWrapper wrapper = HtmlManager.initDefaultHtmlView(activity, isClearCache);
        wrapper.setSdkInitListener(new HtmlViewWrapper.IOnInitFinishedListener() {
            @Override
            public void onInitFinished() {
                SDKLogger.printDebugLog(TAG, "CT initHtmlWrapper time = " + ((double) (System.currentTimeMillis() - STime) / 1000) + " seconds");
            }
        });
        wrapper.loadHtml(appProperties.getHtmlLoaderDefaultLink());
    }


    /**
     * Re-runs SdkAPIManager.init with the fields stored by initialize on every call, so the
     * returned instance uses the latest credentials and logging flag.
     */
    private static SdkAPIManager getApiManager(Context context) {
        SdkAPIManager.init(context, mPublisherId, mSecurityKey, isDeveloperLoggingON);
        return SdkAPIManager.getSdkApiInstance(context);
    }


    /**
     * SDK Is Initialized ?
     */
    public static boolean isInitialised() {
        // Stays false until a successful server result arrives in validateSDK; it is never reset
        // to false in the shown code.
        return isInitialized;
    }


    /**
     * Check if given extension type needs to have it's application Manifest registered with the appropriate receivers
     * that are needed for SDK functionality, and log an error if the receiver is missing
     *
     * @param context the calling context
     */
    private static void checkManifestDeclarations(Context context) {
        SDKLogger.printDebugLog(TAG, "checkManifestDeclarations");


        // The manifest check applies only to these three extension types; any other type skips it
        // entirely.
        if (ConstantDef.SDK_EXTENSION_TYPE == ConstantDef.EXTENSION_TYPE_ANDROID || ConstantDef.SDK_EXTENSION_TYPE == ConstantDef.EXTENSION_TYPE_ECLIPSE || ConstantDef.SDK_EXTENSION_TYPE == ConstantDef.EXTENSION_TYPE_COCOS_DX) {
            boolean isSdkReceiverInManifest = false;
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
                ActivityInfo[] activities = packageInfo.receivers;

                String expectedPackage = SdkReceiver.class.getName();

                if (activities != null) {
                    // Matches declared receivers by full class name; a single match marks the
                    // receiver as present.
                    for (ActivityInfo info : activities) {
                        if (info.name.equals(expectedPackage)) {
                            isSdkReceiverInManifest = true;
                        }
                    }
                }
            } catch (Exception e) {
                // A failed package lookup is treated as a missing declaration, so the warning
                // below is still printed.
                isSdkReceiverInManifest = false;
            }


            //NOTHING WE CAN DO WITH THE MANIFEST, PRINT WARNING!
            if (!isSdkReceiverInManifest) {
                // Nothing is changed or thrown; the developer only gets an error log with the
                // receiver declaration to add.
                SDKLogger.printErrorLog("DORLEBEX SDK", "IMPORTANT !!! Missing Android Manifest declaration !!! \nPlease add the following lines to your Manifest.xml file..\n" + "...\n\n" + "<receiver android:name=\"com.dorlebex.sdk.api.receivers.SdkReceiver\">\n" + "    <intent-filter>\n" + "         <action android:name=\"android.intent.action.PACKAGE_ADDED\" />\n" + "         <data android:scheme=\"package\" />\n" + "    </intent-filter>\n" + "</receiver> \n" + "...\n");
            }
        }
    }


    /**
     * Wraps the DorlebexBannerView constructor
     */
    public static DorlebexBannerView getDorlebexBanner(Activity activity) {
        return new DorlebexBannerView(activity);
    }


    /**
     * Enable developer console logging
     */
    public static void setLoggingEnabled(boolean isLog) {
        // Takes effect at the next SdkAPIManager.init, which runs in initialize and in
        // getApiManager, so it should be called before initialize to cover the first requests.
        isDeveloperLoggingON = isLog;
    }


    /**
     * Returns the value from the most recent initialize call, or null before the first call.
     */
    public static String getPublisherID() {
        return mPublisherId;
    }


    /**
     * Returns the token passed to the most recent initialize call, or null before the first call.
     */
    public static String getAuthToken() {
        return mSecurityKey;
    }


    /**
     * Reports the VERSION_NAME compiled into BuildConfig.
     */
    public static String getSDKVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
