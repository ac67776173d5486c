/*
 * Keeps one process-wide StyleConfig and reads and writes JSON objects by key inside its JSON;
 * every method is synchronized on the single instance.
 */
package com.dorlebex.sdk.api.general.database;

import com.dorlebex.sdk.api.general.utils.StyleConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON Caching class
 */
public class JsonCache {
    private static final JsonCache instance = new JsonCache();
    private StyleConfig store;

    private JsonCache() {
    }

    public static JsonCache getInstance() {
        return instance;
    }

    public synchronized void setStore(final StyleConfig store) {
        this.store = store;
    }

    /**
     * setStore must run first; with no store set, this method and getJson throw
     * NullPointerException.
     */
    public synchronized void putJson(String key, JSONObject json) {
        try {
            store.getJson().put(key, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized StyleConfig getStore() {
        return store;
    }

    public synchronized JSONObject getJson(String key) {
        try {
            if (store.getJson().has(key)) {
                // A value under the key that is not a JSONObject makes this cast throw
                // ClassCastException, which is not caught.
                return (JSONObject) store.getJson().get(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
