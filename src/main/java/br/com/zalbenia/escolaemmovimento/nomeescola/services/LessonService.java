/*
 * Fetches the attachment list of one message by token and message id, answering through the
 * listener or ErrorCallback; cancelFileList drops the request.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;

import com.android.volley.Response;

import java.util.List;

public interface LessonService {
    void fetchFileList(String token, String messageId, Response.Listener<List<AttachmentItem>> listener, ErrorCallback errorCallback);
    void cancelFileList();
}
