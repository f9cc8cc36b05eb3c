/*
 * Passes the same table name for queries and writes, so nothing is joined, and builds a fresh
 * EemDatabaseHelper on the provider's context in onCreate.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.helper.EemDatabaseHelper;

/**
 * Authority requesterprovider: the solicitante table of eem.db.
 */
public class RequesterProvider extends TableProvider {

    public RequesterProvider() {
        super("solicitante", "solicitante");
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context context) {
        return new EemDatabaseHelper(context);
    }
}
