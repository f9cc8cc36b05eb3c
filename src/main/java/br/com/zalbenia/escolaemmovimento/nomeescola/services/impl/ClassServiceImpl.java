/*
 * Fetches the user's classes from the server, stores the raw JSON reply in preferences, and reads
 * that stored copy back later. fetchStudentClasses posts the profile token. On success it passes
 * the reply to saveClassesLocally, which writes it on a background task. Only when that task
 * delivers does the code parse the reply with TurmaParser and call the listener. loadClasses reads
 * the string stored under the same user-resolved key and field name, so it sees what the last
 * successful fetch wrote. Every request to this endpoint uses one queue tag, so a new fetch or
 * cancelRequests drops a pending one.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.JsonHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Person;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.TurmaParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.ClassroomService;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.task.BackgroundTask;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.task.TaskRunner;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassServiceImpl implements ClassroomService {

    private Context context;
    /**
     * AppDataManager instance taken once at construction; both the save task and the load task use
     * it to resolve the per-user key.
     */
    private AppDataManager preferences;

    public ClassServiceImpl(final Context context) {
        this.context = context;
        this.preferences = AppDataManager.getInstance(context);
    }

    @Override
    public void cancelRequests() {
        // Uses the same endpoint-path tag that fetchStudentClasses gives its request.
        RequestQueueManager.getInstance(context).cancelRequests("/api/Turma/RecuperarTurmasPorUsuario");
    }

    @Override
    public void fetchStudentClasses(final Profile profile,
                                    final Response.Listener<List<Person>> listener,
                                    final ErrorCallback errorCallback) {

        JSONObject body = null;

        try {
            // If the token body cannot be built, the error goes to errorCallback and the return
            // keeps any request from being queued.
            body = JsonHelper.buildToken(profile.getToken());
        } catch (JSONException e) {
            errorCallback.onError(e);
            return;
        }

        final JsonRequest jsonRequest = new JsonRequest(
                Request.Method.POST,
                "https://api.service.example/api/Turma/RecuperarTurmasPorUsuario",
                body,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {

                        // Runs once the cache write has finished. The string it receives is the
                        // null passed by saveClassesLocally, so parsing works from the captured
                        // response instead.
                        final Response.Listener<String> onSaved = new Response.Listener<String>(){

                            public void onResponse(String msg) {

                                try {
                                    // JSON and coded parse failures go to errorCallback rather
                                    // than the listener, even though the reply has already been
                                    // stored.
                                    List<Person> persons = TurmaParser.turmasFromResponse(response);
                                    listener.onResponse(persons);
                                } catch (JSONException e) {
                                    errorCallback.onError(e);
                                } catch (CodedException e) {
                                    errorCallback.onError(e);
                                }
                            }

                        };

                        // Store the raw response before handing the parsed classes to the listener
                        saveClassesLocally(profile, response, onSaved);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // The Volley error is wrapped in a plain Exception, with the error as its
                        // cause, before it reaches the callback.
                        errorCallback.onError(new Exception(error));
                    }
                }
        );

        // Cancelling this tag before adding means a second fetch drops an earlier one that is
        // still pending.
        RequestQueueManager.getInstance(context).cancelRequests("/api/Turma/RecuperarTurmasPorUsuario");
        RequestQueueManager.getInstance(context).addRequest(jsonRequest, "/api/Turma/RecuperarTurmasPorUsuario");

    }

    /**
     * Writes the reply's JSON text on a background task, then signals completion by calling the
     * listener with null from deliver.
     */
    public void saveClassesLocally(Profile profile, final JSONObject response, final Response.Listener<String> listener) {

        BackgroundTask task = new BackgroundTask() {
            @Override
            public Object compute() {
                // The key resolution and the field name must match those in loadClasses, or the
                // stored classes would not be found there.
                String key = preferences.resolveUserKey(PreferenceKeys.STUDENT_CLASS_PREFS);
                preferences.putString(key, "SHARED_PREF_KEY_STUDENT_CLASS", response.toString());
                Log.i("Class Student Save", key);
                Log.i("Class Student Save", response.toString());
                return null;
            }

            @Override
            public void deliver(Object result) {
                listener.onResponse(null);
            }
        };

        new TaskRunner().execute(task);

    }

    @Override
    public AsyncTask loadClasses(Profile profile, final Response.Listener<List<Person>> listener) {

        BackgroundTask task = new BackgroundTask() {
            @Override
            public Object compute() {

                List<Person> persons = null;
                String key = preferences.resolveUserKey(PreferenceKeys.STUDENT_CLASS_PREFS);
                String turmas = preferences.getString(key, "SHARED_PREF_KEY_STUDENT_CLASS");
                // A missing or empty stored value skips parsing and leaves persons null.
                if (!TextUtils.isEmpty(turmas)) {
                    try {
                        persons = TurmaParser.turmasFromResponse(new JSONObject(turmas));
                    } catch (JSONException e) {
                        // Stored text that can't be parsed becomes an empty list; it never reaches
                        // an error callback.
                        persons = new ArrayList<Person>();
                    } catch (CodedException e) {
                        persons = new ArrayList<Person>();
                    }
                }
                return persons;
            }

            @Override
            public void deliver(Object response) {
                // Both branches pass the same value on, so a null result reaches the listener as
                // null.
                if (response != null) {
                    listener.onResponse((List<Person>) response);
                } else {
                    listener.onResponse(null);
                }
            }
        };

        return new TaskRunner().execute(task);

    }

}
