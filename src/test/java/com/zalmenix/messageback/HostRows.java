/*
 * Answers every query on its authority with the same fixed rows, ignoring projection, selection
 * and sort order; serve registers one instance with Robolectric's resolver. Inserts, deletes and
 * updates change nothing.
 */
package com.zalmenix.messageback;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

/** The phone's own contacts or call log, as the host would serve them: fixed rows under one authority. */
public class HostRows extends ContentProvider {

    private final String[] columns;
    private final Object[][] rows;

    private HostRows(String[] columns, Object[][] rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public static void serve(String authority, String[] columns, Object[]... rows) {
        // Each serve builds a new provider for the authority, holding the columns and rows it was
        // given.
        ShadowContentResolver.registerProviderInternal(authority, new HostRows(columns, rows));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A new cursor is made per query, so each reader starts before the first row; each row's
        // values must line up with the columns.
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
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
