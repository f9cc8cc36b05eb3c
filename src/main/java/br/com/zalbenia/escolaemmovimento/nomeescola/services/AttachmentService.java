/*
 * loadEvents, saveEvent and removeEvent take no callbacks and are done on return. Add, edit and
 * delete take an auth token and a ProfileInfo, and answer through the listener with the resulting
 * SchoolPeriod or through the ErrorCallback.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.ProfileInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;

import com.android.volley.Response;

import java.util.List;

public interface AttachmentService {
    List<SchoolPeriod> loadEvents();
    void saveEvent(SchoolPeriod period);
    void addEvent(String authToken, ProfileInfo info, Response.Listener<SchoolPeriod> listener, ErrorCallback errorCallback);
    void removeEvent(SchoolPeriod period);
    void editEvent(String authToken, ProfileInfo info, Response.Listener<SchoolPeriod> listener, ErrorCallback errorCallback);
    void deleteEvent(String authToken, ProfileInfo info, Response.Listener<SchoolPeriod> listener, ErrorCallback errorCallback);
}
