/*
 * Defines the eem.db SQLite schema for service requests: requesters, attendants, clients,
 * channels, the requests that point at them, and comments that point at requests. Unlike the feed
 * and chat helpers, it has a public constructor instead of a shared instance, so each caller
 * builds its own helper object. onCreate creates the four referenced tables before the two tables
 * that declare foreign keys to them. Every version change, up or down, drops all six tables and
 * runs onCreate again, so nothing survives a VERSION change. SQLite only checks the declared
 * foreign keys when foreign key enforcement is switched on for the connection, and this helper
 * does not switch it on.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class EemDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "eem.db";
    /**
     * Starts at 1; any other value stored in an existing file triggers onUpgrade or onDowngrade
     * and erases all tables.
     */
    private static int VERSION = 1;

    // solicitacao
    private static final String SOLICITACAO_TABLE = "solicitacoes";
    private static final String COMENTARIOS_TABLE = "comentarios";

    /**
     * Each call creates a new helper, so separate instances may open separate connections to the
     * same file.
     */
    public EemDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // solicitante and atendente share one shape: an id, a name and a photo URL.
        String solicitanteTable =
                " create table solicitante("+
                        "_id integer primary key, " +
                        "nome text, " +
                        "openFotoUsuario text " +
                        ");";
        db.execSQL(solicitanteTable);

        String atendenteTable =
                " create table atendente("+
                        "_id integer primary key, " +
                        "nome text, " +
                        "openFotoUsuario text " +
                        ");";

        db.execSQL(atendenteTable);

        // Client rows carry their school class id, name, unit and shift as text.
        String clientesTable =
                " create table clientes("+
                        "_id integer primary key, " +
                        "nome text, " +
                        "schoolClassId text, " +
                        "schoolClassName text, " +
                        "schoolClassUnit text, " +
                        "schoolClassShift text, " +
                        "sexo text, " +
                        "openUrlFoto text " +
                        ");";
        db.execSQL(clientesTable);

        // Channels must exist before solicitacoes is created because idChannel references
        // canais._id.
        String createTableCannel =
                " CREATE TABLE canais ( _id integer primary key, "+
                        "ordem integer, "+
                        "permitirSolicitacaoParaAcessoAluno integer, "+
                        "nome text, "+
                        "descricao text, "+
                        "instrucoes text, "+
                        "tipo text, "+
                        "permiteEnviarAnexo integer, "+
                        "openImagemRepresentativa text "+
                        "); ";
        db.execSQL(createTableCannel);

        // requesterId, attendantId, clientId and idChannel point into the four tables created
        // above; boolean flags such as souAtendente are stored as integers.
        String createTableRequest =
                "create table "+SOLICITACAO_TABLE+"(_id integer primary key, "+
                        "idChannel integer, "+
                        "descricao text,"+
                        "dataCriacao text,"+
                        "dataUltimaAlteracao text,"+
                        "status text,"+
                        "usuarioSolicitante integer, "+
                        "usuarioPodeAtender integer, "+
                        "podeSerCanceladaPeloSolicitante integer, "+
                        "permiteComentariosPeloSolicitante integer, "+
                        "existemRespostasPadroes integer, "+
                        "souAtendente integer, "+
                        "requesterId integer, " +
                        "attendantId integer, " +
                        "clientId integer, " +
                        "usarSomenteRespostasPadroes integer, " +
                        " arquivado integer, " +
                        "naoVisualizado integer, " +
                        "urlAnexo text, " +
                        " FOREIGN KEY(idChannel) REFERENCES canais(_id) " +
                        "FOREIGN KEY(requesterId) REFERENCES solicitante(_id) " +
                        "FOREIGN KEY(attendantId) REFERENCES atendente(_id) " +
                        "FOREIGN KEY(clientId) REFERENCES clientes(_id) " +
                        "); ";
        db.execSQL(createTableRequest);

        // idRequisition ties each comment to a row of solicitacoes, so this table is created last.
        String createTableComments =
                "create table "+COMENTARIOS_TABLE+"(_id integer primary key, "+
                        "dataCriacao text, "+
                        "idRequisition integer, "+
                        "texto text, "+
                        "usuarioCriouComentario integer, "+
                        "idUser integer, "+
                        "nome text, "+
                        "openFotoUsuario text, "+
                        "tipo text, "+
                        "urlAnexo text, "+
                        " FOREIGN KEY(idRequisition) REFERENCES solicitacoes(_id) "+
                        ");";
        db.execSQL(createTableComments);

    }

    /**
     * IF EXISTS lets the drop run even on a file where some tables were never created.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + SOLICITACAO_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + COMENTARIOS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS solicitante");
        db.execSQL("DROP TABLE IF EXISTS atendente");
        db.execSQL("DROP TABLE IF EXISTS clientes");
        db.execSQL("DROP TABLE IF EXISTS canais");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(EemDatabaseHelper.class.getName(), "Downgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all data");
        // The drop is needed before onCreate, because its plain "create table" statements throw
        // when a table already exists.
        dropTables(db);
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(EemDatabaseHelper.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all data");
        dropTables(db);
        onCreate(db);
    }

}
