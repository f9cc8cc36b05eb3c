/*
 * Reads and writes one table with no join; onCreate gives it a new EemDatabaseHelper, and the
 * comment loaders query it filtered by idRequisition.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.helper.EemDatabaseHelper;

/**
 * Authority requisitioncommentsprovider: the comentarios table of eem.db.
 */
public class RequisitionCommentsProvider extends TableProvider {

    public RequisitionCommentsProvider() {
        super("comentarios", "comentarios");
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context context) {
        return new EemDatabaseHelper(context);
    }
}
