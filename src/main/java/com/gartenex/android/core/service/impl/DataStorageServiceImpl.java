/*
 * Gives database access through one DBHelper built from the app context and the injected list of
 * table metadata; each open call delegates to that helper.
 */
package com.gartenex.android.core.service.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gartenex.android.core.db.DBHelper;
import com.gartenex.android.core.db.MetaData;
import com.gartenex.android.core.service.DataStorageService;
import com.google.inject.Inject;

import java.util.List;

public class DataStorageServiceImpl implements DataStorageService {

    private final DBHelper mDBHelper;

    /**
     * Guice supplies both arguments, and the helper is created once here, so every connection this
     * instance hands out comes from it.
     */
    @Inject
    public DataStorageServiceImpl(Context context, List<MetaData> metaDataList) {
        mDBHelper = new DBHelper(context, metaDataList);
    }

    @Override
    public SQLiteDatabase openWritableDBConnection() {
        return mDBHelper.getWritableDatabase();
    }

    @Override
    public SQLiteDatabase openReadableDBConnection() {
        return mDBHelper.getReadableDatabase();
    }
}
