/*
 * Wraps a JSON configuration object and exposes typed values from it, each with a fallback
 * default. Many getters first look in a nested "globalStyleParams" object, parsed from the JSON
 * string stored under "globalStyle". They fall back to the same top-level key when that object is
 * absent or lacks the key. The view-style and panel getters read top-level keys directly. The
 * video unit URL and the per-type interstitial links parse JSON strings nested inside values, and
 * parse failures are caught so the default is returned instead. The wrapped object is the only
 * state, and the global object is re-parsed on every call.
 */
package com.dorlebex.sdk.api.general.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesObj {
	
	final static public String DEFAULT_YOUTUBE_HTML_URL = "http://cdn.sdk-vendor.example/video_player/video_player_sdk.html";
	final static public String VIDEO_UNIT_DEFAULT_URL = "http://video-cdn.sdk-vendor.example/video_unit/html/default/v1.0.0/mergedVideoUnit.html";
	
	private static final String SDK_STYLE_VERSION_KEY = "style";
	private static final String HTML_LOADER_DEFAULT_URL_KEY = "htmlLoaderDefaultURL";
	private static final String YOUTUBE_PLAYER_DEFAULT_HTML_KEY =  "defaultHTMLPlayerURL";
	private static final String INTERSTITIAL_DEFAULT_URL_KEY = "interstitialHTMLURL";
	private static final String TIME_TO_WAIT_FOR_INSTALL_EVENT_MINUTES = "timeToWaitForInstallEvent";
	private static final String PANEL_VIEW_STYLE = "panelStyle";
	private static final String FEED_VIEW_STYLE = "feedStyle";
	private static final String FLEXI_VIEW_STYLE = "flexiStyle";
	private static final String INTERSTITIAL_VIEW_STYLE = "interstitialStyle";
	private static final String GLOBAL_STYLE = "globalStyle";
	private static final String FEED_API_DOMAIN = "feedApiDomain";
	private static final String WATERFALL_DOMAIN = "waterfallApiDomain";
	private static final String VIDEO_UNIT_URL = "video_unit_url";
	private static final String PANEL_BUTTON_URL = "panelBtn";
	private static final String PANEL_BUTTON_CLOSE_URL = "panelBtnClose";
	private static final String PANEL_BACKGROUND_COLOR = "panelBgClr";
	
	public final static String BASE_VAST_LINK_KEY = "baseVastLink";
	public final static String BASE_HTML_LINK_KEY = "baseHTMLLink";
	public final static String BASE_MRAID_LINK_KEY = "baseMraidLink";
	public final static String BASE_DOUBLE_CLICK_LINK_KEY = "baseDoubleClickLink";
	
	private static final String ENABLE_CHROME_DEBUG_KEY = "enableChromeDebug";
	private static final boolean ENABLE_CHROME_DEBUG_DEFAULT = false;
	
	/**
	 * The constructor replaces this empty object with the given one as is; getters that test for
	 * null return their defaults when it is null.
	 */
	JSONObject mProperties = new JSONObject();
	
	public PropertiesObj(JSONObject pData) {
		mProperties = pData;
	}
	
	/**
	 * Returns the wrapped object itself, the same one getProperties returns.
	 */
	public JSONObject getData(){
		return mProperties;
	}

	public String getPanelButtonUrl() {
		// Returns an empty string when the key is missing.
		return mProperties.optString(PANEL_BUTTON_URL);
	}

	public String getPanelButtonCloseUrl() {
		return mProperties.optString(PANEL_BUTTON_CLOSE_URL);
	}

	public String getPanelBackGroundColor() {
		// Falls back to white when no colour is configured.
		return mProperties.optString(PANEL_BACKGROUND_COLOR, "#ffffff");
	}
	
	/**
	 * Returns null when "globalStyle" is missing, its string is not valid JSON, or it has no
	 * "globalStyleParams" object.
	 */
	private JSONObject getGlobalPropertiesObject() {
		JSONObject mGlobalStyleProperties = null;
		if (mProperties.has(GLOBAL_STYLE)) {
			String mStr = mProperties.optString(GLOBAL_STYLE);
			if (mStr != null) {
				JSONObject jsonObject = null;
		
				try {
					jsonObject = new JSONObject(mStr);
					if (jsonObject.has("globalStyleParams")) {
						mGlobalStyleProperties = jsonObject.optJSONObject("globalStyleParams");
					}
				} catch (JSONException e) {}
			}
		}
		
		return mGlobalStyleProperties;
	}
	
	/**
	 * Gives -1 only when no properties are wrapped. Otherwise "style_id" in the global params wins
	 * over top-level "style", with 0 when the key is missing or not numeric. For example,
	 * globalStyle "{\"globalStyleParams\":{\"style_id\":3}}" gives 3; without it, a top-level
	 * "style": 2 gives 2.
	 */
	public int getSdkStyleVersion(){
		 int result = -1;
		 if (this.mProperties != null) {
			 JSONObject glPObject = getGlobalPropertiesObject();
			 if (glPObject != null && glPObject.has("style_id")) {
				 result = glPObject.optInt("style_id", 0);
			 }
			 else {
				 result = mProperties.optInt(SDK_STYLE_VERSION_KEY, 0);	 
			 }
		 }
		 return result;
	}
	
	/**
	 * Only the global params are consulted here; a top-level "enableChromeDebug" key is ignored.
	 */
	public boolean getShouldEnableChromeDebug(){
		
		 if (this.mProperties != null) {
			 JSONObject glPObject = getGlobalPropertiesObject();
			 if (glPObject != null) {
				 return glPObject.optBoolean(ENABLE_CHROME_DEBUG_KEY, ENABLE_CHROME_DEBUG_DEFAULT);
			 }
		 }
		 return false;
	}
	
	public JSONObject getProperties(){
		return mProperties;
	}
	
	/**
	 * Empty string when the key is present at neither level.
	 */
	public String getHtmlLoaderDefaultLink(){
		 String result = "";
		 if (this.mProperties != null) {
			 JSONObject glPObject = getGlobalPropertiesObject();
			 if (glPObject != null && glPObject.has(HTML_LOADER_DEFAULT_URL_KEY)) {
				 result = glPObject.optString(HTML_LOADER_DEFAULT_URL_KEY, "");
			 }
			 else {
				 result = mProperties.optString(HTML_LOADER_DEFAULT_URL_KEY,"");
			 }
			
		 }
		 return result;
	}
	
	/**
	 * When the global params hold the key, their value is used with an empty-string default; only
	 * the top-level lookup falls back to DEFAULT_YOUTUBE_HTML_URL.
	 */
	public String getDefaultYouTubePlayerHtmlLink(){
		 String result = DEFAULT_YOUTUBE_HTML_URL;
		 if (this.mProperties != null) {
			 JSONObject glPObject = getGlobalPropertiesObject();
			 if (glPObject != null && glPObject.has(YOUTUBE_PLAYER_DEFAULT_HTML_KEY)) {
				 result = glPObject.optString(YOUTUBE_PLAYER_DEFAULT_HTML_KEY, "");
			 } else {
				 result = mProperties.optString(YOUTUBE_PLAYER_DEFAULT_HTML_KEY,result);
			 }
			 
		 }
		 return result;
	}
	
	public String getInterstitialHtmlLink(){
		 String result = "";
		 if (this.mProperties != null) {
			 JSONObject glPObject = getGlobalPropertiesObject();
			 if (glPObject != null && glPObject.has(INTERSTITIAL_DEFAULT_URL_KEY)) {
				 result = glPObject.optString(INTERSTITIAL_DEFAULT_URL_KEY, "");
			 }
			 else {
				 result = mProperties.optString(INTERSTITIAL_DEFAULT_URL_KEY,result);
			 }
		 }
		 return result;
	}
	

	
	public String getVideoUnitURL(){
		String result = parseVideoUnitURL();
		return result;
	}
	
	/**
	 * This and the following style getters return the raw top-level string, or null when the key
	 * is absent.
	 */
	public String getPanelViewStyle(){
		 String result = null;
		 if (this.mProperties != null) {
			 result = mProperties.optString(PANEL_VIEW_STYLE,result);
		 }
		 return result;
	}
	
	public String getFeedViewStyle(){
		 String result = null;
		 if (this.mProperties != null) {
			 result = mProperties.optString(FEED_VIEW_STYLE,result);
		 }
		 return result;
	}
	
	public String getFlexiViewStyle(){
		 String result = null;
		 if (this.mProperties != null) {
			 result = mProperties.optString(FLEXI_VIEW_STYLE,result);
		 }
		 return result;
	}
	
	public String getGlobalPropertiesStyle(){
		 String result = null;
		 if (this.mProperties != null) {
			 result = mProperties.optString(GLOBAL_STYLE,result);
		 }
		 return result;
	}
	
	public String getInterstitialViewStyle(){
		 String result = null;
		 if (this.mProperties != null) {
			 result = mProperties.optString(INTERSTITIAL_VIEW_STYLE,result);
		 }
		 return result;
	}
	
	/**
	 * The "DorlebexInterstitial" value is a JSON string keyed by type name. If it is missing, an
	 * empty string reaches the parser and throws; the exception is caught and null is returned.
	 */
	public String getInterstitialDefaultLinkForType(String pTypeName){
		 String result = null;
		 if (this.mProperties != null) {
			 String temp = mProperties.optString("DorlebexInterstitial");
			 if (temp != null) {
				 try {
					JSONObject interstitialObj = new JSONObject(temp);
					result = interstitialObj.optString(pTypeName,result);
				 } catch (Exception e) {
					 
				 }
			 }
		 }
		 return result;
	}
	
	/**
	 * Null when neither level has the key.
	 */
	public String getGPSFeedApiDomain(){
		 String result = null;
		 
		 if (this.mProperties != null) {
			 JSONObject glPObject = getGlobalPropertiesObject();
			 if (glPObject != null && glPObject.has(FEED_API_DOMAIN)) {
				 result = glPObject.optString(FEED_API_DOMAIN, "");
			 }
			 else {
				 result = mProperties.optString(FEED_API_DOMAIN,result);
			 }
		 }
		 return result;
	}
	
	public String getWaterfallDomain(){
		 String result = null;
		 if (this.mProperties != null) {
			 JSONObject glPObject = getGlobalPropertiesObject();
			 if (glPObject != null && glPObject.has(WATERFALL_DOMAIN)) {
				 result = glPObject.optString(WATERFALL_DOMAIN, "");
			 }
			 else {
				 result = mProperties.optString(WATERFALL_DOMAIN,result);
			 }
		 }
		 return result;
	}
	
	/**
	 * Follows two levels of JSON strings: "videoUnitStyle" holds "videoUnit", which holds
	 * "video_unit_url". A missing level yields an empty string, which the JSONObject constructor
	 * rejects; the catch then keeps VIDEO_UNIT_DEFAULT_URL.
	 */
	public String parseVideoUnitURL() {
		String result = VIDEO_UNIT_DEFAULT_URL;
		if (this.mProperties != null) {
			try {
				String vus = mProperties.optString("videoUnitStyle");
				JSONObject videoUnitStyle = new JSONObject(vus);
				String vu = videoUnitStyle.optString("videoUnit");
				JSONObject videoUnit = new JSONObject(vu);
				result = videoUnit.optString(VIDEO_UNIT_URL,result);
			} catch (Exception e) {}
		}
		return result;
	}
	
	/**
	 * The default applies when the key is missing from both the global params and the top level.
	 */
	public int getGPSMaxTimeToWaitForInstall(){
		 final int DEFAULT_TIME_TO_WAIT_FOR_INSTALL_MINUTES = 86400000;
		 int result = DEFAULT_TIME_TO_WAIT_FOR_INSTALL_MINUTES;
		 if (this.mProperties != null) {
			 JSONObject glPObject = getGlobalPropertiesObject();
			 if (glPObject != null && glPObject.has(TIME_TO_WAIT_FOR_INSTALL_EVENT_MINUTES)) {
				 result = glPObject.optInt(TIME_TO_WAIT_FOR_INSTALL_EVENT_MINUTES, DEFAULT_TIME_TO_WAIT_FOR_INSTALL_MINUTES);
			 }
			 else {
				 result = mProperties.optInt(TIME_TO_WAIT_FOR_INSTALL_EVENT_MINUTES,result); 
			 }
		 }
		 return result;
	}
	
}
