/*
 * Creates game.db at version 1 with seven tables. Every table has an autoincrement _id and a name
 * column, plus any extra columns listed in TABLES.
 */
package com.pelnenix.bearing.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the game tables that GameContentProvider serves.
 */
public class GameDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Each table's name and the columns that it adds to _id and name.
     */
    private static final String[][] TABLES = {
            {"achievements", ""}, {"categories", ""}, {"game_info", ""}, {"player_actions", ""},
            {"rule_actions", ", points INTEGER"},
            {"player_progress", ", completed INTEGER NOT NULL DEFAULT 0, total INTEGER NOT NULL DEFAULT 0"},
            {"player", ", score INTEGER NOT NULL DEFAULT 0"}};

    public GameDatabaseHelper(Context context) {
        super(context, "game.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            // Each suffix starts with a comma so it can follow name TEXT directly. The player
            // entry gives "CREATE TABLE player (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,
            // score INTEGER NOT NULL DEFAULT 0)", while an empty suffix leaves only _id and name.
            db.execSQL("CREATE TABLE " + table[0] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT"
                    + table[1] + ")");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
