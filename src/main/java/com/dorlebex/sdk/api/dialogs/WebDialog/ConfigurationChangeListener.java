/*
 * Callback with one no-argument notification for configuration changes.
 */
package com.dorlebex.sdk.api.dialogs.WebDialog;

public interface ConfigurationChangeListener {
    void onConfigChange();
}
