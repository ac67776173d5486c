/*
 * Sends SDK messages to logcat and to toasts, and every call does nothing unless the static
 * IS_DEBBUG_MODE flag is true. Most log methods add the "[DORLEBEX SDK] : " prefix. The request
 * and response helpers build a multi-line block framed by "|" lines and write it as one debug log
 * under GENERAL_TAG.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Set;

public class SDKLogger {

	/**
	 * Public and not final, so any code can switch all output off or on at runtime; it starts
	 * true.
	 */
	public static boolean IS_DEBBUG_MODE = true; // flip in order to cancel all the logs from the adsdk library
	public static final String GENERAL_TAG = "[:Dorlebex SDK:]";

	// =====================================================================
	// Logs general option
	// =====================================================================

	public static final void printInfoLog(String message) {
		if (IS_DEBBUG_MODE) {
			Log.i(GENERAL_TAG , "[DORLEBEX SDK] : " + message);
		}
	}

	/**
	 * Overloads that take a tag write under that logcat tag instead of GENERAL_TAG but keep the
	 * prefix.
	 */
	public static final void printInfoLog(String tag, String message) {
		if (IS_DEBBUG_MODE) {
			Log.i(tag, "[DORLEBEX SDK] : " + message);
		}
	}

	public static final void printWarningLog(String message) {
		if (IS_DEBBUG_MODE) {
			Log.w(GENERAL_TAG , "[DORLEBEX SDK] : " + message);
		}
	}

	public static final void printWarningLog(String tag, String message) {
		if (IS_DEBBUG_MODE) {
			Log.w(tag, "[DORLEBEX SDK] : " + message);
		}
	}

	public static final void printErrorLog(String message) {
		if (IS_DEBBUG_MODE) {
			Log.e(GENERAL_TAG , "[DORLEBEX SDK] : " + message);
		}
	}

	public static final void printErrorLog(String tag, String message) {
		if (IS_DEBBUG_MODE) {
			Log.e(tag, "[DORLEBEX SDK] : " + message);
		}
	}

	public static final void printDebbugLog(String message) {
		if (IS_DEBBUG_MODE) {
			Log.d(GENERAL_TAG , "[DORLEBEX SDK] : " + message);
		}
	}

	/**
	 * Toast.makeText needs a thread with a Looper, normally the main thread.
	 */
	public static final void printDebugToast (Context context,String message) {
		if (IS_DEBBUG_MODE) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Unlike the other log methods, this one logs the message without the "[DORLEBEX SDK] : " prefix.
	 */
	public static final void printDebbugLog(String tag, String message) {
		if (IS_DEBBUG_MODE) {
			Log.d(tag, message);
		}
	}

	public static final void printGetRequestDebugLog(String apiUrl , ContentValues parameters , String requestType){
		if (IS_DEBBUG_MODE) {
			// A null parameters object logs nothing, even in debug mode; an empty one logs the
			// header, the URL and an empty parameter section.
			if(parameters!=null){
				StringBuilder builder = new StringBuilder();
				builder.append("|\n|\n|\n");
				String apiName = "| \n<<<<< |DORLEBEX SDK| **[REQUEST]** API : [GET] , RequestType :  [" + requestType + "] >>>>>\n\n";
				builder.append(apiName);
				builder.append("[WEBSITE_URL] :" + apiUrl+"\n");
				builder.append("[PARAMETERS] : \n");
				Set<String> keys = parameters.keySet();
				if(keys.size() > 0) {
					Iterator<String> iterator = keys.iterator();
					while(iterator.hasNext()) {
						String key = iterator.next();
						// Each entry prints as "-- key = value" using getAsString, so key "id"
						// holding 5 gives "-- id = 5".
						builder.append("-- "+key + " = " + parameters.getAsString(key));
						builder.append("\n");
					}
				}
				builder.append("\n|\n|\n|\n");
				Log.d(GENERAL_TAG, builder.toString());
			}
		}
	}

	/**
	 * Builds the same block as the GET helper, except for the [POST] header and the missing
	 * leading "| " line.
	 */
	public static final void printPostRequestDebugLog(String apiUrl , ContentValues parameters , String requestType){
		if (IS_DEBBUG_MODE) {
			if(parameters!=null){
				StringBuilder builder = new StringBuilder();
				builder.append("|\n|\n|\n");
				String apiName = "\n<<<<< |DORLEBEX SDK| **[REQUEST]** API : [POST] , RequestType :  [" + requestType + "] >>>>>\n\n";
				builder.append(apiName);
				builder.append("[WEBSITE_URL] :" + apiUrl+"\n");
				builder.append("[PARAMETERS] : \n");
				Set<String> keys = parameters.keySet();
				if(keys.size() > 0) {
					Iterator<String> iterator = keys.iterator();
					while(iterator.hasNext()) {
						String key = iterator.next();
						builder.append("-- "+key + " = " + parameters.getAsString(key));
						builder.append("\n");
					}
				}
				builder.append("\n|\n|\n|\n");
				Log.d(GENERAL_TAG, builder.toString());
			}
		}
	}



	/**
	 * Unlike the request helpers there is no null check, so a null responce prints as "null". The
	 * header text always reads [POST]; only requestType changes.
	 */
	public static final void printResponce(String responce , String requestType){
		if (IS_DEBBUG_MODE) {
			StringBuilder builder = new StringBuilder();
			builder.append("|\n|\n|\n");
			String responseName = " \n\n<<<<< |DORLEBEX SDK| **[RESPONCE]** API : [POST] , RequestType :  [" +  requestType + "] >>>>>\n\n";
			builder.append(responseName);
			builder.append("[RESPONCE STRING] : \n");
			builder.append(" "+ responce);
			// Appended straight after the response with no newline, so the first "|" shares the
			// response's last line.
			builder.append("|\n|\n|\n");
			Log.d(GENERAL_TAG, builder.toString());
		}
	}


	/**
	 * Behaves the same as printDebugToast.
	 */
	public static final void printToast(Context context, String message) {
		if (IS_DEBBUG_MODE) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}
}
