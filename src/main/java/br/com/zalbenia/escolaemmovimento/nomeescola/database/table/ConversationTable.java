/*
 * Maps conversation model objects to ContentValues rows for the conversas path of a content
 * provider. It also holds the URIs, sort orders and projections that queries against those rows
 * use. toValues builds one row per object and tags it with the owner's email. toValuesArray
 * applies toValues across a list, so the result can be handed to a bulk insert.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.table;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.chat.Conversation;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Profile;

import java.util.List;

public class ConversationTable extends BaseTable {

    // content provider
    public static final Uri contentUri = Uri.parse( "content://br.com.zalbenia.escolaemmovimento.psyalive.conversationprovider" );

    /**
     * Appending "conversas" to contentUri gives the URI that conversation rows are read from and
     * written to.
     */
    public static final Uri conversationsUri = Uri.withAppendedPath( contentUri, "conversas" );

    // sorting
    public static String sortOrder = "DATETIME(" + "dataUltimaAtividade) DESC";

    /**
     * Rows with a larger isSelected value come first, and within each group the newest activity
     * leads, as in sortOrder.
     */
    public static String selectedFirstSortOrder = "isSelected DESC, DATETIME(" + "dataUltimaAtividade) DESC";


    // projections
    public static String[] unreadCountProjection = { " SUM (totalMensagensNaoLidas)" };

    /**
     * lastMessage, isSelected and nameMembers are read here but are not written by toValues, while
     * email_user is written but not read.
     */
    public static String[] projection = new String[]{
            "_id",
            "nome",
            "nome_complementar",
            "criador",
            "idCriador",
            "ativo",
            "usuarioPodeInativar",
            "usuarioPodeAprovarMensagens",
            "openFotoRepresentativa",
            "identificador",
            "tipoConversa",
            "totalMensagensNaoLidas",
            "totalMensagensAguardandoAprovacao",
            "dataUltimaAtividade",
            "lastMessage",
            "isSelected",
            "dadosComplementares",
            "nameMembers"
    };


    /**
     * Scalar columns are copied straight from the getters, and userEmail goes into email_user.
     */
    public static ContentValues toValues( Profile conversation, String userEmail ) {
        ContentValues values = new ContentValues( );
        // id
        values.put( "_id", conversation.getId( ) );
        // name
        values.put( "nome", conversation.getName( ) );

        // complementary name
        values.put( "nome_complementar", conversation.getComplementaryName( ) );
        // creator
        values.put( "criador", conversation.getCreator( ) );
        // creator id
        values.put( "idCriador", conversation.getCreatorId( ) );
        //  active
        values.put( "ativo", conversation.getActive( ) );
        //  user can inactivate
        values.put( "usuarioPodeInativar", conversation.getUserCanDeactivate( ) );
        //  user can approve messages
        values.put( "usuarioPodeAprovarMensagens", conversation.getUserCanApprove( ) );
        // identifier
        values.put( "identificador", conversation.getIdentifier( ) );
        // type
        values.put( "tipoConversa", conversation.getType( ) );
        // unread messages
        values.put( "totalMensagensNaoLidas", conversation.getUnreadCount( ) );
        // unapproved messages
        values.put( "totalMensagensAguardandoAprovacao", conversation.getPendingApprovalCount( ) );
        // table owner
        values.put( "email_user", userEmail );

        // additionals data
        values.put( "dadosComplementares", conversation.getDetails( ) );

        // image url
        if ( !TextUtils.isEmpty( conversation.getImageUrl( ) ) ) {
            // The image column is put only for a non-empty url, so an empty or null url leaves
            // openFotoRepresentativa out of the row instead of storing a blank.
            values.put( "openFotoRepresentativa", conversation.getImageUrl( ) );
        }

        // date
        try {
            // Any exception from reading the date is printed and swallowed, so the row is still
            // returned, just without dataUltimaAtividade. An empty date is likewise left out.
            String date = conversation.getLastActivityDate();
            if ( !TextUtils.isEmpty( date )   ) {
                values.put( "dataUltimaAtividade", date );
            }
        } catch ( Exception e ) {
            e.printStackTrace( );
        }

        return values;
    }

    public static ContentValues[] toValuesArray( List< Conversation > conversations, String userEmail ) {
        int size = conversations.size();
        ContentValues[] valuesArray = new ContentValues[ size ];

        // Index i of the array holds the row for element i of the list, and each row is stamped
        // with the same userEmail. An empty list yields an empty array.
        for ( int i = 0; i < size; i++ ) {
            valuesArray[ i ] = toValues( conversations.get( i ), userEmail );
        }

        return valuesArray;
    }

}
