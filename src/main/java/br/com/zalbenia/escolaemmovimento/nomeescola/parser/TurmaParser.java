/*
 * Maps class JSON into Person objects. turmasFromResponse checks the status, throws toException's
 * CodedException on failure, then turmasFromJson walks "turmas" and maps each element with
 * turmaFromJson. That list mapping also builds a PermissionSet of sixteen accept flags.
 * turmaDetailFromJson is a lighter mapping that adds unit and shift, and AlunoParser uses it for a
 * student's nested class.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.PermissionSet;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Person;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TurmaParser extends BaseParser {

    public static List<Person> turmasFromResponse(JSONObject json)
            throws CodedException, JSONException {
        List<Person> turmas;

        if (!isStatusOk(json))
            throw toException(json);
        turmas = turmasFromJson(json);

        return turmas;
    }

    /**
     * No status check here; a missing "turmas" key throws JSONException.
     */
    public static List<Person> turmasFromJson(JSONObject json)
            throws JSONException {
        List<Person> turmas = new ArrayList<Person>();

        //turmas
        JSONArray array = json.getJSONArray("turmas");
        for (int i = 0; i < array.length(); i++)
        {
            JSONObject jTurma = array.getJSONObject(i);
            Person turma = turmaFromJson(jTurma);
            turmas.add(turma);
        }

        return turmas;
    }

    /**
     * Grade and image come along with the permissions, while unit and shift are only filled by
     * turmaDetailFromJson.
     */
    public static Person turmaFromJson(JSONObject json)
            throws JSONException {
        Person turma = new Person();
        turma.setId( getOptString(json, "id") );
        turma.setName( getOptString(json, "nome") );
        turma.setGrade( getOptString(json, "serie") );
        turma.setImageUrl( getOptString(json, "imagemUrl") );

        // Each flag is read on its own with getBoolean, and the set is attached to the class only
        // after all sixteen are filled.
        PermissionSet permissions = new PermissionSet();
        permissions.setAcceptsCommunication( getBoolean(json, "aceitaComunicacao") );
        permissions.setAcceptsWc( getBoolean(json, "aceitaWC") );
        permissions.setAcceptsFeeding( getBoolean(json, "aceitaAlimentacao") );
        permissions.setAcceptsSleep( getBoolean(json, "aceitaSono") );
        permissions.setAcceptsPhoto( getBoolean(json, "aceitaFoto") );
        permissions.setAcceptsChat( getBoolean(json, "aceitaChat") );
        permissions.setAcceptsInfirmary( getBoolean(json, "aceitaEnfermaria") );
        permissions.setAcceptsAttendance( getBoolean(json, "aceitaPresenca") );
        permissions.setAcceptsAbsence( getBoolean(json, "aceitaAusencia") );
        permissions.setAcceptsBath( getBoolean(json, "aceitaBanho") );
        permissions.setAcceptsSunbath( getBoolean(json, "aceitaBanhoSol") );
        permissions.setAcceptsArrival( getBoolean(json, "aceitaChegada") );
        permissions.setAcceptsDeparture( getBoolean(json, "aceitaSaida") );
        permissions.setAcceptsPortfolio( getBoolean(json, "aceitaPortfolio") );
        permissions.setAcceptsIncident( getBoolean(json, "aceitaOcorrencia") );
        permissions.setAcceptsNews( getBoolean(json, "aceitaNoticia") );

        turma.setPermissions(permissions);

        return turma;
    }

    /**
     * A null input returns null, which lets AlunoParser pass an absent "turma" straight through.
     */
    public static Person turmaDetailFromJson(JSONObject json)
            throws JSONException {
        Person turma;

        if (json == null)
            turma = null;
        else {
            turma = new Person();
            turma.setId( getOptString(json, "id") );
            turma.setName( getOptString(json, "nome") );
            turma.setUnit( getOptString(json, "unidade") );
            turma.setShift( getOptString(json, "turno") );
            turma.setGrade( getOptString(json, "serie") );
        }

        return turma;
    }
}
