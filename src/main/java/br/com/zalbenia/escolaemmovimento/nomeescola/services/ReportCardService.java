/*
 * fetchTimeline delivers a list of AppVersion for a ReportItem through the listener or
 * ErrorCallback; getFirstCursor and getLastCursor return the cursor strings the implementation
 * keeps.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.ReportItem;

import com.android.volley.Response;

import java.util.List;

public interface ReportCardService {
    String getFirstCursor();
    void fetchTimeline(Response.Listener<List<AppVersion>> listener, ErrorCallback errorCallback, ReportItem reportItem);
    String getLastCursor();
}
