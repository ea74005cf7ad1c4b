/*
 * Keeps visited pages and bookmarks as rows of one SQLite table. The home page writes them, and
 * the history and bookmarks screens read them back as URLItem lists. add writes a row with the
 * flag set, getItems filters on the flag and orders by the autoincrement id, and delete removes by
 * id, so an item must come from a query to be deletable. Callers reach it only through
 * getInstance.
 */
package com.welmetro.clipindia.controller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmetro.clipindia.model.URLItem;

import java.util.ArrayList;

/**
 * History and bookmarks in one SQLite table; is_bookmark tells them apart. Lists come oldest
 * first.
 */
public class HisBookHelper extends SQLiteOpenHelper {
    private static final String TABLE = "his_book";
    /**
     * Shared helper, read and replaced only inside the synchronized getInstance.
     */
    private static HisBookHelper instance;
    private final Context appContext;

    private HisBookHelper(Context appContext) {
        super(appContext, "his_book.db", null, 1);
        this.appContext = appContext;
    }

    /**
     * One instance for the application that asks.
     */
    public static synchronized HisBookHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // An activity can be passed because its application context is what gets compared, so
        // every screen gets the same helper; a different application context replaces it.
        if (instance == null || instance.appContext != appContext) {
            instance = new HisBookHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reused, so ordering by id gives insertion order
        // and a deleted row's id can never name a newer row.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, is_bookmark INTEGER NOT NULL)");
    }

    /**
     * Does nothing, so raising the version passed to the constructor would leave the existing
     * table exactly as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addHistory(String title, String url) {
        add(title, url, false);
    }

    public void addBookmark(String title, String url) {
        add(title, url, true);
    }

    private void add(String title, String url, boolean bookmark) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        // Stored as 1 or 0, matching the strings that getItems and deleteAllHistory compare
        // against.
        values.put("is_bookmark", bookmark ? 1 : 0);
        // No duplicate check: visiting the same page twice adds two history rows.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public ArrayList<URLItem> getHistory() {
        return getItems(false);
    }

    public ArrayList<URLItem> getBookmarks() {
        return getItems(true);
    }

    private ArrayList<URLItem> getItems(boolean bookmark) {
        ArrayList<URLItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "title", "url"},
                "is_bookmark = ?", new String[]{bookmark ? "1" : "0"}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order id, title, url; the bookmark flag
                // comes from the filter, not from a column.
                items.add(new URLItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), bookmark));
            }
        } finally {
            // Closing in finally frees the cursor even when reading a row throws.
            cursor.close();
        }
        return items;
    }

    /**
     * True when the item's row was deleted.
     */
    public boolean delete(URLItem urlItem) {
        // Returns false for an item whose row is already gone, for example after deleteAllHistory.
        return getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(urlItem.getId())}) > 0;
    }

    public void deleteAllHistory() {
        // Rows with is_bookmark = 1 stay.
        getWritableDatabase().delete(TABLE, "is_bookmark = ?", new String[]{"0"});
    }
}
