/*
 * Builds the two conversation requests from a Caption, a page fetch and a message send. Both start
 * from the token object of JsonHelper.buildToken.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Caption;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversaJson extends JsonHelper {

    /**
     * Conversation page request. incluirAguardandoAprovacao is "N" both when getIncludePendingApproval() is false
     * and when it is null.
     */
    public static JSONObject buildConversationPage(Caption caption) throws JSONException {
        JSONObject json = buildToken(caption.getToken());
        json.put("idConversa", caption.getConversationId());
        json.put("incluirAguardandoAprovacao", toFlag(caption.getIncludePendingApproval()));
        json.put("quantidade", caption.getPageSize());
        json.put("tipoPaginacao", caption.getRequestType());
        // The timestamp key is filled from getEdgeMessageId(), not from a date, and is sent
        // alongside tipoPaginacao and quantidade.
        json.put("timestamp", caption.getEdgeMessageId());
        return json;
    }

    /**
     * Sends only token, mensagem and idConversa, with no flags or paging fields.
     */
    public static JSONObject buildMessageSend(Caption caption) throws JSONException {
        JSONObject json = buildToken(caption.getToken());
        json.put("mensagem", caption.getMessage());
        json.put("idConversa", caption.getConversationId());
        return json;
    }
}
