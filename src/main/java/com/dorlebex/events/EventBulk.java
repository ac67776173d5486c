/*
 * Pairs one device-parameter object with a list of events and serializes them, through toString,
 * into a single upload payload of the shape
 * {"DeviceParams":{...},"Entries":[{"EventParams":{...}}, ...]}. Its static methods go the other
 * way. They read the server's reply, a JSON array whose first element carries a success flag and a
 * message code, and reduce it to a boolean that is true only when that code equals SUCCESS as a
 * string.
 */
package com.dorlebex.events;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.sdk.api.server_connect.ResponseStatus;
import com.dorlebex.sdk.api.server_connect.ResultData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBulk {

    private static final String logTag = EventBulk.class.getSimpleName();

    /**
     * The SUCCESS value.
     */
    public static final int SUCCESS = 1000;

    /** The device params. */
    private JSONObject deviceParams;

    /** The event arrayList. */
    private ArrayList<Event> events;

    /**
     * Builds the JSON.
     *
     * @return the JSON string, or null if there is nothing to build
     */
    private synchronized String buildJson() {
        String json = null;

        // Nothing is built unless both parts are present and the list holds at least one event. In
        // that case, or when a put fails, the method returns null, so toString can return null
        // too.
        if (deviceParams != null && events != null && events.size() > 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray eventEntries = new JSONArray();

                jsonObject.put("DeviceParams", deviceParams);

                // Each event is wrapped in its own object under EventParams, in list order; for
                // example, two events give an Entries array of two wrappers.
                for (Event event : events) {
                    JSONObject eventJsonObject = new JSONObject();
                    // The event's JSON is embedded by reference, so it is serialized as it stands
                    // at the moment toString runs.
                    eventJsonObject.put("EventParams", event.getJSONObject());
                    eventEntries.put(eventJsonObject);
                }

                jsonObject.put("Entries", eventEntries);
                json = jsonObject.toString();
            } catch (Exception e) {
                DorlebexDebugSettings.logTaggedError(logTag,"Error when trying to create JSONObject from Bulk : " + e.getMessage());
            }
        }
        return json;
    }

    /**
     * Parses the result succsess status.
     *
     * @param result
     *            the result
     * @return the result data
     */
    public static ResultData<Boolean> parseResultSuccsessStatus(String result) {
        // For a null result, neither status nor data is set on the returned object.
        ResultData<Boolean> data = new ResultData<Boolean>();
        if (result != null) {
            data.setResponseStatus(parseResponseStatus(result));
            // Only the message code decides the result; the success flag is parsed but not
            // consulted here. Example: [{"success":true,"messageCode":"1000"}] gives true, while a
            // reply carrying only errorMessage puts that text in the error code and gives false.
            if (data.getResponseStatus().getErrorCode() != null && data.getResponseStatus().getErrorCode().equals(String.valueOf(SUCCESS))) {
                data.setData(true);
            } else {
                data.setData(false);
            }
        }
        return data;
    }
    
    /**
     * Parses the responseStatus
     *
     * @param result
     *            the string result
     * @return the  represented Object
     */
    protected static ResponseStatus parseResponseStatus(String result) {
        ResponseStatus responseStatus = new ResponseStatus();

        try {
            if (result != null) {
                // The reply must be a JSON array, and only its first element is read. An object or
                // malformed text raises JSONException and yields a fresh empty status.
                JSONArray resultArray = new JSONArray(result);
                if (resultArray.length() > 0) {
                    JSONObject elementJSON =  resultArray.getJSONObject(0);
                    if(elementJSON != null) {
                        // isNull is true both for a missing key and for a JSON null, so the flag
                        // is set only when a value is present.
                        if (!elementJSON.isNull("success")) {
                            responseStatus.setIsSuccessful(elementJSON.getBoolean("success"));
                        }

                        // messageCode wins over errorMessage, and both go into the same error-code
                        // field.
                        if (elementJSON.has("messageCode") && !elementJSON.isNull("messageCode")) {
                            responseStatus.setErrorCode(elementJSON.getString("messageCode"));
                        } else if (elementJSON.has("errorMessage") && !elementJSON.isNull("errorMessage")) {
                            responseStatus.setErrorCode(elementJSON.getString("errorMessage"));
                        }
                    }
                }
            }
        } catch (JSONException jsonExp) {
            DorlebexDebugSettings.logError("Error parsing response status: " + jsonExp.getMessage());
            // Any values read before the failure are discarded along with the partly filled
            // status.
            return new ResponseStatus();
        }
        return responseStatus;
    }

    // ================================================
    // ================================================
    // setDeviceParamsJSONObject
    // ================================================
    // ================================================
    /**
     * Sets the device params json object.
     *
     * @param jsonObject
     *            the new device params json object
     */
    public void setDeviceParamsJSONObject(JSONObject jsonObject) {
        this.deviceParams = jsonObject;
    }

    /**
     * Sets the event array list.
     *
     * @param events
     *            the evnet array list
     */
    public void setEventArrayList(ArrayList<Event> events) {
        this.events = events;
    }

    public ArrayList<Event> getEventArrayList() {
        return events;
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        // Rebuilds the payload on every call, so it reflects the current device params and event
        // list.
        return buildJson();
    }

}
