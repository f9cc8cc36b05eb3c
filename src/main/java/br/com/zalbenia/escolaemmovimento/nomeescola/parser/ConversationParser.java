/*
 * Builds Conversation objects from two sources: server JSON through parseConversation, wrapped for
 * lists by parseConversations, and local cursor rows through fromCursor. Both paths fill the same
 * setters from keys with mostly the same names. Each path reads its own source independently, so a
 * key changed in one does not reach the other. parseTimestamp reads a response's "timestamp" on
 * its own and never throws.
 */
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
     * it also fills the last message from "lastMessage", which the JSON path never sets. A missing column
     * throws IllegalArgumentException.
     */
    public static Conversation fromCursor(final Cursor cursor) {
        final Conversation item = new Conversation();

        item.setId(getInt(cursor, "_id"));
        item.setName(getString(cursor, "nome"));
        item.setComplementaryName(getString(cursor, "nome_complementar"));
        item.setCreator(getString(cursor, "criador"));
        item.setCreatorId(getInt(cursor, "idCriador"));
        item.setActive(getBooleanColumn(cursor, "ativo"));
        item.setUserCanDeactivate(getBooleanColumn(cursor, "usuarioPodeInativar"));
        item.setUserCanApprove(getBooleanColumn(cursor, "usuarioPodeAprovarMensagens"));
        item.setImageUrl(getString(cursor, "openFotoRepresentativa"));
        item.setIdentifier(getInt(cursor, "identificador"));
        item.setType(getInt(cursor, "tipoConversa"));
        item.setUnreadCount(getInt(cursor, "totalMensagensNaoLidas"));
        item.setPendingApprovalCount(getInt(cursor, "totalMensagensAguardandoAprovacao"));

        item.setLastActivityDate(getString(cursor, "dataUltimaAtividade"));
        item.setLastMessage(getString(cursor, "lastMessage"));
        item.setDetails(getString(cursor, "dadosComplementares"));

        return item;
    }

    /**
     * Nothing here throws for a missing key: absent numbers become 0, absent flags false and
     * absent strings null; JSONException arises only when a present numeric field is not a number.
     */
    public static Conversation parseConversation(final JSONObject response) throws JSONException {
        final Conversation item = new Conversation();

        item.setId(getInteger(response, "id"));
        item.setName(getOptString(response, "nome"));
        item.setComplementaryName(getOptString(response, "nome_complementar"));
        item.setCreator(getOptString(response, "criador"));
        item.setCreatorId(getInteger(response, "idCriador"));
        // Flags go through parseBoolean, so text such as "S" or "1" is true while "N", "false" or
        // "0" is false.
        item.setActive(getBoolean(response, "ativo"));
        item.setUserCanDeactivate(getBoolean(response, "usuarioPodeInativar"));
        item.setUserCanApprove(getBoolean(response, "usuarioPodeAprovarMensagens"));
        item.setImageUrl(getOptString(response, "openFotoRepresentativa"));
        item.setIdentifier(getInteger(response, "identificador"));
        item.setType(getInteger(response, "tipoConversa"));
        item.setUnreadCount(getInteger(response, "totalMensagensNaoLidas"));
        item.setPendingApprovalCount(getInteger(response, "totalMensagensAguardandoAprovacao"));

        // "dataUltimaAtividade" is kept as the raw string, not parsed into a Date as EventParser
        // does with its dates.
        item.setLastActivityDate(getOptString(response, "dataUltimaAtividade"));

        item.setDetails(getOptString(response, "dadosComplementares"));

        return item;
    }

    /**
     * A JSONException from the lookup is swallowed, so callers get null both when the key is
     * absent and when reading it fails.
     */
    public static String parseTimestamp(final JSONObject response) {
        String toReturn = null;
        try {
            toReturn = getOptString(response, "timestamp");
        } catch (JSONException e) {

        }

        return toReturn;
    }

    /**
     * A failed status throws before any parsing. Unlike the optional fields, "conversas" is
     * required: getJSONArray throws JSONException when it is missing.
     */
    public static List<Conversation> parseConversations(final JSONObject response) throws CodedException, JSONException {
        if (!isStatusOk(response))
            throw toException(response);

        final List<Conversation> toReturn = new ArrayList<>();
        JSONObject jsonItem;
        final JSONArray jsonItems = response.getJSONArray("conversas");
        final int count = jsonItems.length();

        // Items keep their server order; an empty array yields an empty list.
        for (int index = 0; index < count; index ++) {
            jsonItem = jsonItems.getJSONObject(index);
            toReturn.add(parseConversation(jsonItem));
        }

        return toReturn;
    }
}
