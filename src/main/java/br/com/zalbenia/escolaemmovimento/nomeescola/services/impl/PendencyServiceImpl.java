/*
 * Fetches pending daily records changed since a given date, merges them into the stored unread
 * pendencies, and records when the update happened. Only after those storage steps does it hand
 * the list to the listener. Requests are tagged "REQUEST_PENDENCY", which cancelPendencyRequests
 * uses to drop them.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.Context;

import br.com.zalbenia.escolaemmovimento.nomeescola.json2.PendenciaJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DailyRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.PendenciaParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.CalendarEventService;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PendencyServiceImpl implements CalendarEventService {

    private Context context;
    /**
     * Storage singleton used in the response handler to merge records and save the update date.
     */
    private AppDataManager preferences;

    public PendencyServiceImpl(Context context) {
        this.context = context;
        preferences = AppDataManager.getInstance(context);
    }


    /**
     * The body is built from the token and lastUpdate. Any exception while building it is reported
     * and the method returns without queueing.
     */
    @Override
    public void fetchPendencies(String token, Date lastUpdate, final Response.Listener<List<DailyRecord>> listener, final ErrorCallback errorCallback) {
        JSONObject body = null;

        try {
            body = PendenciaJson.buildPendenciaTimestamp(token, lastUpdate);
        } catch (Exception e) {
            errorCallback.onError(e);
            return;
        }

        JsonRequest request = new JsonRequest(Request.Method.POST, "https://api.school.example/api/Agenda/Pendencias/v2", body, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The order is parse, merge under UNREAD_PENDENCIES_KEY, save the latest date,
                // then notify. If the merge throws, the stored date is not advanced and the
                // listener is not called.
                try {
                    List<DailyRecord> pendencies = PendenciaParser.pendenciasFromJson(response);
                    preferences.mergePendencies(pendencies, PreferenceKeys.UNREAD_PENDENCIES_KEY);
                    preferences.saveLatestDate(PreferenceKeys.PENDENCY_PREFS, PreferenceKeys.PENDENCY_LAST_UPDATE_DATE_KEY);
                    listener.onResponse(pendencies);

                } catch (JSONException e) {
                    errorCallback.onError(e);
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

        // The tag must match cancelPendencyRequests.
        RequestQueueManager.getInstance(context).addRequest(request,"REQUEST_PENDENCY");
    }

    @Override
    public void cancelPendencyRequests() {
        RequestQueueManager.getInstance(context).cancelRequests("REQUEST_PENDENCY");
    }
}
