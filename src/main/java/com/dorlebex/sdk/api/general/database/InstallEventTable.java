/*
 * Stores click event parameters in SQLite, one row per package name, and writes through the helper
 * given at construction.
 */
package com.dorlebex.sdk.api.general.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.sdk.api.structure.ClickEventData;

/**
 * Class for holding Install Click Events<br>
 */
public class InstallEventTable extends BaseTable {
    private final String className = InstallEventTable.class.getName();

    public InstallEventTable(DatabaseHelper helper, Object lock) {
        super(helper, lock);

    }

    public static synchronized void createTable(SQLiteDatabase database) {
        if (database != null) {
            database.execSQL("CREATE TABLE InstallEventTable(COLUMN_APP_ID TEXT PRIMARY KEY,COLUMN_PARAMS TEXT)");
        }
    }

    public static synchronized void upgradeTable(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
    }

    public synchronized void save(ClickEventData clickEventData) {
        ContentValues values = new ContentValues();
        // The package name is the primary key, so with CONFLICT_REPLACE a second save for the same
        // package overwrites the first row; params without "packageName" give an empty key, and
        // all such events share one row.
        values.put("COLUMN_APP_ID", clickEventData.getParams().optString("packageName"));
        values.put("COLUMN_PARAMS", clickEventData.getParams().toString());
        dbHelper.getWritableDatabase().insertWithOnConflict("InstallEventTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
