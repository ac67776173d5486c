package com.dorlebex.sdk.api.ui_views;

/**
 * The listener interface for receiving dorlebexButton events.
 */
public interface DorlebexButton$DorlebexButtonListener {

    /**
     * On button ready.
     */
    public void onButtonReady();

    /**
     * On click.
     */
    public void onClick();
}
