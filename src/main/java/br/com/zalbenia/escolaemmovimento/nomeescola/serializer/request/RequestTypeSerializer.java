package br.com.zalbenia.escolaemmovimento.nomeescola.serializer.request;

import br.com.zalbenia.escolaemmovimento.nomeescola.json2.AlunoJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.JsonHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTypeSerializer extends JsonHelper {

    /**
     * Maps a node to the channel object, the same one RequestSerializer nests under "canal". The
     * attachment flag goes through toFlag rather than as a raw boolean.
     */
    public static JSONObject serialize(RequestNode node) throws JSONException {
        JSONObject jsonObj = new JSONObject();

        jsonObj.put("id", node.getOrder());
        jsonObj.put("nome", node.getTitle());
        jsonObj.put("descricao", node.getSubtitle());
        jsonObj.put("instrucoes", node.getCode());
        jsonObj.put("tipo", node.getHint());
        jsonObj.put("permiteEnviarAnexo",  toFlag(node.isRequired()));
        jsonObj.put("openImagemRepresentativa",  node.getDescription());
        jsonObj.put("clientes",  AlunoJson.buildAlunoArray(node.getItems()));

        return jsonObj;
    }
}
