/*
 * Writes go to the plain table while queries read RequisitionTable.joinTables. Query selections
 * and projections may therefore name joined columns, but update and delete selections may not. The
 * helper is a new EemDatabaseHelper.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.helper.EemDatabaseHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.RequisitionTable;

/**
 * Authority requisitionprovider: the solicitacoes table of eem.db, read joined with its channel, requester, attendant and client.
 */
public class RequisitionProvider extends TableProvider {

    public RequisitionProvider() {
        super("solicitacoes", RequisitionTable.joinTables);
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context context) {
        return new EemDatabaseHelper(context);
    }
}
