/*
 * Serializes ContactInfo links for menu items. buildLinkList turns a null list into an empty
 * array, so MenuItemJson always writes a links key.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.ContactInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkJson extends JsonHelper {

    public static JSONObject buildLink(ContactInfo link) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", link.getUrl());
        json.put("descricao", link.getDescription());
        json.put("idAluno", link.getStudentId());
        return json;
    }

    public static JSONArray buildLinkList(List<ContactInfo> linkList) throws JSONException {
        if (linkList == null) {
            return new JSONArray();
        }

        JSONArray json = new JSONArray();
        // Each link goes through buildLink, so all entries share the same key set.
        for (ContactInfo link : linkList) {
            json.put(buildLink(link));
        }
        return json;
    }
}
