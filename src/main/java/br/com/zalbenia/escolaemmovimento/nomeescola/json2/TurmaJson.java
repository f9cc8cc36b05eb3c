/*
 * Serializes Person class records into single objects or a "turmas" envelope. buildTurma returns
 * null for a null Person, which lets AlunoJson omit a student's turma.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.Person;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TurmaJson extends JsonHelper {

    public static JSONObject buildTurma(Person dataItem) throws JSONException {
        if (dataItem == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        json.put("nome", dataItem.getName());
        json.put("id", dataItem.getId());
        json.put("serie", dataItem.getGrade());
        json.put("imagemUrl", dataItem.getImageUrl());
        return json;
    }

    public static JSONObject buildTurmaList(List<Person> items) throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray others = new JSONArray();
        // items must not be null; each element goes through buildTurma in list order.
        for (Person item : items) {
            JSONObject otherJson = buildTurma(item);
            others.put(otherJson);
        }
        json.put("turmas", others);
        return json;
    }
}
