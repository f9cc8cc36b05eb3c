package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import android.text.TextUtils;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.AccessToken;

import java.util.List;

import org.json.JSONArray;

public class TipoEventoIdsJson {

    /**
     * Returns null for a null or empty list. Entries whose getId() is null or empty are
     * skipped, so the array can still end up empty.
     */
    public static JSONArray buildEventTypeIds(List<AccessToken> eventTypes) {
        JSONArray idsJson = null;
        if (eventTypes == null || eventTypes.isEmpty()) {
            return idsJson;
        }
        idsJson = new JSONArray();
        for (AccessToken item : eventTypes) {
            if (!TextUtils.isEmpty(item.getId())) {
                idsJson.put(item.getId());
            }
        }
        return idsJson;
    }
}
