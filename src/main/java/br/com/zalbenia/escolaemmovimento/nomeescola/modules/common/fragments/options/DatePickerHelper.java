/*
 * Dialog with a date picker and OK and cancel buttons, laid out from its own view instead of the
 * base dialog style. The caller must supply a listener and the add mode before OK is tapped. OK
 * then passes the picker to onAdd or onUpdate, depending on that mode, and closes the dialog;
 * cancel only closes it.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.options;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.DateTimePickerListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.dialogs.base.BaseDialogFragment;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.Calendar;

public class DatePickerHelper extends BaseDialogFragment {

    private DatePicker datePicker;
    private DateTimePickerListener pickerListener;
    private Button okButton, cancelButton;
    private Boolean isAddMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View dialog = inflater.inflate(R.layout.set_date_fragment, container, false);

        datePicker = (DatePicker) dialog.findViewById(R.id.set_date_picker);
        okButton = (Button) dialog.findViewById(R.id.set_date_ok_button);
        cancelButton = (Button) dialog.findViewById(R.id.set_date_cancel_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker itself is passed, so the listener reads the chosen date from it.
                if (isAddMode) {
                    pickerListener.onAdd(datePicker);
                } else {
                    pickerListener.onUpdate(datePicker);
                }

                dismissIfCancelable();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIfCancelable();
            }
        });

        // Dates before the current moment cannot be picked.
        datePicker.setMinDate(Calendar.getInstance().getTimeInMillis());

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // Turned off before super.onCreate, which is where the base class decides whether to apply
        // its dialog style.
        this.setUseDialogTheme(false);
        super.onCreate(savedInstance);
    }

    public void setListener(DateTimePickerListener listener) {
        this.pickerListener = listener;
    }

    public void setAddMode(Boolean flag) {
        this.isAddMode = flag;
    }

}
