package br.com.zalbenia.escolaemmovimento.nomeescola.json;

import android.database.Cursor;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestDetail;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.AlunoParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestParser extends BaseParser {

    public static RequestView readRequest(Cursor cursor) {
        RequestView requestView = new RequestView();
        requestView.setSequence(getInt(cursor, "_id"));
        requestView.setName(getString(cursor, "descricao"));
        requestView.setComment(getString(cursor, "status"));
        requestView.setCode(getString(cursor, "dataCriacao"));
        requestView.setNote(getString(cursor, "dataUltimaAlteracao"));
        requestView.setFinished(getBooleanColumn(cursor, "usuarioSolicitante"));
        requestView.setCanceled(getBooleanColumn(cursor, "usuarioPodeAtender"));
        requestView.setProcessing(getBooleanColumn(cursor, "podeSerCanceladaPeloSolicitante"));
        requestView.setWaiting(getBooleanColumn(cursor, "permiteComentariosPeloSolicitante"));
        requestView.setUrgent(getBooleanColumn(cursor, "existemRespostasPadroes"));
        requestView.setVisible(getBooleanColumn(cursor, "usarSomenteRespostasPadroes"));
        requestView.setEditable(getBooleanColumn(cursor, "souAtendente"));
        requestView.setEnabled(getBooleanColumn(cursor, "naoVisualizado"));
        requestView.setSignature(getString(cursor, "urlAnexo"));
        requestView.setParent(readChannel(cursor));
        requestView.setDetail(readRequester(cursor));
        requestView.setRequester(readAttendant(cursor));
        requestView.setAssignee(readClient(cursor));
        requestView.setDeleted(getBooleanColumn(cursor, "arquivado"));
        return requestView;
    }

    public static RequestNode readChannel(Cursor cursor) {
        RequestNode requestChannel = new RequestNode();
        requestChannel.setOrder(getInt(cursor, "idChannel"));
        requestChannel.setTitle(getString(cursor, "channelName"));
        requestChannel.setSubtitle(getString(cursor, "channelDescription"));
        requestChannel.setDescription(getString(cursor, "channelUrl"));
        requestChannel.setHint(getString(cursor, "channelType"));
        return requestChannel;
    }

    public static RequestDetail readRequester(Cursor cursor) {
        RequestDetail requestDetail = new RequestDetail();
        requestDetail.setId(getInt(cursor, "requesterId"));
        requestDetail.setName(getString(cursor, "requesterName"));
        requestDetail.setPhotoUrl(getString(cursor, "requesterAvatar"));
        return requestDetail;
    }

    public static RequestItem readAttendant(Cursor cursor) {
        RequestItem requestGuest = new RequestItem();
        requestGuest.setId(getInt(cursor, "attendantId"));
        requestGuest.setName(getString(cursor, "attendantName"));
        requestGuest.setPhotoUrl(getString(cursor, "attendantAvatar"));
        return requestGuest;
    }

    public static DetailedItem readClient(Cursor cursor) {
        DetailedItem detailedItem = new DetailedItem();
        detailedItem.setId(Integer.toString(getInt(cursor, "clientId")));
        detailedItem.setName(getString(cursor, "clientName"));
        detailedItem.setSubtitle(getString(cursor, "clientAvatar"));
        return detailedItem;
    }

    public static RequestView parseRequest(JSONObject object) throws JSONException {
        RequestView requestView = new RequestView();
        requestView.setSequence(getInteger(object, "id"));
        requestView.setName(getOptString(object, "descricao"));
        requestView.setComment(getOptString(object, "status"));
        requestView.setCode(getOptString(object, "dataCriacao"));
        requestView.setNote(getOptString(object, "dataUltimaAlteracao"));
        requestView.setFinished(getBoolean(object, "usuarioSolicitante"));
        requestView.setCanceled(getBoolean(object, "usuarioPodeAtender"));
        requestView.setProcessing(getBoolean(object, "podeSerCanceladaPeloSolicitante"));
        requestView.setWaiting(getBoolean(object, "permiteComentariosPeloSolicitante"));
        requestView.setUrgent(getBoolean(object, "existemRespostasPadroes"));
        requestView.setVisible(getBoolean(object, "usarSomenteRespostasPadroes"));
        requestView.setEditable(getBoolean(object, "souAtendente"));
        requestView.setEnabled(getBoolean(object, "naoVisualizado"));
        requestView.setSignature(getOptString(object, "urlAnexo"));
        requestView.setDetail(parseRequester(getObject(object, "solicitante")));
        requestView.setRequester(parseAttendant(getObject(object, "atendente")));
        requestView.setAssignee(AlunoParser.alunoDetailFromJson(getObject(object, "cliente")));
        requestView.setParent(ChannelParser.parseChannel(getObject(object, "canal")));
        requestView.setDeleted(getBoolean(object, "arquivado"));
        return requestView;
    }

    public static List<RequestView> parseRequests(JSONObject object) throws CodedException, JSONException {
        List<RequestView> list = new ArrayList<RequestView>();
        if (!isSuccess(object)) {
            throw buildException(object);
        }
        JSONArray jsonArray = object.getJSONArray("solicitacoes");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            list.add(parseRequest(jsonObject));
        }
        return list;
    }

    public static String parseTimestamp(JSONObject object) {
        String timestamp = null;
        try {
            timestamp = getOptString(object, "timestamp");
        } catch (JSONException e) {
            // a missing or unreadable timestamp yields null
        }
        return timestamp;
    }

    public static RequestDetail parseRequester(JSONObject object) throws JSONException {
        if (object == null) {
            return null;
        }
        RequestDetail detail = new RequestDetail();
        detail.setId(getInteger(object, "id"));
        detail.setName(getOptString(object, "nome"));
        detail.setPhotoUrl(getOptString(object, "openFotoUsuario"));
        return detail;
    }

    public static RequestItem parseAttendant(JSONObject object) throws JSONException {
        if (object == null) {
            return null;
        }
        RequestItem item = new RequestItem();
        item.setId(getInteger(object, "id"));
        item.setName(getOptString(object, "nome"));
        item.setPhotoUrl(getOptString(object, "openFotoUsuario"));
        return item;
    }

}
