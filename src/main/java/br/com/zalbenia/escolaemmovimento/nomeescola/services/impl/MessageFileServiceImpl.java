/*
 * Requests the attachment list of one message and turns the reply into AttachmentItem objects for
 * the listener. The request goes on the shared Volley queue under
 * PreferenceKeys.REQUEST_ATTACHMENTS_KEY. cancelFileList uses the same key, so it drops any
 * pending list request.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.Context;
import android.util.Log;

import br.com.zalbenia.escolaemmovimento.nomeescola.json2.ArquivoJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.ArquivoParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.LessonService;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFileServiceImpl implements LessonService  {

    /**
     * Used only to reach the RequestQueueManager singleton.
     */
    private Context context;

    public MessageFileServiceImpl(Context context) {
        this.context = context;

    }

    /**
     * The body carries the token and message id and is logged at debug level. A JSONException
     * while building it is reported and ends the call before anything is queued.
     */
    @Override
    public void fetchFileList(String token, String messageId, final Response.Listener<List<AttachmentItem>> listener, final ErrorCallback errorCallback) {

        JSONObject body = null;
        try {
            body = ArquivoJson.buildAttachmentIdRequest(token, messageId);
            Log.d("file list request", body.toString());
        } catch (JSONException e) {
            errorCallback.onError(e);
            return;
        }

        String url = "https://api.school.example/api/Comunicacao/RecuperarAnexosMensagem";
        JsonRequest request = new JsonRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Parser failures go to errorCallback and skip both the listener and the
                    // response log line.
                    listener.onResponse(ArquivoParser.arquivosFromJson(response));
                    Log.d("file list response", response.toString());
                } catch (JSONException e) {
                    errorCallback.onError(e);
                } catch (CodedException e) {
                    errorCallback.onError(e);
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorCallback.onError(error);
            }
        });

        // This tag must stay the same as the one in cancelFileList, or cancelling will no longer
        // reach these requests.
        RequestQueueManager.getInstance(context).addRequest(request, PreferenceKeys.REQUEST_ATTACHMENTS_KEY);
    }

    /**
     * Cancels every queued request tagged with REQUEST_ATTACHMENTS_KEY.
     */
    @Override
    public void cancelFileList() {
        RequestQueueManager.getInstance(context).cancelRequests(PreferenceKeys.REQUEST_ATTACHMENTS_KEY);
    }
}
