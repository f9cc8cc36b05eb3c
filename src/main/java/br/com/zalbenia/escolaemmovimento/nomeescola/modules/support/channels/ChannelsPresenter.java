/*
 * Fetches channels for the stored user profile through AttendanceRemoteService and decides what a
 * tapped channel opens. The view is held weakly and replaced by attachView. Attaching null cancels
 * a channel fetch that is still running. onChannelSelected picks the category list, student
 * selection or a direct requisition, based on the node's children and clients.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.channels;

import android.app.Activity;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.TaskService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.AttendanceRemoteService;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;

import com.android.volley.Response;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChannelsPresenter {

    /**
     * Once constructed this is always a WeakReference. The view inside can be null after
     * attachView(null) or garbage collection, and getView then returns null.
     */
    private WeakReference<ChannelsContract.ChannelsView> view;
    private TaskService service;

    public ChannelsPresenter(ChannelsContract.ChannelsView view) {
        this.view = new WeakReference<ChannelsContract.ChannelsView>(view);
    }

    private ChannelsContract.ChannelsView getView() {
        return view != null ? view.get() : null;
    }

    public void loadChannels(final Activity activity) {
        // Nothing is fetched without an activity or a view to show the result.
        if (activity == null || getView() == null) {
            return;
        }

        // A new service is made for each load and kept, so attachView(null) can cancel its channel
        // requests.
        service = new AttendanceRemoteService(activity);
        Profile profile = AppDataManager.getInstance(activity).loadUser();
        service.fetchChannels(profile, new Response.Listener<List<RequestNode>>() {
            @Override
            public void onResponse(List<RequestNode> list) {
                if (view != null) {
                    getView().showChannels(list);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                if (view != null) {
                    getView().showError(e);
                }
            }
        });
    }

    /**
     * Called with the fragment in onResume and with null in onPause. Passing null cancels the last
     * load's channel requests first.
     */
    public void attachView(ChannelsContract.ChannelsView view) {

        if (view == null && service != null) {
            service.cancelChannelRequests();
        }

        this.view = new WeakReference<>(view);
    }

    public void onChannelSelected(RequestNode node) {

        if (view == null) {
            return;
        }

        // More than one child opens the category list. Exactly one child acts as that child, and
        // null or empty children act as the node itself.
        if (node.getChildren() != null && node.getChildren().size() > 1) {
            getView().showCategories(node.getChildren());
        } else {

            RequestNode selectedNode = node.getChildren() != null && !node.getChildren().isEmpty() ? node.getChildren().get(0) : node;

            // Two or more clients lead to student selection; null, zero or one client opens the
            // requisition directly. For example, a node with one child that has three clients
            // calls openChooseStudents with that child.
            if (selectedNode.getClients() != null && selectedNode.getClients().size() >= 2) {
                getView().openChooseStudents(selectedNode);
            } else {
                getView().openCreateRequisition(selectedNode);
            }
        }
    }
}
