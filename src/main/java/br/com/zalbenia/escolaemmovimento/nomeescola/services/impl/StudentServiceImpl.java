/*
 * Supplies the user's students from a preferences cache that lasts 20 days, going to the server
 * only when the cache can't be used. fetchStudents calls loadStudents, which reads the cached JSON
 * and its expiry on a background task and delivers null when the entry is empty, expired or
 * unparsable. On null, requestStudentsFromServer posts the token, delivers the parsed list and
 * passes the raw response to cacheStudents, which writes it with a new expiry. The task field and
 * the REQUEST_STUDENT tag let cancelRequest stop both the cache read and the network request.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.JsonHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.StudentParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.SchoolSearchService;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.task.BackgroundTask;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.task.TaskRunner;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

public class StudentServiceImpl implements SchoolSearchService {

    private Context context;
    private AppDataManager storage;
    /**
     * Holds the AsyncTask from the latest loadStudents call and is replaced on each call, so
     * cancelRequest reaches only the most recent read.
     */
    private AsyncTask task;

    public StudentServiceImpl(Context context) {
        this.context = context;
        this.storage = AppDataManager.getInstance(this.context);
        this.task = null;
    }
    /**
     * Network half of fetchStudents, reached only after loadStudents found no usable cache.
     */
    private void requestStudentsFromServer(final String accessToken,
                                           final Response.Listener<List<SortableItem>> listener,
                                           final ErrorCallback errorCallback) {
        JSONObject json = null;
        try {
            json = JsonHelper.buildToken(accessToken);
        } catch (JSONException exception) {
            errorCallback.onError(exception);
        }

        JsonRequest request = new JsonRequest(
            Request.Method.POST,
            "https://api.example/api/aluno/BuscaAlunosDoUsuario",
            json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            // The listener gets the parsed list before caching; if parsing throws,
                            // neither the listener nor cacheStudents runs, so a response that
                            // fails to parse is not cached.
                            listener.onResponse(StudentParser.parseStudents(result));
                            cacheStudents(result);
                            Log.d("Student Response", result.toString());
                        } catch (JSONException exception) {
                            errorCallback.onError(exception);
                        } catch (CodedException codedException) {
                            errorCallback.onError(codedException);
                        }
                    }
                },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    errorCallback.onError(error);
                }
            }
        );
        // Queued at NORMAL priority; the REQUEST_STUDENT tag is what cancelRequest cancels.
        RequestQueueManager.getInstance(context).addRequestWithPriority(request, "REQUEST_STUDENT", Request.Priority.NORMAL);
    }

    /**
     * Returns the AsyncTask so callers can cancel it themselves; the listener receives null when
     * there is no usable cache.
     */
    @Override
    public AsyncTask loadStudents(final Response.Listener<List<SortableItem>> listener) {
        BackgroundTask runnable = new BackgroundTask() {
            @Override
            public Object compute() {
                List<SortableItem> students = null;
                String jsonString = storage.getString(
                        storage.resolveUserKey(PreferenceKeys.STUDENT_DATA_PREFS),
                        PreferenceKeys.STUDENT_KEY);
                // Both the list and its expiry are read under the same resolved STUDENT_DATA_PREFS
                // name that cacheStudents writes them to.
                if(!TextUtils.isEmpty(jsonString)) {
                    Long savedExpirationTimeInMillis =
                            storage.getLong(
                                    storage.resolveUserKey(PreferenceKeys.STUDENT_DATA_PREFS),
                                    PreferenceKeys.STUDENT_EXPIRATION_KEY);
                    Calendar savedExpiration = Calendar.getInstance();
                    savedExpiration.setTimeInMillis(savedExpirationTimeInMillis);

                    Calendar now = Calendar.getInstance();

                    // The test is strict: a list cached on day 0 is used until just before day 20,
                    // and from the expiry moment on null is returned and fetchStudents goes to the
                    // server.
                    if(now.getTimeInMillis() < savedExpiration.getTimeInMillis()) {
                        try {
                            // Parse errors are swallowed and leave students null, which the caller
                            // treats like an expired cache.
                            students = StudentParser.parseStudents(new JSONObject(jsonString));
                        }
                        catch (JSONException | CodedException exception) {
                        }
                    }
                }
                return students;
            }

            @Override
            public void deliver(Object result) {
                // Both branches pass the result through unchanged; null is the signal that there
                // is no usable cache.
                if(result != null) {
                    listener.onResponse((List<SortableItem>) result);
                } else {
                    listener.onResponse(null);
                }
            }
        };

        task = new TaskRunner().execute(runnable);
        return task;
    }

    @Override
    public void cancelRequest() {
        RequestQueueManager.getInstance(this.context).cancelRequests("REQUEST_STUDENT");
        if(task != null) {
            // cancel(true) lets AsyncTask interrupt the worker thread if the read is still
            // running.
            task.cancel(true);
        }
    }

    @Override
    public void fetchStudents(final String token,
                              final Response.Listener<List<SortableItem>> listener,
                              final ErrorCallback errorCallback) {

        // Cache first: a non-null cached list is delivered without any request, and errorCallback
        // is used only on the network path.
        loadStudents(new Response.Listener<List<SortableItem>>() {
            @Override
            public void onResponse(List<SortableItem> result) {
                if (result != null) {
                    listener.onResponse(result);
                } else {
                    requestStudentsFromServer(token, listener, errorCallback);
                }
            }
        });
    }

    /**
     * Writes the raw response and its expiry on a background task; a null argument writes nothing,
     * and deliver does nothing, so no caller is told when storing has finished.
     */
    public void cacheStudents(final JSONObject students) {
        BackgroundTask runnable = new BackgroundTask() {
            @Override
            public Object compute() {
                if(students != null) {
                    storage.putString(storage.resolveUserKey(PreferenceKeys.STUDENT_DATA_PREFS),
                            PreferenceKeys.STUDENT_KEY, students.toString());

                    // cached students expire after 20 days
                    Calendar now = Calendar.getInstance();
                    // Calendar.DATE adds calendar days, so an entry cached at 10:00 on the 1st
                    // expires at 10:00 on the 21st.
                    now.add(Calendar.DATE, 20);

                    storage.putLong(storage.resolveUserKey(PreferenceKeys.STUDENT_DATA_PREFS),
                            PreferenceKeys.STUDENT_EXPIRATION_KEY, now.getTimeInMillis());
                }

                return null;
            }

            @Override
            public void deliver(Object result) {

            }
        };

        new TaskRunner().execute(runnable);
    }
}
