/*
 * Builds AppVersion messages from two sources: server JSON and local database rows.
 * mensagensFromFeed checks the response status, throws toException's CodedException on failure,
 * then maps each "feed" entry through mensagemFromJson. That method derives approval, picks
 * fallback keys, and hands attachments to ArquivoParser and an embedded event to EventParser.
 * mensagemFromCursor maps the columns of the cursor's current row.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import android.database.Cursor;
import android.text.TextUtils;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MensagemParser extends BaseParser{

    public static List<AppVersion> mensagensFromFeed(JSONObject json)
            throws CodedException, JSONException {
        List<AppVersion> msgs = new ArrayList<>();

        if (!isStatusOk(json))
            throw toException(json);

        //mensagens
        JSONArray mensagens = json.getJSONArray("feed");
        for (int i = 0; i < mensagens.length(); i++) {
            JSONObject item = mensagens.getJSONObject(i);
            AppVersion msg = mensagemFromJson(item);
            msgs.add(msg);
        }

        return msgs;
    }

    /**
     * Column names mirror the JSON keys, except that "_id" holds the message id. Unread comes from
     * "isUnread" only when the "unread" column is true and is forced false otherwise; for example,
     * unread=false with isUnread=true gives unread false.
     */
    public static AppVersion mensagemFromCursor(Cursor cursor)
    {
        AppVersion mensagem = new AppVersion();
        mensagem.setId(getString(cursor, "_id"));
        mensagem.setStudentId(getString(cursor, "idAluno"));
        mensagem.setSummary(getString(cursor, "sumario"));
        mensagem.setBody(getString(cursor, "corpoMensagem"));
        mensagem.setDate(getString(cursor, "data"));
        mensagem.setType(getInt(cursor, "tipo"));
        mensagem.setSender(getString(cursor, "remetente"));
        mensagem.setPossibleAnswers(getString(cursor, "possiveisRespostas"));
        mensagem.setEventId(getString(cursor, "idEvento"));
        mensagem.setImageUrl(getString(cursor, "openImagemUrl"));
        mensagem.setUpdateDate(getString(cursor, "dataAlteracao"));
        mensagem.setHasAttachment(getBooleanColumn(cursor, "temAnexo"));
        if (getBooleanColumn(cursor, "unread"))
            mensagem.setUnread(getBooleanColumn(cursor, "isUnread"));
        else
            mensagem.setUnread(false);
        return mensagem;
    }

    public static AppVersion mensagemFromJson(JSONObject json)
            throws JSONException {
        AppVersion mensagem = new AppVersion();

        mensagem.setId(getOptString(json, "idMensagem"));
        mensagem.setStudentId(getOptString(json, "idAluno"));
        mensagem.setSummary(getOptString(json, "sumario"));
        mensagem.setBody(getOptString(json, "corpoMensagem"));
        mensagem.setDate(getOptString(json, "data"));
        // json.getInt throws JSONException when "tipo" is missing or not a number, so one bad
        // entry fails the whole feed parse.
        mensagem.setType(json.getInt("tipo"));
        mensagem.setSender(getOptString(json, "remetente"));
        mensagem.setHasAttachment(getBoolean(json, "temAnexo"));
        mensagem.setEventId(getOptString(json, "idEvento"));
        mensagem.setUpdateDate(getOptString(json, "dataAlteracao"));

        String statusMensagem = getOptString(json, "status");

        // Any non-empty status other than "REPROVADA" counts as approved, so "APROVADA" gives
        // true, while a missing or empty status gives false.
        if ( !TextUtils.isEmpty(statusMensagem)
            && !statusMensagem.equals("REPROVADA"))
            mensagem.setApproved(true);
        else
            mensagem.setApproved(false);

        mensagem.setAllUsers(getBoolean(json, "todosUsuarios"));

        // Prefers "openImagemUrl" and falls back to "imagemUrl" when it is empty.
        String imageUrl = getOptString(json, "openImagemUrl");
        if (TextUtils.isEmpty(imageUrl))
            imageUrl = getOptString(json, "imagemUrl");

        mensagem.setImageUrl(imageUrl);

        // Possible answers come from "possiveisRespostas" when it is present and non-empty, and
        // from "tipoResposta" otherwise.
        if (isNullOrEmpty(json, "possiveisRespostas"))
            mensagem.setPossibleAnswers(getOptString(json, "tipoResposta"));
        else
            mensagem.setPossibleAnswers(getOptString(json, "possiveisRespostas"));

        // Attachments stay unset when "arquivos" is null or empty.
        if ( !isNullOrEmpty(json, "arquivos") ) {
            JSONArray attach = json.getJSONArray("arquivos");
            mensagem.setAttachments(ArquivoParser.arquivosFromArray(attach));
        }

        if ( !isNullOrEmpty(json, "evento") ) {
            // The event is taken as a string and re-parsed into a JSONObject; text that is not
            // valid JSON makes the constructor throw JSONException.
            JSONObject event = new JSONObject(getOptString(json, "evento"));
            mensagem.setEvent( EventParser.parseEvent(event) );
        }

        return mensagem;
    }
}
