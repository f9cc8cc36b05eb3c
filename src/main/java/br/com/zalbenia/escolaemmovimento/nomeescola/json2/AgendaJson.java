/*
 * Builds the JSON bodies for agenda requests and replies: an event filter from a Schedule, and a
 * grouped event list from RecordLists. Each event entry is produced by EventoJson.buildEvent, so
 * event key names and the S/N flag encoding come from there. The filter's event type ids come from
 * TipoEventoIdsJson.buildEventTypeIds.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.RecordLists;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.event.Schedule;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaJson extends JsonHelper {

    /**
     * Event filter request. The "token" key is filled from getToken(). All three dates use the same
     * seconds-precision pattern with no zone.
     */
    public static JSONObject buildEventFilter(Schedule schedule) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", schedule.getToken());
        json.put("dataInicio", DateUtils.formatDate(schedule.getStart(), "yyyy-MM-dd'T'HH:mm:ss"));
        json.put("dataFim", DateUtils.formatDate(schedule.getEnd(), "yyyy-MM-dd'T'HH:mm:ss"));
        // buildEventTypeIds returns null for a null or empty list, and org.json's put with a null
        // value removes the key, so idsTipoEvento is then left out of the request.
        json.put("idsTipoEvento", TipoEventoIdsJson.buildEventTypeIds(schedule.getEventTypes()));
        json.put("timestamp", DateUtils.formatDate(schedule.getTimestamp(), "yyyy-MM-dd'T'HH:mm:ss"));
        return json;
    }

    /**
     * Wraps up to three event lists in one object. Each list key appears only when its list has at
     * least one entry, so a caller sees either a non-empty array or no key at all.
     */
    public static JSONObject buildEventList(final RecordLists recordLists) throws JSONException {
        JSONObject json = new JSONObject();

        /*
         * Processamento da lista 1
         */
        List<SchoolPeriod> records1 = recordLists.getMyEvents();
        JSONArray others1 = new JSONArray();
        // status "0" and a single-space mensagemRetorno are written before any list is read, so
        // they are present even when all three lists are null or empty.
        json.put("status", "0");
        json.put("mensagemRetorno", " ");

        if (records1 != null && records1.size() > 0) {
            for (SchoolPeriod record : records1) {
                JSONObject eventJSON = EventoJson.buildEvent(record);
                others1.put(eventJSON);
            }
            json.put("meusEventos", others1);
        }

        /*
         * Processamento da lista 2
         */
        List<SchoolPeriod> records2 = recordLists.getSharedEvents();
        JSONArray others2 = new JSONArray();
        if (records2 != null && records2.size() > 0) {
            for (SchoolPeriod record : records2) {
                JSONObject eventJSON = EventoJson.buildEvent(record);
                others2.put(eventJSON);
            }
            json.put("eventosAgendasCompartilhadasComigo", others2);
        }

        /*
         * Processamento da lista 3
         */
        List<SchoolPeriod> records3 = recordLists.getEvents();
        JSONArray others3 = new JSONArray();
        if (records3 != null && records3.size() > 0) {
            for (SchoolPeriod record : records3) {
                JSONObject eventJSON = EventoJson.buildEvent(record);
                others3.put(eventJSON);
            }
            json.put("eventos", others3);
        }
        return json;
    }
}
