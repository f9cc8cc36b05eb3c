/*
 * Fetches the calendar for a Schedule as RecordLists, delivered to the listener, with failures
 * going to the ErrorCallback.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.RecordLists;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.event.Schedule;

import com.android.volley.Response;

public interface ChildReportService {
    void fetchCalendar(Schedule schedule, Response.Listener<RecordLists> listener, ErrorCallback errorCallback);
    /** Cancels the pending calendar request. */
    void cancelCalendarRequests();
}
