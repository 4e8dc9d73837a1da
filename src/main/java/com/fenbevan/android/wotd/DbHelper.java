/*
 * Stores and looks up words of the day in a local SQLite table through WotdDatabaseHelper.
 * saveWord inserts one row per call and getWord reads a row back by language and date. Each call
 * opens its own database handle and closes it before returning.
 */
package com.fenbevan.android.wotd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class DbHelper {

    private WotdDatabaseHelper dbHelper = null;
    private SQLiteDatabase database;
    
    /**
     * Argument order must match the table's column order: date, type, word, translation, language,
     * foreign phrase, English phrase.
     */
    private static final String INSERT_WOTD_SQL = "INSERT INTO wotds VALUES (?, ?, ?, ?, ?, ?, ?);";

    private static final String FIND_WOTD_SQL = "SELECT * FROM wotds WHERE lang = ? and wotd_date = ?";

    public DbHelper(Context context) {
        this.dbHelper = new WotdDatabaseHelper(context);
    }

    public void saveWord(Word word) {
        database = dbHelper.getWritableDatabase();
        Object[] args = { word.date, word.wordType, word.word, word.translation, word.lang, word.fnphrase, word.enphrase };
        database.execSQL(INSERT_WOTD_SQL, args);
        database.close();
    }

    public Word getWord(String lang, String date) {
        database = dbHelper.getReadableDatabase();
        // A null date is bound as an empty string, so the query never binds a null selection
        // argument.
        String dateSelection = date == null ? "" : date;
        String[] selectionArgs = new String[] { lang, dateSelection };
        Cursor wotdCursor = database.rawQuery(FIND_WOTD_SQL, selectionArgs);
        Word word = null;
        // Column indices follow the CREATE TABLE order. If several rows match, only the first is
        // read, and lang and date come from the arguments rather than the row.
        if (wotdCursor.moveToFirst()) {
            word = new Word();
            word.word = wotdCursor.getString(2);
            word.date = date;
            word.wordType = wotdCursor.getString(1);
            word.translation = wotdCursor.getString(3);
            word.lang = lang;
            word.fnphrase = wotdCursor.getString(5);
            word.enphrase = wotdCursor.getString(6);
        }
        if (Word.debug) {
            Word.log("#### DbHelper: getWord: word = " + word);
        }
        wotdCursor.close();
        database.close();
        return word;
    }
}
