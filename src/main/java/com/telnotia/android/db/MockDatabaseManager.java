package com.telnotia.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class MockDatabaseManager {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "OfflineDB";

    /**
     * Each instance keeps its own helper and connection to the shared OfflineDB file, so closing
     * one leaves the others open.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    private class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the OfflineDB file is first created; open() makes the table of
            // every other subclass.
            db.execSQL(createTableQuery());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        private String createTableQuery() {
            // Gives a table with a single integer primary-key column named by the subclass.
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + " (" +
                    getIdColumnName() + " INTEGER PRIMARY KEY" + ");";
        }
    }

    public MockDatabaseManager(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Must be called before insert, query, update or delete, which all use the database field.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
        database.execSQL(dbHelper.createTableQuery());
    }

    public void close() {
        dbHelper.close();
    }

    public long insertData(Object data) {
        ContentValues contentValues = getContentValues(data);
        // Android's insert returns the new row id, or -1 on failure.
        return database.insert(getTableName(), null, contentValues);
    }

    public Cursor getData(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        return database.query(getTableName(), columns, selection, selectionArgs, null, null, sortOrder);
    }

    public int updateData(long id, Object data) {
        ContentValues contentValues = getContentValues(data);
        // The id is bound as a "?" argument; update and delete return the number of rows changed.
        String whereClause = getIdColumnName() + "=?";
        String[] whereArgs = {String.valueOf(id)};
        return database.update(getTableName(), contentValues, whereClause, whereArgs);
    }

    public int deleteData(long id) {
        String whereClause = getIdColumnName() + "=?";
        String[] whereArgs = {String.valueOf(id)};
        return database.delete(getTableName(), whereClause, whereArgs);
    }

    // Implement the following methods according to the desired table and data structure
    public abstract String getTableName();

    public abstract String getIdColumnName();

    public abstract ContentValues getContentValues(Object data);


}
