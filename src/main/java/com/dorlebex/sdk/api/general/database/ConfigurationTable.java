/*
 * Keeps one JSON text per tag in ConfigurationTable, read by loadProperties and written by
 * insertProperties. Both methods take the shared lock and pair openDatabase with closeDatabase, so
 * they never leave the DatabaseManager open, even when a query fails. loadAppProperties does not
 * use the table; it wraps the JSON cached by JsonCache.
 */
package com.dorlebex.sdk.api.general.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.StyleConfig;

import org.json.JSONObject;

/**
 * The older views' stored styles: one JSON object per view tag (for example FeedView.TAG).
 */
public class ConfigurationTable extends BaseTable {

    private static final String TAG = ConfigurationTable.class.getSimpleName();

    public ConfigurationTable(DatabaseManager databaseManager, Object lock) {
        super(databaseManager, lock);
    }

    public void onCreate(SQLiteDatabase database) {
        // COLUMN_TAG is the primary key, so a tag has at most one row.
        database.execSQL("CREATE TABLE ConfigurationTable(COLUMN_TAG TEXT PRIMARY KEY, COLUMN_PROPERTIES TEXT)");
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * The object stored under the tag, or null when there is none.
     */
    public JSONObject loadProperties(String tag) {
        synchronized (lock) {
            SQLiteDatabase database = mDBmanager.openDatabase();
            // Declared before the try so that the finally can close it; it stays null if the query
            // throws.
            Cursor cursor = null;
            try {
                cursor = database.query("ConfigurationTable", new String[]{"COLUMN_PROPERTIES"},
                        "COLUMN_TAG = ?", new String[]{tag}, null, null, null);
                return cursor.moveToFirst() ? new JSONObject(cursor.getString(0)) : null;
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error when trying to load properties: " + e.getMessage());
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                mDBmanager.closeDatabase();
            }
        }
    }

    /**
     * The app's properties: what the server sent at initialisation, null before that.
     */
    public PropertiesObj loadAppProperties() {
        StyleConfig store = JsonCache.getInstance().getStore();
        return store != null ? new PropertiesObj(store.getJson()) : null;
    }

    /**
     * Stores the object under the tag, replacing what was there.
     */
    public void insertProperties(String tag, JSONObject properties) {
        // properties must not be null, since its toString is stored as the row's text.
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("COLUMN_TAG", tag);
            values.put("COLUMN_PROPERTIES", properties.toString());
            // CONFLICT_REPLACE deletes the old row with the same tag and inserts the new one, so
            // repeated inserts never fail on the key.
            mDBmanager.openDatabase().insertWithOnConflict("ConfigurationTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            mDBmanager.closeDatabase();
        }
    }
}
