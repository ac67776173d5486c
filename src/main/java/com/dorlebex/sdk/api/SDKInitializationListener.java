package com.dorlebex.sdk.api;

/**
 * Receives the init result. onInitSuccess also fires immediately if initialize is called after
 * success.
 */
public interface SDKInitializationListener {

    /**
     * This method is a call back that notifies you when the SDK has initialized
     * successfully and the system is ready to notify you later
     */
    void onInitSuccess();

    /**
     * This method is a call back that notifies you when the SDK has failed to initialize.
     */
    void onInitError(String errorReason);
}
