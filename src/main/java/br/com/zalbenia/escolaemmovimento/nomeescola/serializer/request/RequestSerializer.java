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
     * Boolean fields all go through toFlag. Each nested object (canal, cliente, solicitante,
     * atendente) is written only when its source is non-null, so readers must treat those keys as
     * optional.
     */
    public static JSONObject serialize(RequestView request) throws JSONException {
        JSONObject jsonObj = new JSONObject();

        jsonObj.put("id", request.getSequence());
        jsonObj.put("descricao", request.getName());
        jsonObj.put("status", request.getComment());
        jsonObj.put("dataUltimaAlteracao", request.getNote());
        jsonObj.put("dataCriacao", request.getCode());
        jsonObj.put("usuarioSolicitante", toFlag(request.isFinished()));
        jsonObj.put("usuarioPodeAtender", toFlag(request.isCanceled()));
        jsonObj.put("podeSerCanceladaPeloSolicitante", toFlag(request.isProcessing()));
        jsonObj.put("permiteComentariosPeloSolicitante", toFlag(request.isWaiting()));
        jsonObj.put("existemRespostasPadroes", toFlag(request.isUrgent()));
        jsonObj.put("usarSomenteRespostasPadroes", toFlag(request.isVisible()));
        jsonObj.put("arquivado", toFlag(request.isDeleted()));
        jsonObj.put("souAtendente", toFlag(request.isEditable()));
        jsonObj.put("urlAnexo", request.getSignature());

        if (request.getParent() != null)
            jsonObj.put("canal", RequestTypeSerializer.serialize(request.getParent()));

        if (request.getAssignee() != null) {
            final DetailedItem assignee = request.getAssignee();

            JSONObject jsonInner = new JSONObject();
            jsonInner.put("nome", assignee.getName());
            jsonInner.put("openUrlFoto", assignee.getSubtitle());
            jsonObj.put("cliente", jsonInner);
        }

        if (request.getDetail() != null) {
            final RequestDetail detail = request.getDetail();
            JSONObject jsonInner = new JSONObject();
            jsonInner.put("nome", detail.getName());
            jsonInner.put("openFotoUsuario", detail.getPhotoUrl());
            jsonObj.put("solicitante", jsonInner);
        }

        if (request.getRequester() != null) {
            final RequestItem requester = request.getRequester();
            JSONObject jsonInner = new JSONObject();
            jsonInner.put("nome", requester.getName());
            jsonInner.put("openFotoUsuario", requester.getPhotoUrl());
            jsonObj.put("atendente", jsonInner);
        }

        return jsonObj;
    }

    /**
     * "idCliente" requires an assignee. "idEquipe" additionally requires that assignee to have a
     * person, so it can be absent even when "idCliente" is present.
     */
    public static JSONObject buildRequestSummary(Profile profile, RequestView parent) throws JSONException {
        JSONObject jsonObject = buildToken(profile.getToken());

        jsonObject.put("descricao", parent.getName());

        final RequestNode type = parent.getParent();
        if (type != null)
            jsonObject.put("idCanal", type.getOrder());

        if (parent.getAssignee() != null) {
            jsonObject.put("idCliente", parent.getAssignee().getId());

            if (parent.getAssignee().getPerson() != null)
                jsonObject.put("idEquipe", parent.getAssignee().getPerson().getTeamId());
        }

        return jsonObject;
    }

    /**
     * Unlike buildRequestMessage, "texto" is always sent when a state is given. "idMensagemPadrao"
     * is added alongside it only for a positive cursor. With a null state, only the token, id and
     * status go out.
     */
    public static JSONObject buildStatusMessage(Profile profile, RequestView parent, RequestState message, String correlId) throws JSONException {
        JSONObject jsonObject = buildToken(profile.getToken());

        jsonObject.put("idSolicitacao", parent.getSequence());
        // "status" carries the correlId argument exactly as the caller passes it.
        jsonObject.put("status", correlId);

        if (message != null) {
            jsonObject.put("texto", message.getTitle());

            if (message.getCursor() > 0)
                jsonObject.put("idMensagemPadrao", message.getCursor());
        }

        return jsonObject;
    }

    /**
     * Smallest request body: the token plus the timestamp, with no request id.
     */
    public static JSONObject buildTimestampMessage(Profile profile, String lastUpdate) throws JSONException {
        JSONObject jsonObject = buildToken(profile.getToken());

        jsonObject.put("timestamp", lastUpdate);

        return jsonObject;
    }

}
