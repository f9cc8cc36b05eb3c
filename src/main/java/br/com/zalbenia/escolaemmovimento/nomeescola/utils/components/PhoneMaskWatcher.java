/*
 * Adds parentheses around the area code and a dash to a phone number typed into one EditText,
 * rebuilding the text from its digits after each insertion. beforeTextChanged records whether the
 * edit deletes and how many characters follow the cursor, and afterTextChanged uses both to
 * reformat and restore the cursor. None of the overrides call the superclass, so the platform's
 * own formatting does not run.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.widget.EditText;

public class PhoneMaskWatcher extends PhoneNumberFormattingTextWatcher {

    private boolean deleting = false;
    private boolean formatting = false;
    private int remainingChars;
    private int areaCodeLength;
    private int fullLength;
    private EditText editText;

    public PhoneMaskWatcher(EditText editText, int areaCodeLength, int fullLength)
    {
        this.areaCodeLength = areaCodeLength;
        this.fullLength = fullLength;
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        String text = editable.toString().replaceAll("[^\\d]", "");

        if(formatting == false) {
            // Nothing is reformatted while deleting, so the user can erase the mask characters;
            // fewer digits than areaCodeLength are left as typed.
            if (text.length() >= (this.fullLength) && deleting == false) {
                // setText calls back into afterTextChanged, and this flag makes that nested call
                // only reset it instead of formatting again.
                this.formatting = true;

                // fullLength is a digit index: with area code length 2, fullLength 6 and the
                // digits 1198765432 this gives (11)9876-5432.
                String newText = "("+ text.substring(0, this.areaCodeLength)+")"+text.substring(this.areaCodeLength, this.fullLength)+"-"+text.substring(this.fullLength);

                editText.setText(newText);
                editText.setSelection(editText.getText().length() - remainingChars);
            }
            else if(text.length() >= (this.areaCodeLength) && deleting == false) {
                this.formatting = true;

                String newText = "("+ text.substring(0, this.areaCodeLength)+")"+text.substring(this.areaCodeLength);

                editText.setText(newText);
                editText.setSelection(editText.getText().length() - remainingChars);
            }
        } else {
            this.formatting = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
    {
        remainingChars = sequence.length() - editText.getSelectionStart();
        if (count > after) {
            this.deleting = true;
        } else {
            this.deleting = false;
        }
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
