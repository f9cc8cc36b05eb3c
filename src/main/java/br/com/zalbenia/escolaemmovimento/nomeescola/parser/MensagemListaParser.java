/*
 * Parses a message-list response into AppVersion objects. After the status check, where failure
 * throws the CodedException from toException, it walks "mensagens" and fills each message inline
 * rather than through MensagemParser. It also reads different keys, such as "idMensagem", "corpo"
 * and "nomeRemetente".
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MensagemListaParser extends BaseParser {

    public static List<AppVersion> mensagensFromJson(JSONObject json)
            throws CodedException, JSONException {
        List<AppVersion> msgs = new ArrayList<>();

        if (!isStatusOk(json))
            throw toException(json);

        //mensagens
        JSONArray mensagens = json.getJSONArray("mensagens");

        for (int i = 0; i < mensagens.length(); i++) {
            AppVersion mensagem = new AppVersion();
            JSONObject item = mensagens.getJSONObject(i);

            mensagem.setId( getOptString(item, "idMensagem") );
            mensagem.setSummary( getOptString(item, "sumario") );
            mensagem.setBody( getOptString(item, "corpo") );
            mensagem.setDate( getOptString(item, "data") );
            mensagem.setStatusDescription( getOptString(item, "descricaoStatus") );
            mensagem.setImageUrl( getOptString(item, "urlFoto") );
            // Every message from this list is marked read; no read flag is taken from the item.
            mensagem.setRead(true);
            mensagem.setSender( getOptString(item, "nomeRemetente") );
            // The type is read with getInteger, unlike MensagemParser.mensagemFromJson, which uses
            // json.getInt on "tipo".
            mensagem.setType( getInteger(item, "idTipoMensagem") );

            msgs.add(mensagem);
        }

        return msgs;
    }
}
