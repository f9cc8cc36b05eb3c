/*
 * Maps event JSON into SchoolPeriod items and event-type JSON into AccessToken items. parseEvent
 * is the per-item worker, used here by parseEventFromResponse and also by AgendaParser. The
 * response-level methods check the status first and then pick out the item or array. Dates are
 * parsed with one fixed pattern, and attachment arrays are passed to
 * ArquivoParser.arquivosFromArray.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.AccessToken;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventParser extends BaseParser {

    public static SchoolPeriod parseEvent(final JSONObject response) throws JSONException {
        final SchoolPeriod item = new SchoolPeriod();

        item.setStudentId(getOptString(response, "idAluno"));
        item.setEventId(getOptString(response, "idEvento"));
        item.setEventStatus(getOptString(response, "statusEvento"));
        // Values must follow the pattern yyyy-MM-dd'T'HH:mm:ss; a missing or unparseable value
        // leaves that date null rather than failing the whole event.
        item.setTimestamp(getDate(response, "timestamp", "yyyy-MM-dd'T'HH:mm:ss"));
        item.setStartDate(getDate(response, "dataInicial", "yyyy-MM-dd'T'HH:mm:ss"));
        item.setEndDate(getDate(response, "dataFinal", "yyyy-MM-dd'T'HH:mm:ss"));
        // Same parsing as getBoolean, so "N", "false", "0" or absence give false and other text
        // gives true.
        item.setAllDay(parseBoolean(getOptString(response, "diaTodo")));
        item.setDescription(getOptString(response, "descricao"));
        item.setTitle(getOptString(response, "titulo"));
        item.setLocation(getOptString(response, "local"));
        item.setColor(getOptString(response, "corEvento"));
        item.setTypeId(getOptString(response, "idTipoEvento"));
        item.setInvited(getBoolean(response, "isConvidado"));
        item.setInformed(getBoolean(response, "isInformado"));
        item.setAnswer(getOptString(response, "resposta"));
        item.setEditAllowed(getBoolean(response, "isEditavel"));
        item.setOwnEvent(getBoolean(response, "isCriador"));

        // Missing or non-numeric ids fall back to 0
        long androidEventId = 0L;
        final String androidEventIdText = getOptString(response, "androidEventID");
        if (androidEventIdText != null) {
            try {
                // Long.parseLong accepts an optional sign, so "-5" is kept as -5, but "12.0" or
                // text with spaces fails and falls back to 0.
                androidEventId = Long.parseLong(androidEventIdText);
            } catch (NumberFormatException e) {
                androidEventId = 0L;
            }
        }
        item.setAndroidEventId(androidEventId);

        // The open-image flag is set only together with a non-empty URL; otherwise neither setter
        // runs and both keep the values SchoolPeriod starts with.
        if (!isNullOrEmpty(response, "openImagemUrl")) {
            item.setImageUrl(getOptString(response, "openImagemUrl"));
            item.setOpenImage(true);
        }

        JSONArray jsonItems = null;
        if (!isNullOrEmpty(response, "arquivos")) {
            jsonItems  = response.getJSONArray("arquivos");
            item.setAttachments(ArquivoParser.arquivosFromArray(jsonItems));
        }

        return item;
    }

    /**
     * The event itself sits under "evento", which is required; getJSONObject throws JSONException
     * when it is missing.
     */
    public static SchoolPeriod parseEventFromResponse(final JSONObject response) throws CodedException, JSONException {
        if (!isStatusOk(response))
            throw toException(response);

        return parseEvent(response.getJSONObject("evento"));
    }


    public static AccessToken parseEventType(final JSONObject response) throws JSONException {
        final AccessToken item = new AccessToken();

        item.setId(getOptString(response, "idTipo"));
        item.setName(getOptString(response, "nome"));
        item.setColor(getOptString(response, "cor"));
        item.setHelp(getOptString(response, "ajuda"));
        item.setLocationSupported(getBoolean(response, "tipoEventoSuportaLocal"));
        item.setCreationAllowed(getBoolean(response, "usuarioTemPermissaoCriarEvento"));

        return item;
    }

    /**
     * An absent or empty "tiposEvento" returns an empty list rather than throwing, unlike the
     * required arrays of the other list parsers.
     */
    public static List<AccessToken> parseEventTypes(final JSONObject response) throws CodedException, JSONException {
        final List<AccessToken> toReturn = new ArrayList<>();

        JSONArray jsonItems = null;
        JSONObject jsonItem = null;

        if (!isStatusOk(response))
            throw toException(response);

        if (!isNullOrEmpty(response, "tiposEvento")) {
            jsonItems = response.getJSONArray("tiposEvento");
            for (int index = 0; index < jsonItems.length(); index ++) {
                jsonItem = jsonItems.getJSONObject(index);
                toReturn.add(parseEventType(jsonItem));
            }
        }

        return toReturn;
    }
}
