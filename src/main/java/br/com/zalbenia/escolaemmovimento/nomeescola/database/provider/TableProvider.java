/*
 * Subclasses name the table they write, the table or join they read, and how their
 * SQLiteOpenHelper is obtained. onCreate builds the helper once, and every other call uses it.
 * Every write notifies the caller's uri, and query registers the returned cursor on that same uri,
 * so a CursorLoader built on it reloads after any write. Single and bulk inserts both go through
 * the protected insert, which subclasses can extend.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Content provider over one table of one of the app's databases. Queries read the table or the
 * join given as from; writes go to the table and notify observers of the uri.
 */
public abstract class TableProvider extends ContentProvider {

    private final String table;
    /**
     * Used only by query; it may be a join expression because SQLiteDatabase.query puts it
     * verbatim after FROM, while writes need the plain table.
     */
    private final String from;
    /**
     * Set once in onCreate, which the system calls before any other provider method.
     */
    private SQLiteOpenHelper helper;

    protected TableProvider(String table, String from) {
        this.table = table;
        this.from = from;
    }

    protected abstract SQLiteOpenHelper createHelper(Context context);

    @Override
    public boolean onCreate() {
        helper = createHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(from, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = insert(helper.getWritableDatabase(), values);
        notifyChange(uri);
        // The new row id is appended to the caller's uri, so a uri ending in /feed comes back
        // ending in /feed/12.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction covers the whole batch, so all rows commit together. An exception in any
        // row rolls them all back and skips notifyChange.
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                if (row != null) insert(db, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri);
        return values.length;
    }

    /**
     * A row whose _id is already stored updates that row, keeping the columns it leaves out.
     */
    protected long insert(SQLiteDatabase db, ContentValues values) {
        // CONFLICT_IGNORE returns -1 instead of throwing when a constraint rejects the row. If _id
        // 7 is already stored, the update below rewrites row 7 and 7 is returned.
        long id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1 && values.containsKey("_id")) {
            db.update(table, values, "_id = ?", new String[]{values.getAsString("_id")});
            id = values.getAsLong("_id");
        }
        return id;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The selection applies to the plain table, not the join that queries read.
        int count = helper.getWritableDatabase().update(table, values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
