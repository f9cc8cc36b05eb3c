/*
 * Loads the signed-in user's conversations from the server. The request carries the profile token
 * plus a last-update value kept in per-user preferences, and the response supplies both the
 * conversation list and the next last-update value. On success the new value is saved first, then
 * the conversations are bulk-inserted into the conversations content provider table, rows with
 * ativo 0 for the same email are deleted, and the parsed list goes to the listener.
 * getConversationsLastUpdate and saveConversationsLastUpdate share one preferences entry, so each
 * fetch sends what the previous successful fetch wrote.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.ConversationTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.JsonHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.chat.Conversation;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.ConversationParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.SchoolInfoService;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

public class ConversationServiceImpl implements SchoolInfoService {

    private Context context;
    /**
     * Per-context AppDataManager from getInstance; it holds the preferences entry for the
     * last-update value.
     */
    private AppDataManager storage;

    public ConversationServiceImpl(Context context) {
        this.context = context;
        this.storage = AppDataManager.getInstance(this.context);
    }

    /**
     * Returns the last-update value written by saveConversationsLastUpdate; it is sent with the
     * next request.
     */
    @Override
    public String getConversationsLastUpdate() {
        return storage.getString(
                storage.resolveUserKey(PreferenceKeys.CONVERSATION_PREFS),
                PreferenceKeys.CONVERSATION_LAST_UPDATE_KEY);
    }

    /**
     * Results come back only through the callbacks: errorCallback gets a failure to build the
     * body, a Volley error or a parse error, and listener gets the parsed list.
     */
    @Override
    public void fetchConversations(final Profile profile,
                                    final Response.Listener<List<Conversation>> listener,
                                    final ErrorCallback errorCallback) {

        JSONObject json = null;
        try {
            String lastUpdate = getConversationsLastUpdate();
            json = JsonHelper.buildTokenWithTimestamp(profile.getToken(), lastUpdate);
            Log.d(ConversationServiceImpl.class.getName(), json.toString());
        } catch (Exception e) {
            errorCallback.onError(e);
        }

        JsonRequest request = new JsonRequest(Request.Method.POST, "https://api.example/api/conversa/recuperar-conversas/v1", json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(ConversationServiceImpl.class.getName(), response.toString());

                            List<Conversation> conversations =
                                    ConversationParser.parseConversations(response);

                            // This is parsed after the list, so when parseConversations or
                            // parseTimestamp throws, nothing is saved and the table is left
                            // untouched; once saved, the next fetchConversations sends this
                            // server-provided value.
                            String lastUpdate = ConversationParser.parseTimestamp(response);
                            saveConversationsLastUpdate(lastUpdate);

                            // Rows are stamped with profile.getEmail(); the delete below
                            // matches that same value in email_user, so both calls must use the
                            // same getter.
                            context.getContentResolver().bulkInsert(ConversationTable.conversationsUri,
                                    ConversationTable.toValuesArray(conversations, profile.getEmail()));

                            // inactive conversations of this user are removed after the insert
                            context.getContentResolver().delete(ConversationTable.conversationsUri,
                                    "ativo = ?  AND email_user = ? ",
                                    new String[]{"0", profile.getEmail()});

                            // The listener gets every parsed conversation, including any whose
                            // rows the delete above just removed, so the table can hold fewer rows
                            // than this list.
                            listener.onResponse(conversations);
                        } catch (JSONException e) {
                            // Both parse exceptions are reported the same way; the listener is not
                            // called in either case.
                            errorCallback.onError(e);
                        } catch (OutOfMemoryError e) {
                        } catch (CodedException e) {
                            errorCallback.onError(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors from Volley are passed on unchanged.
                errorCallback.onError(error);
            }
        });

        // The request is queued under the endpoint path as its tag; nothing in this class cancels
        // by that tag.
        RequestQueueManager.getInstance(this.context).
                addRequest(request, "/api/conversa/recuperar-conversas/v1");
    }

    /**
     * Written under the name from resolveUserKey for CONVERSATION_PREFS, the same entry
     * getConversationsLastUpdate reads.
     */
    public void saveConversationsLastUpdate(String lastUpdate) {
        String name = storage.resolveUserKey(PreferenceKeys.CONVERSATION_PREFS);
        storage.putString(name, PreferenceKeys.CONVERSATION_LAST_UPDATE_KEY, lastUpdate);
    }
}
