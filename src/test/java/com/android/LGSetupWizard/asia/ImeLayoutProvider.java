package com.android.LGSetupWizard.asia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The keyboard app's layout provider, as its callers use it: .../{language} gives that row
 * (language, layout, inputmode); .../update, selection "Language" with the language as argument,
 * writes "keyboard-layout" and "input-mode" to it.
 */
public class ImeLayoutProvider extends ContentProvider {
    static final String AUTHORITY = "com.lge.ime.option.layout";

    /** language → {layout, inputmode} */
    private final Map<String, String[]> mRows = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] columns = {"language", "layout", "inputmode"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map.Entry<String, String[]> row : mRows.entrySet()) {
            if (row.getKey().equalsIgnoreCase(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {row.getKey(), row.getValue()[0], row.getValue()[1]});
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!"update".equals(uri.getLastPathSegment()) || !"Language".equals(selection)) {
            return 0;
        }
        String[] row = mRows.computeIfAbsent(selectionArgs[0], k -> new String[] {"", ""});
        if (values.containsKey("keyboard-layout")) {
            row[0] = values.getAsString("keyboard-layout");
        }
        if (values.containsKey("input-mode")) {
            row[1] = values.getAsString("input-mode");
        }
        return 1;
    }

    /** The Korean row as "layout/inputmode", or null when there is none. */
    String korean() {
        String[] row = mRows.get("Korean");
        return row == null ? null : row[0] + "/" + row[1];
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
    public String getType(Uri uri) {
        return null;
    }
}
