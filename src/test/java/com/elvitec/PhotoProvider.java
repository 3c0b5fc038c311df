/*
 * Serves the files in the shared photos list to tests as rows of the device's image store. A query
 * builds a MatrixCursor with exactly the requested columns, one row per photo, and keeps only
 * photos whose folder name equals the first selection argument when arguments are given. Tests
 * fill the list before a screen queries it; writes are accepted and do nothing.
 */
package com.elvitec;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// the device's media store for the tests: the photos are real files, each in the album of its folder
public class PhotoProvider extends ContentProvider {

    /**
     * Shared by every query; a photo's position fixes its row id (index + 1), so the first photo
     * always gets id 1.
     */
    public static final List<File> photos = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < photos.size(); i++) {
            File photo = photos.get(i);
            String album = photo.getParentFile().getName();
            // Only args[0] is compared with the folder name; the selection text itself is not
            // read.
            if (args != null && !args[0].equals(album)) continue;
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case Media._ID: row[c] = i + 1; break;
                    // The bucket id is the folder name's hash, so photos of one folder share one
                    // id.
                    case Media.BUCKET_ID: row[c] = album.hashCode(); break;
                    case Media.BUCKET_DISPLAY_NAME: row[c] = album; break;
                    case Media.DISPLAY_NAME: row[c] = photo.getName(); break;
                    // Any other requested column, such as the file path column, gets the file's
                    // path.
                    default: row[c] = photo.getPath();
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
