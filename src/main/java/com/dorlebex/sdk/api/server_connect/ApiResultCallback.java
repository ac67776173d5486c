/*
 * Two-method result callback; onServerResult takes ResultData<?>, so the callback's T is not
 * enforced on the data it receives.
 */
package com.dorlebex.sdk.api.server_connect;

/**
 * Receives the outcome of one server request: the parsed result, or a failure when no answer came.
 */
public interface ApiResultCallback<T> {

    void onServerResult(ResultData<?> resultData);

    void onFailed();
}
