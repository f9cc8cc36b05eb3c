/*
 * Gives access to event types and single-event details through a shared request queue and per-user
 * preferences. fetchEventTypes asks the server, stores the raw response through
 * storage.saveEventTypes and then hands the parsed types to the listener. loadEventTypes reads the
 * event-type JSON kept under EVENT_TYPE_KEY on a background task, without any network call.
 * fetchEventDetails first cancels any details request still queued, and the tags
 * REQUEST_EVENT_TYPE and REQUEST_EVENT tie each fetch to its cancel method.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.EventoJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.AccessToken;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.EventParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.ExamService;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.task.BackgroundTask;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.task.TaskRunner;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

public class EventServiceImpl implements ExamService {
    private AppDataManager storage;
    private Context context;

    public EventServiceImpl(Context context) {
        this.context = context;
        this.storage = AppDataManager.getInstance(context);
    }

    @Override
    public void cancelEventTypes() {
        // Cancels queued requests tagged REQUEST_EVENT_TYPE; fetchEventTypes uses that tag, and
        // MenuServiceImpl.fetchMenus queues its request under the same string, so a pending menu
        // fetch is cancelled too.
        RequestQueueManager.getInstance(context).cancelRequests("REQUEST_EVENT_TYPE");
    }

    /**
     * Always delivers a list: empty when nothing is stored, otherwise the parsed types. After a
     * parse failure the error goes to errorCallback and an empty list is still delivered, so both
     * callbacks fire.
     */
    @Override
    public void loadEventTypes(final Response.Listener<List<AccessToken>> listener, final ErrorCallback errorCallback) {
        BackgroundTask task = new BackgroundTask() {
            @Override
            public Object compute() {
                List<AccessToken> eventTypes;
                try {
                    String jsonstring =
                            storage.getString(
                                    storage.resolveUserKey(PreferenceKeys.EVENT_TYPE_PREFS),
                                    PreferenceKeys.EVENT_TYPE_KEY);
                    // Starting from an empty list means an empty or missing stored string yields
                    // an empty list rather than null.
                    eventTypes = new ArrayList<>();
                    if (!TextUtils.isEmpty(jsonstring)) {
                        JSONObject jsonObject = new JSONObject(jsonstring);
                        // Uses the same parseEventTypes that fetchEventTypes applies to the live
                        // server response.
                        eventTypes = EventParser.parseEventTypes(jsonObject);
                    }
                } catch (JSONException e) {
                    errorCallback.onError(e);
                    eventTypes = new ArrayList<>();
                } catch (CodedException e) {
                    errorCallback.onError(e);
                    eventTypes = new ArrayList<>();
                }
                return eventTypes;
            }

            @Override
            public void deliver(Object result) {
                // The cast holds because compute returns a List<AccessToken> on every path and
                // never null.
                listener.onResponse((List<AccessToken>) result);
            }
        };

        new TaskRunner().execute(task);
    }

    /**
     * Posts the token to the server; on success the response is parsed, stored and then delivered,
     * in that order.
     */
    @Override
    public void fetchEventTypes(final String token, final Response.Listener<List<AccessToken>> listener,
                                final ErrorCallback errorCallback) {

        JSONObject json = null;
        try {
            json = EventoJson.buildToken(token);
        } catch (JSONException e) {
            errorCallback.onError(e);
        }

        JsonRequest request = new JsonRequest(Request.Method.POST, "https://api.example/api/Agenda/RecuperarTodosTiposDeEvento", json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Parsing first means a response that fails to parse is never stored;
                            // the broad catch also routes failures from saveEventTypes or from the
                            // listener itself to errorCallback.
                            List<AccessToken> list = EventParser.parseEventTypes(response);
                            storage.saveEventTypes(response);
                            listener.onResponse(list);
                        } catch (Exception e) {
                            errorCallback.onError(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorCallback.onError(error);
            }
        });

        RequestQueueManager.getInstance(context).addRequest(request, "REQUEST_EVENT_TYPE");
    }

    /**
     * Requests one event's details by id; token and eventId are put into the body by
     * EventoJson.buildEventIdRequest.
     */
    @Override
    public void fetchEventDetails(String token, String eventId,
                                  final Response.Listener<SchoolPeriod> listener, final ErrorCallback errorCallback) {

        JSONObject json = null;
        try {
            json = EventoJson.buildEventIdRequest(token, eventId);

            Log.d("Event Request", json.toString());

        } catch (JSONException e) {
            errorCallback.onError(e);
        }

        JsonRequest request = new JsonRequest(Request.Method.POST, "https://api.example/api/agenda/BuscarDetalhesEvento", json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            SchoolPeriod schoolPeriod = EventParser.parseEventFromResponse(response);
                            // The listener runs before the response is logged; a JSONException or
                            // CodedException from parsing goes to errorCallback instead.
                            listener.onResponse(schoolPeriod);
                            Log.d("Event Response", response.toString());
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

        // Cancelling before adding leaves only the newest details request under REQUEST_EVENT, so
        // a quick second call drops the first instead of letting both complete.
        cancelEventDetails();
        RequestQueueManager.getInstance(context).addRequest(request, "REQUEST_EVENT");
    }

    @Override
    public void cancelEventDetails() {
        // Also called by fetchEventDetails before each new request is queued.
        RequestQueueManager.getInstance(context).cancelRequests("REQUEST_EVENT");
    }
}
