/*
 * Resolves each content URI to a SQLite table through a UriMatcher, then runs the query, insert,
 * delete or update against SoundNotificationDatabase. The match code is an index that URIS and
 * TABLES share. Reads register their cursor for change notification on the URI they were asked
 * for, and writes afterwards call notifyChange on that same URI. A loader only hears of a write
 * when both name the same URI. Every operation throws IllegalArgumentException for a URI outside
 * the list.
 */
package com.solrelix.soundnotifications.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.solrelix.soundnotifications.provider.SoundNotificationDatabase.Tables;

/**
 * Serves SoundNotificationContract's URIs from SoundNotificationDatabase, one URI per table, plus
 * the supported apps that are installed. Every change notifies its URI, so loaders reload.
 */
public class SoundNotificationProvider extends ContentProvider {

    /**
     * Each URI is served by the table at the same index.
     */
    private static final Uri[] URIS = {
            SoundNotificationContract.Triggers.CONTENT_URI,
            SoundNotificationContract.AppsCategories.CONTENT_URI,
            SoundNotificationContract.SupportedApps.CONTENT_URI,
            SoundNotificationContract.InstalledApps.CONTENT_URI,
            SoundNotificationContract.TriggersKeys.CONTENT_URI,
            SoundNotificationContract.TriggerEdit.CONTENT_URI,
            SoundNotificationContract.TriggerKeysEdit.CONTENT_URI,
            SoundNotificationContract.Melodies.CONTENT_URI,
            SoundNotificationContract.SupportedApps.buildSupportedToInstalledUri()
    };

    /**
     * Must stay in step with URIS, entry for entry. The match code indexes both arrays, so
     * reordering or adding an entry in only one sends operations to the wrong table.
     */
    private static final String[] TABLES = {
            Tables.TRIGGERS,
            Tables.APPS_CATEGORIES,
            Tables.SUPPORTED_APPS,
            Tables.INSTALLED_APPS,
            Tables.TRIGGERS_KEYS,
            Tables.TRIGGER_EDIT,
            Tables.TRIGGER_KEYS_EDIT,
            Tables.MELODIES,
            Tables.INSTALLED_JOIN_SUPPORTED
    };

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < URIS.length; i++) {
            // The leading slash is cut from the path so that it is given relative to the
            // authority. Patterns have no wildcard, so a URI with an id appended, such as the one
            // insert returns, does not match and getTable rejects it.
            uriMatcher.addURI(SoundNotificationContract.CONTENT_AUTHORITY, URIS[i].getPath().substring(1), i);
        }
    }

    private SoundNotificationDatabase database;

    @Override
    public boolean onCreate() {
        database = new SoundNotificationDatabase(getContext());
        return true;
    }

    private String getTable(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no grouping or having clause, one cursor row comes back per matching table row.
        Cursor cursor = database.getReadableDatabase()
                .query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Binds the cursor to the requested URI, so a later write that notifies this URI tells the
        // loader holding the cursor to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted. The URI returned here
        // then ends in -1, and observers are still notified.
        long id = database.getWritableDatabase().insert(getTable(uri), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        // Observers are notified even when no row matched.
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }
}
