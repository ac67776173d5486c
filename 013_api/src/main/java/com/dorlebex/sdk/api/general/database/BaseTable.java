/*
 * Shared base for SQLite table helpers. Each operation takes the lock object passed in, opens the
 * database through the DatabaseManager, works on one named table and calls closeDatabase before
 * releasing the lock. clearTable deletes every row and logs the count, printTable dumps all rows
 * as tab-separated text to the debug log, and printDBLog formats a one-line summary of an insert,
 * update, delete or load. Because the caller supplies the lock object, helpers given the same
 * object run their database work one at a time.
 */
package com.dorlebex.sdk.api.general.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * Basic Table
 *
 *
 */
public class BaseTable {
    private final String TAG = BaseTable.class.getSimpleName();
    protected DatabaseManager mDBmanager;
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    protected final Object mSyncObject;

    public BaseTable(DatabaseManager databaseManager, Object syncObj) {
        mDBmanager = databaseManager;
        mSyncObject = syncObj;
    }

    /**
     * Print Log of the Database In Debug Mode
     *
     * @param type         - type of action
     * @param fucntionName - fucntion Name
     * @param tableName    - Table Name
     * @param count        - amount of rows
     */
    protected static void printDBLog(DBactionType type, String fucntionName, String tableName, int count) {
        // Nothing is built or logged unless SDKLogger.IS_DEBUG_MODE is true; for example, DELETE
        // with count 3 on table items logs "KD (clearTable) :  Deleted [3] items from itemsDB
        // Table", with no space before DB.
        if (SDKLogger.IS_DEBUG_MODE) {
            String print = "";

            switch (type) {
                case INSERT:
                    print = "KD (" + fucntionName + ")  : Inserted [" + count + "] items into " + tableName + "DB Table";
                    break;
                case UPDATE:
                    print = "KD (" + fucntionName + ") : " + " Updated [" + count + "] items at " + tableName + "DB Table";
                    break;
                case DELETE:
                    print = "KD (" + fucntionName + ") : " + " Deleted [" + count + "] items from " + tableName + "DB Table";
                    break;
                case LOAD:
                    print = "KD (" + fucntionName + ") : " + " Loaded [" + count + "] items from " + tableName + "DB Table";
                    break;

            }

            SDKLogger.printInfoLog("Dorlebex DataBase Print Log", print);


        }

    }

    /**
     * Clear table from all items
     *
     * @param tableName
     */

    public void clearTable(String tableName) {
        // With no DatabaseManager the call does nothing and raises no error.
        if (mDBmanager != null) {
            synchronized (mSyncObject) {


                SQLiteDatabase database = null;

                int rowsCount = 0;
                int rowID = -1;

                database = mDBmanager.openDatabase();

                // A null where clause deletes every row, and the returned number of removed rows
                // becomes the logged count.
                rowID = database.delete(tableName, null, null);

                if (rowID != -1) {
                    rowsCount = rowID;
                }

                printDBLog(DBactionType.DELETE, "clearTable", tableName, rowsCount);


                mDBmanager.closeDatabase();
            }


        }
    }

    /**
     * Print Table
     *
     * @param tableName
     */

    public void printTable(String tableName) {
        if (mDBmanager != null) {
            synchronized (mSyncObject) {
                SQLiteDatabase db = null;

                db = mDBmanager.openDatabase();
                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    // The whole read runs inside a transaction that the finally block ends before
                    // closeDatabase, even if the query throws.
                    db.beginTransaction();
                    Cursor cursor = db.query(tableName, null,
                            null, null, null, null, null);
                    if (cursor != null) {
                        String[] columnNames = cursor.getColumnNames();
                        for (String nextColumn : columnNames) {

                            stringBuilder.append(nextColumn).append("\t");
                        }
                        stringBuilder.append("\n");
                        // An empty table skips the row loop, so only the header line of column
                        // names is logged.
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();

                            do {
                                for (String nextColumn : columnNames) {
                                    // Every value is read as a string through its column index, so
                                    // each row becomes one tab-separated line in column order.
                                    stringBuilder.append(cursor.getString(cursor.getColumnIndex(nextColumn))).append("\t");
                                }
                                stringBuilder.append("\n");
                            } while (cursor.moveToNext());

                        }
                        cursor.close();


                    }
                    SDKLogger.printDebbugLog(TAG, ">>>>Print Table = " + tableName + "\n" + stringBuilder.toString());

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    mDBmanager.closeDatabase();

                }
            }
        }
    }


    /**
     * Database Action Type
     *
     *
     */
    public enum DBactionType {
        INSERT,
        UPDATE,
        DELETE,
        LOAD
    }


}
