/*
 * Collects the fields of a click event into one JSONObject; getParams hands out that same live
 * object, so setters called later still change what the caller holds.
 */
package com.dorlebex.sdk.api.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickEventData {

	private JSONObject params;

    public ClickEventData() {
        params = new JSONObject();
    }

    public JSONObject getParams() {
        return params;
    }

    // -------------------
    // Setters
    // -------------------

    public void setAdvertisingId(String advertisingId) {
        try {
            // The keys are fixed strings, so put should not throw here; a null value removes the
            // key instead of storing JSON null, so calling a setter with null clears an earlier
            // value.
            params.put("advertisingId", advertisingId);
        } catch (JSONException e) {
            // Ignore
        }
    }

    public void setPackageName(String packageName) {
        try {
            params.put("packageName", packageName);
        } catch (JSONException e) {
            // Ignore
        }
    }

    /**
     * The time stamp is kept as the given text; nothing here formats or checks it.
     */
    public void setTimeStamp(String timeStamp) {
        try {
            params.put("timeStamp", timeStamp);
        } catch (JSONException e) {
            // Ignore
        }
    }

    public void setContentType(String contentType) {
        try {
            params.put("contentType", contentType);
        } catch (JSONException e) {
            // Ignore
        }
    }

    public void setPositionIndex(int positionIndex) {
        try {
            // Stored as a JSON number, while every other setter here stores a string.
            params.put("positionIndex", positionIndex);
        } catch (JSONException e) {
            // Ignore
        }
    }

    public void setName(String name) {
        try {
            params.put("name", name);
        } catch (JSONException e) {
            // Ignore
        }
    }

    public void setStyleId(String styleId) {
        try {
            params.put("styleId", styleId);
        } catch (JSONException e) {
            // Ignore
        }
    }

    public void setWidgetType(String widgetType) {
        try {
            params.put("widgetType", widgetType);
        } catch (JSONException e) {
            // Ignore
        }
    }
}
