/*
 * getMenus returns the menu tabs for the chat and tabs-only flags, with no token and no error
 * path; fetchMenus requests them with a token and reports failures.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.MenuTab;

import com.android.volley.Response;

import java.util.List;

public interface PreferencesService {
    void getMenus(Boolean chatEnabled, Boolean tabsOnly, Response.Listener<List<MenuTab>> listener);
    void fetchMenus(String token, Response.Listener<List<MenuTab>> listener, ErrorCallback errorCallback);
}
