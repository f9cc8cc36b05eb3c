package br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition;

import android.content.ContentValues;
import android.net.Uri;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.BaseTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Person;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;

import java.util.List;

/**
 * Content URI, projection and row conversion for the clientes table, filled from the client of
 * each RequestView.
 */
public class ClientTable extends BaseTable {

    // content provider
    public static final Uri contentUri =
            Uri.parse( "content://br.com.zalbenia.escolaemmovimento.psyalive.reqclientprovider" );

    public static final Uri clientsUri = Uri.withAppendedPath( contentUri, "clientes" );



    // projections
    public static String[] projection = new String[]{
            "_id",
            "nome",
            "schoolClassId",
            "schoolClassName",
            "schoolClassUnit",
            "schoolClassShift",
            "sexo",
            "openUrlFoto"
    };


    /**
     * The four schoolClass columns are put only when the client has a Person. Without one they are
     * left out, so an update keeps their stored values.
     */
    public static ContentValues toValues( DetailedItem client ) {
        ContentValues values = new ContentValues( );
        // id
        values.put( "_id", client.getId( ) );
        // name
        values.put( "nome", client.getName( ) );
        // gender
        values.put( "sexo", client.getGender( ) );
        // user photo url
        values.put( "openUrlFoto", client.getPhotoUrl( ) );

        // school class data
        if (client.getStudentClass( ) != null) {
            Person schoolClass = client.getStudentClass();
            // school class id
            values.put( "schoolClassId", schoolClass.getId() );
            // school class name
            values.put( "schoolClassName", schoolClass.getName() );
            // school class unit
            values.put( "schoolClassUnit", schoolClass.getUnit() );
            // school class shift
            values.put( "schoolClassShift", schoolClass.getShift() );
        }

        return values;
    }

    /**
     * A missing client leaves null at that index, and the result length always equals the list
     * size. Each _id matches the clientId that RequisitionTable writes.
     */
    public static ContentValues[] toValuesArray( List< RequestView > clients ) {
        int size = clients.size();
        ContentValues[] valuesArray = new ContentValues[ size ];

        for ( int i = 0; i < size; i++ ) {
            DetailedItem client = clients.get( i ).getClient();
            if ( client != null ) {
                valuesArray[ i ] = toValues( client );
            }
        }

        return valuesArray;
    }

}
