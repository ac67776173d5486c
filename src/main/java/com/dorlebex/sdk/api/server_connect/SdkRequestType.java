/*
 * Constant names are sent as request paths, so renaming one changes the endpoint called.
 */
package com.dorlebex.sdk.api.server_connect;

/**
 * The requests the SDK sends; the name is the request's path on the server.
 */
public enum SdkRequestType {
    VALIDATE_SDK,
    LOAD_SDK_CONTENT,
    LOAD_WATERFALL,
    GET_COUNTRY_CODE,
    SEND_EVENTS,
    GET_STYLE
}
