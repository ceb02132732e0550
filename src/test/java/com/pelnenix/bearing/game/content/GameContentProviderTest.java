/*
 * Robolectric tests of GameContentProvider, driven through the application's ContentResolver. They
 * cover insert, query, update, delete and bulk insert on the game tables, the URI that insert
 * returns, and rejection of unknown tables. They also cover the two special updates reached
 * through getUpdateUri: counting progress up to its total, and adding points to a player's score.
 * Rows are read back with column, in _id order.
 */
package com.pelnenix.bearing.game.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Takes column names and values in alternating order and stores every value as a string, so
     * values("completed", 0, "total", 2) puts "0" and "2". An odd number of arguments throws on
     * the missing last value.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /** One column of the table's rows in _id order. */
    private List<String> column(String table, String column) {
        List<String> found = new ArrayList<>();
        // try-with-resources closes the cursor even when an assertion fails inside the loop.
        try (Cursor cursor = resolver.query(GameContentProvider.getUri(table), null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                found.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return found;
    }

    @Test
    public void storesAndReadsGameData() {
        Uri player = GameContentProvider.getUri("player");
        Uri first = resolver.insert(player, values("name", "Ann"));
        resolver.insert(player, values("name", "Bob"));
        // The returned item URI is game/player/<id>, and Ann, the first row, gets id 1.
        assertEquals(Arrays.asList("game", "player", "1"), first.getPathSegments());
        assertEquals(Arrays.asList("Ann", "Bob"), column("player", "name"));

        // Exactly one row, Bob's, is renamed to Cat through a plain selection.
        assertEquals(1, resolver.update(player, values("name", "Cat"), "name = ?", new String[]{"Bob"}));
        assertEquals(1, resolver.delete(player, "name = ?", new String[]{"Ann"}));
        assertEquals(Arrays.asList("Cat"), column("player", "name"));

        Uri rules = GameContentProvider.getUri("rule_actions");
        // bulkInsert returns the number of rows it stored.
        assertEquals(2, resolver.bulkInsert(rules, new ContentValues[]{values("name", "a"), values("name", "b")}));
        assertThrows(SQLiteException.class, () -> resolver.bulkInsert(rules,
                new ContentValues[]{values("name", "c"), values("colour", "red")}));
        // Deleting through the item URI returned for d removes exactly that row, with no selection
        // needed.
        assertEquals(1, resolver.delete(resolver.insert(rules, values("name", "d")), null, null));
        assertEquals(Arrays.asList("a", "b"), column("rule_actions", "name"));

        // A table name outside the provider's tables is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(
                GameContentProvider.getUri("unknown"), null, null, null, null));
    }

    @Test
    public void progressCountsUpToTotal() {
        Uri progress = GameContentProvider.getUri("player_progress");
        resolver.insert(progress, values("completed", 0, "total", 2));
        resolver.insert(progress, values("completed", 2, "total", 2));
        resolver.insert(progress, values("completed", 0, "total", 2));

        // On the update URI, empty values with selection _id <= 2 change one row. Row 1 goes from
        // 0 to 1, row 2 is already at its total of 2 and stays there, and row 3 lies outside the
        // selection and stays 0.
        assertEquals(1, resolver.update(GameContentProvider.getUpdateUri("player_progress"), new ContentValues(),
                "_id <= ?", new String[]{"2"}));
        assertEquals(Arrays.asList("1", "2", "0"), column("player_progress", "completed"));
    }

    @Test
    public void addsPointsToSelectedPlayers() {
        Uri player = GameContentProvider.getUri("player");
        resolver.insert(player, values("name", "Ann", "score", 5));
        resolver.insert(player, values("name", "Bob"));

        ContentValues points = new ContentValues();
        points.put("pointsToAdd", 10);
        // pointsToAdd is added to the selected player's score, so Ann gets 5 + 10 = 15. Bob is not
        // selected and keeps the column default of 0.
        assertEquals(1, resolver.update(GameContentProvider.getUpdateUri("player"), points,
                "name = ?", new String[]{"Ann"}));
        assertEquals(Arrays.asList("15", "0"), column("player", "score"));
    }
}
