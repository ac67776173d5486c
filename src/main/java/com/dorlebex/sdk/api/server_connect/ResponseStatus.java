/*
 * Parses the success flag and the error code out of a server answer; sendEvents in SdkAPIManager
 * reads getIsSuccessful from it. The no-argument constructor and the setters let a status be built
 * without JSON.
 */
package com.dorlebex.sdk.api.server_connect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The status part of a server answer: "success", and "messageCode" (else "errorMessage") as the
 * error code. An answer that is a JSON array carries the status in its first element.
 */
public class ResponseStatus {

    private boolean isSuccessful;

    private String errorCode;

    public ResponseStatus() {
    }

    public ResponseStatus(String json) throws JSONException {
        Object value = new JSONTokener(json).nextValue();
        // An empty array makes getJSONObject(0) throw JSONException.
        JSONObject status = value instanceof JSONArray ? ((JSONArray) value).getJSONObject(0) : (JSONObject) value;
        // A missing success key reads as false.
        isSuccessful = status.optBoolean("success");
        // messageCode wins whenever it is present, even if empty; otherwise errorMessage, or null
        // when neither is there. Example: {"success":false,"errorMessage":"E1"} gives false and
        // "E1".
        errorCode = status.has("messageCode") ? status.optString("messageCode") : status.optString("errorMessage", null);
    }

    public boolean getIsSuccessful() {
        return isSuccessful;
    }

    public void setIsSuccessful(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
