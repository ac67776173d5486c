/*
 * Initializes the SDK from a publisher ID and token and holds the resulting static state.
 * initialize checks the arguments and throws on bad input, warns about demo IDs and checks the
 * manifest receiver. Then, inside one try block, it bumps a persisted session counter, starts
 * event logging, resets session cookies, configures SdkAPIManager and calls validateSDK.
 * validateSDK sends the server init request, and its callback stores the returned properties,
 * updates API domains, starts the HTML view, sets isInitialized and posts INIT_SDK on the
 * EventBus. Apart from parameter validation, failures show up as EventBus messages or error logs
 * rather than thrown exceptions.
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
import com.dorlebex.sdk.api.receivers.SdkReceiver;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.server_connect.StreamToStringConverter;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.interstitial.IntrstWrapper;
import com.dorlebex.sdk.api.ui_views.video_unit.VideoUnitActivity;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * DorlebexSDK class is the Dorlebex SDK initializer and the main Static class to
 * access all the Dorlebex SDK features.
 * 
 * To Init the Dorlebex SDK  initialize must be called  
 * 
 */
public final class DorlebexSDK {

    /**
     * Used as the log tag by every debug and error log call in this class.
     */
    public static final String TAG = DorlebexSDK.class.getSimpleName();

	/**
	 * Set to true only inside the success branch of the initSdk callback and never reset, so it
	 * can still be false when initialize returns.
	 */
	private static boolean isInitialized = false;
    /**
     * initialize writes these before validating, so they hold the caller's values even when
     * validateParameters then throws. getApiManager and the two getters read them.
     */
    private static String mPublisherId = null;
    private static String mSecurityKey = null;
    /**
     * Passed to SdkAPIManager.init in initialize and getApiManager, so it must be set before
     * initialize to take effect there.
     */
    private static boolean isDeveloperLoggingON = false;
	
    static {
    	// Load the SDK Extension type from the bundled build properties
    	try {
    		// A missing resource leaves ConstantDef's value untouched. Text that fails
    		// Integer.parseInt, such as "abc" or a number followed by a newline, falls back to the
    		// Android type.
    		InputStream _inputStream = DorlebexSDK.class.getClassLoader().getResourceAsStream("build_properties.txt");
    		if (_inputStream != null) {
    			String _sdkType = StreamToStringConverter.readStream(new BufferedInputStream(_inputStream),null,false);
    			ConstantDef.SDK_EXTENSION_TYPE = Integer.parseInt(_sdkType);
			}
    	} catch (Exception ex) {
    		ConstantDef.SDK_EXTENSION_TYPE = ConstantDef.EXTENSION_TYPE_ANDROID;
    	}
	}
   
	public DorlebexSDK() {
	}
   
   /**
	 * Validates the parameters the SDK init is using 
	 * 
	 * @param context - Context passed to the 'initialize' method
	 * @param publisher_id - The Dorlebex Pub ID
	 * @param token - The Dorlebex Token
	 */
    private static void validateParameters(Context context, String publisher_id,String token){
		SDKLogger.printDebugLog(TAG,"validateParameters");
    	// Checks run in order: context, then token, then publisher ID, so only the first failing
    	// argument is reported.
    	if(context == null){
	        throw new RuntimeException("Context can't be null!");
    	}
        
        // Any length from 0 to 48 passes; a 49-character token throws.
        if (token == null || token.length() > 48) {
            throw new RuntimeException("Invalid Security Token! Please recheck you security token..");
        }
    	
        if (publisher_id == null) {
            throw new RuntimeException("Invalid publisher id! Please check you publisher id..");        
        }
            
        // The ID must parse as a signed long: "1234" and "-5" pass, while "12a" or a 20-digit
        // number throw.
        try{
    		Long.parseLong(publisher_id);
    	}catch(NumberFormatException nfe){
            throw new RuntimeException("Invalid publisher id! Please check you publisher id..");
    	}
    }

	/**
	 * Notify the Developer, that he is using the test Publisher ID
	 * 
	 * @param context
	 * @param publisher_id
	 */
	private static void notifyUserUsingDemoPublisherID(final Context context, String publisher_id){
		SDKLogger.printDebugLog(TAG,"notifyUserUsingDemoPublisherID");
		
		// Exact string comparison, so "05" is not treated as a demo ID.
		if(publisher_id.equals("5") || publisher_id.equals("7") || publisher_id.equals("8")){
			if (context instanceof Activity) {
				Activity _activity = (Activity) context;
				// Toast is posted to the UI thread because initialize may run on another thread;
				// contexts that are not an Activity only get an error log.
				_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "Notice ! You are using Demo PUBLISHER ID ! " + context.getPackageName() , Toast.LENGTH_LONG).show();
					}
				});
			}
			else {
				SDKLogger.printErrorLog("Notice ! You are using Demo PUBLISHER ID ! , Package Name :" + context.getPackageName());
			}
		}
	}
	
	/**
	 * 
	 * Init Dorlebex SDK with Dorlebex Publisher and Security Token (provided after signup)
	 * 
	 * @param context - Context of the calling application
	 * @param publisher_id - The Dorlebex Pub ID
	 * @param token - The Dorlebex Token
	 * 
	 */
	public static void initialize(Context context,String publisher_id,String token){
		
        // Persisted and cached before validation, so invalid values are stored and returned by the
        // getters even when validateParameters throws below.
        SharedPreferencesUtils.saveSharedPreferencesData(context, "PUBLISHER_ID", publisher_id);
        mPublisherId = publisher_id;
        mSecurityKey = token;

		SDKLogger.printDebugLog(TAG,"initialize : " + String.valueOf(isInitialized));
	        
			// The CT logs print cumulative time since this point in seconds; for example, 1250 ms
			// prints 1.25.
			long startTime = System.currentTimeMillis();
			
			// Check the Developer's Init Parameters (Context, Publisher ID and Token)
			validateParameters (context,publisher_id, token);
			
			SDKLogger.printDebugLog(TAG,"CT validateParameters time = " + String.valueOf((System.currentTimeMillis() - startTime) / 1000.0) + " seconds");
			
	        // Notify the user, if he is using the demo Publisher ID 
			notifyUserUsingDemoPublisherID (context,publisher_id);

			SDKLogger.printDebugLog(TAG,"CT notifyUserUsingDemoPublisherID time = " + String.valueOf((System.currentTimeMillis() - startTime) / 1000.0) + " seconds");

			// Validate the Android Manifest receiver existence, when publishing from the Android SDK
		    checkManifestDeclarations(context);

			SDKLogger.printDebugLog(TAG,"CT checkManifestDeclarations time = " + String.valueOf((System.currentTimeMillis() - startTime) / 1000.0) + " seconds");

			SDKLogger.printDebugLog(TAG,"CT VideoManager.getInstance time = " + String.valueOf((System.currentTimeMillis() - startTime) / 1000.0) + " seconds");

            // Any exception from here on is only logged, so the remaining steps (events, cookies,
            // API setup, validateSDK) are skipped without notice and isInitialized keeps its
            // value.
            try {
				// Get the advertising ID
                SdkDeviceUtils.getGoogleAdvertisingID(context);

                SDKLogger.printDebugLog(TAG,"CT getGoogleAdvertisingID time = " + String.valueOf((System.currentTimeMillis() - startTime) / 1000.0) + " seconds");

                Utils.preInitiate(context);

                SDKLogger.printDebugLog(TAG,"CT preInitiate time = " + String.valueOf((System.currentTimeMillis() - startTime) / 1000.0) + " seconds");

                // Increment and store the session ID
                SharedPreferences events_pref = context.getSharedPreferences("events_shared_preferences", Context.MODE_PRIVATE);
                // The counter survives restarts. The default of 0 makes the first initialize use
                // session 1, and every later call, including a repeat in the same process,
                // increments it.
                long session_id = events_pref.getLong("last_session_id", 0);
                session_id++;
                SharedPreferences.Editor events_editor = events_pref.edit();
                events_editor.putLong("last_session_id", session_id);
                // apply writes to disk asynchronously, but later reads in this process already see
                // the new value.
                events_editor.apply();

                SDKLogger.printDebugLog(TAG,"CT SharedPreferences time = " + String.valueOf((System.currentTimeMillis() - startTime) / 1000.0) + " seconds");

                JSONObject eventParams = new JSONObject();

                eventParams.put("DeveloperID", publisher_id);
                eventParams.put("log_level", EventManager.LOG_NORMAL_LEVEL);
                // Add the SessionID to the event parameters
                eventParams.put("SessionID", session_id);

                // Init Events
                EventManager.getInstance(context).init(context, eventParams);
                // Session Start is logged on every call. A repeat call also logs SDK Already
                // Initiated but still runs every following step.
                EventManager.getInstance(context).logEvent(context, null, null, EventManager.LOG_CRITICAL_LEVEL, "Session", "Session Start", publisher_id);

                if (isInitialized){
                    EventManager.getInstance(context).logEvent(context, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "SDK Already Initiated", publisher_id);
                }

                SDKLogger.printDebugLog(TAG,"CT EventManager time = " + String.valueOf((System.currentTimeMillis() - startTime) / 1000.0) + " seconds");

                // Reset the session cookie storage on every initialize.
                SdkCookieManager.resetStorage(context, null, StorageLife.SESSION);

                // Configures the API manager with the now validated ID and token; validateSDK
                // re-applies the same values through getApiManager.
                SdkAPIManager.init(context, publisher_id, token, isDeveloperLoggingON);

                // validate the SDK
                DorlebexSDK.validateSDK(context, publisher_id);

                SDKLogger.printDebugLog(TAG,"CT initialize time = " + String.valueOf((System.currentTimeMillis() - startTime) / 1000.0) + " seconds");

            }catch(Exception ex){
                SDKLogger.printErrorLog(TAG, "Error when trying to init SDK: " + ex.getMessage());
            }
	}
	
	/**
	 * Applies the stored configuration and requests the SDK init from the server
	 * @param context
	 * @param publisher_id
	 */
	private static void validateSDK(Context context, final String publisher_id) {
		SDKLogger.printDebugLog(TAG, "validateSDK");
		long startTime = System.currentTimeMillis();

        try {
            if (context != null) {

                // The stored style version is applied before the network request, so events carry
                // it even if the server never answers.
                PropertiesObj loadedConfig = DatabaseManager.getInstance(context).getConfigTable().loadAppProperties();
                if (loadedConfig != null) {
                    EventManager.SDK_STYLE_VERSION_NUM = loadedConfig.getSdkStyleVersion();
                }

                // Outcomes: success posts INIT_SDK, onFailed posts INIT_SDK_FAIL_NO_SERVER_RESULT.
                // An unsuccessful status is reported as onFailed; non-PropertiesObj data posts
                // nothing and leaves isInitialized false.
                getApiManager(context).initSdk(context, new ApiResultCallback<PropertiesObj>() {
                    @Override
                    public void onServerResult(ResultData<?> result) {

                        // A null result, a missing status or an unsuccessful status all go to
                        // onFailed.
                        if (result != null && result.getResponseStatus() != null && result.getResponseStatus().getIsSuccessful()) {
                            if (result.getData() != null && result.getData() instanceof PropertiesObj) {

                                PropertiesObj propertiesObj = (PropertiesObj) result.getData();
                                EventManager.SDK_STYLE_VERSION_NUM = propertiesObj.getSdkStyleVersion();
                                // Update the API domains
                                SdkAPIManager.updateDomain(propertiesObj.getGPSFeedApiDomain());
                                SdkAPIManager.updateWaterfallDomain(propertiesObj.getWaterfallDomain());

                                // The HTML cache is kept only when the stored loader link matches the new one
                                PropertiesObj oldPropertiesObj = DatabaseManager.getInstance(context).getConfigTable().loadAppProperties();
                                String htmlLoaderKey = (oldPropertiesObj != null) ? oldPropertiesObj.getHtmlLoaderDefaultLink() : null;
                                String htmlLoaderDefaultServer = propertiesObj.getHtmlLoaderDefaultLink();
                                boolean isHtmlUrlNew = true;
                                // The stored properties must be read before insertAppProperties
                                // overwrites them. For example, stored link X and new link X give
                                // false; a null stored link or a different one gives true.
                                if(oldPropertiesObj == null || htmlLoaderKey == null || !htmlLoaderKey.equals(htmlLoaderDefaultServer)){
                                    isHtmlUrlNew = true;
                                }else{
                                    isHtmlUrlNew = false;
                                }
                                initHtmlWrapper(context, propertiesObj, isHtmlUrlNew);
                                // Saved only after the comparison above, so the next init compares
                                // against this reply.
                                DatabaseManager.getInstance(context).getConfigTable().insertAppProperties(propertiesObj);
                                VideoUnitActivity.parseVideoUnitStyle(context, propertiesObj.getProperties());
                                AssetUtil.parseStyleAsync(context, AssetUtil.ParserAsyncTask.StyleType.GLOBAL_PARAMS_STYLE, null);

                                // Set only after properties, domains and styles are applied and
                                // HTML loading has started, so isInitialised reports true only
                                // after that work.
                                isInitialized = true;

                                EventManager.getInstance(context).logEvent(context, null, null,
                                        EventManager.LOG_CRITICAL_LEVEL, "SDK", "SDK Init", publisher_id);

                                EventMessage eventMsg = new EventMessage(EventMessage.MessageType.INIT_SDK);
                                EventBus.getDefault().post(eventMsg);

                                SDKLogger.printDebugLog(TAG, "CT validateSDK time = " + String.valueOf((System.currentTimeMillis() - startTime) / 1000.0) + " seconds");
                                if(isDeveloperLoggingON) {
                                    SDKLogger.printDebugLog("Dorlebex SDK has been successfully Initialized !");
                                }
                            }
                        } else {
                            onFailed();
                        }
                    }

                    @Override
                    public void onFailed() {
                        EventMessage eventMsg = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT);
                        EventBus.getDefault().post(eventMsg);
                    }
                });
            }
        } catch (Exception ex) {
            SDKLogger.printErrorLog(TAG, "Error when trying to validateSDK: " + ex.getMessage());
            // Exceptions caught here post a separate failure type, so subscribers can tell a
            // validation error from a missing server result.
            EventMessage eventMsg = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION);
            EventBus.getDefault().post(eventMsg);
        }
    }

    /**
     * Creates the default HTML view, passing isHtmlUrlNew through to HtmlManager, registers the
     * listener and then starts loading the loader link. The interstitial instance is created only
     * once the view reports that init has finished.
     */
    private static void initHtmlWrapper(final Context context, PropertiesObj propertiesObj, boolean isHtmlUrlNew) {

        SDKLogger.printDebugLog(TAG, "initHtmlWrapper");
        long startTime = System.currentTimeMillis();

        // Global HTML View View Preparations
        HtmlViewWrapper htmlViewWrapper = HtmlManager.initDefaultHtmlView(context, isHtmlUrlNew);
        htmlViewWrapper.setSdkInitListener(new HtmlViewWrapper.IOnInitFinishedListener() {
            @Override
            public void onInitFinished() {
                IntrstWrapper.initInstance(context);
                SDKLogger.printDebugLog(TAG, "CT initHtmlWrapper time = " + String.valueOf((System.currentTimeMillis() - startTime) / 1000.0) + " seconds");
            }
        });
        htmlViewWrapper.loadHtml(propertiesObj.getHtmlLoaderDefaultLink());
    }

    /**
     * return Dorlebex API Manager interface
     * initialized with the stored publisher id and security token
     * @param context
     * @return interface for other SDK methods
     */
    private static SdkAPIManager getApiManager(Context context) {
    	// Re-applies the cached ID, token and logging flag on each call, so the returned instance
    	// uses the current values.
    	SdkAPIManager.init(context, mPublisherId, mSecurityKey, isDeveloperLoggingON);
        return SdkAPIManager.getSdkApiInstance(context);
    }

	/**
	 * Reflects only a successful server reply; it stays false after failures or exceptions.
	 */
	public static boolean isInitialised() {
		return isInitialized;
	}


    /**
     * Checks that the SdkReceiver (package added notifications) is declared in the manifest
     */
    private static void checkManifestDeclarations(Context context) {
        SDKLogger.printDebugLog(TAG, "checkManifestDeclarations");
        // Only these three extension types are checked; any other type skips the check and logs
        // nothing.
        if (ConstantDef.SDK_EXTENSION_TYPE == ConstantDef.EXTENSION_TYPE_ANDROID ||
                ConstantDef.SDK_EXTENSION_TYPE == ConstantDef.EXTENSION_TYPE_ECLIPSE ||
                ConstantDef.SDK_EXTENSION_TYPE == ConstantDef.EXTENSION_TYPE_COCOS_DX) {

            boolean hasReceiver = false;
            try {
                PackageManager pm = context.getPackageManager();
                // GET_RECEIVERS fills pi.receivers. It is null when the app declares no receivers,
                // and that case counts as missing.
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
                ActivityInfo[] receivers = pi.receivers;
                String className = SdkReceiver.class.getName();
                if (receivers != null) {
                    for(ActivityInfo ai: receivers) {
                        // Matches by fully qualified class name. The loop does not stop at the
                        // first match, but the result is the same.
                        if (ai.name.equals(className)) {
                            hasReceiver = true;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the app's own package can't be found, the receiver is treated as missing and
                // the warning is logged.
                hasReceiver = false;
            }

            if (!hasReceiver) {
                SDKLogger.printErrorLog("DORLEBEX SDK",
                        "IMPORTANT !!! Missing Android Manifest declaration !!! \n" +
                                "Please add the following lines to your Manifest.xml file..\n...\n\n" +
                                "<receiver android:name=\"com.dorlebex.sdk.api.receivers.SdkReceiver\">\n" +
                                "    <intent-filter>\n" +
                                "         <action android:name=\"android.intent.action.PACKAGE_ADDED\" />\n" +
                                "         <data android:scheme=\"package\" />\n" +
                                "    </intent-filter>\n" +
                                "</receiver> \n...\n");
            }
        }
    }

    /**
     *
     * Sets the developer logging on/off
     *
     * @param isEnabled
     */
    public static void setLoggingEnabled(boolean isEnabled) {
        // Affects only SdkAPIManager.init calls and the success log made after this point.
        isDeveloperLoggingON = isEnabled;
    }

    public static String getPublisherID() {
        return mPublisherId;
    }

    public static String getAuthToken() {
        return mSecurityKey;
    }

    public static String getSDKVersion(){ return "0.7.7";}
}
