/*
 * Collects the current password and a new password typed twice, checks them locally, and passes
 * valid input to PasswordChangePresenter, which calls the session service and reports back through
 * PasswordChangeContract.Callback. A tap on the button runs validateForm. If the form is valid,
 * the form is disabled and a loading dialog is shown until one of the two callbacks enables it
 * again. The presenter is built in onCreateView with a LoginServiceImpl, attached in onStart and
 * detached in onStop, so results reach the fragment only while it is started. After a success the
 * user confirms a dialog and is logged out.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.changePassword;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.dialogs.base.LoadingDialog;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.LoginServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DialogUtils;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class ChangePassFragment extends BaseFragment implements View.OnClickListener, PasswordChangeContract.Callback {

    //region fields
    private PasswordChangePresenter presenter;

    private TextInputLayout currentPassLayout;
    private EditText currentPassEdit;
    private TextInputLayout newPassLayout;
    private EditText newPassEdit;
    private TextInputLayout newPassAgainLayout;
    private EditText newPassAgainEdit;
    private Button changeButton;

    //endregion fields

    //region factories

    public static ChangePassFragment newInstance() {
        return new ChangePassFragment();
    }

    //endregion factories


    //region private methods

    private boolean validateForm(){
        // Checks every rule instead of stopping at the first failure, so all problems show at
        // once, and each field gets at most one error. Example: current "abc123", new "abc123" and
        // again "abc123" pass both length checks. The new field is then flagged as equal to the
        // current one. The repeat field matches the new one, so it gets no error, and the method
        // returns false.
        boolean isValid = true;
        String newPass = newPassEdit.getText().toString();
        String newPassAgain = newPassAgainEdit.getText().toString();
        String currentPass = currentPassEdit.getText().toString();

        // Old errors are cleared first so that a field fixed since the last tap no longer shows
        // its message.
        currentPassLayout.setError(null);
        newPassLayout.setError(null);
        newPassAgainLayout.setError(null);

        if (TextUtils.isEmpty(currentPass)) {
            currentPassLayout.setError(getResources().getString(R.string.change_password_type_current_pass));
            isValid = false;
        }
        // Lengths under 6 fail, so "abcde" is rejected and "abcdef" passes. The equal-to-current
        // check below runs only once the length is acceptable.
        if (TextUtils.isEmpty(newPass) || (newPass.length() < 6)) {
            newPassLayout.setError(getResources().getString(R.string.change_password_new_pass_min_length));
            isValid = false;
        }
        else if(!TextUtils.isEmpty(currentPass) && currentPass.contentEquals(newPass)){
            newPassLayout.setError(getResources().getString(R.string.change_password_equal_pass));
            isValid = false;
        }
        // The mismatch check compares against the raw new password even when that password failed
        // its own rule. For example, new "abc" with again "abcdef" gives a length error on the
        // first field and a mismatch error on the second.
        if (TextUtils.isEmpty(newPassAgain) || (newPassAgain.length() < 6)) {
            newPassAgainLayout.setError(getResources().getString(R.string.change_password_new_pass_min_length));
            isValid = false;
        }
        else if(!TextUtils.isEmpty(newPass) && !newPass.contentEquals(newPassAgain)){
            newPassAgainLayout.setError(getResources().getString(R.string.change_password_diff_pass));
            isValid = false;
        }

        return isValid;
    }

    private void clearFields(){
        newPassEdit.setText("");
        currentPassEdit.setText("");
        newPassAgainEdit.setText("");
    }

    /**
     * Disabled while a request is running so the button cannot submit twice; both presenter
     * callbacks turn it back on.
     */
    private void setFormEnabled(boolean enabled){
        newPassEdit.setEnabled(enabled);
        currentPassEdit.setEnabled(enabled);
        newPassAgainEdit.setEnabled(enabled);
        changeButton.setEnabled(enabled);

    }

    //endregion private methods


    //region lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View mainView = inflater.inflate(R.layout.change_password_fragment, container, false);
        currentPassLayout = (TextInputLayout) mainView.findViewById(R.id.change_password_current_pass_txl);
        currentPassEdit = (EditText) mainView.findViewById(R.id.change_password_current_pass_edt);

        newPassLayout = (TextInputLayout) mainView.findViewById(R.id.change_password_new_pass_txl);
        newPassEdit = (EditText) mainView.findViewById(R.id.change_password_new_pass_edt);

        newPassAgainLayout = (TextInputLayout) mainView.findViewById(R.id.change_password_new_pass_again_txl);
        newPassAgainEdit = (EditText) mainView.findViewById(R.id.change_password_new_pass_again_edt);

        changeButton = (Button)mainView.findViewById(R.id.change_password_button);

        // Get Typefaces
        Typeface typefaceRobotoRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface typefaceRobotoMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");

        // Set Typefaces
        currentPassLayout.setTypeface(typefaceRobotoRegular);
        currentPassEdit.setTypeface(typefaceRobotoRegular);
        newPassLayout.setTypeface(typefaceRobotoRegular);
        newPassEdit.setTypeface(typefaceRobotoRegular);
        newPassAgainLayout.setTypeface(typefaceRobotoRegular);
        newPassAgainEdit.setTypeface(typefaceRobotoRegular);
        changeButton.setTypeface(typefaceRobotoMedium);
        // Add listener
        changeButton.setOnClickListener(this);

        // The fragment is passed in here as the callback and again in onStart; the presenter holds
        // it only through a weak reference.
        presenter = new PasswordChangePresenter(new LoginServiceImpl(getActivity()), this);

        return mainView;
    }

    @Override
    public void onPasswordChanged() {
        // Closes the dialog with the "DIALOG_MESSAGE" tag through the host listener. It then shows
        // a confirmation whose button closes it and logs the user out with a message.
        listener.dismissDialog("DIALOG_MESSAGE");
        DialogUtils.showMessageDialog(getActivity(), R.string.password_update_success, R.string.dialog_message_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.dismissDialog();
                logoutWithMessage(R.string.change_password_logoff);
            }
        }).show();
        // These run right after the dialog is shown, not when it is confirmed, so the form is
        // already empty and enabled behind the dialog.
        clearFields();
        setFormEnabled(true);
    }

    @Override
    public void onPasswordChangeError(Exception error) {
        // The form is re-enabled with the typed values kept, so the user can retry; how the error
        // is reported is left to the listener.
        listener.dismissDialog("DIALOG_MESSAGE");
        setFormEnabled(true);
        listener.handleError(error);
    }

    //endregion lifecycle

    //region actions
    @Override
    public void onClick(View v) {
        // Nothing is sent when validation fails; the errors set by validateForm stay on their
        // fields.
        if(validateForm()){
            setFormEnabled(false);
            listener.showDialog(LoadingDialog.newInstance(getActivity().getString(R.string.recover_password_wait), Boolean.TRUE));
            // Only the current and new passwords go to the presenter; the repeat field serves only
            // the match check.
            presenter.changePassword(currentPassEdit.getText().toString(), newPassEdit.getText().toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Points the presenter back at this fragment, replacing the reference held since
        // construction or the last stop.
        presenter.attachView(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Attaching null makes the presenter's notify methods skip delivery, so a result that
        // arrives while the fragment is stopped is not passed to it.
        presenter.attachView(null);
    }

    //endregion actions

}
