/*
 * Reads and writes the link table directly, with no join, through the helper from
 * FeedDatabaseHelper.getInstance, the same call FeedProvider uses.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.helper.FeedDatabaseHelper;

/**
 * Authority feedStudentProvider: the feedStudent links of the feed database.
 */
public class FeedStudentProvider extends TableProvider {

    public FeedStudentProvider() {
        super("feedStudent", "feedStudent");
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context context) {
        return FeedDatabaseHelper.getInstance(context);
    }
}
