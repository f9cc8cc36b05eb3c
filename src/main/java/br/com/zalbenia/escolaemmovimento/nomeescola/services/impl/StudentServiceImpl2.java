/*
 * Fetches the students in the user's classes for the given class id. fetchStudentsOfMyClasses
 * builds the body from the token and class id with AlunoJson, posts it, and hands the DetailedItem
 * list parsed by AlunoParser to the listener. Parse and transport failures go to errorCallback.
 * The request is tagged with its endpoint path, and both a new fetch and cancelRequests clear a
 * pending request with that tag.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.Context;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.AlunoJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.AlunoParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.TimelineService;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentServiceImpl2 implements TimelineService {

    private Context context;

    public StudentServiceImpl2(Context context) {
        this.context = context;
    }

    @Override
    public void cancelRequests() {
        RequestQueueManager.getInstance(context).cancelRequests("/api/Turma/BuscaAlunosMinhasTurmas");
    }

    @Override
    public void fetchStudentsOfMyClasses(final String token, final String idClass,
                                 final Response.Listener<List<DetailedItem>> listener, final ErrorCallback errorCallback) {

        JSONObject postData = null;

        try {
            postData = AlunoJson.buildAlunoByTurma(token, idClass);
        } catch (JSONException e) {
            errorCallback.onError(e);
        }

        final JsonRequest jsonRequest = new JsonRequest(
                Request.Method.POST,
                    "https://api.service.example/api/Turma/BuscaAlunosMinhasTurmas",
                postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The listener is called only after a successful parse; JSON and coded
                            // parse errors go to errorCallback.
                            List<DetailedItem> items = AlunoParser.alunosFromResponse(response);
                            listener.onResponse(items);
                        } catch (JSONException e) {
                            errorCallback.onError(e);
                        } catch (CodedException e) {
                            errorCallback.onError(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // Keeps only the Volley error's message text, so the Exception passed on
                        // has no cause attached, unlike ClassServiceImpl, which wraps the error
                        // itself.
                        errorCallback.onError(new Exception(error.getMessage()));
                    }
                });

        // Cancelling first means a slow reply to an earlier request cannot arrive after a newer
        // request for another class.
        RequestQueueManager.getInstance(context).cancelRequests("/api/Turma/BuscaAlunosMinhasTurmas");
        RequestQueueManager.getInstance(context).addRequest(jsonRequest, "/api/Turma/BuscaAlunosMinhasTurmas");
    }

}
