/*
 * Maps the attendant of each requisition to a row of the atendente path of its content provider,
 * keeping only id, name and photo url. RequisitionTable joins these rows on its attendantId column
 * to read attendantName and attendantAvatar.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition;

import android.content.ContentValues;
import android.net.Uri;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.BaseTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;

import java.util.List;

public class AttendantTable extends BaseTable {

        // content provider
        public static final Uri contentUri =
                Uri.parse( "content://br.com.zalbenia.escolaemmovimento.psyalive.attendantprovider" );

        public static final Uri attendantUri = Uri.withAppendedPath( contentUri, "atendente" );

        // projections
        public static String[] projection = new String[]{
                "_id",
                "nome",
                "openFotoUsuario"
        };


        /**
         * The _id stored here is the attendant's getId, the same value RequisitionTable writes as
         * attendantId.
         */
        public static ContentValues toValues( RequestItem attendant ) {
            ContentValues values = new ContentValues( );
            // id
            values.put( "_id", attendant.getId( ) );
            // name
            values.put( "nome", attendant.getName( ) );
            // user photo url
            values.put( "openFotoUsuario", attendant.getPhotoUrl( ) );

            return values;
        }

        public static ContentValues[] toValuesArray( List< RequestView > attendants ) {
            int size = attendants.size();
            ContentValues[] valuesArray = new ContentValues[ size ];

            // A requisition without an attendant leaves a null slot at its index, so callers must
            // skip nulls. Two requisitions sharing an attendant give two rows with the same _id,
            // which this loop does not merge.
            for ( int i = 0; i < size; i++ ) {
                RequestItem attendant = attendants.get( i ).getAttendant( );
                if ( attendant != null ) {
                    valuesArray[ i ] = toValues( attendant );
                }
            }

            return valuesArray;
        }

}
