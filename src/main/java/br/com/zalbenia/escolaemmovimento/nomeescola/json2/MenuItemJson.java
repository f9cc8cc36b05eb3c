/*
 * Serializes MenuTab entries with their nested links, either one at a time or as a bare JSON
 * array.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.MenuTab;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItemJson extends JsonHelper {

    public static JSONObject buildMenuItem(MenuTab menuItem) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("nome", menuItem.getTitle());
        json.put("ordem", menuItem.getSortOrder());
        json.put("tipoItemCelular", menuItem.getType());
        json.put("abrirNavegadorMobile", menuItem.getOpenInBrowser());
        // buildLinkList never returns null, so links is always present, as an empty array when
        // getLinks() is null.
        json.put("links", LinkJson.buildLinkList(menuItem.getLinks()));
        return json;
    }

    public static JSONArray buildMenuItemList(List<MenuTab> menufornecedorItemList) throws JSONException {
        JSONArray json = new JSONArray();
        // The list must not be null, and the array keeps the list's order.
        for (MenuTab menuItem : menufornecedorItemList) {
            json.put(buildMenuItem(menuItem));
        }
        return json;
    }
}
