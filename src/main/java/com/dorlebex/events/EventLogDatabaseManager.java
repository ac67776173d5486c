/*
 * Opens the event log SQLite database and creates the single EventsTable that EventManager reaches
 * through getEventsTable. Schema creation and upgrades go to static EventsTable methods.
 * openDatabase and closeDatabase reference-count one writable connection, so each open must be
 * matched by exactly one close.
 */
package com.dorlebex.events;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventLogDatabaseManager extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "DORLEBEX_LOG_EVENT_DATABASE_V3";

    private SQLiteDatabase mDatabase;
    
    private int mOpenCounter;
	
	private EventsTable mEventsTable;

    public EventLogDatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
        initDatabase();
        
    }
    
    private void initDatabase() {
    	mEventsTable = new EventsTable(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	EventsTable.onCreate(db);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	EventsTable.onUpgrade(db, oldVersion, newVersion);
    }
    
    public EventsTable getEventsTable() {
    	return mEventsTable;
    }
    
    /**
     * Only the first of nested opens obtains the writable database; later opens reuse it. Example:
     * open, open, close leaves it open until the second close.
     */
    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        if (mOpenCounter == 1) {
            // Opening new database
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
