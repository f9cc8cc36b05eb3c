/*
 * Gives the permission FlagSet from the server with a token, or from the cache without one; only
 * fetchPermissions takes an ErrorCallback.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.FlagSet;

import com.android.volley.Response;

public interface SchoolDataService {
    void fetchPermissions(String authToken, Response.Listener<FlagSet> listener, ErrorCallback errorCallback);
    /** Delivers null when nothing is cached. */
    void loadCachedPermissions(Response.Listener<FlagSet> listener);
    void cancelPermissionsRequests();
}
