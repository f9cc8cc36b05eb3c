/*
 * Loads feed messages page by page using two timestamp cursors kept per user in AppDataManager.
 * fetchTimeline builds a filter from the ReportItem, cancels any earlier timeline request, and
 * queues the new one at NORMAL priority. On a reply it parses and sorts the messages, then updates
 * the cursors. It then bulk-inserts the rows into the feed content provider and passes the list
 * on. getFirstCursor and getLastCursor read back the UPDATE and SHOWMORE timestamps that
 * updateCursors writes.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.feed.FeedContract;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.MensagemJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.ReportItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.MensagemParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.ReportCardService;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

public class TimelineServiceImpl implements ReportCardService {

    /**
     * Holds the application context rather than the one passed in, so the service keeps no
     * reference to a shorter-lived context.
     */
    private Context context;
    private AppDataManager preferences;

    public TimelineServiceImpl(Context ctx) {
        this.context = ctx.getApplicationContext();
        this.preferences = AppDataManager.getInstance(context);
    }

    /**
     * Returns the stored UPDATE_TIMESTAMP_KEY cursor for the current user.
     */
    @Override
    public String getFirstCursor() {
        String feedFilePrefix = preferences.resolveUserKey(PreferenceKeys.FEED_PREFS);
        return preferences.getString(feedFilePrefix, PreferenceKeys.UPDATE_TIMESTAMP_KEY);
    }

    /**
     * The ReportItem sets both the request filter and, through its load type and search text,
     * which cursors move.
     */
    @Override
    public void fetchTimeline(final Response.Listener<List<AppVersion>> listener, final ErrorCallback errorCallback, final ReportItem reportItem) {

        JSONObject body = null;
        try {
            body = MensagemJson.buildMessageFilter(reportItem);
            Log.d("feed request", body.toString());
        } catch (JSONException e) {
            errorCallback.onError(e);
        }

        JsonRequest request = new JsonRequest(
            Request.Method.POST,
            "https://api.school.example/api/mensagem/ultimas-noticias/v2",
            body, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("feed response", response.toString());
                    List<AppVersion> appVersions = MensagemParser.mensagensFromFeed(response);
                    // Sorting by AppVersion's natural order must come before updateCursors, which
                    // takes its cursors from the first and last elements.
                    Collections.sort(appVersions);
                    // Cursors are saved before the insert. If bulkInsert then throws, the cursors
                    // have already moved but the listener is not called.
                    updateCursors(appVersions, reportItem);
                    context.getContentResolver().bulkInsert(FeedContract.FEED_URI, FeedContract.toValuesArray(appVersions));
                    listener.onResponse(appVersions);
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

        // Cancelling first leaves only the newest timeline request under this tag.
        cancelTimelineRequest();
        RequestQueueManager.getInstance(context).addRequestWithPriority(request, "REQUEST_TIMELINE", Request.Priority.NORMAL);
    }


        /**
         * Returns without saving for a null or empty list or a null reportItem. It also returns
         * when there is search text, so search results never move the cursors.
         */
        public  void updateCursors(List<AppVersion> appVersions, ReportItem reportItem) {

            if(appVersions == null || appVersions.size() == 0
                    || reportItem == null || !TextUtils.isEmpty(reportItem.getSearchText())) {
                return;
            }

            // 1: newer items, 2: older items, 0: both cursors
            if (reportItem.getLoadType() == 1) {
                // Load type 1 uses the first sorted item's updateDate, falling back to its date
                // when updateDate is empty.
                saveCursor(PreferenceKeys.UPDATE_TIMESTAMP_KEY, getUpdateDateOrDate(appVersions.get(0)));
            } else if(reportItem.getLoadType() == 2) {
                // Load type 2 uses the last sorted item's date, never its updateDate.
                saveCursor(PreferenceKeys.SHOWMORE_TIMESTAMP_KEY, appVersions.get(appVersions.size() - 1).getDate());
            } else if(reportItem.getLoadType() == 0) {
                // Load type 0 saves both cursors. Any other load type saves neither.
                saveCursor(PreferenceKeys.UPDATE_TIMESTAMP_KEY, getUpdateDateOrDate(appVersions.get(0)));
                saveCursor(PreferenceKeys.SHOWMORE_TIMESTAMP_KEY, appVersions.get(appVersions.size() - 1).getDate());
            }
        }

    /**
     * An empty or null updateDate falls back to date. For example, an item with date D and no
     * update date yields D.
     */
    private String getUpdateDateOrDate(AppVersion appVersion) {
        if (TextUtils.isEmpty(appVersion.getUpdateDate())) {
            return appVersion.getDate();
        } else {
            return appVersion.getUpdateDate();
        }
    }

    /**
     * Writes under the per-user FEED_PREFS prefix, the same one the cursor getters read.
     */
    private void saveCursor(String key, String value) {
        String userKey = preferences.resolveUserKey(PreferenceKeys.FEED_PREFS);
        preferences.putString(userKey, key, value);
    }


    /**
     * Returns the stored SHOWMORE_TIMESTAMP_KEY cursor for the current user.
     */
    @Override
    public String getLastCursor() {
        String feedFilePrefix = preferences.resolveUserKey(PreferenceKeys.FEED_PREFS);
        return preferences.getString(feedFilePrefix, PreferenceKeys.SHOWMORE_TIMESTAMP_KEY);
    }

    /**
     * Public, and also called by fetchTimeline before every new request.
     */
    public void cancelTimelineRequest() {
        RequestQueueManager.getInstance(context).cancelRequests("REQUEST_TIMELINE");
    }
}
