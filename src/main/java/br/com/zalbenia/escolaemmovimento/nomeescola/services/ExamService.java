/*
 * Supplies event types and event details. loadEventTypes reads the cache without a token, while
 * fetchEventTypes and fetchEventDetails need one. Each kind of request has its own cancel method.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.AccessToken;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;

import com.android.volley.Response;

import java.util.List;

public interface ExamService {
    void cancelEventTypes();
    /** Reads the cached event types. */
    void loadEventTypes(Response.Listener<List<AccessToken>> listener, ErrorCallback errorCallback);
    void fetchEventTypes(String token, Response.Listener<List<AccessToken>> listener, ErrorCallback errorCallback);
    void fetchEventDetails(String token, String eventId, Response.Listener<SchoolPeriod> listener, ErrorCallback errorCallback);
    void cancelEventDetails();
}
