/*
 * Pairs a presenter with a view for the details screen. The fragment calls Presenter methods to
 * load, poll, send and change status, and each result or error returns through a matching View
 * callback.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.details;

import android.database.Cursor;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestState;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;

import java.util.List;

public interface DetailsContract {
    interface Presenter {
        void loadStandardAnswers();

        void sendComment(RequestState state);

        void refresh();

        /**
         * The comment may be null; BaseDetailsFragment.sendStatus passes null when there is no
         * state to send.
         */
        void updateStatus(RequestState comment, String status);

        /**
         * BaseDetailsFragment passes null here from onPause() and attaches itself again in onResume().
         */
        void setView(View view);

        void startLoader();

        void startPolling();
    }

    /**
     * BaseDetailsFragment implements all of these, leaving the two standard-answer callbacks
     * empty.
     */
    interface View {
        void onStandardAnswersError(Exception e);

        void onCommentsLoaded(List<RequestState> states);

        void showComments(Cursor cursor);

        void showAnswerOptions(List<RequestInfo> answers);

        void onCommentsLoadError(Exception e);

        void onCommentsReset(Exception e);

        void onCommentSent(List<RequestState> states);

        void onCommentSendError(Exception e);

        void onStatusUpdated(List<RequestView> requests, String status);

        void onStatusUpdateError(Exception e);
    }
}
