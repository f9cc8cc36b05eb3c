/*
 * Declares the requisition workflow: loading channels and requisitions for a Profile, then the
 * comments and standard answers of one RequestView. It also covers sending a comment, creating a
 * requisition and changing a requisition's status. Every call answers asynchronously through a
 * Volley listener with a list, or through an ErrorCallback. Two cancel calls exist, one for all
 * pending requests and one for channel requests alone.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestState;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;

import com.android.volley.Response;

import java.util.List;

public interface TaskService {
    void fetchChannels(Profile profile, Response.Listener<List<RequestNode>> listener, ErrorCallback errorCallback);
    void fetchRequisitions(Profile profile, Response.Listener<List<RequestView>> listener, ErrorCallback errorCallback);
    void fetchComments(Profile profile, RequestView requestView, Response.Listener<List<RequestState>> listener, ErrorCallback errorCallback);
    void fetchStandardAnswers(Profile profile, RequestView requestView, Response.Listener<List<RequestInfo>> listener, ErrorCallback errorCallback);
    void sendComment(Profile profile, RequestState comment, Response.Listener<List<RequestState>> listener, ErrorCallback errorCallback);
    void createRequisition(Profile profile, RequestView requestView, Response.Listener<List<RequestView>> listener, ErrorCallback errorCallback);
    void cancelRequests();
    void cancelChannelRequests();
    /**
     * Takes both the chosen RequestState and a free-text comment, and answers with a RequestView
     * list like createRequisition does.
     */
    void changeStatus(Profile profile, RequestView requestView, RequestState userChoice, String comment, Response.Listener<List<RequestView>> listener, ErrorCallback errorCallback);
}
