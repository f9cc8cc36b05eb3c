/*
 * Sends a class message and loads the list of messages already sent. sendMessage builds its body
 * with ComunicadoJson, posts it as a JsonRequest, and passes the server message from BaseParser to
 * the listener. loadSentMessages posts a filter and passes on the list that MensagemListaParser
 * returns. Both requests are tagged with their endpoint paths, which cancelRequests clears. A new
 * load cancels any pending load first, so a newer filter replaces an older one.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.Context;
import android.util.Log;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.ComunicadoJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.report.ClassReport;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.report.StatusInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.BaseParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.MensagemListaParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.ActivityService;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageServiceImpl implements ActivityService {

    private Context context;

    public MessageServiceImpl(final Context context) {
        this.context = context;
    }

    @Override
    public void cancelRequests() {
        RequestQueueManager.getInstance(context).cancelRequests("/api/mensagem/recuperar-enviadas");
        RequestQueueManager.getInstance(context).cancelRequests("/api/mensagem/enviar/v1");
    }

    @Override
    public void sendMessage(final ClassReport report, final Response.Listener<String> listener, final ErrorCallback errorCallback) {
        JSONObject message = null;

        // Any exception from building the body is reported, not only JSONException, and the return
        // keeps the request from being queued.
        try {
            message = ComunicadoJson.buildComunicado(report);
            // Logs the full outgoing body at info level.
            Log.i("Post Request", message.toString());
        } catch (Exception e) {
            errorCallback.onError(e);
            return;
        }

        final JsonRequest request = new JsonRequest(
                Request.Method.POST,
                "https://api.service.example/api/mensagem/enviar/v1",
                message,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i("Post Response", response.toString());
                            // The listener gets only the message text; a CodedException from
                            // getMessageOrThrow goes to errorCallback.
                            String mensagem = BaseParser.getMessageOrThrow(response);
                            listener.onResponse(mensagem);
                        } catch (JSONException e) {
                            errorCallback.onError(e);
                        } catch (CodedException e) {
                            errorCallback.onError(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorCallback.onError(error);
                    }
                });

        RequestQueueManager.getInstance(context).addRequest(request, "/api/mensagem/enviar/v1");
    }

    @Override
    public void loadSentMessages(final StatusInfo info, final Response.Listener<List<AppVersion>> listener, final ErrorCallback errorCallback) {
        JSONObject filter = null;
        try {
            filter = ComunicadoJson.buildComunicadoFilter(info);
            Log.d("Timeline Request", filter.toString());
        } catch (JSONException e) {
            errorCallback.onError(e);
        }

        // Uses Volley's stock JsonObjectRequest instead of the project's JsonRequest that the
        // other calls here use.
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.service.example/api/mensagem/recuperar-enviadas",
                filter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            List<AppVersion> appVersions = MensagemListaParser.mensagensFromJson(response);
                            listener.onResponse(appVersions);
                            // The reply is logged only after a successful parse and listener call.
                            Log.d("Timeline Response", response.toString());
                        } catch (JSONException e) {
                            errorCallback.onError(e);
                        } catch (CodedException e) {
                            errorCallback.onError(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorCallback.onError(error);
                    }
                });

        // Cancelling the same tag first means a new load drops an earlier load that is still
        // pending.
        RequestQueueManager.getInstance(context).cancelRequests("/api/mensagem/recuperar-enviadas");
        RequestQueueManager.getInstance(context).addRequest(jsonRequest, "/api/mensagem/recuperar-enviadas");
    }
}
