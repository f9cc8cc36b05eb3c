/*
 * Holds a context and turns a requisition id into a CursorLoader over the comments uri; the loader
 * re-queries whenever that uri is notified of a change.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.RequisitionCommentTable;

/**
 * Builds the loader of the comments of one requisition, oldest first.
 */
public class RequisitionLoaderFactory {

    private final Context context;

    public RequisitionLoaderFactory(Context context) {
        this.context = context;
    }

    public Loader<Cursor> createLoader(int loaderId, int requisitionId) {
        // The id becomes the single ? argument as text, so 15 gives idRequisition = '15'.
        return new CursorLoader(context, RequisitionCommentTable.commentsUri,
                RequisitionCommentTable.projection, "idRequisition = ?",
                new String[]{Integer.toString(requisitionId)}, RequisitionCommentTable.sortOrder);
    }
}
