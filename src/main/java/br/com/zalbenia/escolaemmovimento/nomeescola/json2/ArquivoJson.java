/*
 * Turns an AttachmentItem into the file entry that EventoJson and MensagemJson nest under
 * "arquivos", and builds the token-plus-message-id request for a message's attachments.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ArquivoJson extends JsonHelper {

    public static JSONObject buildAttachment(AttachmentItem attachmentItem) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("descricao", attachmentItem.getDisplayName());
        json.put("urlArquivo", attachmentItem.getPath());
        json.put("tipoArquivo", attachmentItem.getType());
        json.put("extensaoArquivo", attachmentItem.getExtension());
        json.put("nome", attachmentItem.getFileName());
        return json;
    }

    /**
     * Same shape as MensagemJson.buildMessageIdRequest: a token object with idMensagem added.
     */
    public static JSONObject buildAttachmentIdRequest(String token, String messageId) throws JSONException {
        JSONObject json = buildToken(token);
        json.put("idMensagem", messageId);
        return json;
    }
}
