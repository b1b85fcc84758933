// Stand-in for the system's media store (authority "media"), which Robolectric does not register;
// its own FakeMediaProvider stores each file under a random name (laps-<random>.txt) where a device
// keeps the display name. Rows of MediaStore.Files live in an in-memory SQLite table and each one is
// a real file at <external storage>/<relative_path>/<_display_name>; a row whose file is gone is
// dropped, as the device's index follows the file system. relative_path is kept ending in "/", as on
// a device.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create(null) gives an in-memory database, so rows last only as long as
        // this provider instance, unlike the device's media store, which persists its index.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, relative_path TEXT,"
                + " mime_type TEXT, owner_package_name TEXT, _data TEXT)");
        return true;
    }

    private void dropMissingFiles() {
        try (Cursor c = db.query("files", new String[]{"_id", MediaStore.MediaColumns.DATA}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                if (!new File(c.getString(1)).exists()) {
                    db.delete("files", "_id=?", new String[]{c.getString(0)});
                }
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        dropMissingFiles();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        if (uri.getPathSegments().size() >= 3) {
            builder.appendWhere("_id=?");
            String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            args[0] = String.valueOf(ContentUris.parseId(uri));
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selectionArgs = args;
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File folder = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        File file = new File(folder, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        try {
            folder.mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Failed to create " + file, e);
        }
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        String relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath.endsWith("/") ? relativePath : relativePath + "/");
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException("No item at " + uri);
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update is refused here, whereas the platform's media provider applies updates to its
        // rows.
        throw new UnsupportedOperationException("Update not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete is refused here, whereas the platform's media provider removes the matching rows.
        throw new UnsupportedOperationException("Delete not supported");
    }
}
