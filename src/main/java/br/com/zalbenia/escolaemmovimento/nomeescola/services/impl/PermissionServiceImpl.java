/*
 * Fetches the user's permission flags from the server and caches the raw JSON reply per user in
 * AppDataManager. It can later rebuild the flags from that cache on a background task.
 * fetchPermissions parses, caches, then delivers. loadCachedPermissions reads the cached string
 * for the current user and parses it again. cachePermissions stores only replies that
 * PermissoesParser.isStatusOk accepts. The queue tag is the endpoint path, reused by
 * cancelPermissionsRequests.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.JsonHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.FlagSet;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.PermissoesParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.SchoolDataService;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.task.BackgroundTask;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.task.TaskRunner;

public class PermissionServiceImpl implements SchoolDataService {

    private Context context;
    /**
     * Storage singleton holding the cached permission JSON under a per-user key.
     */
    private AppDataManager preferences;

    public PermissionServiceImpl(Context context) {
        this.context = context;
        this.preferences = AppDataManager.getInstance(context);
    }

    /**
     * The request body carries only the auth token, built by JsonHelper.buildToken.
     */
    @Override
    public void fetchPermissions(String authToken, final Response.Listener<FlagSet> listener, final ErrorCallback errorCallback) {

        JSONObject body = null;
        try {
            body = JsonHelper.buildToken(authToken);
        } catch (JSONException e) {
            errorCallback.onError(e);
        }

        String url = "https://api.school.example/api/conversa/recuperar-permissoes/v1";
        JsonRequest request = new JsonRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {


                // Parsing comes before caching. If permissoesFromJson throws, nothing is cached
                // and the error goes to errorCallback.
                try {
                    Log.d(PermissionServiceImpl.class.getName(), response.toString());
                    FlagSet flags = PermissoesParser.permissoesFromJson(response);
                    // cachePermissions applies its own status check before writing.
                    cachePermissions(response);
                    listener.onResponse(flags);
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

        // The tag must equal the string in cancelPermissionsRequests.
        RequestQueueManager.getInstance(context).addRequest(request,"/api/conversa/recuperar-permissoes/v1");
    }

    /**
     * compute runs through TaskRunner and its result is passed to deliver. The listener gets null
     * when nothing is stored, the stored string is empty, or parsing fails.
     */
    @Override
    public void loadCachedPermissions(final Response.Listener<FlagSet> listener) {

        TaskRunner runner = new TaskRunner();
        BackgroundTask task = new BackgroundTask() {
            @Override
            public Object compute() {
                FlagSet flags = null;
                // The user key comes from PERMISSION_PREFS the same way as in cachePermissions, so
                // both read and write the same per-user entry.
                String userKey = preferences.resolveUserKey(PreferenceKeys.PERMISSION_PREFS);
                String data = preferences.getString(userKey, PreferenceKeys.PERMISSION_JSON_KEY);
                try {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject json = new JSONObject(data);
                        flags = PermissoesParser.permissoesFromJson(json);
                    }
                } catch (JSONException | CodedException e) {} // Ignored
                return flags;
            }

            @Override
            public void deliver(Object result) {
                // The cast matches compute, which returns only a FlagSet or null.
                listener.onResponse((FlagSet) result);
            }
        };
        runner.execute(task);
    }

    @Override
    public void cancelPermissionsRequests() {
        RequestQueueManager.getInstance(context).cancelRequests("/api/conversa/recuperar-permissoes/v1");
    }

    /**
     * Stores the whole reply text, but only when it is non-null and isStatusOk returns true. A
     * JSONException from the status check is printed and nothing is written.
     */
    public void cachePermissions(JSONObject json) {
        try {
            if (json != null && PermissoesParser.isStatusOk(json)) {
                String userKey = preferences.resolveUserKey(PreferenceKeys.PERMISSION_PREFS);
                preferences.putString(userKey, PreferenceKeys.PERMISSION_JSON_KEY, json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
