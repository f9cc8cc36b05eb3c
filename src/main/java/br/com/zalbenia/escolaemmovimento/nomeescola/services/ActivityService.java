/*
 * Sends a ClassReport and lists sent messages; results come to the Response.Listener and failures
 * to the ErrorCallback, and cancelRequests drops calls still pending.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.report.ClassReport;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.report.StatusInfo;

import com.android.volley.Response;

import java.util.List;

public interface ActivityService {
    void cancelRequests();
    void sendMessage(ClassReport report, Response.Listener<String> listener, ErrorCallback errorCallback);
    void loadSentMessages(StatusInfo info, Response.Listener<List<AppVersion>> listener, ErrorCallback errorCallback);
}
