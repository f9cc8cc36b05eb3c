/*
 * Serializes DetailedItem students into request and reply JSON: single entries with a nested class
 * object, a token-plus-class-id lookup request, an envelope listing students under "alunos", and a
 * bare array. The single-entry form and the envelope form use different key sets for the same
 * data, for example openUrlFoto versus urlPublica for the photo URL.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlunoJson extends JsonHelper {

    public static JSONObject buildAluno(DetailedItem dataItem) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("nome", dataItem.getName());
        json.put("id", dataItem.getId());
        json.put("openUrlFoto", dataItem.getPhotoUrl());
        json.put("sexo", dataItem.getGender());

        // TurmaJson.buildTurma returns null for a null class, and putting null removes the key, so
        // turma is then absent from the student object.
        JSONObject turmaJson = TurmaJson.buildTurma(dataItem.getStudentClass());
        json.put("turma", turmaJson);
        return json;
    }

    public static JSONObject buildAlunoByTurma(String token, String turmaId) throws JSONException {
        JSONObject json = buildToken(token);
        json.put("idTurma", turmaId);
        return json;
    }

    public static JSONObject buildAlunoList(List<DetailedItem> students) throws JSONException {
        JSONObject mainJson = new JSONObject();
        JSONArray alunoJsonArray = new JSONArray();

        // students must not be null, because the loop dereferences it directly, unlike
        // buildAlunoArray, which returns an empty array for null.
        for (DetailedItem aluno : students) {
            JSONObject alunoJson = new JSONObject();
            alunoJson.put("nome", aluno.getName());
            alunoJson.put("id", aluno.getId());
            alunoJson.put("idTurma", aluno.getClassId());
            alunoJson.put("sexo", aluno.getGender());
            alunoJson.put("urlPublica", aluno.getPhotoUrl());
            alunoJson.put("registroAcademico", aluno.getAcademicRecord());
            alunoJsonArray.put(alunoJson);
        }

        mainJson.put("alunos", alunoJsonArray);
        return mainJson;
    }

    public static JSONArray buildAlunoArray(List<DetailedItem> items) throws JSONException {
        if (items == null) {
            return new JSONArray();
        }

        JSONArray json = new JSONArray();
        for (DetailedItem item : items) {
            json.put(buildAluno(item));
        }
        return json;
    }
}
