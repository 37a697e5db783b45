/*
 * Describes the web_message table, which has an auto-incremented integer id plus text title and
 * link columns, and supplies scripts to create and drop it.
 */
package com.gartenex.android.core.db;

public class WebMessageMetaData implements MetaData {

    public static final String TABLE_MESSAGE = "web_message";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_LINK = "link";

    /**
     * IF EXISTS keeps the drop from failing when the table is absent.
     */
    private static final String SCRIPT_DELETE = "DROP TABLE IF EXISTS " + TABLE_MESSAGE;
    /**
     * Title and link may be null; only id is declared NOT NULL.
     */
    private static final String SCRIPT_CREATE = "CREATE TABLE "
                                                + TABLE_MESSAGE + " ("
                                                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                                + COLUMN_TITLE + " TEXT, "
                                                + COLUMN_LINK + " TEXT)";

    @Override
    public String getCreateScript() {
        return SCRIPT_CREATE;
    }

    @Override
    public String getDeleteScript() {
        return SCRIPT_DELETE;
    }
    
}
