/*
 * Supplies the database table metadata as a mutable list. Each get call builds a new ArrayList
 * holding one WebMessageMetaData.
 */
package com.gartenex.android.core.service;

import com.gartenex.android.core.db.MetaData;
import com.gartenex.android.core.db.WebMessageMetaData;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataBaseMetaProvider implements Provider<List<MetaData>> {

    @Override
    public List<MetaData> get() {
        return new ArrayList<>(Arrays.asList(new WebMessageMetaData()));
    }
}
