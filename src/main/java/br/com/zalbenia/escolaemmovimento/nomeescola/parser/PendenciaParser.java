/*
 * Parses pending items into DailyRecord objects and builds lookup maps over them.
 * pendenciasFromJson checks the status, maps each "pendencias" entry with pendenciaFromJson and
 * drops entries that come back null. Each record wraps one payload: an event from EventParser or a
 * message from MensagemParser. indexMensagens and indexConvites then map payload ids to list
 * positions, telling messages (AppVersion) from invitations (SchoolPeriod) by runtime type.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DailyRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendenciaParser extends BaseParser {

    /**
     * Maps each message id to its position in the list; other payloads and null items are skipped
     * by instanceof. If two messages share an id, put overwrites, so the later position wins: ids
     * a, b, a give a→2.
     */
    public static Map<String, Integer> indexMensagens(List<DailyRecord> itens) {
        Map<String, Integer> index = new HashMap<>();

        int size = itens.size();
        for (int i = 0; i < size; i++) {
            DailyRecord item = itens.get(i);
            if (item.getItem() instanceof AppVersion) {
                String messageId = item.getItem().getId();
                index.put(messageId, i);
            }
        }

        return index;
    }

    /**
     * Same scheme for SchoolPeriod payloads. Positions refer to the full list, so the map only
     * holds while that list is unchanged.
     */
    public static Map<String, Integer> indexConvites(List<DailyRecord> itens) {
        Map<String, Integer> index = new HashMap<>();

        int size = itens.size();
        for (int i = 0; i < size; i++) {
            DailyRecord item = itens.get(i);
            if (item.getItem() instanceof SchoolPeriod) {
                String eventId = item.getItem().getId();
                index.put(eventId, i);
            }
        }

        return index;
    }

    public static List<DailyRecord> pendenciasFromJson(JSONObject json)
            throws CodedException, JSONException {
        List<DailyRecord> pendencias = new ArrayList<>();

        if (!isStatusOk(json))
            throw toException(json);

        //pendencias
        JSONArray array = json.getJSONArray("pendencias");

        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            DailyRecord pendencia = pendenciaFromJson(item);
            if (pendencia != null)
                pendencias.add(pendencia);
        }

        return pendencias;
    }

    public static DailyRecord pendenciaFromJson(JSONObject json)
            throws JSONException {
        // Stays null for expired entries, which pendenciasFromJson then leaves out.
        DailyRecord result = null;

        DailyRecord pendencia = new DailyRecord();
        pendencia.setId(getOptString(json, "idPendencia"));
        // Both dates use the same pattern without a time zone suffix, so text such as
        // "2020-01-31T08:00:00" is expected.
        pendencia.setExpiryDate(getDate(json, "dataExpiracaoPendencia", "yyyy-MM-dd'T'HH:mm:ss"));
        pendencia.setTimestamp(getDate(json, "timestamp", "yyyy-MM-dd'T'HH:mm:ss"));
        pendencia.setStatus(getOptString(json, "statusPendencia"));

        Boolean past = DateUtils.isPast( pendencia.getExpiryDate() );

        // expired entries are skipped
        if (pendencia.getExpiryDate() == null || !past) {

            if ( !isNullOrEmpty(json, "convite") ) {
                // getJSONObject throws JSONException if "convite" is present but not an object.
                JSONObject convite = json.getJSONObject("convite");
                pendencia.setItem(EventParser.parseEvent(convite));
            }

            // The message check runs after the event check, so an entry carrying both ends up
            // holding the message.
            if ( !isNullOrEmpty(json, "mensagem") ) {
                JSONObject mensagem = json.getJSONObject("mensagem");
                pendencia.setItem(MensagemParser.mensagemFromJson(mensagem));
            }

            result = pendencia;
        }


        return result;
    }
}
