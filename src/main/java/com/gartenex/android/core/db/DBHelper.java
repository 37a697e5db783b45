/*
 * Creates and upgrades the app's SQLite database from a list of table descriptions, each supplying
 * its own create and drop scripts.
 */
package com.gartenex.android.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Helper class for database operations
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "data_storage.db";
    private static final int DATABASE_VERSION = 1;

    private final List<MetaData> mMetaList;

    public DBHelper(Context context, List<MetaData> metaList) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mMetaList = metaList;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Called when the database file is first created; scripts run in list order.
        for (MetaData meta : mMetaList) {
            database.execSQL(meta.getCreateScript());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Upgrading drops every listed table and recreates it empty, so stored rows are not kept
        // across version changes.
        for (MetaData meta : mMetaList) {
            database.execSQL(meta.getDeleteScript());
        }
        onCreate(database);
    }
}
