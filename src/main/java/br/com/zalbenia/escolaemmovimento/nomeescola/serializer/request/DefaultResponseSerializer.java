/*
 * Packs a list of RequestInfo into a JSON object shaped like a successful response: "status" 0
 * plus a "respostasPadroes" array of objects with "id" and "resposta".
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.serializer.request;

import br.com.zalbenia.escolaemmovimento.nomeescola.json2.JsonHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultResponseSerializer extends JsonHelper {

    public static JSONObject serializeAnswers(List<RequestInfo> requestInfos) throws JSONException {
        JSONArray requestListArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();

        JSONObject requestObj;
        // Entries keep list order; an empty list gives an empty array, and a null list throws
        // NullPointerException in the loop.
        for (RequestInfo requestInfo : requestInfos) {
            requestObj = new JSONObject();
            requestObj.put("id", requestInfo.getId());
            requestObj.put("resposta", requestInfo.getText());
            requestListArray.put(requestObj);
        }

        jsonObj.put("status", 0);
        jsonObj.put("respostasPadroes", requestListArray);

        return jsonObj;
    }
}
