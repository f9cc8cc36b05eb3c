/*
 * Hands TableProvider the same name for reads and writes, so queries see only this table, and
 * builds a new EemDatabaseHelper on the provider's context when onCreate runs.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.helper.EemDatabaseHelper;

/**
 * Authority attendantprovider: the atendente table of eem.db.
 */
public class AttendantProvider extends TableProvider {

    public AttendantProvider() {
        super("atendente", "atendente");
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context context) {
        return new EemDatabaseHelper(context);
    }
}
