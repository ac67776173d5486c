/*
 * Every public method funnels into print with a level and a tag, and print writes only while the
 * static debug flag is true. The many method names differ only in level, tag and naming. Requests
 * and responses are each formatted into one line and logged at DEBUG under TAG.
 */
package com.velvovik.adapters.dorlebex;

import android.content.ContentValues;
import android.util.Log;

/**
 * The SDK's logger: every message goes to android.util.Log while {@link #debug} is on.
 * {@link SdkLogger} is another name of this logger.
 */
public class DorlebexDebugSettings {

    /**
     * The tag used by every overload that takes no tag argument.
     */
    public static final String TAG = "DorlebexSDK";

    /** The one debug flag; set by the mediation adapter and by SdkSettings.setDebugEnabled. */
    public static boolean debug = false;

    private static void print(int level, String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null", because Log.println throws
            // on a null message.
            Log.println(level, tag, String.valueOf(msg));
        }
    }

    /**
     * Overloads without a tag use TAG; the level comes from the method, and it is INFO for this
     * group.
     */
    public static void log(String msg) { print(Log.INFO, TAG, msg); }

    public static void log(String tag, String msg) { print(Log.INFO, tag, msg); }

    public static void logInfo(String msg) { print(Log.INFO, TAG, msg); }

    public static void info(String msg) { print(Log.INFO, TAG, msg); }

    public static void logDebug(String msg) { print(Log.DEBUG, TAG, msg); }

    public static void logDebug(String tag, String msg) { print(Log.DEBUG, tag, msg); }

    public static void logDebugMessage(String msg) { print(Log.DEBUG, TAG, msg); }

    public static void printDebugLog(String msg) { print(Log.DEBUG, TAG, msg); }

    public static void debug(String msg) { print(Log.DEBUG, TAG, msg); }

    public static void debugWithTag(String tag, String msg) { print(Log.DEBUG, tag, msg); }

    /**
     * The only WARN method, and it needs a tag.
     */
    public static void logWarning(String tag, String msg) { print(Log.WARN, tag, msg); }

    public static void logError(String msg) { print(Log.ERROR, TAG, msg); }

    public static void logError(String tag, String msg) { print(Log.ERROR, tag, msg); }

    public static void logTaggedError(String tag, String msg) { print(Log.ERROR, tag, msg); }

    public static void printErrorLog(String msg) { print(Log.ERROR, TAG, msg); }

    public static void printErrorLog(String tag, String msg) { print(Log.ERROR, tag, msg); }

    public static void error(String msg) { print(Log.ERROR, TAG, msg); }

    public static void errorWithTag(String tag, String msg) { print(Log.ERROR, tag, msg); }

    /**
     * GET and POST share one format; only the method word differs.
     */
    public static void logGetRequest(String url, ContentValues values, String requestName) {
        logRequest("GET", url, values, requestName);
    }

    public static void logPostRequest(String url, ContentValues values, String requestName) {
        logRequest("POST", url, values, requestName);
    }

    private static void logRequest(String method, String url, ContentValues values, String requestName) {
        // A GET named "validate" prints "[REQUEST] [GET] validate", then the URL and the values'
        // toString; absent values print as "null".
        print(Log.DEBUG, TAG, "[REQUEST] [" + method + "] " + requestName + " " + url + " " + values);
    }

    public static void logResponse(String body, String connectionType, String requestName) {
        // connectionType goes in the brackets where a request shows its method.
        print(Log.DEBUG, TAG, "[RESPONSE] [" + connectionType + "] " + requestName + " : " + body);
    }
}
