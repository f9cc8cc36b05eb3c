/*
 * Turns the "alunos" array of a response into SortableItem entries. parseStudents checks the
 * status, throwing the response's CodedException on failure, then passes each element to
 * parseStudent in order.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentParser extends BaseParser {

    public static SortableItem parseStudent(final JSONObject response) throws JSONException {
        SortableItem sortableItem = new SortableItem();

        sortableItem.setCode(getOptString(response, "nomeAluno"));
        sortableItem.setName(getOptString(response, "idAluno"));
        sortableItem.setGender(getOptString(response, "sexo"));
        // "possuiChat" goes through parseBoolean, so a missing value or "N", "false" or "0" leaves
        // the item unselected.
        sortableItem.setSelected(parseBoolean(getOptString(response, "possuiChat")));

        return sortableItem;
    }

    public static List<SortableItem> parseStudents(final JSONObject response) throws CodedException, JSONException {
        final List<SortableItem> toReturn = new ArrayList<>();

        if (!isStatusOk(response))
            throw toException(response);

        // Required: a missing "alunos" key throws JSONException, and an empty array yields an
        // empty list.
        final JSONArray jsonItems = response.getJSONArray("alunos");
        for (int index = 0; index < jsonItems.length(); index ++) {
            toReturn.add(parseStudent(jsonItems.getJSONObject(index)));
        }

        return toReturn;
    }
}
