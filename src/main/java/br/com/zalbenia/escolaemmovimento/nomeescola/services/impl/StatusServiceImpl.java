/*
 * Reads and updates the status of a feed record on the server. AppVersion items use message
 * endpoints and any other SchoolRecord uses event endpoints. fetchItemStatus delivers the string
 * from RespostaParser. updateItemStatus sends the item's answer and delivers the status from
 * BaseParser.getStatusOrThrow. Reads and updates each have their own queue tag and timeout, 20 s
 * and 30 s. cancelStatusRequests cancels both tags.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.EventoJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.MensagemJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.SchoolRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.BaseParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.RespostaParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.MessageService;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

public class StatusServiceImpl implements MessageService {

    /**
     * Used only to reach the RequestQueueManager singleton.
     */
    private Context context;

    public StatusServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * Looks up the current status of one item and delivers it as a string.
     */
    @Override
    public void fetchItemStatus(String token, SchoolRecord item, final Response.Listener<String> listener, final ErrorCallback errorCallback) {

        JSONObject body = null;
        String url = null;
        try {
            // The runtime type picks both the JSON builder and the endpoint. An AppVersion gets a
            // message id body; every other SchoolRecord is sent as an event id.
            if (item instanceof AppVersion) {
                body = MensagemJson.buildMessageIdRequest(token, item.getId());
                url = "https://api.school.example/api/comunicacao/BuscarStatusMensagem";
            } else {
                body = EventoJson.buildEventIdRequest(token, item.getId());
                url = "https://api.school.example/api/agenda/BuscarStatusEvento";
            }
        } catch (JSONException e) {
            errorCallback.onError(e);
        }

        JsonRequest request = new JsonRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Parser JSONException and CodedException go to errorCallback, and the
                    // listener is not called.
                    listener.onResponse(RespostaParser.respostaFromJson(response));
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

        // TimeUnit turns 20 seconds into 20000 ms, cast to int for the queue's timeout parameter.
        RequestQueueManager.getInstance(context).addRequestWithTimeout(request, "REQUEST_ITEM_STATUS", (int) TimeUnit.SECONDS.toMillis(20));
    }

    /**
     * Sends item.getAnswer() for the item and delivers the status string the server returns.
     */
    @Override
    public void updateItemStatus(String token, SchoolRecord item, final Response.Listener<String> listener, final ErrorCallback errorCallback) {

        JSONObject body = null;
        String url = null;
        try {
            // Same type split as fetchItemStatus: message response body for AppVersion, event
            // response body otherwise.
            if(item instanceof AppVersion) {
                body = MensagemJson.buildMessageResponse(token, item.getId(), item.getAnswer());
                url = "https://api.school.example/api/comunicacao/AtualizarStatusMensagem";
            } else {
                body = EventoJson.buildEventResponse(token, item.getId(), item.getAnswer());
                url = "https://api.school.example/api/agenda/AtualizarStatusEvento";
            }
        } catch (JSONException e) {
            errorCallback.onError(e);
        }

        JsonRequest request = new JsonRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Exceptions from getStatusOrThrow are routed to errorCallback.
                    listener.onResponse(BaseParser.getStatusOrThrow(response));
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

        // Update requests get a longer timeout, 30 s, or 30000 ms, under a tag separate from
        // status reads.
        RequestQueueManager.getInstance(context).addRequestWithTimeout(request,
                "UPDATE_ITEM_STATUS",
                (int) TimeUnit.SECONDS.toMillis(30)
        );
    }

    /**
     * Cancels pending reads and updates for all items, since tags are not per item.
     */
    @Override
    public void cancelStatusRequests() {
        RequestQueueManager.getInstance(context).cancelRequests("REQUEST_ITEM_STATUS");
        RequestQueueManager.getInstance(context).cancelRequests("UPDATE_ITEM_STATUS");
    }
}
