/*
 * Lists and sends messages, both described by a Caption and both answered with a list of Grade
 * through the listener; cancelMessageList drops a pending list request.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Caption;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Grade;

import com.android.volley.Response;

import java.util.List;

public interface CourseService {
    void cancelMessageList();
    void listMessages(Caption filter, Response.Listener<List<Grade>> listener, ErrorCallback errorCallback);
    void sendMessage(Caption message, Response.Listener<List<Grade>> listener, ErrorCallback errorCallback);
}
