/*
 * Opens one SQLite database file per event, named by the event oid, at schema version 1 with a
 * single http_retry table keyed by a text oid.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of one event, named after its event oid.
 */
class EventDatabaseHelper extends SQLiteOpenHelper {

    EventDatabaseHelper(Context context, String eventOid) {
        super(context, eventOid, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the event's file is first created, so every event database starts with
        // this same table.
        db.execSQL("CREATE TABLE http_retry (oid TEXT PRIMARY KEY, url TEXT, method TEXT, body TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
