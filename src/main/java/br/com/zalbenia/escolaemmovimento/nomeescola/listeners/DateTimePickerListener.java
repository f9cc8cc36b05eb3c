/*
 * The overloads are told apart by the widget passed, so an implementer reads the chosen value from
 * that picker.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.listeners;

import android.widget.DatePicker;
import android.widget.TimePicker;

/**
 * Told by the date and time picker dialogs which value was confirmed: onAdd in add mode, onUpdate otherwise.
 */
public interface DateTimePickerListener {
    void onAdd(DatePicker datePicker);
    void onUpdate(DatePicker datePicker);
    void onAdd(TimePicker timePicker);
    void onUpdate(TimePicker timePicker);
}
