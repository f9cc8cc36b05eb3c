/*
 * Builds in code a horizontal bar with a single-line EditText and a close button, used as an
 * action bar custom view. The box is its own TextWatcher, so every text change, whether typed or
 * set through getEditText, reaches the SearchListener as the full query string. The close button
 * only calls onSearchClosed. Clearing the text and removing the box are left to the listener.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * The search box ContentActivity puts into the action bar: every change of the text goes to the
 * listener, and the close button ends the search.
 */
public class SearchBox extends LinearLayout implements TextWatcher {

    public interface SearchListener {
        void onQueryChanged(String query);

        void onSearchClosed();
    }

    private EditText editText;
    private SearchListener listener;

    public SearchBox(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // ActionBar.LayoutParams lets the action bar lay the box out to fill its custom view area.
        setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        editText = new EditText(context);
        editText.setSingleLine(true);
        // This only sets the keyboard's action key. No editor action listener is attached, so
        // pressing the key sends nothing beyond the text changes already reported.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.addTextChangedListener(this);
        // Width 0 with weight 1 makes the text field take all the width that is left after the
        // close button takes its natural size.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        ImageButton closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchClosed();
                }
            }
        });
        addView(closeButton);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Null stops the notifications.
     */
    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            listener.onQueryChanged(s.toString());
        }
    }
}
