/*
 * Exposes a SQLite game database through content URIs under one authority. A static UriMatcher
 * maps each game/<table>/ list path, game/<table>/<number> item path and game/update/<table>/ path
 * to an integer code, and getTableName turns that code into the table that every query, insert,
 * update and delete runs on. Item codes (200–299) make getSelection and getSelectionArgs add an
 * _id condition taken from the last path segment. getType marks the two update paths so that
 * update runs increment SQL there instead of a plain update. The database helper is created in
 * onCreate and held in a static field, so onCreate must run before any other call, and writes that
 * change rows notify observers of the request URI, which query registers its cursors on.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ConcurrentModificationException;

public class GameContentProvider extends ContentProvider {

    private static final String TAG = GameContentProvider.class.getSimpleName();

    /**
     * Must match the authority that getUri and getUpdateUri build, since the matcher recognizes
     * only URIs with this authority.
     */
    private static final String AUTHORITY = "com.pelnenix.appb6wrc29dLR.game.provider";

    /**
     * List codes run from 100 to 106. getTableName and isItem depend on these staying apart from
     * the item codes (200s) and the update codes (300s).
     */
    private static final int ACHIEVEMENTS_LIST = 100;
    private static final int CATEGORIES_LIST = 101;
    private static final int GAME_INFO = 102;
    private static final int RULE_ACTIONS_LIST = 103;
    private static final int PLAYER_PROGRESS_LIST = 104;
    private static final int PLAYER_CACHE = 105;

    /**
     * Item codes are the list code plus 100. For example, achievements is 100 for the list and 200
     * for an item, and player_actions is 206 for an item and 106 for the list.
     */
    private static final int CACHE_ITEM_BASE = 200;
    private static final int ACHIEVEMENTS_ITEM = CACHE_ITEM_BASE;
    private static final int CATEGORIES_ITEM = CACHE_ITEM_BASE + 1;
    private static final int PLAYER_PROGRESS_ITEM = CACHE_ITEM_BASE + 4;
    private static final int PLAYER_CACHE_ITEM = CACHE_ITEM_BASE + 5;
    private static final int PLAYER_ACTIONS_ITEM = CACHE_ITEM_BASE + 6;

    /**
     * Update codes sit in the 300s so that isItem excludes them. Only player_progress and player
     * have one, each equal to 300 plus that table's list offset (304, 305).
     */
    private static final int UPDATE_ITEM_BASE = 300;
    private static final int PLAYER_PROGRESS_UPDATE = UPDATE_ITEM_BASE + 4;
    private static final int PLAYER_CACHE_UPDATE = UPDATE_ITEM_BASE + 5;

    /**
     * UriMatcher's wildcard for a numeric path segment, so item paths accept only digit ids such
     * as game/achievements/7.
     */
    private static final String IDENTIFIER = "#";
    /**
     * Offset from a list code to its item code. It is used where no named item constant exists
     * (game_info 202, rule_actions 203) and to derive the player_actions list code 106.
     */
    private static final int BASE = 100;

    /**
     * Static, so it is shared by every instance. It is assigned in onCreate and used by each data
     * method, which would throw NullPointerException if called earlier.
     */
    private static GameDatabaseHelper database;

    // used for the UriMatcher
    private static final UriMatcher uriMatcher;

    static {
        // NO_MATCH is the result for any URI not added below, and getTableName turns it into an
        // IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, getBasePath("achievements"), ACHIEVEMENTS_LIST);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("achievements"), ACHIEVEMENTS_ITEM);
        uriMatcher.addURI(AUTHORITY, getBasePath("categories"), CATEGORIES_LIST);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("categories"), CATEGORIES_ITEM);
        uriMatcher.addURI(AUTHORITY, getBasePath("game_info"), GAME_INFO);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("game_info"), GAME_INFO + BASE);
        uriMatcher.addURI(AUTHORITY, getBasePath("rule_actions"), RULE_ACTIONS_LIST);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("rule_actions"), RULE_ACTIONS_LIST + BASE);
        uriMatcher.addURI(AUTHORITY, getBasePath("player_progress"), PLAYER_PROGRESS_LIST);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("player_progress"), PLAYER_PROGRESS_ITEM);
        uriMatcher.addURI(AUTHORITY, getUpdateBasePath("player_progress"), PLAYER_PROGRESS_UPDATE);
        uriMatcher.addURI(AUTHORITY, getBasePath("player"), PLAYER_CACHE);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("player"), PLAYER_CACHE_ITEM);
        uriMatcher.addURI(AUTHORITY, getUpdateBasePath("player"), PLAYER_CACHE_UPDATE);
        // player_actions has no list constant, so its list code is derived as 206 - 100 = 106.
        uriMatcher.addURI(AUTHORITY, getBasePath("player_actions"), PLAYER_ACTIONS_ITEM - BASE);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("player_actions"), PLAYER_ACTIONS_ITEM);

    }

    /**
     * Paths end with a slash, and getUri appends this to the scheme and authority, giving a list
     * URI ending in game/achievements/ for example.
     */
    private static String getBasePath(String tableName) {
        return "game/" + tableName + "/";
    }

    /**
     * Yields for example game/categories/#, the pattern for one row addressed by numeric id.
     */
    private static String getItemBasePath(String tableName) {
        StringBuilder buffer = new StringBuilder(getBasePath(tableName));
        buffer.append(IDENTIFIER);
        return buffer.toString();
    }

    /**
     * Update paths put "update" before the table name, so they never collide with the list and
     * item paths of the same table.
     */
    private static String getUpdateBasePath(String tableName) {
        return "game/update/" + tableName + "/";
    }

    /**
     * Builds the list URI for a table, and insert also uses it as the base for the URI it returns.
     */
    public static Uri getUri(String tableName) {
        StringBuilder buffer = new StringBuilder(ContentResolver.SCHEME_CONTENT);
        buffer.append("://");
        buffer.append(AUTHORITY);
        buffer.append("/");
        buffer.append(getBasePath(tableName));
        return Uri.parse(buffer.toString());
    }

    /**
     * Passing this to update selects the increment behaviour. Only player_progress and player are
     * registered, so other table names fail in getTableName.
     */
    public static Uri getUpdateUri(String tableName) {
        StringBuilder buffer = new StringBuilder(ContentResolver.SCHEME_CONTENT);
        buffer.append("://");
        buffer.append(AUTHORITY);
        buffer.append("/");
        buffer.append(getUpdateBasePath(tableName));
        return Uri.parse(buffer.toString());
    }

    @Override
    public boolean onCreate() {
        database = new GameDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Resolved first so that an unknown URI throws before the database is opened.
        String tableName = getTableName(uri);

        SQLiteDatabase db = database.getWritableDatabase();
        // On an item URI only the row with that id can come back.
        Cursor cursor = SQLiteInstrumentation.query(db, tableName, projection, getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs), null, null, sortOrder);
        if (cursor != null) {
            final ContentResolver resolver = this.getContentResolver();
            if (resolver != null) {
                // Registering the request URI lets observers of the cursor hear the notifyChange
                // calls that writes make on the same URI.
                cursor.setNotificationUri(resolver, uri);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        // Only the two update paths get a type. Every other URI, known or not, returns null, which
        // update treats as a plain update.
        switch (uriMatcher.match(uri)) {
            case PLAYER_PROGRESS_UPDATE:
                type = "playerProgressUpdateType";
                break;
            case PLAYER_CACHE_UPDATE:
                type = "playerUpdateType";
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        String tableName = getTableName(uri);

        SQLiteDatabase db = database.getWritableDatabase();
        long id = SQLiteInstrumentation.insert(db, tableName, null, values);

        // Stays Uri.EMPTY when insert returns -1 for a failed row, and observers are then not
        // notified.
        Uri inserted = Uri.EMPTY;
        if (id >= 0) {
            // The returned URI is the table's list URI plus the new row id, while the notification
            // goes to the URI the caller passed.
            inserted = ContentUris.withAppendedId(getUri(tableName), id);
            notifyChange(uri);
        }
        return inserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        String tableName = getTableName(uri);

        SQLiteDatabase db = database.getWritableDatabase();
        int rowsDeleted = 0;
        try {
            // A SQLiteException is logged and leaves rowsDeleted at 0, so the caller sees zero
            // deletions and no change is announced.
            rowsDeleted = SQLiteInstrumentation.delete(db, tableName, getSelection(uri, selection),
                    getSelectionArgs(uri, selectionArgs));
        } catch (SQLiteException e) {
            CCLogger.error(TAG, e.getMessage());
        }

        // if rows were deleted, notify observers
        if (rowsDeleted > 0) {
            notifyChange(uri);
        }
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        String tableName = getTableName(uri);

        SQLiteDatabase db = database.getWritableDatabase();
        int rowsUpdated = 0;
        // getType doubles as the switch for which update form runs.
        String updateType = getType(uri);

        // We use custom types if we need a specific command.
        if ("playerProgressUpdateType".equals(updateType)) {
            // Increments completed by one for matching rows still below total, so a finished row
            // stops counting. For example, completed 4 of total 5 becomes 5, and further calls
            // leave it there. The caller's selection goes into the SQL as given, and its args are
            // bound in order.
            StringBuilder sql = new StringBuilder("UPDATE ");
            sql.append(tableName);
            sql.append(" SET completed = completed + 1 WHERE (");
            sql.append(selection);
            sql.append(") AND completed < total");

            SQLiteInstrumentation.execSQL(db, sql.toString(), getBindArgs(null, false, selectionArgs));
            // execSQL returns nothing, so the affected row count is read back with changes().
            rowsUpdated = getUpdated(db);
        } else if ("playerUpdateType".equals(updateType)) {
            // Without values there is no amount to add, so nothing runs and 0 is returned.
            if (values != null) {
                StringBuilder sql = new StringBuilder("UPDATE ");
                sql.append(tableName);
                sql.append(" SET score = score + ? WHERE (");
                sql.append(selection);
                sql.append(")");

                // pointsToAdd binds to the placeholder in SET, ahead of the selection args. For
                // example, 5 and ["42"] give bind args [5, "42"].
                SQLiteInstrumentation.execSQL(db, sql.toString(),
                        getBindArgs(values.getAsInteger("pointsToAdd"), true, selectionArgs));
                rowsUpdated = getUpdated(db);
            }
        } else {
            // Plain path: on an item URI, the row id from the path is added to the selection.
            rowsUpdated = SQLiteInstrumentation.update(db, tableName, values, getSelection(uri, selection),
                    getSelectionArgs(uri, selectionArgs));
        }

        if (rowsUpdated > 0) {
            notifyChange(uri);
        }
        return rowsUpdated;
    }

    /**
     * Item URIs match the codes from CACHE_ITEM_BASE up to UPDATE_ITEM_BASE.
     */
    private static boolean isItem(Uri uri) {
        int match = uriMatcher.match(uri);
        // Update codes (304, 305) fall outside this range, so the update paths never get the _id
        // condition.
        return match >= CACHE_ITEM_BASE && match < UPDATE_ITEM_BASE;
    }

    /**
     * On an item URI the selection is narrowed to the row whose _id is the last segment.
     */
    private static String getSelection(Uri uri, String selection) {
        // concatenateWhere wraps both parts, so "name = ?" becomes "(name = ?) AND (_id = ?)". It
        // yields just "_id = ?" when the selection is empty.
        return isItem(uri) ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] getSelectionArgs(Uri uri, String[] selectionArgs) {
        // The id is appended last so it lines up with the trailing _id placeholder. For example,
        // .../game/achievements/7 with args ["x"] gives ["x", "7"].
        return isItem(uri)
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }

    /**
     * Builds execSQL bind args: when includeFirst is set, first takes slot 0 and selectionArgs
     * follow. Null selectionArgs count as empty, so first alone gives a one-element array.
     */
    private static Object[] getBindArgs(Object first, boolean includeFirst, String[] selectionArgs) {
        int offset = includeFirst ? 1 : 0;
        int count = selectionArgs != null ? selectionArgs.length : 0;
        Object[] args = new Object[offset + count];
        if (includeFirst) {
            args[0] = first;
        }
        for (int i = 0; i < count; i++) {
            args[offset + i] = selectionArgs[i];
        }
        return args;
    }

    /**
     * SQLite's changes() reports the rows changed by the most recent statement on the connection,
     * so this must run directly after the execSQL it measures.
     */
    private int getUpdated(SQLiteDatabase db) {
        Cursor cursor = null;
        int toReturn = 0;
        try {
            cursor = SQLiteInstrumentation.rawQuery(db, "select changes()", null);
            if (cursor != null && cursor.moveToFirst()) {
                // 0 is kept if the cursor is null or empty, and the cursor is closed in finally
                // either way.
                toReturn = (int) cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return toReturn;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        String tableName = getTableName(uri);

        SQLiteDatabase db = database.getWritableDatabase();
        // One transaction holds all rows, so they are committed together. An exception from
        // insertOrThrow skips setTransactionSuccessful, and endTransaction then rolls the batch
        // back.
        db.beginTransaction();
        int rowsCreated = 0;
        try {
            for (ContentValues val : values) {
                long rowId = SQLiteInstrumentation.insertOrThrow(db, tableName, null, val);
                if (rowId < 0) {
                    break;
                }
                rowsCreated++;
            }
            if (rowsCreated >= 0) {
                db.setTransactionSuccessful();
                // Observers are notified once for the whole batch rather than once per row.
                notifyChange(uri);
            }
        } finally {
            db.endTransaction();
        }
        return rowsCreated;
    }

    /**
     * The list, item and update codes of a table all map to the same name. Any other code,
     * including NO_MATCH, throws IllegalArgumentException.
     */
    private String getTableName(Uri uri) {
        String tableName;
        switch (uriMatcher.match(uri)) {
            case ACHIEVEMENTS_LIST:
            case ACHIEVEMENTS_ITEM:
                tableName = "achievements";
                break;
            case CATEGORIES_LIST:
            case CATEGORIES_ITEM:
                tableName = "categories";
                break;
            case GAME_INFO:
            case GAME_INFO + BASE:
                tableName = "game_info";
                break;
            case RULE_ACTIONS_LIST:
            case RULE_ACTIONS_LIST + BASE:
                tableName = "rule_actions";
                break;
            case PLAYER_PROGRESS_LIST:
            case PLAYER_PROGRESS_ITEM:
            case PLAYER_PROGRESS_UPDATE:
                tableName = "player_progress";
                break;
            case PLAYER_CACHE:
            case PLAYER_CACHE_ITEM:
            case PLAYER_CACHE_UPDATE:
                tableName = "player";
                break;
            case PLAYER_ACTIONS_ITEM - BASE:
            case PLAYER_ACTIONS_ITEM:
                tableName = "player_actions";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return tableName;
    }

    private ContentResolver getContentResolver() {
        // getContext() is null before the provider is attached, so callers must handle a null
        // resolver.
        if (getContext() == null) {
            return null;
        } else {
            return getContext().getContentResolver();
        }
    }

    private void notifyChange(Uri uri) {
        final ContentResolver resolver = getContentResolver();
        if (resolver != null) {
            try {
                // A ConcurrentModificationException from notifying is swallowed, so the write
                // still returns its count.
                resolver.notifyChange(uri, null);
            } catch (ConcurrentModificationException ignore) {
            }
        }
    }
}
