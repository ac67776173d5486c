/*
 * Maps each content type to its integer code and back, through two maps filled once when the enum
 * loads.
 */
package com.dorlebex.sdk.api.general.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Type of content to load
 */
public enum ContentType {

    NONE,
    YOUTUBE_VIDEO,
    GOOGLE_PLAY_APPLICATION,
    PROMOTED_PLAY_APPLICATION,
    WEB_GAME_URL,
    WEBSITE_URL,
    STREAMING_VIDEO,
    VIMEO_VIDEO,
    EXTERNAL_BROWSER_URL,
    HTML,
    ROVIO_ITEM;

    private static final Map<ContentType, Integer> valueByType = new HashMap<ContentType, Integer>();
    private static final Map<Integer, ContentType> typeByValue = new HashMap<Integer, ContentType>();

    static {
        // Codes run from -1 to 7, then 10 and 11; a new constant needs an entry in both maps, kept
        // in step, or its lookups fail.
        valueByType.put(NONE, -1);
        valueByType.put(YOUTUBE_VIDEO, 0);
        valueByType.put(GOOGLE_PLAY_APPLICATION, 1);
        valueByType.put(PROMOTED_PLAY_APPLICATION, 2);
        valueByType.put(WEB_GAME_URL, 3);
        valueByType.put(WEBSITE_URL, 4);
        valueByType.put(STREAMING_VIDEO, 5);
        valueByType.put(VIMEO_VIDEO, 6);
        valueByType.put(EXTERNAL_BROWSER_URL, 7);
        valueByType.put(HTML, 10);
        valueByType.put(ROVIO_ITEM, 11);

        typeByValue.put(-1, NONE);
        typeByValue.put(0, YOUTUBE_VIDEO);
        typeByValue.put(1, GOOGLE_PLAY_APPLICATION);
        typeByValue.put(2, PROMOTED_PLAY_APPLICATION);
        typeByValue.put(3, WEB_GAME_URL);
        typeByValue.put(4, WEBSITE_URL);
        typeByValue.put(5, STREAMING_VIDEO);
        typeByValue.put(6, VIMEO_VIDEO);
        typeByValue.put(7, EXTERNAL_BROWSER_URL);
        typeByValue.put(10, HTML);
        typeByValue.put(11, ROVIO_ITEM);
    }

    public static int getValueFromType(final ContentType type) {
        // Unboxing the map result means a null type, or a constant left out of the map, throws
        // NullPointerException instead of returning a code; for example, HTML gives 10.
        return valueByType.get(type);
    }

    /**
     * Returns null for any unmapped code, e.g. 8 or 9.
     */
    public static ContentType getTypeByValue(final int val) {
        return typeByValue.get(val);
    }
}
