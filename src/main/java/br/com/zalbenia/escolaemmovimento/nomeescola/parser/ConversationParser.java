package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import android.database.Cursor;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.chat.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationParser extends BaseParser {

    /**
     * Cursor counterpart of parseConversation. It reads the row id from "_id" instead of "id", and
     * it also fills the token from "lastMessage", which the JSON path never sets. A missing column
     * throws IllegalArgumentException.
     */
    public static Conversation fromCursor(final Cursor cursor) {
        final Conversation item = new Conversation();

        item.setOrdinal(getInt(cursor, "_id"));
        item.setName(getString(cursor, "nome"));
        item.setTitle(getString(cursor, "nome_complementar"));
        item.setSubtitle(getString(cursor, "criador"));
        item.setLevel(getInt(cursor, "idCriador"));
        item.setActive(getBooleanColumn(cursor, "ativo"));
        item.setVisible(getBooleanColumn(cursor, "usuarioPodeInativar"));
        item.setEditable(getBooleanColumn(cursor, "usuarioPodeAprovarMensagens"));
        item.setHint(getString(cursor, "openFotoRepresentativa"));
        item.setWeight(getInt(cursor, "identificador"));
        item.setMode(getInt(cursor, "tipoConversa"));
        item.setMinimum(getInt(cursor, "totalMensagensNaoLidas"));
        item.setMaximum(getInt(cursor, "totalMensagensAguardandoAprovacao"));

        item.setLink(getString(cursor, "dataUltimaAtividade"));
        item.setToken(getString(cursor, "lastMessage"));
        item.setFooter(getString(cursor, "dadosComplementares"));

        return item;
    }

    /**
     * Absent numbers become 0 and absent flags false, so a sparse object still yields a
     * Conversation.
     */
    public static Conversation parseConversation(final JSONObject response) throws JSONException {
        final Conversation item = new Conversation();

        item.setOrdinal(getInteger(response, "id"));
        item.setName(getOptString(response, "nome"));
        item.setTitle(getOptString(response, "nome_complementar"));
        item.setSubtitle(getOptString(response, "criador"));
        item.setLevel(getInteger(response, "idCriador"));
        item.setActive(getBoolean(response, "ativo"));
        item.setVisible(getBoolean(response, "usuarioPodeInativar"));
        item.setEditable(getBoolean(response, "usuarioPodeAprovarMensagens"));
        item.setHint(getOptString(response, "openFotoRepresentativa"));
        item.setWeight(getInteger(response, "identificador"));
        item.setMode(getInteger(response, "tipoConversa"));
        item.setMinimum(getInteger(response, "totalMensagensNaoLidas"));
        item.setMaximum(getInteger(response, "totalMensagensAguardandoAprovacao"));

        item.setLink(getOptString(response, "dataUltimaAtividade"));

        item.setFooter(getOptString(response, "dadosComplementares"));

        return item;
    }

    /**
     * Never throws: an absent or unreadable timestamp returns null, so callers must handle null.
     */
    public static String parseTimestamp(final JSONObject response) {
        String toReturn = null;
        try {
            toReturn = getOptString(response, "timestamp");
        } catch (JSONException e) {

        }

        return toReturn;
    }

    public static List<Conversation> parseConversations(final JSONObject response) throws CodedException, JSONException {
        if (!isStatusOk(response))
            throw toException(response);

        final List<Conversation> toReturn = new ArrayList<>();
        JSONObject jsonItem;
        // "conversas" is required after a success status; a missing or null array throws
        // JSONException.
        final JSONArray jsonItems = response.getJSONArray("conversas");
        final int count = jsonItems.length();

        for (int index = 0; index < count; index ++) {
            jsonItem = jsonItems.getJSONObject(index);
            toReturn.add(parseConversation(jsonItem));
        }

        return toReturn;
    }
}
