/*
 * Stand-in for the SMMI app's test-item provider (content://com.teltario.atd.smmitest.provider.TestItemProvider/TestItem):
 * the app is not here. Rows are (_id, name); the SMMI app writes them when asked to initialise, so runs and tests
 * insert them. Registered through Robolectric, never in the manifest.
 */
package com.teltario.atd.smmitest.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class TestItemProvider extends ContentProvider {

    public static final String AUTHORITY = "com.teltario.atd.smmitest.provider.TestItemProvider";
    public static final Uri TEST_ITEMS = Uri.parse("content://" + AUTHORITY + "/TestItem");

    private final List<String> names = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name"});
        for (int i = 0; i < names.size(); i++) {
            cursor.addRow(new Object[] {i + 1, names.get(i)});
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        names.add(values.getAsString("name"));
        return Uri.withAppendedPath(uri, String.valueOf(names.size()));
    }

    @Override
    public String getType(Uri uri) {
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
