/*
 * Loads a student list for a profile through the search service and hands it to the callback.
 * load() first asks the service's loadStudents. If that yields no list to deliver while a callback
 * is still set, fetchList() asks again with the profile's token. Clearing the callback through
 * setListener also cancels the service request.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.list;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.SchoolSearchService;

import com.android.volley.Response;

import java.util.List;

public class ListPresenterImpl implements ListContract.Presenter {

    private Profile source;
    private SchoolSearchService service;
    private ListContract.Callback callback;


    public ListPresenterImpl(Profile source, SchoolSearchService service, ListContract.Callback callback) {
        this.service = service;
        this.callback = callback;
        this.source = source;
    }

    /**
     * Returns whether the error reached a callback; with no callback set, the error is dropped.
     */
    private boolean notifyError(Exception error) {
        boolean notified = false;
        if(callback != null) {
            callback.onError(error);
            notified = true;
        }
        return notified;
    }

    /**
     * Returns false for a null result or a missing callback, and load() uses that to decide
     * whether to fall back to fetchList().
     */
    private boolean notifyResult(List<SortableItem> result) {
        boolean notified = false;
        if(result != null && callback != null) {
            callback.onSuccess(result);
            notified = true;
        }
        return notified;
    }

    /**
     * Second attempt, asked of the server with the profile's token. Unlike load(), this one
     * also reports errors.
     */
    private void fetchList() {
        service.fetchStudents(source.getToken(), new Response.Listener<List<SortableItem>>() {
            @Override
            public void onResponse(List<SortableItem> result) {
                notifyResult(result);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {
                notifyError(error);
            }
        });
    }

    @Override
    public void load() {
        service.loadStudents(new Response.Listener<List<SortableItem>>() {
            @Override
            public void onResponse(List<SortableItem> result) {
                // Example: a null result with a callback set makes notifyResult return false, so
                // the token request runs; with the callback cleared, nothing further is requested.
                if(!notifyResult(result) && callback != null){
                    fetchList();
                }
            }
        });
    }

    @Override
    public void setListener(ListContract.Callback listener) {
        this.callback = listener;
        // Setting null both stops notifications and cancels the service's pending request.
        if(callback == null)
            service.cancelRequest();
    }
}
