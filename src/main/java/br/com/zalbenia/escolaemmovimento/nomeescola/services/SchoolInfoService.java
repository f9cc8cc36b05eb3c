/*
 * Fetches a Profile's conversations as chat Conversation objects through the listener or
 * ErrorCallback; getConversationsLastUpdate returns the last update as a string.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.chat.Conversation;

import com.android.volley.Response;

import java.util.List;

public interface SchoolInfoService {
    String getConversationsLastUpdate();
    void fetchConversations(Profile profile, Response.Listener<List<Conversation>> listener, ErrorCallback errorCallback);
}
