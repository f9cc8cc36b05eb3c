/*
 * Serializes school events: the full SchoolPeriod form used inside agenda lists, messages and
 * pending items, an edit request from ProfileInfo, and small token-plus-id requests for reading or
 * answering an event. Booleans go out as "S"/"N" through toFlag. SchoolPeriod dates become
 * seconds-precision strings with no zone, while the edit request passes ProfileInfo dates through
 * unchanged. buildEventResponse reuses buildEventIdRequest and only adds resposta.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.ProfileInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventoJson extends JsonHelper {

    /**
     * Nested attachments come from ArquivoJson.buildAttachment. arquivos is written only when the
     * list has entries, so an empty list and null produce the same output.
     */
    public static JSONObject buildEvent(final SchoolPeriod record) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("idAluno", record.getStudentId());
        json.put("idEvento", record.getEventId());
        json.put("statusEvento", record.getEventStatus());
        // Each date uses yyyy-MM-dd'T'HH:mm:ss, so half past nine in the morning ends in
        // T09:30:00, with a literal T and no zone or milliseconds.
        json.put("timestamp", DateUtils.formatDate(record.getTimestamp(), "yyyy-MM-dd'T'HH:mm:ss"));
        json.put("dataInicial", DateUtils.formatDate(record.getStartDate(), "yyyy-MM-dd'T'HH:mm:ss"));
        json.put("dataFinal", DateUtils.formatDate(record.getEndDate(), "yyyy-MM-dd'T'HH:mm:ss"));
        json.put("diaTodo", toFlag(record.isAllDay()));
        json.put("descricao", record.getDescription());
        json.put("titulo", record.getTitle());
        json.put("local", record.getLocation());
        json.put("corEvento", record.getColor());
        json.put("idTipoEvento", record.getTypeId());
        json.put("isConvidado", toFlag(record.isInvited()));
        json.put("resposta", record.getAnswer());
        json.put("isEditavel", toFlag(record.isEditAllowed()));
        json.put("isCriador", toFlag(record.isOwnEvent()));
        json.put("isInformado", toFlag(record.isInformed()));
        // Sent as a decimal string, and only when getAndroidEventId() is non-null. Otherwise the key is
        // absent.
        if (record.getAndroidEventId() != null) {
            json.put("androidEventID", Long.toString(record.getAndroidEventId()));
        }

        // Exactly one of openImagemUrl or imagemUrl is written, chosen by isOpenImage(); the value
        // comes from the same getImageUrl() either way.
        if (record.isOpenImage()) {
            json.put("openImagemUrl", record.getImageUrl());
        } else {
            json.put("imagemUrl", record.getImageUrl());
        }

        List<AttachmentItem> attachmentItems = record.getAttachments();
        if (attachmentItems != null && attachmentItems.size() > 0) {
            JSONArray others = new JSONArray();
            for (AttachmentItem attachmentItem : attachmentItems) {
                JSONObject otherJson = ArquivoJson.buildAttachment(attachmentItem);
                others.put(otherJson);
            }
            json.put("arquivos", others);
        }
        return json;
    }

    /**
     * The token is passed in rather than read from ProfileInfo, and dataInicial and dataFinal are
     * put exactly as the getters return them, with no date formatting.
     */
    public static JSONObject buildEventEdit(String token, ProfileInfo profileInfo) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", token);
        json.put("dataInicial", profileInfo.getStartDate());
        json.put("dataFinal", profileInfo.getEndDate());
        json.put("diaTodo", toFlag(profileInfo.isAllDay()));
        json.put("descricao", profileInfo.getDescription());
        json.put("idTipoEvento", profileInfo.getTypeId());
        json.put("titulo", profileInfo.getTitle());
        json.put("local", profileInfo.getLocation());
        json.put("convidados", null);

        // idEvento is present only when getEventId() is non-null.
        if (profileInfo.getEventId() != null) {
            json.put("idEvento", profileInfo.getEventId());
        }

        // Rewrites diaTodo with the same S/N outcome as above. isAllDay() is unboxed here, so
        // it must not be null.
        if (profileInfo.isAllDay()) {
            json.put("diaTodo", "S");
        } else {
            json.put("diaTodo", "N");
        }

        return json;
    }

    /**
     * Same shape as buildEventIdRequest with resposta added; the messageId parameter is written
     * under idEvento.
     */
    public static JSONObject buildEventResponse(String token, String messageId, String response) throws JSONException {
        JSONObject json = buildEventIdRequest(token, messageId);
        json.put("resposta", response);
        return json;
    }

    /**
     * token plus idEvento. buildEventResponse is built on this method, so a key change here
     * reaches both requests.
     */
    public static JSONObject buildEventIdRequest(String token, String eventId) throws JSONException {
        JSONObject json = buildToken(token);
        json.put("idEvento", eventId);
        return json;
    }
}
