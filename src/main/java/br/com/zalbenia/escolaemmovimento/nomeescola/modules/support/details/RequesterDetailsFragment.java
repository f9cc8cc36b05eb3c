/*
 * Requester side of the details screen. When the user made the requisition, it offers Cancel and
 * Answer buttons and hides each according to the requisition's flags and whether it is cancelled
 * or completed. Otherwise it falls back to a status label or the comment bar. Cancel asks for
 * confirmation and then sends the status CANCELADA, while Answer hides the options row and opens
 * the reply box. onRequestChanged marks the local requisition cancelled and reruns updateButtons,
 * which also redraws the header row of the adapter.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DialogUtils;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class RequesterDetailsFragment extends BaseDetailsFragment {

    private Button cancelButton;
    private Button answerButton;
    private View optionsLayout;

    private void confirmCancel() {

        DialogUtils.showConfirmDialog(getActivity(), R.string.req_confirm_cancel, R.string.dialog_message_yes, R.string.dialog_message_no, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the yes button sends the status; the no button gets a null listener.
                sendStatus("CANCELADA", null);
            }
        }).show();
    }

    @Override
    protected void onRequestChanged() {
        // With the status set to CANCELADA, updateButtons hides both buttons, finds
        // onlyLoadComments true and shows the cancelled label.
        getRequest().setStatus("CANCELADA");
        if (getAdapter() != null) {
            getAdapter().setRequisition(getRequest());
            // The header is adapter row 0, so only that row is redrawn.
            getAdapter().notifyItemChanged(0);
        }

        updateButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view returned by this method is the one from inflateLayout, not the result of the
        // super call above.
        View inflaterView = inflateLayout(inflater, container, R.layout.requisition_details_requester_fragment);

        optionsLayout = inflaterView.findViewById(R.id.requester_options_btn_ln);
        cancelButton = (Button) inflaterView.findViewById(R.id.requester_options_btn_cancel);
        answerButton = (Button) inflaterView.findViewById(R.id.requester_options_btn_answer);

        cancelButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);

        // Must run after the three views above are bound, because updateButtons dereferences them.
        updateButtons();

        return inflaterView;
    }

    @Override
    protected void updateButtons() {

        // matches with these literal patterns needs the whole status to equal the word, so a
        // status that only contains it does not count.
        boolean canceled = getRequest().getStatus().matches("CANCELADA");
        boolean completed = getRequest().getStatus().matches("CONCLUIDA");
        boolean onlyLoadComments = true;

        updateHeader();

        // Options appear only for requisitions the user made. This method only hides buttons; it never
        // makes them visible again.
        if (getRequest().isUserRequester()) {
            optionsLayout.setVisibility(View.VISIBLE);

            if (!getRequest().isCancelableByRequester() || canceled || completed) {
                cancelButton.setVisibility(View.GONE);
            }

            if (!getRequest().isCommentableByRequester() || canceled || completed) {
                answerButton.setVisibility(View.GONE);
            }

            // Example: a requisition that is cancelable but not commentable, and neither cancelled
            // nor completed, leaves Cancel visible. onlyLoadComments then becomes false and the
            // options row stays.
            if (answerButton.getVisibility() != View.GONE || cancelButton.getVisibility() != View.GONE) {
                onlyLoadComments = false;
            }
        }

        // Reached when the user did not make the requisition or both buttons are hidden. Cancelled or
        // completed requisitions get a status label; otherwise the options row gives way to the
        // comment box.
        if (onlyLoadComments) {// Usuario nao da mais opcao de resposta
            if (canceled || completed) {
                statusText.setVisibility(View.VISIBLE);
                if (canceled) {
                    statusText.setText(R.string.req_cancelled);
                } else {
                    statusText.setText(R.string.req_completed);
                }
            } else {
                optionsLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);

                showCommentBox();
            }
        }
    }

    @Override
    protected void showReplyBox(int id) {
        super.showReplyBox(id);
        writeBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own click ids first; the cases below add the requester
        // buttons and the send button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.requester_options_btn_answer:
                optionsLayout.setVisibility(View.GONE);
                showReplyBox(R.id.requester_options_btn_answer);
                break;
            case R.id.requester_options_btn_cancel:
                confirmCancel();
                break;
            case R.id.req_details_message_send_button:
                sendMessage(-1);
                break;
        }
    }

    private void updateHeader() {
        getAdapter().setRequisition(getRequest());
        getAdapter().notifyItemChanged(0);
    }

    private void showCommentBox() {
        writeBar.setVisibility(View.VISIBLE);
    }
}
