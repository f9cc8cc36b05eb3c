/*
 * Opens the chatEEM.db SQLite database through one lazily created, process-wide helper and defines
 * its conversas table plus the table from MessageTable. Any version change, upward or downward,
 * drops both tables, recreates them empty and then asks AppDataManager to clear its chat data
 * whenever the stored context is still reachable. Because of that, raising VERSION throws away
 * every stored conversation and message.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.MessageTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;

import java.lang.ref.WeakReference;

public class ChatDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call; the synchronized method keeps two threads from
     * building two helpers.
     */
    private static ChatDatabaseHelper instance;
    private static final String DATABASE_NAME = "chatEEM.db";
    private static final int VERSION = 6;
    /**
     * Held weakly; both version callbacks check for a cleared reference before using it.
     */
    private WeakReference<Context> appContext;

    private ChatDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        appContext = new WeakReference<Context>(context);
    }

    public static synchronized ChatDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the helper never holds on to the context of
            // the caller.
            instance = new ChatDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createConversasTableStatement = "create table conversas("
                + "_id integer primary key, "
                + "email_user text, "
                + "nome text, "
                + "nome_complementar text, "
                + "criador text, "
                + "idCriador integer, "
                + "ativo text, "
                + "usuarioPodeInativar text, "
                + "usuarioPodeAprovarMensagens text, "
                + "openFotoRepresentativa text, "
                + "identificador integer, "
                + "tipoConversa integer, "
                + "totalMensagensNaoLidas integer, "
                + "totalMensagensAguardandoAprovacao integer, "
                + "dataUltimaAtividade text, "
                + "lastMessage text, "
                + "isSelected integer, "
                + "dadosComplementares text, "
                + "nameMembers text "
                + ");";
        db.execSQL(createConversasTableStatement);

        db.execSQL(MessageTable.createTableSql);
    }

    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS conversas");
        db.execSQL(MessageTable.dropTableSql);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(ChatDatabaseHelper.class.getName(), "Downgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all data");
        // Tables are dropped first because onCreate uses plain "create table", which fails when
        // conversas already exists.
        dropTables(db);
        onCreate(db);

        if(appContext != null && appContext.get() != null) {
            AppDataManager.getInstance(appContext.get()).clearChatData();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(ChatDatabaseHelper.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all data");
        dropTables(db);
        onCreate(db);

        // Runs after the tables are rebuilt, so chat data in AppDataManager is cleared alongside
        // the rows.
        if(appContext != null && appContext.get() != null) {
            AppDataManager.getInstance(appContext.get()).clearChatData();
        }
    }

}
