/*
 * Connects the request details view to two data paths: a cursor loader keyed by the requisition id
 * feeds the comment list, and TaskService requests fetch standard answers and comment lists, post
 * comments and change the status. Each request reports to one success method and one error method
 * on the view. The user and requisition are fixed at construction and sent with every request.
 * Results that arrive before setView, or after the view is cleared, are dropped and are not kept
 * for later. startPolling repeats refresh every 10 seconds on a Timer until it finds no view.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.details;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.loader.RequisitionLoaderFactory;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestState;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.TaskService;

import com.android.volley.Response;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Presenter for the request details screen, and also the loader callbacks for the comments cursor.
 * The view stays null until setView is called, so every callback checks it and drops results while
 * no view is set.
 */
public class DetailsPresenter implements LoaderManager.LoaderCallbacks<Cursor>, DetailsContract.Presenter {

    private final TaskService requisitionService;
    private final RequisitionLoaderFactory loaderFactory;
    private final LoaderManager loaderManager;
    private RequestView requisition;
    private DetailsContract.View view;
    /**
     * Holds the current polling timer. Each startPolling call replaces it, and the polling task
     * cancels whichever timer this field holds when it finds no view.
     */
    private Timer refreshTimer;
    private Profile user;

    public DetailsPresenter(LoaderManager loaderManager, TaskService requisitionService, RequisitionLoaderFactory loaderFactory, Profile user, RequestView requisition) {
        this.loaderManager = loaderManager;
        this.requisitionService = requisitionService;
        this.loaderFactory = loaderFactory;
        this.requisition = requisition;
        this.user = user;
    }

    /**
     * Comment request used by sendComment; refresh calls the service directly.
     */
    private void loadComments(Response.Listener<List<RequestState>> listener, ErrorCallback errorListener) {
        requisitionService.fetchComments(user, requisition, listener, errorListener);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The LoaderManager calls this with the id from startLoader (0), and the requisition id
        // tells the factory which comments to query.
        return loaderFactory.createLoader(id, requisition.getId());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (view != null) {
            view.showComments(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (view != null) {
            // Passes null as the error, so onCommentsReset must accept a null argument.
            view.onCommentsReset(null);
        }
    }

    @Override
    public void setView(DetailsContract.View view) {
        this.view = view;
    }

    @Override
    public void startLoader() {
        // Uses id 0 with no arguments. initLoader reuses an existing loader with that id instead
        // of restarting it, so repeated calls keep the same query.
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public void loadStandardAnswers() {
        // The comments come from the loader; this request fetches the standard answers and hands
        // them to showAnswerOptions.
        requisitionService.fetchStandardAnswers(user, requisition,
                new Response.Listener<List<RequestInfo>>() {
                    @Override
                    public void onResponse(List<RequestInfo> response) {
                        if (view != null) {
                            view.showAnswerOptions(response);
                        }
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(Exception error) {
                        if (view != null) {
                            view.onStandardAnswersError(error);
                        }
                    }
                });
    }

    @Override
    public void sendComment(final RequestState comment) {
        // Two chained requests: the given comment is posted only after the request for the
        // requisition's comments succeeds. A failure in either step ends in
        // onCommentSendError.
        loadComments(new Response.Listener<List<RequestState>>() {
            @Override
            public void onResponse(List<RequestState> response) {
                // Only the success of the fetch gates the post. The list passed to onCommentSent
                // is the one returned by sendComment, which shadows the fetched list.
                requisitionService.sendComment(user, comment, new Response.Listener<List<RequestState>>() {
                    @Override
                    public void onResponse(List<RequestState> response) {
                        if (view != null) {
                            view.onCommentSent(response);
                        }
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(Exception error) {
                        if (view != null) {
                            view.onCommentSendError(error);
                        }
                    }
                });
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {
                if (view != null) {
                    // Covers a failed fetch, in which case the post itself is never attempted.
                    view.onCommentSendError(error);
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Unlike the loader path, the comments arrive here as a list and go to onCommentsLoaded,
        // not showComments.
        requisitionService.fetchComments(user, requisition,
                new Response.Listener<List<RequestState>>() {
                    @Override
                    public void onResponse(List<RequestState> response) {
                        if (view != null) {
                            view.onCommentsLoaded(response);
                        }
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(Exception error) {
                        if (view != null) {
                            view.onCommentsLoadError(error);
                        }
                    }
                });
    }

    @Override
    public void startPolling() {
        // Cancels any earlier timer so that repeated calls leave a single poller instead of
        // stacking them.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        final Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so refresh starts its request off the
                // main thread. A cleared view stops polling on the next tick, and cancelling from
                // inside a running task makes this run the timer's last.
                if (view == null) {
                    refreshTimer.cancel();
                } else {
                    refresh();
                }
            }
        };
        // A cancelled Timer rejects new tasks, so each call builds a fresh Timer and TimerTask.
        refreshTimer = new Timer();
        TimerTask pollingTask = new TimerTask() {
            @Override
            public void run() {
                refreshTask.run();
            }
        };

        // schedule the task to run starting now and then every 10 seconds...
        refreshTimer.schedule(pollingTask, 0l, 1000 * 10);

    }

    @Override
    public void updateStatus(RequestState item, final String status) {
        // status is final so onStatusUpdated receives the sent status together with the response.
        requisitionService.changeStatus(user, requisition, item, status, new Response.Listener<List<RequestView>>() {
            @Override
            public void onResponse(List<RequestView> response) {
                if (view != null) {
                    view.onStatusUpdated(response, status);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {
                if (view != null) {
                    view.onStatusUpdateError(error);
                }
            }
        });
    }

}
