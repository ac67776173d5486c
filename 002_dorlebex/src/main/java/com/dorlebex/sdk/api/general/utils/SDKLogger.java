/*
 * Holds the SDK's logging and toast entry points, grouped by level (info, error, warning, debug)
 * and by request and response tracing, along with two debug flags and a general tag. Every method
 * body is empty, so calls such as those in the request manager produce no log output, toast or
 * other side effect, and changing one body changes every call site at once.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.ContentValues;
import android.content.Context;

public class SDKLogger {
	
	public static final boolean IS_DEBBUG_MODE=false;
	public static final boolean IS_PICASSO_DEBBUG_MODE=false;
	final public static String GENERAL_TAG = "[:Dorlebex SDK:]";
	
	public static final void printInfoLog(String tag, String msg){
	}
	public static final void printErrorLog(String tag, String msg){
	}
	public static final void printInfoLog( String msg){
	}
	public static final void printErrorLog(String msg){
	}
	
	public static final void printDebbugLog( String msg){
	}
	public static final void printDebugToast(Context ctx, String msg){
	}
	
	public static final void printDebbugLog(String tag, String msg){
	}
	public static final void printGetRequestDebugLog(String url,ContentValues values,String requestType){
	}
	public static final void printPostRequestDebugLog(String url,ContentValues values,String requestType){
	}
	public static final void printResponce(String responce,String requestType){
	}
	public static final void printWarningLog(String tag, String msg){
	}
	public static final void printWarningLog(String headerTxt){
	}
	
	public static final void printToast(Context ctx, String msg){
	}
	

}
