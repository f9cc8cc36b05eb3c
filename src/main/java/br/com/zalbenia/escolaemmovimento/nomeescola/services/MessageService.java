/*
 * Reads and updates the status of one SchoolRecord with an auth token; both answer with a String
 * through the listener, and cancelStatusRequests drops pending ones.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.SchoolRecord;

import com.android.volley.Response;

public interface MessageService {
    void fetchItemStatus(String token, SchoolRecord item, Response.Listener<String> listener, ErrorCallback errorCallback);
    void updateItemStatus(String token, SchoolRecord item, Response.Listener<String> listener, ErrorCallback errorCallback);
    void cancelStatusRequests();
}
