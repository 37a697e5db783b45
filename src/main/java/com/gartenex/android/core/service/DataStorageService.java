/*
 * Hands out SQLite connections for reading or for writing.
 */
package com.gartenex.android.core.service;

import android.database.sqlite.SQLiteDatabase;

public interface DataStorageService {

    SQLiteDatabase openReadableDBConnection();
    SQLiteDatabase openWritableDBConnection();
}
