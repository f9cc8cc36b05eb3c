/*
 * Builds RequestNode trees from channel JSON sent by the server. parseChannels first checks the
 * response status and throws the exception from toException if it fails. It then walks the
 * "canais" array and, for each entry, uses parseCategory to read an optional "categoria" object
 * and parseChannelWithParent to build the channel node. Channels without a category go straight
 * into one shared map, and channels with a category become children of that category's node in the
 * same map. Each channel's "clientes" array is turned into DetailedItem entries by AlunoParser.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.AlunoParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.BaseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelParser extends BaseParser {

    /**
     * Copies the channel fields, then picks a rank: a child uses its parent's rank, so channels
     * sort together under their category. The client list comes from parseClients.
     */
    private static RequestNode parseChannelWithParent(JSONObject jsonObject, RequestNode parent) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        RequestNode requestNode = new RequestNode();
        requestNode.setId(getInteger(jsonObject, "id"));
        requestNode.setName(getOptString(jsonObject, "nome"));
        requestNode.setDescription(getOptString(jsonObject, "descricao"));
        requestNode.setInstructions(getOptString(jsonObject, "instrucoes"));
        requestNode.setType(getOptString(jsonObject, "tipo"));
        requestNode.setAttachmentAllowed(getBoolean(jsonObject, "permiteEnviarAnexo"));
        requestNode.setImageUrl(getOptString(jsonObject, "openImagemRepresentativa"));
        requestNode.setStudentAccessAllowed(getBoolean(jsonObject, "permitirSolicitacaoParaAcessoAluno"));
        requestNode.setPosition(getInteger(jsonObject, "ordem"));
        // a channel inside a category takes the category's rank
        if (parent != null) {
            requestNode.setRank(parent.getRank());
        } else {
            // A top-level channel ranks by its own "ordem", so a channel with ordem 3 gets rank 3.
            requestNode.setRank(requestNode.getPosition());
        }
        // parseClients returns null for a null array, so if getArray yields null the node keeps
        // null clients rather than an empty list.
        JSONArray array = getArray(jsonObject, "clientes");
        requestNode.setClients(parseClients(array));
        return requestNode;
    }

    /**
     * Keeps the array order and converts each element with AlunoParser.alunoDetailFromJson. An
     * empty array gives an empty list, and an element that is not a JSON object makes
     * getJSONObject throw JSONException.
     */
    public static List<DetailedItem> parseClients(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<DetailedItem> details = new ArrayList<DetailedItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            details.add(AlunoParser.alunoDetailFromJson(object));
        }
        return details;
    }

    public static RequestNode parseChannel(JSONObject object) throws JSONException {
        return parseChannelWithParent(object, null);
    }

    public static List<RequestNode> parseChannels(JSONObject object) throws CodedException, JSONException {
        Map<String, RequestNode> map = new HashMap<String, RequestNode>();
        if (!isStatusOk(object)) {
            throw toException(object);
        }
        // org.json's getJSONArray throws JSONException when "canais" is missing, so a successful
        // response must carry it.
        JSONArray channels = object.getJSONArray("canais");
        // channels with a category are grouped as children of the category node
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            RequestNode category = parseCategory(channel);
            RequestNode requestChannel = parseChannelWithParent(channel, category);
            if (category == null) {
                // When two uncategorised channels share an id, the first one stays and later ones
                // are dropped.
                if (!map.containsKey(Integer.toString(requestChannel.getId())))
                    map.put(Integer.toString(requestChannel.getId()), requestChannel);
            } else {
                // The "canais" prefix keeps category keys apart from bare channel ids, so category
                // 5 ("canais5") never collides with channel 5 ("5").
                String key = "canais" + category.getId();
                if (!map.containsKey(key)) {
                    map.put(key, category);
                }
                // Only the first category node seen for an id is stored, so channels of later
                // entries with the same category id are added to that first node.
                map.get(key).addChild(requestChannel);
            }
        }
        // HashMap iteration order is unspecified, so the list mixes category nodes and bare
        // channels in no fixed order; callers must sort by rank themselves.
        List<RequestNode> list = new ArrayList<RequestNode>(map.values());
        return list;
    }

    /**
     * Returns null when there is no category object. A category node carries its rank from "ordem"
     * but never a type, position or clients.
     */
    public static RequestNode parseCategory(JSONObject channel) throws JSONException {
        RequestNode node = null;
        JSONObject object = getObject(channel, "categoria");
        if (object != null) {
            node = new RequestNode();
            node.setId(getInteger(object, "id"));
            node.setName(getOptString(object, "nome"));
            node.setRank(getInteger(object, "ordem"));
            node.setDescription(getOptString(object, "descricao"));
            node.setImageUrl(getOptString(object, "openImagemRepresentativa"));
        }
        return node;
    }
}
