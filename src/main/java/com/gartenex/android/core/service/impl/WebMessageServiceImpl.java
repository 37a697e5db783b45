/*
 * Keeps web messages in a queue stored in the SQLite table web_message. push adds a row holding
 * title and link, and pop reads the row with the smallest id, deletes it and returns it as a
 * WebMessage. Each call opens its own writable connection and closes it in a finally block, so no
 * connection is held between calls.
 */
package com.gartenex.android.core.service.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartenex.android.core.service.DataStorageService;
import com.gartenex.android.core.service.WebMessageService;
import com.gartenex.android.core.service.model.WebMessage;
import com.google.inject.Inject;

/**
 * WebMessageService implementation
 */
public class WebMessageServiceImpl implements WebMessageService {
    private final DataStorageService mDataStorageService;

    @Inject
    public WebMessageServiceImpl(DataStorageService dataStorageService) {
        mDataStorageService = dataStorageService;
    }

    @Override
    public void push(WebMessage message) {
        // A null message is ignored rather than stored.
        if(message == null) {
            return;
        }
        SQLiteDatabase db = mDataStorageService.openWritableDBConnection();
        try {
            ContentValues values = new ContentValues();
            values.put("title", message.getTitle());
            values.put("link", message.getLink());

            // The id column is not set here; pop relies on it to order and delete rows.
            db.insert("web_message", null, values);
        } finally {
            db.close();
        }
    }

    @Override
    public WebMessage pop() {
        SQLiteDatabase db = mDataStorageService.openWritableDBConnection();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "SELECT id, title, link " +
                    "FROM web_message " +
                    "ORDER BY id " +
                    "LIMIT 1", null);

            // An empty table gives null, and the finally block still closes the cursor and the
            // connection.
            if (cursor.getCount() == 0) {
                return null;
            } else {
                cursor.moveToFirst();

                WebMessage message = new WebMessage();
                message.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                message.setLink(cursor.getString(cursor.getColumnIndexOrThrow("link")));

                int messageId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                // The row is deleted by its id after its values are read, so each message is
                // returned only once.
                db.delete("web_message", "id = ?", new String[] { String.valueOf(messageId) });

                return message;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }
}
