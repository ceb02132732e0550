/*
 * Serves one table per subclass, storing it in a separate SQLite database for each event. The
 * database is chosen by the first path segment of every URI. Subclasses supply the table name and
 * the column that holds a row's oid. query, update and delete pass their selection through
 * getSelection and getSelectionArgs, which add an oid filter when the URI names one row. Database
 * helpers are made on first use and cached by event oid for the provider's lifetime. insert builds
 * the new row's item URI from the oid value it was given.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves one table of the event databases. List URIs look like <eventOid>/<path>, item URIs
 * <eventOid>/<path>/<oid>.
 */
public abstract class EventBasedContentProvider extends ContentProvider {

    /**
     * Holds one helper per event oid; entries are added on first use and never removed. It is read
     * and written only inside the synchronized getDatabase.
     */
    private final Map<String, EventDatabaseHelper> databases = new HashMap<>();

    public static Uri.Builder getUri(String authority, String eventOid, String path) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(eventOid).appendPath(path);
    }

    public abstract String getTableName();

    public abstract String getOidColumn();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Synchronized so that two threads opening a new event at once cannot create two helpers for
     * the same database file. A URI with no path segments makes get(0) throw.
     */
    private synchronized SQLiteDatabase getDatabase(Uri uri) {
        String eventOid = uri.getPathSegments().get(0);
        EventDatabaseHelper helper = databases.get(eventOid);
        if (helper == null) {
            helper = new EventDatabaseHelper(getContext(), eventOid);
            databases.put(eventOid, helper);
        }
        return helper.getWritableDatabase();
    }

    /**
     * An item URI has the row's oid after the event oid and the path.
     */
    private static boolean isItem(Uri uri) {
        // For example, E/p gives two segments and is a list, while E/p/7 gives three and is an
        // item. Any further segments also count as an item, and the last one is then taken as the
        // oid.
        return uri.getPathSegments().size() > 2;
    }

    /**
     * On an item URI the selection is narrowed to the row whose oid is the last segment.
     */
    private String getSelection(Uri uri, String selection) {
        // concatenateWhere joins the two parts as "(name = ?) AND (oid = ?)" when the caller gave
        // a selection, and uses only the oid clause when the caller's selection is empty.
        return isItem(uri)
                ? DatabaseUtils.concatenateWhere(selection, getOidColumn() + " = ?") : selection;
    }

    private String[] getSelectionArgs(Uri uri, String[] selectionArgs) {
        // The oid is appended after the caller's arguments because its placeholder is the last one
        // added in getSelection. For example, args {"Bob"} on item E/p/7 become {"Bob", "7"}.
        return isItem(uri)
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // No group-by or having clause is used; projection and sort order go through unchanged.
        return getDatabase(uri).query(getTableName(), projection, getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises an SQLException when the row can't be inserted, for example on a
        // duplicate primary key. In that case no URI is returned.
        getDatabase(uri).insertOrThrow(getTableName(), null, values);
        List<String> segments = uri.getPathSegments();
        return getUri(uri.getAuthority(), segments.get(0), segments.get(1))
                .appendPath(values.getAsString(getOidColumn())).build();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed. On an item URI only rows whose oid column equals the
        // last segment can match.
        return getDatabase(uri).update(getTableName(), values, getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed, narrowed the same way as update.
        return getDatabase(uri).delete(getTableName(), getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs));
    }
}
