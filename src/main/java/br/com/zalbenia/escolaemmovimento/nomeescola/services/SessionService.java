/*
 * Declares the session operations: login, external registration and the OptionItem parameters it
 * needs, password reset and new-password requests, and the push setting. Each network call reports
 * through a Volley listener plus an ErrorCallback. getLoggedUser returns the current Profile
 * directly, and cancelRequests stops pending calls.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.OptionItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;

import com.android.volley.Response;

public interface SessionService {
    Profile getLoggedUser();
    void registerExternalUser(Profile profile, Response.Listener<String> listener, ErrorCallback errorCallback);
    void login(Profile credentials, Response.Listener<Profile> listener, ErrorCallback errorListener);
    void resetPassword(Profile profile, String password, Response.Listener<String> listener, ErrorCallback errorCallback);
    void loadExternalRegistrationParams(Response.Listener<OptionItem> listener, ErrorCallback callBackError);
    void updatePushSettings(Boolean pushStatus);
    void requestNewPassword(String loginText, Response.Listener<String> listener, ErrorCallback callBackError);
    void cancelRequests();
}
