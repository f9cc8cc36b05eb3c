/*
 * Builds announcement payloads: a send request from a ClassReport whose recipients are either
 * students or classes, and a load filter from a StatusInfo. Recipient arrays come from
 * buildAlunoRecipients or buildTurmaRecipients. Each entry carries identificador, nome and a fixed
 * tipoDestinatario of ALUNO or TURMA.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Person;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.report.ClassReport;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.report.StatusInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComunicadoJson extends JsonHelper {

    /**
     * Announcement with fixed type, no response and zero waiting days. The token key comes from
     * getToken().
     */
    public static JSONObject buildComunicado(ClassReport comunicado) throws JSONException {
        JSONObject json = buildToken(comunicado.getToken());
        json.put("tipoMensagem", "COMUNICADO");
        json.put("sumario", comunicado.getSummary());
        json.put("corpo", comunicado.getBody());
        json.put("tipoResposta", "SEM_RESPOSTA");
        // The message type, response type, zero waiting days and recipient segment are constants,
        // so nothing in ClassReport changes them.
        json.put("diasEsperandoResposta", 0);
        json.put("segmentoTipoDestinatario", "AMBOS");

        // Student recipients take precedence. Class recipients are used only when the student list
        // is null or empty, and then getClasses() must not be null.
        if (comunicado.getStudents() != null && comunicado.getStudents().size() > 0) {
            json.put("destinatarios", buildAlunoRecipients(comunicado.getStudents()));
        } else {
            // If getClasses() is empty, destinatarios is written as an empty array.
            json.put("destinatarios", buildTurmaRecipients(comunicado.getClasses()));
        }

        return json;
    }

    /**
     * dataUltimaMensagem is always present, as the string "null" when getLastMessageDate() is null.
     */
    public static JSONObject buildComunicadoFilter(StatusInfo filter) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", filter.getToken());
        json.put("tipo", filter.getLoadType());
        if (filter.getLastMessageDate() != null) {
            json.put("dataUltimaMensagem", filter.getLastMessageDate());
        } else {
            json.put("dataUltimaMensagem", "null");
        }
        return json;
    }

    /**
     * entries must not be null; an empty list yields an empty array. Here identificador is the
     * Person id.
     */
    public static JSONArray buildTurmaRecipients(List<Person> entries) throws JSONException {
        JSONArray destinatarios = new JSONArray();
        for (Person destinatario : entries) {
            JSONObject json = new JSONObject();
            json.put("identificador", destinatario.getId());
            json.put("nome", destinatario.getName());
            json.put("tipoDestinatario", "TURMA");
            destinatarios.put(json);
        }
        return destinatarios;
    }

    /**
     * identificador is the student's academic record, not getId(), so a student recipient is keyed
     * differently from the student objects AlunoJson builds.
     */
    public static JSONArray buildAlunoRecipients(List<DetailedItem> students) throws JSONException {
        JSONArray destinatarios = new JSONArray();
        for (DetailedItem destinatario : students) {
            JSONObject json = new JSONObject();
            json.put("identificador", destinatario.getAcademicRecord());
            json.put("nome", destinatario.getName());
            json.put("tipoDestinatario", "ALUNO");
            destinatarios.put(json);
        }
        return destinatarios;
    }
}
