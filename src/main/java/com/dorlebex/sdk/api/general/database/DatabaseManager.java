package com.dorlebex.sdk.api.general.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * Process-wide SQLite helper that owns the event and configuration tables. Both tables share
 * mSyncObject for locking.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "DORLEBEX_SDK_GENERAL_DATATBASE";
    private static DatabaseManager mDatabaseManager;

    private IsEventTable mIsEventTable;
    private ConfigurationTable mConfigurationTable;
    private static final int DATABASE_VERSION = 1;

    protected Object mSyncObject = new Object();

    private final static String TAG = DatabaseManager.class.getSimpleName();

    private int mOpenCounter;

    private SQLiteDatabase mDatabase;

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        initDatabase();
        // The install records are the ones clicks store in DatabaseHelper's InstallEventTable.
        mIsEventTable.dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Create new database objects
     */
    private void initDatabase() {

        mIsEventTable = new IsEventTable(this, mSyncObject);
        mConfigurationTable = new ConfigurationTable(this, mSyncObject);
    }

    /**
     * The method onCreate(SQLiteDatabase db) gets called when the database is
     * created for the first time. This is where the creation of tables and the
     * initial population of the tables take place.
     *
     * @param sqLiteDatabase
     */
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        IsEventTable.onCreate(sqLiteDatabase);
        // getWritableDatabase triggers this after the constructor has run, so mConfigurationTable
        // is already set.
        mConfigurationTable.onCreate(sqLiteDatabase);
    }

    /**
     * The method onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion)
     * is called when the database needs to be upgraded. The method will only be
     * called if a database already exists on disk with the same DATABASE_NAME,
     * but the DATABASE_VERSION is different than the version of the database
     * that exists on disk.
     *
     * @param sqLiteDatabase
     * @param oldVersion
     * @param newVersion
     */
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        IsEventTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        mConfigurationTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
    }


    public IsEventTable getIsEventTable() {
        return mIsEventTable;
    }

    public ConfigurationTable getConfigTable() {
        return mConfigurationTable;
    }

    /**
     * Reference counted: only the first open creates the connection, and every open must be paired
     * with one closeDatabase. If opening fails, the error is only logged and the previously held
     * reference is returned, which is null if none was ever opened.
     */
    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        if (mOpenCounter == 1) {
            try {
                //Opening new database
                mDatabase = getWritableDatabase();
            } catch (Exception ex) {
                SDKLogger.printErrorLog(TAG, "Error when trying to open database: " + ex.getMessage());
            }
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        // The counter never goes below zero, so an extra close is ignored. The connection closes
        // only when the last user releases it.
        if (mOpenCounter > 0) {
            mOpenCounter--;
        }
        if (mOpenCounter == 0) {
            try {
                //Closing database
                if (mDatabase != null) {
                    mDatabase.close();
                }
            } catch (Exception ex) {
                SDKLogger.printErrorLog(TAG, "Error when trying to close database: " + ex.getMessage());
            }
        }
    }

    /**
     * The context passed on the first call is the one kept; later contexts are ignored.
     */
    public static DatabaseManager getInstance(Context pCtx) {
        if (mDatabaseManager == null) {
            mDatabaseManager = new DatabaseManager(pCtx);
        }
        return mDatabaseManager;
    }
}
