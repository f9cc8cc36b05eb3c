/*
 * A dialog fragment that lists clients through ClientChooserAdapter and passes the tapped row
 * index to the listener inherited from OptionListDialogFragment. newInstance puts the identifier
 * and the title and button string resources into the arguments bundle. setClients must be called
 * before the dialog is created, because onCreateDialog builds the adapter from that field at that
 * moment; a null list shows no rows.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.clientchooser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.options.OptionListDialogFragment;

import java.util.List;

public class ClientChooserDialog extends OptionListDialogFragment {

    private List<SortableItem> clients;

    private ClientChooserAdapter adapter;

    /**
     * title, positive and negative are string resource ids for the title and the two buttons.
     */
    public static ClientChooserDialog newInstance(int identifier, int layoutAdapter, int title, int positive, int negative) {
        ClientChooserDialog fragment = new ClientChooserDialog();
        Bundle args = new Bundle();
        args.putInt("IDENTIFIER", identifier);
        args.putInt("TITLE_RES", title);
        args.putInt("POSITIVE_BTN_MESSAGE_RES", positive);
        args.putInt("NEGATIVE_BUTTON_MESSAGE_RES", negative);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list is only read when onCreateDialog runs, so calling this later does not change an
     * open dialog.
     */
    public void setClients(List<SortableItem> clients) {
        this.clients = clients;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        readArguments();

        // A new adapter is created each time the dialog is built, including after the fragment is
        // recreated.
        adapter = new ClientChooserAdapter(getActivity(), clients);

        AlertDialog.Builder builder = buildDialog(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped row. The callback is skipped when no listener
                // is set.
                if (listener != null)
                    listener.onOptionSelected(identifier, which);
            }
        });
        return builder.create();
    }


}
