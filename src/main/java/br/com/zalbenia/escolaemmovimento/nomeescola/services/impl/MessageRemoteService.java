/*
 * Posts conversation requests for listing messages and for sending one. Both go through
 * postMessages, which parses the reply into a Grade list, bulk-inserts it into MessageTable and
 * then passes the same list to the listener. A send therefore caches its reply exactly as a
 * listing does. Each request is tagged with its path, but cancelMessageList cancels only the
 * listing tag.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.ContentValues;
import android.content.Context;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.MessageTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Caption;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Grade;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.MessageParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.ConversaJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.CourseService;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRemoteService implements CourseService {

    /**
     * Used for the content resolver and the request queue.
     */
    private Context context;

    public MessageRemoteService(Context context) {
        this.context = context;
    }

    @Override
    public void cancelMessageList() {
        // Sends are tagged with a different path, so they are left running.
        RequestQueueManager.getInstance(context).cancelRequests("/api/conversa/recuperar-mensagens/v1");
    }


    /**
     * The request is tagged with basePath, so cancelMessageList can cancel listing calls by that
     * path.
     */
    private void postMessages(JSONObject jsonBody, final String basePath, final Response.Listener<List<Grade>> listener, final ErrorCallback errorCallback){
        String url = "https://api.school-app.example"+basePath;

        JsonRequest postRequest = new JsonRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    // A parse failure skips the insert and goes straight to errorCallback, so
                    // nothing partial is cached.
                    List<Grade> messages = MessageParser.parseMessages(response);
                    ContentValues[] contentValues = MessageTable.toValuesArray(messages);
                    // The rows are written before the listener is called, so the listener can read
                    // them back from the provider.
                    context.getContentResolver().bulkInsert(MessageTable.messagesUri, contentValues);
                    listener.onResponse(messages);
                }catch (JSONException e) {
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

        RequestQueueManager.getInstance(context).addRequest(postRequest, basePath);
    }


    @Override
    public void listMessages(Caption filter, Response.Listener<List<Grade>> listener, ErrorCallback errorCallback) {
        JSONObject request = null;
        try{
            // This catch takes any Exception, so failures while building the body or queueing the
            // request both reach errorCallback.
            request = ConversaJson.buildConversationPage(filter);
            postMessages(request, "/api/conversa/recuperar-mensagens/v1", listener, errorCallback);
        }catch (Exception e){
            errorCallback.onError(e);
        }
    }

    @Override
    public void sendMessage(Caption message, Response.Listener<List<Grade>> listener, ErrorCallback errorCallback) {
        JSONObject request = null;
        try {
            // Unlike listMessages, only JSONException is caught here; other exceptions from
            // building or queueing propagate to the caller.
            request = ConversaJson.buildMessageSend(message);
            postMessages(request, "/api/conversa/enviar-mensagem/v1",listener, errorCallback);
        } catch (JSONException e) {
            errorCallback.onError(e);
        }
    }
}
