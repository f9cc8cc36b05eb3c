/*
 * Shows a spinner progress dialog with an optional message. newInstance puts the message and the
 * cancel flag into the arguments, onCreate copies them into fields, and onCreateDialog builds the
 * dialog from those fields. Because the values live in the arguments, they survive recreation of
 * the fragment.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.dialogs.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class LoadingDialog extends BaseDialogFragment {

    private String message = null;
    /**
     * Defaults to false, so a dialog created without arguments cannot be cancelled.
     */
    private Boolean allowCancel = false;
    private DialogInterface.OnCancelListener cancelListener;

    public static LoadingDialog newInstance(String message, Boolean allowCancel) {
        LoadingDialog fragment = new LoadingDialog();
        Bundle args = new Bundle();
        args.putBoolean("allow_cancel", allowCancel);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (getArguments() != null) {
            this.message = getArguments().getString("message");
            this.allowCancel = getArguments().getBoolean("allow_cancel");
        }
    }

    @Override public Dialog onCreateDialog(Bundle savedInstance) {
        ProgressDialog  dialog = new ProgressDialog(getActivity(), R.style.CustomThemeDialog);
        dialog.setMessage(this.message);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before the dialog's content is set, which has not
        // happened yet at this point.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(this.allowCancel);
        dialog.setCanceledOnTouchOutside(this.allowCancel);
        // The fragment's own flag is set too, because DialogFragment later applies it to the
        // dialog and would otherwise override the value set above.
        setCancelable(this.allowCancel);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // Forwards the cancel only when a listener is set.
        if (cancelListener != null) cancelListener.onCancel(dialogInterface);
    }
}
