/*
 * Opens the SDK's SQLite database at version 1 and builds its table objects, which share this
 * helper and one lock. Android calls onCreate when the database file is first made and onUpgrade
 * when the version rises; both only delegate to each table's static methods.
 */
package com.dorlebex.sdk.api.general.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DB Loading Helper class
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "DORLEBEX_SDK_DATATBASE_1";
    private static final int VERSION_NUMBER = 1;
    private static DatabaseHelper instance;
    private InstallEventTable installEventTable;
    private PropertiesTable propertiesTable;
    /**
     * Handed to every table so that they can all lock on one common object.
     */
    protected final Object lock = new Object();

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION_NUMBER);
        initTables();
    }

    private void initTables() {
        installEventTable = new InstallEventTable(this, lock);
        propertiesTable = new PropertiesTable(this, lock);
    }

    public static DatabaseHelper getInstance(Context context) {
        // Built once from the first Context passed; later calls ignore their Context and return
        // the same helper.
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        InstallEventTable.createTable(db);
        PropertiesTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        InstallEventTable.upgradeTable(db, oldVersion, newVersion);
        PropertiesTable.upgradeTable(db, oldVersion, newVersion);
    }


    public InstallEventTable getInstallEventTable() {
        return installEventTable;
    }

}
