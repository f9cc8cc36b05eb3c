/*
 * Maps one SortableItem to a chat student entry; possuiChat carries isSelected() as "S" or "N"
 * through JsonHelper.toFlag.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AlunoChatJson extends JsonHelper {

    public static JSONObject buildStudent(SortableItem student) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("nomeAluno", student.getCode());
        json.put("idAluno", student.getName());
        json.put("possuiChat", toFlag(student.isSelected()));
        json.put("sexo", student.getGender());
        return json;
    }
}
