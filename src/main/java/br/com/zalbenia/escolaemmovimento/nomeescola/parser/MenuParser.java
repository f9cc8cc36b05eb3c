/*
 * Turns a menu response into MenuTab objects. menusFromJson checks the status, where failure
 * throws toException's CodedException. It returns an empty list when "menus" is null or empty and
 * otherwise maps each entry with menuFromJson. Entry links go through FotoParser, and text flags
 * go through parseFlag.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import android.text.TextUtils;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.MenuTab;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuParser extends BaseParser{

    public static List<MenuTab> menusFromJson(JSONObject json)
            throws CodedException, JSONException {
        List<MenuTab> menus;

        // An OK status with no menus still gives a non-null empty list, so callers never get null
        // on success.
        if (isStatusOk(json)) {
            //menu
            if ( !isNullOrEmpty(json, "menus") )
                menus = menusFromArray( menusArrayFromJson(json) );
            else
                menus = new ArrayList<>();
        }
        else
            throw toException(json);

        return menus;
    }

    public static List<MenuTab> menusFromArray(JSONArray array)
            throws JSONException {
        List<MenuTab> menus = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            MenuTab menu = menuFromJson(json);

            // getType() must be non-null here, or contains throws NullPointerException.
            String menuType = menu.getType();
            // every menu type is currently kept
            boolean valid = true;

            if (menuType.contains("PENDENCIAS"))
                valid = true;
            else if (menuType.contains("AGENDA"))
                valid = true;

            if (valid)
                menus.add(menu);
        }
        return menus;
    }

    public static JSONArray menusArrayFromJson(JSONObject json)
            throws JSONException {
        return json.getJSONArray("menus");
    }

    public static MenuTab menuFromJson(JSONObject json)
            throws JSONException {
        MenuTab menu = new MenuTab();
        menu.setTitle(getOptString(json, "nome"));
        menu.setSortOrder(getInteger(json, "ordem"));
        // The type goes through applyType rather than a plain setter, so MenuTab may derive more
        // from the raw "tipoItemCelular" text.
        menu.applyType(getOptString(json, "tipoItemCelular"));
        menu.setSection(getOptString(json, "tipoMenuAcademico"));
        menu.setOpenInBrowser(parseFlag(json, "abrirNavegadorMobile"));

        // Links stay unset when "links" is null or empty.
        if ( !isNullOrEmpty(json, "links") ) {
            JSONArray links = json.getJSONArray("links");
            menu.setLinks(FotoParser.fotosFromArray(links));
        }

        return menu;
    }

    /**
     * Returns true for an empty or missing value and for "S", "TRUE" or "1" in any letter case.
     * matches compares the whole string, so "true" gives true while "SIM", "N" or "0" give false.
     */
    protected static Boolean parseFlag(JSONObject json, String flag)
            throws JSONException {
        Boolean parsed = false;
        String param = getOptString(json, flag);

        if ( TextUtils.isEmpty(param)
            || param.toUpperCase().matches("S")
            || param.toUpperCase().matches("TRUE")
            || param.toUpperCase().matches("1") )
            parsed = true;

        return parsed;
    }
}
