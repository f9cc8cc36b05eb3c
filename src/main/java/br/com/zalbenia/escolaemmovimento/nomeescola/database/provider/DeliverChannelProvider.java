/*
 * Gives TableProvider the same name for reads and writes, so no join is involved, and opens the
 * table through a new EemDatabaseHelper created in onCreate.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.helper.EemDatabaseHelper;

/**
 * Authority deliverchannelprovider: the canais table of eem.db.
 */
public class DeliverChannelProvider extends TableProvider {

    public DeliverChannelProvider() {
        super("canais", "canais");
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context context) {
        return new EemDatabaseHelper(context);
    }
}
