/*
 * Dialog with a 24-hour time picker and OK and cancel buttons; unlike the date picker, it keeps
 * the base dialog style. setListener and setAddMode must be called before OK is tapped. OK hands
 * the picker to onAdd in add mode and to onUpdate otherwise, then closes the dialog; cancel only
 * closes it.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.options;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.DateTimePickerListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.dialogs.base.BaseDialogFragment;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class TimePickerHelper extends BaseDialogFragment {

    private TimePicker timePicker;
    private DateTimePickerListener pickerListener;
    private Button okButton, cancelButton;
    private Boolean isAddMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View dialog = inflater.inflate(R.layout.set_clock_fragment, container, false);

        timePicker = (TimePicker) dialog.findViewById(R.id.set_clock_time_picker);
        okButton = (Button) dialog.findViewById(R.id.set_clock_ok_button);
        cancelButton = (Button) dialog.findViewById(R.id.set_clock_cancel_button);

        // Hours run from 0 to 23, with no AM/PM selector.
        timePicker.setIs24HourView(true);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the chosen hour and minute from the picker passed to it.
                if (isAddMode) {
                    pickerListener.onAdd(timePicker);
                } else {
                    pickerListener.onUpdate(timePicker);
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

        return dialog;
    }

    public void setListener(DateTimePickerListener listener) {
        this.pickerListener = listener;
    }

    public void setAddMode(Boolean flag) {
        this.isAddMode = flag;
    }

}
