/*
 * Uses one name for both reads and writes, so queries see only this table, and opens it with a new
 * EemDatabaseHelper built in onCreate.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.helper.EemDatabaseHelper;

/**
 * Authority reqclientprovider: the clientes table of eem.db.
 */
public class ReqClientProvider extends TableProvider {

    public ReqClientProvider() {
        super("clientes", "clientes");
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context context) {
        return new EemDatabaseHelper(context);
    }
}
