package br.com.zalbenia.escolaemmovimento.nomeescola.serializer.request;

import br.com.zalbenia.escolaemmovimento.nomeescola.json2.JsonHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestState;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSerializer extends JsonHelper {

    /**
     * Starts from the token object for the profile token. "idCanal" is added only when the request
     * has a channel; otherwise the key is left out entirely.
     */
    public static JSONObject buildChannelMessage(Profile profile, RequestView request) throws JSONException {
        JSONObject jsonObject = buildToken(profile.getToken());

        if (request.getChannel() != null)
            jsonObject.put("idCanal", request.getChannel().getId());

        return jsonObject;
    }

    public static JSONObject buildRequestMessage(Profile profile, RequestState state) throws JSONException {
        JSONObject jsonObject = buildToken(profile.getToken());

        jsonObject.put("idSolicitacao", state.getRequisitionId());
        // Exactly one of the two keys is sent. A positive standard answer id is sent as such; zero
        // or a negative one sends the text as free "texto".
        if (state.getStandardAnswerId() > 0)
            jsonObject.put("idMensagemPadrao", state.getStandardAnswerId());
        else
            jsonObject.put("texto", state.getText());

        return jsonObject;
    }

    /**
     * Token plus the caller's last-update string, passed through unchanged, and the request
     * id as "idSolicitacao".
     */
    public static JSONObject buildTimestampedRequest(Profile profile, String lastUpdate, RequestView request) throws JSONException {
        JSONObject jsonObject = buildToken(profile.getToken());

        jsonObject.put("timestamp", lastUpdate);
        jsonObject.put("idSolicitacao", request.getId());

        return jsonObject;
    }
}
