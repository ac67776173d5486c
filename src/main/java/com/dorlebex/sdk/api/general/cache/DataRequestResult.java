package com.dorlebex.sdk.api.general.cache;

/**
 * Callback pair that delivers either a loaded value or an error message.
 */
public interface DataRequestResult<T> {
    void onResult(T data);
    void onError(String errorMsg);
}
