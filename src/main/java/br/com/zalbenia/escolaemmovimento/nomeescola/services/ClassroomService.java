/*
 * Offers the student classes two ways. fetchStudentClasses reports failures to an ErrorCallback.
 * loadClasses reads the cache in an AsyncTask it returns, so the caller can cancel it, and has no
 * error path.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import android.os.AsyncTask;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Person;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;

import com.android.volley.Response;

import java.util.List;

public interface ClassroomService {
    void cancelRequests();
    void fetchStudentClasses(Profile profile, Response.Listener<List<Person>> listener, ErrorCallback errorCallback);
    /** Reads the cached classes; delivers null when nothing is cached. */
    AsyncTask loadClasses(Profile profile, Response.Listener<List<Person>> listener);
}
