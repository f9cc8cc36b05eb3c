/*
 * Shared base for the json2 builders: S/N flag encoding, a string-list array, and token-seeded
 * objects that the request builders extend with put.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * Maps TRUE to "S", and both FALSE and null to "N". The null check comes first, so a null
     * Boolean is never unboxed.
     */
    protected static String toFlag(Boolean bool) {
        return (bool !=null && bool) ? "S" : "N";
    }

    /**
     * Returns null, not an empty array, for a null or empty list; otherwise returns each string in
     * list order.
     */
    public static JSONArray toJsonArray(List<String> items) {
        JSONArray itemsJSON = null;
        if(items==null || items.isEmpty()) {
            return itemsJSON;
        }
        itemsJSON = new JSONArray();
        if (items!=null && !items.isEmpty()) {
            for(int i = 0; i < items.size(); i++) {
                itemsJSON.put(items.get(i));
            }
        } else {
            itemsJSON.put("null");
        }
        return itemsJSON;
    }

    public static JSONObject buildToken(String token) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", token);
        return json;
    }

    public static JSONObject buildTokenWithTimestamp(String token, String timestamp) throws JSONException {
        JSONObject json = buildToken(token);
        json.put("timestamp", timestamp);
        return json;
    }
}
