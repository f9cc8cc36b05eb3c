/*
 * Writes go to the feed table while queries run against FeedContract.STUDENT_JOIN. Every insert,
 * single or bulk, passes through the overridden insert, so a message carrying idAluno also gets a
 * feedStudent row in the same database.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.feed.FeedContract;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.helper.FeedDatabaseHelper;

/**
 * Authority feedprovider: the feed table, read joined with feedStudent. Each stored message is
 * linked there to the student it came for.
 */
public class FeedProvider extends TableProvider {

    public FeedProvider() {
        super("feed", FeedContract.STUDENT_JOIN);
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context context) {
        return FeedDatabaseHelper.getInstance(context);
    }

    @Override
    protected long insert(SQLiteDatabase db, ContentValues values) {
        // Within bulkInsert this runs inside its transaction, so a message and its link commit or
        // roll back together.
        long id = super.insert(db, values);
        if (values.getAsString("idAluno") == null) return id;
        ContentValues link = new ContentValues();
        link.put("FEED_ID", id);
        link.put("FEED_ID_STUDENT", values.getAsString("idAluno"));
        // CONFLICT_IGNORE means a link the table rejects, such as a repeated one, is skipped
        // instead of failing the insert.
        db.insertWithOnConflict("feedStudent", null, link, SQLiteDatabase.CONFLICT_IGNORE);
        return id;
    }
}
