/*
 * Names how long a stored object lives (per widget, session or app) and maps each lifetime to the
 * codes 0, 1 and 2 and back.
 */
package com.dorlebex.sdk.api.general.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum for keeping the storage Object life time<br>
 */
public enum StorageLife {
    WIDGET,
    SESSION,
    APP;

    private static final Map<StorageLife, Integer> valueByType = new HashMap<StorageLife, Integer>();
    private static final Map<Integer, StorageLife> typeByValue = new HashMap<Integer, StorageLife>();

    static {
        valueByType.put(WIDGET, 0);
        valueByType.put(SESSION, 1);
        valueByType.put(APP, 2);


        typeByValue.put(0, WIDGET);
        typeByValue.put(1, SESSION);
        typeByValue.put(2, APP);


    }

    public static int getValueFromType(final StorageLife life) {
        return valueByType.get(life);
    }

    public static StorageLife getTypeByValue(final int val) {
        // Any code other than 0, 1 or 2 returns null; a null life passed to getValueFromType
        // throws NullPointerException on unboxing.
        return typeByValue.get(val);
    }


}
