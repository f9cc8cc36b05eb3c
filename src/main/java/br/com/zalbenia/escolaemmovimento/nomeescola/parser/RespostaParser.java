/*
 * Returns the "resposta" text of a response after a status check; a failed status throws the
 * CodedException from toException instead.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;

import org.json.JSONException;
import org.json.JSONObject;

public class RespostaParser extends BaseParser{

    public static String respostaFromJson(JSONObject json)
            throws CodedException, JSONException {

        if (!isStatusOk(json))
            throw toException(json);

        return getOptString(json, "resposta");
    }
}
