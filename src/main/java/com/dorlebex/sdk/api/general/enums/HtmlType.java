/*
 * Maps each HTML content kind to an integer code from 0 to 5 and back, through two maps filled
 * when the enum loads.
 */
package com.dorlebex.sdk.api.general.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Type of content for HTML based content
 */
public enum HtmlType {

    NONE,
    VAST,
    MRAID,
    DOUBLE_CLICK,
    SUPER_AWESOME,
    JAVASCRIPT;

    private static final Map<HtmlType, Integer> valueByType = new HashMap<HtmlType, Integer>();
    private static final Map<Integer, HtmlType> typeByValue = new HashMap<Integer, HtmlType>();

    static {
        valueByType.put(NONE, 0);
        valueByType.put(VAST, 1);
        valueByType.put(MRAID, 2);
        valueByType.put(DOUBLE_CLICK, 3);
        valueByType.put(SUPER_AWESOME, 4);
        valueByType.put(JAVASCRIPT, 5);

        typeByValue.put(0, NONE);
        typeByValue.put(1, VAST);
        typeByValue.put(2, MRAID);
        typeByValue.put(3, DOUBLE_CLICK);
        typeByValue.put(4, SUPER_AWESOME);
        typeByValue.put(5, JAVASCRIPT);
    }

    public static int getValueFromType(final HtmlType type) {
        // A null type throws NullPointerException when the missing map value is unboxed.
        return valueByType.get(type);
    }

    public static HtmlType getTypeByValue(final int val) {
        // Codes outside 0 to 5 return null, so callers must check the result before use.
        return typeByValue.get(val);
    }
}
