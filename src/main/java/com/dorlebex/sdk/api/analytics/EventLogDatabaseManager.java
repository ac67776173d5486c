/*
 * SQLite helper for the event log database. It delegates table creation and upgrade to
 * EventsTable, builds one EventsTable bound to itself in the constructor, and shares it through
 * getDorlebexEventsTable.
 */
package com.dorlebex.sdk.api.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlebex.events.EventsTable;

class EventLogDatabaseManager extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "DORLEBEX_LOG_EVENT_DATABASE_V3";

    private SQLiteDatabase mDatabase;
    private int mOpenCounter;
    private EventsTable mDorlebexEventsTable;

    public EventLogDatabaseManager(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        initDatabase();
    }

    private void initDatabase() {

        mDorlebexEventsTable = new EventsTable(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        EventsTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        EventsTable.onUpgrade(db, oldVersion, newVersion);
    }

    public EventsTable getDorlebexEventsTable() {

        return mDorlebexEventsTable;
    }

    /**
     * Reference-counted: only the first opener gets a new writable database, and later openers
     * share it. Every openDatabase must be matched by one closeDatabase; the last close closes the
     * database.
     */
    public synchronized SQLiteDatabase openDatabase() {

        mOpenCounter++;

        if (mOpenCounter == 1) {

            // Opening database
            mDatabase = getWritableDatabase();
        }

        return mDatabase;
    }

    public synchronized void closeDatabase() {

        mOpenCounter--;

        if (mOpenCounter == 0) {

            // Closing database
            mDatabase.close();
        }
    }
}
