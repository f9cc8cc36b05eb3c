/*
 * Keeps the user's locally created agenda periods through AppDataManager and sends add, edit and
 * delete requests for an event to the server through the shared Volley queue. The three network
 * methods have the same shape. Each builds a body with EventoJson.buildEventEdit from the token
 * and ProfileInfo and POSTs it. Each parses the reply with AgendaParser and hands the first parsed
 * event to the listener. Body, parse and network failures all go to the ErrorCallback. The local
 * methods catch storage exceptions and only print them.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.zalbenia.escolaemmovimento.nomeescola.json2.EventoJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.ProfileInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.AgendaParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.AttachmentService;
import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

public class AgendaServiceImpl implements AttachmentService {

    /**
     * Kept so each network method can reach the RequestQueueManager singleton when it queues a
     * request.
     */
    private Context context;
    /**
     * Storage singleton fetched once in the constructor; loadEvents, saveEvent and removeEvent
     * delegate to it.
     */
    private AppDataManager preferences;

    public AgendaServiceImpl(Context context) {
        this.context = context;
        this.preferences = AppDataManager.getInstance(context);
    }

    /**
     * Returns the stored created periods. A JSONException or CodedException from storage is
     * printed and turned into a null return, so callers get null rather than an exception.
     */
    @Override
    public List<SchoolPeriod> loadEvents() {
        try {
            return preferences.getCreatedEvents();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (CodedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends a period to local storage; any exception is caught and printed, so the caller gets
     * no sign that the save failed.
     */
    @Override
    public void saveEvent(SchoolPeriod period) {

        try {
            preferences.addCreatedEvent(period);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a new event to the add endpoint and reports the parsed result asynchronously; nothing
     * is returned to the caller.
     */
    @Override
    public void addEvent(String authToken, ProfileInfo info, final Response.Listener<SchoolPeriod> listener, final ErrorCallback errorCallback) {

        JSONObject body = null;
        String url = null;

        // Any exception while building the body is reported and the method returns, so no request
        // is queued with a null body.
        try {
            body = EventoJson.buildEventEdit(authToken, info);
            url = "https://api.school.example/api/Agenda/AdicionarEvento";
        } catch (Exception e) {
            errorCallback.onError(e);
            return;
        }

        JsonRequest request = new JsonRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only element 0 of the parsed event list reaches the listener. JSONException
                    // or CodedException from the parser goes to errorCallback instead, and the
                    // listener is not called.
                    listener.onResponse(AgendaParser.parseAgenda(response).getEventsOrNull().get(0));

                } catch (JSONException e) {
                    errorCallback.onError(e);
                } catch (CodedException e) {
                    errorCallback.onError(e);
                }
            }

        }, new Response.ErrorListener() {
            // Volley transport and HTTP errors are forwarded unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {
                errorCallback.onError(error);
            }
        });

        // Queued under its own tag, separate from the edit and delete tags, so cancelling by tag
        // affects only add requests.
        RequestQueueManager.getInstance(context).addRequest(request,"REQUEST_ADD_EVENT");
    }

    /**
     * Removes a period from local storage with the same catch-and-print handling as saveEvent.
     */
    @Override
    public void removeEvent(SchoolPeriod period) {
        try {
            preferences.removeCreatedEvent(period);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same body builder and reply handling as addEvent; only the endpoint and the queue tag
     * differ.
     */
    @Override
    public void editEvent(String authToken, ProfileInfo info, final Response.Listener<SchoolPeriod> listener, final ErrorCallback errorCallback) {

        JSONObject body = null;
        String url = null;

        try {
            body = EventoJson.buildEventEdit(authToken, info);
            url = "https://api.school.example/api/Agenda/EditarEvento";
        } catch (Exception e) {
            errorCallback.onError(e);
            return;
        }

        JsonRequest request = new JsonRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    listener.onResponse(AgendaParser.parseAgenda(response).getEventsOrNull().get(0));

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

        RequestQueueManager.getInstance(context).addRequest(request,"REQUEST_EDIT_EVENT");
    }

    /**
     * Also builds its body with buildEventEdit, and the listener again receives the first parsed
     * event from the reply.
     */
    @Override
    public void deleteEvent(String authToken, ProfileInfo info, final Response.Listener<SchoolPeriod> listener, final ErrorCallback errorCallback) {
        JSONObject body = null;
        String url = null;

        try {
            body = EventoJson.buildEventEdit(authToken, info);
            url = "https://api.school.example/api/Agenda/ExcluirEvento";
        } catch (Exception e) {
            errorCallback.onError(e);
            return;
        }

        JsonRequest request = new JsonRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    listener.onResponse(AgendaParser.parseAgenda(response).getEventsOrNull().get(0));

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

        RequestQueueManager.getInstance(context).addRequest(request,"REQUEST_DELETE_EVENT");
    }
}
