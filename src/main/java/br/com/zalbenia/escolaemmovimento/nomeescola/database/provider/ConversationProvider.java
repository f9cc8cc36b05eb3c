/*
 * Reads and writes one table with no join, using the helper returned by
 * ChatDatabaseHelper.getInstance, the same call TalkProvider makes for the messages table.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.helper.ChatDatabaseHelper;

/**
 * Authority conversationprovider: the conversas table of the chat database.
 */
public class ConversationProvider extends TableProvider {

    public ConversationProvider() {
        super("conversas", "conversas");
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context context) {
        return ChatDatabaseHelper.getInstance(context);
    }
}
