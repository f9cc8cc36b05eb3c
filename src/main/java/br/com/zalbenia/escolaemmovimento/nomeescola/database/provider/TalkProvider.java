/*
 * Reads and writes one table with no join; its helper comes from ChatDatabaseHelper.getInstance,
 * the same call ConversationProvider uses.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.helper.ChatDatabaseHelper;

/**
 * Authority talkprovider: the mensagens table of the chat database.
 */
public class TalkProvider extends TableProvider {

    public TalkProvider() {
        super("mensagens", "mensagens");
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context context) {
        return ChatDatabaseHelper.getInstance(context);
    }
}
