/*
 * A dialog that lists event types through EventTypeAdapter. A tap first marks that entry as the
 * only selected one and redraws the list so its check shows. After a 100 ms delay, the tap is
 * handed on to the click listener that the AlertDialog originally put on its list. setEventTypes
 * must be called before the dialog is created, because the adapter and the selection loop both use
 * that list.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.eventtype;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.AccessToken;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.options.OptionListDialogFragment;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.List;

public class EventTypeDialog extends OptionListDialogFragment implements AdapterView.OnItemClickListener {

    private AdapterView.OnItemClickListener itemClickListener;

    private List<AccessToken> eventTypes;

    private EventTypeAdapter adapter;

    public static EventTypeDialog newInstance(int identifier) {
        EventTypeDialog fragment = new EventTypeDialog();
        Bundle args = new Bundle();
        args.putInt("IDENTIFIER", identifier);
        args.putInt("TITLE_RES", R.string.event_type_info);
        args.putInt("POSITIVE_BTN_MESSAGE_RES", R.string.event_type_message_confirm);
        args.putInt("NEGATIVE_BUTTON_MESSAGE_RES", R.string.event_type_message_cancel);
        fragment.setArguments(args);
        return fragment;
    }

    public void setEventTypes(List<AccessToken> eventTypes) {
        this.eventTypes = eventTypes;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        readArguments();

        adapter = new EventTypeAdapter(getActivity(), eventTypes);
        // which is the row index. The callback is skipped when no listener is set.
        AlertDialog.Builder dialogBuilder = buildDialog(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.onOptionSelected(identifier, which);
            }
        });

        AlertDialog dialog = dialogBuilder.create();

        // The list's original click listener is saved before this dialog takes its place. This
        // lets the selection be drawn first, and the saved listener is still called afterwards.
        this.itemClickListener = dialog.getListView().getOnItemClickListener();
        dialog.getListView().setOnItemClickListener(this);
        return dialog;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent,final View view,final int position,final long id) {

        // Clearing every flag keeps a single entry selected. The flags live on the shared
        // AccessToken objects, so the caller's list sees them too.
        for (AccessToken it : eventTypes) {
            it.setSelected(false);
        }

        eventTypes.get(position).setSelected(true);
        // notifyDataSetChanged redraws the rows so the new check mark becomes visible.
        adapter.notifyDataSetChanged();
        // The Handler is bound to the looper of the calling thread, the UI thread for list clicks.
        // The 100 ms delay lets the updated check be shown before the saved listener runs.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(itemClickListener != null)
                    itemClickListener.onItemClick(parent, view, position, id);
            }
        }, 100);
    }
}
