package com.gartenex.android.core.db;

/**
 * General interface containing table scripts for creation and deletion
 */
public interface MetaData {

    /**
     * Both scripts are passed unchanged to execSQL by DBHelper.
     */
    String getCreateScript();

    String getDeleteScript();

}
