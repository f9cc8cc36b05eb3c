/*
 * Serializes pending items (DailyRecord) into an envelope with status "0", a single-space
 * mensagemRetorno and a pendencias array, and builds a token-and-timestamp request. Each pending
 * item nests either an invitation event under convite or a message under mensagem, delegating to
 * EventoJson and MensagemJson.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.DailyRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendenciaJson extends JsonHelper {

    public static JSONObject buildPendencia(DailyRecord pendencia) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("idPendencia", pendencia.getId());
        json.put("dataExpiracaoPendencia", DateUtils.formatDate(pendencia.getExpiryDate(), "yyyy-MM-dd'T'HH:mm:ss"));
        json.put("timestamp", DateUtils.formatDate(pendencia.getTimestamp(), "yyyy-MM-dd'T'HH:mm:ss"));
        json.put("statusPendencia", pendencia.getStatus());

        // The item must be a SchoolPeriod or an AppVersion. Any other type fails the cast, and a
        // null item fails instanceof and reaches buildMessage as null.
        if (pendencia.getItem() instanceof SchoolPeriod) {
            json.put("convite", EventoJson.buildEvent((SchoolPeriod) pendencia.getItem()));
        } else {
            json.put("mensagem", MensagemJson.buildMessage((AppVersion) pendencia.getItem()));
        }
        return json;
    }

    public static JSONObject buildPendenciaTimestamp(String token, Date timestamp) throws JSONException {
        JSONObject json = buildToken(token);
        json.put("timestamp", DateUtils.formatDate(timestamp, "yyyy-MM-dd'T'HH:mm:ss"));
        return json;
    }

    public static JSONObject buildPendenciaList(List<DailyRecord> pendenciaList) throws JSONException {
        JSONArray others = new JSONArray();
        JSONObject json = new JSONObject();

        // pendenciaList must not be null. An empty list still yields the full envelope with an
        // empty pendencias array.
        for (DailyRecord pendencia : pendenciaList) {
            JSONObject otherJson = buildPendencia(pendencia);
            others.put(otherJson);
        }

        json.put("status", "0");
        json.put("mensagemRetorno", " ");
        json.put("pendencias", others);
        return json;
    }
}
