/*
 * Writes SDK diagnostics to the Android log and shows toast messages, all gated by one
 * compile-time debug switch. The tagged and untagged level methods format a single line each. The
 * request and response helpers build multi-line text and pass it to printDebbugLog, so they log at
 * debug level. The two toast helpers post their work to the main thread.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class SDKLogger {
	
	/**
	 * Every line is logged under this one Android tag. The caller's tag goes into the message text
	 * instead, so filtering on this tag catches all SDK output.
	 */
	public static final String GENERAL_TAG = "[:Dorlebex SDK:]";
	
	/**
	 * Every method below checks this first. While it is false, as set here, each method returns
	 * before building any string or touching the log or UI.
	 */
	public static final boolean IS_DEBUG_MODE = false;
	
	public static final boolean IS_PICASSO_DEBUG_MODE = false;
	
	public static void printInfoLog(String text) {
		if(!IS_DEBUG_MODE){
			return;
		}
		Log.i(GENERAL_TAG, "[] "+text);
	}
	
	/**
	 * Puts the tag in brackets ahead of the text: tag Net and text ok give "[Net] ok" at info
	 * level. The one-argument overloads print empty brackets instead.
	 */
	public static void printInfoLog(String tag, String text) {
		if(!IS_DEBUG_MODE){
			return;
		}
		Log.i(GENERAL_TAG, "["+tag+"] "+text);
	}
	
	public static void printWarningLog(String text) {
		if(!IS_DEBUG_MODE){
			return;
		}
		Log.w(GENERAL_TAG, "[] "+text);
	}
	
	public static void printWarningLog(String tag, String text) {
		if(!IS_DEBUG_MODE){
			return;
		}
		Log.w(GENERAL_TAG, "["+tag+"] "+text);
	}
	
	public static void printErrorLog(String text) {
		if(!IS_DEBUG_MODE){
			return;
		}
		Log.e(GENERAL_TAG, "[] "+text);
	}
	
	public static void printErrorLog(String tag, String text) {
		if(!IS_DEBUG_MODE){
			return;
		}
		Log.e(GENERAL_TAG, "["+tag+"] "+text);
	}
	
	public static void printDebbugLog( String text) {
		if(!IS_DEBUG_MODE) {
			return;
		}
		Log.d(GENERAL_TAG, " "+text);
	}
	
	public static void printDebbugLog( String tag ,String text) {
		if(!IS_DEBUG_MODE){
			return;
		}
		Log.d(GENERAL_TAG,"[" + tag +"] "+text);
	}
	
	/**
	 * Writes the URL followed by a question mark, then one key=value line per entry. The whole
	 * block goes out as a single untagged debug entry.
	 */
	public static void printGetRequestDebugLog( String url , ContentValues vals, String requestType) {
		if(!IS_DEBUG_MODE){
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("Send ").append(requestType).append(" Request With answer:\n");
		sb.append(url+"?" +" \n");
		// Keys are copied into an array sized to the entry count, and the loop reads each value by
		// key.
		String[] keyArr = new String[vals.size()];
		vals.keySet().toArray(keyArr);
		for(String key : keyArr){
			sb.append(key).append("=").append(vals.getAsString(key)).append(" \n");
		}
		printDebbugLog(sb.toString());
	}
	
		public static void printPostRequestDebugLog( String url , ContentValues vals,  String requestType) {
			if(!IS_DEBUG_MODE){
				return;
			}
		StringBuilder sb = new StringBuilder();
		sb.append("Send ").append(requestType).append(" Request :\n");
		sb.append(url+" \n");
		String[] keyArr = new String[vals.size()];
		vals.keySet().toArray(keyArr);
		for(String key : keyArr){
			sb.append(key).append("=").append(vals.getAsString(key)).append(" \n");
		}
		printDebbugLog(sb.toString());
	}
	
	public static void printResponse(String response, String requestType) {
		if(!IS_DEBUG_MODE){
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("Recieved ").append(requestType).append(" Request With answer:\n");
		sb.append(response);
		printDebbugLog(sb.toString());
	}
	
		public static void printToast(final Context activity,final String msg) {
			if(!IS_DEBUG_MODE){
				return;
			}
			if(activity==null){
				return;
			}
			if(msg==null){
				return;
			}
			// Posting to a handler on the main looper lets callers on any thread ask for a toast.
			// The toast appears later, after this method has returned.
			android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
			handler.post(
					new Runnable() {
						@Override
						public void run() {
							if(activity!=null){
								Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
							}
							
						}
					});
		}
		
		public static void printDebugToast(final Context activity,final String msg) {
			if(!IS_DEBUG_MODE){
				return;
			}
			if(activity==null){
				return;
			}
			if(msg==null){
				return;
			}
			android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
			handler.post(
					new Runnable() {
						@Override
						public void run() {
								if(activity!=null){
									// Differs from printToast only in the prefixed message and the
									// shorter display time.
									Toast.makeText(activity, "Debug mode msg = "+msg, Toast.LENGTH_SHORT).show();
								}
						}
					});
		}
	

}
