/*
 * Every callback does nothing by default, so a subclass overrides only the flexi view events it
 * cares about.
 */
package com.dorlebex.sdk.api.interfaces;

/**
 * Hears the flexi view: ready (its first item loaded), visible (shown) and hidden. A class, so
 * that listeners may call super.
 */
public abstract class FlexiViewListener {

    public void onViewReady() {
    }

    public void onViewVisible() {
    }

    public void onViewHidden() {
    }
}
