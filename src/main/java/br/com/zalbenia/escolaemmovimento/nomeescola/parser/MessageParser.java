/*
 * Builds Grade objects from message data, from cursor rows via fromCursor and from server JSON via
 * parseMessage. parseMessages wraps the JSON path for the "mensagens" array after a status check.
 * The two paths differ in a few keys: the JSON id comes from "idMensagem" while the cursor uses
 * "_id". Only JSON fills the send date from "dataEnvio", and only the cursor fills the unread
 * count from "naoLidas".
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import android.database.Cursor;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Grade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser extends BaseParser {

    /**
     * Every column is read with getColumnIndexOrThrow, so a cursor lacking any listed column
     * throws IllegalArgumentException; integer flag columns map nonzero to true.
     */
    public static Grade fromCursor(final Cursor cursor) {
        final Grade item = new Grade();

        item.setBody(getString(cursor, "corpo"));
        item.setDate(getString(cursor, "data"));
        item.setSentByUser(getBooleanColumn(cursor, "enviadaPeloUsuarioAutenticado"));
        item.setConversationId(getInt(cursor, "idConversa"));
        item.setId(getInt(cursor, "_id"));
        item.setSenderId(getInt(cursor, "idUsuarioRemetente"));
        item.setSenderName(getString(cursor, "nomeRemetente"));
        item.setSenderPhotoUrl(getString(cursor, "openUrlFoto"));
        item.setStatus(getInt(cursor, "status"));
        item.setStatusText(getString(cursor, "statusMensagemString"));
        item.setSystemMessage(getBooleanColumn(cursor, "mensagemSistema"));
        item.setUnreadCount(getInt(cursor, "naoLidas"));

        return item;
    }

    /**
     * Missing keys default to null strings, 0 numbers and false flags; a present but non-numeric
     * number key throws JSONException.
     */
    public static Grade parseMessage(final JSONObject response) throws JSONException {
        final Grade item = new Grade();

        item.setBody(getOptString(response, "corpo"));
        item.setSentByUser(getBoolean(response, "enviadaPeloUsuarioAutenticado"));
        item.setConversationId(getInteger(response, "idConversa"));
        item.setId(getInteger(response, "idMensagem"));
        item.setSenderId(getInteger(response, "idUsuarioRemetente"));
        item.setSenderName(getOptString(response, "nomeRemetente"));
        item.setSenderPhotoUrl(getOptString(response, "openUrlFoto"));
        item.setStatus(getInteger(response, "status"));
        item.setStatusText(getOptString(response, "statusMensagemString"));
        item.setSystemMessage(getBoolean(response, "mensagemSistema"));
        item.setDate(getOptString(response, "data"));
        item.setSentDate(getOptString(response, "dataEnvio"));

        return item;
    }

    public static List<Grade> parseMessages(final JSONObject response) throws CodedException, JSONException {
        if (!isStatusOk(response))
            throw toException(response);

        final List<Grade> toReturn = new ArrayList<>();
        JSONObject jsonItem;
        // "mensagens" is required; its absence throws JSONException, while an empty array gives an
        // empty list.
        final JSONArray jsonItems = response.getJSONArray("mensagens");
        final int count = jsonItems.length();

        for (int index = 0; index < count; index ++) {
            jsonItem = jsonItems.getJSONObject(index);
            toReturn.add(parseMessage(jsonItem));
        }

        return toReturn;
    }
}
