package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Caption;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversaJson extends JsonHelper {

    /**
     * Conversation page request. incluirAguardandoAprovacao is "N" both when getVisible() is false
     * and when it is null.
     */
    public static JSONObject buildConversationPage(Caption caption) throws JSONException {
        JSONObject json = buildToken(caption.getLabel());
        json.put("idConversa", caption.getSize());
        json.put("incluirAguardandoAprovacao", toFlag(caption.getVisible()));
        json.put("quantidade", caption.getPageSize());
        json.put("tipoPaginacao", caption.getLevel());
        json.put("timestamp", caption.getCaption());
        return json;
    }

    /**
     * Send request built on the token object, adding only mensagem and idConversa.
     */
    public static JSONObject buildMessageSend(Caption caption) throws JSONException {
        JSONObject json = buildToken(caption.getLabel());
        json.put("mensagem", caption.getHint());
        json.put("idConversa", caption.getSize());
        return json;
    }
}
