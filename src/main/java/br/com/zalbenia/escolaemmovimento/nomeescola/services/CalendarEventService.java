/*
 * Fetches DailyRecord pendencies with an auth token and a last-update date, answering through the
 * listener or ErrorCallback; cancelPendencyRequests drops pending fetches.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DailyRecord;

import com.android.volley.Response;

import java.util.Date;
import java.util.List;

public interface CalendarEventService {
    void fetchPendencies(String token, Date lastUpdate, Response.Listener<List<DailyRecord>> listener, ErrorCallback errorCallback);
    void cancelPendencyRequests();
}
