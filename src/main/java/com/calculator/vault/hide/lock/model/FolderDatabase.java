/*
 * SQLite helper over one table, folders(id, name, password), in folders.db at version 1.
 * getFolders reads the rows ordered by id, addFolder inserts a row, and updateFolder writes back
 * by id. Each call gets its database through the helper.
 */
package com.calculator.vault.hide.lock.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the locked folders: their names and passwords.
 */
public class FolderDatabase extends SQLiteOpenHelper {

    public FolderDatabase(Context context) {
        super(context, "folders.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses ids, so a Folder's id keeps pointing at the same row.
        db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Folder> getFolders() {
        List<Folder> folders = new ArrayList<Folder>();
        // Ordering by id gives creation order. The column indexes 0 to 2 used below follow this
        // projection.
        Cursor cursor = getReadableDatabase().query("folders", new String[]{"id", "name", "password"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            // newName starts as the stored name, so a Folder saved without edits keeps its name.
            folders.add(new Folder(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(1)));
        }
        cursor.close();
        return folders;
    }

    public void addFolder(String name, String password) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("password", password);
        getWritableDatabase().insert("folders", null, values);
    }

    /** Saves the folder's new name and its password. */
    public void updateFolder(Folder folder) {
        ContentValues values = new ContentValues();
        values.put("name", folder.newName);
        values.put("password", folder.password);
        // The id is bound to the placeholder as a string. If no row has this id, nothing changes.
        getWritableDatabase().update("folders", values, "id = ?", new String[]{String.valueOf(folder.id)});
    }
}
