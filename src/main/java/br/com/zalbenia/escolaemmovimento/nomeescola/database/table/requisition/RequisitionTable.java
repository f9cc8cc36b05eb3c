/*
 * Stores requisitions as rows of the solicitacoes path of the requisition content provider. It
 * also describes how to query them joined with the channel, requester, attendant and client rows
 * written by the sibling table classes. toValues flattens one requisition and keeps only the ids
 * of its linked objects. joinTables and projection bring the names, photos and channel data back
 * at read time. The selection strings filter that joined result by search text, id, archived flag
 * or status.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition;

import android.content.ContentValues;
import android.net.Uri;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.BaseTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;

import java.util.List;

public class RequisitionTable extends BaseTable {

        // content provider
        public static final Uri contentUri =
                Uri.parse( "content://br.com.zalbenia.escolaemmovimento.psyalive.requisitionprovider" );

        /**
         * Requisition rows are addressed by appending "solicitacoes" to contentUri.
         */
        public static final Uri requisitionsUri = Uri.withAppendedPath( contentUri, "solicitacoes" );


        /**
         * When the flag is stored as 1 or 0, summing naoVisualizado over the matched rows counts
         * unseen requisitions. SQLite returns NULL instead of 0 when no row matches.
         */
        public static String[] unreadSumProjection = new String[]{
                " SUM " + "(naoVisualizado)  "
        };

        // sorting
        public static String sortOrder = "DATETIME(" + "dataUltimaAlteracao) DESC";

        // selection
        public static String searchSelection = "( requesterName LIKE ? "
                + " OR " + "solicitacoes." + "descricao LIKE ? OR channelName LIKE ? )";

        /**
         * _id is qualified with solicitacoes because every joined table also has an _id column,
         * which would make the bare name ambiguous. It takes one argument, the requisition id.
         */
        public static String idSelection = "solicitacoes._id" + " = " + " ?";

        /**
         * Takes one argument, which is compared with the stored arquivado flag.
         */
        public static String archivedSelection = "" + "arquivado" + " = ? ";

        /**
         * LIKE lets the status argument contain % or _ wildcards. Without them it matches the
         * whole status text, ignoring ASCII case.
         */
        public static String statusSelection = "status LIKE ?";


        // projections
        public static String[] projection = new String[]{
                "solicitacoes._id",
                "solicitacoes.idChannel",
                "solicitacoes.descricao",
                "solicitacoes.dataCriacao",
                "solicitacoes.dataUltimaAlteracao",
                "solicitacoes.status",
                "solicitacoes.usuarioSolicitante",
                "solicitacoes.usuarioPodeAtender",
                "solicitacoes.podeSerCanceladaPeloSolicitante",
                "solicitacoes.permiteComentariosPeloSolicitante",
                "solicitacoes.existemRespostasPadroes",
                "solicitacoes.usarSomenteRespostasPadroes",
                "solicitacoes.requesterId",
                "solicitacoes.attendantId",
                "solicitacoes.clientId",
                "solicitacoes.arquivado",
                "solicitacoes.naoVisualizado",
                "solicitacoes.souAtendente",
                "solicitacoes.urlAnexo",
                "solicitante.nome AS requesterName",
                "solicitante.openFotoUsuario AS requesterAvatar",
                "atendente.nome AS attendantName",
                "atendente.openFotoUsuario AS attendantAvatar",
                "clientes.nome AS clientName",
                "clientes.openUrlFoto AS clientAvatar",
                "canais.nome AS channelName",
                "canais.descricao AS channelDescription",
                "canais.openImagemRepresentativa AS channelUrl",
                "canais.tipo AS channelType"
        };

        /**
         * LEFT JOIN keeps a requisition even when its channel, requester, attendant or client row
         * is absent or its link id was never put. In that case the aliased columns of projection,
         * such as channelName or clientAvatar, come back NULL. The aliases requesterName and
         * channelName used by searchSelection exist only with this join and that projection.
         * searchSelection has three placeholders, so it needs three arguments, for example "%abc%"
         * given three times.
         */
        public static String joinTables = "solicitacoes LEFT JOIN canais ON "
                + "solicitacoes.idChannel" + " =  "
                + "canais._id" + " LEFT JOIN "
                + "solicitante" + " ON " + "solicitacoes.requesterId"
                + " = " + "solicitante._id" + " "
                + " LEFT JOIN " + "atendente" + " ON " +
                "solicitacoes.attendantId" + " = " + "atendente._id" + " "
                + " LEFT JOIN " + "clientes" + " ON " + "solicitacoes.clientId" + " = "
                + "clientes._id" + " ";


        /**
         * Linked ids are put only when the linked object exists, otherwise they are left out of
         * the row. attendantId comes from getAttendant and requesterId from getRequester, matching
         * the ids that AttendantTable and RequesterTable store.
         */
        public static ContentValues toValues( RequestView requisition ) {
            // Flags and strings go in exactly as the getters return them. naoVisualizado holds
            // isUnseen, which is the value unreadSumProjection adds up.
            ContentValues values = new ContentValues( );
            // id
            values.put( "_id", requisition.getId() );
            // description
            values.put( "descricao", requisition.getDescription( ) );
            // date
            values.put( "dataCriacao", requisition.getCreationDate( ) );
            // update date
            values.put( "dataUltimaAlteracao", requisition.getLastChangeDate( ) );
            // status
            values.put( "status", requisition.getStatus( ) );
            // user requester
            values.put( "usuarioSolicitante", requisition.isUserRequester( ) );
            // user can attend
            values.put( "usuarioPodeAtender", requisition.isAttendableByUser( ) );
            // can be canceled by requester
            values.put( "podeSerCanceladaPeloSolicitante", requisition.isCancelableByRequester( ) );
            // allow comments by requester
            values.put( "permiteComentariosPeloSolicitante", requisition.isCommentableByRequester( ) );
            // existent standard answers
            values.put( "existemRespostasPadroes", requisition.isStandardAnswersAvailable( ) );
            // use only standard answers
            values.put( "usarSomenteRespostasPadroes", requisition.isStandardAnswersOnly( ) );
            // archived
            values.put( "arquivado", requisition.isArchived( ) );
            // i am the attendant
            values.put( "souAtendente", requisition.isUserAttendant( ) );
            // not visualized
            values.put( "naoVisualizado", requisition.isUnseen( ) );
            // attachment url
            values.put( "urlAnexo", requisition.getAttachmentUrl( ) );

            // channel id
            if ( requisition.getChannel( ) != null ) {
                values.put( "idChannel", requisition.getChannel().getId( ) );
            }

            // attendant id
            if ( requisition.getAttendant( ) != null ) {
                values.put( "attendantId", requisition.getAttendant( ).getId( ) );
            }

            // requester id
            if ( requisition.getRequester( ) != null ) {
                values.put( "requesterId", requisition.getRequester( ).getId( ) );
            }

            // client id
            if ( requisition.getClient( ) != null ) {
                values.put( "clientId", requisition.getClient().getId( ) );
            }

            return values;
        }

        public static ContentValues[] toValuesArray( List< RequestView > requisitions ) {
            int size = requisitions.size();
            ContentValues[] valuesArray = new ContentValues[ size ];

            // Unlike the linked tables, every slot gets a row, so the array has no nulls and
            // follows the list order.
            for ( int i = 0; i < size; i++ ) {
                valuesArray[ i ] = toValues( requisitions.get( i ) );
            }

            return valuesArray;
        }

}
