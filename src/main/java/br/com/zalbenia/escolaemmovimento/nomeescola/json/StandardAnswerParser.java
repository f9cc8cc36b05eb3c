/*
 * Turns a standard-answers response into a list of RequestInfo. parseAnswers checks the status
 * first, then passes each element of "respostasPadroes" through parseAnswer, which keeps only the
 * id and the "resposta" text.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandardAnswerParser extends BaseParser {

    public static RequestInfo parseAnswer(JSONObject jsonObject) throws JSONException {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setId(getInteger(jsonObject, "id"));
        requestInfo.setText(getOptString(jsonObject, "resposta"));
        return requestInfo;
    }

    /**
     * Throws the exception from toException on a failed status. A missing "respostasPadroes" makes
     * getJSONArray throw JSONException, and an empty array gives an empty list in server order.
     */
    public static List<RequestInfo> parseAnswers(JSONObject obj) throws CodedException, JSONException {
        if (!isStatusOk(obj)) {
            throw toException(obj);
        }
        JSONArray jsonArray = obj.getJSONArray("respostasPadroes");
        List<RequestInfo> list = new ArrayList<RequestInfo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            RequestInfo requestInfo = parseAnswer(jsonObject);
            list.add(requestInfo);
        }
        return list;
    }


}
