/*
 * Holds one process-wide PropertiesObj in an eagerly created singleton, swapped out as a whole by
 * insertAppProperties and read or edited per key through its JSON data. insertAppProperties must
 * run first, because the keyed methods dereference the stored object.
 */
package com.dorlebex.sdk.api.general.database;

import com.dorlebex.sdk.api.general.utils.PropertiesObj;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfigStorage {
    private static final ServerConfigStorage INSTANCE = new ServerConfigStorage();
    private PropertiesObj serverConfig;

    //private constructor to avoid client applications to use constructor
    private ServerConfigStorage() {
    }

    public static ServerConfigStorage getInstance() {
        return INSTANCE;
    }

    public void insertAppProperties(PropertiesObj configObj) {
        serverConfig = configObj;
    }

    public synchronized void insertProperties(String key, JSONObject jsonObject) {
        try {
            // put replaces any value already stored under the same key.
            serverConfig.getData().put(key, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized PropertiesObj loadAppProperties() {
        return serverConfig;
    }

    public synchronized JSONObject loadProperties(String key) {
        try {
            // org.json's get throws JSONException when the key is absent, so a missing key makes
            // this method return null.
            return (JSONObject) serverConfig.getData().get(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
