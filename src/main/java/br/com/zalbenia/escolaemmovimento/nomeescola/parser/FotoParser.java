/*
 * Maps a JSON array of link entries into ContactInfo objects holding url, description and student
 * id; MenuParser uses it to fill a menu's links.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FotoParser extends BaseParser{

    public static List<ContactInfo> fotosFromArray(JSONArray fotos)
            throws JSONException {
        List<ContactInfo> links;

        // A null array yields a null list, not an empty one, so callers must handle null.
        if (fotos == null)
            links = null;
        else {
            links = new ArrayList<>();

            int size = fotos.length();
            for (int i = 0; i < size; i++) {
                // Any element that is not a JSON object makes getJSONObject throw and the whole
                // array fails.
                JSONObject foto = fotos.getJSONObject(i);
                ContactInfo link = fotoFromJson(foto);
                links.add(link);
            }
        }

        return links;
    }

    public static ContactInfo fotoFromJson(JSONObject json)
            throws JSONException {
        ContactInfo link = new ContactInfo();

        link.setUrl(getOptString(json, "url"));
        link.setDescription(getOptString(json, "descricao"));
        link.setStudentId(getOptString(json, "idAluno"));

        return link;
    }
}
