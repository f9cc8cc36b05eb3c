/*
 * Turns the delivery channel of each requisition into a row of the canais path of the channel
 * content provider. RequisitionTable joins these rows to show channel name, description, image and
 * type next to each requisition.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition;

import android.content.ContentValues;
import android.net.Uri;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.BaseTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;

import java.util.List;

public class DeliverChannelTable extends BaseTable  {

        // content provider
        public static final Uri contentUri =
                Uri.parse( "content://br.com.zalbenia.escolaemmovimento.psyalive.deliverchannelprovider" );

        /**
         * Channel rows are addressed by appending "canais" to contentUri. No projection or sort
         * order is defined in this class.
         */
        public static final Uri channelsUri = Uri.withAppendedPath( contentUri, "canais" );


        /**
         * The _id written here is the same getId value that RequisitionTable stores as
         * idChannel, and its join matches that value against canais._id.
         */
        public static ContentValues toValues( RequestNode channel ) {
            // Besides the columns that RequisitionTable joins, the row carries the channel's rank
            // in ordem and its flags for student access and attachments.
            ContentValues values = new ContentValues( );

            // id
            values.put( "_id", channel.getId( ) );
            // order
            values.put( "ordem", channel.getRank( ) );

            values.put( "permitirSolicitacaoParaAcessoAluno", channel.isStudentAccessAllowed( ) );
            // name
            values.put( "nome", channel.getName( ) );
            // description
            values.put( "descricao", channel.getDescription( ) );
            // instructions
            values.put( "instrucoes", channel.getInstructions( ) );
            // type
            values.put( "tipo", channel.getType( ) );
            // enable attachments
            values.put( "permiteEnviarAnexo", channel.isAttachmentAllowed( ) );
            // image url
            values.put( "openImagemRepresentativa", channel.getImageUrl( ) );

            return values;
        }

        public static ContentValues[] toValuesArray( List< RequestView > channels ) {
            int size = channels.size();
            ContentValues[] valuesArray = new ContentValues[ size ];

            // Slot i stays null when requisition i has no channel, and the array keeps the list's
            // length. Requisitions that share a channel yield repeated rows with the same _id,
            // which this method does not merge.
            for ( int i = 0; i < size; i++ ) {
                if (channels.get( i ).getChannel() != null) {
                   valuesArray[ i ] = toValues( channels.get( i ).getChannel() );
                }
            }

            return valuesArray;
        }

}
