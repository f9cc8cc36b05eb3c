/*
 * Converts request models into JSON for two uses. serialize writes a full RequestView as a nested
 * object, while the build methods start from buildToken(profile.getToken()) and add only the keys
 * one server call needs. Optional parts are guarded by null checks, so an absent channel, client,
 * requester or attendant omits its key instead of writing an empty object. Channel serialization
 * is passed to RequestTypeSerializer.serialize.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.serializer.request;

import br.com.zalbenia.escolaemmovimento.nomeescola.json2.JsonHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestDetail;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestState;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSerializer extends JsonHelper {
    /**
     * Scalar getters are put directly, and org.json drops a key whose value is null, so a null
     * description or date leaves that key out.
     */
    public static JSONObject serialize(RequestView request) throws JSONException {
        JSONObject jsonObj = new JSONObject();

        jsonObj.put("id", request.getId());
        jsonObj.put("descricao", request.getDescription());
        jsonObj.put("status", request.getStatus());
        jsonObj.put("dataUltimaAlteracao", request.getLastChangeDate());
        jsonObj.put("dataCriacao", request.getCreationDate());
        // The eight boolean properties below are all converted through toFlag rather than written
        // as JSON booleans, so a new flag needs the same conversion to keep one format.
        jsonObj.put("usuarioSolicitante", toFlag(request.isUserRequester()));
        jsonObj.put("usuarioPodeAtender", toFlag(request.isAttendableByUser()));
        jsonObj.put("podeSerCanceladaPeloSolicitante", toFlag(request.isCancelableByRequester()));
        jsonObj.put("permiteComentariosPeloSolicitante", toFlag(request.isCommentableByRequester()));
        jsonObj.put("existemRespostasPadroes", toFlag(request.isStandardAnswersAvailable()));
        jsonObj.put("usarSomenteRespostasPadroes", toFlag(request.isStandardAnswersOnly()));
        jsonObj.put("arquivado", toFlag(request.isArchived()));
        jsonObj.put("souAtendente", toFlag(request.isUserAttendant()));
        jsonObj.put("urlAnexo", request.getAttachmentUrl());

        // The channel is nested as the full object RequestTypeSerializer builds, including its
        // "clientes" key.
        if (request.getChannel() != null)
            jsonObj.put("canal", RequestTypeSerializer.serialize(request.getChannel()));

        // The client, requester and attendant blocks each write a name and photo URL, but the
        // photo key differs: "openUrlFoto" for the client and "openFotoUsuario" for the other two.
        if (request.getClient() != null) {
            final DetailedItem client = request.getClient();

            JSONObject jsonInner = new JSONObject();
            jsonInner.put("nome", client.getName());
            jsonInner.put("openUrlFoto", client.getPhotoUrl());
            jsonObj.put("cliente", jsonInner);
        }

        if (request.getRequester() != null) {
            final RequestDetail requester = request.getRequester();
            JSONObject jsonInner = new JSONObject();
            jsonInner.put("nome", requester.getName());
            jsonInner.put("openFotoUsuario", requester.getPhotoUrl());
            jsonObj.put("solicitante", jsonInner);
        }

        if (request.getAttendant() != null) {
            final RequestItem attendant = request.getAttendant();
            JSONObject jsonInner = new JSONObject();
            jsonInner.put("nome", attendant.getName());
            jsonInner.put("openFotoUsuario", attendant.getPhotoUrl());
            jsonObj.put("atendente", jsonInner);
        }

        return jsonObj;
    }

    /**
     * "idCliente" requires a client. "idEquipe" additionally requires that client to have a
     * class, so it can be absent even when "idCliente" is present.
     */
    public static JSONObject buildRequestSummary(Profile profile, RequestView request) throws JSONException {
        JSONObject jsonObject = buildToken(profile.getToken());

        jsonObject.put("descricao", request.getDescription());

        final RequestNode channel = request.getChannel();
        // Only the channel id is sent here, not the nested channel object that serialize writes.
        if (channel != null)
            jsonObject.put("idCanal", channel.getId());

        if (request.getClient() != null) {
            jsonObject.put("idCliente", request.getClient().getId());

            if (request.getClient().getStudentClass() != null)
                jsonObject.put("idEquipe", request.getClient().getStudentClass().getId());
        }

        return jsonObject;
    }

    /**
     * Unlike buildRequestMessage, "texto" is always sent when a state is given. "idMensagemPadrao"
     * is added alongside it only for a positive standard answer id. With a null state, only the token, id and
     * status go out.
     */
    public static JSONObject buildStatusMessage(Profile profile, RequestView request, RequestState message, String status) throws JSONException {
        // profile.getToken() is dereferenced first, so a null profile throws NullPointerException
        // before any key is written.
        JSONObject jsonObject = buildToken(profile.getToken());

        jsonObject.put("idSolicitacao", request.getId());
        // "status" carries the status argument exactly as the caller passes it.
        jsonObject.put("status", status);

        if (message != null) {
            jsonObject.put("texto", message.getText());

            // Example: an id of 7 sends "texto" and "idMensagemPadrao" 7; an id of 0 sends "texto"
            // alone.
            if (message.getStandardAnswerId() > 0)
                jsonObject.put("idMensagemPadrao", message.getStandardAnswerId());
        }

        return jsonObject;
    }

    /**
     * Sends only the token plus the caller's last-update string as "timestamp", with no request
     * id, unlike MessageSerializer.buildTimestampedRequest.
     */
    public static JSONObject buildTimestampMessage(Profile profile, String lastUpdate) throws JSONException {
        JSONObject jsonObject = buildToken(profile.getToken());

        jsonObject.put("timestamp", lastUpdate);

        return jsonObject;
    }

}
