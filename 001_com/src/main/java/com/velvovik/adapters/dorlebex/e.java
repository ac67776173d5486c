package com.velvovik.adapters.dorlebex;

/**
 * Another name of {@link DorlebexDebugSettings}: {@code b} logs an error, {@code a} a warning.
 */
public class e extends DorlebexDebugSettings {

    public static void a(String tag, String msg) {
        logWarning(tag, msg);
    }
}
