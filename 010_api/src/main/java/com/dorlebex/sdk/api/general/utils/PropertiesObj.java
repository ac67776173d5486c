/*
 * Wraps a settings JSON object and reads two keys from it, falling back to config version 1 and
 * parental lock off when a key is missing.
 */
package com.dorlebex.sdk.api.general.utils;

import org.json.JSONObject;

public class PropertiesObj {
	
	JSONObject mProperties = new JSONObject();
	private static final String CONFIG_VERSION = "config_version";
	private static final String IS_PARENTAL_LOCK = "is_parental_lock";
	
	/**
	 * The given object replaces the empty default.
	 */
	public PropertiesObj(JSONObject properties) {
		mProperties = properties;
	}

	public int getConfigVersion() {
		return mProperties.optInt(CONFIG_VERSION, 1);
	}
	
	public boolean isParentalLockActive() {
		return mProperties.optBoolean(IS_PARENTAL_LOCK, false);
	}
	
	public JSONObject getProperties() {
		return mProperties;
	}
}
