/*
 * Builds RequestView records, either from one Android Cursor row or from server JSON. On the
 * cursor path, readRequest reads the flat request columns, then fills the channel, requester,
 * attendant and client through readChannel, readRequester, readAttendant and readClient. Each of
 * these reads prefixed columns of the same current row. On the JSON path, parseRequests checks the
 * status and maps each "solicitacoes" entry through parseRequest. parseRequest hands the nested
 * objects to parseRequester, parseAttendant, AlunoParser and ChannelParser.parseChannel.
 * parseTimestamp reads the response "timestamp" separately.
 */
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

    /**
     * The cursor must already point at the wanted row, since every helper below reads from that
     * same position.
     */
    public static RequestView readRequest(Cursor cursor) {
        RequestView requestView = new RequestView();
        requestView.setId(getInt(cursor, "_id"));
        requestView.setDescription(getString(cursor, "descricao"));
        requestView.setStatus(getString(cursor, "status"));
        requestView.setCreationDate(getString(cursor, "dataCriacao"));
        requestView.setLastChangeDate(getString(cursor, "dataUltimaAlteracao"));
        requestView.setUserRequester(getBooleanColumn(cursor, "usuarioSolicitante"));
        requestView.setAttendableByUser(getBooleanColumn(cursor, "usuarioPodeAtender"));
        requestView.setCancelableByRequester(getBooleanColumn(cursor, "podeSerCanceladaPeloSolicitante"));
        requestView.setCommentableByRequester(getBooleanColumn(cursor, "permiteComentariosPeloSolicitante"));
        requestView.setStandardAnswersAvailable(getBooleanColumn(cursor, "existemRespostasPadroes"));
        requestView.setStandardAnswersOnly(getBooleanColumn(cursor, "usarSomenteRespostasPadroes"));
        requestView.setUserAttendant(getBooleanColumn(cursor, "souAtendente"));
        requestView.setUnseen(getBooleanColumn(cursor, "naoVisualizado"));
        requestView.setAttachmentUrl(getString(cursor, "urlAnexo"));
        // The cursor helpers always create their objects, so a request read from the cursor never
        // has a null channel, requester, attendant or client. The JSON path can leave these null.
        requestView.setChannel(readChannel(cursor));
        requestView.setRequester(readRequester(cursor));
        requestView.setAttendant(readAttendant(cursor));
        requestView.setClient(readClient(cursor));
        requestView.setArchived(getBooleanColumn(cursor, "arquivado"));
        return requestView;
    }

    /**
     * Restores only the fields stored in the row. Rank, position, instructions and clients stay
     * unset, unlike a channel parsed from JSON.
     */
    public static RequestNode readChannel(Cursor cursor) {
        RequestNode requestChannel = new RequestNode();
        requestChannel.setId(getInt(cursor, "idChannel"));
        requestChannel.setName(getString(cursor, "channelName"));
        requestChannel.setDescription(getString(cursor, "channelDescription"));
        requestChannel.setImageUrl(getString(cursor, "channelUrl"));
        requestChannel.setType(getString(cursor, "channelType"));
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
        // The client id is stored as an int column but DetailedItem takes a String id, so it is
        // converted here. A stored 42 becomes "42".
        detailedItem.setId(Integer.toString(getInt(cursor, "clientId")));
        detailedItem.setName(getString(cursor, "clientName"));
        detailedItem.setPhotoUrl(getString(cursor, "clientAvatar"));
        return detailedItem;
    }

    /**
     * Builds the request field by field. Each nested object goes to its own parser, which gives
     * null when that object is absent.
     */
    public static RequestView parseRequest(JSONObject object) throws JSONException {
        RequestView requestView = new RequestView();
        requestView.setId(getInteger(object, "id"));
        requestView.setDescription(getOptString(object, "descricao"));
        requestView.setStatus(getOptString(object, "status"));
        requestView.setCreationDate(getOptString(object, "dataCriacao"));
        requestView.setLastChangeDate(getOptString(object, "dataUltimaAlteracao"));
        requestView.setUserRequester(getBoolean(object, "usuarioSolicitante"));
        requestView.setAttendableByUser(getBoolean(object, "usuarioPodeAtender"));
        requestView.setCancelableByRequester(getBoolean(object, "podeSerCanceladaPeloSolicitante"));
        requestView.setCommentableByRequester(getBoolean(object, "permiteComentariosPeloSolicitante"));
        requestView.setStandardAnswersAvailable(getBoolean(object, "existemRespostasPadroes"));
        requestView.setStandardAnswersOnly(getBoolean(object, "usarSomenteRespostasPadroes"));
        requestView.setUserAttendant(getBoolean(object, "souAtendente"));
        requestView.setUnseen(getBoolean(object, "naoVisualizado"));
        requestView.setAttachmentUrl(getOptString(object, "urlAnexo"));
        requestView.setRequester(parseRequester(getObject(object, "solicitante")));
        requestView.setAttendant(parseAttendant(getObject(object, "atendente")));
        requestView.setClient(AlunoParser.alunoDetailFromJson(getObject(object, "cliente")));
        // The channel is parsed with no parent, so its rank equals its own "ordem", and its
        // "clientes" are read as well.
        requestView.setChannel(ChannelParser.parseChannel(getObject(object, "canal")));
        requestView.setArchived(getBoolean(object, "arquivado"));
        return requestView;
    }

    /**
     * A failed status throws the exception from toException before the "solicitacoes" array is
     * touched. A missing array makes getJSONArray throw JSONException. The list keeps the server
     * order.
     */
    public static List<RequestView> parseRequests(JSONObject object) throws CodedException, JSONException {
        List<RequestView> list = new ArrayList<RequestView>();
        if (!isStatusOk(object)) {
            throw toException(object);
        }
        JSONArray jsonArray = object.getJSONArray("solicitacoes");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            list.add(parseRequest(jsonObject));
        }
        return list;
    }

    /**
     * The status is not checked here, and any JSONException is swallowed, so callers get null
     * rather than an exception when the timestamp cannot be read.
     */
    public static String parseTimestamp(JSONObject object) {
        String timestamp = null;
        try {
            timestamp = getOptString(object, "timestamp");
        } catch (JSONException e) {
            // a missing or unreadable timestamp yields null
        }
        return timestamp;
    }

    /**
     * The requester and attendant share the same JSON shape (id, nome, openFotoUsuario) but go
     * into different model types, RequestDetail and RequestItem.
     */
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
