/*
 * Turns server JSON into student DetailedItem objects. A response is first checked with
 * isStatusOk, and a failed status becomes the CodedException built by toException. Otherwise the
 * "alunos" array is read and each element is mapped field by field. alunoDetailFromJson is a
 * separate, richer mapping for a single student and pulls in the student's class through
 * TurmaParser.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlunoParser extends BaseParser {

    /**
     * The status check runs before "alunos" is read, so an error response surfaces as a
     * CodedException instead of a JSONException for a missing array.
     */
    public static List<DetailedItem> alunosFromResponse(JSONObject json)
            throws CodedException, JSONException {
        List<DetailedItem> alunos;

        if (!isStatusOk(json))
            throw toException(json);
        alunos = alunosFromJson(json);

        return alunos;
    }

    /**
     * No status check here; getJSONArray throws JSONException when "alunos" is absent or not an
     * array.
     */
    public static List<DetailedItem> alunosFromJson(JSONObject json)
            throws JSONException {
        List<DetailedItem> alunos = new ArrayList<DetailedItem>();

        //alunos
        JSONArray array = json.getJSONArray("alunos");

        alunos = alunosFromArray(array);

        return alunos;
    }

    /**
     * Keeps array order; an element that is not a JSON object makes getJSONObject throw, which
     * aborts the whole list.
     */
    public static List<DetailedItem> alunosFromArray(JSONArray array)
            throws JSONException {
        List<DetailedItem> alunos = new ArrayList<>();

        for (int i = 0; i < array.length(); i++)
        {
            JSONObject jAluno = array.getJSONObject(i);
            DetailedItem aluno = alunoFromJson(jAluno);
            alunos.add(aluno);
        }

        return alunos;
    }

    /**
     * List-level mapping: the photo comes from "urlPublica", while the detail mapping reads
     * "openUrlFoto". Only this mapping fills class id, last activity date, last message and
     * academic record.
     */
    public static DetailedItem alunoFromJson(JSONObject json)
            throws JSONException {
        DetailedItem aluno = new DetailedItem();
        aluno.setName(getOptString(json, "nome"));
        aluno.setId(getOptString(json, "id"));
        aluno.setClassId(getOptString(json, "idTurma"));
        aluno.setGender(getOptString(json, "sexo"));
        aluno.setPhotoUrl( getOptString(json, "urlPublica") );
        aluno.setLastActivityDate( getOptString(json, "dataUltimaAtividade") );
        aluno.setLastMessage( getOptString(json, "msgUltimaAtividade") );
        aluno.setAcademicRecord( getOptString(json, "registroAcademico") );
        return aluno;
    }

    /**
     * A null input returns null rather than an empty item. The nested class is built by
     * TurmaParser.turmaDetailFromJson, which itself returns null when handed null.
     */
    public static DetailedItem alunoDetailFromJson(JSONObject json)
            throws JSONException {
        DetailedItem aluno;

        if (json == null)
            aluno = null;
        else {
            aluno = new DetailedItem();
            aluno.setId( getOptString(json, "id") );
            aluno.setName(getOptString(json, "nome"));
            aluno.setPhotoUrl( getOptString(json, "openUrlFoto") );
            aluno.setGender( getOptString(json, "sexo") );
            aluno.setStudentClass( TurmaParser.turmaDetailFromJson( getObject(json, "turma") ) );
        }

        return aluno;
    }
}
