/*
 * AsyncQueryHandler that forwards completed content-provider operations to a listener held only by
 * weak reference, so a pending operation does not keep the listener alive. Each constructor stores
 * one listener, for insert, query or update, and each completion callback hands its result to the
 * matching listener if that listener still exists.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

public class WeakQueryHandler extends AsyncQueryHandler {
    private WeakReference<DeleteListener> deleteListener;
    private WeakReference<InsertListener> insertListener;
    private WeakReference<QueryListener> queryListener;
    private WeakReference<UpdateListener> updateListener;

    public WeakQueryHandler(ContentResolver cr, InsertListener insertcallback) {
        super(cr);
        this.insertListener = new WeakReference(insertcallback);
    }

    public WeakQueryHandler(ContentResolver contentResolver, QueryListener querycallback) {
        super(contentResolver);
        this.queryListener = new WeakReference(querycallback);
    }

    public WeakQueryHandler(ContentResolver contentResolver, UpdateListener updatecallback) {
        super(contentResolver);
        this.updateListener = new WeakReference(updatecallback);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        // Only this callback checks for a missing reference, because no constructor sets the
        // delete listener.
        DeleteListener listener = this.deleteListener != null ? this.deleteListener.get() : null;
        if (listener != null) {
            listener.onDeleted(token, cookie, result);
        }
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        // The insert, query and update callbacks expect the handler to have been built with the
        // matching listener.
        InsertListener listener = this.insertListener.get();
        if (listener != null) {
            listener.onInserted(token, cookie, uri);
        }
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        QueryListener listener = this.queryListener.get();
        if (listener != null) {
            listener.onQueried(token, cookie, cursor);
        }
        else if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        UpdateListener listener = this.updateListener.get();
        if (listener != null) {
            listener.onUpdated(token, cookie, result);
        }
    }

    public interface InsertListener {

        void onInserted(int token, Object cookie, Uri uri);
    }

    public interface DeleteListener {

        void onDeleted(int token, Object cookie, int result);
    }

    public interface UpdateListener {

        void onUpdated(int token, Object cookie, int result);
    }

    public interface QueryListener {

        void onQueried(int token, Object cookie, Cursor cursor);
    }
}
