package com.ralvolin.printer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The phone's media store, played by the tests (Robolectric has no MediaStore provider): one table of
 * files that both the files and the images addresses of authority "media" query.
 */
public class FakeMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers a new, empty media store and returns it. */
    public static FakeMediaStore register() {
        return Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY).get();
    }

    /** Adds a file on disk to the store, as the phone's media scanner would. */
    public void add(File file, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Files.FileColumns.SIZE, file.length());
        values.put(MediaStore.Files.FileColumns.TITLE, file.getName());
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mimeType.startsWith("image/")
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        values.put(MediaStore.Files.FileColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
        db.insert("files", null, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT,"
                + " _size INTEGER, title TEXT, media_type INTEGER, date_added INTEGER, date_modified INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
