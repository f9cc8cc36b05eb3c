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
 * Presenter for the request details screen, and also the loader callbacks for the history cursor.
 * The view stays null until setView is called, so every callback checks it and drops results while
 * no view is set.
 */
public class DetailsPresenter implements LoaderManager.LoaderCallbacks<Cursor>, DetailsContract.Presenter {

    private final TaskService requisitionService;
    private final RequisitionLoaderFactory cursorLoader;
    private final LoaderManager loaderManager;
    private RequestView requisition;
    private DetailsContract.View view;
    private Timer refreshTimer;
    private Profile requester;

    public DetailsPresenter(LoaderManager loaderManager, TaskService requisitionService, RequisitionLoaderFactory requisitionCursorLoader, Profile requester, RequestView requisition) {
        this.loaderManager = loaderManager;
        this.requisitionService = requisitionService;
        this.cursorLoader = requisitionCursorLoader;
        this.requisition = requisition;
        this.requester = requester;
    }

    /**
     * Item request used by loadComments; refresh calls the service directly.
     */
    private void loadItems(Response.Listener<List<RequestState>> listener, ErrorCallback errorListener) {
        requisitionService.loadTaskItems(requester, requisition, listener, errorListener);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader is built from this requisition's sequence, which is fixed at construction;
        // the id comes from startLoader.
        return cursorLoader.createLoader(id, requisition.getId());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (view != null) {
            view.showItems(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (view != null) {
            // Passes null as the error, so onHistoryError must accept a null argument.
            view.onHistoryError(null);
        }
    }

    @Override
    public void setView(DetailsContract.View view) {
        this.view = view;
    }

    @Override
    public void startLoader() {
        // initLoader with id 0 reuses an existing loader of that id and redelivers its last cursor
        // instead of creating a new one.
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public void loadHistory() {
        // The cursor history comes from the loader; this request fetches schedules and hands them
        // to showAnswerOptions.
        requisitionService.loadTaskSchedules(requester, requisition,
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
                            view.onLoadError(error);
                        }
                    }
                });
    }

    @Override
    public void loadComments(final RequestState comment) {
        // Two chained requests: the nested items for the given comment are requested only after
        // the item request for the requisition succeeds. A failure in either step ends in
        // onUpdateError.
        loadItems(new Response.Listener<List<RequestState>>() {
            @Override
            public void onResponse(List<RequestState> response) {
                requisitionService.loadNestedTaskItems(requester, comment, new Response.Listener<List<RequestState>>() {
                    @Override
                    public void onResponse(List<RequestState> response) {
                        if (view != null) {
                            view.onRequestUpdated(response);
                        }
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(Exception error) {
                        if (view != null) {
                            view.onUpdateError(error);
                        }
                    }
                });
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {
                if (view != null) {
                    view.onUpdateError(error);
                }
            }
        });
    }

    @Override
    public void refresh() {
        requisitionService.loadTaskItems(requester, requisition,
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
                            view.onCommentError(error);
                        }
                    }
                });
    }

    @Override
    public void startPolling() {
        // Cancelling the earlier timer means repeated calls leave a single polling schedule. A
        // cancelled Timer cannot be scheduled again, hence the new instance below.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        final Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the Timer's background thread. With no view, polling stops by cancelling
                // the timer held in the field at run time; otherwise the items are reloaded.
                if (view == null) {
                    refreshTimer.cancel();
                } else {
                    refresh();
                }
            }
        };
        refreshTimer = new Timer();
        TimerTask hourlyTask = new TimerTask() {
            @Override
            public void run() {
                refreshTask.run();
            }
        };

        // schedule the task to run starting now and then every 10 seconds...
        refreshTimer.schedule(hourlyTask, 0l, 1000 * 10);

    }

    @Override
    public void sendComment(RequestState item, final String text) {
        // text is final so onStatusUpdated receives the sent text together with the response.
        requisitionService.syncTaskItems(requester, requisition, item, text, new Response.Listener<List<RequestView>>() {
            @Override
            public void onResponse(List<RequestView> response) {
                if (view != null) {
                    view.onStatusUpdated(response, text);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {
                if (view != null) {
                    view.onSendError(error);
                }
            }
        });
    }

}
