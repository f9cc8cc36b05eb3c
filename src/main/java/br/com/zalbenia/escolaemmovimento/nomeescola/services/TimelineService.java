/*
 * Declares fetching the students of one class, by token and class id, as DetailedItem lists
 * through a listener or ErrorCallback, plus cancelling pending requests.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;

import com.android.volley.Response;

import java.util.List;

public interface TimelineService {
    void cancelRequests();
    void fetchStudentsOfMyClasses(String token, String idClass, Response.Listener<List<DetailedItem>> listener, ErrorCallback errorCallback);
}
