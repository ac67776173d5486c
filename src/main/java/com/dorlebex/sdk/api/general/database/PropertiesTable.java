/*
 * Defines the SQLite table of SDK key and value properties, which DatabaseHelper.onCreate creates,
 * and shares the helper and lock.
 */
package com.dorlebex.sdk.api.general.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Class for holding SDK internal property values<br>
 */
public class PropertiesTable extends BaseTable {
    private final String className = PropertiesTable.class.getName();


    public PropertiesTable(DatabaseHelper helper, Object lock) {
        super(helper, lock);
    }

    public static synchronized void createTable(SQLiteDatabase database) {
        // A null database is skipped, so no table is made; each key is a text primary key, so a
        // key holds one value.
        if (database != null) {
            database.execSQL("CREATE TABLE PropertiesTable(COLUMN_PROPERTY_KEY TEXT PRIMARY KEY" +
                    " ,COLUMN_PROPERTY_VALUE TEXT)");
        }
    }

    public static synchronized void upgradeTable(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
    }
}
