/*
 * Shared base for request details screens. It inflates the comment list and write bar, binds the
 * comment cursor, and turns sends and status changes into presenter calls whose results return
 * through the DetailsContract.View callbacks. Subclasses supply updateButtons and onRequestChanged
 * and extend showReplyBox, hideReplyViews and onSendFinished; the base calls these after each
 * status update or send. The sending flag links an outgoing send to the next showComments so the
 * list scrolls to its end. Read state, archive state and last-change date are written to the local
 * requisitions table through the content resolver, keyed by request id.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.details;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.RequisitionTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestState;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.dialogs.base.LoadingDialog;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.details.comments.CommentsAdapter;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DialogUtils;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.List;

public abstract class BaseDetailsFragment extends BaseFragment implements TextWatcher, View.OnClickListener,
        ItemClickListener, DetailsContract.View {

    /**
     * Shared with subclasses; it is cleared after every successful send or status update.
     */
    protected EditText messageEdit;
    protected View replyButtonsLayout;
    protected TextView statusText;
    protected ImageButton sendButton;
    protected ImageButton backButton;
    protected DetailsContract.Presenter presenter;
    /**
     * Hidden again in onSendFinished.
     */
    private View progressBar;
    protected View writeBar;
    /**
     * Set by sendMessage and sendStatus, and cleared when a send or status update fails. While
     * true, showComments scrolls to the last row.
     */
    private boolean sending;
    /**
     * Set through setRequest before the view exists. getRequest creates an empty one when it is
     * null.
     */
    private RequestView request;
    private RecyclerView recyclerView;
    /**
     * Created on first use by getAdapter.
     */
    private CommentsAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Requests the user made get RequesterDetailsFragment; all others get AttendantDetailsFragment.
     * Request and presenter must be set before the view is created, because inflateLayout uses
     * both.
     */
    public static BaseDetailsFragment create(RequestView request, DetailsContract.Presenter presenter) {
        BaseDetailsFragment fragment;

        if (request.isUserRequester()) {
            fragment = new RequesterDetailsFragment();
        } else {
            fragment = new AttendantDetailsFragment();
        }

        fragment.setRequest(request);

        fragment.setPresenter(presenter);

        return fragment;
    }

    /**
     * Clears the flag in memory and writes "naoVisualizado" false to the row matched by
     * idSelection with this request's id. It runs when the view is inflated and on every pause.
     */
    private void markAsRead() {
        request.setUnseen(false);
        ContentValues values = new ContentValues();
        values.put("naoVisualizado", false);
        getActivity().getContentResolver().update(RequisitionTable.requisitionsUri,
                values,
                RequisitionTable.idSelection,
                new String[]{Integer.toString(request.getId())});
    }

    /**
     * Flips the flag, saves the new value, then shows the matching toast. Invalidating the menu
     * makes the activity read canArchive and isArchived again.
     */
    private void toggleArchive() {

        request.setArchived(!request.isArchived());
        ContentValues values = new ContentValues();

        values.put("arquivado", request.isArchived());
        getActivity().getContentResolver().update(RequisitionTable.requisitionsUri,
                values,
                RequisitionTable.idSelection,
                new String[]{Integer.toString(request.getId())});

        if (request.isArchived()) {
            showToast(getResources().getString(R.string.req_sucess_archived));
        } else {
            showToast(getResources().getString(R.string.req_sucess_unarchived));
        }

        getActivity().invalidateOptionsMenu();
    }

    /**
     * The layout manager is set first. Binding a null cursor then creates the adapter through
     * getAdapter and attaches it before any data arrives.
     */
    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        bindCursor(null);
    }

    private void refreshComments() {
        presenter.refresh();
    }

    /**
     * A null cursor empties the list, as in onCommentsReset.
     */
    private void bindCursor(Cursor c) {
        getAdapter().swapCursor(c);
    }

    /**
     * One update stores the date string as received and marks the request read.
     */
    private void updateLastChange(String date) {
        ContentValues values = new ContentValues();
        values.put("dataUltimaAlteracao", date);
        values.put("naoVisualizado", false);
        getActivity().getContentResolver().update(RequisitionTable.requisitionsUri,
                values,
                RequisitionTable.idSelection,
                new String[]{Integer.toString(request.getId())});
    }

    /**
     * Subclasses extend this to hide their own buttons as well.
     */
    protected void hideReplyViews() {
        replyButtonsLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
    }

    protected abstract void onRequestChanged();

    protected void resetWritePadding() {
        writeBar.setPadding(0, 0, 0, 0);
    }

    /**
     * Never returns null; a missing request is replaced by an empty RequestView.
     */
    public RequestView getRequest() {
        if (request == null) {
            request = new RequestView();
        }

        return request;
    }

    // Only cancelled or completed requests that are not archived yet can be archived
    public boolean canArchive() {
        String status = request.getStatus();
        return (status.matches("CANCELADA") || status.matches("CONCLUIDA")) &&
                !request.isArchived();
    }

    public boolean isArchived() {
        return request.isArchived();
    }

    /**
     * Subclasses call this from onCreateView with a layout that has all these ids. The views are
     * looked up before setupRecycler, which needs recyclerView, and before startLoader, whose
     * results feed showComments. markAsRead needs the fragment attached to an activity.
     */
    protected View inflateLayout(LayoutInflater inflater, ViewGroup viewGroup, int layoutId) {
        View view = inflater.inflate(layoutId, viewGroup, false);

        this.recyclerView = (RecyclerView) view.findViewById(R.id.req_details_recycler_view);

        messageEdit = (EditText) view.findViewById(R.id.req_details_message_edt);
        sendButton = (ImageButton) view.findViewById(R.id.req_details_message_send_button);
        progressBar = view.findViewById(R.id.req_details_message_progress_bar);
        replyButtonsLayout = view.findViewById(R.id.req_details_button_rl);
        backButton = (ImageButton) view.findViewById(R.id.req_details_message_back_btn);
        writeBar = view.findViewById(R.id.bottom_write_bar);
        statusText = (TextView) view.findViewById(R.id.req_details_info_status_tv);

        sendButton.setOnClickListener(this);
        messageEdit.addTextChangedListener(this);
        backButton.setOnClickListener(this);

        // A fresh view starts with no send in flight, so the first load does not scroll.
        sending = false;

        setupRecycler();
        markAsRead();

        presenter.startLoader();

        return view;
    }

    protected abstract void updateButtons();

    /**
     * The scroll target comes from the adapter's count, not the cursor's.
     */
    @Override
    public void showComments(Cursor items) {
        bindCursor(items);

        // Scroll to the newest item after sending
        if (sending && items.getCount() > 0) {
            recyclerView.scrollToPosition(getAdapter().getItemCount() - 1);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Example: erasing the last character leaves "", which disables send, and typing one character
     * enables it again. Because setText("") also fires this, clearing the box after a send
     * disables the button.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(messageEdit.getText().toString())) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    /**
     * Reattaches this fragment to the presenter and resumes polling.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.setView(this);
        presenter.startPolling();
    }

    /**
     * Saves the read state before detaching from the presenter.
     */
    @Override
    public void onPause() {
        markAsRead();
        presenter.setView(null);
        super.onPause();
    }

    /**
     * Subclasses call this first and add their own cases.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.req_details_message_back_btn:
                messageEdit.setText("");
                updateButtons();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int pos) {
        String attachmentUrl;

        // A negative position stands for the request itself, not a comment. The attachment opens
        // only when an attachment URL is present.
        if (pos < 0) {
            attachmentUrl = getRequest().getAttachmentUrl();
        } else {
            RequestState requestState = adapter.getItem(pos);
            attachmentUrl = requestState.getAttachmentUrl();
        }

        if (!TextUtils.isEmpty(attachmentUrl)) {
            listener.downloadFile(new AttachmentItem(attachmentUrl));
        }
    }

    public void setRequest(RequestView request) {
        this.request = request;
    }

    public void setPresenter(DetailsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Empty default; AttendantDetailsFragment overrides this and showAnswerOptions.
     */
    @Override
    public void onStandardAnswersError(Exception e) {

    }

    /**
     * The state may be null, as AttendantDetailsFragment passes for "EM_ATENDIMENTO". The loading
     * dialog is closed in onStatusUpdated or onStatusUpdateError.
     */
    protected void sendStatus(String status, RequestState state) {
        // Set so showComments scrolls to the newest item when the list reloads.
        this.sending = true;

        listener.showDialog(LoadingDialog.newInstance(getActivity().getString(R.string.requisition_update_status), false));

        presenter.updateStatus(state, status);
    }

    @Override
    public void showAnswerOptions(List<RequestInfo> answers) {

    }

    /**
     * The new status is stored before the menu is invalidated and updateButtons runs, because both
     * read it. The requests list must be non-empty, since its first entry supplies the last change
     * date.
     */
    @Override
    public void onStatusUpdated(List<RequestView> requests, String status) {
        refreshComments();

        listener.dismissDialog("DIALOG_MESSAGE");

        request.setStatus(status);

        updateLastChange(requests.get(0).getLastChangeDate());

        showToast(getActivity().getString(R.string.requisition_update_status_success));

        messageEdit.setText("");

        getActivity().invalidateOptionsMenu();

        updateButtons();
        onRequestChanged();
    }

    /**
     * Passes this fragment as the click listener, so comment taps reach onItemClick. The adapter
     * receives the request that is set when it is first built.
     */
    protected CommentsAdapter getAdapter() {
        if (adapter == null) {
            this.adapter = new CommentsAdapter(getActivity(), this);
            this.adapter.setRequisition(this.request);
            this.recyclerView.setAdapter(this.adapter);
        }

        return this.adapter;
    }

    /**
     * Reports the error and hides the load-more row so it does not stay on screen.
     */
    @Override
    public void onCommentsLoadError(Exception e) {
        listener.handleError(e);
        getAdapter().setShowLoadMore(false);
    }

    /**
     * Only hides the load-more row; in this class, rows reach the list through showComments.
     */
    @Override
    public void onCommentsLoaded(List<RequestState> states) {
        getAdapter().setShowLoadMore(false);
    }

    /**
     * Hides the status views, then shows the reply row and focuses the edit box. Subclasses use
     * viewId to tell which box was opened.
     */
    protected void showReplyBox(int viewId) {
        hideReplyViews();
        replyButtonsLayout.setVisibility(View.VISIBLE);
        messageEdit.setCursorVisible(true);
        messageEdit.requestFocus();

        writeBar.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onCommentsReset(Exception e) {
        bindCursor(null);
    }

    /**
     * The states list must be non-empty; its first entry's creation date becomes the request's
     * last change.
     */
    @Override
    public void onCommentSent(List<RequestState> states) {
        updateLastChange(states.get(0).getCreationDate());
        onSendFinished(true);
    }

    protected void sendMessage(int answerId) {
        RequestState state = new RequestState();

        // The comment is tied to this request's id.
        state.setRequisitionId(request.getId());
        // A positive answerId sends the chosen answer id and no text. Otherwise the typed text is
        // sent.
        if (answerId > 0) {
            state.setStandardAnswerId(answerId);
        } else {
            state.setText(messageEdit.getText().toString());
        }

        sending = true;

        listener.showDialog(LoadingDialog.newInstance(getActivity().getString(R.string.req_sending_comment), false));
        presenter.sendComment(state);
    }

    @Override
    public void onCommentSendError(Exception e) {
        listener.handleError(e);
        onSendFinished(false);
    }

    /**
     * Both menu items share one confirm dialog that differs only in its message. Confirming simply
     * flips the flag, so each item relies on the menu showing it only in the matching state.
     */
    @Override
    public void onMenuItem(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_req_archive || id == R.id.action_req_unarchive) {
            int messageId;
            if (id == R.id.action_req_archive) {
                messageId = R.string.req_archive_confirm_message;
            } else {
                messageId = R.string.req_unarchive_confirm_message;
            }
            DialogUtils.showConfirmDialog(getActivity(),
                    messageId,
                    R.string.dialog_message_yes,
                    R.string.dialog_message_no,
                    null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleArchive();
                }
            }).show();
        }
    }

    /**
     * Clears sending so the next list reload does not scroll.
     */
    @Override
    public void onStatusUpdateError(Exception e) {
        listener.dismissDialog("DIALOG_MESSAGE");

        this.sending = false;

        listener.handleError(e);
    }

    protected void onSendFinished(boolean sent) {
        progressBar.setVisibility(View.GONE);
        sendButton.setEnabled(true);
        listener.dismissDialog("DIALOG_MESSAGE");

        if (sent) {
            showToast(getResources().getString(R.string.req_send_comment));
            messageEdit.setText("");
            updateButtons();
        } else {
            sending = false;
        }
    }
}
