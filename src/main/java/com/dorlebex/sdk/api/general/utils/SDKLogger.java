/*
 * Writes SDK messages to Android's Log and to Toasts, and every method does so only while the
 * mutable static IS_DEBUG_MODE is true. Overloads without a tag use GENERAL_TAG, and most put a
 * fixed SDK prefix before the message. The request and response printers write multi-line blocks
 * of a header, labelled sections and one line per ContentValues key or the response text.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Set;

/**
 * Utils Class for logging
 *
 *
 */
public class SDKLogger {

    public static final String GENERAL_TAG = "[:Dorlebex SDK:]";

    public static final boolean IS_PICASSO_DEBUG_MODE = false;

    /**
     * Not final, so it can be switched at run time; it also gates the database log in BaseTable.
     */
    public static boolean IS_DEBUG_MODE = false;

    public static void printInfoLog(String msg) {
        if (IS_DEBUG_MODE) {
            Log.i(GENERAL_TAG, "[DORLEBEX SDK] : " + msg);
        }
    }

    public static void printInfoLog(String tag, String msg) {
        if (IS_DEBUG_MODE) {
            Log.i(tag, "[DORLEBEX SDK] : " + msg);
        }
    }

    public static void printWarningLog(String msg) {
        if (IS_DEBUG_MODE) {

            Log.w(GENERAL_TAG, "[DORLEBEX SDK] : " + msg);

        }
    }

    public static void printWarningLog(String tag, String msg) {
        if (IS_DEBUG_MODE) {

            Log.w(tag, "[DORLEBEX SDK] : " + msg);

        }
    }

    public static void printErrorLog(String msg) {
        if (IS_DEBUG_MODE) {
            Log.e(GENERAL_TAG, "[DORLEBEX SDK] : " + msg);
        }
    }

    public static void printErrorLog(String tag, String msg) {
        if (IS_DEBUG_MODE) {
            Log.e(tag, "[DORLEBEX SDK] : " + msg);
        }
    }


    public static void printDebbugLog(String msg) {
        if (IS_DEBUG_MODE) {
            Log.d(GENERAL_TAG, "[DORLEBEX SDK] : " + msg);
        }
    }

    /** The spelling most callers use for printDebbugLog. */
    public static void printDebugLog(String msg) {
        // Both aliases forward to the printDebbugLog overload with the same parameters, so the
        // two-argument alias logs without the prefix.
        printDebbugLog(msg);
    }

    public static void printDebugLog(String tag, String msg) {
        printDebbugLog(tag, msg);
    }


    public static void printDebugToast(Context context, String msg) {
        if (IS_DEBUG_MODE) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Unlike the other overloads, this one logs the message without the "[DORLEBEX SDK] : " prefix.
     */
    public static void printDebbugLog(String tag, String msg) {
        if (IS_DEBUG_MODE) {
            Log.d(tag, msg);
        }
    }


    public static void printGetRequestDebugLog(String url, ContentValues contentValues, String requestType) {

        // A null ContentValues suppresses the whole block, including the header and URL, not just
        // the parameter list.
        if (!IS_DEBUG_MODE || contentValues == null) {
            return;
        }

        Log.d(GENERAL_TAG, "|\n|");
        Log.d(GENERAL_TAG, "| \n <<<<< |DORLEBEX SDK| **[REQUEST]** API : [GET] , RequestType :  [" + requestType + "] >>>>>\n");

        Log.d(GENERAL_TAG, "[WEBSITE_URL] :" + url + "\n");
        Log.d(GENERAL_TAG, "[PARAMETERS] : " + "\n");

        Set<String> set = contentValues.keySet();

        // An empty key set still prints the header and separator lines, with no parameter lines.
        if (set.size() > 0) {
            for (String key : set) {
                // Each value is logged in its getAsString form, one line per key, in keySet
                // iteration order.
                Log.d(GENERAL_TAG, "-- " + key + " = " + contentValues.getAsString(key));
                Log.d(GENERAL_TAG, "\n");

            }
        }
        Log.d(GENERAL_TAG, "|\n|");

    }


    public static void printPostRequestDebugLog(String url, ContentValues contentValues, String requestType) {
        if (!IS_DEBUG_MODE || contentValues == null) {
            return;
        }

        Log.d(GENERAL_TAG, "|\n|");
        Log.d(GENERAL_TAG, "\n<<<<< |DORLEBEX SDK| **[REQUEST]** API : [POST] , RequestType :  [" + requestType + "] >>>>>\n\n");
        Log.d(GENERAL_TAG, "[WEBSITE_URL] :" + "\n");
        Log.d(GENERAL_TAG, "[PARAMETERS] : " + "\n");

        Set<String> set = contentValues.keySet();

        if (set.size() > 0) {
            for (String key : set) {
                Log.d(GENERAL_TAG, "\n");
                Log.d(GENERAL_TAG, "-- " + key + " = " + contentValues.getAsString(key));
            }
        }
        Log.d(GENERAL_TAG, "|\n|");
    }

    public static void printResponse(String responce, String requestType) {
        if (!IS_DEBUG_MODE) {
            return;
        }

        Log.d(GENERAL_TAG, "|\n|");
        Log.d(GENERAL_TAG, "\n <<<<< |DORLEBEX SDK| **[RESPONSE]** API : [POST] , RequestType :  [" + requestType + "] >>>>>\n");


        Log.d(GENERAL_TAG, "[RESPONSE STRING] : " + "\n");
        // A null response still prints the header and label, with no body line.
        if (responce != null) {
            Log.d(GENERAL_TAG, responce + "");
        }
        Log.d(GENERAL_TAG, "|\n|");

    }

    /**
     * Shows the same short Toast as printDebugToast, and also only in debug mode.
     */
    public static void printToast(Context context, String msg) {
        if (IS_DEBUG_MODE) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

    }


}
