package br.com.zalbenia.escolaemmovimento.nomeescola.serializer.request;

import br.com.zalbenia.escolaemmovimento.nomeescola.json2.JsonHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestState;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSerializer extends JsonHelper {

    /**
     * Starts from the token object for the profile token. "idCanal" is added only when the view
     * has a parent node; otherwise the key is left out entirely.
     */
    public static JSONObject buildChannelMessage(Profile profile, RequestView parent) throws JSONException {
        JSONObject jsonObject = buildToken(profile.getToken());

        if (parent.getChannel() != null)
            jsonObject.put("idCanal", parent.getChannel().getId());

        return jsonObject;
    }

    public static JSONObject buildRequestMessage(Profile profile, RequestState state) throws JSONException {
        JSONObject jsonObject = buildToken(profile.getToken());

        jsonObject.put("idSolicitacao", state.getRequisitionId());
        // Exactly one of the two keys is sent. A positive cursor sends a standard-message id; zero
        // or a negative cursor sends the title as free "texto".
        if (state.getStandardAnswerId() > 0)
            jsonObject.put("idMensagemPadrao", state.getStandardAnswerId());
        else
            jsonObject.put("texto", state.getText());

        return jsonObject;
    }

    /**
     * Token plus the caller's last-update string, passed through unchanged, and the request
     * sequence as "idSolicitacao".
     */
    public static JSONObject buildTimestampedRequest(Profile profile, String lastUpdate, RequestView request) throws JSONException {
        JSONObject jsonObject = buildToken(profile.getToken());

        jsonObject.put("timestamp", lastUpdate);
        jsonObject.put("idSolicitacao", request.getId());

        return jsonObject;
    }
}
