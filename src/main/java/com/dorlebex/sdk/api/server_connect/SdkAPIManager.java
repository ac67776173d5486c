/*
 * A singleton that holds the publisher credentials set by initialize. Each request method starts
 * from baseParams, adds its own fields and hands the URL and values to executeRequest from
 * ServerRequestHandler, which reports through the ApiResultCallback. baseParams reads the
 * credentials at every request, so requests sent before initialize carry null for them. sendEvents
 * is the exception: it posts only the events text through postRequest and returns the outcome
 * directly.
 */
package com.dorlebex.sdk.api.server_connect;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.utils.SdkSettings;
import com.dorlebex.sdk.api.general.utils.StyleConfig;
import com.dorlebex.sdk.api.structure.ContentData;

import java.util.Locale;

/**
 * Sends the SDK's requests to the ad server. Each request is a POST to the host followed by the
 * request type's name, with the publisher's credentials and device fields as form values.
 */
public class SdkAPIManager extends ServerRequestHandler {

    /**
     * Retry count passed to executeRequest by the three server API calls; sendEvent passes 0.
     */
    private static final int MAX_RETRIES = 2;

    private static SdkAPIManager instance;

    private String publisherId;
    private String authToken;

    /**
     * Creates the singleton if needed; calling it again replaces the credentials for later
     * requests.
     */
    public static synchronized void initialize(Context context, String publisherId, String authToken, boolean devLogging) {
        getInstance(context);
        instance.publisherId = publisherId;
        instance.authToken = authToken;
    }

    public static synchronized SdkAPIManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdkAPIManager();
        }
        return instance;
    }

    private ContentValues baseParams(Context context) {
        ContentValues values = new ContentValues();
        values.put("publisher_id", publisherId);
        values.put("auth_token", authToken);
        // The app id set on DorlebexSDK when there is one, else the Android package name.
        values.put("package_id", DorlebexSDK.getAppId() != null ? DorlebexSDK.getAppId() : context.getPackageName());
        values.put("actual_sdk_version", DorlebexSDK.getSDKVersion());
        values.put("os_type", "android");
        values.put("os_version", Build.VERSION.SDK_INT);
        values.put("extension_type", SdkSettings.traceLevel);
        values.put("device_lang", Locale.getDefault().getLanguage());
        return values;
    }

    /** Asks the server to validate the publisher (VALIDATE_SDK); the answer carries the StyleConfig. */
    public void initSdk(Context context, ApiResultCallback<StyleConfig> callback) {
        // The path is the enum name joined to the host with nothing between them, so a host given
        // to setHost must end with its own slash.
        executeRequest(context, MAIN_SERVER_URL + SdkRequestType.VALIDATE_SDK.name(), CONNECTION_TYPE.POST,
                SdkRequestType.VALIDATE_SDK, baseParams(context), MAX_RETRIES, callback, true, true);
    }

    /** Loads the waterfall content of a widget (LOAD_WATERFALL). */
    public void loadWaterfall(Context context, String styleId, String widgetType, String sdkVersion, ApiResultCallback<ContentData> callback) {
        ContentValues values = baseParams(context);
        values.put("style_id", styleId);
        values.put("widget_type", widgetType);
        values.put("sdk_version", sdkVersion);
        // The only call sent to the waterfall host, which setWaterfallHost can move away from the
        // main one.
        executeRequest(context, WATERFALL_SERVER_URL + SdkRequestType.LOAD_WATERFALL.name(), CONNECTION_TYPE.POST,
                SdkRequestType.LOAD_WATERFALL, values, MAX_RETRIES, callback, true, false);
    }

    /**
     * Asks the style of one widget (GET_STYLE). The result's data is true once the style and its
     * assets are stored, where the widget's view reads them.
     */
    public void getStyle(Context context, int widgetType, ApiResultCallback<Boolean> callback) {
        ContentValues values = baseParams(context);
        values.put("widget_type", widgetType);
        executeRequest(context, MAIN_SERVER_URL + SdkRequestType.GET_STYLE.name(), CONNECTION_TYPE.POST,
                SdkRequestType.GET_STYLE, values, MAX_RETRIES, callback, true, false);
    }

    /** Posts an events bulk (blocking; called on a background thread). True when the server accepted it. */
    public boolean sendEvents(String eventsJson) {
        // Only the events field is sent, without the baseParams fields.
        ContentValues values = new ContentValues();
        values.put("events", eventsJson);
        try {
            String answer = postRequest(MAIN_SERVER_URL + SdkRequestType.SEND_EVENTS.name(), values);
            // False on a non-2xx answer (a null body), on a status without success, or, through
            // the catch below, on any network or JSON exception.
            return answer != null && new ResponseStatus(answer).getIsSuccessful();
        } catch (Exception e) {
            return false;
        }
    }

    /** Calls a tracking url that an ad page gives. */
    public void sendEvent(Context context, String url, ApiResultCallback<?> callback) {
        // The url is called as given with GET: no request type, no form values and no retries.
        executeRequest(context, url, CONNECTION_TYPE.GET, null, null, 0, callback, false, false);
    }
}
