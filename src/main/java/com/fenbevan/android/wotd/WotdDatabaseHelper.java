/*
 * Opens or creates the local wotd SQLite database at version 2 and creates its single wotds table
 * on first use. DbHelper reads and writes that table through it.
 */
package com.fenbevan.android.wotd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class WotdDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "wotd";

    private static final int DATABASE_VERSION = 2;

    /**
     * DbHelper's positional INSERT and its read indices both rely on this column order.
     */
    private static final String WOTD_TABLE_CREATE = "CREATE TABLE wotds (wotd_date date, word_type text, word text, translation text, lang text, fn_phrase text, en_phrase text );";
    
    WotdDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(WOTD_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
