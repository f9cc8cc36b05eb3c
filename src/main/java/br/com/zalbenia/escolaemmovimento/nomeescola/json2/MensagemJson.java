/*
 * Serializes messages (AppVersion) with their attachments and an optional nested event, and builds
 * the message filter, response and message-id requests. Attachments go through ArquivoJson and the
 * event through EventoJson.buildEvent, so a message can carry a full event object. PendenciaJson
 * reuses buildMessage for pending items that are not events.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.ReportItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MensagemJson extends JsonHelper {

    public static JSONObject buildMessage(final AppVersion mensagem) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("idMensagem", mensagem.getId());
        json.put("idAluno", mensagem.getStudentId());
        json.put("sumario", mensagem.getSummary());
        json.put("corpoMensagem", mensagem.getBody());
        json.put("data", mensagem.getDate());
        json.put("tipo", mensagem.getType());
        json.put("remetente",mensagem.getSender());
        // possiveisRespostas and temAnexo are put as the getters return them, with no toFlag
        // conversion, unlike the flags in EventoJson.
        json.put("possiveisRespostas",mensagem.getPossibleAnswers());
        json.put("temAnexo", mensagem.getHasAttachment());
        json.put("idEvento", mensagem.getEventId());

        if (mensagem.isOpenImage()) {
            json.put("openImagemUrl", mensagem.getImageUrl());
        } else {
            json.put("imagemUrl", mensagem.getImageUrl());
        }

        List<AttachmentItem> attachmentItems = mensagem.getAttachments();
        // arquivos appears only when the message has at least one attachment.
        if (attachmentItems != null && attachmentItems.size() > 0) {
            JSONArray others = new JSONArray();
            for (AttachmentItem attachmentItem : attachmentItems) {
                JSONObject otherJson = ArquivoJson.buildAttachment(attachmentItem);
                others.put(otherJson);
            }
            json.put("arquivos", others);
        }

        // evento is added only for a non-null event; idEvento above is written from getEventId()
        // regardless of it.
        if (mensagem.getEvent() != null) {
            JSONObject eventJson = EventoJson.buildEvent(mensagem.getEvent());
            json.put("evento", eventJson);
        }

        return json;
    }
    /**
     * A null reportItem still produces an object with dataHora and idAluno set to the string
     * "null", but with no token, tipo, versaoApp or activity filter.
     */
    public static JSONObject buildMessageFilter(final ReportItem reportItem ) throws JSONException {
        JSONObject json = new JSONObject();
        if(reportItem!=null) {
            json.put("token", reportItem.getToken());
            json.put("tipo", reportItem.getLoadType());
            json.put("versaoApp", reportItem.getAppVersion());
        }
        // 'dataHora' e 'idAluno' são sempre enviados, com "null" quando ausentes.
        if(reportItem!=null) {
            if (reportItem.getTimestamp() != null) {
                json.put("dataHora", reportItem.getTimestamp());
            } else {
                json.put("dataHora", "null");
            }
            // toJsonArray returns null for a null or empty id list, and a null put removes the
            // key, so filtrosIdsTiposAtividades is then absent.
            json.put("filtrosIdsTiposAtividades", toJsonArray(reportItem.getActivityTypeIds()));
            json.put("idAluno", "null");
        } else {
            json.put("dataHora", "null");
            json.put("idAluno", "null");
        }
        return json;
    }

    /**
     * Unlike EventoJson.buildEventResponse, the id goes under idMensagem.
     */
    public static JSONObject buildMessageResponse(String token, String messageId, String response) throws JSONException {
        JSONObject json = buildToken(token);
        json.put("idMensagem", messageId);
        json.put("resposta", response);
        return json;
    }

    public static JSONObject buildMessageIdRequest(String token, String messageId) throws JSONException {
        JSONObject json = buildToken(token);
        json.put("idMensagem", messageId);
        return json;
    }
}
