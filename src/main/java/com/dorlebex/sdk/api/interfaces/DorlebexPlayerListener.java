/*
 * Both callbacks are empty by default, so a listener overrides only the ones it needs.
 */
package com.dorlebex.sdk.api.interfaces;

/**
 * Hears the content player that a widget opened on a click open and close. A class, so that
 * listeners may call super.
 */
public abstract class DorlebexPlayerListener {

    public void onPlayerOpen() {
    }

    public void onPlayerClose() {
    }
}
