package com.dorlebex.sdk.api.general.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * The older versions' install records (IsEventRecord): one row per package name.
 */
public class IsEventTable extends BaseTable {

    public IsEventTable(DatabaseManager databaseManager, Object lock) {
        super(databaseManager, lock);
    }

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IsEventTable(COLUMN_PACKAGE_NAME TEXT PRIMARY KEY, COLUMN_ADVERTISER_ID TEXT,"
                + " COLUMN_TIME_STAMP TEXT, COLUMN_CONTENT_TYPE TEXT, COLUMN_POSITION_INDEX INTEGER, COLUMN_NAME TEXT)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
