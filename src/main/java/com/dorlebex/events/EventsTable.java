/*
 * Stores logged events as JSON text in SQLite so they survive until they are sent.
 * inserLogEventToDB appends a row, getEvents reads the oldest rows as Event objects tagged with
 * their row id, and removeLogEventsFromDB deletes exactly those rows by id. The expected cycle is
 * to read a batch, send it, then remove the same list, so events logged in the meantime keep their
 * rows. All calls go through the SQLiteOpenHelper passed in, which is also what calls the static
 * onCreate.
 */
package com.dorlebex.events;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The logged events waiting to be sent: one row per event, its JSON, oldest first. Both event-log
 * databases (EventLogDatabaseManager in events and in analytics; one file) keep it.
 */
public class EventsTable {

    private static final String TAG = EventsTable.class.getSimpleName();

    private final SQLiteOpenHelper mDatabaseManager;

    public EventsTable(SQLiteOpenHelper databaseManager) {
        mDatabaseManager = databaseManager;
    }

    public static void onCreate(SQLiteDatabase database) {
        // AUTOINCREMENT makes _id grow with each insert, so ordering by _id gives insertion order.
        database.execSQL("CREATE TABLE EventsTable(_id INTEGER PRIMARY KEY AUTOINCREMENT, COLUMN_EVENT TEXT)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public void inserLogEventToDB(Event event) {
        ContentValues values = new ContentValues();
        values.put("COLUMN_EVENT", event.getJSONObject().toString());
        mDatabaseManager.getWritableDatabase().insert("EventsTable", null, values);
    }

    public boolean isDBempty() {
        return DatabaseUtils.queryNumEntries(mDatabaseManager.getReadableDatabase(), "EventsTable") == 0;
    }

    /** The oldest events, at most count of them; each knows its row (Event.getRowID). */
    public ArrayList<Event> getEvents(int count) {
        ArrayList<Event> events = new ArrayList<Event>();
        // SQLite treats a negative LIMIT as no limit, and a count of 0 returns an empty list.
        Cursor cursor = mDatabaseManager.getReadableDatabase().rawQuery(
                "SELECT _id, COLUMN_EVENT FROM EventsTable ORDER BY _id LIMIT ?", new String[]{String.valueOf(count)});
        try {
            while (cursor.moveToNext()) {
                Event event = new Event();
                // A row whose JSON fails to parse is still returned with its row id, so removing
                // the batch also deletes it.
                try {
                    event.setJsonObject(new JSONObject(cursor.getString(1)));
                } catch (Exception e) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to read a stored event: " + e.getMessage());
                }
                event.setRowID(cursor.getString(0));
                events.add(event);
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    public void removeLogEventsFromDB(ArrayList<Event> events) {
        SQLiteDatabase database = mDatabaseManager.getWritableDatabase();
        for (Event event : events) {
            // There is one delete per event, and an id that is already gone deletes nothing.
            database.delete("EventsTable", "_id = ?", new String[]{event.getRowID()});
        }
    }
}
