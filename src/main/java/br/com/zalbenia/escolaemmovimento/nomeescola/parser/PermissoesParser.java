/*
 * Reads chat permission flags from a response into a FlagSet: a failed status throws toException's
 * CodedException, otherwise three booleans are copied with getBoolean.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.FlagSet;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissoesParser extends BaseParser {

    public static FlagSet permissoesFromJson(JSONObject json) throws CodedException, JSONException {
        // The FlagSet is created before the status check but is only returned on success.
        FlagSet flags = new FlagSet();

        if (!isStatusOk(json))
            throw toException(json);

        flags.setChatEnabled( getBoolean(json, "permitidoConversa") );
        flags.setStudentConversationAllowed( getBoolean(json, "permitidoCriarConversaAluno") );
        flags.setUserConversationAllowed( getBoolean(json, "permitidoCriarConversaUsuario") );

        return flags;
    }
}
