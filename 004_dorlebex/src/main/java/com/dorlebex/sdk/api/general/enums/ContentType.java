/*
 * Maps each content kind to a fixed integer code and back through two hash maps filled once in the
 * static block. NONE is -1 and the others run 0 to 5 in declaration order, so each code is one
 * less than ordinal().
 */
package com.dorlebex.sdk.api.general.enums;

import java.util.HashMap;
import java.util.Map;

public enum ContentType {

	NONE,
	YOTUBE_VIDEO,
	GOOGLE_PLAY_APPLICATION,
	PROMOTED_PLAY_APPLICATION,
	WEB_GAME_URL,
	WEBSITE_URL,
	STREAMING_VIDEO;
	
	private static final Map<ContentType, Integer> lookup  = new HashMap<ContentType, Integer>();
	private static final Map<Integer,ContentType> reverseLookup  = new HashMap<Integer, ContentType>();
	
	  static {
	        lookup.put(NONE, -1);
	        lookup.put(YOTUBE_VIDEO, 0);
	        lookup.put(GOOGLE_PLAY_APPLICATION, 1);
	        lookup.put(PROMOTED_PLAY_APPLICATION, 2);
	        lookup.put(WEB_GAME_URL, 3);
	        lookup.put(WEBSITE_URL, 4);
	        lookup.put(STREAMING_VIDEO, 5);
	        
	        
	        // Must stay the exact inverse of lookup, so a new constant needs an entry in both
	        // maps.
	        reverseLookup.put(-1, NONE);
	        reverseLookup.put(0, YOTUBE_VIDEO);
	        reverseLookup.put(1, GOOGLE_PLAY_APPLICATION);
	        reverseLookup.put(2, PROMOTED_PLAY_APPLICATION);
	        reverseLookup.put(3, WEB_GAME_URL);
	        reverseLookup.put(4, WEBSITE_URL);
	        reverseLookup.put(5, STREAMING_VIDEO);
	    }

	  public static int getValueFromType(ContentType inVal) {
	      // A null argument finds no entry, and unboxing that null result throws
	      // NullPointerException.
	      return lookup.get(inVal);
	   }
	  public static ContentType getTypeByValue(int val) {
	      // A code with no entry, such as 6 or -2, returns null rather than throwing.
	      return reverseLookup.get(val);
	}
	
}
