/*
 * Fetches agenda data: a filter built from a Schedule is POSTed, and the reply is parsed into
 * RecordLists and passed to the listener without being stored locally. Building and parsing
 * errors, as well as Volley failures, all go to the ErrorCallback. Requests share one fixed tag,
 * so cancelCalendarRequests cancels any calendar fetch still pending.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.Context;
import android.util.Log;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.RecordLists;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.event.Schedule;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.AgendaParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.AgendaJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.ChildReportService;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarRemoteService implements ChildReportService {
    /**
     * Used only to reach the RequestQueueManager singleton.
     */
    private Context context;

    public CalendarRemoteService(Context context) {
        this.context = context;
    }
    @Override
    public void fetchCalendar(Schedule schedule, final Response.Listener<RecordLists> listener, final ErrorCallback errorCallback) {

        JSONObject request = null;
        // Any exception while building the filter, including runtime ones, is reported, and no
        // request is queued.
        try {
            request = AgendaJson.buildEventFilter(schedule);
            Log.d("Calendar request", request.toString());
        } catch (Exception e) {
            errorCallback.onError(e);
            return;
        }

        JsonRequest postRequest = new JsonRequest(Request.Method.POST, "https://api.school-app.example/api/Agenda/RecuperarAgenda", request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("Calendar Response", response.toString());
                    // JSONException and CodedException from parsing both reach errorCallback, so
                    // the listener only ever receives a fully parsed RecordLists.
                    RecordLists sources = AgendaParser.parseAgenda(response);
                    listener.onResponse(sources);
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

        // The tag must match the string cancelCalendarRequests cancels.
        RequestQueueManager.getInstance(context).addRequest(postRequest, "REQUEST_CALENDAR");

    }

    /**
     * Cancels the in-flight calendar fetches tagged REQUEST_CALENDAR.
     */
    @Override
    public void cancelCalendarRequests() {
        RequestQueueManager.getInstance(this.context).cancelRequests("REQUEST_CALENDAR");
    }
}
