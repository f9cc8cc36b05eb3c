/*
 * Turns an agenda response into a RecordLists holding three event lists. parseAgenda first rejects
 * a non-"0" status with the CodedException built from the response. It then reads each of three
 * optional arrays and hands every element to EventParser.parseEvent, appending the result to the
 * matching list.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.RecordLists;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaParser extends BaseParser {

    public static RecordLists parseAgenda(JSONObject response) throws CodedException, JSONException {
        if (!isStatusOk(response))
            throw toException(response);

        final RecordLists toReturn = new RecordLists();
        JSONArray jsonItems = null;

        // A missing, null or empty key skips its loop, so that list gets no entries; the three
        // blocks are independent and any of them may be absent.
        if (!isNullOrEmpty(response, "meusEventos")) {
            jsonItems = response.getJSONArray("meusEventos");
            for (int index = 0; index < jsonItems.length(); index ++) {
                toReturn.getMyEvents().add(EventParser.parseEvent(jsonItems.getJSONObject(index)));
            }
        }

        if (!isNullOrEmpty(response, "eventosAgendasCompartilhadasComigo")) {
            jsonItems = response.getJSONArray("eventosAgendasCompartilhadasComigo");
            for (int index = 0; index < jsonItems.length(); index ++) {
                toReturn.getSharedEvents().add(EventParser.parseEvent(jsonItems.getJSONObject(index)));
            }
        }

        if (!isNullOrEmpty(response, "eventos")) {
            jsonItems = response.getJSONArray("eventos");
            for (int index = 0; index < jsonItems.length(); index ++) {
                toReturn.getEvents().add(EventParser.parseEvent(jsonItems.getJSONObject(index)));
            }
        }

        return toReturn;
    }
}
