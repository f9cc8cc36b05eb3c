/*
 * Calls the remote attendance API: each public call builds a JSON body from the Profile and model
 * objects, POSTs it through RequestQueueManager, and parses the reply on Volley's response
 * callback before handing it to the listener or the ErrorCallback. Replies that carry request
 * lists (fetching, creating and changing the status of requisitions) go through
 * postAndCacheTables, which writes them into five content-provider tables and stores the server
 * timestamp. Comment replies go through postAndCacheComments, which stores rows and a timestamp
 * per requisition. Those stored timestamps are read back into the body of the next
 * fetchRequisitions or fetchComments call. Every request is tagged with its API path, and the
 * cancel methods cancel by those same tags.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.Context;
import android.util.Log;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.AttendantTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.ClientTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.DeliverChannelTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.RequesterTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.RequisitionCommentTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.RequisitionTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestState;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;
import br.com.zalbenia.escolaemmovimento.nomeescola.json.ChannelParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.json.CommentParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.json.RequestParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.json.StandardAnswerParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.JsonHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.serializer.request.MessageSerializer;
import br.com.zalbenia.escolaemmovimento.nomeescola.serializer.request.RequestSerializer;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.TaskService;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceRemoteService implements TaskService {
    /**
     * Used for the content resolver and to reach the RequestQueueManager singleton.
     */
    private Context context;
    /**
     * Holds the last-update timestamps read and written by the four date methods below.
     */
    private AppDataManager storage;


    public AttendanceRemoteService(Context context) {
        this.context = context;
        // The storage singleton is fetched once here and reused for every timestamp read and
        // write.
        this.storage = AppDataManager.getInstance(context);
    }

    /**
     * Shared by every call whose response is a request list. The request is tagged with basePath,
     * so cancelRequests can cancel it by that same string.
     */
    private void postAndCacheTables(JSONObject request, final String basePath, final Response.Listener<List<RequestView>> listener, final ErrorCallback errorCallback){
        // basePath is appended directly, so it must begin with a slash.
        String url = "https://api.school-app.example"+basePath;

        JsonRequest postRequest = new JsonRequest(Request.Method.POST, url, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(AttendanceRemoteService.class.getName(),response.toString());
                try{
                    // If parsing throws JSONException or CodedException, control jumps to
                    // errorCallback before any insert, so a bad reply writes no rows and leaves
                    // the saved timestamp unchanged.
                    List<RequestView> requests = RequestParser.parseRequests(response);

                    // Each table's toValuesArray receives the whole parsed list, and the five
                    // inserts run one after another in this order.
                    context.getContentResolver().bulkInsert(RequesterTable.requesterUri, RequesterTable.toValuesArray(requests));
                    context.getContentResolver().bulkInsert(AttendantTable.attendantUri, AttendantTable.toValuesArray(requests));
                    context.getContentResolver().bulkInsert(ClientTable.clientsUri, ClientTable.toValuesArray(requests));
                    context.getContentResolver().bulkInsert(DeliverChannelTable.channelsUri, DeliverChannelTable.toValuesArray(requests));
                    context.getContentResolver().bulkInsert(RequisitionTable.requisitionsUri, RequisitionTable.toValuesArray(requests));

                    // The timestamp comes from the response, not the device clock. It is saved
                    // after the inserts and before the listener runs, so a fetch started from the
                    // listener already sends the new value.
                    saveLastUpdateDate(RequestParser.parseTimestamp(response));
                    listener.onResponse(requests);
                }catch (JSONException e) {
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

        // Tagging with basePath lets cancelRequests find this request by the same path string.
        RequestQueueManager.getInstance(context).addRequest(postRequest, basePath);
    }

    /**
     * The requisition id is captured by the callback: it tags the inserted comment rows and
     * selects which per-requisition timestamp is saved.
     */
    private void postAndCacheComments(final int requisition, JSONObject request, final String basePath, final Response.Listener<List<RequestState>> listener, final ErrorCallback errorCallback){
        String url = "https://api.school-app.example"+basePath;

        JsonRequest postRequest = new JsonRequest(Request.Method.POST, url, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(AttendanceRemoteService.class.getName(),response.toString());
                try{
                    List<RequestState> messages = CommentParser.parseComments(response);
                    // Every comment row is written against the single requisition id passed in,
                    // not an id read from each message.
                    context.getContentResolver().bulkInsert(RequisitionCommentTable.commentsUri, RequisitionCommentTable.toValuesArray(messages, requisition));
                    // Saved under the key built for this requisition, so the next
                    // getCommentsLastUpdateDate call with the same id returns it.
                    saveCommentsLastUpdateDate(requisition, RequestParser.parseTimestamp(response));
                    listener.onResponse(messages);
                }catch (JSONException e) {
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

        RequestQueueManager.getInstance(context).addRequest(postRequest, basePath);
    }

    @Override
    public void fetchChannels(Profile profile, final Response.Listener<List<RequestNode>> listener, final ErrorCallback errorCallback) {
        String url = "https://api.school-app.example/api/atendimento/canais/recuperar-canais/v1";
        JSONObject request = null;
        try {
            // The channel request body carries only the profile token.
            request = JsonHelper.buildToken(profile.getToken());
        } catch (JSONException e) {
            return;
        }

        JsonRequest postRequest = new JsonRequest(Request.Method.POST, url, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(AttendanceRemoteService.class.getName(),response.toString());

                List<RequestNode> nodes = null;
                try {
                    nodes = ChannelParser.parseChannels(response);
                    // Sorting uses RequestNode's natural ordering, so the listener receives the
                    // nodes already ordered.
                    Collections.sort(nodes);
                    listener.onResponse(nodes);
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

        // This tag is the one cancelChannelRequests and cancelRequests cancel.
        RequestQueueManager.getInstance(context).addRequest(postRequest, "/api/atendimento/canais/recuperar-canais/v1");
    }

    @Override
    public void fetchRequisitions(Profile profile, final Response.Listener<List<RequestView>> listener, final ErrorCallback errorCallback) {

        JSONObject request = null;
        try {
            // The body includes the last saved requisitions timestamp, which postAndCacheTables
            // replaces after every successful parse.
            request = RequestSerializer.buildTimestampMessage(profile, getLastUpdateDate());
        } catch (JSONException e) {
            return;
        }

        postAndCacheTables(request, "/api/atendimento/solicitacao/recuperar-solicitacoes/v1", listener, errorCallback);

    }

    @Override
    public void fetchComments(Profile profile, final RequestView requestView, final Response.Listener<List<RequestState>> listener, final ErrorCallback errorCallback) {

        JSONObject jsonBody = null;
        try {
            // Only the timestamp stored for this requisition's id goes into the body, so each
            // requisition's comments advance separately.
            jsonBody = MessageSerializer.buildTimestampedRequest(profile, getCommentsLastUpdateDate(requestView.getId()), requestView);
        }catch (JSONException e) {
            return;
        }

        postAndCacheComments(requestView.getId(), jsonBody, "/api/atendimento/solicitacao/recuperar-comentarios/v1", listener, errorCallback);
    }

    @Override
    public void fetchStandardAnswers(Profile profile, final RequestView requestView, final Response.Listener<List<RequestInfo>> listener, final ErrorCallback errorCallback) {

        JSONObject jsonBody = null;
        try {
            // Standard answers are parsed and returned without touching the database or any
            // timestamp.
            jsonBody = MessageSerializer.buildChannelMessage(profile, requestView);
        }catch (JSONException e) {
            errorCallback.onError(e);
            return;
        }

        String url = "https://api.school-app.example/api/atendimento/solicitacao/recuperar-respostas-padroes/v1";

        JsonRequest postRequest = new JsonRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(AttendanceRemoteService.class.getName(),response.toString());
                try{
                    List<RequestInfo> answers = StandardAnswerParser.parseAnswers(response);
                    listener.onResponse(answers);
                }catch (JSONException e) {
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

        RequestQueueManager.getInstance(context).addRequest(postRequest, "/api/atendimento/solicitacao/recuperar-respostas-padroes/v1");

    }

    @Override
    public void sendComment(Profile profile, RequestState comment, Response.Listener<List<RequestState>> listener, ErrorCallback errorCallback) {
        JSONObject jsonBody = null;
        try {
            jsonBody = MessageSerializer.buildRequestMessage(profile, comment);
        }catch (JSONException e) {
            errorCallback.onError(e);
            return;
        }

        // comment.getRequisitionId() serves as the requisition id for both the comment rows and the
        // timestamp key.
        postAndCacheComments(comment.getRequisitionId(), jsonBody, "/api/atendimento/solicitacao/comentar/v1", listener, errorCallback);
    }



    @Override
    public void createRequisition(Profile profile, RequestView requestView, final Response.Listener<List<RequestView>> listener, final ErrorCallback errorCallback) {

        JSONObject jsonBody = null;
        try {
            // The reply is handled like a fetch: it is parsed as a request list, cached in the
            // same five tables, and it also moves the requisitions timestamp forward.
            jsonBody = RequestSerializer.buildRequestSummary(profile, requestView);
        }catch (JSONException e) {
            errorCallback.onError(e);
            return;
        }

        postAndCacheTables(jsonBody, "/api/atendimento/solicitacao/criar-solicitacao/v1", listener, errorCallback);

    }

    @Override
    public void cancelRequests() {
        // These seven tags match every path this class passes to addRequest; a new endpoint needs
        // its tag added here to be cancellable.
        RequestQueueManager.getInstance(this.context).cancelRequests("/api/atendimento/canais/recuperar-canais/v1");
        RequestQueueManager.getInstance(this.context).cancelRequests("/api/atendimento/solicitacao/recuperar-solicitacoes/v1");
        RequestQueueManager.getInstance(this.context).cancelRequests("/api/atendimento/solicitacao/recuperar-comentarios/v1");
        RequestQueueManager.getInstance(this.context).cancelRequests("/api/atendimento/solicitacao/criar-solicitacao/v1");
        RequestQueueManager.getInstance(this.context).cancelRequests("/api/atendimento/solicitacao/comentar/v1");
        RequestQueueManager.getInstance(this.context).cancelRequests("/api/atendimento/solicitacao/alterar-status/v1");
        RequestQueueManager.getInstance(this.context).cancelRequests("/api/atendimento/solicitacao/recuperar-respostas-padroes/v1");
    }
    @Override
    public void cancelChannelRequests() {
        // Cancels only the channel fetch and leaves requisition and comment traffic running.
        RequestQueueManager.getInstance(this.context).cancelRequests("/api/atendimento/canais/recuperar-canais/v1");
    }

    public String getLastUpdateDate() {
        // The preferences name is passed through resolveUserKey on both read and write, so get and
        // save address the same store.
        return storage.getString(storage.resolveUserKey(PreferenceKeys.REQUISITIONS_PREFS), PreferenceKeys.REQUISITIONS_LAST_UPDATE_DATE_KEY);
    }

    public void saveLastUpdateDate(String lastUpdate) {
        storage.putString(storage.resolveUserKey(PreferenceKeys.REQUISITIONS_PREFS), PreferenceKeys.REQUISITIONS_LAST_UPDATE_DATE_KEY, lastUpdate);
    }

    public String getCommentsLastUpdateDate(int requisition) {
        // The template's "{requisitionID}" placeholder is replaced with the decimal id, so
        // requisition 42 gets a key containing "42". The save method must build its key the same
        // way.
        String key = PreferenceKeys.REQUISITIONS_COMMENTS_LAST_UPDATE_DATE_KEY.replace("{requisitionID}", Integer.toString(requisition));
        return storage.getString(storage.resolveUserKey(PreferenceKeys.REQUISITIONS_PREFS), key);
    }

    public void saveCommentsLastUpdateDate(int requisition, String lastUpdate) {
        String key = PreferenceKeys.REQUISITIONS_COMMENTS_LAST_UPDATE_DATE_KEY.replace("{requisitionID}", Integer.toString(requisition));
        storage.putString(storage.resolveUserKey(PreferenceKeys.REQUISITIONS_PREFS), key, lastUpdate);
    }

    @Override
    public void changeStatus(Profile profile, RequestView requestView, RequestState userChoice, String comment, Response.Listener<List<RequestView>> listener, ErrorCallback errorCallback) {
        JSONObject jsonBody = null;
        try {
            // The status reply is cached through postAndCacheTables like any other request list.
            jsonBody = RequestSerializer.buildStatusMessage(profile, requestView, userChoice, comment);
        }catch (JSONException e) {
            errorCallback.onError(e);
            return;
        }

        postAndCacheTables(jsonBody,"/api/atendimento/solicitacao/alterar-status/v1", listener, errorCallback);
    }
}
