/*
 * Maps the requester of each requisition to a row of the solicitante path of its content provider,
 * with id, name and photo url. RequisitionTable joins these rows on requesterId to get
 * requesterName and requesterAvatar.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition;

import android.content.ContentValues;
import android.net.Uri;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.BaseTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestDetail;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;

import java.util.List;

public class RequesterTable extends BaseTable  {

        // content provider
        public static final Uri contentUri =
                Uri.parse( "content://br.com.zalbenia.escolaemmovimento.psyalive.requesterprovider" );

        public static final Uri requesterUri = Uri.withAppendedPath( contentUri, "solicitante" );

        // projections
        public static String[] projection = new String[]{
                "_id",
                "nome",
                "openFotoUsuario"
        };


        /**
         * _id is the requester's getId, the value RequisitionTable stores in requesterId.
         */
        public static ContentValues toValues( RequestDetail requester ) {
            ContentValues values = new ContentValues( );
            // id
            values.put( "_id", requester.getId( ) );
            // name
            values.put( "nome", requester.getName( ) );
            // user photo url
            values.put( "openFotoUsuario", requester.getPhotoUrl( ) );

            return values;
        }

        public static ContentValues[] toValuesArray( List< RequestView > requesters ) {
            int size = requesters.size();
            ContentValues[] valuesArray = new ContentValues[ size ];

            // Requisitions without a requester leave null slots, and the array length matches the
            // list size. A requester shared by several requisitions gives repeated _id values.
            for ( int i = 0; i < size; i++ ) {
                RequestDetail requester = requesters.get( i ).getRequester( );
                if ( requester != null ) {
                    valuesArray[ i ] = toValues( requester );
                }
            }

            return valuesArray;
        }

}
