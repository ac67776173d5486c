package com.dorlebex.sdk.api.general.database;

/**
 * Base table class - holds used DB fields
 */
public class BaseTable {

    /**
     * Only the shared lock and the helper are used by subclasses.
     */
    private final String tag = BaseTable.class.getSimpleName();
    protected DatabaseHelper dbHelper;
    protected DatabaseManager mDBmanager;
    protected final Object lock;

    /**
     * The lock comes from DatabaseHelper and is the same object for every table it builds, so
     * tables can serialize against each other.
     */
    public BaseTable(DatabaseHelper helper, Object lock) {
        dbHelper = helper;
        this.lock = lock;
    }

    /**
     * The older versions' tables (ConfigurationTable, IsEventTable) hang on DatabaseManager;
     * IsEventTable reads the install records through dbHelper (DatabaseHelper's InstallEventTable).
     */
    public BaseTable(DatabaseManager databaseManager, Object lock) {
        mDBmanager = databaseManager;
        this.lock = lock;
    }

    public enum DBactionType {
        INSERT,
        UPDATE,
        DELETE,
        LOAD
    }
}
