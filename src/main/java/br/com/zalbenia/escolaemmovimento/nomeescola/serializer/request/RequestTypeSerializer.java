/*
 * Writes a RequestNode as the JSON object that RequestSerializer.serialize nests under "canal".
 * Scalar fields go in directly, the attachment permission goes through toFlag, and the node's
 * clients go through AlunoJson.buildAlunoArray under "clientes".
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.serializer.request;

import br.com.zalbenia.escolaemmovimento.nomeescola.json2.AlunoJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.JsonHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTypeSerializer extends JsonHelper {

    public static JSONObject serialize(RequestNode node) throws JSONException {
        JSONObject jsonObj = new JSONObject();

        jsonObj.put("id", node.getId());
        jsonObj.put("nome", node.getName());
        jsonObj.put("descricao", node.getDescription());
        jsonObj.put("instrucoes", node.getInstructions());
        jsonObj.put("tipo", node.getType());
        // Only this boolean is converted through toFlag; "tipo" and the other values are written
        // as their getters return them.
        jsonObj.put("permiteEnviarAnexo",  toFlag(node.isAttachmentAllowed()));
        jsonObj.put("openImagemRepresentativa",  node.getImageUrl());
        jsonObj.put("clientes",  AlunoJson.buildAlunoArray(node.getClients()));

        return jsonObj;
    }
}
