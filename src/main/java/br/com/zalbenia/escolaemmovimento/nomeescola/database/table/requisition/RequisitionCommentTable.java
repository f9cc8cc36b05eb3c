/*
 * Converts the comments of one requisition into rows of the comentarios path of its content
 * provider, and defines the columns and creation-date order used to read them back. Every row is
 * tagged with the requisition id passed in, and that id is how comments are tied to their
 * solicitacoes row.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition;

import android.content.ContentValues;
import android.net.Uri;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.BaseTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestState;

import java.util.List;

public class RequisitionCommentTable  extends BaseTable  {

        // content provider
        public static final Uri contentUri =
                Uri.parse( "content://br.com.zalbenia.escolaemmovimento.psyalive.requisitioncommentsprovider" );

        public static final Uri commentsUri = Uri.withAppendedPath( contentUri, "comentarios" );

        // sorting
        public static String sortOrder = "DATETIME(" + "dataCriacao) ASC";

        // projections
        public static String[] projection = new String[]{
                "_id",
                "texto",
                "tipo",
                "usuarioCriouComentario",
                "idRequisition",
                "dataCriacao",
                "idUser",
                "urlAnexo",
                "nome",
                "openFotoUsuario"
        };


        /**
         * requisitionId comes from the caller rather than from the comment, so it must be the id
         * of the requisition these comments belong to.
         */
        public static ContentValues toValues( RequestState requisitionComment, Integer requisitionId ) {
            ContentValues values = new ContentValues( );

            // id
            values.put( "_id", requisitionComment.getId( ) );

            // text
            values.put( "texto", requisitionComment.getText( ) );

            // date
            values.put( "dataCriacao", requisitionComment.getCreationDate( ) );

            // type
            values.put( "tipo", requisitionComment.getType( ) );

            // user
            values.put( "usuarioCriouComentario", requisitionComment.isCreatedByUser( ) );

            // requisition id
            values.put( "idRequisition", requisitionId );

            // The attachment url is put even when null, unlike the author columns below.
            values.put( "urlAnexo", requisitionComment.getAttachmentUrl( ) );

            Profile user = requisitionComment.getAuthor( );
            // Without an author, idUser, nome and openFotoUsuario are left out of the row
            // entirely.
            if ( user != null ) {
                // id
                values.put( "idUser", user.getId( ) );

                // name
                values.put( "nome", user.getName( ) );

                // url photo
                values.put( "openFotoUsuario", user.getPhotoUrl( ) );
            }

            return values;
        }

        public static ContentValues[] toValuesArray( List< RequestState > requisitionComments, Integer requisitionId ) {
            int size = requisitionComments.size();
            ContentValues[] valuesArray = new ContentValues[ size ];

            // Every comment in the list gets the same requisitionId, and the array mirrors the
            // list order and length.
            for ( int i = 0; i < size; i++ ) {
                valuesArray[ i ] = toValues( requisitionComments.get( i ), requisitionId );
            }

            return valuesArray;
        }

}
