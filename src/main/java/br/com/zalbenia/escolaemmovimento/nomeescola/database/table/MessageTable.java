/*
 * Describes the mensagens table behind the message content provider: its URI, an ascending date
 * order, the columns read, and the SQL that creates and drops it. toValues turns one message model
 * into a row, and toValuesArray does the same for a list while keeping list order.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.table;

import android.content.ContentValues;
import android.net.Uri;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Grade;

import java.util.List;

public class MessageTable extends BaseTable{

        // content provider
        public static final Uri contentUri =
                Uri.parse( "content://br.com.zalbenia.escolaemmovimento.psyalive.talkprovider" );

        /**
         * Message rows are addressed by appending "mensagens" to contentUri.
         */
        public static final Uri messagesUri = Uri.withAppendedPath( contentUri, "mensagens" );


        // sorting
        public static String sortOrder = "datetime(" + "data" + ") ASC";


        // projections
        public static String[] projection = new String[]{
                "_id",
                "corpo",
                "data",
                "dataEnvio",
                "enviadaPeloUsuarioAutenticado",
                "idConversa",
                "idUsuarioRemetente",
                "nomeRemetente",
                "openUrlFoto",
                "status",
                "statusMensagemString",
                "mensagemSistema",
                "naoLidas"
        };


        /**
         * _id is declared INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid. Each
         * message id is therefore unique, and inserting a duplicate id fails unless a conflict
         * strategy replaces the row. idConversa points at the _id of the conversas table.
         */
        public static String createTableSql = "CREATE TABLE " + "mensagens" + " ( "
                + "_id integer PRIMARY KEY, "
                + "email_user text, "
                + "mensagens" + " text, "
                + "corpo text, "
                + "data text, "
                + "dataEnvio text, "
                + "enviadaPeloUsuarioAutenticado integer, "
                + "idConversa integer, "
                + "idUsuarioRemetente integer, "
                + "nomeRemetente text, "
                + "openUrlFoto text, "
                + "status integer, "
                + "statusMensagemString text, "
                + "mensagemSistema integer, "
                + "naoLidas integer, "
                + " FOREIGN KEY( idConversa ) "
                + "REFERENCES conversas( _id ) "
                + " ); ";

        /**
         * IF EXISTS keeps the drop from failing when the table was never created, so it can run
         * before createTableSql to rebuild the table.
         */
        public static String dropTableSql = "DROP TABLE IF EXISTS " + "mensagens";


        /**
         * Neither email_user nor naoLidas is put here, so those two columns are absent from the
         * row. The other projected columns are copied one to one from the getters.
         */
        public static ContentValues toValues( Grade message) {
            ContentValues values = new ContentValues( );
            // id
            values.put( "_id", message.getId() );
            // body
            values.put( "corpo", message.getBody( ) );
            // is sended by me
            values.put( "enviadaPeloUsuarioAutenticado", message.getSentByUser( ) );
            // conversation id
            values.put( "idConversa", message.getConversationId( ) );
            // sender user id
            values.put( "idUsuarioRemetente", message.getSenderId( ) );
            // sender user name
            values.put( "nomeRemetente", message.getSenderName( ) );
            // sender user photo url
            values.put( "openUrlFoto", message.getSenderPhotoUrl( ) );
            // status
            values.put( "status", message.getStatus( ) );
            // status string
            values.put( "statusMensagemString", message.getStatusText( ) );
            // system message
            values.put( "mensagemSistema", message.getSystemMessage( ) );
            // date
            values.put( "data", message.getDate( ) );
            // send date
            values.put( "dataEnvio", message.getSentDate( ) );

            return values;
        }

        public static ContentValues[] toValuesArray( List< Grade > messages ) {
            int size = messages.size();
            ContentValues[] valuesArray = new ContentValues[ size ];

            // Row i corresponds to message i. The array length always equals the list size, and no
            // slot is left null.
            for ( int i = 0; i < size; i++ ) {
                valuesArray[ i ] = toValues( messages.get( i ) );
            }

            return valuesArray;
        }

}
