/*
 * Hides a TextInputLayout's error while its EditText has text and puts it back when the text is
 * emptied. The caller must add the watcher to the field, because the constructor does not register
 * it.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Clears the error of a required field once text is typed, and shows that error again when the
 * field is emptied.
 */
public class RequiredFieldWatcher implements TextWatcher {
    private EditText field;
    private TextInputLayout layout;
    /**
     * Holds the last error taken off the layout. It stays null until one is stashed, so emptying
     * the field before that sets no error.
     */
    private CharSequence error;

    public RequiredFieldWatcher(EditText field, TextInputLayout layout) {
        this.field = field;
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: validation sets an error, the user types "a" and the error is stashed and
        // cleared, then deleting the "a" restores the same error.
        if (TextUtils.isEmpty(field.getText())) {
            layout.setError(error);
        } else if (layout.getError() != null) {
            error = layout.getError();
            layout.setError(null);
        }
    }
}
