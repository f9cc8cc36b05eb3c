/*
 * Runs the attendant's side of a request's details screen. It chooses which action buttons show
 * from the request status and the user's rights, opens option dialogs, and turns the choices into
 * status changes or comments. Clicks arrive in onClick, which opens the attendance options dialog
 * (code 10) or a reply box. Dialog results come back through onOptionSelected, keyed by that code.
 * Common answers load on demand through the presenter, arrive in showAnswerOptions and are cached
 * in commonAnswers. A picked answer's id waits in selectedAnswerId for the next send, and the base
 * class's send and status callbacks end in updateButtons.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.details;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.OnOptionSelectedListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestState;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.options.AnswersDialogFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.options.OptionListDialogFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.dialogs.base.LoadingDialog;
import br.com.zalbenia.escolaemmovimento.nomeescola.serializer.request.DefaultResponseSerializer;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.ImageHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.List;

/**
 * Screen for requests the user did not make. The attendant can start attendance, reply, close with
 * a comment and, where standard answers exist, pick a common answer.
 */
public class AttendantDetailsFragment extends BaseDetailsFragment implements OnOptionSelectedListener {

    /**
     * Shown only for "AGUARDANDO" requests the user may reply to; it opens the attendance options
     * dialog.
     */
    private Button initButton;
    /**
     * Holds the answer and close buttons. It shows for open requests that are past "AGUARDANDO",
     * and also straight after attendance starts.
     */
    private View optionsLayout;
    /**
     * Visible only in the reply box opened for closing; it sends "CONCLUIDA" with the typed
     * comment.
     */
    private Button sendCloseButton;
    /**
     * The same list is handed to the answers dialog, so an option index from that dialog indexes
     * this list. Null or empty means the answers must be loaded first.
     */
    private List<RequestInfo> commonAnswers;
    /**
     * -1 means no answer is picked. Only positive ids are sent, and the value is reset when the
     * answers dialog opens and after a close is sent.
     */
    private int selectedAnswerId;

    /**
     * Clears any earlier pick before the dialog opens, so an answer chosen in a previous round
     * cannot be sent by mistake.
     */
    private void showAnswersDialog(List<RequestInfo> answers) {
        this.commonAnswers = answers;
        selectedAnswerId = -1;

        try {
            // 20 identifies the common answers dialog
            OptionListDialogFragment dialog = AnswersDialogFragment.newInstance(20,
                    R.string.req_message_choose_option,
                    R.string.dialog_message_yes,
                    R.string.dialog_message_cancel,
                    !getRequest().isStandardAnswersOnly(),
                    DefaultResponseSerializer.serializeAnswers(answers).toString());
            // Results come back through this fragment's onOptionSelected overloads with code 20.
            dialog.setListener(this);
            dialog.show(getFragmentManager(), "commonAnswerDialog");
        } catch (Exception e) {
            // Errors from serializing the answers or showing the dialog go to the host's error
            // handler instead of escaping.
            listener.handleError(e);
        }

    }

    /**
     * The first call shows a loading dialog and asks the presenter. The list then arrives in
     * showAnswerOptions, which dismisses the dialog and shows the choices. Later calls reuse the
     * cache, but an empty result sends a new load every time.
     */
    private void showCommonAnswers() {
        if (commonAnswers == null || commonAnswers.size() == 0) {
            listener.showDialog(LoadingDialog.newInstance(getActivity().getString(R.string.post_message_sending), false));
            presenter.loadStandardAnswers();
        } else {
            showAnswersDialog(commonAnswers);
        }
    }

    /**
     * With an answer chosen, the edit box is greyed and disabled so its text stays the answer's
     * label. styleEditDefault undoes this.
     */
    private void styleEditAsAnswer() {
        messageEdit.setBackgroundDrawable(ImageHelper.getTintedDrawable(R.drawable.round_shape_requisition, R.color.feed_light_gray, activity));
        messageEdit.setTextColor(getResources().getColor(R.color.white));
        messageEdit.setEnabled(false);
    }

    /**
     * Runs on the back button, when the answers dialog returns no pick, and after a successful
     * send.
     */
    private void styleEditDefault() {
        messageEdit.setBackgroundResource(R.color.white);
        messageEdit.setTextColor(getResources().getColor(R.color.black));
        messageEdit.setEnabled(true);
    }

    /**
     * updateButtons calls this first, so each update starts with every reply and action view
     * hidden.
     */
    @Override
    protected void hideReplyViews() {
        super.hideReplyViews();
        initButton.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.GONE);
    }

    /**
     * The base onStatusUpdated calls this after storing the new status, so the buttons are
     * recomputed from it.
     */
    @Override
    protected void onRequestChanged() {
        updateButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // inflateLayout wires the shared views and starts the loader. The attendant-specific views
        // below come from the same inflated tree.
        View view = inflateLayout(inflater, container, R.layout.requisition_details_attendance_fragment);

        initButton = (Button) view.findViewById(R.id.attendant_options_init_attendance);
        optionsLayout = view.findViewById(R.id.attendant_options_btn_ln);
        sendCloseButton = (Button) view.findViewById(R.id.req_details_message_send_close_button);
        Button answer = (Button) view.findViewById(R.id.attendant_options_btn_answer);
        Button close = (Button) view.findViewById(R.id.attendant_options_btn_close);
        ImageButton commonAnswerBtn = (ImageButton) view.findViewById(R.id.req_details_common_answers);

        initButton.setOnClickListener(this);
        answer.setOnClickListener(this);
        close.setOnClickListener(this);
        sendCloseButton.setOnClickListener(this);
        commonAnswerBtn.setOnClickListener(this);

        // On API levels above 16 the newer setBackground is used. On level 16 and below, the
        // deprecated setBackgroundDrawable applies the same tinted drawable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            close.setBackground(ImageHelper.getTintedDrawable(R.drawable.round_shape_transparent, R.color.req_status_complete, getActivity()));
        } else {
            close.setBackgroundDrawable(ImageHelper.getTintedDrawable(R.drawable.round_shape_transparent, R.color.req_status_complete, getActivity()));
        }

        // Common answers are offered only for requests that have them. This matches the check in
        // showReplyBox.
        if (getRequest().isStandardAnswersAvailable()) {
            commonAnswerBtn.setVisibility(View.VISIBLE);
        } else {
            commonAnswerBtn.setVisibility(View.GONE);
        }

        selectedAnswerId = -1;

        // Makes the first visible state match the request status before the view is returned.
        updateButtons();

        return view;
    }

    @Override
    protected void updateButtons() {
        boolean showStatus;

        boolean isNew = getRequest().getStatus().matches("AGUARDANDO");
        boolean canceled = getRequest().getStatus().matches("CANCELADA");
        boolean completed = getRequest().getStatus().matches("CONCLUIDA");
        boolean isClosed = canceled || completed;

        boolean canReply = getRequest().isAttendableByUser() || getRequest().isUserAttendant();

        // Everything starts hidden, so only the views chosen below end up visible.
        hideReplyViews();

        if (canReply) {
            if (isNew) {
                initButton.setVisibility(View.VISIBLE);
            } else if (!isClosed) {
                optionsLayout.setVisibility(View.VISIBLE);
            }

            showStatus = isClosed;
        } else {
            showStatus = isClosed;
        }

        if (showStatus) {
            statusText.setVisibility(View.VISIBLE);
            if (canceled) {
                statusText.setText(R.string.req_cancelled);
            } else {
                statusText.setText(R.string.req_completed);
            }
        }
    }

    @Override
    public void onOptionSelected(int requestCode) {
        switch (requestCode) {
            // 20 is the common answers dialog. Closing it refreshes the buttons only while the
            // request allows common answers only.
            case 20:
                if (getRequest().isStandardAnswersOnly()) {
                    updateButtons();
                }
                break;
        }
    }

    @Override
    public void onOptionSelected(int requestCode, int option) {
        RequestInfo answer;
        switch (requestCode) {
            // 10 identifies the attendance options dialog
            case 10:
                initButton.setVisibility(View.GONE);
                if (option == 0) {
                    showReplyBox(R.id.attendant_options_btn_close);
                } else {
                    sendStatus("EM_ATENDIMENTO", null);
                    optionsLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 20:
                if (option >= 0) {
                    // The answer's text fills the edit box as a label. sendMessage sends only the
                    // id when it is positive.
                    answer = commonAnswers.get(option);
                    messageEdit.setText(answer.getText());
                    selectedAnswerId = answer.getId();
                    styleEditAsAnswer();
                } else {
                    styleEditDefault();
                }
                break;
        }
    }

    @Override
    public void onStandardAnswersError(Exception e) {
        listener.dismissDialog("DIALOG_MESSAGE");
        listener.handleError(e);
    }

    @Override
    public void showAnswerOptions(List<RequestInfo> answers) {
        listener.dismissDialog("DIALOG_MESSAGE");
        showAnswersDialog(answers);
    }

    @Override
    protected void showReplyBox(int viewId) {
        super.showReplyBox(viewId);
        if (viewId == R.id.attendant_options_btn_close) {
            sendCloseButton.setVisibility(View.VISIBLE);
        } else {
            sendCloseButton.setVisibility(View.GONE);
        }

        // On requests that have common answers, opening either reply box also opens them.
        if (getRequest().isStandardAnswersAvailable()) {
            showCommonAnswers();
        }
    }

    @Override
    protected void onSendFinished(boolean sent) {
        super.onSendFinished(sent);
        if (sent) {
            if (getRequest().isStandardAnswersOnly()) {
                updateButtons();
                styleEditDefault();
            } else {
                styleEditDefault();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        OptionListDialogFragment fragment;
        switch (v.getId()) {
            case R.id.attendant_options_init_attendance:
                // Code 10 routes the pick to onOptionSelected, where option 0 of this array means
                // close.
                fragment = OptionListDialogFragment.newInstance(10,
                        R.array.attendance_options,
                        R.string.req_message_choose_option,
                        R.string.dialog_message_yes,
                        R.string.dialog_message_cancel);
                fragment.setListener(this);
                fragment.show(getFragmentManager(), "optionsAttendance");
                break;
            case R.id.attendant_options_btn_answer:
                showReplyBox(R.id.attendant_options_btn_answer);
                break;
            case R.id.attendant_options_btn_close:
                showReplyBox(R.id.attendant_options_btn_close);
                break;
            case R.id.req_details_message_send_close_button:
                RequestState state = new RequestState();
                String comment = messageEdit.getText().toString();
                state.setText(comment);
                // The id is cleared as soon as it is attached to this close request, so a later
                // send does not repeat it.
                if (selectedAnswerId > 0) {
                    state.setStandardAnswerId(selectedAnswerId);
                    selectedAnswerId = -1;
                }
                sendStatus("CONCLUIDA", state);
                break;
            case R.id.req_details_common_answers:
                showCommonAnswers();
                break;
            case R.id.req_details_message_send_button:
                // A positive selectedAnswerId sends the picked answer; otherwise the typed text is
                // sent.
                sendMessage(selectedAnswerId);
                break;
            case R.id.req_details_message_back_btn:
                styleEditDefault();
                break;
        }
    }
}
