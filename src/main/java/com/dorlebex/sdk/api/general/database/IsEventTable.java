/*
 * Reads and deletes install records in InstallEventTable through dbHelper, keyed by package name
 * in COLUMN_APP_ID. getRecord parses the row's COLUMN_PARAMS JSON into an IsEventRecord, field by
 * field. onCreate and onUpgrade do nothing because the rows live in that other table.
 */
package com.dorlebex.sdk.api.general.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.sdk.api.structure.IsEventRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The older versions' name of the install records (IsEventRecord): they are the rows a promoted
 * app's click stores in DatabaseHelper's InstallEventTable (ClickEventData JSON per package name),
 * so this table keeps no rows of its own in DatabaseManager's database.
 */
public class IsEventTable extends BaseTable {

    public IsEventTable(DatabaseManager databaseManager, Object lock) {
        super(databaseManager, lock);
    }

    public static void onCreate(SQLiteDatabase database) {
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /** The install record of the package, or null when none is stored. */
    public IsEventRecord getRecord(String packageName) {
        Cursor cursor = dbHelper.getReadableDatabase().query("InstallEventTable", new String[]{"COLUMN_PARAMS"},
                "COLUMN_APP_ID = ?", new String[]{packageName}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Malformed JSON text is caught below and read as null, like a missing row.
            JSONObject params = new JSONObject(cursor.getString(0));
            IsEventRecord record = new IsEventRecord();
            // optString with a null fallback leaves a missing key as null rather than an empty
            // string. Note that the advertiser id is read from the key advertisingId.
            record.setPackageName(params.optString("packageName", null));
            record.setAdvertiserId(params.optString("advertisingId", null));
            record.setTimeStamp(params.optString("timeStamp", null));
            record.setContentType(params.optString("contentType", null));
            // A missing positionIndex becomes 0.
            record.setPositionIndex(params.optInt("positionIndex"));
            record.setName(params.optString("name", null));
            record.setWidgetType(params.optString("widgetType", null));
            record.setStyleId(params.optString("styleId", null));
            return record;
        } catch (JSONException e) {
            return null;
        } finally {
            // The cursor is closed on every path, including the early return and a parse error.
            cursor.close();
        }
    }

    public void deleteRecord(String packageName) {
        dbHelper.getWritableDatabase().delete("InstallEventTable", "COLUMN_APP_ID = ?", new String[]{packageName});
    }
}
