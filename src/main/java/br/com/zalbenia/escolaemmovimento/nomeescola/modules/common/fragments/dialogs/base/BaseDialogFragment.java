/*
 * Base for dialog fragments: applies the app's dialog style in onCreate unless that is turned off
 * beforehand. It keeps the host activity as a MainNavigator only when the activity implements that
 * interface, and leaves listener null otherwise.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.dialogs.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.MainNavigator;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class BaseDialogFragment extends AppCompatDialogFragment {

    private Boolean cancelable = true;
    private Boolean useDialogTheme = true;
    protected MainNavigator listener;

    public void dismissIfCancelable() {
        if (this != null && isCancelable()) {
            dismiss();
        }
    }

    /**
     * Reads this class's own flag, which setCancelable does not change.
     */
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainNavigator) {
            listener = (MainNavigator) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // setUseDialogTheme(false) must be called before this runs, as DatePickerHelper does
        // before calling super.
        if (this.useDialogTheme) {
            setStyle(STYLE_NORMAL, R.style.AppBaseThemeDialog);
        }
    }

    public void setUseDialogTheme(Boolean flag) {
        this.useDialogTheme = flag;
    }
}
