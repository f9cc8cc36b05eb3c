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
     * The cursor path reads the score from "_id", where the JSON path uses "idMensagem", and it
     * never sets the note. A missing column throws IllegalArgumentException.
     */
    public static Grade fromCursor(final Cursor cursor) {
        final Grade item = new Grade();

        item.setName(getString(cursor, "corpo"));
        item.setTitle(getString(cursor, "data"));
        item.setApproved(getBooleanColumn(cursor, "enviadaPeloUsuarioAutenticado"));
        item.setMaxScore(getInt(cursor, "idConversa"));
        item.setScore(getInt(cursor, "_id"));
        item.setMinScore(getInt(cursor, "idUsuarioRemetente"));
        item.setCode(getString(cursor, "nomeRemetente"));
        item.setDescription(getString(cursor, "openUrlFoto"));
        item.setPriority(getInt(cursor, "status"));
        item.setSummary(getString(cursor, "statusMensagemString"));
        item.setEnabled(getBooleanColumn(cursor, "mensagemSistema"));
        item.setVersion(getInt(cursor, "naoLidas"));

        return item;
    }

    /**
     * Absent strings become null, absent numbers 0, and absent flags false, so no field is
     * mandatory in a single message.
     */
    public static Grade parseMessage(final JSONObject response) throws JSONException {
        final Grade item = new Grade();

        item.setName(getOptString(response, "corpo"));
        item.setApproved(getBoolean(response, "enviadaPeloUsuarioAutenticado"));
        item.setMaxScore(getInteger(response, "idConversa"));
        item.setScore(getInteger(response, "idMensagem"));
        item.setMinScore(getInteger(response, "idUsuarioRemetente"));
        item.setCode(getOptString(response, "nomeRemetente"));
        item.setDescription(getOptString(response, "openUrlFoto"));
        item.setPriority(getInteger(response, "status"));
        item.setSummary(getOptString(response, "statusMensagemString"));
        item.setEnabled(getBoolean(response, "mensagemSistema"));
        item.setTitle(getOptString(response, "data"));
        item.setNote(getOptString(response, "dataEnvio"));

        return item;
    }

    public static List<Grade> parseMessages(final JSONObject response) throws CodedException, JSONException {
        if (!isStatusOk(response))
            throw toException(response);

        final List<Grade> toReturn = new ArrayList<>();
        JSONObject jsonItem;
        // Unlike the agenda keys, "mensagens" is required: a missing or null array throws
        // JSONException.
        final JSONArray jsonItems = response.getJSONArray("mensagens");
        final int count = jsonItems.length();

        for (int index = 0; index < count; index ++) {
            jsonItem = jsonItems.getJSONObject(index);
            toReturn.add(parseMessage(jsonItem));
        }

        return toReturn;
    }
}
