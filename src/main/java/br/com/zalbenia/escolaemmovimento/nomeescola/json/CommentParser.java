/*
 * Converts request comments into RequestState objects, either from a row of a local Android Cursor
 * or from server JSON. The JSON path starts at parseComments, which checks the response status and
 * then maps each entry of "comentarios" through parseComment. parseComment uses parseUser to read
 * the nested "usuario" author. The cursor path rebuilds the author from flat columns of the same
 * row instead.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json;

import android.database.Cursor;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestState;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser extends BaseParser {

    /**
     * Reads only the row the cursor is currently on, so the caller must position it first. The
     * column names differ from the JSON keys: the id is "_id", and the author sits in flat
     * columns.
     */
    public static RequestState readComment(Cursor cursor) {
        RequestState requestState = new RequestState();
        requestState.setId(getInt(cursor, "_id"));
        requestState.setText(getString(cursor, "texto"));
        requestState.setCreationDate(getString(cursor, "dataCriacao"));
        requestState.setType(getString(cursor, "tipo"));
        requestState.setCreatedByUser(getBooleanColumn(cursor, "usuarioCriouComentario"));
        requestState.setAttachmentUrl(getString(cursor, "urlAnexo"));
        Integer integer = getInt(cursor, "idUser");
        // An author is attached only for a positive "idUser", so a row with idUser 0 leaves the
        // author unset.
        if (integer > 0) {
            Profile profile = new Profile();
            profile.setId(integer);
            profile.setName(getString(cursor, "nome"));
            profile.setPhotoUrl(getString(cursor, "openFotoUsuario"));
            requestState.setAuthor(profile);
        }
        return requestState;
    }

    public static RequestState parseComment(JSONObject object) throws JSONException {
        RequestState comment = new RequestState();
        comment.setId(getInteger(object, "id"));
        comment.setText(getOptString(object, "texto"));
        comment.setCreationDate(getOptString(object, "dataCriacao"));
        comment.setType(getOptString(object, "tipo"));
        // The author stays null when parseUser gets a null object, so comments without a "usuario"
        // entry have no author.
        comment.setAuthor(parseUser(getObject(object, "usuario")));
        comment.setCreatedByUser(getBoolean(object, "usuarioCriouComentario"));
        comment.setAttachmentUrl(getOptString(object, "urlAnexo"));
        return comment;
    }

    public static Profile parseUser(JSONObject object) throws JSONException {
        if (object == null) {
            return null;
        }
        Profile user = new Profile();
        user.setId(getInteger(object, "id"));
        user.setName(getOptString(object, "nome"));
        user.setPhotoUrl(getOptString(object, "openFotoUsuario"));
        return user;
    }

    /**
     * Throws the exception from toException on a failed status before anything is read. Comments
     * keep their array order, and an empty array gives an empty list.
     */
    public static List<RequestState> parseComments(JSONObject object) throws CodedException, JSONException {
        List<RequestState> list = new ArrayList<RequestState>();
        if (!isStatusOk(object)) {
            throw toException(object);
        }
        JSONArray jsonArray = object.getJSONArray("comentarios");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            list.add(parseComment(jsonObject));
        }
        return list;
    }
}
