/*
 * Declares how lists of SortableItem students are got and stopped: loadStudents hands back an
 * AsyncTask, fetchStudents takes a token with success and error callbacks, and cancelRequest stops
 * the work.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import android.os.AsyncTask;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;

import com.android.volley.Response;

import java.util.List;

public interface SchoolSearchService {
    AsyncTask loadStudents(Response.Listener<List<SortableItem>> listener);
    void cancelRequest();
    void fetchStudents(String token, Response.Listener<List<SortableItem>> listener, ErrorCallback errorCallback);
}
