/*
 * Builds AttachmentItem lists from JSON file entries. arquivosFromJson handles a full response: it
 * checks the status, throws the CodedException from toException on failure, then walks the
 * "arquivos" array. arquivosFromArray does the same walk without a status check, and
 * MensagemParser uses it for message attachments. Both hand each element to arquivoFromJson.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import android.text.TextUtils;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArquivoParser extends BaseParser {

    public static List<AttachmentItem> arquivosFromJson(JSONObject json)
            throws CodedException, JSONException {
        List<AttachmentItem> arquivos = new ArrayList<>();

        if (!isStatusOk(json))
            throw toException(json);

        // getJSONArray throws JSONException if the key is missing, so a successful response must
        // carry "arquivos", even if it is empty.
        JSONArray array = json.getJSONArray("arquivos");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            AttachmentItem arquivo = arquivoFromJson(item);
            arquivos.add(arquivo);
        }

        return arquivos;
    }

    /**
     * Takes an already extracted array, so callers decide beforehand whether the key is present.
     */
    public static List<AttachmentItem> arquivosFromArray(JSONArray array)
            throws JSONException {
        List<AttachmentItem> arquivos = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject arquivo = array.getJSONObject(i);
            AttachmentItem attachment = arquivoFromJson(arquivo);
            arquivos.add(attachment);
        }
        return arquivos;
    }

    public static AttachmentItem arquivoFromJson(JSONObject json)
            throws JSONException {
        AttachmentItem arquivo = new AttachmentItem();
        arquivo.setDisplayName(getOptString(json, "descricao"));

        // Prefers "openUrlArquivo" and falls back to "urlArquivo" only when that is null or empty.
        // For example, openUrlArquivo "" with urlArquivo "x" gives path "x".
        String path = getOptString(json, "openUrlArquivo");
        if (TextUtils.isEmpty(path))
            path = getOptString(json, "urlArquivo");
        arquivo.setPath(path);

        arquivo.setType(getOptString(json, "tipoArquivo"));
        arquivo.setExtension(getOptString(json, "extensaoArquivo"));
        arquivo.setFileName(getOptString(json, "nome"));
        return arquivo;
    }
}
